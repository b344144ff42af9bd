/*
 * Drives the profile editor, the archive screen and the contact screen under Robolectric against
 * the stub server, then checks what the server's store holds afterwards. The editor is reached as
 * a user would, through openEditor (Me tab, own homepage, edit button). Edits go through
 * editDialog and pick, which fill and confirm whichever dialog opened last. Camera, gallery and
 * crop apps are played by hand: writeJpeg puts an image where the returned Uri points,
 * HostMediaStore maps content Uris to host files, and answerCrop returns a bitmap. Failures are
 * staged by unreachable, which replaces HttpUtil's static client, and by swapping the editor's
 * FTPService through reflection.
 */
package com.velvolix.casting.setactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.http.FTPService;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.Md5Cipher;

/** J31: edit the profile, its archive and contact info. */
public class EditProfileTest extends JobTest {

	@Test
	public void editedFieldsAndACameraAvatarAreUploadedAndSaved() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers HostMediaStore as the MediaStore provider, so media.path and media.add can map
		// between content Uris and files on the host.
		HostMediaStore media = Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
		EditUserDataActivity edit = openEditor();
		AppDriver.click(edit, R.id.layout_name);
		editDialog("小明明", null);
		AppDriver.click(edit, R.id.layout_sex);
		// One wheel; index 1 is what ends up stored as Sex "1" below.
		pick(1); // 女
		AppDriver.click(edit, R.id.layout_birthday);
		// Three wheels, year, month and day, which the screen shows and stores as "2000-05-06".
		pick(2000, 5, 6);
		AppDriver.click(edit, R.id.layout_location);
		// Two wheels, province index 0 and district index 3, which are saved as the Address
		// "北京-海淀区".
		pick(0, 3); // 北京-海淀区
		assertEquals("2000-05-06", AppDriver.text(edit, R.id.txt_birthday));

		// the avatar from the camera, then cropped (both are the host's apps)
		AppDriver.click(edit, R.id.set_head_mage);
		// Item 1 of the avatar chooser is the camera; the next assert checks that the intent is an
		// image capture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Android turned the app's file Uri into a media Uri (HostMediaStore); the camera writes the file
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The image must be at the file behind the output Uri before the result arrives, because
		// receiving it makes the screen ask for a crop.
		writeJpeg(new File(media.path(shot)));
		// The result intent is empty because the camera wrote to EXTRA_OUTPUT rather than
		// returning data.
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		answerCrop(edit);

		AppDriver.click(edit, R.id.save_btn);
		AppDriver.waitUntil("profile saved", edit::isFinishing);
		JsonObject u = store().user("1001");
		assertEquals("小明明", u.get("UserName").getAsString());
		assertEquals("1", u.get("Sex").getAsString());
		assertEquals("2000-05-06", u.get("Birthday").getAsString());
		assertEquals("北京-海淀区", u.get("Address").getAsString());
		// The seeded life photos come back unchanged, so a save resends the existing list as it
		// was.
		assertEquals("life_1001_1.jpg|life_1001_2.jpg", u.get("Images").getAsString());
		String photo = u.get("Photo").getAsString();
		// The avatar was renamed with an An_Head prefix on upload, and a non-empty copy now sits
		// in the server's image folder.
		assertTrue(photo, photo.startsWith("An_Head") && served(photo).length() > 0);
	}

	@Test
	public void certifiedUsersLifePhotoFromTheGalleryJoinsTheGrid() throws Exception {
		HostMediaStore media = Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
		// The stored login for user 1002 makes AppDriver.launch start as that user instead of the
		// default one.
		KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
		KBConfig.setFirstInstall("1");
		KBConfig.setUserId("13800000002"); // 1002: certified, no life photos yet
		KBConfig.setUserPsw(Md5Cipher.encrypt("123456"));
		KBConfig.setUserType("0");
		AppDriver.launch();
		EditUserDataActivity edit = openEditor(AppDriver.next(MainActivity.class), "小红");
		// The add-photo entry is shown for this certified user.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.add_imghead).getVisibility());
		GridView grid = (GridView) edit.findViewById(R.id.images);
		assertEquals(1, grid.getAdapter().getCount()); // the add tile
		AppDriver.click(grid.getChildAt(0).findViewById(R.id.image));
		// In this chooser item 0 is the gallery, as the GET_CONTENT check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = new File(edit.getExternalFilesDir(null), "picked.jpg");
		writeJpeg(picked);
		// media.add registers the host file and hands back a content Uri, as a gallery app would.
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(media.add(picked.getPath())));
		answerCrop(edit);
		// Now one photo plus the add tile.
		assertEquals(2, grid.getAdapter().getCount()); // the new photo in front of the add tile
		// Must come before the save so that the /data/data path leads to Robolectric's files
		// folder while the photo is being uploaded.
		deviceFilesDir();
		AppDriver.click(edit, R.id.save_btn);
		AppDriver.waitUntil("profile saved", edit::isFinishing);
		String photo = store().user("1002").get("Images").getAsString();
		// The stored name is An_Head, fourteen digits and .jpg, replacing the empty list.
		assertTrue(photo, photo.matches("An_Head\\d{14}\\.jpg"));
		// Equal sizes show that the server received the whole local file.
		assertEquals(new File(edit.getFilesDir(), photo).length(), served(photo).length());
	}

	@Test
	public void certificationEntriesOpenTheirScreens() throws Exception {
		EditUserDataActivity edit = openEditor();
		// not certified: official certification is offered, the archive is not
		assertEquals(View.VISIBLE, edit.findViewById(R.id.official_certification).getVisibility());
		// The archive entry stays hidden until the user is certified.
		assertEquals(View.GONE, edit.findViewById(R.id.pf_userdata).getVisibility());
		AppDriver.click(edit, R.id.official_certification);
		OfficialCertificationActivity how = AppDriver.next(OfficialCertificationActivity.class);
		assertTrue(containsText(how.getWindow().getDecorView(), "如何申请官方认证"));
		AppDriver.click(how, R.id.back);
		assertTrue(how.isFinishing());
		// no intro video yet: straight to recording one
		AppDriver.click(edit, R.id.video_certification);
		RecordActivity record = AppDriver.next(RecordActivity.class);
		assertEquals("UserVideo", record.getIntent().getStringExtra("Action"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void archiveShowsStoredValuesAndSavesHeightAndEducation() throws Exception {
		AppDriver.home(true);
		EditArchivesActivity archive = Robolectric.buildActivity(EditArchivesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditArchivesActivity.class)).setup().get();
		// The values load from the server after setup, so the test waits until the height shows
		// the stored 175.
		AppDriver.waitUntil("archive", () -> AppDriver.text(archive, R.id.txt_height).equals("175CM"));
		assertEquals("65KG", AppDriver.text(archive, R.id.txt_weight));
		AppDriver.click(archive, R.id.layout_height);
		// Three wheels whose digits make the height: 0, 9 and 8 give 98, shown as "98CM".
		pick(0, 9, 8);
		assertEquals("98CM", AppDriver.text(archive, R.id.txt_height));
		AppDriver.click(archive, R.id.layout_edu);
		editDialog("硕士", null);
		AppDriver.click(archive, R.id.save_btn);
		AppDriver.waitUntil("saved", archive::isFinishing);
		assertEquals("保存信息成功", ShadowToast.getTextOfLatestToast());
		JsonObject u = store().user("1001");
		// The unit is dropped on save; the untouched weight keeps its stored 65.
		assertEquals("98", u.get("Height").getAsString());
		assertEquals("65", u.get("Weight").getAsString());
		assertEquals("硕士", u.get("EduInfo").getAsString());
	}

	@Test
	public void contactInfoIsSavedWithItsVisibility() throws Exception {
		AppDriver.home(true);
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)).setup().get();
		// Waits until the stored email has loaded before editing over it.
		AppDriver.waitUntil("contact", () -> AppDriver.text(contact, R.id.txt_email).equals("xiaoming@example.com"));
		AppDriver.click(contact, R.id.layout_email);
		// Ticking cb_authenticate limits the email to certified viewers, which gives the 2 in the
		// visibility sum below.
		editDialog("ming@example.com", R.id.cb_authenticate); // certified users only
		AppDriver.click(contact, R.id.layout_wx);
		editDialog("ming_wx", null);
		AppDriver.click(contact, R.id.save_btn);
		AppDriver.waitUntil("saved", contact::isFinishing);
		JsonObject u = store().user("1001");
		assertEquals("ming@example.com", u.get("Email").getAsString());
		// The assistant phone was not edited and is saved with its loaded value.
		assertEquals("13900000001", u.get("AssistantTelephone").getAsString());
		assertEquals("ming_wx", u.get("Weixin").getAsString());
		// The WeChat id is also stored locally in KBConfig, besides on the server.
		assertEquals("ming_wx", KBConfig.getUserWx());
		// email 2 (certified only) + assistant phone 4 + broker phone 16 (public)
		assertEquals("22", u.get("Visibility").getAsString());
	}

	/** M: back after an edit asks first; leaving happens only on confirming. */
	@Test
	public void backAfterAnEditAsksBeforeLeaving() throws Exception {
		EditUserDataActivity edit = openEditor();
		AppDriver.click(edit, R.id.layout_name);
		editDialog("小明明", null);
		// The full down-and-up pair is sent, as the hardware key would send it.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs the queued main-thread work so the confirm dialog is shown before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(edit.isFinishing());
		// Only confirming the dialog finishes the screen.
		AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
		assertTrue(edit.isFinishing());
	}

	/** M: a save the server does not answer says so; saving again sends the same photos once. */
	@Test
	public void aFailedSaveSaysSoAndSavingAgainSendsThePhotosOnce() throws Exception {
		EditUserDataActivity edit = openEditor();
		AppDriver.click(edit, R.id.layout_name);
		editDialog("小明明", null);
		// The switch is kept so the same method can reach the server again later in this test.
		AtomicBoolean offline = unreachable("UpdateUserInfo");
		AppDriver.click(edit, R.id.save_btn);
		AppDriver.waitUntil("the failure", () -> edit.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()));
		// The dialog shown while saving is dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
		// From here UpdateUserInfo reaches the stub server again.
		offline.set(false);
		AppDriver.click(edit, R.id.save_btn);
		AppDriver.waitUntil("profile saved", edit::isFinishing);
		assertEquals("小明明", store().user("1001").get("UserName").getAsString());
		// Still exactly two names after two saves, so the retry did not add the photos a second
		// time.
		assertEquals("life_1001_1.jpg|life_1001_2.jpg", store().user("1001").get("Images").getAsString());
	}

	/** M: an avatar upload that fails (FTPService tells the screen 4) says so; saving again uploads it. */
	@Test
	public void aFailedAvatarUploadSaysSoAndSavingAgainUploadsIt() throws Exception {
		HostMediaStore media = Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
		EditUserDataActivity edit = openEditor();
		answerCrop(pickAvatar(edit, media));
		// The private ftp_image field is read and replaced by reflection; the original is kept in
		// served and put back before the retry.
		Field ftp = EditUserDataActivity.class.getDeclaredField("ftp_image");
		ftp.setAccessible(true);
		Object served = ftp.get(edit);
		ftp.set(edit, new FTPService(edit, 5) {
			@Override
			public void UpLoadFile(String path) {
				// Skips uploading and sends message 4 to the screen's handler, which is the
				// failure case named in the test's comment.
				edit.getHandler().sendEmptyMessage(4);
			}
		});
		AppDriver.click(edit, R.id.save_btn);
		assertEquals(edit.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ftp.set(edit, served);
		AppDriver.click(edit, R.id.save_btn);
		AppDriver.waitUntil("profile saved", edit::isFinishing);
		String photo = store().user("1001").get("Photo").getAsString();
		assertTrue(photo, photo.startsWith("An_Head") && served(photo).length() > 0);
	}

	/** M: an avatar picked but its crop cancelled leaves the avatar as it was, and the save goes through. */
	@Test
	public void aCancelledAvatarCropKeepsTheAvatarAndSaves() throws Exception {
		HostMediaStore media = Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
		EditUserDataActivity edit = openEditor();
		IntentForResult crop = shadowOf(pickAvatar(edit, media)).getNextStartedActivityForResult();
		// A cancelled crop comes back with no data.
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		AppDriver.click(edit, R.id.save_btn);
		AppDriver.waitUntil("profile saved", edit::isFinishing);
		// The seeded avatar name is still stored, so the save sent the old photo.
		assertEquals("user_1001.jpg", store().user("1001").get("Photo").getAsString());
	}

	/** M: with no folder for the shot, the avatar's 拍照 opens no camera and says so. */
	@Test
	public void withoutAFolderForTheShotNoCameraOpens() throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
		// A dangling symbolic link stands at the folder's path, so there is no usable folder to
		// write the shot into.
		Files.createSymbolicLink(folder.toPath(), new File(folder.getParentFile(), "gone/x").toPath());
		try {
			EditUserDataActivity edit = openEditor();
			AppDriver.click(edit, R.id.set_head_mage);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
			// Drains every activity started for a result, and none of them may be the camera.
			for (IntentForResult opened; (opened = shadowOf(edit).getNextStartedActivityForResult()) != null;) {
				assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, opened.intent.getAction());
			}
			assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removes the link so that later tests find the path empty.
			Files.delete(folder.toPath());
		}
	}

	/** M: deleting one of seven life photos leaves six and the one add tile. */
	@Test
	public void deletingOneOfSevenLifePhotosKeepsOneAddTile() throws Exception {
		// A new user 1011 with seven life photos and a phone login, seeded straight into the store
		// before the app starts.
		JsonObject u = new JsonObject(), login = new JsonObject();
		for (String[] kv : new String[][] { { "UserID", "1011" }, { "UserName", "小美" }, { "IsCertification", "1" },
				{ "Images", "a.jpg|b.jpg|c.jpg|d.jpg|e.jpg|f.jpg|g.jpg" } }) {
			u.addProperty(kv[0], kv[1]);
		}
		store().insert("Users", u);
		for (String[] kv : new String[][] { { "LoginType", "0" }, { "LoginName", "13800000011" }, { "UserID", "1011" },
				{ "Pwd", Md5Cipher.encrypt("123456") } }) {
			login.addProperty(kv[0], kv[1]);
		}
		store().insert("Credentials", login);
		KBConfig.setFirstInstall("1");
		KBConfig.setUserId("13800000011");
		KBConfig.setUserPsw(Md5Cipher.encrypt("123456"));
		KBConfig.setUserType("0");
		AppDriver.launch();
		EditUserDataActivity edit = openEditor(AppDriver.next(MainActivity.class), "小美");
		GridView grid = (GridView) edit.findViewById(R.id.images);
		// Seven photos plus one add tile.
		assertEquals(8, grid.getAdapter().getCount());
		AppDriver.click(grid.getChildAt(0).findViewById(R.id.image));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
		// Six photos plus the add tile, which is still there after the delete.
		assertEquals(7, grid.getAdapter().getCount());
	}

	/** M: the archive or the contact info that cannot be loaded says so and closes, so no blanks are saved over them. */
	@Test
	public void archiveAndContactThatCannotBeLoadedSaySoAndClose() throws Exception {
		AppDriver.home(true);
		// Both screens load through GetUserInfo2, so one redirect makes both loads fail.
		unreachable("GetUserInfo2");
		for (Class<? extends Activity> screen : List.of(EditArchivesActivity.class, ContactActivity.class)) {
			Activity a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
			AppDriver.waitUntil(screen.getSimpleName() + " closed", a::isFinishing);
			assertEquals(a.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
		}
		// The stored values are unchanged, so nothing blank was saved over them.
		assertEquals("175", store().user("1001").get("Height").getAsString());
		assertEquals("xiaoming88", store().user("1001").get("Weixin").getAsString());
	}

	/**
	 * From now on, until the switch is turned off, the server does not answer these methods: their
	 * requests go to a closed port, as with no network.
	 */
	public static AtomicBoolean unreachable(String... methods) throws Exception {
		int closed;
		// Port 0 asks for a free port; try-with-resources closes the socket, so a connection to
		// that port is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		AtomicBoolean on = new AtomicBoolean(true);
		Field f = HttpUtil.class.getDeclaredField("client");
		f.setAccessible(true);
		// The original client is kept, and every request is forwarded to it.
		AsyncHttpClient server = (AsyncHttpClient) f.get(null);
		f.set(null, new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
				for (String m : methods) {
					// The switch is read on each call, so setting it false later stops the
					// redirect. The ampersands on both sides keep prefixes apart: "GetUserInfo"
					// does not match "&Method=GetUserInfo2&".
					if (on.get() && url.contains("&Method=" + m + "&")) {
						// Only the port in the URL changes, from the stub server's port to the
						// closed one.
						url = url.replace(":" + DensityUtil.SOCKET_Port + "/", ":" + closed + "/");
					}
				}
				return server.post(url, params, handler);
			}

			@Override
			public RequestHandle get(String url, ResponseHandlerInterface handler) {
				// GET requests are never redirected.
				return server.get(url, handler);
			}
		});
		return on;
	}

	/** taps the avatar, picks an image in the gallery; returns the screen, now asking for the crop */
	static EditUserDataActivity pickAvatar(EditUserDataActivity edit, HostMediaStore media) throws Exception {
		AppDriver.click(edit, R.id.set_head_mage);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		File picked = new File(edit.getExternalFilesDir(null), "picked.jpg");
		writeJpeg(picked);
		// The gallery result leaves the screen waiting with a crop request, which the caller
		// answers or cancels.
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(media.add(picked.getPath())));
		return edit;
	}

	/** the Me tab, then the own homepage, then its edit button */
	static EditUserDataActivity openEditor() throws Exception {
		// "小明" is the name on the own homepage of the default user 1001.
		return openEditor(AppDriver.home(true), "小明");
	}

	static EditUserDataActivity openEditor(MainActivity home, String name) {
		AppDriver.click(home, R.id.menu_person);
		AppDriver.click(AppDriver.next(PersonActivity.class), R.id.relayout_user);
		UserMainActivity page = AppDriver.next(UserMainActivity.class);
		// The homepage fills in from the server, so the test waits for the user's name before
		// pressing edit.
		AppDriver.waitUntil("own homepage", () -> AppDriver.text(page, R.id.txt_username).equals(name));
		AppDriver.click(page, R.id.edit_user);
		return AppDriver.next(EditUserDataActivity.class);
	}

	/** types into the open EditUserDataDialog, ticks the box if given, and confirms */
	static void editDialog(String text, Integer box) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_edit_data)).setText(text);
		if (box != null) {
			((CheckBox) d.findViewById(box)).setChecked(true);
		}
		// The same confirm button id is used whether or not a box was given.
		AppDriver.click(d.findViewById(R.id.txt_ok));
	}

	/** turns the wheels of the open picker dialog to these values and confirms */
	static void pick(int... values) {
		Dialog d = ShadowDialog.getLatestDialog();
		List<View> all = new ArrayList<>();
		// The tree is walked parent first, then children in order, so values go to the wheels in
		// on-screen order.
		collect(d.getWindow().getDecorView(), all);
		int w = 0;
		Button ok = null;
		for (View v : all) {
			if (v instanceof NumberPicker) {
				((NumberPicker) v).setValue(values[w++]);
			} else if (v instanceof Button && ((Button) v).getText().toString().equals("确定")) {
				ok = (Button) v;
			}
		}
		// Fewer wheels than values fails here; more wheels than values throws on the array index
		// first.
		assertEquals(values.length, w);
		AppDriver.click(ok);
	}

	/** answers the crop request with a small cropped bitmap, as a crop app with return-data does */
	static void answerCrop(Activity a) {
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The screen must have asked for a crop; any other pending request fails here.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Intent data = new Intent();
		// A 32 by 32 bitmap in the "data" extra, as a crop app with return-data answers.
		data.putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, data);
	}

	static void writeJpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A 64 by 64 image written as a real JPEG, so that code reading it can decode it.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	/** the host's part: /data/data/<package>/files is the app's files folder, as on a device */
	static void deviceFilesDir() throws Exception {
		Path link = Paths.get("/data/data/com.velvolix.casting/files");
		// Creates /data/data first, so the link's parent exists.
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link); // a link left by an earlier test
		// The link points at Robolectric's files folder for the application.
		Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getFilesDir().toPath());
	}

	/** a file the server's image folder holds (FTP image user's home) */
	static File served(String name) {
		// The system property stubserver.data sets the server's data folder, with
		// target/server-data as the default; images are under image/.
		return new File(System.getProperty("stubserver.data", "target/server-data"), "image/" + name);
	}

	private static void collect(View v, List<View> out) {
		// Each view is added before its children, so ancestors come first in the list.
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static boolean containsText(View root, String text) {
		List<View> all = new ArrayList<>();
		collect(root, all);
		// Matches any TextView, buttons included, whose text contains the given text.
		return all.stream().anyMatch(v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
	}
}
