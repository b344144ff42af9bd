/*
 * Shows the same video grid as FucosFragment but requests DataType 3 from GetHotVideo, with its
 * own list, page counter and adapter. onCreateView wires pull-down (back to page 1) and pull-up
 * (current page) to GetHotVideo, which clears mListHot before sending a page-1 request; getResult
 * then appends the parsed items and advances PageIndex. The inner adapter reads mListHot from the
 * fragment directly, so any change to that list needs a notifyDataSetChanged call before the grid
 * shows it. A tap opens PlotActivity with the tapped item's fields.
 */
package com.velvolix.casting.fragment;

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

public class HotFragment extends Fragment {

	PullToRefreshGridView scoll_host;

	/**
	 * Read directly by the inner adapter, which holds no list of its own.
	 */
	List<GetHotVideoData> mListHot = new ArrayList<GetHotVideoData>();
	/**
	 * Next page to request; it rises only after a non-empty reply, from 1 to 2 after the first 20
	 * items, and pull-down sets it back to 1.
	 */
	private int PageIndex = 1;

	ListAdapter HotAdapter;
	BaseApplication application;
	DisplayMetrics dm;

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

	protected boolean isCreated = false;
	/**
	 * Recorded by setUserVisibleHint only after onCreate has set isCreated; gates the "no more"
	 * message in getResult.
	 */
	boolean isVisibleToUser = false;

	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the FucosFragment layout, so the grid is looked up under the same scoll id.
		View rootView = inflater.inflate(R.layout.fucosfragment, container,
				false);

		application = (BaseApplication) getActivity()
				.getApplicationContext();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// Created before the grid is found; it needs only a context because it reads mListHot from
		// the fragment.
		HotAdapter = new ListAdapter(getActivity());

		scoll_host = (PullToRefreshGridView) rootView.findViewById(R.id.scoll);
		scoll_host.setMode(PullToRefreshBase.Mode.BOTH);

		scoll_host.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Pull-down goes back to page 1; GetHotVideo then clears the current items at
				// once, before any reply arrives.
				PageIndex = 1;
				GetHotVideo();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				GetHotVideo();

			}
		});

		scoll_host.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3 equals the position because getItemId returns it. Unlike FucosFragment, the
				// title is passed as is, so a null title gives a null PlotName extra.
				Intent intent = new Intent();
				intent.putExtra("Type", "");
				intent.putExtra("PlotName", mListHot.get((int) arg3).getPlotTitle());
				intent.putExtra("VideoID", mListHot.get((int) arg3).getVideoID());
				intent.putExtra("VideoUrl", ""
						+ mListHot.get((int) arg3).getQqVideoUrl());
				intent.putExtra("VideoSrcFile",mListHot.get((int) arg3).getSrcFile());
				intent.putExtra("VideoFile",mListHot.get((int) arg3).getVoiceFile());
				intent.putExtra("Cover_Path",mListHot.get((int) arg3).getCoverPicture());

				intent.setClass(getActivity(), PlotActivity.class);

				startActivity(intent);

			}
		});

		scoll_host.setAdapter(HotAdapter);

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		L.v("Hot OnCreate View");

		// First request on view creation; if the view is recreated while the fragment lives on,
		// PageIndex and mListHot keep their values and this fetches the following page.
		GetHotVideo();

		return rootView;
	}

	/************************************************************************************************************
	 * 网络请求内容
	 *************************************************************************************************************/

	public void GetHotVideo() {

		RequestParams params = new RequestParams();

		// Page 1 empties the grid before sending, so a failed or rejected reload leaves it empty
		// until the next pull.
		if (PageIndex == 1) {
			mListHot.clear();
			HotAdapter.notifyDataSetChanged();

		}

		params.put("PageIndex", "" + PageIndex);
		params.put("PageSize", "20");
		// DataType 3 tells this list apart from the DataType 1 that FucosFragment sends to the
		// same method.
		params.put("DataType", "3");

		HttpUtil.post_http(application, "GetHotVideo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						Log.v("resTra", "rec = " + new String(arg2));

						// Parsing runs before the spinner stops; getResult catches JSONException
						// itself, so a malformed JSON reply still reaches onRefreshComplete.
						getResult(new String(arg2), 1);

						if (scoll_host.isRefreshing()) {
							scoll_host.onRefreshComplete();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						if (scoll_host.isRefreshing()) {
							scoll_host.onRefreshComplete();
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

			// Only Result "0" adds items; other codes and JSONException leave mListHot and
			// PageIndex unchanged.
			if (jsonObject.getString("Result").equals("0")) {

				if (flag == 1) {

					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);

					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {

							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetHotVideoData data = gson.fromJson(jsondata,
									GetHotVideoData.class);
							mListHot.add(data);
						}
						// Advanced only here, after a non-empty page has been appended.
						PageIndex++;
						HotAdapter.notifyDataSetChanged();
					} else {
						// On an empty page PageIndex stays put, so the next pull-up asks for the
						// same page again; the message shows only while this page is visible.
						if (isVisibleToUser == true) {
							L.toast_L(getActivity(), "亲，没有更多可加载了...");
						}
						HotAdapter.notifyDataSetChanged();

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

	public class ListAdapter extends BaseAdapter {

		/**
		 * Holds one cell's child views, attached as the cell's tag so recycled cells are rebound
		 * without findViewById.
		 */
		class ViewHolder {
			public ImageView image_left;

			public RoundImageView image_left_head;

			public ImageView image_left_v;

			public TextView left_play_name;
		}

		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context mContext) {
			this.mContext = mContext;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListHot.size();
		}

		@Override
		public Object getItem(int position) {
			return mListHot.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Using the position as the id lets onItemClick index mListHot with arg3.
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				holder = new ViewHolder();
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

			// CENTER_CROP is set on every bind, for recycled cells as well as new ones.
			holder.image_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image_left_head.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.image_left_head.setRectAdius(100);

			// The badge is hidden only for exactly "0"; an empty or any other value shows it, and
			// every branch sets visibility, so a recycled cell loses its old state.
			if (mListHot.get(position).getIsCertification().length() != 0) {

				if (mListHot.get(position).getIsCertification().equals("0")) {
					holder.image_left_v.setVisibility(View.GONE);
				} else {
					holder.image_left_v.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image_left_v.setVisibility(View.VISIBLE);
			}

			holder.left_play_name.setText("" + mListHot.get(position).getPlotTitle());

			// The cover uses the loader's default options, while the avatar uses options, which
			// fall back to the default avatar on an empty URL or a failed load.
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL
							+ mListHot.get(position).getCoverPicture(),
					holder.image_left);

			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mListHot.get(position).getPhoto(),
					holder.image_left_head, options);
			return v;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.v("Hot OnCreate");
		
		// From here on setUserVisibleHint records visibility.
		isCreated = true;

	}

	@Override
	public void onPause() {

		super.onPause();
		L.v("Hot OnPause");

	}

	@Override
	public void onStart() {

		super.onStart();

		L.v("Hot OnStart");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		L.v("Hot OnDetach");

	}

	@Override
	public void onResume() {

		super.onResume();
		L.v("Hot onResume");

	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		L.v("Hot hidden = " + hidden);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisibleToUser这个boolean值表示:该Fragment的UI 用户是否可见，获取该标志记录下来
		// 在需要的时候使用
		super.setUserVisibleHint(isVisibleToUser);
		if (isCreated == true) {
			this.isVisibleToUser = isVisibleToUser;
			if (isVisibleToUser == true) {
				L.v("isVisibleToUser hot");
			} else {
				L.v("isVisibleToUser hot false");
			}
		}
	}

	private void umengPageStart() {

		L.v("Hot umengPageStart");

		// Starts a refresh only when nothing is loaded; the 50 ms delay puts the call on the
		// grid's message queue.
		if (mListHot.size() == 0) {
			scoll_host.postDelayed(new Runnable() {
				@Override
				public void run() {
					scoll_host.setRefreshing();
				}
			}, 50);
		}
	}

}
