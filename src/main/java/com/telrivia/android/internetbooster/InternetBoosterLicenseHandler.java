/*
 * Receives replies from the license service through clientMessenger and stores the result as
 * licensecode in the default shared preferences, which the settings and donate screens read.
 */
package com.telrivia.android.internetbooster;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

@SuppressLint("HandlerLeak")
class InternetBoosterLicenseHandler extends Handler
{
    final InternetBoosterLicenseServiceActivator service;

    InternetBoosterLicenseHandler(InternetBoosterLicenseServiceActivator service)
    {
        super();

        this.service = service;
    }

    @Override
    public void handleMessage(Message msg)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.service);
        Editor editor = sharedPrefs.edit();

        // A what of 0 stores licensecode 0 and a what of 1 stores 1; any other code writes nothing
        // but still schedules the stop below.
        if (msg.what == 0)
            {
                editor.putInt("licensecode", 0);
                InternetBoosterLicenseServiceActivator.applyEditor(editor);
            }

        if (msg.what == 1)
            {
                editor.putInt("licensecode", 1);
                InternetBoosterLicenseServiceActivator.applyEditor(editor);
            }

        super.handleMessage(msg);

        // Each message schedules a stop of the license service 100000 ms, about 100 seconds,
        // later.
        new Handler().postDelayed(new InternetBoosterHandlerStopRunnable(this), 100000L);
    }
}
