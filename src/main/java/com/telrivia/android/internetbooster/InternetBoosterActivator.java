/*
 * Applies network tuning through a root shell and keeps a status notification posted, as an
 * Android service. onStartCommand hands work to InternetBoosterActivatorTask and returns
 * START_STICKY. startBoosting reads the stored settings and posts a "starting" notification. It
 * then sends one of several command lists through runRootCommands, whose result is left in the
 * rooted field, and posts a final notification built from rooted and the donate-package check.
 * Foreground handling goes through platform methods looked up by reflection in onCreate, so
 * onCreate must run before the notification methods. onDestroy keeps preference counters that
 * drive update reminders and a donate prompt.
 */
package com.telrivia.android.internetbooster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InternetBoosterActivator extends Service {
	/**
	 * Set by runRootCommands to whether the su shell reported uid 0, and read by startBoosting
	 * afterwards to choose the result text; startBoosting also forces it to true after the
	 * deactivate commands.
	 */
	boolean rooted = false;
	NotificationManager notificationManager;
	/**
	 * Written only by isPackageEnabled when it finds an enabled package, so after an || of two
	 * checks it holds the first enabled package's versionCode, or keeps its earlier value if
	 * neither is enabled.
	 */
	static int donateVersionCode = 0;

    /**
     * Parameter types used to look up setForeground, startForeground and stopForeground on this
     * class.
     */
    private static final Class<?>[] setForegroundSignature = new Class[] {boolean.class};
    private static final Class<?>[] startForegroundSignature = new Class[] {int.class, Notification.class};
    private static final Class<?>[] stopForegroundSignature = new Class[] {boolean.class};
   
    /**
     * Resolved once when the class loads; it is null when Editor has no apply method, and
     * applyEditor then falls back to commit.
     */
    private static final Method applyMethod = findApplyMethod();
    
    private final IBinder mBinder = new InternetBoosterActivatorBinder(this);
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays are reused across calls; each caller fills every slot before invoking, so
     * values from a previous call never leak into the next.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    
    /**
     * Saves edits with apply when it was found, otherwise with commit; if apply throws
     * InvocationTargetException or IllegalAccessException the edits are committed instead, so they
     * are still written.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
    	if (applyMethod != null) {
    		try {
				applyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException e) {
				// fall through
			} catch (IllegalAccessException e) {
				// fall through
			}
    	}
    	editor.commit();
    }
    
	private static Method findApplyMethod() {
		try {
			return SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
		}
		return null;
	}
	
	/**
	 * Returns true only when the package is installed and its application is enabled; a missing
	 * package throws inside the try, and any Throwable yields false.
	 */
	public static boolean isPackageEnabled(Context context, String packageName) {
		boolean result = false;
		
		try {
			PackageManager pm = context.getPackageManager();
		    PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
		    if (packageInfo != null && packageInfo.applicationInfo.enabled) {
		    	donateVersionCode = packageInfo.versionCode;
		    	result = true;
		    }
		} catch (Throwable e) {
			// fall through
		}
	    
	    return result;
	}
	
	/**
	 * Every call first runs updateForegroundState, which drops any earlier foreground state before
	 * the new notification goes up. With ongoing true, startForeground is preferred and
	 * setForeground(true) plus notify is the next choice. With ongoing false, or with neither
	 * method found, all notifications are cancelled and this one is reposted plainly, so the
	 * service is no longer in the foreground.
	 */
	void showNotification(int id, Notification notification, boolean ongoing) {
		updateForegroundState(1, true);
		if (mStartForeground != null && ongoing) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeReflective(mStartForeground, mStartForegroundArgs);
		}
		else if (mSetForeground != null && ongoing) {
			mSetForegroundArgs[0] = Boolean.TRUE;
			invokeReflective(mSetForeground, mSetForegroundArgs);
			notificationManager.notify(id, notification);
		}
		else {
			notificationManager.cancelAll();
			notificationManager.notify(id, notification);
		}
	}

	/**
	 * Always called with ongoing true from showNotification. It uses stopForeground(true), which
	 * also removes the notification, or else setForeground(false), or else cancels every
	 * notification of this app.
	 */
	void updateForegroundState(int id, boolean ongoing) {
		if (mStopForeground != null && ongoing) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeReflective(mStopForeground, mStopForegroundArgs);
		}
		else if (mSetForeground != null && ongoing) {
			mSetForegroundArgs[0] = Boolean.FALSE;
			invokeReflective(mSetForeground, mSetForegroundArgs);
		}
		else {
			notificationManager.cancelAll();
		}
	}

	/**
	 * Calls the method on this service and swallows invocation and access exceptions, so a failed
	 * platform call leaves state unchanged without any error reaching the caller.
	 */
	void invokeReflective(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			// fall through
		} catch (IllegalAccessException e) {
			// fall through
		}
	}
	
	/**
	 * Blocks its calling thread for about 17 seconds in total across the two sleeps. Stored
	 * defaults: activate 0 (deactivate path), inettype 1 (the 1400-MTU list), licensecode 1,
	 * pleaseupdate 1.
	 */
	public void startBoosting(boolean initialStart) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		int activate = prefs.getInt("activate", 0);
		int notificationSetting = prefs.getInt("notification", 0);
		int inettype = prefs.getInt("inettype", 1);
		int licensecode = prefs.getInt("licensecode", 1);
		int pleaseupdate = prefs.getInt("pleaseupdate", 1);
		
		Context context = getApplicationContext();
		PendingIntent contentIntent;
		// Notification #1 //
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Shown first so the user sees progress during the pause and while the root shell runs.
		Notification preActiveNotification = new Notification(R.drawable.icon, "Starting Internet Booster...\n", 0);
		contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		preActiveNotification.flags |= Notification.FLAG_ONGOING_EVENT; 
		preActiveNotification.flags |= Notification.FLAG_NO_CLEAR; 
		preActiveNotification.setLatestEventInfo(context, "Starting Internet Booster...", "It takes some time to complete.", contentIntent);
		showNotification(1, preActiveNotification, true);
		// Notification #1 //
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		
		// With activate 1, inettype 1 selects MTU 1400 and 261120-byte buffers, and any other
		// value selects MTU 1500 and 256960. All other lines of the two lists match. Leading and
		// trailing empty strings are sent to the shell as blank lines.
		if (activate == 1) {
			if (inettype == 1) {
				runRootCommands(new String[] {
					"",
					"ip link set dev rmnet0 mtu 1400",
					"ip link set dev wlan0 mtu 1400",
					"setprop persist.data_dsc_mtu 1400",
					"setprop persist.data_netmgrd_mtu 1400",
					"setprop net.tcp.buffersize.default 4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.wifi    4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.umts    4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.edge    4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.gprs    4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.evdo    4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.evdo_a  4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.evdo_b  4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.hsdpa   4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.hspa    4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.hsupa   4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.lte     4096,65280,261120,4096,65280,261120",
					"setprop net.tcp.buffersize.ehrpd   4096,65280,261120,4096,65280,261120",
					"echo 0 > /proc/sys/net/ipv4/conf/default/secure_redirects",
					"echo 0 > /proc/sys/net/ipv4/conf/default/accept_redirects",
					"echo 0 > /proc/sys/net/ipv4/conf/default/accept_source_route",
					"echo 0 > /proc/sys/net/ipv4/conf/all/secure_redirects",
	                "echo 0 > /proc/sys/net/ipv4/conf/all/accept_redirects",
	                "echo 0 > /proc/sys/net/ipv4/conf/all/accept_source_route",
	                "echo 0 > /proc/sys/net/ipv4/ip_forward",
	                "echo 0 > /proc/sys/net/ipv4/ip_dynaddr",
	                "echo 0 > /proc/sys/net/ipv4/ip_no_pmtu_disc",
	                "echo 0 > /proc/sys/net/ipv4/tcp_ecn",
	                "echo 0 > /proc/sys/net/ipv4/tcp_timestamps",
	                "echo 1 > /proc/sys/net/ipv4/tcp_tw_reuse",
	                "echo 1 > /proc/sys/net/ipv4/tcp_fack",
	                "echo 1 > /proc/sys/net/ipv4/tcp_sack",
	                "echo 1 > /proc/sys/net/ipv4/tcp_dsack",
	                "echo 1 > /proc/sys/net/ipv4/tcp_rfc1337",
	                "echo 1 > /proc/sys/net/ipv4/tcp_tw_recycle",
	                "echo 1 > /proc/sys/net/ipv4/tcp_window_scaling",
	                "echo 1 > /proc/sys/net/ipv4/tcp_moderate_rcvbuf",
	                "echo 1 > /proc/sys/net/ipv4/tcp_no_metrics_save",
	                "echo 2 > /proc/sys/net/ipv4/tcp_synack_retries",
	                "echo 2 > /proc/sys/net/ipv4/tcp_syn_retries",
	                "echo 5 > /proc/sys/net/ipv4/tcp_keepalive_probes",
	                "echo 30 > /proc/sys/net/ipv4/tcp_keepalive_intvl",
	                "echo 30 > /proc/sys/net/ipv4/tcp_fin_timeout",
	                "echo 1800 > /proc/sys/net/ipv4/tcp_keepalive_time",
	                "echo 261120 > /proc/sys/net/core/rmem_max",
	                "echo 261120 > /proc/sys/net/core/wmem_max",
	                "echo 261120 > /proc/sys/net/core/rmem_default",
					"echo 261120 > /proc/sys/net/core/wmem_default",
					"",
				});
			}
			else {
				runRootCommands(new String[] {
					"",
					"ip link set dev rmnet0 mtu 1500",
					"ip link set dev wlan0 mtu 1500",
					"setprop persist.data_dsc_mtu 1500",
					"setprop persist.data_netmgrd_mtu 1500",
					"setprop net.tcp.buffersize.default 4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.wifi    4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.umts    4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.edge    4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.gprs    4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.evdo    4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.evdo_a  4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.evdo_b  4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.hsdpa   4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.hspa    4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.hsupa   4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.lte     4096,62780,256960,4096,62780,256960",
					"setprop net.tcp.buffersize.ehrpd   4096,62780,256960,4096,62780,256960",
					"echo 0 > /proc/sys/net/ipv4/conf/default/secure_redirects",
					"echo 0 > /proc/sys/net/ipv4/conf/default/accept_redirects",
					"echo 0 > /proc/sys/net/ipv4/conf/default/accept_source_route",
					"echo 0 > /proc/sys/net/ipv4/conf/all/secure_redirects",
	                "echo 0 > /proc/sys/net/ipv4/conf/all/accept_redirects",
	                "echo 0 > /proc/sys/net/ipv4/conf/all/accept_source_route",
	                "echo 0 > /proc/sys/net/ipv4/ip_forward",
	                "echo 0 > /proc/sys/net/ipv4/ip_dynaddr",
	                "echo 0 > /proc/sys/net/ipv4/ip_no_pmtu_disc",
	                "echo 0 > /proc/sys/net/ipv4/tcp_ecn",
	                "echo 0 > /proc/sys/net/ipv4/tcp_timestamps",
	                "echo 1 > /proc/sys/net/ipv4/tcp_tw_reuse",
	                "echo 1 > /proc/sys/net/ipv4/tcp_fack",
	                "echo 1 > /proc/sys/net/ipv4/tcp_sack",
	                "echo 1 > /proc/sys/net/ipv4/tcp_dsack",
	                "echo 1 > /proc/sys/net/ipv4/tcp_rfc1337",
	                "echo 1 > /proc/sys/net/ipv4/tcp_tw_recycle",
	                "echo 1 > /proc/sys/net/ipv4/tcp_window_scaling",
	                "echo 1 > /proc/sys/net/ipv4/tcp_moderate_rcvbuf",
	                "echo 1 > /proc/sys/net/ipv4/tcp_no_metrics_save",
	                "echo 2 > /proc/sys/net/ipv4/tcp_synack_retries",
	                "echo 2 > /proc/sys/net/ipv4/tcp_syn_retries",
	                "echo 5 > /proc/sys/net/ipv4/tcp_keepalive_probes",
	                "echo 30 > /proc/sys/net/ipv4/tcp_keepalive_intvl",
	                "echo 30 > /proc/sys/net/ipv4/tcp_fin_timeout",
	                "echo 1800 > /proc/sys/net/ipv4/tcp_keepalive_time",
	                "echo 256960 > /proc/sys/net/core/rmem_max",
	                "echo 256960 > /proc/sys/net/core/wmem_max",
	                "echo 256960 > /proc/sys/net/core/rmem_default",
					"echo 256960 > /proc/sys/net/core/wmem_default",
					"",
				});
			}
			// hasactivated is stored only when root was confirmed, and onDestroy counts donate
			// reminders only once it is 1; activator is stored on every activate run.
			if (rooted) {
				prefsEditor.putInt("hasactivated", 1);
				applyEditor(prefsEditor);
			}
			prefsEditor.putInt("activator", 1);
			applyEditor(prefsEditor);
		}
		else {
			// On the deactivate path only the two persisted MTU properties are cleared. rooted is
			// then forced to true, so the final notification never shows the root failure text
			// here.
			runRootCommands(new String[] {
				"",
				"setprop persist.data_dsc_mtu ''",
				"setprop persist.data_netmgrd_mtu ''",
				"",
			});
			rooted = true;
		}
		
		// Notification #2 //
		String launchNotice = "";
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int notificationIcon;
		if (activate == 1) {
			launchNotice = launchNotice + "Internet Booster has started.\n" + "Internet Booster activated.\n";
			notificationIcon = R.drawable.icon;
		}
		else {
			launchNotice = launchNotice + "Internet Booster has started.\n" + "Internet Booster deactivated.\n";
			notificationIcon = R.drawable.icon_dis;
		}
		// A root failure replaces the whole activated/deactivated notice, but the version line
		// below is still appended.
		if (!rooted) {
			launchNotice = "Internet Booster has started.\n" + "Failed. Need SuperUser privilege.\n";
			notificationIcon = R.drawable.icon_dis;
		}
		// The ticker line checks only the donate package and licensecode. The pleaseupdate
		// override below runs after this line, so the ticker can read "Donate version" while the
		// title reads free.
		if ((isPackageEnabled(this, "com.telrivia.android.internetbooster.donate") || isPackageEnabled(this, "com.telrivia.android.internetbooster2.donate"))
				&& licensecode == 1) launchNotice = launchNotice + "Donate version.\n";
		else launchNotice = launchNotice + "Free version.\n";
		Notification notification = new Notification(notificationIcon, launchNotice, 0);
		CharSequence contentTitle = "Internet Booster";
		String contentText = "Internet Booster not active/deactivated.\n" + "Touch to configure.";
		// More than 10 pending update reminders downgrades only this local licensecode, so only
		// the title changes; the stored value stays as it was.
		if (pleaseupdate > 10) licensecode = 0;
		if ((isPackageEnabled(this, "com.telrivia.android.internetbooster.donate") || isPackageEnabled(this, "com.telrivia.android.internetbooster2.donate"))
				&& licensecode == 1) contentTitle = contentTitle + ".";
		else contentTitle = contentTitle + " (Free version).";
		// Text priority, from lowest to highest, is not-active, then activated when activate is
		// non-zero, then root failure.
		if (activate != 0) contentText = "Internet Booster successfully activated.\n" + "Touch to configure.";
		if (!rooted) contentText = "Failed. Need Root SuperUser privilege.\n" + "Touch to configure.";

		contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, InternetBoosterActivity.class), 0);
		notification.flags |= Notification.FLAG_ONGOING_EVENT; 
		notification.flags |= Notification.FLAG_NO_CLEAR; 
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		showNotification(1, notification, true);

		try {
			Thread.sleep(12000);
		} catch (InterruptedException e) {
		}
		// When notificationSetting is 1 and root succeeded, the notification stays as posted,
		// ticker included. Otherwise its ticker is cleared and it is reposted with ongoing false,
		// which ends foreground mode.
		if (notificationSetting == 1 && rooted);
		else {
			notification.tickerText =null;
			showNotification(1, notification, false);
		}
		// Notification #2 //
	}	

	/**
	 * Tries su twice, first through ProcessBuilder and then through Runtime.exec, and makes the
	 * second attempt only if the first did not confirm root. Each attempt sends "id" and reads one
	 * line. Only if that line contains uid=0 is rooted set and each script line written; "exit"
	 * always follows. All IO and interrupt errors are swallowed. If a write fails after root was
	 * confirmed, rooted stays true and the second attempt is skipped. Command output past the
	 * first line is never read.
	 */
	public void runRootCommands(String[] scripts) {
		Process process = null;
		DataOutputStream os = null;
		BufferedReader processOutput = null;
		try {
			// Reset first so any exception before the uid check leaves rooted false and triggers
			// the second attempt.
			rooted = false;
			process = new ProcessBuilder("su").start();
			os = new DataOutputStream(process.getOutputStream());
			processOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			os.writeBytes("id\n");
			os.flush();
			String currUid = processOutput.readLine();
			if (currUid != null && currUid.contains("uid=0")) {
				rooted = true;
				for (String currCommand : scripts) {
					os.writeBytes(currCommand + "\n");
					os.flush();
				}
			}
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			// Waits for the shell to exit after "exit" so the commands finish before rooted is
			// read; destroy in finally ends the process even if an exception occurred.
			process.waitFor();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		} finally {
			if (process != null) process.destroy();
		}
		
		if (!rooted) try {
			rooted = false;
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			processOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			os.writeBytes("id\n");
			os.flush();
			String currUid = processOutput.readLine();
			if (currUid != null && currUid.contains("uid=0")) {
				rooted = true;
				for (String currCommand : scripts) {
					os.writeBytes(currCommand + "\n");
					os.flush();
				}
			}
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			process.waitFor();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		} finally {
			if (process != null) process.destroy();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Hands out the single binder built with this service at construction.
		return mBinder;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
        try {
            // getMethod only finds public methods, inherited ones included. Both lookups share one
            // try, so if either is missing both are null and showNotification and
            // updateForegroundState fall back to setForeground.
            mStartForeground = getClass().getMethod("startForeground", startForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", stopForegroundSignature);
        }
        catch (NoSuchMethodException e) {
            // Running on an older platform.
            mStartForeground = mStopForeground = null;
        }
        try {
			// Looked up separately so it stays available even when the start/stop pair is found.
			mSetForeground = getClass().getMethod("setForeground", setForegroundSignature);
        }
        catch (NoSuchMethodException e) {
        	mSetForeground = null;
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		int licensecode = prefs.getInt("licensecode", 1);
		int pleasedonate = prefs.getInt("pleasedonate", 1);
		int pleaseupdate = prefs.getInt("pleaseupdate", 1);
		int hasactivated = prefs.getInt("hasactivated", 0);
		int activate = prefs.getInt("activate", 0);
		int toastnotification = prefs.getInt("toastnotification", 0);
		
		// With a donate package enabled and its versionCode below 268, the stored pleaseupdate
		// grows by one on each destroy. Example: stored 11 is written back as 12 and both toasts
		// show; then because 11 > 10 it is overwritten with 20 and licensecode becomes 0. Toasts
		// begin once the value read is above 1. A versionCode of 268 or more resets the count to
		// 0.
		if (isPackageEnabled(this, "com.telrivia.android.internetbooster.donate") || isPackageEnabled(this, "com.telrivia.android.internetbooster2.donate")) {
			if (donateVersionCode < 268) {
				prefsEditor.putInt("pleaseupdate", pleaseupdate + 1);
				applyEditor(prefsEditor);
				if (pleaseupdate > 1) {
					Toast.makeText(this, "New version of InternetBoost Donate\nis now available on Google Play store", Toast.LENGTH_LONG).show();
					Toast.makeText(this, "Please update your application\nof InternetBoost Donate version", Toast.LENGTH_LONG).show();
				}
				if (pleaseupdate > 10) {
					prefsEditor.putInt("pleaseupdate", 20);
					applyEditor(prefsEditor);
					licensecode = 0;
				}
			}
			else {
				prefsEditor.putInt("pleaseupdate", 0);
				applyEditor(prefsEditor);
			}
		}
		
		// The prompt path runs for users without a donate package, or with licensecode set to 0
		// just above. Once the stored count is above 5 the activity starts and the local count
		// resets. Example: stored 6 starts the activity and, when hasactivated is 1, stores 1.
		if ((!(isPackageEnabled(this, "com.telrivia.android.internetbooster.donate") || isPackageEnabled(this, "com.telrivia.android.internetbooster2.donate")))
				|| licensecode == 0) {
			if (pleasedonate > 5) {
				Intent donateIntent = new Intent(this, InternetBoosterPleaseDonate.class);
				// NEW_TASK is needed because the activity is started from a service context, not
				// from an activity.
				donateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	donateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				donateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(donateIntent);
				pleasedonate = 0;
			}
			// The counter is only stored after a rooted activation has been recorded, so it never
			// climbs for users without confirmed root.
			if (hasactivated == 1) {
				prefsEditor.putInt("pleasedonate", pleasedonate + 1);
				applyEditor(prefsEditor);
			}
		}

		if (isPackageEnabled(this, "com.telrivia.android.internetbooster.donate") || isPackageEnabled(this, "com.telrivia.android.internetbooster2.donate")) {
			Intent licenseServiceIntent = new Intent(this, InternetBoosterLicenseServiceActivator.class);
			licenseServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			licenseServiceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			licenseServiceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	this.startService(licenseServiceIntent);
		}

		(new InternetBoosterActivatorTimer(this, 1000, 1000)).start();

		// These toasts depend on hasactivated. The restart reminder appears when activate is
		// stored as 0, because the activate path changes properties that the deactivate path does
		// not restore.
		if (hasactivated == 1) {
			if (toastnotification == 0) Toast.makeText(this, "Internet Booster service has started", Toast.LENGTH_LONG).show();
			if (activate == 0) Toast.makeText(this, "You need to restart the device to deactivate", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The boosting work runs in InternetBoosterActivatorTask rather than inline here.
		// START_STICKY asks the system to recreate the service after it is killed, so
		// onStartCommand runs again then.
		super.onStartCommand(intent, flags, startId);

		(new InternetBoosterActivatorTask(this)).execute(new String[0]);
		
		return START_STICKY;
	}
}
