/*
 * Exercises the settings activity through real clicks and key events and checks what ends up in
 * the default shared preferences, in the list of started services and on screen. The static
 * helpers are reused by the other test classes: prefs() and nextStartedService() read the
 * application Robolectric builds for each test, and pressBack() has to show the confirmation
 * dialog before answer() can press one of its buttons. As the tests show, checkBox1 holds
 * activate, checkBox2 startup, checkBox3 notification, checkBox4 toastnotification, and
 * radioButton1 and radioButton2 hold inettype 1 and 2.
 */
package com.telrivia.android.internetbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 to 4: the settings screen opens with the stored settings, clicks change them, Back asks
 * before saving and starting the booster service, and the menu key opens the please-donate screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetBoosterActivityTest
{
    static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static Intent nextStartedService()
    {
        // Removes and returns the earliest started service not yet taken. Each call gives the next
        // one, and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static boolean checked(InternetBoosterActivity activity, int id)
    {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** Presses Back and returns the text of the dialog it shows. */
    static String pressBack(InternetBoosterActivity activity)
    {
        // onKeyDown has to return true: Back is consumed and shows a dialog instead of simply
        // closing the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The latest dialog Robolectric knows of, which has to be the one the Back press above
        // just built.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please Confirm", shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }

    static void answer(int button)
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the main looper so the work a button posts, such as finishing or starting the
        // service, has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTheStoredSettings()
    {
        prefs().edit().putInt("startup", 1).putInt("activate", 0).putInt("notification", 1).putInt("toastnotification", 0).putInt("inettype", 2).commit();

        InternetBoosterActivity activity = Robolectric.buildActivity(InternetBoosterActivity.class).setup().get();

        assertTrue(checked(activity, R.id.checkBox2));
        assertFalse(checked(activity, R.id.checkBox1));
        assertTrue(checked(activity, R.id.checkBox3));
        assertFalse(checked(activity, R.id.checkBox4));
        assertFalse(checked(activity, R.id.radioButton1));
        assertTrue(checked(activity, R.id.radioButton2));
        // With activate off, both type radios are disabled even though radioButton2 is checked.
        assertFalse(activity.findViewById(R.id.radioButton1).isEnabled());
        assertFalse(activity.findViewById(R.id.radioButton2).isEnabled());
        // The donation line stays empty when no donate package is installed.
        assertEquals("", ((TextView) activity.findViewById(R.id.donation)).getText().toString());
    }

    @Test
    public void clicksThenBackAndYesSaveAndStartTheBooster()
    {
        ActivityController<InternetBoosterActivity> controller = Robolectric.buildActivity(InternetBoosterActivity.class).setup();
        InternetBoosterActivity activity = controller.get();

        // Worked sequence from the defaults of 0: checkBox1 turns activate on and enables the
        // radios, and radioButton2 picks type 2. The next three clicks turn startup, notification
        // and toastnotification on. checkBox1 is then pressed twice more, off (disabling the
        // radios) and on again, so the prefs end at activate 1, inettype 2 and 1 for the rest.
        activity.findViewById(R.id.checkBox1).performClick();
        assertTrue(activity.findViewById(R.id.radioButton2).isEnabled());
        activity.findViewById(R.id.radioButton2).performClick();
        activity.findViewById(R.id.checkBox2).performClick();
        activity.findViewById(R.id.checkBox3).performClick();
        activity.findViewById(R.id.checkBox4).performClick();
        activity.findViewById(R.id.checkBox1).performClick();
        assertFalse(activity.findViewById(R.id.radioButton1).isEnabled());
        activity.findViewById(R.id.checkBox1).performClick();

        assertEquals("\nExecute new setting after Save and Exit?\n", pressBack(activity));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // finishing() alone runs no lifecycle callbacks, so the controller drives pause, stop and
        // destroy before the preferences are read.
        controller.pause().stop().destroy();

        assertEquals(1, prefs().getInt("activate", -1));
        assertEquals(2, prefs().getInt("inettype", -1));
        assertEquals(1, prefs().getInt("startup", -1));
        assertEquals(1, prefs().getInt("notification", -1));
        assertEquals(1, prefs().getInt("toastnotification", -1));
        assertEquals(InternetBoosterActivator.class.getName(), nextStartedService().getComponent().getClassName());
        // A Yes answer leaves no hint toast, unlike leaving without answering.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndNoSaveAndStartNothing()
    {
        ActivityController<InternetBoosterActivity> controller = Robolectric.buildActivity(InternetBoosterActivity.class).setup();
        controller.get().findViewById(R.id.checkBox2).performClick();

        pressBack(controller.get());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // No still saves the clicked startup value, while activate keeps its default of 0; only
        // the service start is skipped.
        assertEquals(1, prefs().getInt("startup", -1));
        assertEquals(0, prefs().getInt("activate", -1));
        assertNull(nextStartedService());
    }

    @Test
    public void leavingWithoutAnsweringShowsTheHintAndStillSaves()
    {
        ActivityController<InternetBoosterActivity> controller = Robolectric.buildActivity(InternetBoosterActivity.class).setup();
        controller.get().findViewById(R.id.checkBox4).performClick();

        // Stopping without answering any dialog shows the hint toast. The toast change is still
        // saved, but no service is started.
        controller.pause().stop();
        assertEquals("Use BACK Button to Save\nand Execute new setting.", ShadowToast.getTextOfLatestToast());
        controller.destroy();

        assertEquals(1, prefs().getInt("toastnotification", -1));
        assertNull(nextStartedService());
    }

    @Test
    public void restartWarningOnlyWhenActivateIsOffAfterAnActivation()
    {
        String warning = "\nDeactivated. You need to restart the device to take effect!\n";

        // The warning appears only when hasactivated is 1 and activate is 0; activate 1 or
        // hasactivated 0 each drop it. A new activity is built for each case so it reads the
        // updated preferences.
        prefs().edit().putInt("hasactivated", 1).putInt("activate", 0).commit();
        assertTrue(pressBack(Robolectric.buildActivity(InternetBoosterActivity.class).setup().get()).startsWith(warning));

        prefs().edit().putInt("activate", 1).commit();
        assertFalse(pressBack(Robolectric.buildActivity(InternetBoosterActivity.class).setup().get()).contains(warning));

        prefs().edit().putInt("hasactivated", 0).putInt("activate", 0).commit();
        assertFalse(pressBack(Robolectric.buildActivity(InternetBoosterActivity.class).setup().get()).contains(warning));
    }

    @Test
    public void menuKeyOpensThePleaseDonateScreen()
    {
        InternetBoosterActivity activity = Robolectric.buildActivity(InternetBoosterActivity.class).setup().get();

        // The menu key is consumed and opens the please-donate activity instead of an options
        // menu.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternetBoosterPleaseDonate.class.getName(), started.getComponent().getClassName());
    }
}
