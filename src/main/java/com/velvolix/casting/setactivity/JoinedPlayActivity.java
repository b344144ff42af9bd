/*
 * Lists the plays the user has joined, fetching 20 per page from the "GetJoinActivity" service
 * into a pull-to-refresh list. A refresh started right after creation and each pull-down reset
 * PageIndex to 1, while each pull-up moves it forward by one. Each of these calls GetJoinActivity
 * with the page number as a string. A successful reply for page "1" clears mListMain; getResult
 * then parses the Info array with Gson, appends the entries and notifies ListAdapter, which reads
 * mListMain directly. Tapping a row opens PlayDataActivity with that play's ID and Type "1".
 */
package com.velvolix.casting.setactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.GetJoinActivityData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlayDataActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参与的戏-查看
 *
 */
public class JoinedPlayActivity extends BaseActivity{
	PullToRefreshListView listview_joined;
	BaseApplication application;
	/**
	 * One-based page last requested; shared by the initial load and both refresh callbacks.
	 */
	private int PageIndex = 1;//默认当前页
	/**
	 * Backing list of ListAdapter; pages are appended in arrival order and cleared only when a
	 * page-1 reply succeeds.
	 */
	List<GetJoinActivityData> mListMain = new ArrayList<GetJoinActivityData>();
	private DisplayImageOptions options;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_joined_play);
        application = (BaseApplication) getApplicationContext();
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.casting_img_default_avatar)
        .showImageOnFail(R.drawable.casting_img_default_avatar).cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .build();
        listview_joined = (PullToRefreshListView) findViewById(R.id.listview_joined);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
				// CommonUtils.isFastClick filters repeated taps, so a double tap does not act
				// twice.
				if (!CommonUtils.isFastClick()) {
					JoinedPlayActivity.this.finish();
				}
			}
        	
        });
        listview_joined.setOnItemClickListener(new OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (!CommonUtils.isFastClick()) {
					Intent intent = new Intent();
                    // arg3 comes from ListAdapter.getItemId, which returns the row's index in
                    // mListMain.
                    intent.putExtra("ID", mListMain.get((int) arg3).getID());
                    intent.putExtra("Type", "1");
                    intent.setClass(JoinedPlayActivity.this, PlayDataActivity.class);
                    startActivity(intent);
				}
			}
        	
        });
        adapter = new ListAdapter(this);
        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        listview_joined.setMode(Mode.BOTH);
        // The first load comes with this refresh: it shows the indicator and loads page 1 as a
        // pull-down does. The runnable runs after onCreate returns.
        listview_joined.post(new Runnable()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                listview_joined.setRefreshing();
                // The initial load behaves like a pull-down: page 1, list replaced on success.
                PageIndex = 1;
                GetJoinActivity(PageIndex+"");
            }
        }); 
        listview_joined.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                   //下拉刷新
            	PageIndex = 1;
            	GetJoinActivity(PageIndex+"");//根据页数获取列表信息
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    //上拉加载
            	PageIndex++;
            	GetJoinActivity(PageIndex+"");//根据页数获取列表信息
            }
        });
        listview_joined.setAdapter(adapter);
    }
	
	/**
	 * The parameter shadows the field and is captured as a string, so the callback tests the page
	 * this request asked for, not the field's value when the reply arrives.
	 */
	private void GetJoinActivity(final String PageIndex) {
		RequestParams params = new RequestParams();
		params.put("ID",""+application.getUserID());
		params.put("PageIndex",""+PageIndex);
		params.put("PageSize","20");
		HttpUtil.post_http(application, "GetJoinActivity", params, new AsyncHttpResponseHandler()
		{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						L.v("rec = "+new String(responseBody));
						// The old rows are cleared only once the page-1 reply arrives, so the list
						// stays filled during the reload; later pages append.
						if (PageIndex.equals("1")) {
							mListMain.clear();
						}
						// Flag 1 selects the list-parsing branch of getResult.
						getResult(new String(responseBody),1);
						//停止显示加载圈
						if (listview_joined.isRefreshing()) {
                            listview_joined.onRefreshComplete();
                        }
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						//停止显示加载圈
						if (listview_joined.isRefreshing()) {
                            listview_joined.onRefreshComplete();
                        }
					}
        });
	}
	
	private void getResult(String result, int flag)
	{
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				if (flag==1) {
					// Info is read as a string and then parsed as a JSON array; each element is
					// turned into a GetJoinActivityData by Gson.
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					// An empty array, e.g. a pull-up past the last page, only shows the
					// no-joined-plays toast and leaves the list as it is.
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetJoinActivityData data = gson.fromJson(jsondata,
									GetJoinActivityData.class);
							mListMain.add(data);
						}
						adapter.notifyDataSetChanged();
					} else {
						L.toast_L(JoinedPlayActivity.this,getResources().getString(R.string.no_join_play_activity));
					}
				}
			} else if (jsonObject.getString("Result").equals("-1")) {
				
			}
			L.v("Message = "+jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	ListAdapter adapter;

	public class ListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context)
		{
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return mListMain.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return mListMain.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			// Position is used as the id, which the item click listener relies on to index
			// mListMain.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2)
		{
			ViewHolder holder;
			// A new row is inflated and its views cached in a ViewHolder tag; recycled rows reuse
			// the cached holder.
			if (arg1 == null)
			{
				holder = new ViewHolder();
				arg1 = mInflater.inflate(R.layout.listview_main, null);

				holder.txt_covername = (TextView) arg1
						.findViewById(R.id.txt_covername);
				holder.txt_coverstate = (TextView) arg1
						.findViewById(R.id.play_state);
				holder.txt_covername = (TextView) arg1
						.findViewById(R.id.play_data);
				holder.image_cover = (ImageView) arg1
						.findViewById(R.id.image_cover);
				holder.Top = (FrameLayout) arg1.findViewById(R.id.frame_one);
				arg1.setTag(holder);
			} else
			{
				holder = (ViewHolder) arg1.getTag();
			}
			// 设置顶部的View高度
			android.widget.AbsListView.LayoutParams param_top = new android.widget.AbsListView.LayoutParams(
					android.widget.AbsListView.LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(mContext, 200));
			// The top frame is set to 200 dp, converted to pixels for the screen density on every
			// bind.
			holder.Top.setLayoutParams(param_top);
			
			//设置图片的显示
			if (mListMain.get(arg0).getCoverPicture() != null && mListMain.get(arg0).getCoverPicture().length() != 0) {
				holder.image_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				 ImageLoader.getInstance().displayImage(DensityUtil.IMAGEPUBLIC_URL+mListMain.get(arg0).getCoverPicture(), holder.image_cover,options);
			} else { //默认的图片
				// The explicit default is needed because a recycled row may still show an earlier
				// row's cover.
				holder.image_cover.setImageResource(R.drawable.casting_img_default_avatar);
			}
			return arg1;
		}
	}
	
	/**
	 * Caches each row's child views, found once when the row is inflated, to avoid repeated
	 * findViewById calls.
	 */
	class ViewHolder
	{
		public FrameLayout Top;
		public TextView txt_covername;
		public TextView txt_coverstate;
		public TextView txt_coverdata;
		public ImageView image_cover;
	}

}
