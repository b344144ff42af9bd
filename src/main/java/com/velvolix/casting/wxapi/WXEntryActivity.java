/*
 * Receives the WeChat SDK's callbacks. onCreate and onNewIntent hand the launching intent to the
 * application's shared WeChat API, which then calls onReq or onResp on this activity. onResp turns
 * a login result into a Message for one of two static handlers, picked by the application's wx
 * flag, and shows a toast when a share succeeds. Both callbacks close the activity afterwards.
 */
package com.velvolix.casting.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.dialog.Login_Dialog;
import com.velvolix.casting.setactivity.MyCodeActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	private Context context = this;
	BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the app's Application class to be BaseApplication; any other class
		// throws ClassCastException on start.
		application=(BaseApplication) getApplicationContext();

		handleIntent(getIntent());
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not processed; the activity simply closes.
		finish();
	}



	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent rather
		// than the one the activity was created with.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		BaseApplication.getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
Log.v("resTa", resp.errCode+" resType = "+resp.getType());
		// response type 2 is a share (send message) response, anything else is treated as a login response
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权
				if(2 == resp.getType()){
					Log.v("resTra", "COMMAND_SENDMESSAGE_TO_WX1");
				}else{
					System.out.println("微信确认登录返回的  ERR_AUTH_DENIED：");
					Log.v("resTra", "微信确认登录返回的  ERR_AUTH_DENIED");
					// Flag 1 routes to Login_Dialog and flag 2 to MyCodeActivity; any other value
					// sends nothing, so no screen learns the result.
					if(application.getWxFlag() == 1){
						Message msg2 = new Message();
						msg2.what = Login_Dialog.WEIXIN_LOGIN_DENIDE;
						Login_Dialog.loginHandler.sendMessage(msg2);
					}else if(application.getWxFlag() == 2){
						Message msg2 = new Message();
						msg2.what = MyCodeActivity.WEIXIN_LOGIN_DENIDE;
						MyCodeActivity.bdHandler.sendMessage(msg2);
					}
				}

				break;

			case BaseResp.ErrCode.ERR_OK:// 用户同意
				if(2 == resp.getType()){
					Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				}else{
					// This cast holds only if every non-share response is a SendAuth.Resp; the
					// code then travels to the receiver as msg.obj.
					String code = ((SendAuth.Resp) resp).code;
					System.out.println("微信确认登录返回的code：");
					if(application.getWxFlag() == 1){
						Message msg = new Message();
						msg.what = Login_Dialog.WEIXIN_LOGIN_SUCCESS;
						msg.obj = code;
						Login_Dialog.loginHandler.sendMessage(msg);
					}else if(application.getWxFlag() == 2){
						Message msg = new Message();
						msg.what = MyCodeActivity.WEIXIN_LOGIN_SUCCESS;
						msg.obj = code;
						MyCodeActivity.bdHandler.sendMessage(msg);
					}
				}
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
				if(2 == resp.getType()){
					Log.v("resTra", "COMMAND_SENDMESSAGE_TO_WX3");
				}else{
					System.out.println("微信确认登录返回的  cancel：");
					Log.v("resTra", "微信确认登录返回的  cancel：");
					if(application.getWxFlag() == 1){
						Message msg2 = new Message();
						// A user cancel is reported with the same FAILED code as a login failure.
						msg2.what = Login_Dialog.WEIXIN_LOGIN_FAILED;
						Login_Dialog.loginHandler.sendMessage(msg2);
					}else if(application.getWxFlag() == 2){
						Message msg2 = new Message();
						msg2.what = MyCodeActivity.WEIXIN_LOGIN_FAILED;
						MyCodeActivity.bdHandler.sendMessage(msg2);
					}
				}

				break;
		}
		// Error codes not matched above send no message, but the activity still finishes.
		finish();
	}



}
