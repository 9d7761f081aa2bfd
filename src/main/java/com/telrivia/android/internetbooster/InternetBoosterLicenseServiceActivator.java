/*
 * Background service that binds, on creation, to the license service of whichever donate package
 * is enabled, trying the first package before the second, and unbinds on destroy. The connection
 * sends a request carrying clientMessenger, the handler stores the reply as licensecode, and both
 * schedule stopSelf so the service ends by itself. serviceMessenger and bound are shared with the
 * connection callbacks.
 */
package com.telrivia.android.internetbooster;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Messenger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InternetBoosterLicenseServiceActivator extends Service
{
    private final static Method applyMethod = getApplyMethod();

    /**
     * Both fields are written by InternetBoosterLicenseConnection; bound guards
     * unbindLicenseService.
     */
    Messenger serviceMessenger = null;
    boolean bound;

    String donatePackage = "com.telrivia.android.internetbooster.donate";
    String donateServiceClass = "com.telrivia.android.internetbooster.donate.LicenseService";
    String donatePackage2 = "com.telrivia.android.internetbooster2.donate";
    String donateServiceClass2 = "com.telrivia.android.internetbooster2.donate.LicenseService";

    /**
     * The handler is created while the service is constructed on the main thread, so replies are
     * handled on that thread's looper.
     */
    final Messenger clientMessenger = new Messenger(new InternetBoosterLicenseHandler(this));

    public ServiceConnection serviceConnection = new InternetBoosterLicenseConnection(this);

    public final IBinder serviceBinder = new InternetBoosterLicenseBinder(this);

    /**
     * Uses apply() when the reflective lookup found it and falls back to commit() when it is
     * missing or the call throws.
     */
    public static void applyEditor(Editor editor)
    {
        if (applyMethod != null)
            {
                try
                    {
                        applyMethod.invoke(editor);
                        return;
                    }

                catch (InvocationTargetException unused)
                    {
                    }
                catch (IllegalAccessException unused)
                    {
                    }

            }
        editor.commit();
    }

    /**
     * Gives true only for an installed package whose application is enabled; any lookup failure
     * gives false.
     */
    public static boolean isPackageEnabled(Context context, String packageName)
    {
        boolean packageIsEnabled = false;

        try
            {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null && packageInfo.applicationInfo.enabled)
                    {
                        packageIsEnabled = true;
                    }
            }
        catch (Throwable ignore)
            {
            }
        return packageIsEnabled;
    }

    private static Method getApplyMethod()
    {
        Method apply = null;
        try
            {
                apply = SharedPreferences.Editor.class.getMethod("apply");
            }
        catch (NoSuchMethodException unused)
            {
            }
        return apply;
    }

    /**
     * Binds to the first enabled donate package only; if neither package is enabled, no binding is
     * made and bound stays false.
     */
    public void bindLicenseService()
    {
        Intent intent;

        if (isPackageEnabled(this, this.donatePackage))
            {
                // The intent action is the remote service class name, made explicit by setPackage;
                // BIND_AUTO_CREATE creates the remote service if it is not running.
                intent = new Intent(this.donateServiceClass);
                intent.setPackage(this.donatePackage);
                bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        else if (isPackageEnabled(this, this.donatePackage2))
            {
                intent = new Intent(this.donateServiceClass2);
                intent.setPackage(this.donatePackage2);
                bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            }
    }

    /**
     * Unbinds only while bound, so a second call, or a call after a failed bind, does nothing.
     */
    public void unbindLicenseService()
    {
        if (bound)
            {
                unbindService(this.serviceConnection);

                bound = false;
            }
    }

    public IBinder onBind(Intent intent)
    {
        return this.serviceBinder;
    }

    public void onCreate()
    {
        super.onCreate();

        bindLicenseService();
    }

    public void onDestroy()
    {
        super.onDestroy();

        unbindLicenseService();
    }
}
