/*
 * onCreate checks the login's telephone. GetPhoneContacts then reads and deduplicates the contacts
 * into mListMobileIsNo and posts all their numbers as one "|"-joined string. The flag-0 reply
 * lists indexes into that list; getResult uses them to split the contacts into registered
 * (mListMobileIsRes) and invitable (mListMobile) and, if any are registered, posts their numbers
 * to SetUserContact2. That flag-1 reply fills mListUser for the friend list, and SetUserFocus
 * replies arrive as flag 2, updating the row saved in PosiTion. Both lists sit inside
 * show_phone_contacts.
 */
package com.velvolix.casting.hotactivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBConfig;
import com.velvolix.casting.data.SetUserContact2Data;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.setactivity.BundlingMobileActivity;
import com.velvolix.casting.setactivity.UserMainActivity;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.FileUtils;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.ListViewForScrollView;
import com.velvolix.casting.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录好友: the phone's contacts are matched with the server as NoSinaActivity does for Weibo
 * (SetUserContact with DataType 0 gives the positions of the registered numbers, SetUserContact2
 * their users in the same order). Matched users can be followed, the others invited by SMS. Needs
 * a bound phone number, which is kept in KBConfig once its contacts were matched.
 */
public class MobileMailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Supplies the login data and user id, and is passed to every HttpUtil request.
	 */
	BaseApplication application;
	LinearLayout no_bdphone, load_layout;
	ScrollView show_phone_contacts;
	TextView txt_add;
	ListViewForScrollView list_mobile, list_mobile_friend;
	ListAdapter adapter;
	ListFriendAdapter mListFriendAdapter;
	private DisplayImageOptions options;
	/**
	 * Read only when a flag-2 reply arrives, so it must be set before SetUserFocus is called.
	 */
	int PosiTion = 0;// 当前点击关注的行
	/** 通讯录联系人 {姓名, 号码}: 全部 / 已注册 / 待邀请; mListUser 为已注册联系人的用户资料 */
	List<String[]> mListMobileIsNo = new ArrayList<String[]>();
	List<String[]> mListMobileIsRes = new ArrayList<String[]>();
	List<String[]> mListMobile = new ArrayList<String[]>();
	/**
	 * Filled only from SetUserContact2's reply, in the order of mListMobileIsRes;
	 * ListFriendAdapter pairs each row with the same index in both lists.
	 */
	List<SetUserContact2Data> mListUser = new ArrayList<SetUserContact2Data>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobile_mail);
		application = (BaseApplication) getApplicationContext();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar)
				.cacheInMemory(true).cacheOnDisc(true).build();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.txt_bdphone).setOnClickListener(this);
		no_bdphone = (LinearLayout) findViewById(R.id.no_bdphone);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		show_phone_contacts = (ScrollView) findViewById(R.id.show_phone_contacts);
		txt_add = (TextView) findViewById(R.id.txt_add);
		list_mobile = (ListViewForScrollView) findViewById(R.id.list_mobile);
		list_mobile_friend = (ListViewForScrollView) findViewById(R.id.list_mobile_friend);
		adapter = new ListAdapter(this);
		list_mobile.setAdapter(adapter);
		mListFriendAdapter = new ListFriendAdapter(this);
		list_mobile_friend.setAdapter(mListFriendAdapter);
		// Without a login, or a telephone on it, the contacts are never read; the bind prompt
		// shows instead and the flow resumes through onActivityResult.
		if (application.getLoginData() != null && !FileUtils.isNULL(application.getLoginData().getTelephone())) {
			GetPhoneContacts();
		} else {
			no_bdphone.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.txt_bdphone:// 绑定手机号
			Intent intent = new Intent(this, BundlingMobileActivity.class);
			intent.putExtra("style", "bunding");
			// Request code 10 ties the binding screen's result to onActivityResult below.
			startActivityForResult(intent, 10);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful binding must come back with result code 10; any other result leaves the
		// bind prompt showing.
		if (requestCode == 10 && resultCode == 10) {// 绑定成功
			GetPhoneContacts();
		}
	}

	/**
	 * 读取通讯录,号码只保留数字(去掉 86 国家码),重复号码只取一次,然后交给服务器匹配
	 */
	private void GetPhoneContacts() {
		// Switches from the bind prompt to the contact view with the loading panel shown;
		// getResult or a failed request hides the panel.
		no_bdphone.setVisibility(View.GONE);
		show_phone_contacts.setVisibility(View.VISIBLE);
		load_layout.setVisibility(View.VISIBLE);
		// Cleared so that running again after binding does not append every contact a second time.
		mListMobileIsNo.clear();
		List<String> numbers = new ArrayList<String>();
		// One row per phone entry, so a contact with several numbers yields several rows.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A null number becomes "null" through the "" prefix, and the digit filter empties
				// it, so the row is dropped below. For example, "+86 138 0000 0000" becomes the
				// 13-digit "8613800000000", which starts with 86 and is cut to "13800000000".
				String number = ("" + cursor.getString(1)).replaceAll("[^0-9]", "");
				if (number.length() == 13 && number.startsWith("86")) {
					number = number.substring(2);
				}
				// A duplicated number keeps the name seen first; numbers exists only for this
				// check.
				if (number.length() != 0 && !numbers.contains(number)) {
					numbers.add(number);
					mListMobileIsNo.add(new String[] { "" + cursor.getString(0), number });
				}
			}
			cursor.close();
		}
		// An empty address book still posts, with an empty Telephone string.
		SetUserContact(join(mListMobileIsNo), "SetUserContact", 0);
	}

	/**
	 * Joins the number column only: [{A,111},{B,222}] gives "111|222", and an empty list gives "".
	 */
	private String join(List<String[]> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(i == 0 ? "" : "|").append(list.get(i)[1]);
		}
		return sb.toString();
	}

	// 通讯录传递服务器: SetUserContact(flag 0) / SetUserContact2(flag 1)
	private void SetUserContact(String telephone, String method, final int flag) {
		RequestParams params = new RequestParams();
		params.put("Telephone", "" + telephone);
		params.put("DataType", "0");
		// Both requests send DataType 0; only the method name and the flag handed to getResult
		// differ. On failure the loading panel is hidden and the lists stay as they were.
		HttpUtil.post_http(application, method, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				L.v("rec = " + new String(responseBody));
				getResult(new String(responseBody), flag);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				load_layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * flag 0: SetUserContact 的匹配序号; flag 1: SetUserContact2 的用户列表; flag 2: SetUserFocus 结果
	 */
	public void getResult(String result, int flag) {
		// A Result other than "0" ends every flag the same way: loading panel hidden, lists
		// untouched. JSON errors are only printed.
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.getString("Result").equals("0")) {
				load_layout.setVisibility(View.GONE);
				return;
			}
			if (flag == 0) {
				// Info is itself a JSON string whose Result holds "|"-separated indexes into
				// mListMobileIsNo; for example, "0|3" marks the first and fourth contacts as
				// registered.
				String res = new JSONObject(jsonObject.getString("Info")).getString("Result");
				mListMobileIsRes.clear();
				mListMobile.clear();
				// mListMobile starts as all contacts and loses the registered ones. removeAll
				// compares arrays by identity, which works because mListMobileIsRes holds the very
				// array objects taken from mListMobileIsNo.
				mListMobile.addAll(mListMobileIsNo);
				if (res.length() != 0) {
					String[] arry = res.split("\\|");
					for (int i = 0; i < arry.length; i++) {
						// Indexes are taken in reply order, which is also the order of the numbers
						// sent on to SetUserContact2.
						mListMobileIsRes.add(mListMobileIsNo.get(Integer.parseInt(arry[i])));
					}
					mListMobile.removeAll(mListMobileIsRes);
				}
				// Stores the bound telephone in KBConfig as the number whose contacts have been
				// matched.
				KBConfig.setBundingPhoneCantacts(application.getLoginData().getTelephone());
				// Cleared here, before the second request, because the flag-1 branch only appends.
				mListUser.clear();
				if (mListMobileIsRes.size() == 0) {
					txt_add.setVisibility(View.GONE);
					list_mobile_friend.setVisibility(View.GONE);
				} else {
					txt_add.setVisibility(View.VISIBLE);
					list_mobile_friend.setVisibility(View.VISIBLE);
					SetUserContact(join(mListMobileIsRes), "SetUserContact2", 1);
				}
				// The invite list shows now; the friend list fills in later, when the flag-1 reply
				// arrives.
				load_layout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				mListFriendAdapter.notifyDataSetChanged();
			} else if (flag == 1) {
				// Each array element is read back as a string and parsed by gson into one user
				// card.
				JSONArray jsonObjs = new JSONArray(jsonObject.getString("Info"));
				Gson gson = new Gson();
				for (int i = 0; i < jsonObjs.length(); i++) {
					mListUser.add(gson.fromJson(jsonObjs.getString(i), SetUserContact2Data.class));
				}
				mListFriendAdapter.notifyDataSetChanged();
			} else if (flag == 2) {
				// The FocusStatu returned by the server replaces the one on the row clicked last,
				// and the adapter redraws its icon from it.
				String statu = new JSONObject(jsonObject.getString("Info")).getString("FocusStatu");
				mListUser.get(PosiTion).setFocusStatu(statu);
				mListFriendAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关注 取消关注
	 */
	public void SetUserFocus(String ID, String DataType) {
		// DataType "0" follows and "1" unfollows, as chosen by ListFriendAdapter's click handler.
		// Failures are ignored, so the icon keeps its old state.
		RequestParams params = new RequestParams();
		params.put("ID", "" + ID);
		params.put("DataType", "" + DataType);
		HttpUtil.post_http(application, "SetUserFocus", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.v("resTra", "rec = " + new String(responseBody));
				getResult(new String(responseBody), 2);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	// 未注册的联系人: 短信邀请
	private class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListMobile.size();
		}

		@Override
		public Object getItem(int position) {
			return mListMobile.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_mobile_user, null);
			}
			final String[] contact = mListMobile.get(position);
			((TextView) convertView.findViewById(R.id.txt_name)).setText(contact[0] + "  " + contact[1]);
			// Rows are reused, so the listener is set again on every bind to capture the current
			// contact.
			convertView.findViewById(R.id.image_follow).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// smsto: opens a message composer addressed to the contact's number, with the
					// invite text in sms_body.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact[1]));
					intent.putExtra("sms_body", "我正在玩#Casting#，最火的娱乐选角APP! 快来和我一起玩吧!");
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	// 已注册的联系人: 关注
	private class ListFriendAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListFriendAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListUser.size();
		}

		@Override
		public Object getItem(int position) {
			return mListUser.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_mobile_friend, null);
			}
			final SetUserContact2Data user = mListUser.get(position);
			RoundImageView image_head = (RoundImageView) convertView.findViewById(R.id.image_head);
			ImageView img_like = (ImageView) convertView.findViewById(R.id.img_like);
			((TextView) convertView.findViewById(R.id.txt_name)).setText(FileUtils.isNULL(user.getUserName()) ? "" : user.getUserName());
			// SetUserContact2 的用户与发送的号码顺序一致
			((TextView) convertView.findViewById(R.id.txt_data)).setText("(" + mListMobileIsRes.get(position)[0] + ")");
			image_head.setScaleType(ScaleType.CENTER_CROP);
			image_head.setRectAdius(100);
			if (FileUtils.isNULL(user.getPhoto())) {
				image_head.setImageResource(R.drawable.casting_img_default_avatar);
			} else {
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL + user.getPhoto(), image_head, options);
			}
			convertView.findViewById(R.id.image_v).setVisibility("1".equals(user.getIsCertification()) ? View.VISIBLE : View.GONE);
			// The signed-in user's own card shows no follow button.
			if (user.getUserID().equals(application.getUserID())) {
				img_like.setVisibility(View.GONE);
			} else {
				img_like.setVisibility(View.VISIBLE);
				// "1" and "2" both count as followed and only change the icon; any other value,
				// null included, shows the follow icon.
				if ("1".equals(user.getFocusStatu())) {
					img_like.setImageResource(R.drawable.video_icon_followed1);
				} else if ("2".equals(user.getFocusStatu())) {
					img_like.setImageResource(R.drawable.video_icon_followed2);
				} else {
					img_like.setImageResource(R.drawable.video_icon_follow);
				}
			}
			img_like.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saved before any request so that the flag-2 reply updates this row.
					PosiTion = position;
					// Unfollowing asks for confirmation through the tip dialog first; following is
					// sent at once.
					if ("1".equals(user.getFocusStatu()) || "2".equals(user.getFocusStatu())) {
						new Dialog_Tips(MobileMailActivity.this, R.style.MyDialog2, 5, new Dialog_Tips.ITips() {
							@Override
							public void ShowTips() {
								SetUserFocus(user.getUserID(), "1");
							}
						}).show();
					} else {
						SetUserFocus(user.getUserID(), "0");
					}
				}
			});
			// Tapping the row's top area opens that user's page by UserID.
			convertView.findViewById(R.id.top).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MobileMailActivity.this, UserMainActivity.class);
					i.putExtra("UserID", "" + user.getUserID());
					startActivity(i);
				}
			});
			return convertView;
		}
	}
}
