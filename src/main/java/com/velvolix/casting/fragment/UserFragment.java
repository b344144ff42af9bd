/*
 * Shows the list of users returned by the server's "GetUserFriend" call, and lets each row be
 * followed, unfollowed or opened. onCreateView builds the avatar image options and the adapter,
 * picks the user ID, and requests page 1 with 20 users. getResult appends the parsed users to
 * mListMain, which ListAdapter reads directly to draw rows. Each row's follow icon calls
 * SetUserFocus and flips its own image, and its head opens UserMainActivity for that user.
 */
package com.velvolix.casting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.UserFriendData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.ListViewForScrollView;
import com.velvolix.casting.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {
	ListViewForScrollView list_main;
	/**
	 * Shared between getResult, which appends to it, and the adapter, which reads it; responses
	 * add to it and nothing here replaces or empties it.
	 */
	List<UserFriendData>  mListMain = new ArrayList<UserFriendData>();
	BaseApplication application;
	/**
	 * Sent as the page number in the one request onCreateView makes, so only the first page of 20
	 * is loaded.
	 */
	int PageIndex=1;
	private String UserID;
	ListAdapter adapter;
	LinearLayout listView_mark2;
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_friend, container,
				false);  
		application = (BaseApplication) getActivity()
				.getApplicationContext();

		// Avatars show a loading stub while fetching and the default avatar for an empty URI or a
		// failed load, are cached in memory and on disk, and are drawn with rounded corners of
		// radius 15.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_acticity)
				.showImageForEmptyUri(
						R.drawable.casting_img_default_avatar)
				.showImageOnFail(
						R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(15))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		list_main=(ListViewForScrollView)rootView.findViewById(R.id.list_usermain);
		list_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
			}
		});
		adapter=new ListAdapter(getActivity());
		list_main.setAdapter(adapter);
		
		// A non-empty "UserID" extra wins; if it is null or empty, the logged-in user's ID from
		// the application is used instead.
		Intent i = getActivity().getIntent();
		if (i.getStringExtra("UserID")==null||i.getStringExtra("UserID").length()==0) {
			UserID = application.getUserID();
		}
		else{
			UserID=i.getStringExtra("UserID");
		}
			L.v("UserID:"+UserID);
			// The request runs on each view creation, and rows appear only after the asynchronous
			// reply reaches getResult.
			GetUserFriend(UserID, ""+PageIndex,"1");
			
		
		return rootView;
	}
	
	/**
	 * Posts the ID and DataType and only logs the reply body, on success or failure; the caller
	 * has already changed the icon without waiting for this reply.
	 */
	public void SetUserFocus(String ID, String DataType)
	{
		
		RequestParams params = new RequestParams();
		params.put("ID", ""+ID);
		params.put("DataType", ""+DataType);
		HttpUtil.post_http(application, "SetUserFocus", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							L.v("rec = " +  new String(responseBody));
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (responseBody != null) {
							L.v("rec = " + new String(responseBody));
						}
						
					}
				});
	}
	/**
	 * Every value is sent as a string and the page size is fixed at 20; a successful body goes to
	 * getResult with flag 1, while a failure is only logged.
	 */
	public void GetUserFriend(String UserID,String PageIndex,String DataType)
	{
		RequestParams params = new RequestParams();
		params.put("ID", ""+UserID);
		params.put("PageIndex", ""+PageIndex);
		params.put("PageSize","20");
		params.put("DataType", ""+DataType);
		 HttpUtil.post_http(application, "GetUserFriend", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							L.v("rec = " +  new String(responseBody));
							getResult(new String(responseBody), 1);
						}	
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (responseBody != null) {
							L.v("rec = " + new String(responseBody));
						}
						
					}
				});
		 
	}
	
	/**
	 * Only a "Result" of "0" with flag 1 adds rows: "Info" holds a JSON array string whose
	 * elements Gson maps to UserFriendData. If a key is missing, the JSONException is caught and
	 * printed, and anything parsed before it stays in the list.
	 */
	private void getResult(final String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 1) {
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					if (jsonObjs.length() > 0) {

						for (int i = 0; i < jsonObjs.length(); i++) {
							
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							UserFriendData data = gson.fromJson(jsondata, UserFriendData.class);
							mListMain.add(data);
						}
						// The adapter is notified only when at least one element was added; an
						// empty array leaves the list as it was.
						adapter.notifyDataSetChanged();
					
					}
				}
			} else if (jsonObject.getString("Result").equals("-1")) {

			}
			// The server's "Message" is logged for any "Result" value, not only on success.
			L.v("Message = " + jsonObject.getString("Message"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Row count and items come straight from mListMain, and the row position serves as the item
	 * ID.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		
		public ListAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; its child views are cached in
		// a ViewHolder stored as the tag, so recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_user, null);
			holder.frame_head=(FrameLayout)convertView.findViewById(R.id.frame_head);
			holder.image_head=(RoundImageView)convertView.findViewById(R.id.image_head);
			holder.image_v=(ImageView)convertView.findViewById(R.id.image_v);
			holder.txt_name=(TextView)convertView.findViewById(R.id.txt_name);
			holder.txt_userdata=(TextView)convertView.findViewById(R.id.txt_userdata);
			holder.image_follow=(ImageView)convertView.findViewById(R.id.image_follow);
			convertView.setTag(holder);
			  }
		else {
			holder = (ViewHolder) convertView.getTag();
		      }
		// Every field is set on each bind, and the else branches clear old values, because a
		// recycled row still shows whatever the previous user set.
		holder.image_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.image_head.setRectAdius(100);
		// The stored photo is a path joined to DensityUtil.IMAGE_URL; a null or empty path shows
		// the default avatar without any network load.
		if (mListMain.get(position).getPhoto()!=null&&mListMain.get(position).getPhoto().length()!=0) {
			ImageLoader.getInstance().displayImage(
					DensityUtil.IMAGE_URL + mListMain.get(position).getPhoto(),
					holder.image_head, options);
		}
		else{
			holder.image_head.setImageResource(R.drawable.casting_img_default_avatar);
		}
		// The badge shows for any value other than null, empty or "0".
		if (mListMain.get(position).getIsCertification()==null||mListMain.get(position).getIsCertification().length()==0) {
			holder.image_v.setVisibility(View.GONE);
		}
		else if (mListMain.get(position).getIsCertification().equals("0")) {
			holder.image_v.setVisibility(View.GONE);
		}
		else{
			holder.image_v.setVisibility(View.VISIBLE);
		}
		if (mListMain.get(position).getUserName()!=null&&mListMain.get(position).getUserName().length()!=0) {
			holder.txt_name.setText(""+mListMain.get(position).getUserName());
		}
		else{
			holder.txt_name.setText("");
		}
		
		if (mListMain.get(position).getCertificationInstructions()!=null&&mListMain.get(position).getCertificationInstructions().length()!=0) {
			holder.txt_userdata.setText(""+mListMain.get(position).getCertificationInstructions());
		}
		else{
			holder.txt_userdata.setText("");
		}
		 // Listeners are rebuilt on each bind so that a recycled row acts on the position and user
		 // it now shows.
		 holder.image_follow.setOnClickListener(new onClickImage(holder.image_follow, position));
		 holder.frame_head.setOnClickListener(new OnClickHead(holder.frame_head,mListMain.get(position).getUserID()));
		return convertView;
		}	
	}
	
	
	/**
	 * Opens UserMainActivity for the user ID taken from the row when the row was bound.
	 */
	class OnClickHead implements View.OnClickListener
	{
		FrameLayout mLayout;
		String UserID;
		OnClickHead(FrameLayout frameLayout,String userID) {
			mLayout=frameLayout;
			UserID=userID;
		}
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.putExtra("UserID", ""+UserID);
			i.setClass(getActivity(), UserMainActivity.class);
			// If UserMainActivity is already in the task, CLEAR_TOP finishes the activities above
			// it rather than stacking another copy on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		
	}

	class ViewHolder
	{
		public FrameLayout frame_head;
		public RoundImageView image_head;
		public ImageView image_v;
		public TextView txt_name;
		public TextView txt_userdata;
		public ImageView image_follow;
		
	}

	/**
	 * Holds the row's icon and position from bind time; the icon's current image is the only
	 * follow state kept here.
	 */
	class  onClickImage  implements View.OnClickListener
	{
		ImageView view;
		int position;
		onClickImage(ImageView view,int pos) {
		 this.view=view;
		 this.position=pos;
		
		}
		
		@Override
		public void onClick(View v) {
			// The icon currently shown decides whether this click follows or unfollows
			if (view.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.video_icon_follow).getConstantState())) {
				// ConstantState is equal when both drawables come from the same resource, so a
				// freshly loaded video_icon_follow matches the icon only while it shows that
				// image. In that case DataType "0" is sent and the icon switches to
				// video_icon_followed.
				SetUserFocus(mListMain.get(position).getUserID(), "0");
				view.setImageResource(R.drawable.video_icon_followed);
				
			}
			else {
				// Any other image sends "1" and restores video_icon_follow, so each tap swaps the
				// icon at once, before the server replies.
				SetUserFocus(mListMain.get(position).getUserID(), "1");
				view.setImageResource(R.drawable.video_icon_follow);
			}
			
		}
		
	}
}
