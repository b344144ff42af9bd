/*
 * Shows a voice screen as an expandable list: groups come from the GetPlotGroup call, then each
 * group's plots are fetched one request at a time from GetPlot and appended to mListChildGroup,
 * which the inner adapter reads alongside mListGroup. getResult parses every server reply and
 * picks by a flag what to update: the group list, one group's plots, or a plot's favourite state.
 * A row's play icon downloads its voice file into BaseApplication.VOICE_PATH when absent and plays
 * it with the one shared MediaPlayer. view_play, position, groupPlay and childPlay track which row
 * is playing or paused. Choosing a plot, directly or after MusicPlayActivity returns, hands its
 * details back to the host activity with result code 11 and finishes it.
 */
package com.velvolix.casting.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.velvolix.casting.data.GetPlotGroupData;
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

/**
 * 声线 页面
 */
public class VoicesrcFragment extends Fragment {

	ExpandableListView listView_voicesrc;
	ExpandableListAdapter adapter;

	List<GetPlotData> mListVoiceSrc = new ArrayList<GetPlotData>();

	/**
	 * Loading spin shown on a play icon while its voice file is fetched; started in
	 * onClickImagePlay and cleared once playback starts or fails.
	 */
	Animation hyperspaceJumpAnimation;
	/**
	 * Play icon of the row last started or paused; completion, hiding the page and switching rows
	 * put this icon back to the play image.
	 */
	ImageView view_play = null;

	private MediaPlayer player;
	// 音频播放缓存位置
	private int position = 0;
	/**
	 * Row whose favourite request is in flight; set by onClickImageLike and read when the reply
	 * reaches getResult with flag 2 or 3.
	 */
	private int groudIndex = 0;
	private int childIndex = 0;
	
	private LinearLayout load_layout;

	/**
	 * Row that owns the player; -1 means no row has been played yet, so the first tap takes the
	 * else branch in onClickImagePlay. childPlay starts at 0 and is only compared once groupPlay
	 * is set.
	 */
	private int groupPlay = -1;
	private int childPlay;

	/**
	 * Parallel lists: mListChildGroup.get(i) holds the plots of mListGroup.get(i), and it is
	 * shorter while plots are still loading.
	 */
	private List<GetPlotGroupData> mListGroup = new ArrayList<GetPlotGroupData>();
	private List<List<GetPlotData>> mListChildGroup = new ArrayList<List<GetPlotData>>();

	/**
	 * Obtained in onCreate; every HttpUtil.post_http call here passes it, so no request may start
	 * before onCreate.
	 */
	private BaseApplication application;

	/**
	 * Lets setUserVisibleHint, which can be called before onCreate, skip loading until application
	 * is set.
	 */
	protected boolean isCreated = false;
	
	/**
	 * Group-list key read from the fragment arguments in onCreateView and sent as the ID of
	 * GetPlotGroup.
	 */
	private String ID = "";
	String CoverPicture = "";
	
	/**
	 * Like icon of the row whose favourite request is in flight; its image is swapped when the
	 * reply arrives.
	 */
	ImageView view_conlection = null;
	
	/**
	 * Counts plot requests after the first in the current load; reset on each reload.
	 */
	private int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.voicesrcfragment, container,
				false);

		hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading_animation);

		// A single player serves all rows; PlayVoice resets it before each new file, and onDestroy
		// releases it.
		player = new MediaPlayer();

		// On completion only the icon is reset and position zeroed; a zero position marks that
		// nothing is paused.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (view_play != null) {

					view_play.clearAnimation();
					view_play
							.setImageResource(R.drawable.video_voice_icon_play);
					position = 0;
				}
			}
		});

		load_layout = (LinearLayout) view.findViewById(R.id.load_layout);
		
		listView_voicesrc = (ExpandableListView) view
				.findViewById(R.id.listView_voicesrc);

		// Tapping a row body opens MusicPlayActivity for that plot with request code 10, and
		// onActivityResult picks up its answer. Returning false leaves default click handling to
		// the list view.
		listView_voicesrc
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						Intent intent = new Intent();
						String PlotID = mListChildGroup.get(groupPosition).get(
								childPosition).getID();
						intent.putExtra("PlotID", PlotID);
						intent.putExtra("VoiceFile",
								mListChildGroup.get(groupPosition)
										.get(childPosition).getVoiceFile());
						intent.putExtra("SrcFile",
								mListChildGroup.get(groupPosition)
										.get(childPosition).getSrcFile());
						intent.putExtra("IsCollect",
								mListChildGroup.get(groupPosition)
										.get(childPosition).getIsCollect());
						intent.putExtra("PlotTitle",
								mListChildGroup.get(groupPosition)
										.get(childPosition).getTitle());
						intent.putExtra("CoverPicture",
								mListChildGroup.get(groupPosition)
										.get(childPosition).getCoverPicture());
						intent.putExtra("Action", "Voice");
						intent.setClass(getActivity(), MusicPlayActivity.class);
						startActivityForResult(intent, 10);

						return false;
					}
				});

		// Arguments are required: with none set, bundle is null.
		Bundle bundle = getArguments();

		ID = bundle.getString("ID");

		L.v("PlotID = " + ID);

		
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		L.v("onActivityResult = " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from request code 10 counts: the plot chosen in MusicPlayActivity is
		// passed up to the host with code 11, the same code onClickImageVideo uses, and the host
		// is closed.
		if (requestCode == 10 && resultCode == 10) {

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
	 * 获取声线组
	 */
	private void getPlotGroup(String ID) {

		// DataType 2 is sent; the reply goes to getResult with flag 11, which fills mListGroup and
		// starts the plot chain.
		RequestParams params = new RequestParams();

		params.put("ID", ID);
		params.put("DataType", 2);

		HttpUtil.post_http(application, "GetPlotGroup", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						String resTra = new String(responseBody);

						getResult(resTra, 11);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
						// On failure only the loading overlay is hidden; the lists keep what they
						// held.
						load_layout.setVisibility(View.GONE);

					}
				});
	}

	/**
	 * @param ID
	 *            获取声线下具体配音剧
	 */
	private void getChildPlot(final String ID) {

		// Only page 1 is requested, with a page size of 200.
		RequestParams params = new RequestParams();
		params.put("ID", ID);
		params.put("PageIndex", "1");
		params.put("PageSize", "200");

		HttpUtil.post_http(application, "GetPlot", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						String resTra = new String(responseBody);

						// Nothing to show once the user has left the screen. A reply counts only for
						// the group whose plots come next: becoming visible and resuming both start
						// a reload, and the other chain's replies are dropped.
						if (getActivity() != null && mListChildGroup.size() < mListGroup.size()
								&& mListGroup.get(mListChildGroup.size()).getID().equals(ID))
							getResult(resTra, 1);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
						load_layout.setVisibility(View.GONE);

					}
				});
	}

	/**
	 * Parses a reply with Result and Info fields and applies it by flag: 11 group list, 1 plots of
	 * the next group, 2 favourite set, 3 favourite cleared. Any Result other than "0" only hides
	 * the loading overlay; a JSONException is logged and the rest of the reply is skipped.
	 */
	private void getResult(String resTra, int flag) {

		JSONObject jsonObj;
		try {
			L.v("resTra plot" + resTra);

			jsonObj = new JSONObject(resTra);
			String result = jsonObj.getString("Result");
			if (result.equals("0")) {
				if (flag == 11) {

					// A group reply replaces everything: groups are rebuilt, held plot lists are
					// dropped, and the chain restarts at group 0.
					mListGroup.clear();

					String resJson = jsonObj.getString("Info");

					JSONArray jsonObjs = new JSONArray(resJson);

					if (jsonObjs.length() > 0) {

						for (int i = 0; i < jsonObjs.length(); i++) {

							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetPlotGroupData group = gson.fromJson(jsondata,
									GetPlotGroupData.class);
							mListGroup.add(group);
							
						}

						// Cleared only after the groups are rebuilt, so indexes in mListChildGroup
						// line up with the new mListGroup from the first plot reply on.
						mListChildGroup.clear();
						index = 0;
						getChildPlot(mListGroup.get(0).getID());
					} else {
						
						// No groups means no plot request, so the overlay is hidden here.
						load_layout.setVisibility(View.GONE);
					}
					

				} else if (flag == 1) {

					List<GetPlotData> mListChild = new ArrayList<GetPlotData>();

					String resJson = jsonObj.getString("Info");
					JSONArray jsonObjs = new JSONArray(resJson);
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						GetPlotData data = gson.fromJson(jsondata,
								GetPlotData.class);
						mListChild.add(data);
					}
					
					// Plot lists for the groups are fetched one at a time. Each reply is for the
					// next group (getChildPlot drops others) and is added at the end, and the next
					// group's request goes out only while fewer lists are held than there are
					// groups, so mListChildGroup stays in the same order as mListGroup.
					mListChildGroup.add(mListChild);
					L.v("mListChildGroup.size() = "+ mListChildGroup.size());
					L.v("mListGroup.size() = "+ mListGroup.size());
					if(mListChildGroup.size() < mListGroup.size())
					{
						L.v("mListChild  ID = " + mListGroup.get(mListChildGroup.size()).getID());
						index++;
						getChildPlot(mListGroup.get(mListChildGroup.size()).getID());
					}

					L.v("index = " + index + "size = " + mListChild.size());
					// The first plot reply of a load creates a fresh adapter and expands group 0;
					// later replies only refresh it. Example with three groups: reply one gives
					// size 1, builds the adapter and asks for group 1; reply two gives size 2,
					// refreshes and asks for group 2; reply three gives size 3, refreshes and
					// stops.
					if(mListChildGroup.size() == 1)
					{
						adapter = new ExpandableListAdapter(getActivity());
						listView_voicesrc.setAdapter(adapter);
						listView_voicesrc.expandGroup(0);
					}
					else
					{
						adapter.notifyDataSetChanged();
					}
					
					load_layout.setVisibility(View.GONE);
					
				}else if(flag == 2) // 收藏
				{
					if(view_conlection!=null)
					{
						view_conlection
						.setImageResource(R.drawable.video_voice_icon_liked2);
					}
					
					L.v("flag == 2");
					// The model is updated too, so a rebound row and the next tap on like choose
					// from the new state.
					mListChildGroup.get(groudIndex).get(childIndex).setIsCollect("1");
					
				}else if(flag == 3) // 取消收藏
				{
					if(view_conlection!=null)
					{
						view_conlection
						.setImageResource(R.drawable.video_voice_icon_like2);
					}
					
					L.v("flag == 3");
					mListChildGroup.get(groudIndex).get(childIndex).setIsCollect("0");
				}
			}else
			{
				
				load_layout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("resTra", e.toString());
		}
	}
	
	/**
	 * @param FileName
	 *            声线名字 获取配音地址
	 */
	private void getVoice(final String FileName, final ImageView view) {

		// Plays FileName from VOICE_PATH, downloading it first from DensityUtil.IMAGEPUBLIC_URL
		// when absent. A null name, or one resolving outside VOICE_PATH such as ../x, resets the
		// icon and stops here.
		String file = FileName;
		if (file == null
				|| !isInsideVoiceDir(new File(BaseApplication.VOICE_PATH, file))) {
			view.clearAnimation();
			view.setImageResource(R.drawable.video_voice_icon_play);
			return;
		}
		boolean isFileExist = FileUtils.isFileExists(BaseApplication.VOICE_PATH
				+ "/" + file);
		if (isFileExist) {

			view.clearAnimation();
			view.setImageResource(R.drawable.video_voice_icon_pause);
			PlayVoice(file);
		} else {
			
			L.v("file = " + file);

			// A pattern matching any content type, so BinaryHttpResponseHandler accepts the
			// download whatever type the server reports.
			String[] allowedTypes = new String[] { ".*" };

			Log.v("resTra",
					"onSuccess" + DensityUtil.IMAGEPUBLIC_URL + file);

			HttpUtil.get(DensityUtil.IMAGEPUBLIC_URL + file,
					new BinaryHttpResponseHandler(allowedTypes) {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] binaryData) {

							Log.v("resTra", "get update = " + statusCode);
							// Only status 200 saves and plays; the bytes are written to a file of
							// that name under VOICE_PATH.
							if (statusCode == 200) {

								File voiceFile = new File(
										BaseApplication.VOICE_PATH, file);
								FileOutputStream oStream;
								try {
									oStream = new FileOutputStream(voiceFile);
									oStream.write(binaryData);
									oStream.flush();
									oStream.close();

								} catch (Exception e) {
									e.printStackTrace();
									Log.i("resTra erroe", e.toString());
								}
								view.clearAnimation();
								view.setImageResource(R.drawable.video_voice_icon_pause);
								PlayVoice(file);

							} else {
								// Any other success status hides the play icon and shows an error
								// toast.
								view.clearAnimation();
								view.setVisibility(View.GONE);
								L.toast_L(getActivity(), "下载声音文件错误,请联系管理员");
								view.setImageResource(R.drawable.video_voice_icon_play);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] binaryData, Throwable error) {

							Log.v("resTra error", "arg0 = " + statusCode);
							view.clearAnimation();
							view.setImageResource(R.drawable.video_voice_icon_play);
						}

					});
		}
	}

	/**
	 * Resolves both paths canonically, which removes .. and links, then tests the prefix with a
	 * trailing separator added, so a sibling such as VOICE_PATH + "2/a" does not pass. A failure
	 * to canonicalise counts as outside.
	 */
	private static boolean isInsideVoiceDir(File target) {
		try {
			String base = new File(BaseApplication.VOICE_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void PlayVoice(String MusciName) {

		// reset returns the reused player to idle, which setDataSource needs. prepare runs
		// synchronously, and any failure is only printed, leaving the player unstarted.
		player.reset();

		try {
			String path = BaseApplication.VOICE_PATH + "/" + MusciName;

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

		// Stopped before release when playing; after release the player must not be used again.
		if (player.isPlaying()) {
			position = 0;
			player.stop();
		}
		player.release();
	}

	@Override
	public void onPause() {

		L.v("Voice onPause");
		super.onPause();

		// position is zeroed because a stopped player cannot be resumed with start(); the next
		// play goes through getVoice and PlayVoice again.
		if (player.isPlaying()) {
			position = 0;
			player.stop();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BaseApplication) getActivity()
				.getApplicationContext();
		
		// application is set just above, so loading triggered by setUserVisibleHint can pass it to
		// HttpUtil.
		isCreated = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Becoming visible reloads groups and plots; becoming hidden stops playback and resets the
		// playing icon, as onPause does.
		if (isCreated == true) {
			if (isVisibleToUser) {
				
				L.v("isVisibleToUser true");
				
				index = 0;
				getPlotGroup(ID);
				
			} else {

				L.v("isVisibleToUser false");
				if (player != null && player.isPlaying()) {
					
					view_play
					.setImageResource(R.drawable.video_voice_icon_play);
					position = 0;
					player.stop();
				}
			}
			
		}
	}
	
	@Override
	public void onResume() {

		L.v("Voice onResume");
		
		// Every resume reloads the whole list from the group request on.
		index = 0;
		getPlotGroup(ID);

		super.onResume();
	}

	/**
	 * @param ID
	 * @param DataType
	 * 1 修改DataType=1是收藏
	 * 2是取消收藏
	 * 
	 */
	private void SetPlotFavorite(String ID, final String DataType) {
		
		// DataType "1" sets and "2" clears the favourite; with no network only a toast appears.
		// Failures are ignored, so the icon and model stay as they were.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {

			
			Toast.makeText(getActivity(), "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		} else {
			
			RequestParams params = new RequestParams();
			params.put("ID", ID);
			params.put("DataType", DataType);

			HttpUtil.post_http(application, "SetPlotFavorite",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							String resTra = new String(responseBody);
							Log.v("resTra", "rec = " + resTra);
							if(DataType.equals("1"))
								getResult(resTra, 2);
							else if(DataType.equals("2"))
								getResult(resTra, 3);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}
	}

	class ViewHolderGroup {

		public TextView txt_name;
		public ImageView image_arrow;
		public RelativeLayout Top;
	}

	class ViewHolder {

		public TextView txt_name;
		public TextView txt_data;
		public ImageView image_play;
		public ImageView image_like;
		public ImageView image_video;
		public RelativeLayout Top;
	}

	/**
	 * Reads the fragment's mListGroup and mListChildGroup directly, so notifyDataSetChanged after
	 * each plot reply is all the refresh needed. Its isPlayed flag is one for all rows and records
	 * whether the last tap started or paused playback.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		ViewHolder holder = null;

		boolean isPlayed = false;

		public ExpandableListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mListChildGroup.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Builds a plain text row 100 pixels high with 80 pixels of left padding.
		 */
		private TextView createView(String content) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 100);
			TextView myText = new TextView(mContext);
			myText.setLayoutParams(layoutParams);
			myText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			myText.setPadding(80, 0, 0, 0);

			myText.setText(content);

			return myText;
		}

		/**
		 * Each child row's play icon gets one, carrying its row position. Tapping another row
		 * while one is active resets the old icon, loads the new file and marks it playing; taps
		 * on the same row alternate between play and pause.
		 */
		class onClickImagePlay implements View.OnClickListener {

			ImageView view;

			int groupPos;
			int childPos;

			onClickImagePlay(ImageView view,int groupPos,int childPos) {
				this.view = view;
				this.groupPos = groupPos;
				this.childPos = childPos;
			}

			@Override
			public void onClick(final View v) {
				
				// Example: a first tap on row (0,2) finds groupPlay -1 and records (0,2); isPlayed
				// is false and position 0, so the file is fetched. A second tap on (0,2) falls
				// through to the pause branch; a third finds position non-zero and resumes with
				// start().
				if (groupPlay != -1 && childPlay != -1) {
					if (groupPlay != groupPos || childPlay != childPos) {
						groupPlay = groupPos;
						childPlay = childPos;
						position = 0;
						view_play
								.setImageResource(R.drawable.video_voice_icon_play);
						
						view
						.setImageResource(R.drawable.mp3_loading_pb);
						view.startAnimation(hyperspaceJumpAnimation);

						getVoice(mListChildGroup.get(groupPos)
								.get(childPos).getVoiceFile(), view);
						view_play = view;
						
						isPlayed = true;

						return;
					}
				} else {
					groupPlay = groupPos;
					childPlay = childPos;
				}

				if (!isPlayed) {

					view_play = view;

					isPlayed = true;

					if (position == 0) {
						view.setImageResource(R.drawable.mp3_loading_pb);
						view.startAnimation(hyperspaceJumpAnimation);

						getVoice(
								mListChildGroup.get(groupPos)
										.get(childPos).getVoiceFile(), view);

					} else {
						view.setImageResource(R.drawable.video_voice_icon_pause);
						player.start();
					}
				} else {

					view_play = view;

					isPlayed = false;

					if (player.isPlaying()) {

						player.pause();
						// A non-zero position marks a paused track, so the next tap resumes
						// instead of reloading.
						position = player.getCurrentPosition();
					}

					view.setImageResource(R.drawable.video_voice_icon_play);
				}
			}
		}
		
		class onClickImageLike implements View.OnClickListener
		{
			ImageView view;

			int groupPos;
			int childPos;

			onClickImageLike(ImageView view,int groupPos,int childPos) {
				this.view = view;
				this.groupPos = groupPos;
				this.childPos = childPos;
			}

			@Override
			public void onClick(View v) {
				
				// Not logged in: the login dialog opens and no request is sent.
				if(application.getIsFirstLogin())
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), Login_Dialog.class);
					startActivity(intent);
				}
				else
				{
					
					view_conlection = view;
					groudIndex = groupPos;
					childIndex = childPos;
					
					// IsCollect "0" means not yet a favourite, so "1" is sent to set it; any other
					// value sends "2" to clear it.
					if(mListChildGroup.get(groupPos).get(childPos).getIsCollect().equals("0"))
					{
						SetPlotFavorite(mListChildGroup.get(groupPos).get(childPos).getID(),"1");
					}
					else
					{
						SetPlotFavorite(mListChildGroup.get(groupPos).get(childPos).getID(),"2");
					}
					
				}
			}
		}
		
		/**
		 * Hands the row's plot straight back to the host with code 11 and closes it, without
		 * opening MusicPlayActivity.
		 */
		class onClickImageVideo implements View.OnClickListener
		{
			int groupPos;
			int childPos;

			onClickImageVideo(int groupPos,int childPos) {
				this.groupPos = groupPos;
				this.childPos = childPos;
			}
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.putExtra("PlotID",
						mListChildGroup.get(groupPos).get(childPos).getID());
				intent.putExtra("VoiceFile",
						mListChildGroup.get(groupPos).get(childPos).getVoiceFile());
				intent.putExtra("SrcFile",
						mListChildGroup.get(groupPos).get(childPos).getSrcFile());
				intent.putExtra("PlotTitle",
						mListChildGroup.get(groupPos).get(childPos).getTitle());
				intent.putExtra("CoverPicture",
						mListChildGroup.get(groupPos).get(childPos).getCoverPicture());
				getActivity().setResult(11, intent);
				getActivity().finish();
			}
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Rows are recycled: views are looked up once and kept in the tag. The holder field is
			// reassigned on every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_voicesrc,
						null);

				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txt_data = (TextView) convertView
						.findViewById(R.id.txt_userdata);

				holder.image_play = (ImageView) convertView
						.findViewById(R.id.image_head);
				holder.image_like = (ImageView) convertView
						.findViewById(R.id.image_follow);
				holder.image_video = (ImageView) convertView
						.findViewById(R.id.image_follow_end);
				holder.Top = (RelativeLayout) convertView
						.findViewById(R.id.top);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Guards a bind that happens before any plot list has arrived.
			if(mListChildGroup.size() == 0)
			{
				return convertView;
			}
			
			holder.txt_name.setText(""
					+ mListChildGroup.get(groupPosition).get(childPosition)
							.getTitle());
			holder.txt_data.setText(""
					+ mListChildGroup.get(groupPosition).get(childPosition)
							.getDetail());
			if(mListChildGroup.get(groupPosition).
					get(childPosition).getIsCollect().equals("0"))
				holder.image_like
				.setImageResource(R.drawable.video_voice_icon_like2);
			else
				holder.image_like
				.setImageResource(R.drawable.video_voice_icon_liked2);
			
			// Listeners are replaced on every bind because a recycled row may now show a different
			// plot position.
			holder.image_play.setOnClickListener(new onClickImagePlay(holder.image_play,groupPosition,childPosition));
			holder.image_like.setOnClickListener(new onClickImageLike(holder.image_like,groupPosition,childPosition));
			holder.image_video.setOnClickListener(new onClickImageVideo(groupPosition,childPosition));

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose plots have not arrived yet has none.
			return groupPosition < mListChildGroup.size() ? mListChildGroup.get(groupPosition).size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		/**
		 * Groups show as soon as they arrive; their children appear as plot replies fill
		 * mListChildGroup.
		 */
		@Override
		public int getGroupCount() {
			return mListGroup.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			ViewHolderGroup holder;
			if (convertView == null) {
				holder = new ViewHolderGroup();
				convertView = mInflater.inflate(R.layout.listview_groupvoicesrc,
						null);

				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.image_arrow = (ImageView) convertView
						.findViewById(R.id.image_arrow);
				holder.Top = (RelativeLayout) convertView
						.findViewById(R.id.top);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolderGroup) convertView.getTag();
			}

			// Group row height is 50 dp converted to pixels for the current screen.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(getActivity(), 50.0F));

			holder.Top.setLayoutParams(params);

			// The arrow is set down first and up only for an expanded group, so a recycled row
			// never keeps its old arrow.
			holder.image_arrow
					.setImageResource(R.drawable.video_voice_icon_arrow_down);

			if (isExpanded) {
				holder.image_arrow
						.setImageResource(R.drawable.video_voice_icon_arrow_up);
			}

			holder.txt_name.setText(""
					+ mListGroup.get(groupPosition).getGroupName());

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}
