/*
 * Shows one sensor's status, battery level and alarm switches, and lets the user change those
 * switches, all through the shared Device connection. onCreate reads the sensor id and an optional
 * status text from the extras, registers this activity as an IOTC listener and sends request 1558.
 * Replies arrive in receiveIOCtrlData, which posts them to handler; handler parses a 1559 reply
 * into mSensor and calls initView, which fills the views and attaches the switch listeners. Each
 * switch change sends the full sensor record with request 1540, and its 1541 reply is only logged.
 * The log button stops listening and opens SensorLogActivity; on return, onActivityResult
 * registers again and asks for the sensor afresh.
 */
package com.tutk.sensorpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.tutk.datatype.sensor.DoorSensor;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;
import tw.com.synerix.ihomesentry.SensorLogActivity;
import tw.com.synerix.ihomesentry.Tools;

/**
 * Implements the listener so that Device callbacks reach this screen; each callback packs its
 * arguments into a Bundle and hands them to handler instead of touching views itself.
 */
public class GeneralSensorEditActivity extends Activity implements IRegisterIOTCListener{
	private String TAG = "GeneralSensorEditActivity";
	private TextView mTitleText;
	private Device mDevice;
	/**
	 * Stays null until the first 1559 reply is parsed; the log button and the switch listeners are
	 * only made usable after that.
	 */
	private MySensor mSensor;
	private int mSensorId;
	private ImageView mBatteryImg, mStatusImg;
	private TextView mBatteryText, mStatusText, mNumberText;
    private Button mLogBtn;
    private Switch mSirenAlarmSwt, mPushAlarmSwt;
    /**
     * Status text supplied by the caller; when it is not null it replaces the text that
     * updateSensorStatus works out from the sensor's status code.
     */
    private String mSensorStatus =  null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			Log.d(TAG,"GeneralSensorEditActivity Create.");
			this.setContentView(R.layout.sensor_edit_general);
			Bundle bundle = this.getIntent().getExtras();
			if(bundle!=null){
				// Bundle.getInt returns 0 when the key is absent, so a missing extra makes the
				// screen request sensor id 0.
				mSensorId = bundle.getInt("sensor_id");
				mSensorStatus = bundle.getString("sensor_status",null);
			}
			
			mDevice = Device.getInstance();
			if(mDevice != null){
				// The listener is registered before the request is sent, so the reply cannot come
				// back while nobody is listening for it.
				mDevice.registerIOTCListener(this);
				// 1558: get sensor request
				mDevice.sendIOCtrl(0, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
			}
			
			mTitleText = (TextView)findViewById(R.id.sensorTitleText);
			mBatteryText = (TextView)findViewById(R.id.bateryText);
			mStatusText = (TextView)findViewById(R.id.sensorStatusText);
			mBatteryImg = (ImageView)findViewById(R.id.batteryImg);
			mStatusImg = (ImageView)findViewById(R.id.sensorStatusImg);
			mNumberText = (TextView)findViewById(R.id.numberText);
			mLogBtn = (Button)findViewById(R.id.logBtn);
            // Kept off until a sensor record arrives, because the click handler reads mSensor's
            // fields without a null check.
            mLogBtn.setEnabled(false);
			
			mSirenAlarmSwt = (Switch)findViewById(R.id.sirenAlarmSwt);
			mPushAlarmSwt = (Switch)findViewById(R.id.sensorAlarmSwt);
			
			mLogBtn.setOnClickListener(
				new Button.OnClickListener() {
					public void onClick(View v) {
						try{	
						    Log.d(TAG, "Sensor ID：" + mSensor.getId() + "\tName:" + mSensor.getName() + "\tBattery:"+ mSensor.getBattery());
						    // Stops listening while the log screen is open; onActivityResult
						    // registers again when control returns here.
						    if(mDevice != null)
						    	mDevice.unregisterIOTCListener(GeneralSensorEditActivity.this);
						    
						    Intent intent = new Intent();
						    Bundle bundle = new Bundle();
						    intent = intent.setClass(GeneralSensorEditActivity.this, SensorLogActivity.class);

		        			bundle.putInt("sensor_id", mSensor.getId());
		        			bundle.putString("sensor_name", mSensor.getName());
		        			bundle.putInt("sensor_type", mSensor.getSensorType());
		        			bundle.putInt("sensor_battery", mSensor.getBattery());
		        			intent.putExtras(bundle);
		        			// Request code 0 is not checked later; onActivityResult refreshes the
		        			// sensor for every result.
		        			startActivityForResult(intent, 0);	
						} catch (Exception e) {
							Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
						}		
					}
				}
			);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try{
			if(mDevice != null){
		        // Turned off again until handler has parsed the fresh record requested below.
		        mLogBtn.setEnabled(false);
				mDevice.registerIOTCListener(this);
				// 1558: get sensor request
				mDevice.sendIOCtrl(0, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDevice != null)
			mDevice.unregisterIOTCListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try{
			if(mDevice != null)
				mDevice.unregisterIOTCListener(this);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}		
	}
	
	private void initView(){		
		// Runs after each parsed 1559 reply. On the first run the switch states are set before
		// initSwitch attaches listeners, so restoring them does not send an edit request.
		Glog.D(TAG, "initView mSensor: " + mSensor);
		try{
			if(mSensor != null){
				mTitleText.setText(mSensor.getName());
				mSirenAlarmSwt.setChecked(mSensor.isSirenAlarmOn());
				mPushAlarmSwt.setChecked(mSensor.isPushAlarmOn());
				
				initSwitch();
				updateSensorStatus();
				updateBattery();
			}
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}		
	}
	
	private void initSwitch(){
		try{
			// This listener reads mSensor without a null check; it is attached only from initView,
			// which runs only after mSensor has been set.
			mPushAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The flag is changed on the local object first, so the byte record sent next
					// already holds the new value; the whole record goes out with request 1540.
					mSensor.setIsPushAlarmOn(isChecked);
					if(mDevice != null)
	        			mDevice.sendIOCtrl(0, 1540, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0,mSensor.getByteData()));
				}
			});
			
			mSirenAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(mSensor != null)
						mSensor.setIsSirenAlarmOn(isChecked);
					if(mSensor != null && mDevice != null)
						mDevice.sendIOCtrl(0, 1540, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0,mSensor.getByteData()));
				}
			});
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}		
	}
	
	private void updateSensorStatus() {
		try{
			String status = "";
			// The PIR icon stays as the default when the sensor type matches none of the cases
			// below.
			int icon = R.drawable.status_pir;
			boolean isDisable = false;
			// Unknown and unavailable statuses use the grey "off" icons. A status value outside
			// these cases leaves the text empty while the normal icon is still chosen.
			switch(mSensor.getStatus()) {
				case MySensor.STATUS_UNKNOWN:
					status = getText(R.string.unknown).toString();
					isDisable = true;
					break;
				case MySensor.STATUS_NORMAL:
					status = getText(R.string.normal).toString();
					break;
				case MySensor.STATUS_TRIGGERED:
					status = getText(R.string.triggered).toString();
					break;
				case MySensor.STATUS_LOWPOWER:
					status = getText(R.string.low_power).toString();
					break;
				case MySensor.STATUS_UNAVAILABLE:
					status = getText(R.string.unavailable).toString();
					isDisable = true;
					break;
			}
			
			if(isDisable){
				switch(mSensor.getSensorType()){
					case MySensor.TYPE_DOOR:
						icon = R.drawable.status_door_off;
						break;
					case MySensor.TYPE_REMOTECTRL:
						icon = R.drawable.status_remote_off;
						break;
					case MySensor.TYPE_PIR: // motion
						icon = R.drawable.status_pir_off;
						break;
					case MySensor.TYPE_VIBRATE: // shock
						icon = R.drawable.status_shock_off;
						break;
					case MySensor.TYPE_LEAK: // water
						icon = R.drawable.status_water_off;
						break;
					case MySensor.TYPE_SMOKE:
						icon = R.drawable.status_smoke_off;
						break;
					case MySensor.TYPE_GAS:
						icon = R.drawable.status_gas_off;
						break;
					case MySensor.TYPE_SIREN:
						icon = R.drawable.status_siren_off;
						break;
					case MySensor.TYPE_PANIC:
						icon = R.drawable.status_panic_off;
						break;
				}
			}else{
				switch(mSensor.getSensorType()){
					case MySensor.TYPE_DOOR:
						// For an active door sensor the open or closed state replaces the status
						// text; the cast works only if the object built for TYPE_DOOR is a
						// DoorSensor.
						DoorSensor sensor = (DoorSensor)mSensor;
						if(sensor.isOpen()) {
							status = getText(R.string.open).toString();
							icon = R.drawable.status_door_open;
						}else{
							status = getText(R.string.close).toString();
							icon = R.drawable.status_door_close;
						}
						break;
					case MySensor.TYPE_REMOTECTRL:
						icon = R.drawable.status_remote_on;
						break;
					case MySensor.TYPE_PIR:
						icon = R.drawable.status_pir;
						break;
					case MySensor.TYPE_VIBRATE:
						icon = R.drawable.status_shock;
						break;
					case MySensor.TYPE_LEAK:
						icon = R.drawable.status_water;
						break;
					case MySensor.TYPE_SMOKE:
						icon = R.drawable.status_smoke;
						break;
					case MySensor.TYPE_GAS:
						icon = R.drawable.status_gas;
						break;
					case MySensor.TYPE_SIREN:
						icon = R.drawable.status_pir_on;
						break;
					case MySensor.TYPE_PANIC:
						icon = R.drawable.status_panic;
						break;
				}
			}
			
			// A siren has no battery, so the battery icon, battery text and number text are hidden
			// for it.
			switch(mSensor.getSensorType()){
				case MySensor.TYPE_SIREN: // siren has no battery
					mBatteryImg.setVisibility(View.GONE);
		        	mBatteryText.setVisibility(View.GONE);
		        	mNumberText.setVisibility(View.GONE);
					break;
			}

			// Text passed in by the caller takes precedence over the computed status; the icon
			// always follows the computed state.
			if(mSensorStatus != null)
				mStatusText.setText(mSensorStatus);
			else
				mStatusText.setText(status);
			mStatusText.setTextColor(Color.BLACK);		
			mStatusImg.setBackgroundResource(icon);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}		
	}
	
	private void updateBattery(){
		try{
			mBatteryText.setText(String.valueOf(mSensor.getBattery()));
			// The battery value also sets the image level, so a level-list drawable can pick its
			// picture from it; for example, 80 sets level 80.
			mBatteryImg.setImageLevel(mSensor.getBattery());
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}		
	}
	
	private int batteryTest = 0;
	/**
	 * The Handler is created during field initialisation, so it uses the activity's main-thread
	 * looper. This keeps all view updates from listener callbacks on that thread.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	try{
	            Bundle bundle = msg.getData();	
	            // Every Bundle built by the receive callbacks carries the device UUID, but this
	            // method does not use it; data is null for session and channel messages.
	            String requestDeviceUUID = bundle.getString("requestDevice");	            
	            byte[] data = bundle.getByteArray("data");
	            int offset = 0;
	            Glog.E(TAG,"Ceneral handleMessage what: "+msg.what);
	
	            switch(msg.what) {
					case 1541:{ // edit sensor response
						Glog.D(TAG,"IOTYPE_USER_SETEDITSENSOR_RESP: ");
						// The reply starts with a 4-byte little-endian result code, where 0 means
						// success; for example, the bytes 00 00 00 00 give 0.
						int result = Packet.byteArrayToInt_Little(data, 0);
						if(result == 0){
							Glog.D(TAG, "edit sensor success ");
						}else{
							Glog.E(TAG, "edit sensor fail ");
						}
					}
					break;
					case 1559:{ // get sensor response
						// The same 4-byte result code comes first; offset then moves to 4, where
						// the sensor record starts.
						int result = Packet.byteArrayToInt_Little(data, offset);
						offset += 4;
						if(result == 0){
							Glog.D(TAG, "sensor edit success ");
							// The reply is parsed only if it holds the result code plus one full
							// sensor record. If a record is S bytes long, data must be at least S
							// + 4 bytes long, and bytes 4 to S + 3 are copied.
							if(data.length >= (4+MySensor.getObjectSize())){
								byte[] sensorByte = new byte[MySensor.getObjectSize()];
								System.arraycopy(data, offset, sensorByte, 0, MySensor.getObjectSize());
								offset += MySensor.getObjectSize();
								// A generic MySensor is built first only to read the sensor type.
								// The same bytes are then turned into the matching typed sensor by
								// MyRoom.getSensorObject.
								MySensor mSensorTemp = new MySensor(sensorByte);
								
								mSensor = MyRoom.getSensorObject(mSensorTemp.getSensorType(), sensorByte);
								initView();
							}
							// On result 0 the log button is enabled once a sensor is known. A record
							// too short to parse leaves mSensor at its previous value, which may
							// still be null.
							mLogBtn.setEnabled(mSensor != null);
						}else{
							Glog.E(TAG, "sensor edit fail ");
						}
					}
					break;
				}
        	
            }catch(Exception e){
            	Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
    		}
        	// Runs after every message, including ones whose what value matches no case here.
        	super.handleMessage(msg);
        }
	};
	
	//IRegisterIOTCListener
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		try{
			Glog.D(TAG,"receiveSessionInfo");
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
			Message msg = handler.obtainMessage();
	        msg.what = resultCode;
	        msg.setData(bundle);
	        handler.sendMessage(msg);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		try{
			Glog.D(TAG,"receiveChannelInfo");
			Bundle bundle = new Bundle();
	        bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
	        bundle.putInt("sessionChannel", avChannel);
	        Message msg = handler.obtainMessage();
	        msg.what = resultCode;
	        msg.setData(bundle);
	        handler.sendMessage(msg);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		try{
			Glog.D(TAG,"receiveIOCtrlData");
			Bundle bundle = new Bundle();
	        bundle.putString("requestDevice", ((MyCamera)camera).getUUID());
	        bundle.putInt("sessionChannel", avChannel);
	        bundle.putByteArray("data", data);
	        Message msg = handler.obtainMessage();
	        msg.what = avIOCtrlMsgType;
	        msg.setData(bundle);
	        handler.sendMessage(msg);
		} catch (Exception e) {
			Tools.ExceptionMsgPrintOut(e, new Object(){}.getClass());
		}
	}
	
	/**
	 * Like the other frame callbacks, this is left empty because this screen shows no video.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		
	}
}
