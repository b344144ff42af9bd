/*
 * Shows a pull-to-refresh list of activity covers loaded from the "GetActivity" endpoint in pages
 * of 20. Each row is a cover image. Pulling down reloads page 1, and pulling up requests the next
 * page. The JSON response is parsed into ActivityCoverData objects in mListMain, which is shared
 * by the response parser, the adapter and the item-click handler. PageIndex, set before each
 * request, tells the parser whether to replace the list or append to it. Tapping a row opens
 * PlayDataActivity with that cover's ID and a Type of "1".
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.ActivityCoverData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlayDataActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonFragment extends Fragment {
	
	ListAdapter adapter;
	PullToRefreshListView list_main;
	List<ActivityCoverData> mListMain = new ArrayList<ActivityCoverData>();
    /**
     * Starts at 1 and is reset to 1 by every refresh, so it is the page number of the latest
     * request and not of the latest response.
     */
    private int PageIndex = 1; 
    BaseApplication application;
    /**
     * It is built in onCreateView before the adapter is created, because the adapter's getView
     * uses these options for each cover image.
     */
    private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.guide_1, container, false);
		
		application = (BaseApplication)getActivity().getApplicationContext();
		
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions  
        options = new DisplayImageOptions.Builder()  
            .showStubImage(R.drawable.load_acticity) // 设置图片下载期间显示的图片  
            .showImageForEmptyUri(R.drawable.load_acticity) // 设置图片Uri为空或是错误的时候显示的图片  
            .showImageOnFail(R.drawable.load_acticity) // 设置图片加载或解码过程中发生错误显示的图片        
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中  
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中  
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片以如何的编码方式显示 
            .build(); // 创建配置过得DisplayImageOption对象 
		
		list_main = (PullToRefreshListView)rootView.findViewById(R.id.list_main_guide);
		ListView actualListView = list_main.getRefreshableView();
		registerForContextMenu(actualListView);
		adapter = new ListAdapter(getActivity());
		actualListView.setAdapter(adapter);
		// BOTH enables pulls at the top and the bottom. onRefresh tells them apart by the
		// current mode (PULL_FROM_START during a pull-down).
		list_main.setMode(Mode.BOTH);
		list_main.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(refreshView.getCurrentMode() == Mode.PULL_FROM_START){
					Log.i("resTra", "下拉刷新... ");
					GetActivityCover(false);					
				}else{
					Log.i("resTra", "上拉加载更多... ");
					GetActivityCover(true);	
				}
				
			}
		});
		// The first load runs as a refresh, so it requests page 1 and clears the list when the
		// page contains items.
		GetActivityCover(false);
		
		list_main.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The id comes from the adapter's getItemId, which is the data position, so it
				// indexes mListMain even if the pull-to-refresh list shifts the row position by
				// adding a header.
				intent.putExtra("ID", mListMain.get((int)id).getID()+"");
				intent.putExtra("Type", "1");
				intent.setClass(getActivity(), PlayDataActivity.class);
				startActivity(intent);
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * A load-more raises PageIndex before the request is sent, so the counter holds the last page
	 * requested. A refresh always asks for page 1 and resets the counter.
	 */
	public void GetActivityCover(Boolean IsLoading){		
		RequestParams params = new RequestParams();
		// Every request sends Type "1" and a fixed PageSize of 20. The load-more and refresh paths
		// differ only in PageIndex.
		params.put("Type", 1+"");
		if(IsLoading){			
			PageIndex++;
			params.put("PageIndex", PageIndex+"");						
		}else{
			PageIndex = 1;
			params.put("PageIndex", 1+"");	
		}
		params.put("PageSize", 20+"");	
		HttpUtil.post_http(application,"GetActivity", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.v("resTra", "rec = "+new String(responseBody));	
				// Flag 1 chooses the branch that reads the "Info" array.
				getResult(new String(responseBody),1);
				// The request is also sent by the first load in onCreateView, when no pull is
				// active, so the refresh indicator is closed only when a pull actually started it.
				if(list_main.isRefreshing()){
					list_main.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// A failed request leaves the list and PageIndex as they are and only ends the
				// pull animation.
				if(list_main.isRefreshing()){
					list_main.onRefreshComplete();
				}
			}
		});
	}
	
	private void getResult(String result,int flag) {
		try {
			Log.v("resTra jjj",result);
			JSONObject jsonObject = new JSONObject(result);
			// A Result of "0" is handled as success. A Result of "-1" and any other value leave
			// the list as it is.
			String state = jsonObject.getString("Result");
			if (state.equals("0")) {
				if(flag == 1){
					String info = jsonObject.getString("Info");

					// "Info" holds the array as a string, so it is parsed a second time here.
					JSONArray jsonObjs = new JSONArray(info);
					
					// Page 1 replaces, later pages append. An empty one keeps the current rows and
					// only shows a toast.
					if(jsonObjs.length()>0){
						if (PageIndex == 1) mListMain.clear();
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							ActivityCoverData data = gson.fromJson(jsondata,
									ActivityCoverData.class);
							mListMain.add(data);
							Log.v("resTra", "Message = "+data.getCoverPicture()+data.getID());	
						}
						adapter.notifyDataSetChanged();
					}else{
						L.toast_L(getActivity(), "亲，没有更多可加载了...");
					}
				}
			} else if (state.equals("-1")) {
				
				
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key stops parsing, but rows added before the error stay
			// in mListMain.
			e.printStackTrace();
			Log.v("resTra",e.toString());	
		}

	}
	
	/**
	 * Reads the fragment's mListMain directly, so each change to that list needs
	 * notifyDataSetChanged before the ListView shows it.
	 */
	public class ListAdapter extends BaseAdapter {
    	
    	private LayoutInflater mInflater;
        private Context mContext;
    	
    	public ListAdapter(Context c){
    		mContext = c;
    		mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}

		@Override
		public int getCount() {
			return mListMain.size();
		}

		@Override
		public Object getItem(int position) {
			return mListMain.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position as the id is what the item-click handler uses to index
			// mListMain.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the view's tag, which saves repeating the
			// findViewById lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_main, null);
				holder.txt_covername = (TextView)convertView.findViewById(R.id.txt_covername); 
				holder.image_cover = (ImageView)convertView.findViewById(R.id.image_cover); 
				holder.Top = (FrameLayout)convertView.findViewById(R.id.frame_one);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The cover frame is set to 200 dp for every bind, so rows keep the same height
			// whatever the image size.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(mContext, 200));
			holder.Top.setLayoutParams(params);
			
			holder.image_cover.setScaleType(ScaleType.CENTER_CROP);
			
			// The picture path from the data is appended to the fixed IMAGEPUBLIC_URL prefix. The
			// load_acticity drawable is shown while loading, on failure and for an empty URI.
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGEPUBLIC_URL + mListMain.get(position).getCoverPicture(), holder.image_cover, options);   

			return convertView;
		}
		
		class ViewHolder{
			public FrameLayout Top;
			public TextView txt_covername;
			public ImageView image_cover;
    	}
    	
    }
}
