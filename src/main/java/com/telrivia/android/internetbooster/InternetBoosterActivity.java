/*
 * Settings screen that loads its switches from the default shared preferences in onCreate, mirrors
 * each click into int fields, and writes those fields back in onDestroy. Pressing Back opens a
 * confirm dialog whose Yes and No listeners set executeOnExit and exitDialogDone and then finish
 * the activity; onDestroy starts the InternetBoosterActivator service only when Yes was chosen.
 * Menu opens the donate screen. onStart starts the license service when a donate package is
 * enabled and launches a root check task, and onStop shows a reminder toast unless the exit dialog
 * was answered.
 */
package com.telrivia.android.internetbooster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InternetBoosterActivity extends Activity implements View.OnClickListener
{
    /**
     * Resolved once, when the class loads; it is null where Editor has no apply() method, which
     * makes applyEditor use commit().
     */
    private final static Method applyMethod = getApplyMethod();

    CheckBox activateCheckBox;
    CheckBox startupCheckBox;
    CheckBox notificationCheckBox;
    CheckBox toastCheckBox;

    TextView donationText;
    TextView donationText2;

    RadioButton inetTypeRadio1;
    RadioButton inetTypeRadio2;

    /**
     * Settings held as 0/1 flags, except inetTypeSetting, which is 1 or 2; onCreate fills them
     * from the preferences and onDestroy saves them back.
     */
    int startupSetting = 0;
    int activateSetting = 0;
    int notificationSetting = 0;
    int toastSetting = 0;
    int inetTypeSetting = 1;

    /**
     * executeOnExit is set by the exit dialog listeners and asks onDestroy to start the activator
     * service; skipSave, when true, makes onDestroy skip both the save and the service start.
     */
    boolean executeOnExit = false;
    boolean skipSave = false;

    /**
     * hasActivated mirrors a stored hasactivated of 1 and, together with activateSetting 0, adds
     * the restart warning to the exit dialog; exitDialogDone suppresses the onStop toast once Yes
     * or No has been chosen.
     */
    boolean hasActivated = false;
    boolean exitDialogDone = false;

    /**
     * Looks up Editor.apply() by reflection so the class also loads where apply() is absent; a
     * NoSuchMethodException yields null.
     */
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
     * Saves asynchronously through apply() when it was found; if apply is missing or the
     * reflective call throws, control falls through to the synchronous commit(), which is the
     * fallback on every failure path.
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
     * Returns true only for an installed package whose application is enabled; a missing package,
     * or any other Throwable from the lookup, gives false.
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

    public void onClick(View v)
    {
        // Each case falls through, re-reading the state of the controls below it
        switch (v.getId())
            {
                // Example: a click on radioButton2 starts at its own case and runs every case
                // after it, re-reading activation, startup, toast and notification, then stops at
                // the break in the checkBox3 case.
                case R.id.radioButton1:
            {
                if (this.inetTypeRadio1.isChecked())
                    {
                        this.inetTypeSetting = 1;
                    }
            } // case R.id.radioButton1
                case R.id.radioButton2:
            {
                if (this.inetTypeRadio2.isChecked())
                    {
                        this.inetTypeSetting = 2;
                    }
            } // case R.id.radioButton2
                case R.id.checkBox1:
            {
                // Unchecking activation also disables both internet type radios, so the type can't
                // be changed while activation is off.
                if (this.activateCheckBox.isChecked())
                    {
                        this.activateSetting = 1;
                        this.inetTypeRadio1.setEnabled(true);
                        this.inetTypeRadio2.setEnabled(true);
                    }
                else
                    {
                        this.activateSetting = 0;
                        this.inetTypeRadio1.setEnabled(false);
                        this.inetTypeRadio2.setEnabled(false);
                    }
            } // case R.id.checkBox1
                case R.id.checkBox2:
            {
                if (this.startupCheckBox.isChecked())
                    {
                        this.startupSetting = 1;
                    }
                else
                    {
                        this.startupSetting = 0;
                    }
            } // case R.id.checkBox2
                case R.id.checkBox4:
            {
                if (this.toastCheckBox.isChecked())
                    {
                        this.toastSetting = 1;
                    }
                else
                    {
                        this.toastSetting = 0;
                    }
            } // case R.id.checkBox4
                case R.id.checkBox3:
            {
                if (this.notificationCheckBox.isChecked())
                    {
                        if (isPackageEnabled(this, "com.telrivia.android.internetbooster.donate"))
                            {
                                this.notificationSetting = 1;
                            }
                        else
                            {
                                this.notificationSetting = 1;
                            }
                    }
                else
                    {
                        this.notificationSetting = 0;
                    }
                // checkBox3 is the last case and the only one with a break, which ends the
                // fall-through chain.
                break;
            } // case R.id.checkBox3
                default:
                    break;
            }
    }

    /**
     * Reads every stored setting, copies the edited ones into fields, then binds each control,
     * registers this activity as its click listener and checks it to match the stored value.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Missing keys default to 0, except inettype, licensecode and pleaseupdate, which default
        // to 1.
        int startup = sharedPrefs.getInt("startup", 0);
        int activate = sharedPrefs.getInt("activate", 0);
        int notification = sharedPrefs.getInt("notification", 0);
        int hasactivated = sharedPrefs.getInt("hasactivated", 0);
        int inettype = sharedPrefs.getInt("inettype", 1);
        int licensecode = sharedPrefs.getInt("licensecode", 1);
        int pleaseupdate = sharedPrefs.getInt("pleaseupdate", 1);

        sharedPrefs.getInt("onprogress", 0);

        int toastnotification = sharedPrefs.getInt("toastnotification", 0);

        this.startupSetting = startup;
        this.activateSetting = activate;
        this.notificationSetting = notification;
        this.toastSetting = toastnotification;
        this.inetTypeSetting = inettype;

        // A pleaseupdate count above 10 forces licensecode to 0 for this screen, so the thank-you
        // text below is not shown even with a donate package installed; for example, pleaseupdate
        // = 11 gives licensecode 0.
        if (pleaseupdate > 10)
            {
                licensecode = 0;
            }

        // The donation labels get the thank-you text only when one of the two donate packages is
        // enabled and licensecode is still 1.
        if ((isPackageEnabled(this, "com.telrivia.android.internetbooster.donate")) || (isPackageEnabled(this, "com.telrivia.android.internetbooster2.donate")))
            {
                if (licensecode == 1)
                    {
                        this.donationText = ((TextView) findViewById(R.id.donation));
                        this.donationText.setText("DONATE VERSION\n--- Thank you for your donation ---");

                        this.donationText2 = ((TextView) findViewById(R.id.donation2));
                        this.donationText2.setText("DONATE VERSION\n--- Thank you for your donation ---\n");
                    }
            }

        if (hasactivated == 1)
            {
                this.hasActivated = true;
            }

        // The radios are bound before checkBox1 because the unchecked-activation branch below
        // disables them.
        this.inetTypeRadio1 = ((RadioButton) findViewById(R.id.radioButton1));
        this.inetTypeRadio1.setOnClickListener(this);
        this.inetTypeRadio2 = ((RadioButton) findViewById(R.id.radioButton2));
        this.inetTypeRadio2.setOnClickListener(this);
        // A stored inettype other than 1 or 2 leaves both radios unchecked, while inetTypeSetting
        // keeps that value until a radio is clicked.
        if (inettype == 1)
            {
                this.inetTypeRadio1.setChecked(true);
            }
        if (inettype == 2)
            {
                this.inetTypeRadio2.setChecked(true);
            }

        this.activateCheckBox = ((CheckBox) findViewById(R.id.checkBox1));
        this.activateCheckBox.setOnClickListener(this);
        // With activation off the radios start out disabled, matching what onClick does when
        // checkBox1 is unchecked.
        if (activate == 1)
            {
                this.activateCheckBox.setChecked(true);
            }
        else
            {
                this.inetTypeRadio1.setEnabled(false);
                this.inetTypeRadio2.setEnabled(false);
            }

        this.startupCheckBox = ((CheckBox) findViewById(R.id.checkBox2));
        this.startupCheckBox.setOnClickListener(this);
        if (startup == 1)
            {
                this.startupCheckBox.setChecked(true);
            }

        this.notificationCheckBox = ((CheckBox) findViewById(R.id.checkBox3));
        this.notificationCheckBox.setOnClickListener(this);
        if (notification == 1)
            {
                this.notificationCheckBox.setChecked(true);
            }

        this.toastCheckBox = ((CheckBox) findViewById(R.id.checkBox4));
        this.toastCheckBox.setOnClickListener(this);
        if (toastnotification == 1)
            {
                this.toastCheckBox.setChecked(true);
            }

        isPackageEnabled(this, "com.telrivia.android.internetbooster.donate");

        this.skipSave = false;
    }

    /**
     * Saves the five edited settings unless skipSave is set; licensecode, hasactivated and the
     * other keys read in onCreate are left as they are. The activator service is started only
     * after the save, and only when the exit dialog's Yes set executeOnExit.
     */
    public void onDestroy()
    {
        super.onDestroy();

        if (!this.skipSave)
            {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                Editor editor = sharedPrefs.edit();
                editor.putInt("startup", this.startupSetting);
                editor.putInt("activate", this.activateSetting);
                editor.putInt("notification", this.notificationSetting);
                editor.putInt("toastnotification", this.toastSetting);
                editor.putInt("inettype", this.inetTypeSetting);
                applyEditor(editor);
            }

        if ((this.executeOnExit) && (!this.skipSave))
            {
                Intent intent = new Intent(this, InternetBoosterActivator.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startService(intent);
            }
    }

    /**
     * Menu opens the donate screen and Back opens the confirm dialog, both consuming the key;
     * every other key goes to the default handling. Back therefore does not finish the activity
     * here; the dialog's listeners call finish().
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        String message = "";

        // Cleared on every key press, so onStop shows the toast again unless the dialog that
        // follows is answered.
        this.exitDialogDone = false;

        if (keyCode == KeyEvent.KEYCODE_MENU)
            {
                Intent intent = new Intent(this, InternetBoosterPleaseDonate.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                return true;
            }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                // The restart warning is added only when activation is now off but hasactivated
                // was 1 when the screen was created.
                if ((this.activateSetting == 0) && (this.hasActivated))
                    {
                        message = message + "\nDeactivated. You need to restart the device to take effect!\n";
                        message = message + "\nExecute new setting after Save and Exit?\n";
                    }
                else
                    {
                        message = "\nExecute new setting after Save and Exit?\n";
                    }

                // Yes sets executeOnExit to true and No sets it to false; both finish the
                // activity, which leads to onDestroy saving the settings.
                new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Please Confirm").setMessage(message).setPositiveButton("Yes", new InternetBoosterExitYesListener(this))
                        .setNegativeButton("No", new InternetBoosterExitNoListener(this)).show();

                return true;
            }
        else
            {
                return super.onKeyDown(keyCode, event);
            }
    }

    /**
     * Each start re-runs the license check when a donate package is enabled, resets the dialog
     * flag and launches a new root check task.
     */
    public void onStart()
    {
        super.onStart();

        if ((isPackageEnabled(this, "com.telrivia.android.internetbooster.donate")) || (isPackageEnabled(this, "com.telrivia.android.internetbooster2.donate")))
            {
                // The license service binds to the enabled donate package and stores the
                // licensecode it reports in the preferences.
                Intent intent = new Intent(this, InternetBoosterLicenseServiceActivator.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startService(intent);
            }

        this.exitDialogDone = false;

        // The task is given a String[], which its String[] casts in doInBackground need.
        new InternetBoosterRootCheckTask(this).execute(new String[0]);
    }

    /**
     * Leaving the screen in any way other than through the exit dialog shows the hint, because
     * exitDialogDone becomes true only after Yes or No.
     */
    public void onStop()
    {
        super.onStop();

        if (!this.exitDialogDone)
            {
                Toast.makeText(getBaseContext(), "Use BACK Button to Save\nand Execute new setting.", Toast.LENGTH_LONG).show();
            }
    }
}
