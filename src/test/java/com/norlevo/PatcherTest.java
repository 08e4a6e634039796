/*
 * Robolectric tests of the patcher screen's update offers. open sets the patch.offer system
 * property, which decides the offer the screen receives, builds the screen and idles the main
 * looper so that the offer's dialog is up. close clears the property and destroys every screen
 * that was opened. The tests check each offer's dialog text, the retry after a network failure,
 * which activity starts after OK, and the files left in place.
 */
package com.norlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevo.stubs.Launcher;
import com.norlevo.stubs.ShadowPatcher;
import com.norlevo.tap.appConfig;
import com.norlevo.tap.harry;
import com.norlevo.tap.moeplay.R;
import com.norlevo.tap.patcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// The update check and the patch install, with libpatcher's stand-in offering the update
@RunWith(RobolectricTestRunner.class)
public class PatcherTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<patcher>> screens = new ArrayList<>();

	/**
	 * appNative gets an activity and appConfig loads its paths before each screen is built.
	 */
	private patcher open(String offer) {
		sdk.appNative.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		appConfig.loadConfig();
		System.setProperty("patch.offer", offer);
		ActivityController<patcher> screen = Robolectric.buildActivity(patcher.class).setup();
		screens.add(screen);
		shadowOf(Looper.getMainLooper()).idle();
		return screen.get();
	}

	@After
	public void close() {
		System.clearProperty("patch.offer");
		for (ActivityController<patcher> screen : screens)
			screen.destroy();
	}

	private static AlertDialog dialogSaying(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("更新信息", shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resourceOfferShowsItsSizeAndOkDownloadsThenStartsTheGame() throws Exception {
		patcher screen = open("4,0,1024,1536");
		// The offer's last two numbers, 1024 and 1536 bytes, add up to 2560 bytes: the dialog
		// shows that as 2.5 KB, and the screen later reports it as the downloaded count.
		ok(dialogSaying("本次需要更新资源文件，更新总大小为: 2.5 KB"));
		// The game's start is awaited first; the bar reaches 100 only afterwards, so it is polled
		// for up to three seconds.
		assertEquals(harry.class.getName(), Launcher.awaitStartedActivity(app, 3000).getComponent().getClassName());

		ProgressBar bar = screen.findViewById(R.id.progressBar_update);
		Launcher.runUntil(() -> bar.getProgress() == 100, 3000);
		assertEquals(100, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("已下载 2560 字节", ((TextView) screen.findViewById(R.id.textinfo)).getText().toString());
	}

	@Test
	public void networkFailureOffersARetryAndProgramPatchSizeIsInMbOrKb() throws Exception {
		patcher screen = open("32,0,0,0");
		AlertDialog dialog = dialogSaying("网络异常，是否重试更新？");
		assertEquals("检查更新...", ((TextView) screen.findViewById(R.id.textinfo)).getText().toString());
		ok(dialog);
		assertEquals(2, ((ShadowPatcher) Shadow.extract(screen)).command); // UPDATE_COMMAND_REPEAT
		assertEquals(harry.class.getName(), Launcher.awaitStartedActivity(app, 3000).getComponent().getClassName());

		// Program patch sizes are in bytes and cut down to whole units: 3 MB plus 1 byte shows as
		// 3 MB, and 1048575 bytes shows as 1023 KB, unlike the resource offer's decimal 2.5 KB.
		patcher.updateRequest(1, 3 * 1024 * 1024 + 1, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		dialogSaying("本次需要下载的包大小为: 3 MB");
		patcher.updateRequest(1, 1024 * 1024 - 1, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		dialogSaying("本次需要下载的包大小为: 1023 KB");
	}

	@Test
	public void patchUnpacksTheAssetsAndInstallsAFullPackageDeletesTheLocalFiles() throws Exception {
		patcher screen = open("1,2048,0,0");
		// The package file is created in the patch path's apk folder before OK, so the install
		// intent has a file to point at.
		File apk = new File(appConfig.GetPatchAbsolutePath() + "/apk/tap.apk");
		apk.createNewFile();
		ok(dialogSaying("本次需要下载的包大小为: 2 KB"));

		Intent install = Launcher.awaitStartedActivity(app, 3000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
		// the app's own package (Robolectric's resource apk) holds assets/notification.json
		assertTrue(new File(appConfig.mLocalFilesPath, "assets/notification.json").isFile());
		// The unpacked assets have been moved into the local files folder, so none are left under
		// the unzip folder.
		assertFalse(new File(appConfig.mLocalUnZipFilesPath, "assets").exists());

		// The second offer is the full-package case: with no file in Full_apk, no install starts,
		// and the whole local files folder is removed.
		open("8,4096,0,0");
		ok(dialogSaying("本次需要下载的包大小为: 4 KB"));
		assertNull(Launcher.awaitStartedActivity(app, 1000)); // no Full_apk/tap.apk to install
		assertFalse(new File(appConfig.mLocalFilesPath).exists());
	}
}
