/*
 * Shows a paged list of praise (like) notifications loaded from the server, with pull-down
 * reloading from page 1 and pull-up loading the next page. GetVideoPraise posts a page request,
 * and its success handler passes the body to getResult. getResult parses the entries into
 * mListComment and advances PageIndex. ListAdapter renders mListComment row by row, and tapping a
 * row or its avatar opens UserMainActivity for that entry's user. An unread praise count request
 * is also posted on create and on each pull-down.
 */
package com.velvolix.casting.msgactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.GetVideoPraiseData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NewPraiseActivity 
 * @Description: 消息-点赞
 */
public class NewPraiseActivity extends BaseActivity {
	
	/**
	 * Mode BOTH is set on this list in onCreate, so both pull directions fire the
	 * OnRefreshListener2 callbacks.
	 */
	private PullToRefreshListView listview_comment;
	private ListAdapter adapter;
	
	/**
	 * Shared between the HTTP callbacks and the adapter: cleared when page 1 succeeds, appended to
	 * in getResult, and read by every adapter method.
	 */
	private List<GetVideoPraiseData> mListComment=new ArrayList<GetVideoPraiseData>();//点赞数据
	/**
	 * Number of the next page to request. It is reset to 1 on pull-down and increased only after a
	 * non-empty page parses, e.g. page 1 returns entries, so it becomes 2 and the next pull-up
	 * asks for page 2.
	 */
	private int  PageIndex = 1 ;
	
	private BaseApplication application;
	private DisplayImageOptions options;//展示图片的参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_msg_praise);
		
		// Passed as the context to every HttpUtil.post_http call.
		application = (BaseApplication) getApplicationContext();

		// These options apply only to the avatar; the cover image at the row's image_follow is
		// loaded with the loader's default options.
		options =new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.casting_img_default_avatar)			// 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.casting_img_default_avatar)	// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.casting_img_default_avatar)		// 设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true)										// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)											// 设置下载的图片是否缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(15))					// 设置成圆角图片
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)			// 设置图片以如何的编码方式显示
		.build(); 
		
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listview_comment = (PullToRefreshListView)findViewById(R.id.listview_comment);
		listview_comment.setMode(PullToRefreshBase.Mode.BOTH);
		
		adapter = new ListAdapter(this);
		listview_comment.setAdapter(adapter);
		// Posted so the refresh starts after onCreate returns; it loads page 1 as a pull-down
		// does (setRefreshing only shows the indicator).
		listview_comment.post(new Runnable() {
			
			@Override
			public void run() {
				listview_comment.setRefreshing();
				PageIndex=1;
				GetVideoPraise(PageIndex+"");
			}
		});
		listview_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				PageIndex=1;
				GetVideoPraise(PageIndex+"");
				GetUnreadPraiseCount();
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No increment here: PageIndex already points past the last page that returned
				// entries.
				GetVideoPraise(PageIndex+"");
				
			}
		});
		
		//-- 获取未读消息记录
		GetUnreadPraiseCount();
	}
	
	/**
	 * @Title: GetVideoPraise 
	 * @Description: 获取点赞
	 */
	private void GetVideoPraise(final String PageIndex){
		RequestParams params=new RequestParams();
		params.put("PageIndex", PageIndex+"");		
		params.put("PageSize", "20");

		HttpUtil.post_http(application, "GetVideoPraise", params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				if(responseBody!=null){
					L.v("rec = "+new String(responseBody));
				}

				// Ends the pull indicator on failure as well, otherwise the list would stay in its
				// refreshing state.
				if(listview_comment.isRefreshing()){
					listview_comment.onRefreshComplete();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				if(responseBody!=null){
					L.v("rec = "+new String(responseBody));
					// 刷新第一页时清空旧数据
					if(PageIndex.equals("1")){
						// The list is cleared before parsing, so if page 1 comes back empty the
						// list ends up empty and the no-new-praise toast is shown.
						mListComment.clear();
						adapter.notifyDataSetChanged();
					}
					// Type 1 selects the praise-list branch in getResult.
					getResult(new String(responseBody),1);
				}
				
				if(listview_comment.isRefreshing()){
					listview_comment.onRefreshComplete();
				}
			}
		});
	}
	
	/**
	 * @Title: getResult 
	 * @Description: 获取返回结果
	 */
	private void getResult(String result,int Type){
		// Result "0" means success; "Info" holds the entry array, and getString returns it as text
		// whether the server sends a string or a nested array, so new JSONArray can parse it. A
		// missing key throws JSONException, which is only printed; entries added before the
		// failure stay in the list.
		try {
			JSONObject jsonObject = new JSONObject(result);
			String Info;
			if(jsonObject.getString("Result").equals("0")){
				if(Type==1){
					Info=jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(Info);
					// An empty page leaves PageIndex unchanged and shows a toast, so the next
					// pull-up requests the same page again.
					if (jsonObjs.length()>0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							
							String jsondata=jsonObjs.getString(i);
							
							Gson gson=new Gson();
							GetVideoPraiseData data=gson.fromJson(jsondata, GetVideoPraiseData.class);
							
							mListComment.add(data);
						}

						// Incremented once per non-empty page, not per entry.
						PageIndex++;
						adapter.notifyDataSetChanged();
						
					}else{
						L.toast_L(NewPraiseActivity.this, getResources().getString(R.string.no_new_parise));
					}
				}
			}else if(jsonObject.getString("Result").equals("-1")){

			}
			// Runs for every Result value. A missing "Message" key throws into the catch block.
			L.v("Message = "+jsonObject.getString("Message"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: GetUnreadPraiseCount 
	 * @Description: 获取未读消息
	 */
	private void GetUnreadPraiseCount(){
		RequestParams params=new RequestParams();
		params.put("DataType", "2");
		params.put("MsgType", "1");

		HttpUtil.post_http(application, "GetUnreadPraiseCount", params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}
		});
	}
	
	/**
	 * Reads mListComment directly rather than holding its own copy, so notifyDataSetChanged after
	 * any change to that list is enough to refresh it.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListComment.size();
		}

		@Override
		public Object getItem(int item) {
			return mListComment.get(item);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across a page-1 reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled. A new view is inflated only when convertView is null, and its
			// views are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_comment, null);
				
				holder.txt_name =  (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_data =  (TextView) convertView.findViewById(R.id.txt_commentdata);
				holder.txt_time =  (TextView) convertView.findViewById(R.id.txt_time);
				holder.image_head = (RoundImageView)convertView.findViewById(R.id.image_head);
				holder.image_v = (ImageView)convertView.findViewById(R.id.image_v);
				holder.image_follow = (RoundImageView)convertView.findViewById(R.id.image_follow);
				holder.frame_head = (FrameLayout)convertView.findViewById(R.id.frame_head);
				convertView.setTag(holder);
				// Assigned after setTag, which still works because the tag holds the same holder
				// object.
				holder.top = (RelativeLayout)convertView.findViewById(R.id.top);
			}  else  {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.image_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image_head.setRectAdius(100.0F);
			
			//--- 头像
			if(mListComment.get(position).getPhoto()!=null && mListComment.get(position).getPhoto().length()!=0){
				// The URL is DensityUtil.IMAGE_URL followed by the entry's relative photo path.
				// Every branch sets an image, so a recycled row never keeps the previous entry's
				// avatar.
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListComment.get(position).getPhoto(), holder.image_head,options);
			}else{
				holder.image_head.setImageResource(R.drawable.casting_img_default_avatar);
			}
			//--- 封面
			if(mListComment.get(position).getCoverPicture()!=null && mListComment.get(position).getCoverPicture().length()!=0){
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListComment.get(position).getCoverPicture(), holder.image_follow);
			}else{
				holder.image_follow.setImageResource(R.drawable.casting_img_default_avatar);
			}
			//--- v 认证
			if(mListComment.get(position).getIsCertification()!=null && mListComment.get(position).getIsCertification().length()!=0){
				// Any non-empty value other than "0" shows the badge; null or empty hides it.
				if(mListComment.get(position).getIsCertification().equals("0")){//-- 未认证
					holder.image_v.setVisibility(View.GONE);
				}else{//---- 认证
					holder.image_v.setVisibility(View.VISIBLE);
				}
			}else{
				holder.image_v.setVisibility(View.GONE);
			}
			//--- 名字
			if(mListComment.get(position).getUserName()!=null && mListComment.get(position).getUserName().length()!=0){
				holder.txt_name.setText(""+mListComment.get(position).getUserName());
			}else{
				holder.txt_name.setText("");
			}
			//--- 时间
			if(mListComment.get(position).getUpdateTime()!=null && mListComment.get(position).getUpdateTime().length()!=0){
				holder.txt_time.setText(""+mListComment.get(position).getUpdateTime());
			}else{
				holder.txt_time.setText("");
			}
			//--- 点赞类型
			if(mListComment.get(position).getPraiseType()!=null && mListComment.get(position).getPraiseType().length()!=0){
				// Only "1" gives the work text; any other non-empty value gives the comment text,
				// and a missing type falls back to the work text.
				if(mListComment.get(position).getPraiseType().equals("1")){
					holder.txt_data.setText("赞了你的作品");
				}else{
					holder.txt_data.setText("赞了你的评论");
				}
			}else{
				holder.txt_data.setText("赞了你的作品");
			}
			
			// A fresh listener is bound on each getView call with this row's UserID, so a recycled
			// view opens the user of the row it currently shows.
			holder.top.setOnClickListener(new OnClickHead(mListComment.get(position).getUserID()));
			holder.frame_head.setOnClickListener(new OnClickHead(mListComment.get(position).getUserID()));
			
			return convertView;
		}
	}
	
	class ViewHolder {
		public TextView txt_name;
		public TextView txt_data;
		public TextView txt_time;
		public RoundImageView image_head;
		public ImageView image_v;
		public RoundImageView image_follow;
		public FrameLayout frame_head;
		public RelativeLayout top;
	}
	
	/**
	 * Holds one entry's UserID and opens UserMainActivity for it on click.
	 */
	class OnClickHead implements View.OnClickListener{
		String UserID;
		
		OnClickHead(String UserID){
			this.UserID = UserID;
		}

		@Override
		public void onClick(View arg0) {
			
			Intent i = new Intent();
			// The concatenation turns a null UserID into the text "null" rather than omitting the
			// extra.
			i.putExtra("UserID", ""+UserID);
			i.setClass(NewPraiseActivity.this, UserMainActivity.class);
			startActivity(i);
		}
	}

}
