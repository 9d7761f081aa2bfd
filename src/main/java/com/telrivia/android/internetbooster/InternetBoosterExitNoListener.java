/*
 * No button of the exit dialog: marks the dialog answered, clears executeOnExit so onDestroy saves
 * the settings without starting the activator service, and finishes the activity.
 */
package com.telrivia.android.internetbooster;

import android.content.DialogInterface;

class InternetBoosterExitNoListener implements DialogInterface.OnClickListener
{
    final InternetBoosterActivity activity;

    InternetBoosterExitNoListener(InternetBoosterActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.executeOnExit = false;
        this.activity.exitDialogDone = true;
        this.activity.finish();
  }
}
