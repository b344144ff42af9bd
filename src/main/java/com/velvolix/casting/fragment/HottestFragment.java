/*
 * Requests the first page of activity videos when the view is created and appends the parsed
 * entries to mLisHotVideo. getResult reads lowercase "result" and "info" keys and maps each array
 * element onto HotVideoData with Gson.
 */
package com.velvolix.casting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.HotVideoData;
import com.velvolix.casting.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HottestFragment extends Fragment {   
	BaseApplication  application;
	
	/**
	 * Page number sent with the request; it stays 1 in this class.
	 */
	private int	PageIndex = 1;
	

    List<HotVideoData> mLisHotVideo = new ArrayList<HotVideoData>();
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hottestplay, container, false);

        
        application = (BaseApplication) getActivity().getApplicationContext();
         
        // Sends Type "1", RequestType "2" and a page size of 20 as given. Failures are ignored.
        RequestParams params = new RequestParams();
		params.put("Type", "1");
	    params.put("PageIndex", "" + PageIndex);
		params.put("PageSize", "20");
		params.put("RequestType", "2");
		HttpUtil.post_http(application, "GetActivityVideo", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
							getResult(new String(responseBody), 1);
					}

					@Override
					public void onFailure(int errorCode, Header[] headers, byte[] responseBody,
							Throwable e) {
					}
				});         
          
        return rootView;
    }
 	
	
	/**
	 * When "result" is "0" and flag is 1, each "info" element is appended without clearing the
	 * list first, so every new view creation adds entries again. "Message" is read after either
	 * branch, and a reply without it throws a JSONException that is printed after the list has
	 * been filled.
	 */
	private void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String rc = jsonObject.getString("result");
	
			if (jsonObject.getString("result").equals("0")) {
				   if(flag == 1)  //获取活动视频列表
					{
					    JSONObject object = new JSONObject(result);
			    	    JSONArray jsonObjs = object.getJSONArray("info");//得到json数组
			    	    if(jsonObjs.length() > 0)
			    	    {
							for(int i = 0; i < jsonObjs.length(); i ++){
				    			String jsondata = jsonObjs.getString(i);
				    			Gson gson = new Gson();
				    			HotVideoData data = gson.fromJson(jsondata, HotVideoData.class);
				    			mLisHotVideo.add(data);
				    		}
			    	    }					
					}	
			} else if (rc.equals("-1")){
			}
			String message = jsonObject.getString("Message");
			Log.v("resTra", "Message = " + message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    

}
