/*
 * Opens a fresh please-donate activity for each check and inspects the intent it starts. The store
 * buttons start an ACTION_VIEW with a store-scheme address, which becomes a web address when only
 * an http handler is registered, and the close button starts nothing. Every button and the menu
 * key are expected to finish the screen, and opening it resets pleasedonate to 0.
 */
package com.telrivia.android.internetbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: the please-donate screen's store links, its ways to close and its counter reset.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetBoosterPleaseDonateTest
{
    static InternetBoosterPleaseDonate open()
    {
        return Robolectric.buildActivity(InternetBoosterPleaseDonate.class).setup().get();
    }

    static void assertOpens(InternetBoosterPleaseDonate screen, String address)
    {
        // Removes the first started activity, so each click is checked with exactly one call.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(address, started.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openingResetsPleasedonate()
    {
        // Seeded at 6, the value at which the booster's destroy opens this screen, to show that
        // opening it brings the counter back to 0.
        InternetBoosterActivityTest.prefs().edit().putInt("pleasedonate", 6).commit();

        open();

        assertEquals(0, InternetBoosterActivityTest.prefs().getInt("pleasedonate", -1));
    }

    @Test
    public void storeButtonsOpenTheirPackagesInTheStore()
    {
        InternetBoosterPleaseDonate screen = open();
        screen.findViewById(R.id.button1).performClick();
        assertOpens(screen, "market://details?id=com.telrivia.android.internetbooster2.donate");

        // A new screen is opened because the first click finished the previous one.
        screen = open();
        screen.findViewById(R.id.button3).performClick();
        assertOpens(screen, "market://details?id=com.telrivia.android.boostersplusbatterysaverpro");
    }

    @Test
    public void storeButtonFallsBackToTheWebWhenNoAppTakesTheStoreScheme()
    {
        // With checkActivities on, an intent no activity resolves cannot be started, so the
        // store-scheme intent has no taker and only the http filter added below can answer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        // Implicit activity starts resolve only filters that carry CATEGORY_DEFAULT.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);

        InternetBoosterPleaseDonate screen = open();
        screen.findViewById(R.id.button1).performClick();

        assertOpens(screen, "http://play.google.com/store/apps/details?id=com.telrivia.android.internetbooster2.donate");
    }

    @Test
    public void closeButtonAndMenuKeyClose()
    {
        InternetBoosterPleaseDonate screen = open();
        screen.findViewById(R.id.button2).performClick();
        assertTrue(screen.isFinishing());
        // The close button finishes the screen without launching anything.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen = open();
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(screen.isFinishing());
    }
}
