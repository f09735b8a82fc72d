/*
 * Shows one panic sensor's name, status and battery, fetched through the shared Device singleton.
 * onCreate takes the sensor id from the launching intent, registers this activity as an IOTC
 * listener and sends request 1558. Each listener callback wraps its event in a Message for
 * handler, which runs on the main thread where it was created with the activity, so the parsing of
 * a 1559 reply into mSensor and every view update happen there. The log button unregisters the
 * listener before opening SensorLogActivity, and onActivityResult registers again and repeats the
 * request, so the page refreshes on return. A status string passed in the intent overrides the
 * status read from the sensor record.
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
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.MySensor;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;
import tw.com.synerix.ihomesentry.SensorLogActivity;

public class PanicSensorEditActivity extends Activity implements IRegisterIOTCListener{

	private String TAG = "PanicSensorEditActivity";
	/**
	 * Null until the first successful 1559 reply is parsed; the log click and the update methods
	 * read it, which is why the log button stays disabled until then.
	 */
	private MySensor mSensor;
	private Device mDevice;
	
	private TextView mTitleText, mBatteryText;
	private TextView mStatusText, mSirenAlarmText;
	private ImageView mStatusImg, mBatteryImg;
	private Button mLogBtn;
	private Switch mSirenAlarmSwt, mPushAlarmSwt;
	private LinearLayout mBottomAreaLayout;
	/**
	 * Stays 0 when the intent carries no extras, because getInt returns 0 for a missing key.
	 */
	private int mSensorId;
	/**
	 * Optional status text from the launching intent; when set, updateSensorStatus shows it in
	 * place of the text derived from mSensor.
	 */
	private String mSensorStatus = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_edit_general);
		
		Bundle bundle = this.getIntent().getExtras();
    	if ( bundle != null ){
    		mSensorId = bundle.getInt("sensor_id");
    		mSensorStatus = bundle.getString("sensor_status", null);
    	}
    	
    	mDevice = Device.getInstance();
    	if(mDevice != null){
    		// Registering before sending means the reply to the request below can reach
    		// receiveIOCtrlData and so the handler.
    		mDevice.registerIOTCListener(PanicSensorEditActivity.this);
    		// request the sensor's details; the answer arrives as 1559
			mDevice.sendIOCtrl(0, 1558, 
					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
    	}
    	
    	mTitleText = (TextView)findViewById(R.id.sensorTitleText);
    	mBatteryText = (TextView)findViewById(R.id.bateryText);
    	mStatusText = (TextView)findViewById(R.id.sensorStatusText);
    	mSirenAlarmText = (TextView)findViewById(R.id.sirenAlarmText);
    	mBatteryImg = (ImageView)findViewById(R.id.batteryImg);
    	mStatusImg = (ImageView)findViewById(R.id.sensorStatusImg);
    	// Shows the disconnected image until a reply is parsed and updateSensorStatus picks the
    	// status image.
    	mStatusImg.setBackgroundResource(R.drawable.status_disconncet);
    	mLogBtn = (Button)findViewById(R.id.logBtn);
    	mLogBtn.setEnabled(false);
    	mSirenAlarmSwt = (Switch)findViewById(R.id.sirenAlarmSwt);
    	mBottomAreaLayout = (LinearLayout)findViewById(R.id.bottomAreaLayout);
    	
    	// This page reuses the general sensor layout; the siren row, status text, bottom area and
    	// icon stay hidden for panic sensors.
    	mSirenAlarmText.setVisibility(View.INVISIBLE);
    	mSirenAlarmSwt.setVisibility(View.INVISIBLE);
    	mStatusText.setVisibility(View.INVISIBLE);
    	mBottomAreaLayout.setVisibility(View.INVISIBLE);
    	ImageView imgViewIcon = (ImageView)findViewById(R.id.imgViewIcon);
    	imgViewIcon.setVisibility(View.INVISIBLE);
		
		mLogBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDevice != null){
					// While SensorLogActivity is open, device replies stop reaching this handler;
					// onActivityResult registers again.
					mDevice.unregisterIOTCListener(PanicSensorEditActivity.this);
				}
				Intent it = new Intent();
	    		Bundle bundle = new Bundle();
	    		it = it.setClass(PanicSensorEditActivity.this, SensorLogActivity.class);
	    		// mSensor is non-null here only because the button is enabled just after a reply
	    		// has been parsed.
	    		bundle.putInt("sensor_id", mSensor.getId());
	    		bundle.putString("sensor_name", mSensor.getName());
	    		bundle.putInt("sensor_battery", mSensor.getBattery());
	    		it.putExtras(bundle);
	    		// Request code 0 is not checked; onActivityResult refetches the sensor for any
	    		// returning result.
	    		startActivityForResult(it, 0);
			}
		});
	}
	
	/**
	 * Dispatches every listener event by msg.what. Only 1559 and 1541 are acted on; session and
	 * channel result codes arrive here too but match no case.
	 */
	public Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("data");
            Glog.E(TAG, "Panic handleMessage what: "+msg.what);
            switch(msg.what){    
               case 1559:{
            	   Glog.D(TAG, "IOTYPE_USER_GETSENSOR_RESP: ");
            	   int i = 0;
            	   // The first 4 bytes are a little-endian result code, with 0 meaning success;
            	   // bytes 00 00 00 00 give 0, and the sensor record starts at offset 4.
            	   int result = Packet.byteArrayToInt_Little(data, i);
            	   i += 4;
            	   
            	   if(result == 0){
            		   Glog.D(TAG, "sensor edit success ");
            		   // A short payload leaves mSensor and the views unchanged. For example, with
            		   // a record size of N, a 1559 payload must be at least N + 4 bytes long.
            		   if(data.length >= MySensor.getObjectSize() + i){
            			   byte[] sensorByte = new byte[MySensor.getObjectSize()];
            			   System.arraycopy(data, i, sensorByte, 0, MySensor.getObjectSize());
            			   i += MySensor.getObjectSize();
            			   // A generic MySensor is built only to read the sensor type;
            			   // MyRoom.getSensorObject then builds the typed object from the same
            			   // bytes.
            			   MySensor sensor = new MySensor(sensorByte);
            			   mSensor = MyRoom.getSensorObject(sensor.getSensorType(), sensorByte);
            			   initView();
            		   }
            		   // A record too short to parse keeps mSensor from an earlier reply; the log
            		   // click needs one.
            		   mLogBtn.setEnabled(mSensor != null);
            	   }else{
            		   Glog.E(TAG, "sensor edit fail ");
            		   // A failed reply disables the log button even if an earlier reply had
            		   // enabled it.
            		   mLogBtn.setEnabled(false);
            	   }
            	}break;
            	   
              	case 1541:{
	   	  	 		Glog.D(TAG, "IOTYPE_USER_SETEDITSENSOR_RESP: ");
	   	  	 		// Result of a 1540 edit request; the outcome is only logged and no view
	   	  	 		// changes.
	   	  	 		int result = Packet.byteArrayToInt_Little(data, 0);
	   	  	 		if(result == 0){
	   	  	 			Glog.D(TAG, "edit sensor success ");
	   	  	 		}else{
	   	  	 			Glog.E(TAG, "edit sensor fail ");
	   	  	 		}
              	}break;	
             		
            }
        }
	};
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Unregistering here and again in onDestroy covers leaving by the back key as well as
		// destruction by the system.
		if(mDevice != null){
			mDevice.unregisterIOTCListener(PanicSensorEditActivity.this);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(mDevice != null){
			mDevice.unregisterIOTCListener(PanicSensorEditActivity.this);
		}
	}
	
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
		// The cast expects the device to report MyCamera instances; the UUID is stored but the
		// handler does not read it.
		bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
		Message msg = handler.obtainMessage();
		// The session result code becomes msg.what, so it shares the handler's switch with IOCtrl
		// message types.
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
		// Stored under "data", the key the handler reads to parse the reply.
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		// The IOCtrl type, such as 1559 or 1541, selects the handler case.
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	private void initView(){
		Glog.D(TAG, "initView mSensor: "+mSensor);
		// Guards a null mSensor, for example when the factory returns no object for the sensor
		// type.
		if(mSensor != null){
			mTitleText.setText(mSensor.getName());	
			updateSensorStatus();
			updateBattery();
		}
		
	}
	
	private void updateBattery(){
		mBatteryText.setText(String.valueOf(mSensor.getBattery()));
		// The same battery number is used as the image level, so a level-list drawable can pick
		// the icon; for example battery 70 sets level 70.
		mBatteryImg.setImageLevel(mSensor.getBattery());
	}
	
	private void updateSensorStatus(){
		String statusText = "";
		// The panic image is used for every status; only the text changes, and an unmatched status
		// leaves the text empty.
		int statusImg = R.drawable.status_panic;
		switch(mSensor.getStatus()){
			case MySensor.STATUS_UNKNOWN:{
				statusText = getText(R.string.unknown).toString();
			}break;
			case MySensor.STATUS_NORMAL:{
				statusText = getText(R.string.normal).toString();
			}break;
			case MySensor.STATUS_TRIGGERED:{
				statusImg = R.drawable.status_panic;
				statusText = getText(R.string.triggered).toString();
			}break;
			case MySensor.STATUS_LOWPOWER:{
				statusText = getText(R.string.low_power).toString();
			}break;
			case MySensor.STATUS_UNAVAILABLE:{
				statusText = getText(R.string.unavailable).toString();
			}break;
		}
		// The intent's status text wins over the text derived from the record.
		if(mSensorStatus != null){
			mStatusText.setText(mSensorStatus);
		}else{
			mStatusText.setText(statusText);
		}
		
		// Replaces the disconnected image set in onCreate.
		mStatusImg.setBackgroundResource(statusImg);
	}
	
	/**
	 * Attaches switch listeners that change the local record; the first two send the whole record
	 * back as request 1540.
	 */
	private void initSwitch(){
		mSirenAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSensor.setIsSirenAlarmOn(isChecked);
				if(mDevice != null){
					// The whole sensor record from getByteData is sent, so every other field goes
					// back with the siren setting.
					mDevice.sendIOCtrl(0, 1540, 
	    				   MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, mSensor.getByteData()));
				}
			}
		});
		
		mPushAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSensor.setIsPushAlarmOn(isChecked);
				if(mDevice != null){
					mDevice.sendIOCtrl(0, 1540, 
	    				   MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, mSensor.getByteData()));
				}
			}
		});
		
		// A CompoundButton keeps a single checked-change listener, so this replaces the one set
		// above; afterwards the siren switch only updates the local record and sends nothing.
		mSirenAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mSensor != null){
					mSensor.setIsSirenAlarmOn(isChecked);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mDevice != null){
			// The log button is disabled until the fresh reply is parsed, as the log click reads
			// mSensor.
			mLogBtn.setEnabled(false);
			// Registers again because the log button's click unregistered this listener before
			// leaving.
			mDevice.registerIOTCListener(PanicSensorEditActivity.this);
			mDevice.sendIOCtrl(0, 1558, 
					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
