/*
 * Posted by the license connection once it is connected; when run, it stops the license service
 * that the connection belongs to.
 */
package com.telrivia.android.internetbooster;

class InternetBoosterConnectionStopRunnable implements Runnable
{
    final InternetBoosterLicenseConnection connection;

    InternetBoosterConnectionStopRunnable(InternetBoosterLicenseConnection connection)
    {
        this.connection = connection;
    }

    @Override
    public void run()
    {
        this.connection.service.stopSelf();
    }
}
