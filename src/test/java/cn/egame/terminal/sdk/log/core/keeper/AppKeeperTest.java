/*
 * Checks that AppKeeper's static getters and setters keep values per Context under Robolectric. A
 * fresh store yields fixed defaults, and each setter's value is read back by its getter. The
 * second test also reads the shared preferences file directly, which ties AppKeeper's storage to
 * one file name and key.
 */
package cn.egame.terminal.sdk.log.core.keeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.branovex.tvfee.EgameTvFeeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppKeeperTest {

	/**
	 * Robolectric builds a fresh application for each test, so values written by one test are not
	 * seen by the defaults test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void freshStoreGivesDefaultsInTheAppThatAndroidCreated() {
		// Confirms that EgameTvFeeApplication is the instance Robolectric created, so the defaults
		// below must hold after whatever that class does on creation.
		assertTrue(context instanceof EgameTvFeeApplication);
		assertEquals("", AppKeeper.getAppKey(context));
		assertEquals("", AppKeeper.getChannelId(context));
		// from is the only string with a non-empty default, and record policy defaults to 1 rather
		// than 0.
		assertEquals("game", AppKeeper.getFrom(context));
		assertEquals(0, AppKeeper.getSessionTime(context));
		assertEquals("", AppKeeper.getSessionId(context));
		assertEquals(1, AppKeeper.getRecordPolicy(context));
		assertEquals("", AppKeeper.getLogUrl(context));
		assertEquals(0, AppKeeper.getUpdateCfgTime(context));
		assertEquals(0, AppKeeper.getUploadErrorLogTime(context));
	}

	@Test
	public void gettersReadWhatSettersStored() {
		AppKeeper.setAppKey(context, "key");
		AppKeeper.setChannelId(context, "channel");
		AppKeeper.setFrom(context, "tv");
		AppKeeper.setSessionTime(context, 11L);
		AppKeeper.setSessionId(context, "session");
		AppKeeper.setRecordPolicy(context, 3);
		AppKeeper.setLogUrl(context, "http://127.0.0.1/log");
		AppKeeper.setUpdateCfgTime(context, 22L);
		AppKeeper.setUploadErrorLogTime(context, 33L);

		// Reads the raw preferences file cn_egame_sdk_log under key app_key, fixing the names
		// AppKeeper writes to; a rename would leave values already stored under the old names
		// unread.
		assertEquals("key", context.getSharedPreferences("cn_egame_sdk_log", Context.MODE_PRIVATE)
				.getString("app_key", null));
		assertEquals("key", AppKeeper.getAppKey(context));
		assertEquals("channel", AppKeeper.getChannelId(context));
		assertEquals("tv", AppKeeper.getFrom(context));
		assertEquals(11L, AppKeeper.getSessionTime(context));
		assertEquals("session", AppKeeper.getSessionId(context));
		assertEquals(3, AppKeeper.getRecordPolicy(context));
		assertEquals("http://127.0.0.1/log", AppKeeper.getLogUrl(context));
		assertEquals(22L, AppKeeper.getUpdateCfgTime(context));
		assertEquals(33L, AppKeeper.getUploadErrorLogTime(context));
	}
}
