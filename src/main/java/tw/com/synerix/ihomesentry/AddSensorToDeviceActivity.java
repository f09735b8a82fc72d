/*
 * Screen for naming a sensor that has just been added to a device. onCreate reads the sensor id
 * and a new-room flag from the intent, shows the id in hex and an icon for the sensor type, and
 * loads the sensor from the DataSession sensor map. On OK, a name that passes validation is stored
 * on the sensor. An empty name leads to AllSensorActivity, and any other name is sent to the
 * device as an edit request before SecurityCenterActivity opens. The activity registers as an IOTC
 * listener on the Device singleton. It unregisters on back, on destroy and on the empty-name path.
 * Device callbacks are turned into Messages and handled on the handler's thread.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MySensor;
import com.tutk.widget.KeyboardController;

public class AddSensorToDeviceActivity extends Activity implements
		IRegisterIOTCListener {

	private String TAG = "AddSensorToDeviceActivity";
	private Activity mActivity;
	private Device mDevice;

	private RelativeLayout mTouchLayout;
	private ImageView mSensorIcon;
	private TextView mSensorIDText;
	private EditText mSensorNameEdit;
	private Button mOkBtn;

	/**
	 * Taken from the is_new_room extra. It chooses whether AllSensorActivity is put in add-to-room
	 * mode or normal mode.
	 */
	private boolean mIsNewRoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_sensor_to_device);

		try {
			mActivity = this;

			mDevice = Device.getInstance();
			if (mDevice != null)
				mDevice.registerIOTCListener(this);

			mTouchLayout = (RelativeLayout) findViewById(R.id.touchLayout);
			mSensorIcon = (ImageView) findViewById(R.id.iconImg);
			mSensorIDText = (TextView) findViewById(R.id.sensorIDText);
			mSensorNameEdit = (EditText) findViewById(R.id.sensorNameEdit);
			mOkBtn = (Button) findViewById(R.id.okBtn);

			// -1 marks "no id given". It stays -1 when the intent has no extras, and the hex label
			// is then left unset.
			int sensorId = -1;

			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				sensorId = bundle.getInt("sensor_id");
				mIsNewRoom = bundle.getBoolean("is_new_room");
			}

			// For example, an id of 255 is shown as "ff".
			if (sensorId != -1)
				mSensorIDText.setText(String.valueOf(Integer
						.toHexString(sensorId)));

			// The map must hold an entry for this id. A null result makes the next line throw, and
			// the outer catch then skips wiring the touch and OK listeners.
			final MySensor sensor = DataSession.getInstance()
					.getSensorMap().get(sensorId);

			initView(sensor.getSensorType());

			mTouchLayout.setOnClickListener(mTouchClickListener);

			mOkBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					try {
						String name = mSensorNameEdit.getText().toString();

						// The name is stored on the in-memory sensor as soon as it validates, even
						// when mDevice is null and nothing else happens. An invalid name only
						// shows a toast.
						if (AdvancedSettingActivity.CheckWordValid(name)) {
							sensor.setName(name);

							if (mDevice != null) {
								// An empty name skips the device request. The mode and flags are
								// written as static fields on AllSensorActivity before that
								// activity starts.
								if (name.equals("")) {
									Intent intent = new Intent();
									Bundle localBundle = new Bundle();

									/*
									 * 0.normal, 1.new device, 2.new room
									 */
									if (mIsNewRoom)
										AllSensorActivity.all_sensor_mode = AllSensorActivity.MODE_ADDTOROOM;
									else
										AllSensorActivity.all_sensor_mode = AllSensorActivity.MODE_NORMALROOM;

									localBundle.putBoolean(
											"is_need_name_window", false);
									AllSensorActivity.is_new_room = mIsNewRoom;
									AllSensorActivity.is_new_scene = false;

									intent.putExtras(localBundle);

									intent = intent.setClass(
											AddSensorToDeviceActivity.this,
											AllSensorActivity.class);
									startActivity(intent);

									if (mDevice != null)
										mDevice.unregisterIOTCListener(AddSensorToDeviceActivity.this);
									// This branch has finished, so it does not go on to the
									// security center below.
									mActivity.finish();
									// Returning here keeps the shared code after the if/else from
									// also opening SecurityCenterActivity.
									return;

								} else {

									// Sends IOCtrl type 1540 on channel 0, with a payload built
									// from the sensor's byte data. The reply, if it arrives while
									// this screen is still registered, comes back through
									// receiveIOCtrlData as type 1541.
									mDevice.sendIOCtrl(
											0,
											1540,
											MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq
													.parseContent(0, sensor
															.getByteData()));
								}
								// Reached after the edit request, so the screen closes without
								// waiting for the device's reply.
								Intent intent = new Intent(
										AddSensorToDeviceActivity.this,
										SecurityCenterActivity.class);
								startActivity(intent);

								mActivity.finish();

							}

						} else
							Toast.makeText(
									getApplication(),
									getText(R.string.tips_char_not_valid)
											.toString(), Toast.LENGTH_SHORT)
									.show();

					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Unregistering here can repeat an unregister already done on back or on the empty-name path.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		try {
			if (mDevice != null)
				mDevice.unregisterIOTCListener(this);
		} catch (Exception e) {

		}
	}

	/**
	 * Chooses the icon by comparing the type against the MySensor constants. A type that matches
	 * none of them leaves the icon unchanged.
	 */
	private void initView(int sensorType) {
		try {
			if (sensorType == MySensor.TYPE_DOOR)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_door));
			else if (sensorType == MySensor.TYPE_PIR)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_pir));
			else if (sensorType == MySensor.TYPE_TEMPERATURE)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_temperature));
			else if (sensorType == MySensor.TYPE_VIBRATE)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_shock));
			else if (sensorType == MySensor.TYPE_LEAK)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_water));
			else if (sensorType == MySensor.TYPE_SMOKE)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_smoke));
			else if (sensorType == MySensor.TYPE_GAS)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_gas));
			else if (sensorType == MySensor.TYPE_POWERPLUG)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_plug));
			else if (sensorType == MySensor.TYPE_SIREN)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_siren));
			else if (sensorType == MySensor.TYPE_REMOTECTRL)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_remote));
			else if (sensorType == MySensor.TYPE_PANIC)
				mSensorIcon.setBackground(getResources().getDrawable(
						R.drawable.sensor_panic));
		} catch (Exception e) {

		}
	}

	/**
	 * Tapping the background closes the soft keyboard opened by the name field.
	 */
	private OnClickListener mTouchClickListener = new OnClickListener() {
		public void onClick(View v) {
			KeyboardController.hideSoftKeyBoard(mActivity, mTouchLayout);
		}
	};

	/**
	 * Unregisters after the default back handling, so no further device callbacks are queued for
	 * this screen.
	 */
	public void onBackPressed() {

		super.onBackPressed();

		if (mDevice != null)
			mDevice.unregisterIOTCListener(this);
	}

	/**
	 * Required by IRegisterIOTCListener. This screen shows no video, so frame callbacks are
	 * ignored.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	/**
	 * Forwards the session result to the handler, using the result code as the message's what
	 * value. The cast requires the camera to be a MyCamera.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

		Glog.D(TAG, "receiveSessionInfo");

		Bundle bundle = new Bundle();

		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

		// The Handler was created with the activity, so it runs handleMessage on the thread that
		// constructed it, whichever thread delivers the callback.
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		Glog.D(TAG, "receiveChannelInfo");

		Bundle bundle = new Bundle();

		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Only what == 1541 is acted on, and every other value is just logged. The what values from
	 * session and channel callbacks share this space with IOCtrl types, because their result codes
	 * are used as what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				String requestDevice = bundle.getString("requestDevice");
				byte[] data = bundle.getByteArray("data");

				Glog.E(TAG, "AddSensor handleMessage what: " + msg.what);

				switch (msg.what) {
				case 1541: // IOTYPE_USER_SETEDITSENSOR_RESP

					// Reads the first four bytes as a little-endian int. For example, bytes 01 00
					// 00 00 give 1 and take the failure log, while all-zero bytes give 0.
					int result = Packet.byteArrayToInt_Little(data, 0);
					if (result == 0) {
						Intent intent = new Intent();
						Bundle localBundle = new Bundle();
					} else {
						Glog.E(TAG,
								"IOTYPE_USER_SETEDITSENSOR_RESP fail ");

					}
					break;

				}
			} catch (Exception e) {
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the IOCtrl type into what and the payload into the "data" entry of the bundle, which
	 * is the entry the handler reads.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Glog.D(TAG, "receiveIOCtrlData");

		Bundle bundle = new Bundle();

		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);

		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Also a required listener callback, with nothing to decode on this screen.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
	}

}
