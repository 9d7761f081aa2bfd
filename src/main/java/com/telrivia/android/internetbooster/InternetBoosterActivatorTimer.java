/*
 * Countdown that ignores its ticks and, once the given time has run out, writes onprogress = 0 to
 * the default shared preferences, clearing the flag the activator task sets to 1 before it starts.
 */
package com.telrivia.android.internetbooster;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

class InternetBoosterActivatorTimer extends CountDownTimer
{
    final InternetBoosterActivator activator;

    InternetBoosterActivatorTimer(InternetBoosterActivator activator, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);

        this.activator = activator;
    }

    @Override
    public void onFinish()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.activator);
        Editor editor = sharedPrefs.edit();
        editor.putInt("onprogress", 0);
        // applyEditor uses apply() where it exists and otherwise commit().
        InternetBoosterActivator.applyEditor(editor);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
