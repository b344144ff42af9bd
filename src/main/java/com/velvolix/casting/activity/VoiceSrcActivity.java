/*
 * Shows a screen of voice clips in two modes: a paged "all lines" view and the signed-in user's
 * collected plots. In the all-lines mode, a horizontal strip of radio buttons and a ViewPager are
 * built from a group list. That list comes from the launching intent or from a GetPlotGroup
 * request, always with a hot group prepended. The collection mode is a pull-to-refresh list loaded
 * page by page through GetMyPlot; its rows can play a clip, remove it from favorites, or return it
 * to the caller. Network replies for every request go through getResult, which branches on a
 * numeric flag. One shared MediaPlayer plays clips cached under the voice directory.
 */
package com.velvolix.casting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.adapter.FragmentViewPagerAdapter;
import com.velvolix.casting.adapter.MyFragmentPagerAdapter;
import com.velvolix.casting.data.GetPlotData;
import com.velvolix.casting.data.GetPlotGroupData;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.fragment.HotSrcFragment;
import com.velvolix.casting.fragment.VoicesrcFragment;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.MusicPlayActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSrcActivity extends BaseFragmentActicity implements
		View.OnClickListener, OnCheckedChangeListener {

	/**
	 * Indicator width of 60dp in pixels, computed in InitTextBar.
	 */
	int bmpW;
	Context context;
	private BaseApplication application;
	// 每个RadioButton对应的id,依次为0到PagerCount-1
	private int[] iDs;
	private TextView txt_alllines, txt_mycollection;
	/**
	 * Index of the page the indicator currently sits under; the next page selection animates from
	 * it, and the all-lines tab restores the pager to it.
	 */
	private int currIndex = 0;
	private int PagerCount = 9; // 分组总数

	private PullToRefreshListView list_pconllection;
	private LinearLayout load_layout, layout_all;
	private ArrayList<Fragment> fragmentList;
	private ImageView mImageView;

	private float mCurrentCheckedRadioLeft;

	private HorizontalScrollView mHorizontalScrollView;

	private RadioGroup mRadioGroup;

	private ViewPager mViewPager;// fragment容器

	/**
	 * Set in onCheckedChanged to the checked id, which is also the page index.
	 */
	private int CURRENTPAGE = 0;

	private RelativeLayout relayout_pconllection;

	private List<GetPlotGroupData> mListGroup = new ArrayList<GetPlotGroupData>();
	private ListConllectAdapter adapter_con;
	private List<GetPlotData> mConllect = new ArrayList<GetPlotData>();
	ImageView view_play = null;
	private MediaPlayer player;
	/**
	 * Playback offset in milliseconds saved on pause; 0 means the next play tap must load and
	 * prepare the file again instead of resuming.
	 */
	private int position = 0;
	/**
	 * Row whose favorite is being changed, read by getResult when the reply arrives to know which
	 * row to drop.
	 */
	private int groudIndex = 0;
	private int posPlay = -1; // 为了保存那个item被点击
	/**
	 * Next collection page to request; reset to 1 for a fresh load and incremented only after a
	 * non-empty page is appended.
	 */
	int PageIndex = 1;
	TextView txt_novioce;
	private TextView txt_ranking;
	private TextView txt_happy;
	private TextView txt_sad;
	private TextView txt_movie;
	private TextView txt_tv;
	Animation hyperspaceJumpAnimation;
	FragmentViewPagerAdapter adaper_viewpaer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_voice_src);
		application = (BaseApplication) getApplicationContext();
		context = VoiceSrcActivity.this;
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				VoiceSrcActivity.this, R.anim.loading_animation);
		txt_novioce = (TextView) findViewById(R.id.txt_novioce);
		player = new MediaPlayer();
		// When a clip ends, its button goes back to the play icon, and position is cleared so the
		// next tap reloads the file.
		player.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (view_play != null) {
					view_play.clearAnimation();
					view_play
							.setImageResource(R.drawable.video_voice_icon_play);
					position = 0;
				}
			}
		});
		// 加载收藏列表
		adapter_con = new ListConllectAdapter(this);
		layout_all = (LinearLayout) this.findViewById(R.id.layout_all);
		load_layout = (LinearLayout) this.findViewById(R.id.load_layout);
		relayout_pconllection = (RelativeLayout) this
				.findViewById(R.id.relayout_pconllection);
		list_pconllection = (PullToRefreshListView) this
				.findViewById(R.id.list_pconllection);
		// Both directions are enabled: pulling down reloads from page 1, and pulling up fetches
		// the page after the last one received.
		list_pconllection.setMode(Mode.BOTH);
		list_pconllection.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				PageIndex = 1;
				GetMyPlot();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				GetMyPlot();
			}

		});
		list_pconllection
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list item id is used as the index into mConllect, so the extras
						// describe the tapped plot; request code 13 lets onActivityResult forward
						// a chosen plot.
						if (!CommonUtils.isFastClick()) {
							Intent intent = new Intent();
						String 	PlotID = mConllect.get((int) id).getID();
							intent.putExtra("PlotID", PlotID);
							intent.putExtra("VoiceFile",
									mConllect.get((int) id).getVoiceFile());
							intent.putExtra("SrcFile",
									mConllect.get((int) id).getSrcFile());
							intent.putExtra("IsCollect",
									mConllect.get((int) id).getIsCollect());
							intent.putExtra("PlotTitle",
									mConllect.get((int) id).getTitle());
							intent.putExtra("CoverPicture",
									mConllect.get((int) id).getCoverPicture());
							intent.putExtra("Action", "Voice");

							intent.setClass(VoiceSrcActivity.this,
									MusicPlayActivity.class);
							startActivityForResult(intent,13);
						}

					}

				});
		mImageView = (ImageView) findViewById(R.id.img1);
		txt_alllines = (TextView) findViewById(R.id.txt_alllines);
		txt_mycollection = (TextView) findViewById(R.id.txt_mycollection);
		txt_alllines.setOnClickListener(this);
		txt_mycollection.setOnClickListener(this);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// May be null when the launcher passed no list, which sends control to getPlotGroup
		// instead.
		mListGroup = (List<GetPlotGroupData>) getIntent().getSerializableExtra(
				"GroupList");
		InitTextBar();
		// The hot group with an empty ID becomes page 0, so a list of 5 server groups gives
		// PagerCount 6. The order matters: iniController reads iDs from saveID, InitViewPager
		// checks the first radio button created by iniController, and the listeners are attached
		// last so that first check does not run onCheckedChanged.
		if (mListGroup != null && mListGroup.size()>0) {
			GetPlotGroupData data = new GetPlotGroupData();
			data.setGroupName("最热");
			data.setID("");
			mListGroup.add(0, data);
			PagerCount = mListGroup.size();
			saveID();
			iniController();
			InitViewPager();
			iniListener();
		} else {
			getPlotGroup();
		}
		TextView back = (TextView) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView find = (ImageView) this.findViewById(R.id.find);
		find.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VoiceSrcActivity.this, FindActivity.class);
				intent.putExtra("isUser", false);
				startActivityForResult(intent,13);
			}
		});
		list_pconllection.setAdapter(adapter_con);
		GetMyPlot();
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	L.v("onActivityResult = "+requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Result 10 from the child screen means a plot was picked there; it is passed on to this
		// activity's caller as result 11, with the same extras as onClickImageVideo.
		if(requestCode == 13 && resultCode == 10){
				Intent intent = new Intent();
				intent.putExtra("PlotID",data.getStringExtra("PlotID"));
				intent.putExtra("VoiceFile",
						data.getStringExtra("VoiceFile"));
				intent.putExtra("SrcFile",
						data.getStringExtra("SrcFile"));
				intent.putExtra("PlotTitle", data.getStringExtra("PlotTitle"));
				intent.putExtra("CoverPicture",data.getStringExtra("CoverPicture"));
				setResult(11, intent);
				finish();
		}
    }
	/**
	 * Posts the page request; the reply is parsed as flag 12. On page 1 the old rows are cleared
	 * first so that a reload replaces the list rather than extending it.
	 */
	private void GetMyPlot() {
		RequestParams params = new RequestParams();
		params.put("PageIndex", PageIndex);
		params.put("PageSize", "20");
		HttpUtil.post_http(application, "GetMyPlot", params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if(PageIndex == 1){
							mConllect.clear();
							adapter_con.notifyDataSetChanged();
						}
						getResult(new String(arg2), 12);
						if(list_pconllection.isRefreshing()){
							list_pconllection.onRefreshComplete();
						}

					}

					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Hides the loading panel so a failed request does not leave the spinner
						// showing.
						load_layout.setVisibility(View.GONE);
						if(list_pconllection.isRefreshing()){
							list_pconllection.onRefreshComplete();
						}
					}

				});
	}

	/**
	 * Asks for the group list with DataType 1; a reply with Result "0" builds the strip and pager
	 * through getResult flag 11, and a failure leaves both empty.
	 */
	private void getPlotGroup() {
		RequestParams params = new RequestParams();
		params.put("DataType", 1);
		HttpUtil.post_http(application, "GetPlotGroup", params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						getResult(new String(arg2), 11);
					}

					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}

				});
	}

	public void InitTextBar() {
		bmpW = DensityUtil.dip2px(VoiceSrcActivity.this, 60);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		@SuppressWarnings("unused")
		int screenW = dm.widthPixels;// 获取分辨率宽度
		Matrix matrix = new Matrix();
		// offset is still 0 here, so the indicator image starts at the left edge.
		matrix.postTranslate(offset, 0);
		mImageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Adds one radio button per group, in order, each with its index as the view id, so a checked
	 * id maps straight to a page index.
	 */
	private void iniController() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// 动态添加radioButton
		for (int i = 0; i < PagerCount; i++) {
			RadioButton childLayout = (RadioButton) View.inflate(context,
					R.layout.dl_selfpunish_illegal_base_radio_button, null);
			childLayout.setId(iDs[i]);// id是唯一的,不能重复
			childLayout.setText("" + mListGroup.get(i).getGroupName());
			childLayout.setTextColor(getResources().getColor(R.color.C1));
			childLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			childLayout.setGravity(Gravity.CENTER);
			childLayout.setHeight(DensityUtil.dip2px(VoiceSrcActivity.this, 40));
			childLayout.setMaxLines(1);
			childLayout.setEllipsize(TextUtils.TruncateAt.END);
			childLayout.setMaxEms(7);
			childLayout.setPadding(DensityUtil.dip2px(VoiceSrcActivity.this, 16),
					0, DensityUtil.dip2px(VoiceSrcActivity.this, 16), 0);
			mRadioGroup.addView(childLayout);
		}
	}

	/*
	 * 保存每个radioButton的id
	 */
	private void saveID() {
		// Ids are simply 0 to PagerCount-1; onCheckedChanged and getCurrentCheckedRadioLeft depend
		// on that identity.
		iDs = new int[PagerCount];
		for (int i = 0; i < PagerCount; i++) {
			iDs[i] = i;
		}
	}

	/**
	 * Page 0 is the hot fragment; every other page gets a VoicesrcFragment whose "ID" argument is
	 * its group's ID, so page i always matches radio button i.
	 */
	public void InitViewPager() {
		// 加载viewpager
		fragmentList = new ArrayList<Fragment>();
		for (int i = 0; i < PagerCount; i++) {
			Fragment btFragment = null;
			if (i == 0) {
				btFragment = new HotSrcFragment();
				fragmentList.add(btFragment);
			} else {
				btFragment = new VoicesrcFragment();
				Bundle bun = new Bundle();
				bun.putString("ID", mListGroup.get(i).getID());
				btFragment.setArguments(bun);
				fragmentList.add(btFragment);
			}

		}
		// 设置第一个radioButton被选中
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mViewPager.setCurrentItem(0);
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(mRadioGroup);

		// 绘制前记录每个RadioButton的宽度
		ViewTreeObserver vto = mRadioGroup.getViewTreeObserver();
		// Widths are recorded on the first pre-draw, when the buttons have been measured;
		// onPageSelected sums these widths to place the indicator. Returning true lets the drawing
		// go ahead.
		vto.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
						int width = mRadioGroup.getChildAt(i).getWidth();
						mWith.add(width);
					}
					hasMeasured = true;
					return true;
				}
				return true;
			}
		});

	}

	/**
	 * The pager listener moves the indicator and checks the matching radio button; the group
	 * listener moves the pager and scrolls the strip, so each side keeps the other in step.
	 */
	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);// 对RadioGroup添加事件监听
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		if (!CommonUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.txt_alllines:
				// Playback started from the collection list is stopped before leaving it.
				// view_play is set whenever playback was started. As in onPause, position is
				// cleared so the next play tap reloads the file instead of starting a stopped player.
				if (player != null && player.isPlaying()) {
					position = 0;
					player.stop();
					view_play
							.setImageResource(R.drawable.video_voice_icon_play);
				}
				// A fresh adapter over the same fragment list is set, and the pager is put back on
				// the last selected page.
				mViewPager.setAdapter(new MyFragmentPagerAdapter(
						getSupportFragmentManager(), fragmentList));
				mViewPager.setCurrentItem(currIndex);
				txt_mycollection
						.setBackgroundResource(R.drawable.bg_fillet_17dp);
				txt_alllines
						.setBackgroundResource(R.drawable.bg_setmobile_21dp);
				relayout_pconllection.setVisibility(View.GONE);
				layout_all.setVisibility(View.VISIBLE);
				break;
			case R.id.txt_mycollection:

				// Without a login the login dialog opens and the collection view stays hidden;
				// otherwise the list is reloaded from page 1 with the loading panel shown.
				if (application.getIsFirstLogin()) {
					Intent intent2 = new Intent();
					intent2.setClass(this, Login_Dialog.class);
					startActivity(intent2);
				} else {
					layout_all.setVisibility(View.GONE);
					relayout_pconllection.setVisibility(View.VISIBLE);
					txt_alllines
							.setBackgroundResource(R.drawable.bg_fillet_17dp);
					txt_mycollection
							.setBackgroundResource(R.drawable.bg_setmobile_21dp);
					PageIndex = 1;
					load_layout.setVisibility(View.VISIBLE);
					GetMyPlot();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		/**
		 * checkedId就是这个变化了的RadioButton的ID
		 */
		for (int i = 0; i < PagerCount; i++) {
			System.out.println("checkedId:" + checkedId + "--iDs[i]:" + iDs[i]
					+ "PagerCount:" + PagerCount);
			// Because ids equal indexes, a match sets CURRENTPAGE to checkedId itself.
			if (checkedId == iDs[i]) {
				CURRENTPAGE = checkedId;
			}
		}

		/**
		 * 第二步:让ViewPager适配checkedId
		 */
		mViewPager.setCurrentItem(checkedId);

		/**
		 * 第三步:根据改变后的状态获取文字的起始位置
		 */
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(mRadioGroup);

		/**
		 * 第四步:让mHorizontalScrollView作出相应的滑动
		 */
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
				- (int) getResources().getDimension(R.dimen.my100dp), 0);

	}

	/**
	 * 获取点击的状态下RadioButton的Left坐标值
	 * 
	 * @param mRadioGroup
	 * @return
	 */
	private float getCurrentCheckedRadioLeft(RadioGroup mRadioGroup) {
		float mCurrentCheckedRadioLeft = 0;
		int count = mRadioGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			RadioButton childRB = (RadioButton) mRadioGroup.getChildAt(i);
			if (childRB.getId() == iDs[i] && childRB.isChecked()) {
				mCurrentCheckedRadioLeft = DensityUtil.dip2px(context, i * 100);
				return mCurrentCheckedRadioLeft;
			}
		}
		return mCurrentCheckedRadioLeft;
	}

	private int offset = 0;// 偏移量

	/**
	 * Slides the indicator image from the old tab to the new one and resizes it to the new tab's
	 * width.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		int move_index = 0;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			move_index = 0;
			// Start x is the sum of the measured widths of the tabs before currIndex; with widths
			// 120, 90, 150 and currIndex 0 it is 0, and moving to page 2 gives an end x of
			// 120+90=210. Both sums need mWith filled by the pre-draw listener.
			for (int i = 0; i < currIndex; i++) {
				move_index += mWith.get(i);
			}
			float currentCheckedRadioLeft = move_index;

			move_index = 0;
			for (int i = 0; i < position; i++) {
				move_index += mWith.get(i);
			}
			float nextCheckedRadioLeft = move_index;

			Animation animation = new TranslateAnimation(currentCheckedRadioLeft, // 开始水平坐标
					nextCheckedRadioLeft, // 结束水平坐标
					0, // 开始竖直坐标
					0);
			currIndex = position;
			// Fill-after keeps the indicator at its end position once the 300 ms slide is over.
			animation.setFillAfter(true);
			animation.setDuration(300);
			mImageView.startAnimation(animation);
			L.v("getWidth = "+mRadioGroup.getChildAt(position).getWidth());
			L.v("mImageView getWidth = "+mImageView.getWidth());
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView
					.getLayoutParams();
			lp.width = mRadioGroup.getChildAt(position).getWidth();
			mImageView.setLayoutParams(lp);
			// Checks the tab for the page that was swiped to, which also scrolls the strip through
			// onCheckedChanged.
			mRadioGroup.getChildAt(position).performClick();
		}

	}

	/**
	 * Measured pixel width of each radio button, in strip order, filled once.
	 */
	private List<Integer> mWith = new ArrayList<Integer>();
	/**
	 * 是否已经测量完毕
	 */
	boolean hasMeasured = false;

	/**
	 * Click listener that jumps the pager to a fixed page index.
	 */
	public class txListener implements OnClickListener {

		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	};

	/**
	 * Binds collected plots to rows with play, unfavorite and use buttons. isPlayed is shared by
	 * all rows and records whether the last tapped play button was left playing.
	 */
	private class ListConllectAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		ViewHolder holder = null;
		boolean isPlayed = false;

		public ListConllectAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mConllect.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class onClickImagePlay implements OnClickListener {
			ImageView view;
			int groupPos;

			onClickImagePlay(ImageView view, int groupPos) {
				this.view = view;
				this.groupPos = groupPos;
			}

			@Override
			public void onClick(View v) {
				// First tap ever only records the row and falls through to the play/pause toggle
				// below. A tap on a different row resets the old row's icon and always loads the
				// new clip, whatever isPlayed was.
				if (VoiceSrcActivity.this.posPlay == -1) {
					VoiceSrcActivity.this.posPlay = groupPos;
				} else if (posPlay != groupPos) {
					VoiceSrcActivity.this.posPlay = groupPos;
					VoiceSrcActivity.this.position = 0;
					view_play
							.setImageResource(R.drawable.video_voice_icon_play);
					view.setImageResource(R.drawable.mp3_loading_pb);
					view.startAnimation(hyperspaceJumpAnimation);
					getVoice(mConllect.get(groupPos).getVoiceFile(), view);
					view_play = view;
					isPlayed = true;
					return;
				}
				if (!isPlayed) {
					view_play = view;
					isPlayed = true;
					// position 0 means nothing is paused, so the clip is fetched and prepared;
					// otherwise the paused player resumes from where it stopped.
					if (position == 0) {
						view.setImageResource(R.drawable.mp3_loading_pb);
						view.startAnimation(hyperspaceJumpAnimation);
						getVoice(mConllect.get(groupPos).getVoiceFile(), view);
					} else {
						view.setImageResource(R.drawable.video_voice_icon_pause);
						player.start();
					}
				} else {
					view_play = view;
					isPlayed = false;
					// Pausing saves the offset, so the next tap on this row takes the resume
					// branch.
					if (player.isPlaying()) {
						player.pause();
						position = player.getCurrentPosition();
					}
					view.setImageResource(R.drawable.video_voice_icon_play);
				}

			}

		}

		class onClickImageLike implements OnClickListener {
			ImageView view;
			int groupPos;

			onClickImageLike(ImageView view, int groupPos) {
				this.view = view;
				this.groupPos = groupPos;
			}

			@Override
			public void onClick(View v) {
				if (application.getIsFirstLogin()) {
					Intent intent = new Intent();
					intent.setClass(VoiceSrcActivity.this, Login_Dialog.class);
					startActivity(intent);
				} else {
					// The row index is kept for getResult, and DataType "2" is sent; the reply is
					// handled with flag 3, which drops the row from the list.
					groudIndex = groupPos;
					SetPlotFavorite(mConllect.get(groupPos).getID(), "2");
				}

			}

		}

		class onClickImageVideo implements OnClickListener {
			int groupPos;

			onClickImageVideo(int groupPos) {
				this.groupPos = groupPos;
			}

			@Override
			public void onClick(View v) {
				// Returns the plot to the caller with result 11 and closes, the same extras that
				// onActivityResult forwards.
				Intent intent = new Intent();
				intent.putExtra("PlotID", mConllect.get(groupPos).getID());
				intent.putExtra("VoiceFile",
						mConllect.get(groupPos).getVoiceFile());
				intent.putExtra("SrcFile", mConllect.get(groupPos).getSrcFile());
				intent.putExtra("PlotTitle", mConllect.get(groupPos).getTitle());
				intent.putExtra("CoverPicture",mConllect.get(groupPos).getCoverPicture());
				setResult(11, intent);
				finish();
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views are inflated once per recycled row and reused from the tag afterwards.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_voicesrc,
						null);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txt_data = (TextView) convertView
						.findViewById(R.id.txt_userdata);
				holder.image_play = (ImageView) convertView
						.findViewById(R.id.image_head);
				holder.image_like = (ImageView) convertView
						.findViewById(R.id.image_follow);
				holder.image_video = (ImageView) convertView
						.findViewById(R.id.image_follow_end);
				holder.Top = (RelativeLayout) convertView
						.findViewById(R.id.top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_name.setText("" + mConllect.get(position).getTitle());
			holder.txt_data.setText(mConllect.get(position).getDetail());
			// IsCollect "0" shows the unliked icon; any other value shows the liked one.
			if (mConllect.get(position).getIsCollect().equals("0")) {
				holder.image_like
						.setImageResource(R.drawable.video_voice_icon_like2);
			} else {
				holder.image_like
						.setImageResource(R.drawable.video_voice_icon_liked2);
			}
			// New listeners are attached on every bind so a recycled row always acts on the
			// position it now shows.
			holder.image_play.setOnClickListener(new onClickImagePlay(
					holder.image_play, position));
			holder.image_like.setOnClickListener(new onClickImageLike(
					holder.image_like, position));
			holder.image_video
					.setOnClickListener(new onClickImageVideo(position));
			return convertView;
		}

		class ViewHolder {
			public TextView txt_name;
			public ImageView image_like;
			public ImageView image_video;
			public TextView txt_data;
			public ImageView image_play;
			public RelativeLayout Top;
		}

	}

	/**
	 * Handles a server reply only when its Result is "0". flag 11 builds the groups, 12 appends a
	 * collection page, 2 marks a row collected, 3 removes the row at groudIndex. A JSON error is
	 * logged and skipped, and any pull-to-refresh in progress is ended either way.
	 */
	private void getResult(String result, int flag) {
		try {
			L.v("resTra plot" + result);
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 11) {
					mListGroup = new ArrayList<GetPlotGroupData>();
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					// An empty group list leaves the strip and pager unbuilt.
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetPlotGroupData data = gson.fromJson(jsondata,
									GetPlotGroupData.class);
							mListGroup.add(data);
						}
						GetPlotGroupData data = new GetPlotGroupData();
						data.setGroupName("最热");
						data.setID("");
						mListGroup.add(0, data);
						PagerCount = mListGroup.size();
						saveID();
						iniController();
						InitViewPager();
						iniListener();
					}
				} else if (flag == 12) {
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetPlotData data = gson.fromJson(jsondata,
									GetPlotData.class);
							mConllect.add(data);
						}
						PageIndex++;
						txt_novioce.setVisibility(View.GONE);
						adapter_con.notifyDataSetChanged();
					} else if(mConllect.size()==0){
						txt_novioce.setVisibility(View.VISIBLE);
					}else{
						L.toast_L(this, "没有更多收藏的台词了~");
					}
					load_layout.setVisibility(View.GONE);
				} else if (flag == 2) { // 收藏
					L.v("flag == 2");
					mConllect.get(groudIndex).setIsCollect("1");
					adapter_con.notifyDataSetChanged();
				} else if (flag == 3) { // 取消收藏
					L.v("flag == 3");
					mConllect.remove(groudIndex);
					adapter_con.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("resTra", e.toString());
		}
		if(list_pconllection.isRefreshing()){
			list_pconllection.onRefreshComplete();
		}
	}

	/**
	 * Plays a clip by file name: a name that does not resolve inside the voice directory only
	 * resets the button; a cached file plays at once; otherwise it is downloaded, saved under that
	 * name, then played.
	 */
	private void getVoice(final String FileName, final ImageView view) {
		final String file = FileName;
		if (!isInVoicePath(file)) {
			view.clearAnimation();
			view.setImageResource(R.drawable.video_voice_icon_play);
			return;
		}
		if (FileUtils.isFileExists(BaseApplication.VOICE_PATH + "/" + file)) {
			view.clearAnimation();
			view.setImageResource(R.drawable.video_voice_icon_pause);
			PlayVoice(file);
		} else {
			L.v("file = " + file);
			// The pattern matches any content type, so the handler accepts whatever the server
			// returns.
			String[] allowedTypes = new String[] { ".*" };
			Log.v("resTra", "onSuccess" + DensityUtil.IMAGEPUBLIC_URL + file);
			HttpUtil.get(DensityUtil.IMAGEPUBLIC_URL + file,
					new BinaryHttpResponseHandler(allowedTypes) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] binaryData) {
							Log.v("resTra", "get update = " + statusCode);
							if (statusCode == 200) {
								File file2 = new File(BaseApplication.VOICE_PATH,
										file);
								FileOutputStream oStream;
								try {
									// A write failure is only logged; playback is still attempted
									// on the same path.
									oStream = new FileOutputStream(file2);
									oStream.write(binaryData);
									oStream.flush();
									oStream.close();
								} catch (Exception e) {
									e.printStackTrace();
									Log.i("resTra erroe", e.toString());
								}
								view.clearAnimation();
								view.setImageResource(R.drawable.video_voice_icon_pause);
								PlayVoice(file);
							} else {
								view.clearAnimation();
								// A non-200 answer hides the play button of that row.
								view.setVisibility(View.GONE);
								L.toast_L(VoiceSrcActivity.this,"下载声音文件错误,请联系管理员");
								view.setImageResource(R.drawable.video_voice_icon_play);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] binaryData, Throwable error) {
							Log.v("resTra error", "arg0 = " + statusCode);
							view.clearAnimation();
							view.setImageResource(R.drawable.video_voice_icon_play);
						}

					});
		}
	}

	/**
	 * Resolves both paths canonically so that ".." or links are followed before comparing. With
	 * base /data/voice, "a.mp3" gives /data/voice/a.mp3 and passes, while "../x.mp3" gives
	 * /data/x.mp3 and fails. The added separator also rejects a sibling such as
	 * /data/voice2/a.mp3. Null or an IOException gives false.
	 */
	private static boolean isInVoicePath(String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(BaseApplication.VOICE_PATH).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void PlayVoice(String MusciName) {
		// reset returns the player to its idle state from any prior state, which setDataSource
		// requires. prepare runs synchronously on this thread. Any failure is only logged and
		// leaves the player unstarted.
		player.reset();
		try {
			String path = BaseApplication.VOICE_PATH + "/" + MusciName;
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player.isPlaying()) {
			position = 0;
			player.stop();
			player.release();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing position makes the next play tap reload the file, because a stopped player
		// cannot be started again without preparing it.
		if (player.isPlaying()) {
			position = 0;
			player.stop();
		}
	}

	/**
	 * With no network only a toast is shown. Otherwise the favorite change is posted, and the
	 * reply is always handled with flag 3.
	 */
	private void SetPlotFavorite(String ID, String DataType) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("ID", ID);
			params.put("DataType", DataType);
			HttpUtil.post_http(application, "SetPlotFavorite", params,
					new AsyncHttpResponseHandler() {
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							Log.v("resTra", "rec = " + new String(arg2));
							getResult(new String(arg2), 3);
						}

						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {

						}
					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted so the refresh state is set from the message queue after onResume returns, not
		// during it.
		list_pconllection.post(new Runnable() {
			
			@Override
			public void run() {
				list_pconllection.setRefreshing();
			}
		});
	}
}
