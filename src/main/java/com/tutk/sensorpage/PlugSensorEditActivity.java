/*
 * Shows one smart plug's name, battery, power state and its wattage, voltage and current readings,
 * and lets the user switch its power and push alarm. onCreate registers with the Device singleton
 * and sends request 1558 for the intent's sensor id; the 1559 reply is parsed into mSensor on the
 * handler, and initView then fills the views and attaches the switch and button listeners. Each
 * edit changes mSensor in place and sends the whole record back as request 1540, whose 1541 reply
 * is only logged. The log button unregisters the listener before opening SensorLogActivity, and
 * onActivityResult registers again and refetches the sensor.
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
import com.tutk.datatype.sensor.PlugSensor;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;
import tw.com.synerix.ihomesentry.SensorLogActivity;

public class PlugSensorEditActivity extends Activity implements IRegisterIOTCListener{

	private String TAG = "PlugSensorEditActivity";
	/**
	 * Set by the first successful 1559 reply; after a successful reply it is never null, since a
	 * short record yields a placeholder PlugSensor.
	 */
	private MySensor mSensor;
	/**
	 * Stays 0 if the intent has no extras, since getInt returns 0 for a missing key.
	 */
	private int mSensorId;
	private Device mDevice;
	
	private TextView mTitleText, mBatteryText, mWattageText, mVoltageText, mCurrentText;
	private Button mPlugPowerBtn, mLogBtn;
	private ImageView mBatteryImg;
	private Switch mPushAlarmSwt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_edit_plug);
		
		Bundle bundle = this.getIntent().getExtras();
    	if ( bundle != null ){
    		mSensorId = bundle.getInt("sensor_id");
    	}
    	
    	mDevice = Device.getInstance();
    	if(mDevice != null){
    		mDevice.registerIOTCListener(PlugSensorEditActivity.this);
    		// request the sensor's details; the answer arrives as 1559
			mDevice.sendIOCtrl(0, 1558, 
					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
    	}
		
		mTitleText = (TextView)findViewById(R.id.sensorTitleText);
    	mBatteryText = (TextView)findViewById(R.id.bateryText);
    	mWattageText = (TextView)findViewById(R.id.plugWattageText);
    	mVoltageText = (TextView)findViewById(R.id.plugVoltageText);
    	mCurrentText = (TextView)findViewById(R.id.plugCurrentText);
    	mBatteryImg = (ImageView)findViewById(R.id.batteryImg);
    	
    	mPlugPowerBtn = (Button)findViewById(R.id.plugPowerBtn);
    	mLogBtn = (Button)findViewById(R.id.logBtn);
    	// Stays disabled until a successful 1559 reply, since its click reads mSensor.
    	mLogBtn.setEnabled(false);
    	
    	// No listener is attached yet, so the first setChecked in initView sends nothing.
    	mPushAlarmSwt = (Switch)findViewById(R.id.sensorAlarmSwt);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning result refetches the sensor; the request code is not checked.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(mDevice != null){
			mLogBtn.setEnabled(false);
			// Registers again because the log click unregistered this listener before leaving.
			mDevice.registerIOTCListener(PlugSensorEditActivity.this);
			mDevice.sendIOCtrl(0, 1558, 
					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Unregistering here and again in onDestroy covers leaving by the back key as well as
		// destruction by the system.
		if(mDevice != null){
			mDevice.unregisterIOTCListener(PlugSensorEditActivity.this);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mDevice != null){
			mDevice.unregisterIOTCListener(PlugSensorEditActivity.this);
		}
	}
	
	private void initView(){
		Glog.D(TAG, "initView mSensor: "+mSensor);
		if(mSensor != null){
			mTitleText.setText(mSensor.getName());		
			// On later replies the listener from the previous initSwitch is still attached, so a
			// changed value here fires it and sends a 1540 with the record just received.
			mPushAlarmSwt.setChecked(mSensor.isPushAlarmOn());
			// Runs on every successful reply; each call replaces the earlier listeners instead of
			// adding more.
			initSwitch();
			initBtn();
			updateSensorStatus();
			updateBattery();
		}
		
	}
	
	private void initSwitch(){
		mPushAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// mSensor is non-null because this listener is attached only from initView after
				// its null check.
				mSensor.setIsPushAlarmOn(isChecked);
				if(mDevice != null){
					mDevice.sendIOCtrl(0, 1540, 
	    				   MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, mSensor.getByteData()));
				}
			}
		});
	}
	
	private void initBtn(){
		mLogBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDevice != null){
					mDevice.unregisterIOTCListener(PlugSensorEditActivity.this);
				}
				Intent it = new Intent();
	    		Bundle bundle = new Bundle();
	    		it = it.setClass(PlugSensorEditActivity.this, SensorLogActivity.class);
	    		bundle.putInt("sensor_id", mSensor.getId());
	    		bundle.putString("sensor_name", mSensor.getName());
	    		bundle.putInt("sensor_battery", mSensor.getBattery());
	    		it.putExtras(bundle);
	    		startActivityForResult(it, 0);
			}
		});
		
		mPlugPowerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDevice != null){
					// The cast assumes the factory returned a PlugSensor for this id; the
					// placeholder built for a short reply is an empty PlugSensor.
					PlugSensor plug = (PlugSensor)mSensor;
					boolean mIsPowerOn = plug.isPowerOn();
					// Flips the stored state, so on becomes 0 and off becomes 1 in the record
					// before it is sent.
					if(mIsPowerOn){
						plug.setIsPowerOn(0);
					}else{
						plug.setIsPowerOn(1);
					}
					mDevice.sendIOCtrl(0, 1540, 
		    				   MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, plug.getByteData()));
					// Redraws from the local record at once; the 1541 reply does not refresh the
					// view.
					updateSensorStatus();
				}
			}
		});
	}
	
	private void updateSensorStatus(){
		// Throws ClassCastException if the factory returned a type other than PlugSensor.
		PlugSensor plug = (PlugSensor)mSensor;
		// Off image by default and the on image when powered; an unavailable status overrides both
		// with push_disable.
		int statusImg = R.drawable.btn_plug_trun_off;
		if(plug.isPowerOn()){
			statusImg = R.drawable.btn_plug_trun_on;
		}
		String statusText = "";
		switch(mSensor.getStatus()){
			case MySensor.STATUS_UNKNOWN:{
				statusText = getText(R.string.unknown).toString();
			}break;
			case MySensor.STATUS_NORMAL:{
				statusText = getText(R.string.normal).toString();
			}break;
			case MySensor.STATUS_TRIGGERED:{
				statusText = getText(R.string.triggered).toString();
			}break;
			case MySensor.STATUS_LOWPOWER:{
				statusText = getText(R.string.low_power).toString();
			}break;
			case MySensor.STATUS_UNAVAILABLE:{
				statusText = getText(R.string.unavailable).toString();
				statusImg = R.drawable.push_disable;
			}break;
		}
		
		mPlugPowerBtn.setBackgroundResource(statusImg);
		
		// The readings are shown as raw numbers with no unit or scaling.
		mWattageText.setText(String.valueOf(plug.getWattage()));
		mVoltageText.setText(String.valueOf(plug.getVoltage()));
		mCurrentText.setText(String.valueOf(plug.getCurrent()));
		
	}
	
	private void updateBattery(){
		mBatteryText.setText(String.valueOf(mSensor.getBattery()));
		// The battery number doubles as the image level; battery 70 sets level 70.
		mBatteryImg.setImageLevel(mSensor.getBattery());
	}
	
	/**
	 * Dispatches every listener event by msg.what on the main thread; only 1559 and 1541 are acted
	 * on.
	 */
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            Glog.E(TAG, "Plug handleMessage what: "+msg.what);
            switch(msg.what){    
              
               case 1559:{
            	   Glog.D(TAG, "IOTYPE_USER_GETSENSOR_RESP: ");
            	   int i = 0;
            	   // The first 4 bytes are a little-endian result code, with 0 meaning success;
            	   // the sensor record starts at offset 4.
            	   int result = Packet.byteArrayToInt_Little(data, i);
            	   i += 4;
            	   
            	   if(result == 0){
            		   Glog.D(TAG, "sensor edit success ");
            		   // With a record size of N, only a payload of at least N + 4 bytes is
            		   // parsed; a shorter one falls through to the placeholder.
            		   if(data.length >= MySensor.getObjectSize() + i){
            			   byte[] sensorByte = new byte[MySensor.getObjectSize()];
            			   System.arraycopy(data, i, sensorByte, 0, MySensor.getObjectSize());
            			   i += MySensor.getObjectSize();
            			   // A generic MySensor is built only to read the type; the factory then
            			   // builds the typed object from the same bytes.
            			   MySensor sensor = new MySensor(sensorByte);
            			   mSensor = MyRoom.getSensorObject(sensor.getSensorType(), sensorByte);
            		   }else{
            			   // Unknown sensor: an empty plug record, as this page reads plug fields
            			   MySensor sensor = new PlugSensor(new byte[MySensor.getObjectSize()]);
            			   sensor.setName("Unknown");
            			   sensor.setStatus(MySensor.STATUS_UNKNOWN);
            			   sensor.setBattery(70);
            			   mSensor = sensor;
            		   }
            		   
            		   initView();
            		   
            		   // Enabled after both branches, since mSensor is non-null at this point.
            		   mLogBtn.setEnabled(true);
            	   }else{
            		   // A failed reply leaves the log button as it was; onCreate and
            		   // onActivityResult disable it before each request, so it stays disabled.
            		   Glog.E(TAG, "sensor edit fail ");
            	   }
            	}break;
            	   
              	case 1541:{
	   	  	 		Glog.D(TAG, "IOTYPE_USER_SETEDITSENSOR_RESP: ");
	   	  	 		// Result of a 1540 edit; it is only logged, and the view already shows the
	   	  	 		// local change.
	   	  	 		int result = Packet.byteArrayToInt_Little(data, 0);
	   	  	 		if(result == 0){
	   	  	 			Glog.D(TAG, "edit sensor success ");
	   	  	 		}else{
	   	  	 			Glog.E(TAG, "edit sensor fail ");
	   	  	 		}
              	}break;	
             		
            }
        	super.handleMessage(msg);
        }
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Glog.D(TAG, "receiveSessionInfo");
		Bundle bundle = new Bundle();
		// The cast expects the device to report MyCamera instances; the handler does not read this
		// UUID.
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		Message msg = handler.obtainMessage();
		// The session result code becomes msg.what and shares the handler's switch with IOCtrl
		// types.
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);			
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		Glog.D(TAG, "receiveChannelInfo");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Glog.D(TAG, "receiveIOCtrlData");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		// Stored under "data", the key the handler parses.
		bundle.putByteArray("data", data);
		
		Message msg = handler.obtainMessage();
		// The IOCtrl type, such as 1559 or 1541, selects the handler case.
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
		
	}

}
