/*
 * Keeps one process-wide SharedPreferences handle in a static field and offers typed get, set,
 * delete and clear helpers over it. Setters and delete dereference the handle without a null
 * check, so initPreferences must come first. Getters instead return a fixed fallback when the
 * handle is null. Every write commits synchronously on the calling thread.
 */
package com.velvolix.casting.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class KBSpreferences {
	
	
	/**
	 * Null until initPreferences and again after destory; all callers share this single handle.
	 */
	private static SharedPreferences mSp = null;
	
	private static final String mPreferencesName = "KBSpreferences";
	
	
	public static void initPreferences(Context ctx){
		
		// Only the first context is used; later calls keep the existing handle until destory
		// clears it.
		if(mSp==null){
			mSp = ctx.getSharedPreferences(mPreferencesName, Context.MODE_PRIVATE);
		}
		
	}
	
	
	public static void destory() {
		
		mSp = null;
		
	}
	
	
	
	
	public static void setStringValue(String key,String value){
		
		SharedPreferences.Editor edit = mSp.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public static void setIntegerValue(String key,Integer value){
		
		SharedPreferences.Editor edit = mSp.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	
	public static void setLongValue(String key,long value){
		
		SharedPreferences.Editor edit = mSp.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	
	public static void setBooleanValue(String key,boolean value){
		
		SharedPreferences.Editor edit = mSp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public static String getStringValue(String key){
		
		if(mSp==null){
			return null;
		}
		return mSp.getString(key, null);
	}
	
	/**
	 * Returns 0 for both a missing key and an uninitialized store. getIntegerValueDefault uses -1
	 * instead, so absence can be told apart from a stored 0.
	 */
	public static Integer getIntegerValue(String key){
		if(mSp==null){
			return 0;
		}
		
		return mSp.getInt(key, 0);
	}
	
	
	public static Integer getIntegerValueDefault(String key){
		if(mSp==null){
			return -1;
		}
		
		return mSp.getInt(key, -1);
	}
	
	
	
	
	public static long getLongValue(String key){
		if(mSp==null){
			return 0;
		}
		
		return mSp.getLong(key, 0);
	}
	
	public static boolean getBooleanValue(String key){
		
		if(mSp==null){

			Log.v("KB", "return false");
			return false;
		}
		
		return mSp.getBoolean(key, false);
	}
	
	/**
	 * Same lookup as getBooleanValue except that the fallback is true, both for a missing key and
	 * for a null handle.
	 */
	public static boolean getBooleanVideoValue(String key){
		
		if(mSp==null){

			Log.v("KB", "return false");
			return true;
		}
		
		return mSp.getBoolean(key, true);
	}
	
	
	public static void delete(String key){
		SharedPreferences.Editor edit = mSp.edit();
		edit.remove(key);
		edit.commit();
	}
	
	
	/**
	 * Removes every key in the file, KBConfig's included, and does nothing when the handle is
	 * null.
	 */
	public static void clearAllConfig(){
		if(mSp!=null){
			SharedPreferences.Editor editor = mSp.edit();
			editor.clear();
			editor.commit();
		}
	}

}
