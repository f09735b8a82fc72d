/*
 * onCreate reads the extras, shows the event time and asks the gateway to start playback of the
 * event on the camera channel. The reply gives a playback channel. Playback then starts that
 * channel with the view account, attaches the monitor and shows frames. Back undoes these steps in
 * reverse before leaving. mPlaybackChannel is -1 whenever no playback channel is open.
 */
package tw.com.synerix.ihomesentry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

/**
 * Plays the recording of one event (event_time2): the gateway gives a playback channel whose frames show in
 * the monitor; Back stops the playback.
 */
public class PlaybackActivity extends IOTCReplyActivity {
	private static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;
	private static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x031B;

	private MarsMonitor mMonitor;
	private TextView mMessageText;
	private byte[] mEventTime;
	private int mCameraChannel;
	private String mViewAcc, mViewPwd;
	/**
	 * Stays -1 until a start reply gives a channel of 0 or more, so Back tears down only what was
	 * opened.
	 */
	private int mPlaybackChannel = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback);
		mMonitor = (MarsMonitor) findViewById(R.id.playbackMonitor);
		mMessageText = (TextView) findViewById(R.id.playbackMessageText);
		Bundle extras = getIntent().getExtras();
		mEventTime = extras.getByteArray("event_time2");
		mCameraChannel = extras.getInt("camera_channel");
		mViewAcc = extras.getString("view_acc");
		mViewPwd = extras.getString("view_pwd");
		mMessageText.setText(new MarsAVIOCTRLDEFs.STimeDay(mEventTime).getLocalTime());
		if (mDevice != null)
			mDevice.sendIOCtrl(0, IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
					mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, mEventTime));
	}

	/** Reply 0x031B: the command, then its result; for a start, the playback channel (negative: none). */
	@Override
	protected void onIOCtrlReply(int type, byte[] data) {
		// A reply for any other command, such as a stop, is ignored.
		if (type != IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP
				|| Packet.byteArrayToInt_Little(data, 0) != AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START)
			return;
		// The playback channel follows the command int, at offset 4.
		int channel = Packet.byteArrayToInt_Little(data, 4);
		if (channel < 0) {
			mMonitor.setVisibility(View.GONE);
			mMessageText.setText(R.string.no_recording);
			return;
		}
		mPlaybackChannel = channel;
		// Opens the channel with the view account first, so that the monitor and startShow have a
		// live channel to read.
		mDevice.start(channel, mViewAcc, mViewPwd);
		mMonitor.attachCamera(mDevice, channel, this);
		mDevice.startShow(channel, true, true);
	}

	@Override
	public void onBackPressed() {
		if (mPlaybackChannel >= 0 && mDevice != null) {
			// The gateway is told to stop before the local channel is closed.
			mDevice.sendIOCtrl(0, IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
					mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mEventTime));
			mDevice.stopShow(mPlaybackChannel);
			mDevice.stop(mPlaybackChannel);
			mMonitor.deattachCamera();
			// Reset so a second Back does not stop the channel again.
			mPlaybackChannel = -1;
		}
		// Called last, so the teardown runs before the activity finishes.
		super.onBackPressed();
	}
}
