/*
 * Robolectric tests of LaunchService. An exit dialog's buttons send the service's op through
 * appNative's broadcast and LaunchBroadcastReceiver, and starting the service with the restart op
 * shows its restart toast. A newly created service posts the notification.json tips whose hours
 * contain the current hour. NotifyObject.notifyThis is checked at the edges of its hours and of
 * its one-day gap.
 */
package com.norlevo.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.norlevo.stubs.Launcher;
import com.norlevo.tap.WelcomeActivity;
import com.norlevo.tap.harry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

// The restart broadcast and the timed notifications
@RunWith(RobolectricTestRunner.class)
public class LaunchServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void ownThreadForEachCounter() {
		// the service's counter never ends; each test's own pool keeps it from holding up the next test's
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Clicks the button and lets the main looper run, then skips started-service intents that lack
	 * SERVICE_OP, such as the plain one that appNative.initialize sends.
	 */
	private Intent exitThrough(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while (!(started = shadowOf(app).getNextStartedService()).hasExtra(LaunchService.SERVICE_OP))
			;
		return started;
	}

	@Test
	public void exitSendsTheRestartOpThroughTheReceiverToTheService() {
		ServiceController<LaunchService> service = Robolectric.buildService(LaunchService.class).create();
		Robolectric.buildActivity(harry.class).setup();

		harry.sayHello(new String[] {"提示", "重启游戏?"});
		shadowOf(Looper.getMainLooper()).idle();
		Intent op = exitThrough(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// By appNative's code, FLAG_RESTARTGAME goes out only when initRestartGameTag has run
		// since the last send.
		assertEquals(LaunchService.FLAG_RESTARTGAME, op.getIntExtra(LaunchService.SERVICE_OP, -1));
		service.withIntent(op).startCommand(0, 1);
		assertEquals("LaunchService restartGame!", ShadowToast.getTextOfLatestToast());

		harry.OpenLoadedlibDialog(new String[] {"错误", "加载失败"});
		shadowOf(Looper.getMainLooper()).idle();
		op = exitThrough(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		// The load-failure dialog's negative button sends no restart tag, so the op is FLAG_IDLE.
		assertEquals(LaunchService.FLAG_IDLE, op.getIntExtra(LaunchService.SERVICE_OP, -1));
	}

	@Test
	public void createdServicePostsTheTipsOfTheCurrentHour() throws Exception {
		Calendar noon = Calendar.getInstance();
		// Setting the clock to noon today fixes which tips' hour windows contain the current hour.
		noon.set(Calendar.HOUR_OF_DAY, 12);
		SystemClock.setCurrentTimeMillis(noon.getTimeInMillis());
		Robolectric.buildService(LaunchService.class).create();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tips are posted from the service's counter thread, so the test polls for up to three
		// seconds.
		Launcher.runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 3000);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size()); // only tip 1 (11 to 13 o'clock) of notification.json
		Notification tip = posted.get(0);
		assertEquals("萌游", tip.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("午饭时间到，体力已经回满，快来游戏吧！", tip.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(tip.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aTipIsDueWithinItsHoursOnceADay() {
		NotifyObject tip = new NotifyObject(1, 11, 13, "午饭");
		long day = 24L * 60 * 60 * 1000, now = 1_700_000_000_000L;
		// Hours 10 and 14 lie outside 11 to 13 and are refused without recording a time, so the
		// call at 11 o'clock is still the first hit.
		assertFalse(tip.notifyThis(now, 10));
		assertFalse(tip.notifyThis(now, 14));
		assertTrue(tip.notifyThis(now, 11));
		// now + day - 1 is one millisecond short of a day after the hit at now, so it is refused;
		// now + day is exactly one day and passes, because only gaps under ONE_DAY_MS are refused.
		assertFalse(tip.notifyThis(now + day - 1, 13));
		assertTrue(tip.notifyThis(now + day, 13));
	}
}
