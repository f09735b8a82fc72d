package com.tutk.datatype;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Test helper: collects what a camera reports, for a test to wait on. */
public class GatewayReplies implements IRegisterIOTCListener {
	public static final String UID = "SYNXTESTGATEWAY00001";
	public static final String PASSWORD = "888888";

	/**
	 * Queues, since the camera calls these methods on its own threads while the test waits.
	 */
	private final BlockingQueue<Integer> mCodes = new LinkedBlockingQueue<Integer>();
	private final BlockingQueue<Object[]> mReplies = new LinkedBlockingQueue<Object[]>();

	/** The next connection code other than 1 (connecting). */
	public int nextCode() throws InterruptedException {
		Integer code;
		do {
			code = mCodes.poll(5, TimeUnit.SECONDS);
		} while (code != null && code == 1);
		// -1 when no code came within 5 seconds.
		return code == null ? -1 : code;
	}

	/** Sends a request and waits for its reply, type + 1. */
	public byte[] ask(Camera camera, int type, byte[] request) throws InterruptedException {
		camera.sendIOCtrl(0, type, request);
		Object[] reply;
		do {
			reply = mReplies.poll(5, TimeUnit.SECONDS);
		} while (reply != null && (Integer) reply[0] != type + 1);
		return reply == null ? null : (byte[]) reply[1];
	}

	/** Whether a reply of that type has come and was not taken by ask. */
	public boolean received(int type) {
		// The queue can be iterated while replies are still being added.
		for (Object[] reply : mReplies)
			if ((Integer) reply[0] == type)
				return true;
		return false;
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Session and channel codes share one queue, in the order they come.
		mCodes.add(resultCode);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		mCodes.add(resultCode);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
		mReplies.add(new Object[] { type, data });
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
}
