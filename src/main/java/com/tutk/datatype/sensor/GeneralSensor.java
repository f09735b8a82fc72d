/*
 * Holds a sensor of a caller-given type whose only extra field is one int after the base
 * SENSOR_PRESIZE bytes. That int is kept as parsed and written back unchanged by getByteData.
 */
package com.tutk.datatype.sensor;

import com.tutk.IOTC.Packet;
import com.tutk.datatype.MySensor;

/** 通用控制器类
 */
public class GeneralSensor extends MySensor {
	private int mReserved;
	
	/**
	 * 构造函数
	 * @param byAlarmData
	 * @param type 
	 */
	public GeneralSensor(byte[] byAlarmData, int type) {
		super(byAlarmData);		
		// Unlike the fixed-type subclasses, the type comes from the caller and is not checked
		// here.
		this.mType = type;
		this.mReserved = Packet.byteArrayToInt_Little(byAlarmData, SENSOR_PRESIZE);
	}
	

	/**
	 * 获取保留状态参数。返回:保留字段状态
	 * @return
	 */
	public int getReserved() {
		return mReserved;
	}
	
	/**
	 * 设置保留状态参数
	 * @param status
	 */
	public void setReserved(int status) { 
		this.mReserved = status;
	}
		
	
	/* 获取通用字节数据
	 */
	@Override
	public byte[] getByteData() {
		byte[] byData = new byte[SENSOR_TOTALSIZE];
		byte[] byTemp = super.getByteData();
		System.arraycopy(byTemp, 0, byData, 0, SENSOR_PRESIZE);		
		byTemp = Packet.intToByteArray_Little(mReserved);
		System.arraycopy(byTemp, 0, byData, SENSOR_PRESIZE, 4);		
		return byData;
	}
}
