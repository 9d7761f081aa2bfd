/*
 * Binder that keeps the InternetBoosterActivator it was built for and passes every transaction
 * unchanged to the default Binder handling, so it adds no calls of its own.
 */
package com.telrivia.android.internetbooster;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class InternetBoosterActivatorBinder extends Binder
{
    final InternetBoosterActivator activator;

    InternetBoosterActivatorBinder(InternetBoosterActivator activator)
    {
        this.activator = activator;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        return super.onTransact(code, data, reply, flags);
    }
}
