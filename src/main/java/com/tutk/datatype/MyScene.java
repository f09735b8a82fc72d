/*
 * Converts a scene between a 68-byte record and an object that also carries a checked flag and an
 * in-memory list of sensors. The record holds a 4-byte little-endian ID followed by a 64-byte
 * name. The sensor list is not part of the record, so a scene parsed from bytes starts with no
 * sensors.
 */
package com.tutk.datatype;

import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;

public class MyScene {
	protected static final int SCENE_PRESIZE = 68;
	public static int MAXSENSOR_NUM_ONCE = 10;
	private static int  SCENENAME_LEN = 64;
	private String TAG ="MyScene";
	protected int mID = -1;
	public byte[] mName = new byte[SCENENAME_LEN];
    public String mNameStr;
	
	public boolean mIsChecked = false;
	public List<MySensor> mSensorList = new ArrayList<MySensor>(); 

	
	public MyScene() {
	}
	
	public MyScene(String str)	{
		
		try {
			mNameStr = str;
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Any exception while parsing is swallowed, leaving the name null if it happens before
	 * initialStrs; getName then reports an empty string.
	 */
	public MyScene(byte[] b) {	
		int pos = 0;
		try {
			mID = Packet.byteArrayToInt_Little(b, pos);
			pos += 4;

			System.arraycopy(b, pos, mName, 0, SCENENAME_LEN);
			pos += SCENENAME_LEN;

			initialStrs();		
		
		} catch (Exception e) {
		}
	}
	
	private void initialStrs() {
		try {
			byte[] tempByte = MarsAVIOCTRLDEFs.getAvailableBytes(mName);
				mNameStr = new String(tempByte);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 64 + 4 = 68, the same size as SCENE_PRESIZE used by getByteData.
	 */
	public static int getObjectSize() {
		return SCENENAME_LEN + 4;
	}
	
	public int getId() {
		return mID;
	}
	
	public String getName() {

		try {
			if(mNameStr != null)
				return mNameStr;
		} catch (Exception e) {
		}
		return "";
	}

	public void setName(String name) {

		mNameStr = name;
	}
	
	public boolean isChecked() {
		return mIsChecked;
	}

	public void setIsChecked(boolean b) {

		mIsChecked = b;	
	}
	
	public byte[] getByteData()
	{
		int size = SCENE_PRESIZE;
		
		byte[] byteScene = new byte[size];
		
		int pos = 0;
		try {
			System.arraycopy(Packet.intToByteArray_Little(mID), 0, byteScene, pos, 4);
			pos += 4;
	
			// A null name throws here and leaves only the ID written; a name over 63 bytes keeps its
			// first 63, so the field ends with a 0.
			System.arraycopy(mNameStr.getBytes(), 0, byteScene, pos, Math.min(mNameStr.getBytes().length, SCENENAME_LEN - 1));
			pos += SCENENAME_LEN;

			
		} catch (Exception e) {
		}
			
			return byteScene;
			
	}
	
	public void clearSensorList() {
		mSensorList.clear();
	}
	
	public void setSensorToList(MySensor sensor) {
		   try {
			   mSensorList.add(sensor);
		   } catch (Exception e) {
		   }
	}
	
public List<MySensor> getSensorList() {
		return mSensorList;
		
	}

    /**
     * Removes by position; an index out of range is caught and ignored.
     */
    public void removeSensor(int index) {
	    try {
		    mSensorList.remove(index);
	    } catch (Exception e) {
	    }
    }

}
