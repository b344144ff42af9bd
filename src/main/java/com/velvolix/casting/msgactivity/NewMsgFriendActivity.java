/*
 * Shows a paged list of new friends fetched from the server, and lets the user follow or unfollow
 * each one or open their profile. GetNewFriend posts a page request, getResult with flag 1 appends
 * the parsed rows to mListFriend, and ListAdapter draws from that same list. Tapping a follow icon
 * goes through onClickImage to SetUserFocus, whose reply getResult with flag 2 writes into the row
 * at PosIndex. PageIndex, PosIndex and mListFriend are shared by these callbacks. The adapter is
 * attached in onCreate before the delayed first load, so replies always find it set.
 */
package com.velvolix.casting.msgactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.velvolix.casting.data.GetNewFriendData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.Dialog_Tips.ITips;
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

public class NewMsgFriendActivity extends BaseActivity {
	BaseApplication application;
	PullToRefreshListView listview_friend;
	List<GetNewFriendData> mListFriend = new ArrayList<GetNewFriendData>();
	ListAdapter adapter;
	private DisplayImageOptions options;
	/**
	 * Next page to request: starts at 1, is reset to 1 by a pull-down, and rises by one after each
	 * page that returns rows.
	 */
	private int PageIndex = 1;
	/**
	 * Row that flag 2 and flag 3 replies in getResult update.
	 */
	private int PosIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_msg_friend);
		application = (BaseApplication) getApplicationContext();

		// Shows the stub image while loading and the default avatar for an empty URI or a failed
		// load; images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_acticity)
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		listview_friend = (PullToRefreshListView) findViewById(R.id.listview_friend);
		adapter = new ListAdapter(NewMsgFriendActivity.this);
		listview_friend.setAdapter(adapter);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page.
		listview_friend.setMode(Mode.BOTH);
		// The runnable runs after onCreate returns; it loads page 1 as a pull-down does
		// (setRefreshing only shows the indicator).
		listview_friend.postDelayed(new Runnable() {
			@Override
			public void run() {
				listview_friend.setRefreshing();
				PageIndex = 1;
				GetNewFriend("" + PageIndex);
			}
		}, 50);
		listview_friend
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						PageIndex = 1;
						GetNewFriend("" + PageIndex);
						
						// A pull-down also repeats the unread-count request that onCreate makes.
						GetUnreadPraiseCount();
						
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The field already points past the last page that returned rows, so this
						// asks for the following page. After an empty page it points at that same
						// page again.
						GetNewFriend("" + PageIndex);
					}

				});

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		GetUnreadPraiseCount();
	}

	/**
	 * The reply is parsed with flag 2, for the row of user ID as the list stands when it arrives.
	 * A failed request is ignored, so the icon stays as it was.
	 */
	private void SetUserFocus(final String ID, String DataType) {
		RequestParams params = new RequestParams();
		// onClickImage sends DataType "0" for a user with status 0, and "1" for status 1 or 2.
		params.put("ID", "" + ID);
		params.put("DataType", "" + DataType);
		HttpUtil.post_http(application, "SetUserFocus", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							L.v("rec = " + new String(responseBody));
							// Every row is checked, so if one user ID appears in several rows,
							// each of them gets the new status.
							for (int i = 0; i < mListFriend.size(); i++) {
								if (ID.equals(mListFriend.get(i).getUserID())) {
									PosIndex = i;
									getResult(new String(responseBody), 2);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});
	}

	private void GetNewFriend(String PageIndex) {
		RequestParams params = new RequestParams();
		params.put("PageIndex", "" + PageIndex);
		// Pages are requested 20 rows at a time; the page number goes as a string, the same string
		// the reply handler compares with "1".
		params.put("PageSize", "20");
		HttpUtil.post_http(application, "GetNewFriend", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// This PageIndex is the string argument, not the field. The list is
						// cleared only for page 1, and before parsing, so a page-1 reply with no
						// body still empties the list (and ends the refresh).
						if (PageIndex.equals("1")) {
							mListFriend.clear();
							adapter.notifyDataSetChanged();
						}
						if (responseBody != null) {
							L.v("rec = " + new String(responseBody));
							getResult(new String(responseBody), 1);
						} else if (listview_friend.isRefreshing()) {
							listview_friend.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (listview_friend.isRefreshing()) {
							listview_friend.onRefreshComplete();
						}
					}

				});
	}

	private void getResult(String result, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			// Only a Result of "0" changes the list. A missing Result key throws a JSONException,
			// which is caught below, so nothing changes but the refresh still ends.
			if (jsonObject.getString("Result").equals("0")) {
				if (flag == 1) {
					String info = jsonObject.getString("Info");
					// Info is itself a JSON string holding an array; each element is turned back
					// into a string and mapped with Gson to one row.
					JSONArray jsonObjs = new JSONArray(info);
					if (jsonObjs.length() > 0) {
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GetNewFriendData data = gson.fromJson(jsondata,
									GetNewFriendData.class);
							mListFriend.add(data);
						}
						// Example: a pull-down sets PageIndex to 1, page 1 returns 20 rows, the
						// list holds 20 and PageIndex becomes 2. A pull-up then asks for "2" and
						// gets 5 rows, so the list holds 25 and PageIndex becomes 3.
						PageIndex++;
						adapter.notifyDataSetChanged();
					} else {
						// An empty page adds nothing and leaves PageIndex unchanged. Only a toast
						// tells the user that there is nothing more.
						adapter.notifyDataSetChanged();
						L.toast_L(NewMsgFriendActivity.this, ""
								+ getResources()
										.getString(R.string.no_new_friend));
					}
				} else if (flag == 2) {
					L.v("flag == 2");
					// For a follow reply, Info is a JSON object rather than an array.
					JSONObject Info = new JSONObject(
							jsonObject.getString("Info"));
					String GetFocusStatu = Info.getString("FocusStatu");
					// 0 未关注 1 已关注 2 互相关注
					if (GetFocusStatu.equals("0")) {
						mListFriend.get(PosIndex).setFocusStatu("0");
					} else if (GetFocusStatu.equals("1")) {
						mListFriend.get(PosIndex).setFocusStatu("1");
					} else if (GetFocusStatu.equals("2")) {
						mListFriend.get(PosIndex).setFocusStatu("2");
					}
					adapter.notifyDataSetChanged();
				} else if (flag == 3) {
					L.v("flag == 3");
					mListFriend.get(PosIndex).setFocusStatu("0");
					adapter.notifyDataSetChanged();
				}
			} else {
				if (jsonObject.getString("Result").equals("-1")) {

				}
			}

			// Message is read only after the list has been updated. If the key is missing, the
			// exception comes after those changes and does not undo them.
			L.v("Message = " + jsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs after the try block whether it finished or hit a JSONException, so a reply
		// that reaches getResult also stops the pull indicator.
		if (listview_friend.isRefreshing()) {
			listview_friend.onRefreshComplete();
		}
	}

	private void GetUnreadPraiseCount() {
		RequestParams params = new RequestParams();
		params.put("DataType", "2");
		params.put("MsgType", "3");
		HttpUtil.post_http(application, "GetUnreadPraiseCount", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

				});
	}

	public class ListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context mCon) {
			super();
			mContext = mCon;
			mInflater = (LayoutInflater) mContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The adapter keeps no copy; it reads mListFriend directly, so each change to the list
			// needs notifyDataSetChanged to show.
			return mListFriend.size();
		}

		@Override
		public Object getItem(int position) {
			return mListFriend.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh row is inflated and its views are looked up once, then kept in a ViewHolder
			// stored as the row's tag. Recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listview_usernew, null);

				holder.frame_head = (FrameLayout) convertView
						.findViewById(R.id.frame_head);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.txt_data = (TextView) convertView
						.findViewById(R.id.txt_userdata);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.image_head = (RoundImageView) convertView
						.findViewById(R.id.image_head);
				holder.image_v = (ImageView) convertView
						.findViewById(R.id.image_v);
				holder.image_follow = (ImageView) convertView
						.findViewById(R.id.image_follow);
				holder.top = (RelativeLayout) convertView
						.findViewById(R.id.top);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.image_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.image_head.setRectAdius(100.f);
			// A null or empty photo shows the default avatar. Otherwise the image URL is
			// DensityUtil.IMAGE_URL followed by the photo value.
			if (mListFriend.get(position).getPhoto() != null
					&& mListFriend.get(position).getPhoto().length() != 0) {
				ImageLoader.getInstance().displayImage(
						"" + DensityUtil.IMAGE_URL
								+ mListFriend.get(position).getPhoto(),
						holder.image_head, options);
			} else {
				holder.image_head
						.setImageResource(R.drawable.casting_img_default_avatar);
			}

			// The badge is hidden when the certification value is null, empty or "0", and shown
			// for any other value.
			if (mListFriend.get(position).getIsCertification() != null
					&& mListFriend.get(position).getIsCertification().length() != 0) {
				if (mListFriend.get(position).getIsCertification()
						.equals("0")) {
					holder.image_v.setVisibility(View.GONE);
				} else {
					holder.image_v.setVisibility(View.VISIBLE);
				}
			} else {
				holder.image_v.setVisibility(View.GONE);
			}

			if (mListFriend.get(position).getUserName() != null
					&& mListFriend.get(position).getUserName().length() != 0) {
				holder.txt_name.setText(""
						+ mListFriend.get(position).getUserName());

			} else {
				holder.txt_name.setText("");
			}

			if (mListFriend.get(position).getUpdateTime() != null
					&& mListFriend.get(position).getUpdateTime().length() != 0) {
				holder.txt_time.setText(""
						+ mListFriend.get(position).getUpdateTime());

			} else {
				holder.txt_time.setText("");
			}

			// Only statuses 0, 1 and 2 set an icon. A row with any other value keeps whatever
			// image its reused view last had.
			if (mListFriend.get(position).getFocusStatu().equals("0")) {
				holder.image_follow.setImageResource(R.drawable.video_icon_follow);
			} else if (mListFriend.get(position).getFocusStatu().equals("1")) {
				holder.image_follow.setImageResource(R.drawable.video_icon_followed1);
			} else if (mListFriend.get(position).getFocusStatu().equals("2")) {
				holder.image_follow.setImageResource(R.drawable.video_icon_followed2);
			}

			// Listeners are set again on every bind, so a recycled view acts for its current
			// position and user, not the one it showed before.
			holder.image_follow.setOnClickListener(new onClickImage(position));

			holder.frame_head.setOnClickListener(new OnClickHead(
					mListFriend.get(position).getUserID()));
			holder.top.setOnClickListener(new OnClickHead(
					mListFriend.get(position).getUserID()));

			return convertView;
		}

	}

	/**
	 * Click handler for a follow icon, holding the position of the row it was bound to.
	 */
	class onClickImage implements OnClickListener {
		int Pos;

		onClickImage(int Pos) {
			this.Pos = Pos;
		}

		@Override
		public void onClick(View v) {
			// PosIndex holds the row of the last tapped follow icon. The SetUserFocus reply sets it
			// again to the current row of the user that request was sent for.
			PosIndex = Pos;
			// Status 0 sends a follow request at once. Status 1 or 2 first opens a dialog of type
			// 5, and the request goes out only from its ShowTips callback.
			if (mListFriend.get(Pos).getFocusStatu().equals("0")) {
				SetUserFocus("" + mListFriend.get(Pos).getUserID(), "0");
			} else if (mListFriend.get(Pos).getFocusStatu().equals("1")) {

				Dialog_Tips mDialog_Tips = new Dialog_Tips(
						NewMsgFriendActivity.this, R.style.MyDialog2,
						5, new ITips() {

							@Override
							public void ShowTips() {
								// The user ID is read when the dialog is confirmed, so it is
								// whichever row is at Pos at that moment. A list reloaded in the
								// meantime can put a different user there.
								SetUserFocus(""
										+ mListFriend.get(Pos).getUserID(), "1");
							}
						});
				mDialog_Tips.show();

			} else if (mListFriend.get(Pos).getFocusStatu().equals("2")) {

				Dialog_Tips mDialog_Tips = new Dialog_Tips(
						NewMsgFriendActivity.this, R.style.MyDialog2,
						5, new ITips() {

							@Override
							public void ShowTips() {
								SetUserFocus(""
										+ mListFriend.get(Pos).getUserID(), "1");
							}
						});
				mDialog_Tips.show();

			}
		}

	}

	/**
	 * Click handler for a row's avatar frame and its top area; both open the profile screen for
	 * the user ID captured at bind time.
	 */
	class OnClickHead implements OnClickListener {
		String UserID;

		OnClickHead(String UserID) {
			this.UserID = UserID;
		}

		@Override
		public void onClick(View arg0) {
			Intent i = new Intent();
			// Concatenation with "" turns a null user ID into the text "null", not a missing
			// extra.
			i.putExtra("UserID", "" + UserID);
			i.setClass(NewMsgFriendActivity.this, UserMainActivity.class);
			startActivity(i);
		}

	}

	/**
	 * Caches the views of one inflated row so getView does not look them up again on each bind.
	 */
	class ViewHolder {
		public FrameLayout frame_head;
		public TextView txt_name;
		public TextView txt_data;
		public TextView txt_time;
		public RoundImageView image_head;
		public ImageView image_v;
		public ImageView image_follow;
		public RelativeLayout top;
	}

}
