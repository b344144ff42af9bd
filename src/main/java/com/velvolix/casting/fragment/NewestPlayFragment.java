/*
 * Fetches the newest videos. onCreateView only inflates the layout and keeps the application
 * context. Init must run after that, so that application is set, and it posts GetActivityVideo
 * with RequestType 3. A successful reply is parsed into HotVideoData items appended to
 * mLisNewestVideo; a failure shows a toast only when the device reports no network connection.
 */
package com.velvolix.casting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.HotVideoData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewestPlayFragment extends Fragment {

	/**
	 * The page number sent by Init; it stays 1 here.
	 */
	private int PageIndex = 1;

	/**
	 * getResult appends here and never clears the list, so calling Init again adds a second copy
	 * of the page.
	 */
	List<HotVideoData> mLisNewestVideo = new ArrayList<HotVideoData>();

	BaseApplication application;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.newestplay, container, false);
		application = (BaseApplication) getActivity()
				.getApplicationContext();

		return rootView;
	}

	/**
	 * Before onCreateView has run, application is still null and that null is what goes to
	 * HttpUtil.post_http.
	 */
	public void Init() {
		RequestParams params = new RequestParams();
		params.put("Type", "1");
		params.put("PageIndex", "" + PageIndex);
		params.put("PageSize", "20");
		// RequestType is the only parameter that differs from the request MarkRankFragment sends
		// to the same endpoint.
		params.put("RequestType", "3");

		HttpUtil.post_http(application, "GetActivityVideo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						getResult(new String(responseBody), 1);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (getActivity() == null) return; // the fragment has been detached

						// Connectivity is checked with the application context. If the device is
						// connected, the failure passes silently.
						if (!CommonUtils.isNetWorkConnected(getActivity()
								.getApplicationContext())) {
							Toast.makeText(getActivity(), "哎呦，网络飞外太空去啦！",
									Toast.LENGTH_SHORT).show();
							return;
						}

					}

				});
	}

	/**
	 * Follows the same rules as in MarkRankFragment: "result" equal to "0" with flag 1 appends the
	 * "info" entries, and "Message" is logged for every code that parses.
	 */
	private void getResult(String result, int flag) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("result");

			if (state.equals("0")) {
				if (flag == 1) {
					// The same reply is parsed again; jsonObject already holds this content.
					JSONObject jsonObj = new JSONObject(result);
					JSONArray jsonObjs = jsonObj.getJSONArray("info");
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							HotVideoData data = gson.fromJson(jsondata,
									HotVideoData.class);
							mLisNewestVideo.add(data);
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
}
