/*
 * Shows a server-supplied list of hot plots and lets the user preview each plot's voice clip
 * inline, toggle it as a favorite, or open it or send it back to the hosting activity.
 * getChildPlot posts a list request, and getResult parses the JSON reply into mListVoiceSrc, which
 * the inner ListAdapter renders. getResult is reused with flags 2 and 3 to apply a favorite reply
 * to the row held in PosIndex and view_conlection. All rows share one MediaPlayer, tracked through
 * posPlay, view_play, position and isPlayed, and getVoice caches a clip under VOICE_PATH before
 * PlayVoice plays it from disk.
 */
package com.velvolix.casting.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.GetPlotData;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.MusicPlayActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSrcFragment extends Fragment{

	private BaseApplication application;

	/**
	 * Rows shown by the adapter, replaced on each successful list fetch; the adapter and every
	 * click listener index into it by row position.
	 */
	List<GetPlotData> mListVoiceSrc = new ArrayList<GetPlotData>();

	/**
	 * One player shared by all rows, created in onCreateView and released in onDestroy.
	 */
	private MediaPlayer player;
	private LinearLayout load_layout;

	ListView listView_voicesrc;

	ListAdapter adapter;
	/**
	 * Play icon of the row most recently started or paused; the completion listener and hiding the
	 * fragment reset it to the play icon.
	 */
	ImageView view_play = null;
	/**
	 * Like icon of the row whose favorite request is in flight; getResult swaps its image when the
	 * reply arrives.
	 */
	ImageView view_conlection = null;
	Animation hyperspaceJumpAnimation;
	/**
	 * Offset in milliseconds saved on pause from getCurrentPosition; 0 means the next tap on the
	 * same row loads the clip again instead of resuming.
	 */
	private int position = 0;
	
	/**
	 * Row index that a pending favorite reply applies to.
	 */
	private int PosIndex = 0;
	
	/**
	 * Row whose clip is current; -1 until the first play tap.
	 */
	private int posPlay = -1;
	
	/**
	 * Set in onCreate so setUserVisibleHint does nothing until application has been assigned.
	 */
	protected boolean isCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.hotvoicesrcfragment, container, false);
		
		listView_voicesrc = (ListView) rootView.findViewById(R.id.listView_voicesrc);
		load_layout = (LinearLayout) rootView.findViewById(R.id.load_layout);

		adapter = new ListAdapter(getActivity());
		listView_voicesrc.setAdapter(adapter);
		player = new MediaPlayer();
		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.loading_animation);

		// When a clip ends, the current row goes back to the play icon and the offset is cleared,
		// so the next tap reloads the clip.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){ 
			@Override 
			public void onCompletion(MediaPlayer mediaPlayer){ 
				if(view_play != null){
					view_play.clearAnimation();
					view_play.setImageResource(R.drawable.video_voice_icon_play);
					position = 0;
				}
			   
			} 
		});  
		
		// Tapping a row outside its icons opens the player screen for that plot with request code
		// 12, whose reply onActivityResult handles.
		listView_voicesrc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				String PlotID = mListVoiceSrc.get(position).getID();
				intent.putExtra("PlotID", PlotID);
				intent.putExtra("VoiceFile", mListVoiceSrc.get(position).getVoiceFile());
				intent.putExtra("SrcFile", mListVoiceSrc.get(position).getSrcFile());
				intent.putExtra("IsCollect", mListVoiceSrc.get(position).getIsCollect());
				
				intent.putExtra("PlotTitle", mListVoiceSrc.get(position).getTitle());
				intent.putExtra("CoverPicture", mListVoiceSrc.get(position).getCoverPicture());
				intent.putExtra("Action", "Voice");
				intent.setClass(getActivity(), MusicPlayActivity.class);
				startActivityForResult(intent, 12);
			}
		});

		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.v("onActivityResult = "+requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from request 12 is passed on: the plot fields are copied into result
		// code 11 for the host activity, which is then finished. onClickImageVideo sends the same
		// result directly.
		if(requestCode == 12 && resultCode == 10){
			Intent intent = new Intent();
			intent.putExtra("PlotID", data.getStringExtra("PlotID"));
			intent.putExtra("VoiceFile", data.getStringExtra("VoiceFile"));
			intent.putExtra("SrcFile", data.getStringExtra("SrcFile"));
			intent.putExtra("PlotTitle", data.getStringExtra("PlotTitle"));
			intent.putExtra("CoverPicture", data.getStringExtra("CoverPicture"));
			getActivity().setResult(11, intent);
			getActivity().finish();
		}
	}

	/**
	 * Asks for page 1 with up to 200 plots in one call, and no later page is requested. On failure
	 * only the loading indicator is hidden, so the previous list stays.
	 */
	private void getChildPlot() {
		RequestParams params = new RequestParams();
		params.put("PageIndex","1");
		params.put("PageSize","200");
		HttpUtil.post_http(application,"GetHotPlot",params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Flag 19 makes getResult treat the body as a list reply.
				getResult(new String(responseBody), 19);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				load_layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A reply counts as successful when "Result" is "0". Flag 19 rebuilds the list from "Info".
	 * Flags 2 and 3 set row PosIndex's IsCollect to "1" or "0" and swap view_conlection's icon.
	 * Any other Result only hides the loading indicator, and a malformed body is logged and
	 * dropped.
	 */
	private void getResult(String result, int flag){
			try {
				L.v("resTra plot" + result);
				JSONObject jsonObject = new JSONObject(result);
				String Result = jsonObject.getString("Result");

				if (Result.equals("0")) {
					if (flag == 19) {
						// Cleared before parsing so a refetch replaces the rows instead of
						// appending duplicates.
						mListVoiceSrc.clear();
						String info = jsonObject.getString("Info");
						JSONArray jsonObjs = new JSONArray(info);

						for (int i = 0; i < jsonObjs.length(); i++) {
							// Each element is turned back into JSON text and mapped onto
							// GetPlotData by Gson.
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetPlotData data = gson.fromJson(jsondata,
									GetPlotData.class);
							mListVoiceSrc.add(data);
						}

						adapter.notifyDataSetChanged();
						load_layout.setVisibility(View.GONE);
					}else if(flag == 2){
						if (view_conlection != null) {
								view_conlection.setImageResource(R.drawable.video_voice_icon_liked2);
						}
						
						L.v("flag == 2");
						mListVoiceSrc.get(PosIndex).setIsCollect("1");
					}else if(flag == 3){
						if (view_conlection != null) {
							view_conlection.setImageResource(R.drawable.video_voice_icon_like2);
						}
						
						L.v("flag == 3");
						mListVoiceSrc.get(PosIndex).setIsCollect("0");
					}
				} else {
					load_layout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.v("resTra", e.toString());
			}
	}
	

	/**
	 * Binds each plot to a row with title, detail and a like icon, and gives it three listeners
	 * that capture the row's position.
	 */
	public class ListAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater mInflater;


		public ListAdapter(Context contex){
			mContext = contex;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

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

		/**
		 * Play/pause state used by the play toggle, shared by all rows rather than kept per row.
		 */
		boolean isPlayed = false; 

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// View-holder recycling: the findViewById lookups run only when a row view is first
			// inflated.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.listview_voicesrc, null);	
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_data = (TextView) convertView.findViewById(R.id.txt_userdata);
				holder.image_play = (ImageView) convertView.findViewById(R.id.image_head);
				holder.image_like = (ImageView) convertView.findViewById(R.id.image_follow);
				holder.image_video = (ImageView) convertView.findViewById(R.id.image_follow_end);
				holder.Top = (RelativeLayout) convertView.findViewById(R.id.top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_name.setText(""+mListVoiceSrc.get(position).getTitle());
			holder.txt_data.setText(""+mListVoiceSrc.get(position).getDetail());
			
			// IsCollect "0" means not a favorite; any other value shows the liked icon.
			if(mListVoiceSrc.get(position).getIsCollect().equals("0")){
				holder.image_like.setImageResource(R.drawable.video_voice_icon_like2);
			}else{
				holder.image_like.setImageResource(R.drawable.video_voice_icon_liked2);
			}
			
			// Listeners are rebuilt on each bind so a recycled view carries the position it now
			// shows.
			holder.image_play.setOnClickListener(new onClickImagePlay(holder.image_play,position));
			holder.image_like.setOnClickListener(new onClickImageLike(holder.image_like,position));			
			holder.image_video.setOnClickListener(new onClickImageVideo(holder.image_video,position));
			return convertView;
		}
		/**
		 * Play toggle for one row. Example: the first tap on row 3 sets posPlay to 3, flips
		 * isPlayed to true and loads the clip because position is 0. A second tap pauses and saves
		 * an offset such as 4200, and a third resumes with player.start(). A tap on row 5 then
		 * resets row 3's icon, clears the offset and loads row 5.
		 */
		class onClickImagePlay implements View.OnClickListener {
			ImageView view;
			int Pos;
			onClickImagePlay(ImageView view, int pos) {
				this.view = view;
				this.Pos = pos;				
			}

			@Override
			public void onClick(View v) {
				if(posPlay == -1)
				{
					posPlay = Pos;
				}
				else if(posPlay != Pos){
					posPlay = Pos;
					// Switching rows drops the old offset so the new clip is loaded rather than
					// resumed.
					position = 0;
					view_play.setImageResource(R.drawable.video_voice_icon_play);
					view.setImageResource(R.drawable.mp3_loading_pb);
					view.startAnimation(hyperspaceJumpAnimation);
					getVoice(mListVoiceSrc.get(Pos).getVoiceFile(),view);
					view_play = view;
					isPlayed = true;
					// Returning here keeps the toggle below from flipping isPlayed straight back.
					return;
				}
				if (!isPlayed) {
					view_play = view;
					isPlayed = true;
					// A non-zero offset means the player still holds this clip prepared and
					// paused, so start resumes it.
					if(position == 0){
						view.setImageResource(R.drawable.mp3_loading_pb);
						view.startAnimation(hyperspaceJumpAnimation);
						getVoice(mListVoiceSrc.get(Pos).getVoiceFile(),view);
					}else{
						view.setImageResource(R.drawable.video_voice_icon_pause);
						player.start();
					}
				} else {
					view_play = view;
					isPlayed = false;
					// The player is paused and its offset saved only while it is playing;
					// otherwise only the icon and flag change.
					if (player.isPlaying()) {
						player.pause();
						position = player.getCurrentPosition();
					}
					view.setImageResource(R.drawable.video_voice_icon_play);
				}			

			}
		}

		/**
		 * Favorite toggle. While getIsFirstLogin is true it opens the login dialog instead.
		 * Otherwise it stores the row and icon for getResult and sends DataType "1" to add or "2"
		 * to remove, based on the row's current IsCollect.
		 */
		class onClickImageLike implements View.OnClickListener {
			ImageView view;
			int Pos;
			onClickImageLike(ImageView view, int pos) {
				this.view = view;
				this.Pos = pos;				
			}
			@Override
			public void onClick(View v) {
				if (application.getIsFirstLogin()) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), Login_Dialog.class);
					startActivity(intent);
				} else {
					view_conlection = view;
					PosIndex=Pos;
					if(mListVoiceSrc.get(Pos).getIsCollect().equals("0")){
						SetPlotFavorite(mListVoiceSrc.get(Pos).getID(),"1");
					}else{
						SetPlotFavorite(mListVoiceSrc.get(Pos).getID(),"2");
					}
					
				}
			}
		}
		/**
		 * Returns this row's plot to the host activity with result code 11 and closes it without
		 * opening the player screen.
		 */
		class onClickImageVideo implements View.OnClickListener {
			ImageView view;
			int Pos;
			onClickImageVideo(ImageView view, int pos) {
				this.view = view;
				this.Pos = pos;				
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("PlotID", mListVoiceSrc.get(Pos).getID());
				intent.putExtra("VoiceFile", mListVoiceSrc.get(Pos).getVoiceFile());
				intent.putExtra("SrcFile", mListVoiceSrc.get(Pos).getSrcFile());
				intent.putExtra("PlotTitle", mListVoiceSrc.get(Pos).getTitle());
				intent.putExtra("CoverPicture", mListVoiceSrc.get(Pos).getCoverPicture());
				getActivity().setResult(11, intent);
				getActivity().finish();
			}
		}


		class ViewHolder {
			public TextView txt_name;
			public TextView txt_data;
			public ImageView image_play;
			public ImageView image_like;
			public ImageView image_video;
			public RelativeLayout Top;
		}

	}


	/**
	 * Plays a row's clip from VOICE_PATH, first downloading it from IMAGEPUBLIC_URL plus the file
	 * name when it is not already on disk. Names that resolve outside VOICE_PATH are refused and
	 * the icon is reset. Each path clears the loading animation the caller started.
	 */
	private void getVoice(final String FileName,final ImageView view) {
		String file = FileName;
		if (!isInVoiceFolder(file)) {
			Log.v("resTra error", "file = " + file);
			view.clearAnimation();
			view.setImageResource(R.drawable.video_voice_icon_play);
			return;
		}
		boolean isHave = FileUtils.isFileExists(BaseApplication.VOICE_PATH+ "/" + file);
		
		if(isHave){
			view.clearAnimation();
			view.setImageResource(R.drawable.video_voice_icon_pause);
			PlayVoice(file);
		}else{
			L.v("file = "+file);
			// ".*" lets the binary handler accept any content type.
			String[] allowedTypes = new String[] { ".*" };
			Log.v("resTra", "onSuccess" + DensityUtil.IMAGEPUBLIC_URL + file);
			
			HttpUtil.get(DensityUtil.IMAGEPUBLIC_URL + file,new BinaryHttpResponseHandler(allowedTypes) {
				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						Log.v("resTra",	"get update = " + statusCode);
						// Only a 200 response is saved and played. Any other success code hides
						// the row's play icon and shows a toast.
						if (statusCode == 200) {
							// Saved under the same name so the next tap finds it with isFileExists
							// and skips the download.
							File voiceFile = new File(BaseApplication.VOICE_PATH,file);
							try {
								
								FileOutputStream oStream = new FileOutputStream(voiceFile);
								oStream.write(responseBody);
								oStream.flush();
								oStream.close();
								
							} catch (Exception e) {
								e.printStackTrace();
								Log.i("resTra erroe", e.toString());
							}
							
							view.clearAnimation();
							view.setImageResource(R.drawable.video_voice_icon_pause);
							PlayVoice(file);
							
						}else{
							view.clearAnimation();
							view.setVisibility(View.GONE);
							L.toast_L(getActivity(), "下载声音文件错误,请联系管理员");
							view.setImageResource(R.drawable.video_voice_icon_play);
						}
						
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					Log.v("resTra error",	"arg0 = " + arg0);
					
					view.clearAnimation();
					view.setImageResource(R.drawable.video_voice_icon_play);
				}
			});
		}

	}

	/**
	 * Both paths are canonicalized so "..", "." and links are resolved before the prefix check.
	 * The trailing separator stops a sibling folder from matching. Example: with VOICE_PATH
	 * /a/voice, "../voice2/x" resolves to /a/voice2/x, which does not start with "/a/voice/", so
	 * the result is false. A null name or an IOException also returns false.
	 */
	private static boolean isInVoiceFolder(String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(BaseApplication.VOICE_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(BaseApplication.VOICE_PATH, name).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void PlayVoice(String MusciName) {
		// Reset returns the player to idle so setDataSource is accepted whatever state the
		// previous clip left it in. prepare then runs synchronously before start.
		player.reset();
		try {
			String path = BaseApplication.VOICE_PATH+"/"+MusciName;
			player.setDataSource(path);
			player.prepare();
			player.start();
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Playback is stopped before release because the player cannot be used again after
		// onDestroy.
		if (player.isPlaying()) {
			position = 0;
			player.stop();
		}
		player.release();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback rather than pausing it, and the offset is cleared so
		// the next tap reloads the clip.
		if (player.isPlaying()) {
			position = 0;
			player.stop();
		}
	}

	/**
	 * Sends the favorite change only when a network is connected; otherwise it shows a toast and
	 * returns. A reply for DataType "1" goes to getResult with flag 2, and one for "2" with flag
	 * 3. Failures are ignored, so the icon stays as it was.
	 */
	private void SetPlotFavorite(final String ID,final String DataType) {	
		if(!CommonUtils.isNetWorkConnected(getActivity())){
			Toast.makeText(getActivity(), "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("ID", ID);
		params.put("DataType", DataType);	
		HttpUtil.post_http(application, "SetPlotFavorite",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {	
						Log.v("resTra", "rec = " + new String(responseBody));
						if(DataType.equals("1"))
							getResult(new String(responseBody), 2);
						else if(DataType.equals("2"))
							getResult(new String(responseBody), 3);
					}

					@Override
					public void onFailure(int errorCode, Header[] headers, byte[] responseBody,Throwable e) {
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getChildPlot and onClickImageLike both need application, so it is set before isCreated
		// lets setUserVisibleHint fetch.
		application = (BaseApplication) getActivity().getApplicationContext();
		
		isCreated = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if(isCreated){
			if(isVisibleToUser){
				L.v("hot isVisibleToUser");
				getChildPlot();
				
			}else{
				L.v("hot isVisibleToUser not");
				if(player != null){
					if(player.isPlaying()){
						view_play.setImageResource(R.drawable.video_voice_icon_play);
						position = 0;
						player.stop();
					}
				}
			}
		}
		
	}
	
	@Override
	public void onResume() {
		// The list is also fetched on every resume, so becoming visible and resuming can each send
		// a request.
		getChildPlot();
		super.onResume();
	}
}
