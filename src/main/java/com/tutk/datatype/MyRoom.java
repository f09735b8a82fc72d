/*
 * Converts a room between its fixed-size binary record and an object holding its ID, name and list
 * of sensor IDs. The byte constructor splits the record into fields and then decodes the name and
 * the sensor IDs, while getByteData writes the same layout back. A static factory also builds the
 * matching sensor subclass from a type code and raw bytes.
 */
package com.tutk.datatype;

import com.tutk.IOTC.Packet;
import com.tutk.datatype.sensor.DoorSensor;
import com.tutk.datatype.sensor.GeneralSensor;
import com.tutk.datatype.sensor.PlugSensor;
import com.tutk.datatype.sensor.RemoteSensor;
import com.tutk.datatype.sensor.SirenSensor;
import com.tutk.datatype.sensor.TemperatureSensor;

import java.util.ArrayList;
import java.util.List;

import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;

public class MyRoom {
	private static int ROOMNAME_LEN = 64;
	private static int MAXSENSOR_NUM = 32;
	private String TAG ="MyRoom";
	
	public int mID = -1;
	public byte[] mName = new byte[ROOMNAME_LEN];
    public String mNameStr;
	
	public byte[] mSensersIDByte = new byte[MAXSENSOR_NUM*4];
	public List<Integer> mSensorIDList = new ArrayList<Integer> (); 
	public int mSensorCount;
	public boolean mIsChecked = false;
	
	public MyRoom() {
		
	}
	
	public MyRoom(String str) {
		mNameStr = str;
	}
	
	/**
	 * Record layout, with all integers little-endian: a 4-byte ID, a 64-byte name, a 4-byte sensor
	 * count, then 32 four-byte sensor IDs, 200 bytes in all. Any exception, such as a short
	 * buffer, is swallowed and leaves only the fields read so far.
	 */
	public MyRoom(byte[] b) {
		int pos = 0;
		try {
			mID = Packet.byteArrayToInt_Little(b, pos);
			pos += 4;

			System.arraycopy(b, pos, mName, 0, ROOMNAME_LEN);
			pos += ROOMNAME_LEN;

			mSensorCount = Packet.byteArrayToInt_Little(b, pos);
			pos += 4;

			System.arraycopy(b, pos, mSensersIDByte, 0, MAXSENSOR_NUM*4);
			pos += MAXSENSOR_NUM*4;
			

				initialStrs();		
				initialSensorList();
		} catch (Exception e) {
		}

	}
	
	public int getID() {
		return mID;
	}
	
	public boolean isChecked() {
		return mIsChecked;
	}
	public void setIsChecked(boolean isChecked) {
		mIsChecked = isChecked;
	}
	
	public String getName() {
		return mNameStr;
	}
	
	public void setName(String str) {
		mNameStr = str;
	}
	
	/**
	 * Counts the decoded list, not the count read from the record.
	 */
	public int getSensorCount() {
		return mSensorIDList.size();
	}
	
	public List<Integer> getSensorIdList() {
		return mSensorIDList;
	}
	
	/**
	 * 64 + 4 + 4 + 32 * 4 = 200, matching the layout the byte constructor reads.
	 */
	public static int getObjectSize() {
		return ROOMNAME_LEN + (1 * 4) + (1 * 4) + MAXSENSOR_NUM * 4; 
	}
	
	public void clearSensorList() {
		try {
			mSensorIDList.clear();
		} catch (Exception e) {
			
		}
		
	}
	
	public void setSensorToList(int sensorId) {
		   try {
			   mSensorIDList.add(sensorId);
		   } catch (Exception e) {
			   
		   }
	}
	
	/**
	 * The int argument selects List.remove by position, so this drops the ID at that index, not
	 * the ID equal to it.
	 */
	public void deleteSensorFromList(int index) {
		   try {
			   mSensorIDList.remove(index);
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
	 * Reads mSensorCount IDs in order from the stored ID bytes, 4 bytes each.
	 */
	private void initialSensorList() {
		int pos = 0;
		
		try {
			for(int i=0;i<mSensorCount;i++) {
				   int tempSensorID = Packet.byteArrayToInt_Little(mSensersIDByte, pos);
				   pos += 4;
				   mSensorIDList.add(tempSensorID);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * A null name throws at the name copy below, and the caught exception leaves a record holding
	 * only the ID with the rest zero.
	 */
	public byte[] getByteData(){
		int size = getObjectSize();
		
		byte[] byteRoom = new byte[size];
		
		int pos = 0;
		try {
			System.arraycopy(Packet.intToByteArray_Little(mID), 0, byteRoom, pos, 4);
			pos += 4;
	
			// A name over 63 bytes keeps its first 63, so the field ends with a 0.
			System.arraycopy(mNameStr.getBytes(), 0, byteRoom, pos, Math.min(mNameStr.getBytes().length, ROOMNAME_LEN - 1));
			pos += ROOMNAME_LEN;
			
			// The record holds at most 32 sensor IDs; the count says how many it holds.
			int count = Math.min(mSensorIDList.size(), MAXSENSOR_NUM);
			System.arraycopy(Packet.intToByteArray_Little(count), 0, byteRoom, pos, 4);
			pos += 4;
			
			for(int i=0;i<count;i++) {
				System.arraycopy(Packet.intToByteArray_Little(mSensorIDList.get(i)), 0, byteRoom, pos, 4);
				pos += 4;
			}
			
		} catch (Exception e) {
		}
		
		
		
		
		return byteRoom;
		
	}
	
/**
 * Picks the sensor class from the type code; any type not listed becomes a GeneralSensor that
 * keeps the code, and a failing constructor makes the result null.
 */
public static MySensor getSensorObject(int type, byte[] b)
{
	MySensor sensor = null;
	try {
	if( type == MySensor.TYPE_DOOR ){
		sensor = new DoorSensor(b);
		
	}
	else if( type==MySensor.TYPE_TEMPERATURE ){
		sensor = new TemperatureSensor(b);
	}
	else if( type==MySensor.TYPE_REMOTECTRL ){
		sensor = new RemoteSensor(b);
	}	
	else if( type==MySensor.TYPE_SIREN ){
		sensor = new SirenSensor(b);
	}	
	else if( type==MySensor.TYPE_POWERPLUG ){
		sensor = new PlugSensor(b);
	}
	else{
		sensor = new GeneralSensor(b, type);
	}
		
	}catch (Exception e) {
	}
	return sensor;
}
}
