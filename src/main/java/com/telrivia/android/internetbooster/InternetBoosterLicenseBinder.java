/*
 * Binder returned from the license service's onBind; it keeps the service it was built for and
 * passes every transaction unchanged to the default Binder handling.
 */
package com.telrivia.android.internetbooster;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class InternetBoosterLicenseBinder extends Binder
{
    final InternetBoosterLicenseServiceActivator service;

    InternetBoosterLicenseBinder(InternetBoosterLicenseServiceActivator service)
    {
        this.service = service;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        return super.onTransact(code, data, reply, flags);
    }
}
