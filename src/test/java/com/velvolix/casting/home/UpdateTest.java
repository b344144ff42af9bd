/*
 * Checks the work the home screen starts on opening: the update check and the fetch of the upload
 * signature, with the test store answering as the server. With a newer version stored, the prompt
 * is accepted, the test waits for the install intent, and the saved file is compared byte for byte
 * with the served one. With the current version, the test waits for the logged reply and expects
 * no dialog. The signature test compares the app's kept signature with the first row of the
 * Signatures table.
 */
package com.velvolix.casting.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.mainactivity.MainActivity;

/** J4: the update check at home (RemoteUpdate, UpdateManager), J5: the upload signature kept for publishing. */
public class UpdateTest extends JobTest {

	@Test
	public void aNewerVersionIsOfferedAndDownloadedIntoTheAppsFolder() throws Exception {
		// Setting the stored version to 1.2 is what makes the check offer an update.
		store().setAppVersion("1.2", false);
		AppDriver.home(false);
		AppDriver.waitUntil("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		AppDriver.click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		Intent[] install = new Intent[1];
		// The one-element array lets the lambda pass the started intent out of the wait, since a
		// lambda may only capture effectively final locals.
		AppDriver.waitUntil("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(BaseApplication.SAVE_PATH, "Casting.apk");
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The served file is read from the seed directory, which the casting.seed system property
		// can override.
		File served = new File(System.getProperty("casting.seed", "stubs/server/data"), "media/public/Casting.apk");
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(apk.toPath()));
		// A progress of 100 and a dismissed dialog show that the download ran to its end before
		// the installer started.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void theCurrentVersionIsNotOffered() throws Exception {
		AppDriver.home(false);
		// the app logs the RemoteUpdate reply just before it acts on it
		AppDriver.waitUntil("the update reply", () -> ShadowLog.getLogsForTag("Casting").stream().anyMatch(l -> l.msg.contains("IsNeedUpdate")));
		// Waiting for the logged reply first means the absence of a dialog is checked after the
		// app has acted, not before the reply arrived.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theUploadSignatureIsFetchedAtHomeAndKept() throws Exception {
		MainActivity main = AppDriver.home(false);
		BaseApplication app = (BaseApplication) main.getApplication();
		// The signature arrives asynchronously, so the test waits until the app holds a non-empty
		// one.
		AppDriver.waitUntil("the signature", () -> !app.getqCloudSign().isEmpty());
		JsonObject issued = store().table("Signatures").get(0);
		assertEquals(issued.get("Signature").getAsString(), app.getqCloudSign());
		assertEquals("casting", issued.get("BucketName").getAsString());
		// valid for the 60 days asked for
		assertTrue(Long.parseLong(issued.get("Expires").getAsString()) > System.currentTimeMillis() + 59L * 24 * 3600 * 1000);
	}
}
