/*
 * Searches either users or plot entries as the user types, depending on the "isUser" extra, and
 * shows the results in one ListView that has a separate adapter for each mode. Each text change or
 * tap on find posts a request through HttpUtil. Every success reply is routed through getResult
 * with a type code, which decides whether a shared list is rebuilt or one row's flag is changed.
 * Row listeners store the target row index and view before sending, so the later reply can update
 * that row. Audio preview shares one MediaPlayer and the posPlay, before_index and position fields
 * across all rows; a file missing from the voice folder is downloaded there first. Picking a plot
 * returns it to the caller with result code 10, either directly or after MusicPlayActivity reports
 * code 10.
 */
package com.velvolix.casting.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.data.GetPlotData;
import com.velvolix.casting.data.SearchUserData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.MusicPlayActivity;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查找用户
public class FindActivity extends BaseActivity {

	EditText edit_find;
	TextView find;
	BaseApplication application;
	/**
	 * Selects the mode. onCreate overwrites it from the intent before choosing an adapter, and
	 * every listener reads it at event time, so they all see the intent's value.
	 */
	boolean isUser = true;
	ListView list_main;
	ListAdapter adapter; 
	
	/**
	 * Rows of the current user search. A type 1 reply replaces the whole list, and ListAdapter
	 * reads it directly.
	 */
	List<SearchUserData> mListSearchUserData = new ArrayList<SearchUserData>();
	
	/**
	 * Row whose follow status a type 2 reply will overwrite; each follow-icon tap sets it.
	 */
	int PosIndex = 0;
	/**
	 * Plot row that played before the current one, or -1 when there is none; its play flag is
	 * cleared when another row starts.
	 */
	int before_index = -1;
	
	private DisplayImageOptions options;
    
    @Override
    protected void onDestroy() {
    	// Releasing frees the native player. Setting the field to null makes PlayVoice return
    	// early when a download finishes after the screen is gone.
    	if (player != null) {
        	player.release();
        	player = null;
        }
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	// Stops only if audio is running; the play flags and saved position are left as they are.
    	if (player != null && player.isPlaying()) {
    		player.stop();
    	}
    	super.onPause();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find);
		
		application = (BaseApplication) getApplicationContext();
		// A missing URI or a failed load both show the default avatar. Images are cached in memory
		// and on disc.
		this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.casting_img_default_avatar).showImageOnFail(R.drawable.casting_img_default_avatar)
	    		 .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		
		
		TextView cancel= (TextView) findViewById(R.id.cancel);
		
		// A single player is shared by every plot row. It exists before any row can be tapped.
		player = new MediaPlayer(); 
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFastClick debounces repeated taps; only a tap that passes closes the screen.
				if (!CommonUtils.isFastClick()){
					finish();
				}
			}
		});
		
		 find= (TextView) findViewById(R.id.find);
		find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastClick()){
					// An empty query shows a prompt that fits the mode and sends no request.
					if (edit_find.getText().toString() == null || edit_find.getText().toString().length() == 0) {
						if (isUser)
							Toast.makeText(FindActivity.this, "请输入Casting用户(昵称)！",Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(FindActivity.this, "请输入桥段名称！",Toast.LENGTH_SHORT).show();
						return ;
					}
					if (isUser)
						SearchUser();
					else 
						getPlot(edit_find.getText().toString());
					
				}
			}
		});
		Intent intent = getIntent();
		// The find listener above was attached before this assignment, but it reads isUser only
		// when clicked, so it uses this value.
		isUser = intent.getBooleanExtra("isUser", true);
		edit_find = (EditText) findViewById(R.id.edit_find);
		edit_find.setFocusable(true);
		edit_find.setFocusableInTouchMode(true);
		// Focus is requested here so the soft keyboard shown in onWindowFocusChanged attaches to
		// this field.
		edit_find.requestFocus();
		if (!isUser)
			edit_find.setHint("输入题目,台词");
		
		list_main = (ListView) findViewById(R.id.list_main);
		// Only the active mode's adapter is created; the other adapter field stays null.
		if (isUser){
			adapter = new ListAdapter(this);
			list_main.setAdapter(adapter);
		} else {
			adapter_plot = new ListPlotAdapter(this);
			list_main.setAdapter(adapter_plot);
		}
		list_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!CommonUtils.isFastClick()){
					// User mode indexes by position (arg2). Plot mode indexes by id (arg3), which
					// ListPlotAdapter.getItemId makes equal to the position, so both pick the
					// tapped row.
					if (isUser){
						Intent intent = new Intent();
						intent.putExtra("UserID", mListSearchUserData.get(arg2).getUserID());
						intent.setClass(FindActivity.this, UserMainActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						String PlotID = mListVoiceSrc.get((int) arg3).getID();
			        	intent.putExtra("PlotID", PlotID);
			        	intent.putExtra("VoiceFile", mListVoiceSrc.get((int) arg3).getVoiceFile());
			        	intent.putExtra("SrcFile", mListVoiceSrc.get((int) arg3).getSrcFile());
			        	intent.putExtra("IsCollect", mListVoiceSrc.get((int) arg3).getIsCollect());
			        	intent.putExtra("PlotTitle", mListVoiceSrc.get((int) arg3).getTitle());
			        	intent.putExtra("Action", "Voice");
			        	
			        	intent.setClass(FindActivity.this, MusicPlayActivity.class);
			        	// Request code 13 is matched in onActivityResult.
			        	startActivityForResult(intent, 13);
					}
				}
			}
			
		});
		
		edit_find.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires one request per keystroke, and each reply replaces the list, so the shown
				// list is whichever reply arrives last. SearchUser ignores empty text, but getPlot
				// is sent even with an empty title.
				if (isUser)
					SearchUser();
				else 
					getPlot(edit_find.getText().toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When MusicPlayActivity reports 10, the same data is passed on to this screen's caller
		// with code 10, and this screen closes.
		if (requestCode == 13 && resultCode == 10) {
			setResult(10, data);
			finish();
		}
	}
	
	/**
	 * The shown code only ever assigns false, so the keyboard timer is scheduled every time the
	 * window gains focus.
	 */
	boolean isFirst = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isFirst){
			// Shows the keyboard for edit_find after a 118 ms delay, from the Timer's background
			// thread.
			Timer timer = new Timer();      
	        timer.schedule(new TimerTask() {      
	            @Override        
	            public void run() {      
	                InputMethodManager inputManager =   
	                    (InputMethodManager)edit_find.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);      
	                 inputManager.showSoftInput(edit_find, 0);      
	            }      
	        },  
	            118);  
		}
	}
	
	/**
	 * Binds mListSearchUserData rows; each row's item id is its position.
	 */
	public class ListAdapter extends BaseAdapter {
		public ListAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private Context mContext;
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return mListSearchUserData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListSearchUserData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row and caches its child views in a ViewHolder tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_user, null);

				viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				viewHolder.txt_data = (TextView) convertView.findViewById(R.id.txt_userdata);
				viewHolder.image_head = (RoundImageView) convertView.findViewById(R.id.image_head);
				viewHolder.image_v = (ImageView) convertView.findViewById(R.id.image_v);
				viewHolder.image_follow = (ImageView) convertView.findViewById(R.id.image_follow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.image_head.setScaleType(ImageView.ScaleType.CENTER_CROP);  
			viewHolder.image_head.setRectAdius(100); 
			
			// The default avatar is set explicitly, so a recycled row does not keep a previous
			// user's photo.
			if (mListSearchUserData.get(position).getPhoto() != null && mListSearchUserData.get(position).getPhoto().length() != 0){
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL+mListSearchUserData.get(position).getPhoto(), viewHolder.image_head, options);
			}
			else{
				viewHolder.image_head.setImageResource(R.drawable.casting_img_default_avatar);
			}
			
			// The badge shows for any non-empty value other than "0"; null, empty and "0" hide it.
			if (mListSearchUserData.get(position).getIsCertification() != null && mListSearchUserData.get(position).getIsCertification().length() != 0){
				if (mListSearchUserData.get(position).getIsCertification().equals("0"))
					viewHolder.image_v.setVisibility(View.GONE);
				else
					viewHolder.image_v.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.image_v.setVisibility(View.GONE);
			}
			
			if (mListSearchUserData.get(position).getUserName() != null && mListSearchUserData.get(position).getUserName().length() != 0)
				viewHolder.txt_name.setText(""+mListSearchUserData.get(position).getUserName());
			else
				viewHolder.txt_name.setText("");
			
			// The detail line is shown only when certification instructions are non-empty, and is
			// hidden otherwise.
			if (mListSearchUserData.get(position).getCertificationInstructions() != null && mListSearchUserData.get(position).getCertificationInstructions().length() != 0) {
				viewHolder.txt_data.setVisibility(View.VISIBLE);
				viewHolder.txt_data.setText(""+mListSearchUserData.get(position).getCertificationInstructions());
			} else
				viewHolder.txt_data.setVisibility(View.GONE);
			
			// Maps status to an icon: null, empty or "0" gives follow, "1" gives followed1, "2"
			// gives followed2. Any other value leaves whatever icon the recycled view already had.
			if (mListSearchUserData.get(position).getFocusStatu() == null || mListSearchUserData.get(position).getFocusStatu().length() == 0)
				viewHolder.image_follow.setImageResource(R.drawable.video_icon_follow);
			else if (mListSearchUserData.get(position).getFocusStatu().equals("1")){
				viewHolder.image_follow.setImageResource(R.drawable.video_icon_followed1);
				
				
			} else if (mListSearchUserData.get(position).getFocusStatu().equals("2")){
				viewHolder.image_follow.setImageResource(R.drawable.video_icon_followed2);
			} else if (mListSearchUserData.get(position).getFocusStatu().equals("0")){
				viewHolder.image_follow.setImageResource(R.drawable.video_icon_follow);
			}
			
			// A new listener is made on every bind and captures this position, so a recycled view
			// acts on the row it now shows.
			viewHolder.image_follow.setOnClickListener(new onClickImage(viewHolder.image_follow, position));
			
			return convertView;
		}
		
		/**
		 * Holds the row position captured when getView bound the row.
		 */
		class onClickImage implements View.OnClickListener {
			ImageView view;
			int Position;
			
			onClickImage(ImageView view, int position){
				this.view = view;
				this.Position = position;
			}
			
			@Override
			public void onClick(View arg0) {
				// PosIndex records which row the follow reply in getResult type 2 will update. A
				// status of "0", or none (shown as followable), sends DataType "0" at once. Statuses
				// "1" and "2" both ask for confirmation first and then send DataType "1". Any other
				// status does nothing.
				PosIndex = Position;
				if (mListSearchUserData.get(Position).getFocusStatu() == null || mListSearchUserData.get(Position).getFocusStatu().equals("0")){
					SetUserFocus(""+mListSearchUserData.get(Position).getUserID(), "0");
				} else if (mListSearchUserData.get(Position).getFocusStatu().equals("1")){
					// The unfollow request is sent only from the dialog's ShowTips callback, so
					// closing the dialog another way changes nothing.
					Dialog_Tips mDialog_Tips = new Dialog_Tips(FindActivity.this, R.style.MyDialog2, 5, new Dialog_Tips.ITips() {
						@Override
						public void ShowTips() {
							SetUserFocus(""+mListSearchUserData.get(Position).getUserID(), "1");
						}
					});
					mDialog_Tips.show();
				}else if (mListSearchUserData.get(Position).getFocusStatu().equals("2")){
					Dialog_Tips mDialog_Tips = new Dialog_Tips(FindActivity.this, R.style.MyDialog2, 5, new Dialog_Tips.ITips() {
						@Override
						public void ShowTips() {
							SetUserFocus(""+mListSearchUserData.get(Position).getUserID(), "1");
						}
					});
					mDialog_Tips.show();
				}
			}
		}

		class ViewHolder {
			public RoundImageView image_head;
			public ImageView image_follow;
			public TextView txt_name;
			public TextView txt_data;
			public ImageView image_v;
		}
	}
	
	private void SearchPlot(){
		RequestParams params=new RequestParams();
		edit_find.getText().toString();
		params.put("UserName", ""+edit_find.getText().toString());
		params.put("PageIndex", "1");
		params.put("PageSize", "20");
		HttpUtil.post_http(application, "SearchUser", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] header, byte[] content, Throwable error) {
				if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
					Toast.makeText(FindActivity.this,
							"哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] header, byte[] content) {
				Log.v("resTra", "onSuccess rec = "+new String(content));
				getResult(new String(content), 1);
			}
		});
	}
	
	//获取搜索用户数据
	private void SearchUser(){
		// An empty query returns before any request, so clearing the box leaves the previous
		// results on screen.
		if (edit_find.getText().toString() == null || edit_find.getText().toString().length() == 0) {
			return ;
		}
		RequestParams params=new RequestParams();
		String str_PersonnelName = edit_find.getText().toString();
		params.put("UserName", ""+edit_find.getText().toString());
		params.put("PageIndex", "1");
		// Asks for page 1 with a page size of 100; no later page is requested.
		params.put("PageSize", "100");
		HttpUtil.post_http(application, "SearchUser", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] header, byte[] content, Throwable error) {
				// The toast appears only when the network check reports no connection; any other
				// failure is silent.
				if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
					Toast.makeText(FindActivity.this,
							"哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] header, byte[] content) {
				Log.v("resTra", "onSuccess rec = "+new String(content));
				getResult(new String(content), 1);
			}
		});
	}
	
	/*
	 * type: 1 用户列表, 2 关注状态, 3 桥段列表, 6 收藏, 7 取消收藏
	 */
	private void getResult(String rec, int type) {
		// Only Result "0" changes state; "-1" and any other value just log the Message. A
		// JSONException from bad JSON or a missing key is printed. Because Message is read after
		// the update, a reply without it still applies its change.
		try {
			JSONObject jsonObject = new JSONObject(rec);
			if (jsonObject.getString("Result").equals("0")) {
				if (type == 1){
					String data = jsonObject.getString("Info");
					JSONArray json = new JSONArray(data);
					// The list is cleared before filling, so each reply replaces it. An empty
					// array leaves the list empty and shows a toast.
					mListSearchUserData.clear();
					if (json.length() > 0){
						for (int i=0; i<json.length(); i++){
							String jsondata = json.getString(i);
							Gson gson = new Gson();
							SearchUserData mSearchUserData=gson.fromJson(jsondata, SearchUserData.class);
							mListSearchUserData.add(mSearchUserData);
						}
					} else {
						L.toast_L(this, "目前这个用户~");
					}
					adapter.notifyDataSetChanged();
					
				} else if (type == 2) {
					String data = jsonObject.getString("Info");
					JSONObject jouser = new JSONObject(data);
					String GetFocusStatu = jouser.getString("FocusStatu");
					
					// Only "0", "1" and "2" are copied to the row at PosIndex; any other value
					// leaves the row unchanged.
					if (GetFocusStatu.equals("0"))
						mListSearchUserData.get(PosIndex).setFocusStatu("0");
					else if (GetFocusStatu.equals("1"))
						mListSearchUserData.get(PosIndex).setFocusStatu("1");
					else if (GetFocusStatu.equals("2"))
						mListSearchUserData.get(PosIndex).setFocusStatu("2");
					
					adapter.notifyDataSetChanged();
				} else if (type == 6) {
					// A favorite succeeded: the stored icon view shows liked, and the row at
					// PosIndex_plot gets IsCollect "1". Type 7 below does the reverse with "0".
					if (view_conlection != null)
    					view_conlection.setImageResource(R.drawable.video_voice_icon_liked2);
					L.v("flag == 2");
					mListVoiceSrc.get(PosIndex_plot).setIsCollect("1");
				} else if (type == 7){
					if (view_conlection != null)
						view_conlection.setImageResource(R.drawable.video_voice_icon_like2);
					L.v("flag == 3");
					mListVoiceSrc.get(PosIndex_plot).setIsCollect("0");
				} else if (type == 3){
					// The list is cleared first. An empty Info string shows an empty list and
					// returns before the Message log.
					mListVoiceSrc.clear();
					String data = jsonObject.getString("Info");
					if (data == null || data.length() == 0){
						adapter_plot.notifyDataSetChanged();
						return ;
					}
					JSONArray json = new JSONArray(data);
					for (int i=0; i<json.length(); i++){
						String jsondata = json.getString(i);
						Gson gson = new Gson();
						GetPlotData mPlotData=gson.fromJson(jsondata, GetPlotData.class);
						mListVoiceSrc.add(mPlotData);
					}
					if (json.length() == 0){
						L.toast_L(this, "没有相关桥段~");
					}
					
					// Old row indexes no longer match the new list, so the play state is reset.
					// With position 0, the next play tap loads the file instead of resuming.
					before_index = -1;
					posPlay = -1;
					position = 0;
					
					adapter_plot.notifyDataSetChanged();
				}
			} else if (jsonObject.getString("Result").equals("-1")) {
			}
			L.v("Message = "+jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//设置关注
	public void SetUserFocus(String userID, String DataType) {
		// Both values are sent as strings. DataType "0" follows and "1" unfollows, as chosen in
		// onClickImage; the reply is handled as type 2.
		RequestParams params = new RequestParams();
        params.put("ID", ""+userID);
        params.put("DataType", ""+DataType);
        
        HttpUtil.post_http(application, "SetUserFocus", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] header, byte[] content) {
            	if (content!=null)
                	Log.v("resTra", "rec = "+new String(content));
                getResult(new String(content), 2);
            }

			@Override
			public void onFailure(int arg0, Header[] header,
					byte[] content, Throwable error) {
				if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
					Toast.makeText(FindActivity.this,
							"哎呀，网络好像不给力，请重试", Toast.LENGTH_SHORT).show();
				}
				if (content!=null)
                	Log.v("resTra", "rec = "+new String(content));
			}

        });
	}
	

	/**
	 * Binds mListVoiceSrc rows. Each row has three tap targets: play or pause, favorite, and
	 * choose.
	 */
	public class ListPlotAdapter extends BaseAdapter {
		boolean isPlayed = false;

		public ListPlotAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private Context mContext;
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			return mListVoiceSrc.size();
		}

		@Override
		public Object getItem(int position) {
			return mListVoiceSrc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_voicesrc, null);

				viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				viewHolder.txt_data = (TextView) convertView.findViewById(R.id.txt_userdata);
				viewHolder.image_play = (ImageView) convertView.findViewById(R.id.image_head);
				viewHolder.image_like = (ImageView) convertView.findViewById(R.id.image_follow);
				viewHolder.image_video = (ImageView) convertView.findViewById(R.id.image_follow_end);
				
				viewHolder.Top = (RelativeLayout) convertView.findViewById(R.id.top);
				
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.txt_name.setText(""+mListVoiceSrc.get(position).getTitle());
			viewHolder.txt_data.setText(""+mListVoiceSrc.get(position).getDetail());
			
			// IsCollect "0" shows the empty like icon; any other value shows liked.
			if (mListVoiceSrc.get(position).getIsCollect().equals("0"))
				viewHolder.image_like.setImageResource(R.drawable.video_voice_icon_like2);
			else
				viewHolder.image_like.setImageResource(R.drawable.video_voice_icon_liked2);
			
			// The icon follows the row's isPlay flag, so after notifyDataSetChanged only the
			// playing row shows pause.
			if (mListVoiceSrc.get(position).isPlay()){
				viewHolder.image_play.setImageResource(R.drawable.video_voice_icon_pause);
			} else {
				viewHolder.image_play.setImageResource(R.drawable.video_voice_icon_play);
			}
			
			viewHolder.image_play.setOnClickListener(new onClickImagePlay(viewHolder.image_play, position));
			viewHolder.image_like.setOnClickListener(new onClickImageLike(viewHolder.image_like, position));
			viewHolder.image_video.setOnClickListener(new onClickImageVideo(viewHolder.image_video, position));
			
			return convertView;
		}
		
		class onClickImagePlay implements View.OnClickListener {
			ImageView view;
			int Pos;
			
			onClickImagePlay(ImageView view, int Pos){
				this.view = view;
				this.Pos = Pos;
			}
			
			@Override
			public void onClick(View arg0) {
				
				// Example: with nothing played yet, tapping row 2 sets posPlay to 2 and, as the
				// row is not playing and position is 0, shows the loading animation and calls
				// getVoice. Tapping row 2 again pauses and saves the offset in position. A third
				// tap resumes with player.start(). If row 5 is tapped while row 2 plays,
				// before_index becomes 2, posPlay becomes 5, position resets to 0, row 2's icon
				// and flag are cleared, and row 5 loads from the start.
				if (posPlay == -1){
					posPlay = Pos;
				} else {
					if (posPlay != Pos){
						L.v("Pos = "+Pos);
						before_index = posPlay;
						posPlay = Pos;
						
						position = 0;
						// view_play still refers to the previous row's icon here; it is reassigned
						// below, after this reset.
						view_play.setImageResource(R.drawable.video_voice_icon_play);
						isPlayed = true;
					}
				}
				if (!mListVoiceSrc.get(Pos).isPlay()){
					L.v("before_index = "+before_index);
					if (before_index != -1)
						mListVoiceSrc.get(before_index).setPlay(false);
					
					mListVoiceSrc.get(Pos).setPlay(true);
					view_play = view;
					isPlayed = true;
					if (position == 0){
						view.setImageResource(R.drawable.mp3_loading_pb);
						view.startAnimation(hyperspaceJumpAnimation);
						getVoice(mListVoiceSrc.get(Pos).getVoiceFile(), view);
					} else {
						view.setImageResource(R.drawable.video_voice_icon_pause);
						player.start();
					}
				} else {
					mListVoiceSrc.get(Pos).setPlay(false);
					view_play = view;
					isPlayed = false;
					// The offset is saved only if audio is actually running. If the file is still
					// downloading, position stays 0, so the next tap loads again.
					if( player.isPlaying() ){//isPlaying()方法接口监测是否音乐正在工作
						player.pause();//pause()方法接口实现暂停播放音乐的功能
						position = player.getCurrentPosition();
					}
					view.setImageResource(R.drawable.video_voice_icon_play);
				}
			}
		}
		
		/**
		 * Returns this plot straight to the caller with code 10, including its cover picture,
		 * without opening MusicPlayActivity.
		 */
		class onClickImageVideo implements View.OnClickListener {
			ImageView view;
			int Pos;
			
			onClickImageVideo(ImageView view, int Pos){
				this.view = view;
				this.Pos = Pos;
			}
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("PlotID", mListVoiceSrc.get(Pos).getID());
	        	intent.putExtra("VoiceFile", mListVoiceSrc.get(Pos).getVoiceFile());
	        	intent.putExtra("SrcFile", mListVoiceSrc.get(Pos).getSrcFile());
	        	intent.putExtra("CoverPicture", mListVoiceSrc.get(Pos).getCoverPicture());
	        	intent.putExtra("PlotTitle", mListVoiceSrc.get(Pos).getTitle());
	        	
	        	FindActivity.this.setResult(10, intent);
	        	
	        	FindActivity.this.finish();
			}
		}
		
		
		class onClickImageLike implements View.OnClickListener {
			ImageView view;
			int Pos;
			onClickImageLike(ImageView view, int Pos){
				this.view = view;
				this.Pos = Pos;
			}
			
			@Override
			public void onClick(View arg0) {
				// While getIsFirstLogin is true, the login dialog opens and no request is sent.
				if (application.getIsFirstLogin()){
					Intent intent=new Intent();
					intent.setClass(FindActivity.this, Login_Dialog.class);
					startActivity(intent);
				} else {
					// The view and row are stored for the reply. IsCollect "0" sends DataType "1"
					// (reply type 6); anything else sends "2" (reply type 7).
					view_conlection = view;
					PosIndex_plot = Pos;
					if (mListVoiceSrc.get(Pos).getIsCollect().equals("0"))
						SetPlotFavorite(mListVoiceSrc.get(Pos).getID(), "1");
					else
						SetPlotFavorite(mListVoiceSrc.get(Pos).getID(), "2");
				}
			}
			
		}

		class ViewHolder {
			public ImageView image_play;
			public ImageView image_like;
			public ImageView image_video;
			public TextView txt_name;
			public TextView txt_data;
			public RelativeLayout Top;
		}
	}
	
	/**
	 * Null in user mode, and used only in plot mode.
	 */
	ListPlotAdapter adapter_plot;
	Animation hyperspaceJumpAnimation;
	/**
	 * Rows of the current plot search. A type 3 reply replaces the whole list, and ListPlotAdapter
	 * and the play state index into it.
	 */
	private List<GetPlotData> mListVoiceSrc = new ArrayList<GetPlotData>();
	/**
	 * Row whose favorite flag a type 6 or 7 reply updates.
	 */
	private int PosIndex_plot = 0;
	
	//获取桥段列表数据
	private void getPlot(String Title){
		// Requests page 1 with a page size of 200. The title may be empty, since the text watcher
		// calls this for any change. Failures are ignored and the list stays as it was.
		RequestParams params=new RequestParams();
		params.put("Title", Title);
		params.put("PageIndex", "1");
		params.put("PageSize", "200");
		
		HttpUtil.post_http(application, "GetPlot", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] header, byte[] content) {
				L.v("rec = "+new String(content));
				getResult(new String(content), 3);
			}
			
			@Override
			public void onFailure(int arg0, Header[] header, byte[] content,
					Throwable error) {
				
			}
		});
	}

	
	/**
	 * 收藏取消
	 */
	private void SetPlotFavorite(String ID, final String DataType) {
		// The network is checked before sending, and nothing is sent when offline. DataType is
		// final so the callback can pick reply type 6 or 7. Request failures are silent.
		if (!CommonUtils.isNetWorkConnected(FindActivity.this)) {
			Toast.makeText(FindActivity.this,
					"哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
        params.put("ID", ID);
        params.put("DataType", DataType);
        
        HttpUtil.post_http(application, "SetPlotFavorite", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] header, byte[] content) {
            	Log.v("resTra", "rec = "+new String(content));
            	if (DataType.equals("1"))
            		getResult(new String(content), 6);
            	else if (DataType.equals("2"))
            		getResult(new String(content), 7);
            }

			@Override
			public void onFailure(int arg0, Header[] header, byte[] content,
					Throwable error) {
			}

        });
	}
	
	private MediaPlayer player;
	/**
	 * Index of the row that owns the player, or -1 when none does.
	 */
	private int posPlay = -1;
    /**
     * Offset in milliseconds where playback was paused; 0 means the next play tap loads the file
     * from the start.
     */
    private int position = 0;
	ImageView view_play = null;
	ImageView view_conlection = null;
	private void PlayVoice(String MusciName) {
		// reset returns the player to the idle state, which setDataSource requires, including
		// after onPause has stopped it. prepare runs synchronously, which is acceptable for a
		// local file. Errors are only printed, and the row keeps its pause icon. A download that
		// ends after onDestroy finds no player and plays nothing.
		if (player == null)
			return;
		player.reset();  
        try { 
        	// Uses the same folder-plus-name path under which getVoice checks for and saves the
        	// file.
        	String file = BaseApplication.VOICE_PATH+"/"+MusciName;
        	player.setDataSource(file);  
        	player.prepare();// 准备  
        	player.start();// 播放  
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (IllegalStateException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }
	}
	
	/**
	 * Canonical paths resolve ".." segments and links before comparing. The trailing separator
	 * keeps a sibling folder from matching: a base of /x/voice must not accept /x/voice2/a. If
	 * paths cannot be resolved, the method returns false.
	 */
	private boolean isInVoiceFolder(File f) {
		try {
			String base = new File(BaseApplication.VOICE_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * A null name, or one that resolves outside the voice folder, only resets the icon. A file
	 * already on disk plays at once. Otherwise the file is downloaded from IMAGEPUBLIC_URL plus
	 * the name, saved, and then played.
	 */
	private  void getVoice(final String FileName, final ImageView view) {
        final String file = FileName;
        if (file == null || !isInVoiceFolder(new File(BaseApplication.VOICE_PATH, file))) {
        	view.clearAnimation();
        	view.setImageResource(R.drawable.video_voice_icon_play);
        	return;
        }
        if (FileUtils.isFileExists(BaseApplication.VOICE_PATH + "/"+ file)) {
        	view.clearAnimation();
        	view.setImageResource(R.drawable.video_voice_icon_pause);
        	// Redraws the rows from their isPlay flags, so the playing row shows pause.
        	adapter_plot.notifyDataSetChanged();
        	PlayVoice(file);
		} else{
			L.v("file = "+file);
			
			// BinaryHttpResponseHandler matches these patterns as regular expressions against the
			// Content-Type, so ".*" accepts any type.
			String[] allowedTypes = new String[] { ".*" };
			Log.v("resTra", "onSuccess"+ DensityUtil.IMAGEPUBLIC_URL + file);
			HttpUtil.get(DensityUtil.IMAGEPUBLIC_URL + file,
					new BinaryHttpResponseHandler(allowedTypes) {

						@Override
						public void onSuccess(int arg0, Header[] header, byte[] content) {
							Log.v("resTra", "get update = " + arg0);
							if (arg0 == 200) {
								// The file is saved under the same name in the voice folder, so
								// the next tap finds it with isFileExists. PlayVoice runs even if
								// this write threw.
								File outputFile = new File(BaseApplication.VOICE_PATH,file);
								FileOutputStream oStream;
								try {
									oStream = new FileOutputStream(outputFile);
									oStream.write(content);
									oStream.flush();
									oStream.close();
								} catch (Exception e) {
									e.printStackTrace();
									Log.i("resTra erroe", e.toString());
								}
								view.clearAnimation();
	                        	view.setImageResource(R.drawable.video_voice_icon_pause);
	                        	adapter_plot.notifyDataSetChanged();
	                        	PlayVoice(file);
							} else {
								view.clearAnimation();
	                        	// A success reply with a status other than 200 hides the play icon
	                        	// and shows an error toast.
	                        	view.setVisibility(View.GONE);
								L.toast_L(FindActivity.this, "下载声音文件错误,请联系管理员");
								view.setImageResource(R.drawable.video_voice_icon_play);
							}
						}
						
						@Override
						public void onFailure(int arg0, Header[] header, byte[] content,
								Throwable error) {
							// Only the status is logged; the icon is reset so the row can be
							// tapped again.
							Log.v("resTra error", "arg0 = "+arg0);
							view.clearAnimation();
                        	view.setImageResource(R.drawable.video_voice_icon_play);
						}
					});
		}


    }
}
