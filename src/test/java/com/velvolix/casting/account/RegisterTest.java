/*
 * Tests registration with an SMS code and the profile screen that follows it, driving
 * RegistActivity and UpdateUserInfoActivity and checking the Credentials and Users rows in the
 * stub server's store. fillRegistration stops before the register tap so a test can change the
 * form first, while register makes that tap and returns the profile screen. Pickers are worked
 * through pick, which walks the last dialog's view tree for its NumberPickers and its confirm
 * button. The gallery, camera and cropper belong to the host, so the tests read the intents the
 * profile screen starts and feed results back with receiveResult.
 */
package com.velvolix.casting.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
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
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvolix.casting.AppDriver;
import com.velvolix.casting.JobTest;
import com.velvolix.casting.LaunchTest;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.LoginActivity;
import com.velvolix.casting.activity.RegistActivity;
import com.velvolix.casting.activity.UpdateUserInfoActivity;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.mainactivity.MainActivity;
import com.velvolix.casting.setactivity.HostMediaStore;
import com.velvolix.casting.util.Md5Cipher;

/** J7 register with an SMS code and J9 complete the profile. */
public class RegisterTest extends JobTest {

	/**
	 * This number is not one of the seeded accounts, so each test registers it anew; 13800000001
	 * serves as the already-registered case.
	 */
	private static final String PHONE = "13900000009";

	/** From the login prompt: register, ask for the code, type it with a password. */
	private static RegistActivity fillRegistration(MainActivity main) {
		AppDriver.click(PhoneLoginTest.loginPrompt(main), R.id.register_tv);
		RegistActivity reg = AppDriver.next(RegistActivity.class);
		AppDriver.type(reg, R.id.et_number, PHONE);
		AppDriver.click(reg, R.id.txt_getcode);
		// the code is sent and the app has heard so (its toast), before the next taps
		AppDriver.waitUntil("the SMS code", () -> store().lastCode(PHONE) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		AppDriver.type(reg, R.id.et_code, store().lastCode(PHONE));
		AppDriver.type(reg, R.id.et_pswd, "pass1234");
		return reg;
	}

	private static UpdateUserInfoActivity register(MainActivity main) {
		AppDriver.click(fillRegistration(main), R.id.txt_regist);
		return AppDriver.next(UpdateUserInfoActivity.class);
	}

	@Test
	public void registeringWithTheSmsCodeCreatesTheAccountAndAsksForTheProfile() throws Exception {
		RegistActivity reg = fillRegistration(AppDriver.home(false));
		TextView getCode = (TextView) reg.findViewById(R.id.txt_getcode);
		// While the resend countdown runs, the button is disabled and its text ends in the
		// seconds-left suffix.
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
		AppDriver.click(reg, R.id.txt_regist);
		UpdateUserInfoActivity profile = AppDriver.next(UpdateUserInfoActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The password is stored as its MD5 hash in the Credentials row named after the phone.
		assertEquals(Md5Cipher.encrypt("pass1234"),
				store().table("Credentials").stream().filter(c -> c.get("LoginName").getAsString().equals(PHONE))
						.findFirst().get().get("Pwd").getAsString());
		// A new profile starts with the default sex and an empty name.
		assertEquals("男", AppDriver.text(profile, R.id.txt_sex));
		assertEquals("", AppDriver.text(profile, R.id.txt_name_data));
	}

	@Test
	public void aRegisteredPhoneOrAWrongCodeIsRefusedWithTheServersMessage() throws Exception {
		MainActivity main = AppDriver.home(false);
		RegistActivity reg = fillRegistration(main);
		AppDriver.type(reg, R.id.et_code, "");
		AppDriver.click(reg, R.id.txt_regist);
		// An empty code is refused locally, before any request.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Picks a code that is sure to differ from the one sent: "000000", or "111111" when
		// "000000" was the code sent.
		AppDriver.type(reg, R.id.et_code, "000000".equals(store().lastCode(PHONE)) ? "111111" : "000000");
		AppDriver.click(reg, R.id.txt_regist);
		AppDriver.waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The refused registration left no user under phone login type "0".
		assertNull(store().userIdOf("0", PHONE));

		AppDriver.type(reg, R.id.et_number, "13800000001");
		AppDriver.click(reg, R.id.txt_getcode);
		AppDriver.waitUntil("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// An already registered phone is refused before any code is sent, so the store holds none
		// for it.
		assertNull(store().lastCode("13800000001"));
	}

	@Test
	public void theProfileIsCompletedThroughThePickersWithAnUploadedAvatar() throws Exception {
		UpdateUserInfoActivity profile = register(AppDriver.home(false));
		AppDriver.click(profile, R.id.txt_save);
		// Saving with nothing filled in is refused locally.
		assertEquals("请完善资料", ShadowToast.getTextOfLatestToast());

		AppDriver.click(profile, R.id.layout_name);
		Dialog name = ShadowDialog.getLatestDialog();
		((TextView) name.findViewById(R.id.et_edit_data)).setText("小刚");
		AppDriver.click(name.findViewById(R.id.txt_ok));
		AppDriver.click(profile, R.id.layout_sex);
		// Value 1 on the first wheel, which the store later records as Sex "1".
		pick(0, 1); // 女
		AppDriver.click(profile, R.id.layout_birthday);
		// Only the year wheel moves to 2001; the other wheels keep their first values, which gives
		// "2001-01-01".
		pick(0, 2001);
		AppDriver.click(profile, R.id.layout_location);
		// The second wheel, the district, moves to index 2 while the first keeps its first
		// province, which gives 北京-朝阳区.
		pick(1, 2); // 北京 朝阳区
		assertEquals("2001-01-01", AppDriver.text(profile, R.id.txt_birthday));
		assertEquals("北京-朝阳区", AppDriver.text(profile, R.id.txt_address));

		// the avatar from the gallery, then the cropper's picture (both are the host's screens)
		AppDriver.click(profile, R.id.layout_head);
		// Item 0 of the head dialog is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The picked URI is tied to a cursor whose _data column holds the written file's path, so
		// the app gets the real file when it resolves the gallery result through its content
		// resolver.
		Uri picked = Uri.parse("content://com.android.gallery3d.provider/picasa/item/7");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("_data"));
		row.setResults(new Object[][] { { photo.getPath() } });
		shadowOf(profile.getContentResolver()).setCursor(picked, row);
		shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		// The cropper is handed the file behind the picked URI, not the content URI itself.
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		// The cropper hands back the bitmap as the "data" extra, and that is what the save uploads
		// as the avatar.
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		AppDriver.click(profile, R.id.txt_save);
		AppDriver.waitUntil("the profile to be saved", profile::isFinishing);
		String id = store().userIdOf("0", PHONE);
		JsonObject user = store().user(id);
		assertEquals("小刚", user.get("UserName").getAsString());
		assertEquals("1", user.get("Sex").getAsString());
		assertEquals("2001-01-01", user.get("Birthday").getAsString());
		assertEquals("北京-朝阳区", user.get("Address").getAsString());
		String avatar = user.get("Photo").getAsString();
		assertTrue(avatar, avatar.startsWith("An_Head"));
		// The stub server keeps uploads under image/ in its data folder, which uses the same
		// property and default as CastingTestRunner.
		File uploaded = new File(System.getProperty("stubserver.data", "target/server-data"), "image/" + avatar);
		assertTrue(uploaded.length() > 0);
		assertEquals(id, ((BaseApplication) RuntimeEnvironment.getApplication()).getUserID());
		assertEquals(PHONE, KBConfig.getUserId());
	}

	@Test
	public void leavingTheProfileUnsavedKeepsNoAccountAndTheNextLoginAsksAgain() throws Exception {
		MainActivity main = AppDriver.home(false);
		UpdateUserInfoActivity profile = register(main);
		// Leaving by back saves nothing: the app stays at its first login and the preferences hold
		// no user id.
		AppDriver.click(profile, R.id.back);
		assertTrue(profile.isFinishing());
		assertTrue(((BaseApplication) RuntimeEnvironment.getApplication()).getIsFirstLogin());
		assertNull(KBConfig.getUserId());

		LoginActivity login = PhoneLoginTest.openPhoneLogin(AppDriver.home(false));
		PhoneLoginTest.login(login, PHONE, "pass1234");
		// The account exists but has no profile, so logging in closes the login screen and opens
		// the profile screen again with its defaults.
		UpdateUserInfoActivity again = AppDriver.next(UpdateUserInfoActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("", AppDriver.text(again, R.id.txt_name_data));
		assertEquals("男", AppDriver.text(again, R.id.txt_sex));
		assertTrue(((BaseApplication) RuntimeEnvironment.getApplication()).getIsFirstLogin());
	}

	/** A save whose login, then whose update, the server fails: the overlay goes and the user is told. */
	@Test
	public void aFailedSaveHidesTheOverlayAndSaysSo() throws Exception {
		UpdateUserInfoActivity profile = register(AppDriver.home(false));
		AppDriver.click(profile, R.id.layout_name);
		Dialog name = ShadowDialog.getLatestDialog();
		((TextView) name.findViewById(R.id.et_edit_data)).setText("小刚");
		AppDriver.click(name.findViewById(R.id.txt_ok));
		AppDriver.click(profile, R.id.layout_birthday);
		pick(0, 2001);
		AppDriver.click(profile, R.id.layout_location);
		pick(1, 2);
		View overlay = profile.findViewById(R.id.load_layout);
		// A save logs in first and then updates, so failing the login request tests the first
		// failure path; the Runnable removes this interceptor afterwards.
		Runnable loginFails = LaunchTest.serverAnswers("Method=Login&", 500, "");
		AppDriver.click(profile, R.id.txt_save);
		AppDriver.waitUntil("the failed login told",
				() -> overlay.getVisibility() == View.GONE && "完善资料失败".equals(ShadowToast.getTextOfLatestToast()));
		// The login failure is lifted and the toasts are cleared, so the next wait sees the update
		// failure's own toast and not the one left over.
		loginFails.run();
		ShadowToast.reset();
		// This time only the update request gets the 500.
		LaunchTest.serverAnswers("Method=UpdateUserInfo&", 500, "");
		AppDriver.click(profile, R.id.txt_save);
		AppDriver.waitUntil("the failed update told",
				() -> overlay.getVisibility() == View.GONE && "完善资料失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(profile.isFinishing());
	}

	/** A phone user asked to complete the profile, saving it without a new avatar, keeps the photo. */
	@Test
	public void savingWithoutANewAvatarKeepsThePhoto() throws Exception {
		// Seeds user 1009 with a photo and no birthday, plus a phone credential for PHONE with the
		// MD5 of 123456.
		store().insert("Users", JsonParser.parseString("{\"UserID\": \"1009\", \"UserName\": \"小刚\", \"Sex\": \"0\", "
				+ "\"Address\": \"北京-朝阳区\", \"Photo\": \"user_1003.jpg\", \"IsCertification\": \"0\"}").getAsJsonObject());
		store().insert("Credentials", JsonParser.parseString("{\"LoginType\": \"0\", \"LoginName\": \"" + PHONE
				+ "\", \"UserID\": \"1009\", \"Pwd\": \"" + Md5Cipher.encrypt("123456") + "\"}").getAsJsonObject());
		PhoneLoginTest.login(PhoneLoginTest.openPhoneLogin(AppDriver.home(false)), PHONE, "123456");
		UpdateUserInfoActivity profile = AppDriver.next(UpdateUserInfoActivity.class);
		AppDriver.click(profile, R.id.layout_birthday);
		pick(0, 2001);
		AppDriver.click(profile, R.id.txt_save);
		AppDriver.waitUntil("the profile to be saved", profile::isFinishing);
		// A save without a new avatar must leave Photo as it was, both on the server and in the
		// application.
		assertEquals("user_1003.jpg", store().user("1009").get("Photo").getAsString());
		assertEquals("user_1003.jpg", ((BaseApplication) RuntimeEnvironment.getApplication()).getPhoto());
	}

	/** Android recreates the profile screen while the camera app is open: the shot still goes to the cropper. */
	@Test
	public void theCameraShotReachesTheCropperAfterTheScreenIsRecreated() throws Exception {
		// Mounted storage and a media provider registered under MediaStore.AUTHORITY are what the
		// camera path needs to make the shot's output URI.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HostMediaStore media = Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
		AppDriver.click(fillRegistration(AppDriver.home(false)), R.id.txt_regist);
		Intent[] started = new Intent[1];
		// The application starts the profile screen, so its intent is taken here and the screen is
		// built with a controller that can recreate it.
		AppDriver.waitUntil("the profile screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(UpdateUserInfoActivity.class.getName(), started[0].getComponent().getClassName());
		ActivityController<UpdateUserInfoActivity> screen = Robolectric.buildActivity(UpdateUserInfoActivity.class, started[0]).setup();
		AppDriver.click(screen.get(), R.id.layout_head);
		// Item 1 of the head dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
		IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
		// The shot's URI only travels in EXTRA_OUTPUT; the recreated screen must still know it,
		// because the camera's result comes back empty.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		screen.recreate();
		shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The cropper gets the file path that HostMediaStore maps the shot's URI to.
		assertEquals(media.path(shot), crop.intent.getData().getPath());
	}

	/**
	 * No folder can be made for the shot (on a device: no storage permission; here, as root ignores
	 * permissions, a dangling link stands where it would go): 拍照 opens no camera and says so.
	 */
	@Test
	public void withoutAFolderForTheShotNoCameraOpens() throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
		// A link to a target that does not exist, so the folder cannot be created at that path.
		Files.createSymbolicLink(folder.toPath(), new File(folder.getParentFile(), "gone/x").toPath());
		try {
			UpdateUserInfoActivity profile = register(AppDriver.home(false));
			AppDriver.click(profile, R.id.layout_head);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
			// Drains every intent started so far, and none of them may be the capture.
			for (Intent opened; (opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, opened.getAction());
			}
			assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		} finally {
			// In finally, so the link does not stay behind for the tests that follow.
			Files.delete(folder.toPath());
		}
	}

	/** On the picker dialog shown last: turns wheel `wheel` to `value`, then 确定. */
	static void pick(int wheel, int value) {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The pickers come in tree order, and wheel indexes that order.
		views(root, NumberPicker.class)[wheel].setValue(value);
		// Every button with that label is clicked.
		for (Button b : views(root, Button.class)) {
			if (b.getText().toString().equals("确定")) {
				AppDriver.click(b);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T[] views(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(v, type, found);
		// Array.newInstance builds a T[] of the runtime type, which generic code cannot create
		// with new.
		return found.toArray((T[]) Array.newInstance(type, 0));
	}

	private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, found);
			}
		}
	}
}
