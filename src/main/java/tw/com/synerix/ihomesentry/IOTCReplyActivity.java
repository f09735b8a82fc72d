package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.datatype.Device;

/**
 * A screen that talks to the current gateway: it listens to the device while it exists and takes the
 * IO-control replies on its own thread, in onIOCtrlReply.
 */
public abstract class IOTCReplyActivity extends Activity implements IRegisterIOTCListener {
	protected Device mDevice;

	/**
	 * Bound to the thread that builds the activity, so replies reach onIOCtrlReply there.
	 */
	private Handler mReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onIOCtrlReply(msg.what, (byte[]) msg.obj);
		}
	};

	/** One reply of the gateway, on the activity's thread. */
	protected abstract void onIOCtrlReply(int type, byte[] data);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The gateway that is current when the screen opens; a later change of Device is not
		// followed.
		mDevice = Device.getInstance();
		if (mDevice != null)
			mDevice.registerIOTCListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the device would keep calling a destroyed screen.
		if (mDevice != null)
			mDevice.unregisterIOTCListener(this);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// The message type becomes msg.what, and the same array is passed on.
		mReplyHandler.obtainMessage(avIOCtrlMsgType, data).sendToTarget();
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
