/*
 * Broadcast receiver that sets the activator, hasactivated and onprogress flags to 0 each time it
 * receives a broadcast, then starts the InternetBoosterActivator service if the stored startup
 * setting is 1. Because hasactivated is reset, the settings screen's restart warning, which needs
 * hasactivated 1, is not shown after this receiver has run.
 */
package com.telrivia.android.internetbooster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InternetBoosterReceiverBoot extends BroadcastReceiver
{
    /**
     * The reflective lookup of apply() and the apply/commit fallback work the same way as on the
     * settings screen.
     */
    private final static Method applyMethod = getApplyMethod();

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
     * Uses apply() when it was found and commit() when it is missing or the reflective call
     * throws.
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

    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sharedPrefs.edit();
        editor.putInt("activator", 0);
        editor.putInt("hasactivated", 0);
        // Clearing onprogress undoes a 1 that the activator task left behind if no timer cleared
        // it.
        editor.putInt("onprogress", 0);
        applyEditor(editor);

        // Only a stored startup of exactly 1 starts the service; a missing key or 0 leaves it
        // unstarted.
        if (sharedPrefs.getInt("startup", 0) == 1)
            {
                Intent serviceIntent = new Intent(context, InternetBoosterActivator.class);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startService(serviceIntent);
            }
    }
}
