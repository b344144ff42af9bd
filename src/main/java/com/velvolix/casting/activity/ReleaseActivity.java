/*
 * Screen where a freshly recorded video gets a cover image and a description, and is then either
 * saved as a local draft or published. Saving a draft copies the video into a draft folder and
 * inserts a database row on a worker thread. Publishing binds a background service that runs
 * ffmpeg into mCrop_filePath, while a timer shows simulated transcoding progress. A broadcast
 * reports the end of transcoding, the cover goes up over FTP and the video through the upload
 * library, and the resulting URL is posted to the server before ShareActivity opens. Threads hand
 * results back through mHander, sharing mCover_path, mCrop_filePath, QqFileID, pec_codes and
 * isCoding.
 */
package com.velvolix.casting.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velvolix.casting.R;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.data.DraftData;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.http.FTPService;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.myreceiver.MYFFmepg;
import com.velvolix.casting.myreceiver.MyFFmpegService;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.ReleaseProgress;
import com.velvolix.casting.view.ReleaseProgress.State;
import com.velvolix.casting.view.RoundImageView;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.VideoAttr;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.VideoUploadTask;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.Note;
import de.greenrobot.daoexample.NoteDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布界面
 */
public class ReleaseActivity extends BaseActivity implements OnClickListener {

	ImageView back;
	RoundImageView click_set_cover;
	TextView describe_tv;
	RelativeLayout txt_plot;
	private DisplayImageOptions options;
	private EditText describe_tx;
	private TextView txt_num;
	private Button save_draft, publish_btn;
	private ReleaseProgress release_progress;
	private FTPService ftp_image;
	/**
	 * Maximum description length; afterTextChanged shows num minus the current length and trims
	 * input beyond it.
	 */
	private int num = 90;
	/**
	 * Codes for the mHand handler, which only acts on FTP_UPLOADFILE_SUCCESS; the value 3 also
	 * appears in mHander's codes, but the two handlers are separate.
	 */
	private final int FTP_UPLOADFILE_SUCCESS = 3, FTP_UPLOADFILE_FAILT = 4;
	private String mCurPath;
	private String mRootPath;
	/**
	 * Source video passed in the "filePath" extra; it is used for the cover frame and copied when
	 * a draft is saved.
	 */
	private String mVedio_filePath = "";
	/**
	 * Path of the cover JPEG, set by getFirstFrame or by the CoverActivity result; only its file
	 * name is sent to the server.
	 */
	private String mCover_path = "";
	/**
	 * Destination path in the upload space, set in upload_Video and sent to ReleaseVideo as
	 * QqFileID.
	 */
	private String QqFileID = "";
	private String videoUrl = "";
	private String ActivityID = "";
	private String ActivityType = "";
	private String PlotID = "";
	private String srcFile = "";
	private String PlotTitle = "";
	private Thread mThread_Code;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
    private Cursor cursor;
    private NoteDao noteDao;
	/**
	 * Output path of transcoding, chosen in onClick before the service is bound, then read by
	 * onServiceConnected and by the CODED_SUCCESS case.
	 */
	private String mCrop_filePath = "", mSend_filePath = "";
	private String Action;
    /**
     * What codes for mHander; the draft-saved message uses the literal 5 instead of a named
     * constant.
     */
    private final int UPLOAD_SEND_PEC = 0,UPLOAD_SUCCESS = 1,CODED_SUCCESS = 2,UPLOAD_CODED_PEC = 3;
    BaseApplication application;
    private String MusicFile = "";//后台音乐
    private int VideoLen = 0;//视频时长
    /**
     * Set true when publishing starts and back to false in the ReleaseVideo or UpdateUserInfo
     * callbacks; while true, onKeyDown swallows the Back key.
     */
    private boolean isCoding = false;
    
	boolean isPreView = false;//是否是预览的影片
	Timer mTimer;
	TimerTask mTimerTask;
	ActivityReceiver acReceiver;//接受广播
	/**
	 * Holds the signature from CalSignature on success, or the server's Info text when Result is
	 * "-1".
	 */
	private String backStr = "";
	String LableName;//兴趣标签
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_release);
		// Preferences are initialised before any later code reads them.
		KBSpreferences.initPreferences(this);
		application = (BaseApplication)getApplicationContext();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load_acticity)
				.showImageOnFail(R.drawable.load_acticity).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		click_set_cover = (RoundImageView) findViewById(R.id.click_set_cover);
		release_progress = (ReleaseProgress) findViewById(R.id.release_progress);
		release_progress.setTotalTime(100);
		ftp_image = new FTPService(this, 0);
		// initialization sets mCurPath to "/", which upload_Video later relies on to build the
		// destination path; sqlInit opens the draft table used by addNote.
		initialization();
		sqlInit();
		txt_plot = (RelativeLayout) findViewById(R.id.txt_plot);
		describe_tv = (TextView) findViewById(R.id.describe_tv);
		describe_tx = (EditText) findViewById(R.id.describe_tx);
		txt_num = (TextView) findViewById(R.id.txt_num);
		save_draft = (Button) findViewById(R.id.save_draft);
		save_draft.setOnClickListener(this);
		publish_btn = (Button) findViewById(R.id.publish_btn);
		publish_btn.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isFastClick()) {
					finish();
				}
			}
		});
		click_set_cover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isFastClick()) {
					Intent intent = new Intent();
					intent.setClass(ReleaseActivity.this, CoverActivity.class);
					intent.putExtra("FirstPath", mCover_path);
					// Request code 10 pairs with onActivityResult, which only accepts a CoverPath
					// when both the request code and the result code are 10.
					startActivityForResult(intent, 10);
				}
			}
		});
		Intent tent = getIntent();
		// Extras may be null; later code checks LableName, PlotID, MusicFile and Action before
		// using them.
		mVedio_filePath = tent.getStringExtra("filePath");
		ActivityID = tent.getStringExtra("ID");
		ActivityType = tent.getStringExtra("Type");
		PlotID = tent.getStringExtra("PlotID");
		PlotTitle = tent.getStringExtra("PlotTitle");
		LableName = tent.getStringExtra("LableName");
		isPreView = tent.getBooleanExtra("isPreView", false);
		
		// A null or empty tag hides the tag row; otherwise it is shown wrapped in '#', for example
		// "#dance#".
		if (LableName != null && LableName.length() != 0) {
			txt_plot.setVisibility(View.VISIBLE);
			describe_tv.setText("#" + LableName + "#");
		} else {
			txt_plot.setVisibility(View.GONE);
		}
		Action = tent.getStringExtra("Action");
		srcFile = tent.getStringExtra("SrcFile");
		MusicFile = tent.getStringExtra("MusicFile");
		VideoLen = tent.getIntExtra("VideoLen", 0);
		L.v("mVedio_filePath = " + mVedio_filePath);
		L.v("recordpath = " + application.getmReCordPath());
		// Must run after filePath is read, because the frame is taken from that path when the
		// application holds no cover paths.
		getFirstFrame(mVedio_filePath);//获取第一帧图片

		// Enforces the num limit: typing 30 characters shows 60, and once the text exceeds 90 the
		// character before the cursor is deleted and the text is set again, which re-enters this
		// watcher and refreshes the counter.
		describe_tx.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				temp = arg0;
				// Each edit resets the text size and colour.
				describe_tx.setTextSize(12);
				describe_tx.setTextColor(getResources().getColor(
						R.color.C3));
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = num - s.length();
				txt_num.setText(number + "");
				selectionStart = describe_tx.getSelectionStart();
				selectionEnd = describe_tx.getSelectionEnd();
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					describe_tx.setText(s);
					describe_tx.setSelection(tempSelection);
				}
			}
		});
		// Listens for the transcoding-finished broadcast for the lifetime of the screen; it is
		// unregistered in onDestroy.
		acReceiver = new ActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velvolix.casting.receiver.FFMEPGCODED");
		registerReceiver(acReceiver, filter);
		
		// Requests an upload signature only if the application has none cached; publishing repeats
		// the same check.
		if(application.getqCloudSign() == null || application.getqCloudSign().length() == 0)
		{
			// 首先对空间进行授权签名（视频空间）
			String Expired = "5184000";
			String BucketName = "casting";
			getCalSignature(Expired, BucketName);
		}
	}

	/**
	 * Translates the transcoding broadcast into a CODED_SUCCESS message so the follow-up uploads
	 * run on the main thread.
	 */
	public class ActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			int fun = arg1.getIntExtra("Type", 10);
			int ret = arg1.getIntExtra("ret", 0);
			// A missing "Type" extra defaults to 10, so both an absent type and 0 count as
			// finished; any other type is ignored.
			if (fun == 10 || fun == 0) {
				L.e("转码完成");
				Message msg = new Message();
				msg.obj = ret;
				msg.what = CODED_SUCCESS;
				mHander.sendMessage(msg);
			}
		}

	}

	/**
	 * 获取上传视频需要的签名
	 * 
	 */
	private void getCalSignature(final String Expired, final String BucketName) {
		// Posts Expired and BucketName to CalSignature. On Result "0", the Info field is itself a
		// JSON string whose Signature is cached in the application for upload_Video's setAuth.
		// Network failure is ignored, and parse errors are only printed.
		RequestParams params = new RequestParams();
		params.add("Expired", Expired);
		params.add("BucketName", BucketName);
		HttpUtil.post_http(application,"CalSignature",params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(new String(arg2));
					if (jsonObject.getString("Result").equals("0")) {
						JSONObject jsonObject_info = new JSONObject(jsonObject.getString("Info"));
						backStr = jsonObject_info.getString("Signature");
						
						application.setqCloudSign(backStr);
					} else if (jsonObject.getString("Result").equals("-1")) {
						backStr = jsonObject.getString("Info");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Transcoded files are kept only when KBConfig.getSaveVideo() is true; drafts survive
		// because they were copied into /Casting/Draft first.
		if (!KBConfig.getSaveVideo()) {
			FileUtils.delAllFile(CommonUtils.getCodedPath());// 删除转码视频
		}
		FileUtils.delAllFile(CommonUtils.getCombinePath());// 删除录制的视频
		FileUtils.delAllFile(CommonUtils.getReCordPath());// 删除合并前的视频
		FileUtils.delAllFile(CommonUtils.getCoverPath());// 删除封面
		super.onDestroy();
		// Unregistering comes after super.onDestroy; the receiver registered in onCreate is
		// released here.
		unregisterReceiver(acReceiver);
	}

	/**
	 * 添加一条笔记
	 * 
	 * @param draftInfo
	 */
	private long addNote(DraftData draftInfo) {
		// The preview flag is stored as the string "1" or "0".
		String isPre = "0";
		if(isPreView){
			isPre = "1";
		}

		// The null id lets the DAO assign the key, which note.getId() returns after the insert.
		Note note = new Note(null, draftInfo.getQqVideoUrl(), draftInfo.getSrcFile(), draftInfo.getCoverPicture(), draftInfo.getPlotTitle(),draftInfo.getPlotID(),draftInfo.getMusicFile(),isPre,draftInfo.getLableName());
	
		noteDao.insert(note);
		// Requery keeps the cursor opened in sqlInit in step with the new row; this runs on the
		// draft worker thread.
		cursor.requery();
		return note.getId();
	}

	/**
	 * 数据库初始化
	 */
	private void sqlInit() {
		// Opens "video-db" and a cursor over all note columns, sorted by the QqVideoUrl column
		// using localized ascending order.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"video-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		noteDao = daoSession.getNoteDao();
		String textColumn = NoteDao.Properties.QqVideoUrl.columnName;
		String orderByString = textColumn + " COLLATE LOCALIZED ASC";
		cursor = db.query(noteDao.getTablename(), noteDao.getAllColumns(), null, null,
		          null, null, orderByString);
	}
	
	/**
	 * Exposes mHand, the handler that only logs FTP upload success.
	 */
	public Handler getHandler() {
		return mHand;
	}
	
	/**
	 * 获取视频第一帧
	 * 
	 * @param path
	 */
	private void getFirstFrame(String path) {
		// Prefers the first cover path held by the application. Otherwise it grabs a frame with
		// MediaMetadataRetriever and writes it as an 80-quality JPEG named cover plus the current
		// milliseconds in /Casting/image.
		if(application.getCoverPath().length != 0){
			mCover_path = application.getCoverPath()[0];
			ImageLoader.getInstance().displayImage("file://" + mCover_path,
					click_set_cover);
		}else{
			Log.v("resTra", "get cover path = " + path);
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);
			Bitmap bitmap = retriever.getFrameAtTime();
			// A null frame is only logged; compress then throws, the catch below logs it, and no
			// file is written at mCover_path.
			if (bitmap == null) {
				Log.v("resTra", "bitmap is null ");
			}
			mCover_path = FileUtils.getSDPath();
			if (mCover_path != null) {
				File dir = new File(mCover_path + "/Casting/image");
				if (!dir.exists()) {
					dir.mkdir();
				}
				mCover_path = dir + "/cover" + System.currentTimeMillis()
						+ ".jpg";
			}
			try {
				FileOutputStream fos = new FileOutputStream(
						mCover_path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
			} catch (Exception e) {
				Log.v("resTra", e.toString());
				e.printStackTrace();
			}
			Log.v("resTra", "mCover_path = " + mCover_path);
	
			ImageLoader.getInstance().displayImage("file://" + mCover_path,
					click_set_cover);
		}
	}

	/**
	 * Locks or unlocks all inputs together: it is called with false when publishing starts, and
	 * with true after failures or after the server result.
	 */
	private void setEnable(boolean enable) {
		click_set_cover.setEnabled(enable);
		describe_tx.setEnabled(enable);
		save_draft.setEnabled(enable);
		publish_btn.setEnabled(enable);
		back.setEnabled(enable);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is blocked while transcoding and uploading are in progress, and passes through
		// otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK && isCoding) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View arg0) {
		if (!CommonUtils.isFastClick()) {
			int id = arg0.getId();
			switch (id) {
			// The draft copy runs off the main thread, and message 5 brings control back to hide
			// the dialog, show a toast and finish.
			case R.id.save_draft:
				showProgress("", "保存中,请稍后.....");
				new Thread(new Runnable() {
					@Override
					public void run() {
						String filePath = FileUtils.getSDPath();
						if(filePath!=null){
							File dir = new File(filePath + "/Casting/Draft");
							if(!dir.exists()){
								dir.mkdir();
							}
							// Names the copy "draft" plus milliseconds; if there is no SD path,
							// filePath stays null and copyFile fails inside its own catch.
							filePath = dir + "/draft" + System.currentTimeMillis() + ".mp4";
						}
						copyFile(mVedio_filePath, filePath);
						DraftData draftInfo = new DraftData();
						draftInfo.setCoverPicture(mCover_path + "");
						draftInfo.setPlotID(PlotID);
						// The draft's local video path is stored in the QqVideoUrl field.
						draftInfo.setQqVideoUrl(filePath);
						draftInfo.setSrcFile(srcFile);
						draftInfo.setPlotTitle(PlotTitle);
						draftInfo.setLableName(LableName);
						draftInfo.setMusicFile(MusicFile);
						addNote(draftInfo);
						mHander.sendEmptyMessage(5);
					}
				}).start();
				break;
			case R.id.publish_btn:
				
				 // Checks run in order: login first, then that the recording exists, then that any
				 // music file exists; a missing file finishes the screen.
				 if (application.getIsFirstLogin()) {
				 Intent intent2 = new Intent();
				 intent2.setClass(ReleaseActivity.this, Login_Dialog.class);
				 startActivity(intent2);
				
				 } else
				if(!FileUtils.isFileExists(application.getmReCordPath())){
					L.toast_L(this, "视频被删除,请重新录制~");
					finish();
				}else{
					if(MusicFile != null && MusicFile.length()>0 && !FileUtils.isFileExists(MusicFile)){
						L.toast_L(this, "声音文件被删除,请重新录制~");
						finish();
					}else{
						if(application.getqCloudSign() == null || application.getqCloudSign().length() == 0)
						{
							// 首先对空间进行授权签名（视频空间）
							String Expired = "5184000";
							String BucketName = "casting";
							getCalSignature(Expired, BucketName);
						}
						// The UI is locked and the timer started before the service is bound, so
						// progress shows while the service starts.
						isCoding = true;
						setEnable(false);
						startTimerGetUpdateImage();
						mCrop_filePath = FileUtils.getSDPath();
						if (mCrop_filePath != null) {
							File dir = new File(mCrop_filePath + "/Casting/Coded");
							if (!dir.exists()) {
								dir.mkdir();
							}
							mCrop_filePath = dir + "/end"
									+ System.currentTimeMillis() + ".mp4";
						}
						// Transcoding begins only in onServiceConnected; completion arrives later
						// through ActivityReceiver.
						bindMyService();
					}
				 }
					
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Connects with the DensityUtil credentials only when not already connected. If connecting
	 * throws IllegalStateException, the inputs are re-enabled, but the upload call below still
	 * runs.
	 */
	private void SendToFTP(String filePath) {
		try {
			if (!ftp_image.IsConnect()) {
				ftp_image.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port,
						DensityUtil.FTP_IMAGE_User, DensityUtil.FTP_IMAGE_Pwd);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			setEnable(true);
		}
		ftp_image.UpLoadFile(filePath);
	}

	/**
	 * Logs FTP upload success and ignores every other code.
	 */
	private Handler mHand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FTP_UPLOADFILE_SUCCESS:
				L.v("FTP_UPLOADFILE_SUCCESS");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 开始定时器
	 */
	private void startTimerGetUpdateImage() {
		if (null == mTimer) {
			mTimer = new Timer();
		}
		if (null == mTimerTask) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					float pec = pec_codes;
					pec_codes += 50000 / VideoLen;
					if(pec_codes > 50){
						stopTimerGetUpdateImage();
					}
					pec = (float) (pec*0.01);
					L.v("iamge chu pec = " + pec);
					Message message = new Message();
					message.what = UPLOAD_CODED_PEC;
					message.obj = pec;
					mHander.sendMessage(message);
				}
			};
		}

		// Starts after 50 ms and runs every 1000 ms.
		if (mTimer != null && mTimerTask != null) {
			// 延迟50毫秒，每隔1000毫秒执行一次run方法
			mTimer.schedule(mTimerTask, 0 + 50, 1000);
		}
	}

	/**
	 * 停止定时器
	 */
	private void stopTimerGetUpdateImage() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Simulated transcoding percentage, about 0 to 55; upload progress also draws it as the second
	 * bar value.
	 */
	float pec_codes = 0;
	/**
	 * Main-thread handler through which the receiver, the timer, the upload listener and the draft
	 * thread deliver their results.
	 */
	Handler mHander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_SEND_PEC://上传百分比
				float pce =  (Float)msg.obj;
				release_progress.setCurrentState(State.START);
				release_progress.setCurrentPercent2(pce,(float)(pec_codes*0.01));
				// obj is a Float fraction, so 0.37 becomes 37 and the button reads the release
				// text followed by "37%".
				int p = (int)(100*pce);
				publish_btn.setText(getResources().getString(R.string.release_vedio)+ "  "+p+"%");
				break;
			case UPLOAD_SUCCESS://上传完成
				release_progress.setCurrentState(State.PAUSE);
				String url = (String)msg.obj;
				// The "UserVideo" action attaches the URL to the user profile; any other or
				// missing action publishes a video post.
				if (Action != null && Action.equals("UserVideo")) {
					UpdateUserVideo(url);
				} else {
					Release_Video(url);
				}
				break;
			case CODED_SUCCESS://转码完成
				// Order matters: stop the service and the simulated progress first, then upload
				// the cover, then upload the transcoded file from mCrop_filePath.
				unBindMyService();
				stopTimerGetUpdateImage();
				SendToFTP(mCover_path);
				upload_Video(new File(mCrop_filePath));
				break;
			case UPLOAD_CODED_PEC://转码百分比
				float pec =  (Float)msg.obj;
				L.v("UPLOAD_CODED_PEC = "+pec);
				release_progress.setCurrentState(State.START);
				release_progress.setCurrentPercent(pec);
				publish_btn.setText(""+getResources().getString(R.string.release_vedio2));
				break;
			case 5:
				hideProgress();
				L.toast_L(ReleaseActivity.this, "保存成功~");
				finish();
				break;
			default:
				break;
			}
		};
	};
	MYFFmepg iService = null;
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iService = MYFFmepg.Stub.asInterface(service);
			int rett = 0;
			try {
				if(MusicFile != null && MusicFile.length()>0){
					rett = iService.startFFmpeg(application.getmReCordPath(), mCrop_filePath, MusicFile, srcFile, 10);
				}else
					rett = iService.startFFmpeg(application.getmReCordPath(), mCrop_filePath, "", "", 0);
			} catch (RemoteException e) {
				L.e("调用出错！");
				e.printStackTrace();
			}
			L.e("返回数值为：" + rett);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; iService is left as it was.
			L.i("释放Service");
		}
	};

	/**
	 * Uploads the transcoded file, or, if it is missing, re-enables the inputs and shows a toast.
	 * The title is a fixed URL-encoded string, the description is fixed, and sensitivity checking
	 * is off.
	 */
	private void upload_Video(final File file) {
		if(file!=null&&file.exists()){
			publish_btn.setText(getResources().getString(R.string.release_vedio)+ "  0%");
			UploadManager videoUploadMgr = new UploadManager(this, "YOUR_APP_ID", Const.FileType.Video, null);
	
			// 初始化视频参数
			VideoAttr videoAttr = new VideoAttr();
			
			String title = "";
			try {
				title = URLEncoder.encode("你好阳关", "UTF-8");
			} catch (Exception e) {
			}
			videoAttr.title = title;// 视频名称
			videoAttr.desc = "视频描述";
			videoAttr.isCheck = false;// 是否开启敏感检测
	
			// 文件存放路径
			String srcFilePath = file.getAbsolutePath();
			// mCurPath is "/", so "end123.mp4" gets the destination "/end123.mp4", which is also
			// kept as QqFileID.
			String destFilePath = getCurPath() + file.getName();
			QqFileID = destFilePath;
			L.v("QqFileID ======================================= " + QqFileID);
			VideoUploadTask task = new VideoUploadTask("casting",
					srcFilePath, destFilePath, "", videoAttr,
					new IUploadTaskListener() {
						// 上传成功
						@Override
						public void onUploadSucceed(FileInfo result) {
							Log.i("Demo", "upload succeed: " + result.url);
							videoUrl = "" + result.url;
	
							Message msg = new Message();
							msg.what = UPLOAD_SUCCESS;
							msg.obj = videoUrl;
							mHander.sendMessage(msg);
						}
	
						// 上传失败
						@Override
						public void onUploadFailed(final int errorCode,
								final String errorMsg) {
							Log.i("Demo", "上传结果:失败! ret:" + errorCode + " msg:"
									+ errorMsg);
							L.toast_L(ReleaseActivity.this, "视频上传失败,请重试~");
							release_progress.init_view();
							publish_btn.setText("发布");
							setEnable(true);
						}
	
						// 进度更新
						@Override
						public void onUploadProgress(final long totalSize,final long sendSize) {
							// Converts bytes to a percent, then to a fraction: 30 of 120 sent
							// gives 25, posted as 0.25.
							long p = (long) (100 * sendSize / (totalSize * 1.0f));
							Log.i("Demo", "上传进度: " + p + "%");
							
							float pce = (float)(p*0.01);
							Message msg = new Message();
							msg.what = UPLOAD_SEND_PEC;
							msg.obj = pce;
							mHander.sendMessage(msg);
						}
	
						// 任务状态改变
						@Override
						public void onUploadStateChange(ITask.TaskState state) {
						}
					});
			// Uses the signature cached by getCalSignature.
			task.setAuth(application.getqCloudSign());
			videoUploadMgr.upload(task);
		}else{

			setEnable(true);
			Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the uploaded URL as QqVideoUrl to UpdateUserInfo; success is handled by getResult, the
	 * same as a video release.
	 */
	private void UpdateUserVideo(final String url) {
		RequestParams params = new RequestParams();
		params.put("QqVideoUrl", "" + url);
		HttpUtil.post_http(application,"UpdateUserInfo",params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				isCoding = false;
				L.toast_L(ReleaseActivity.this, getString(R.string.err_network));
				release_progress.init_view();
				publish_btn.setText("发布");
				setEnable(true);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.v("resTra", "rec = " + new String(arg2));
				getResult(new String(arg2), 0);
				isCoding = false;
			}
		});
	}

	/**
	 * Returns the directory part of mCurPath, ending in '/'. For example, "/a/" stays "/a/",
	 * "/a/b.mp4" gives "/a/", and an empty value or one without '/' gives the root.
	 */
	private String getCurPath() {
		String curPath;
		if (TextUtils.isEmpty(mCurPath)) {
			curPath = getRootPath();
		} else {
			int lastPos = mCurPath.length() - 1;
			if (mCurPath.charAt(lastPos) == '/') {
				curPath = mCurPath;
			} else {
				lastPos = mCurPath.lastIndexOf("/");
				curPath = (lastPos < 0) ? getRootPath() : mCurPath.substring(0,
						lastPos + 1);
			}
		}

		return curPath;
	}

	private String getRootPath() {
		return "/";
	}

	/**
	 * On Result "0", reads VideoID from the nested Info JSON and opens ShareActivity with it and
	 * the cover file name. On "-1", it just finishes; any other result stays on screen. A reply
	 * that cannot be parsed still opens ShareActivity, without a VideoID. The inputs are
	 * re-enabled in every case.
	 */
	public void getResult(String result, int flag) {
		L.v("result = " + result);
		JSONObject jsonObject;
		Intent tent = null;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				publish_btn.setText(""+getResources().getString(R.string.release_vediook));
				String VideoID = new JSONObject(jsonObject.getString("Info"))
						.getString("VideoID");
				tent = new Intent();
				tent.putExtra("VideoID", VideoID);
				tent.putExtra("Cover_path", FileUtils.getNameByPath(mCover_path));
				tent.setClass(ReleaseActivity.this, ShareActivity.class);
				startActivity(tent);
				finish();
			} else if (jsonObject.getString("Result").equals("-1")) {
				finish();
			}

			Log.v("resTra", "Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			tent = new Intent();
			tent.putExtra("Cover_path", FileUtils.getNameByPath(mCover_path));
			tent.setClass(ReleaseActivity.this, ShareActivity.class);
			startActivity(tent);
			finish();
			e.printStackTrace();
		}
		setEnable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == 10) {
			// A returned cover replaces the current one and is shown again from the local file.
			mCover_path = data.getStringExtra("CoverPath");
			ImageLoader.getInstance().displayImage("file://" + mCover_path,
					click_set_cover);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setCurPath(String path) {
		mCurPath = path;
	}

	/**
	 * Puts the current path at the root so getCurPath returns "/".
	 */
	private void initialization() {
		mRootPath = getRootPath();
		setCurPath(getRootPath());
		Log.v("resTra", "init success");

	}

	
	/**
	 * Type, ID and PlotID are added only when non-empty. The cover is sent by file name alone,
	 * matching the file uploaded by SendToFTP, together with the description text, the upload URL
	 * and QqFileID.
	 */
	private void Release_Video(final String url) {
		RequestParams params = new RequestParams();
		if(!FileUtils.isNULL(ActivityType)){
			params.put("Type", ActivityType);
		}
		if (!FileUtils.isNULL(ActivityID)) {
			params.put("ID", ActivityID);
		}
		if (PlotID != null && PlotID.length() != 0) {
			params.put("PlotID", PlotID);
		}
		params.put("CoverPicture", FileUtils.getNameByPath(mCover_path));
		params.put("Detail", "" + describe_tx.getText().toString());
		params.put("QqVideoUrl", "" + url);
		L.v("QqFileID ============================================================ " + QqFileID);
		params.put("QqFileID", "" + QqFileID);
		HttpUtil.post_http(application,"ReleaseVideo",params,new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				isCoding = false;
				L.toast_L(ReleaseActivity.this, getString(R.string.err_network));
				release_progress.init_view();
				publish_btn.setText("发布");
				setEnable(true);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.v("resTra", "rec = " + new String(arg2));
				getResult(new String(arg2), 0);
				isCoding = false;
			}
		});

	}

	/**
	 * Starting the service before binding lets it run apart from the binding; the connection
	 * callback then starts ffmpeg.
	 */
	private void bindMyService() {
		Intent intent = new Intent(this, MyFFmpegService.class);
		startService(intent);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Stops the service with stopService, and any exception from stopping is swallowed.
	 */
	private void unBindMyService() {
		try {
			Intent intent = new Intent(this, MyFFmpegService.class);
			stopService(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
	
		}
	}
}
