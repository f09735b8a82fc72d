/*
 * Parses one 28-byte sensor event log record and turns it into display text. The record is an
 * 8-byte time block handed to STimeDay, a 4-byte little-endian event id and a 16-byte name. The
 * time is shown as "yyyy/MM/dd HH:mm" in the device's default time zone. The event text comes from
 * string resources and depends on both the event id and the sensor type given by the caller. The
 * no-argument constructor leaves mActivity and mTimeDay null: getLogTime handles that, but
 * getLogEvent needs the Activity.
 */
package com.tutk.datatype;

import android.app.Activity;

import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;

public class MySensorLog {
    public static final String TAG = "MySensorLog";
    public static final int EVENT_TYPE_MOTION_DETECTED          = 0x00000100;
    public static final int EVENT_TYPE_DOOR_WINDOW_OPEN         = 0x00000200;
    public static final int EVENT_TYPE_DOOR_WINDOW_CLOSE        = 0x00000201;
    public static final int EVENT_TYPE_PIR_DETECTED             = 0x00000300;
    public static final int EVENT_TYPE_TEMPERATURE_HIGH         = 0x00000400;
    public static final int EVENT_TYPE_TEMPERATURE_LOW          = 0x00000401;
    public static final int EVENT_TYPE_SIREN_TRIGGER            = 0x00000500;
    
    private Activity mActivity;
    public MarsAVIOCTRLDEFs.STimeDay mTimeDay;
    private int mEventId;
    public String mNameStr;
    public byte[] mName = new byte[MySensor.SENSORNAME_LEN];
    private int mSensorType = 0;
    
    public MySensorLog(){}

    /**
     * data must hold at least getObjectSize() bytes. The sensor type is not in the record; it
     * comes from the caller and only affects the event text.
     */
    public MySensorLog(byte[] data, Activity activity, int type) {
        
        mActivity = activity;
        mSensorType = type;
        int index = 0;
        byte[] buf = new byte[8];
        System.arraycopy(data, index,  buf, 0, 8);
        index += 8;
        
        // The anonymous subclass overrides only the formatting and takes its instant from the
        // inherited getTimeInMillis.
        mTimeDay = new MarsAVIOCTRLDEFs.STimeDay(buf) {
            
            @Override
            public String getLocalTime() {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(getTimeInMillis());
                // A new formatter is built on each call, with the zone set explicitly to the
                // device default.
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                df.setTimeZone(TimeZone.getDefault());
                return df.format(cal.getTime());
            }
        };
        
        // The event id starts at offset 8, right after the time block.
        mEventId = Packet.byteArrayToInt_Little(data, index);
        index += 4;
        System.arraycopy(data, index, mName, 0, MySensor.SENSORNAME_LEN);
        index += MySensor.SENSORNAME_LEN;
        initialStrs();
    }

    public static int getObjectSize(){
        // 8 + 4 + 16 = 28, matching the offsets the constructor reads.
        return 8 + 4 + MySensor.SENSORNAME_LEN;
    }

    public String getLog() {
        String timeInfo = getLogTime();
        String EventInfo = getLogEvent();
        // Joins time and event text with three spaces, for example "2020/01/02 03:04   " followed
        // by the event string.
        return timeInfo + "   " + EventInfo;
    }

    public String getLogTime() {
        return (mTimeDay == null)? "Unknown": mTimeDay.getLocalTime();
    }

    public String getLogEvent() {
        String event = getEventById(mEventId, mSensorType);

        return event;
    }
    
    public int getEventId(){
        return mEventId;
    }
    
    /**
     * For motion or PIR ids, a remote controller (type 1) maps to sos and a siren (type 7) to
     * unlink; door ids map a siren to unlink. Temperature and siren-trigger ids ignore the type,
     * and any unlisted id falls through to unlink; for example, id 0x100 with type 2 gives
     * motion_detect.
     */
    private String getEventById(int id, int _type) {
        String event = null;
        switch (id) {
        case EVENT_TYPE_MOTION_DETECTED:
            switch (_type) {
            case MySensor.TYPE_REMOTECTRL:
                event = mActivity.getResources().getText(R.string.sos).toString();
                break;
            case MySensor.TYPE_SIREN:
                event = mActivity.getResources().getText(R.string.unlink).toString();
                break;
            default:
                event = mActivity.getResources().getText(R.string.motion_detect).toString(); break;
            }
            break;
        case EVENT_TYPE_DOOR_WINDOW_OPEN:
            switch (_type) {
            case MySensor.TYPE_SIREN:
                event = mActivity.getResources().getText(R.string.unlink).toString();
                break;
            default:
                event = mActivity.getResources().getText(R.string.door_window_open).toString(); break;
            }
            break;
        case EVENT_TYPE_DOOR_WINDOW_CLOSE:
            switch (_type) {
            case MySensor.TYPE_SIREN:
                event = mActivity.getResources().getText(R.string.unlink).toString();
                break;
            default:
                event = mActivity.getResources().getText(R.string.door_window_close).toString(); break;
            }
            break;
        case EVENT_TYPE_PIR_DETECTED: 
            switch (_type) {
            case MySensor.TYPE_REMOTECTRL:
                event = mActivity.getResources().getText(R.string.sos).toString();
                break;
            case MySensor.TYPE_SIREN:
                event = mActivity.getResources().getText(R.string.unlink).toString();
                break;
            default:
                event = mActivity.getResources().getText(R.string.pir_detect).toString(); break;
            }
            break;
        case EVENT_TYPE_TEMPERATURE_HIGH: event = mActivity.getResources().getText(R.string.temperature_high).toString(); break;
        case EVENT_TYPE_TEMPERATURE_LOW: event = mActivity.getResources().getText(R.string.temperature_low).toString(); break;
        case EVENT_TYPE_SIREN_TRIGGER: event = mActivity.getResources().getText(R.string.triggered).toString(); break;
        default: event = mActivity.getResources().getText(R.string.unlink).toString();
        }
        return event;
    }
    
    private void initialStrs() {
        byte[] tempByte = MarsAVIOCTRLDEFs.getAvailableBytes(mName);
        // Decodes with the platform default charset; unlike MySensor, there is no separate edited
        // name.
        mNameStr = new String(tempByte);
    }

    public String getName(){
        return mNameStr;
    }
}
