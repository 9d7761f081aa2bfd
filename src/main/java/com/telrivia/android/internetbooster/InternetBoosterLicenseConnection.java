/*
 * Callbacks for the license service's binding to a donate package. On connect they store a
 * Messenger to the remote side, send it a request and schedule the service to stop; on disconnect
 * they clear the messenger and the bound flag.
 */
package com.telrivia.android.internetbooster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class InternetBoosterLicenseConnection implements ServiceConnection
{
    final InternetBoosterLicenseServiceActivator service;

    InternetBoosterLicenseConnection(InternetBoosterLicenseServiceActivator service)
    {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder)
    {
        this.service.serviceMessenger = new Messenger(binder);
        this.service.bound = true;

        // The message carries code 777 with replyTo set to clientMessenger, so any reply goes to
        // InternetBoosterLicenseHandler.
        Message msg = Message.obtain(null, 777);

        try
            {
                msg.replyTo = this.service.clientMessenger;

                this.service.serviceMessenger.send(msg);
            }
        catch (RemoteException unused)
            {
            }

        // 200000 ms, about 200 seconds, after connecting, the license service stops itself,
        // whether or not a reply has arrived.
        new Handler().postDelayed(new InternetBoosterConnectionStopRunnable(this), 200000L);
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        // Clearing bound keeps unbindLicenseService from unbinding a connection that the remote
        // side has already dropped.
        this.service.serviceMessenger = null;
        this.service.bound = false;
    }
}
