/*
 * Lets a user complete or edit a profile (name, sex, birthday, address and avatar) and submits it
 * to the server. InitView fills the screen from an OtherUserData extra, and each row opens a
 * picker dialog that writes its choice back into a TextView. A gallery pick (request 20) or camera
 * shot (request 100) goes to a crop screen (request 2), and the cropped JPEG's path and name are
 * kept in imageface_path and imageface_name. Save checks the four fields, then UpdateUserInfo
 * uploads any avatar over FTP. When the upload-success code reaches mHand, the flow optionally
 * logs in first and ends in UpdateUserInfoEnd, whose reply getResult handles with flag 1.
 */
package com.velvolix.casting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.data.LoginData;
import com.velvolix.casting.data.OtherUserData;
import com.velvolix.casting.dialog.EditUserDataDialog;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.http.FTPService;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.GetPathFromUri4kitkat;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.Md5Cipher;
import com.velvolix.casting.view.RoundImageView;
import com.ywl5320.address.ChangeAddressDialog;
import com.ywl5320.address.ChangeBirthDialog;
import com.ywl5320.address.ChangeSexDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Cast from the application context in onCreate; getResult writes session values into it and
	 * the back paths clear them.
	 */
	BaseApplication application;
	/**
	 * Camera output target, set in OnClicFace; it is saved in onSaveInstanceState so request 100
	 * can still read it if the activity is recreated while the camera is in front.
	 */
	private Uri fileUri; // file url to store image/video
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private ImageView back;
	private RoundImageView image_head;
	private TextView txt_save, txt_birthday, txt_address, txt_name, txt_sex;
	private DisplayImageOptions options;

	private RelativeLayout layout_name, layout_sex, layout_birthday, layout_location;
	private LinearLayout load_layout;

	/**
	 * Empty means no new avatar; UpdateUserInfo uploads only when the path is non-empty, and the
	 * name is what goes into the server's Photo field and into application.setPhoto.
	 */
	String imageface_path = "";
	String imageface_name = "";
	/**
	 * Message codes for mHand; only the success code has a case, so a failure code falls to
	 * default and does nothing.
	 */
	private final int FTP_UPLOADFILE_SUCCESS = 3;
	private final int FTP_UPLOADFILE_FAILT = 4;
	private String sex;
	/**
	 * Created in InitView; SendToFTP connects it lazily before each upload.
	 */
	private FTPService ftp_image;

	/**
	 * Replaced in InitView by the intent extra, so it is null when no extra was passed; most uses
	 * below check for that.
	 */
	private OtherUserData UserData = new OtherUserData();
	/**
	 * Set only when Login is started from the save chain, so the flag 0 branch of getResult knows
	 * to continue to UpdateUserInfoEnd; it is reset there.
	 */
	private boolean isLogin=false;

	public UpdateUserInfoActivity() {
		super();
	}

	/**
	 * Exposes mHand so code holding this activity can post messages such as FTP_UPLOADFILE_SUCCESS
	 * to it.
	 */
	public Handler getHandler() {
		return mHand;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_updateuserinfo);
		application = (BaseApplication) getApplicationContext();
		// Restores the camera target so a capture result after recreation still has a file to
		// crop.
		if (savedInstanceState != null)
			fileUri = savedInstanceState.getParcelable("fileUri");
		InitView();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}

	private void InitView() {
		// The default avatar covers loading, an empty URI and a failed load; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.casting_img_default_avatar)
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar).cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		UserData = new OtherUserData();
		// The extra overwrites the fresh object just made, so a missing extra leaves UserData
		// null.
		UserData = (OtherUserData) this.getIntent().getSerializableExtra("UserData");
		if (UserData != null && UserData.getLoginType() == null)
			UserData.setLoginType("0"); // no login type is a phone login, as the sex display below reads it

		txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_name = (TextView) findViewById(R.id.txt_name_data);
		txt_sex = (TextView) findViewById(R.id.txt_sex);
		if(UserData!=null){
			// For login type "0" the gender is a code: "0" shows the male label and any other
			// value the female one. Other types show the gender string as given. The address line
			// after this block sets the city for every type.
			if(UserData.getLoginType()==null||UserData.getLoginType().equals("0")){
				if(UserData.getGender().equals("0")){
					txt_sex.setText("男");
				}else{
					txt_sex.setText("女");
				}
			}else{
				txt_address.setText(""+UserData.getCity());
				txt_sex.setText(""+UserData.getGender());
			}
			txt_address.setText(""+UserData.getCity());
			txt_name.setText(""+UserData.getNickName());
		}
		
		image_head = (RoundImageView) findViewById(R.id.image_head);
		// A radius of 100 makes the avatar view round.
		image_head.setRectAdius(100);
		
		if (UserData != null) {
			if(UserData.getPhoto()!=null){
				// For type "0" the photo is a relative name joined to DensityUtil.IMAGE_URL; for
				// other types it is already a full URL.
				if(UserData.getLoginType().equals("0")){
					ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+UserData.getPhoto(), image_head, options);
				}else{
					ImageLoader.getInstance().displayImage(UserData.getPhoto(), image_head, options);
				}
			}
			
		}
		txt_save = (TextView) findViewById(R.id.txt_save);
		txt_save.setOnClickListener(this);

		load_layout = (LinearLayout) findViewById(R.id.load_layout);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		layout_name = (RelativeLayout) findViewById(R.id.layout_name);
		layout_name.setOnClickListener(this);
		layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
		layout_sex.setOnClickListener(this);
		layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
		layout_birthday.setOnClickListener(this);
		layout_location = (RelativeLayout) findViewById(R.id.layout_location);
		layout_location.setOnClickListener(this);

		LinearLayout layout_head = (LinearLayout) findViewById(R.id.layout_head);
		layout_head.setOnClickListener(this);

		ftp_image = new FTPService(this, 6);
		// For non-"0" types with a non-empty photo and no cached IMAG_PATH/<userId>.jpeg, the file
		// is downloaded now with isgo false, so it is only stored and save can find it later.
		if(UserData!=null&&!UserData.getLoginType().equals("0")&&UserData.getPhoto()!= null
				&&UserData.getPhoto().length()!=0&&!FileUtils.isFileExists(BaseApplication.IMAG_PATH+"/"+UserData.getUserId()+".jpeg")){
			getPhoto(false);
		}
	}
	/**
	 * Downloads UserData's photo URL, accepting only PNG or JPEG, and writes it to
	 * IMAG_PATH/<userId>.jpeg. isgo is true only when called from save: then success continues to
	 * UpdateUserInfo, and failure hides the loading layout and shows a toast.
	 */
	private void getPhoto(final boolean isgo){
		Log.v("resTra", "photo = "+UserData.getPhoto());
		// 先声明一个 String 数组，用来存放允许的图片格式
		String[] allowedContentTypes = new String[] { "image/png",
				"image/jpeg" };
		HttpUtil.get(UserData.getPhoto(), new BinaryHttpResponseHandler(
				allowedContentTypes) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				Log.v("resTra", "save file");
				
				// The name is fixed to the user id, so a later download overwrites it and the
				// existence checks in InitView and save find it.
				File file2 = new File(
						BaseApplication.IMAG_PATH + "/",
						UserData.getUserId()+".jpeg");
				FileOutputStream oStream;
				try {
					oStream = new FileOutputStream(file2);
					oStream.write(binaryData);
					oStream.flush();
					oStream.close();
					// Points the upload at the downloaded file, the same values save sets when the
					// file already exists.
					imageface_path = BaseApplication.IMAG_PATH
							+ "/" + UserData.getUserId()
							+ ".jpeg";
					imageface_name =  UserData.getUserId()
							+ ".jpeg";
					L.v("Download Success = isgo "+isgo);
					if(isgo){
						UpdateUserInfo();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("resTra", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				Log.v("resTra", ""+statusCode);
				// The loading layout is shown only in the save flow, so only then is it hidden
				// here.
				if(isgo){
					load_layout.setVisibility(View.GONE);
					L.toast_L(UpdateUserInfoActivity.this, "完善资料失败");
				}
			}

		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;

		Log.v("resTra", "requestCode  ："+requestCode+"resultCode  ："+resultCode+"data  ："+data);
		// A request and result code pair of 11 is accepted and nothing is done with it.
		if (requestCode == 11 && resultCode == 11) {
		} else if (resultCode != 0 && requestCode == 2) {
			// cropped avatar returned as bitmap data
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = (Bitmap) extras.getParcelable("data");
				new BitmapDrawable(photo);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG quality 50 keeps the uploaded avatar small.
				photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);
				byte[] myb = stream.toByteArray();
				try {
					// The pattern yields 14 digits, so each crop in a different second gets its
					// own An_Head<digits>.jpg under the app's files directory.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());
					String str = formatter.format(curDate);
					String headPath = getFilesDir().getPath() + "/An_Head" + str + ".jpg";
					File file = new File(headPath);
					FileOutputStream fop = new FileOutputStream(file);
					if (!file.exists()) {
						file.createNewFile();
					}
					fop.write(myb);
					fop.flush();
					fop.close();
					// The full path feeds SendToFTP; the bare name is what UpdateUserInfoEnd sends
					// as Photo.
					imageface_path = headPath;
					imageface_name = "An_Head" + str + ".jpg";
					ImageLoader.getInstance().displayImage("file:///" + headPath, image_head);
					Log.v("resTra", "file path = " + headPath);
				} catch (Exception e) {
				}
			}
		} else {

			// Camera and gallery results proceed only on RESULT_OK, and both only hand a file to
			// the crop screen; the avatar is stored later, from the crop result.
			if (resultCode == RESULT_OK) {
				if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
					Log.v("res", "CAPTURE_IMAGE");
					if (RESULT_OK == resultCode) {
						// fileUri comes from OnClicFace or from the saved instance state.
						Log.v("res url = ", fileUri.getPath());
						File file = new File(fileUri.getPath());
						startPhotoZoom(file);

					}
				} else if (requestCode == 20) {

					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// The DATA column is required; if the cursor lacks it, a toast asks for a
					// picture and nothing else happens.
					Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
					int column_index = 0;
					try {
						column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					} catch (Exception e) {
						Toast.makeText(UpdateUserInfoActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
						return;
					}
					actualimagecursor.moveToFirst();
					// On API 19 and above the helper resolves the URI to a path; older versions
					// read the column directly.
					if (Build.VERSION.SDK_INT >= 19) {

						path = GetPathFromUri4kitkat.getPath(UpdateUserInfoActivity.this, uri);

					} else {

						path = actualimagecursor.getString(column_index);

					}

					File file = new File(path);

					startPhotoZoom(file);

				}
				// path is set only in the gallery branch, so this previews the picked picture
				// before the crop result replaces it.
				if (path != null) {
					ImageLoader.getInstance().displayImage("file:///" + path, image_head);
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// For login type "3" the login dialog's shared client is logged out before leaving.
			if (UserData != null) {
				if (UserData.getLoginType().equals("3")) {
					if (Login_Dialog.getTencent() != null) {
						Login_Dialog.getTencent().logout(this);
					}
				}
			}
			// When the first-login flag is false, the token, user id, photo and name are cleared,
			// the flag is set to true and stored login config is cleared; onKeyDown repeats this
			// for the back key.
			if(application.getIsFirstLogin()==false){
				application.setMyToken("");
				application.setUserID("");
				application.setPhoto("");
				application.setUserName("");
				application.setIsFirstLogin(true);
				KBConfig.clearAllLoginConfig();
			}
			
			finish();
			break;
		case R.id.layout_name:
			EditUserDataDialog dialog_name = new EditUserDataDialog(this, R.style.MyDialog2, "编辑姓名", false,
					"" + txt_name.getText().toString(), new EditUserDataDialog.IGetName() {
						@Override
						public void getname(String str, String Visibility) {
							txt_name.setText(str);
							// A chosen value is shown in colour C1 at 14sp; every picker below
							// does the same.
							txt_name.setTextColor(getResources().getColor(R.color.C1));
							txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						}
					});
			dialog_name.show();
			break;
		case R.id.layout_sex:
			ChangeSexDialog changeSexDialog = new ChangeSexDialog(this);
			// The sex picker opens with the male label preselected.
			changeSexDialog.setAddress("男", "男");
			changeSexDialog.show();
			changeSexDialog.setSexkListener(new ChangeSexDialog.OnSexCListener() {

				@Override
				public void onClick(String name, String sex) {
					txt_sex.setText(name);
					txt_sex.setTextColor(getResources().getColor(R.color.C1));
					txt_sex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			});

			break;
		case R.id.layout_birthday:
			ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(this);
			// The picker starts at 1990-1-1, and the result is stored as year-month-day text,
			// which is sent to the server as is.
			mChangeBirthDialog.setDate(1990, 1, 1);
			mChangeBirthDialog.show();
			mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

				@Override
				public void onClick(String year, String month, String day) {
					txt_birthday.setText(year + "-" + month + "-" + day);
					txt_birthday.setTextColor(getResources().getColor(R.color.C1));
					txt_birthday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			});

			break;
		case R.id.layout_location:
			ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(this);
			// A default province and district are preselected; the result is shown as
			// province-city and sent as the Address.
			mChangeAddressDialog.setAddress("北京", "东城区");
			mChangeAddressDialog.show();
			mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
				@Override
				public void onClick(String province, String city) {
					txt_address.setText(province + "-" + city);
					txt_address.setTextColor(getResources().getColor(R.color.C1));
					txt_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
			});
			break;
		case R.id.txt_save:
			// All four fields must be non-empty; the first empty one shows a toast and stops
			// before the loading layout appears.
			if (txt_name.getText().toString() == null || txt_name.getText().toString().length() == 0) {
				L.toast_L(this, "请完善资料");
				return;
			}

			if (txt_sex.getText().toString() == null || txt_sex.getText().toString().length() == 0) {
				L.toast_L(this, "请完善资料");
				return;
			}

			if (txt_birthday.getText().toString() == null || txt_birthday.getText().toString().length() == 0) {
				L.toast_L(this, "请完善资料");
				return;
			}
			if (txt_address.getText().toString() == null || txt_address.getText().toString().length() == 0) {
				L.toast_L(this, "请完善资料");
				return;
			}
			// The loading layout stays up until a failure callback hides it or a successful update
			// finishes the activity.
			load_layout.setVisibility(View.VISIBLE);
			// Type "0" goes straight to the update. Other types use the cached <userId>.jpeg as
			// the avatar upload, downloading it first with isgo true when it is missing, which
			// resumes UpdateUserInfo after the write.
			if(UserData.getLoginType().equals("0")){
				UpdateUserInfo();
			}else{
				if(FileUtils.isFileExists(BaseApplication.IMAG_PATH+"/"+UserData.getUserId()+".jpeg")){
					L.v("File exit ");
					// Points the upload at the cached file, replacing any path a crop stored
					// earlier.
					imageface_path = BaseApplication.IMAG_PATH
							+ "/" + UserData.getUserId()
							+ ".jpeg";
					imageface_name = UserData.getUserId()
							+ ".jpeg";
					UpdateUserInfo();
				}else{
					L.v("File onexit ");
					getPhoto(true);
				}
			}
				
			break;
		case R.id.layout_head:
			OnClicFace();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs the same logout and cleanup as the back button, then returns the
		// default handling so the key still acts.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			if (UserData != null) {
				if (UserData.getLoginType().equals("3")) {
					if (Login_Dialog.getTencent() != null) {
						Login_Dialog.getTencent().logout(this);
					}
				}
			}
			if(application.getIsFirstLogin()==false){
				application.setMyToken("");
				application.setUserID("");
				application.setPhoto("");
				application.setUserName("");
				application.setIsFirstLogin(true);
				KBConfig.clearAllLoginConfig();
			}
			
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/****************** 修改资料 ***************************/
	public void UpdateUserInfo() {


		// With an avatar path, the upload runs first and mHand continues the chain. Without one, a
		// true first-login flag logs in with isLogin set, so the login reply moves on to
		// UpdateUserInfoEnd; otherwise the update is sent at once.
		if (imageface_path != null && imageface_path.length() != 0) {
			SendToFTP(imageface_path);
		} else {
			if(application.getIsFirstLogin()){
				isLogin=true;
				Login(UserData.getLoginType(), UserData.getUserId(), UserData.getPwd());
			}else{
				UpdateUserInfoEnd();
			}
			
		}

	}

	/*************** 选择头像 ****************/
	private void OnClicFace() {

		// Index 0 opens the gallery, 1 the camera and 2 only closes the dialog.
		final CharSequence[] items = { "相册", "拍照", "取消" };

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					dialog.dismiss(); // 选择相册
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					// Request 20 is handled by the gallery branch of onActivityResult.
					startActivityForResult(intent, 20);

				} else if (item == 1) {// 拍照
					dialog.dismiss();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// create a file to save the image
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
					// A null URI means no file could be made, so the camera is not started.
					if (fileUri == null) {
						Toast.makeText(UpdateUserInfoActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
						return;
					}
					// set the image file name
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				} else if (item == 2) {
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Type codes for getOutputMediaFile; only MEDIA_TYPE_IMAGE is passed here.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Create a file Uri for saving an image or video; null when no file can be made there
	 */
	public static Uri getOutputMediaFileUri(int type) {
		File mediaFile = getOutputMediaFile(type);
		return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}

	/**
	 * Create a File for saving an image or video
	 */
	public static File getOutputMediaFile(int type) {
		File mediaStorageDir = null;
		try {
			// Files go in a subfolder of the shared public Pictures directory.
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "MyCameraApp");
			Log.v("res", "Successfully created mediaStorageDir: " + mediaStorageDir);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("res", "Error in Creating mediaStorageDir: " + mediaStorageDir);
		}

		File mediaFile = null;
		// If the folder neither exists nor can be made, mediaFile stays null and callers get null.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			Log.d("res", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
		} else {
			// Create a media file name
			String timeStamp = new SimpleDateFormat("MMdd_HHmmss").format(new Date());
			if (type == MEDIA_TYPE_IMAGE) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			} else if (type == MEDIA_TYPE_VIDEO) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
			}
		}
		return mediaFile;
	}

	public void startPhotoZoom(File file) {
		// Asks for a 1:1 crop scaled to 320 by 320, with the bitmap returned in the result under
		// request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);// 黑边
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 开始上传图片
	 * 
	 * @param filePath
	 */
	private void SendToFTP(String filePath) {

		try {
			// Connects only if not connected; an IllegalStateException from connecting is printed
			// and the upload is still attempted.
			if (!ftp_image.IsConnect()) {
				ftp_image.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User,
						DensityUtil.FTP_IMAGE_Pwd);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		ftp_image.UpLoadFile(filePath);

	}

	/**
	 * The handler is created with the activity, so it runs messages on the thread that built it,
	 * here the main thread, where views can be touched.
	 */
	private Handler mHand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case FTP_UPLOADFILE_SUCCESS:
				L.v("FTP_UPLOADFILE_SUCCESS");
				// Continues the chain after an upload the same way UpdateUserInfo does when there
				// is no avatar.
				if(application.getIsFirstLogin()){
					isLogin=true;
					Login(UserData.getLoginType(), UserData.getUserId(), UserData.getPwd());
				}else{
					UpdateUserInfoEnd();
				}
				
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Parses a server reply in which Result "0" is success and "1" or "-1" show a failure toast;
	 * other codes do nothing. Flag 1 marks an UpdateUserInfo reply and flag 0 a Login reply. A
	 * missing key throws JSONException, which is printed.
	 */
	private void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				// After a successful update, the new name is copied into the session and into the
				// name field for login type "1", "2" or "3", and the activity closes.
				if (flag == 1) {
					application.setUserName("" + txt_name.getText().toString());
					if (UserData != null) {
						if (UserData.getLoginType().equals("1")) {
							application.getLoginData().setSinaName("" + txt_name.getText().toString());
						} else if (UserData.getLoginType().equals("2")) {
							application.getLoginData().setWeixinName("" + txt_name.getText().toString());
						} else if (UserData.getLoginType().equals("3")) {
							application.getLoginData().setQQName("" + txt_name.getText().toString());
						}
					}
					// The male label maps to "0" and anything else to "1", the same mapping
					// UpdateUserInfoEnd sends.
					if (txt_sex.getText().toString().equals("男")) {
						application.setSex("0");
					} else {
						application.setSex("1");
					}
					// The photo is replaced only when a new avatar name exists.
					if (imageface_name != null && imageface_name.length() != 0)
						application.setPhoto("" + imageface_name);
					L.v("imageface_name = "+imageface_name);
					finish();
				} else if (flag == 0) {
					Gson gson = new Gson();
					// The Info field is a JSON LoginData whose values fill the session; the id,
					// password and login type are also stored in KBConfig for later logins.
					LoginData data = gson.fromJson(jsonObject.getString("Info"), LoginData.class);
					application.setApiKey(data.getApiKey());
					application.setMyToken(data.getSecretkey());
					application.setUserID(data.getUserID());
					application.setLoginData(data);
					application.setPhoto(data.getPhoto());
					application.setUserName(data.getUserName());
					application.setIsCertification(data.getIsCertification());
					application.setQqVideoUrl(data.getQqID());
					application.setSex(data.getSex());
					KBConfig.setUserId("" + UserData.getUserId());
					KBConfig.setUserPsw("" + UserData.getPwd());
					KBConfig.setUserType("" + UserData.getLoginType());
					L.v("Login Success");
					// A login made outside the save chain stops here; one made from it goes on to
					// send the profile.
					if(isLogin){
						isLogin=false;
						UpdateUserInfoEnd();
					}
					
				}

			} else if (jsonObject.getString("Result").equals("1")) {

				L.toast_L(UpdateUserInfoActivity.this, "完善资料失败");

			} else if (jsonObject.getString("Result").equals("-1")) {

				L.toast_L(UpdateUserInfoActivity.this, "完善资料失败");

			}
			L.v("Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private void Login(String LoginType, String UserName, String pwd) {

		// The current milliseconds are sent as Tick and appended to the password before hashing,
		// e.g. password abc with tick 1234 hashes the string abc1234, so each request carries a
		// different hash.
		String tick = "" + System.currentTimeMillis();
		RequestParams params = new RequestParams();

		params.put("UserName", UserName);
		params.put("Password", Md5Cipher.encrypt("" + pwd + tick));

		params.put("Tick", tick);
		params.put("LoginType", "" + LoginType);

		HttpUtil.post_http(application, tick, "Login", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				getResult(new String(responseBody), 0);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed login ends the save chain with the loading layout hidden.
				load_layout.setVisibility(View.GONE);
				L.toast_L(UpdateUserInfoActivity.this, "完善资料失败");
			}

		});

	}
	private void UpdateUserInfoEnd() {

		// Builds the update form from the on-screen values, which save has already checked are
		// non-empty.
		RequestParams params = new RequestParams();
		params.put("Name", "" + txt_name.getText().toString());
		if (txt_sex.getText().toString().equals("男")) {
			params.put("Sex", "0");
		} else {
			params.put("Sex", "1");
		}

		params.put("Birthday", "" + txt_birthday.getText().toString());
		params.put("Address", "" + txt_address.getText().toString());
		if (UserData != null) {
			// Type "0" sends the new avatar name or, if none, the existing photo. Other types and
			// a null UserData send imageface_name, which for other types save sets to
			// <userId>.jpeg.
			if (UserData.getLoginType().equals("0")) {
				if (imageface_name != null && imageface_name.length() != 0) {
					params.put("Photo", "" + imageface_name);
				} else {
					params.put("Photo", "" + UserData.getPhoto());
				}
			} else {
				params.put("Photo", "" + imageface_name);
			}
		} else {
			params.put("Photo", "" + imageface_name);
		}

		// The reply goes to getResult with flag 1; a transport failure hides the loading layout
		// and shows a toast.
		HttpUtil.post_http(application, "UpdateUserInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				L.v("rec = " + new String(responseBody));
				getResult(new String(responseBody), 1);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				load_layout.setVisibility(View.GONE);
				L.toast_L(UpdateUserInfoActivity.this, "完善资料失败");
			}

		});
	}
}
