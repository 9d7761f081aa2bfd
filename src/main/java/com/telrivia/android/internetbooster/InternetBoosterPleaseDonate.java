/*
 * Donate screen with three buttons: one opens the store page of the donate package, one closes the
 * screen, and one opens the store page of a pro app. Each store button tries the market: scheme
 * first and falls back to the http store page when no activity handles it, then finishes. onCreate
 * resets the pleasedonate preference to 0 and, for a licensed donate install, shows the thank-you
 * text and disables the donate and close buttons. Menu closes the screen.
 */
package com.telrivia.android.internetbooster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InternetBoosterPleaseDonate extends Activity implements View.OnClickListener
{
    /**
     * Resolved once, when the class loads; null where Editor has no apply(), which sends
     * applyEditor to commit().
     */
    private final static Method applyMethod = getApplyMethod();

    Button donateButton;
    Button closeButton;
    Button proButton;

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
     * Saves with apply() when available and otherwise, or when the reflective call throws, with
     * commit().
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
     * Returns true only for an installed package whose application is enabled; any failure during
     * the lookup returns false.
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

    /**
     * Every known button finishes the activity after acting; unknown ids are ignored.
     */
    public void onClick(View v)
    {
        switch (v.getId())
            {
                case R.id.button1:
            {
                // If no app handles market: URIs, the resulting ActivityNotFoundException sends
                // the same package id to the store's http page instead.
                try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.telrivia.android.internetbooster2.donate")));
                    }
                catch (ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telrivia.android.internetbooster2.donate")));
                    }

                finish();
                break;
            } // case R.id.button1
                case R.id.button2:
            {
                finish();
                break;
            } // case R.id.button2
                case R.id.button3:
            {
                // Same market-then-http order as the donate button, for the pro app's package id.
                try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.telrivia.android.boostersplusbatterysaverpro")));
                    }
                catch (ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.telrivia.android.boostersplusbatterysaverpro")));
                    }

                finish();
                break;
            } // case R.id.button3
                default:
                    break;
            }
    }

    /**
     * Binds the three buttons to this listener before reading the preferences, so the buttons can
     * be disabled further down.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pleasedonate);

        this.donateButton = ((Button) findViewById(R.id.button1));
        this.donateButton.setOnClickListener(this);
        this.closeButton = ((Button) findViewById(R.id.button2));
        this.closeButton.setOnClickListener(this);
        this.proButton = ((Button) findViewById(R.id.button3));
        this.proButton.setOnClickListener(this);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int licensecode = sharedPrefs.getInt("licensecode", 1);
        int pleaseupdate = sharedPrefs.getInt("pleaseupdate", 1);

        Editor editor = sharedPrefs.edit();
        // pleasedonate is reset to 0 each time this screen is created.
        editor.putInt("pleasedonate", 0);
        applyEditor(editor);

        // Same rule as on the settings screen: a pleaseupdate above 10 counts the copy as
        // unlicensed; for example, 11 gives licensecode 0.
        if (pleaseupdate > 10)
            {
                licensecode = 0;
            }

        // For a licensed donate install both the donate and the close buttons are disabled,
        // leaving the pro button, Back and Menu as ways out.
        if ((isPackageEnabled(this, "com.telrivia.android.internetbooster.donate")) || (isPackageEnabled(this, "com.telrivia.android.internetbooster2.donate")))
            {
                if (licensecode == 1)
                    {
                        ((TextView) findViewById(R.id.donation)).setText("DONATE VERSION\n--- Thank you for your donation ---");

                        this.donateButton.setEnabled(false);
                        this.closeButton.setEnabled(false);
                    }
            }
    }

    /**
     * Menu, the key that opens this screen from the settings screen, closes it again; other keys,
     * Back included, keep their default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
            {
                finish();
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }
}
