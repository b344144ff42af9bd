/*
 * Runs FTPService against the test server's FTP, using the host, users and passwords in
 * DensityUtil, then fetches the file back over HTTP from the matching DensityUtil URL. service()
 * builds an FTPService around a stub UpdateUserInfoActivity whose handler records each message's
 * what code in told, so a test reads 3 for a finished upload and 4 for a failed one. Connect is
 * called before UpLoadFile in each run. Successful runs wait for told to fill. Failing runs call
 * settle to drain the service's thread pool and the AsyncTask serial queue before checking told.
 */
package com.velvolix.casting.rules;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.junit.Test;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.UpdateUserInfoActivity;
import com.velvolix.casting.http.FTPService;
import com.velvolix.casting.util.DensityUtil;

/**
 * FTPService (the app's uploader, over the ftp4j replacement) against the server's FTP, with the
 * users and URLs of DensityUtil: what a screen's handler hears, and what the file host then serves.
 */
public class FtpUploadTest extends JobTest {

	/** What the calling screen's handler is told: 3 uploaded, 4 failed. */
	private final List<Integer> told = new CopyOnWriteArrayList<Integer>();

	/** FTPService as the avatar screen (type 6) makes it, with a handler that notes what it is told. */
	private FTPService service() {
		// The handler is bound to the main looper, so its messages are handled only when that
		// looper runs.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		// The activity is never started. The service is handed it for getHandler, with 6 as the
		// avatar screen's type.
		return new FTPService(new UpdateUserInfoActivity() {
			@Override
			public Handler getHandler() {
				return handler;
			}
		}, 6);
	}

	private static File file(String name, int size) throws Exception {
		File f = new File(BaseApplication.IMAG_PATH, name);
		byte[] bytes = new byte[size];
		for (int i = 0; i < size; i++) {
			// Fills the file with i*31 cut to a byte, so an upload that is cut short or shifted
			// fails the byte comparison.
			bytes[i] = (byte) (i * 31);
		}
		Files.write(f.toPath(), bytes);
		return f;
	}

	private static byte[] served(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A status other than 200 fails, with the URL as the message.
		assertEquals(url, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Lets the service finish: its connect commands, then an upload task they may have started. */
	private static void settle(FTPService ftp) throws Exception {
		// Reads FTPService's private mThreadPool by reflection. Shutting it down and waiting up to
		// 20 seconds lets the queued connect and upload commands finish.
		Field f = FTPService.class.getDeclaredField("mThreadPool");
		f.setAccessible(true);
		ExecutorService pool = (ExecutorService) f.get(ftp);
		pool.shutdown();
		assertTrue(pool.awaitTermination(20, SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch queued = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this marker's countdown shows
		// that any upload task queued before it has run. Idling the looper afterwards delivers
		// that task's messages.
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		assertTrue(queued.await(20, SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anImageAndAVoiceAreServedUnderTheirUrlsOnceUploaded() throws Exception {
		File image = file("rules_avatar.jpg", 70000);
		FTPService ftp = service();
		ftp.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User, DensityUtil.FTP_IMAGE_Pwd);
		ftp.UpLoadFile(image.getPath());
		// Once the upload ends, the handler has heard one message, and it must be a 3.
		AppDriver.waitUntil("the image upload", () -> !told.isEmpty());
		assertEquals(List.of(3), told);
		assertArrayEquals(Files.readAllBytes(image.toPath()), served(DensityUtil.IMAGE_URL + image.getName()));

		File voice = file("rules_voice.amr", 3000);
		FTPService audio = service();
		audio.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_Audio_User, DensityUtil.FTP_Audio_Pwd);
		audio.UpLoadFile(voice.getPath());
		// The second service uses the audio account, and told now holds both results in order.
		AppDriver.waitUntil("the voice upload", () -> told.size() == 2);
		assertEquals(List.of(3, 3), told);
		assertArrayEquals(Files.readAllBytes(voice.toPath()), served(DensityUtil.VOICE_URL + voice.getName()));
	}

	@Test
	public void aWrongPasswordOrNoServerStoresNothingAndReportsNoSuccess() throws Exception {
		File image = file("rules_refused.jpg", 5000);
		FTPService ftp = service();
		// With a wrong password the login fails, so the upload is reported as failed.
		ftp.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User, "wrong");
		ftp.UpLoadFile(image.getPath());
		settle(ftp);

		int closed;
		// Binds a free port and closes it at once, so nothing is likely to be listening there when
		// the service connects.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		FTPService none = service();
		none.Connect(DensityUtil.FTP_Host, closed, DensityUtil.FTP_IMAGE_User, DensityUtil.FTP_IMAGE_Pwd);
		none.UpLoadFile(image.getPath());
		settle(none);
		assertFalse(none.IsConnect());

		// Nothing was stored, so the file host answers 404 for the image's URL.
		assertEquals(List.of(4, 4), told); // each caller is told that its upload failed
		HttpURLConnection c = (HttpURLConnection) new URL(DensityUtil.IMAGE_URL + image.getName()).openConnection();
		assertEquals(404, c.getResponseCode());
	}

	@Test
	public void aFileTheServerRefusesIsReportedAsFailed() throws Exception {
		File image = file("rules_taken.jpg", 5000);
		// a folder of that name on the server: it cannot store the file there
		File taken = new File(System.getProperty("stubserver.data", "target/server-data"), "image/rules_taken.jpg");
		taken.mkdirs();
		try {
			FTPService ftp = service();
			ftp.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User, DensityUtil.FTP_IMAGE_Pwd);
			ftp.UpLoadFile(image.getPath());
			AppDriver.waitUntil("the upload's end", () -> !told.isEmpty());
			assertEquals(List.of(4), told);
		} finally {
			// Removes the folder even when an assertion fails, so it does not remain for other
			// tests.
			taken.delete();
		}
	}
}
