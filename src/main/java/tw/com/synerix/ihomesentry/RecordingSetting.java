/*
 * onCreate asks for the mode with a get request. Its reply checks the matching radio button and
 * only then installs mModeListener. So the gateway's answer is not sent back, and nothing is sent
 * before it arrives. Checking a radio then sends a set request with that button's index. The set
 * reply shows a toast for success or failure.
 */
package tw.com.synerix.ihomesentry;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

/**
 * The gateway camera's recording mode (off, full time, on alarm): shown as the gateway reports it, set by
 * choosing another.
 */
public class RecordingSetting extends IOTCReplyActivity {
	private static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x0310;
	private static final int IOTYPE_USER_IPCAM_SETRECORD_RESP = 0x0311;
	private static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x0312;
	private static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 0x0313;
	/** The radio buttons in the order of the record types. */
	private static final int[] MODE_BUTTONS = { R.id.recordOffRadio, R.id.recordFullTimeRadio, R.id.recordAlarmRadio };

	private RadioGroup mModeGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_setting);
		mModeGroup = (RadioGroup) findViewById(R.id.recordModeGroup);
		if (mDevice != null) {
			mDevice.sendIOCtrl(0, IOTYPE_USER_IPCAM_GETRECORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetRecordReq.parseContent(0));
		}
	}

	/**
	 * Not installed in onCreate, so a radio checked before the first get reply sends nothing.
	 */
	private final RadioGroup.OnCheckedChangeListener mModeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The mode sent is the button's index: checking recordAlarmRadio sends 2.
			for (int mode = 0; mode < MODE_BUTTONS.length; mode++)
				if (MODE_BUTTONS[mode] == checkedId && mDevice != null)
					mDevice.sendIOCtrl(0, IOTYPE_USER_IPCAM_SETRECORD_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, mode));
		}
	};

	@Override
	protected void onIOCtrlReply(int type, byte[] data) {
		switch (type) {
		case IOTYPE_USER_IPCAM_GETRECORD_RESP:
			// The mode follows the channel int, at offset 4.
			int mode = Packet.byteArrayToInt_Little(data, 4);
			// the gateway's mode is shown without being sent back
			mModeGroup.setOnCheckedChangeListener(null);
			// A mode outside 0 to 2 leaves the group as it was, but the listener is still
			// installed below.
			if (mode >= 0 && mode < MODE_BUTTONS.length)
				mModeGroup.check(MODE_BUTTONS[mode]);
			mModeGroup.setOnCheckedChangeListener(mModeListener);
			break;
		case IOTYPE_USER_IPCAM_SETRECORD_RESP:
			// The result is the first int; 0 means the gateway accepted the mode.
			boolean ok = Packet.byteArrayToInt_Little(data, 0) == 0;
			Toast.makeText(this, ok ? R.string.tips_edit_camera_ok : R.string.tips_setting_failed, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
