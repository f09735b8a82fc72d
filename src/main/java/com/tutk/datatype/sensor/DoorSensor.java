/*
 * Parses a door sensor record from a byte array and serializes it back in the same layout. The
 * base class handles the leading SENSOR_PRESIZE bytes, and one int after them holds the open
 * state.
 */
package com.tutk.datatype.sensor;

import com.tutk.IOTC.Packet;
import com.tutk.datatype.MySensor;

/** 门磁控制器类
 */
public class DoorSensor extends MySensor {

	private int mIsOpen;
	
	/**
	 * 构造函数
	 * @param byAlarmData
	 */
	public DoorSensor(byte[] byAlarmData) {
		super(byAlarmData);
		this.mType = TYPE_DOOR;
		this.mIsOpen = Packet.byteArrayToInt_Little(byAlarmData, SENSOR_PRESIZE);	
	}
	
	/**
	 * 是否打开。true:打开，false:关闭
	 * @return
	 */
	public boolean isOpen() {
		// Only the raw value 1 counts as open. Any other value, such as 2, reads as closed but is
		// kept and written back unchanged.
		return mIsOpen == 1;
	}
	
	/**
	 * 设置是否打开。1:打开，其他:关闭
	 * @param isOpen
	 */
	public void setIsOpen(int isOpen) { 
		this.mIsOpen = isOpen;
	}
	
	/* 获取门磁字节数据
	 */
	@Override
	public byte[] getByteData() {
		byte[] byData = new byte[SENSOR_TOTALSIZE];
		byte[] byTemp = super.getByteData();
		System.arraycopy(byTemp, 0, byData, 0, SENSOR_PRESIZE);		
		byTemp = Packet.intToByteArray_Little(mIsOpen);
		System.arraycopy(byTemp, 0, byData, SENSOR_PRESIZE, 4);		
		return byData;
	}
}
