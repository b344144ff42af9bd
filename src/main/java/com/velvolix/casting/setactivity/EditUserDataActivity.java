/*
 * Shows the profile passed in the intent and lets the user edit name, sex, birthday, address,
 * avatar and up to eight life photos, then saves them. Picked or captured images go through a
 * square crop, are written as JPEG files under the app's files directory and are tracked as
 * AddImageClass tiles in mList, which ListAdapterPlay draws in a grid. On save, the add tile is
 * dropped, the remaining file names are joined with "|" into imageurl, and changed tiles are
 * copied to mList2. mHand then runs the steps in order: the avatar upload, then each queued photo
 * through FTPService, then UpdateUserInfo posts the fields. isChange records unsaved edits so that
 * back first asks for confirmation.
 */
package com.velvolix.casting.setactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.casting.R;
import com.velvolix.casting.activity.BaseActivity;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.activity.RecordActivity;
import com.velvolix.casting.activity.UpdateUserInfoActivity;
import com.velvolix.casting.data.UserInfoData;
import com.velvolix.casting.dialog.Dialog_Tips;
import com.velvolix.casting.dialog.EditUserDataDialog;
import com.velvolix.casting.http.FTPService;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.GetPathFromUri4kitkat;
import com.velvolix.casting.util.L;
import com.velvolix.casting.view.GridViewForScrollView;
import com.velvolix.casting.view.RoundImageView;
import com.ywl5320.address.ChangeAddressDialog;
import com.ywl5320.address.ChangeBirthDialog;
import com.ywl5320.address.ChangeSexDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable row itself through onClick, and gets results from the picker, camera and
 * crop activities in onActivityResult.
 */
public class EditUserDataActivity extends BaseActivity implements View.OnClickListener
{
	// activity返回码
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	/**
	 * Passed to UpdateUserInfoActivity.getOutputMediaFileUri to ask for an image file target for
	 * the camera.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private RelativeLayout official_certification, video_certification,
			set_head_mage, add_imghead;;
	private TextView txt_birthday, txt_address, txt_name, txt_sex;
	private RoundImageView image_head;
	private LinearLayout layout_archives, layout_tips;
	private BaseApplication application;
	private FTPService ftp_image;
	/**
	 * Handler message codes: 3 means an upload finished, 4 means it failed, 5 uploads the next
	 * queued photo and 6 uploads the avatar. The literal 33 starts UpdateUserInfo. The same
	 * numbers 3 to 6 are also used as crop request codes in onActivityResult, which is a separate
	 * channel.
	 */
	private final int FTP_UPLOADFILE_SUCCESS = 3;
	private final int FTP_UPLOADFILE_FAILT = 4;
	private final int FTP_UPLOADFILE_IMAGES = 5;
	private final int FTP_UPLOADFILE_PHOTO = 6;
	/**
	 * Set by every edit callback and image result; when true, back and the back arrow show a
	 * Dialog_Tips confirmation instead of finishing.
	 */
	private Boolean isChange = false;
	/**
	 * Camera output target; it must survive until onActivityResult, which opens the file at
	 * fileUri.getPath() for cropping.
	 */
	private Uri fileUri;
	/**
	 * Grid position of the tile tapped last; crop results 3 and 6, and result 4 or 5 at position
	 * 7, overwrite mList at this index.
	 */
	private int posIndex = 0;
	UserInfoData data;
	private ProgressDialog ConnectProgressDialog;
	private String sex;

	/**
	 * imageface_name starts as the server's photo name, so a save without a new avatar sends the
	 * same Photo value back; imageface_path is only set once an avatar crop has been written.
	 */
	String imageface_path = "", imageface_name = "", imageurl = "";
	// 生活照数目
	int imagesize = 0;
	/**
	 * Incremented for each changed tile seen during a save pass.
	 */
	int imagenums = 0;
	// 当前gridview中显示的生活照列表
	private GridViewForScrollView mGridViewForScrollView;

	/**
	 * Shows the default avatar while loading, for an empty URI and on failure, and caches results
	 * in memory and on disc.
	 */
	private DisplayImageOptions options;

	ListAdapterPlay adapter;
	/**
	 * Set to 1 once a delete from a full grid of eight photos has appended an add tile, so later
	 * deletes do not append another; reset to 0 when slot 7 is filled again.
	 */
	private int count = 0;
	
	/**
	 * 本地图片目录
	 */
	@SuppressLint("SdCardPath")
	String address="/data/data/com.velvolix.casting/files/";
	
	
	private class AddImageClass
	{
		private Boolean isChange;
		public Boolean getIsChange()
		{
			return isChange;
		}
		public void setIsChange(Boolean isChange)
		{
			this.isChange = isChange;
		}
		public String getPath()
		{
			return path;
		}
		public void setPath(String path)
		{
			this.path = path;
		}
		private String path;
		int flag;
		public int getFlag()
		{
			return flag;
		}
		public void setFlag(int flag)
		{
			this.flag = flag;
		}
	}
	
	/**
	 * mList is the tile order shown by the adapter; mList2 is rebuilt on every save and holds
	 * copies of the changed tiles, uploaded in order.
	 */
	List<AddImageClass> mList = new ArrayList<EditUserDataActivity.AddImageClass>();
	List<AddImageClass> mList2 = new ArrayList<EditUserDataActivity.AddImageClass>();

	/**
	 * Fields that are empty are left blank and get a grey 12sp hint "未填写". Edits later restyle the
	 * field to C1 at 14sp. initview must run first, because the rest of this method uses the views
	 * it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_user_data);
		application = (BaseApplication) getApplicationContext();
		options = new DisplayImageOptions.Builder()

				.showStubImage(R.drawable.casting_img_default_avatar).showImageForEmptyUri(R.drawable.casting_img_default_avatar)
				.showImageOnFail(R.drawable.casting_img_default_avatar).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		initview();
		// With no UserInfoData extra, only the uncertified layout is shown and no adapter is set,
		// so mList stays empty.
		data = (UserInfoData) getIntent().getSerializableExtra("UserInfoData");
		if (data != null && data.toString().length() != 0)
		{
			if (data.getUserName() != null && data.getUserName().length() != 0)
			{
				txt_name.setText("" + data.getUserName());
			}
			else
			{
				// 设置字体颜色
				txt_name.setTextColor(getResources().getColor(R.color.C3));
				// 设置字体大小
				txt_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txt_name.setHint("未填写");
			}

			if (data.getSex() != null && data.getSex().length() != 0)
			{
				// The server sex code "0" is shown as 男 and "1" as 女; any other non-empty value
				// leaves the field blank with no hint.
				if (data.getSex().equals("0"))
				{
					txt_sex.setText("男");
				}
				else if (data.getSex().equals("1"))
				{
					txt_sex.setText("女");
				}
			}
			else
			{
				// 设置字体颜色
				txt_sex.setTextColor(getResources().getColor(R.color.C3));
				// 设置字体大小
				txt_sex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txt_sex.setHint("未填写");
			}

			if (data.getBirthday() != null && data.getBirthday().length() != 0)
			{
				txt_birthday.setText(data.getBirthday());
			}
			else
			{
				// 设置字体颜色
				txt_birthday.setTextColor(getResources().getColor(R.color.C3));
				// 设置字体大小
				txt_birthday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txt_birthday.setHint("未填写");
			}

			if (data.getAddress() != null && data.getAddress().length() != 0)
			{
				txt_address.setText("" + data.getAddress());
			}
			else
			{
				// 设置字体颜色
				txt_address.setTextColor(getResources().getColor(R.color.C3));
				// 设置字体大小
				txt_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				txt_address.setHint("未填写");
			}

			// A certification value of "0", or no value at all, shows only the official
			// certification entry and hides the archives, the photo section and the tips. Any
			// other non-empty value does the reverse.
			if (data.getIsCertification() != null && data.getIsCertification().length() != 0)
			{
				if (data.getIsCertification().equals("0"))
				{
					layout_archives.setVisibility(View.GONE);
					official_certification.setVisibility(View.VISIBLE);
					add_imghead.setVisibility(View.GONE);
					layout_tips.setVisibility(View.GONE);
				}
				else
				{
					layout_archives.setVisibility(View.VISIBLE);
					official_certification.setVisibility(View.GONE);
					add_imghead.setVisibility(View.VISIBLE);
					layout_tips.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				layout_archives.setVisibility(View.GONE);
				official_certification.setVisibility(View.VISIBLE);
				add_imghead.setVisibility(View.GONE);
				layout_tips.setVisibility(View.GONE);
			}

			image_head.setRectAdius(100);
			if (data.getPhoto() != null && data.getPhoto().length() != 0)
			{
				// Keeping the server's name here lets UpdateUserInfo resend the current avatar
				// when it is not replaced.
				imageface_name = data.getPhoto();
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGE_URL + data.getPhoto(), image_head, options);
			}
			else
			{
				image_head.setImageResource(R.drawable.casting_img_default_avatar);
			}

			/**
			 * 更新列表
			 */
			mList.clear();

			// Images is a "|" separated list. For example, "a.jpg|b.jpg" gives two photo tiles
			// with IMAGE_URL in front, plus the add tile, so mList holds 3 entries.
			if (data.getImages() != null && data.getImages().length() != 0)
			{
				szPhoto = convertStrToArray(data.getImages());
				L.v("photo num ================================= "
						+ szPhoto.length);
				
				//如果服务器返回的图片数量是8张  就不再添加图片
				if(szPhoto.length == 8)
				{
					for (String szPhoto2 : szPhoto)
					{
						
						AddImageClass data_add = new AddImageClass();
						data_add.setFlag(0);
						data_add.setIsChange(false);
						data_add.setPath(DensityUtil.IMAGE_URL + szPhoto2);
						mList.add(data_add);
					}
					
					adapter = new ListAdapterPlay(EditUserDataActivity.this);
					mGridViewForScrollView.setAdapter(adapter);
					return;
				}
				for (String szPhoto2 : szPhoto)
				{
					L.v("服务器返回的图片URL == "+szPhoto2);
					AddImageClass data_add = new AddImageClass();
					data_add.setFlag(0);
					data_add.setIsChange(false);
					data_add.setPath(DensityUtil.IMAGE_URL + szPhoto2);
					mList.add(data_add);
				}

				AddImageClass data_add = new AddImageClass();
				data_add.setFlag(1);
				data_add.setIsChange(false);
				data_add.setPath("drawable://" + R.drawable.personal_edit_px);
				mList.add(data_add);

				adapter = new ListAdapterPlay(EditUserDataActivity.this);
				mGridViewForScrollView.setAdapter(adapter);
			}
			else
			{
				AddImageClass data_add = new AddImageClass();
				data_add.setFlag(1);
				data_add.setPath("drawable://" + R.drawable.personal_edit_px);
				data_add.setIsChange(false);
				mList.add(data_add);
				adapter = new ListAdapterPlay(EditUserDataActivity.this);
				mGridViewForScrollView.setAdapter(adapter);
			}
		}
		else
		{
			layout_archives.setVisibility(View.GONE);
			official_certification.setVisibility(View.VISIBLE);
			add_imghead.setVisibility(View.GONE);
			layout_tips.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every view and click listener, and creates the FTP uploader and the save progress
	 * dialog that later steps reuse.
	 */
	private void initview()
	{
		Button save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);

		RelativeLayout relayout_editrrchives = (RelativeLayout) findViewById(R.id.relayout_editrrchives);
		relayout_editrrchives.setOnClickListener(this);

		RelativeLayout relayout_contact = (RelativeLayout) findViewById(R.id.relayout_contact);
		relayout_contact.setOnClickListener(this);

		official_certification = (RelativeLayout) findViewById(R.id.official_certification);
		official_certification.setOnClickListener(this);

		video_certification = (RelativeLayout) findViewById(R.id.video_certification);
		video_certification.setOnClickListener(this);

		txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_name = (TextView) findViewById(R.id.txt_name_data);
		txt_sex = (TextView) findViewById(R.id.txt_sex);

		image_head = (RoundImageView) findViewById(R.id.image_head);

		RelativeLayout layout_name = (RelativeLayout) findViewById(R.id.layout_name);
		layout_name.setOnClickListener(this);

		RelativeLayout layout_sex = (RelativeLayout) findViewById(R.id.layout_sex);
		layout_sex.setOnClickListener(this);

		RelativeLayout layout_birthday = (RelativeLayout) findViewById(R.id.layout_birthday);
		layout_birthday.setOnClickListener(this);

		RelativeLayout layout_location = (RelativeLayout) findViewById(R.id.layout_location);
		layout_location.setOnClickListener(this);

		set_head_mage = (RelativeLayout) findViewById(R.id.set_head_mage);
		set_head_mage.setOnClickListener(this);

		add_imghead = (RelativeLayout) findViewById(R.id.add_imghead);

		layout_archives = (LinearLayout) findViewById(R.id.pf_userdata);
		layout_tips = (LinearLayout) findViewById(R.id.layout_tips);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		// 实例化FTP上传工具对象
		ftp_image = new FTPService(this, FTP_UPLOADFILE_IMAGES);

		// 生活照组建
		mGridViewForScrollView = (GridViewForScrollView) findViewById(R.id.images);

		// 保存资料进度条
		ConnectProgressDialog = new ProgressDialog(EditUserDataActivity.this);
		ConnectProgressDialog.setMessage("保存资料");
	}

	/**
	 * Back is consumed (true is returned) in both cases. With unsaved edits, the screen closes
	 * only from the Dialog_Tips confirm callback.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (isChange)
			{
				Dialog_Tips mDialog_Tips = new Dialog_Tips(EditUserDataActivity.this, R.style.MyDialog2, 2, new Dialog_Tips.ITips()
				{
					@Override
					public void ShowTips()
					{
						EditUserDataActivity.this.finish();
					}
				});
				mDialog_Tips.show();
			}
			else
			{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One handler for all bound rows. The shared intent is only used for the three rows that start
	 * another activity without extras.
	 */
	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		Intent intent = new Intent();
		switch (id)
		{
			case R.id.back:// 返回
				if (isChange)
				{
					new Dialog_Tips(EditUserDataActivity.this, R.style.MyDialog2, 2, new Dialog_Tips.ITips()
					{
						@Override
						public void ShowTips()
						{
							EditUserDataActivity.this.finish();
						}
					}).show();
				}
				else
				{
					finish();
				}
				break;
			case R.id.save_btn:// 保存
			{
				/**
				 * 保存咨料
				 */
				if (!ConnectProgressDialog.isShowing())
				{
					ConnectProgressDialog.show();
				}

				// 首先对mlist中的有路径的生活图片  进行匹配  整合成一个需要保存的URL
				for (int i = 0; i < mList.size(); i++)
				{
					int flag = mList.get(i).getFlag();
					String path = mList.get(i).getPath();
					Boolean ischange = mList.get(i).getIsChange();
					if(ischange)
						imagenums++;
					if(flag == 1)
					{
						mList.remove(i);// 去除带添加
					}
							
					L.v(" flag== " + flag + " path == " + path + " ischange == "+ischange);
				}
				
				L.v(" imagenums  == "+imagenums);
				
				//如果列表有数据就构造照片
				if(mList.size() != 0)
				{
					imageurl = "";
					for (int j = 0; j < mList.size(); j++)
					{
						imageurl += mList.get(j).getPath().substring(mList.get(j).getPath().lastIndexOf("/") + 1) + "|";
					}
										
					//截取最后一个斜杠之后的内容，并去掉末尾的分隔符
					imageurl = imageurl.substring(imageurl.lastIndexOf("/") + 1);
					imageurl = imageurl.substring(0,imageurl.length()-1);
							
					L.v("最终的剧照的 imageurl == "+imageurl);
				}
				else
				{
					imageurl = "";
				}

				//遍历mList  如果ischange 为true  将改图片添加到 上传数组中mList2
				mList2.clear();
				sendIndex = 0;
				for (int i = 0; i < mList.size(); i++)
				{
					int flag = mList.get(i).getFlag();
					String path = mList.get(i).getPath();
					Boolean ischange = mList.get(i).getIsChange();
					
					L.v("ischange == true 的图片 flag == "+flag + " path == " + path + " ischange == "+ischange);
								
					//如果该图片没有改动 就无需上传
					if(ischange)
					{
						L.v("********************");
						AddImageClass data_add = new AddImageClass();
						data_add.setFlag(flag);
						data_add.setIsChange(true);
						data_add.setPath(path);
						mList2.add(data_add);
					}
				}
				
				L.v("mList.size()==================" + mList.size());
				L.v("mList2.size()==================" + mList2.size());
				
				//如果头像改变了  先上传头像
				if(isImageHeadChange)
				{
					L.v("isImageHeadChange = " + isImageHeadChange);
					mHand.sendEmptyMessage(FTP_UPLOADFILE_PHOTO);
				}
				else if(mList2.size() == 0)
				{
					L.v("mList2.size() ========== 0");
					mHand.sendEmptyMessage(33);
				}
				else
				{
					L.v("mList2.size() !!!!!========== 0");
					mHand.sendEmptyMessage(FTP_UPLOADFILE_IMAGES);
				}
			}
				break;

			case R.id.set_head_mage:// 更改头像
				// Makes the next crop result count as the avatar; a tile tap sets clickhead back
				// to false.
				clickhead = true;
				OnClicFace();
				break;

			case R.id.video_certification:// 视频验证
				// If no QqVideoUrl is stored, RecordActivity opens at once. Otherwise Dialog_Tips
				// type 3 must be confirmed first. In both cases this screen finishes.
				if (application.getQqVideoUrl() == null || application.getQqVideoUrl().length() == 0)
				{
					Intent tent = new Intent();
					tent.putExtra("Action", "UserVideo");
					tent.putExtra("Type", "");
					tent.putExtra("ID", "");
					tent.setClass(EditUserDataActivity.this, RecordActivity.class);
					startActivity(tent);
					EditUserDataActivity.this.finish();
				}
				else
				{
					new Dialog_Tips(EditUserDataActivity.this, R.style.MyDialog2, 3, new Dialog_Tips.ITips()
					{
						@Override
						public void ShowTips()
						{
							Intent tent = new Intent();
							tent.putExtra("Action", "UserVideo");
							tent.putExtra("Type", "");
							tent.putExtra("ID", "");
							tent.setClass(EditUserDataActivity.this, RecordActivity.class);
							startActivity(tent);
							EditUserDataActivity.this.finish();
						}
					}).show();
				}
				break;

			case R.id.layout_name:// 姓名
				// Any confirm marks the profile as changed, but an empty name keeps the old text.
				new EditUserDataDialog(EditUserDataActivity.this, R.style.MyDialog2, "编辑姓名", false, txt_name.getText().toString(), new EditUserDataDialog.IGetName()
				{
					@Override
					public void getname(String name, String Visibility)
					{
						isChange = true;
						if (name != null && name.length() != 0)
						{
							txt_name.setText(name);
							// 设置字体颜色
							txt_name.setTextColor(getResources().getColor(R.color.C1));
							// 设置字体大小
							txt_name.setTextSize(14);
						}
					}
				}).show();
				break;

			case R.id.layout_sex:// 性别
				// The callback parameter named province carries the chosen sex text, which
				// UpdateUserInfo turns back into "0" or "1".
				ChangeSexDialog mChangeSexDialog = new ChangeSexDialog(EditUserDataActivity.this);
				mChangeSexDialog.setAddress("男", "男");
				mChangeSexDialog.show();
				mChangeSexDialog.setSexkListener(new ChangeSexDialog.OnSexCListener()
				{
					@Override
					public void onClick(String province, String city)
					{
						txt_sex.setText(province);
						isChange = true;
					}
				});
				break;

			case R.id.layout_birthday:// 生日
				ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(EditUserDataActivity.this);
				// The picker opens at 1990-1-1, and the result is stored as "year-month-day" text,
				// as shown.
				mChangeBirthDialog.setDate(1990, 1, 1);
				mChangeBirthDialog.show();
				mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener()
				{
					@Override
					public void onClick(String year, String month, String day)
					{
						txt_birthday.setText(year + "-" + month + "-" + day);
						// 设置字体颜色
						txt_birthday.setTextColor(getResources().getColor(R.color.C1));
						// 设置字体大小
						txt_birthday.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						isChange = true;
					}
				});
				break;

			case R.id.layout_location:// 地址
				ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(EditUserDataActivity.this);
				mChangeAddressDialog.setAddress("北京", "东城区");
				mChangeAddressDialog.show();
				mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener()
				{
					@Override
					public void onClick(String province, String city)
					{
						txt_address.setText(province + "-" + city);
						// 设置字体颜色
						txt_address.setTextColor(getResources().getColor(R.color.C1));
						// 设置字体大小
						txt_address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						isChange = true;
					}
				});
				break;
			case R.id.official_certification:// 官方认证
				intent.setClass(EditUserDataActivity.this, OfficialCertificationActivity.class);
				startActivity(intent);
				break;
			case R.id.relayout_editrrchives:// 我的档案
				intent.setClass(EditUserDataActivity.this, EditArchivesActivity.class);
				startActivity(intent);
				break;
			case R.id.relayout_contact:// 第三方联系方式
				intent.setClass(EditUserDataActivity.this, ContactActivity.class);
				startActivity(intent);
				break;
		}
	}

	// 修改用户资料
	public void UpdateUserInfo()
	{
		RequestParams params = new RequestParams();
		params.put("Name", "" + txt_name.getText().toString());
		if (txt_sex.getText().toString().equals("男"))
		{
			sex = "0";
		}
		else
		{
			sex = "1";
		}
		params.put("Sex", "" + sex);
		params.put("Birthday", "" + txt_birthday.getText().toString());
		params.put("Address", "" + txt_address.getText().toString());
		params.put("Photo", "" + imageface_name);
		params.put("Images", "" + imageurl);
		HttpUtil.post_http(application, "UpdateUserInfo", params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				ConnectProgressDialog.dismiss();
				Toast.makeText(EditUserDataActivity.this, getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				L.v("rec = " + new String(responseBody));
				if (ConnectProgressDialog.isShowing())
				{
					ConnectProgressDialog.dismiss();
				}
				getResult(new String(responseBody), 2);
				EditUserDataActivity.this.finish();
			}
		});
	}

	/**
	 * Reads the Result field of the reply. The value is not stored and does not change the UI;
	 * malformed JSON only prints a stack trace.
	 */
	public void getResult(String result, int flag)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.getString("Result").equals("0"))
			{
				jsonObject.getString("Result").equals("-1");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	// 点击头像
	private void OnClicFace()
	{
		final CharSequence[] items = { "相册", "拍照", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(EditUserDataActivity.this);
		builder.setTitle(null);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0)
				{
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					// 选择图片文件
					intent.setType("image/*");
					startActivityForResult(intent, 20);
				}
				else if (item == 1)
				{
					dialog.dismiss();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					fileUri = UpdateUserInfoActivity.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
					if (fileUri == null) {
						Toast.makeText(EditUserDataActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
						return;
					}
					// 设置图像文件名
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}
				else if (item == 2)
				{
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Routing: 11/11 does nothing; a cancelled result (0) returns; crop codes 3 to 6 bring a
	 * bitmap in the "data" extra. Under RESULT_OK, camera codes 100 and 105 go to crops 5 and 6,
	 * and gallery codes 20 and 22 go to crops 4 and 3.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("resTra", "requestCode  ：" + requestCode + "resultCode  ：" + resultCode + "data  ：" + data);

		if (requestCode == 11 && resultCode == 11)
		{

		}
		else if (resultCode == 0)
		{// 点击取消按钮的时候
			return;
		}
		else if (requestCode == 6 || requestCode == 3 || requestCode == 4 || requestCode == 5)
		{// 裁剪后图片回调
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				Bitmap photo = extras.getParcelable("data");

				// 将Bitmap转换为byte[]格式
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Every crop, avatar or photo, is saved as a JPEG at quality 80 named "An_Head"
				// plus a yyyyMMddHHmmss stamp, so two crops in the same second share a file.
				photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				byte[] photobyte = baos.toByteArray();

				try
				{
					// 时间戳
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());
					String times = formatter.format(curDate);
					String path = getFilesDir().getPath() + "/" + "An_Head" + times + ".jpg";// 建立文件保存路径
					File file = new File(path);
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					if (!file.exists())
					{
						file.createNewFile();
					}
					fileOutputStream.write(photobyte);
					fileOutputStream.flush();
					fileOutputStream.close();

					// For the avatar, the saved path is kept for the FTP step and the name for the
					// Photo field. isImageHeadChange makes the next save upload it first.
					if (clickhead)
					{
						isChange = true;
						isImageHeadChange = true;
						imageface_path = path;
						L.v("imageface_path============ " + imageface_path);
						imageface_name = "An_Head" + times + ".jpg";
						L.v("imageface_name============ " + imageface_name);
						ImageLoader.getInstance().displayImage("file://" + path, image_head);
					}
					L.v(" file path == " + path);
					switch (requestCode)
					{
						// Codes 3 and 6 replace the tapped photo; they come only from the tile
						// menu, where clickhead was already cleared.
						case 6:
						case 3:// 替换生活照回调
							isChange = true;
							// 设置图片
							mList.get(posIndex).setFlag(0);
							mList.get(posIndex).setIsChange(true);
							mList.get(posIndex).setPath("file://" + path);
							adapter.notifyDataSetChanged();
							break;
						case 4:
						case 5:// 添加生活照
							// Avatar crops also arrive as code 4 or 5, so this guard keeps them
							// out of the grid.
							if (!clickhead)
							{
								isChange = true;
								// Position 7 is the add tile appended after a delete from a full
								// grid; filling it in place brings the grid back to eight photos.
								// Otherwise the new photo goes first, so [p1, add] becomes [new,
								// p1, add].
								if (posIndex == 7)//一共8张
								{
									count = 0;
									// 设置图片
									mList.get(posIndex).setFlag(0);
									mList.get(posIndex).setIsChange(true);
									mList.get(posIndex).setPath("file://" + path);
									adapter.notifyDataSetChanged();
								}
								else
								{
									AddImageClass data_add = new AddImageClass();
									data_add.setFlag(0);
									data_add.setIsChange(true);
									data_add.setPath("file://" + path);
									mList.add(0, data_add);
									adapter.notifyDataSetChanged();
								}
							}
							break;
						default:
							break;
					}

				}
				catch (Exception e)
				{

				}
			}
		}
		else if (resultCode == RESULT_OK)
		{// 核实成功
			String path = null;
			// Both camera paths crop the file written to fileUri: 100, from the avatar or add
			// tile, goes to crop 5, and 105, a replacement, goes to crop 6.
			if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode || requestCode == 105)
			{// 给定文件路径
				Log.v("res", "CAPTURE_IMAGE");
				if (RESULT_OK == resultCode)
				{
					Log.v("res url = ", fileUri.getPath());
					File filerealPath = new File(fileUri.getPath());
					if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
					{// 头像或添加生活照
						startPhotoZoom(filerealPath, 5);// 裁剪启动
					}
					else if (requestCode == 105)
					{// 生活照
						startPhotoZoom(filerealPath, 6);// 裁剪一次启动
					}
				}
			}
			else if (requestCode == 20 || requestCode == 22)
			{
				// 获取照片路径
				Uri uri = data.getData();
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
				int column_index;
				try
				{
					column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				}
				catch (Exception e)
				{
					Toast.makeText(EditUserDataActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				cursor.moveToFirst();
				if (Build.VERSION.SDK_INT >= 19)
				{
					path = GetPathFromUri4kitkat.getPath(EditUserDataActivity.this, uri);
				}
				else
				{
					path = cursor.getString(column_index);
				}
				File filerealPath = new File(path);
				if (requestCode == 22)
				{
					startPhotoZoom(filerealPath, 3);
				}
				else
				{
					startPhotoZoom(filerealPath, 4);// 裁剪启动
				}
			}
			// Shows the picked avatar at once. The cropped file that arrives later sets
			// imageface_path and imageface_name for the upload and marks the avatar changed.
			if (requestCode == 20 && clickhead && path != null)
			{
				isChange = true;
				ImageLoader.getInstance().displayImage("file://" + path, image_head);
			}
		}
	}

	/**
	 * Starts the system crop with a 1:1 ratio and a 320x320 output, and asks for the bitmap back
	 * in the result extras, which onActivityResult reads as "data". The flag becomes the request
	 * code, which decides where the result goes.
	 */
	public void startPhotoZoom(File file, int flag)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX, outputY : 裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, flag);
	}

	/**
	 * True only between an avatar row tap and the next tile tap; onActivityResult reads it to tell
	 * avatar crops from photo crops.
	 */
	private boolean clickhead = false;// 判断是否点击更改头像

	/**
	 * 生活照
	 */

	String[] szPhoto;

	/**
	 * Draws mList in order and reuses views through ImagesHolder. Because each bind attaches a new
	 * listener holding the current position and flag, notifyDataSetChanged is enough to keep taps
	 * in line with the list.
	 */
	private class ListAdapterPlay extends BaseAdapter
	{
		private LayoutInflater mInflater;

		private Context mContext;

		private LinearLayout.LayoutParams lp;

		public ListAdapterPlay(Context c)
		{
			mContext = c;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			return mList.size();
		}

		public Object getItem(int position)
		{
			return mList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ImagesHolder holder;

			if (convertView == null)
			{
				holder = new ImagesHolder();
				convertView = mInflater.inflate(R.layout.gridview_images, null);

				// 图片
				holder.image = (RoundImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}
			else
			{// 有直接获得ViewHolder
				holder = (ImagesHolder) convertView.getTag();
			}

			// 设置图片路径
			ImageLoader.getInstance().displayImage(mList.get(position).getPath(), holder.image, options);
			// The flag is captured when the view is bound: 1 opens the add menu and 0 opens the
			// photo menu.
			holder.image.setOnClickListener(new onClickAddImage(holder.image, position, mList.get(position).getFlag()));

			return convertView;
		}

		// 点击生活照
		private void OnClicImages(RoundImageView view, final int position)
		{
			final CharSequence[] items = { "删除", "相册", "拍照", "取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(EditUserDataActivity.this);
			builder.setTitle(null);
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					if (item == 0)
					{
						L.v("mList.size() ============== " + mList.size());
						L.v("count ============== " + count);

						//如果全部是生活照的话就删除一张添加一张  增加
						if (count == 0 && mList.size() == 8 && mList.get(7).getFlag() == 0)
						{
							isChange = true;
							// 删除当前元素
							mList.remove(position);
							adapter.notifyDataSetChanged();
							
							count = 1;//删除一张添加一张  控制只显示一个添加图标   在删除第一个
							
							AddImageClass data_add = new AddImageClass();
							data_add.setFlag(1);
							data_add.setIsChange(false);
							data_add.setPath("drawable://" + R.drawable.personal_edit_px);
							mList.add(data_add);
							adapter = new ListAdapterPlay(EditUserDataActivity.this);
							mGridViewForScrollView.setAdapter(adapter);
						}
						else
						{
							isChange = true;
							// 删除当前元素
							mList.remove(position);
							adapter.notifyDataSetChanged();
						}
					}
					
					if (item == 1)
					{
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						// 选择图片文件
						intent.setType("image/*");
						startActivityForResult(intent, 22);
					}
					else if (item == 2)
					{
						dialog.dismiss();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						fileUri = UpdateUserInfoActivity.getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
						if (fileUri == null) {
							Toast.makeText(EditUserDataActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
							return;
						}
						// 设置图像文件名
						intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
						startActivityForResult(intent, 105);
					}
					else if (item == 3)
					{
						dialog.dismiss();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		class ImagesHolder
		{
			public RoundImageView image;
		}

		/**
		 * Records the tapped position and clears clickhead before any menu opens, so the later
		 * activity result acts on this tile rather than the avatar.
		 */
		class onClickAddImage implements View.OnClickListener
		{
			RoundImageView view;
			int flag;
			int position;

			onClickAddImage(RoundImageView view, int pos, int flag)
			{
				this.view = view;
				this.flag = flag;
				this.position = pos;
			}

			@Override
			public void onClick(View v)
			{
				posIndex = position;
				Log.v("resTra", "falg =" + flag + "    posIndex = " + posIndex);
				clickhead = false;
				// 点击生活照
				if (flag == 1)
				{
					OnClicFace();
				}
				else if (flag == 0)
				{
					OnClicImages(view, position);
				}
			}
		}
	}

	/**
	 * The "|" is escaped because split takes a regex. As with String.split, trailing empty pieces
	 * are dropped, while an empty middle piece such as "a||b" stays.
	 */
	private String[] convertStrToArray(String str)
	{
		String[] strArray = null;
		strArray = str.split("\\|"); // 拆分字符为"|" ,然后把结果交给数组strArray
		return strArray;
	}

	/**
	 * Set when an avatar crop is saved. It makes save start with message 6, and the success branch
	 * clears it only after the photo queue is done.
	 */
	private boolean isImageHeadChange = false;
	/**
	 * Index of the next mList2 entry to upload; it is reset on each save and advanced after each
	 * upload starts.
	 */
	private int sendIndex = 0;
	
	// 连接FTP并上传文件
	private void SendToFTP(String imageface_path)
	{
		try
		{
			// 如果不在连接状态
			if (!ftp_image.IsConnect())
			{
				ftp_image.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User, DensityUtil.FTP_IMAGE_Pwd);
			}
		}
		catch (IllegalStateException e1)
		{
			e1.printStackTrace();
		}
		ftp_image.UpLoadFile(imageface_path);
	}

	/**
	 * Step machine for saving. Each upload waits for a success or failure message before the next
	 * step, so uploads run one at a time, in order, on the main thread.
	 */
	private Handler mHand = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// FTP上传成功
				case FTP_UPLOADFILE_SUCCESS:
					L.v("FTP_UPLOADFILE_SUCCESS");
					if(isImageHeadChange)
					{
						L.v("头像发送成功");
						
						if(mList2.size() == 0)
						{
							L.v("头像发送成功,更新信息");
							mHand.sendEmptyMessage(33);
						}
						else
						{
							L.v("发送图片集");		
							L.v("mList2.size() ==================== "+mList2.size());
							// This check compares against mList, not mList2. Step 5 sends 33 by
							// itself once sendIndex reaches mList2.size(). For example, with 3
							// tiles and 2 queued, after two uploads 2 ≠ 3, so step 5 runs again
							// and finishes with 33.
							if(sendIndex != mList.size())
							{
								Log.v("res send image suc ","sendIndex === " + sendIndex);
								mHand.sendEmptyMessage(FTP_UPLOADFILE_IMAGES);
							}
							else
							{
								isImageHeadChange = false;
								mHand.sendEmptyMessage(33);
							}
						}
					}
					else {
						L.v("mList2.size() ==================== "+mList2.size());
						if(sendIndex != mList.size())
						{
							Log.v("res send image suc ","sendIndex === " + sendIndex);
							mHand.sendEmptyMessage(FTP_UPLOADFILE_IMAGES);
						}
						else
						{
							mHand.sendEmptyMessage(33);
						}
					}
					
					
					break;
				// FTP上传失败
				case FTP_UPLOADFILE_FAILT:
					L.v("FTP_UPLOADFILE_FAILT");
					ConnectProgressDialog.dismiss();
					Toast.makeText(EditUserDataActivity.this, getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
					break;
				// 上传图片
				case FTP_UPLOADFILE_IMAGES:
					/**
					 * 遍历图片数组 向FTP发送图片
					 */
					
					if(mList2.size() == 0)
					{
						mHand.sendEmptyMessage(33);
					}
					else if(sendIndex < mList2.size())
					{
						String newImageName = address + mList2.get(sendIndex).getPath().substring(mList2.get(sendIndex).getPath().lastIndexOf("/") + 1);
						SendToFTP(newImageName);
						
						sendIndex++;
					}
					else
					{
						mHand.sendEmptyMessage(33);
					}
					
					break;
				// 上传头像
				case FTP_UPLOADFILE_PHOTO:
					// Uploads the full path saved when the avatar crop was written.
					SendToFTP(imageface_path);
					break;
				// The final step: posts the profile fields once all uploads have finished, or at
				// once when none are needed.
				case 33:
						UpdateUserInfo();
					break;
			}
		}
	};

	/**
	 * Exposes mHand so that messages such as FTP_UPLOADFILE_SUCCESS and FTP_UPLOADFILE_FAILT can
	 * reach the upload chain.
	 */
	public Handler getHandler()
	{
		return mHand;
	}
}
