/*
 * Represents one camera device that signs in with the fixed account admin. It keeps a lazily set
 * DeviceInfo record and a support flag, and answers one per-channel capability check from the
 * channel's service-type bits. The most recently constructed Device is exposed through a static
 * accessor.
 */
package com.tutk.datatype;

import android.graphics.Bitmap;

public class Device extends MyCamera {

	public static final int DEFAULT_COMMUNICATE_CHANNEL = 0;

	public static final byte STREAMCTRL_QVGA_MAX = 1;
	public static final byte STREAMCTRL_QVGA_HIGH = 2;
	public static final byte STREAMCTRL_QVGA_MEDIUM = 3;
	public static final byte STREAMCTRL_QVGA_LOW = 4;
	public static final byte STREAMCTRL_QVGA_MIN = 5;
	
	public static final byte ENVIRONMENTCTRL_INDOOR_50 = 0;
	public static final byte ENVIRONMENTCTRL_INDOOR_60 = 1;
	public static final byte ENVIRONMENTCTRL_OUTDOOR = 2;
	public static final byte ENVIRONMENTCTRL_NIGHT = 3;
	
	public static final byte VIDEOMODE_NORMAL = 0;
	public static final byte VIDEOMODE_UPSIDEDOWN = 1;
	public static final byte VIDEOMODE_MIRROR = 2;
	
	private static Device instance = null;
	
	public DeviceInfo mDeviceInfo;
	private int mIsSupportIPCam = 0;
	
	public Device(String name, String uid, String pwd) {
		super(name, uid, "admin", pwd);
        // getInstance returns the most recently constructed Device, or null before any is built.
        instance = this;
	}
	public static Device getInstance(){	
		return instance;		
	}
	
	public void createDeviceInfo(long db_id, String uuid, String nickname,
			String uid, String view_acc, String view_pwd, String status,
			int event_notification, int camera_channel, Bitmap snapshot){
		
		// Only the first call builds the record; later calls leave it unchanged.
		if(mDeviceInfo == null){
			mDeviceInfo = new DeviceInfo(db_id, uuid, nickname, uid,
					view_acc, view_pwd, status, event_notification, camera_channel, snapshot);
		}
	}
	
	public int getIsSupportIPCam() {
		return mIsSupportIPCam;
	}

	public void setIsSupportIPCam(int isSupportIPCam) {
		this.mIsSupportIPCam = isSupportIPCam;
	}

	public DeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	@Override
	public boolean getDeviceMarsEventSearchSupportOfChannel(int avChannel){
		
		// For example, a service type of 0x30000 has the bit set and yields false, while 0x10000
		// yields true.
		long customizeServiceType = getChannelServiceType(avChannel);		
		
		// reported as supported when service bit 0x20000 is clear
		if((customizeServiceType & 0x20000L)== 0){
			return true;
		}else{
			return false;
		}
	}	
}
