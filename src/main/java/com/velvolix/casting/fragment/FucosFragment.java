/*
 * Shows a pull-to-refresh grid of videos fetched page by page from the GetHotVideo service with
 * DataType 1, and opens PlotActivity with the tapped video's fields. onCreateView builds the grid,
 * its adapter and listeners, then requests a page at once; pull-down resets PageIndex to 1 and
 * pull-up asks for the current PageIndex. Each reply goes to onSuccess, which stops the refresh
 * spinner and, for page 1, clears the list, and then to getResult, which appends the parsed items
 * to mListPlay and advances PageIndex. The adapter shares the mListPlay object, so each change
 * needs a notifyDataSetChanged call before the grid shows it.
 */
package com.velvolix.casting.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.GetHotVideoData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FucosFragment extends Fragment {

	PullToRefreshGridView scoll;

	/**
	 * Backing list for the grid; the adapter keeps this same instance, so it is cleared and
	 * appended in place and never reassigned.
	 */
	List<GetHotVideoData> mListPlay = new ArrayList<GetHotVideoData>();
	/**
	 * Next page number to request, starting at 1. It rises by one only after a reply with at least
	 * one item, so a pull-up after an empty page asks for the same page again; pull-down sets it
	 * back to 1.
	 */
	private int PageIndex = 1;

	ListAdapter adapter;

	int type = 0;
	BaseApplication application;
	DisplayMetrics dm;
	/**
	 * Logs messages whose what is 0 and ignores any other value.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Log.v("resTra", msg.what + "");
				break;
			}
		}

	};

	/**
	 * Set in onCreate; until then setUserVisibleHint records nothing, so a hint that arrives
	 * before creation is dropped and isVisibleToUser stays false.
	 */
	protected boolean isCreated = false;
	/**
	 * Gates the "no more" message in getResult, so it appears only while this page is the one the
	 * user sees.
	 */
	boolean isVisibleToUser = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisibleToUser这个boolean值表示:该Fragment的UI 用户是否可见，获取该标志记录下来
		// 在需要的时候使用
		super.setUserVisibleHint(isVisibleToUser);
		if (isCreated == true) {
			this.isVisibleToUser = isVisibleToUser;
			if (isVisibleToUser == true) {
				L.v("setUserVisibleHint");
			} else {
				L.v("setUserVisibleHin 2222t");
			}
		}
	}

	private void umengPageStart() {

		L.v("Fucos umengPageStart");

		// Starts a refresh only when nothing is loaded yet; the 50 ms delay puts the call on the
		// grid's message queue instead of running it at once.
		if (mListPlay.size() == 0) {
			scoll.postDelayed(new Runnable() {
				@Override
				public void run() {
					scoll.setRefreshing();
				}
			}, 50);
		}
	}

	private void umengPageEnd() {
		L.v("Fucos umengPageEnd");

	}

	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fucosfragment, container,
				false);

		application = (BaseApplication) getActivity()
				.getApplicationContext();

		// Used for the avatar image only: the default avatar drawable appears when the URL is
		// empty or loading fails, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		scoll = (PullToRefreshGridView) rootView.findViewById(R.id.scoll);
		// BOTH enables pull-down and pull-up, which go to the two callbacks of the
		// OnRefreshListener2 below.
		scoll.setMode(PullToRefreshBase.Mode.BOTH);

		scoll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts from page 1; the old items stay on screen until the reply
				// arrives and onSuccess clears them.
				PageIndex = 1;
				GetHotVideo();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// PageIndex already advances after each successful page load
				GetHotVideo();
			}
		});

		scoll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3 is the row id, which getItemId makes equal to the position, so it indexes
				// mListPlay directly; tapping the fifth cell gives id 4 and mListPlay.get(4).
				Intent intent = new Intent();
				intent.putExtra("Type", "");
				// Prefixing with an empty string turns a null title or URL into the text "null"
				// instead of a null extra; the other extras are passed as returned.
				intent.putExtra("PlotName", ""
						+ mListPlay.get((int) arg3).getPlotTitle());
				intent.putExtra("VideoID", mListPlay.get((int) arg3).getVideoID());
				intent.putExtra("VideoUrl", ""
						+ mListPlay.get((int) arg3).getQqVideoUrl());
				intent.putExtra("VideoSrcFile",mListPlay.get((int) arg3).getSrcFile());
				intent.putExtra("VideoFile",mListPlay.get((int) arg3).getVoiceFile());
				intent.putExtra("Cover_Path",mListPlay.get((int) arg3).getCoverPicture());
				
				
				
				
				intent.setClass(getActivity(), PlotActivity.class);

				startActivity(intent);

			}
		});

		adapter = new ListAdapter(getActivity(), mListPlay);
		scoll.setAdapter(adapter);

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		L.v("Fucos OnCreate View");

		// PageIndex is not reset here, so if the view is recreated while the fragment lives on,
		// this request fetches the next page and appends it to the items still held in mListPlay.
		GetHotVideo();

		return rootView;
	}

	/************************************************************************************************************
	 * 网络请求内容
	 *************************************************************************************************************/

	private void GetHotVideo() {

		RequestParams params = new RequestParams();

		params.put("PageIndex", "" + PageIndex);
		// Twenty items per page; DataType is 1 here and 3 in HotFragment, against the same
		// GetHotVideo method.
		params.put("PageSize", "20");
		params.put("DataType", "1");

		HttpUtil.post_http(application, "GetHotVideo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.v("resTra", "rec = " + new String(arg2));

						// The spinner is stopped before parsing, so the pull gesture ends even
						// when the reply cannot be parsed.
						if (scoll.isRefreshing()) {
							scoll.onRefreshComplete();
						}

						// Clearing only after the reply keeps the old items visible while a
						// pull-down reload is in flight; PageIndex is still 1 at this point
						// because getResult has not yet advanced it.
						if (PageIndex == 1) {
							mListPlay.clear();
							adapter.notifyDataSetChanged();
						}

						// Flag 1 selects the only parsing branch getResult handles.
						getResult(new String(arg2), 1);

					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						if (scoll.isRefreshing()) {
							scoll.onRefreshComplete();
						}
					}

				});
	}

	/**
	 * 解析返回的数据
	 */
	private void getResult(String result, int flag) {

		try {
			JSONObject jsonObject = new JSONObject(result);

			// Only Result "0" adds items; any other code, or a JSONException, leaves mListPlay as
			// it is at this point and PageIndex unchanged.
			if (jsonObject.getString("Result").equals("0")) {

				if (flag == 1) {

					String info = jsonObject.getString("Info");
					// Info holds a JSON array encoded as a string; each element is read back as
					// text and mapped to GetHotVideoData by Gson.
					JSONArray jsonObjs = new JSONArray(info);

					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {

							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetHotVideoData data = gson.fromJson(jsondata,
									GetHotVideoData.class);
							mListPlay.add(data);
						}
						// Advanced once per non-empty reply: a first load of 20 items moves it
						// from 1 to 2, so the next pull-up asks for page 2.
						PageIndex++;
						adapter.notifyDataSetChanged();
					} else {
						// An empty page leaves PageIndex unchanged and shows the message only
						// while this page is visible.
						if (isVisibleToUser == true) {
							L.toast_L(getActivity(), "亲，没有更多可加载了...");
						}
						adapter.notifyDataSetChanged();

					}

				}
			} else if (jsonObject.getString("Result").equals("-1")) {

			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	/************************************************************************************************************
	 * 核心数据
	 *************************************************************************************************************/

	private class ListAdapter extends BaseAdapter {

		/**
		 * Caches the four child views of one inflated cell, stored as the cell's tag so recycled
		 * cells skip findViewById.
		 */
		class ViewHolder {
			public ImageView image_left;

			public RoundImageView image_left_head;

			public ImageView image_left_v;

			public TextView left_play_name;
		}

		private List<GetHotVideoData> mData;
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context mContext, List<GetHotVideoData> mData) {
			this.mContext = mContext;
			this.mData = mData;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, which onItemClick relies on to index mListPlay.
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
				// Inflated with no parent, so layout parameters on the cell's root element in the
				// XML are not applied.
				v = mInflater.inflate(R.layout.listview_playlist, null);

				holder.image_left = (ImageView) v
						.findViewById(R.id.image_left);

				holder.image_left_head = (RoundImageView) v
						.findViewById(R.id.image_left_head);

				holder.image_left_v = (ImageView) v
						.findViewById(R.id.image_left_v);

				holder.left_play_name = (TextView) v
						.findViewById(R.id.left_play_name);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.image_left_head.setRectAdius(100);

			// The badge is hidden only when IsCertification is exactly "0"; an empty or any other
			// value shows it. Every branch sets visibility, so a recycled cell never keeps the
			// previous row's state.
			if (mData.get(position).getIsCertification().length() != 0) {
				if (mData.get(position).getIsCertification().equals("0")) {
					holder.image_left_v.setVisibility(View.GONE);
				} else {
					holder.image_left_v.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image_left_v.setVisibility(View.VISIBLE);
			}

			holder.left_play_name.setText("" + mData.get(position).getPlotTitle());

			// Cover images use the loader's default options, not the avatar options; both paths
			// are appended to DensityUtil.IMAGE_URL.
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mData.get(position).getCoverPicture(),
					holder.image_left);

			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mData.get(position).getPhoto(),
					holder.image_left_head, options);
			return v;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.v("Fucos OnCreate");
		
		// From here on setUserVisibleHint records visibility.
		isCreated = true;

	}

	@Override
	public void onPause() {

		super.onPause();
		L.v("Fucos OnPause");

	}

	@Override
	public void onStart() {

		super.onStart();

		L.v("Fucos OnStart");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		L.v("Fucos OnDetach");

	}

	@Override
	public void onResume() {

		super.onResume();
		L.v("Fucos onResume");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		L.v("Fucos onActivityCreated");

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		L.v("Fucos onAttach");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		L.v("Fucos onDestroy");

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		L.v("Fucos onDestroyView");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		L.v("Fucos hidden = " + hidden);

	}
}
