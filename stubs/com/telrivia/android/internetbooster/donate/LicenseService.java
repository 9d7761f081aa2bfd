package com.telrivia.android.internetbooster.donate;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the license service of the separate donate app, which can't be had here. It
 * stands for a licence server, so it always refuses: message 777 is answered with 0 to its
 * replyTo, and nothing makes it answer 1.
 */
public class LicenseService extends Service
{
    final Messenger messenger = new Messenger(new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 777 && msg.replyTo != null)
                {
                    try
                        {
                            msg.replyTo.send(Message.obtain(null, 0));
                        }
                    catch (RemoteException ignore)
                        {
                        }
                }
        }
    });

    @Override
    public IBinder onBind(Intent intent)
    {
        return this.messenger.getBinder();
    }
}
