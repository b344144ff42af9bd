package com.velvolix.casting.myreceiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.media.ffmpeg.jni.FFMpegEx;
import com.velvolix.casting.util.L;

public class MyFFmpegService extends Service{ 
	 public static boolean isBound = false;
     static final String TAG = "MyService";
     @Override
     public IBinder onBind(Intent arg0) 
     {
          Log.e(TAG, " onBind");
          isBound=true;
         return new MyServiceImpl();
     }
	
	@Override
	public void onCreate(){
	      
	    	Log.e(TAG, " onCreate");
	        super.onCreate();  
	    }  
	    @Override  
	    public void onDestroy() {  
	    	Log.e(TAG, "Release MyService");
	    	isBound=false;
	    	int pid = android.os.Process.myPid();
	    	android.os.Process.killProcess(pid);
	        super.onDestroy();  
	    }  
	      
	    @Override 
	    public int onStartCommand(Intent intent, int flags, int startId){  
	        return super.onStartCommand(intent, flags, startId);  
	    } 
	    
	    @Override
	    public boolean onUnbind(Intent intent){
	         Log.e(TAG, " onUnbind");
	         isBound=false;
	         return super.onUnbind(intent);
	    }
	    
	    private class MyServiceImpl extends MYFFmepg.Stub {

			@Override
			public int startFFmpeg(final String input,final String output,final String music,final String srcfile, final int fun)
					throws RemoteException {
				L.e(TAG, "startFFmpeg");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int ret =FFMpegEx.getInstance().native_ffmpeg_main(input, output, music,srcfile,fun);
						Intent intent =new Intent();
						intent.setAction("com.velvolix.casting.receiver.FFMEPGCODED");
						intent.putExtra("Type", fun);
						intent.putExtra("ret", ret);
						sendBroadcast(intent);
					}
				}).start();
				return 0;
			}
	    }
}
