/*
 * Keeps the app's in-memory sensors, rooms and scenes in static collections behind a lazily
 * created singleton, along with the IDs of the current room, the current scene and the setting
 * scene. Lookups such as getCurrRoom, getCurrScene and getSettingScene scan the lists for a
 * matching ID. The scene-editing methods first resolve a scene this way and then change its sensor
 * list. The getters return the live collections, so a caller's changes are seen by every other
 * user of the session.
 */
package com.tutk.datatype;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSession {
	private static final String TAG = "DataSession";
	/**
	 * Static, so the contents are shared by any DataSession object; iteration follows insertion
	 * order.
	 */
	private static Map<Integer, MySensor> mSensorMap = new LinkedHashMap<Integer, MySensor>();
	private static List<MyRoom> mRoomList = new ArrayList<MyRoom>();
	private static List<MyScene> mSceneList = new ArrayList<MyScene>();
	private static DataSession instance = null;
	/**
	 * The three selection IDs start at -1 and, unlike the collections, are instance fields.
	 */
	private int mCurrRoomId = -1;
	private int mCurrSceneId = -1;
	private int mSettingSceneCurrentId = -1;
	
	/**
	 * Creates the session on the first call and returns that same object after that.
	 */
	public static DataSession getInstance(){
		try{
			if(instance == null)
				instance = new DataSession();
		}catch (Exception e) {
			Log.d(TAG,e.toString());
		}				
		return instance;
		
	}
	public int getSensorMapSize(){
		return mSensorMap.size();
	}
	public Map<Integer, MySensor> getSensorMap() {
		return mSensorMap;
	}

	
	public void addSensorByKey(int key , MySensor m) {
		try{
		mSensorMap.put(key, m);
		}catch (Exception e) {
			Log.d(TAG,e.toString());
		}			
	}
	/**
	 * Removing before putting moves the key to the end of the map's iteration order; a plain put
	 * on an existing key would keep its old position.
	 */
	public void replaceSensorByKey(int key , MySensor m) {
		try{
		mSensorMap.remove(key);
		mSensorMap.put(key, m);
		}catch (Exception e) {
			Log.d(TAG,e.toString());
		}			
	}
	public void clearSensor() {
		try{
			mSensorMap.clear();
			}catch (Exception e) {
				Log.d(TAG,e.toString());
			}			
	}
	public int getRoomListSize(){
		return mRoomList.size();
	}
	public List<MyRoom> getRoomList() {
		return mRoomList;
	}
	public void addRoom(MyRoom m) {
		mRoomList.add(m); 
	}
	public void clearRoom() {
		mRoomList.clear();
	}
	public int getCurrRoomId() {
		return mCurrRoomId;
	}
	public void setCurrRoomId(int id) {
		mCurrRoomId = id;
	}

	/**
	 * The loop runs through the whole list without stopping, so if several rooms share the ID the
	 * last one wins; returns null when none match.
	 */
	public MyRoom getCurrRoom(){
		int index = -1;
		try {
			for(int i=0;i<getRoomList().size();i++){
				if( getRoomList().get(i).getID() == mCurrRoomId ){
					index =  i;
				}
			}
			
			if(index >=0)
				return getRoomList().get(index);
		}catch (Exception e) {
			Log.d(TAG,e.toString());
		}		
		return null;
	}
	public int getSceneListSize(){
		return mSceneList.size();
	}
	public List<MyScene> getSceneList() {
		return mSceneList;
	}
	public void addScene(MyScene m) {
		try {
			Log.i("addScene ",m.getName());
			mSceneList.add(m); 
		}catch (Exception e) {
			Log.d(TAG,e.toString());
		}		
	}	
	/**
	 * Only the first scene with the given ID has its sensors cleared; the scene itself stays in
	 * the list.
	 */
	public void removeSensorsOfScene(int sceneID){
		try{
			for(int i=0;i<mSceneList.size();i++){
				if( mSceneList.get(i).getId()  ==  sceneID){
					mSceneList.get(i).clearSensorList();
					break;
				}
			}	
		}catch (Exception e) {
			Log.d(TAG,e.toString());
		}		
	}
	public void addSensorToScene(MySensor sensor){
		try {
			MyScene scene = getCurrScene();
			if(scene != null)
				scene.setSensorToList(sensor);
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}
	}
	/**
	 * Looks up the scene by the setting scene ID rather than the current scene ID; both select
	 * from the same scene list. Does nothing if no scene matches.
	 */
	public void addSettingSensorToScene(MySensor sensor){
		try {
			int currScenceID = getSettingCurrSceneId();
			
			MyScene scene = getSettingScene(currScenceID);
			if(scene != null)
				scene.setSensorToList(sensor);
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}
	}
	
	public void ClearSettingSensorToScene(){
		try {
			int currScenceID = getSettingCurrSceneId();
			
			MyScene scene = getSettingScene(currScenceID);
			if(scene != null)
				scene.clearSensorList();
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}
	}

	public void ClearSensorToScene(){
		try {
			MyScene scene = getCurrScene();
			if(scene != null)
				scene.clearSensorList();
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}
	}
	public void clearScene() {
		mSceneList.clear();
	}
	public int getCurrSceneId() {
		return mCurrSceneId;
	}
	public void setCurrSceneId(int id) {
		mCurrSceneId = id;
	}
	public void clearCurrScene() {
		mCurrSceneId = -1;
	}
	
	public int getSettingCurrSceneId() {
		return mSettingSceneCurrentId;
	}
	
	public void setSettingCurrSceneId(int id) {
		mSettingSceneCurrentId = id;
	}
	
	public void clearSettingCurrScene() {
		mSceneList.clear();
	}

	
	/**
	 * Returns the first scene whose ID equals the current scene ID, or null.
	 */
	public MyScene getCurrScene(){
		try {
			for(int i=0;i<getSceneList().size();i++){
				if( getSceneList().get(i).getId() == mCurrSceneId ){
					return getSceneList().get(i);
				}
			}
		}catch (Exception e) {
			Log.e(TAG, toString());
		}		
		return null;
	}
	/**
	 * Retrieve MyScene by ID from Session
	 * @param id scene ID
	 * @return MyScene
	 */
	public MyScene getSettingScene(int id){
		try {
			for(int i=0;i<getSceneList().size();i++){
				if( getSceneList().get(i).getId() == id ){
					return getSceneList().get(i);
				}
			}
		}catch (Exception e) {
			Log.e(TAG, toString());
		}		
		return null;
	}

	public void displayScene(String tag){
		try {
			Log.d(tag,"----------------------------------------------------------");
			for(int i=0;i<getSceneList().size();i++){
				Log.d(tag,"ID:"+getSceneList().get(i).getId()+"\tIndex:"+i+"\tCheck:"+getSceneList().get(i).isChecked());
			}	
		}catch (Exception e) {
			Log.e(TAG, toString());
		}				
	}
}
