/*
 * Drives the booster service and the boot receiver under Robolectric and checks what they leave
 * behind: the su lines written to the log file, the notification with id 1, and integer flags in
 * the default shared preferences. Each test seeds the preferences first. run() then starts the
 * service, drains the paused executor that AsyncTask work is sent to, idles the main looper and
 * hands back the controller of a service that has stopped itself. setUp must run before each test
 * so the su log holds only that test's lines.
 */
package com.telrivia.android.internetbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Jobs 5 and 6: the booster service tunes through su (stubs/su records the lines in SU_LOG),
 * posts its status notification and stops itself; the boot broadcast clears the run flags and
 * starts it when startup is 1. A whole service run sleeps 17 seconds by design.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetBoosterActivatorTest
{
    /**
     * The path is built from SU_LOG when the class loads, so the variable has to be set in the
     * environment before any test here runs.
     */
    static final Path SU_LOG = Paths.get(System.getenv("SU_LOG"));

    /**
     * Holds every AsyncTask job the service queues until runAll() is called. This lets run() check
     * state while the service is still in progress, such as onprogress being 1.
     */
    final PausedExecutorService background = new PausedExecutorService();
    /**
     * These are the same default preferences the app classes read, so values put here are what the
     * service and receiver see.
     */
    final SharedPreferences prefs = InternetBoosterActivityTest.prefs();

    @Before
    public void setUp() throws Exception
    {
        // Removes the su lines of the previous test, so line counts such as 49 refer to this run
        // only.
        Files.deleteIfExists(SU_LOG);
        // This must happen before any service starts; otherwise its task would go to the default
        // executor and run() could not hold it back.
        ShadowPausedAsyncTask.overrideExecutor(this.background);
    }

    /** Starts the service as the system does, lets its task finish and returns the controller. */
    ServiceController<InternetBoosterActivator> run()
    {
        // create() then startCommand(flags 0, startId 1) mirrors a system start, and the service
        // is expected to set onprogress to 1 before its background work runs.
        ServiceController<InternetBoosterActivator> controller = Robolectric.buildService(InternetBoosterActivator.class).create().startCommand(0, 1);
        assertEquals(1, this.prefs.getInt("onprogress", -1));
        this.background.runAll();
        // Idling after runAll() delivers the results the task posts back to the main thread, such
        // as the notification and stopSelf, before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        return controller;
    }

    static List<String> suLog() throws Exception
    {
        return Files.readAllLines(SU_LOG);
    }

    static Notification statusNotification()
    {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A later post under id 1 replaces an earlier one, so this returns the last status
        // notification shown.
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void activateTypeOneTunesMtu1400ThenStopsAndClearsOnprogress() throws Exception
    {
        // With activate 1, inettype 1 selects the 1400 MTU command set, while inettype 2 in the
        // next test selects 1500.
        this.prefs.edit().putInt("activate", 1).putInt("inettype", 1).commit();

        ServiceController<InternetBoosterActivator> controller = run();

        List<String> lines = suLog();
        assertEquals(49, lines.size());
        assertTrue(lines.contains("ip link set dev rmnet0 mtu 1400"));
        assertTrue(lines.contains("setprop persist.data_netmgrd_mtu 1400"));
        assertTrue(lines.contains("setprop net.tcp.buffersize.lte     4096,65280,261120,4096,65280,261120"));
        assertTrue(lines.contains("echo 261120 > /proc/sys/net/core/wmem_default"));
        // Joining the lines lets one check prove that no value from the other type's command set
        // appears anywhere.
        assertFalse(String.join("\n", lines).contains("1500"));

        Notification notification = statusNotification();
        assertEquals("Internet Booster (Free version).", shadowOf(notification).getContentTitle().toString());
        assertEquals("Internet Booster successfully activated.\nTouch to configure.", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.icon, notification.icon);
        // notification 0: reposted without ticker once the 12 seconds are over
        assertNull(notification.tickerText);
        // A successful activation is expected to set both hasactivated and activator to 1.
        assertEquals(1, this.prefs.getInt("hasactivated", -1));
        assertEquals(1, this.prefs.getInt("activator", -1));

        controller.destroy();
        // The 2-second idle lets delayed main-looper work after destroy run, and onprogress is
        // expected to be back at 0 by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, this.prefs.getInt("onprogress", -1));
    }

    @Test
    public void activateTypeTwoTunesMtu1500() throws Exception
    {
        this.prefs.edit().putInt("activate", 1).putInt("inettype", 2).commit();

        run();

        List<String> lines = suLog();
        assertEquals(49, lines.size());
        assertTrue(lines.contains("ip link set dev wlan0 mtu 1500"));
        assertTrue(lines.contains("setprop persist.data_dsc_mtu 1500"));
        assertTrue(lines.contains("setprop net.tcp.buffersize.wifi    4096,62780,256960,4096,62780,256960"));
        assertTrue(lines.contains("echo 256960 > /proc/sys/net/core/rmem_max"));
        assertFalse(String.join("\n", lines).contains("1400"));
    }

    @Test
    public void deactivateOnlyClearsThePersistMtuProperties() throws Exception
    {
        this.prefs.edit().putInt("activate", 0).putInt("notification", 1).commit();

        run();

        // The exact list, with its empty first and last lines, fails on any extra su line, so
        // deactivating sends only these two property resets.
        assertEquals(Arrays.asList("", "setprop persist.data_dsc_mtu ''", "setprop persist.data_netmgrd_mtu ''", ""), suLog());
        Notification notification = statusNotification();
        assertEquals("Internet Booster has started.\nInternet Booster deactivated.\nFree version.\n", notification.tickerText.toString());
        assertEquals(R.drawable.icon_dis, notification.icon);
        // -1 is the default passed to getInt, so this proves a deactivate run never writes
        // hasactivated.
        assertEquals(-1, this.prefs.getInt("hasactivated", -1));
    }

    @Test
    public void destroyAdvancesPleasedonateAndOpensThePleaseDonateScreenWhenDue()
    {
        // Worked numbers: pleasedonate 3 becomes 4 with no screen opened, and 6 wraps to 1 and
        // opens the please-donate screen. Only create() and destroy() are called, so onDestroy
        // alone moves the counter.
        this.prefs.edit().putInt("hasactivated", 1).putInt("pleasedonate", 3).commit();
        Robolectric.buildService(InternetBoosterActivator.class).create().destroy();
        assertEquals(4, this.prefs.getInt("pleasedonate", -1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        this.prefs.edit().putInt("pleasedonate", 6).commit();
        Robolectric.buildService(InternetBoosterActivator.class).create().destroy();
        assertEquals(1, this.prefs.getInt("pleasedonate", -1));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InternetBoosterPleaseDonate.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootClearsTheRunFlagsAndStartsTheBoosterOnlyWithStartup()
    {
        Context context = RuntimeEnvironment.getApplication();
        // With startup 0, boot still resets activator, hasactivated and onprogress to 0 but starts
        // nothing.
        this.prefs.edit().putInt("activator", 1).putInt("hasactivated", 1).putInt("onprogress", 1).putInt("startup", 0).commit();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, this.prefs.getInt("activator", -1));
        assertEquals(0, this.prefs.getInt("hasactivated", -1));
        assertEquals(0, this.prefs.getInt("onprogress", -1));
        assertNull(InternetBoosterActivityTest.nextStartedService());

        // Only startup changes between the two broadcasts, so it alone decides whether the service
        // is started.
        this.prefs.edit().putInt("startup", 1).commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(InternetBoosterActivator.class.getName(), InternetBoosterActivityTest.nextStartedService().getComponent().getClassName());
    }
}
