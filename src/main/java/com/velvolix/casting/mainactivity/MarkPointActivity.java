/*
 * Shows one video from an activity for the user to rate, with the uploader's details, a follow
 * toggle, a report dialog and a link to the plot page. Three POST requests through
 * HttpUtil.post_http send each successful body to getResult with a flag: 0 loads a random video
 * into VideoData and the views, 2 shows the submitted score, and 3 applies a follow change.
 * Playback uses a BVideoView. Start_Play first readies the subtitle, then posts EVENT_PLAY to
 * EventHandler on a background HandlerThread, which sets the path, seeks and starts the video.
 * Player callbacks update mPlayerStatus and post to myHandler, which polls progress on the main
 * thread. onCreate must finish initBDView and start the handler thread before anything is played.
 */
package com.velvolix.casting.mainactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.subtitle.SubtitleManager;
import com.baidu.cyberplayer.subtitle.utils.DownFinishCallback;
import com.baidu.cyberplayer.subtitle.utils.SubtitleError;
import com.baidu.cyberplayer.subtitle.utils.SubtitleErrorCallback;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.data.GetActivityRandonVideoData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.Report_Dialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.RoundImageView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打分页面
 */
public class MarkPointActivity extends BaseActivity implements View.OnClickListener, BVideoView.OnPreparedListener, BVideoView.OnCompletionListener, BVideoView.OnErrorListener,
BVideoView.OnInfoListener, BVideoView.OnPlayingBufferCacheListener, BVideoView.OnCompletionWithParamListener{

	private FrameLayout frame_head,image_like;	    //头像布局、关注布局
	private TextView txt_title;		        //标题
	private RoundImageView image_head;      //圆角头像
	private ImageView image_v;              //头像上V

	private TextView txt_name, txt_score, txt_start;// 标题名字和评价人数
	private RelativeLayout surfaceview;		//背景布局
	private FrameLayout frame_layout;
	private Button btn_changebefore, btn_changeone;
	private LinearLayout marklayout, stub_import;
	private RatingBar ratingBar, ratingBar_after; // 打分
	
	private TextView txt_follow;//关注
	private ImageView img_follow;//关注图片
	private ImageView image_pause;//暂停播放按钮
	private ProgressBar pro_video; //等待旋转条
	private ProgressBar progressBar_time;
	
	/**
	 * Both values come from the "Type" and "ID" intent extras. Each random-video fetch sends both,
	 * and type is also sent with scores and reports.
	 */
	String type ,ActivityId;
	private RelativeLayout surface;
	private ImageView image_cover; //封面
	private String VideoUrl ="";//播放地址
	/**
	 * Offset saved on pause or in onPause, as returned by mVV.getCurrentPosition(). EVENT_PLAY
	 * seeks to it when it is above 0 and then sets it back to 0.
	 */
	private int position = 0; //播放暂停点
	private String mSrt_filePath = "";
	GetActivityRandonVideoData VideoData;
	BaseApplication application;
	private DisplayImageOptions options;
	private final String AK = "YOUR_BAIDU_AK";
	private final String SK = "YOUR_BAIDU_SK";
	private SubtitleManager mSubtitleManager;
	private final String TAG = "resTra"; 
	private BVideoView mVV = null;
	private boolean play_beforeChange = false;
	/**
	 * Message codes for myHandler. getResult also posts the literal code 12, which calls
	 * Start_Play.
	 */
	private final int UPDATE_PROGRESS_NUM = 5;	
	private final int PLAY_VIDEO = 6;	
	private final int STOP_LOAD_VIDEO = 7;
	private final int SHOW_PRO_VIDEO = 8;
	/**
	 * 当前播放器状态
	 */
	private static enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}
	/**
	 * Moves from IDLE to PREPARING when EVENT_PLAY starts the player, and to PREPARED on
	 * onPrepared or buffering end (702). It returns to IDLE on an error, a video change or
	 * onPause. It is written from the event thread and from player callbacks.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private int mLastPos = 0;
	private int VideoLen = 0; //视频总时长	
	/**
	 * Set by both change buttons. The next successful fetch then delays auto-play by 500 ms
	 * through message 12 instead of calling Start_Play right away, and clears the flag.
	 */
	private boolean isChange = false;//是否更换视频
	private boolean isCheck = false;
	/**
	 * True while getResult resets the rating bar for a new video, so the listener does not submit
	 * that reset as a score. It becomes false once the video has loaded.
	 */
	private boolean isFirst = true;
	
	/**
	 * Created at field initialisation with no looper argument, so it runs on the activity's main
	 * thread and may touch views.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Progress loop. It shows the bar, then re-posts itself every 200 ms only while the
			// player is PREPARED. Any change to IDLE or PREPARING ends the loop at its next tick.
			case UPDATE_PROGRESS_NUM:
				progressBar_time.setVisibility(View.VISIBLE);
				if (mPlayerStatus != PLAYER_STATUS.PLAYER_PREPARED){
					break;
				}				
				pro_video.setVisibility(View.GONE);
				image_cover.setVisibility(View.GONE);
				VideoLen = mVV.getDuration();
				progressBar_time.setMax(VideoLen);
				int pos  = mVV.getCurrentPosition();
				progressBar_time.setSecondaryProgress(pos);
				// Rewinds once the end is reached. For example, with a duration of 30000 and a
				// position of 30000, it seeks to 0 and clears the saved offset.
				if(pos != 0 && pos == VideoLen){
					position = 0;
					mVV.seekTo(0);
				}
				myHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS_NUM, 200);
				break;
			case PLAY_VIDEO: //播放视频
				// Hands the replay to the background EventHandler so the player calls run off the
				// UI thread.
				mEventHandler.sendEmptyMessage(EVENT_PLAY);
				break;
			case STOP_LOAD_VIDEO: //加载完成，加载框消失
				pro_video.setVisibility(View.GONE);
				myHandler.sendEmptyMessage(UPDATE_PROGRESS_NUM);
			case SHOW_PRO_VIDEO:
				pro_video.setVisibility(View.VISIBLE);
				break;
			// Posted by getResult 500 ms after a fetch triggered by a change button.
			case 12:
				Start_Play();
				break;
			}
		};
	};
	/**
	 * 播放事件处理
	 */
	class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				/**
				 * 设置播放url
				 */
				mVV.setVideoPath(VideoUrl);
				// The seek comes before start so playback continues from the saved offset.
				// Resetting position makes a later replay start from the beginning.
				if (position > 0) {
					mVV.seekTo(position);
					position = 0;
				}
				/**
				 * 开始播放
				 */
				mVV.start();
				// PREPARED is set only later, by onPrepared or by the buffering-end info code.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;
			}
		}
	}
	private static final String POWER_LOCK = "PreViewActivity";
	private final int EVENT_PLAY = 0;
	/**
	 * 初始化百度API界面控件
	 */
	private void initBDView() {
		/**
		 * 设置ak及sk
		 */
		BVideoView.setAKSK(AK, SK);
		/**
		 * 获取BVideoView对象
		 */
		mVV = new BVideoView(MarkPointActivity.this);
		/**
		 * 添加到布局
		 */
		surface.addView(mVV);
		/**
		 * 设置解码模式
		 */
		mVV.setDecodeMode(0);
		/**
		 * 注册listener
		 */
		mVV.setOnPreparedListener(this);
		/**
		 * 注册listener
		 */
		mVV.setOnCompletionListener(this);
		/**
		 * 注册listener
		 */
		mVV.setOnErrorListener(this);
		/**
		 * 注册listener
		 */
		mVV.setOnInfoListener(this);
		/**
		 * 注册listener
		 */
		mVV.setOnCompletionWithParamListener(this);
		/**
		 * 关闭或开启cachefragment
		 */
		mVV.showCacheInfo(false);
		/**
		 * 通过mVV初始化字幕管理
		 */
		mSubtitleManager = mVV.getSubtitlePlayManger(new SubtitleErrorCallback() {
			// Subtitle errors are only logged and do not stop video playback.
			@Override
			public void onSubtitleError(SubtitleError error) {
				Log.w("test_subtitle", "code: "+error.errorCode+" msg: "+error.errorMsg);
			}
		});
		/**
		 * 设置显示字幕
		 */
		mSubtitleManager.setIsShowSubtitle(true);

	}
	/**
	 * Started at the end of onCreate and quit in onDestroy. mEventHandler is bound to its looper.
	 */
	private HandlerThread mHandlerThread;
	private EventHandler mEventHandler;
	private final Object SYNC_Playing = new Object();
	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);      
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		  
		setContentView(R.layout.activity_mark_point);
		application = (BaseApplication) getApplicationContext();
		KBSpreferences.initPreferences(this);
		
		// surface and surfaceview below both refer to R.id.surfaceview. Tapping it toggles
		// playback, just like image_pause.
		surface = (RelativeLayout) findViewById(R.id.surfaceview);
		surface.setOnClickListener(this);
		pro_video = (ProgressBar) findViewById(R.id.pro_video);
		image_pause = (ImageView) findViewById(R.id.image_pause);
		image_pause.setOnClickListener(this);
		progressBar_time = (ProgressBar) findViewById(R.id.progressBar_time);
		
		txt_follow = (TextView) findViewById(R.id.txt_follow);
		img_follow = (ImageView) findViewById(R.id.img_follow);
		

		Intent intent = getIntent();	
		type = intent.getStringExtra("Type"); 
		ActivityId = intent.getStringExtra("ID");
		Log.v(TAG, "PlayDataActivity 传来的：Type ="+type + " ID ="+ActivityId);
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.casting_img_default_avatar)  //图片加载失败
		.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
		.showImageOnFail(R.drawable.casting_img_default_avatar)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)  //设置图片缩放方式
		.build();

		frame_head = (FrameLayout) findViewById(R.id.frame_head);
		frame_head.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		
		image_head = (RoundImageView) findViewById(R.id.image_head);
		image_head.setRectAdius(100);
		image_v = (ImageView) findViewById(R.id.image_v);
		
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_score = (TextView) findViewById(R.id.txt_score);

		surfaceview = (RelativeLayout) findViewById(R.id.surfaceview);
		frame_layout = (FrameLayout) findViewById(R.id.frame);
		btn_changebefore = (Button) findViewById(R.id.btn_changebefore);
		btn_changeone = (Button) findViewById(R.id.btn_changeone);
		btn_changeone.setOnClickListener(this);
		btn_changebefore.setOnClickListener(this);
		marklayout = (LinearLayout) findViewById(R.id.marklayout);
		stub_import = (LinearLayout) findViewById(R.id.stub_import);
		image_like = (FrameLayout) findViewById(R.id.image_like); //关注布局
		image_like.setOnClickListener(this);
		ImageView report_dialog = (ImageView) findViewById(R.id.report_dialog);
		report_dialog.setOnClickListener(this); //举报
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		image_cover = (ImageView) findViewById(R.id.image_cover);
		
		
		txt_start = (TextView) findViewById(R.id.txt_start);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar_after = (RatingBar) findViewById(R.id.ratingBar_overlay);
		ratingBar_after.setClickable(false); //设置RatingBar不响应用户触摸事件

		// This listener does not check fromUser, so setRating calls from code also reach it.
		// isFirst and the VideoData check stop those calls from being submitted. The rating is cut
		// to an int, so 3.5 is sent as "3".
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar arg0, float arg1,
					boolean fromUser) {
				if(isFirst || VideoData == null){
					return;
				}
				SetActivityVideoScore(""+type,""+VideoData.getID(),""+(int)arg1);
			}
		});

		//获取屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) frame_layout
				.getLayoutParams();	//获取当前控件的布局对象
		lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// The video frame height is the screen width minus 46dp. For example, a width of 1080 px
		// at density 3 gives 1080 − 138 = 942 px.
		lp.height = screenWidth - DensityUtil.dip2px(this, 46);						//设置高度
		frame_layout.setLayoutParams(lp);				//将设置好的布局参数应用到控件中
		
		// The fetch is asynchronous, and its result reaches getResult with flag 0. initBDView and
		// the event thread are set up right after it.
		GetActivityRandonVideo(""+type,""+ActivityId,"");
		initBDView();
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
	} 
	
	
	
	
	/**
	 * 
	 * @function 设置关注和粉丝之间的关系
	 * @param DataType  用户关系标志位0=关注，1=取消关注
	 */
	public void SetUserFocus(String DataType) {
		// Each request method first checks connectivity. When offline it only shows a toast and
		// sends nothing.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// Reads VideoData without a null check. onClick calls this only after confirming
			// VideoData is set.
			params.put("ID", ""+VideoData.getUserID());	
			params.put("DataType", ""+DataType);	

			HttpUtil.post_http(application,"SetUserFocus", params,
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (responseBody != null) {
						Log.v(TAG, "rec = " + new String(responseBody));
						getResult(new String(responseBody), 3);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) { 
					if (responseBody == null) {
					} else {
						Log.v(TAG, "rec = " + new String(responseBody));
					}
				}
			});
		}
	}
	
	/**
	 * 根据活动获取活动视频(随机)
	 * 
	 */
	public void GetActivityRandonVideo(String Type,String ID,String VideoID) {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();				
			params.put("Type", ""+Type);	
			params.put("ID", ""+ID);	
			if(!VideoID.equals("") && VideoID.length() != 0)
				params.put("VideoID", ""+VideoID);	
			HttpUtil.post_http(application,"GetActivityRandonVideo", params,
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (responseBody != null) {
						Log.v(TAG, "rec = " + new String(responseBody));
						getResult(new String(responseBody), 0);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) { 
					if (responseBody == null) {
					} else {
						Log.v(TAG, "rec = " + new String(responseBody));
					}
				}
			});
		}
	}
	
	/**
	 * 
	 * @function 活动视频评分
	 * @param Type  类型
	 * @param VideoID  视频编号
	 * @param Score  用户评分
	 */
	public void SetActivityVideoScore(String Type,String VideoID,String Score) {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();				
			params.put("Type", ""+Type);	
			params.put("VideoID", ""+VideoID);	
			params.put("Score", ""+Score);	

			HttpUtil.post_http(application,"SetActivityVideoScore", params,
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (responseBody != null) {
						Log.v(TAG, "rec = " + new String(responseBody));
						// Marks that a score was accepted, before flag 2 updates the result views.
						isCheck = true;
						getResult(new String(responseBody), 2);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) { 
					if (responseBody == null) {
					} else {
						Log.v(TAG, "rec = " + new String(responseBody));
					}
				}
			});
		}
	}


	@Override
	public void onClick(View v) {

		// 防止重复点击
		if(CommonUtils.isFastClick()) {   	
			return;
		}

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.report_dialog:
			if(VideoData != null){
				Report_Dialog dialog = new Report_Dialog(this, R.style.MyDialog,""+type, ""+VideoData.getID(),false);
				dialog.show();
			}
			break;
		case R.id.surfaceview:
		case R.id.image_pause:
			if(VideoData == null){
				L.toast_L(this, "该活动目前没有视频进行评分");
				break;
			}
			playBD();
			break;
		case R.id.image_like: //关注
			if(VideoData == null){
				L.toast_L(this, "该活动目前没有视频进行评分");
				break;
			}
			// A FocusStatu of "0" sends "0" at once. For "1" or "2", Dialog_Tips asks first and
			// then sends "1". Any other value does nothing.
			if(VideoData.getFocusStatu().equals("0")){
				SetUserFocus("0");
			}else if(VideoData.getFocusStatu().equals("1")){
				Dialog_Tips mDialog_Tips = new Dialog_Tips(this,R.style.MyDialog2, 5,new Dialog_Tips.ITips() {

					@Override
					public void ShowTips() {
						SetUserFocus("1");
					}
				});
				mDialog_Tips.show();	
			}else if(VideoData.getFocusStatu().equals("2")){
				Dialog_Tips mDialog_Tips = new Dialog_Tips(this,R.style.MyDialog2, 5,new Dialog_Tips.ITips() {

					@Override
					public void ShowTips() {
						SetUserFocus("1");
					}
				});
				mDialog_Tips.show();				
			}
			break;
		case R.id.frame_head:
			if(VideoData != null){
				// Opens PlotActivity for the current video with an empty Type. String-built extras
				// become "null" when the getter returns null.
				Intent intent = new Intent();
				intent.putExtra("VideoID", VideoData.getID());	//视频id			
				intent.putExtra("Type", "");
				intent.putExtra("PlotName", ""+VideoData.getPlotTitle());	
				intent.putExtra("VideoUrl", ""+VideoData.getQqVideoUrl());	
				intent.putExtra("VideoSrcFile", ""+VideoData.getSrcFile());	
				intent.putExtra("VideoFile", VideoData.getVoiceFile());		
				intent.putExtra("Cover_Path", VideoData.getCoverPicture());	
				intent.setClass(MarkPointActivity.this, PlotActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_changeone: //换一个
			if(VideoData == null){
				L.toast_L(this, "该活动目前没有视频进行评分");
				break;
			}
			// Change: pauses but keeps the player, shows the rating input again, hides the
			// previous score and fetches another random video.
			isChange = true;
			image_cover.setVisibility(View.VISIBLE);
			if (null != mVV) {
				mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
				/**
				 * 如果正在播放，停止播放
				 */
				if( mVV.isPlaying() ){
					play_beforeChange = true;
				}else{
					play_beforeChange = false;
				}
				mVV.pause();
			}
			position = 0;
			marklayout.setVisibility(View.VISIBLE);
			stub_import.setVisibility(View.GONE);
			pro_video.setVisibility(View.GONE);
			progressBar_time.setVisibility(View.GONE);
			progressBar_time.setSecondaryProgress(0);
			GetActivityRandonVideo(""+type,""+ActivityId,"");

			if(VideoData != null){
				txt_title.setText(VideoData.getPlotTitle());
			}
			break;
		case R.id.btn_changebefore: //换一换
			if(VideoData == null){
				L.toast_L(this, "该活动目前没有视频进行评分");
				break;
			}
			// Change: unlike btn_changeone, this stops playback completely, so the next play must
			// go through Start_Play again.
			image_pause.setVisibility(View.VISIBLE);
			isChange = true;
			pro_video.setVisibility(View.GONE);
			progressBar_time.setVisibility(View.GONE);
			progressBar_time.setSecondaryProgress(0);
			position = 0;
			if (null != mVV) {
				mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
				/**
				 * 如果正在播放，停止播放
				 */
				if( mVV.isPlaying() ){
					play_beforeChange = true;
				}else{
					play_beforeChange = false;
					mVV.resume();
				}
				mVV.stopPlayback();
			}
			GetActivityRandonVideo(""+type,""+ActivityId,"");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 播放或暂停
	 */
	private void playBD(){
		// A pause saves the playback position. A later tap with position > 0 on a prepared player
		// resumes instead of reloading the subtitle and URL.
		if( mVV.isPlaying() ){
			mVV.pause();
			position = mVV.getCurrentPosition();
			image_pause.setVisibility(View.VISIBLE);
			Log.v(TAG, "position = "+position);
		}else{
			image_pause.setVisibility(View.GONE);
			Log.v(TAG, "position22 = "+position);
			// After onPause the status is IDLE, so this branch is skipped. Start_Play then reloads
			// the video, and EVENT_PLAY seeks to the offset that onPause saved.
			if(position > 0 && mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED){
				mVV.resume();
				myHandler.sendEmptyMessage(UPDATE_PROGRESS_NUM);	
				Log.v(TAG, "seekTo = "+position);
			}else{
				if(VideoData == null){
					return;
				}
				Log.v(TAG, "start = "+position);
				pro_video.setVisibility(View.VISIBLE);
				VideoLen = mVV.getDuration();
				progressBar_time.setMax(VideoLen);
				Start_Play();
			}
		}
	}
	
	/**
	 * 解析
	 * @param result
	 * @param flag
	 */
	private void getResult(String result,int flag){
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				if(flag == 0){
					String info = jsonObject.getString("Info");
					// An empty Info string means the activity has no video. The user sees a toast
					// and the current VideoData is left as it is.
					if(info.length() == 0){
						L.toast_L(this, "该活动目前没有视频进行评分");
						return;
					}
					JSONArray jsonObjs = new JSONArray(info);
					Gson gson = new Gson();
					// Every array element is parsed in turn. When there are several, VideoData
					// ends up holding the last one.
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						VideoData = gson.fromJson(jsondata, GetActivityRandonVideoData.class);
						
					}
					
					if(VideoData != null){
						txt_title.setText(""+VideoData.getPlotTitle());
						//用户信息
						txt_name.setText(VideoData.getUserName()); //用户名字
						ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+VideoData.getPhoto(), image_head,options); //用户头像
						// The V badge shows only when IsCertification is "1". Null, empty or "0"
						// hides it, and any other value leaves it unchanged.
						if(VideoData.getIsCertification() == null || VideoData.getIsCertification().length() == 0){
							image_v.setVisibility(View.GONE);
						}else{
							if(VideoData.getIsCertification().equals("0")){
								image_v.setVisibility(View.GONE); //未认证用户
							}else if(VideoData.getIsCertification().equals("1")){
								image_v.setVisibility(View.VISIBLE); //已认证用户
							}
						}
						
						// 打分
						isFirst = true;
						ratingBar.setRating(0f);
						
						//封面
						image_pause.setVisibility(View.VISIBLE);
						if(VideoData.getCoverPicture() != null && VideoData.getCoverPicture().length()  != 0 ){
							L.v("image_cover");
							ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+VideoData.getCoverPicture(), image_cover); //封面
						}

						//是否关注
						if(VideoData.getFocusStatu().length() != 0 && VideoData.getFocusStatu().equals("1")){
							txt_follow.setText("已关注");
							txt_follow.setTextColor(getResources().getColor(R.color.C3));
							img_follow.setVisibility(View.GONE);
							image_like.setBackgroundResource(R.drawable.bg_newfollow);
						}else if(VideoData.getFocusStatu().length() != 0 && VideoData.getFocusStatu().equals("2")){
							img_follow.setVisibility(View.VISIBLE);
							img_follow.setImageResource(R.drawable.video_icon_follow_each_add);
							txt_follow.setText("关注");
							txt_follow.setTextColor(getResources().getColor(R.color.C3));
							image_like.setBackgroundResource(R.drawable.bg_newfollow);
						}else {
							img_follow.setVisibility(View.VISIBLE);
							img_follow.setImageResource(R.drawable.video_icon_follow_add);
							txt_follow.setText("关注");
							txt_follow.setTextColor(getResources().getColor(R.color.C1));
							image_like.setBackgroundResource(R.drawable.bg_setmobile_21dp);
						}
						VideoUrl = VideoData.getQqVideoUrl();
						image_cover.setVisibility(View.VISIBLE);
						// Auto-play happens only on Wi-Fi with the auto-play setting on. After a
						// change it is delayed 500 ms through message 12. On the first load it
						// starts at once with the spinner visible.
						if(isChange){
							isChange = false;
							if(CommonUtils.isWifi(this) && KBConfig.getAutoPlay()){
								progressBar_time.setVisibility(View.VISIBLE);
								myHandler.sendEmptyMessageDelayed(12, 500);
							}
						}else{	
							if(CommonUtils.isWifi(this) && KBConfig.getAutoPlay()){
								progressBar_time.setVisibility(View.VISIBLE);
								pro_video.setVisibility(View.VISIBLE);
								Start_Play();
							}
						}	
						isFirst = false;
					}else{
						progressBar_time.setVisibility(View.GONE);
						image_pause.setVisibility(View.VISIBLE);
						image_cover.setVisibility(View.GONE);
						VideoData = null;
						L.toast_L(this, "该活动目前没有视频进行评分");
						pro_video.setVisibility(View.GONE);
					}

				}else if(flag == 2){ //提交评分成功
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Info"));
					String code = jsonObject2.getString("Score");
					// Only the first character of Score is kept before parseInt. For example,
					// "4.5" becomes "4", and both the text and the overlay bar show 4.
					if(code.length() > 1){
						code = code.substring(0, 1);
					}
					txt_start.setText(code);
					ratingBar_after.setRating(Integer.parseInt(code));

					txt_score.setText("("+jsonObject2.getString("TotalPeople")+"人评分)");

					// Hides the rating input and shows the submitted result in its place.
					// btn_changeone shows the input again.
					marklayout.setVisibility(View.GONE);
					stub_import.setVisibility(View.VISIBLE);
				}else if(flag == 3){ //设置关注返回
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("Info"));
					String GetFocusStatu = jsonObject2.getString("FocusStatu");	
					if(GetFocusStatu.equals("0")){
						VideoData.setFocusStatu("0");
						img_follow.setVisibility(View.VISIBLE);
						img_follow.setImageResource(R.drawable.video_icon_follow_add);
						txt_follow.setText("关注");
						txt_follow.setTextColor(getResources().getColor(R.color.C1));
						image_like.setBackgroundResource(R.drawable.bg_setmobile_21dp);
					}else if(GetFocusStatu.equals("1")){
						VideoData.setFocusStatu("1");
						txt_follow.setText("已关注");
						txt_follow.setTextColor(getResources().getColor(R.color.C3));
						img_follow.setVisibility(View.GONE);
						image_like.setBackgroundResource(R.drawable.bg_newfollow);
					}else if(GetFocusStatu.equals("2")){
						VideoData.setFocusStatu("2");
						img_follow.setVisibility(View.VISIBLE);
						img_follow.setImageResource(R.drawable.video_icon_follow_each_add);
						txt_follow.setText("关注");
						txt_follow.setTextColor(getResources().getColor(R.color.C3));
						image_like.setBackgroundResource(R.drawable.bg_newfollow);
					}
				}
			}else{
				if(jsonObject.getString("Result").equals("-1")){
				}
			}
			
			Log.v(TAG, "Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a non-null VideoData and the subtitle manager from initBDView. A subtitle already at
	 * FILE_PATH/SrcFile is used directly. Otherwise it is downloaded from IMAGEPUBLIC_URL to that
	 * path, and EVENT_PLAY is posted whether the download succeeded or not.
	 */
	private void Start_Play(){
		image_pause.setVisibility(View.GONE);
		pro_video.setVisibility(View.VISIBLE);
		// 本地已有字幕则直接使用，否则先下载
		if(FileUtils.isFileExists(BaseApplication.FILE_PATH+"/"+VideoData.getSrcFile())){
			mSubtitleManager.startSubtitle(BaseApplication.FILE_PATH+"/"+VideoData.getSrcFile());
			mEventHandler.sendEmptyMessage(EVENT_PLAY);

		}else{
			mSubtitleManager.startSubtitle(DensityUtil.IMAGEPUBLIC_URL+VideoData.getSrcFile(), BaseApplication.FILE_PATH+"/"+VideoData.getSrcFile(), 0, new DownFinishCallback() { //下载字幕
				@Override
				public void onDownFinished(boolean isSuccess, String filePath) {
					mEventHandler.sendEmptyMessage(EVENT_PLAY);
				}
			});
		}
	}
	
	/**
	 * Clears position first, so pausing a player that is not PREPARED discards any old offset. A
	 * PREPARED player has its offset saved and is stopped fully, so resuming needs a fresh
	 * Start_Play.
	 */
	protected void onPause() {
		L.v("onPause");
		position = 0;
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {		
			image_cover.setVisibility(View.VISIBLE);
			position = mVV.getCurrentPosition();
			mVV.stopPlayback();
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			image_pause.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}
	
	/**
	 * Quitting the looper drops any EVENT_PLAY still queued for the event thread.
	 */
	protected void onDestroy() {
		L.v("onDestroy");
		super.onDestroy();		
		mHandlerThread.quit();
	}

	@Override
	public void onPlayingBufferCache(int arg0) {
		L.v("onPlayingBufferCache = "+arg0);
	}

	@Override
	public boolean onInfo(int arg0, int arg1) {

		// Only buffering end (702) changes state. It marks the player PREPARED, and
		// STOP_LOAD_VIDEO then hides the spinner and restarts the progress loop.
		switch (arg0) {
		case 701:
			/**
			 * 开始缓冲
			 */
			L.v("MEDIA_INFO_BUFFERING_START = "+arg1);
			break;
		case 702:
			/**
			 * 结束缓冲
			 */
			L.v("MEDIA_INFO_BUFFERING_END = "+arg1);
			mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
			myHandler.sendEmptyMessage(STOP_LOAD_VIDEO);
			break;
		}
		return false;
	}

	@Override
	public boolean onError(int arg0, int arg1) {
		Log.v(TAG, "onError");
		/**
		 * 播放出错
		 */
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		return false;
	}

	@Override
	public void onCompletion() {
		Log.v(TAG, "onCompletion");
		// Completion replays the video from the start, because position is cleared before
		// PLAY_VIDEO reaches EVENT_PLAY.
		position = 0;
		myHandler.sendEmptyMessage(PLAY_VIDEO);
	}

	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared");
		/**
		 * 显示播放进度
		 */
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		myHandler.sendEmptyMessage(UPDATE_PROGRESS_NUM);
	}

	@Override
	public void OnCompletionWithParam(int arg0) {
		Log.v(TAG, "OnCompletionWithParam = "+arg0);
		// Only a non-zero parameter triggers a replay through PLAY_VIDEO.
		if (arg0 != 0) {
			/**
			 * 播放结束
			 */
			myHandler.sendEmptyMessage(PLAY_VIDEO);
		}
		
	}
	@Override
	protected void onResume() {
		// When the activity returns while the player is not playing, the cover, play button and
		// cover image come back and the progress bar is hidden.
		if (null != mVV && !mVV.isPlaying()) {
			progressBar_time.setVisibility(View.GONE);
			image_pause.setVisibility(View.VISIBLE);
			image_cover.setVisibility(View.VISIBLE);		
			if(VideoData != null){		
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+VideoData.getCoverPicture(), image_cover);
			}
		}

		super.onResume();

	}
}
