/*
 * Tests app start-up through MainActivity: account creation on first launch and how it fails
 * without a server, the four tabs, the download of venue images into ImageManager's storage path,
 * and that a download cut off partway leaves no file. Each test first marks external storage as
 * mounted so that images are written.
 */
package com.braridex.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.TabWidget;
import android.widget.TextView;

import com.braridex.bingo.managers.ImageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void firstLaunchCreatesAccountAndDownloadsVenueImages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File logo = new File(ImageManager.storagePathString + "logo1.png");
		// Deleting the logo first means the size check below can only pass after a new download.
		logo.delete();
		// With no server the account spinner still closes, says why, and the next launch asks again.
		System.setProperty("bingo.server", "http://127.0.0.1:1/");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Picks the account spinner out of all dialogs shown so far by its message.
		Dialog spinner = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog
				&& "Creating Account".equals(shadowOf((ProgressDialog) dialog).getMessage())).findFirst().get();
		until(() -> !spinner.isShowing());
		assertTrue(ShadowToast.showedToast("Connection Error. Please Try Again"));
		// Brings back the sample server for the second launch.
		pointAtServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] labels = { "Venue", "Games", "Prizes", "Settings" };
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		}
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof VenueTab);
		// affid is already stored when setup returns, while user_id below has to be waited for.
		assertEquals("1", prefs().getString("affid", null));
		until(() -> prefs().getString("user_id", null) != null);
		// The sample logo is 256 bytes, so a file of full length marks a finished download.
		until(() -> logo.length() == 256);
		// The stored file name is keyed by venue 1 and the image's tag.
		assertEquals("logo1.png", prefs().getString("VENUE-1-TAG-home_logo", null));

		// A second launch keeps the stored user and creates no account.
		String uid = prefs().getString("user_id", null);
		// Resetting forgets the first launch's dialogs, so the loop checks only this launch.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(!(dialog instanceof ProgressDialog) || !"Creating Account".equals(shadowOf((ProgressDialog) dialog).getMessage()));
		}
		assertEquals(uid, prefs().getString("user_id", null));
		assertNotNull(uid);
	}

	@Test
	public void imageDownloadCutOffLeavesNoFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File image = new File(ImageManager.storagePathString + "cut.png");
		image.delete();
		// A server that lists one image, then drops the connection partway through sending it.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket client = socket.accept()) {
					String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
					String list = "[{\"filename\":\"cut.png\",\"type\":\"1\",\"vid\":\"1\",\"tag\":\"home_logo\"}]";
					// The image reply declares one chunk of hex 100, that is 256 bytes, but sends
					// only ten before try-with-resources closes the socket.
					client.getOutputStream().write((request.contains("/images/")
							? "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\n0123456789"
							: request.contains("q=getimgs") ? "HTTP/1.1 200 OK\r\nContent-Length: " + list.length() + "\r\n\r\n" + list
							: "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n").getBytes());
				} catch (IOException e) {
					// accept fails once the test closes the socket, which ends the thread.
					return;
				}
			}
		}).start();
		System.setProperty("bingo.server", "http://127.0.0.1:" + socket.getLocalPort() + "/");
		// With a user already stored, start-up creates no account and goes on to the image list.
		prefs().edit().putString("user_id", "1").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The app's DEBUG log line marks the end of the download attempt.
		until(() -> ShadowLog.getLogsForTag("DEBUG").stream().anyMatch(log -> log.msg.equals("Done downloading")));
		socket.close();
		assertFalse(image.exists());
	}
}
