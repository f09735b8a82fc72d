/*
 * Wraps a remote control record that has no fields beyond those the base class parses; it only
 * fixes the type.
 */
package com.tutk.datatype.sensor;

import com.tutk.datatype.MySensor;

/** 遥控器控制器类
 */
public class RemoteSensor extends MySensor {

	/**
	 * 遥控器构造函数
	 * @param byAlarmData
	 */
	public RemoteSensor(byte[] byAlarmData) {
		super(byAlarmData);
		this.mType = TYPE_REMOTECTRL;		
	}
}
