/*
 * Runs the activator's boost work off the main thread and marks the run in the default shared
 * preferences. onPreExecute stores onprogress = 1, the background step calls startBoosting(true)
 * on the activator, and onPostExecute stops the activator service. The raw AsyncTask callbacks
 * only cast their arguments and forward them to the typed helper methods.
 */
package com.telrivia.android.internetbooster;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

class InternetBoosterActivatorTask extends AsyncTask
{
    final InternetBoosterActivator activator;

    SharedPreferences sharedPrefs;
    Editor prefsEditor;

    InternetBoosterActivatorTask(InternetBoosterActivator activator)
    {
        super();

        this.activator = activator;

        // The preferences and editor are fetched once, at construction, so the activator must
        // already be usable as a Context when the task is built.
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.activator);
        this.prefsEditor = this.sharedPrefs.edit();
    }

    public String runInBackground(String... params)
    {
        try
            {
                // Any exception from startBoosting is swallowed here, so the task still completes
                // and onPostExecute still stops the service.
                this.activator.startBoosting(true);
            }
        catch (Exception ex)
            {
            }

        return null;
    }

    public void finishTask(String result)
    {
        super.onPostExecute(result);

        this.activator.stopSelf();
    }

    public void updateProgress(String... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    public Object doInBackground(Object... params)
    {
        // The cast succeeds only when execute was given a String[]; an Object[] array, even an
        // empty one, throws ClassCastException here.
        return runInBackground((String[]) params);
    }

    @Override
    public void onPostExecute(Object result)
    {
        finishTask((String) result);
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();

        this.prefsEditor.putInt("onprogress", 1);
        InternetBoosterActivator.applyEditor(this.prefsEditor);
    }

    @Override
    public void onProgressUpdate(Object... values)
    {
        updateProgress((String[]) values);
    }
}
