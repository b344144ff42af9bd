/*
 * Shows one user's videos in a grid. onCreateView takes the user ID from the activity intent's
 * UserID extra, or from BaseApplication when that extra is absent, attaches the adapter and calls
 * GetUserVideo. That call posts GetUserVideo for page 1 of 20. getResult then replaces mListPlay
 * with the parsed GetUserVideoData items and refreshes the adapter, whose count follows the list
 * size. Tapping a cell's image opens PlotActivity.
 */
package com.velvolix.casting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.GetUserVideoData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPlayFragment extends Fragment {

	DisplayMetrics dm;
	GridViewForScrollView list_play;
	ListAdapter adapter;

	/**
	 * Chosen once in each onCreateView and sent as the ID parameter.
	 */
	private String UserID;

	/**
	 * The fragment fills this list and the adapter reads it; each reply whose Result is "0"
	 * replaces its contents.
	 */
	List<GetUserVideoData> mListPlay = new ArrayList<GetUserVideoData>();

	BaseApplication application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_usermain, container,
				false);

		application = (BaseApplication) getActivity().getApplicationContext();

		Intent i = getActivity().getIntent();
		// A null or empty extra both fall back, so an intent carrying UserID "" uses
		// application.getUserID().
		if (i.getStringExtra("UserID") == null
				|| i.getStringExtra("UserID").length() == 0) {
			UserID = application.getUserID();
		} else {
			UserID = i.getStringExtra("UserID");
		}
		L.v("UserID:" + UserID);

		list_play = (GridViewForScrollView) rootView
				.findViewById(R.id.list_usermain);
		// Taps on a grid item itself do nothing; the image listener set in getView handles them
		// instead.
		list_play.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// The adapter is attached before the request, so the grid starts with zero cells until the
		// reply arrives.
		adapter = new ListAdapter(getActivity());
		list_play.setAdapter(adapter);

		GetUserVideo();

		return rootView;
	}

	public void GetUserVideo() {

		RequestParams params = new RequestParams();
		// The ID is built by concatenation, so a null UserID would be sent as the text "null".
		params.put("ID", "" + UserID);
		params.put("PageIndex", "1");
		params.put("PageSize", "20");
		HttpUtil.post_http(application, "GetUserVideo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						L.v("rec = " + new String(responseBody));
						// getResult ignores its flag argument, so 0 here has no effect.
						getResult(new String(responseBody), 0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * The keys here are capitalised ("Result", "Info"), unlike the other fragments. Info is read
	 * with getString and parsed again, which accepts an array value as well as a string holding
	 * array text.
	 */
	public void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("Result");

			if (state.equals("0")) {
				// The list is cleared before parsing, so the new page replaces what was held.
				mListPlay.clear();
				String info = jsonObject.getString("Info");
				JSONArray jsonObjs = new JSONArray(info);
				if (jsonObjs.length() > 0) {
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						GetUserVideoData data = gson.fromJson(jsondata,
								GetUserVideoData.class);

						// The page replaces what was held, so a second GetUserVideo (the view made
						// again) shows it once.
						mListPlay.add(data);
					}
				}

				// Redraws the grid with the new list size.
				adapter.notifyDataSetChanged();
			} else if (state.equals("-1")) {

			}
			// "Message" is read for every result. A missing key throws, and the exception is
			// caught below after the list and adapter were already updated.
			String message = jsonObject.getString("Message");
			L.v("Message = " + message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class ViewHolder {
		public TextView txt_name;
		public ImageView image;
		public FrameLayout frame;
	}

	/**
	 * Keeps the image and its position, but onClick uses neither and only starts PlotActivity.
	 */
	class onClickImage implements View.OnClickListener {
		ImageView view;
		int position;

		onClickImage(ImageView view, int pos) {
			this.view = view;
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), PlotActivity.class);
			startActivity(intent);
		}
	}

	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context) {
			super();
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Follows the list size: zero before the first reply, so the grid has no cells.
			return mListPlay.size();
		}

		@Override
		public Object getItem(int position) {
			return mListPlay.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a cell only when no recycled view is given, and caches its views in the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listview_personal_video, null);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.frame = (FrameLayout) convertView
						.findViewById(R.id.frame);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A new listener is set on every bind because a recycled cell may now show a different
			// position.
			holder.image.setOnClickListener(new onClickImage(holder.image,
					position));

			return convertView;
		}

	}

}
