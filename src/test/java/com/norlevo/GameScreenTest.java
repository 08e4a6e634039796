/*
 * Robolectric tests of the harry game screen: its wake lock across pause and resume, its GL view,
 * the phone facts, and the text-input and alert dialogs that static calls open. One test writes a
 * one-byte file as the patched native library before the screen starts. Another checks that the
 * group-join link reports success only when an installed activity accepts it.
 */
package com.norlevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norlevo.tap.PhoneInfo;
import com.norlevo.tap.appConfig;
import com.norlevo.tap.harry;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

// The game screen with the native game's dialogs, and joining the QQ group
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the main looper's pending work so that the dialog posted by a static call gets built,
	 * then returns the latest dialog, failing unless it is showing.
	 */
	private static AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void gameScreenStartsAndItsDialogsTakeInputWithoutEmoji() {
		ActivityController<harry> screen = Robolectric.buildActivity(harry.class).setup();
		harry game = screen.get();
		// The wake lock is held only while the screen is resumed: pause releases it and resume
		// takes it again.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(Build.MODEL, PhoneInfo.mModel);

		// The array's second element becomes the dialog's message and its third the edit box's
		// starting text.
		harry.OpenAlterEditText(new String[] {"昵称", "请输入昵称", "旧名字"});
		AlertDialog input = shown();
		assertEquals("请输入昵称", shadowOf(input).getMessage().toString());
		EditText edit = ReflectionHelpers.getStaticField(harry.class, "mEditText");
		assertEquals("旧名字", edit.getText().toString());
		assertEquals("请输入内容", edit.getHint().toString());
		// Setting text that holds a surrogate-pair emoji makes the screen toast a notice and drop
		// the emoji, so OK hands back the name without it.
		edit.setText("新\uD83D\uDE00名字");
		assertEquals("内容中含有表情被过滤", ShadowToast.getTextOfLatestToast());
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新名字", harry.GetInputString());

		harry.sayHello(new String[] {"提示", "确定退出游戏?"});
		AlertDialog alert = shown();
		assertEquals("提示", shadowOf(alert).getTitle().toString());
		assertEquals("确定退出游戏?", shadowOf(alert).getMessage().toString());
	}

	@Test
	@Config(instrumentedPackages = "org.cocos2dx.lib") // a sandbox of its own, so that harry's class loads afresh
	public void gameScreenStartsWhenThePatchedLibraryCannotLoad() throws Exception {
		sdk.appNative.initialize(Robolectric.buildActivity(Activity.class).setup().get());
		appConfig.loadConfig();
		// loadConfig has made the lib folder under the files dir, so the one-byte file can be
		// written there; it cannot load as a native library, yet the screen must still show its GL
		// view.
		Files.write(new File(app.getFilesDir(), "lib/libcocos2dcpp.so").toPath(), new byte[] {1});
		harry game = Robolectric.buildActivity(harry.class).setup().get();
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void joinQQGroupIsTrueOnlyWhenAnAppTakesTheLink() {
		Robolectric.buildActivity(harry.class).setup();
		// With checkActivities on, starting an intent that no installed activity resolves fails,
		// so joinQQGroup returns false and no start is recorded.
		shadowOf(app).checkActivities(true);
		assertFalse(harry.joinQQGroup("k123"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		ComponentName im = new ComponentName("im.client", "im.client.GroupActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(im);
		IntentFilter filter = new IntentFilter();
		filter.addDataScheme("mqqopensdkapi");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registering an activity for the mqqopensdkapi scheme lets the link resolve; the key then
		// arrives URL-encoded at the end of the link's data.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(im, filter);
		assertTrue(harry.joinQQGroup("k123"));
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("%26k%3Dk123"));
	}
}
