/*
 * Launches HomePageActivity from a launcher intent and then plays the system's part for a fixed
 * time. Every 100 ms it advances the main looper by 100 ms, creates and starts the next service
 * the app asked for, and sets up the next activity the current one started. Each screen reached is
 * drawn at 480x800 into target/screens, in a PNG named after the activity's simple class name. A
 * later visit to the same class overwrites that file. The run lasts for the "seconds" system
 * property, 8 by default.
 */
package com.telvefen.ddmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.telvefen.ddmusic.player.PlayService;

/**
 * The start command's host (README): launches the application and its launcher activity as Android
 * would, against the store stand-in, binds and starts the app's services as the system would, runs the
 * main looper, starts each activity the app asks for, and leaves a screenshot of every screen it reaches in target/screens. Run only on request:
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StoreStub.start();
		Application app = RuntimeEnvironment.getApplication();
		// bindService calls for PlayService get this freshly set up instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
				Robolectric.setupService(PlayService.class).onBind(new Intent(app, PlayService.class)));
		Activity activity = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		show(activity);
		// Long.getLong reads a system property, so -Dseconds=20 gives a 20 second run.
		long end = System.currentTimeMillis() + Long.getLong("seconds", 8) * 1000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			// At most one started service and one started activity are taken per pass; any others
			// wait for later passes.
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				// Each request builds a new service instance, then runs onCreate and
				// onStartCommand with the request's intent, flags 0 and startId 1.
				Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
						service).create().startCommand(0, 1);
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// The new activity replaces the current one, so later passes read what this one
				// starts.
				activity = Robolectric.buildActivity(type, next).setup().get();
				show(activity);
			}
		}
		// Saves the screen as it stands when the time runs out, which may differ from its first
		// capture.
		show(activity);
	}

	static void show(Activity activity) throws Exception {
		// Idles first so anything posted to the main thread is applied before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Prints each screen's class and file so the run can be followed on the console.
		System.out.println("showing: " + activity.getClass().getName() + " (" + file + ")");
	}
}
