/*
 * Runs both paths of the client-page calls in one Robolectric test and prints what they start
 * rather than asserting. First Detail.intoDetail runs with no client present; the test waits for
 * the download dialog to close and reports the installer intent and the saved file's size. Then
 * Event.intoEvent runs after the client activity is registered. The download URL is whatever
 * tvfee.download.url holds, since nothing here sets it.
 */
package com.branovex.tvfee.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.branovex.tvfee.Const;
import com.branovex.tvfee.Detail;
import com.branovex.tvfee.Event;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example: a game's Activity opens the TV client's pages. The README tells how to run it
 * against the download server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		// the client is missing: it is downloaded and its installer started
		shadowOf(game.getApplication()).checkActivities(true);
		Detail.intoDetail(game, "100001", Const.ActionCode.Hisense, Const.DownloadFrom.Hisense);
		// Switched off after the call so the unresolvable installer intent is recorded; the call
		// itself ran with checking on, so starting the missing client fails.
		shadowOf(game.getApplication()).checkActivities(false);
		// Has no upper bound: it loops until the dialog closes, idling the main looper so the
		// download's UI updates run.
		while (ShadowDialog.getLatestDialog().isShowing()) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(shadowOf(game).getNextStartedActivity());
		System.out.println("saved: " + new File(game.getFilesDir(), "egametmp.apk").length() + " bytes");

		// the client is installed: its event page opens
		shadowOf(game.getApplication()).checkActivities(true);
		ComponentName client = new ComponentName("com.branovex.tv", "com.branovex.tv.app.FlashScreenActivity");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(client);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(client, new IntentFilter(Intent.ACTION_VIEW));
		Event.intoEvent(game, "7", "http://127.0.0.1/event", Const.ActionCode.Hisense, Const.DownloadFrom.Hisense);
		print(shadowOf(game).getNextStartedActivity());
	}

	private static void print(Intent intent) {
		// toUri(0) flattens the component, data and extras into one printable line.
		System.out.println("started: " + intent.getAction() + " " + intent.toUri(0));
	}
}
