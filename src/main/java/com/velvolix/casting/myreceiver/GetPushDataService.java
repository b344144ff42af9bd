package com.velvolix.casting.myreceiver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.http.HttpUtil;
import com.velvolix.casting.util.L;

import org.apache.http.Header;
import org.json.JSONObject;

public class GetPushDataService extends Service{
	BaseApplication application;
	private static boolean stop = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("resTra22", "onBind");
		return null;
	}
	 @Override  
	    public void onCreate() {  
	    	Log.v("resTra22", "oncreat");
	    	stop = false;
	      mHandler.sendEmptyMessage(1);
	        super.onCreate();  
	        application = (BaseApplication) getApplicationContext();
	    }  
	 
	 @Override  
	    public void onDestroy() {  
	        super.onDestroy();  
	        L.v("onDestroy");
	        stop = true;
	        mHandler.removeMessages(1);
	    }
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("resTra22", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	void getResult(String result,int flag){
		try {
			JSONObject jsonObject=new JSONObject(result);
			if(jsonObject.getString("Result").equals("0")){ 
				JSONObject object = new JSONObject(jsonObject.getString("Info"));
				if(jsonObject.getString("Info")!=null&&jsonObject.getString("Info").length()!=0){
					boolean issend = false;
					if((object.getString("PraiseCount")!=null&&object.getString("PraiseCount").length()>0)
							&&!object.getString("PraiseCount").equals("0"))
					{
						issend = true;
					}
					
					if((object.getString("CommentCount")!=null&&object.getString("CommentCount").length()>0)
							&&!object.getString("CommentCount").equals("0"))
					{
						issend = true;
					}
					
					if((object.getString("UserCount")!=null&&object.getString("UserCount").length()>0)
							&&!object.getString("UserCount").equals("0"))
					{
						issend = true;
					}
					Intent intent = new Intent();
					intent.setAction("com.traffic.receiver.PUSHDATARECEIVER");
					this.sendBroadcast(intent);
					if(issend)
						application.setHasNew(true);
					else
						application.setHasNew(false);
				}
			}
		} catch (Exception e) {
		}
	}
	
	private Handler mHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(!application.getIsFirstLogin()){
					GetUnreadPraiseCount("1");
				}
				if(!stop)
					mHandler.sendEmptyMessageDelayed(1, 1000*5);
				break;
			default:
				break;
			}
		};
	};
	
	private void GetUnreadPraiseCount(String DataType) {
		RequestParams params = new RequestParams();
		params.put("DataType", DataType);//0:全部; 1:评论; 2:点赞,到用户消息界面时，传0
		HttpUtil.post_http(application, "GetUnreadPraiseCount", params,  new AsyncHttpResponseHandler() {
			 @Override
			 public void onSuccess(int arg0, Header[] headers, byte[] response) {
				if (response!=null) {
					L.v("rec = "+new String(response));
					getResult(new String(response),12);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] headers, byte[] arg2,
					Throwable arg3) {

			}
		});	
	}
	
}
