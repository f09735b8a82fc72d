/*
 * Stores and reads a device nickname, UID, password and current room id in one app-private
 * preference file. A shared instance is available through getInstance. Each call looks up the
 * preferences through the Activity it is given, so no state is kept in the object. Each setter
 * commits its single value right away.
 */
package com.tutk.widget;

import android.app.Activity;
import android.content.SharedPreferences;

public class SharedPreferencesManager {
	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	private static SharedPreferencesManager instance = null;
	
	/**
	 * All four keys live in this single file, so every activity of the app reads the same values.
	 */
	private final String PREFER_NAME = "Preference"; 
	private final String PREFER_DEVICE_NICKNAME = "device_nickname";
	private final String PREFER_DEVICE_UID = "device_uid";
	private final String PREFER_DEVICE_PASSWORD = "device_password";
	private final String PREFER_CURRENT_ROOMID = "current_roomid";
	
	public SharedPreferencesManager(){
	}
	
	public static SharedPreferencesManager getInstance(){
		if(instance == null)
			instance = new SharedPreferencesManager();
		return instance;
	}
	
	public void setDeviceUID(Activity activity, String uid){
		SharedPreferences sharedPrefer = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE); 
		// commit writes synchronously and returns a success flag, which is discarded here.
		sharedPrefer.edit().putString(PREFER_DEVICE_UID, uid).commit();
	}
	
	public String getDeviceUID(Activity activity){
		SharedPreferences sharedPrefer = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE); 
		// Returns null if no UID has been stored.
		return sharedPrefer.getString(PREFER_DEVICE_UID, null);
	}
	
	public void setDevicePassWord(Activity activity, String password){
		SharedPreferences sharedPrefer = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE); 
		sharedPrefer.edit().putString(PREFER_DEVICE_PASSWORD, password).commit();
	}
	
	public String getDevicePassWord(Activity activity){
		SharedPreferences sharedPrefer = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE); 
		return sharedPrefer.getString(PREFER_DEVICE_PASSWORD, null);
	}
	
	public void setCurrentRoomId(Activity activity, int roomId){
		SharedPreferences sharedPrefer = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE); 
		sharedPrefer.edit().putInt(PREFER_CURRENT_ROOMID, roomId).commit();
	}
	
	public int getCurrentRoomId(Activity activity){
		SharedPreferences sharedPrefer = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE); 
		// Returns -1 when no room id has been stored, so callers can tell that apart from a real
		// id.
		return sharedPrefer.getInt(PREFER_CURRENT_ROOMID, -1);
	}
	
	public void setDeviceNickName(Activity activity, String nickName){
		SharedPreferences sharedPrefer = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE); 
		sharedPrefer.edit().putString(PREFER_DEVICE_NICKNAME, nickName).commit();
	}
	
	public String getDeviceNickName(Activity activity){
		SharedPreferences sharedPrefer = activity.getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE); 
		// Returns null if no nickname has been stored.
		return sharedPrefer.getString(PREFER_DEVICE_NICKNAME, null);
	}
}
