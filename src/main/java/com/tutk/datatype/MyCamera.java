/*
 * Wraps a camera connection with a name, UID and password, and reports which features each channel
 * offers from its service-type flags. The constructor registers the instance as its own listener.
 * A later stream-list reply (type 809) therefore replaces the cached stream definitions that
 * getSupportedStream returns, and that array stays empty until such a reply arrives. All other
 * callbacks are ignored.
 */
package com.tutk.datatype;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.UUID;

import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;

/**
 * A camera with its name and login; it listens to itself for the streams the device offers (reply 809). The
 * service-type flags of a channel offer a feature while its bit is clear.
 */
public class MyCamera extends Camera implements IRegisterIOTCListener {

	/**
	 * Bit masks tested against getChannelServiceType; for example a service type of 0x2 offers
	 * audio in (0x1 clear) but not audio out (0x2 set).
	 */
	private static final long SERVICE_AUDIO_IN = 0x1L;
	private static final long SERVICE_AUDIO_OUT = 0x2L;
	private static final long SERVICE_PLAYBACK = 0x10L;
	private static final long SERVICE_MULTI_STREAM = 0x800L;
	private static final long SERVICE_MARS_CUSTOMIZATION = 0x10000L;

	private String mName;
	private String mUID;
	private String mPassword;
	/**
	 * A fresh random value for each instance, not read from anywhere, so two objects for the same
	 * UID carry different UUIDs.
	 */
	private String mUUID = UUID.randomUUID().toString();
	private MarsAVIOCTRLDEFs.SStreamDef[] mStreamDefs = new MarsAVIOCTRLDEFs.SStreamDef[0];

	public MyCamera(String name, String uid, String account, String password) {
		mName = name;
		mUID = uid;
		mPassword = password;
		registerIOTCListener(this);
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public MarsAVIOCTRLDEFs.SStreamDef[] getSupportedStream() {
		return mStreamDefs;
	}

	private boolean isOffered(int avChannel, long flag) {
		return (getChannelServiceType(avChannel) & flag) == 0;
	}

	public boolean getMultiStreamSupported(int avChannel) {
		return isOffered(avChannel, SERVICE_MULTI_STREAM);
	}

	public boolean getAudioInSupported(int avChannel) {
		return isOffered(avChannel, SERVICE_AUDIO_IN);
	}

	public boolean getAudioOutSupported(int avChannel) {
		return isOffered(avChannel, SERVICE_AUDIO_OUT);
	}

	public boolean getPlaybackSupported(int avChannel) {
		return isOffered(avChannel, SERVICE_PLAYBACK);
	}

	public boolean getDeviceMarsCustomization(int avChannel) {
		return isOffered(avChannel, SERVICE_MARS_CUSTOMIZATION);
	}

	public boolean getDeviceMarsEventSearchSupportOfChannel(int avChannel) {
		return false;
	}

	/** Reply 809: the number of streams, then one 4-byte definition each. */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (avIOCtrlMsgType != 809)
			return;
		// Example: a count of 2 with 4-byte definitions reads entries at offsets 4 and 8, so data
		// must hold at least 12 bytes.
		int number = Packet.byteArrayToInt_Little(data, 0);
		int size = MarsAVIOCTRLDEFs.SStreamDef.getTotalSize();
		MarsAVIOCTRLDEFs.SStreamDef[] defs = new MarsAVIOCTRLDEFs.SStreamDef[number];
		for (int i = 0; i < number; i++)
			defs[i] = new MarsAVIOCTRLDEFs.SStreamDef(data, 4 + i * size);
		// The array is replaced whole rather than filled in place, so an array returned earlier by
		// getSupportedStream keeps its old contents.
		mStreamDefs = defs;
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}
}
