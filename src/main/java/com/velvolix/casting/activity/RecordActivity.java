/*
 * Records a short video in parts while the record button is held, over a portrait camera preview.
 * Each press opens a MediaRecorder on the unlocked camera and writes a new part file. Each release
 * after at least one second adds a PartVideoData with cumulative start and end times, advances
 * ProgressView and redraws the time label. The import button doubles as a two-press delete of the
 * last part, driven by delFlag; the OK button, or the timer when the bar nears screen width, joins
 * the parts on a worker thread, then the Handler opens PreviewActivity on the main thread. The
 * camera opens in surfaceChanged, is released in surfaceDestroyed and onDestroy, and onPause
 * discards all parts.
 */
package com.velvolix.casting.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvolix.casting.R;
import com.velvolix.casting.data.PartVideoData;
import com.velvolix.casting.setactivity.LikedPlayActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.ProgressView;
import com.velvolix.casting.view.ProgressView.State;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends BaseActivity implements
		SurfaceHolder.Callback, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
		View.OnClickListener, View.OnTouchListener {

	private SurfaceView mSurfaceview;
	private ImageView mImage_menu, mImage_Rotation, mStart_Record;
	private SurfaceHolder mSurfaceHolder;
	private MediaRecorder mRecorder;
	private CamcorderProfile mProfile;
	/**
	 * Given to ProgressView as its full length in milliseconds; recording is ended by the timer's
	 * width check, not by comparing elapsed time with this value.
	 */
	private int RECORD_TIME_MAX = 30 * 1000; // 30s
	/**
	 * Time of the latest ACTION_DOWN; ACTION_UP compares against it to reject holds shorter than
	 * 1000 ms.
	 */
	private long lastClickTime;
	/**
	 * Opened in surfaceChanged or by the switch button, unlocked in start() for the recorder, and
	 * released and set to null in surfaceDestroyed and onDestroy.
	 */
	private Camera camera;
	Timer mTimer;
	TimerTask mTimerTask;
	private LinearLayout layout_bom;
	private TextView txt_playsrc;
	private ImageView img_playsrc, img_ok;
	private int cameraPosition = 1;// 1代表当前为后置摄像头，0代表当前为前置摄像头
	/**
	 * Flipped on every completed camera switch and reset to false only when surfaceChanged opens a
	 * camera; start() picks orientation hint 270 when true and 90 when false, and it is sent to
	 * PreviewActivity as isPreView.
	 */
	private boolean isChangeCamera = false;
	// 进度区
	private RelativeLayout lay_time;
	ProgressView progressView;
	/**
	 * One entry per kept part in recording order; the last entry is the one the delete button
	 * targets, and the list size decides between joining and using a single file.
	 */
	private List<PartVideoData> mReCordPath = new ArrayList<PartVideoData>();
	private String[] pathCover = new String[6];
	/**
	 * Set by start() to the SD path plus /Casting/ReCord; every file in it is deleted after a
	 * join, and by initRecord when more than one part exists.
	 */
	private String mReCordDirPath = "";
	/**
	 * Holds the current part's file while recording and, after recordOK, the final file handed to
	 * PreviewActivity.
	 */
	private String mReCordFilePath = "";
	private long startRecordTime = 0;// 最近一次开始录像的时间
	/**
	 * Moves to 1 on press, to 2 when a part is kept or a marked part is removed, to 3 after the
	 * first delete press, and back to 0 when the last part is removed or on onPause.
	 */
	private int delFlag = 0;//0初始化，1录像中，2可删除，3待确认删除
	private BaseApplication application;
	private String ActivityID = "";
	private String ActivityType = "";
	String LableName;
	private String Action;
	/**
	 * Screen width in pixels, read by the timer task to decide when the bar is full.
	 */
	private int pw = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record);
		application = (BaseApplication) getApplicationContext();
		// These extras are only stored here and forwarded to PreviewActivity.
		Intent tent = getIntent();
		ActivityID = tent.getStringExtra("ID");
		ActivityType = tent.getStringExtra("Type");
		LableName = tent.getStringExtra("LableName");
		Action = tent.getStringExtra("Action");
		initView();
		// The callback is registered now, but the camera is opened only when surfaceChanged
		// reports the surface size.
		mSurfaceHolder = mSurfaceview.getHolder();
		mSurfaceview.getHolder().addCallback(this);
		// Push-buffer type is needed for camera preview on older Android releases and ignored on
		// newer ones.
		mSurfaceview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the LikedPlayActivity picker that img_playsrc opens with request code 22;
		// result code 23 carries a chosen file path, which is sent to PreviewActivity with the
		// same extras as a recorded video. isPreView is true only when the extra is the string
		// "1"; a missing or other value gives false.
		if (requestCode == 22 && resultCode == 23) {
			boolean isPre = false;
			String path = data.getStringExtra("filePath");
			if (data.getStringExtra("isPreView") != null
					&& data.getStringExtra("isPreView").equals("1"))
				isPre = true;
			application.setmReCordPath(path);
			Intent tent2;
			tent2 = new Intent();
			tent2.setClass(RecordActivity.this, PreviewActivity.class);
			tent2.putExtra("isPreView", isPre);
			tent2.putExtra("filePath", path);
			tent2.putExtra("srtPath", "");
			tent2.putExtra("ID", ActivityID + "");
			tent2.putExtra("Type", ActivityType + "");
			tent2.putExtra("PlotID", "");
			tent2.putExtra("isCao", false);
			tent2.putExtra("PlotTitle", "");
			tent2.putExtra("LableName", "" + LableName);
			tent2.putExtra("musicPath", "");
			if (Action!=null&&Action.length()!=0)
				tent2.putExtra("Action", Action);
			startActivity(tent2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the views and sizes the preview and the bottom panel from the screen metrics.
	 */
	private void initView() {
		txt_playsrc = (TextView) findViewById(R.id.txt_playsrc);
		txt_playsrc.setOnClickListener(this);
		img_playsrc = (ImageView) findViewById(R.id.img_playsrc);
		img_ok = (ImageView) findViewById(R.id.img_ok);
		img_ok.setVisibility(View.GONE);
		img_playsrc.setOnClickListener(this);
		img_ok.setOnClickListener(this);
		lay_time = (RelativeLayout) findViewById(R.id.lay_time);
		mSurfaceview = (SurfaceView) findViewById(R.id.surview);
		mImage_menu = (ImageView) findViewById(R.id.car_del);
		mImage_Rotation = (ImageView) findViewById(R.id.image_Rotation);
		layout_bom = (LinearLayout) findViewById(R.id.layout_bom);
		mStart_Record = (ImageView) findViewById(R.id.start_record);
		mImage_menu.setOnClickListener(this);
		mStart_Record.setOnTouchListener(this);
		mImage_Rotation.setOnClickListener(this);
		progressView = (ProgressView) findViewById(R.id.progress_record);
		progressView.setTotalTime(RECORD_TIME_MAX);
		// 屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;
		pw = screenWidth;
		int result = 0;
		// Status bar height from the platform dimension; result stays 0 when that resource is not
		// found.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		// 预览区宽比例
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(screenWidth, screenWidth*640/480);
		// Preview height is width*640/480, a 4:3 portrait box; a 1080-pixel-wide screen gives
		// 1080*640/480 = 1440.
		mSurfaceview.setLayoutParams(lp2);
		// 底部区
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth,screenHeigh-DensityUtil.dip2px(this, 46)- result-screenWidth);
		lp.gravity = Gravity.BOTTOM;
		layout_bom.setLayoutParams(lp);
	}
	/**
	 * Shows a progress message, works out the final file on a new thread, and hands back to the
	 * Handler with what 2, so hiding the message and starting PreviewActivity happen on the main
	 * thread.
	 */
	private void recordOK(){
		showProgress("", getString(R.string.record_camera_progress_message));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only several parts are joined. A single part is used as recorded, through the
				// path of the one kept part.
				if (mReCordPath.size() > 1) {
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < mReCordPath.size(); i++) {
						list.add(mReCordPath.get(i).getFilePath());
					}
					if (list.size() > 0)
						mReCordFilePath = CommonUtils
								.CombineMp4(list);

					Log.v("resTra", "mReCordFilePath = " + mReCordFilePath);
					// Runs only after CombineMp4 has returned, so the parts are read before their
					// folder is emptied.
					FileUtils.delAllFile(mReCordDirPath);
				} else {
					mReCordFilePath = mReCordPath.get(0).getFilePath();
				}

				Log.v("resTra", "Combine suecc mReCordFilePath = " + mReCordFilePath);

				// The final path is stored on the application object as well as sent later as the
				// filePath extra.
				application.setmReCordPath(mReCordFilePath);

				Message msg=new Message();
				// obj 0 is the success code that case 2 of the Handler checks before opening the
				// preview.
				msg.obj=0;
				msg.what=2;
				myHandler.sendMessage(msg);
			}
		  }).start();
	}
	
	

	/**
	 * Dispatches the close, camera-switch, import/delete and OK buttons by view id.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.car_del:
			finish();
			break;
		case R.id.image_Rotation:
			// Scans the cameras for the first one facing away from cameraPosition; the old camera
			// is stopped and released before Camera.open, since a camera can be held by only one
			// client. The inner break leaves only the for loop, and when no camera faces the other
			// way nothing changes.
			Camera.CameraInfo cameraInfo =new Camera.CameraInfo() ;  
			int cameraCount = Camera.getNumberOfCameras();
			for ( int i = 0; i < cameraCount; i++ ) {   
			 Camera.getCameraInfo(i, cameraInfo);  
			 if ( cameraPosition == 1 ) {  
			 if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { 
				 camera.stopPreview();//停掉原来摄像头的预览  
	                camera.release();//释放资源  
	                camera = null;//取消原来摄像头  
	                camera = Camera.open(i);//打开当前选中的摄像头
	                try {
						camera.setPreviewDisplay(mSurfaceHolder);//通过surfaceview显示取景画面  
						Parameters parameters = camera.getParameters();
						// Preview size is kept at 640x480 to match the recorder's video size in
						// start().
						parameters.setPreviewSize(640, 480);
						camera.setParameters(parameters);
					} catch (IOException e) {
						e.printStackTrace();
					}
	                	camera.setDisplayOrientation(90);//90是之后的旋转角度
	                	camera.startPreview();//开始预览  
	                cameraPosition=0;
	                if(isChangeCamera)
						isChangeCamera=false;
					else
						isChangeCamera=true;
	                break;  
			  }  
			 } else {  
			  if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {  
				  camera.stopPreview();//停掉原来摄像头的预览  
		                camera.release();//释放资源  
		                camera = null;//取消原来摄像头  
		                camera = Camera.open(i);//打开当前选中的摄像头
		                try {
							camera.setPreviewDisplay(mSurfaceHolder);//通过surfaceview显示取景画面 
							Parameters parameters = camera.getParameters();
							parameters.setPreviewSize(640, 480);
							camera.setParameters(parameters);	
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(isChangeCamera)
							isChangeCamera=false;
						else
							isChangeCamera=true;
		                	camera.setDisplayOrientation(90);//90是之后的旋转角度
		                	camera.startPreview();//开始预览
		                cameraPosition=1;  
		                break;  
			  }  
			 }  
			}  

			break;
		// In state 0 this button imports a video; in state 2 the first press marks the last part;
		// in state 3 the second press removes it; in state 1 it does nothing.
		case R.id.img_playsrc:
			L.v("delFlag = "+delFlag);
			if(delFlag==0){
				Intent tent2 = new Intent();
				tent2.putExtra("titlename", false);
				tent2.putExtra("Action", "LoadVideo");
				tent2.setClass(this, LikedPlayActivity.class);
				// Request code 22 is what onActivityResult matches.
				startActivityForResult(tent2, 22);
			}else if(delFlag==2){
				L.v("mReCordPath.size() = "+mReCordPath.size());
				if (mReCordPath.size() > 0) {
					delFlag = 3;
					progressView.delPart(mReCordPath.get(mReCordPath.size() - 1));
				}else{
					// With no parts left in state 2, only the OK button is hidden.
					img_ok.setVisibility(View.GONE);
				}
			}else if(delFlag==3){
				delFlag = 2;
				L.v("b = mTime_PauseTime"+mTime_PauseTime);
				L.v("A = "+ mReCordPath.get(mReCordPath.size() - 1).getEndTime());
				L.v("C = "+ mReCordPath.get(mReCordPath.size() - 1).getStartTime());
				// Removes the last part's length (end minus start) from both totals. E.g. parts
				// 0–2500 and 2500–6000 ms: 3500 is subtracted, so mTime_PauseTime and sTime both
				// become 2500 and the next part starts there.
				mTime_PauseTime =mTime_PauseTime-(int)( mReCordPath.get(mReCordPath.size() - 1)
                        .getEndTime()-mReCordPath.get(mReCordPath.size() - 1)
						.getStartTime());
				sTime = sTime-(mReCordPath.get(mReCordPath.size() - 1)
                        .getEndTime()-mReCordPath.get(mReCordPath.size() - 1)
                        .getStartTime());
				L.v("del = mTime_PauseTime  = "+mTime_PauseTime);
				mReCordPath.remove(mReCordPath.size() - 1);
				progressView.removeDelPart();
				// The label is redrawn at the bar's new left padding, and left out when the total
				// drops to 0.
				float t = progressView.getPadLeft();
				lay_time.removeAllViews();
				if (mTime_PauseTime != 0)
					lay_time.addView(getTimeView(t, mTime_PauseTime));
				// Removing the last part puts the screen back to its initial state 0 with the
				// import button.
				if (mReCordPath.size() == 0) {
					lay_time.removeAllViews();
					delFlag = 0; 
					progressView.setViewInit();
					mImage_Rotation.setVisibility(View.VISIBLE);
					img_ok.setVisibility(View.GONE);
					img_playsrc.setBackgroundResource(R.drawable.selector_voice_import);
					img_playsrc.setVisibility(View.VISIBLE);
					txt_playsrc.setVisibility(View.VISIBLE);
					mTime_PauseTime = 0;
				}
			}

			
			break;
		case R.id.img_ok:
			recordOK();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onInfo(MediaRecorder arg0, int arg1, int arg2) {

	}

	/**
	 * Resets only the recorder that reported the error and logs any exception; mRecorder still
	 * refers to it, so a later stopReCard releases it.
	 */
	@Override
	public void onError(MediaRecorder mr, int arg1, int arg2) {
		L.v("onError = 1 = " + arg1+"arg2 = "+ arg2);
		if (mr != null) {
			try {
				mr.reset();
			} catch (IllegalStateException e) {
				Log.w("resTra", "stopRecord", e);
			} catch (Exception e) {
				Log.w("resTra", "stopRecord", e);
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Opens the first back-facing camera unless one is open already, and sets the flags back to
		// it (cameraPosition 1).
		if (camera == null) {
			camera = Camera.open();
			cameraPosition = 1;
			isChangeCamera = false;
		}
		try {
			// Any failure in this block releases and clears the camera and returns without
			// starting the preview, so the next surfaceChanged opens it again.
			Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(640, 480);
			camera.setParameters(parameters);
			holder.setFixedSize(width, height);
			
			camera.setPreviewDisplay(holder);
			
			if (!isChange) {

				isChange = true;

			}

		} catch (Exception e) {
			Log.v("resTra", "e = " + e.toString());
			if (camera != null) {
				camera.release();
				camera = null;
			}
			return;
		}
		// Rotated 90 degrees for portrait, and started only after parameters and display are set.
		camera.setDisplayOrientation(90);
		camera.startPreview();
		this.mSurfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Releases recorder and camera as soon as the surface is gone; camera is null afterwards,
		// so the next surfaceChanged reopens it.
		mSurfaceview = null;
		mSurfaceHolder = null;
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}

	}

	/**
	 * Releases the recorder without a separate stop call and clears the field, so a null mRecorder
	 * means no part is being recorded and a second call does nothing.
	 */
	private void stopReCard() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Pauses the progress view, then releases like surfaceDestroyed; both null-check and clear the
	 * fields, so whichever runs second finds nothing left to release.
	 */
	@Override
	protected void onDestroy() {

		progressView.setCurrentState(State.PAUSE);
		mSurfaceview = null;
		// 清空Holder
		mSurfaceHolder = null;
		// 释放MediaRecorder
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		// 关闭摄像头并释放资源
		if (camera != null) {
			camera.release();
			camera = null;
		}

		super.onDestroy();
	}

	/**
	 * Timestamp for part file names; hh is the 12-hour hour, and names change only once per
	 * second.
	 */
	public static String getDate() {
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		String date = sdf.format(ca.getTimeInMillis());
		// 返回一个String类型格式的时间
		return date;

	}

	/**
	 * Starts one part. Any exception is logged and false returned, so the caller does not treat
	 * the press as started.
	 */
	public boolean start() {// 开始录制
		try {

			// The camera is unlocked before setCamera so MediaRecorder can use it, and the sources
			// below are set before the profile or output format, following MediaRecorder's
			// required order.
			camera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.reset();
			if (camera != null)
				mRecorder.setCamera(camera);
			mRecorder.setOnErrorListener(this);
			
			mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 低版本系统使用预设配置
			if (CommonUtils.getAndroidOSVersion() < 8) {
				// When CommonUtils.getAndroidOSVersion() is below 8 a preset high-quality profile
				// supplies format and encoders; otherwise MPEG-4 with H.264 video and AMR-NB audio
				// is set explicitly.
				CamcorderProfile targetProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
				mRecorder.setProfile(targetProfile);
			}
			else {

				// 设置视频记录的输出格式
				mRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				// 设置视频记录的编码格式
				mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				// 设置音频记录的编码格式
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			}
			// 270 after an odd number of camera switches, 90 otherwise.
			if (isChangeCamera){
				mRecorder.setOrientationHint(270);
			}else{
				mRecorder.setOrientationHint(90);
			}
			
			mRecorder.setVideoSize(640, 480);
			// 5242880 bits per second is 5×1024×1024; size, bit rate and frame rate are set after
			// the output format and before prepare.
			mRecorder.setVideoEncodingBitRate(5242880);
			mRecorder.setVideoFrameRate(30);
			// 设置录像文件的保存位置
			mReCordDirPath = FileUtils.getSDPath();
			if (mReCordDirPath != null) {
				// mkdir creates only the last folder level.
				File dir = new File(mReCordDirPath + "/Casting/ReCord");
				if (!dir.exists())
					dir.mkdir(); // 创建文件夹
				mReCordDirPath = mReCordDirPath + "/Casting/ReCord";
				// Each part gets its own file named part plus the timestamp; if getSDPath returns
				// null, the previous file path is reused.
				mReCordFilePath = dir + "/part" + getDate() + ".mp4";
			}
			Log.v("resTra", "mReCordFilePath = " + mReCordFilePath);
			mRecorder.setOutputFile(mReCordFilePath);
			mRecorder.prepare();// 预准备
			// Start failures return false here; errors in setup or prepare fall to the outer
			// catch, which also returns false. In both cases mRecorder stays set until stopReCard
			// releases it.
			try {
				mRecorder.start(); // 开始录制
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return false;
			} catch (RuntimeException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Press begins a part and release ends it; returning true consumes every event, so ACTION_UP
	 * reaches this view after ACTION_DOWN.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		int id = arg0.getId();
		switch (id) {
		case R.id.start_record:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				L.e("ACTION_DOWN");
				// what 1 switches the button to its pressed image through the Handler.
				myHandler.sendEmptyMessage(1);
				// 开始录屏
				mImage_Rotation.setVisibility(View.GONE);
				progressView.setCurrentState(State.START);
				startRecordTime = System.currentTimeMillis();
				delFlag = 1;
				img_playsrc.setVisibility(View.GONE);
				img_ok.setVisibility(View.GONE);
				txt_playsrc.setVisibility(View.GONE);
				// startOK records whether this press really started a recorder; only then does
				// release keep a part.
				startOK = start();
				startTimer();

				lastClickTime = System.currentTimeMillis();
			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				// 更新进度条,调用停止方法 停止录屏
				stopTimer();
				
				myHandler.sendEmptyMessage(0);
				// A hold under 1000 ms keeps nothing: the recorder is released, and the buttons
				// come back according to whether any part exists.
				if (System.currentTimeMillis() - lastClickTime < 1* 1000) {
					L.toast_S(this, "录像时间太短了,请重试~");
					img_playsrc.setVisibility(View.VISIBLE);
					if (mReCordPath.size() > 0) {
						img_ok.setVisibility(View.VISIBLE);
					}
					if(mReCordPath.size()==0){
						txt_playsrc.setVisibility(View.VISIBLE);
						mImage_Rotation.setVisibility(View.VISIBLE);
					}
					
					progressView.setCurrentState(State.PAUSE);
					stopReCard();
					return true;
				}
				L.e("ACTION_UP");
				if (startOK) {
					startOK = false;
					stopReCard();

					// Adds the held time to the total. E.g. total 2500, pressed at 10000 and
					// released at 13500: total becomes 6000, the part is stored as 2500–6000, and
					// sTime moves to 6000.
					mTime_PauseTime += (System.currentTimeMillis() - startRecordTime);
					delFlag = 2;

					progressView.putProgressList(mTime_PauseTime);
					L.e("PauseTime = "+mTime_PauseTime);
					// Left padding is read after the new total reaches the progress view and is
					// used as the label's margin.
					float t = progressView.getPadLeft();
					progressView.setCurrentState(State.PAUSE);
					lay_time.removeAllViews();
					lay_time.addView(getTimeView(t, mTime_PauseTime));
					PartVideoData p = new PartVideoData();
					p.setEndTime(mTime_PauseTime);
					p.setStartTime(sTime);
					p.setIndex(t_index);
					p.setFilePath(mReCordFilePath);
					mReCordPath.add(p);
					L.e("sTime = "+sTime);
					// t_index numbers kept parts from 0; deleting a part does not decrease it.
					t_index++;
					sTime = mTime_PauseTime;

					img_playsrc.setBackgroundResource(R.drawable.video_record_icon_close);
					img_playsrc.setVisibility(View.VISIBLE);
					img_ok.setVisibility(View.VISIBLE);
				}

			}
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Replaces any running timer with a fresh one that checks the bar every 500 ms after an
	 * initial 500 ms, on the Timer's own thread.
	 */
	private void startTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer == null)
			mTimer = new Timer();
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// 进度条接近屏幕宽度时结束录制
					if (progressView.getNowLen() >= pw - 20)
					{
						// With a 1080-pixel screen this fires once the bar reaches 1060; what 13
						// moves the end of recording to the main thread.
						progressView.setViewInit();
						myHandler.sendEmptyMessage(13);
					}
				}
			};
		}
		if (mTimer == null || mTimerTask == null) {
			return;
		}
		mTimer.schedule(mTimerTask, 500, 500);
	}

	/**
	 * Called on release and by Handler case 13, so the width check stops firing once a part ends.
	 */
	private void stopTimer() {
		// 释放Timer、TimerTask
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Builds the total-time label in seconds with one decimal: 6000 ms shows as "6.0秒"; padleft is
	 * truncated to whole pixels for the margin.
	 */
	private View getTimeView(float padleft, int pausetime) {
		L.e("padleft = "+padleft);
		TextView txt_time = new TextView(this);
		String t = String.format("%.1f秒", pausetime / 1000.0f);
		txt_time.setText(t);
		txt_time.setTextColor(Color.WHITE);
		txt_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int l=(int) padleft;
		lp.setMargins(l, 0, 0, 0);
		txt_time.setLayoutParams(lp);
		return txt_time;
	}

	// 初始化录屏活动
	private void initRecord() {
		// Discards all parts: releases the recorder, deletes the part folder when more than one
		// part exists, and resets the list, counters, progress view and buttons to state 0.
		stopReCard();// 停止录屏活动
		if (mReCordPath.size() > 1) {
			FileUtils.delAllFile(mReCordDirPath);
		}
		mImage_Rotation.setVisibility(View.VISIBLE);
		mTime_PauseTime = 0;
		lay_time.removeAllViews();
		progressView.setViewInit();
		img_playsrc.setVisibility(View.VISIBLE);
		txt_playsrc.setVisibility(View.VISIBLE);
		img_playsrc.setBackgroundResource(R.drawable.selector_voice_import);
		img_ok.setVisibility(View.GONE);
		mReCordPath.clear();
		delFlag = 0;
		 t_index = 0;
		 sTime = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		L.v("onPause");
		// Leaving the screen drops any parts, so returning starts a new recording.
		initRecord();
		
	}
	/**
	 * Created on the main thread with the activity, so every message runs there: 0 and 1 swap the
	 * record button image, 2 follows a join, and 13 ends recording at the width limit.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mStart_Record.setImageResource(R.drawable.video_record_icon_creation_normal);
				break;
			case 1:
				mStart_Record.setImageResource(R.drawable.video_record_icon_creation_pressed);
				break;
			case 2:
				int ret=(Integer)msg.obj;
				progressView.setViewInit();
				hideProgress();
				if(ret==0){//成功
					Intent tent2 = new Intent();
					tent2.setClass(RecordActivity.this, PreviewActivity.class);
					L.v("isChangeCamera = " + isChangeCamera);
					// The camera-switch flag is what PreviewActivity receives as isPreView.
					tent2.putExtra("isPreView", isChangeCamera);
					tent2.putExtra("filePath",mReCordFilePath );
					tent2.putExtra("srtPath", "");
					tent2.putExtra("ID", ActivityID + "");
					tent2.putExtra("Type", ActivityType + "");
					tent2.putExtra("PlotID", "");
					tent2.putExtra("isCao", false);
					tent2.putExtra("PlotTitle", "");
					tent2.putExtra("LableName", "" + LableName);
					tent2.putExtra("musicPath", "");
					if (Action!=null&&Action.length()!=0)
						tent2.putExtra("Action", Action);
					startActivity(tent2);
				}
				break;
			case 13:
                // Ends the current part like a release, but adds a PartVideoData holding only its
                // path, with no times or progress update, then joins all parts.
                stopTimer();
                
                startOK = false;
                stopReCard();
                PartVideoData p = new PartVideoData();
                p.setFilePath(mReCordFilePath);
                mReCordPath.add(p);
                recordOK();
				break;
			}
		}

	};
	/**
	 * Set true in surfaceChanged once the camera is set up.
	 */
	boolean isChange = false;
	/**
	 * Cumulative milliseconds where the next part starts, equal to the end of the last kept part;
	 * reset by initRecord.
	 */
	long sTime = 0;
	int t_index = 0;
	/**
	 * Total milliseconds of all kept parts, also the end time stored in each new part.
	 */
	private int mTime_PauseTime = 0;

	private boolean startOK = false;

	private int time_times = 0;

	private int send_index = 30;

}
