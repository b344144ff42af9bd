/*
 * Shows one video with its details and comments. It plays the video in a BVideoView with
 * subtitles, loads hot and newest comments page by page, and lets the user like, follow, share,
 * report, reply, delete and post text or voice comments. Each server call goes through
 * HttpUtil.post_http, and every successful JSON reply ends in getResult, which switches on a flag
 * chosen by the caller. EventHandler runs on a background HandlerThread and sets the path and
 * starts playback. myHandler runs on the main thread and drives the 100 ms progress poll, the
 * reply and delete prompts and the voice-upload results. mPlayerStatus, position and the two
 * comment lists are shared state. A sent comment goes to the head of the newest list before the
 * server answers, and is taken off again if the send fails.
 */
package com.velvolix.casting.mainactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionListener;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionWithParamListener;
import com.baidu.cyberplayer.core.BVideoView.OnErrorListener;
import com.baidu.cyberplayer.core.BVideoView.OnInfoListener;
import com.baidu.cyberplayer.core.BVideoView.OnPlayingBufferCacheListener;
import com.baidu.cyberplayer.core.BVideoView.OnPreparedListener;
import com.baidu.cyberplayer.subtitle.SubtitleManager;
import com.baidu.cyberplayer.subtitle.utils.DownFinishCallback;
import com.baidu.cyberplayer.subtitle.utils.SubtitleError;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.adapter.VoicePlayClickListener;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.data.BaseInfo;
import com.velvolix.casting.data.ListVideoComment;
import com.velvolix.casting.data.VideoCommentData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.Dialog_Tips.ITips;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.dialog.MyAlertDialog;
import com.velvolix.casting.dialog.Report_Dialog;
import com.velvolix.casting.dialog.Request_Dialog;
import com.velvolix.casting.http.FTPService;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.MusicPlayActivity;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.IDeleteVideo;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.ShareDialogInterface;
import com.velvolix.casting.util.VoiceRecorder;
import com.velvolix.casting.view.CircularImage;
import com.velvolix.casting.view.CustomScrollView;
import com.velvolix.casting.view.RoundImageView;
import com.velvolix.casting.view.TextviewForScrollView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.upload.UploadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and receives every BVideoView callback: prepared,
 * completion, error, info, buffer cache and completion with a parameter. ShareDialogInterface
 * supplies CloseDialog and DeleteVideoDialog, and IDeleteVideo is also implemented. Player
 * callbacks only change mPlayerStatus and position and post messages to myHandler, so the views
 * are changed on the main thread.
 */
public class PlotActivity extends BaseActivity implements IDeleteVideo,
		OnClickListener, OnPreparedListener, OnCompletionListener,
		OnErrorListener, OnInfoListener, OnPlayingBufferCacheListener,
		OnCompletionWithParamListener, ShareDialogInterface {

	private static final String POWER_LOCK = "PreViewActivity";

	public static final String VIDEOBUCKET = "casting";

	LinearLayout layout_like, layout_more, layout_share;
	RelativeLayout layout_share_com;
	// 列表相关
	private ListView new_Comment, hot_Comment;
	/**
	 * Each adapter wraps one of the two comment lists below by reference. Changing the list and
	 * then calling setData is what refreshes a ListView.
	 */
	private MyListAdapter adapter_new, adapter_hot;
	private ImageView image_head_v, video_follow, image_like;
	private BaseApplication application;
	// 播放界面的背景
	private ImageView image_cover;
	private ImageView image_pause;
	private RoundImageView image_head_photo;
	private FrameLayout frame_layout, frame_head;
	private ProgressBar pro_video;
	private TextView tv_name, tv_playcount, tv_time, txt_data, txt_hotcomment,
			plot_name;
	private CustomScrollView scroll_top;

	private TextView tv_like_num, txt_showcity, btn_send;
	// 播放控件
	private RelativeLayout surface;

	/**
	 * Filled only by getResult with flag 0, from the "Info" object of GetVideoComment. It stays
	 * null until the first load succeeds, which is why most click paths check it before they read
	 * the user ID, the counts or the praise and follow states.
	 */
	private VideoCommentData video_data;
	private DisplayImageOptions options;
	UploadManager videoUploadMgr = null;
	/**
	 * Set once the server reports the video as deleted. After that, onResume does not autoplay and
	 * EVENT_PLAY on the event thread only disables the controls instead of starting playback.
	 */
	boolean isDelVideo = false;

	/**
	 * Row index of the comment being deleted. The delete messages set it and getResult case 11
	 * reads it, so it must not change between the request and its reply.
	 */
	private int PosIndex = 0;

	/**
	 * Message codes for myHandler. They do not clash with EVENT_PLAY (0), which myHandler also
	 * handles, nor with the literal 78 used there for a pause.
	 */
	private final int FTP_UPLOADFILE_SUCCESS = 3;
	private final int FTP_UPLOADFILE_FAILT = 4;
	private final int UPDATE_PROGRESS_NUM = 5;
	private final int PLAY_VIDEO = 6;
	private final int STOP_LOAD_VIDEO = 7;
	private final int SHOW_PRO_VIDEO = 8;
	private final int HANDMSG_REPLY_COMMENTHOT = 1;
	private final int HANDMSG_REPLY_COMMENTNEW = 2;
	private final int HANDMSG_DELETE_COMMENTHOT = 9;
	private final int HANDMSG_DELETE_COMMENTNEW = 10;
	private List<ListVideoComment> mList = new ArrayList<ListVideoComment>();
	/**
	 * Filled from GetVideoComment pages: CommentType "1" goes to the hot list, any other value to
	 * the newest list. Index 0 of the newest list holds a comment that is still being sent, until
	 * getResult cases 3 and 5 give it its server ID.
	 */
	private List<ListVideoComment> mListHotComment = new ArrayList<ListVideoComment>();
	private List<ListVideoComment> mListNewComment = new ArrayList<ListVideoComment>();
	/**
	 * Type falls back to "100" when the intent has none. GetVideoComment then leaves the Type
	 * parameter out, and the label tag opens PlayDataActivity instead of just finishing.
	 */
	private String Type, VideoID;
	private String Cover_Path = "";

	String detail;
	/**
	 * Chooses the list that getResult case 11 removes a row from. It is set by the hot and new
	 * delete messages, just before DeleteVideoComment is called.
	 */
	Boolean IsHotComment;

	private FTPService ftp_audio;
	private PowerManager.WakeLock wakeLock;
	private VoiceRecorder voiceRecorder;
	private EditText et_sendmessage;
	private LinearLayout btn_press_to_speak;
	private RelativeLayout edittext_layout;
	private Button btn_set_mode_keyboard;
	private ImageView btn_set_mode_voice;
	private View recordingContainer;
	private ImageView micImage;
	private TextView recordingHint;
	/**
	 * Paging cursor for GetVideoComment. "-1" asks for the first page and makes onSuccess clear
	 * both lists. After each page it holds the ID of the last comment parsed, so a pull-up asks
	 * for the comments that follow it.
	 */
	private String PageIndex = "-1";
	/**
	 * ReflashType is 1 for a pull-down or the first load and 2 for a pull-up; it also picks
	 * DataType "2" or "0" in the request. SendType is 1 for a plain comment and 2 for a reply to
	 * ReplyId.
	 */
	private int ReflashType = 1, SendType = 1;
	private String VideoUrl = "", VideoFile = "", ReplyId = "", ReplyName = "",
			ReplyUserId = "";
	/**
	 * Set by sendVoice before the FTP upload. The FTP-success message reads them to register the
	 * voice comment with the server.
	 */
	private String voicePath = "", voiceLen = "";
	// 音量图片
	private Drawable[] micImages;

	public float downY;
	/**
	 * Row index and CommentType of the comment whose like is pending. getResult case 2 reads them
	 * to update the right row of the right list.
	 */
	private int praisePos = 0;
	private String praiseType = "0";
	private LinearLayout one_more;

	// 百度播放参数======================================================
	private int position = 0;
	private HandlerThread mHandlerThread;
	private BVideoView mVV;
	private int mLastPos = 0;
	private LinearLayout stub_import;

	/**
	 * Duration read from the player. playBD uses it as the progress bar maximum before a full
	 * start, and the polling refreshes it.
	 */
	private int VideoLen = 0;

	// 百度播放参数======================================================

	private final String AK = "YOUR_BAIDU_AK";
	private final String SK = "YOUR_BAIDU_SK";
	private final String TAG = "resTra";
	/**
	 * Matches a run of word characters between two '#' signs. The other pattern matches '@'
	 * followed by Chinese characters or word characters. These are meant for setClickable, which
	 * marks each match as a clickable span.
	 */
	private static final Pattern toPicPattern = Pattern.compile("#\\w+#");
	private static final Pattern nickPattern = Pattern.compile("@[一-龥\\w]+");
	View view_back;
	private IWXAPI wxApi;

	/**
	 * Gives other objects the main-thread handler, so they can post the message codes listed
	 * above.
	 */
	public Handler getHandler() {
		return myHandler;
	}

	/**
	 * The order of steps matters here. The views have to be bound by InitView before the frame is
	 * sized and before the reply hint is written, and surface has to exist before initBDView adds
	 * the player to it. The event thread has to be started before onResume can call Start_Play.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_plot);
		KBSpreferences.initPreferences(this);
		application = (BaseApplication) getApplicationContext();
		wxApi = BaseApplication.getWxApi();
		frame_layout = (FrameLayout) findViewById(R.id.frame_layout);
		surface = (RelativeLayout) findViewById(R.id.surfaceview);
		view_back = findViewById(R.id.view_back);
		surface.setOnClickListener(this);
		application = (BaseApplication) getApplicationContext();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.casting_img_default_avatar)
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Screen-dim wake lock. onResume acquires it and onPause releases it, and the recording
		// listener also releases it on release or cancel when it is held.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

		// The recorder reports loudness to micImageHandler as a Double, and setDialogImage turns
		// that value into one of the mic frames.
		voiceRecorder = new VoiceRecorder(micImageHandler);

		Intent intent = getIntent();
		// An extra that is missing or empty both give the default "100".
		if (intent.getStringExtra("Type") != null
				&& intent.getStringExtra("Type").length() != 0) {
			Type = intent.getStringExtra("Type");
		} else {
			Type = "100";
		}
		VideoFile = intent.getStringExtra("VideoFile");
		VideoUrl = intent.getStringExtra("VideoUrl");
		// File name of the subtitle. Start_Play looks for it under BaseApplication.FILE_PATH and
		// downloads it from DensityUtil.IMAGEPUBLIC_URL when it is not there.
		mSrt_filePath = intent.getStringExtra("VideoSrcFile");
		Cover_Path = intent.getStringExtra("Cover_Path");
		ftp_audio = new FTPService(PlotActivity.this, 1);
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14), };

		VideoID = intent.getStringExtra("VideoID");
		Log.v("resTra", " PlayDataActivity 传来的：Type = " + Type + " VideoID="
				+ VideoID);

		InitView();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		// Makes the player frame a square as wide as the screen: on a screen 1080 px wide the
		// frame becomes 1080 by 1080. The cast requires the frame's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frame_layout.getLayoutParams();
		lp.width = screenWidth;
		lp.height = screenWidth;
		frame_layout.setLayoutParams(lp);

		video_follow = (ImageView) findViewById(R.id.video_follow);
		video_follow.setOnClickListener(this);

		scroll_top = (CustomScrollView) findViewById(R.id.scroll_top);
		// In BOTH mode the scroll view refreshes in two ways: a pull-down reloads from the first
		// page and a pull-up loads the page after PageIndex.
		scroll_top.setMode(Mode.BOTH);
		scroll_top
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Resetting the cursor to "-1" makes the reply handler clear both lists
						// before it adds the fresh first page.
						PageIndex = "-1";
						ReflashType = 1;
						GetVideoComment();
					}

					// 上拉刷新
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// PageIndex is left as the last loaded comment ID, so the request
						// continues from there.
						ReflashType = 2;
						GetVideoComment();

					}
				});
		stub_import = (LinearLayout) findViewById(R.id.stub_import);
		new_Comment = (ListView) findViewById(R.id.new_Comment);
		hot_Comment = (ListView) findViewById(R.id.hot_Comment);
		// Tapping a newest comment while a reply is pending only cancels reply mode. Otherwise a
		// comment by the current user opens a delete prompt (mode 2) and anyone else's opens a
		// reply prompt (mode 1), with the row index in msg.obj. The list is indexed by arg3
		// because getItemId returns the position. Comments with no user ID do nothing.
		new_Comment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!CommonUtils.isFastClick()) {
					if (SendType == 2) {
						et_sendmessage.setHint("输入框");
						SendType = 1;
					} else {
						Message msg = new Message();
						msg.obj = arg2;
						if (mListNewComment.get((int) arg3).getUserID() != null
								&& mListNewComment.get((int) arg3).getUserID()
										.length() != 0) {
							if (mListNewComment.get((int) arg3).getUserID()
									.equals("" + application.getUserID())) {
								msg.what = HANDMSG_DELETE_COMMENTNEW;
								Request_Dialog request_dialog = new Request_Dialog(
										PlotActivity.this, R.style.MyDialog,
										msg, 2);
								request_dialog.show();
							} else {
								msg.what = HANDMSG_REPLY_COMMENTNEW;
								Request_Dialog request_dialog = new Request_Dialog(
										PlotActivity.this, R.style.MyDialog,
										msg, 1);
								request_dialog.show();
							}
						}
					}
				}
			}
		});

		// Same flow as the newest list, but the message codes point at the hot list, so the later
		// reply or delete reads mListHotComment.
		hot_Comment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!CommonUtils.isFastClick()) {
					if (SendType == 2) {
						et_sendmessage.setHint("输入框");
						SendType = 1;
					} else {
						Message msg = new Message();
						msg.obj = arg2;
						if (mListHotComment.get((int) arg3).getUserID() != null
								&& mListHotComment.get((int) arg3).getUserID()
										.length() != 0) {
							if (mListHotComment.get((int) arg3).getUserID()
									.equals("" + application.getUserID())) {
								msg.what = HANDMSG_DELETE_COMMENTHOT;
								Request_Dialog request_dialog = new Request_Dialog(
										PlotActivity.this, R.style.MyDialog,
										msg, 2);
								request_dialog.show();
							} else {
								msg.what = HANDMSG_REPLY_COMMENTHOT;
								Request_Dialog request_dialog = new Request_Dialog(
										PlotActivity.this, R.style.MyDialog,
										msg, 1);
								request_dialog.show();
							}
						}
					}
				}
			}
		});
		image_like = (ImageView) findViewById(R.id.image_like);
		layout_like = (LinearLayout) findViewById(R.id.layout_like);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		layout_more = (LinearLayout) findViewById(R.id.layout_more);

		layout_like.setOnClickListener(this);
		layout_share.setOnClickListener(this);
		layout_more.setOnClickListener(this);

		// Each adapter gets the same list object that the code below changes, so adding to or
		// removing from the lists only needs setData to redraw.
		adapter_new = new MyListAdapter(this, mListNewComment);
		adapter_hot = new MyListAdapter(this, mListHotComment);
		new_Comment.setAdapter(adapter_new);
		hot_Comment.setAdapter(adapter_hot);
		one_more = (LinearLayout) findViewById(R.id.one_more);
		// Opens MusicPlayActivity for the video's plot, passing VideoFile and the subtitle file.
		// It does nothing until video_data has loaded.
		one_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isFastClick())
					if (null != video_data) {
						Intent intent = new Intent();
						intent.putExtra("PlotID", video_data.getPlotID());
						intent.putExtra("VoiceFile", "" + VideoFile);
						intent.putExtra("SrcFile", mSrt_filePath);
						intent.putExtra("IsCollect", "0");
						intent.putExtra("PlotTitle", video_data.getPlotTitle());
						intent.putExtra("Action", "Plot");
						intent.setClass(PlotActivity.this,
								MusicPlayActivity.class);
						startActivity(intent);
					}

			}
		});

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (!CommonUtils.isFastClick())
					finish();
			}
		});

		setListViewHeight(hot_Comment);
		setListViewHeight(new_Comment);

		String plotName = intent.getStringExtra("PlotName");
		if (null != plotName)
			txt_showcity.setText("" + plotName);

		// Opened with Action "Back", the screen starts in reply mode to the comment given in the
		// extras. It sets the reply fields and hint, focuses the input and toggles the soft
		// keyboard.
		if (null != intent.getStringExtra("Action")
				&& intent.getStringExtra("Action").equals("Back")) {
			SendType = 2;
			et_sendmessage.setHint("回复@" + intent.getStringExtra("UserName")
					+ ":");
			ReplyId = intent.getStringExtra("CommentID");
			ReplyName = intent.getStringExtra("UserName");
			ReplyUserId = intent.getStringExtra("UserID");
			if (et_sendmessage.hasFocus()) {
				et_sendmessage.setFocusable(false);
			} else {
				et_sendmessage.setFocusable(true);
				et_sendmessage.setFocusableInTouchMode(true);
				et_sendmessage.requestFocus();
				et_sendmessage.requestFocusFromTouch();
			}
			// 切换软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// ==========百度播放=============
		initBDView();

		// Background looper for EventHandler, so setting the video path, seeking and starting
		// happen off the main thread.
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());

		// ==========百度播放=============
		SetVideoPlay();
		// Touching the input pauses a playing video and keeps its position for a later resume.
		// Returning false lets the EditText still handle the touch and take focus.
		et_sendmessage.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View V, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mVV.isPlaying()) {
						mVV.pause();
						position = mVV.getCurrentPosition();
						image_pause.setVisibility(View.VISIBLE);
						Log.v("resTra", "position = " + position);
					}
					return false;
				default:
					break;
				}
				return false;
			}
		});
		// First load of comments and video details, starting from the first page.
		PageIndex = "-1";
		ReflashType = 1;
		GetVideoComment();
	}

	/**
	 * The keys are set before the BVideoView is built. The view is added inside surface, and all
	 * its listeners are this activity. Subtitle errors are only logged, and subtitles are switched
	 * on once here. mSubtitleManager has to exist before Start_Play runs.
	 */
	private void initBDView() {
		BVideoView.setAKSK(AK, SK);
		mVV = new BVideoView(PlotActivity.this);
		surface.addView(mVV);
		mVV.setDecodeMode(0);
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnCompletionWithParamListener(this);
		mSubtitleManager = mVV
				.getSubtitlePlayManger(new SubtitleErrorCallback() {

					@Override
					public void onSubtitleError(SubtitleError error) {
						Log.w("test_subtitle",
								"code: " + error.errorCode + " msg: "
										+ error.errorMsg);
					}
				});
		mSubtitleManager.setIsShowSubtitle(true);
	}

	/**
	 * Binds the views and wires their listeners. It also shows the cover image when a cover path
	 * was passed in.
	 */
	public void InitView() {

		image_cover = (ImageView) findViewById(R.id.image_cover);
		if (null != Cover_Path && Cover_Path.length() != 0) {
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + Cover_Path, image_cover);
		}

		pro_video = (ProgressBar) findViewById(R.id.pro_video);
		image_pause = (ImageView) findViewById(R.id.image_pause);
		image_pause.setOnClickListener(this);
		progressBar_time = (ProgressBar) findViewById(R.id.progressBar_time);

		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		micImage = (ImageView) findViewById(R.id.mic_image);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		txt_showcity = (TextView) findViewById(R.id.txt_showcity);
		frame_head = (FrameLayout) findViewById(R.id.head_img);
		frame_head.setOnClickListener(this);

		image_head_photo = (RoundImageView) findViewById(R.id.image_head);
		// Radius given to the round avatar view.
		image_head_photo.setRectAdius(100);
		image_head_v = (ImageView) findViewById(R.id.image_v);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_playcount = (TextView) findViewById(R.id.tv_playcount);
		tv_time = (TextView) findViewById(R.id.tv_time);
		txt_data = (TextView) findViewById(R.id.txt_data);
		txt_hotcomment = (TextView) findViewById(R.id.txt_hotcomment);
		plot_name = (TextView) findViewById(R.id.plot_name);
		tv_like_num = (TextView) findViewById(R.id.tv_like_num);
		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		btn_set_mode_keyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
		btn_set_mode_voice = (ImageView) findViewById(R.id.btn_set_mode_voice);
		btn_set_mode_voice.setOnClickListener(this);
		btn_set_mode_keyboard.setOnClickListener(this);
		recordingContainer = findViewById(R.id.recording_container);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		btn_press_to_speak = (LinearLayout) findViewById(R.id.btn_press_to_speak);
		btn_press_to_speak.setOnTouchListener(new PressToSpeakListen());
	}

	/**
	 * Makes a ListView inside a scroll view tall enough to show every row without scrolling on its
	 * own. It builds and measures each row with an unspecified size, adds up their heights and
	 * adds one divider between each pair of rows. For example, three rows of 120 px with a 2 px
	 * divider give 360 + 2 × 2 = 364. It has to be called again after every change to the list.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项view 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1)); // listView.getDividerHeight()获取子项间分隔符的高度
		Log.v("resTra", "params.height = " + params.height);
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Every case is skipped while CommonUtils.isFastClick reports a click that came too quickly
	 * after the last one.
	 */
	@Override
	public void onClick(View v) {
		if (!CommonUtils.isFastClick())
			switch (v.getId()) {
			case R.id.surfaceview:
			case R.id.image_pause:
				playBD();
				break;
			case R.id.head_img:
				// Opens the login screen if nobody is logged in; otherwise it opens the author's
				// profile with CLEAR_TOP.
				if (null != video_data) {
					Intent intent = new Intent();
					if (application.getIsFirstLogin()) {
						intent.setClass(PlotActivity.this, Login_Dialog.class);
					} else {
						intent.putExtra("UserID", "" + video_data.getUserID());
						intent.setClass(PlotActivity.this, UserMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(intent);
				}
				break;
			// Pauses the video first. The login check here tests for an empty user ID rather than
			// getIsFirstLogin. The last argument of Report_Dialog is true when the current user
			// owns the video.
			case R.id.layout_more:
				if (mVV.isPlaying()) {
					mVV.pause();
					position = mVV.getCurrentPosition();
					image_pause.setVisibility(View.VISIBLE);
					Log.v("resTra", "position = " + position);
				}
				if (null == application.getUserID()
						|| application.getUserID().length() == 0) {
					Intent intent = new Intent();
					intent.setClass(PlotActivity.this, Login_Dialog.class);
					startActivity(intent);
				} else if (null != video_data) {
					if (video_data.getUserID().equals(application.getUserID())) {
						Report_Dialog report_dialog = new Report_Dialog(
								PlotActivity.this, R.style.MyDialog, ""
										+ Type, "" + VideoID, true);
						report_dialog.show();
					} else {
						Report_Dialog report_dialog = new Report_Dialog(
								PlotActivity.this, R.style.MyDialog, ""
										+ Type, "" + VideoID, false);
						report_dialog.show();
					}
				}
				break;

			// Switches to voice input: hides the keyboard if it may be shown, hides the text field
			// and send button, and shows the keyboard toggle and the press-to-speak bar.
			case R.id.btn_set_mode_voice:
				if (mVV.isPlaying()) {
					mVV.pause();
					position = mVV.getCurrentPosition();
					image_pause.setVisibility(View.VISIBLE);
					Log.v("resTra", "position = " + position);
				}
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null)
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
				}
				btn_set_mode_voice.setVisibility(View.GONE);
				edittext_layout.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
				btn_set_mode_keyboard.setVisibility(View.VISIBLE);
				btn_press_to_speak.setVisibility(View.VISIBLE);
				break;
			// Reverses the voice-mode switch and shows the text field and send button again.
			case R.id.btn_set_mode_keyboard:
				if (mVV.isPlaying()) {
					mVV.pause();
					position = mVV.getCurrentPosition();
					image_pause.setVisibility(View.VISIBLE);
					Log.v("resTra", "position = " + position);
				}
				btn_press_to_speak.setVisibility(View.GONE);
				btn_set_mode_keyboard.setVisibility(View.GONE);
				btn_set_mode_voice.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.VISIBLE);
				edittext_layout.setVisibility(View.VISIBLE);
				break;
			// Adds the comment to the list right away: a local comment with Load set to true, so
			// its row shows a spinner, goes to the head of the newest list, and the comment count
			// rises (for example from "12" to "13"). Only then is it posted. getResult case 3
			// gives it its server ID and clears Load, and a failure calls removePendingComment. In
			// reply mode the comment also carries the parent comment's name, user and ID.
			case R.id.btn_send:
				if (null != video_data) {
					if (application.getIsFirstLogin()) {
						Intent intent = new Intent();
						intent.setClass(PlotActivity.this, Login_Dialog.class);
						startActivity(intent);
					} else {
						String mSendtTxt = et_sendmessage.getText().toString();
						if (null != mSendtTxt && mSendtTxt.length() != 0) {
							// 创建一个格式化的时间
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// 获取当前的系统的时间
							Date curDate = new Date(System.currentTimeMillis());
							String str = formatter.format(curDate);
							// 加载列表数据
							ListVideoComment Comdata = new ListVideoComment();
							Comdata.setComment(et_sendmessage.getText()
									.toString());
							Comdata.setCommentPraiseCount("0");
							Comdata.setCommentType("2");
							Comdata.setIsCertification(""
									+ application.getIsCertification());
							Comdata.setIsPraise("0");
							Comdata.setCommentTime("" + str);
							Comdata.setVoiceFile("");
							Comdata.setUserName("" + application.getUserName());
							Comdata.setUserID("" + application.getUserID());
							Comdata.setPhoto("" + application.getPhoto());
							Comdata.setLoad(true);
							if (SendType == 2) {
								Comdata.setParentCommentUserName(""
										+ ReplyName);
								Comdata.setParentCommentUserID(""
										+ ReplyUserId);
								Comdata.setParentCommentID("" + ReplyId);
							} else {
								Comdata.setParentCommentUserName("");
								Comdata.setParentCommentUserID("");
								Comdata.setParentCommentID("");
							}
							// Integer.valueOf throws if the count text is not a decimal integer.
							int n = Integer.valueOf(video_data
									.getCommentCount());
							n++;
							video_data.setCommentCount(n + "");
							txt_hotcomment.setText("热门评论("
									+ video_data.getCommentCount() + ")");
							mListNewComment.add(0, Comdata);
							adapter_new.setData(mListNewComment);
							setListViewHeight(new_Comment);
							SetVideoComment(mSendtTxt, 1, SendType, ReplyId);
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							L.toast_L(PlotActivity.this, getResources()
									.getString(R.string.no_sendmessage));
						}
					}
				}
				break;
			// FocusStatu "0" means not followed, so the follow request is sent at once with "0".
			// States "1" and "2" first show a confirmation dialog, which sends "1". getResult case
			// 4 then sets the icon from the FocusStatu in the reply.
			case R.id.video_follow:
				if (null != video_data) {
					if (application.getIsFirstLogin()) {
						Intent intent = new Intent();
						intent.setClass(PlotActivity.this, Login_Dialog.class);
						startActivity(intent);
					} else {
						if (video_data.getFocusStatu().equals("0")) {
							SetUserFocus("0");
						} else if (video_data.getFocusStatu().equals("1")) {
							Dialog_Tips mDialog_Tips = new Dialog_Tips(
									PlotActivity.this, R.style.MyDialog2, 5,
									new ITips() {

										@Override
										public void ShowTips() {
											SetUserFocus("1");
										}

									});
							mDialog_Tips.show();
						} else if (video_data.getFocusStatu().equals("2")) {
							Dialog_Tips mDialog_Tips = new Dialog_Tips(
									PlotActivity.this, R.style.MyDialog2, 5,
									new ITips() {

										@Override
										public void ShowTips() {
											SetUserFocus("1");
										}

									});
							mDialog_Tips.show();
						}
					}
				}
				break;
			// The like button stays disabled until the reply arrives, which blocks a second
			// request meanwhile. Flag "1" is sent when the video is not liked and "2" when it is;
			// DataType "1" marks a video like.
			case R.id.layout_like:
				if (null != video_data) {
					if (application.getIsFirstLogin()) {
						Intent intent = new Intent();
						intent.setClass(PlotActivity.this, Login_Dialog.class);
						startActivity(intent);
					} else {
						layout_like.setEnabled(false);
						if (video_data.getIsPraise().equals("0")) {
							SetPraise("" + VideoID, "1", "1");
						} else {
							SetPraise("" + VideoID, "2", "1");
						}
					}
				}
				break;
			// Pauses the video, opens the share dialog and shows the view_back overlay, which
			// CloseDialog hides again.
			case R.id.layout_share:
				if (mVV.isPlaying()) {
					mVV.pause();
					position = mVV.getCurrentPosition();
					image_pause.setVisibility(View.VISIBLE);
					Log.v("resTra", "position = " + position);
				}
				MyAlertDialog dialog = new MyAlertDialog(PlotActivity.this,
						R.style.MyDialog3, "2", "" + VideoID, wxApi, Cover_Path);
				dialog.show();
				view_back.setVisibility(View.VISIBLE);
				break;
			}
	}

	/**
	 * Toggles playback. When playing, it pauses and keeps the position. When paused or idle, it
	 * either resumes or starts again through Start_Play.
	 */
	private void playBD() {
		if (mVV.isPlaying()) {
			mVV.pause();
			position = mVV.getCurrentPosition();
			image_pause.setVisibility(View.VISIBLE);
			Log.v("resTra", "position = " + position);
		} else {
			image_pause.setVisibility(View.GONE);
			Log.v("resTra", "position22 = " + position);
			// A positive position on a prepared player means playback was paused mid-way, so it
			// resumes and polling restarts. Otherwise a full start loads the subtitle and then plays
			// (from the position kept by onPause).
			if (position > 0 && mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
				mVV.resume();
				myHandler.sendEmptyMessage(UPDATE_PROGRESS_NUM);
				Log.v("resTra", "seekTo = " + position);
			} else {
				VideoLen = mVV.getDuration();
				Log.v("resTra", "start = " + VideoLen);
				progressBar_time.setMax(VideoLen);
				pro_video.setVisibility(View.VISIBLE);
				Start_Play();
			}
		}
	}

	/**
	 * Marks each match of the pattern in ss as a clickable span, placed at the first place where
	 * the matched text occurs. Empty matches are skipped.
	 */
	private void setClickable(final TextView textView,
			final SpannableString ss, Pattern p, final ClickableSpan cs) {
		Matcher matcher = p.matcher(ss.toString());
		while (matcher.find()) {
			final String key = matcher.group();
			if ("".equals(key)) {
				continue;
			}
			int start = ss.toString().indexOf(key);
			int end = start + key.length();
			setClickTextView(textView, ss, start, end, cs);
		}
	}

	/**
	 * The span is put on ss and the text is set again. LinkMovementMethod is what lets
	 * ClickableSpan receive taps.
	 */
	private void setClickTextView(final TextView textView,
			final SpannableString ss, int start, int end, ClickableSpan cs) {
		ss.setSpan(cs, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(ss);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// 获取评论信息
	private void GetVideoComment() {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(PlotActivity.this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT)
					.show();
			if (scroll_top.isRefreshing()) {
				scroll_top.onRefreshComplete();
			}
		} else {
			RequestParams params = new RequestParams();
			if (!Type.equals("100")) {
				params.put("Type", "" + Type);
			}
			params.put("VideoID", "" + VideoID);
			if (ReflashType == 2) {
				params.put("DataType", "2");
			} else {
				params.put("DataType", "0");
			}
			params.put("ID", "" + PageIndex);
			params.put("PageSize", "20");
			params.put("RefleshType", ""
					+ ReflashType);
			HttpUtil.post_http(application, "GetVideoComment", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							Log.v("resTra", "rec = " + new String(arg2));
							// A first-page reply clears both lists before getResult adds the new
							// rows, so a pull-down replaces the comments instead of adding
							// duplicates.
							if (PageIndex.equals("-1")) {
								mListNewComment.clear();
								mListHotComment.clear();
								adapter_hot.setData(mListHotComment);
								adapter_new.setData(mListNewComment);
								setListViewHeight(hot_Comment);
								setListViewHeight(new_Comment);
							}
							getResult(new String(arg2), 0);
							if (scroll_top.isRefreshing()) {
								scroll_top.onRefreshComplete();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							if (scroll_top.isRefreshing()) {
								scroll_top.onRefreshComplete();
							}
						}
					});
		}
	}

	// 点赞
	private void SetPraise(String ID, String Flag, final String DataType) {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(PlotActivity.this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT)
					.show();
			layout_like.setEnabled(true);
			if (null != layout_share_com) {
				layout_share_com.setEnabled(true);
			}
		} else {
			RequestParams params = new RequestParams();
			params.put("ID", ID);
			params.put("Flag", Flag);
			params.put("DataType", DataType);
			HttpUtil.post_http(application, "SetPraise", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							Log.v("resTra", "rec = " + new String(arg2));
							if (DataType.equals("1")) {
								getResult(new String(arg2), 1);
							} else {
								getResult(new String(arg2), 2);
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							layout_like.setEnabled(true);
							if (null != layout_share_com) {
								layout_share_com.setEnabled(true);
							}
						}
					});
		}
	}

	// 关注用户
	private void SetUserFocus(final String DataType) {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(PlotActivity.this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT)
					.show();
		} else {
			RequestParams params = new RequestParams();
			params.put("ID", "" + video_data.getUserID());
			params.put("DataType", "" + DataType);
			HttpUtil.post_http(application, "SetUserFocus", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							if (null != arg2)
								Log.v("resTra", "rec = " + new String(arg2));
							getResult(new String(arg2), 4);
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							if (null != arg2)
								Log.v("resTra", "rec = " + new String(arg2));
						}
					});
		}
	}

	// 视频播放量
	private void SetVideoPlay() {
		if (CommonUtils.isNetWorkConnected(getApplicationContext())) {
			RequestParams params = new RequestParams();
			params.put("ID", "" + VideoID);
			HttpUtil.post_http(application, "SetVideoPlay", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}
					});
		}
	}

	/**
	 * Posts a comment. DataType 1 sends the text, and DataType 2 sends a voice file name with
	 * voiceLen. SendType 2 adds the parent comment ID. Callers have already put a comment at the
	 * head of the newest list, so the no-network and failure paths take it off again. The
	 * parameter SendType hides the field of the same name, which is why the failure path writes
	 * PlotActivity.this.SendType.
	 */
	private void SetVideoComment(String SendData, final int DataType,
			int SendType, String ParentCommentID) {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(PlotActivity.this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT)
					.show();
			removePendingComment();
		} else {
			// Sending is disabled until getResult case 3 or 5, or a failure, enables it again.
			btn_send.setEnabled(false);
			RequestParams params = new RequestParams();
			params.put("ID", "" + VideoID);
			if (DataType == 1) {
				params.put("Comment", "" + SendData);
			} else if (DataType == 2) {
				params.put("VoiceFile", "" + SendData);
				params.put("VoiceFileLen", "" + voiceLen);
			}
			if (SendType == 2) {
				params.put("ParentCommentID", "" + ParentCommentID);
			}
			HttpUtil.post_http(application, "SetVideoComment", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							if (null != arg2) {
								Log.v("resTra",
										"SetVideoComment = " + new String(arg2));
								if (DataType == 2) {
									getResult(new String(arg2), 5);
								} else {
									getResult(new String(arg2), 3);
								}
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							if (null != arg2)
								Log.v("resTra", "rec = " + new String(arg2));
							// A failed send leaves reply mode, enables send again and takes the
							// pending comment off.
							PlotActivity.this.SendType = 1;
							btn_send.setEnabled(true);
							removePendingComment();
						}
					});
		}
	}

	/**
	 * Handles every server reply. flag picks the handling: 0 loads the video, 1 is a video like, 2
	 * a comment like, 3 a sent text comment, 4 a follow, 5 a sent voice comment, 11 a deleted
	 * comment, 50 a deleted video. Result "0" means success. For flag 0, "1" means the video is
	 * gone. For other flags, "-1" undoes the pending state. A JSONException is only printed.
	 */
	public void getResult(String result, int flag) {
		if (flag == 0) // 获取信息
		{
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("Result").equals("0")) {
					Gson gson = new Gson();
					String info = jsonObject.getString("Info");
					// basedata is parsed only for the log line.
					BaseInfo basedata = gson.fromJson(result,
							BaseInfo.class);
					L.v("info2 = " + basedata.getInfo());

					video_data = gson.fromJson(info,
							VideoCommentData.class);
					if (null != video_data) {
						// The follow button is hidden when the logged-in user owns the video.
						if (!application.getIsFirstLogin()
								&& video_data.getUserID().equals(
										application.getUserID())) {
							video_follow.setVisibility(View.GONE);
						}
						tv_name.setText("" + video_data.getUserName());
						if (null == video_data.getLabelName()
								|| video_data.getLabelName().length() == 0) {
							txt_data.setText("" + video_data.getDetail());
						} else {
							// A label is shown as a clickable "#label#" tag at the end of the
							// detail text. The span covers the label plus its two '#' signs. With
							// detail "Hi" and label "ab", the text is "Hi#ab#" (6 chars), length
							// is 4, so the span is [2, 6).
							detail = video_data.getDetail() + "#"
									+ video_data.getLabelName() + "#";
							if (!FileUtils.isNULL(detail)) {
								L.v("de = " + detail);
								int length = video_data.getLabelName().length() + 2;
								SpannableStringBuilder style = new SpannableStringBuilder(
										detail);
								TextViewURLSpan myURLSpan = new TextViewURLSpan();

								style.setSpan(myURLSpan, detail.length()
										- length, detail.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								txt_data.setText(style);
								txt_data.setMovementMethod(LinkMovementMethod
										.getInstance());
							}
						}

						tv_playcount.setText("" + video_data.getPlayCount());
						plot_name.setText("" + video_data.getPlotTitle());
						txt_showcity.setText("" + video_data.getPlotTitle());
						// Without a plot ID the "one more" button is hidden, so MusicPlayActivity
						// cannot be opened.
						if (null == video_data.getPlotID()
								|| video_data.getPlotID().length() == 0) {
							one_more.setVisibility(View.GONE);
						}
						tv_like_num.setText("" + video_data.getPraiseCount());
						txt_hotcomment.setText("热门评论("
								+ video_data.getCommentCount() + ")");

						ImageLoader.getInstance().displayImage(
								DensityUtil.IMAGE_URL + video_data.getPhoto(),
								image_head_photo, options);
						if (video_data.getIsCertification().equals("1")) {
							image_head_v.setVisibility(View.VISIBLE);
						} else {
							image_head_v.setVisibility(View.GONE);
						}
						if (video_data.getIsPraise().equals("1")) { // 点赞
							image_like
									.setImageResource(R.drawable.video_about_icon_liked);
						} else {
							image_like
									.setImageResource(R.drawable.video_about_icon_like);
						}

						if (video_data.getFocusStatu().equals("0")) // 关注状态（0没关注1关注2互相关注）
						{
							video_follow
									.setImageResource(R.drawable.video_icon_follow);
						} else if (video_data.getFocusStatu().equals("1")) {
							video_follow
									.setImageResource(R.drawable.video_icon_followed1);
						} else if (video_data.getFocusStatu().equals("2")) {
							video_follow
									.setImageResource(R.drawable.video_icon_followed2);
						}

						tv_time.setText(""
								+ CommonUtils.getTimeToNow(video_data
										.getUpdateTime()));
						// The "Info" field holds a JSON array of comments. Each one goes to the
						// hot or newest list by CommentType. PageIndex is overwritten on every
						// row, so it ends as the ID of the last row, which is the cursor for the
						// next pull-up.
						JSONArray jsonObjs = new JSONArray(
								video_data.getInfo());
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							ListVideoComment data = gson
									.fromJson(jsondata, ListVideoComment.class);
							if (data.getCommentType().equals("1")) {// 1热度评论2是最新评论
								mListHotComment.add(data);
							} else {
								mListNewComment.add(data);
							}
							PageIndex = data.getID();
						}
						L.v("jsonObjs.length() = " + jsonObjs.length()
								+ "PageIndex = " + PageIndex);

						// An empty page leaves the lists as they are and shows a "no more
						// comments" toast. On a first page the lists were already cleared in
						// onSuccess.
						if (jsonObjs.length() > 0) {
							adapter_hot.setData(mListHotComment);
							adapter_new.setData(mListNewComment);
							setListViewHeight(hot_Comment);
							setListViewHeight(new_Comment);
						} else {
							L.toast_L(PlotActivity.this, "没有更多评论了");
						}
					}
				} else if (jsonObject.getString("Result").equals("1")) {
					// Result "1" means the video is deleted: playback is stopped, the player's
					// views are removed and every control is disabled. isDelVideo keeps onResume
					// and EVENT_PLAY from starting it again.
					isDelVideo = true;
					image_cover.setVisibility(View.VISIBLE);
					position = mVV.getCurrentPosition();
					mVV.stopPlayback();
					image_pause.setVisibility(View.VISIBLE);
					mVV.removeAllViews();
					pro_video.setVisibility(View.GONE);
					image_pause.setEnabled(false);
					image_pause.setClickable(false);
					surface.setEnabled(false);
					btn_send.setClickable(false);
					layout_like.setEnabled(false);
					layout_share.setEnabled(false);
					layout_more.setEnabled(false);
					video_follow.setEnabled(false);
					btn_set_mode_voice.setEnabled(false);
					et_sendmessage.setEnabled(false);

					L.toast_L(PlotActivity.this, "该视频已被删除");
				}
				Log.v("resTra", "Message = " + jsonObject.getString("Message"));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("Result").equals("0")) {
					switch (flag) {
					case 1:// 视频点赞
						layout_like.setEnabled(true);
						JSONObject infoJson = new JSONObject(
								jsonObject.getString("Info"));
						String num = infoJson.getString("PraiseCount");
						// The liked state is flipped here on the device, while the count is taken
						// from the reply's PraiseCount.
						if (video_data.getIsPraise().equals("0")) {
							video_data.setIsPraise("1");
							image_like
									.setImageResource(R.drawable.video_about_icon_liked);
						} else {
							video_data.setIsPraise("0");
							image_like
									.setImageResource(R.drawable.video_about_icon_like);
						}
						tv_like_num.setText(num);
						break;
					case 2: // 视频评论点赞
						// praiseType and praisePos were saved by onClickImageLike when the like
						// was sent. Type "1" updates the hot list and "2" the newest list. The
						// row's liked state is flipped and its count set from the reply.
						layout_share_com.setEnabled(true);
						if (praiseType.equals("1")) { // 热门评论
							JSONObject infoJson2 = new JSONObject(
									jsonObject.getString("Info"));
							String num2 = infoJson2.getString("PraiseCount");
							if (mListHotComment.get(praisePos).getIsPraise()
									.equals("0")) {
								mListHotComment.get(praisePos).setIsPraise("1");
							} else {
								mListHotComment.get(praisePos).setIsPraise("0");
							}
							mListHotComment.get(praisePos).setCommentPraiseCount(
									num2);
							adapter_hot.setData(mListHotComment);
						} else if (praiseType.equals("2")) { // 最新评论
							JSONObject infoJson3 = new JSONObject(
									jsonObject.getString("Info"));
							String num3 = infoJson3.getString("PraiseCount");
							if (mListNewComment.get(praisePos).getIsPraise()
									.equals("0")) {
								mListNewComment.get(praisePos).setIsPraise("1");
							} else {
								mListNewComment.get(praisePos).setIsPraise("0");
							}
							mListNewComment.get(praisePos).setCommentPraiseCount(
									num3);
							adapter_new.setData(mListNewComment);
						}
						break;
					case 3: // 发送文字评论
						String info = jsonObject.getString("Info");
						JSONObject jsonObject2 = new JSONObject(info);
						String ID = jsonObject2.getString("ID");
						// Item 0 of the newest list is the pending comment added by the send
						// button. It gets its server ID, its spinner goes off, reply mode ends and
						// the input is reset.
						SendType = 1;
						mListNewComment.get(0).setID(ID);
						mListNewComment.get(0).setLoad(false);
						adapter_new.setData(mListNewComment);
						et_sendmessage.setText("");
						et_sendmessage.setHint("输入框");
						btn_send.setEnabled(true);
						break;
					case 4: // 关注用户
						JSONObject infoJson4 = new JSONObject(
								jsonObject.getString("Info"));
						// The icon and video_data are updated from the FocusStatu in the reply:
						// "0" not followed, "1" followed, "2" mutual.
						String GetFocusStatu = infoJson4.getString("FocusStatu");
						if (GetFocusStatu.equals("0")) {
							video_data.setFocusStatu("0");
							video_follow
									.setImageResource(R.drawable.video_icon_follow);
						} else if (GetFocusStatu.equals("1")) {
							video_data.setFocusStatu("1");
							video_follow
									.setImageResource(R.drawable.video_icon_followed1);
						} else if (GetFocusStatu.equals("2")) {
							video_data.setFocusStatu("2");
							video_follow
									.setImageResource(R.drawable.video_icon_followed2);
						}
						break;
					case 5: // 语音发送
						// Same as the text case, for the voice comment that sendFtpVoice put at
						// the head of the newest list.
						String infol = jsonObject.getString("Info");
						JSONObject infoJson5 = new JSONObject(infol);
						String id = infoJson5.getString("ID");
						SendType = 1;
						mListNewComment.get(0).setID(id);
						mListNewComment.get(0).setLoad(false);
						adapter_new.setData(mListNewComment);
						et_sendmessage.setText("");
						btn_send.setEnabled(true);
						break;
					case 11: // 删除评论
						// Removes the row chosen by the delete message from the list that
						// IsHotComment names, then resizes that ListView.
						if (IsHotComment) {
							mListHotComment.remove(PosIndex);
							adapter_hot.setData(mListHotComment);
							setListViewHeight(hot_Comment);
						} else {
							mListNewComment.remove(PosIndex);
							adapter_new.setData(mListNewComment);
							setListViewHeight(new_Comment);
						}
						break;
					case 50:
						// A deleted video closes this screen.
						L.toast_L(PlotActivity.this, "删除视频成功");
						finish();
						break;
					}
				} else if (jsonObject.getString("Result").equals("-1")) {
					// A refused voice or text send takes its pending comment off again. Any
					// refusal also ends reply mode and enables the send and like buttons again.
					if (flag == 5) {
						L.toast_L(PlotActivity.this, "语言发送失败,请重试~");
						removePendingComment();
					} else if (flag == 3) {
						removePendingComment();
					}
					SendType = 1;
					btn_send.setEnabled(true);
					if (null != layout_like) {
						layout_like.setEnabled(true);
					}

					if (null != layout_share_com) {
						layout_share_com.setEnabled(true);
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Press-to-speak gesture. Pressing starts recording after checks for login, storage and
	 * network. Moving above the bar (y < 0) shows "release to cancel". Releasing there throws the
	 * recording away; releasing elsewhere sends it if it has any length. A cancel throws it away.
	 * Returning true on the press is what makes the later move, up and cancel events reach this
	 * listener.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@SuppressLint({ "ClickableViewAccessibility", "Wakelock" })
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bRtn = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (application.getIsFirstLogin()) {
					Intent intent = new Intent();
					intent.setClass(PlotActivity.this, Login_Dialog.class);
					startActivity(intent);
				} else {
					if (!CommonUtils.isExitsSdcard()) {
						Toast.makeText(getApplicationContext(), "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
						return false;
					}
					if (!CommonUtils
							.isNetWorkConnected(getApplicationContext())) {
						Toast.makeText(PlotActivity.this, "哎呀,网络好像不给力,请重试",
								Toast.LENGTH_SHORT).show();
						return false;
					}

					try {
						v.setPressed(true);
						// Any voice comment that is playing is stopped before recording starts.
						if (VoicePlayClickListener.isPlaying)
							VoicePlayClickListener.currentPlayListener
									.stopPlayVoice();
						recordingContainer.setVisibility(View.VISIBLE);
						recordingHint.setText(getString(R.string.move_up_to_cancel));
						Log.v("res", "123");
						recordingHint.setBackgroundColor(Color.TRANSPARENT);
						// 开始录音
						voiceRecorder.startRecording();
						downY = event.getY();

						bRtn = true;
					} catch (Exception e) {
						e.printStackTrace();
						v.setPressed(false);
						if (wakeLock.isHeld())
							wakeLock.release();
						if (voiceRecorder != null)
							voiceRecorder.stopRecoding();
						recordingContainer.setVisibility(View.INVISIBLE);
						Toast.makeText(PlotActivity.this, R.string.recoding_fail,
								Toast.LENGTH_SHORT).show();
						bRtn = false;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getY() < 0) {
					recordingHint
							.setText(getString(R.string.release_to_cancel));
					recordingHint
							.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint
							.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				bRtn = true;
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				Log.v("res", "up - ----");
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				L.v("event.getY() = " + event.getY());
				if (event.getY() < 0) {
					// 放弃录音
					if (voiceRecorder.isPlay()) {

						voiceRecorder.stopRecoding();
					}
				} else {
					try {
						// stopRecoding returns the recorded length. Zero or less counts as too
						// short and nothing is sent; otherwise the length is sent as text with the
						// file.
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							sendVoice(voiceRecorder.getVoiceFilePath(),
									voiceRecorder.getVoiceFileName(),
									Integer.toString(length), false);
						} else {
							Toast.makeText(getApplicationContext(), "录音时间太短",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
					}
				}
				bRtn = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.v("res",
						"cacel - ----" + voiceRecorder.isPlay());
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				if (voiceRecorder.isPlay()) {
					// 放弃录音
					voiceRecorder.stopRecoding();
				}
				bRtn = true;
				break;
			default:
				recordingContainer.setVisibility(View.INVISIBLE);
				break;
			}
			return bRtn;
		}
	}

	/**
	 * Stops a playing video, keeps its position and marks the player idle, so the next play goes
	 * through a full start that seeks to the kept position. position is cleared first, so a video
	 * that was already paused starts again from 0. Voice playback is stopped and the wake lock
	 * released.
	 */
	@Override
	protected void onPause() {
		L.v("onPause");
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		position = 0;
		// ==========百度播放=============
		if (null != mVV && mVV.isPlaying()) {
			image_cover.setVisibility(View.VISIBLE);
			position = mVV.getCurrentPosition();
			mVV.stopPlayback();
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			image_pause.setVisibility(View.VISIBLE);
		}
		// ==========百度播放=============
		super.onPause();

	}

	/**
	 * Closes the FTP connection if it is open and quits the event thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.v("onDestroy");

		if (null != ftp_audio && ftp_audio.IsConnect()) {
			ftp_audio.CloseService();
		}

		mHandlerThread.quit();
		// Ends the progress polling.
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		myHandler.removeMessages(UPDATE_PROGRESS_NUM);
	}

	/**
	 * Autoplay needs Wi-Fi, a video that is not deleted and KBConfig.getAutoPlay. Otherwise a
	 * video that is not playing shows its cover and the play button and hides the progress bar.
	 * The wake lock is acquired on every resume, matching its release in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// ==========百度播放=============
		if (CommonUtils.isWifi(PlotActivity.this) && !isDelVideo) {
			if (KBConfig.getAutoPlay()) {
				pro_video.setVisibility(View.VISIBLE);
				progressBar_time.setVisibility(View.VISIBLE);
				Start_Play();
			} else {
				if (mVV != null && !mVV.isPlaying()) {
					progressBar_time.setVisibility(View.GONE);
					image_pause.setVisibility(View.VISIBLE);
					image_cover.setVisibility(View.VISIBLE);
					if (Cover_Path != null) {
						ImageLoader.getInstance().displayImage(
								DensityUtil.IMAGE_URL + Cover_Path, image_cover);
					}
				}
			}
		} else {
			if (mVV != null && !mVV.isPlaying()) {
				progressBar_time.setVisibility(View.GONE);
				image_pause.setVisibility(View.VISIBLE);
				image_cover.setVisibility(View.VISIBLE);
				if (Cover_Path != null) {
					ImageLoader.getInstance().displayImage(
							DensityUtil.IMAGE_URL + Cover_Path, image_cover);
				}
			}
		}

		// ==========百度播放=============

		wakeLock.acquire();

	}

	/**
	 * Starts the subtitle and then posts EVENT_PLAY to the event thread. A local subtitle file is
	 * used at once. Otherwise the file is downloaded from IMAGEPUBLIC_URL to the same local path,
	 * and EVENT_PLAY is posted when the download finishes, whatever its success flag says.
	 */
	private void Start_Play() {
		image_pause.setVisibility(View.GONE);
		if (FileUtils.isFileExists(BaseApplication.FILE_PATH + "/" + mSrt_filePath)) {
			mSubtitleManager.startSubtitle(BaseApplication.FILE_PATH + "/" + mSrt_filePath);
			mEventHandler.sendEmptyMessage(EVENT_PLAY);
		} else {
			mSubtitleManager.startSubtitle(DensityUtil.IMAGEPUBLIC_URL + mSrt_filePath,
					BaseApplication.FILE_PATH + "/" + mSrt_filePath, 0,
					new DownFinishCallback() {

						@Override
						public void onDownFinished(boolean arg0, String arg1) {
							mEventHandler.sendEmptyMessage(EVENT_PLAY);
						}
					});
		}
	}

	/**
	 * Main-thread handler for reply and delete prompts, FTP upload results, player state changes
	 * and the progress poll. It is created when the activity is built, so it runs on the main
	 * thread's looper.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			// Message 0 only hides the stub_import view if it is visible.
			case EVENT_PLAY:
				Log.v("resTra", "" + msg.what);
				{
					if (stub_import.getVisibility() == View.VISIBLE) {
						stub_import.setVisibility(View.GONE);
					}
				}
				break;
			// msg.obj is the row index in the hot list. The input switches to reply mode with the
			// reply fields taken from that row, then takes focus and toggles the keyboard.
			case HANDMSG_REPLY_COMMENTHOT:
				L.v("HANDMSG_REPLY_COMMENTHOT");
				SendType = 2;
				int index = (Integer) msg.obj;
				et_sendmessage.setHint("回复@" + mListHotComment.get(index)
						.getUserName() + ":");
				ReplyId = mListHotComment.get(index).getID();
				ReplyName = mListHotComment.get(index).getUserName();
				ReplyUserId = mListHotComment.get(index).getUserID();
				if (!et_sendmessage.hasFocus()) {
					et_sendmessage.setFocusable(true);
					et_sendmessage.setFocusableInTouchMode(true);
					et_sendmessage.requestFocus();
					et_sendmessage.requestFocusFromTouch();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case HANDMSG_REPLY_COMMENTNEW:
				L.v("HANDMSG_REPLY_COMMENTNEW");
				SendType = 2;
				int indexn = (Integer) msg.obj;
				et_sendmessage.setHint("回复@" + mListNewComment.get(indexn)
						.getUserName() + ":");
				ReplyId = mListNewComment.get(indexn).getID();
				ReplyName = mListNewComment.get(indexn).getUserName();
				ReplyUserId = mListNewComment.get(indexn).getUserID();
				if (!et_sendmessage.hasFocus()) {
					et_sendmessage.setFocusable(true);
					et_sendmessage.setFocusableInTouchMode(true);
					et_sendmessage.requestFocus();
					et_sendmessage.requestFocusFromTouch();
				}
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// When the voice file has been uploaded, the voice comment is registered by file name
			// with the reply state of the moment.
			case FTP_UPLOADFILE_SUCCESS:
				SetVideoComment(voicePath, 2, SendType, ReplyId);
				break;
			// A failed upload takes the pending voice comment off the newest list again.
			case FTP_UPLOADFILE_FAILT:
				L.toast_L(getApplicationContext(), "消息发送失败");
				removePendingComment();
				break;
			// msg.obj is the row index. It is saved with the list choice so getResult case 11 can
			// remove that row once the server confirms.
			case HANDMSG_DELETE_COMMENTHOT:
				PosIndex = (Integer) msg.obj;
				IsHotComment = true;
				DeleteVideoComment(VideoID,
						mListHotComment.get(PosIndex).getID());
				break;
			case HANDMSG_DELETE_COMMENTNEW:
				PosIndex = (Integer) msg.obj;
				IsHotComment = false;
				DeleteVideoComment(VideoID,
						mListNewComment.get(PosIndex).getID());
				break;
			// Progress poll. While the player is PREPARED it hides the cover and spinner, sets the
			// maximum to the duration and the secondary progress to the current position, then
			// repeats after 100 ms. When it leaves PREPARED, the chain stops. A position at the
			// end is sought back to 0: with a duration of 30000 and a position of 30000, playback
			// is sought to 0.
			case UPDATE_PROGRESS_NUM:
				progressBar_time.setVisibility(View.VISIBLE);
				if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
					image_cover.setVisibility(View.GONE);
					pro_video.setVisibility(View.GONE);
					VideoLen = mVV.getDuration();
					int max = mVV.getDuration();
					progressBar_time.setMax(max);
					int pos = mVV.getCurrentPosition();
					progressBar_time.setSecondaryProgress(pos);
					if (pos != 0 && pos == max) {
						position = 0;
						mVV.seekTo(position);
					}
					myHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS_NUM, 100);
				}
				break;
			// Sent by the completion callbacks, so a finished video plays again.
			case PLAY_VIDEO:
				progressBar_time.setVisibility(View.VISIBLE);

				// A completion that reaches here plays the video again on the event thread.
				mEventHandler.sendEmptyMessage(EVENT_PLAY);
				break;
			// Buffering has ended, so the spinner is hidden and the progress poll starts.
			case STOP_LOAD_VIDEO:
				pro_video.setVisibility(View.GONE);
				myHandler.sendEmptyMessage(UPDATE_PROGRESS_NUM);
				break;
			case SHOW_PRO_VIDEO:
				pro_video.setVisibility(View.VISIBLE);
				break;
			// Message 78 pauses a playing video and keeps its position, like the other pause
			// paths.
			case 78:
				if (mVV.isPlaying()) {
					mVV.pause();
					position = mVV.getCurrentPosition();
					image_pause.setVisibility(View.VISIBLE);
					Log.v("resTra", "position = " + position);
				}
				break;
			}
		};

	};
	private String mSrt_filePath = "";
	private SubtitleManager mSubtitleManager;
	private EventHandler mEventHandler;

	/**
	 * The first message code of EventHandler. myHandler also answers to 0.
	 */
	private final int EVENT_PLAY = 0;
	private final Object SYNC_Playing = new Object();
	private ProgressBar progressBar_time;

	/**
	 * IDLE after an error or a stop, PREPARING after start(), PREPARED after onPrepared or buffering
	 * end. Only PREPARED keeps the progress polling alive.
	 */
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}

	/**
	 * Set by the player callbacks, EventHandler, onPause and onDestroy. The progress poll and
	 * playBD read it on the main thread.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

	/**
	 * Runs on mHandlerThread's looper. EVENT_PLAY either sets up and starts the player, or, for a
	 * deleted video, disables the controls on the main thread.
	 */
	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case EVENT_PLAY:
				L.v("isDelVideo = " + isDelVideo);
				if (isDelVideo) {
					// The views are changed on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							image_cover.setVisibility(View.GONE);
							pro_video.setVisibility(View.GONE);
							image_pause.setVisibility(View.VISIBLE);
							btn_send.setClickable(false);
							layout_like.setEnabled(false);
							layout_share.setEnabled(false);
							layout_more.setEnabled(false);
							video_follow.setEnabled(false);
							btn_set_mode_voice.setEnabled(false);
							et_sendmessage.setEnabled(false);
						}
					});
				} else {
					// The path is set again on every play. A kept position is sought to and then
					// cleared, so a later replay starts from 0. The state stays PREPARING until
					// onPrepared or the end of buffering moves it to PREPARED.
					mVV.setVideoPath(VideoUrl);

					if (position > 0) {
						mVV.seekTo(position);
						position = 0;
					}
					mVV.showCacheInfo(false);
					mVV.start();
					mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				}
				break;

			default:
				break;
			}
		}
	}

	public interface OnTextviewClickListener {
		public void ClickTextview();

		void setStyle(TextPaint ds);
	}

	/**
	 * Adapter for both comment lists. It holds a list reference, and setData swaps that reference
	 * and redraws. Its rows open profiles, play voice comments, start likes and route taps to
	 * reback for reply or delete.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private Activity activity;
		private LayoutInflater mInflater;
		private List<ListVideoComment> mDate;

		public MyListAdapter(Context mContext, List<ListVideoComment> mList) {
			this.mContext = mContext;
			this.mDate = mList;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return mDate.size();
		}

		public void setData(List<ListVideoComment> mList) {
			mDate = mList;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return mDate.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID, which is why the list click handlers can
			// index the lists by the id argument.
			return position;
		}

		class ViewHolder {
			public ImageView image_v;
			public RelativeLayout Top;
			public TextviewForScrollView txt_data;
			public TextView txt_time, txt_name, like_num, txt_voice;
			public ImageView img_like, voice_bg;
			public CircularImage image_head;
			public RelativeLayout layout_share;
			public LinearLayout request_comment;
			public FrameLayout frame_voice, frame_head;
			private ProgressBar get_voice;
		}

		/**
		 * Handles a tap on a row's text, the same way as the list click handlers. It picks the hot
		 * or new message code from the row's CommentType instead of from the ListView, and pos
		 * indexes the list this adapter wraps. Nothing happens on an empty list.
		 */
		private void reback(int pos) {
			if (mDate.size() != 0) {
				if (SendType == 2) {
					et_sendmessage.setHint("输入框");
					SendType = 1;
				} else {
					Message msg = new Message();
					msg.obj = pos;
					if (mDate.get(pos).getUserID() != null
							&& mDate.get(pos).getUserID().length() != 0) {
						if (mDate.get(pos).getUserID()
								.equals("" + application.getUserID())) {
							if (mDate.get(pos).getCommentType().equals("1")) {// 1热度评论2是最新评论
								msg.what = HANDMSG_DELETE_COMMENTHOT;
							} else {
								msg.what = HANDMSG_DELETE_COMMENTNEW;
							}
							Request_Dialog request_dialog = new Request_Dialog(
									PlotActivity.this, R.style.MyDialog, msg, 2);
							request_dialog.show();
						} else {
							if (mDate.get(pos).getCommentType().equals("1")) {// 1热度评论2是最新评论
								msg.what = HANDMSG_REPLY_COMMENTHOT;
							} else {
								msg.what = HANDMSG_REPLY_COMMENTNEW;
							}
							Request_Dialog request_dialog = new Request_Dialog(
									PlotActivity.this, R.style.MyDialog, msg, 1);
							request_dialog.show();
						}
					}
				}
			}
		}

		/**
		 * Rows are reused, so every view in the holder is set again on each call; a value left
		 * unset would show data from an older row.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int fposition = position;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.commentlayout, null);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_commentname);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_commenttime);
				holder.txt_data = (TextviewForScrollView) convertView
						.findViewById(R.id.txt_commentdata);
				holder.like_num = (TextView) convertView
						.findViewById(R.id.like_num);
				holder.image_head = (CircularImage) convertView
						.findViewById(R.id.image_head);
				holder.Top = (RelativeLayout) convertView
						.findViewById(R.id.top);
				holder.image_v = (ImageView) convertView
						.findViewById(R.id.image_v);
				holder.frame_head = (FrameLayout) convertView
						.findViewById(R.id.frame_head);
				holder.frame_voice = (FrameLayout) convertView
						.findViewById(R.id.frame_voice);

				holder.layout_share = (RelativeLayout) convertView
						.findViewById(R.id.layout_priase);
				holder.request_comment = (LinearLayout) convertView
						.findViewById(R.id.request_comment);
				holder.img_like = (ImageView) convertView
						.findViewById(R.id.img_like);
				holder.txt_voice = (TextView) convertView
						.findViewById(R.id.txt_voice);
				holder.voice_bg = (ImageView) convertView
						.findViewById(R.id.voice_bg);
				holder.get_voice = (ProgressBar) convertView
						.findViewById(R.id.get_voice_com);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_name.setText("" + mDate.get(position).getUserName());
			holder.txt_time.setText("" + mDate.get(position).getCommentTime());
			if (mDate.get(position).getIsCertification().equals("1")) {
				holder.image_v.setVisibility(View.VISIBLE);
			} else {
				holder.image_v.setVisibility(View.GONE);
			}
			if (mDate.get(position).getIsPraise().equals("1")) { // 点赞
				holder.img_like
						.setImageResource(R.drawable.video_list_icon_liked);
			} else {
				holder.img_like
						.setImageResource(R.drawable.video_list_icon_like);
			}
			holder.like_num.setText(""
					+ mDate.get(position).getCommentPraiseCount());

			// Load is true only for a comment that is still being sent, and shows that row's
			// spinner.
			if (mDate.get(position).isLoad()) {
				holder.get_voice
						.setVisibility(android.view.View.VISIBLE);
			} else {
				holder.get_voice.setVisibility(android.view.View.GONE);
			}
			if (mDate.get(position).getVoiceFile() == null
					|| mDate.get(position).getVoiceFile().length() == 0) {
				holder.get_voice.setVisibility(android.view.View.GONE);
				holder.frame_voice.setVisibility(android.view.View.GONE);
				holder.txt_data.setVisibility(android.view.View.VISIBLE);
				// A reply is shown as "回复@name:text". The first two characters get style1. The
				// span for the parent author covers [2, name length + 4), which is "@name:". The
				// rest is the reply span. For the name "Li" the spans are [0, 2), [2, 6) and [6,
				// end).
				if (!FileUtils.isNULL(mDate.get(position)
						.getParentCommentUserName())) {// 回复
					String Comment = "";
					String ParentName = "";
					ParentName = "" + mDate.get(position).getParentCommentUserName();
					Comment = "回复" + "@"
							+ mDate.get(position).getParentCommentUserName()
							+ ":";
					Comment = Comment
							+ mDate.get(position).getComment();
					SpannableString styledText = new SpannableString("" + Comment);
					TextAppearanceSpan textSpanNickName = new TextAppearanceSpan(
							PlotActivity.this, R.style.style1); // 设置“回复”前缀格式
					styledText.setSpan(textSpanNickName, 0, 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					onClickTextViewUserMain clickuser = new onClickTextViewUserMain(
							position);
					onClickReBack clickReBack = new onClickReBack(position);
					styledText
							.setSpan(clickuser, 2, ParentName.length() + 4,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText
							.setSpan(clickReBack, ParentName.length() + 4,
									styledText.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.txt_data.setText(styledText,
							BufferType.SPANNABLE);
					holder.txt_data.setMovementMethod(LinkMovementMethod
							.getInstance());
				} else {
					holder.txt_data.setText(mDate.get(position)
							.getComment());
					holder.txt_data
							.setOnClickListener(new onClickReply(position));
				}
			} else {
				holder.txt_voice.setText(""
						+ mDate.get(position).getVoiceFileLen());
				holder.txt_data.setVisibility(android.view.View.VISIBLE);
				holder.frame_voice.setVisibility(android.view.View.VISIBLE);
				if (!FileUtils.isNULL(mDate.get(position)
						.getParentCommentUserName())) {// 回复
					String Comment = "";
					String ParentName = "";
					ParentName = "" + mDate.get(position).getParentCommentUserName();
					Comment = "回复" + "@"
							+ mDate.get(position).getParentCommentUserName()
							+ ":";
					SpannableString styledText = new SpannableString("" + Comment);
					TextAppearanceSpan textSpanNickName = new TextAppearanceSpan(
							PlotActivity.this, R.style.style1); // 设置“回复”前缀格式
					styledText.setSpan(textSpanNickName, 0, 2,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					onClickTextViewUserMain clickuser = new onClickTextViewUserMain(
							position);
					onClickReBack clickReBack = new onClickReBack(position);
					styledText
							.setSpan(clickuser, 2, ParentName.length() + 4,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText
							.setSpan(clickReBack, ParentName.length() + 4,
									styledText.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.txt_data.setText(styledText,
							BufferType.SPANNABLE);
					holder.txt_data.setMovementMethod(LinkMovementMethod
							.getInstance());
				} else {
					holder.txt_data.setText(mDate.get(position)
							.getComment());
					holder.txt_data
							.setOnClickListener(new onClickReply(position));
				}
				// Each tap starts or stops this row's voice file through VoicePlayClickListener,
				// which gets the row's spinner and background view.
				holder.frame_voice
						.setOnClickListener(new VoicePlayClickListener(
								myHandler, holder.get_voice, holder.voice_bg,
								PlotActivity.this, mDate.get(position)
										.getVoiceFile()));
			}

			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mDate.get(position).getPhoto(),
					holder.image_head, options);
			holder.frame_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mDate.size() != 0) {
						Intent intent = new Intent();
						intent.putExtra("UserID", ""
								+ mDate.get(fposition).getUserID());
						intent.setClass(PlotActivity.this, UserMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});

			// The like listener captures the row's type, liked state and ID at bind time;
			// getResult case 2 later calls setData, which binds the rows again with the new state.
			holder.layout_share.setOnClickListener(new onClickImageLike(
					holder.layout_share, mDate.get(position).getCommentType(),
					mDate.get(position).getIsPraise(), mDate.get(position)
							.getID(), position));
			return convertView;
		}

		/**
		 * Saves the row index, type and button in the activity fields that getResult case 2 reads,
		 * and disables the button until a reply or failure enables it again. Flag "1" likes and
		 * "2" unlikes, and DataType "2" marks a comment like.
		 */
		class onClickImageLike implements OnClickListener {
			String type;
			String isPraise;
			String ID;
			RelativeLayout lay;
			int pos = 0;

			onClickImageLike(RelativeLayout lay, String type, String Praise,
					String ID, int pos) {
				this.isPraise = Praise;
				this.pos = pos;
				this.ID = ID;
				this.type = type;
				this.lay = lay;
			}

			@Override
			public void onClick(View v) {
				if (application.getIsFirstLogin()) {
					Intent intent = new Intent();
					intent.setClass(PlotActivity.this, Login_Dialog.class);
					startActivity(intent);
				} else {
					praisePos = pos;
					praiseType = type;
					layout_share_com = lay;
					lay.setEnabled(false);
					if (isPraise.equals("0")) {
						SetPraise("" + ID, "1", "2");
					} else {
						SetPraise("" + ID, "2", "2");
					}
				}
			}
		}

		class onClickReBack extends ClickableSpan {
			int pos;

			onClickReBack(int pos) {
				this.pos = pos;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// The reply text is drawn in white at alpha 204 without an underline.
				ds.setARGB(204, 255, 255, 255);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View arg0) {
				reback(pos);
			}

		}

		class onClickReply implements OnClickListener {
			int pos;

			onClickReply(int pos) {
				this.pos = pos;
			}

			@Override
			public void onClick(View arg0) {
				reback(pos);
			}

		}

		class onClickTextViewUserMain extends ClickableSpan {
			int pos;

			onClickTextViewUserMain(int pos) {
				this.pos = pos;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// The "@name:" part is drawn in an opaque orange (255, 175, 6) without an
				// underline. A tap opens the parent comment author's profile.
				ds.setARGB(255, 255, 175, 6);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View arg0) {
				if (mDate.size() != 0) {
					L.v("pos = " + pos);
					Intent intent = new Intent();
					intent.putExtra("UserID",
							"" + mDate.get(pos).getParentCommentUserID());
					intent.setClass(PlotActivity.this, UserMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onPlayingBufferCache(int arg0) {
		L.v("onPlayingBufferCache = " + arg0);
	}

	/**
	 * 701 and 702 are the buffering start and end codes of Android MediaPlayer info events. The
	 * end of buffering marks the player PREPARED and restarts the progress poll. Returning false
	 * lets the player go on with its own handling.
	 */
	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		case 701:
			L.v("MEDIA_INFO_BUFFERING_START = " + extra);
			break;
		case 702:
			L.v("MEDIA_INFO_BUFFERING_END = " + extra);
			mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
			myHandler.sendEmptyMessage(STOP_LOAD_VIDEO);
			break;
		}
		return false;
	}

	/**
	 * Marking the player idle stops the progress poll and makes the next play a full start.
	 */
	@Override
	public boolean onError(int arg0, int arg1) {
		Log.v("resTra", "onError");
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

		return false;
	}

	/**
	 * The position is cleared so that the replay started by PLAY_VIDEO begins at 0.
	 */
	@Override
	public void onCompletion() {
		Log.v("resTra", "onCompletion");
		position = 0;
		myHandler.sendEmptyMessage(PLAY_VIDEO);
	}

	/**
	 * PREPARED starts the progress poll, which keeps running while the state stays PREPARED.
	 */
	@Override
	public void onPrepared() {
		Log.v("resTra", "onPrepared");
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		myHandler.sendEmptyMessage(UPDATE_PROGRESS_NUM);
	}

	/**
	 * A nonzero parameter replays the video; zero does nothing here.
	 */
	@Override
	public void OnCompletionWithParam(int arg0) {
		Log.v("resTra", "OnCompletionWithParam = " + arg0);
		if (arg0 != 0)
			myHandler.sendEmptyMessage(PLAY_VIDEO);
	}

	/**
	 * Click target for the "#label#" tag at the end of the video detail. With the default Type
	 * "100" it opens PlayDataActivity with the video's activity ID and type; in both cases this
	 * screen finishes.
	 */
	private class TextViewURLSpan extends ClickableSpan {

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setARGB(255, 249, 21, 92);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

			if (null != video_data) {
				if (Type.equals("100")) {
					Intent intent = new Intent();
					intent.putExtra("ID", "" + video_data.getActivityID());
					intent.putExtra("Type", "" + video_data.getActivityType());
					intent.setClass(PlotActivity.this, PlayDataActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * msg.obj is the Double loudness that voiceRecorder posts while recording.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			double voiceValue = ((Double) msg.obj).doubleValue();
			setDialogImage(voiceValue);
		}
	};

	/**
	 * Maps loudness to one of 14 mic frames using fixed bands. For example, 1500 falls between
	 * 1400 and 1600 and shows frame 04, and 12500 is above 12000 and shows frame 14.
	 */
	private void setDialogImage(double voiceValue) {
		if (voiceValue < 800.0) {
			micImage.setImageResource(R.drawable.record_animate_01);
		} else if (voiceValue > 800.0 && voiceValue < 1200.0) {
			micImage.setImageResource(R.drawable.record_animate_02);
		} else if (voiceValue > 1200.0 && voiceValue < 1400.0) {
			micImage.setImageResource(R.drawable.record_animate_03);
		} else if (voiceValue > 1400.0 && voiceValue < 1600.0) {
			micImage.setImageResource(R.drawable.record_animate_04);
		} else if (voiceValue > 1600.0 && voiceValue < 1800.0) {
			micImage.setImageResource(R.drawable.record_animate_05);
		} else if (voiceValue > 1800.0 && voiceValue < 2000.0) {
			micImage.setImageResource(R.drawable.record_animate_06);
		} else if (voiceValue > 2000.0 && voiceValue < 3000.0) {
			micImage.setImageResource(R.drawable.record_animate_07);
		} else if (voiceValue > 3000.0 && voiceValue < 4000.0) {
			micImage.setImageResource(R.drawable.record_animate_08);
		} else if (voiceValue > 4000.0 && voiceValue < 5000.0) {
			micImage.setImageResource(R.drawable.record_animate_09);
		} else if (voiceValue > 5000.0 && voiceValue < 6000.0) {
			micImage.setImageResource(R.drawable.record_animate_10);
		} else if (voiceValue > 6000.0 && voiceValue < 8000.0) {
			micImage.setImageResource(R.drawable.record_animate_11);
		} else if (voiceValue > 8000.0 && voiceValue < 10000.0) {
			micImage.setImageResource(R.drawable.record_animate_12);
		} else if (voiceValue > 10000.0 && voiceValue < 12000.0) {
			micImage.setImageResource(R.drawable.record_animate_13);
		} else if (voiceValue > 12000.0) {
			micImage.setImageResource(R.drawable.record_animate_14);
		}
	}

	/**
	 * Saves the voice file name and length, puts a pending voice comment at the head of the newest
	 * list, then connects to FTP if needed and uploads the file. Any exception posts
	 * FTP_UPLOADFILE_FAILT, which takes the pending comment off again; a successful upload is
	 * registered through FTP_UPLOADFILE_SUCCESS.
	 */
	private void sendVoice(String filePath, String fileName, String length,
			boolean isResend) {
		voicePath = fileName;
		voiceLen = length;
		sendFtpVoice();
		try {
			if (!ftp_audio.IsConnect())
				ftp_audio.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port,
						DensityUtil.FTP_Audio_User, DensityUtil.FTP_Audio_Pwd);
			ftp_audio.UpLoadFile(filePath + "/" + fileName);
		} catch (Exception e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(FTP_UPLOADFILE_FAILT);
		}
	}

	/**
	 * Builds the pending voice comment from voicePath and voiceLen, so sendVoice must set those
	 * first. It raises the count in video_data the same way the text send does, which needs
	 * video_data to be loaded.
	 */
	private void sendFtpVoice() {
		// 创建一个格式化的时间
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// 获取当前的系统的时间
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// 加载列表数据
		ListVideoComment Comdata = new ListVideoComment();
		Comdata.setComment("");
		Comdata.setCommentPraiseCount("0");
		Comdata.setCommentType("2");
		Comdata.setIsCertification("" + application.getIsCertification());
		Comdata.setIsPraise("0");
		Comdata.setCommentTime("" + str);
		Comdata.setVoiceFile("" + voicePath);
		Comdata.setVoiceFileLen("" + voiceLen);
		Comdata.setUserName("" + application.getUserName());
		Comdata.setUserID("" + application.getUserID());
		Comdata.setPhoto("" + application.getPhoto());
		Comdata.setLoad(true);
		if (SendType == 2) {
			Comdata.setParentCommentUserName("" + ReplyName);
			Comdata.setParentCommentUserID("" + ReplyUserId);
			Comdata.setParentCommentID("" + ReplyId);
		} else {
			Comdata.setParentCommentUserName("");
			Comdata.setParentCommentUserID("");
			Comdata.setParentCommentID("");
		}
		int n = Integer.valueOf(video_data.getCommentCount());
		n++;
		video_data.setCommentCount(n + "");
		txt_hotcomment.setText("热门评论(" + video_data.getCommentCount() + ")");
		mListNewComment.add(0, Comdata);
		adapter_new.setData(mListNewComment);
		setListViewHeight(new_Comment);
		et_sendmessage.setText("");
		btn_send.setEnabled(true);
	}

	/**
	 * A send that failed takes its pending comment (item 0 of the newest list) off again and
	 * lowers the comment count raised for it.
	 */
	private void removePendingComment() {
		mListNewComment.remove(0);
		adapter_new.setData(mListNewComment);
		setListViewHeight(new_Comment);
		// Lowers the count by one, for example from "13" to "12", to undo the rise from the send.
		video_data.setCommentCount((Integer.valueOf(video_data.getCommentCount()) - 1) + "");
		txt_hotcomment.setText("热门评论(" + video_data.getCommentCount() + ")");
	}

	/**
	 * Asks the server to delete one comment. The reply goes to getResult flag 11, which removes
	 * the row saved in PosIndex. A failed request changes nothing.
	 */
	private void DeleteVideoComment(String VideoID, String CommentID) {
		RequestParams params = new RequestParams();
		params.put("ID", "" + VideoID);
		params.put("CommentID", CommentID);
		HttpUtil.post_http(application, "DeleteVideoComment", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (null != arg2) {
							L.v("rec = " + new String(arg2));
							getResult(new String(arg2), 11);
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}

				});
	}

	/**
	 * Hides the dim overlay that the share button showed.
	 */
	@Override
	public void CloseDialog() {
		view_back.setVisibility(View.GONE);
	}

	@Override
	public void DeleteVideoDialog() {
		DeleteVideo(VideoID);
	}

	/**
	 * A successful reply goes to getResult flag 50, which shows a toast and closes the screen. A
	 * failure is ignored.
	 */
	private void DeleteVideo(String VideoID) {
		RequestParams params = new RequestParams();
		params.put("ID", "" + VideoID);
		HttpUtil.post_http(application, "DeleteVideo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (null != arg2) {
							L.v("rec = " + new String(arg2));
							getResult(new String(arg2), 50);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}
}
