/*
 * Posted by the license handler after each incoming message; when run, it stops the license
 * service that owns the handler.
 */
package com.telrivia.android.internetbooster;

class InternetBoosterHandlerStopRunnable implements Runnable
{
    final InternetBoosterLicenseHandler handler;

    InternetBoosterHandlerStopRunnable(InternetBoosterLicenseHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void run()
    {
        this.handler.service.stopSelf();
    }
}
