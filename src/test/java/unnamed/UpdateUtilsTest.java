/*
 * Checks UpdateUtils against Robolectric's package manager and connectivity shadows, setting the
 * installed versionCode through installedVersion. checkUpdate's result depends on the update state
 * stored in PrefsHelper, the installed version and whether a network is active. installPackage is
 * checked through the activity it starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

	final Context context = RuntimeEnvironment.getApplication();

	void installedVersion(int versionCode) {
		// Edits the package manager's own PackageInfo, so later lookups by the code under test see
		// the new versionCode.
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		info.versionCode = versionCode;
	}

	@Test
	public void checkUpdateFollowsStoredStateAndInstalledVersion() throws Exception {
		installedVersion(1);
		// Installed version 1 is older than the offered version 2, so checkUpdate returns 1 and
		// stores the version and URL.
		assertEquals(1, UpdateUtils.checkUpdate(context));
		assertEquals("2", PrefsHelper.getStringPref(context, "updateVersion"));
		assertTrue(PrefsHelper.getStringPref(context, "updateUrl").startsWith("https://")); // fetched over TLS
		PrefsHelper.putStringPref(context, "updateStatus", "downloaded");
		// With the status set to "downloaded", the same check returns 2.
		assertEquals(2, UpdateUtils.checkUpdate(context));

		File apk = File.createTempFile("update", ".apk");
		PrefsHelper.putStringPref(context, "updatePath", apk.getPath());
		installedVersion(5);
		// Installed version 5 is at least the stored version 2: checkUpdate returns 0, deletes the
		// stored package and records 5.
		assertEquals(0, UpdateUtils.checkUpdate(context));
		assertFalse(apk.exists());
		assertEquals("5", PrefsHelper.getStringPref(context, "updateVersion"));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, checkUpdate returns 3.
		assertEquals(3, UpdateUtils.checkUpdate(context));
	}

	@Test
	public void installPackageOpensTheInstallerForADownloadedPackage() throws Exception {
		// A path to a missing file starts no activity.
		UpdateUtils.installPackage(context, "/no/such/file.apk");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// An existing build output file is used as the package to install.
		File apk = new File("target/resources.ap_");
		UpdateUtils.installPackage(context, apk.getPath());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsoluteFile().toURI().getPath(), install.getData().getPath());
	}
}
