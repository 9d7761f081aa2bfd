/*
 * Yes button of the exit dialog: marks the dialog answered, sets executeOnExit so onDestroy starts
 * the activator service after saving, and finishes the activity.
 */
package com.telrivia.android.internetbooster;

import android.content.DialogInterface;

class InternetBoosterExitYesListener implements DialogInterface.OnClickListener
{
    final InternetBoosterActivity activity;

    InternetBoosterExitYesListener(InternetBoosterActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.executeOnExit = true;
        this.activity.exitDialogDone = true;
        this.activity.finish();
  }
}
