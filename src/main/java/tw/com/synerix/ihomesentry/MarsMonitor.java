/*
 * Frames reach the view through the IRegisterIOTCListener callbacks. receiveFrameData keeps only
 * the newest bitmap of the bound camera and channel in a volatile field and calls postInvalidate,
 * so it may be called from any thread. onDraw then paints that bitmap on the UI thread.
 * cleanFrameQueue drops the bitmap so the view draws nothing. The other callbacks are left empty.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Shows the frames of one camera channel, each scaled to the view. attachCamera binds it to a channel, leaving
 * the one it was bound to; deattachCamera leaves it.
 */
public class MarsMonitor extends SurfaceView implements IRegisterIOTCListener {
	public boolean mEnableDither = false;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRect = new Rect();
	private Camera mCamera;
	private int mChannel;
	/**
	 * Written by receiveFrameData and read by onDraw; only the newest frame is held, so a frame
	 * not yet drawn is replaced.
	 */
	private volatile Bitmap mLastFrame;

	public MarsMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		// SurfaceView skips onDraw by default, and frames are drawn only in onDraw.
		setWillNotDraw(false);
	}

	public void attachCamera(Camera camera, int avChannel, Activity activity) {
		// Unregisters from the previous camera so it stops calling back; mLastFrame is kept, so
		// the old channel's frame shows until a new one arrives.
		deattachCamera();
		mCamera = camera;
		mChannel = avChannel;
		if (camera != null)
			camera.registerIOTCListener(this);
	}

	public void deattachCamera() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		mCamera = null;
	}

	/** Frames are scaled to the view; there is no pinch zoom to bound. */
	public void setMaxZoom(float maxZoom) {
	}

	public void cleanFrameQueue() {
		mLastFrame = null;
		postInvalidate();
	}

	public void enableDither(boolean enable) {
		mEnableDither = enable;
	}

	/** The frame last drawn, or null. */
	public Bitmap getLastFrame() {
		return mLastFrame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read once into a local, so a frame swapped in by receiveFrameData cannot change between
		// the null check and drawBitmap.
		Bitmap frame = mLastFrame;
		if (frame == null)
			return;
		mPaint.setDither(mEnableDither);
		mRect.set(0, 0, getWidth(), getHeight());
		// A null source rect takes the whole bitmap, stretched to the view without keeping its
		// aspect ratio: a 640x480 frame in a 1080x600 view fills all of it.
		canvas.drawBitmap(frame, null, mRect, mPaint);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// One camera can carry several channels, so both must match before a frame is kept.
		if (camera == mCamera && avChannel == mChannel) {
			mLastFrame = bmp;
			postInvalidate();
		}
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

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
