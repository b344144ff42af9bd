/*
 * Shows a refreshable list of suggested users from the "SearchInterestUser" endpoint, with
 * shortcuts to other screens and a follow toggle on each row. onCreate wires the views and starts
 * a refresh 100 ms after layout; the reply goes through getResult with flag 1, which replaces
 * mListUser and redraws the adapter. Tapping a row's follow icon stores that row in PosIndex and
 * FucosStatu, then calls SetUserFocus, either at once or after a confirmation dialog. That reply
 * returns through getResult with flag 4, which updates the stored row's FocusStatu. mListUser is
 * shared by the adapter, the click handlers and the response parsing.
 */
package com.velvolix.casting.hotactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.FindActivity;
import com.velvolix.casting.data.SearchUserData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.util.CommonUtils;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.CustomScrollView;
import com.velvolix.casting.view.ListViewForScrollView;
import com.velvolix.casting.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity extends BaseActivity implements View.OnClickListener {
	BaseApplication application;
	CustomScrollView scroll_new;
	ListViewForScrollView list_user;
	ListAdapter adapter;
	TextView txt_change;
	/**
	 * Backing list for the adapter; row positions and item ids index straight into it, and each
	 * successful search clears and refills it.
	 */
	List<SearchUserData> mListUser = new ArrayList<SearchUserData>();
	private DisplayImageOptions options;
	/**
	 * Row whose follow icon was tapped last; getResult with flag 4 writes the new status to
	 * whatever entry sits at this index when the reply arrives.
	 */
	int PosIndex = 0;
	/**
	 * Follow status of the tapped row at tap time, which picks the branch in onClickImage.
	 */
	String FucosStatu = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_friend);
		application=(BaseApplication)getApplicationContext();
		// Rows with an empty photo path, or whose image fails to load, show the default avatar;
		// loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		adapter = new ListAdapter(NewFriendActivity.this);
		scroll_new = (CustomScrollView) findViewById(R.id.scroll_new);
		// Only a pull down from the top starts a refresh; there is no pull-up paging.
		scroll_new.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_user = (ListViewForScrollView) findViewById(R.id.list_user);
		list_user.setAdapter(adapter);
		list_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// isFastClick suppresses repeated taps, as it does in every handler here.
				if (!CommonUtils.isFastClick()) {
					Intent intent = new Intent();
					// arg3 is the item id, which the adapter's getItemId sets equal to the row
					// position, so it indexes mListUser directly.
					intent.putExtra("UserID", mListUser.get((int) arg3)
							.getUserID());
					intent.setClass(NewFriendActivity.this,UserMainActivity.class);
					startActivity(intent);
				}
			}
		});
		RelativeLayout phone_mobile=(RelativeLayout)findViewById(R.id.phone_mobile);
		phone_mobile.setOnClickListener(this);
		RelativeLayout sina_mobile=(RelativeLayout)findViewById(R.id.sina_mobile);
		sina_mobile.setOnClickListener(this);

		LinearLayout layout_find=(LinearLayout)findViewById(R.id.layout_find);
		layout_find.setOnClickListener(this);
		txt_change = (TextView) findViewById(R.id.txt_change);
		txt_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isFastClick()) {
					SearchInterestUser();
				}
			}
		});

		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isFastClick()) {
					finish();
				}
			}
		});
		scroll_new.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				SearchInterestUser();
			}
		});
		// Start with a refresh shortly after the layout is shown
		scroll_new.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Showing the refresh indicator by hand keeps the onRefreshComplete calls in the
				// request callbacks meaningful for this first load.
				scroll_new.setRefreshing();
				SearchInterestUser();
			}
		}, 100L);
	}

	@Override
	public void onClick(View arg0) {
		if (!CommonUtils.isFastClick()) {
			int id = arg0.getId();
			Intent intent = new Intent();
			switch (id) {
				case R.id.phone_mobile:
					intent.setClass(this, MobileMailActivity.class);
					startActivity(intent);
					break;
				case R.id.sina_mobile:
					intent.setClass(this, NoSinaActivity.class);
					startActivity(intent);
					break;
				case R.id.layout_find:
					intent.setClass(this, FindActivity.class);
					// Opens FindActivity with the isUser flag set to true.
					intent.putExtra("isUser", true);
					startActivity(intent);
					break;
			}
		}
	}

	/**
	 * Requests a new batch of suggestions with no parameters. Both callbacks close the refresh
	 * indicator; on failure the current list stays as it is.
	 */
	private void SearchInterestUser(){
        RequestParams params = new RequestParams();
        HttpUtil.post_http(application, "SearchInterestUser", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        // The body is decoded with the platform default charset before it is
                        // logged and parsed.
                        Log.v("resTra", "rec = " + new String(arg2));
                        getResult(new String(arg2), 1);
						if (scroll_new.isRefreshing()) {
							scroll_new.onRefreshComplete();
						}
                    }
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
						if (scroll_new.isRefreshing()) {
							scroll_new.onRefreshComplete();
						}
                    }
                });
	}

	/**
	 * Parses a reply of the form {"Result": ..., "Info": ...}; only Result "0" changes state, and
	 * other results are ignored. Flag 1 treats Info as an array of users, and flag 4 treats it as
	 * an object with FocusStatu. A JSONException is printed and nothing further happens.
	 */
	private void getResult(String result, int flag) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 1) {
					String info = jsonObject.getString("Info");
					// Info is read as a string and parsed again, so it works whether the server
					// sends the array inline or as a JSON string.
					JSONArray jsonObjs = new JSONArray(info);
					// Example: Info "[{...},{...}]" replaces the list with two SearchUserData
					// entries; "[]" empties the list and shows a toast saying there are no more
					// suggestions.
					if (jsonObjs.length() > 0) {
						mListUser.clear();
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							SearchUserData data = gson.fromJson(jsondata,SearchUserData.class);
							mListUser.add(data);
						}
						adapter.notifyDataSetChanged();
					} else {
						mListUser.clear();
						adapter.notifyDataSetChanged();
						L.toast_S(NewFriendActivity.this, "没有更多你可能感兴趣的人了");
					}
				} else if (flag == 4) {
					// Only "0", "1" or "2" are written to the row at PosIndex; any other value
					// leaves it unchanged, though the list is still redrawn.
					String GetFocusStatu = new JSONObject(jsonObject.getString("Info")).getString("FocusStatu");
					if (GetFocusStatu.equals("0")) {
						mListUser.get(PosIndex).setFocusStatu("0");
					} else if (GetFocusStatu.equals("1")) {
						mListUser.get(PosIndex).setFocusStatu("1");
					} else if (GetFocusStatu.equals("2")) {
						mListUser.get(PosIndex).setFocusStatu("2");
					}
					adapter.notifyDataSetChanged();
				}
			} else if (jsonObject.getString("Result").equals("-1")) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				default:
					break;
			}
		}
	};

	/**
	 * Reads mListUser from the enclosing activity directly, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	public class ListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListUser.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mListUser.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Position doubles as the id, which the row click listener relies on.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder;
			// A new row inflates its layout once and caches its child views in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = mInflater.inflate(R.layout.listview_user, null);
				holder.txt_name = (TextView) arg1.findViewById(R.id.txt_name);
				holder.txt_data = (TextView) arg1.findViewById(R.id.txt_userdata);
				holder.image_head = (RoundImageView) arg1.findViewById(R.id.image_head);
				holder.image_v = (ImageView) arg1.findViewById(R.id.image_v);
				holder.image_follow = (ImageView) arg1
						.findViewById(R.id.image_follow);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			holder.image_head.setRectAdius(100f);
			if (mListUser.get(arg0).getPhoto() != null
					&& mListUser.get(arg0).getPhoto().length() != 0) {
				// The stored photo path is appended to DensityUtil.IMAGE_URL to form the full
				// image address.
				ImageLoader.getInstance().displayImage(
						DensityUtil.IMAGE_URL
								+ mListUser.get(arg0).getPhoto(),
						holder.image_head, options);			
			} else {
				holder.image_head
						.setImageResource(R.drawable.casting_img_default_avatar);
			}
			// The badge is hidden when IsCertification is null, empty or "0", and shown for any
			// other value.
			if (mListUser.get(arg0).getIsCertification() != null
					&& mListUser.get(arg0).getIsCertification().length() != 0) {
				if (mListUser.get(arg0).getIsCertification().equals("0")) {
					holder.image_v.setVisibility(View.GONE);
				} else {
					holder.image_v.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image_v.setVisibility(View.GONE);
			}
			// Statuses "0", "1" and "2" each get their own icon; any other value leaves the icon
			// the recycled view showed last.
			if (mListUser.get(arg0).getFocusStatu().equals("0")) {
				holder.image_follow
						.setImageResource(R.drawable.video_icon_follow);
			} else if (mListUser.get(arg0).getFocusStatu().equals("1")) {
				holder.image_follow
						.setImageResource(R.drawable.video_icon_followed1);
			} else if (mListUser.get(arg0).getFocusStatu().equals("2")) {
				holder.image_follow
						.setImageResource(R.drawable.video_icon_followed2);
			}
			if (mListUser.get(arg0).getCertificationInstructions() != null
					&& mListUser.get(arg0).getCertificationInstructions()
									.length() != 0) {
				holder.txt_data.setVisibility(View.VISIBLE);
				holder.txt_data.setText(""
						+ mListUser.get(arg0).getCertificationInstructions());
			} else {
				holder.txt_data.setVisibility(View.GONE);
			}
			if (mListUser.get(arg0).getUserName() != null
					&& mListUser.get(arg0).getUserName().length() != 0) {
				holder.txt_name.setText(""
						+ mListUser.get(arg0).getUserName());
			} else {
				holder.txt_name.setText("");
			}
			// A fresh listener is attached on every bind, capturing this position and the status
			// it has at bind time.
			holder.image_follow.setOnClickListener(new onClickImage(arg0,
					mListUser.get(arg0).getFocusStatu()));
			return arg1;
		}

		class ViewHolder {
			public RoundImageView image_head;
			public ImageView image_v,image_follow;
			public TextView txt_name,txt_data;
		}

		/**
		 * Follow-icon handler for one row; it carries the row position and that row's status when
		 * it was bound.
		 */
		class onClickImage implements View.OnClickListener {
			String Fucos;
			int Pos;

			onClickImage(int Pos, String Fucos) {
				this.Fucos = Fucos;
				this.Pos = Pos;
			}

			@Override
			public void onClick(View arg0) {
				if (!CommonUtils.isFastClick()) {
					PosIndex = Pos;
					FucosStatu = Fucos;
					// Status "0" sends DataType "0" at once. Statuses "1" and "2" first show the
					// type 5 tips dialog, and its callback sends DataType "1".
					if (FucosStatu.equals("0")) {
						SetUserFocus("" + mListUser.get(Pos).getUserID(), "0");
					} else if (FucosStatu.equals("1")) {
						Dialog_Tips mDialog_Tips = new Dialog_Tips(
								NewFriendActivity.this, R.style.MyDialog2, 5,
								new Dialog_Tips.ITips() {

									@Override
									public void ShowTips() {
										// The user ID is read from mListUser when the dialog
										// callback runs, not when the icon was tapped.
										SetUserFocus(""
												+ mListUser.get(Pos)
														.getUserID(), "1");
									}
								});
						mDialog_Tips.show();
					} else if (FucosStatu.equals("2")) {
						Dialog_Tips mDialog_Tips = new Dialog_Tips(
								NewFriendActivity.this, R.style.MyDialog2, 5,
								new Dialog_Tips.ITips() {

									@Override
									public void ShowTips() {
										SetUserFocus(""
												+ mListUser.get(Pos)
														.getUserID(), "1");
									}
								});
						mDialog_Tips.show();
					}
				}
			}
		}
	}

	/**
	 * Posts the target user ID and the DataType action code to "SetUserFocus". On success the
	 * reply goes to getResult with flag 4 to update the row at PosIndex; on failure the body is
	 * only logged.
	 */
	private void SetUserFocus(String ID, String DataType) {
		RequestParams params = new RequestParams();
		params.put("ID", "" + ID);
		params.put("DataType", "" + DataType);
		HttpUtil.post_http(application, "SetUserFocus", params,
                new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// A null body is skipped so that new String does not throw.
						if (arg2 != null) {
							Log.v("resTra", "rec = " + new String(arg2));
							getResult(new String(arg2), 4);
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						if (arg2 != null) {
							Log.v("resTra", "rec = " + new String(arg2));
						}
					}
                });
	}

}
