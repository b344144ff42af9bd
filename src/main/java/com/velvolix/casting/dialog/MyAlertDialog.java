/*
 * Two constructors fill either the activity data (type "1") or the video id and cover name (type
 * "2"). onCreate inflates the sheet, wires three buttons and pins the window full-width at the
 * bottom. onClick builds the text through shareText, sends it to Weibo or the clipboard, then
 * dismisses, which fires the dismiss listener. The context must be an Activity that implements
 * ShareDialogInterface, since it is cast to both.
 */
package com.velvolix.casting.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.velvolix.casting.R;
import com.velvolix.casting.data.ActivityInfoData;
import com.velvolix.casting.util.DensityUtil;
import com.velvolix.casting.util.L;
import com.velvolix.casting.util.ShareDialogInterface;

/**
 * Bottom sheet to share an activity (type "1") or a video (type "2"): to Sina Weibo, or by copying
 * the text with its link. The link is the cover picture's address. The WeChat api is taken because
 * the callers pass it; the stand-in has no share request. Whenever the sheet closes, the host's
 * CloseDialog is called.
 */
public class MyAlertDialog extends AlertDialog implements View.OnClickListener {

	/**
	 * The caller's context, kept so it can later be cast to ShareDialogInterface and Activity.
	 */
	private Context context;
	private String type;
	private ActivityInfoData activityData;
	private String videoId;
	private String coverPath;

	public MyAlertDialog(Context context, int theme, String type, ActivityInfoData activityData, IWXAPI wxApi) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.activityData = activityData;
	}

	public MyAlertDialog(Context context, int theme, String type, String videoId, IWXAPI wxApi, String coverPath) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.videoId = videoId;
		this.coverPath = coverPath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		setContentView(view);
		view.findViewById(R.id.txt_share_weibo).setOnClickListener(this);
		view.findViewById(R.id.txt_copy_link).setOnClickListener(this);
		view.findViewById(R.id.txt_cancel).setOnClickListener(this);
		// Hooking dismiss rather than single buttons makes CloseDialog run on every close: share,
		// copy, cancel or the back key.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((ShareDialogInterface) context).CloseDialog();
			}
		});
		// full width, at the bottom of the screen
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		// lp is the window's own parameters object, changed in place; setAttributes is what
		// applies the new width.
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.txt_share_weibo) {
			IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(context, "YOUR_SINA_APP_KEY");
			api.registerApp();
			// Without the Weibo app the method returns before dismiss(), so the sheet stays open
			// after the toast.
			if (!api.isWeiboAppInstalled()) {
				L.toast_S(context, "请安装新浪微博客户端");
				return;
			}
			TextObject text = new TextObject();
			text.text = shareText();
			WeiboMultiMessage message = new WeiboMultiMessage();
			message.textObject = text;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = message;
			// sendRequest takes an Activity, so this cast needs the hosting context to be one.
			api.sendRequest((Activity) context, request);
		} else if (id == R.id.txt_copy_link) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("Casting", shareText()));
			L.toast_S(context, "链接已复制");
		}
		// Reached by share, copy and cancel alike, so the cancel button needs no branch of its
		// own.
		dismiss();
	}

	private String shareText() {
		// Any type other than "1" gets the video text. A null activityData gives an empty title
		// and cover, leaving only the IMAGEPUBLIC_URL prefix as the link. For example, videoId
		// "42" and cover "a.jpg" yield "…（编号42）…" followed by IMAGE_URL + "a.jpg".
		if ("1".equals(type)) {
			String title = activityData == null ? "" : activityData.getTitle();
			String cover = activityData == null ? "" : activityData.getCoverPicture();
			return "我正在参加#Casting#的活动「" + title + "」，快来一起玩吧！" + DensityUtil.IMAGEPUBLIC_URL + cover;
		}
		return "我在#Casting#看到一个精彩的配音视频（编号" + videoId + "），快来看看吧！" + DensityUtil.IMAGE_URL + coverPath;
	}
}
