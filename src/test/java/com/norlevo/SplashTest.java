/*
 * Robolectric tests of WelcomeActivity and of the storage paths that appConfig.loadConfig sets.
 * With an active network the splash starts patcher; without one it shows a dialog whose OK turns
 * Wi-Fi on and then starts patcher. With external storage removed, the patch path is the app's
 * files dir. With it mounted, the path is a per-package folder on external storage, and the
 * working folders are made under it.
 */
package com.norlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.norlevo.stubs.Launcher;
import com.norlevo.tap.WelcomeActivity;
import com.norlevo.tap.appConfig;
import com.norlevo.tap.patcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

// The splash with its network check, and the storage paths
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the splash and returns the activity it starts within three seconds, or null when it
	 * starts none.
	 */
	private Intent launch() throws InterruptedException {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		return Launcher.awaitStartedActivity(app, 3000);
	}

	@Test
	public void withNetworkTheSplashOpensPatcher() throws Exception {
		assertEquals(patcher.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheDialogTurnsWifiOnThenOpensPatcher() throws Exception {
		// With no active network and Wi-Fi off, the splash must stop and ask instead of starting
		// patcher.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);

		assertNull(launch());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络连接有问题, 是否打开WIFI,或者移动网络?", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(patcher.class.getName(), Launcher.awaitStartedActivity(app, 3000).getComponent().getClassName());
	}

	/**
	 * appNative is given an activity before appConfig loads, and the activity is returned so the
	 * test can read its files dir and preferences.
	 */
	private Activity loadConfig() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.appNative.initialize(activity);
		appConfig.loadConfig();
		return activity;
	}

	@Test
	public void storageIsTheFilesDirWithoutSdCardAndTheSdCardWithOne() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity activity = loadConfig();
		String files = activity.getFilesDir().getAbsolutePath();
		assertEquals(files, appConfig.GetPatchAbsolutePath());
		SharedPreferences prefs = activity.getSharedPreferences(appConfig.mUserConfig, Context.MODE_PRIVATE);
		// The chosen path is also stored in the user preferences.
		assertEquals(files, prefs.getString("initialize_sdcard_path_postion", null));
		for (String dir : new String[] {"apk", "Full_apk", "local", "local/unzip", "local/assets"})
			assertTrue(dir, new File(files, dir).isDirectory());
		assertTrue(new File(files, "lib").isDirectory());

		// The saved path is cleared before loading again with storage mounted; the expected path
		// is then data/<package name> under the external storage directory.
		prefs.edit().clear().commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loadConfig();
		String sdcard = Environment.getExternalStorageDirectory() + "/data/" + app.getPackageName();
		assertEquals(sdcard, appConfig.GetPatchAbsolutePath());
		assertTrue(new File(sdcard, "local/assets").isDirectory());
	}
}
