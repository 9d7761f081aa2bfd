/*
 * Covers the paths that depend on a donate package. installDonate() registers package info with a
 * chosen versionCode and routes binds made with the license intent to a LicenseService binder
 * created in-process, which answers a query with 0. checkLicense() creates the license activator
 * service and idles the main looper so its bind and the reply are handled. The tests then read the
 * stored licensecode and check how the settings screen, the please-donate screen and the booster's
 * destroy react to it. Without installDonate(), no donate package exists.
 */
package com.telrivia.android.internetbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.telrivia.android.internetbooster.donate.LicenseService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 8 and the donate-package branches of jobs 1, 5 and 7: the license check binds to the donate
 * app's LicenseService (the stand-in in stubs/, which always refuses) and stores its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetBoosterLicenseTest
{
    /**
     * Used both for the installed package and for the action prefix and target package of the
     * license intent.
     */
    static final String DONATE = "com.telrivia.android.internetbooster.donate";

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = InternetBoosterActivityTest.prefs();

    /** The phone's part: the donate package is installed and its license intent reaches the stand-in. */
    void installDonate(int versionCode)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = DONATE;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = DONATE;
        shadowOf(this.app.getPackageManager()).installPackage(info);

        // Binds made with a matching intent, with the same action and package, are given this
        // component and binder.
        Intent licenseIntent = new Intent(DONATE + ".LicenseService").setPackage(DONATE);
        // onBind is called directly; the created service only supplies its messenger binder.
        LicenseService licenseService = Robolectric.buildService(LicenseService.class).create().get();
        shadowOf(this.app).setComponentNameAndServiceForBindServiceForIntent(licenseIntent, new ComponentName(DONATE, LicenseService.class.getName()), licenseService.onBind(licenseIntent));
    }

    static ServiceController<InternetBoosterLicenseServiceActivator> checkLicense()
    {
        ServiceController<InternetBoosterLicenseServiceActivator> controller = Robolectric.buildService(InternetBoosterLicenseServiceActivator.class).create();
        // Idling delivers the service connection and the reply message posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String donationText(InternetBoosterActivity activity)
    {
        return ((TextView) activity.findViewById(R.id.donation)).getText().toString();
    }

    @Test
    public void settingsStartChecksTheLicenseAndTheRefusalTakesTheThankYouAway()
    {
        installDonate(268);

        InternetBoosterActivity activity = Robolectric.buildActivity(InternetBoosterActivity.class).setup().get();
        // With versionCode 268 installed and no licensecode stored yet, the screen shows the
        // thank-you text and starts the license activator service.
        assertEquals("DONATE VERSION\n--- Thank you for your donation ---", donationText(activity));
        assertEquals(InternetBoosterLicenseServiceActivator.class.getName(), InternetBoosterActivityTest.nextStartedService().getComponent().getClassName());

        ServiceController<InternetBoosterLicenseServiceActivator> controller = checkLicense();
        assertTrue(controller.get().bound);
        // The refusal is stored as licensecode 0.
        assertEquals(0, this.prefs.getInt("licensecode", -1));

        // After 100 simulated seconds the service has stopped itself, and destroying it then has
        // to unbind its own connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertTrue(shadowOf(this.app).getUnboundServiceConnections().contains(controller.get().serviceConnection));

        // A new activity reads licensecode 0 and leaves the donation text empty.
        assertEquals("", donationText(Robolectric.buildActivity(InternetBoosterActivity.class).setup().get()));
    }

    @Test
    public void withoutADonatePackageNothingIsBound()
    {
        Robolectric.buildActivity(InternetBoosterActivity.class).setup();
        assertNull(InternetBoosterActivityTest.nextStartedService());

        checkLicense();

        assertTrue(shadowOf(this.app).getBoundServiceConnections().isEmpty());
        // contains() rather than getInt shows that nothing was written, not even 0.
        assertFalse(this.prefs.contains("licensecode"));
    }

    @Test
    public void pleaseDonateScreenThanksOnlyALicensedDonateInstall()
    {
        installDonate(268);

        InternetBoosterPleaseDonate screen = Robolectric.buildActivity(InternetBoosterPleaseDonate.class).setup().get();
        assertEquals("DONATE VERSION\n--- Thank you for your donation ---", ((TextView) screen.findViewById(R.id.donation)).getText().toString());
        // The store buttons are disabled while a donate install is assumed licensed; after the
        // refusal, both are enabled again.
        assertFalse(screen.findViewById(R.id.button1).isEnabled());
        assertFalse(screen.findViewById(R.id.button2).isEnabled());

        checkLicense();

        screen = Robolectric.buildActivity(InternetBoosterPleaseDonate.class).setup().get();
        assertTrue(screen.findViewById(R.id.button1).isEnabled());
        assertTrue(screen.findViewById(R.id.button2).isEnabled());
    }

    @Test
    public void boosterDestroyCountsPleaseupdateForAnOldDonateVersion()
    {
        installDonate(267);
        this.prefs.edit().putInt("hasactivated", 1).putInt("pleasedonate", 1).commit();

        Robolectric.buildService(InternetBoosterActivator.class).create().destroy();
        // With versionCode 267, one destroy takes pleaseupdate from unset to 2.
        assertEquals(2, this.prefs.getInt("pleaseupdate", -1));
        // the stored licensecode 1 keeps the donate counter still
        assertEquals(1, this.prefs.getInt("pleasedonate", -1));

        this.prefs.edit().putInt("pleaseupdate", 11).commit();
        Robolectric.buildService(InternetBoosterActivator.class).create().destroy();
        // Worked numbers: pleaseupdate 11 becomes 20, and this branch also starts a new license
        // check.
        assertEquals(20, this.prefs.getInt("pleaseupdate", -1));
        // above 10 the license counts as 0 there, so the donate counter advances
        assertEquals(2, this.prefs.getInt("pleasedonate", -1));
        assertEquals(InternetBoosterLicenseServiceActivator.class.getName(), InternetBoosterActivityTest.nextStartedService().getComponent().getClassName());

        installDonate(268);
        Robolectric.buildService(InternetBoosterActivator.class).create().destroy();
        // Once versionCode 268 is installed, destroy resets pleaseupdate to 0.
        assertEquals(0, this.prefs.getInt("pleaseupdate", -1));
    }
}
