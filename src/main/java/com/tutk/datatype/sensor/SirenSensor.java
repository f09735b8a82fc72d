/*
 * Parses a siren record whose one extra int, after the base SENSOR_PRESIZE bytes, is the mute
 * flag. It serializes the record back in the same layout.
 */
package com.tutk.datatype.sensor;

import com.tutk.IOTC.Packet;
import com.tutk.datatype.MySensor;

/** 警号控制器类
 */
public class SirenSensor extends MySensor {
	private int mIsMuted;
	
	/**
	 * 构造函数
	 * @param byAlarmData
	 */
	public SirenSensor(byte[] byAlarmData) {
		super(byAlarmData);		
		this.mType = TYPE_SIREN;
		// A value of 1 at offset 28 means muted.
		this.mIsMuted = Packet.byteArrayToInt_Little(byAlarmData, SENSOR_PRESIZE);
	}
	
	/**
	 * 设置警号静音。true:静音，false:不静音
	 * @param isMute
	 */
	public void setMute(boolean isMute) {
		// Normalizes the flag to 0 or 1. A raw value such as 2 from parsed data reads as not muted
		// and is kept only until setMute is called.
		mIsMuted = 0;
		if (isMute) {
			mIsMuted = 1;
		}
	} 
	
	/**
	 * 获取是否静音
	 * @return true:已经静音，false:可以发出警号声
	 */
	public boolean getMute() { 
		return mIsMuted == 1;
	}
		
	/*
	 * 获取警号字节数据
	 */
	@Override
	public byte[] getByteData() {
		byte[] byData = new byte[SENSOR_TOTALSIZE];
		byte[] byTemp = super.getByteData();
		System.arraycopy(byTemp, 0, byData, 0, SENSOR_PRESIZE);		
		byTemp = Packet.intToByteArray_Little(mIsMuted);
		System.arraycopy(byTemp, 0, byData, SENSOR_PRESIZE, 4);		
		return byData;
	}
}
