// Plays the Android host's part for a run of the app under Robolectric, and no more: it launches the
// manifest's launcher activity, waits while the screen works, starts each activity that the app asks for,
// and prints what each screen shows. Run it with the README's start command.
package com.norlevo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = awaitStartedActivity(app, 5000);
			ViewGroup content = screen.findViewById(android.R.id.content);
			List<String> shown = texts(content);
			System.out.println("== " + screen.getClass().getSimpleName() + " shows: "
					+ (shown.isEmpty() ? "a " + content.getChildAt(0).getClass().getSimpleName() + ", no text" : shown));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing())
				System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		System.out.println("== the run ends on this screen");
	}

	/** Lets the app's threads and clock run, up to millis, until done says so. */
	public static void runUntil(BooleanSupplier done, long millis) throws InterruptedException {
		for (int waited = 0; !done.getAsBoolean() && waited < millis; waited += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The next activity that the app starts within millis; null when it starts none. */
	public static Intent awaitStartedActivity(Application app, long millis) throws InterruptedException {
		Intent[] started = new Intent[1];
		runUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
		return started[0];
	}

	private static List<String> texts(View view) {
		List<String> found = new ArrayList<>();
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return found;
	}
}
