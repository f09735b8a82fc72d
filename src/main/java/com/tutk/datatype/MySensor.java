/*
 * Holds one sensor record and converts it to and from a fixed little-endian byte layout: a 4-byte
 * id, a 16-byte name, then one byte each for type, status, push-alarm flag, battery, siren flag,
 * health flag and scene flag. The byte-array constructor parses that layout and then builds the
 * name string from the raw name bytes. getByteData writes the fields back in the same order. The
 * edited name and the selection flag live only in memory and are never serialized.
 */
package com.tutk.datatype;

import com.tutk.IOTC.Packet;

import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;

public class MySensor {
    //CMD  type {00H,  DoorSensor} {01H,  RemoteController}
    //      {02H,  PIRSensor}   {03H,  VibrationSensor (GlassBreak     )}{04H,  LeakageSensor}
    //      {05H,  SmogSensor}  {06H,  GasSensor}   {07H,  Siren(Alarm )}{08H, TemperatureSensor}
    //      {09H,  HeartbeatPhysiologicSensor}  {0AH,  Blood Pressure   }{0BH, PowerSwitch(SmartPlug   )}
    //      {0CH,  Panic Button     }
    public static final int TYPE_DOOR               = 0x00;
    public static final int TYPE_REMOTECTRL         = 0x01;
    public static final int TYPE_PIR                = 0x02;
    public static final int TYPE_VIBRATE            = 0x03;
    public static final int TYPE_LEAK               = 0x04;
    public static final int TYPE_SMOKE              = 0x05;
    public static final int TYPE_GAS                = 0x06;
    public static final int TYPE_SIREN              = 0x07;
    public static final int TYPE_TEMPERATURE        = 0x08;
    public static final int TYPE_HEARBEAT           = 0x09;
    public static final int TYPE_BOOLDPRESSURE      = 0x0A;
    public static final int TYPE_POWERPLUG          = 0x0B;
    public static final int TYPE_PANIC              = 0x0C;

    // Define by CMD
    public static final int STATUS_UNKNOWN          = 0x00;
    public static final int STATUS_NORMAL           = 0x01;
    public static final int STATUS_TRIGGERED        = 0x02;
    public static final int STATUS_REMOTE_ALARM     = 0x03;
    public static final int STATUS_REMOTE_DISALARM  = 0x04;
    public static final int STATUS_REMOTE_SOS       = 0x05;
    public static final int STATUS_LOWPOWER         = 0x0A;
    public static final int STATUS_UNAVAILABLE      = 0x14;

    // Define by HelperClass
    public static final int NONE_BATTERY            = -1;

    /**
     * 4 + 16 + 8 = 28, and with the 20 below the total is 48; the parser reads only 27 bytes of
     * this.
     */
    protected static final int SENSOR_PRESIZE = 4 + 16 + 8;//id name type......
    protected static final int LARGEST_SNESOR_TYPESIZE = 20;
    public static final int SENSOR_TOTALSIZE = SENSOR_PRESIZE + LARGEST_SNESOR_TYPESIZE;
    public static int SENSORNAME_LEN = 16;

    private String TAG = "MySensor";
    public String mNameStr;
    public String mEditedNameStr;//przetwarzana nazwa sensora
    protected int mType;
    public byte[] mName = new byte[MySensor.SENSORNAME_LEN];
    protected int mID;
    protected int mStatus;
    protected int mIsPushAlarmOn;
    protected int mBattery;
    protected int mIsSirenAlarmOn;
    protected int mIsHealthType;
    protected int mIsSceneAffect;

    // W³asne pola
    private boolean mIsSelected = false;
    
    /**
     * Only the type is set here, and mNameStr stays null; getByteData calls mNameStr.getBytes(),
     * so setName must be called before serializing.
     */
    public MySensor(int type){
        mType = type;
    }

    /**
     * The input must hold at least 27 bytes: 4 for the id, 16 for the name and 7 single-byte
     * fields, in this order.
     */
    public MySensor(byte[] vAVSensor){
        int index = 0;
        mID = Packet.byteArrayToInt_Little(vAVSensor, index);
        index += 4;
        System.arraycopy(vAVSensor, index, mName, 0, SENSORNAME_LEN);
        index += SENSORNAME_LEN;
        mType = vAVSensor[index];
        index ++;
        mStatus = vAVSensor[index];
        index ++;
        mIsPushAlarmOn = vAVSensor[index];
        index ++;
        // Each byte is sign-extended, so any value of 0x80 or above becomes negative; for example,
        // a battery byte of 0xFF becomes -1.
        mBattery = vAVSensor[index];
        index ++;
        mIsSirenAlarmOn = vAVSensor[index];
        index ++;
        mIsHealthType = vAVSensor[index];
        index ++;
        mIsSceneAffect = vAVSensor[index];
        index ++;
        // Must run after mName is filled, because the name strings are built from those bytes.
        initialStrs();
    }

    public static int getObjectSize(){
        return SENSOR_PRESIZE + LARGEST_SNESOR_TYPESIZE;
    }

    public int getId(){
        return mID;
    }

    public String getName(){
        return mNameStr;
    }

    public int getSensorType(){
        return mType;
    }

    public void setName(String name){
        mNameStr = name;
    }

    public int getBattery(){
        return mBattery;
    }

    public void setBattery(int battery){
        mBattery = battery;
    }

    public void setStatus(int status){
        mStatus = status;
    }

    public int getStatus(){
        return mStatus;
    }

    public boolean isPushAlarmOn(){
        // Only the exact value 1 counts as on, so a stored 2 or -1 reads as false.
        return (mIsPushAlarmOn == 1)? true: false;
    }

    public void setIsPushAlarmOn(boolean isAlarmOn){
        // Resetting to 0 first means the field only ever holds 0 or 1 after a set.
        mIsPushAlarmOn = 0;
        if(isAlarmOn)
            mIsPushAlarmOn = 1;
    }

    public boolean isSirenAlarmOn(){
        return (mIsSirenAlarmOn == 1)? true: false;
    }

    public void setIsSirenAlarmOn(boolean isAlarmOn){
        mIsSirenAlarmOn = 0;
        if(isAlarmOn)
            mIsSirenAlarmOn = 1;
    }

    public boolean isHealthType(){
        return (mIsHealthType == 1)? true: false;
    }

    public boolean isSceneAffect(){
        return (mIsSceneAffect == 1)? true: false;
    }

    public void setIsSceneAffectOn(boolean isAlarmOn){
        mIsSceneAffect = 0;
        if(isAlarmOn)
            mIsSceneAffect = 1;
    }

    private void initialStrs() {
        byte[] tempByte = MarsAVIOCTRLDEFs.getAvailableBytes(mName);
        // Decodes with the platform default charset, and the editable name starts out equal to the
        // parsed name.
        mNameStr = new String(tempByte);
        mEditedNameStr = mNameStr;
    }

    public byte[] getByteData(){
        // 48 bytes are allocated but only 27 are written, so the trailing 21 stay zero.
        byte[] buffer = new byte[SENSOR_TOTALSIZE];
        int index = 0;
        System.arraycopy(Packet.intToByteArray_Little(mID), 0, buffer,  index , 4);
        index += 4;
        // the name field is fixed-size; longer names are cut off
        byte[] nameBytes = mNameStr.getBytes();
        // A 5-byte name fills 5 of the 16 slots and leaves 11 zero bytes; the length counts bytes
        // from the default charset, not characters.
        System.arraycopy(nameBytes, 0, buffer,  index , Math.min(nameBytes.length, SENSORNAME_LEN));
        index += SENSORNAME_LEN;
        // The casts keep the low 8 bits, so a battery of -1 goes out as 0xFF, mirroring the parse.
        buffer[index] = (byte)mType;
        index ++;
        buffer[index] = (byte)mStatus;
        index ++;
        buffer[index] = (byte)mIsPushAlarmOn;
        index ++;
        buffer[index] = (byte)mBattery;
        index ++;
        buffer[index] = (byte)mIsSirenAlarmOn;
        index ++;
        buffer[index] = (byte)mIsHealthType;
        index ++;
        buffer[index] = (byte)mIsSceneAffect;
        index ++;
        return buffer;
    }
    
    public void setIsSelected(boolean isSelected){
        mIsSelected = isSelected;
    }
    
    public boolean isSelected(){
        return mIsSelected;
    }
    /**
     * This changes only mEditedNameStr; setName and getByteData still use mNameStr.
     */
    public void setNewSensorName(String name)
	{
    	mEditedNameStr=name;
	}
	public String getNewSensorName()
	{
		return mEditedNameStr;
	}
}
