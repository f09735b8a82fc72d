/* Stand-in for the ThroughTek IOTC SDK's Camera: it connects, in process, to the stand-in gateway (Gateway) whose
   UID it is given, answers IO-control requests from that gateway's state and sends a generated picture while a
   channel is shown. Every callback comes from the camera's own worker thread, as the SDK's come off the UI thread.
   Audio is a no-op. */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Camera {
	private static final int CONNECTION_STATE_CONNECTING = 1;
	private static final int CONNECTION_STATE_CONNECTED = 2;
	private static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	private static final int CONNECTION_STATE_WRONG_PASSWORD = 5;

	private static final int FRAME_WIDTH = 320;
	private static final int FRAME_HEIGHT = 180;
	private static final int FRAME_INTERVAL_MS = 200;
	private static final AtomicInteger sNextSessionId = new AtomicInteger(1);
	private static final Set<Integer> sOpenSessions = ConcurrentHashMap.newKeySet();

	public boolean mEnableDither = false;
	public int LastAudioMode = 0;

	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "IOTC-camera");
		t.setDaemon(true);
		return t;
	});
	private final Set<Integer> mStartedChannels = ConcurrentHashMap.newKeySet();
	private final Map<Integer, Thread> mShows = new ConcurrentHashMap<Integer, Thread>();
	private final Map<Integer, Bitmap> mLastFrames = new ConcurrentHashMap<Integer, Bitmap>();
	private volatile Gateway mGateway;
	private volatile int mSID = -1;
	private volatile CameraListener mCameraListener;
	private volatile int mDispFrames;

	static int nextSessionId() {
		return sNextSessionId.getAndIncrement();
	}

	static boolean isSessionOpen(int sid) {
		return sOpenSessions.contains(sid);
	}

	public static int init() {
		return 0;
	}

	public static int uninit() {
		return 0;
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		mListeners.remove(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		mCameraListener = listener;
	}

	/**
	 * Reports connecting, then, after the gateway's connection time, connected, or unknown device when no gateway
	 * has this UID; a session already up reports connected at once.
	 */
	public void connect(final String uid) {
		mWorker.execute(() -> {
			if (mGateway != null) {
				sessionInfo(CONNECTION_STATE_CONNECTED);
				return;
			}
			sessionInfo(CONNECTION_STATE_CONNECTING);
			Gateway gateway = Gateway.find(uid);
			if (gateway == null) {
				sessionInfo(CONNECTION_STATE_UNKNOWN_DEVICE);
				return;
			}
			try {
				Thread.sleep(gateway.getConnectMillis());
			} catch (InterruptedException e) {
				return;
			}
			gateway.openSession();
			mGateway = gateway;
			mSID = nextSessionId();
			sOpenSessions.add(mSID);
			sessionInfo(CONNECTION_STATE_CONNECTED);
		});
	}

	public void disconnect() {
		mWorker.execute(() -> {
			mStartedChannels.clear();
			mShows.clear();
			if (mGateway != null)
				mGateway.closeSession();
			sOpenSessions.remove(mSID);
			mSID = -1;
			mGateway = null;
		});
	}

	/** Logs in on a channel of the connected session: connected, or wrong password. */
	public void start(final int avChannel, final String account, final String password) {
		mWorker.execute(() -> {
			Gateway gateway = mGateway;
			if (gateway == null)
				return;
			if (!gateway.checkPassword(password)) {
				for (IRegisterIOTCListener listener : mListeners)
					listener.receiveChannelInfo(this, avChannel, CONNECTION_STATE_WRONG_PASSWORD);
				return;
			}
			mStartedChannels.add(avChannel);
			for (IRegisterIOTCListener listener : mListeners)
				listener.receiveChannelInfo(this, avChannel, CONNECTION_STATE_CONNECTED);
		});
	}

	public void stop(final int avChannel) {
		mWorker.execute(() -> stopChannel(avChannel));
	}

	private void stopChannel(int avChannel) {
		mStartedChannels.remove(avChannel);
		mShows.remove(avChannel);
	}

	public boolean isSessionConnected() {
		return mGateway != null;
	}

	public boolean isChannelConnected(int avChannel) {
		return mGateway != null && mStartedChannels.contains(avChannel);
	}

	public int getMSID() {
		return mSID;
	}

	/** The gateway's service-type flags; every bit is set (nothing offered) while no gateway is connected. */
	public long getChannelServiceType(int avChannel) {
		Gateway gateway = mGateway;
		return (gateway == null) ? 0xFFFFFFFFL : gateway.getServiceType();
	}

	/** Handed to the gateway on a logged-in channel; its reply, if any, comes back as type + 1. */
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		mWorker.execute(() -> {
			Gateway gateway = mGateway;
			if (gateway == null || !mStartedChannels.contains(avChannel))
				return;
			byte[] reply = gateway.handle(type, data);
			if (reply == null)
				return;
			for (IRegisterIOTCListener listener : mListeners)
				listener.receiveIOCtrlData(this, avChannel, type + 1, reply);
		});
	}

	/**
	 * Sends a generated frame and its frame info every FRAME_INTERVAL_MS while the session is up, until the
	 * channel's show stops. The first frame comes the gateway's streamStartMillis after the show starts, as a
	 * device's stream waits for its first key frame.
	 */
	public void startShow(final int avChannel, boolean avNoClearBuf, boolean runSoftwareDecode) {
		if (mShows.containsKey(avChannel))
			return;
		Thread show = new Thread(() -> {
			int frameCount = 0;
			boolean started = false;
			Paint paint = new Paint();
			paint.setColor(0xFFFFFFFF);
			while (mShows.get(avChannel) == Thread.currentThread()) {
				Gateway gateway = mGateway;
				long pause = FRAME_INTERVAL_MS;
				if (gateway != null && !started) {
					started = true;
					pause = gateway.getStreamStartMillis();
				} else if (gateway != null) {
					Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
					frame.eraseColor(avChannel == 0 ? 0xFF2E5C8A : 0xFF8A5C2E);
					int x = (frameCount * 8) % FRAME_WIDTH;
					new Canvas(frame).drawRect(x, 0, x + 16, FRAME_HEIGHT, paint);
					mLastFrames.put(avChannel, frame);
					frameCount++;
					mDispFrames = 1000 / FRAME_INTERVAL_MS;
					for (IRegisterIOTCListener listener : mListeners) {
						listener.receiveFrameData(this, avChannel, frame);
						listener.receiveFrameInfo(this, avChannel, FRAME_WIDTH * FRAME_HEIGHT / 8,
								1000 / FRAME_INTERVAL_MS, gateway.getSessionCount(), frameCount, 0);
					}
				}
				try {
					Thread.sleep(pause);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "IOTC-show-" + avChannel);
		show.setDaemon(true);
		mShows.put(avChannel, show);
		show.start();
	}

	public void stopShow(int avChannel) {
		mShows.remove(avChannel);
		mDispFrames = 0;
	}

	public int getDispFrmPreSec() {
		return mDispFrames;
	}

	public int getRecvFrmPreSec() {
		return mDispFrames;
	}

	/**
	 * Audio calls do nothing in this stub, unlike the SDK's Camera, which runs threads to receive,
	 * play and send audio.
	 */
	public void startListening(int avChannel, boolean recordAudio) {
	}

	public void stopListening(int avChannel) {
	}

	public void startSpeaking(int avChannel) {
	}

	public void stopSpeaking(int avChannel) {
	}

	/** Writes the channel's last frame to path as a JPEG, then tells the camera listener; no frame, no call. */
	public void setSnapshot(Context context, final int avChannel, final String path) {
		mWorker.execute(() -> {
			Bitmap frame = mLastFrames.get(avChannel);
			if (frame == null)
				return;
			try (FileOutputStream out = new FileOutputStream(path)) {
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception e) {
				return;
			}
			CameraListener listener = mCameraListener;
			if (listener != null)
				listener.OnSnapshotComplete();
		});
	}

	private void sessionInfo(int code) {
		for (IRegisterIOTCListener listener : mListeners)
			listener.receiveSessionInfo(this, code);
	}
}
