/*
 * Shows a score ranking list. On view creation it posts a GetActivityVideo request (RequestType 1,
 * page 1, size 20), and the success callback parses the JSON reply into MarkRankData items
 * appended to mListRank. The inner ListAdapter draws a fixed ten rows, marking the first three
 * with ranking icons and the rest with their 1-based rank. Tapping a row opens PlotActivity.
 */
package com.velvolix.casting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.MarkRankData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分榜
 */
public class MarkRankFragment extends Fragment {

	ListViewForScrollView listView_mark;
	LinearLayout listView_mark2;
	ListAdapter adapter;

	/**
	 * getResult appends to this list on each successful reply and never clears it, so a second
	 * reply adds its items after the first.
	 */
	List<MarkRankData> mListRank = new ArrayList<MarkRankData>();

	BaseApplication application;
	/**
	 * The page number sent with the request; it stays 1 here, so page 1 is always requested.
	 */
	private int PageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.markrank, container, false);

		listView_mark = (ListViewForScrollView) rootView
				.findViewById(R.id.listView_mark);
		// The adapter is attached before the request goes out, so the list draws its rows while
		// the reply is still pending.
		adapter = new ListAdapter(getActivity());
		listView_mark.setAdapter(adapter);

		// Every row opens the same PlotActivity, and no data about the tapped row is put in the
		// intent.
		listView_mark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PlotActivity.class);
				startActivity(intent);
			}
		});

		// HttpUtil.post_http takes the application context, cast to BaseApplication.
		application = (BaseApplication) getActivity()
				.getApplicationContext();

		// Every value is sent as a string; PageIndex is built by concatenation, so page 1 goes out
		// as "1".
		RequestParams params = new RequestParams();
		params.put("Type", "1");
		params.put("PageIndex", "" + PageIndex);
		params.put("PageSize", "20");
		params.put("RequestType", "1");

		HttpUtil.post_http(application, "GetActivityVideo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// The body is decoded with the platform default charset, and flag 1
						// selects the list-parsing branch in getResult.
						getResult(new String(responseBody), 1);
					}

					// A failed request is ignored: no message is shown and mListRank stays as it
					// was.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});

		return rootView;
	}

	/**
	 * Holds the views of one listview_markrank row.
	 */
	class ViewHolder {
		public TextView txt_name;
		public TextView txt_num;
		public TextView txt_ranknum;
		public TextView txt_playname;
		public ImageView image_head;
		public RelativeLayout Top;
	}

	/**
	 * Builds one row without recycling. It inflates the row layout, fixes the top strip's height
	 * at 50 dp, and makes a tap on that strip open PlotActivity.
	 */
	View getMarkView(int position, Context context) {
		ViewHolder holder = new ViewHolder();
		RelativeLayout view = (RelativeLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview_markrank, null);

		holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
		holder.txt_num = (TextView) view.findViewById(R.id.txt_num);
		holder.txt_ranknum = (TextView) view.findViewById(R.id.txt_ranknum);
		holder.txt_playname = (TextView) view.findViewById(R.id.txt_playname);
		holder.image_head = (ImageView) view.findViewById(R.id.image_head);
		holder.Top = (RelativeLayout) view.findViewById(R.id.top);
		// DensityUtil.dip2px turns 50 dp into pixels for the current screen, so the strip keeps
		// the same physical height across screen densities.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(getActivity(), 50));
		holder.Top.setLayoutParams(params);
		holder.Top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PlotActivity.class);
				startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Reads "result" first. Only "0" together with flag 1 parses the "info" array, handing each
	 * element to Gson as a string. "-1" and any other code add nothing. "Message" is logged for
	 * every code; if it is missing, the JSONException is caught and printed after any items were
	 * already added.
	 */
	private void getResult(String result, int flag) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("result");

			if (state.equals("0")) {
				if (flag == 1) {
					// Parses the same text a second time into a separate object with the same
					// content as jsonObject.
					JSONObject jsonObj = new JSONObject(result);
					JSONArray jsonObjs = jsonObj.getJSONArray("info");
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							MarkRankData data = gson.fromJson(jsondata,
									MarkRankData.class);
							mListRank.add(data);
						}
					}

				}
			} else if (state.equals("-1")) {

			}
			String message = jsonObject.getString("Message");
			Log.v("resTra", "Message = " + message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		@SuppressWarnings("unused")
		private Context mContext;

		/**
		 * The inflater is looked up once here and reused for every row.
		 */
		public ListAdapter(Context context) {
			super();
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * This holder shadows the outer ViewHolder, and the tag cast in getView refers to this
		 * inner type.
		 */
		class ViewHolder {
			public TextView txt_name;
			public TextView txt_num;
			public TextView txt_ranknum;
			public TextView txt_playname;
			public ImageView image_head;
			public RelativeLayout Top;
		}

		@Override
		public int getCount() {
			// The row count is fixed at 10, whatever the size of mListRank.
			return 10;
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
			ViewHolder holder;
			
				// A row is inflated only when no recycled view is offered. Its views are cached in
				// the tag, so a reused row skips the findViewById calls.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.listview_markrank,
							null);

					holder.txt_name = (TextView) convertView
							.findViewById(R.id.txt_name);
					holder.txt_num = (TextView) convertView
							.findViewById(R.id.txt_num);
					holder.txt_ranknum = (TextView) convertView
							.findViewById(R.id.txt_ranknum);
					holder.txt_playname = (TextView) convertView
							.findViewById(R.id.txt_playname);
					holder.image_head = (ImageView) convertView
							.findViewById(R.id.image_head);
					holder.Top = (RelativeLayout) convertView
							.findViewById(R.id.top);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The top three ranks clear their text and show a medal icon as the background;
				// for example, position 1 gets inside_pages_icon_ranking_02.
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
					// Other rows show their 1-based rank: position 3 shows "4", and position 9
					// shows "10".
					holder.txt_num.setText("" + (position + 1));
				}

				// The strip height is set again on every bind, for new and recycled rows alike.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 50));
				holder.Top.setLayoutParams(params);
			
			return convertView;
		}

	}
}
