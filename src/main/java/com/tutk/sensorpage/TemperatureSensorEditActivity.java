/*
 * Shows and edits the alarm settings of one temperature sensor, which it fetches over the shared
 * Device connection. onCreate reads the sensor id and mode from the intent extras, registers this
 * activity as the connection listener and sends the request. The listener callbacks repack each
 * reply into a Message for the main-thread Handler, whose 1559 case parses the sensor record and
 * then builds the view. Seek bar and switch changes are written straight into mSensor, and nothing
 * leaves the screen until back is pressed: sensor mode sends the record to the device, and scene
 * mode returns the bounds and alarm bits as the activity result. The listener is unregistered
 * whenever the screen is left (log screen, back, destroy) and registered again when the log screen
 * returns.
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
import android.widget.RelativeLayout;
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
import com.tutk.datatype.sensor.TemperatureSensor;
import com.tutk.widget.CircularSeekBar;

import java.math.BigDecimal;
import java.text.NumberFormat;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;
import tw.com.synerix.ihomesentry.SensorLogActivity;

public class TemperatureSensorEditActivity extends Activity implements IRegisterIOTCListener{
	private String TAG = "TemperatureSensorEditActivity";
    
    private TextView mTitleText, mNameText, mBatteryText, mHighTempText, mLowTempText;
    private CircularSeekBar mCircularSeekBar;
    private Switch mSirenAlarmSwt, mHighTempSwt, mLowTempSwt;
    private ImageView mBatteryImg;
    private Button mLogBtn;
    
    private TemperatureSensor mSensor;
    private Device mDevice;
    /**
     * mSensorId comes from the "sensor_id" extra and is used in the get request and to tell a real
     * record from the placeholder in onBackPressed; it stays 0 when no extras were passed.
     */
    private int mSensorId, mSensorIndex;

    private String mSceneName;
    private RelativeLayout mNameLayout, mFunctionLayout;
    /**
     * With no extras the mode stays 0, so the screen behaves as START_FROM_SCENE.
     */
    private int mMode = 0;
    public static final int START_FROM_SCENE = 0;
    public static final int START_FROM_SENSOR = 1;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_edit_temperature);
        
        mNameLayout = (RelativeLayout)findViewById(R.id.nameBarLayout);
        mFunctionLayout = (RelativeLayout)findViewById(R.id.functionBarLayout);
        
        mTitleText = (TextView)findViewById(R.id.sensorTitleText);
        mNameText = (TextView)findViewById(R.id.nameText);
        mBatteryText = (TextView)findViewById(R.id.bateryText);
        mHighTempText = (TextView)findViewById(R.id.highTempText);
        mLowTempText = (TextView)findViewById(R.id.lowTempText);
        mCircularSeekBar = (CircularSeekBar)findViewById(R.id.circularSeekBar);
        mSirenAlarmSwt = (Switch)findViewById(R.id.sirenAlarmSwt);
        mHighTempSwt = (Switch)findViewById(R.id.highTempSwt);
        mLowTempSwt = (Switch)findViewById(R.id.lowTempSwt);
        mBatteryImg = (ImageView)findViewById(R.id.batteryImg);
        mLogBtn = (Button)findViewById(R.id.logBtn);
        // Kept disabled until the get reply has built mSensor, because the click handler reads
        // mSensor without a null check.
        mLogBtn.setEnabled(false);
        
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            mSensorId = bundle.getInt("sensor_id");
            mMode = bundle.getInt("mode");
            mSceneName = bundle.getString("scene_name");
        }
        
        mDevice = Device.getInstance();
        if(mDevice != null) {
            // Registering before sending the request makes sure the reply is routed to this
            // activity's callbacks.
            mDevice.registerIOTCListener(this);
            // get sensor data
            mDevice.sendIOCtrl(0, 1558,
                    MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
        }
        
        // Scene Mode
        if(mMode == START_FROM_SCENE){
            // Scene mode shows the name bar and hides the function bar, and sensor mode does the
            // reverse; any other mode value leaves both as the layout sets them.
            mNameLayout.setVisibility(View.VISIBLE);
            mFunctionLayout.setVisibility(View.INVISIBLE);
            
        }else if(mMode == START_FROM_SENSOR){
            mNameLayout.setVisibility(View.INVISIBLE);
            mFunctionLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The sensor is asked for again only if none came: a fetched one holds the user's unsent
        // edits.
        if(mDevice != null){
            // The log button unregisters this listener before opening the log screen, so it is
            // restored here on return.
            mDevice.registerIOTCListener(this);
            if(mSensor == null)
                mDevice.sendIOCtrl(0, 1558,
                        MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, mSensorId));
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mDevice != null)
            mDevice.unregisterIOTCListener(this);
    }
    
    public void onBackPressed() {
        if (mDevice != null) {
            mDevice.unregisterIOTCListener(this);
            
            // sensor data may not have arrived yet, or only the placeholder for a short reply
            if (mSensor != null && mSensor.getId() == mSensorId) {
                if(mMode == START_FROM_SENSOR){
                    // Sends the whole edited record, which holds every change made with the seek
                    // bar and the switches.
                    mDevice.sendIOCtrl(
                            0,
                            1540,
                            MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0,
                                    mSensor.getByteData()));
                    
                }else{
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The caller gets back only the two bounds and the alarm bits, not the siren
                    // setting or any other field.
                    bundle.putFloat("temp_high_bound", mSensor.getHighBound());
                    bundle.putFloat("temp_low_bound", mSensor.getLowBound());
                    bundle.putInt("temp_alarm_type", mSensor.getAlarmType());
                    intent.putExtras(bundle);
                    this.setResult(RESULT_OK, intent);
                }
            }
        }
        finish();
        
        super.onBackPressed();
    }
    
    private void initView(){
        Glog.D(TAG, "initView mSensor: "+mSensor);
        if(mSensor != null){
            /* Init Event Caption */
            if(mMode == START_FROM_SCENE){
                // The title is the scene name in scene mode and the sensor's own name in sensor
                // mode.
                mTitleText.setText(mSceneName);
                
            }else if(mMode == START_FROM_SENSOR){
                mTitleText.setText(mSensor.getName());
            }
            
            mHighTempText.setText(String.valueOf(mSensor.getHighBound())+"\u2103");
            mLowTempText.setText(String.valueOf(mSensor.getLowBound())+"\u2103");
            
            // The seek bar counts tenths of a degree from -40, so -40.0 maps to 0. A high bound of
            // 30.0 gives (30 + 40) * 10 = 700, and a current 21.5 gives 615. The int cast
            // truncates, so anything below a tenth is dropped.
            mCircularSeekBar.setProgress((int) ((mSensor.getHighBound()-(-40f))*10));
            mCircularSeekBar.setStartProgress((int) ((mSensor.getLowBound()-(-40f))*10));
            mCircularSeekBar.setTrianglePointerProgress((int) ((mSensor.getCurrTemperature()-(-40f))*10));
            
            // Bit 0 of the alarm type is the high-temperature alarm and bit 1 is the low one;
            // setPushAlarmMode writes them back the same way.
            int highTempBit = mSensor.getAlarmType()&0b0001;
            int lowTempBit = mSensor.getAlarmType()&0b0010;
            
            mSirenAlarmSwt.setChecked(mSensor.isSirenAlarmOn());
            mHighTempSwt.setChecked(highTempBit!=0);
            mLowTempSwt.setChecked(lowTempBit!=0);
            
            // The listeners are attached only after the switches and seek bar have been preset, so
            // presetting them neither fires setPushAlarmMode nor overwrites the bounds.
            initProgressListener();
            initSwitch();
            initLogBtn();
            updateBattery();
        }
    }
    
    private void initProgressListener(){
        // The start point edits the low bound and the end point the high bound, as the two
        // ProgressChanged handlers show.
        mCircularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onStartPointStopTrackingTouch(CircularSeekBar seekBar) {
                // On release both pointers are shown again and the resting colors are restored,
                // which undoes what start-tracking changed.
                mCircularSeekBar.Visibility_start_point(true);
                mCircularSeekBar.Visibility_end_point(true);

                mCircularSeekBar.setCircleProgressColor(0xFF8FC31F);
                mCircularSeekBar.setPointerColor(0xFFF15A24);
                mCircularSeekBar.setStartPointerColor(0xFF29ABE2);
            }
            
            @Override
            public void onStartPointStartTrackingTouch(CircularSeekBar seekBar) {
                // While the low pointer is dragged, the high pointer is hidden and the dragged
                // pointer is recolored.
                mCircularSeekBar.setCircleProgressColor(0xFF29ABE2);
                mCircularSeekBar.Visibility_end_point(false);

                mCircularSeekBar.setStartPointerColor(0xFFFFFFFF);
            }
            
            @Override
            public void onStartPointProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser){
                // The fromUser guard keeps the programmatic setProgress calls in initView from
                // rewriting the bounds.
                if(fromUser){
                    // NumberFormat follows the default locale, so the text may show a comma as
                    // decimal separator; the stored value is unaffected.
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(1);
                    // Inverse of the mapping in initView: progress 655 shows as 25.5, with the
                    // degree sign after it.
                    mLowTempText.setText(nf.format((progress/10f)-40f)+"\u2103");
                    
                    // BigDecimal takes the float's exact binary value, and setScale(1, HALF_UP)
                    // rounds it to one decimal. Progress 123 gives 12.3 - 40 = -27.7, which is
                    // slightly off as a float and is stored rounded to -27.7.
                    BigDecimal bd = new BigDecimal((progress/10f)+(-40f));
                    mSensor.setLowBound(bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                }
            }
            
            @Override
            public void onEndPointStopTrackingTouch(CircularSeekBar seekBar) {
                mCircularSeekBar.Visibility_start_point(true);
                mCircularSeekBar.Visibility_end_point(true);

                mCircularSeekBar.setCircleProgressColor(0xFF8FC31F);
                mCircularSeekBar.setPointerColor(0xFFF15A24);
                mCircularSeekBar.setStartPointerColor(0xFF29ABE2);
            }
            
            @Override
            public void onEndPointStartTrackingTouch(CircularSeekBar seekBar) {
                mCircularSeekBar.setCircleProgressColor(0xFFF15A24);
                mCircularSeekBar.Visibility_start_point(false);

                mCircularSeekBar.setPointerColor(0xFFFFFFFF);
            }
            
            @Override
            public void onEndPointProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser){
                if(fromUser){
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(1);
                    // Same mapping and rounding as the low bound, applied to the high bound.
                    mHighTempText.setText(nf.format((progress/10f)-40f)+"\u2103");
                    
                    BigDecimal bd = new BigDecimal((progress/10f)+(-40f));
                    mSensor.setHighBound(bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                }
            }
        });
    }
    
    private void initSwitch(){
        mHighTempSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
                // Each switch rebuilds the whole mask from the state of both switches instead of
                // toggling a single bit.
                setPushAlarmMode();
            }
        });
        mLowTempSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                setPushAlarmMode();
            }
        });
        
        mSirenAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mSensor != null){
                    mSensor.setIsSirenAlarmOn(isChecked);
                }
            }
        });
    }
    
    private void initLogBtn(){
        mLogBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mDevice != null) {
                    // Replies that come in while the log screen is open do not reach this
                    // activity; onActivityResult registers it again.
                    mDevice.unregisterIOTCListener(TemperatureSensorEditActivity.this);
                }
                Intent intent;
                intent = new Intent();
                Bundle localBundle = new Bundle();

                intent = intent.setClass(TemperatureSensorEditActivity.this, SensorLogActivity.class);

                localBundle.putInt("sensor_id", mSensor.getId());
                localBundle.putString("sensor_name", mSensor.getName());
                localBundle.putInt("sensor_battery", mSensor.getBattery());
                intent.putExtras(localBundle);
                
                // Request code 0; onActivityResult does not check the code, so any return
                // re-registers the listener.
                startActivityForResult(intent, 0);
            }
        });
    }
    
    private void updateBattery(){
        mBatteryText.setText(String.valueOf(mSensor.getBattery()));
        // The same battery value is used as text and as image level, so the drawable's level
        // ranges pick the icon.
        mBatteryImg.setImageLevel(mSensor.getBattery());
    }
    
    private void setPushAlarmMode(){
        int highTempBit = mHighTempSwt.isChecked() ? 0b0001:0;
        int lowTempBit = mLowTempSwt.isChecked() ? 0b0010:0;
        
        // Both switches checked gives 1 | 2 = 3, only low gives 2, and none gives 0, which turns
        // both alarms off. The whole alarm type is replaced, so any other bits the device had set
        // are dropped.
        int alarmType = highTempBit|lowTempBit; 

        mSensor.setAlarmType(alarmType);
    }
    
    /**
     * Created while the activity is constructed, so handleMessage runs on the main thread and may
     * touch views; the listener callbacks only repack data and post it here.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String requestDevice = bundle.getString("requestDevice");
            byte[] data;
            data = bundle.getByteArray("data");
            
            Glog.E(TAG, "Temp handleMessage what: " + msg.what);
            
            int pos = 0;
            
            switch(msg.what) {
                case 1541 :
                    Glog.D(TAG, "IOTYPE_USER_SETEDITSENSOR_RESP: ");
                    // A reply payload starts with a 4-byte little-endian result code, where 0
                    // means success.
                    int result = Packet.byteArrayToInt_Little(data, pos);
                    pos+=4;
                    
                    if(result == 0) {
                        Glog.D(TAG, "edit sensor success ");
                        
                    } else {
                        Glog.E(TAG, "edit sensor fail ");
                    }
                    break;
                case 1559:
                    Glog.D(TAG, "IOTYPE_USER_GETSENSOR_RESP: ");
                    
                    result = Packet.byteArrayToInt_Little(data, pos);
                    pos+=4;
                    
                    if(result == 0) {
                        Glog.D(TAG, "sensor edit success ");
                        
                        // The reply must hold the result int plus a full sensor record: if
                        // getObjectSize() is N, it needs at least N + 4 bytes, and anything
                        // shorter gets the placeholder below.
                        if(data.length >= MySensor.getObjectSize()+4){
                            byte[] bytDate = new byte[MySensor.getObjectSize()];
                            System.arraycopy(data, pos, bytDate, 0, MySensor.getObjectSize());
                            pos+=MySensor.getObjectSize();
                            
                            // The bytes are first read as a generic MySensor only to get the type;
                            // MyRoom.getSensorObject then builds the typed object from the same
                            // bytes, and the cast assumes the type is a temperature sensor.
                            MySensor tempSensor = new MySensor(bytDate);
                            
                            mSensor = (TemperatureSensor) MyRoom.getSensorObject(tempSensor.getSensorType(), bytDate);
                            
                        }else{
                            // Placeholder used when the record is truncated, so the screen still
                            // opens and the log action has a sensor to work with; back neither
                            // sends nor returns it, as its id is not the page's sensor.
                            mSensor = new TemperatureSensor();
                            mSensor.setName("Unknown");
                            mSensor.setStatus(MySensor.STATUS_UNKNOWN);
                            mSensor.setBattery(70);
                        }
                        // initView runs for both a parsed record and the placeholder, and only
                        // then is the log button enabled.
                        initView();
                        mLogBtn.setEnabled(true);
                    } else {
                        Glog.E(TAG, "sensor edit fail ");
                    }
                    
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
            int onlineNm, int frameCount, int incompleteFrameCount) {
        
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Glog.D(TAG, "receiveSessionInfo");
        
        Bundle bd = new Bundle();
        // The cast assumes every camera reporting here is a MyCamera. resultCode becomes msg.what
        // with no data attached, and the handler's switch acts only on the two reply types it
        // lists.
        bd.putString("requestDevice", ((MyCamera) camera).getUUID());
   
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);
        
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        Glog.D(TAG, "receiveChannelInfo");
        
        Bundle bd = new Bundle();
        bd.putString("requestDevice", ((MyCamera) camera).getUUID());
        bd.putInt("sessionChannel", sessionChannel);
        
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);
    
    }
    
    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel,
            int avIOCtrlMsgType, byte[] data) {
        Glog.D(TAG, "receiveIOCtrlData");
        
        Bundle bd = new Bundle();
        bd.putString("requestDevice", ((MyCamera) camera).getUUID());
        bd.putInt("sessionChannel", sessionChannel);
        // The raw payload is passed on unparsed; the handler reads it later on the main thread.
        bd.putByteArray("data", data);
   
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bd);
        handler.sendMessage(msg);
        
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {}

}
