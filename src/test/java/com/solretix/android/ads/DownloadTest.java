/*
 * Runs the Download task against the local ad server and checks what it leaves behind. On success
 * that is the saved file, the completion notification and an install intent; on failure it is a
 * toast. download() executes the task and blocks on its result for up to 20 seconds. It then idles
 * the main looper so work the task posted reaches the activity before the assertions run.
 */
package com.solretix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Activity activity;
	private AdStub stub;
	private boolean completed;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		stub = new AdStub();
	}

	@After
	public void tearDown() throws Exception {
		stub.stop();
	}

	private void download(String url) throws Exception {
		Download task = new Download(activity, url, "Ad app");
		// completed is set only through this listener, so it stays false when the fetch fails.
		task.setOnDownloadListener(() -> completed = true);
		task.execute(new String[] { url });
		// get() returns once the background work ends; the main-thread callbacks still wait in the
		// looper, hence the idle after it.
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadsTheFileThenOffersTheInstall() throws Exception {
		download(stub.url("/files/ad_app.apk"));
		assertTrue(completed);
		File saved = new File(Environment.getExternalStorageDirectory(), "winAds/ad_app.apk");
		// 64 * 1024 = 65536 bytes, the size the server serves for ad_app.apk according to this
		// assertion.
		assertEquals(64 * 1024, saved.length());
		Notification done = shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void failedFetchSaysSo() throws Exception {
		// closedPort gives a port nothing listens on, so the fetch fails before any byte is saved.
		download("http://127.0.0.1:" + AdStub.closedPort() + "/files/ad_app.apk");
		assertFalse(completed);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}
}
