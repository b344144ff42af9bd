/*
 * Shows one user's profile. onCreate takes the user ID from the UserInfoData intent extra,
 * GetUserInfo2 posts it to the server, and getResult parses the JSON reply into base and
 * professional info. Base fields fill fixed text views, and getItemView inflates one label/value
 * row for each non-empty professional field into the profile and contact containers. The
 * pipe-separated image list becomes szPhoto, which ListAdapterPlay shows in a grid; tapping a
 * thumbnail opens a full-screen viewer with the whole array and the tapped index. The edit button
 * stays visible only when the viewed user is the logged-in one.
 */
package com.velvolix.casting.setactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.data.BaseInfoData;
import com.velvolix.casting.data.ProfessionalInfoData;
import com.velvolix.casting.data.UserInfoData;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.GridViewForScrollView;
import com.velvolix.casting.view.RoundImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionalDataActivity extends BaseActivity implements OnClickListener {

	private String UserID;
	private TextView txt_name,txt_sex,txt_birthday,txt_address,txt_certification_description;
	private ImageView back,edit_btn;
	private LinearLayout layout_psdata,layout_contact;
	private RelativeLayout layout_pfdata,layout_ctdata,official_certification,add_imghead;
	/**
	 * Professional part of the last successful reply; getItemView turns it into rows.
	 */
	private ProfessionalInfoData  mInfoData;
	/**
	 * Photo paths split from the base info's image string; onClickImage passes the whole array to
	 * the viewer, so it must match the adapter's list order.
	 */
	String[] szPhoto;
	ListAdapterPlay adapter;
	private GridViewForScrollView mGridViewForScrollView;
	private BaseApplication application;
	private DisplayImageOptions options;
	/**
	 * InitView runs before the intent is read because it sets application, which the ID comparison
	 * below needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_professional_data);
		InitView();
		UserInfoData data =(UserInfoData) this.getIntent().getSerializableExtra("UserInfoData");
		if(data.getUserID()==null || data.getUserID().length()==0){
			L.v("得到的UserID为空值");
		}else{
			// Viewing your own profile keeps the edit button; any other ID hides it, so only the
			// owner can reach EditUserDataActivity.
			if(data.getUserID().equals(application.getUserID())){
				UserID=application.getUserID();
			}else{
				UserID=data.getUserID();
				edit_btn.setVisibility(View.GONE);
			}
		}
		L.v("得到的UserID:" + UserID);
		GetUserInfo2();
	}

	/**
	 * Finds the views, wires the click listeners, and builds the image options that the adapter
	 * reuses for every thumbnail. If a URL is empty or loading fails, the default avatar is shown.
	 */
	private void InitView() {
		application = (BaseApplication) getApplicationContext();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.casting_img_default_avatar)
		.showImageOnFail(R.drawable.casting_img_default_avatar).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		edit_btn=(ImageView) findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(this);
		txt_certification_description=(TextView) findViewById(R.id.txt_certification_description);
		txt_name=(TextView) findViewById(R.id.txt_name);
		txt_sex=(TextView) findViewById(R.id.txt_sex);
		txt_birthday=(TextView) findViewById(R.id.txt_birthday);
		txt_address=(TextView) findViewById(R.id.txt_address);
		add_imghead=(RelativeLayout) findViewById(R.id.add_imghead);
		layout_psdata=(LinearLayout) findViewById(R.id.layout_psdata);
		layout_contact=(LinearLayout) findViewById(R.id.layout_contact);
		layout_pfdata=(RelativeLayout) findViewById(R.id.layout_pfdata);
		layout_ctdata=(RelativeLayout) findViewById(R.id.layout_ctdata);
		official_certification=(RelativeLayout) findViewById(R.id.official_certification);
		official_certification.setOnClickListener(this);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mGridViewForScrollView=(GridViewForScrollView)findViewById(R.id.images);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent it = new Intent();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.official_certification:
			it.setClass(this, OfficialCertificationActivity.class);
			startActivity(it);
			break;
		// The original UserInfoData extra is read again and forwarded unchanged, so the editor
		// receives the same object this screen was opened with.
		case R.id.edit_btn:
			UserInfoData data =(UserInfoData) this.getIntent().getSerializableExtra("UserInfoData");
			it.setClass(this, EditUserDataActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("UserInfoData", data);
			it.putExtras(bundle);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * View holder kept in each grid cell's tag, so recycled cells skip findViewById.
	 */
	class ImagesHolder {
		public RoundImageView image;
	}

	/**
	 * Grid adapter over the photo path list; position doubles as the item ID.
	 */
	private class ListAdapterPlay extends BaseAdapter {
		private Context mContext;
		private List<String> mData;
		private LayoutInflater mInflater;
		private LinearLayout.LayoutParams lp;
		public ListAdapterPlay(Context context, List<String> mGrideData) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = mGrideData;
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
			return position;
		}

		/**
		 * Reuses convertView when the grid offers one; otherwise it inflates a new cell and stores
		 * its holder in the tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImagesHolder holder = null;
			if (convertView == null) {
				holder = new ImagesHolder();
				convertView = mInflater.inflate(R.layout.gridview_images, null);
				holder.image = (RoundImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ImagesHolder) convertView.getTag();
			}
			// A non-empty path is appended to DensityUtil.IMAGE_URL to form the full URL and gets
			// a tap listener for its position; a null or empty path gets the default avatar
			// drawable.
			if (mData.get(position) != null
					&& mData.get(position).length() != 0) {
				ImageLoader.getInstance().displayImage(
						DensityUtil.IMAGE_URL + mData.get(position), holder.image,
						options);
				holder.image.setOnClickListener(new onClickImage(holder.image,
						position));
			} else {
				holder.image.setImageResource(R.drawable.casting_img_default_avatar);
			}
			return convertView;
		}
	}
	
	/**
	 * Tap handler tied to one grid position; it opens ImageViewPaperActivity on szPhoto at that
	 * index.
	 */
	class onClickImage implements OnClickListener {
		RoundImageView view;
		int position;

		onClickImage(RoundImageView view, int pos) {
			this.view = view;
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(ProfessionalDataActivity.this, ImageViewPaperActivity.class);
			it.putExtra("filePath", szPhoto);
			it.putExtra("PicIndex", position);
			startActivity(it);
		}
	}
	

	/**
	 * The user ID is sent as the ID form field; the raw response body is handed to getResult.
	 */
	public void GetUserInfo2() {
		RequestParams params = new RequestParams();
		params.put("ID", "" + UserID);
		HttpUtil.post_http(application, "GetUserInfo2", params,new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				L.v("rec = " + new String(arg2));
				getResult( new String(arg2), 1);
			}
		});
	}

	public void getResult(String rec, int flag) {
		try {
			JSONObject mJsonObject = new JSONObject(rec);
			// Result "0" marks success; only then is Info parsed, as a nested JSON string holding
			// BaseInfo and ProfessionalInfo objects.
			if (mJsonObject.getString("Result").equals("0")) {
				Gson gson = new Gson();
				String Info = mJsonObject.getString("Info");
				JSONObject infoJson = new JSONObject(Info);
				BaseInfoData data = gson.fromJson(
						infoJson.getString("BaseInfo"),
						BaseInfoData.class);
				mInfoData= gson.fromJson(infoJson.getString("ProfessionalInfo"), ProfessionalInfoData.class);
				// Professional rows are added before the base fields are filled; missing base
				// fields show the "not filled in" placeholder.
				getItemView(mInfoData);
				if(data.getName()==null || data.getName().length()==0){
					txt_name.setText("未填写");
				}else{
					txt_name.setText("" +data.getName());
				}
				if(data.getSex()==null || data.getSex().length()==0){
					txt_sex.setText("未填写");
				}else{
					// Sex code "1" shows female; any other non-empty value shows male.
					if(data.getSex().equals("1")){
						 txt_sex.setText("女");
					}else{
						 txt_sex.setText("男");
					}
				}
				if(data.getBirthday()==null || data.getBirthday().length()==0){
					 txt_birthday.setText("未填写");
				}else{
					// The birthday view shows the zodiac sign from getConstellation, not the date
					// itself.
					String Birthday=getConstellation(""+data.getBirthday());
					 txt_birthday.setText(""+Birthday);
				}
				if(data.getAddress()==null || data.getAddress().length()==0){
					txt_address.setText("未填写");
				}else{
					 txt_address.setText(""+data.getAddress());
				}
				if(data.getCertificationInstructions()==null || data.getCertificationInstructions().length()==0){
					txt_certification_description.setText("");
				}else{
					txt_certification_description.setText("" +data.getCertificationInstructions());
				}
				if(data.getImages()==null || data.getImages().length()==0){
					add_imghead.setVisibility(View.GONE);
				}else{
					add_imghead.setVisibility(View.VISIBLE);
					// For example "a.jpg|b.jpg" becomes two entries, and the list copy given to
					// the adapter keeps the same order as szPhoto for the viewer.
					szPhoto=convertStrToArray(data.getImages());
					List<String> list=new ArrayList<String>(Arrays.asList(szPhoto));
					adapter=new ListAdapterPlay(this,list);
					mGridViewForScrollView.setAdapter(adapter);
				}
			}else{
				if(mJsonObject.getString("Result").equals("-1")){	
				}
			}
			L.v("Message = " + mJsonObject.getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each non-empty field adds a row without clearing the container first; height and weight get
	 * CM and KG suffixes. Body and background fields go to layout_psdata, while email and the two
	 * phone numbers go to layout_contact.
	 */
	private void getItemView(ProfessionalInfoData data) {
		View view;
		if(data!=null){
			if(data.getHeight()==null || data.getHeight().length()==0){
			}else{
				view=AddView("身高", data.getHeight()+"CM");
				layout_psdata.addView(view);
			}
			if(data.getWeight()==null || data.getWeight().length()==0){
			}else{
				view=AddView("体重", data.getWeight()+"KG");
				layout_psdata.addView(view);
			}
			if(data.getEduInfo()==null || data.getEduInfo().length()==0){	
			}else{
				view=AddView("教育信息", ""+data.getEduInfo());
				layout_psdata.addView(view);
			}
			if(data.getLanguage()==null || data.getLanguage().length()==0){	
			}else{
				view=AddView("语言", data.getLanguage());
				layout_psdata.addView(view);
			}
			if(data.getSpecialty()==null || data.getSpecialty().length()==0){	
			}else{
				view=AddView("特长", ""+data.getSpecialty());
				layout_psdata.addView(view);
			}
			if(data.getHomeTown()==null || data.getHomeTown().length()==0){	
			}else{
				view=AddView("家乡", ""+data.getHomeTown());
				layout_psdata.addView(view);
			}
			if(data.getMagnumOpus()==null || data.getMagnumOpus().length()==0){	
			}else{
				view=AddView("代表作",""+data.getMagnumOpus());
				layout_psdata.addView(view);
			}
			if(data.getBrokerageFirm()==null || data.getBrokerageFirm().length()==0){	
			}else{
				view=AddView("经纪公司", ""+data.getBrokerageFirm());
				layout_psdata.addView(view);
			}
			if(data.getAgent()==null || data.getAgent().length()==0){	
			}else{
				view=AddView("经纪人", ""+data.getAgent());
				layout_psdata.addView(view);
			}
			if(data.getEmail()==null || data.getEmail().length()==0){	
			}else{
				view=AddView("邮箱", ""+data.getEmail());
				layout_contact.addView(view);
			}
			if(data.getAssistantTelephone()==null || data.getAssistantTelephone().length()==0){	
			}else{
				view=AddView("助理电话", ""+data.getAssistantTelephone());
				layout_contact.addView(view);
			}
			if(data.getAgentTelephone()==null || data.getAgentTelephone().length()==0){	
			}else{
				view=AddView("经纪人电话", ""+data.getAgentTelephone());
				layout_contact.addView(view);
			}
		}

	}
	
	/**
	 * Zodiac sign names in calendar order, starting with the sign that begins in January; index m
	 * is the sign that starts in month m.
	 */
	public static final String[] constellationArr = {"水瓶座","双鱼座","白羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座","天蝎座","射手座","魔羯座"};
	
	/**
	 * Day of the month on which the sign at the same index begins, with January at index 0.
	 */
	public static final int[] constellationEdgeDay = {20,19,21,21,21,22,23,23,23,23,22,22};
	
	/**
	 * Parses a yyyy-MM-dd date and returns its zodiac sign name, or an empty string for null
	 * input.
	 */
	public static String getConstellation(String time) { 
		if (time == null) { 
			return ""; 
		} 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		java.util.Date date = null; 
		try { 
			date = sdf.parse(time); 
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} 
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// Calendar.MONTH is zero-based, so January is 0 and indexes both tables directly.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		// A day before the month's edge day still belongs to the previous month's sign. For
		// example 1990-03-25 gives month 2 and day 25, and since 25 is at least 21 the result is
		// index 2; for 1990-03-10 the month drops to 1.
		if (day < constellationEdgeDay[month]){ 
			month = month - 1; 
		} 
		if (month >= 0) { 
			return constellationArr[month]; 
		} 
		// Only reached from January before the 20th, where month became -1; it wraps to the last
		// sign, index 11.
		return constellationArr[11]; 
	} 
	
	/**
	 * Inflates one title/content row stretched to the parent's width; the caller decides which
	 * container it joins.
	 */
	private View AddView(String Title, String Content) {
		LinearLayout view_item = (LinearLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview_personal_data, null);
		TextView title = (TextView) view_item
				.findViewById(R.id.txt_title);
		TextView content = (TextView) view_item
				.findViewById(R.id.txt_data);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		view_item.setLayoutParams(lp);
		title.setText(""+Title);
		content.setText(""+Content);
		return view_item;
	}

	/**
	 * The pipe is escaped because split takes a regex. Trailing empty pieces are dropped, but an
	 * empty middle piece stays and shows as the default avatar.
	 */
	private String[] convertStrToArray(String str) {
		return str.split("\\|");
	}
}
