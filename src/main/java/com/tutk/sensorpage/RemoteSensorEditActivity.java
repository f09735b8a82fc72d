/*
 * Shows one sensor's name, status and battery, chosen by the "sensor_id" extra. On create, and
 * again after returning from another activity, the page registers with the shared Device and asks
 * it for that sensor's record. Device replies arrive through the listener methods, which pack them
 * into a Bundle and post them to the main-thread handler. The handler parses a successful
 * get-sensor reply into mSensor and calls initView to fill the views. The listener is dropped
 * again on back or destroy.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.MySensor;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;

public class RemoteSensorEditActivity extends Activity implements IRegisterIOTCListener {
	private String TAG = "RemoteSensorEditActivity";
	private Device mDevice;
	private TextView mTitleText;
	private TextView mBatteryText;
	private TextView mStatusText;
	private TextView mSirenAlarmText;
	private ImageView mBatteryImg;
	private ImageView mStatusImg;
	private Switch mSirenAlarmSwt;
	private Button mLogBtn;
	private LinearLayout mBottomAreaLayout;
	
	/**
	 * Last sensor parsed from a successful get reply. It stays null until then and is replaced on
	 * each later reply.
	 */
	private MySensor mSensor;

	/**
	 * Left at 0 when the intent has no extras, and that id is still requested.
	 */
	private int mSensorId;
	
	/**
	 * Created with the no-argument Handler during construction, so it runs on the main thread.
	 * msg.what is an IOCtrl type for data replies, or a bare result code from the channel and
	 * session callbacks, whose bundles carry no "data".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String devUUID;
			byte[] data;
			
			Bundle bundle = msg.getData();
			devUUID = bundle.getString("requestDevice");
			data = bundle.getByteArray("data");
			
			Glog.E(TAG, "Remote handleMessage what: " + msg.what);
			switch (msg.what) {
			case 1541:
				Glog.D(TAG, "IOTYPE_USER_SETEDITSENSOR_RESP: ");
				// The first four bytes, read little-endian, are the status, and 0 means success.
				// This reply is only logged, and no view changes.
				int isEditSuc = Packet.byteArrayToInt_Little(data, 0);
				if (isEditSuc == 0) {
					Glog.D(TAG, "edit sensor success ");
				} else {
					Glog.E(TAG, "edit sensor fail ");
				}
				break;
			case 1559:
				Glog.D(TAG, "IOTYPE_USER_GETSENSOR_RESP: ");
				int isGetSuc = Packet.byteArrayToInt_Little(data, 0);
				// A reply is a 4-byte status followed by one sensor record of
				// MySensor.getObjectSize() bytes. For example, with a size of 40, data needs at
				// least 44 bytes and the record is copied from index 4 to 43.
				int offset = 4;
				
				if (isGetSuc == 0) {
					Glog.D(TAG, "sensor edit success ");
					if(data.length >= MySensor.getObjectSize() + offset){
						byte[] sensor = new byte[MySensor.getObjectSize()];
						System.arraycopy(data, offset, sensor, 0, MySensor.getObjectSize());
						offset += MySensor.getObjectSize();
						MySensor mySensor = new MySensor(sensor);
						// The plain MySensor parse is used only to read the type.
						// MyRoom.getSensorObject then builds the object for that type from the
						// same bytes.
						mSensor = MyRoom.getSensorObject(mySensor.getSensorType(), sensor);
					}else{
						// On a reply too short for a record, a placeholder is shown instead: name
						// "Unknown", status STATUS_UNKNOWN, battery 70.
						mSensor = new MySensor(0);
						mSensor.setName("Unknown");
						mSensor.setStatus(MySensor.STATUS_UNKNOWN);
						mSensor.setBattery(70);
					}
					// Runs only on a success status. A failed reply leaves the views as they were.
					initView();
				} else {
					Glog.E(TAG, "sensor edit fail ");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.sensor_edit_general); 
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mSensorId = bundle.getInt("sensor_id");
		}
		
		mDevice = Device.getInstance();
		
		if(mDevice != null) {
			mDevice.registerIOTCListener(this);
			// The reply reaches initView through the handler's queue, which is drained only after
			// onCreate returns, so the views below are found before any reply touches them.
			mDevice.sendIOCtrl(0, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
		}
		
		mTitleText = (TextView) findViewById(R.id.sensorTitleText);
		mBatteryText = (TextView) findViewById(R.id.bateryText);
		mStatusText = (TextView) findViewById(R.id.sensorStatusText);
		mSirenAlarmText = (TextView) findViewById(R.id.sirenAlarmText);
		mBatteryImg = (ImageView) findViewById(R.id.batteryImg);
		mStatusImg = (ImageView) findViewById(R.id.sensorStatusImg);
		// Disconnected image until a reply gives a status.
		mStatusImg.setBackgroundResource(R.drawable.status_disconncet);
		mLogBtn = (Button) findViewById(R.id.logBtn);
		mSirenAlarmSwt = (Switch) findViewById(R.id.sirenAlarmSwt);
		mBottomAreaLayout = (LinearLayout) findViewById(R.id.bottomAreaLayout);
		// This page shows no siren switch, log button, bottom area or icon.
		mSirenAlarmText.setVisibility(View.INVISIBLE);
		mSirenAlarmSwt.setVisibility(View.INVISIBLE);
		mLogBtn.setVisibility(View.INVISIBLE);
		mBottomAreaLayout.setVisibility(View.INVISIBLE);
		ImageView imgViewIcon = (ImageView)findViewById(R.id.imgViewIcon);
		imgViewIcon.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	    // Re-registers and re-requests, so the page shows fresh data after a child screen closes.
	    if(mDevice != null) {
	    	mDevice.registerIOTCListener(this);
	    	mDevice.sendIOCtrl(0, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	    // The listener is dropped on the back key, and in onDestroy for other ways of finishing.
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
		if(mSensor != null) {
			mTitleText.setText(mSensor.getName());
			updateSensorStatus();
			updateBattery();
		}
	}
	
	/**
	 * Maps the status to text and an image. NORMAL and TRIGGERED keep the default disconnected
	 * image. A status matching no case shows empty text with that image.
	 */
	private void updateSensorStatus() {
		String status_text= "";
		int img_resId = R.drawable.status_disconncet;
		switch (mSensor.getStatus()) {
		case MySensor.STATUS_UNKNOWN:
			status_text = getText(R.string.unknown).toString();
			img_resId = R.drawable.status_disconncet;
			break;
		case MySensor.STATUS_NORMAL:
			status_text = getText(R.string.normal).toString();
			break;
		case MySensor.STATUS_TRIGGERED:
			status_text = getText(R.string.triggered).toString();
			break;
		case MySensor.STATUS_REMOTE_ALARM:
			status_text = getText(R.string.alarm).toString();
			img_resId = R.drawable.status_aram;
			break;
		case MySensor.STATUS_REMOTE_DISALARM:
			status_text = getText(R.string.disalarm).toString();
			img_resId = R.drawable.status_disaram;
			break;
		case MySensor.STATUS_REMOTE_SOS:
			status_text = getText(R.string.sos).toString();
			img_resId = R.drawable.status_sos;
			break;
		case MySensor.STATUS_UNAVAILABLE:
			status_text = getText(R.string.unavailable).toString();
			img_resId = R.drawable.status_disconncet;
			break;
		}
		mStatusText.setText(status_text);
		mStatusImg.setBackgroundResource(img_resId);
	}
	
	private void updateBattery() {
		// The battery number is shown as text and also used as the image level, which picks the
		// drawable stage.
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
	 * Frame callbacks are not needed on this page and do nothing.
	 */
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}
	public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {}
}
