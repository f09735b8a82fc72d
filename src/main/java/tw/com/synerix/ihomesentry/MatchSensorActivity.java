package tw.com.synerix.ihomesentry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tutk.IOTC.Packet;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.MySensor;

import java.util.Arrays;

/**
 * Pairs a new sensor: asks the gateway to take the sensor waiting to join (1538) and waits for it; a paired
 * sensor joins the session and is named on AddSensorToDeviceActivity.
 */
public class MatchSensorActivity extends IOTCReplyActivity {
	private TextView mMessageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_sensor);
		mMessageText = (TextView) findViewById(R.id.matchMessageText);
		// The request is sent only here; with no device nothing is asked and no reply comes.
		if (mDevice != null)
			mDevice.sendIOCtrl(0, 1538, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetAddSensorReq.parseContent(0));
	}

	/** Reply 1539: result (0 paired), then the new sensor's record. */
	@Override
	protected void onIOCtrlReply(int type, byte[] data) {
		if (type != 1539)
			return;
		findViewById(R.id.matchProgress).setVisibility(View.GONE);
		// Any nonzero result shows the message and leaves this screen open.
		if (Packet.byteArrayToInt_Little(data, 0) != 0) {
			mMessageText.setText(R.string.no_sensor_to_pair);
			return;
		}
		byte[] record = Arrays.copyOfRange(data, 4, 4 + MySensor.getObjectSize());
		// The type is read from a plain MySensor first, then the record is parsed again as its
		// kind.
		MySensor sensor = MyRoom.getSensorObject(new MySensor(record).getSensorType(), record);
		DataSession.getInstance().addSensorByKey(sensor.getId(), sensor);

		Bundle bundle = new Bundle();
		bundle.putInt("sensor_id", sensor.getId());
		bundle.putBoolean("is_new_room", false);
		Intent intent = new Intent(this, AddSensorToDeviceActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finished so Back from naming the sensor does not return here.
		finish();
	}
}
