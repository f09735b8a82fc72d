/*
 * Shows the event log of one sensor, identified by the launching intent's extras, and opens
 * playback for a chosen entry. onCreate reads the sensor details, registers with the shared Device
 * and requests records using IO control type 1572 and a start index. Replies come back through the
 * camera callbacks, which post them to a Handler so that parsing and list updates run on the
 * thread that created it. The handler decodes a type 1573 reply into MySensorLog records, sorts
 * sensorLogList newest first and refreshes LogAdapter. The throttled refresh button clears the
 * list and requests the next page, or wraps back to the start.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MySensor;
import com.tutk.datatype.MySensorLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SensorLogActivity extends Activity implements
		IRegisterIOTCListener, CameraListener {

	private String TAG = "SensorLogActivity";

	/**
	 * A reply with fewer records than this marks the log as ended.
	 */
	private final int MAX_LOGRECORD_NUM = 10;

	private Activity mActivity;
	private ViewPager mPager;

	private Device mDevice;
	private MySensor mSensor;
	private String mViewAcc;
	private String mViewPwd;
	private String mDevUUID;
	private String mDevUID;
	private String mDevNickName;
	private int mCameraChannel;

	private ImageView mBatteryImg;
	private TextView mBatteryText;
	private TextView mTitleText;
	private TextView mSymbolText;
	private Button mRefreshBtn;

	private ListView eventListView;
	private LogAdapter mAdapter;

	private int mSensorId;
	private String mSensorName;
	private int mSensorType;
	private int mSensorBattery;
	/**
	 * Start index sent with each request. The handler overwrites it with the start index that the
	 * reply reports.
	 */
	private int mStartIndex = 0;
	/**
	 * Total record count from the last reply, which the refresh button uses to decide whether to
	 * advance or wrap to 0.
	 */
	private int totalCount = 0;

	private static final int REQUEST_CODE_EVENT_DETAIL = 0;
	private boolean mIsEndofLog = false;

	private static final int REQUEST_CODE_EVENT_SEARCH = 1;
	/**
	 * Rows shown by LogAdapter. Each reply appends to this list, and an accepted refresh empties
	 * it.
	 */
	private List<MySensorLog> sensorLogList = new ArrayList<MySensorLog>();

	// refresh button can't press so much times
	private long _endTime = 0;
	/**
	 * Both initView and each accepted refresh set _endTime, so a press counts only when more than
	 * 5000 ms have passed since then.
	 */
	private long _startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			mActivity = this;

			setContentView(R.layout.sensor_log);

			// When extras are missing, the sensor id, battery and type stay 0 and the name stays
			// null.
			Bundle bundle = getIntent().getExtras();

			if (bundle != null) {
				mSensorId = bundle.getInt("sensor_id");
				mSensorName = bundle.getString("sensor_name");
				mSensorBattery = bundle.getInt("sensor_battery");
				mSensorType = bundle.getInt("sensor_type");

			}

			Log.d(TAG, "ID:" + mSensorId + "\t" + "name:" + mSensorName
					+ "\t" + "battery:" + mSensorBattery + "\t" + "Tpye:"
					+ mSensorType);

			sensorLogList.clear();

			// Device is a shared singleton. Registering here makes this activity receive the
			// callbacks implemented below.
			mDevice = Device.getInstance();

			mDevice.registerIOTCListener(SensorLogActivity.this);
			mDevice.SetCameraListener(SensorLogActivity.this);

			// These device details are kept to be passed on to PlaybackActivity when a row is
			// clicked.
			mDevUUID = mDevice.mDeviceInfo.UUID;
			mDevUID = mDevice.mDeviceInfo.UID;

			mDevNickName = mDevice.mDeviceInfo.NickName;
			mCameraChannel = mDevice.mDeviceInfo.ChannelIndex;
			mViewAcc = mDevice.mDeviceInfo.View_Account;
			mViewPwd = mDevice.mDeviceInfo.View_Password;

			mTitleText = (TextView) findViewById(R.id.sensorTitleText);
			mBatteryText = (TextView) findViewById(R.id.bateryText);
			mSymbolText = (TextView) findViewById(R.id.symbolText);
			mBatteryImg = (ImageView) findViewById(R.id.batteryImg);
			mRefreshBtn = (Button) findViewById(R.id.refreshBtn);
			eventListView = (ListView) findViewById(R.id.logList);

			// hide the battery display for sensor type 7
			if (mSensorType == 7) {
				mBatteryText.setVisibility(View.INVISIBLE);
				mBatteryImg.setVisibility(View.INVISIBLE);
				mSymbolText.setVisibility(View.INVISIBLE);
			}

			mAdapter = new LogAdapter(SensorLogActivity.this);

			eventListView.setAdapter(mAdapter);
			eventListView.setOnItemClickListener(listViewOnItemClickListener);

			initView();

			// The first request starts at index 0. Its reply is handled as message type 1573 in
			// the handler.
			if (mDevice != null) {
				mDevice.registerIOTCListener(this);

				// request sensor log
				mDevice.sendIOCtrl(
						0,
						1572,
						MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorLogReq
								.parseContent(0, mSensorId, mStartIndex));
			}

		} catch (Exception e) {

		}
	}

	private void initView() {

		try {

			mTitleText.setText(mSensorName);
			mBatteryText.setText(String.valueOf(mSensorBattery));
			mBatteryImg.setImageLevel(mSensorBattery);

			// Starting the throttle clock here means presses during the first 5000 ms after the
			// screen opens are ignored.
			_endTime = System.currentTimeMillis();

			mRefreshBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (mDevice != null) {

						_startTime = System.currentTimeMillis();
						Log.d(TAG, "Time:" + (_startTime - _endTime));
						// For example, a press 3000 ms after the last accepted one does nothing,
						// while one 6000 ms after is accepted.
						if (_startTime - _endTime > 5000) {

							_endTime = System.currentTimeMillis();
							Log.d(TAG, "Get Sensor Log.");
							// The list is emptied before the request so the new page replaces the
							// old rows instead of being added to them.
							sensorLogList.clear();
							mAdapter.notifyDataSetChanged();

							// With totalCount 35, index 0 becomes 20, 20 becomes 40, and 40, which
							// is no longer below 35, wraps to 0.
							if (mStartIndex < totalCount)
								mStartIndex += 20;
							else {
								mStartIndex = 0;
							}
							mIsEndofLog = false;

							mDevice.sendIOCtrl(
									0,
									1572,
									MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorLogReq
											.parseContent(0, mSensorId,
													mStartIndex));

						}

					}

				}
			});

		} catch (Exception e) {

		}

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// The listener is removed on Back, and in onDestroy when the activity leaves by any other
		// route.
		if (mDevice != null)
			mDevice.unregisterIOTCListener(SensorLogActivity.this);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mDevice != null)
			mDevice.unregisterIOTCListener(SensorLogActivity.this);
	}

	/**
	 * Reads sensorLogList directly, so every change to that list has to be followed by
	 * notifyDataSetChanged, as the handler and the refresh button do.
	 */
	private class LogAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public LogAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return sensorLogList.size();
		}

		@Override
		public Object getItem(int position) {
			return sensorLogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				ViewHolder holder = null;

				// A new row stores its child views in a ViewHolder set as the view's tag, so a
				// recycled row reuses them without calling findViewById again.
				if (convertView == null) {

					convertView = mInflater.inflate(R.layout.log_listview_item,
							null);

					holder = new ViewHolder();
					try {

						holder.logText = (TextView) convertView
								.findViewById(R.id.logText);
						holder.logMoreBtn = (TextView) convertView
								.findViewById(R.id.logMoreBtn);
						holder.logLayout = (RelativeLayout) convertView
								.findViewById(R.id.logListLayout);

						convertView.setTag(holder);

					} catch (Exception e) {
						return convertView;
					}

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.logText.setText(sensorLogList.get(position).getLog());
				holder.logText.setVisibility(View.VISIBLE);
				// Each row shows only the record's log text, with the more button hidden.
				holder.logMoreBtn.setVisibility(View.GONE);
			} catch (Exception e) {

			}

			return convertView;
		}

		public final class ViewHolder {

			public TextView logText;
			public TextView logMoreBtn;
			public RelativeLayout logLayout;

		}
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			try {

				if (sensorLogList.size() == 0) {
					return;
				}

				if (sensorLogList.size() < position) {
					return;
				}

				// Rows open playback only when the device reports playback support on channel 0.
				if (mDevice.getPlaybackSupported(0) == false) {
					return;
				}

				// The click position counts header views, so they are subtracted before indexing
				// sensorLogList.
				position = position - eventListView.getHeaderViewsCount();

				if (position >= 0) {

					// Passes the record's time as mTimeDay's byte form, together with the device
					// id, nickname, channel and viewing account, to PlaybackActivity.
					MySensorLog evt = sensorLogList.get(position);
					Bundle extras = new Bundle();
					extras.putString("dev_uuid", mDevUUID);
					extras.putString("dev_nickname", mDevNickName);
					extras.putInt("camera_channel", mCameraChannel);
					extras.putString("view_acc", mViewAcc);
					extras.putString("view_pwd", mViewPwd);
					extras.putByteArray("event_time2", evt.mTimeDay
							.toByteArray());
					Intent intent = new Intent();
					intent.putExtras(extras);
					intent.setClass(SensorLogActivity.this,
							PlaybackActivity.class);
					startActivityForResult(intent, REQUEST_CODE_EVENT_DETAIL);
				}

			} catch (Exception e) {

			}
		}
	};

	/**
	 * Created as a field, so it is bound to the thread that constructs the activity. Every
	 * callback below reaches it as a Message whose what is either a message type or a result code.
	 * List and adapter changes therefore run on that one thread, whichever thread delivered the
	 * callback.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			try {

				byte[] data = null;
				Bundle bundle = null;

				bundle = msg.getData();
				bundle.getString("requestDevice");

				data = bundle.getByteArray("data");

				Glog.E(TAG, "SensorLog handleMessage what: " + msg.what);
				switch (msg.what) {
				// sensor log response
				case 1573: {

					// The reply begins with five little-endian 4-byte integers: channel, sensor
					// id, total count, start index and record count. Records therefore begin at
					// offset 20.
					int offset = 0;

					Glog.D(TAG, "IOTYPE_USER_GETSENSORLOG_RESP: ");

					int channel = Packet.byteArrayToInt_Little(data, offset);
					offset += 4;
					int sensorId = Packet.byteArrayToInt_Little(data,
							offset);
					offset += 4;
					totalCount = Packet.byteArrayToInt_Little(data, offset);
					offset += 4;
					mStartIndex = Packet
							.byteArrayToInt_Little(data, offset);
					offset += 4;
					int curCount = Packet.byteArrayToInt_Little(data,
							offset);
					offset += 4;

					Log.d(TAG, "channel:" + channel + ",sensorId:"
							+ sensorId + ",totalCount:" + totalCount
							+ ",startIndex:" + mStartIndex + ",count:"
							+ curCount);

					// Each record is MySensorLog.getObjectSize() bytes long, so with size N record
					// i starts at 20 + i × N. Records are appended to whatever the list already
					// holds.
					for (int i = 0; i < curCount; i++) {
						byte[] logByte = new byte[MySensorLog
								.getObjectSize()];
						System.arraycopy(data, offset, logByte, 0,
								MySensorLog.getObjectSize());
						offset += MySensorLog.getObjectSize();
						MySensorLog myLog = new MySensorLog(logByte,
								mActivity, mSensorType);

						Log.d(TAG,
								myLog.getLog()
										+ "\tEvent : "
										+ String.format("0x%02X",
												myLog.getEventId()));

						sensorLogList.add(myLog);

					}
					
					// newest first
					Collections.sort(sensorLogList,new Comparator<MySensorLog>(){
					    // Compares the two times in milliseconds and returns -1 when a is later,
					    // so later records come first. The whole list is re-sorted, not only the
					    // new page.
					    public int compare(MySensorLog a,MySensorLog b){
					        Long temp1 =  a.mTimeDay.getTimeInMillis();
					        Long temp2 =  b.mTimeDay.getTimeInMillis();
					        return temp1 > temp2?-1:temp1<temp2?1:0; 
					    }
					});

					// For example, a reply with 7 records against the threshold of 10 marks the
					// end of the log, while a reply with exactly 10 does not.
					if (curCount < MAX_LOGRECORD_NUM) {
						mIsEndofLog = true;
					}

					mAdapter.notifyDataSetChanged();

					break;
				}
				default:

					break;

				}

			} catch (Exception e) {

			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The frame, codec and snapshot callbacks are required by the interfaces but do nothing here.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	/**
	 * Session results are posted with the result code as what and carry no data array.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

		try {
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (Exception e) {

		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	/**
	 * IO control replies carry the message type as what and the raw bytes under "data", which the
	 * handler decodes.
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

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {

	}

	@Override
	public void OnSnapshotComplete() {

	}

}
