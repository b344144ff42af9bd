/*
 * Runs a record-along screen: it loads a horizontal strip of plots from the server page by page,
 * fetches each plot's voice track and subtitle file into local folders when they are missing, then
 * plays the track through a MediaPlayer while the subtitle lines scroll in a ListView. A take
 * begins after a three-second countdown on the Handler. It records camera and microphone into MP4
 * segments while the track plays from the last pause point, and each resume opens a new segment.
 * When the track ends during recording, multiple segments are combined and a bound transcoding
 * service receives the recording, output and music paths. Its broadcast result opens the preview
 * screen. The main-thread Handler is where the subtitle thread, the download callbacks and the
 * receiver meet, and shared flags such as isRecording, isStartRecord and srtLine carry the state
 * between them.
 */
package com.velvolix.casting.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.data.GetPlotGroupData;
import com.velvolix.casting.data.GetPlotListData;
import com.velvolix.casting.data.SRT;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.myreceiver.MYFFmepg;
import com.velvolix.casting.myreceiver.MyFFmpegService;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.ProgressView;
import com.velvolix.casting.view.ProgressView.State;
import com.velvolix.casting.view.RoundImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own surface callback, recorder listener, click listener and player
 * completion listener, so one instance ties the camera surface, the recorder, the buttons and the
 * music player together.
 */
@SuppressLint("NewApi")
public class PlayActivity extends BaseActivity implements Callback, OnErrorListener, OnInfoListener, OnClickListener, OnCompletionListener {
	public static final int MAX_HEIGHT = 200;
	public static final int MAX_WIDTH = 200;
	/**
	 * Registered in onCreate for the transcode-finished action and unregistered in onDestroy.
	 */
	private ActivityReceiver acReceiver;
	private ImageView mStart_Record;
	private TextView txt_countdown;
	private SurfaceHolder mSurfaceHolder;
	private MediaRecorder mRecorder;
	private SurfaceView mSurfaceview;
	/**
	 * Counts plots inserted at the front of mListPlot by show_plot. OnClickPlot subtracts it when
	 * built and adds it back on click, so each strip view keeps pointing at its own entry after
	 * insertions. For example, a view built at position 3 with play_index 0 stores 3; after one
	 * insertion play_index is 1 and the click resolves to 4, the entry's new index.
	 */
	private int play_index = 0;
	/**
	 * Message codes for myHandler. Cases 2 (transcode result) and 3 (stop after the track ends)
	 * are written as literals in the switch below.
	 */
	private final int HANDLE_INVALIDATE_PROGRESS = 0, HANDLE_STOP_RECORD = 1, GET_SRT_MESSAGE = 5, UPDATE_SHOW_SRT = 4, START_RECORD = 1;
	/**
	 * True only while a MediaRecorder segment is running. It makes Back be swallowed and decides
	 * whether the record button pauses or starts.
	 */
	private boolean isRecording = false;
	private String PlotTitle = "";
	private CamcorderProfile mProfile;
	/**
	 * 1 for the back camera and 0 for the front camera. surfaceChanged resets it to 1, and the
	 * rotation button flips it.
	 */
	private int cameraPosition = 1;
	/**
	 * Cues keyed 0, 1, 2… in file order by parseSrt. The adapter uses the key as the row position,
	 * and showSRT compares it with srtLine.
	 */
	private TreeMap<Integer, SRT> srt_map = new TreeMap<Integer, SRT>();
	private int countdown = 3;
	private MediaPlayer player;
	private ProgressView progressView;
	private Camera camera;
	private ImageView mImage_Rotation, mImage_menu;
	private FrameLayout frame_pro;
	private LinearLayout layout_plot;
	private Context context;
	private BaseApplication application;
	private ListView list_viewlrc;
	private int RECORD_TIME_MAX = 6 * 1000;
	private int duration = 0;
	private LinearLayout layout_bom;
	private RelativeLayout title_top;
	/**
	 * mReCordFilePath is the current segment and is replaced by the combined file when there are
	 * several segments. mMp4FilePath is the transcoder output, and the other two are the local
	 * music and subtitle files of the chosen plot.
	 */
	private String mReCordFilePath = "", mMp4FilePath = "", mMusic_filePath = "", mSrt_filePath = "";
	/**
	 * Toggled on every successful camera switch. Starting from the back camera, an odd number of
	 * switches makes it true, which selects the 270 degree orientation hint and is passed to the
	 * preview screen as isPreView.
	 */
	private boolean isChangeCamera = false;
	/**
	 * Segment files of the current take in recording order. start adds one per resume, a failed
	 * start removes it again, and initRecord empties the list without touching the files.
	 */
	private List<String> mReCordPath = new ArrayList<String>();;
	private String mReCordDirPath = "";
	HorizontalScrollView hlayout_voicesrc;
	private String ActivityID = "", ActivityType = "";
	Animation hyperspaceJumpAnimation;
	/**
	 * Set from the Action extra. The first successful plot page then opens the plot described by
	 * the intent extras.
	 */
	private boolean isGoMusic = false;
	/**
	 * Next page to request. It grows only when a page returns items, so it equals 2 right after
	 * the first non-empty page.
	 */
	private int PageIndex = 1;
	private List<GetPlotListData> mListPlot = new ArrayList<GetPlotListData>();
	private List<GetPlotGroupData> mListGroup = new ArrayList<GetPlotGroupData>();
	private String LableName;
	private String[] pathCover = new String[6];
	protected String PlotID = "";
	DisplayImageOptions options;
	private boolean goPre = false;
	/**
	 * True from the end of the countdown until initRecord or close. While it is set, taps on plots
	 * in the strip are ignored.
	 */
	private boolean isStartReCording = false;
	private Thread th_play;
	private boolean isShowMenu = false;
	/**
	 * Track position in milliseconds where the last segment was paused. start seeks the player
	 * there so the music resumes in step with the new segment.
	 */
	private int recordLocal = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread. Background threads and HTTP callbacks therefore reach the views only through these
	 * messages.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_INVALIDATE_PROGRESS:
				Log.v("resTra", msg.what + "");
				Intent tent = new Intent();
				tent.setClass(PlayActivity.this, PreviewActivity.class);
				startActivity(tent);
				break;
			// 每秒更新CountDown
			case START_RECORD:
				// Each tick shows the number and then decrements it. The first tick comes at once,
				// later ticks one second apart, so 3, 2, 1 and 0 are shown and the take starts on
				// the tick that brings the count to -1.
				txt_countdown.setText(countdown + "");
				countdown--;
				if (title_top.getVisibility() == View.VISIBLE) {
					title_top.setVisibility(View.GONE);
				}
				// The count is reset to 3 for the next take. Recording begins only if the selected
				// plot's marker is still visible.
				if (countdown == -1) {
					countdown = 3;
					if (image_play.getVisibility() == View.VISIBLE) {
						txt_countdown.setVisibility(View.GONE);
						mStart_Record.setEnabled(true);
						// isStartRecord marks a whole take in progress rather than one segment. It
						// lets the subtitle thread advance lines and turns the voice button into a
						// cancel.
						isStartRecord = true;
						// Cleared before start(), because start only opens a segment when
						// isRecording is false and otherwise stops.
						isRecording = false;
						img_playsrc.setBackgroundResource(R.drawable.login_icon_close);
						txt_playsrc.setVisibility(View.GONE);
						progressView.setCurrentState(State.START);
						ThreadAlive = true;
						// A Thread can be started once. The check keeps later takes from starting
						// it again, since its loop keeps running until onDestroy clears
						// ThreadAlive.
						if (!mThead_srt.isAlive()) {
							mThead_srt.start();
						}
						start();

						isStartReCording = true;
					}
				} else {
					myHandler.sendEmptyMessageDelayed(START_RECORD, 1000);
				}
				break;
			// 转码完成后显示预览界面
			case 2:
				// Transcode result forwarded by ActivityReceiver. The service is unbound and
				// stopped first. Only ret 0 resets the take and opens the preview with the output,
				// subtitle and music paths; any other value just hides the progress.
				unBindMyService();
				// A boxed Integer put there by ActivityReceiver.
				int ret = (Integer) msg.obj;
				progressView.setViewInit();
				hideProgress();
				if (ret == 0) {
					initRecord();
					goPre = true;
					Intent tent2 = new Intent();
					tent2.setClass(PlayActivity.this, PreviewActivity.class);
					tent2.putExtra("filePath", mMp4FilePath);
					tent2.putExtra("srtPath", mSrt_filePath);
					tent2.putExtra("musicPath", mMusic_filePath);
					tent2.putExtra("ID", ActivityID);
					tent2.putExtra("Type", ActivityType);
					tent2.putExtra("PlotID", PlotID);
					tent2.putExtra("isCao", false);
					tent2.putExtra("PlotTitle", PlotTitle);
					tent2.putExtra("LableName", LableName);
					// isPreView carries isChangeCamera, which is true when the front camera was in
					// use.
					tent2.putExtra("isPreView", isChangeCamera);
					startActivity(tent2);
				}
				break;
			// 音乐播放完毕，停止录制并开始转码
			case 3:
				// Case 3 is posted 200 ms after the track completes and acts only if a segment is
				// still recording.
				if (isRecording) {
					img_playsrc.setBackgroundResource(R.drawable.selector_voice_bank);
					txt_playsrc.setVisibility(View.VISIBLE);
					mStart_Record.setImageResource(R.drawable.video_record_icon_start_normal);
					isRecording = false;
					// isRecording is already false here, so stop_ReCord skips its body, and the
					// recorder is released in the block below.
					stop_ReCord();
					isStartRecord = false;
					if (mRecorder != null) {
						mRecorder.release();
						mRecorder = null;
					}
					Log.v("resTra", "OnStop ReCord");
					showProgress("", getString(R.string.record_camera_progress_message));
					// Segments are merged only when the take was paused at least once. For
					// example, one pause gives two segments, and CombineMp4 returns the single
					// path that replaces mReCordFilePath; a single segment is used as it is.
					if (mReCordPath.size() > 1) {
						mReCordFilePath = CommonUtils.CombineMp4(mReCordPath);
					}

					Log.v("resTra", "Combine suecc mReCordFilePath = " + mReCordFilePath);
					// 临时文件存放在SD卡的位置
					mMp4FilePath = FileUtils.getSDPath();
					// 获取SD卡上目录的路径

					if (mMp4FilePath != null) {
						// 判断Casting/Coded文件夹是否存在，不存在创建
						File dir = new File(mMp4FilePath + "/Casting/Coded");
						// mkdir creates only the last level, so Coded is made only when its
						// Casting parent exists.
						if (!dir.exists()) {
							dir.mkdir();
						}
						// The output file is named by the current time in milliseconds.
						mMp4FilePath = dir + "/" + System.currentTimeMillis() + ".mp4";
					}
					Log.v("resTra", "mMp4FilePath = " + mMp4FilePath);
					application.setmReCordPath(mReCordFilePath);
					// onServiceConnected reads mReCordFilePath, mMp4FilePath and mMusic_filePath
					// when the bind completes, so all three must be set before this call.
					bindMyService();
				}
				break;
			// 同步歌词进度
			case UPDATE_SHOW_SRT:
				// The refresh recolours the highlighted row. Selecting one row above keeps the
				// previous line in view; for example, srtLine 4 puts row 3 at the top with the
				// current line below it.
				adapter.notifyDataSetChanged();
				L.v("srtLine = " + srtLine);
				if (srtLine != 0) {
					list_viewlrc.setSelection(srtLine - 1);
				} else {
					list_viewlrc.setSelection(srtLine);
				}

				break;
			// Posted by getVoice once the voice file is on disk, so the subtitle fetch and
			// playback start on the main thread.
			case GET_SRT_MESSAGE:
				int pos = (Integer) msg.obj;
				getSrt(pos);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Set when a segment starts. A pause tap less than 1000 ms later is refused with a toast.
	 */
	private long lastClickTime;
	private ImageView img_playsrc;
	private TextView txt_playsrc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the plot-selection extras, builds the views and the player, hooks the camera
		// surface, loads the first plot page and listens for the transcode broadcast. The camera
		// itself opens later, in surfaceChanged.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play);
		// Cover images fall back to the default avatar for a stub, an empty URI or a failure, and
		// they are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.casting_img_default_avatar).showImageForEmptyUri(R.drawable.casting_img_default_avatar).showImageOnFail(R.drawable.casting_img_default_avatar).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		context = this;
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		application = (BaseApplication) getApplicationContext();
		Intent intent = getIntent();
		ActivityID = intent.getStringExtra("ID");
		ActivityType = intent.getStringExtra("Type");
		LableName = intent.getStringExtra("LableName");
		String IsHavePlot = intent.getStringExtra("IsHavePlot");
		// IsHavePlot "1" sets isJoinActivity, which keeps the voice button from opening the plot
		// picker.
		if (IsHavePlot != null && IsHavePlot.length() != 0) {
			if (IsHavePlot.equals("1")) {
				isJoinActivity = true;
			}
		}
		init_view();
		// The subtitle thread is only created here. It is started when the first countdown ends.
		mThead_srt = new Thread(new runable());

		// onStart builds a new player only when this field is null.
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		mSurfaceHolder = mSurfaceview.getHolder();
		mSurfaceview.getHolder().addCallback(this);
		// Push buffers are what camera preview needs on old Android versions; newer versions
		// ignore the type.
		mSurfaceview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		LinearLayout layout_more = (LinearLayout) findViewById(R.id.layout_more);
		layout_more.setOnClickListener(this);
		img_playsrc = (ImageView) findViewById(R.id.img_playsrc);
		img_playsrc.setOnClickListener(this);
		txt_playsrc = (TextView) findViewById(R.id.txt_playsrc);
		getPlotData();
		if (intent.getBooleanExtra("Action", false)) {
			isGoMusic = true;
		}
		acReceiver = new ActivityReceiver();
		IntentFilter filter = new IntentFilter();
		// ActivityReceiver reads Type and ret from this broadcast.
		filter.addAction("com.velvolix.casting.receiver.FFMEPGCODED");
		this.registerReceiver(acReceiver, filter);
	}

	/**
	 * Set while a page request is in flight, so scrolling to the end does not fire overlapping
	 * requests.
	 */
	boolean isGetPlotData = false;

	/**
	 * Posts GetPlotList with ID and Type only when they are non-empty, plus PageIndex and a page
	 * size of 20. Success goes to getResult with flag 1, and both outcomes clear the in-flight
	 * flag.
	 */
	private void getPlotData() {
		isGetPlotData = true;
		RequestParams params = new RequestParams();
		if (ActivityID != null && ActivityID.length() != 0) {
			params.put("ID", ActivityID);
		}
		if (ActivityType != null && ActivityType.length() != 0) {
			params.put("Type", ActivityType);
		}
		params.put("PageIndex", PageIndex);
		params.put("PageSize", 20);
		HttpUtil.post_http(application, "GetPlotList", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// new String(byte[]) decodes with the platform default charset, which is UTF-8 on
				// Android.
				getResult(new String(arg2), 1);
				isGetPlotData = false;
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				isGetPlotData = false;
			}
		});
	}

	/**
	 * Fetches plot groups with DataType 1. getResult with flag 11 stores them for the picker, and
	 * a failure leaves mListGroup as it is.
	 */
	private void getPlotGroup() {
		RequestParams params = new RequestParams();
		params.put("DataType", 1);
		HttpUtil.post_http(application, "GetPlotGroup", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				getResult(new String(arg2), 11);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * Result "0" means success, and Info holds a JSON array as a string. Flag 1 appends plots and
	 * their strip views, and flag 11 appends groups. Any other Result is ignored, and malformed
	 * JSON is only logged.
	 */
	private void getResult(String result, int flag) {
		try {
			L.v("resTra plot" + result);
			JSONObject jsonObject = new JSONObject(result);
			String Flag = jsonObject.getString("Result");
			if (Flag.equals("0")) {
				if (flag == 1) {
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					if (jsonObjs.length() > 0) {
						// An empty page does not advance PageIndex, so the same page is asked for
						// again on the next scroll to the end.
						PageIndex++;
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetPlotListData data = gson.fromJson(jsondata, GetPlotListData.class);
							mListPlot.add(data);
							// Each new plot gets a strip view appended at the end, built with its
							// list index, so the child order of layout_plot matches mListPlot.
							layout_plot.addView(getPlotView(PlayActivity.this, mListPlot.size() - 1));
						}
					}
					// Runs once, after the first page load.
					if (isGoMusic) {
						// The extras use the same keys that VoiceSrcActivity returns in
						// onActivityResult.
						Intent intent = getIntent();
						show_plot(intent.getStringExtra("PlotID"), intent.getStringExtra("SrcFile"), intent.getStringExtra("VoiceFile"), intent.getStringExtra("PlotTitle"), intent.getStringExtra("CoverPicture"));
						isGoMusic = false;
					}
					// PageIndex is 2 only right after the first non-empty page, so groups are
					// requested once. If the first page is empty, the request waits for a later
					// page with items.
					if(jsonObjs.length() > 0 && PageIndex == 2){
						getPlotGroup();
					}
				} else if (flag == 11) {
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetPlotGroupData data = gson.fromJson(jsondata, GetPlotGroupData.class);
							mListGroup.add(data);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("resTra", e.toString());
		}
	}

	private void init_view() {
		hlayout_voicesrc = (HorizontalScrollView) findViewById(R.id.hlayout_voicesrc);
		hlayout_voicesrc.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_MOVE:
					HorizontalScrollView scrollView = (HorizontalScrollView) v;
					View view = ((HorizontalScrollView) v).getChildAt(0);
					// Remaining distance to the right end: child width minus the right edge of the
					// viewport. For a 1200 px child, scrollX 720 and width 480 this is 0, which
					// requests the next page.
					int diff = (view.getMeasuredWidth() - (scrollView.getScrollX() + scrollView.getWidth()));
					if (diff <= 2) {
						if (!isGetPlotData) {
							getPlotData();
						}
					}
					break;
				default:
					break;
				}
				// Returning false leaves the touch to the scroll view, so scrolling still works.
				return false;
			}
		});
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.bom);
		FrameLayout layout1 = (FrameLayout) findViewById(R.id.layout_surview);
		progressView = (ProgressView) findViewById(R.id.record_progress);
		frame_pro = (FrameLayout) findViewById(R.id.frame_pro);
		title_top = (RelativeLayout) findViewById(R.id.title_top);
		layout_plot = (LinearLayout) findViewById(R.id.layout_plot);
		layout_bom = (LinearLayout) findViewById(R.id.layout_bom);
		mSurfaceview = (SurfaceView) findViewById(R.id.surview);
		list_viewlrc = (ListView) findViewById(R.id.list_viewlrc);
		txt_countdown = (TextView) findViewById(R.id.txt_countdown);
		list_viewlrc.setVerticalScrollBarEnabled(false);
		txt_countdown.setVisibility(View.GONE);
		adapter = new ListAdapter(this);
		list_viewlrc.setAdapter(adapter);
		mStart_Record = (ImageView) findViewById(R.id.start_record);
		mImage_Rotation = (ImageView) findViewById(R.id.image_Rotation);
		mImage_menu = (ImageView) findViewById(R.id.car_del);
		mImage_menu.setOnClickListener(this);
		mImage_Rotation.setOnClickListener(this);
		mStart_Record.setOnClickListener(this);
		// 得到当前屏幕的像素尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeigh = dm.heightPixels; // 屏幕高（像素，如：800px）
		// 获取状态栏高度
		int result = 0;
		// The status bar height comes from the system dimen resource, and stays 0 when that
		// resource is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			// 根据资源ID获取响应的尺寸值
			result = getResources().getDimensionPixelSize(resourceId);
		}

		// 表面预览。宽、高设置
		LayoutParams lp2 = new LayoutParams(screenWidth, (screenWidth * 640) / 480);
		// The preview is as wide as the screen with a 4:3 height. A 480 px wide screen gives
		// 480x640, the 640x480 camera frame turned upright.
		mSurfaceview.setLayoutParams(lp2);
		// The bottom panel takes the height left below the 46 dp title, the status bar and a
		// square as wide as the screen. For example, 800 px high, 69 px title, 38 px bar and 480
		// px width leave 213 px.
		LayoutParams lp = new LayoutParams(screenWidth, screenHeigh - DensityUtil.dip2px(PlayActivity.this, 46) - result - screenWidth);
		lp.gravity = Gravity.BOTTOM;
		layout_bom.setLayoutParams(lp);
		LayoutParams params = (LayoutParams) txt_countdown.getLayoutParams();
		// The countdown sits 40 dp above the middle of the screen-wide square.
		params.topMargin = screenWidth / 2 - DensityUtil.dip2px(PlayActivity.this, 40);
		txt_countdown.setLayoutParams(params);

		LayoutParams lp3 = (LayoutParams) list_viewlrc.getLayoutParams();
		// The margin is the part of the 4:3 preview below that square: 640 - 480 = 160 px on a 480
		// px wide screen.
		lp3.bottomMargin = (screenWidth * 640) / 480 - screenWidth;
		list_viewlrc.setLayoutParams(lp3);
		th_play = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (player != null) {
						play_CurrentPosition = player.getCurrentPosition();
						Log.v("resTra", "play_CurrentPosition = " + play_CurrentPosition + "--" + player.getDuration());
						if (play_CurrentPosition >= player.getDuration()) {
							myHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);
							break;
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Back is swallowed while a segment records, so the take cannot be left mid-segment; otherwise
	 * the default handling applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRecording == true) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (player == null) {
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen while recording throws away the take and resets the controls.
		// Otherwise only the music is paused, with its position kept in local.
		if (isRecording) {
			initRecord();
		} else {
			Stop_PlayMusic();
		}
	}

	int play_CurrentPosition;
	/**
	 * Tracks whether the plot's music is playing, so a second tap on the same plot toggles pause
	 * and play.
	 */
	boolean isPlay = false;

	/**
	 * player.start resumes from the player's own position; local is only logged here.
	 */
	private void Start_PlayMusic() {
		Log.v("resTra", local + " = local");
		player.start();
		isPlay = true;
	}

	private void Stop_PlayMusic() {
		if (player != null && player.isPlaying()) {
			player.pause();
			isPlay = false;
			local = player.getCurrentPosition();
			Log.v("resTra2", local + " = local");
		}
	}

	int local = 0;

	/**
	 * Returns to the idle state before a take: it releases the recorder, clears the segment list,
	 * resets the progress bar, the title and the subtitle highlight, and pauses the music at
	 * position 0 of the bookkeeping. Both cancel and onPause call it.
	 */
	private void initRecord() {
		isStartRecord = false;
		countdown = 3;
		recordLocal = 0;
		img_playsrc.setBackgroundResource(R.drawable.selector_voice_bank);
		txt_playsrc.setVisibility(View.VISIBLE);
		mStart_Record.setImageResource(R.drawable.video_record_icon_start_normal);
		stopReCard();
		isStartReCording = false;
		isRecording = false;
		mReCordPath.clear();
		progressView.setViewInit();
		title_top.setVisibility(View.VISIBLE);
		player.pause();
		isPlay = false;
		local = 0;
		// -1 matches no row, so the adapter highlights nothing until showSRT finds a cue.
		srtLine = -1;
		adapter.notifyDataSetInvalidated();
		list_viewlrc.setSelection(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 11:
				if (resultCode == 11) {
					show_plot(data.getStringExtra("PlotID"), data.getStringExtra("SrcFile"), data.getStringExtra("VoiceFile"), data.getStringExtra("PlotTitle"), data.getStringExtra("CoverPicture"));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sets the subtitle and music paths for the chosen plot, then selects it in the strip. A plot
	 * already listed is scrolled to and clicked. An unknown one is inserted at the front together
	 * with a new view at child 0, and play_index grows so the older click listeners still resolve
	 * correctly.
	 */
	private void show_plot(String ID, String SrtPath, String VoiceFile, String PlotTitle, String CoverPicture) {
		L.v("resTra = " + CoverPicture);
		PlotID = ID;
		setSrtPath(BaseApplication.FILE_PATH + "/" + SrtPath);
		mMusic_filePath = BaseApplication.VOICE_PATH + "/" + VoiceFile;
		GetPlotListData list = new GetPlotListData();
		list.setCoverPicture("" + CoverPicture);
		list.setPlotID(PlotID);
		list.setSrcFile(SrtPath);
		list.setVoiceFile("" + VoiceFile);
		list.setPlotTitle("" + PlotTitle);
		int existIndex = -1;
		for (int i = 0; i < mListPlot.size(); i++) {
			if (mListPlot.get(i).getPlotID().equals(PlotID)) {
				existIndex = i;
				break;
			}
		}
		if (existIndex != -1) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
			// Each item is taken as 60 dp wide, and the strip scrolls only when that offset passes
			// the screen width. At 90 px per item, index 8 gives 720 px, which is past 480 and
			// scrolls there.
			int len = DensityUtil.dip2px(PlayActivity.this, 60) * existIndex;
			if (len > screenWidth) {
				hlayout_voicesrc.scrollTo(len, 0);
			}
			ClickPlot(existIndex);
		} else {
			mListPlot.add(0, list);
			play_index++;
			layout_plot.addView(getPlotView(PlayActivity.this, 0), 0);
			ClickPlot(0);
		}

	}

	@Override
	public void onClick(View v) {
		// CommonUtils.isFastClick returning true drops the click.
		if (CommonUtils.isFastClick()) {
		} else {
			switch (v.getId()) {
				case R.id.img_playsrc:
					// During a take the voice button cancels it. Otherwise it opens the plot
					// picker with the loaded groups, unless this screen was opened to join an
					// activity.
					if (isStartRecord) {
						initRecord();
					} else {
						if (!isJoinActivity) {
							Intent intent = new Intent();
							intent.putExtra("GroupList", (Serializable) mListGroup);
							intent.setClass(PlayActivity.this, VoiceSrcActivity.class);
							startActivityForResult(intent, 11);
						}
					}
					break;
				case R.id.image_Rotation:
					// Switching looks for the first camera facing the other way and reopens it
					// with the same 640x480 preview turned 90 degrees. If no such camera exists,
					// nothing changes.
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					int cameraCount = Camera.getNumberOfCameras();

					for (int i = 0; i < cameraCount; i++) {
						Camera.getCameraInfo(i, cameraInfo);
						if (cameraPosition == 1) {
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								// 现在是后置，变更为前置
								camera.stopPreview();// 停掉原来摄像头的预览
								camera.release();// 释放资源
								camera = null;// 取消原来摄像头
								camera = Camera.open(i);// 打开当前选中的摄像头
								try {
									camera.setPreviewDisplay(mSurfaceHolder);// 通过surfaceview显示取景画面
									Camera.Parameters parameters = camera.getParameters();
									parameters.setPreviewSize(640, 480);
									camera.setParameters(parameters);
								} catch (IOException e) {
									e.printStackTrace();
								}
								camera.setDisplayOrientation(90);
								camera.startPreview();// 开始预览	
								cameraPosition = 0;
								if (isChangeCamera) {
									isChangeCamera = false;
								} else {
									isChangeCamera = true;
								}
								break;
							}
						} else {
							if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								// 现在是前置，变更为后置
								camera.stopPreview();// 停掉原来摄像头的预览
								camera.release();// 释放资源
								camera = null;// 取消原来摄像头
								camera = Camera.open(i);// 打开当前选中的摄像头
								try {
									camera.setPreviewDisplay(mSurfaceHolder);// 通过surfaceview显示取景画面
									Camera.Parameters parameters = camera.getParameters();
									parameters.setPreviewSize(640, 480);
									camera.setParameters(parameters);
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (isChangeCamera) {
									isChangeCamera = false;
								} else {
									isChangeCamera = true;
								}
								camera.setDisplayOrientation(90);
								camera.startPreview();// 开始预览
								cameraPosition = 1;
								break;
							}
						}
					}

					break;
				case R.id.car_del:
					isStartReCording = false;
					finish();
					break;
				case R.id.start_record:
					// The record button acts only after a plot has been selected and its marker is
					// showing.
					if (image_play != null)
						if (image_play.getVisibility() == View.VISIBLE) {
							if (isRecording) {
								// A pause less than one second after the segment started is
								// refused, and recording goes on.
								if ((System.currentTimeMillis() - lastClickTime) < 1000) {
									L.toast_S(this, "录像时间太短了,请稍等~");
									return;
								}
								Log.v("resTra", "onPause reCord");
								isRecording = false;
								stopReCard();
								if (player != null && player.isPlaying()) {
									player.pause();
									// The pause position in milliseconds is also pushed to the
									// progress view as a segment mark.
									recordLocal = player.getCurrentPosition(); // 单位：毫秒
								}
								progressView.setCurrentState(State.PAUSE);
								progressView.putProgressList(recordLocal);
								mStart_Record.setImageResource(R.drawable.video_record_icon_start_normal);
							} else {
								mStart_Record.setImageResource(R.drawable.video_record_icon_pause);
								// The first press of a take starts the countdown; later presses
								// resume with a new segment through start().
								if (isStartRecord == false) {
									Log.v("resTra", "onStart ReCord");
									mStart_Record.setEnabled(false);
									txt_countdown.setVisibility(View.VISIBLE);
									LayoutParams params2 = (LayoutParams) list_viewlrc.getLayoutParams();
									// The subtitle list is set to 280 dp high for the take.
									params2.height = DensityUtil.dip2px(PlayActivity.this, 280);
									list_viewlrc.setLayoutParams(params2);
									if (player.isPlaying()) {
										player.pause();
									}
									recordLocal = 0;
									local = 0;
									// The first tick is sent at once, and the handler schedules
									// each later tick itself.
									myHandler.sendEmptyMessage(START_RECORD);
								} else {
									Log.v("resTra", "onResume ReCord");
									progressView.setCurrentState(State.START);
									start();
								}
							}
						}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {

	}

	/**
	 * Click listener for one strip item. It selects the plot and loads its files, or toggles
	 * playback when the plot is already selected.
	 */
	private class OnClickPlot implements OnClickListener {
		ImageView view_play;
		int pos = 0;

		OnClickPlot(int position, ImageView view) {
			view_play = view;
			pos = position - play_index;
		}

		@Override
		public void onClick(View v) {
			if (CommonUtils.isFastClick()) {
			} else {
				// Plot taps are ignored while a take is in progress.
				if (isStartReCording) {

				} else {
					int mPos = play_index + pos;
					PlotID = mListPlot.get(mPos).getPlotID();
					PlotTitle = mListPlot.get(mPos).getPlotTitle();
					// A hidden marker means another plot was selected, so the marker moves here
					// and the voice file is loaded. A visible marker toggles the music.
					if (view_play.getVisibility() == View.GONE) {
						if (image_play != null) {
							image_play.clearAnimation();
							image_play.setVisibility(View.GONE);
						}
						image_play = view_play;
						image_play.setVisibility(View.VISIBLE);
						image_play.startAnimation(hyperspaceJumpAnimation);
						getVoice(mPos);
					} else {
						if (isPlay) {
							Stop_PlayMusic();
						} else {
							Start_PlayMusic();
						}
					}
				}
			}
		}
	}

	/**
	 * Selects a plot by list index, which is also its child index in layout_plot, because views
	 * are appended or inserted at 0 in the same order as mListPlot.
	 */
	private void ClickPlot(int pos) {
		PlotID = mListPlot.get(pos).getPlotID();
		ImageView view_play = (ImageView) layout_plot.getChildAt(pos).findViewById(R.id.image_play);
		if (view_play.getVisibility() == View.GONE) {
			if (image_play != null) {
				image_play.setVisibility(View.GONE);
			}
			image_play = view_play;
			image_play.setVisibility(View.VISIBLE);
			image_play.startAnimation(hyperspaceJumpAnimation);
			getVoice(pos);
		} else {
			if (isPlay) {
				Stop_PlayMusic();
			} else {
				Start_PlayMusic();
			}
		}
	}

	/**
	 * Loop flag of the subtitle thread. It is set when the first take starts and cleared only in
	 * onDestroy.
	 */
	boolean ThreadAlive = false;

	/**
	 * Polls every 100 ms. Only while the music plays during a take does it ask showSRT about a
	 * line change, and it posts UPDATE_SHOW_SRT so the list is touched on the main thread.
	 */
	class runable implements Runnable {
		@Override
		public void run() {
			while (ThreadAlive) {
				try {
					Thread.sleep(100);
					if (player != null) {
						if (player.isPlaying()) {
							if (isStartRecord) {
								if (showSRT()) {
									myHandler.sendEmptyMessage(UPDATE_SHOW_SRT);
								}
							}
						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the local voice file when it exists. Otherwise it downloads the file from the public
	 * URL into VOICE_PATH. Either way it then posts GET_SRT_MESSAGE to fetch the subtitles, while
	 * a failed download stops the loading marker.
	 */
	private void getVoice(int pos) {
		String file = mListPlot.get(pos).getVoiceFile();
		if (FileUtils.isFileExists(BaseApplication.VOICE_PATH + "/" + file)) {
			Message msg = new Message();
			msg.what = GET_SRT_MESSAGE;
			msg.obj = pos;
			myHandler.sendMessage(msg);
		} else {
			L.v("file = " + file);
			// The pattern matches any Content-Type, so the binary handler accepts every response
			// type.
			String[] allowedTypes = new String[] { ".*" };
			Log.v("resTra", "onSuccess" + DensityUtil.IMAGEPUBLIC_URL + file);
			HttpUtil.get(DensityUtil.IMAGEPUBLIC_URL + file, new BinaryHttpResponseHandler(allowedTypes) {

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					Log.v("resTra", "get update = " + arg0);
					// Only status 200 is treated as a file. Any other success code clears the
					// marker and shows the error toast.
					if (arg0 == 200) {
						File file2 = new File(BaseApplication.VOICE_PATH, file);
						// A name whose canonical path resolves outside VOICE_PATH, such as one
						// containing ../, is refused and nothing is written.
						if (!isInsideDir(BaseApplication.VOICE_PATH, file2)) {
							image_play.clearAnimation();
							image_play.setVisibility(View.GONE);
							L.toast_L(PlayActivity.this, "下载声音文件错误,请联系管理员");
							return;
						}
						FileOutputStream oStream;
						try {
							oStream = new FileOutputStream(file2);
							oStream.write(arg2);
							oStream.flush();
							oStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							Log.i("resTra erroe", e.toString());
						}
						Message msg = new Message();
						msg.what = GET_SRT_MESSAGE;
						msg.obj = pos;
						myHandler.sendMessage(msg);

					} else {
						image_play.clearAnimation();
						image_play.setVisibility(View.GONE);
						L.toast_L(PlayActivity.this, "下载声音文件错误,请联系管理员");
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					Log.v("resTra error", "arg0 = " + arg0);
					image_play.clearAnimation();
					image_play.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Works like getVoice for the subtitle file in FILE_PATH. Once the file is local, it swaps the
	 * marker image and plays the voice with its subtitles.
	 */
	private void getSrt(int pos) {
		String filePath = mListPlot.get(pos).getSrcFile();
		if (FileUtils.isFileExists(BaseApplication.FILE_PATH + "/" + filePath)) {
			image_play.clearAnimation();
			image_play.setImageResource(R.drawable.avatar_circle_p);
			PlayVoice(mListPlot.get(pos).getVoiceFile(), mListPlot.get(pos).getSrcFile());
		} else {
			L.v("src file = " + filePath);
			String[] allowedTypes = new String[] { ".*" };
			Log.v("resTra", "onSuccess" + DensityUtil.IMAGEPUBLIC_URL + filePath);
			HttpUtil.get(DensityUtil.IMAGEPUBLIC_URL + filePath, new BinaryHttpResponseHandler(allowedTypes) {

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					Log.v("resTra", "get update = " + arg0);
					if (arg0 == 200) {
						File file2 = new File(BaseApplication.FILE_PATH, filePath);
						if (!isInsideDir(BaseApplication.FILE_PATH, file2)) {
							image_play.clearAnimation();
							image_play.setVisibility(View.GONE);
							L.toast_L(PlayActivity.this, "下载台词文件错误,请联系管理员");
							return;
						}
						FileOutputStream oStream;
						try {
							oStream = new FileOutputStream(file2);
							oStream.write(arg2);
							oStream.flush();
							oStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							Log.i("resTra erroe", e.toString());
						}
						image_play.clearAnimation();
						image_play.setImageResource(R.drawable.avatar_circle_p);
						PlayVoice(mListPlot.get(pos).getVoiceFile(), mListPlot.get(pos).getSrcFile());
					} else {
						image_play.clearAnimation();
						image_play.setVisibility(View.GONE);
						L.toast_L(PlayActivity.this, "下载台词文件错误,请联系管理员");
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					Log.v("resTra error", "arg0 = " + arg0);
					image_play.clearAnimation();
					image_play.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Loads the local track into the reset player with a synchronous prepare, sets the progress
	 * total to the track length, starts playback, and parses the subtitle file into the list. Load
	 * errors are only logged.
	 */
	private void PlayVoice(String MusciPath, String SrtPath) {
		player.reset();
		try {
			String path = BaseApplication.VOICE_PATH + "/" + MusciPath;
			mMusic_filePath = path;
			setSrtPath(BaseApplication.FILE_PATH + "/" + SrtPath);
			Log.v("resTra", "mMusic_filePath = " + mMusic_filePath);
			player.setDataSource(path);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mStart_Record.setImageResource(R.drawable.video_record_icon_start_normal);
		int all = player.getDuration();
		Log.v("resTra", "RECORD_TIME_MAX = " + RECORD_TIME_MAX);
		progressView.setTotalTime(all);
		Start_PlayMusic();
		list_viewlrc.setVisibility(View.VISIBLE);
		String path = BaseApplication.FILE_PATH + "/" + SrtPath;
		parseSrt(path);
		adapter.notifyDataSetChanged();
	}

	// 从视频中截取六帧作为封面
	private void getBitmapsFromVideo(String FilePath) {
		String dataPath = FilePath;
		if (dataPath != null && dataPath.length() != 0 && FileUtils.isFileExists(dataPath)) {
			String path_Casting = FileUtils.getSDPath();
			if (path_Casting != null) {
				File dir = new File(path_Casting + "/Casting/Cover");
				if (!dir.exists()) {
					dir.mkdir();
				}
				path_Casting = dir + "/";
			}
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(dataPath);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int len = Integer.valueOf(time);
			for (int i = 0; i <= 5; i++) {
				long time_us = len / 5 * i * 1000;
				if (i == 5) {
					time_us = len * 1000;
				}
				Bitmap bitmap = retriever.getFrameAtTime(time_us, MediaMetadataRetriever.OPTION_CLOSEST);
				Bitmap mp = Bitmap.createBitmap(bitmap, 0, 0, 480, 480);
				String path = path_Casting + "Cover" + System.currentTimeMillis() + ".jpg";
				try {
					FileOutputStream fos = new FileOutputStream(path);
					mp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				pathCover[i] = path;
				bitmap.recycle();
				mp.recycle();
			}
			application.setCoverPath(pathCover);
		}
	}

	@SuppressWarnings({ "null", "null" })
	private void parseSrt(String srtPath) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(srtPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		srt_map.clear();
		StringBuffer sb = new StringBuffer();
		try {
			int key = 0;
			while ((line = br.readLine()) != null) {
				L.v("Line = " + line);
				if (line.equals("")) {
					String[] parseStrs = sb.toString().split("@");
					Log.v("resTra len", parseStrs.length + "");
					if (parseStrs.length < 3) {
						sb.delete(0, sb.length());
						continue;
					}

					Log.v("resTra 1", parseStrs[1]);
					Log.v("resTra 0", parseStrs[0]);
					Log.v("resTra 0", parseStrs[2]);

					SRT srt = new SRT();
					// 解析时间轴
					String timeTotime = parseStrs[1];
					// 起始时间
					int begin_hour = Integer.parseInt(timeTotime.substring(0, 2));
					int begin_mintue = Integer.parseInt(timeTotime.substring(3, 5));
					int begin_scend = Integer.parseInt(timeTotime.substring(6, 8));
					int begin_milli = Integer.parseInt(timeTotime.substring(9, 12));
					int beginTime = (begin_hour * 60 * 60 + begin_mintue * 60 + begin_scend) * 1000 + begin_milli;

					// 结束时间
					int end_hour = Integer.parseInt(timeTotime.substring(17, 19));
					int end_mintue = Integer.parseInt(timeTotime.substring(20, 22));
					int end_scend = Integer.parseInt(timeTotime.substring(23, 25));
					int end_milli = Integer.parseInt(timeTotime.substring(26, 29));
					int endTime = (end_hour * 60 * 60 + end_mintue * 60 + end_scend) * 1000 + end_milli;

					System.out.println("begin_hour:" + begin_hour + ":" + begin_mintue + ":" + begin_scend + ":" + begin_milli + "=" + beginTime + "ms");
					System.out.println("end_hour:" + end_hour + ":" + end_mintue + ":" + end_scend + ":" + end_milli + "=" + endTime + "ms");

					// 解析字幕正文
					String srtBody = "";
					// Text lines are joined with newlines, and the trailing one is cut off. An @
					// inside the text also becomes a line break, because it was used as the split
					// mark.
					for (int i = 2; i < parseStrs.length; i++) {
						srtBody += parseStrs[i] + "\n";
					}
					srtBody = srtBody.substring(0, srtBody.length() - 1);

					// 封装成srt
					srt.setBeginTime(beginTime);
					srt.setEndTime(endTime);
					srt.setTimeline(endTime - beginTime);
					// Encoding with the default charset and decoding as UTF-8 leaves the text
					// unchanged on Android, whose default charset is UTF-8.
					srt.setSrtBody(new String(srtBody.getBytes(), "UTF-8"));
					Log.v("resTra bady", new String(srtBody.getBytes(), "UTF-8"));
					// 放入集合
					srt_map.put(key, srt);
					key++;
					// 清空
					sb.delete(0, sb.length());
				} else {
					sb.append(line + "@");
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Opens a new segment when none is recording; otherwise it stops. It seeks the music to
	 * recordLocal and plays, unlocks the camera for a fresh MediaRecorder, configures it and
	 * writes a new file. It then prepares and starts, removing the path from the segment list if
	 * that fails.
	 */
	public void start() {
		if (isRecording == false) {
			isRecording = true;
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
			}
			if (player != null) {
				player.seekTo(recordLocal);
				L.v("Start Play Music");
				player.start();
				try {
					// The camera must be unlocked before MediaRecorder.setCamera can use it.
					camera.unlock();
					mRecorder = new MediaRecorder();
					mRecorder.reset();
					if (camera != null)
						mRecorder.setCamera(camera);
					mRecorder.setOnErrorListener(this);
					mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
					// MediaRecorder needs this order: camera and sources, then the output format,
					// then the encoders, sizes and output file, and prepare before start.
					mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					Log.v("resTra", "SDK version = " + CommonUtils.getAndroidOSVersion());
					// Below API level 8 a single QUALITY_HIGH profile sets format and encoders;
					// newer versions set MPEG-4, H.264 and AMR-NB one by one.
					if (CommonUtils.getAndroidOSVersion() < 8) {
						int targetQuality = CamcorderProfile.QUALITY_HIGH;
						CamcorderProfile targetProfile = CamcorderProfile.get(targetQuality);
						mRecorder.setProfile(targetProfile);
					} else {
						mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
						mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					}
					// 解决录制视频, 播放器横向问题
					if (isChangeCamera)
						mRecorder.setOrientationHint(270);
					else
						mRecorder.setOrientationHint(90);
					// 640x480 matches the preview size. 5 * 1024 * 1024 is 5,242,880 bits per
					// second, at 30 frames per second.
					mRecorder.setVideoSize(640, 480);
					mRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
					mRecorder.setVideoFrameRate(30);
					// 获取SD卡上目录的路径
					mReCordDirPath = FileUtils.getSDPath();

					if (mReCordDirPath != null) {
						// 判断Casting/ReCord文件夹是否存在，不存在创建
						File dir = new File(mReCordDirPath + "/Casting/ReCord");
						if (!dir.exists()) {
							dir.mkdir();
						}
						mReCordDirPath = mReCordDirPath + "/Casting/ReCord";
						// Segment files are named by getDate, which is accurate to the second.
						mReCordFilePath = dir + "/" + getDate() + ".mp4";
					}
					Log.v("resTra", "mReCordFilePath = " + mReCordFilePath);
					// The path is queued as a segment before prepare runs; a failed prepare or
					// start takes it out again and stops the segment.
					mReCordPath.add(mReCordFilePath);
					mRecorder.setOutputFile(mReCordFilePath);

					try {
						mRecorder.prepare();
						mRecorder.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						L.v("e = " + e.toString());
						mReCordPath.remove(mReCordFilePath);
						stop_ReCord();
					} catch (RuntimeException e) {
						e.printStackTrace();
						L.v("e1 = " + e.toString());
						mReCordPath.remove(mReCordFilePath);
						stop_ReCord();
					} catch (Exception e) {
						e.printStackTrace();
						L.v("e2 = " + e.toString());
						mReCordPath.remove(mReCordFilePath);
						stop_ReCord();
					}
					// Marks the segment start for the one-second minimum before a pause.
					lastClickTime = System.currentTimeMillis();
				} catch (Exception e) {
					e.printStackTrace();
					stop_ReCord();
				}
			} else {
				L.v("Start Play is null");
				recordLocal = 0;
				local = 0;
			}
		} else {
			stop_ReCord();
		}
	}

	/**
	 * Acts only while a segment records. It clears the flag, releases the recorder and pauses the
	 * music, so the track position stays where the segment ended.
	 */
	private void stop_ReCord() {
		if (isRecording) {
			try {
				isRecording = false;
				stopReCard();
				if (player != null && player.isPlaying()) {
					player.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fourteen digits in yyyyMMddhhmmss form; hh is the 12-hour clock.
	 */
	public static String getDate() {
		Calendar ca = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		String date = sdf.format(ca.getTimeInMillis());
		return date;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The default camera, the back one, is opened here. The preview is 640x480 landscape,
		// shown rotated 90 degrees for portrait. On failure the camera is released and no preview
		// starts. The flags say the back camera again.
		camera = Camera.open();
		cameraPosition = 1;
		isChangeCamera = false;
		try {
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getWidth(); // 获取屏幕宽度
			display.getHeight(); // 获取屏幕高度
			Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(640, 480);
			camera.setParameters(parameters);
			// The surface buffer is fixed at the size this callback reports.
			holder.setFixedSize(width, height);
			camera.setPreviewDisplay(holder);

			if (!isChange) {
				isChange = true;
			}
		} catch (Exception e) {
			Log.v("resTra", "e = " + e.toString());
			camera.release();
			return;
		}
		camera.setDisplayOrientation(90);
		camera.startPreview(); // 开始预览
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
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

	boolean isChange = false;

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(acReceiver);
		progressView.setCurrentState(State.PAUSE);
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
		ThreadAlive = false;
		if (mThead_srt.isAlive()) {
			mThead_srt.interrupt();
			mThead_srt = null;
		}

		if (th_play.isAlive()) {
			th_play.interrupt();
			th_play = null;
		}
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}

		super.onDestroy();
	}

	// 判断歌词是否变换
	int srtLine = -1;

	/**
	 * Walks the cues in key order and stops at the first one whose open interval contains the
	 * playback position. It returns true only when that cue differs from srtLine. With cues 0 at
	 * 1000–3000 and 1 at 3500–6000, 3200 matches none and returns false, so row 0 stays lit, while
	 * 4000 sets srtLine to 1 and returns true.
	 */
	private boolean showSRT() {
		int currentPosition = player.getCurrentPosition();

		Iterator<Integer> keys = srt_map.keySet().iterator();
		while (keys.hasNext()) {
			Integer key = keys.next();
			SRT srtbean = srt_map.get(key);
			if (currentPosition > srtbean.getBeginTime() && currentPosition < srtbean.getEndTime()) {
				if (key != srtLine) {
					srtLine = key;
					return true;
				}
				break;
			}
		}
		return false;
	}

	boolean isStartRecord = false;

	private void stopReCard() {
		// Releases the recorder directly, and nulls it so start builds a fresh one.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void setSrtPath(String path) {
		mSrt_filePath = path;
	}

	/**
	 * Canonical paths resolve .. and links before the prefix test. The trailing separator keeps a
	 * sibling such as /a/voice2/x from passing for /a/voice. A resolution error counts as outside.
	 */
	private static boolean isInsideDir(String dir, File target) {
		try {
			String base = new File(dir, "").getCanonicalPath();
			String path = target.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Inflates one strip item with its cover from the public URL and its title. The click listener
	 * is bound to the list position and to this item's play marker.
	 */
	private View getPlotView(Context context, final int position) {
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.plot_hlayout, null);
		ViewHolder holder = new ViewHolder();
		holder.img_head = (RoundImageView) view.findViewById(R.id.img_head);
		holder.img_head.setRectAdius(100f);
		holder.img_play = (ImageView) view.findViewById(R.id.image_play);
		holder.txt_plotname = (TextView) view.findViewById(R.id.txt_plotname);
		holder.layout_zhengfu = (LinearLayout) view.findViewById(R.id.layout_zhengfu);
		ImageLoader.getInstance().displayImage(DensityUtil.IMAGEPUBLIC_URL + mListPlot.get(position).getCoverPicture(), holder.img_head, options);
		holder.txt_plotname.setText("" + mListPlot.get(position).getPlotTitle());
		holder.layout_zhengfu.setOnClickListener(new OnClickPlot(position, holder.img_play));
		return view;
	}

	private class ViewHolder {
		public RoundImageView img_head;
		public ImageView img_play;
		public TextView txt_plotname;
		private LinearLayout layout_zhengfu;

	}

	private ListAdapter adapter;

	private ImageView image_play = null;

	private Thread mThead_srt;

	private MYFFmepg iService = null;

	/**
	 * One row per parsed cue, with the row position used as the srt_map key. The row equal to
	 * srtLine gets a different colour from the white used for the rest.
	 */
	private class ListAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return srt_map.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {
			public TextView txt_name;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_lrc, null);
				holder.txt_name = (TextView) convertView.findViewById(R.id.lrc_data);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (srtLine == arg0) {
				holder.txt_name.setTextColor(0xffffaf06);
			} else {
				holder.txt_name.setTextColor(0xffffffff);
			}
			// get(arg0) depends on the keys running 0..n-1, as parseSrt assigns them.
			holder.txt_name.setText(srt_map.get(arg0).getSrtBody() + "");
			return convertView;
		}

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		L.v("onCompletion");
		if (isRecording) {
			myHandler.sendEmptyMessageDelayed(3, 200);
		} else {
			L.v("onCompletion  isRecording");
			isPlay = false;
		}
	}

	private boolean isJoinActivity = false;

	public class ActivityReceiver extends BroadcastReceiver {
		/**
		 * Type defaults to 1 and ret to 0 when the extras are missing. After several segments were
		 * merged, the segment folder is emptied before ret is forwarded to handler case 2.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			int fun = arg1.getIntExtra("Type", 1);
			int ret = arg1.getIntExtra("ret", 0);
			if (fun == 1) {
				L.e("转码完成");
				if (mReCordPath.size() > 1) {
					FileUtils.delAllFile(mReCordDirPath);
				}
				Message msg = new Message();
				msg.obj = ret;
				msg.what = HANDLE_INVALIDATE_PROGRESS+2;
				myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * startService keeps the service alive on its own, and the bind makes conn call startFFmpeg
	 * once connected.
	 */
	private void bindMyService() {
		Intent intent = new Intent(this, MyFFmpegService.class);
		startService(intent);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void unBindMyService() {
		// Exceptions are ignored, for example unbinding a connection that is not bound, so case 2
		// can always call this.
		try {
			Intent intent = new Intent(this, MyFFmpegService.class);
			unbindService(conn);
			stopService(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * On connect it starts transcoding with the recording, output and music paths, an empty fourth
	 * argument and 1. The returned value is only logged; completion arrives through the broadcast.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			iService = MYFFmepg.Stub.asInterface(service);// 同服务器端的onBinder返回值一致
			double value = 0;
			try {
				value = iService.startFFmpeg(mReCordFilePath, mMp4FilePath, mMusic_filePath, "", 1);
			} catch (RemoteException e) {
				L.e("调用出错！");
				e.printStackTrace();
			}
			L.e("返回数值为：" + value);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			L.i("释放Service");
		}
	};

}
