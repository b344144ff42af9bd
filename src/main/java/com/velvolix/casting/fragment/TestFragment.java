/*
 * Shows a pull-to-refresh list of activity covers, fetched page by page from the GetActivity
 * service with Type 2, and opens PlayDataActivity for a tapped row. GetActivityCover is the single
 * entry point for loads. A reload resets PageIndex to 1 and clears mListMain before sending, while
 * loading more increments PageIndex first. Replies go through getResult, which appends
 * ActivityCoverData items to mListMain, and the inner ListAdapter reads that same list to build
 * each row's cover image.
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
import android.widget.AbsListView.LayoutParams;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class TestFragment extends Fragment {
	ListAdapter adapter;
	PullToRefreshListView list_main;
	BaseApplication application;
	/**
	 * Backing list shared with ListAdapter; it is emptied at the start of each reload, before the
	 * reply arrives.
	 */
	List<ActivityCoverData> mListMain=new ArrayList<ActivityCoverData>();
	private DisplayImageOptions options;
	/**
	 * Page last requested; it is raised when a load-more request is built, not when its reply
	 * comes back.
	 */
	int  PageIndex=1;
  @Override
  public View onCreateView(LayoutInflater inflater,  
          ViewGroup container, Bundle savedInstanceState) {  
      View rootView = inflater.inflate(  
              R.layout.guide_1, container, false); 
      application=(BaseApplication) getActivity().getApplicationContext();

      // Covers fall back to the four drawable on an empty URI or a failed load, and are cached in
      // memory and on disk.
      options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.four)
			.showImageOnFail(R.drawable.four).cacheInMemory(true).cacheOnDisc(true)	
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
  		list_main=(PullToRefreshListView) rootView.findViewById(R.id.list_main_guide);
      		list_main.setOnItemClickListener(new OnItemClickListener() {  			
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view,
  						int position, long id) {
  					Intent intent = new Intent();  
  	                // getItemId returns the position, so id indexes mListMain; the target receives
  	                // the cover's ID and a fixed Type of "2".
  	                intent.putExtra("ID", mListMain.get((int)id).getID());  
  	                intent.putExtra("Type", "2");   			
  	                intent.setClass(getActivity(), PlayDataActivity.class); 
  	                startActivity(intent);			
  				}
  			});
          	list_main.setMode(Mode.BOTH);			
  			adapter=new ListAdapter(getActivity());
          	list_main.setAdapter(adapter);
		// Both listeners registered here map a pull from the start to a reload and a pull from the
		// end to the next page.
		list_main.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				L.v("onRefresh fuck.....");
				if(refreshView.getCurrentMode() == Mode.PULL_FROM_START){
		            Log.i("resTra", "下拉刷新... ");
		            GetActivityCover(false);
		        }else{
		            Log.i("resTra", "上拉加载更多... ");
		            GetActivityCover(true);
		        }			
			}
		});
		// Runs after the adapter is set, since a reload calls adapter.notifyDataSetChanged
		// straight away; it loads page 1 when the view is built.
		GetActivityCover(false); 
        list_main.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				GetActivityCover(false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				GetActivityCover(true);				
			}
		});
        L.v("onCreateView");
        return rootView;
    }  
  /**
   * These lifecycle overrides only log.
   */
  @Override
  public void onPause() {
  	super.onPause();
  	L.v("onPause");
  }
  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.v("onCreate");
	}
  @Override
	public void onStart() {
		super.onStart();
		L.v("onStart");
	}
  @Override
	public void onDestroy() {
		super.onDestroy();
		L.v("onDestroy");
	}
  @Override
	public void onStop() {
		super.onStop();
		L.v("onStop");
	}  
  /**
   * IsLoading selects load-more (true) or reload (false), and it is unboxed, so it must not be
   * null. With PageIndex at 1, a load-more sends page 2, and a later reload sends page 1 again.
   */
  public void GetActivityCover(Boolean IsLoading){
  	RequestParams params = new RequestParams();
  	params.put("Type","2");
  	if (IsLoading) {
  		// The counter moves before the request, so it keeps its new value whatever the reply.
  		PageIndex++;
  		params.put("PageIndex",""+PageIndex);		
		}else {
			PageIndex=1;
			params.put("PageIndex","1");	
			// The list is emptied now rather than on reply, so the rows disappear while the reload
			// is in flight.
			mListMain.clear();
			adapter.notifyDataSetChanged();
		}    	
  	// Page size is fixed at 20 for both reload and load-more.
  	params.put("PageSize","20");
	HttpUtil.post_http(application,"GetActivity", params, new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
			Log.v("resTra", "rec = " + new String(arg2));
	  		// The pull animation is ended before parsing; the check is needed because the first
	  		// load from onCreateView was not started by a pull.
	  		if (list_main.isRefreshing()) {
	  			list_main.onRefreshComplete();
				}
			getResult(new String(arg2), 1); 
		}
		
		@Override
		public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
      		if (list_main.isRefreshing()) {
      			list_main.onRefreshComplete();
  			}
		}
	});
  }
  
  /**
   * Result "0" means success, and flag 1 selects the cover list. Info is a JSON array in string
   * form whose elements Gson maps to ActivityCoverData and appends; an empty array shows a toast
   * instead. A JSONException is printed and the rest of the reply is skipped.
   */
  private void getResult(String result, int flag){
  	try {
  		JSONObject jsonObject = new JSONObject(result);
  		if (jsonObject.getString("Result").equals("0")) {
  			switch (flag) {
  			
  			case 1:
  				String info=jsonObject.getString("Info");
  				JSONArray jsonObjs=new JSONArray(info);
  				if (jsonObjs.length()>0) {
					for (int i = 0; i < jsonObjs.length(); i++) {
		      			String jsondata=jsonObjs.getString(i); 
		      			Gson gson = new Gson();
		      			ActivityCoverData data = gson.fromJson(jsondata, 
		      					ActivityCoverData.class);
		      			mListMain.add(data);
		      			Log.v("resTra", "Message i= " + data.getCoverPicture() + data.getID());						
					}
  						  					
  					adapter.notifyDataSetChanged();
				}else {
					L.toast_L(getActivity(), "亲，没有更多可加载了...");
				}					
  				break;
  			
  			default:
  				break;
  			}
  			
  		}else if (jsonObject.getString("result").equals("-1")) {
  			jsonObject.getString("result");
  		}
  	} catch (JSONException e) {
  		e.printStackTrace();
  	}
	
  }
	/**
	 * Reads mListMain directly, with the position as item id.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		public ListAdapter(Context c) {
			this.mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
        	if(convertView==null)
        	{
        		holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.listview_main, null);
      			holder.image_cover=(ImageView) convertView.findViewById(R.id.image_cover);
                holder.Top=(FrameLayout) convertView.findViewById(R.id.frame_one);
                holder.txt_covername=(TextView) convertView.findViewById(R.id.txt_covername);
        		convertView.setTag(holder);
        	}
        	else {
				holder=(ViewHolder) convertView.getTag();
			}
			// Each row's top frame gets full width and a height of 200 dp, converted to pixels for
			// the device density.
			LayoutParams params =new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(mContext, 200) );
			holder.Top.setLayoutParams(params);	
			holder.image_cover.setScaleType(ScaleType.CENTER_CROP);
			// The cover path is prefixed with DensityUtil.IMAGEPUBLIC_URL and loaded with the
			// fallback options built in onCreateView.
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGEPUBLIC_URL+mListMain.get(position).getCoverPicture(), holder.image_cover,options);
			
				return convertView;

		}
		class ViewHolder {
			public FrameLayout Top; 
			public TextView txt_covername;
			public ImageView image_cover;
		}

	}
}
