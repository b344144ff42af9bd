/*
 * Shows one activity's detail page: a header loaded by GetActivityInfo and three tabs of videos
 * (ranking, hottest and newest), each backed by its own list, adapter and page counter. Requests
 * go through HttpUtil.post_http, and each success callback passes the body text to getResult,
 * whose flag picks which header fields or list it fills. Tab clicks in txListener change which
 * list is visible and set type_list. Pull-to-refresh and onRestart read type_list to choose the
 * RequestType to fetch. A page "1" response clears that tab's list and resets its counter before
 * getResult appends, and each non-empty page advances the counter for the next pull-up.
 */
package com.velvolix.casting.mainactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.BaseFragmentActicity;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.data.ActivityDetailInfo;
import com.velvolix.casting.data.ActivityInfoData;
import com.velvolix.casting.data.HotVideoData;
import com.velvolix.casting.data.MarkRankData;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.dialog.MyAlertDialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.ShareDialogInterface;
import com.velvolix.casting.view.CustomScrollView;
import com.velvolix.casting.view.GridViewForScrollView;
import com.velvolix.casting.view.ListViewForScrollView;
import com.velvolix.casting.view.RoundImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the share icon, the details row and the join button, all routed
 * through onClick by view id. It also implements ShareDialogInterface so the share dialog can hide
 * the dimming view_back that the share click made visible.
 */
public class PlayDataActivity extends BaseFragmentActicity implements
		OnClickListener, ShareDialogInterface {
	private ArrayList<Fragment> fragmentList;
	/**
	 * Shared by all three tabs: each tab's empty-first-load branch in getResult writes its own
	 * text into this view.
	 */
	private TextView txt_nodata;// 空数据提示

	private TextView txt_play_data;// 活动名称
	private TextView txt_showcity;
	private DisplayImageOptions options;
	BaseApplication application;
	/**
	 * type and ActivityId come from the launching Intent's "Type" and "ID" extras and are
	 * forwarded unchanged in every request and child Intent. LableName is filled from the header
	 * response in getResult and stays null until that response arrives.
	 */
	String type, ActivityId, LableName;
	/**
	 * Each flag stays true until its tab receives a non-empty page; while it is true, an empty
	 * response shows the no-data text instead of the "no more" toast.
	 */
	Boolean isFirstLoadMark = true;
	Boolean isFirstLoadHot = true;
	Boolean isFirstLoadNew = true;
	/**
	 * Next page to request for each tab. A page "1" response resets the counter to 1 and each
	 * non-empty page adds one, so after the first load the counter is 2 and a pull-up asks for
	 * page 2.
	 */
	private int PageIndex_Rank = 1;
	private int PageIndex_Hot = 1;
	private int PageIndex_New = 1;
	/**
	 * RQT holds the RequestType of the latest GetActivityVideo call and is read only by its
	 * success log line. ActivityUrl is set only by a flag 10 response and is passed along as an
	 * extra when the details row is tapped.
	 */
	String RQT = null;
	String ActivityUrl = null;

	private IWXAPI wxApi;
	List<String> mListPlay = new ArrayList<String>();
	/**
	 * Backing lists for the tabs. The click listeners index them with the item id, which the
	 * adapters make equal to the position.
	 */
	List<MarkRankData> mListRank = new ArrayList<MarkRankData>();
	List<HotVideoData> mGridePlayData = new ArrayList<HotVideoData>();
	List<HotVideoData> mGrideNewData = new ArrayList<HotVideoData>();

	/**
	 * Null until the first GetActivityInfo success. The join case in onClick does nothing while it
	 * is null, and the share dialog receives whatever value it holds at click time.
	 */
	ActivityInfoData activity_data;

	ListAdapter adapter;
	ListAdapterPlay adapter_new;
	ListAdapterPlay adapter_play;
	ListViewForScrollView list_mark;
	GridViewForScrollView list_play;
	GridViewForScrollView list_new;
	CustomScrollView scoll;
	/**
	 * Filled in onCreate before the adapters are built, because the ListAdapterPlay constructor
	 * reads its width to size each grid cell.
	 */
	DisplayMetrics dm;
	FrameLayout mark_point;
	View view_back;
	private LinearLayout getPlayData;
	private ImageView image_share;
	private ImageView image_cover;

	private TextView view1, view2, view3;
	/**
	 * Also sent as the RequestType string, so the values 1, 2 and 3 must stay in step with the
	 * flags getResult handles.
	 */
	private int type_list = 1;// 当前列表 1排行 2最热 3最新
	/**
	 * Filled from the header response and passed to PlayActivity when the activity records with a
	 * plot.
	 */
	private String IsHavePlot = "";// 是否有剧情存在
	private TextView join_now;// 立即参加

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_data);
		txt_nodata = (TextView) findViewById(R.id.txt_nodata);
		image_cover = (ImageView) findViewById(R.id.image_cover);
		txt_play_data = (TextView) findViewById(R.id.txt_play_data);
		txt_showcity = (TextView) findViewById(R.id.txt_showcity);
		application = (BaseApplication) getApplicationContext();

		// The default avatar stands in while loading, for an empty URI and on failure. These
		// options are used only for the avatars in the rank rows.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.casting_img_default_avatar)
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		view_back = findViewById(R.id.view_back);

		wxApi = BaseApplication.getWxApi();
		Intent intent = getIntent();
		// Either extra may be null. Requests send them with a "" + prefix, so a null reaches the
		// server as the text "null".
		type = intent.getStringExtra("Type");
		ActivityId = intent.getStringExtra("ID");

		Log.v("resTra", " mainactivity 传来的：Type = " + type + " 活动的ID ="
				+ ActivityId);
		// Must run before the adapters are created below, since ListAdapterPlay derives its cell
		// size from dm.widthPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		getPlayData = (LinearLayout) findViewById(R.id.getPlayData);
		getPlayData.setOnClickListener(this);

		image_share = (ImageView) findViewById(R.id.imag_share);
		image_share.setOnClickListener(this);

		list_mark = (ListViewForScrollView) findViewById(R.id.list_mark);
		list_play = (GridViewForScrollView) findViewById(R.id.list_play);
		list_new = (GridViewForScrollView) findViewById(R.id.list_new);

		// ListAdapter reads mListRank directly, while each ListAdapterPlay keeps a reference to
		// the list passed here. getResult therefore appends to these same list objects and then
		// notifies the adapter.
		adapter = new ListAdapter(this);
		adapter_new = new ListAdapterPlay(this, mGrideNewData);
		adapter_play = new ListAdapterPlay(this, mGridePlayData);
		list_mark.setAdapter(adapter);
		list_play.setAdapter(adapter_play);
		list_new.setAdapter(adapter_new);
		// Because getItemId returns the position, arg3 equals the tapped row's index in mListRank.
		// The handler copies that entry's video, plot and media fields into extras for
		// PlotActivity.
		list_mark.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				L.v("arg2 = " + arg2 + "arg3 = " + arg3);
				// Returns without acting when CommonUtils.isFastClick reports true, guarding
				// against a second launch from rapid taps.
				if (CommonUtils.isFastClick()) {
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("Type", "" + type);
				intent.putExtra("VideoID", "" + mListRank.get((int) arg3).getVideoID());
				intent.putExtra("VideoUrl", "" + mListRank.get((int) arg3).getQqVideoUrl());
				intent.putExtra("PlotName",mListRank.get((int) arg3).getPlotTitle());
				intent.putExtra("VideoSrcFile", mListRank.get((int) arg3).getSrcFile());
				intent.putExtra("VideoFile", mListRank.get((int) arg3).getVoiceFile());
				intent.putExtra("Cover_Path",mListRank.get((int) arg3).getCoverPicture());
				intent.setClass(PlayDataActivity.this, PlotActivity.class);
				startActivity(intent);
			}
		});
		// Same launch as the rank list, but for the hottest grid. HotVideoData supplies
		// getCoverPhoto for the cover, and no plot name is sent.
		list_play.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("VideoFile", mGridePlayData.get((int) arg3).getVoiceFile());
				intent.putExtra("Type", "" + type);
				intent.putExtra("VideoID", "" + mGridePlayData.get((int) arg3).getVideoID());
				intent.putExtra("VideoUrl", "" + mGridePlayData.get((int) arg3).getQqVideoUrl());
				intent.putExtra("VideoSrcFile", mGridePlayData.get((int) arg3).getSrcFile());
				intent.putExtra("Cover_Path", mGridePlayData.get((int) arg3).getCoverPhoto());
				intent.setClass(PlayDataActivity.this, PlotActivity.class);
				startActivity(intent);
			}
		});
		// Newest-grid counterpart of the hottest handler, reading from mGrideNewData.
		list_new.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("VideoFile", mGrideNewData.get((int) arg3).getVoiceFile());
				intent.putExtra("Type", "" + type);
				intent.putExtra("VideoID", "" + mGrideNewData.get((int) arg3).getVideoID());
				intent.putExtra("VideoUrl", "" + mGrideNewData.get((int) arg3).getQqVideoUrl());
				intent.putExtra("VideoSrcFile", mGrideNewData.get((int) arg3).getSrcFile());
				intent.putExtra("Cover_Path", mGrideNewData.get((int) arg3).getCoverPhoto());
				intent.setClass(PlayDataActivity.this, PlotActivity.class);
				startActivity(intent);
			}
		});

		scoll = (CustomScrollView) findViewById(R.id.scoll);
		// Mode.BOTH enables both gestures. Pulling down reloads the header and page 1 of the
		// visible tab; pulling up asks for that tab's next page.
		scoll.setMode(Mode.BOTH);
		scoll.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// type_list is read when the pull happens, so the refresh targets whichever tab is
				// showing at that moment.
				GetActivityInfo(type, ActivityId);
				GetActivityVideo(type, ActivityId, "1", ""
						+ type_list);
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Each branch sends its own tab's counter. For example, PageIndex_Hot is 3 after
				// two non-empty hottest pages, so the request asks for page 3 with RequestType
				// "2".
				if (type_list == 1) {
					GetActivityVideo(type, ActivityId, ""
							+ PageIndex_Rank, "1");
				} else if (type_list == 2) {
					GetActivityVideo(type, ActivityId, ""
							+ PageIndex_Hot, "2");
				} else if (type_list == 3) {
					GetActivityVideo(type, ActivityId, ""
							+ PageIndex_New, "3");
				}
			}
		});

		view1 = (TextView) findViewById(R.id.tv_guid1);
		view2 = (TextView) findViewById(R.id.tv_guid2);
		view3 = (TextView) findViewById(R.id.tv_guid3);
		// Indices 0, 1 and 2 map to type_list values 1, 2 and 3 inside txListener.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				finish();
			}
		});
		mark_point = (FrameLayout) findViewById(R.id.mark_point);
		mark_point.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				// getIsFirstLogin decides the route. True opens the login dialog; false opens
				// MarkPointActivity with this activity's Type and ID.
				if (application.getIsFirstLogin()) {
					// 跳转登录页面
					Intent i = new Intent();
					i.setClass(PlayDataActivity.this, Login_Dialog.class);
					startActivity(i);
				} else {
					// 跳转打分
					Intent i = new Intent();
					i.putExtra("Type", "" + type);
					i.putExtra("ID", "" + ActivityId);
					i.setClass(PlayDataActivity.this, MarkPointActivity.class);
					startActivity(i);
				}
			}
		});

		join_now = (TextView) findViewById(R.id.join_now);
		join_now.setOnClickListener(this);

		// Puts the screen into the state that txListener index 1 sets: hottest tab underlined, its
		// grid shown, rank list and scoring button hidden, no bottom margin, type_list 2.
		view3.setBackgroundDrawable(null);
		view1.setBackgroundDrawable(null);
		view2.setBackgroundResource(R.drawable.shape_xiahuax);
		view1.setTextColor(getResources().getColor(R.color.C1));
		view3.setTextColor(getResources().getColor(R.color.C1));
		view2.setTextColor(getResources().getColor(R.color.C4));
		list_mark.setVisibility(View.GONE);
		list_new.setVisibility(View.GONE);
		list_play.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scoll
				.getLayoutParams();
		// No bottom margin here, because mark_point is hidden on this tab; the rank tab reserves
		// 46dp for it.
		lp.bottomMargin = 0;
		scoll.setLayoutParams(lp);
		type_list = 2;
		mark_point.setVisibility(View.GONE);

		// The header and the first hottest page are requested in parallel. Their callbacks fill
		// separate views, so the order in which they arrive does not change the result.
		GetActivityInfo(type, ActivityId);
		// 默认显示最热
		GetActivityVideo(type, ActivityId, "1", "" + type_list);
		if (mGridePlayData.size() == 0) {
			GetActivityVideo(type, ActivityId, "1", "2");
		}
	}

	// 获取活动详情
	private void GetActivityInfo(String type, String ID) {
		// When offline, only a toast is shown and no request is sent.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("Type", "" + type);
		params.put("ID", "" + ID);
		// The body goes to getResult with flag 0. Both callbacks end a running pull-to-refresh, so
		// the spinner stops whether or not the call succeeds.
		HttpUtil.post_http(application, "GetActivityInfo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.v("resTra", "rec = " + new String(responseBody));
						if (responseBody != null) {
							getResult(new String(responseBody), 0);
						}
						if (scoll.isRefreshing()) {
							scoll.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (scoll.isRefreshing()) {
							scoll.onRefreshComplete();
						}
					}
				});
	}

	// 获取排行 最热 最新 1排行 2最热 3最新
	@SuppressWarnings("deprecation")
	public void GetActivityVideo(String type, String ID, final String PageIndex,
			final String requestype) {
		RQT = requestype;
		// With no network, a toast is shown and no request is made. A pull-to-refresh in progress
		// is completed here.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
			if (scoll.isRefreshing()) {
				scoll.onRefreshComplete();
			}
			return;
		}
		// Type, ID, PageIndex, PageSize 20 and RequestType are all sent as strings. A requestype
		// of "1", "2" or "3" selects rank, hottest or newest.
		RequestParams params = new RequestParams();
		params.put("Type", "" + type);
		params.put("ID", "" + ID);
		params.put("PageIndex", "" + PageIndex);
		if (requestype.equals("1")) {
			params.put("PageSize", "20");
		} else {
			params.put("PageSize", "20");
		}

		params.put("RequestType", "" + requestype);
		HttpUtil.post_http(application, "GetActivityVideo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.v("resTra", "rec = " + "选项:" + RQT
								+ new String(responseBody));

						// A page "1" response replaces the tab's list: the list is cleared and its
						// counter set back to 1 before getResult appends and raises the counter to
						// 2. Responses for later pages keep the list and append to it.
						if (PageIndex.equals("1")) {
							if (requestype.equals("1")) {
								mListRank.clear();
								PageIndex_Rank = 1;
							} else if (requestype.equals("2")) {
								mGridePlayData.clear();
								PageIndex_Hot = 1;
							} else if (requestype.equals("3")) {
								mGrideNewData.clear();
								PageIndex_New = 1;
							}
						}

						if (scoll.isRefreshing()) {
							scoll.onRefreshComplete();
						}
						// requestype is captured for each request, so each response lands in its
						// own tab's list even if the user switched tabs while it was in flight.
						if ("1".equals(requestype)) {
							getResult(new String(responseBody), 1);
						} else if ("2".equals(requestype)) {
							getResult(new String(responseBody), 2);
						} else if ("3".equals(requestype)) {
							getResult(new String(responseBody), 3);
						}
					}

					// A failure leaves the list and the counter untouched, so the next pull-up
					// asks for the same page again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (responseBody != null) {
							Log.v("resTra", "rec = " + new String(responseBody));
						}
						if (scoll.isRefreshing()) {
							scoll.onRefreshComplete();
						}
					}
				});
	}

	public void InitTextBar() {
		Display currDisplay = getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);

		int screenW = dm.widthPixels;
		@SuppressWarnings("unused")
		int currentTwoTabWith = screenW / 3;
	}

	// 标题栏点击事件
	public class txListener implements OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (index == 0) {
				view3.setBackgroundDrawable(null);
				view2.setBackgroundDrawable(null);
				view1.setBackgroundResource(R.drawable.shape_xiahuax);
				view2.setTextColor(getResources().getColor(R.color.C1));
				view3.setTextColor(getResources().getColor(R.color.C1));
				view1.setTextColor(getResources().getColor(R.color.C4));
				list_play.setVisibility(View.GONE);
				list_new.setVisibility(View.GONE);
				list_mark.setVisibility(View.VISIBLE);
				// mark_point is visible only on the rank tab, so the scroll view gets a 46dp
				// bottom margin here, converted to pixels by DensityUtil.dip2px.
				mark_point.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scoll
						.getLayoutParams();
				lp.bottomMargin = DensityUtil.dip2px(PlayDataActivity.this, 46);
				scoll.setLayoutParams(lp);
				type_list = 1;
				// An empty list means either nothing has loaded yet or the first response was
				// empty. In both cases page 1 is requested again.
				if (mListRank.size() == 0) {
					GetActivityVideo(type, ActivityId, "1", "1");
				}
			} else if (index == 1) {
				view3.setBackgroundDrawable(null);
				view1.setBackgroundDrawable(null);
				view2.setBackgroundResource(R.drawable.shape_xiahuax);
				view1.setTextColor(getResources().getColor(R.color.C1));
				view3.setTextColor(getResources().getColor(R.color.C1));
				view2.setTextColor(getResources().getColor(R.color.C4));
				list_mark.setVisibility(View.GONE);
				list_new.setVisibility(View.GONE);
				list_play.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scoll
						.getLayoutParams();
				lp.bottomMargin = 0;
				scoll.setLayoutParams(lp);
				type_list = 2;
				mark_point.setVisibility(View.GONE);
				if (mGridePlayData.size() == 0) {
					GetActivityVideo(type, ActivityId, "1", "2");
				}
			} else if (index == 2) {
				view1.setBackgroundDrawable(null);
				view2.setBackgroundDrawable(null);
				view3.setBackgroundResource(R.drawable.shape_xiahuax);
				view1.setTextColor(getResources().getColor(R.color.C1));
				view2.setTextColor(getResources().getColor(R.color.C1));
				view3.setTextColor(getResources().getColor(R.color.C4));
				list_play.setVisibility(View.GONE);
				list_mark.setVisibility(View.GONE);
				list_new.setVisibility(View.VISIBLE);
				mark_point.setVisibility(View.GONE);
				type_list = 3;
				if (mGrideNewData.size() == 0) {
					GetActivityVideo(type, ActivityId, "1", "3");
				}
			}
		}
	}

	// 最新 和 最热
	private class ListAdapterPlay extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<HotVideoData> mData;
		private LinearLayout.LayoutParams lp;

		public ListAdapterPlay(Context context, List<HotVideoData> mGrideData) {
			this.mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mData = mGrideData;
			// Cells are square, half the screen width on each side. On a 1080-pixel-wide screen,
			// each frame is 540 by 540.
			lp = new LinearLayout.LayoutParams(dm.widthPixels / 2,
					dm.widthPixels / 2);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * Replaces the backing list. getResult passes the same list object this adapter already
		 * holds, so only the notifyDataSetChanged call that follows changes what is shown.
		 */
		public void setData(List<HotVideoData> mGrideData) {
			this.mData = mGrideData;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position makes the item id passed to the grid click listeners equal to
			// the list index.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PlayViewHolder holder = null;
			// Views are looked up once for each inflated cell, kept in the holder, and reused when
			// the grid hands back a convertView.
			if (convertView == null) {
				holder = new PlayViewHolder();
				convertView = mInflater.inflate(R.layout.gridview_video, null);
				holder.frame_left = (FrameLayout) convertView
						.findViewById(R.id.frame_left);
				holder.image_left = (ImageView) convertView
						.findViewById(R.id.image_left);
				holder.video_like_num = (TextView) convertView
						.findViewById(R.id.video_like_num);
				convertView.setTag(holder);
			} else {
				holder = (PlayViewHolder) convertView.getTag();
			}
			holder.frame_left.setLayoutParams(lp);
			// The cover path is appended to DensityUtil.IMAGE_URL. No DisplayImageOptions are
			// passed here, so ImageLoader's default options apply.
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mData.get(position).getCoverPhoto(),
					holder.image_left);
			holder.video_like_num.setText("" + mData.get(position).getPraiseCount());

			return convertView;
		}

		class PlayViewHolder {
			public FrameLayout frame_left;
			public ImageView image_left;
			public TextView video_like_num;
		}
	}

	// 排行的Adapter
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private Context mContext;

		public ListAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListRank.size();
		}

		@Override
		public Object getItem(int position) {
			return mListRank.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.listview_markrank, null);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txt_num = (TextView) convertView
						.findViewById(R.id.txt_num);
				holder.txt_ranknum = (TextView) convertView
						.findViewById(R.id.txt_ranknum);
				holder.txt_playname = (TextView) convertView
						.findViewById(R.id.txt_playname);

				holder.image_head = (RoundImageView) convertView
						.findViewById(R.id.image_head);
				holder.image_v = (ImageView) convertView
						.findViewById(R.id.image_v);
				holder.Top = (RelativeLayout) convertView.findViewById(R.id.top);

				holder.start1 = (ImageView) convertView.findViewById(R.id.start1);
				holder.start2 = (ImageView) convertView.findViewById(R.id.start2);
				holder.start3 = (ImageView) convertView.findViewById(R.id.start3);
				holder.start4 = (ImageView) convertView.findViewById(R.id.start4);
				holder.start5 = (ImageView) convertView.findViewById(R.id.start5);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first three places use medal backgrounds with empty text. From the fourth row
			// on, the text is position + 1, so position 3 shows "4".
			if (position == 0) {
				holder.txt_num.setText("");
				holder.txt_num
						.setBackgroundResource(R.drawable.inside_pages_icon_ranking_01);
			} else if (position == 1) {
				holder.txt_num.setText("");
				holder.txt_num
						.setBackgroundResource(R.drawable.inside_pages_icon_ranking_02);
			} else if (position == 2) {
				holder.txt_num.setText("");
				holder.txt_num
						.setBackgroundResource(R.drawable.inside_pages_icon_ranking_03);
			} else {
				holder.txt_num.setText("" + (position + 1));
				holder.txt_num.setBackgroundResource(R.drawable.bg_rank_yuan);
			}
			holder.image_head.setScaleType(ScaleType.CENTER_CROP);
			holder.image_head.setRectAdius(100);
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mListRank.get(position).getPhoto(),
					holder.image_head, options);
			if (mListRank.size() > 0) {
				// The badge is hidden only when IsCertification is exactly "0". An empty string or
				// any other value shows it.
				if (mListRank.get(position).getIsCertification().length() != 0 && mListRank.get(position).getIsCertification().equals("0")) {
					holder.image_v.setVisibility(View.GONE);
				}else{
					holder.image_v.setVisibility(View.VISIBLE);
				}
					
				holder.txt_name.setText("" + mListRank.get(position).getUserName());
				holder.txt_playname.setText(""+ mListRank.get(position).getPlotTitle());
				// The score text is cut to its first three characters, so "4.567" shows as "4.5"
				// and "10" stays "10".
				String sorc = mListRank.get(position).getScore();
				if(sorc.length()>3){
					sorc= sorc.substring(0, 3);
				}
				holder.txt_ranknum.setText("" + sorc);

				// The star branches compare the full, untrimmed score. Only the exact strings "0"
				// to "5" set the images; a score such as "4.5" matches no branch and leaves the
				// stars as they were before.
				if (mListRank.get(position).getScore().equals("0")) {
					holder.start1
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start2
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start3
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start4
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start5
							.setImageResource(R.drawable.comment_icon_star_normal);

				} else if (mListRank.get(position).getScore().equals("1")) {
					holder.start1
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start2
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start3
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start4
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start5
							.setImageResource(R.drawable.comment_icon_star_normal);

				} else if (mListRank.get(position).getScore().equals("2")) {
					holder.start1
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start2
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start3
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start4
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start5
							.setImageResource(R.drawable.comment_icon_star_normal);

				} else if (mListRank.get(position).getScore().equals("3")) {
					holder.start1
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start2
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start3
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start4
							.setImageResource(R.drawable.comment_icon_star_normal);
					holder.start5
							.setImageResource(R.drawable.comment_icon_star_normal);

				} else if (mListRank.get(position).getScore().equals("4")) {
					holder.start1
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start2
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start3
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start4
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start5
							.setImageResource(R.drawable.comment_icon_star_normal);
				} else if (mListRank.get(position).getScore().equals("5")) {
					holder.start1
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start2
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start3
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start4
							.setImageResource(R.drawable.comment_icon_star_selected);
					holder.start5
							.setImageResource(R.drawable.comment_icon_star_selected);
				}
			}

			// A new full-width, 50dp-high layout is applied to the row's top area each time a row
			// is bound.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
							PlayDataActivity.this, 50));
			holder.Top.setLayoutParams(params);
			return convertView;
		}

		class ViewHolder {
			public TextView txt_name;// 名字
			public TextView txt_num;// 序号
			public TextView txt_ranknum;// 分数
			public TextView txt_playname;// 剧情名称
			public RoundImageView image_head;
			public ImageView image_v;
			public RelativeLayout Top;
			public ImageView start1, start2, start3, start4, start5;// 设置个星级
		};
	}

	private int currIndex;

	@Override
	public void onClick(View v) {
		if (CommonUtils.isFastClick()) {
			return;
		}
		// Routes by view id. Share opens MyAlertDialog with the current activity_data and shows
		// view_back until CloseDialog hides it. The details row opens CheckDetailsActivity, and
		// join_now starts recording.
		switch (v.getId()) {
		case R.id.imag_share:
			MyAlertDialog builder = new MyAlertDialog(PlayDataActivity.this,
					R.style.MyDialog3, "1", activity_data, wxApi);
			builder.show();
			view_back.setVisibility(View.VISIBLE);
			break;
		// ActivityUrl is null unless a GetActivityDetailInfo response has been parsed, and
		// LableName is null until the header has loaded. Both are passed as they are.
		case R.id.getPlayData:
			Intent intent2 = new Intent();
			intent2.putExtra("Type", "" + type);
			intent2.putExtra("ID", "" + ActivityId);
			intent2.putExtra("ActivityUrl", ActivityUrl);
			intent2.putExtra("LableName", LableName);
			intent2.setClass(PlayDataActivity.this, CheckDetailsActivity.class);
			startActivity(intent2);
			break;
		case R.id.join_now:
			if (activity_data != null) {
				// Joining needs the header to be loaded and its status to be "1". A RecordType of
				// "1" opens PlayActivity with IsHavePlot; any other value opens RecordActivity.
				if (activity_data.getStatu().equals("1")) {
					Intent intent = new Intent();
					if (activity_data.getRecordType().equals("1")) {
						// 有剧情
						intent.setClass(PlayDataActivity.this, PlayActivity.class);
						intent.putExtra("Type", type);
						intent.putExtra("ID", ActivityId);
						intent.putExtra("IsHavePlot", IsHavePlot);
						intent.putExtra("LableName", LableName);
					} else {
						intent.putExtra("Type", type);
						intent.putExtra("ID", ActivityId);
						intent.putExtra("LableName", LableName);
						intent.setClass(PlayDataActivity.this, RecordActivity.class);
					}
					startActivity(intent);
				}
			}

			break;
		}
	}

	@Override
	protected void onResume() {
		L.v("onResume");
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.v("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 处理服务器返回的数据
	 * 
	 * @param json
	 * @param flag
	 *            0活动信息 1排行榜 2最热 3最新 10普通活动的详情
	 */
	public void getResult(String json, int flag) {
		// Work happens only when Result is "0". Info holds an object for flags 0 and 10, and an
		// array for flags 1 to 3. A missing key makes getString throw JSONException, which is
		// caught below and only printed, so the rest of the parse is skipped.
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 0) {
					Gson gson = new Gson();
					activity_data = gson.fromJson(jsonObject.getString("Info"),
							ActivityInfoData.class);
					if (activity_data != null) {
						LableName = activity_data.getLabelName();
						if (activity_data.getLabelName() == null
								|| activity_data.getLabelName().length() == 0) {
							txt_showcity.setText("");
						} else {
							txt_showcity.setText("#"
									+ activity_data.getLabelName() + "#");
						}
						txt_play_data.setText("" + activity_data.getTitle());
						IsHavePlot = activity_data.getIsHavePlot();
						// Statuses "0" and "2" relabel the join button and give it the ended
						// background; status "1" keeps the layout's own label. Any status other
						// than "1" disables the button.
						String statu = activity_data.getStatu();
						if (statu.equals("0")) {
							join_now.setText("还未开始");
							join_now.setBackgroundResource(R.drawable.bg_setmobile_21dp_end);
						} else if (statu.equals("2")) {
							join_now.setText("已经结束");
							join_now.setBackgroundResource(R.drawable.bg_setmobile_21dp_end);
						}
						ImageLoader.getInstance().displayImage(
								DensityUtil.IMAGEPUBLIC_URL
										+ activity_data.getCoverPicture(),
								image_cover);
						if (!activity_data.getStatu().equals("1")) {
							join_now.setEnabled(false);
						}
						
						// An IsShowDetail of "2" hides the details row; null or any other value
						// shows it.
						if(activity_data.getIsShowDetail()!=null&&activity_data.getIsShowDetail().equals("2")){
							getPlayData.setVisibility(View.GONE);
						}else{
							getPlayData.setVisibility(View.VISIBLE);
						}

					}
				} else if (flag == 1) {
					JSONArray jsonObjs = new JSONArray(
							jsonObject.getString("Info"));
					// A non-empty page clears the first-load flag, shows the list, appends each
					// entry, raises the page counter and refreshes the adapter. An empty page
					// shows the no-data text only before the first non-empty page; after that it
					// shows a no-more toast.
					if (jsonObjs.length() > 0) {
						isFirstLoadMark = false;
						txt_nodata.setVisibility(View.GONE);
						list_mark.setVisibility(View.VISIBLE);
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							MarkRankData data = gson.fromJson(jsondata,
									MarkRankData.class);
							mListRank.add(data);
						}
						PageIndex_Rank++;
						adapter.notifyDataSetChanged();
					} else {
						if (isFirstLoadMark) {
							list_mark.setVisibility(View.GONE);
							txt_nodata.setVisibility(View.VISIBLE);
							txt_nodata.setText("等待你的转身，快来打分吧！");
						} else {
							L.toast_S(this, "亲，没有更多可加载了...");
						}
					}

				} else if (flag == 2) {
					JSONArray jsonObjs = new JSONArray(
							jsonObject.getString("Info"));
					if (jsonObjs.length() > 0) {
						isFirstLoadHot = false;
						list_play.setVisibility(View.VISIBLE);
						txt_nodata.setVisibility(View.GONE);
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							HotVideoData data = gson.fromJson(jsondata,
									HotVideoData.class);
							mGridePlayData.add(data);
						}
						// For example, a first hottest page of 20 items leaves 20 entries and
						// PageIndex_Hot at 2. An empty response for page 2 then only shows the
						// toast.
						PageIndex_Hot++;
						adapter_play.setData(mGridePlayData);
						adapter_play.notifyDataSetChanged();
					} else {
						if (isFirstLoadHot) {
							list_play.setVisibility(View.GONE);
							txt_nodata.setVisibility(View.VISIBLE);
							txt_nodata.setText("立即参加，出演人生中第一部好戏。");
						} else {
							L.toast_S(this, "亲，没有更多可加载了...");
						}
					}

				} else if (flag == 3) {
					JSONArray jsonObjs = new JSONArray(
							jsonObject.getString("Info"));
					if (jsonObjs.length() > 0) {
						isFirstLoadNew = false;
						list_new.setVisibility(View.VISIBLE);
						txt_nodata.setVisibility(View.GONE);
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							HotVideoData data = gson.fromJson(jsondata,
									HotVideoData.class);
							mGrideNewData.add(data);

						}
						PageIndex_New++;
						adapter_new.setData(mGrideNewData);
						adapter_new.notifyDataSetChanged();
					} else {
						if(isFirstLoadNew){
							list_new.setVisibility(View.GONE);
							txt_nodata.setVisibility(View.VISIBLE);
							txt_nodata.setText("立即参加，出演人生中第一部好戏。");
						}else{
							L.toast_S(this, "亲，没有更多可加载了...");
						}
					}

				}else if(flag==10){
					// 解析普通活动的详情
					Gson gson = new Gson();
					// Only the Url of the detail is kept; it becomes the ActivityUrl extra sent
					// when the details row is tapped.
					ActivityDetailInfo data = gson.fromJson(jsonObject.getString("Info"), ActivityDetailInfo.class);
					ActivityUrl = data.getUrl();

				}
			} else if (jsonObject.getString("result").equals("-1")) {

			}
			// Message is read after every branch. A reply without Message therefore ends in the
			// JSONException handler, after the work above is already done.
			Log.v("resTra", "Message = " + jsonObject.getString("Message"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 获取普通活动的数据
	public void GetActivityDetailInfo() {
		// Uses the same offline guard and request shape as GetActivityInfo, but the body is parsed
		// with flag 10, which sets ActivityUrl.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(this, "哎呀,网络好像不给力,请重试！", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("Type",""+type);
		params.put("ID", "" + ActivityId);
		HttpUtil.post_http(application, "GetActivityDetailInfo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.v("resTra", "rec = " + new String(responseBody));
						getResult(new String(responseBody), 10);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (responseBody != null) {
							Log.v("resTra", "rec = " + new String(responseBody));
						}
					}
				});
	}

	/**
	 * Called through ShareDialogInterface when the share dialog closes. It hides view_back, which
	 * the share click made visible.
	 */
	@Override
	public void CloseDialog() {
		view_back.setVisibility(View.GONE);
	}

	/**
	 * On return from another screen, page 1 of the visible tab is requested again. Its success
	 * callback clears that tab's list and refills it from the server's current first page.
	 */
	@Override
	protected void onRestart() {
		GetActivityVideo(type, ActivityId, "1", "" + type_list);
		super.onRestart();
	}
}
