/*
 * Displays a paged, pull-to-refresh list of comments fetched from the "GetMyVideoComment" service,
 * 20 per page, and lets the user open a commenter's profile, play voice comments, or act on a row
 * through a dialog. mListComment backs the list, PageIndex holds the next page to request, and
 * PosIndex holds the row last tapped for the dialog. Both the list and delete requests feed
 * getResult, which uses a flag to choose how to apply the JSON reply. The dialog and voice
 * listener get myHandler, whose message codes open PlotActivity or delete the chosen comment. The
 * "GetUnreadPraiseCount" request runs on create and on each pull-down, and its reply is ignored.
 */
package com.velvolix.casting.msgactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.velvolix.casting.adapter.VoicePlayClickListener;
import com.velvolix.casting.data.GetMyVideoCommentData;
import com.velvolix.casting.dialog.ReportCommentDialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCommentActivity extends BaseActivity{

	PullToRefreshListView listview_comment;
	/**
	 * Shared by both adapters and by myHandler. Pages are appended in arrival order, and a
	 * successful page-1 reply clears it first.
	 */
	List<GetMyVideoCommentData> mListComment = new ArrayList<GetMyVideoCommentData>();

	ReportCommentDialog mReportCommentDialog;
	BaseApplication application;
	/**
	 * The next page to request. It starts at 1, is reset to 1 on pull-down, and rises only when a
	 * reply brings at least one item.
	 */
	private int PageIndex = 1;
	/**
	 * Index into mListComment of the row whose top area was tapped last. myHandler and the delete
	 * branch of getResult read it.
	 */
	private int PosIndex = 0;
	DisplayImageOptions options;
	MyListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_comment);
		application = (BaseApplication) getApplicationContext();
		// Built once and reused for every avatar. The default avatar covers loading, empty URIs
		// and failures, and bitmaps are cached in memory and on disk with corners rounded by 15.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.casting_img_default_avatar)
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(15))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listview_comment = (PullToRefreshListView) findViewById(R.id.listview_comment);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listview_comment.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new MyListAdapter(this);
        listview_comment.setAdapter(adapter);
        // Posted so refreshing starts after the list is laid out; then page 1 is loaded as a
        // pull-down does (setRefreshing only shows the indicator).
        listview_comment.post(new Runnable()
        {
            @Override
            public void run()
            {
            	listview_comment.setRefreshing();
            	PageIndex = 1;
            	GetMyVideoComment(PageIndex+"");
            }
        });
        listview_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
                {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
                    {
                    	// Page 1 is requested again. Its success handler clears the old rows
                    	// before the new ones are appended.
                    	PageIndex = 1;
                    	GetMyVideoComment(PageIndex+"");
                    	GetUnreadPraiseCount();
                    }
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
                    {
                    	// No reset here, so this requests the page after the last one that
                    	// returned items. For example, after one full page PageIndex is 2.
                    	GetMyVideoComment(PageIndex+"");
                    }
                });
        // Runs right away on create, alongside the posted first page load.
        GetUnreadPraiseCount();
	}
	/**
	 * Receives codes from ReportCommentDialog and VoicePlayClickListener, both built with this
	 * handler. The codes that open or delete read the row at PosIndex, so OnClickReport must set
	 * that index before the dialog is shown.
	 */
	Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {  
        	super.handleMessage(msg);
    		switch (msg.what) {
    		case 0:
    			Log.v("resTra",msg.what+"");
    			break;
    		// Opens PlotActivity for the chosen row's video. Action "Back", plus the comment's ID,
    		// user ID and user name, are passed along with the video fields.
    		case 100:
    			Log.v("resTra",msg.what+"");
    			{
    				Intent intent = new Intent();
			 		intent.putExtra("Type", "");
			 		intent.putExtra("VideoID", "" + mListComment.get(PosIndex).getVideoID());
					intent.putExtra("VideoUrl", "" + mListComment.get(PosIndex).getQqVideoUrl());
					intent.putExtra("PlotName", "");
					intent.putExtra("Action", "Back");
					intent.putExtra("UserID", "" + mListComment.get(PosIndex).getUserID());
					intent.putExtra("CommentID", "" + mListComment.get(PosIndex).getID());
					intent.putExtra("UserName", "" + mListComment.get(PosIndex).getUserName());
					intent.putExtra("VideoSrcFile", mListComment.get(PosIndex).getSrcFile());
					intent.putExtra("VideoFile", mListComment.get(PosIndex).getVoiceFile());
					intent.putExtra("Cover_Path", mListComment.get(PosIndex).getCoverPicture());
					intent.setClass(NewCommentActivity.this, PlotActivity.class);
					startActivity(intent);
    			} 			
    			break;
    		// Asks the server to delete the chosen comment. The row is removed locally only when
    		// getResult sees a successful reply.
    		case 200:
    			Log.v("resTra",msg.what+"");
    			DeleteVideoComment(mListComment.get(PosIndex).getVideoID(),mListComment.get(PosIndex).getID());
    			break;
    		// Opens PlotActivity with only the video fields, without the Action, comment or user
    		// extras that code 100 adds.
    		case 300:
    			Log.v("resTra",msg.what+"");
    			Intent intent = new Intent();
			 	intent.putExtra("Type", "");
			 	intent.putExtra("VideoID", ""+mListComment.get(PosIndex).getVideoID());
				intent.putExtra("VideoUrl", ""+mListComment.get(PosIndex).getQqVideoUrl());
				intent.putExtra("PlotName", "");
				intent.putExtra("VideoSrcFile", mListComment.get(PosIndex).getSrcFile());
				intent.putExtra("VideoFile", mListComment.get(PosIndex).getVoiceFile());
				intent.putExtra("Cover_Path", mListComment.get(PosIndex).getCoverPicture());
				intent.setClass(NewCommentActivity.this, PlotActivity.class);
				startActivity(intent);
    			break;
    		}
        }

    };
	
    /**
     * The String parameter shadows the int field PageIndex, so the "1" test below checks the page
     * that was actually requested.
     */
    private void GetMyVideoComment(final String PageIndex) {
		RequestParams params = new RequestParams();

		params.put("PageIndex", "" + PageIndex);

		// The page size is fixed, so every page is asked for 20 items.
		params.put("PageSize", "20");
		
		HttpUtil.post_http(application, "GetMyVideoComment", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Clearing happens only after a successful reply, so a failed refresh
						// keeps the rows already shown.
						if (PageIndex.equals("1")) {
							mListComment.clear();
							adapter.notifyDataSetChanged();
						}
						// With a null body, getResult is not reached and the refresh indicator
						// stays until another request completes.
						if (arg2 != null) {
							L.v("rec = " + new String(arg2));
							getResult(new String(arg2), 1);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Stops the spinner on failure. PageIndex and the list stay as they were,
						// so pulling up again retries the same page.
						if(listview_comment.isRefreshing())
						{
							listview_comment.onRefreshComplete();
						}
					}
				});
	}
    
    
    /**
     * Sends the delete request. The reply goes to getResult with flag 2.
     */
    private void DeleteVideoComment(String VideoID,String CommentID) {
		RequestParams params = new RequestParams();

		// The video's ID goes under "ID" and the comment's own ID under "CommentID".
		params.put("ID", "" + VideoID);

		params.put("CommentID", CommentID);
		
		HttpUtil.post_http(application, "DeleteVideoComment", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						if (arg2 != null) {
							L.v("rec = " + new String(arg2));
							getResult(new String(arg2), 2);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}
    
    /**
     * Parses a service reply. Flag 1 appends a list page and flag 2 removes the row at PosIndex.
     * The refresh indicator is stopped at the end in every case, including on a JSON error.
     */
    private void getResult(String result,int flag) {

		try {

			JSONObject jsonObject = new JSONObject(result);
			// Only Result "0" changes the list. getString throws JSONException when the key is
			// missing, and the catch below handles it.
			if (jsonObject.getString("Result").equals("0")) {
				if(flag == 1)
				{
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					// An empty "Info" array means there are no more comments. A toast is shown and
					// PageIndex is left unchanged.
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {

							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetMyVideoCommentData data = gson.fromJson(jsondata, GetMyVideoCommentData.class);
							mListComment.add(data);

						}
							// Raised once per non-empty page, not once per item. For example,
							// after page 1 returns 20 items, the next pull-up requests page 2.
							PageIndex++;
							adapter.notifyDataSetChanged();
					} else {

						L.toast_L(NewCommentActivity.this,getResources().getString(R.string.no_new_comment));

					}
				}
				else if(flag == 2)
				{
					// Removes the row chosen in the dialog. This relies on PosIndex still pointing
					// at the same item the delete was sent for.
					mListComment.remove(PosIndex);
					adapter.notifyDataSetChanged();
				}
				
			} else if (jsonObject.getString("Result").equals("-1")) {

			} 
			// Runs for any reply that parsed, whatever its Result. A missing "Message" key also
			// lands in the catch.
			L.v("Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("resTra",e.toString());
		}
		// Stops the indicator for both flags, so a delete reply also ends any refresh still in
		// progress.
		if(listview_comment.isRefreshing())
		{
			listview_comment.onRefreshComplete();
		}
	}
    
    /**
     * Opens UserMainActivity for the user ID captured when the row was bound. The stored layout is
     * not used by onClick.
     */
    class OnClickHead implements View.OnClickListener {

		FrameLayout mLayout;
		String UserID;

		OnClickHead(FrameLayout frameLayout, String userID) {
			mLayout = frameLayout;
			UserID = userID;
		}

		@Override
		public void onClick(View arg0) {
			Intent i = new Intent();
			i.putExtra("UserID", "" + UserID);
			i.setClass(NewCommentActivity.this, UserMainActivity.class);
			startActivity(i);
		}

	}
    
    /**
     * Adapter over the same mListComment. It shows the comment text only and shows the badge for
     * any non-empty value other than "0".
     */
    public class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context c) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mContext = c;
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mListComment.size();
		}

		public Object getItem(int position) {
			return mListComment.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the row once and caches its views in a ViewHolder. Each call then rebinds every
		 * view, because recycled rows keep the previous item's state.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.listview_comment, null);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_data = (TextView) convertView.findViewById(R.id.txt_commentdata);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.image_head = (RoundImageView) convertView.findViewById(R.id.image_head);
				holder.image_v = (ImageView) convertView.findViewById(R.id.image_v);
				holder.Top = (RelativeLayout) convertView.findViewById(R.id.top);
				holder.image_follow = (RoundImageView) convertView.findViewById(R.id.image_follow);
				holder.frame_head = (FrameLayout)convertView.findViewById(R.id.frame_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			
			holder.image_head.setRectAdius(100);
         	ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListComment.get(position).getPhoto(), holder.image_head,options);
         	ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListComment.get(position).getCoverPicture(), holder.image_follow);
         	if(mListComment.get(position).getIsCertification() == null
             		|| mListComment.get(position).getIsCertification().length() == 0)
             {
         		holder.image_v.setVisibility(View.GONE);
             }
             else
             {
             
             	if(mListComment.get(position).getIsCertification().equals("0"))
             	{
             		holder.image_v.setVisibility(View.GONE);
             	}
             	else
             	{
             		holder.image_v.setVisibility(View.VISIBLE);
             	}
             }
             holder.txt_name.setText(""+mListComment.get(position).getUserName());
             holder.txt_data.setText(""+mListComment.get(position).getComment());
             holder.txt_time.setText(""+mListComment.get(position).getCommentTime());
             // A new listener is set on every bind, so a recycled row opens the profile of its
             // current item.
             holder.frame_head.setOnClickListener(new OnClickHead(holder.frame_head, mListComment.get(position).getUserID()));
             
             holder.Top.setOnClickListener(new OnClickReport(position));
			return convertView;

		}
    }
    
    /**
     * Holds the views of one row so they are looked up only once, when the row is inflated.
     */
    class ViewHolder
	{
    	public TextView txt_name,txt_data,txt_time;
    	public RoundImageView image_head;
    	public ImageView image_v;
    	public RoundImageView image_follow;
    	public RelativeLayout Top;
    	public FrameLayout frame_head;
	}
    
    
    /**
     * Captures a row position at bind time and, on click, makes it the target for myHandler before
     * showing the dialog.
     */
    class OnClickReport implements View.OnClickListener
	 {
		 int Pos;
		 OnClickReport(int Pos)
		 {
			 this.Pos = Pos;
		 }
		@Override
		public void onClick(View arg0) {
			// Must be set before the dialog can post a code, because myHandler reads PosIndex when
			// it handles the message.
			PosIndex = Pos;
			mReportCommentDialog = new ReportCommentDialog(NewCommentActivity.this, R.style.MyDialog,myHandler);
			mReportCommentDialog.show();
		}
		 
	 }
    
    /**
     * View cache for rows built by MyListAdapter. It adds the voice frame, its length text,
     * background and progress bar to the fields of ViewHolder.
     */
    class ViewHolder_my
	{
    	public TextView txt_name,txt_data,txt_time,txt_voice;
    	public FrameLayout frame_voice,frame_head;
		private ProgressBar get_voice;
		public ImageView voice_bg;
		public RoundImageView image_follow;
		public RelativeLayout Top;
		public RoundImageView image_head;
    	public ImageView image_v,img_like;
    	public TextView like_num;
	}
    
    /**
     * The adapter that onCreate attaches to the list. It shows either a voice clip or text for
     * each comment, styling replies to another user.
     */
    private class MyListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private Activity activity;

		public MyListAdapter(Context c) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mContext = c;
			mInflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mListComment.size();
		}

		public Object getItem(int position) {
			return mListComment.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each bind sets the visibility of the text, the voice frame and the badge, so a recycled
		 * row does not keep the previous item's state.
		 */
		public View getView(final int fposition, View convertView,
				ViewGroup parent) {
			ViewHolder_my holder;
			final int position = fposition;
			if (convertView == null) {
				holder = new ViewHolder_my();
				convertView = mInflater
						.inflate(R.layout.listview_comment, null);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_data = (TextView) convertView.findViewById(R.id.txt_commentdata);
				holder.image_head = (RoundImageView) convertView.findViewById(R.id.image_head);
				holder.image_v = (ImageView) convertView.findViewById(R.id.image_v);
				holder.frame_voice = (FrameLayout)convertView.findViewById(R.id.frame_voice);
				holder.frame_head = (FrameLayout)convertView.findViewById(R.id.frame_head);
				holder.txt_voice = (TextView) convertView.findViewById(R.id.txt_voice);
				holder.voice_bg = (ImageView) convertView.findViewById(R.id.voice_bg);
				holder.get_voice = (ProgressBar)convertView.findViewById(R.id.get_voice);
				holder.image_follow = (RoundImageView) convertView.findViewById(R.id.image_follow);
				holder.Top = (RelativeLayout) convertView.findViewById(R.id.top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder_my) convertView.getTag();

			}
			
             
            holder.txt_name.setText(""+mListComment.get(position).getUserName());
            holder.txt_time.setText(""+mListComment.get(position).getCommentTime());
            
            // The constant is compared first, so a null certification value hides the badge. Only
            // "1" shows it.
            if("1".equals(mListComment.get(position).getIsCertification()))
            {
            	holder.image_v.setVisibility(View.VISIBLE);
            }
            else
            {
            	holder.image_v.setVisibility(View.GONE);
            }
            
            
            //判断是语音
            {
            	
               // A non-empty voice file means the row shows the clip length and a playback frame
               // instead of text.
               if(mListComment.get(position).getVoiceFile() != null
            		&& mListComment.get(position).getVoiceFile().length() != 0)
               {
       	        
            	   holder.txt_voice.setText(""+mListComment.get(position).getVoiceFileLen());
            	   holder.txt_data.setVisibility(View.GONE);
            	   holder.frame_voice.setVisibility(View.VISIBLE);
            	   // The listener gets myHandler and the row's progress bar and background, so
            	   // playback can update this row and send codes back.
            	   holder.frame_voice.setOnClickListener(new VoicePlayClickListener(myHandler,
				   holder.get_voice, holder.voice_bg,NewCommentActivity.this,
				   mListComment.get(position).getVoiceFile()));
            	   
       	        
               }
               else
               {
            	   // Hides the progress bar and the voice frame, which a recycled voice row may
            	   // have left visible.
            	   holder.get_voice.setVisibility(View.GONE);
                   holder.frame_voice.setVisibility(View.GONE);
                   holder.txt_data.setVisibility(View.VISIBLE);
                   
                   // Replies to another comment get a prefix naming the parent author, split into
                   // three styled spans.
                   if (!FileUtils.isNULL(mListComment.get(position).getParentCommentUserName())) {
       					String Comment = "";
       					String ParentName = "";
       					Comment = ""
       							+ mListComment.get(position).getParentCommentUserName();
       					ParentName = Comment;
       					// The layout is a two-character prefix, then "@", the name and ":", then
       					// the comment. For example, the name "Ann" with the comment "hi" gives 10
       					// characters, with "@Ann:" at indices 2 to 6.
       					Comment = "回复@"
       							+ mListComment.get(position).getParentCommentUserName()
       							+ ":";
       							Comment += mListComment.get(position).getComment();
       					SpannableString styledText = new SpannableString(Comment + "");
       					// Styles the first two characters, which are the prefix before the "@".
       					styledText.setSpan(new TextAppearanceSpan(NewCommentActivity.this,
       							R.style.style1), 0, 2,
       							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       					// Ends at the name length plus 4: two prefix characters, "@", the name and
       					// ":". For "Ann" this covers indices 2 to 6.
       					styledText.setSpan(new TextAppearanceSpan(NewCommentActivity.this,
       							R.style.styleback), 2, ParentName.length()+4,
       							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       					// Styles everything after the colon, which is the comment itself, through
       					// to the end of the text.
       					styledText.setSpan(new TextAppearanceSpan(NewCommentActivity.this,
       							R.style.style1), ParentName.length()+4, styledText.length(),
       							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                       	holder.txt_data.setText(styledText, TextView.BufferType.SPANNABLE);
       				}
       				else
       				{

       					// Plain comments are set without spans. A recycled row's earlier styled
       					// text is replaced.
       					holder.txt_data.setText(mListComment.get(position).getComment());
       				}
               }
            }
            
           
             holder.image_head.setRectAdius(100);
          	// Both images load from DensityUtil.IMAGE_URL plus the item's path. The avatar uses
          	// the rounded options, and the cover uses the loader's default options.
          	ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListComment.get(position).getPhoto(), holder.image_head,options);
          	ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListComment.get(position).getCoverPicture(), holder.image_follow);
            
            // The click reads the item at the position bound here when it fires, rather than a
            // user ID stored earlier.
            holder.frame_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("UserID", ""+mListComment.get(fposition).getUserID());
					intent.setClass(NewCommentActivity.this, UserMainActivity.class);
					startActivity(intent);
				}
			});
            
            // Binds the row position for the dialog. The position is read again on every bind, so
            // recycled rows report their current item.
            holder.Top.setOnClickListener(new OnClickReport(position));

			return convertView;

		}
}
    
    /**
     * Posts fixed DataType and MsgType values of 2. Both handlers are empty, so neither the count
     * nor an error changes the screen.
     */
    private void GetUnreadPraiseCount() {
		RequestParams params = new RequestParams();
		params.put("DataType", "2");
		params.put("MsgType", "2");
		HttpUtil.post_http(application, "GetUnreadPraiseCount", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}
    
}
