/*
 * Shows one user's profile page: header details, a paged grid of that user's videos, and paged
 * lists of the users they follow and of their followers, plus follow and unfollow buttons and an
 * embedded intro-video player. Pull gestures and tab clicks call GetUserInfo, GetUserVideo,
 * GetUserFriend or SetUserFocus, which post through HttpUtil. Each response goes into getResult
 * with a flag from 0 to 4, which fills the shared lists or `data` and then notifies an adapter or
 * messages mHandler to bind the header. type_list picks which list the pulls load. FocusPosition
 * and the two row indexes record which follow button started a request, so its result updates the
 * right view. For playback, EVENT_PLAY runs on a background HandlerThread, and the player
 * callbacks drive the main-thread myHandler, which polls progress.
 */
package com.velvolix.casting.setactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionListener;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionWithParamListener;
import com.baidu.cyberplayer.core.BVideoView.OnErrorListener;
import com.baidu.cyberplayer.core.BVideoView.OnInfoListener;
import com.baidu.cyberplayer.core.BVideoView.OnPlayingBufferCacheListener;
import com.baidu.cyberplayer.core.BVideoView.OnPreparedListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.BaseFragmentActicity;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.data.GetUserVideoData;
import com.velvolix.casting.data.UserFriendData;
import com.velvolix.casting.data.UserInfoData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.Dialog_Tips.ITips;
import com.velvolix.casting.fragment.PersonalPlayFragment;
import com.velvolix.casting.fragment.UserFragment;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FastBlur;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.CustomScrollView;
import com.velvolix.casting.view.GridViewForScrollView;
import com.velvolix.casting.view.ListViewForScrollView;
import com.velvolix.casting.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the player listener interfaces itself, so the BVideoView built in
 * initBDView reports prepare, completion, error and info events straight back here, and they
 * update mPlayerStatus and position.
 */
public class UserMainActivity extends BaseFragmentActicity implements OnClickListener, 
OnPreparedListener,OnCompletionListener,OnErrorListener,OnInfoListener,OnPlayingBufferCacheListener , OnCompletionWithParamListener{
	
	/**
	 * Holds the logged-in user's ID and cached profile fields; getResult writes fresh values back
	 * into it when the profile shown belongs to the logged-in user.
	 */
	private BaseApplication application;
	

	/**
	 * Built once in onCreate and shared by the header avatar and the avatars in both user lists;
	 * an empty URI or a failed load shows the default avatar.
	 */
	private DisplayImageOptions options;
	private ListViewForScrollView FucosListView,FansListView;
	FocusAdapter focus_adapter;
	FansListAdapter fans_adapter;
	
	/**
	 * PosFocusIndex is the followee row whose follow button was pressed last, and PosIndex is the
	 * same for follower rows. FocusPosition is 1 for the header button, 2 for a followee row and 3
	 * for a follower row; getResult flag 4 reads all three to decide what to update.
	 */
	int PosFocusIndex=0,PosIndex=0,FocusPosition;
	/**
	 * These lists back the three adapters. getResult only appends to them, and the success
	 * callbacks clear them only when the response is for page "1".
	 */
	List<GetUserVideoData> mListPlay=new ArrayList<GetUserVideoData>();
	List<UserFriendData> mListFucos=new ArrayList<UserFriendData>();
	List<UserFriendData> mListFans=new ArrayList<UserFriendData>();
	 
	private CustomScrollView pull_usermain;
	private RelativeLayout surface;
	private ProgressBar pro_video;
	private ImageView image_pause;
	private FrameLayout frame_cover;
	private ProgressBar progressBar_time;
	private View view_cover;
	private LinearLayout layout_show, layout_focus, layout_fans,layout_cover,layout_cover2;
	
	private GridViewForScrollView mGridViewForScrollView;
	VideoAdapter video_adapter;
	/**
	 * Used in the cursor offset sums in txListener and MyOnPageChangeListener; it is written only
	 * in MyOnPageChangeListener.onPageSelected.
	 */
	private int currIndex;	//当前页卡编号
	private TextView cursor;
	Fragment Fans,Fucos,PlayVideo;
	/**
	 * One page counter per list. pullDown resets the active one to 1, a pull-up increments it
	 * before requesting, and every request asks for 20 rows.
	 */
	private int PageIndex_fucos=1,PageIndex_video=1,PageIndex_fans=1;
	private String UserId="";
	private ImageView back,edit_user;
	private RoundImageView image_head;
	private ImageView image_v,image_sex;
	private TextView txt_username,txt_useraddr,txt_instructions,txt_magnumopus,txt_video_count,txt_focus_count,txt_friend_count;
	/**
	 * The user whose profile is shown. onCreate sets it from the "UserID" extra or from the
	 * logged-in ID, and it is sent as the ID parameter of every profile and list request.
	 */
	private String UserID;
	private LinearLayout layout_video_introduction,layout_profession;
	/**
	 * The last parsed profile. It is null until the first successful GetUserInfo, which is why the
	 * follow click checks it before reading the follow status.
	 */
	private UserInfoData data;

	private int Index;
	private ArrayList<Fragment> fragmentList;
	private int FocusNum=0;
	/**
	 * The active list: 1 for videos, 2 for followees (DataType "0") and 3 for followers (DataType
	 * "1"). It drives both pull handlers, pullDown and the cursor's starting position.
	 */
	private int type_list;
	private ImageView image_close;
	private FrameLayout frame_video_show;
	/**
	 * Copied from the profile's QqVideoUrl in getResult. An empty value means there is no intro
	 * video, and EventHandler hands it to setVideoPath.
	 */
	private String VideoUrl="";
	

	/**
	 * 星座表
	 */
	public static final String[] constellationArr = {"水瓶座", "双鱼座", "白羊座", "金牛座",
			"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};

	/**
	 * 每个星座开始时间
	 */
	public static final int[] constellationEdgeDay = new int[]{20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};


/**
 * The playback position saved when the video is paused or stopped. A value above 0 makes playBD
 * resume and makes EVENT_PLAY seek there. EVENT_PLAY and onCompletion reset it to 0, and onPause
 * resets it before saving.
 */
private int position = 0;
private String mSrt_filePath = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call has
		// to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_main);
		
		application=(BaseApplication)getApplicationContext();
		
		// Views must be looked up before the intent branches below, because those branches change
		// the visibility of layout_video_introduction, edit_user and follow.
		InitView();
		
		Intent i=getIntent();
		// A missing or empty UserID extra means the user's own profile, and Type_List chooses the
		// first tab (default 1). A different user's profile hides the edit button, shows the
		// follow button and always opens on the video tab.
		if(i.getStringExtra("UserID")==null||i.getStringExtra("UserID").length()==0){
			layout_video_introduction.setVisibility(View.VISIBLE);
			UserID=application.getUserID();
			type_list=i.getIntExtra("Type_List", 1);	
		}else {
			UserID=i.getStringExtra("UserID");
			if(UserID.equals(application.getUserID())){
				type_list=i.getIntExtra("Type_List", 1);
				layout_video_introduction.setVisibility(View.VISIBLE);
			}else{
				edit_user.setVisibility(View.GONE);
				follow.setVisibility(View.VISIBLE);
				type_list=1;
			}
		}
		
		options =new DisplayImageOptions.Builder()   
		.showImageForEmptyUri(R.drawable.casting_img_default_avatar) 
		.showImageOnFail(R.drawable.casting_img_default_avatar) 
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		
		// Mode.BOTH enables pull-down (reload from page 1) and pull-up (next page of the active
		// list).
		pull_usermain=(CustomScrollView) findViewById(R.id.pull_usermain);
		pull_usermain.setMode(Mode.BOTH);

		// Posting waits until the scroll view is attached, so the first load runs with the refresh
		// indicator showing.
		pull_usermain.post(new Runnable() {
			@Override
			public void run() {
				pull_usermain.setRefreshing();
				pullDown();
			}});
		pull_usermain.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				L.v("resTra","下拉刷新");
				pullDown();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				L.v("resTra","上拉加载");
				
				// A pull-up also reloads the header, so the counts and follow state refresh along
				// with the next page.
				GetUserInfo(""+UserID);
				
				// The counter grows before the request. For example, with PageIndex_video at 2 the
				// request asks for page "3", and the response is appended because it is not page
				// "1".
				if(type_list==1){
					PageIndex_video++;
					GetUserVideo(""+PageIndex_video);
				}else if(type_list==2){
					PageIndex_fucos++;
					GetUserFriend(UserID,""+PageIndex_fucos,"0");
				}else if(type_list==3){
					PageIndex_fans++;
					GetUserFriend(UserID,""+PageIndex_fans,"1");
				}
			}
		});
		
		
		// The cursor must be found before InitTextBar, which reads and changes its layout params.
		cursor = (TextView) findViewById(R.id.cursor_hot);
		
		// Runs after type_list is settled, so the underline starts under the tab the intent asked
		// for.
		InitTextBar();
		
		// Must follow InitView, because the player view is added as a child of `surface`.
		initBDView();
		
		// A background-priority thread whose looper runs EventHandler, so setVideoPath and start
		// run off the main thread; onDestroy quits it.
		mHandlerThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
		
	}
	// What a pull-down loads; setRefreshing only shows the indicator, so its callers call this too.
	private void pullDown(){
		// The header is reloaded on every refresh, whichever list is active.
		GetUserInfo(""+UserID);	
		
		if(type_list==1){
			// Resetting the counter to 1 makes the success callback clear the list before parsing,
			// so a pull-down replaces the rows rather than appending to them.
			PageIndex_video=1;
			GetUserVideo("1");
		}else if(type_list==2){
			PageIndex_fucos=1;
			GetUserFriend(UserID,"1","0");
		}else if(type_list==3){
			PageIndex_fans=1;
			GetUserFriend(UserID,"1","1");
		}
	}

	@Override
	protected void onRestart() {
		pull_usermain.post(new Runnable() {
			@Override
			public void run() {
				pull_usermain.setRefreshing();
				pullDown();
			}});
		
		super.onRestart();
	}

	/**
	 * Finds the views, wires their click listeners, and creates the three adapters over the shared
	 * lists.
	 */
	private void InitView(){
		surface=(RelativeLayout) findViewById(R.id.surfaceview);
		surface.setOnClickListener(this);
		pro_video = (ProgressBar) findViewById(R.id.pro_video);
		image_pause=(ImageView) findViewById(R.id.image_pause);
		image_pause.setOnClickListener(this);
		frame_cover=(FrameLayout) findViewById(R.id.frame_cover);

		progressBar_time=(ProgressBar) findViewById(R.id.progressBar_time);
		view_cover=findViewById(R.id.view_cover);
		layout_show=(LinearLayout) findViewById(R.id.layout_show);
		layout_focus=(LinearLayout) findViewById(R.id.layout_focus);
		layout_fans=(LinearLayout) findViewById(R.id.layout_fans);
		layout_video_introduction=(LinearLayout) findViewById(R.id.layout_video_introduction);

		
		layout_cover=(LinearLayout) findViewById(R.id.layout_cover);
		layout_cover2=(LinearLayout) findViewById(R.id.layout_cover2);
		layout_profession=(LinearLayout) findViewById(R.id.layout_profession);
		frame_video_show=(FrameLayout) findViewById(R.id.frame_video_show);
		
		// The video frame is made square at the screen width; on a 1080 px wide screen it becomes
		// 1080 by 1080.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		LayoutParams lp = new LayoutParams(screenWidth,screenWidth);
		frame_video_show.setLayoutParams(lp);
		
		image_close=(ImageView) findViewById(R.id.image_close);
		image_close.setOnClickListener(this);
		
		// Tab indexes 0, 1 and 2 correspond to type_list values 1, 2 and 3, which txListener sets
		// when clicked.
		layout_show.setOnClickListener(new txListener(0));
		layout_focus.setOnClickListener(new txListener(1));
		layout_fans.setOnClickListener(new txListener(2));
		layout_video_introduction.setOnClickListener(this);
		layout_profession.setOnClickListener(this);
		
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		edit_user=(ImageView) findViewById(R.id.edit_user);
		edit_user.setOnClickListener(this);
		image_head=(RoundImageView) findViewById(R.id.image_head);
		image_head.setRectAdius(100);
		image_v=(ImageView) findViewById(R.id.image_v);
		txt_username=(TextView) findViewById(R.id.txt_username);
		image_sex=(ImageView) findViewById(R.id.image_sex);
		txt_useraddr=(TextView) findViewById(R.id.txt_useraddr);
		txt_instructions=(TextView) findViewById(R.id.txt_instructions);
		txt_magnumopus=(TextView) findViewById(R.id.txt_magnumopus);
		txt_video_count=(TextView) findViewById(R.id.txt_video_count);
		txt_focus_count=(TextView) findViewById(R.id.txt_focus_count);
		txt_friend_count=(TextView) findViewById(R.id.txt_friend_count);
		follow=(ImageView) findViewById(R.id.image_follow);
		follow.setOnClickListener(this);
		
		
		mGridViewForScrollView=(GridViewForScrollView) findViewById(R.id.list_video);
		FucosListView=(ListViewForScrollView) findViewById(R.id.list_fucos);
		FansListView=(ListViewForScrollView) findViewById(R.id.list_fans);


		video_adapter=new VideoAdapter(this);
		mGridViewForScrollView.setAdapter(video_adapter);
		
		focus_adapter=new FocusAdapter(this);
		FucosListView.setAdapter(focus_adapter);

		fans_adapter=new FansListAdapter(UserMainActivity.this);
		FansListView.setAdapter(fans_adapter);

		
	}
	/**
	 * Makes the tab underline one third of the screen wide and shifts it by (type_list - 1)
	 * thirds. For example, on a 1080 px screen with type_list 3 the width is 360 and the left
	 * margin is 720.
	 */
	public void InitTextBar()  {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics  metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		int tabLineLength = (metrics.widthPixels) / 3; // 设置下划线的宽度为屏幕的1/3
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		lp.width = tabLineLength;
		 
		int Index=type_list-1;
		lp.leftMargin = Index * tabLineLength; // 游标左边距为 Index 个下划线宽度
		cursor.setLayoutParams(lp);
		
	}
	/**
	 * Builds a two-entry fragment list, with the video fragment first and the user fragment
	 * second.
	 */
	public void InitViewPager() {
		fragmentList = new ArrayList<Fragment>();
		PlayVideo = new PersonalPlayFragment();
		Fans = new UserFragment();
		fragmentList.add(PlayVideo);
		fragmentList.add(Fans);
	}
	/**
	 * Slides the underline in proportion to the swipe offset. With currIndex 0, page 0, offset 0.5
	 * and width 360, the margin is 180. With currIndex 1, page 0 and offset 0.25, it is 360 - 0.75
	 * * 360 = 90.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) cursor.getLayoutParams();
			if (currIndex == arg0) {
				ll.leftMargin = (int) (currIndex * cursor.getWidth() + cursor
						.getWidth() * arg1);
			} else if (currIndex > arg0) {
				ll.leftMargin = (int) (currIndex * cursor.getWidth() - (1 - arg1)
						* cursor.getWidth());

			}
			cursor.setLayoutParams(ll);
		}

		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;
			int i = currIndex + 1;
		}

	}
	/**
	 * Tab click handler: it shows one of the grid or the two lists, sets type_list, loads data and
	 * moves the underline.
	 */
	public class txListener implements OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) cursor.getLayoutParams();
			
			if(index==0){
				FucosListView.setVisibility(View.GONE);
				FansListView.setVisibility(View.GONE);
				mGridViewForScrollView.setVisibility(View.VISIBLE);
				type_list=1;
				// The video tab fetches only when its list is empty, so pages already loaded
				// survive switching tabs.
				if(mListPlay.size()==0){
					GetUserVideo(""+PageIndex_video);
				}
			}else if(index==1){
				mGridViewForScrollView.setVisibility(View.GONE);
				FansListView.setVisibility(View.GONE);
				FucosListView.setVisibility(View.VISIBLE);
				type_list=2;
				// The followee and follower tabs always drop their rows and request page "1"
				// again.
				mListFucos.clear();
				GetUserFriend(UserID,"1","0");
			}else if(index==2){
				mGridViewForScrollView.setVisibility(View.GONE);
				FucosListView.setVisibility(View.GONE);
				FansListView.setVisibility(View.VISIBLE);
				type_list=3;
				mListFans.clear();
				GetUserFriend(UserID,"1","1");
			}
			
			// The margin is (currIndex + index) underline widths; with currIndex 0, index 2 and
			// width 360, it is 720.
			ll.leftMargin = currIndex * cursor.getWidth()+index*cursor.getWidth();
			cursor.setLayoutParams(ll);
		};

	}
	/**
	 * Dispatches clicks by view ID. The Intent and Bundle are used only by the edit and profession
	 * branches.
	 */
	@Override
	public void onClick(View view) {

		int id = view.getId();
		Intent intent = new Intent();
		Bundle bundle= new Bundle();
		switch (id){
		case R.id.back:
			finish();
			break;
		case R.id.edit_user:
			intent.setClass(this, EditUserDataActivity.class);
			// The whole profile object is passed along, so the edit screen starts from the values
			// shown here.
			bundle.putSerializable("UserInfoData", data);
    		intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.image_follow:
			// Ignored until `data` is loaded, or when CommonUtils.isFastClick reports a rapid
			// repeat. Status "0" sends a follow request at once; "1" and "2" first ask for
			// confirmation through Dialog_Tips and then send DataType "1". FocusPosition 1 makes
			// the flag-4 result update the header icon.
			if(!CommonUtils.isFastClick()&&data!=null){
				FocusPosition=1;
				if(data.getFocusStatu().equals("0")){
					SetUserFocus(""+UserID,"0");
				}else if(data.getFocusStatu().equals("1")){
					Dialog_Tips  mDialog_Tips = new Dialog_Tips(this, R.style.MyDialog2, 5, new ITips() {
						
						@Override
						public void ShowTips() {
							SetUserFocus(""+UserID,"1");
						}
					});
					mDialog_Tips.show();
				}else if(data.getFocusStatu().equals("2")){
					Dialog_Tips  mDialog_Tips = new Dialog_Tips(this, R.style.MyDialog2, 5, new ITips() {
						
						@Override
						public void ShowTips() {
							SetUserFocus(""+UserID,"1");
						}
					});
					mDialog_Tips.show();
				}
				
				// Queues a full reload next to the follow request; both are asynchronous, and
				// nothing orders their responses.
				pull_usermain.post(new Runnable() {
					@Override
					public void run() {
						pull_usermain.setRefreshing();
						pullDown();
					}});
			}
			
			break;
		case R.id.image_close:
			
			// Only a prepared player has a position worth saving; keeping it makes the next start
			// resume from there.
			if(mPlayerStatus==PLAYER_STATUS.PLAYER_PREPARED){
				position = mVV.getCurrentPosition();
				mVV.stopPlayback();
			}
			
			frame_video_show.setVisibility(View.GONE);
			frame_cover.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_video_introduction:
			
			// With no intro video, the owner gets a dialog that opens RecordActivity and finishes
			// this screen, while other viewers get a toast.
			if(VideoUrl==null||VideoUrl.length()==0){
				if(data!=null&&data.getUserID().equals(application.getUserID())){
					Dialog_Tips  mDialog_Tips = new Dialog_Tips(this, R.style.MyDialog2, 1, new ITips() {
						
						@Override
						public void ShowTips() {
							Intent tent=new Intent();
							tent.putExtra("Action", "UserVideo");
							tent.putExtra("Type", "");
							tent.putExtra("ID", "");
							tent.setClass(UserMainActivity.this, RecordActivity.class);
							startActivity(tent);
							
							UserMainActivity.this.finish();
						}
					});
					mDialog_Tips.show();
				}else{
					L.toast_L(this, "此用户还没有录制认证视频哦~");
				}
			}else{
				// Otherwise the pause icon is hidden, EVENT_PLAY is queued on the background
				// handler, and the cover is swapped for the video frame.
				image_pause.setVisibility(View.GONE);
				
				mEventHandler.sendEmptyMessage(EVENT_PLAY);
				
				frame_cover.setVisibility(View.GONE);
				frame_video_show.setVisibility(View.VISIBLE);
			}
				
			break;
		case R.id.layout_profession:
			bundle.putSerializable("UserInfoData", data);
    		intent.putExtras(bundle);
    		intent.setClass(this, ProfessionalDataActivity.class);
			startActivity(intent);
			break;	
		// Both the player surface and the pause icon toggle between pause and play through playBD.
		case R.id.surfaceview:
		case R.id.image_pause:
			playBD();
			break;
		}
	}
	/**
	 * Main-thread handler for player UI updates. UPDATE_PROGRESS_NUM re-posts itself every 200 ms
	 * only while the status is PREPARED, so the loop stops by itself once onCompletion or onError
	 * set IDLE. PLAY_VIDEO forwards to EventHandler, and STOP_LOAD_VIDEO hides the spinner.
	 */
	Handler myHandler = new Handler(){
		 public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATE_PROGRESS_NUM:
					if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
							VideoLen = mVV.getDuration(); 
							
							progressBar_time.setMax(VideoLen);

							int pos = mVV.getCurrentPosition();
							// The current position goes into the secondary progress track; the
							// primary progress is never set here.
							progressBar_time.setSecondaryProgress(pos);
							
					      myHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS_NUM, 200);
						}
					
					break;
				case PLAY_VIDEO:
					mEventHandler.sendEmptyMessage(EVENT_PLAY);
					break;
				case STOP_LOAD_VIDEO:
					pro_video.setVisibility(View.GONE);
					break;
				}
			}
	};
	/**
	 * Binds the profile header on message 0 (sent by getResult after parsing `data`). On message
	 * 22 it draws the blurred cover from the locally cached avatar file.
	 */
	Handler mHandler = new Handler(){
	    public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				
				// The avatar URL is DensityUtil.IMAGE_URL followed by the photo name; an empty
				// photo shows the default avatar.
				if(data.getPhoto()!=null&&data.getPhoto().length()!=0){
					ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+data.getPhoto(), image_head,options);
				}else{
					image_head.setImageResource(R.drawable.casting_img_default_avatar);
				}
				
				// A missing value or "0" hides both the badge and the profession row; any other
				// non-empty value shows them.
				if(data.getIsCertification()!=null&&data.getIsCertification().length()!=0){
					if(data.getIsCertification().equals("0")){
						image_v.setVisibility(View.GONE);
						layout_profession.setVisibility(View.GONE);
					}else{
						image_v.setVisibility(View.VISIBLE);
						layout_profession.setVisibility(View.VISIBLE);
					}
				}else{
					image_v.setVisibility(View.GONE);
					layout_profession.setVisibility(View.GONE);
				}
				
				if(data.getUserName()!=null&&data.getUserName().length()!=0){
					txt_username.setText(""+data.getUserName());
				}else{
					txt_username.setText("");
				}
				
	            if(data.getSex()!=null&&data.getSex().length()!=0){
					image_sex.setVisibility(View.VISIBLE);
					// "1" selects the woman icon and any other non-empty value the man icon; an
					// empty value hides the icon.
					if(data.getSex().equals("1")){
						image_sex.setImageResource(R.drawable.my_icon_sex_woman);
					}else{
						image_sex.setImageResource(R.drawable.my_icon_sex_man);
					}
				}else{
					image_sex.setVisibility(View.GONE);
				}
				
				
				// A birthday adds the zodiac sign from getConstellation after the address and a
				// space. Without a birthday, only a non-empty address is set; otherwise the text
				// keeps its earlier value.
				if(data.getBirthday()!=null&&data.getBirthday().length()!=0){
					String constellation = UserMainActivity.getConstellation(""+data.getBirthday());
					txt_useraddr.setText(data.getAddress()+" "+constellation);
				}else{
					if(data.getAddress()!=null&&data.getAddress().length()!=0){
						txt_useraddr.setText(""+data.getAddress());
					}
				}
				
				// The instructions end in a comma only when a representative work follows on the
				// next line.
				if(data.getCertificationInstructions()!=null&&data.getCertificationInstructions().length()!=0){
					if(data.getMagnumOpus()!=null&&data.getMagnumOpus().length()!=0){
						txt_instructions.setText(data.getCertificationInstructions()+",");
					}else{
						txt_instructions.setText(""+data.getCertificationInstructions());
					}
				}else{
					txt_instructions.setText(""+data.getCertificationInstructions());
				}
				
				
				// The representative-work line is written only for certified users ("1"), with the
				// title wrapped in 《》.
				if(data.getIsCertification()!=null&&data.getIsCertification().length()!=0&&data.getIsCertification().equals("1")){
					if(data.getMagnumOpus()!=null&&data.getMagnumOpus().length()!=0){
						txt_magnumopus.setText("代表作《"+data.getMagnumOpus()+"》");
					}else{
						txt_magnumopus.setText("");
					}
				}
				
				// Empty counts fall back to "0". getResult later runs Integer.parseInt on
				// txt_focus_count, so these fields need to hold plain numbers.
				if(data.getVideoCount()!=null&&data.getVideoCount().length()!=0){
					txt_video_count.setText(""+data.getVideoCount());
				}else{
					txt_video_count.setText("0");
				}
				if(data.getFocusCount()!=null&&data.getFocusCount().length()!=0){
					txt_focus_count.setText(""+data.getFocusCount());
				}else{
					txt_focus_count.setText("0");
				}
				if(data.getFriendCount()!=null&&data.getFriendCount().length()!=0){
					txt_friend_count.setText(""+data.getFriendCount());
				}else{
					txt_friend_count.setText("0");
				}
				
				// Follow status "0", "1" and "2" each have their own icon; any other value leaves
				// the icon unchanged.
				if(data.getFocusStatu()!=null&&data.getFocusStatu().length()!=0){
					if(data.getFocusStatu().equals("0")){
						follow.setImageResource(R.drawable.video_icon_follow);
					}else if(data.getFocusStatu().equals("1")){
						follow.setImageResource(R.drawable.video_icon_followed1);
					}else if(data.getFocusStatu().equals("2")){
						follow.setImageResource(R.drawable.video_icon_followed2);
					}
				}
				
				// The intro row shows when there is a video URL, or when viewers look at their own
				// profile so they can record one.
				if(data.getQqVideoUrl()!=null&&data.getQqVideoUrl().length()!=0){
					layout_video_introduction.setVisibility(View.VISIBLE);
				}else{
					if(UserID.equals(application.getUserID())){
						layout_video_introduction.setVisibility(View.VISIBLE);
					}else{
						layout_video_introduction.setVisibility(View.GONE);
					}
				}
				
				
				// The blurred background uses a cached copy at IMAG_PATH/photo. If the copy
				// exists, message 22 is sent after 50 ms; otherwise getPhoto downloads and saves
				// it first. With no photo at all, the default avatar is blurred instead.
				if(data.getPhoto()!=null&&data.getPhoto().length()!=0){
				
					if(FileUtils.isFileExists(BaseApplication.IMAG_PATH+"/"+data.getPhoto())){
						layout_cover2.postDelayed(new Runnable() {
							public void run() {
				    			mHandler.sendEmptyMessage(22);
				    		}		
				    	}, 50);
						
					}else{
						getPhoto();
					}
					
				}else{
					layout_cover2.setBackgroundDrawable(new BitmapDrawable(FastBlur.convertToBlur(BitmapFactory.decodeResource(getResources(),R.drawable.casting_img_default_avatar),UserMainActivity.this)));
				}
				
				break;
			case 22:
				
				Bitmap bt=BitmapFactory.decodeFile(BaseApplication.IMAG_PATH+"/"+data.getPhoto());
				if(bt!=null){
					 DisplayMetrics dm = new DisplayMetrics();
					 getWindowManager().getDefaultDisplay().getMetrics(dm);
					 // Crops the top strip of the bitmap that matches a 170 dp band at screen
					 // width. For example, a 720 px wide bitmap on a 1080 px screen, with 170 dp
					 // converting to 510 px, keeps 510 * 720 / 1080 = 340 rows, or fewer if the
					 // bitmap is shorter. Multiplying before dividing keeps the integer result
					 // from rounding down to zero.
					 Bitmap bmap=Bitmap.createBitmap(bt,0,0, (bt.getWidth()),Math.min(bt.getHeight(),DensityUtil.dip2px(getApplicationContext(), 170f)*bt.getWidth()/dm.widthPixels));
					 layout_cover2.setBackgroundDrawable(new BitmapDrawable(FastBlur.convertToBlur(bmap,UserMainActivity.this)));
				}else{
					layout_cover2.setBackgroundDrawable(new BitmapDrawable(FastBlur.convertToBlur(BitmapFactory.decodeResource(getResources(),R.drawable.casting_img_default_avatar),UserMainActivity.this)));
				}
				
				break;
			}
		};
	};
	/**
	 * 创建图片本地文件
	 */
	private void getPhoto() {
		
		Log.v("resTra","photo = "+DensityUtil.IMAGE_URL+data.getPhoto());
		// BinaryHttpResponseHandler accepts only these content types; a response of any other type
		// goes to onFailure, and no file is written.
		String[] allowedContentTypes = new String[] {"image/png", "image/jpeg"};
		HttpUtil.get(DensityUtil.IMAGE_URL+data.getPhoto(), new BinaryHttpResponseHandler(allowedContentTypes) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,	byte[] binaryData){
						Log.v("resTra","save file");
	                	// The file is saved under the photo's own name, so the next header bind
	                	// finds it with isFileExists, and message 22 then redraws from it. A write
	                	// error is only logged, and the background is left as it was.
	                	File file = new File(BaseApplication.IMAG_PATH + "/", ""+data.getPhoto());
	                	try {  
	                        FileOutputStream oStream = new FileOutputStream(file);
	                        oStream.write(binaryData);
	                        oStream.flush();
	                        oStream.close();
	                        
	                        mHandler.sendEmptyMessage(22);
	                    } catch (Exception e) {  

	                        e.printStackTrace();
	                        Log.i("resTra", e.toString());
	                    }
		             }
					@Override
					public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable e) {
						Log.v("resTra",""+statusCode);
						Log.v("resTra", "404  getPhoto  onFailure" + statusCode);
					}
			});
	}
	/**
	 * 获取用户信息
	 * @param ID
	 */
	private void GetUserInfo(String ID) {
		// The server looks the profile up by the ID parameter; the response goes to getResult with
		// flag 0.
		RequestParams params = new RequestParams();  //参数类
		params.put("ID", ""+ID);
		HttpUtil.post_http(application, "GetUserInfo", params, new AsyncHttpResponseHandler(){ 
			 @Override    
			 public void onSuccess(int statusCode, Header[] hs, byte[] responseBody) {  
				 
				 if(responseBody!=null){
					 L.v("rec = "+new String(responseBody));
				 }
				 
				 // Whichever request finishes first stops the refresh indicator; later callbacks
				 // find it already stopped and skip this.
				 if(pull_usermain.isRefreshing()){
					pull_usermain.onRefreshComplete();
				 }
	    	     getResult(new String(responseBody),0);
			 }    
			 @Override    
			 public void onFailure(int statusCode, Header[] hs, byte[] responseBody, Throwable error) {    
				 
				 if(responseBody!=null){
					 L.v("rec = "+new String(responseBody));
				 }
				 
				 if(pull_usermain.isRefreshing()){
					pull_usermain.onRefreshComplete();
				 }
			 }    
	    });     
	}
	
	 /**
	  * Parses the server envelope. When Result is "0", it dispatches on flag: 0 for the profile, 1
	  * for videos, 2 for followees, 3 for followers and 4 for a follow result. When Result is
	  * "-1", it shows a login-expired toast. Message is logged after either case. A JSONException
	  * is printed and otherwise ignored, so a missing key ends processing at that point. List
	  * flags only append; callers clear the lists for page "1".
	  */
	 public void getResult(String result, int flag) {
	
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("Result").equals("0")) {
		
					if (flag == 0) {
						if(jsonObject.getString("Info")!=null&&jsonObject.getString("Info").length()!=0){
							Gson gson = new Gson();
							data = gson.fromJson(jsonObject.getString("Info"),
									UserInfoData.class);
							// The shared copies of the user's profile are refreshed only when the
							// profile shown is the logged-in user's own and this is not the first
							// login.
							if(!application.getIsFirstLogin()&&application.getUserID().equals(data.getUserID())){
								application.setPhoto(data.getPhoto());
								application.setIsCertification(data.getIsCertification());
								application.setUserName(data.getUserName());
								application.setSex(data.getSex());
								application.setVisibility(data.getVisibility());
							}
							
							VideoUrl=data.getQqVideoUrl();
							
							// Header views are bound through mHandler's message 0 rather than
							// directly from the HTTP callback.
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							mHandler.sendMessage(msg);

						}else{
							return;
						}
					}else if (flag == 1) {
						
						String jsondata = jsonObject.getString("Info");
						JSONArray jsonObjs = new JSONArray(jsondata);
						if(jsonObjs.length()>0){
							for (int i = 0; i < jsonObjs.length(); i ++) {
								String info = jsonObjs.getString(i);
								Gson gson = new Gson();
								GetUserVideoData data = gson.fromJson(info, GetUserVideoData.class);
								mListPlay.add(data);
							}
						}else{
							// An empty page only shows a toast; the grid is still notified, which
							// also shows a page-1 clear done by the caller.
							L.toast_L(this, "没有更多视频");
						}
						video_adapter.notifyDataSetChanged();

					}else if (flag == 2) {
						
						String jsondata = jsonObject.getString("Info");
						JSONArray jsonObjs = new JSONArray(jsondata);
						if(jsonObjs.length()>0){
							for (int i = 0; i < jsonObjs.length(); i ++) {
								String info = jsonObjs.getString(i);
								Gson gson = new Gson();
								UserFriendData data = gson.fromJson(info, UserFriendData.class);
								mListFucos.add(data);
							}

							focus_adapter.notifyDataSetChanged();
						}else{
							L.toast_L(this, "没有更多关注的好友");
						}
					} else if (flag == 3) {
						
						String jsondata = jsonObject.getString("Info");
						JSONArray jsonObjs = new JSONArray(jsondata);
						if(jsonObjs.length()>0){
							for (int i = 0; i < jsonObjs.length(); i ++) {
								String info = jsonObjs.getString(i);
								Gson gson = new Gson();
								UserFriendData data = gson.fromJson(info, UserFriendData.class);
								mListFans.add(data);
							}
							fans_adapter.notifyDataSetChanged();
						}else{
							L.toast_L(this, "没有更多粉丝");
						}
						
					}else if (flag == 4) {//关注用户接口
						
						 JSONObject jsonInfo = new JSONObject(jsonObject.getString("Info"));
						 String GetFocusStatu=jsonInfo.getString("FocusStatu");
						 
						 // FocusPosition picks the target: 1 swaps the header icon, 2 updates the
						 // followee row at PosFocusIndex, and 3 updates the follower row at
						 // PosIndex.
						 if(FocusPosition==1){
							 if(GetFocusStatu.equals("0")){
								 follow.setImageResource(R.drawable.video_icon_follow);
							 }else if(GetFocusStatu.equals("1")){
								 follow.setImageResource(R.drawable.video_icon_followed1);
							 }else if(GetFocusStatu.equals("2")){
								 follow.setImageResource(R.drawable.video_icon_followed2);
							 }
						 }else if(FocusPosition==2){
							 if(mListFucos.size()!=0){
								 // In the user's own followee list, any result removes the row and
								 // lowers the shown followee count by one, for example "12" to
								 // "11".
								 if(UserID.equals(application.getUserID())){
									 mListFucos.remove(PosFocusIndex);
									 
									 FocusNum=Integer.parseInt(txt_focus_count.getText().toString());
									 FocusNum--;
									 txt_focus_count.setText(""+FocusNum);
									 focus_adapter.notifyDataSetChanged();
								 }else{
									 if(GetFocusStatu.equals("0")){
										 mListFucos.get(PosFocusIndex).setFocusStatu("0");
									 }else if(GetFocusStatu.equals("1")){
										 mListFucos.get(PosFocusIndex).setFocusStatu("1");
									 }else if(GetFocusStatu.equals("2")){
										 mListFucos.get(PosFocusIndex).setFocusStatu("2");
									 }
									 focus_adapter.notifyDataSetChanged();
								 }
							 }
						 }else if(FocusPosition==3){
							 // In the user's own follower list, status "0" lowers the followee
							 // count, while "1" or "2" raises it; for example, following back a
							 // follower turns "5" into "6".
							 if(UserID.equals(application.getUserID())){
								 if(GetFocusStatu.equals("0")){
									 
									 mListFans.get(PosIndex).setFocusStatu("0");
									 
									 FocusNum=Integer.parseInt(txt_focus_count.getText().toString());
									 FocusNum--;
									 txt_focus_count.setText(""+FocusNum);
									 
								 }else if(GetFocusStatu.equals("1")){
									 mListFans.get(PosIndex).setFocusStatu("1");
									 
									 FocusNum=Integer.parseInt(txt_focus_count.getText().toString());
									 FocusNum++;
									 txt_focus_count.setText(""+FocusNum);
									 
								 }else if(GetFocusStatu.equals("2")){
									 mListFans.get(PosIndex).setFocusStatu("2");
									 
									 FocusNum=Integer.parseInt(txt_focus_count.getText().toString());
									 FocusNum++;
									 txt_focus_count.setText(""+FocusNum);
									 
								 }
								 fans_adapter.notifyDataSetChanged();
							 }else{
								 if(GetFocusStatu.equals("0")){
									 mListFans.get(PosIndex).setFocusStatu("0");
								 }else if(GetFocusStatu.equals("1")){
									 mListFans.get(PosIndex).setFocusStatu("1");
								 }else if(GetFocusStatu.equals("2")){
									 mListFans.get(PosIndex).setFocusStatu("2");
								 }
								 fans_adapter.notifyDataSetChanged();
							 }
						 }
					}
				}else if(jsonObject.getString("Result").equals("-1")){
					
					L.toast_L(this, "登陆过期，请重新登陆");
					
				}
				L.v("Message = "+jsonObject.getString("Message"));
				
			
			} catch (JSONException e) {
				e.printStackTrace();

			}
	 }

	 /**
	  * The header follow button; onCreate, InitView, mHandler and getResult all use it.
	  */
	 private ImageView follow;
	 
	 /**
	  * Maps a "yyyy-MM-dd" birthday to a constellationArr entry; null returns "". The month index
	  * is zero-based, and a day before that month's edge day belongs to the previous entry. For
	  * example, "1990-03-10" gives month 2, and 10 < 21 moves it to index 1. "1990-01-05" gives
	  * month 0, and 5 < 20 gives -1, which falls through to index 11.
	  */
	 public static String getConstellation(String birthdayStr) {
			if (birthdayStr == null) {
				return "";
			}
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = simple.parse(birthdayStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			if (day < UserMainActivity.constellationEdgeDay[month]) {
				month = month - 1;
			}
			if (month >= 0) {
				return UserMainActivity.constellationArr[month];
			}
			// default to return 魔羯
			return UserMainActivity.constellationArr[11];
	  }
	 
	 /**
		 * 关注
		 * @param UserID
		 * @param DataType
		 */
		private void  SetUserFocus( String UserID, String DataType) { 
			
			// Callers send DataType "0" when the current status is "0" or missing, and "1" after a
			// confirmed dialog when the status is "1" or "2". The result goes to getResult flag 4.
			RequestParams params = new RequestParams();  //参数类
			params.put("ID", ""+UserID);
			params.put("DataType", ""+DataType);
			
			HttpUtil.post_http(application,"SetUserFocus", params, new AsyncHttpResponseHandler(){ 
				 @Override    
				 public void onSuccess(int statusCode, Header[] hs, byte[] responseBody) {     
					 
					 if(responseBody!=null){
						 L.v("rec = "+new String(responseBody));
					 }
					 
					 getResult(new String(responseBody),4);
				 }    
				 @Override    
				 public void onFailure(int statusCode, Header[] hs, byte[] responseBody, Throwable error) {     
					 
					 if(responseBody!=null){
						 L.v("rec = "+new String(responseBody));
					 }
					 
					 // Only the failure path stops the refresh indicator; on success, flag 4
					 // handling leaves the indicator alone.
					 if(pull_usermain.isRefreshing()){
						pull_usermain.onRefreshComplete();
					 }
				 }    
		    }); 
		}	
		
	 /**
		 * 获取用户视频
		 * @param PageIndex
		 */

		
		private void GetUserVideo(final String PageIndex) {
			// Pages are 20 rows; the PageIndex string comes from the caller's counter.
			RequestParams params = new RequestParams();  //参数类
			params.put("ID", ""+UserID);
			params.put("PageIndex", ""+PageIndex);
			params.put("PageSize", "20");
			
			HttpUtil.post_http(application,"GetUserVideo", params, new AsyncHttpResponseHandler(){ 
				 @Override    
				 public void onSuccess(int statusCode, Header[] hs, byte[] responseBody) {  
					L.v("rec = "+new String(responseBody));
					// Clearing happens on success, just before parsing, so the old rows stay
					// visible until the new first page arrives.
					if(PageIndex.equals("1")){
						mListPlay.clear();
					}
					getResult(new String(responseBody),1);	
					
					// The indicator stops after parsing, once the grid has been notified.
					if(pull_usermain.isRefreshing()){
						pull_usermain.onRefreshComplete();
					 }
				 }    
				 @Override    
				 public void onFailure(int statusCode, Header[] hs, byte[] responseBody, Throwable error) {     

					 if(pull_usermain.isRefreshing()){
						pull_usermain.onRefreshComplete();
					 }
				 }    
		    }); 
		}	
		/**
		 * 获取关注或粉丝列表
		 * @param UserID
		 * @param PageIndex
		 * @param DataType 0 关注，1 粉丝
		 */

		private void GetUserFriend( final String UserID,final String PageIndex,final String DataType) {
			RequestParams params = new RequestParams();  //参数类
			params.put("ID", ""+UserID);
			params.put("PageIndex", ""+PageIndex);
			params.put("PageSize", "20");
			// DataType "0" requests the followee list and "1" the follower list, matching
			// type_list values 2 and 3.
			params.put("DataType", ""+DataType);
			
			HttpUtil.post_http(application,"GetUserFriend", params, new AsyncHttpResponseHandler(){ 
				 @Override    
				 public void onSuccess(int statusCode, Header[] hs, byte[] responseBody) {     
					// Only a page "1" response clears the list named by DataType; later pages are
					// appended.
					if(PageIndex.equals("1")){
						if(DataType.equals("0")){
							mListFucos.clear();
						}
						if(DataType.equals("1")){
							mListFans.clear();
						}
					}
					
					// The DataType routes the body to flag 2 (followees) or 3 (followers) in
					// getResult.
					if(DataType.equals("0")){
						 getResult(new String(responseBody),2);	
					}else if(DataType.equals("1")){
						 getResult(new String(responseBody),3);	
					}	
					 if(pull_usermain.isRefreshing()){
						pull_usermain.onRefreshComplete();
					 }
				 }    
				 @Override    
				 public void onFailure(int statusCode, Header[] hs, byte[] responseBody, Throwable error) {     
					 if(responseBody!=null){
						 L.v("rec = "+new String(responseBody));
					 }
					 if(pull_usermain.isRefreshing()){
						pull_usermain.onRefreshComplete();
					 }
				 }    
		    }); 
		}	
	/**
	 * Opens this same activity for the tapped user and finishes the current one, so moving from
	 * profile to profile does not stack screens.
	 */
	class OnClickHead implements OnClickListener{
		String UserID;
		OnClickHead(String userId){
			UserID=userId;
		}
		@Override
		public void onClick(View arg0) {
			
			Intent i=new Intent();
            i.putExtra("UserID", ""+UserID);
			i.setClass(UserMainActivity.this,UserMainActivity.class);
			startActivity(i);	
			UserMainActivity.this.finish();
		}
	}
	
	/**
	 * Caches the child views of one recycled listview_user row, so getView skips the lookups after
	 * the first inflate.
	 */
	class FocusViewHolder {
		public RoundImageView image_head;
		public ImageView image_v;
		public TextView txt_name;
		public TextView txt_userdata;
		public ImageView image_follow;
		public FrameLayout frame_head;
		public RelativeLayout top;
	}
	/**
	 * Renders mListFucos rows: avatar, certification badge, name, instructions and follow icon.
	 */
	private class FocusAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private Context mContext;
		
		public FocusAdapter(Context mContext){
			this.mContext =mContext;
			mInflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mListFucos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mListFucos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			
			FocusViewHolder holder;   
			// Inflates only when no recycled view is given. The holder is stored as the tag, so
			// getView reads it back on reuse; `top` is assigned after setTag and still reaches the
			// same holder object.
			if (view == null) { 
				holder = new FocusViewHolder();   
				view = mInflater.inflate(R.layout.listview_user,null);  
				
				holder.frame_head=(FrameLayout) view.findViewById(R.id.frame_head);
				holder.image_head=(RoundImageView) view.findViewById(R.id.image_head);
				holder.image_v=(ImageView) view.findViewById(R.id.image_v);
				holder.txt_name=(TextView) view.findViewById(R.id.txt_name);
				holder.txt_userdata=(TextView) view.findViewById(R.id.txt_userdata);
				holder.image_follow=(ImageView) view.findViewById(R.id.image_follow);
				view.setTag(holder);   
				holder.top=(RelativeLayout) view.findViewById(R.id.top);
			} else { 
				holder = (FocusViewHolder)view.getTag();   
			}
			holder.image_head.setScaleType(ScaleType.CENTER_CROP);
			holder.image_head.setRectAdius(100);
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListFucos.get(pos).getPhoto(), holder.image_head,options);
			
			// A missing value or "0" hides the badge.
			if(mListFucos.get(pos).getIsCertification()==null||mListFucos.get(pos).getIsCertification().length()==0){
				holder.image_v.setVisibility(View.GONE);
			}else{
				if(mListFucos.get(pos).getIsCertification().equals("0")){
					holder.image_v.setVisibility(View.GONE);
				}else{
					holder.image_v.setVisibility(View.VISIBLE);
				}
			}
			
			if(mListFucos.get(pos).getUserName()!=null&&mListFucos.get(pos).getUserName().length()!=0){
				holder.txt_name.setText(""+mListFucos.get(pos).getUserName());
			}else{
				holder.txt_name.setText("");
			}
			
			if(mListFucos.get(pos).getCertificationInstructions()!=null&&mListFucos.get(pos).getCertificationInstructions().length()!=0){
				holder.txt_userdata.setVisibility(View.VISIBLE);
				holder.txt_userdata.setText(""+mListFucos.get(pos).getCertificationInstructions());
			}else{
				holder.txt_userdata.setVisibility(View.GONE);
			}
			
			// A missing or unrecognised status falls back to the plain follow icon.
			if(mListFucos.get(pos).getFocusStatu()==null||mListFucos.get(pos).getFocusStatu().length()==0){
				holder.image_follow.setImageResource(R.drawable.video_icon_follow);
			}else{
				if(mListFucos.get(pos).getFocusStatu().equals("1")){
					holder.image_follow.setImageResource(R.drawable.video_icon_followed1);
				}else if(mListFucos.get(pos).getFocusStatu().equals("2")){
					holder.image_follow.setImageResource(R.drawable.video_icon_followed2);
				}else if(mListFucos.get(pos).getFocusStatu().equals("0")){
					holder.image_follow.setImageResource(R.drawable.video_icon_follow);
				}else{
					holder.image_follow.setImageResource(R.drawable.video_icon_follow);
				}
			}
			
			// Listeners are replaced on every bind, so a recycled row always acts on its current
			// position and user.
			holder.top.setOnClickListener(new OnClickHead(mListFucos.get(pos).getUserID()));
			holder.image_follow.setOnClickListener(new onClickFocusImage(holder.image_follow,pos));
			holder.frame_head.setOnClickListener(new OnClickHead(mListFucos.get(pos).getUserID()));
			
		return view; 
		}

		
    }
	/**
	 * Renders mListFans with the same row layout as FocusAdapter. The difference is that the
	 * follow button's listener is given the status captured at bind time, not the status read from
	 * the list at click time.
	 */
	private class FansListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public FansListAdapter(Context mContext) {
			this.mContext = mContext;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListFans.size();
		}

		@Override
		public Object getItem(int pos) {
			return mListFans.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, final ViewGroup arg2) {
			FansViewHolder holder;
			if (convertView == null) {
				holder = new FansViewHolder();
				
				convertView = mInflater.inflate(R.layout.listview_user, null);
				
				holder.frame_head=(FrameLayout) convertView.findViewById(R.id.frame_head);
				holder.image_head=(RoundImageView) convertView.findViewById(R.id.image_head);
				holder.image_v=(ImageView) convertView.findViewById(R.id.image_v);
				holder.txt_name=(TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_userdata=(TextView) convertView.findViewById(R.id.txt_userdata);
				
				holder.image_follow=(ImageView) convertView.findViewById(R.id.image_follow);
				
				convertView.setTag(holder);
				holder.top=(RelativeLayout) convertView.findViewById(R.id.top);
			} else {
				holder = (FansViewHolder)convertView.getTag();
			}
			holder.image_head.setScaleType(ScaleType.CENTER_CROP);
			holder.image_head.setRectAdius(100);
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListFans.get(pos).getPhoto(), holder.image_head,options);
			
			if(mListFans.get(pos).getIsCertification()==null||mListFans.get(pos).getIsCertification().length()==0){
				holder.image_v.setVisibility(View.GONE);
			}else{
				if(mListFans.get(pos).getIsCertification().equals("0")){
					holder.image_v.setVisibility(View.GONE);
				}else{
					holder.image_v.setVisibility(View.VISIBLE);
				}
			}
			
			if(mListFans.get(pos).getUserName()!=null&&mListFans.get(pos).getUserName().length()!=0){
				holder.txt_name.setText(""+mListFans.get(pos).getUserName());
			}else{
				holder.txt_name.setText("");
			}
			
			
			if(mListFans.get(pos).getCertificationInstructions()!=null&&mListFans.get(pos).getCertificationInstructions().length()!=0){
				holder.txt_userdata.setVisibility(View.VISIBLE);
				holder.txt_userdata.setText(""+mListFans.get(pos).getCertificationInstructions());
			}else{
				holder.txt_userdata.setVisibility(View.GONE);
			}
			
			// A missing status shows the plain follow icon; an unrecognised non-empty status
			// leaves whatever icon the recycled row had.
			if(mListFans.get(pos).getFocusStatu()==null||mListFans.get(pos).getFocusStatu().length()==0){
				holder.image_follow.setImageResource(R.drawable.video_icon_follow);
			}else{
				if(mListFans.get(pos).getFocusStatu().equals("0")){
					holder.image_follow.setImageResource(R.drawable.video_icon_follow);
				}else if(mListFans.get(pos).getFocusStatu().equals("1")){
					holder.image_follow.setImageResource(R.drawable.video_icon_followed1);
				}else if(mListFans.get(pos).getFocusStatu().equals("2")){
					holder.image_follow.setImageResource(R.drawable.video_icon_followed2);
				}
				
			}
			
			holder.top.setOnClickListener(new OnClickHead(mListFans.get(pos).getUserID()));
			holder.image_follow.setOnClickListener(new onClickFocus(mListFans.get(pos).getFocusStatu(),pos));
			holder.frame_head.setOnClickListener(new OnClickHead(mListFans.get(pos).getUserID()));
			
			return convertView;
		}
	}

	class FansViewHolder {
		public RoundImageView image_head;
		public ImageView image_v;
		public TextView txt_name;
		public TextView txt_userdata;
		public ImageView image_follow;
		public FrameLayout frame_head;
		public RelativeLayout top;
	}
	
	/**
	 * Follow button for a follower row. It records FocusPosition 3 and PosIndex before the
	 * fast-click check. A null or "0" status, captured at bind, follows at once; "1" or "2"
	 * confirm first and then send "1". The target user ID is read from mListFans at click time.
	 */
	class onClickFocus implements OnClickListener{
		String Fucos;
		int position;
		onClickFocus(String Fucos,int pos){
			this.Fucos=Fucos;
			position=pos;
		}
		@Override
		public void onClick(View arg0) {
			FocusPosition=3;
			PosIndex=position;
			if(!CommonUtils.isFastClick()){
				if(mListFans.size()!=0){
					if(Fucos==null||Fucos.equals("0")){
						SetUserFocus(""+mListFans.get(position).getUserID(),"0");
					}else if(Fucos.equals("1")){
						
						Dialog_Tips  mDialog_Tips = new Dialog_Tips(UserMainActivity.this, R.style.MyDialog2, 5, new ITips() {
							
							@Override
							public void ShowTips() {
								SetUserFocus(""+mListFans.get(position).getUserID(),"1");
							}
						});
						mDialog_Tips.show();
					}else if(Fucos.equals("2")){
						Dialog_Tips  mDialog_Tips = new Dialog_Tips(UserMainActivity.this, R.style.MyDialog2, 5, new ITips() {
							
							@Override
							public void ShowTips() {
								SetUserFocus(""+mListFans.get(position).getUserID(),"1");
							}
						});
						mDialog_Tips.show();
					}
				}
			}
		}
	}
	
	/**
	 * Follow button for a followee row. It sets FocusPosition 2 and PosFocusIndex, then chooses
	 * the request from the row's current status in mListFucos: null or "0" follows at once, while
	 * "1" or "2" confirm and then send "1".
	 */
	class onClickFocusImage implements OnClickListener{
		ImageView view;
		int position;
		onClickFocusImage(ImageView v,int pos){
			view=v;
			position=pos;
		}
		@Override
		public void onClick(View arg0) {
			FocusPosition=2;
			PosFocusIndex=position;
			if(!CommonUtils.isFastClick()){
				if(mListFucos.size()!=0){
					if(mListFucos.get(position).getFocusStatu()==null||mListFucos.get(position).getFocusStatu().equals("0")){
						SetUserFocus(""+mListFucos.get(position).getUserID(),"0");
					}else if(mListFucos.get(position).getFocusStatu().equals("1")){
						
						Dialog_Tips  mDialog_Tips = new Dialog_Tips(UserMainActivity.this, R.style.MyDialog2, 5, new ITips() {
							
							@Override
							public void ShowTips() {
								SetUserFocus(""+mListFucos.get(position).getUserID(),"1");
							}
						});
						mDialog_Tips.show();
					}else if(mListFucos.get(position).getFocusStatu().equals("2")){
						Dialog_Tips  mDialog_Tips = new Dialog_Tips(UserMainActivity.this, R.style.MyDialog2, 5, new ITips() {
							
							@Override
							public void ShowTips() {
								SetUserFocus(""+mListFucos.get(position).getUserID(),"1");
							}
						});
						mDialog_Tips.show();
					}
				}
			}
		}
	}
	
	/**
	 * Opens PlotActivity for the tapped video, passing its title, ID, URLs, files and cover path;
	 * an empty list does nothing.
	 */
	class onClickImage implements OnClickListener{
		ImageView view;
		int position;
		onClickImage(ImageView v,int pos){
			view=v;
			position=pos;
		}
		@Override
		public void onClick(View arg0) {
			
			Intent intent =new Intent();
			if(mListPlay.size()!=0){
				intent.putExtra("Type", "");
				intent.putExtra("PlotName", ""+mListPlay.get(position).getPlotTitle());
				intent.putExtra("VideoID",mListPlay.get(position).getVideoID());
				intent.putExtra("VideoUrl",""+mListPlay.get(position).getQqVideoUrl());
				intent.putExtra("VideoSrcFile",""+mListPlay.get(position).getSrcFile());
				intent.putExtra("VideoFile",mListPlay.get(position).getVoiceFile());
				intent.putExtra("Cover_Path",mListPlay.get(position).getCoverPicture());
				intent.setClass(UserMainActivity.this, PlotActivity.class);
				startActivity(intent);
			}
		}
	}
	

	/**
	 * Holds the title, cover image and frame of one listview_personal_video cell.
	 */
	class ViewHolder {
		public TextView txt_name;
		public ImageView image;
		public FrameLayout frame;

	}
	/**
	 * Grid adapter over mListPlay that shows each video's plot title and cover.
	 */
	private class VideoAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private Context mContext;
		
		public VideoAdapter(Context mContext){
			this.mContext =mContext;
			mInflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mListPlay.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mListPlay.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			
		ViewHolder holder;    
		if (view == null) { 
			holder = new ViewHolder();    
			view = mInflater.inflate(R.layout.listview_personal_video, null);  
			holder.txt_name=(TextView) view.findViewById(R.id.txt_name);
			holder.image=(ImageView) view.findViewById(R.id.image);
			holder.frame=(FrameLayout) view.findViewById(R.id.frame);
			view.setTag(holder);   
		} else {  
			holder = (ViewHolder)view.getTag();    
		}
		if(mListPlay.get(pos).getPlotTitle()!=null&&mListPlay.get(pos).getPlotTitle().length()!=0){
			holder.txt_name.setText(""+mListPlay.get(pos).getPlotTitle());
		}else{
			holder.txt_name.setText("");
		}
		
		if(mListPlay.get(pos).getCoverPicture()!=null&&mListPlay.get(pos).getCoverPicture().length()!=0){
			// The cover is loaded without the shared options, so the default-avatar fallback does
			// not apply here; an empty cover name sets the default avatar directly.
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL + mListPlay.get(pos).getCoverPicture(), holder.image);
		}else{
			holder.image.setImageResource(R.drawable.casting_img_default_avatar);
		}
		// Only the cover image is clickable, and it opens the video at this position.
		holder.image.setOnClickListener(new onClickImage(holder.image,pos));
		return view; 
		}
    }
	
	/**
	 * 
	 ****************************************百度播放器使用部分***********************************************
	 * 
	 */
	
	private final String AK = "YOUR_BAIDU_ACCESS_KEY";// AccessKey
	private final String SK = "YOUR_BAIDU_SECRET_KEY";// SecretKey
	
	private final String TAG = "resTra";
	/**
	 * Created in initBDView and added inside `surface`.
	 */
	private BVideoView mVV = null;
	
	/**
	 * Message codes for myHandler. EVENT_PLAY is 0 but goes to a different handler, so the values
	 * do not clash.
	 */
	private final int UPDATE_PROGRESS_NUM 		= 5;
	private final int PLAY_VIDEO 				= 6;
	private final int STOP_LOAD_VIDEO 			= 7;
	
	/**
	 * The status moves to PREPARING after start in EventHandler, to PREPARED in onPrepared, and
	 * back to IDLE in onCompletion or onError.
	 */
	private enum PLAYER_STATUS {
		PLAYER_IDLE,
		PLAYER_PREPARING,
		PLAYER_PREPARED,
	};
	/**
	 * Checked by image_close, onPause and the progress loop; only PREPARED lets them read the
	 * position or duration.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private int mLastPos = 0;
	
	private EventHandler mEventHandler;
	
	private int VideoLen = 0;
	private final int EVENT_PLAY = 0; 		 // 播放视频
	private final Object SYNC_Playing = new Object();
	
	private HandlerThread mHandlerThread;
	/**
	 * The player is added as a child of `surface`, whose click listener toggles playback. Prepare,
	 * completion, error, info and completion-with-parameter callbacks come back to this activity.
	 */
	private void initBDView() {
		BVideoView.setAKSK(AK, SK); // 设置AK SK 用于接口访问授权
		// 注意：必须在创建VideoView实例前调用
		
		mVV = new BVideoView(this);
		surface.addView(mVV);

		
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnCompletionWithParamListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		L.v("onPause");
		// Reset first, so a position survives only when the player was prepared; the next playBD
		// then resumes from it.
		position = 0;
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			
			position = mVV.getCurrentPosition();
			image_pause.setVisibility(View.GONE);

			mVV.stopPlayback();
		}
	}

	@Override
	protected void onDestroy() {
		L.v("onDestroy");

		super.onDestroy();
		// Quitting after super.onDestroy stops the background looper; any EVENT_PLAY still queued
		// is dropped.
		mHandlerThread.quit();
	}
	@Override
	public void onPlayingBufferCache(int arg0) {
		L.v("onPlayingBufferCache = "+arg0);
	}
	@Override
	public boolean onInfo(int what, int arg1) {
	        // Logs buffering start and end codes and returns false for every code.
	        switch (what) {
				case 701:
				    L.v("MEDIA_INFO_BUFFERING_START = "+arg1);
					break;
				case 702:
					L.v("MEDIA_INFO_BUFFERING_END = "+arg1);
					break;
	        }
		return false;
	}
	@Override
	public boolean onError(int arg0, int arg1) {
		Log.v(TAG, "onError");
		// Going back to IDLE ends the progress loop on its next tick.
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		return false;
	}
	@Override
	public void onCompletion() {
		Log.v(TAG, "onCompletion");
		// Clearing the position makes the next play start from the beginning instead of resuming.
		position = 0;
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	}
	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared");
		// The spinner is hidden through myHandler so the view change runs on the main looper.
		myHandler.sendEmptyMessage(STOP_LOAD_VIDEO);
		
		// The status must become PREPARED before UPDATE_PROGRESS_NUM is sent, because the handler
		// stops looping unless it sees PREPARED.
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		// 准备完成，开启定时器，定时把当前进度传递给progress显示
		
		myHandler.sendEmptyMessage(UPDATE_PROGRESS_NUM);
	}
	
	
	/**
	 * Toggles playback. While playing, it pauses, saves the position and shows the pause icon.
	 * Otherwise a saved position above 0 means resume plus restarting the progress loop, and 0
	 * means a fresh start through EVENT_PLAY. For example, pausing at 4200 ms and tapping again
	 * resumes rather than reloading the path.
	 */
	private void playBD() {
			if (mVV.isPlaying()) {
				mVV.pause();
				position = mVV.getCurrentPosition();
				image_pause.setVisibility(View.VISIBLE);
				L.v("position = " + position);
			} else {
				image_pause.setVisibility(View.GONE);
				L.v("position22 = " + position);
				
				if (position > 0) {
					mVV.resume();
					myHandler.sendEmptyMessage(UPDATE_PROGRESS_NUM);
					L.v("seekTo = " + position);
				} else {
					L.v("start = " + position);
					
					VideoLen = mVV.getDuration(); 
					progressBar_time.setMax(VideoLen);
					
					mEventHandler.sendEmptyMessage(EVENT_PLAY);
				}
			}
		}

	/**
	 * Runs on mHandlerThread's looper. EVENT_PLAY sets the path, seeks when a position is saved,
	 * hides cache info and starts the player, then marks it PREPARING.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
		
				mVV.setVideoPath(VideoUrl);
				
				if (position > 0) {
					// The position is cleared right after seeking, so a later EVENT_PLAY starts
					// from zero unless something saves a new position.
					mVV.seekTo(position);
					position = 0;
				}

				mVV.showCacheInfo(false); // 不显示缓存信息
				mVV.start();
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;
			}
		}
	};

	@Override
	public void OnCompletionWithParam(int arg0) {
		Log.v(TAG, "OnCompletionWithParam = "+arg0);
		// A non-zero parameter queues PLAY_VIDEO on myHandler, which forwards EVENT_PLAY and
		// starts the video again; zero only logs.
		if (arg0 != 0) {

			myHandler.sendEmptyMessage(PLAY_VIDEO);
			
			
		} 
		
	}

}
