/*
 * Shows a two-way pull-to-refresh grid of hot videos, fetched page by page from the GetHotVideo
 * service, and opens PlotActivity for a tapped item. onCreateView wires up the grid, its adapter
 * and its listeners, then asks for the first page. A pull-down restarts at page 1, and a pull-up
 * asks for the page held in PageIndex. Each reply goes through getResult into GetHotVideoData
 * objects appended to mListSelected, which the inner ListAdapter reads directly, so the list and
 * the adapter share one backing store. PageIndex advances only when a reply brings items, so a
 * failed or empty page is asked for again on the next pull.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class SelectedFragment extends Fragment{
	ListAdapter SelectedAdapter;
	PullToRefreshGridView scoll;
	DisplayMetrics dm;
	/**
	 * Backing list read by ListAdapter; it is cleared when a page-1 reply arrives and appended to
	 * by getResult.
	 */
	List<GetHotVideoData> mListSelected=new ArrayList<GetHotVideoData>();
	BaseApplication application;
	/**
	 * Next page to request, starting at 1; once page 1 brings items it becomes 2, so a pull-up
	 * asks for page 2.
	 */
	private int PageIndex=1;
	private DisplayImageOptions options;
	
	/**
	 * Only messages with what 0 are logged; every message then reaches the base handler.
	 */
	Handler myHandler = new Handler() {  
	           public void handleMessage(Message msg) {   
	                switch (msg.what) {   
	                    case 0:   
	                    	Log.v("resTra", "" + msg.what);
	                	    break;   
	                }   
	                    super.handleMessage(msg);   
	           }   
	  }; 
	  
	@Override  
	public View onCreateView(LayoutInflater inflater,  
	        ViewGroup container, Bundle savedInstanceState) {  
	    View rootView = inflater.inflate(  
	            R.layout.fucosfragment, container, false);  
	    application=(BaseApplication) getActivity().getApplicationContext();
	    // Used only for the round avatar: an empty URI or a failed load shows the default avatar,
	    // and images are cached in memory and on disk.
	    options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
			.showImageOnFail(R.drawable.casting_img_default_avatar).cacheInMemory(true).cacheOnDisc(true)	
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.build();
        scoll=(PullToRefreshGridView) rootView.findViewById(R.id.scoll);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
        // page; both are handled by the listener below.
        scoll.setMode(Mode.BOTH);
        scoll.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Resetting before the call makes GetHotVideo request page 1, and its reply then
				// clears the list.
				PageIndex=1;
				GetHotVideo();				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// No increment here, because getResult already advanced PageIndex after the last
				// page that had items.
				GetHotVideo();				
			}
		});
        scoll.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItemId returns the position, so arg3 indexes mListSelected directly; VideoUrl
				// is built by string concatenation, so a null URL is sent as the text "null".
				Intent intent = new Intent();      
                intent.putExtra("Type", "");      
                intent.putExtra("PlotName", mListSelected.get((int)arg3).getPlotTitle());      
                intent.putExtra("VideoID", mListSelected.get((int)arg3).getVideoID());      
                intent.putExtra("VideoUrl", ""+mListSelected.get((int)arg3).getQqVideoUrl());      
                intent.putExtra("VideoSrcFile", mListSelected.get((int)arg3).getSrcFile());      
                intent.putExtra("VideoFile", mListSelected.get((int)arg3).getVoiceFile());
                intent.putExtra("Cover_Path", mListSelected.get((int)arg3).getCoverPicture());
                intent.setClass(getActivity(), PlotActivity.class);      
                startActivity(intent);				
			}
		});
        // The adapter must exist before GetHotVideo runs, since a page-1 reply calls
        // notifyDataSetChanged on it.
        SelectedAdapter=new ListAdapter(getActivity());
        scoll.setAdapter(SelectedAdapter);
        dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
        L.v("Select OnCreate View");
        isCreated=true;
        // Loads page 1 as soon as the view is built, without waiting for a pull.
        GetHotVideo();
        return rootView;  
    }  
	  protected boolean isCreated = false;    
	private void GetHotVideo(){
		// The reply answers this page, whatever pulls came meanwhile (the first load can still be
		// on its way when the user pulls).
		final int page = PageIndex;
		RequestParams params = new RequestParams();
		// PageSize 20 and DataType 2 are fixed, so only the page number varies between calls.
		params.put("PageIndex",""+PageIndex);
		params.put("PageSize",""+20);	    	
		params.put("DataType",""+2);	    	
		HttpUtil.post_http(application, "GetHotVideo", params, new AsyncHttpResponseHandler() {
										
			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
				Log.v("resTra", "rec = " + new String(arg2));
				// A page-1 reply replaces the list, so old items are dropped before the new ones
				// are appended.
				if (page==1) {
					mListSelected.clear();					
					SelectedAdapter.notifyDataSetChanged();
				}
				// Realigns the counter to the page this reply answers before getResult advances
				// it: a reply for page 3 leaves PageIndex at 4 if it has items, or at 3 if it is
				// empty.
				PageIndex = page;
				getResult(new String(arg2), 1);
				// The check is needed because the first load is not started by a pull, so there
				// may be no animation to end.
				if (scoll.isRefreshing()) {
					scoll.onRefreshComplete();
				}				
			}
			
			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2,
					Throwable arg3) {			
				// The body can be null on failure, so it is logged only when present; PageIndex is
				// left as it was.
				if (arg2!=null) {
					Log.v("resTra", "rec = " + new String(arg2));
				}
				if (scoll.isRefreshing()) {
					scoll.onRefreshComplete();
				}
			}
			
		});
	}
	
	/**
	 * Result "0" marks success, and flag 1 selects the hot-video list. Info holds a JSON array in
	 * string form, and Gson maps each element to a GetHotVideoData that is appended. A
	 * JSONException is printed and stops parsing before PageIndex is advanced.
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
							GetHotVideoData data = gson.fromJson(jsondata, 
									GetHotVideoData.class);					
							mListSelected.add(data);						
						}					
						// Advances only after a non-empty page, so an empty reply leaves the same
						// page to be asked for again.
						PageIndex++;
						SelectedAdapter.notifyDataSetChanged();
					}else {
						// On page 1 the list was already cleared in onSuccess. The user may have
						// left the screen before this reply.
						if (getActivity() != null) L.toast_L(getActivity(), "亲，没有更多可加载了...");
						SelectedAdapter.notifyDataSetChanged();
					}					
					break;
				
				default:
					break;
				}				
			}
			else if (jsonObject.getString("Result").equals("-1")) {
				jsonObject.getString("Result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	



    
	/**
	 * Keeps no copy of its own: count, items and views are read straight from mListSelected, and
	 * the item id is the position.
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
			return mListSelected.size();
		}
		@Override
		public Object getItem(int position) {
			return mListSelected.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reuses the row's ViewHolder when the grid recycles a view, so the findViewById
			// lookups run once per inflated row.
			final ViewHolder holder;
        	if(convertView==null)
        	{
        		holder = new ViewHolder();  
                convertView = mInflater.inflate(R.layout.listview_playlist, null);
                holder.image_left = (ImageView) convertView.findViewById(R.id.image_left);
                holder.image_left_head = (RoundImageView) convertView.findViewById(R.id.image_left_head);
                holder.image_left_v = (ImageView) convertView.findViewById(R.id.image_left_v);
                holder.left_play_name = (TextView) convertView.findViewById(R.id.left_play_name);
        		convertView.setTag(holder);
        	}
        	else {
				holder=(ViewHolder) convertView.getTag();
			}
        	holder.image_left.setScaleType(ScaleType.CENTER_CROP);
			holder.image_left_head.setScaleType(ScaleType.CENTER_CROP);
            holder.image_left_head.setRectAdius(100);
            // The badge is hidden only when IsCertification is non-empty and equal to "0"; any
            // other value shows it.
            if (mListSelected.get(position).getIsCertification().length()!=0&&mListSelected.get(position).getIsCertification().equals("0")) {
            	holder.image_left_v.setVisibility(View.GONE);
			}else {
				holder.image_left_v.setVisibility(View.VISIBLE);
			} 
            holder.left_play_name.setText(""+mListSelected.get(position).getPlotTitle());
			// The cover uses the loader's default options, while the avatar uses the options with
			// the default-avatar fallback; both paths are prefixed with DensityUtil.IMAGE_URL.
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListSelected.get(position).getCoverPicture(), holder.image_left);					
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListSelected.get(position).getPhoto(), holder.image_left_head,options);

				return convertView;

		}
		class ViewHolder {
			public ImageView image_left;        		
			public RoundImageView image_left_head;
			public ImageView image_left_v;
			public TextView left_play_name;
		}

	}
	
	/**
	 * From here on, the lifecycle overrides only log.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	L.v("Select OnCreate");
	}
	
	@Override
	public void onPause() {
	super.onPause();
	L.v("Select OnPause");
	}
	
	@Override
	public void onStart() {
	super.onStart();
	L.v("Select OnStart");
	}
	
	@Override
	public void onDetach() {
	super.onDetach();
	L.v("Select OnDetach");
	}
	@Override
	public void onResume() {
		super.onResume();
		L.v("Select onResume");
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		L.v("Select hidden = "+ hidden);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * If nothing has loaded yet, puts the grid into its refreshing state 50 ms later through the
	 * view's message queue.
	 */
	private void umengPageStart() {
		L.v("Select umengPageStart");
		if (mListSelected.size()==0) {
			scoll.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scoll.setRefreshing();
				}
			}, 50);
		}
		
	}
	
	private void umengPageEnd() {
		L.v("Select umengPageEnd");
	}
}
