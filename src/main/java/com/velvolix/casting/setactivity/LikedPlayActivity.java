/*
 * Shows a two-column grid of videos in one of two modes, chosen by the boolean intent extra
 * "titlename". In liked mode (extra true or absent) it pages the user's liked videos from the
 * server, 20 at a time, with pull-to-refresh. In draft mode it loads local drafts once from a
 * greenDAO SQLite table. The single ListAdapter reads isLikedplay on every call to pick between
 * mListSelected (server) and mListdra (drafts). Tapping a draft whose video file still exists
 * either hands it back to the caller (Action "LoadVideo") or opens PreviewActivity. If the file is
 * gone, the draft row is deleted.
 */
package com.velvolix.casting.setactivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.PreviewActivity;
import com.velvolix.casting.data.DraftData;
import com.velvolix.casting.data.GetUserPraiseVideoData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.mainactivity.PlotActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.CustomScrollView;
import com.velvolix.casting.view.GridViewForScrollView;
import com.velvolix.casting.view.RoundImageView;

import de.greenrobot.daoexample.DaoMaster;
import de.greenrobot.daoexample.DaoMaster.DevOpenHelper;
import de.greenrobot.daoexample.DaoSession;
import de.greenrobot.daoexample.NoteDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikedPlayActivity extends BaseActivity {

	GridViewForScrollView listview_liked;
	DisplayMetrics dm;
	ListAdapter adapter;
	/**
	 * Server results for liked mode. A successful page "1" clears this list before parsing, and
	 * any other page is appended, so a pull-down replaces the list and a pull-up extends it.
	 */
	List<GetUserPraiseVideoData> mListSelected = new ArrayList<GetUserPraiseVideoData>();
	/**
	 * Fixed in onCreate from the intent and then read by every adapter method and by getView, so
	 * it must not change while the adapter holds data.
	 */
	boolean isLikedplay = true;
	BaseApplication application;
	private DisplayImageOptions options;
	TextView txt_showcity;
	CustomScrollView scoll;
	/**
	 * Page number of the most recent request. A pull-up increments it before sending, and only the
	 * initial load or a pull-down sets it back to 1.
	 */
	private int PageIndex = 1;
	/*
	 * 草稿箱
	 */
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private NoteDao noteDao;
	/**
	 * Kept open as a field so delNote can requery it after a deletion. Rows are ordered by the
	 * video path column.
	 */
	private Cursor cursor;
	/**
	 * Filled once by showCoin. When a draft's video file is missing, its entry is removed by
	 * position.
	 */
	private List<DraftData> mListdra = new ArrayList<DraftData>();
	
	// 草稿箱 无视频提示
	private TextView txt_novideo;
	
	// 判断是否是重新录制的视频
	boolean isLoadVideo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_liked_play);
		application = (BaseApplication) getApplicationContext();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LikedPlayActivity.this.finish();
			}
		});
		
		txt_novideo = (TextView) findViewById(R.id.txt_novideo);
		
		txt_showcity = (TextView) findViewById(R.id.txt_showcity);
		Intent tent = getIntent();
		// A missing extra yields true, so callers must pass false explicitly to get draft mode.
		isLikedplay = tent.getBooleanExtra("titlename", true);
		
		String action = tent.getStringExtra("Action");
		
		if (action != null && action.equals("LoadVideo")) {
			isLoadVideo = true;
		}

		// These options, with default-avatar placeholders, are passed only when loading avatars.
		// Cover images are loaded without them.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		scoll = (CustomScrollView) findViewById(R.id.scoll);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		listview_liked = (GridViewForScrollView) findViewById(R.id.listview_liked);
		adapter = new ListAdapter(this);
		listview_liked.setAdapter(adapter);
		// Draft mode turns pulling off and loads all drafts synchronously here, before the first
		// layout. No network request is made.
		if (!isLikedplay) {// 本地
			scoll.setMode(Mode.DISABLED);
			txt_showcity.setText("草稿箱");
			sqlInit();
			showCoin();

		} else {
			scoll.setMode(Mode.BOTH);
			// The posted runnable runs only after onCreate returns; it loads page 1 as a pull-down
			// does (setRefreshing only shows the indicator).
			scoll.post(new Runnable() {
				@Override
				public void run() {
					scoll.setRefreshing();
					PageIndex = 1;
					GetUserPraiseVideo("" + PageIndex);
				}
			});

			// The pull-down and pull-up handlers differ only in the page they send. The list is
			// cleared or kept later, in the response handler, depending on whether that page is
			// "1".
			scoll.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					
					PageIndex = 1;
					GetUserPraiseVideo("" + PageIndex);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					
					PageIndex++;
					GetUserPraiseVideo("" + PageIndex);
					
				}
				
				
			});
			// Only shows the tapped position. Navigation is handled by the click listeners that
			// getView attaches to the child views.
			listview_liked.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Toast.makeText(LikedPlayActivity.this, arg2 + "", Toast.LENGTH_LONG).show();
				}
			});

		}

	}

	/**
	 * Opens the "video-db" database through DevOpenHelper, builds a session and NoteDao, and
	 * queries every column sorted by the video path column with COLLATE LOCALIZED ascending.
	 * showCoin and delNote both rely on the cursor created here, so this must run first.
	 */
	private void sqlInit() {
		DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "video-db",
				null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		noteDao = daoSession.getNoteDao();
		String textColumn = NoteDao.Properties.QqVideoUrl.columnName;
		String orderBy = textColumn + " COLLATE LOCALIZED ASC";
		cursor = db.query(noteDao.getTablename(), noteDao.getAllColumns(),
				null, null, null, null, orderBy);

	}

	/**
	 * Deletes the row by primary key and requeries the held cursor so it reflects the deletion.
	 * The in-memory mListdra entry is not touched here, so the caller must remove it.
	 */
	private void delNote(long key) {
		noteDao.deleteByKey(key);
		cursor.requery();

	}

	public class ListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return isLikedplay ? mListSelected.size() : mListdra.size();
		}

		@Override
		public Object getItem(int position) {
			return isLikedplay ? mListSelected.get(position) : mListdra
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The ID is simply the position, because neither list is keyed by a stable ID here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled. Inflation and view lookup happen once per row view, and the
			// holder is cached in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_playlist,
						null);
				holder.frame_left = (FrameLayout) convertView
						.findViewById(R.id.frame_left);
				holder.image_left = (ImageView) convertView
						.findViewById(R.id.image_left);
				holder.image_left_head = (RoundImageView) convertView
						.findViewById(R.id.image_left_head);
				holder.frame_head = (FrameLayout) convertView
						.findViewById(R.id.frame_head);
				holder.image_left_v = (ImageView) convertView
						.findViewById(R.id.image_left_v);
				holder.left_play_name = (TextView) convertView
						.findViewById(R.id.left_play_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Liked mode. The verified badge is hidden when the certification value is null, empty
			// or "0", and shown for any other value, such as "1".
			if (isLikedplay) {
				holder.image_left_head.setRectAdius(100);
				if (mListSelected.get(position).getIsCertification() == null
						|| mListSelected.get(position).getIsCertification()
								.length() == 0) {
					holder.image_left_v.setVisibility(View.GONE);
				} else {
					if (mListSelected.get(position).getIsCertification()
							.equals("0")) {
						holder.image_left_v.setVisibility(View.GONE);
					} else
						holder.image_left_v.setVisibility(View.VISIBLE);
				}

				// An empty title falls back to a fixed placeholder string.
				if (mListSelected.get(position).getPlotTitle() == null
						|| mListSelected.get(position).getPlotTitle().length() == 0)
					holder.left_play_name.setText("桥段名称");
				else {
					holder.left_play_name.setText(""
							+ mListSelected.get(position).getPlotTitle());
				}

				if (mListSelected.get(position).getCoverPicture() == null
						|| mListSelected.get(position).getCoverPicture().length() == 0) {
					holder.image_left
							.setImageResource(R.drawable.load_acticity);
				} else {
					String imageUrl = "";
					// Server cover paths are relative, so each is prefixed with
					// DensityUtil.IMAGE_URL before loading.
					imageUrl = DensityUtil.IMAGE_URL
							+ mListSelected.get(position).getCoverPicture();
					ImageLoader.getInstance().displayImage(imageUrl,
							holder.image_left);
				}

				if (mListSelected.get(position).getPhoto() == null
						|| mListSelected.get(position).getPhoto().length() == 0) {
					holder.image_left_head
							.setImageResource(R.drawable.casting_img_default_avatar);
				} else {
					String imageurl = DensityUtil.IMAGE_URL
							+ mListSelected.get(position).getPhoto();
					ImageLoader.getInstance().displayImage(imageurl,
							holder.image_left_head, options);
				}

				// Listeners are reattached on every bind because a recycled view may carry a
				// listener for another row. Each listener captures this row's user ID or position.
				holder.frame_head
						.setOnClickListener(new OnClickHead(mListSelected.get(
								position).getUserID()));

				holder.image_left.setOnClickListener(new onClickImage(position));
			} else {
				// 草稿箱
				if (mListdra.get(position).getPlotTitle() == null
						|| mListdra.get(position).getPlotTitle().length() == 0) {

				} else {
					holder.left_play_name.setText(""
							+ mListdra.get(position).getPlotTitle());
				}
				if (mListdra.get(position).getCoverPicture() == null
						|| mListdra.get(position).getCoverPicture().length() == 0) {
					holder.image_left
							.setImageResource(R.drawable.load_acticity);
				} else {
					String imageUrl = "";
					imageUrl = "file://"
							+ mListdra.get(position).getCoverPicture();
					ImageLoader.getInstance().displayImage(imageUrl,
							holder.image_left);
				}
				// Drafts have no author avatar or badge, so both views are hidden.
				holder.image_left_head.setVisibility(View.GONE);
				holder.image_left_v.setVisibility(View.GONE);
				
				holder.frame_left.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						L.v("filePath = " + mListdra.get(position).getQqVideoUrl());
						
						
						// The existence check guards both outcomes below. Only a draft whose
						// recorded video file is still on disk can be previewed or returned.
						if(FileUtils.isFileExists(mListdra.get(position)
								.getQqVideoUrl()))
						{
							Intent intent = new Intent();
							intent.putExtra("filePath", mListdra.get(position)
									.getQqVideoUrl());
							intent.putExtra("srtPath", mListdra.get(position)
									.getSrcFile());
							intent.putExtra("ID", mListdra.get(position)
									.getKey() + "");
							intent.putExtra("Type", "");
							intent.putExtra("PlotID", mListdra.get(position)
									.getPlotID());
							intent.putExtra("isCao", true);
							intent.putExtra("PlotTitle", mListdra.get(position)
									.getPlotTitle());
							intent.putExtra("LableName", mListdra.get(position)
									.getLableName());
							intent.putExtra("musicPath", mListdra.get(position)
									.getMusicFile());
							// The stored isPre string maps to a boolean extra: "1" gives true, and
							// null or anything else gives false.
							if (mListdra.get(position)
									.getIsPre() != null &&
									mListdra.get(position)
									.getIsPre().equals("1")) {
								intent.putExtra("isPreView", true);
							} else {
								intent.putExtra("isPreView", false);
							}
							// Return-to-caller path. "isPreView" is overwritten with a String
							// built from isPre, so the value becomes, for example, "1" or "null"
							// rather than a boolean. The draft data is then delivered through
							// setResult code 23.
							if (isLoadVideo) {
								intent.putExtra("isPreView", "" + mListdra.get(position).getIsPre());
								setResult(23, intent);
								finish();
								return;
							}
							intent.setClass(LikedPlayActivity.this,
									PreviewActivity.class);
							// Otherwise the activity opens the preview and finishes itself, so
							// returning from the preview skips this list.
							startActivity(intent);
							finish();
						}
						else
						{
							// 本地视频已不存在，删除这条草稿
							L.toast_L(LikedPlayActivity.this, "存在本地的视频被删除,请重新录制~");
							// Order matters here. The row is deleted by its key while the entry
							// still exists, and only then is the entry removed by position and the
							// grid refreshed.
							delNote(mListdra.get(position)
									.getKey());
							mListdra.remove(position);
							adapter.notifyDataSetChanged();
						}
							
					}
				});
			}
			return convertView;
		}
	}

	class ViewHolder {
		public FrameLayout frame_head;
		public RoundImageView image_left_head;
		public ImageView image_left;
		public FrameLayout frame_left;
		public TextView left_play_name;
		public ImageView image_left_v;
	}

	/**
	 * Opens UserMainActivity for the captured user. The string concatenation turns a null ID into
	 * "null".
	 */
	class OnClickHead implements OnClickListener {
		String UserID;

		OnClickHead(String UserId) {
			this.UserID = UserId;
		}

		@Override
		public void onClick(View arg0) {
			Intent i = new Intent();
			i.putExtra("UserID", "" + UserID);
			i.setClass(LikedPlayActivity.this, UserMainActivity.class);
			startActivity(i);
		}

	};

	/**
	 * Posts the current user's ID, the page number and a fixed page size of 20 to the
	 * "GetUserPraiseVideo" endpoint through HttpUtil. The PageIndex parameter shadows the field,
	 * so the handler compares against the page actually sent. A failure only closes the refresh
	 * indicator and leaves the list unchanged.
	 */
	public void GetUserPraiseVideo(final String PageIndex) {
		RequestParams params = new RequestParams();
		params.put("ID", "" + application.getUserID());
		params.put("PageIndex", ""+PageIndex);
		params.put("PageSize", "20");

		HttpUtil.post_http(application, "GetUserPraiseVideo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The response bytes are decoded with the platform default charset, both
						// for the log and for parsing.
						L.v("rec = " + new String(arg2));
						// The list is cleared inside the success callback rather than before
						// sending, so the old items stay visible until the new page arrives.
						if (PageIndex.equals("1"))
							mListSelected.clear();
						getResult(new String(arg2), 1);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						if (scoll.isRefreshing())
							scoll.onRefreshComplete();
					}
				});

	}

	/**
	 * Only a Result of "0" with flag 1 is handled. "Info" is read as a string and parsed as a JSON
	 * array, each element is converted by Gson into GetUserPraiseVideoData and appended, and the
	 * grid is notified once. An empty array shows a toast instead. Other Result values and JSON
	 * errors add nothing. The refresh indicator is closed after the try on every path, so a pull
	 * never stays stuck.
	 */
	private void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 1) {
					String info = jsonObject.getString("Info");
					JSONArray jsonObjs = new JSONArray(info);
					if(jsonObjs.length() > 0)
					{
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						GetUserPraiseVideoData data = gson
								.fromJson(jsondata,
										GetUserPraiseVideoData.class);
						mListSelected.add(data);
					}
					adapter.notifyDataSetChanged();
				}
					else
					{
						L.toast_L(LikedPlayActivity.this, getResources().getString(R.string.no_parise_video));
					}
				}
			} else if (jsonObject.getString("Result").equals("-1")) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (scoll.isRefreshing())
			scoll.onRefreshComplete();
	}

	/**
	 * Walks the cursor from its first row to past the last. It builds one DraftData per row from
	 * the named columns, then toggles the no-video hint by the list size. The list is not cleared
	 * first, so a second call would duplicate every draft.
	 */
	void showCoin() {
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int CoverPicture = cursor
					.getColumnIndex(NoteDao.Properties.CoverPicture.columnName);
			int PlotID = cursor
					.getColumnIndex(NoteDao.Properties.PlotID.columnName);
			int key = cursor.getColumnIndex(NoteDao.Properties.Id.columnName);
			int PlotTitle = cursor
					.getColumnIndex(NoteDao.Properties.PlotTitle.columnName);
			int QqVideoUrl = cursor
					.getColumnIndex(NoteDao.Properties.QqVideoUrl.columnName);
			int SrcFile = cursor.getColumnIndex(NoteDao.Properties.SrcFile.columnName);
			int Music = cursor.getColumnIndex(NoteDao.Properties.MusicFile.columnName);
			int Pre = cursor.getColumnIndex(NoteDao.Properties.isPre.columnName);
			int LableName = cursor.getColumnIndex(NoteDao.Properties.LableName.columnName);
			DraftData mark = new DraftData();
			mark.setCoverPicture(cursor.getString(CoverPicture));
			mark.setPlotID(cursor.getString(PlotID));
			mark.setPlotTitle(cursor.getString(PlotTitle));
			mark.setQqVideoUrl(cursor.getString(QqVideoUrl));
			mark.setSrcFile(cursor.getString(SrcFile));
			// The primary key is stored on the draft so delNote can remove its row later.
			mark.setKey(cursor.getLong(key));
			mark.setMusicFile(cursor.getString(Music));
			mark.setIsPre(cursor.getString(Pre));
			mark.setLableName(cursor.getString(LableName));
			mListdra.add(mark);
			Log.v("resTra", "srt = " + cursor.getString(SrcFile));
			Log.v("resTra", "cover = " + cursor.getString(CoverPicture));
			cursor.moveToNext();
		}
		adapter.notifyDataSetChanged();
		
		if(mListdra.size() == 0)
			txt_novideo.setVisibility(View.VISIBLE);
		else
			txt_novideo.setVisibility(View.GONE);
	}

	/**
	 * Opens PlotActivity for the liked video at the captured position. It passes ID, URL, title,
	 * the source file, voice file (under the key "VideoFile") and cover path. The ID and URL
	 * extras are built by concatenation, so null values arrive as the string "null".
	 */
	class onClickImage implements OnClickListener {
		int Pos;

		onClickImage(int pos) {
			this.Pos = pos;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("Type", "");
			intent.putExtra("VideoID", "" + mListSelected.get(Pos).getID());
			intent.putExtra("VideoUrl", "" + mListSelected.get(Pos).getQqVideoUrl());
			intent.putExtra("PlotName", mListSelected.get(Pos).getPlotTitle());
			intent.putExtra("VideoSrcFile",mListSelected.get(Pos).getSrcFile());
			intent.putExtra("VideoFile", mListSelected.get(Pos).getVoiceFile());
			intent.putExtra("Cover_Path", mListSelected.get(Pos).getCoverPicture());
			intent.setClass(LikedPlayActivity.this, PlotActivity.class);
			startActivity(intent);
		}

	}

}
