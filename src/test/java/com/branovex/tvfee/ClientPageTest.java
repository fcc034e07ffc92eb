/*
 * Drives Detail.intoDetail and Event.intoEvent against a simulated package manager and a local
 * HTTP server. When the client activity resolves, each call must start it with an ACTION_VIEW
 * intent carrying intoType, action code, download-from and page extras, and show no dialog. When
 * it does not resolve, the call must show a progress dialog, download the APK from the URL in the
 * tvfee.download.url system property into filesDir/egametmp.apk, and then launch the installer, or
 * show an error dialog on failure. setUp resets each page's throttle field, so every test starts
 * outside the one-second repeat window.
 */
package com.branovex.tvfee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClientPageTest {

	/**
	 * The launcher activity expected to be started; installClient registers it with an ACTION_VIEW
	 * filter.
	 */
	private static final ComponentName CLIENT = new ComponentName("com.branovex.tv",
			"com.branovex.tv.app.FlashScreenActivity");
	/**
	 * 100 KiB filled from a Random seeded with 7 in setUp, so every run serves the same payload
	 * and the saved file can be compared byte for byte.
	 */
	private final byte[] apk = new byte[100 * 1024];
	private HttpServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		new Random(7).nextBytes(apk);
		// Port 0 lets the system pick a free port; serve reads it back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/client.apk", exchange -> {
			// Sending the exact length gives a Content-Length, and the tests expect the progress
			// dialog's max to equal it.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		// By default downloads point at the good file; the failure tests call serve again before
		// starting a page.
		serve("/client.apk");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With checking on, startActivity throws for intents that nothing resolves, so the client
		// can only be started once installClient has registered it.
		shadowOf(activity.getApplication()).checkActivities(true);
		// lastCallTime is a static long on both pages; zeroing it keeps a call in this test from
		// being dropped as a repeat of a call from an earlier test.
		for (Class<?> page : new Class<?>[] {Detail.class, Event.class}) {
			Field lastCallTime = page.getDeclaredField("lastCallTime");
			lastCallTime.setAccessible(true);
			lastCallTime.setLong(null, 0);
		}
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, without waiting for open exchanges to finish.
		server.stop(0);
	}

	@Test
	public void detailOpensInstalledClient() throws Exception {
		installClient();
		Detail.intoDetail(activity, "1001", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		Bundle extras = assertClientStarted(Const.INTO_DETAIL, Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		assertEquals("1001", extras.getString("gameid"));
	}

	@Test
	public void eventOpensInstalledClient() throws Exception {
		installClient();
		Event.intoEvent(activity, "55", "http://127.0.0.1/ad", Const.ActionCode.Konka, Const.DownloadFrom.Konka);
		Bundle extras = assertClientStarted(Const.INTO_EVENT, Const.ActionCode.Konka, Const.DownloadFrom.Konka);
		assertEquals("55", extras.getString("adid"));
		assertEquals("http://127.0.0.1/ad", extras.getString("linkurl"));
	}

	@Test
	public void detailDownloadsAndInstallsMissingClient() throws Exception {
		Detail.intoDetail(activity, "1001", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		assertDownloadedAndInstalled();
	}

	@Test
	public void eventDownloadsAndInstallsMissingClient() throws Exception {
		Event.intoEvent(activity, "55", "http://127.0.0.1/ad", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		assertDownloadedAndInstalled();
	}

	@Test
	public void detailShowsErrorWhenDownloadFails() throws Exception {
		serve("/missing.apk");
		Detail.intoDetail(activity, "1001", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		assertErrorShownAndClosed();
	}

	@Test
	public void eventShowsErrorWhenDownloadFails() throws Exception {
		serve("/missing.apk");
		Event.intoEvent(activity, "55", "http://127.0.0.1/ad", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		assertErrorShownAndClosed();
	}

	@Test
	public void detailIgnoresSecondCallWithinASecond() throws Exception {
		installClient();
		Detail.intoDetail(activity, "1001", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		// This second call comes right after the first, inside the one-second window, so only
		// gameid 1001 is launched and no second intent is recorded.
		Detail.intoDetail(activity, "1002", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		assertEquals("1001", assertClientStarted(Const.INTO_DETAIL, Const.ActionCode.Tcl, Const.DownloadFrom.Tcl).getString("gameid"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void eventIgnoresSecondCallWithinASecond() throws Exception {
		installClient();
		Event.intoEvent(activity, "55", "http://127.0.0.1/ad", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		Event.intoEvent(activity, "56", "http://127.0.0.1/ad", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl);
		assertEquals("55", assertClientStarted(Const.INTO_EVENT, Const.ActionCode.Tcl, Const.DownloadFrom.Tcl).getString("adid"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void detailReleasesConnectionWhenDownloadBreaks() throws Exception {
		assertReleasedWhenDownloadBreaks(() -> Detail.intoDetail(activity, "1001", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl));
	}

	@Test
	public void eventReleasesConnectionWhenDownloadBreaks() throws Exception {
		assertReleasedWhenDownloadBreaks(() -> Event.intoEvent(activity, "55", "http://127.0.0.1/ad", Const.ActionCode.Tcl, Const.DownloadFrom.Tcl));
	}

	/** Serves the first chunk of the client, then ends the stream: the library must close its side. */
	private void assertReleasedWhenDownloadBreaks(Runnable open) throws Exception {
		// A raw loopback socket with backlog 1 lets the test write a cut-off response by hand.
		try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("tvfee.download.url", "http://127.0.0.1:" + broken.getLocalPort() + "/client.apk");
			open.run();
			// accept blocks until the background download connects; the 5 s timeout stops the
			// reads below from hanging.
			try (Socket client = broken.accept()) {
				client.setSoTimeout(5000);
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
				// Skips the request line and headers up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				// A chunked response with one 4-byte chunk and no closing zero-length chunk;
				// shutting output then ends the stream early, which the download must treat as a
				// failure.
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nAPK!\r\n".getBytes());
				client.shutdownOutput();
				assertErrorShownAndClosed();
				// -1 shows that the library closed its socket after the error; a connection left
				// open would make this read time out instead.
				assertEquals(-1, request.read());
			}
		}
	}

	/**
	 * Aims the download URL system property at the local server's port and the given path.
	 */
	private void serve(String path) {
		System.setProperty("tvfee.download.url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	private void installClient() throws Exception {
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(CLIENT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(CLIENT, new IntentFilter(Intent.ACTION_VIEW));
	}

	private Bundle assertClientStarted(int intoType, String actionCode, String downloadFrom) {
		// Consumes one recorded started intent, so a later call in the same test sees only
		// launches after it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(CLIENT, intent.getComponent());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// With a default of 0, a missing intoType extra fails against the constant.
		assertEquals(intoType, intent.getIntExtra("intoType", 0));
		assertEquals(actionCode, intent.getStringExtra("actioncode"));
		assertEquals(downloadFrom, intent.getStringExtra("downloadfrom"));
		// No dialog means the installed path skipped the download flow entirely.
		assertNull(ShadowDialog.getLatestDialog());
		return intent.getExtras();
	}

	private Dialog awaitDownload() throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Polls up to 1000 times at 10 ms, about 10 s, idling the main looper each time so that UI
		// updates posted by the download thread run and can dismiss the dialog.
		for (int i = 0; i < 1000 && progress.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		return progress;
	}

	private void assertDownloadedAndInstalled() throws Exception {
		// Turned off so that the installer's ACTION_VIEW intent, which nothing resolves here, is
		// recorded instead of throwing.
		shadowOf(activity.getApplication()).checkActivities(false);
		ProgressDialog progress = (ProgressDialog) awaitDownload();
		// Max and progress both equal to the payload size show that the length was known up front
		// and every byte was counted.
		assertEquals(apk.length, progress.getMax());
		assertEquals(apk.length, progress.getProgress());
		assertArrayEquals(apk, Files.readAllBytes(new File(activity.getFilesDir(), "egametmp.apk").toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The APK sits in filesDir under the package's data directory and is passed as a file URI.
		assertEquals("file:///data/data/com.branovex.tvfee/files/egametmp.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	private void assertErrorShownAndClosed() throws Exception {
		awaitDownload();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		// The error dialog is closed through its positive button; idling runs the dismissal.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(error.isShowing());
		// Nothing is launched after a failed download, neither the client nor the installer.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
