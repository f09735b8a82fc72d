/*
 * Holds one gateway's saved row, login and state as public fields; the constructor fills them
 * once, and callers then read or change them directly, with nothing checked or copied.
 */
package com.tutk.datatype;

import android.graphics.Bitmap;

/**
 * What the app knows of one gateway: its database row, its login and its connection state.
 */
public class DeviceInfo {
	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	/**
	 * The constructor takes no online flag, so every new instance starts offline until a caller
	 * sets this.
	 */
	public boolean Online = false;
	public int EventNotification;
	public int ChannelIndex;
	public Bitmap Snapshot;

	public DeviceInfo(long db_id, String uuid, String nickname, String uid,
			String view_acc, String view_pwd, String status,
			int event_notification, int camera_channel, Bitmap snapshot) {
		DBID = db_id;
		UUID = uuid;
		NickName = nickname;
		UID = uid;
		View_Account = view_acc;
		View_Password = view_pwd;
		Status = status;
		EventNotification = event_notification;
		ChannelIndex = camera_channel;
		Snapshot = snapshot;
	}
}
