/*
 * Plays a plot's audio track with timed subtitles and shows a paged grid of related videos that
 * the user can pull to reload or extend. The play toggle first makes sure the audio file exists
 * under VOICE_PATH, downloading it if FileUtils.isFileExists reports it missing. It then does the
 * same for the subtitle file under FILE_PATH, parses it into srt_map and starts the MediaPlayer. A
 * background thread polls every 100 ms and posts to a main-thread Handler whenever the current
 * subtitle changes. Every server response goes through getResult, which uses a flag to route plot
 * info, the two video lists and favorite changes.
 */
package com.velvolix.casting.setactivity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.PlayActivity;
import com.velvolix.casting.data.GetPlotRelativeInfoData;
import com.velvolix.casting.data.GetPlotRelativeVideoData;
import com.velvolix.casting.data.SRT;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.dialog.ReportError_Dialog;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.CustomScrollView;
import com.velvolix.casting.view.GridViewForScrollView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐播放
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener {

	private TextView show_srt;
	private ImageView play_video_btn;
	private ImageView back;
	private ImageView image_like;
	private ImageView image_more;
	private TextView txt_latest;
	private TextView txt_hottest;
	private CustomScrollView scoll_view;
	private TextView txt_conllection;
	private TextView txt_showcity;
	private TextView txt_VideoCount;
	private ToggleButton btn_play;
	private TextView content_title_text;

	/**
	 * Created once in onCreate and reused for every play through reset(), then released in
	 * onDestroy.
	 */
	private MediaPlayer player;
	private BaseApplication application;

	/**
	 * mListLiked holds the "hottest" list (DataType 2) and mListNew the "latest" list (DataType
	 * 1); the one adapter is pointed at whichever list last loaded.
	 */
	List<GetPlotRelativeVideoData> mListLiked = new ArrayList<GetPlotRelativeVideoData>();
	List<GetPlotRelativeVideoData> mListNew = new ArrayList<GetPlotRelativeVideoData>();

	/**
	 * Keys run 0, 1, 2… in subtitle order. parseSrt fills the map, showSRT reads it on the polling
	 * thread, and the Handler reads it on the main thread.
	 */
	private TreeMap<Integer, SRT> srt_map = new TreeMap<Integer, SRT>();
	private boolean isLikedplay = true;

	private String PlotID = "";
	private String VoiceFile = "";
	private String SrcFile = "";
	private String IsCollect = "";
	private String PlotTitle = "";
	private String CoverPicture = "";
	/**
	 * These are the next page to request for each list. They reset to 1 on pull-down or a tab
	 * switch and advance only when a page comes back with at least one item.
	 */
	private int PageIndex_hot = 1;
	private int PageIndex_new = 1;
	/**
	 * 1 selects the latest tab (mListNew, PageIndex_new) and 2 the hottest tab (mListLiked,
	 * PageIndex_hot). The value is sent as the request's DataType.
	 */
	private int VideoType = 1;
	private boolean isConllection = false;

	GridViewForScrollView listview_liked;
	DisplayMetrics dm;
	ListAdapter adapter;
	/**
	 * 0 makes the toggle run the full PlayVoice path. Any other value means playback is paused, so
	 * the toggle resumes with player.start(). Completion, onPause and onDestroy set it back to 0.
	 */
	private int position = 0;
	private String Action = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_need_happy);
		application = (BaseApplication) getApplicationContext();
		scoll_view = (CustomScrollView) findViewById(R.id.scoll_view);

		content_title_text = (TextView) findViewById(R.id.content_title_text);
		txt_conllection = (TextView) findViewById(R.id.txt_conllection);
		txt_VideoCount = (TextView) findViewById(R.id.txt_VideoCount);
		btn_play = (ToggleButton) findViewById(R.id.btn_play);
		show_srt = (TextView) findViewById(R.id.show_srt);
		 player = new MediaPlayer();
		 // Clearing position here makes the next tap go through PlayVoice, which sets the source
		 // and prepares the player again.
		 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				btn_play.setChecked(false);
				position = 0;
				
			}
		});

		btn_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ToggleButton flips its checked state before this listener runs, so "checked"
				// means the user has just asked to play.
				if (btn_play.isChecked()) {
					if (position==0) {
						PlayVoice(VoiceFile);
					}else {
						player.start();
					}
				} else {
					if (player.isPlaying()) {
						player.pause();
						// Storing the pause offset makes position nonzero, which marks the next
						// tap as a resume.
						position = player.getCurrentPosition();
					}
				}

			}
		});

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		play_video_btn = (ImageView) findViewById(R.id.play_video_btn);
		play_video_btn.setOnClickListener(this);

		image_like = (ImageView) findViewById(R.id.image_like);
		image_like.setOnClickListener(this);

		image_more = (ImageView) findViewById(R.id.image_more);
		image_more.setOnClickListener(this);

		txt_latest = (TextView) findViewById(R.id.txt_latest);
		txt_latest.setOnClickListener(this);

		txt_hottest = (TextView) findViewById(R.id.txt_hottest);
		txt_hottest.setOnClickListener(this);

		PlotID = getIntent().getStringExtra("PlotID");
		VoiceFile = getIntent().getStringExtra("VoiceFile");
		SrcFile = getIntent().getStringExtra("SrcFile");
		PlotTitle = getIntent().getStringExtra("PlotTitle");
		Action = getIntent().getStringExtra("Action");
		// If the extra is missing, string concatenation with null shows the text "null".
		content_title_text.setText(""+PlotTitle);

		IsCollect = getIntent().getStringExtra("IsCollect");
		CoverPicture = getIntent().getStringExtra("CoverPicture");
		L.v("CoverPicture = " + CoverPicture);
		// Only the exact string "1" counts as collected. The GetPlotRelativeInfo response later
		// overwrites this state.
		if (IsCollect != null && IsCollect.equals("1")) {
			isConllection = true;
			image_like.setImageResource(R.drawable.video_voice_happy_icon_liked);
		} else {
			isConllection = false;
			image_like.setImageResource(R.drawable.video_voice_happy_icon_like);
		}

		// dm must be filled before the adapter is built at the adapter line, because ListAdapter's
		// field initializer reads dm.widthPixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// BOTH enables pull-down, which reloads the info and the first page, and pull-up, which
		// fetches the next page.
		scoll_view.setMode(PullToRefreshBase.Mode.BOTH);
		scoll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				GetPlotRelativeInfo();
				// Both page indices reset before the request is sent, so the response for page 1
				// clears the list it refills.
				PageIndex_hot = 1;
				PageIndex_new = 1;
				if (VideoType == 1) {
					GetPlotRelativeVideo("1");
				} else {
					GetPlotRelativeVideo("2");
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The current page index has already been advanced past the last non-empty page,
				// so this appends the following page.
				if (VideoType == 1) {
					GetPlotRelativeVideo("1");
				} else {
					GetPlotRelativeVideo("2");
				}
			}
		});

		listview_liked = (GridViewForScrollView) findViewById(R.id.listview_liked);
		adapter = new ListAdapter(MusicPlayActivity.this, mListNew);
		listview_liked.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				// arg3 is the item id, which ListAdapter.getItemId sets to the position, so it
				// indexes the list that VideoType selects.
				if (VideoType == 1) {
					intent.putExtra("VideoID", mListNew.get((int) arg3).getVideoID());
					intent.putExtra("VideoUrl", mListNew.get((int) arg3).getQqVideoUrl());
					intent.putExtra("VideoSrcFile", mListNew.get((int) arg3).getSrcFile());
					intent.putExtra("VideoFile", mListNew.get((int) arg3).getVoiceFile());
					intent.putExtra("Cover_Path", mListNew.get((int) arg3).getCoverPicture());
				} else if (VideoType == 2) {
					intent.putExtra("VideoID", mListLiked.get((int) arg3).getVideoID());
					intent.putExtra("VideoUrl", mListLiked.get((int) arg3).getQqVideoUrl());
					intent.putExtra("VideoSrcFile", mListLiked.get((int) arg3).getSrcFile());
					intent.putExtra("VideoFile", mListLiked.get((int) arg3).getVoiceFile());
					intent.putExtra("Cover_Path", mListLiked.get((int) arg3).getCoverPicture());
				}
				// CLEAR_TOP finishes any activities above an existing PlotActivity in the task and
				// brings that instance to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(MusicPlayActivity.this, PlotActivity.class);
				startActivity(intent);
			}
		});
		listview_liked.setAdapter(adapter);

		// The initial load shows the refresh view, 50 ms after onCreate posts it, and loads as a
		// pull-down does (setRefreshing only shows the indicator).
		scoll_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				scoll_view.setRefreshing();
				GetPlotRelativeInfo();
				GetPlotRelativeVideo("" + VideoType);
			}
		}, 50);
		
		// The thread is only created here. play_Music starts it the first time audio plays,
		// because a Java Thread can be started just once.
		mThead_srt = new Thread(new runable());

	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop() moves the player to its stopped state, so position is cleared and the next play
		// goes through play_Music's reset and prepare.
		if (player.isPlaying()) {
			position = 0;
			player.stop();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player.isPlaying()) {
			position = 0;
			player.stop();
		}
		player.release();
		// Clearing the flag ends the polling loop. The interrupt wakes it from sleep, the
		// InterruptedException is caught, and the loop then sees the flag and exits.
		ThreadAlive=false;
		if (mThead_srt.isAlive()) {
			mThead_srt.interrupt();
			mThead_srt=null;
		}
	}

	/**
	 * A missing file is downloaded first; getMusic's success callback then continues into
	 * play_myMusic.
	 */
	private void PlayVoice(String MusciName) {
		if (!FileUtils.isFileExists(BaseApplication.VOICE_PATH + "/" + MusciName)) {
			getMusic(MusciName);
		} else {
			play_myMusic(MusciName);
		}
	}

	/**
	 * Audio never starts before the subtitle file is dealt with. If the file is absent, getSrcFile
	 * downloads it, parses it and plays.
	 */
	private void play_myMusic(String MusciName) {

		L.v(BaseApplication.FILE_PATH + "/" + SrcFile);
		if (FileUtils.isFileExists(BaseApplication.FILE_PATH + "/" + SrcFile)) {
			parseSrt(BaseApplication.FILE_PATH + "/" + SrcFile);
			play_Music(MusciName);
		}else {
			getSrcFile(SrcFile);
		}
	}

	/**
	 * 获取原创音乐
	 * 
	 * @param file
	 */
	private void getMusic(final String file) {
		L.v("file = " + file);
		// The ".*" pattern lets BinaryHttpResponseHandler accept a response with any content type.
		String[] allowedTypes = new String[] { ".*" };
		Log.v("resTra", "onSuccess" + DensityUtil.IMAGEPUBLIC_URL + file);
		HttpUtil.get(DensityUtil.IMAGEPUBLIC_URL + file, new BinaryHttpResponseHandler(allowedTypes) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final byte[] binaryData) {
				Log.v("resTra", "get update = " + statusCode);
				// Only status 200 saves and plays the file. Any other status, or onFailure, leaves
				// the toggle checked with nothing playing.
				if (statusCode == 200) {
					File file2 = new File(BaseApplication.VOICE_PATH, file);
					try {
						// A name such as "../x.mp3" resolves outside VOICE_PATH. The thrown
						// IOException reaches the catch, so nothing is written and play_myMusic is
						// not called.
						if (!isInsideFolder(BaseApplication.VOICE_PATH, file2)) {
							throw new IOException("Invalid file name: " + file);
						}
						FileOutputStream oStream = new FileOutputStream(file2);
						oStream.write(binaryData);
						oStream.flush();
						oStream.close();
						play_myMusic(file);

					} catch (Exception e) {
						e.printStackTrace();
						Log.i("resTra erroe", e.toString());
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Log.v("resTra error", "arg0 = " + arg0);
			}
		});
	}

	/**
	 * Canonical paths resolve ".." and symlinks. For example, folder "/data/v" and target
	 * "/data/v/../x.mp3" give "/data/x.mp3", which lacks the prefix "/data/v/", so the result is
	 * false. Appending the separator also keeps "/data/vx/a" from passing as inside "/data/v".
	 */
	private static boolean isInsideFolder(String folder, File target) throws IOException {
		String basePath = new File(folder, ".").getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	private void play_Music(String MusciName) {
		// reset() returns the player to the idle state, so setDataSource is accepted whatever
		// state the previous play left it in.
		player.reset();
		try {
			String path = BaseApplication.VOICE_PATH + "/" + MusciName;
			player.setDataSource(path);
			// prepare() is synchronous and blocks the calling thread until the file is ready. Any
			// failure is only printed, and the code falls through to the thread start.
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
		
		// ThreadAlive stays true until onDestroy, so only the first successful play starts the
		// polling thread.
		if (!ThreadAlive && (!mThead_srt.isAlive())) {
			L.v("start thread");
			ThreadAlive=true;
			mThead_srt.start();
		}
	}

	@Override

	public void onClick(View v) {
		// When CommonUtils.isFastClick returns true, the click is ignored.
		if (!CommonUtils.isFastClick()) {
			switch (v.getId()) {

			case R.id.back:
				finish();
				break;
			case R.id.play_video_btn:
				Intent intent = new Intent();
				intent.putExtra("PlotID", PlotID);
				intent.putExtra("VoiceFile", VoiceFile);
				intent.putExtra("SrcFile", SrcFile);
				// This puts a boolean under "Action", while this screen reads "Action" as a
				// string.
				intent.putExtra("Action", true);
				L.v("CoverPicture = " + CoverPicture);
				intent.putExtra("CoverPicture", CoverPicture);
				intent.putExtra("PlotTitle", PlotTitle);
				// Coming from a plot, the screen opens PlayActivity. Otherwise it returns result
				// code 10 with the same extras to the caller, and both paths finish this screen.
				if (Action.equals("Plot")) {
					intent.setClass(MusicPlayActivity.this, PlayActivity.class);
					startActivity(intent);
				}else {
					setResult(10, intent);
				}
				
				finish();

				break;
			case R.id.image_like:
				// When getIsFirstLogin is true, the login dialog opens instead of sending any
				// favorite request.
				if (application.getIsFirstLogin()) {
					Intent intent2 = new Intent();
					intent2.setClass(MusicPlayActivity.this, Login_Dialog.class);
					startActivity(intent2);
				} else {
					// DataType "2" removes the favorite and "1" adds it. The icon changes only
					// after the server answers with Result "0".
					if (isConllection) {
						SetPlotFavorite(PlotID, "2");
					} else {
						SetPlotFavorite(PlotID, "1");
					}
				}
				break;
			case R.id.image_more:
				ReportError_Dialog dialog = new ReportError_Dialog(this, R.style.MyDialog, PlotID);
				dialog.show();
				break;
			case R.id.txt_latest:
				// Only this tab's page index resets. The old items stay in mListNew until the
				// page-1 response clears and refills it.
				VideoType = 1;
				PageIndex_new = 1;
				scoll_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						scoll_view.setRefreshing();
						GetPlotRelativeInfo();
						GetPlotRelativeVideo("" + VideoType);
					}
				}, 50);
				txt_hottest.setBackgroundResource(R.drawable.bg_fillet_play_music_16dp);
				txt_latest.setBackgroundResource(R.drawable.bg_set_play_music_16dp);

				break;
			case R.id.txt_hottest:
				VideoType = 2;
				// Mirrors the latest tab, but for DataType 2, mListLiked and PageIndex_hot. The
				// background swap below marks the hottest tab as selected.
				PageIndex_hot = 1;
				scoll_view.postDelayed(new Runnable() {
					@Override
					public void run() {
						scoll_view.setRefreshing();
						GetPlotRelativeInfo();
						GetPlotRelativeVideo("" + VideoType);
					}
				}, 50);
				txt_latest.setBackgroundResource(R.drawable.bg_fillet_play_music_16dp);
				txt_hottest.setBackgroundResource(R.drawable.bg_set_play_music_16dp);
				break;
			}
		}
	}

	/**
	 * 单个影视收藏或取消收藏
	 */
	private void SetPlotFavorite(String ID, final String DataType) {
		// With no network, only a toast appears. The empty onFailure leaves isConllection and the
		// icon unchanged when a request fails.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		} else {
			final RequestParams params = new RequestParams();
			params.put("ID", ID);
			params.put("DataType", DataType);

			HttpUtil.post_http(application, "SetPlotFavorite", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Add maps to getResult flag 3 and remove to flag 4.
					if (DataType.equals("1")) {
						getResult(new String(responseBody), 3);
					} else if (DataType.equals("2")) {
						getResult(new String(responseBody), 4);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});
		}
	}

	/**
	 * 获取某部影视关于这部影视其他联系
	 */
	private void GetPlotRelativeInfo() {
		// The response goes to getResult with flag 0, which refreshes the counts, the favorite
		// icon and CoverPicture.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		} else {
			final RequestParams params = new RequestParams();
			params.put("ID", PlotID);

			HttpUtil.post_http(application, "GetPlotRelativeInfo", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					Log.v("resTra", "rec = " + new String(arg2));
					getResult(new String(arg2), 0);
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				}
			});
		}
	}

	/**
	 * 获取相关电影
	 */
	private void GetPlotRelativeVideo(final String DataType) {
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		} else {
			final RequestParams params = new RequestParams();
			params.put("ID", "" + PlotID);
			params.put("DataType", DataType);
			// The page number comes from the list that DataType names. The page size is fixed at
			// 20.
			if (DataType.equals("1")) {
				params.put("PageIndex", PageIndex_new);
			} else if (DataType.equals("2")) {
				params.put("PageIndex", PageIndex_hot);
			}
			params.put("PageSize", "20");

			HttpUtil.post_http(application, "GetPlotRelativeVideo", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(final int arg0, Header[] arg1, byte[] arg2) {
					Log.v("resTra", "rec = " + new String(arg2));
					if (DataType.equals("1")) {
						// The page index is read when the response arrives. On page 1 the list is
						// cleared before the new items are added, while later pages append.
						if (PageIndex_new == 1) {
							mListNew.clear();
						}
						getResult(new String(arg2), 1);
					} else if (DataType.equals("2")) {
						if (PageIndex_hot == 1) {
							mListLiked.clear();
						}
						getResult(new String(arg2), 2);
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// A failed request only ends the refresh animation and leaves the lists
					// unchanged.
					if (scoll_view.isRefreshing()) {
						scoll_view.onRefreshComplete();
					}
				}
			});
		}
	}

	/**
	 * flag 0 means plot info, 1 the latest page, 2 the hottest page, 3 favorite added and 4
	 * favorite removed. A Result of "0" marks success. A missing "Result" or "Info" key makes
	 * getString throw JSONException, which the catch below handles.
	 */
	private void getResult(String rec, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(rec);
			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 0) {
					Gson gson = new Gson();
					final GetPlotRelativeInfoData data = gson.fromJson(jsonObject.getString("Info"),
							GetPlotRelativeInfoData.class);
					txt_VideoCount.setText(data.getVideoCount() + "人表演");
					txt_conllection.setText(data.getCollectCount() + "人收藏");
					if (data.getIsCollect() != null && data.getIsCollect().equals("1")) {
						isConllection = true;
						image_like.setImageResource(R.drawable.video_voice_happy_icon_liked);
					} else {
						isConllection = false;
						image_like.setImageResource(R.drawable.video_voice_happy_icon_like);
					}
					// The server's cover replaces the one from the intent and is passed on by the
					// play-video button.
					CoverPicture = data.getCoverPicture();
					// This early return skips the refresh completion at the end, so after a
					// refresh the indicator ends with the video request's response.
					return;

				} else if (flag == 1) {
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					if (jsonObjs.length() > 0) {

						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetPlotRelativeVideoData data = gson.fromJson(jsondata, GetPlotRelativeVideoData.class);
							mListNew.add(data);
						}
						// This advances only after a non-empty page. For example, with pages 1 and
						// 2 loaded, PageIndex_new is 3.
						PageIndex_new++;
						// Rebinding here also switches the grid to this list when the user has
						// just changed tabs.
						adapter.SetData(mListNew);
					} else {
						// An empty array means there are no more pages. The index stays put, so
						// the next pull-up asks for the same page again.
						L.toast_L(getApplicationContext(), getResources().getString(R.string.no_moervideo));
					}
				} else if (flag == 2) {
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetPlotRelativeVideoData data = gson.fromJson(jsondata, GetPlotRelativeVideoData.class);
							mListLiked.add(data);
						}
						PageIndex_hot++;
						adapter.SetData(mListLiked);
					} else {
						L.toast_L(getApplicationContext(), getResources().getString(R.string.no_moervideo));
					}
				} else if (flag == 3) {
					isConllection = true;
					image_like.setImageResource(R.drawable.video_voice_happy_icon_liked);
				} else if (flag == 4) {
					isConllection = false;
					image_like.setImageResource(R.drawable.video_voice_happy_icon_like);
				}
			} else {
				// On an error Result, the list is rebound unchanged so the grid matches the
				// selected tab.
				if (flag == 1) {
					adapter.SetData(mListNew);
				} else if (flag == 2) {
					adapter.SetData(mListLiked);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("resTra", e.toString());
		}
		// This runs on every path except the successful flag-0 return, including after a
		// JSONException.
		if (scoll_view.isRefreshing()) {
			scoll_view.onRefreshComplete();
		}
	}

	/**
	 * The adapter keeps a reference to the list it is given, not a copy. Items added to that list
	 * appear after notifyDataSetChanged.
	 */
	public class ListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<GetPlotRelativeVideoData> mData;
		/**
		 * Each cell is a square one third of the screen wide; for example, a 1080 px wide screen
		 * gives 360 × 360 px cells.
		 */
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dm.widthPixels / 3, dm.widthPixels / 3);

		public ListAdapter(Context c, List<GetPlotRelativeVideoData> mData) {
			this.mContext = c;

			this.mData = mData;

			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void SetData(List<GetPlotRelativeVideoData> mData) {
			this.mData = mData;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position as the id is what the grid's click handler relies on to index
			// the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New cells are inflated once and their views cached in a tag. Recycled cells reuse
			// the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_playmusiclist, null);
				holder.image_cover = (ImageView) convertView.findViewById(R.id.image_cover);
				holder.txt_praise = (TextView) convertView.findViewById(R.id.txt_praise);
				holder.frame_left = (FrameLayout) convertView.findViewById(R.id.frame_left);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The size is applied on every bind, so recycled cells always get the square size.
			holder.frame_left.setLayoutParams(param);

			holder.txt_praise.setText("" + mData.get(position).getPraiseCount());
			// The cover URL is IMAGE_URL plus the item's relative path. ImageLoader loads the
			// image asynchronously into the view.
			ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL + mData.get(position).getCoverPicture(),
					holder.image_cover);

			return convertView;
		}

	}

	class ViewHolder {

		ImageView image_cover;
		TextView txt_praise;
		FrameLayout frame_left;
	}

	/**
	 * Key of the subtitle most recently reported as new, or -1 before any. It is written on the
	 * polling thread and read by the Handler.
	 */
	private int srtLine = -1;
	/**
	 * Set true once just before the polling thread starts, and false in onDestroy to end its loop.
	 */
	boolean ThreadAlive = false;

	/**
	 * Polls every 100 ms and sends message 0 only when showSRT reports that a different subtitle
	 * has begun. This means the text view updates once per subtitle change.
	 */
	class runable implements Runnable {

		@Override
		public void run() {
			while (ThreadAlive) {
				try {
					Thread.sleep(100);
					if (player != null && player.isPlaying() && showSRT()) {
						myHandler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Created during activity construction with no Looper argument, so it binds to the main
	 * thread's looper and setText runs on the UI thread.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The text comes from srtLine as it stands when the message is handled, not when
				// it was sent.
				show_srt.setText("" + srt_map.get(srtLine).getSrtBody());
				break;

			}

		}

	};
	private Thread mThead_srt;

	/**
	 * A missing file returns before srt_map.clear(), so the previous subtitles stay in place.
	 */
	private void parseSrt(String srtPath) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(srtPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// InputStreamReader uses the platform default charset, which is UTF-8 on Android.
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		srt_map.clear();
		StringBuffer sb = new StringBuffer();
		String line = null;
		String timeTotime;
		String[] parseStrs;
		int begin_hour;
		int begin_mintue;
		int begin_scend;
		int begin_milli;
		int end_hour;
		int end_mintue;
		int end_scend;
		int end_milli;
		int beginTime;
		int endTime;
		String srtBody;
		int key = 0;
		try {
			// Lines of one subtitle block are joined with "@" until an empty line or the end of
			// the file ends the block.
			// Index 0 is the sequence number, 1 the time line and 2 onward the text. Keys run 0,
			// 1, 2… in file order, whatever numbers the file uses.
			while ((line = bufferedReader.readLine()) != null || sb.length() != 0) {
				L.v("Line = " + line);
				// After the end of the file, line is null, so a last block with no trailing blank
				// line still goes to the else branch. The loop ends once sb is empty.
				if (line != null && !line.equals("")) {
					sb.append(line).append("@");
				} else {
					parseStrs = sb.toString().split("@");
					Log.v("resTra len", parseStrs.length + "");
					// A block with no text line is dropped without using up a key. Consecutive
					// blank lines give a single empty part and are skipped the same way.
					if (parseStrs.length < 3) {
						sb.delete(0, sb.length());
						continue;
					}
					Log.v("resTra 1", parseStrs[1]);
					Log.v("resTra 0", parseStrs[0]);
					Log.v("resTra 0", parseStrs[2]);
					SRT srt = new SRT();
					timeTotime = parseStrs[1];
					// The time line is read at fixed offsets, such as "00:01:02,500 -->
					// 00:01:05,000". Here begin = (0*3600 + 1*60 + 2)*1000 + 500 = 62500 ms, end =
					// 65000 ms and timeline = 2500. A line in another layout throws, and because
					// the catch is outside the loop, parsing stops while the blocks already read
					// remain in the map.
					begin_hour = Integer.parseInt(timeTotime.substring(0, 2));
					begin_mintue = Integer.parseInt(timeTotime.substring(3, 5));
					begin_scend = Integer.parseInt(timeTotime.substring(6, 8));
					begin_milli = Integer.parseInt(timeTotime.substring(9, 12));
					beginTime = (begin_hour * 3600 + begin_mintue * 60 + begin_scend) * 1000 + begin_milli;
					end_hour = Integer.parseInt(timeTotime.substring(17, 19));
					end_mintue = Integer.parseInt(timeTotime.substring(20, 22));
					end_scend = Integer.parseInt(timeTotime.substring(23, 25));
					end_milli = Integer.parseInt(timeTotime.substring(26, 29));
					endTime = (end_hour * 3600 + end_mintue * 60 + end_scend) * 1000 + end_milli;
					System.out.println("begin_hour:" + begin_hour + ":" + begin_mintue + ":" + begin_scend + ":"
							+ begin_milli + "=" + beginTime + "ms");
					System.out.println(
							"end_hour:" + end_hour + ":" + end_mintue + ":" + end_scend + ":" + end_milli + "=" + endTime
									+ "ms");
					srtBody = "";
					for (int i = 2; i < parseStrs.length; i++) {
						srtBody += parseStrs[i] + "\n";
					}
					// Removes the trailing "\n" added after the last text line.
					srtBody = srtBody.substring(0, srtBody.length() - 1);
					srt.setBeginTime(beginTime);
					srt.setEndTime(endTime);
					srt.setTimeline(endTime - beginTime);
					// Because the default charset is UTF-8 on Android, encoding and then decoding
					// as UTF-8 leaves the text unchanged.
					srt.setSrtBody(new String(srtBody.getBytes(), "UTF-8"));
					Log.v("resTra bady", new String(srtBody.getBytes(), "UTF-8") + "");
					srt_map.put(key, srt);
					key++;
					sb.delete(0, sb.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scans keys in ascending order for the first entry whose open interval (begin, end) contains
	 * the current position, so the exact boundaries do not match. For example, at 63000 ms with
	 * entry 0 spanning 62500–65000 and srtLine at -1, srtLine becomes 0 and the method returns
	 * true. The next poll returns false. In a gap between entries it also returns false, so the
	 * last text stays on screen.
	 */
	private boolean showSRT() {
		int currentPosition = player.getCurrentPosition();
		Set<Integer> srtSet = srt_map.keySet();
		Iterator<Integer> iterator = srtSet.iterator();
		while (iterator.hasNext()) {
			Integer i = iterator.next();
			SRT srtbean = srt_map.get(i);
			if (currentPosition > srtbean.getBeginTime() && currentPosition < srtbean.getEndTime()) {
				if (i.intValue() != srtLine) {
					srtLine = i;
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Saves the file under FILE_PATH using the argument, but parses the SrcFile field and plays
	 * the VoiceFile field. On status 200 the parse and play run even when the save failed.
	 */
	private void getSrcFile(final String filePath) {
		String[] allowedTypes = new String[] { ".*" };
		Log.v("resTra", "onSuccess" + DensityUtil.IMAGEPUBLIC_URL + filePath);
		HttpUtil.get(DensityUtil.IMAGEPUBLIC_URL + filePath, new BinaryHttpResponseHandler(allowedTypes) {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, final byte[] binaryData) {
				if (statusCode == 200) {
					File file2 = new File(BaseApplication.FILE_PATH, filePath);
					try {
						if (!isInsideFolder(BaseApplication.FILE_PATH, file2)) {
							throw new IOException("Invalid file name: " + filePath);
						}
						FileOutputStream oStream = new FileOutputStream(file2);
						oStream.write(binaryData);
						oStream.flush();
						oStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("resTra erroe", e.toString());
					}
					parseSrt(BaseApplication.FILE_PATH + "/" + SrcFile);
					play_Music(VoiceFile);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}
}
