/*
 * Checks AdRequester.requestAd against a local Python ad server that AdStub starts for each test.
 * The code under test finds the server through the ddmusic.ad.url system property, which setUp
 * points at the server's getAdByClient.action path. tearDown stops the process and clears the
 * property, so no test sees another's server. The publisher id reaches the app as application
 * meta-data, injected through Robolectric's package manager shadow.
 */
package com.solretix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdRequesterTest {

	private Application app;
	private AdStub stub;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		stub = new AdStub();
		System.setProperty("ddmusic.ad.url", stub.url("/getAdByClient.action"));
	}

	@After
	public void tearDown() throws Exception {
		stub.stop();
		System.clearProperty("ddmusic.ad.url");
	}

	private void setPublisherId(String id) {
		Bundle metaData = new Bundle();
		metaData.putString(AdManager.PUBLISHER_ID, id);
		// Robolectric keeps one mutable PackageInfo per package, so replacing its metaData Bundle
		// makes AdManager.PUBLISHER_ID visible to code that reads the application's meta-data.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
	}

	@Test
	public void requestAdReturnsTheStandInsAdForThisPublisher() {
		setPublisherId("pub-42");
		Ad ad = AdRequester.requestAd(app, true, null);
		assertEquals("pub-42", ad.appId);
		assertEquals(1, ad.type);
		assertEquals(stub.url("/files/ad_app.apk"), ad.url);
	}

	@Test
	public void withoutPublisherIdTheRequestFailsWithItsMessage() {
		// No setPublisherId call is made here, so the meta-data holds no id and requestAd gives
		// null.
		assertNull(AdRequester.requestAd(app, true, null));
		// requestAd catches the IllegalStateException and logs it
		assertTrue(ShadowLog.getLogsForTag("solreTix").stream().anyMatch(log -> log.throwable instanceof IllegalStateException
				&& log.throwable.getMessage().startsWith("Publisher ID is not set!")));
	}

	@Test
	public void unreachableServerGivesNull() throws Exception {
		setPublisherId("pub-42");
		// Replaces the address set in setUp with a port nothing listens on, so the connection is
		// refused.
		System.setProperty("ddmusic.ad.url", "http://127.0.0.1:" + AdStub.closedPort() + "/getAdByClient.action");
		assertNull(AdRequester.requestAd(app, false, null));
	}
}
