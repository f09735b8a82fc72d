package com.tutk.datatype.sensor;

import com.tutk.IOTC.Packet;
import com.tutk.datatype.MySensor;

/** 温度控制器类
 */
public class TemperatureSensor extends MySensor {
	private float mCurrTemperature;
	private float mHighBound;
	private float mLowBound; 
	private int mAlarmType;
	
	/* alarm type */ 
	public static final int ALARMTYPE_BOTH_OFF = 0;
	public static final int ALARMTYPE_HIGH_TEMPERATURE_ON = 1;
	public static final int ALARMTYPE_LOW_TEMPERATURE_ON = 2;
	public static final int ALARMTYPE_BOTH_ON = 3;
	
	/**
	 * 构造函数,用于解析设备状态数据
	 * @param byAlarmData
	 */
	public TemperatureSensor(byte[] byAlarmData) {
		super(byAlarmData);		
		this.mType = TYPE_TEMPERATURE;
		// Three 4-byte temperatures follow the header at offsets 28, 32 and 36, then the alarm
		// type as a little-endian int at 40.
		int position = SENSOR_PRESIZE;
		this.mCurrTemperature = parseTemperatureFromBytes(byAlarmData, position);
		position += 4;			
		this.mHighBound = parseTemperatureFromBytes(byAlarmData, position);
		position += 4;
		this.mLowBound = parseTemperatureFromBytes(byAlarmData, position);
		position += 4;
		this.mAlarmType = Packet.byteArrayToInt_Little(byAlarmData, position);
		position += 4;
	}
	
	/**
	 * Builds an empty sensor of type 8 with every temperature and the alarm type at zero.
	 */
	public TemperatureSensor() {
		super(TYPE_TEMPERATURE);		 
	}
	
	/**
	 * 温度上限
	 * @return
	 */
	public float getHighBound() {
		return mHighBound;
	}
	
	/**
	 * 设置高温报警阀值
	 * @param temperature
	 */
	public void setHighBound(float temperature) {
		mHighBound = temperature;
	}
	
	/**
	 * 获取低温阀值
	 * @return
	 */
	public float getLowBound() {
		return mLowBound;
	}
	
	/**
	 * 设置低温报警阀值 
	 * @param temperature
	 */
	public void setLowBound(float temperature) {
		this.mLowBound = temperature;
	}

	/**
	 * 当前室内温度。
	 * @return
	 */
	public float getCurrTemperature() {
		return mCurrTemperature;
	}
	
	/**
	 * 设置当前室内温度
	 * @param temperature
	 */
	public void setCurrTemperature(float temperature) {
		this.mCurrTemperature = temperature;
	}
	 
	/**
	 * 获取温度报警类型。参考:
	 * public static final int ALARMTYPE_BOTH_OFF = 0;
	 * public static final int ALARMTYPE_HIGH_TEMPERATURE_ON = 1;
	 * public static final int ALARMTYPE_LOW_TEMPERATURE_ON = 2;
	 * public static final int ALARMTYPE_BOTH_ON = 3;
	 * @return  
	 */
	public int getAlarmType() {
		return mAlarmType;
	} 
	
	/**
	 * 设置温度报警类型
	 * @param alarmType。参考:
	 *  public static final int ALARMTYPE_BOTH_OFF = 0;
	 * 	public static final int ALARMTYPE_HIGH_TEMPERATURE_ON = 1;
	 * 	public static final int ALARMTYPE_LOW_TEMPERATURE_ON = 2;
	 * 	public static final int ALARMTYPE_BOTH_ON = 3;
	 */
	public void setAlarmType(int alarmType) {
		this.mAlarmType = alarmType;
	}  
	
	/*
	 * 温度传感器字节数据
	 */
	@Override
	public byte[] getByteData() {
		// The three temperatures, then the alarm type at offset 40; bytes 44 to 47 stay zero.
		byte[] byData = new byte[SENSOR_TOTALSIZE];
		byte[] byTemp = null;
		int position = 0;
		byTemp = super.getByteData();
		System.arraycopy(byTemp, 0, byData, position, SENSOR_PRESIZE);
		position += SENSOR_PRESIZE;
		
		byTemp = parseTemperatureToBytes(this.mCurrTemperature);
		System.arraycopy(byTemp, 0, byData, position, 4);
		position += 4;		
		
		byTemp = parseTemperatureToBytes(this.mHighBound);
		System.arraycopy(byTemp, 0, byData, position, 4);
		position += 4;
		
		byTemp = parseTemperatureToBytes(this.mLowBound);
		System.arraycopy(byTemp, 0, byData, position, 4);
		position += 4;

		byTemp = Packet.intToByteArray_Little(this.mAlarmType);
		System.arraycopy(byTemp, 0, byData, position, 4);
		position += 4;
		return byData;
	}
	
	/**
	 * 从byte中解析温度
	 * @param byTemp
	 * @param startPosition
	 * @return
	 */
	private float parseTemperatureFromBytes(byte[] byTemp, int startPosition) {
		byte[] tempTemperature = new byte[4];
		System.arraycopy(byTemp, startPosition, tempTemperature, 0, 4);
		// 第8位(0x80)代表正负，置位时是负数。
		boolean isNegative = (tempTemperature[1] & 0x80) == 0x80;		
		// Byte 1 holds the whole degrees in its low 7 bits, byte 0 the fraction digits; bytes 2
		// and 3 are ignored.
		int integer_part = tempTemperature[1] & 0x7f;
		int float_part = tempTemperature[0] & 0x7f;		
		float temperature = integer_part;
		if (float_part != 0) {
			// The fraction is read as digits after the point: 5 gives 0.5 and 25 gives 0.25, so 23
			// with fraction 5 decodes as 23.5.
			temperature += (float) float_part / (float) Math.pow(10, Math.floor(Math.log10(float_part) + 1));
		}
	 
		if (isNegative)
			temperature *= -1.0f;
		return temperature;
	}
	
	/**
	 * 将温度转换成字节，整数部分和一位小数分开存放
	 * @param temperature
	 * @return
	 */
	private byte[] parseTemperatureToBytes(float temperature) {
		byte[] tempTemperature = new byte[4];
		boolean isNegative = false;
		if(temperature < 0.0f)
		{
			isNegative = true;
			temperature *= -1.0f;
		}

		int integer_part = (int)temperature; //整数部分
		// Truncates to one decimal, e.g. 23.56 stores fraction 5, and whole degrees above 127 do
		// not fit in 7 bits.
		int float_part = (int)((temperature - integer_part) *10); //小数部分	
		tempTemperature[0] = (byte)float_part; 
		tempTemperature[1] = (byte) integer_part;
		if(isNegative) //是负温度
		{
			//byte[0] 占0 - 7位，最高位为符号位
			tempTemperature[0] |= 0x80;			
			//byte[1] 占8-15， 0-6为有效位
			tempTemperature[1] |= 0x80; 
		}
		return tempTemperature;
	} 
}
