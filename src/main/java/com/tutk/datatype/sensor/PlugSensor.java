/*
 * Parses a smart plug record and serializes it back in the same layout. After the base
 * SENSOR_PRESIZE bytes come four ints at relative offsets 0, 4, 8 and 12: power state, wattage,
 * voltage and current. One byte at offset 16 flags metering. The constructor and getByteData must
 * keep this order in step.
 */
package com.tutk.datatype.sensor;

import com.tutk.IOTC.Packet;
import com.tutk.datatype.MySensor;

 /**
 * 智能插座传感器类
 */
public class PlugSensor extends MySensor {

	private int mIsPowerOn;
	private int mWattage;
	private int mVoltage;
	private int mCurrent;
	private int mHasGalvanometer;
	
	public PlugSensor(byte[] byAlarmData) {
		super(byAlarmData);
		this.mType = TYPE_POWERPLUG;
		int position = SENSOR_PRESIZE;		
		this.mIsPowerOn = Packet.byteArrayToInt_Little(byAlarmData, position);
		position += 4;		
		this.mWattage = Packet.byteArrayToInt_Little(byAlarmData, position);
		position += 4;		 
		this.mVoltage = Packet.byteArrayToInt_Little(byAlarmData, position);
		position += 4;
		this.mCurrent = Packet.byteArrayToInt_Little(byAlarmData, position);
		position += 4;
		// This is a single signed byte, so 0xFF becomes -1 and hasGalvanometer then returns false.
		this.mHasGalvanometer = byAlarmData[position++];
	}
 
	/**
	 * 返回插座状态。true:插座开，false:插座关
	 * @return
	 */
	public boolean isPowerOn() {
		// Any nonzero value counts as on, while hasGalvanometer requires exactly 1.
		return mIsPowerOn != 0;
	}
	
	/**
	 * 设置插座状态。
	 * @param isPowerOn
	 */
	public void setIsPowerOn(int isPowerOn) { 
		this.mIsPowerOn = isPowerOn;
	}
 
	/**
	 * 获取功率。单位：瓦
	 * @return
	 */
	public int getWattage() {
		return mWattage;
	}
	
	/**
	 * 获取电压。单位：V
	 * @return
	 */
	public int getVoltage() {
		return mVoltage;
	}
	
	/**
	 * 获取电流。单位：A
	 * @return
	 */
	public int getCurrent() { 
		return mCurrent;
	}  
	
	/**
	 * 是否带计量功能。true:有计量功能，false:无计量功能 
	 * @return
	 */
	public boolean hasGalvanometer() {
		return mHasGalvanometer == 1;
	}
	
	/*
	 * 获取智能插座字节数据
	 */
	@Override
	public byte[] getByteData() {
		// Bytes after the metering flag, up to SENSOR_TOTALSIZE, stay zero.
		byte[] byData = new byte[SENSOR_TOTALSIZE];
		byte[] byTemp = null;
		int position = 0;
		byTemp = super.getByteData();
		System.arraycopy(byTemp, 0, byData, position, SENSOR_PRESIZE);		
		position += SENSOR_PRESIZE;
		
		byTemp = Packet.intToByteArray_Little(mIsPowerOn);
		System.arraycopy(byTemp, 0, byData, position, 4);		
		position += 4;		
		
		byTemp = Packet.intToByteArray_Little(mWattage);
		System.arraycopy(byTemp, 0, byData, position, 4);		
		position += 4;		
		
		byTemp = Packet.intToByteArray_Little(mVoltage);
		System.arraycopy(byTemp, 0, byData, position, 4);		
		position += 4;
		
		byTemp = Packet.intToByteArray_Little(mCurrent);
		System.arraycopy(byTemp, 0, byData, position, 4);		
		position += 4;
		// The cast keeps the low 8 bits, so a -1 read in the constructor is written back as 0xFF.
		byData[position++] = (byte) mHasGalvanometer; 		
		return byData;
	}
}
