/*
 * Shows and controls a siren sensor. On create, the page asks the shared Device for the sensor's
 * record and its latest log entry. Replies go through the listener methods to the main-thread
 * handler, which fills the views only when the record is a siren, then attaches the switch and
 * button listeners. The push-alarm switch and the close button write to every siren in the
 * DataSession sensor map, sending one set-edit request per siren. Each successful edit reply
 * triggers a new get for the sensor and its log, so the page follows the device's state. The log
 * button opens SensorLogActivity, and onActivityResult re-registers and refreshes.
 */
package com.tutk.sensorpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.MySensor;
import com.tutk.datatype.MySensorLog;
import com.tutk.datatype.sensor.SirenSensor;

import java.util.Map;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;
import tw.com.synerix.ihomesentry.SensorLogActivity;

public class SirenSensorEditActivity extends Activity implements IRegisterIOTCListener {
	/**
	 * Context handed to MySensorLog when a log reply is parsed inside the handler.
	 */
	private Activity mActivity;
	private String TAG = "SirenSensorEditActivity";
	private Device mDevice;
	private TextView mTitleText;
	private TextView mBatteryText;
	private TextView mTriggerdDateTimeText;
	private TextView mTriggerdSensorNameText;
	private TextView mStatusText;
	private ImageView mBatteryImg;
	private Button mSirenCloseBtn;
	private Button mLogBtn;
	private Switch mPushAlarmSwt;
	private LinearLayout mTriggeredInfoLayout;
	
	private MySensor mSensor;

	private int mSensorId;
	private String mSensorName;
	private int mSensorBattery;
	/**
	 * Passed to MySensorLog to format the log entry.
	 */
	private int mSensorType;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			
			Glog.E(TAG, "Siren handleMessage what: " + msg.what);
			switch (msg.what) {
			case 1541:
				Glog.D(TAG, "IOTYPE_USER_SETEDITSENSOR_RESP: ");
				int isEditSuc = Packet.byteArrayToInt_Little(data, 0);
				if (isEditSuc == 0) {
					Glog.D(TAG, "edit sensor success ");
					// After a successful edit, the sensor and its newest log entry are fetched
					// again so the page matches the device.
					if(mDevice != null) {
						mDevice.sendIOCtrl(0, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
						mDevice.sendIOCtrl(0, 1572, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorLogReq.parseContent(0, mSensorId, 0));
					}
				} else {
					Glog.E(TAG, "edit sensor fail ");
				}
				break;
			case 1559:
				Glog.D(TAG, "IOTYPE_USER_GETSENSOR_RESP: ");
				int isGetSuc = Packet.byteArrayToInt_Little(data, 0);
				int offset = 4;
				
				if (isGetSuc == 0) {
					Glog.D(TAG, "sensor edit success ");
					// Same layout as the get reply: a 4-byte status, then one MySensor record
					// starting at index 4.
					if(data.length >= MySensor.getObjectSize() + offset){
						byte[] sensor = new byte[MySensor.getObjectSize()];
						System.arraycopy(data, offset, sensor, 0, MySensor.getObjectSize());
						offset += MySensor.getObjectSize();
						MySensor mySensor = new MySensor(sensor);
						mSensor = MyRoom.getSensorObject(mySensor.getSensorType(), sensor);
					}else{
						mSensor = new MySensor(0);
						mSensor.setName("Unknown");
						mSensor.setStatus(MySensor.STATUS_UNKNOWN);
						mSensor.setBattery(70);
					}
					initView();
					// Enabled only after a success reply, so mSensor is set before the log
					// button's handler reads it. Enabling happens even for a non-siren record, but
					// then initBtn has not attached a click handler.
					mLogBtn.setEnabled(true);
				} else {
					Glog.E(TAG, "sensor edit fail ");
				}
				break;
			case 1573:
				Glog.D(TAG, "IOTYPE_USER_GETSENSORLOG_RESP: ");
				// The header is five 4-byte ints, 20 bytes in all. A shorter reply is dropped
				// before any read.
				if (data == null || data.length < 20) {
					Glog.E(TAG, "sensor log response too short");
					break;
				}
				// Header order is status, position, total count, log count and count. Only the
				// last is tested, and the first record starts at offset 20.
				int iRet = Packet.byteArrayToInt_Little(data, 0);
				offset = 4;
				int iPosition = Packet.byteArrayToInt_Little(data, offset);
				offset += 4;
				int iTotalCnt = Packet.byteArrayToInt_Little(data, offset);
				offset += 4;
				int iLogCnt = Packet.byteArrayToInt_Little(data, offset);
				offset += 4;
				int iCnt = Packet.byteArrayToInt_Little(data, offset);
				offset += 4;
				// Only the first record is read. For example, with count 3 and a log size of 32,
				// bytes 20 to 51 are parsed and the rest is ignored.
				if(iCnt > 0 && data.length >= offset + MySensorLog.getObjectSize()){
					byte[] log = new byte[MySensorLog.getObjectSize()];
	    			System.arraycopy(data, offset, log, 0, MySensorLog.getObjectSize());
	    			offset += MySensorLog.getObjectSize();
	    			MySensorLog mySensorLog = new MySensorLog(log, mActivity, mSensorType);
	    			
	    			// Shows the name and time of the newest log entry.
	    			mTriggerdSensorNameText.setText(mySensorLog.getName());
	    			mTriggerdDateTimeText.setText(mySensorLog.getLogTime());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		mActivity = this;
		setContentView(R.layout.sensor_edit_siren); 
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mSensorId = bundle.getInt("sensor_id");
			mSensorName = bundle.getString("sensor_name");
			mSensorBattery = bundle.getInt("sensor_battery");
			mSensorType = bundle.getInt("sensor_type");
		}
		
		mDevice = Device.getInstance();
		
		if(mDevice != null) {
			mDevice.registerIOTCListener(this);
			mDevice.sendIOCtrl(0, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
			// The two replies may arrive in either order. The log reply does not read mSensor.
			mDevice.sendIOCtrl(0, 1572, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorLogReq.parseContent(0, mSensorId, 0));
		}
		
		mTriggeredInfoLayout = (LinearLayout) findViewById(R.id.triggeredInfoLayout);
		mTitleText = (TextView) findViewById(R.id.sensorTitleText);
		mBatteryText = (TextView) findViewById(R.id.bateryText);
		mStatusText = (TextView) findViewById(R.id.sensorStatusText);
		mTriggerdSensorNameText = (TextView) findViewById(R.id.triggeredSensorNameText);
		mTriggerdDateTimeText = (TextView) findViewById(R.id.triggeredDateTimeText);
		mBatteryImg = (ImageView) findViewById(R.id.batteryImg);
		mSirenCloseBtn = (Button) findViewById(R.id.sirenCloseBtn);
		mLogBtn = (Button) findViewById(R.id.logBtn);
		// Disabled until a get reply sets mSensor.
		mLogBtn.setEnabled(false);
		mPushAlarmSwt = (Switch) findViewById(R.id.sensorAlarmSwt);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    if(mDevice != null) {
	    	// Disabled again until the refreshed sensor reply arrives. Only the sensor is
	    	// re-requested here, not its log.
	    	mLogBtn.setEnabled(false);
	    	mDevice.registerIOTCListener(this);
	    	mDevice.sendIOCtrl(0, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	    if(mDevice != null) {
	    	mDevice.unregisterIOTCListener(this);
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    if(mDevice != null) {
	    	mDevice.unregisterIOTCListener(this);
	    }
	}
	
	private void initView() {
		Glog.D(TAG, "initView mSensor: " + mSensor);
		// Any other sensor type leaves the views unchanged and attaches no listeners. Calling
		// initSwitch and initBtn again on each reply replaces the previous listeners rather than
		// adding more.
		if(mSensor != null && mSensor.getSensorType() == MySensor.TYPE_SIREN) {
			mTitleText.setText(mSensor.getName());
			// The check is set with no listener, before initSwitch adds it, so filling the view
			// sends no edit request, on a later reply as well.
			mPushAlarmSwt.setOnCheckedChangeListener(null);
			mPushAlarmSwt.setChecked(mSensor.isPushAlarmOn());
			initSwitch();
			initBtn();
			updateSensorStatus();
			updateBattery();
		}
	}

	private void initSwitch() {
		// Each toggle sets the flag on every siren in the session map and sends one edit request
		// per siren with that siren's whole record. A successful edit reply then triggers a
		// reload.
		mPushAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	if(mDevice != null){
					Map<Integer, MySensor> sensorMap= DataSession.getInstance().getSensorMap();
	            	for(MySensor tempSensor:sensorMap.values()){
						if(tempSensor.getSensorType() == MySensor.TYPE_SIREN) {
							tempSensor.setIsPushAlarmOn(isChecked);
		            		mDevice.sendIOCtrl(0, 1540, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, tempSensor.getByteData()));
						}
	            	}
	        	}
	        } 
	    });
	}

	private void initBtn() {
		mLogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Unregistered so this handler does not take replies meant for the log screen.
			    // onActivityResult registers it again.
			    if(mDevice != null) {
			    	mDevice.unregisterIOTCListener(SirenSensorEditActivity.this);
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
	            intent = intent.setClass(SirenSensorEditActivity.this, SensorLogActivity.class);
	            // Same extra keys that this page reads in onCreate, so the log screen gets the
	            // sensor's id, name and battery.
	            bundle.putInt("sensor_id", mSensor.getId());
	            bundle.putString("sensor_name", mSensor.getName());
	            bundle.putInt("sensor_battery", mSensor.getBattery());
	            intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		
		// Flips mute on every siren. Turning it on shows the btn_alarmclose image and asks for the
		// newest log entry. Turning it off shows the disabled image. An edit request with the new
		// state is sent for each siren either way.
		mSirenCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDevice != null){
					Map<Integer, MySensor> sensorMap= DataSession.getInstance().getSensorMap();
					for(MySensor tempSensor:sensorMap.values()){
						if(tempSensor.getSensorType() == MySensor.TYPE_SIREN) {
							SirenSensor sirenSensor = (SirenSensor)tempSensor;
		            		if(sirenSensor.getMute()){
		            			sirenSensor.setMute(false);
		    			        mSirenCloseBtn.setBackgroundResource(R.drawable.btn_alarmclose_disable);
		            		}else{
		            			sirenSensor.setMute(true);
		    			        mSirenCloseBtn.setBackgroundResource(R.drawable.btn_alarmclose);
		    			        if(mDevice != null) {
		    			        	mDevice.sendIOCtrl(0, 1572, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorLogReq.parseContent(0, mSensorId, 0));
		    			        }
		            		}
		            		mDevice.sendIOCtrl(0, 1540, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, sirenSensor.getByteData()));
						}
	            	}
				}
			}
		});
	}
	
	private void updateSensorStatus() {
		// Defaults are normal text and the disabled close image. initView calls this only after
		// checking that the record is TYPE_SIREN.
		int img_resId = R.drawable.btn_alarmclose_disable;
		String status_text= getText(R.string.normal).toString();
		
		SirenSensor mySirenSensor = (SirenSensor)mSensor;
		// A muted siren is shown as triggered. Each get reply in this state also requests the
		// newest log entry again.
		if(mySirenSensor.getMute()){
			status_text= getText(R.string.triggered).toString();
			img_resId = R.drawable.btn_alarmclose;
	        if(mDevice != null) {
	        	mDevice.sendIOCtrl(0, 1572, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorLogReq.parseContent(0, mSensorId, 0));
	        }
		}
		
		mStatusText.setText(status_text);
		mSirenCloseBtn.setBackgroundResource(img_resId);
	}
	
	private void updateBattery() {
		// The battery number is shown as text and also used as the image level for the battery
		// drawable.
		mBatteryText.setText(String.valueOf(mSensor.getBattery()));
		mBatteryImg.setImageLevel(mSensor.getBattery());
	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Glog.D(TAG, "receiveIOCtrlData");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);
		
		Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Glog.D(TAG, "receiveChannelInfo");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);
		
		Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Glog.D(TAG, "receiveSessionInfo");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		
		Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Frame callbacks are not used on this page and do nothing.
	 */
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}
	public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {}
}
