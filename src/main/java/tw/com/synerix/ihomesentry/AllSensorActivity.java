/*
 * Lists the hub's sensors and lets the user view, rename, delete or group them into rooms and
 * scenes, switching its buttons, row widgets and list contents by a mode number that the caller
 * sets through the static fields before starting it. Requests go to the device with sendIOCtrl,
 * and replies arrive through receiveIOCtrlData on a callback thread, which posts them to the
 * main-thread handler keyed by message type. The handler parses the replies into the shared
 * DataSession singleton, and refreshSensorList rebuilds mSensorList from that session for the
 * adapter. Leaving usually goes through finishActivity, which opens SecurityCenterActivity, and
 * the IOTC listener is unregistered on exit paths and in onDestroy.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.MyScene;
import com.tutk.datatype.MySensor;
import com.tutk.datatype.sensor.TemperatureSensor;
import com.tutk.sensorpage.GeneralSensorEditActivity;
import com.tutk.sensorpage.PanicSensorEditActivity;
import com.tutk.sensorpage.PlugSensorEditActivity;
import com.tutk.sensorpage.RemoteSensorEditActivity;
import com.tutk.sensorpage.SirenSensorEditActivity;
import com.tutk.sensorpage.TemperatureSensorEditActivity;
import com.tutk.widget.dialog.MyDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AllSensorActivity extends Activity implements IRegisterIOTCListener 
{
	
	/**
	 * Log tag; several log calls below pass the literal "TAG" string instead of this constant.
	 */
	private static final String TAG = "AllSensorActivity";	
	/**
	 * The list shows mSensorList through mAdapter, so every change to that list must be followed
	 * by notifyDataSetChanged on the main thread.
	 */
	private ListView mListView;
	private LinearLayout mLoadingLayout;
	/**
	 * Overlay shown while the rename requests of MODE_EDITSENSOR are awaited; it is hidden again
	 * by the poll result or by the -2 and -3 handler cases.
	 */
	private LinearLayout mSavingLayout;
	private TextView mTitle;
	/**
	 * Its icon, visibility and meaning change with mCurrentMode in initView, and its click is
	 * routed to onTopRightBtnClick.
	 */
	private Button mTopRightBtn;
	private Button mBottomBtn;
	private AllSensorAdapter mAdapter;
	private Device mDevice;
	private Activity mActivity = null;
	/**
	 * Backing list of the adapter, rebuilt from the DataSession sensor map by refreshSensorList
	 * and edited in place by the delete and selection handlers.
	 */
	private List<MySensor> mSensorList = new ArrayList<MySensor>();
	/**
	 * Static so that the static getModeName can read it; it is copied from all_sensor_mode in
	 * onCreate and then changed by the button handlers as the screen moves between modes.
	 */
	private static int mCurrentMode = 0;	
	private boolean mIsNewRoom;
	/**
	 * Room sent in the most recent edit-room request, kept after the request is sent.
	 */
	private MyRoom mEditedRoom;
	
	
	/**
	 * Mode numbers chosen by the caller through all_sensor_mode; initView, refreshSensorList,
	 * getView and the two button handlers each branch on them.
	 */
	public static final int MODE_NORMALROOM = 0;
	public static final int MODE_EDITROOM = 1;
	public static final int MODE_ADDTOROOM = 2;
	public static final int MODE_NORMALSCENE = 3;
	public static final int MODE_EDITSCENE = 4;
	public static final int MODE_ADDTOSCENE = 5;
	public static final int MODE_ADDSENSOR = 6;
	public static final int MODE_EDITSENSOR = 7;
	
	/**
	 * Set by the launching code before the activity starts; onCreate copies these three values
	 * into the instance and static fields, so later changes to them do not affect a running
	 * screen.
	 */
	public static int all_sensor_mode = MODE_NORMALROOM; 
	public static boolean is_new_room = false;
	public static boolean is_new_scene = false;
	private static boolean mIsNewScene;
	/**
	 * When false, scene-list replies of type 1561 are ignored; popNameDialog clears it before
	 * sending the add-scene request.
	 */
	public boolean RCV_GETSCENELST_RESP_TO_REFRESH = false;
	/**
	 * Position in mSensorList of the sensor opened by intentToSensorEditPage, used by
	 * onActivityResult to write the temperature settings back to the same entry.
	 */
	private int mSensorIndex = 0;
	private boolean mIsDeleteRefresh = false;
	/**
	 * Holds the payload of the most recent sensor edit reply (1541). The rename polling thread
	 * reads it to find the edit result.
	 */
	private volatile byte[] receiveData;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the first use throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_sensor_list);
        try {
        	
	        mActivity = this;	
			// Registering here makes this activity receive the device callbacks, which are
			// forwarded to the handler below.
			mDevice = Device.getInstance();
			if (mDevice != null)
				mDevice.registerIOTCListener(this);
			
			this.getIntent().getExtras();
			// Copy the launch settings before initView and the adapter read them.
			mCurrentMode = all_sensor_mode;
			mIsNewRoom = is_new_room;
			mIsNewScene = is_new_scene;
			
			mLoadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
			mSavingLayout = (LinearLayout) findViewById(R.id.savingingLayout);
			mTitle = (TextView) findViewById(R.id.titleText);
			mListView = (ListView) findViewById(R.id.sensorList);	
			mTopRightBtn = (Button) findViewById(R.id.topRightBtn);
			mBottomBtn = (Button) findViewById(R.id.bottomBtn);
			// The adapter reads mSensorList directly, which is still empty here; rows appear once
			// a sensor reply triggers refreshSensorList.
			mAdapter = new AllSensorAdapter(this);
			mListView.setAdapter(mAdapter);		
			
			initView();
			// A new scene needs a name first; the dialog's OK sends the add-scene request and its
			// Cancel leaves the screen.
			if (mIsNewScene && mCurrentMode != MODE_NORMALROOM)
				popNameDialog();
			// The progress dialog stays up until the 1537 reply has been parsed and the handler
			// dismisses it.
			ProgressDialogUtil.popupProgressDialog(this, getString(R.string.loading), true);
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}		
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	// Returning with no result intent, such as after Back, changes nothing.
    	if (data != null) {
    		try {
    			Bundle bundle = data.getExtras();
    			switch(requestCode){
    			// Request code 1 comes from the temperature edit pages; the entry at mSensorIndex
    			// must be a TemperatureSensor or the cast throws and the exception is only logged.
    			case 1:
    				MySensor sensor = mSensorList.get(mSensorIndex);
    				TemperatureSensor tempSensor = (TemperatureSensor)sensor;
    				tempSensor.setHighBound(bundle.getFloat("temp_high_bound"));
    				tempSensor.setLowBound(bundle.getFloat("temp_low_bound"));
    				tempSensor.setAlarmType(bundle.getInt("temp_alarm_type"));
    				// Writes the updated sensor back to the same slot; the list keeps its order.
    				mSensorList.set(mSensorIndex, tempSensor);    				
    		    	break;
    			}
    		}catch (Exception e){	 
    			Log.d(TAG, e.toString());
    		}		
    	}
    }
    
    @Override
    protected void onResume() {

    	super.onResume();
        try {
        	if (mCurrentMode != MODE_ADDTOROOM || mCurrentMode != MODE_ADDTOROOM) {
		        updateSceneState();
	        }
	        // Every resume asks the device for the room and sensor list again, so edits made on
	        // other screens show up; the buttons stay disabled until the 1537 reply re-enables
	        // them.
	        updateSensorList();
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}	
    }
    
    @Override
    protected void onRestart() {
    	
    	super.onRestart();
    	try {
    		// Rebuilds the buttons for the current mode, because the mode may have changed while
    		// the screen was stopped.
    		initView();
    		// Registers the IOTC listener again off the main thread, since the exit paths that
    		// open other pages unregister it.
    		new Thread(new Runnable() {
				public void run() {
					try {
						if (mDevice != null)
							mDevice.registerIOTCListener(AllSensorActivity.this);
			        	Thread.sleep(3000);
			        	
					} catch (Exception e) {
						Log.d(TAG, e.toString());
					}		
				}
			}).start(); 
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
    }
    
    private void initView() {

    	try {
	    	// Both buttons are reset to visible first so that a mode that hides one does not leave
	    	// it hidden after switching to another mode.
	    	mTopRightBtn.setVisibility(Button.VISIBLE);    	
	    	mBottomBtn.setVisibility(Button.VISIBLE);
	    	
	    	
	    	switch (mCurrentMode){
	    	case MODE_NORMALROOM:    		
	    		mTopRightBtn.setBackground(getResources().getDrawable( R.drawable.btn_top_edit ));
	    		mBottomBtn.setBackground(getResources().getDrawable( R.drawable.btn_bottom_add ));
	    		break;
	    	case MODE_ADDTOROOM:	    		
	    		mTitle.setText(getString(R.string.sensors_name));
	    		mTopRightBtn.setBackground(getResources().getDrawable( R.drawable.btn_top_add ));
	    		mTopRightBtn.setVisibility(Button.GONE);
	    		mBottomBtn.setBackground(getResources().getDrawable( R.drawable.btn_bottom_ok ));
	    		break;
	    	case MODE_EDITROOM:	    		
                mTopRightBtn.setBackground(getResources().getDrawable( R.drawable.btn_top_ok ));
	    		mBottomBtn.setBackground(getResources().getDrawable( R.drawable.btn_bottom_delete ));
	    		break;
	    	case MODE_NORMALSCENE:    		
	    		
	    		// In scene mode the title shows the name of the scene being set up, when
	    		// DataSession has one.
	    		MyScene sceneNormal = getSettingScene();	
	        	if (sceneNormal != null) {
	        		if (sceneNormal.getName() != null)
	        			mTitle.setText(""+sceneNormal.getName());
	        	}
	        	
	        	mTopRightBtn.setVisibility(Button.GONE);
	    		mBottomBtn.setBackground(getResources().getDrawable( R.drawable.btn_bottom_ok ));
	    		break;
	    	case MODE_EDITSCENE:    		
	    		mTopRightBtn.setBackground(getResources().getDrawable( R.drawable.btn_top_ok ));
	    		mBottomBtn.setBackground(getResources().getDrawable( R.drawable.btn_bottom_delete ));
	    		// Entering scene edit clears every selection so that no sensor is marked for
	    		// deletion in advance.
	    		for (int i = 0; i < mSensorList.size(); i++ )
	    		{
	    			mSensorList.get(i).setIsSelected(false);
	    		}
	    		break;
	    	case MODE_ADDTOSCENE:    		
	    		mTopRightBtn.setVisibility(Button.INVISIBLE);
	    		mBottomBtn.setBackground(getResources().getDrawable( R.drawable.btn_bottom_ok ));
	    		break;
	    	case MODE_ADDSENSOR:	    		
	    		mTitle.setText(getString(R.string.sensors_name));
	    		mTopRightBtn.setBackground(getResources().getDrawable( R.drawable.btn_top_edit ));
	    		mBottomBtn.setBackground(getResources().getDrawable( R.drawable.btn_bottom_add ));
	    		break;
	    	case MODE_EDITSENSOR:	    		
	    		mTopRightBtn.setBackground(getResources().getDrawable( R.drawable.btn_top_ok ));
	    		mBottomBtn.setBackground(getResources().getDrawable( R.drawable.btn_bottom_delete ));
	    		break;
	    	}
	    	
	
	    	// Listeners are set again on each call, replacing the previous ones, so the current
	    	// mode is read when the click happens.
	    	mTopRightBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					onTopRightBtnClick();
				}  
			});	
	    	
	    	mBottomBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					onBottomBtnClick();
				}  
			});	
	        
	        // Rows read mCurrentMode in getView, so the list is redrawn to show the widgets of the
	        // new mode.
	        mAdapter.notifyDataSetChanged();
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}   
    }
        
    /*************************************
	 *			command requests   		*
	 *************************************/
    private void updateSensorList() {
    	
    	try {
	    	if (mDevice != null) {			
				// Requests the room list with sensors; the handler's 1537 case parses the reply
				// and refills the list.
				mDevice.sendIOCtrl(0, 1536, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRoomLstReq.parseContent(0));
				// Buttons are disabled while the reply is pending so that mode changes do not run
				// on stale data; the 1537 and -1 handler cases re-enable them.
				mTopRightBtn.setEnabled(false);
				mBottomBtn.setEnabled(false);
			}
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
    }
    
    private void updateSceneState() {
    	
    	try {
	    	// A scene id of -1 means no scene is being set up, so nothing is requested.
	    	if ( mDevice != null && DataSession.getInstance().getSettingCurrSceneId() != -1 ) {
	    		int currSceneId = DataSession.getInstance().getSettingCurrSceneId();
	    		// The reply of type 1565 replaces the setting scene's sensors in DataSession.
	    		mDevice.sendIOCtrl(0, 1564, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSceneReq.parseContent(0, currSceneId));
			}
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
    }
    
    /*************************************
  	 *			 logic					 *
  	 *************************************/
	private void refreshSensorList() {
		
		try {
			// The list is always rebuilt from scratch, so entries removed from the session map
			// disappear here too.
			mSensorList.clear();
			Map<Integer, MySensor> sensorMap = DataSession.getInstance().getSensorMap();
			// Sensor management shows every sensor in the map except panic sensors.
			if (mCurrentMode == MODE_ADDSENSOR || mCurrentMode == MODE_EDITSENSOR) {
				for (MySensor sensor : sensorMap.values()) {       	
		        	if (sensor != null && sensor.getSensorType() != MySensor.TYPE_PANIC)
		        		mSensorList.add(sensor);
		        }
			}
			else if (mCurrentMode == MODE_NORMALROOM || mCurrentMode == MODE_EDITROOM || mCurrentMode == MODE_ADDTOROOM) {
	
				// For room modes, sensors already in the current room are left out so they cannot
				// be added twice; a new room or no current room shows every non-panic sensor.
				MyRoom currRoom = DataSession.getInstance().getCurrRoom();
	
				for (MySensor sensor : sensorMap.values()) {  
		        	if (mIsNewRoom || currRoom == null) {
		        		if (sensor != null && sensor.getSensorType() != MySensor.TYPE_PANIC)
		    				mSensorList.add(sensor);
		        	}
		        	else {
		        		// Linear search of the room's id list; for example, if the room holds ids
		        		// 2 and 5 and the map holds 1, 2, 5 and 7, this leaves 1 and 7 in the
		        		// list.
		        		boolean isExist = false;
		            	List<Integer> existSensors = currRoom.getSensorIdList();
		            	for (int i = 0; i < currRoom.getSensorCount(); i++) {
		            		if (sensor.getId() == existSensors.get(i)) {
		            			isExist = true;
		            		}
		            	}
		            	if (!isExist && sensor != null && sensor.getSensorType() != MySensor.TYPE_PANIC)        			
		            		mSensorList.add(sensor);
		        	}
		        }        	
			}
			else if (mCurrentMode == MODE_NORMALSCENE  || mCurrentMode == MODE_EDITSCENE)  {
				
				// An existing scene shows its own sensor list; a new scene, or scene edit mode,
				// falls through to the whole map below.
				if (mCurrentMode == MODE_NORMALSCENE && !mIsNewScene) {  		
					MyScene currScene = getSettingScene();	
			    	if (currScene != null) {
			    		List<MySensor> sensors = currScene.getSensorList();
			    		for (MySensor sensor : sensors) {  
				        	if (sensor != null && sensor.getSensorType() != MySensor.TYPE_PANIC)
				        		mSensorList.add(sensor);
			    		}
			    	}
			    	if (currScene != null)
				    	Log.d("TAG", "Get Current id : " + currScene.getId() + "\tSensor count : " + currScene.getSensorList() + "\tmIsNewScene : "   + mIsNewScene);
 				} else {
		            // This branch copies every sensor in the map, panic sensors included, unlike
		            // the other modes.
		            for (Map.Entry<Integer, MySensor> m : sensorMap.entrySet()) {
		            	MySensor newSensor = m.getValue();
		            	mSensorList.add(newSensor);
		            	Log.d(TAG, "new Sensor 1 id : "+ newSensor.getId() + "\tname : " + newSensor.getName() + "\t Affect : " + newSensor.isSceneAffect());
		        	}
 				}
			} else if (mCurrentMode == MODE_ADDTOSCENE)  {
			 	
			 	// Both branches add every non-panic sensor from the map; the null check on each
			 	// sensor is done just when there is no setting scene.
			 	MyScene currScene = getSettingScene();	
		    	if (currScene == null) {
		    		Iterator<Map.Entry<Integer, MySensor>> it = sensorMap.entrySet().iterator();
		    		while (it.hasNext()) {
		    	    	MySensor sensor = it.next().getValue(); 
		    	        if (sensor != null && sensor.getSensorType() != MySensor.TYPE_PANIC)      
		    	        	mSensorList.add(sensor);	   	        	
		    	    }	    		
		    	} else {
		    		for (MySensor sensor : sensorMap.values()) { 
			        	if (sensor.getSensorType() != MySensor.TYPE_PANIC)
			        		mSensorList.add(sensor);
			        }
		    	}
			    if (currScene != null)
				    Log.d("TAG", "Add to currScene id : " + currScene.getId() + "\tSensor count : " + currScene.getSensorList() + "\tmIsNewScene : "   + mIsNewScene);
			}
			
			mAdapter.notifyDataSetChanged();
			// The list now matches the map, so no deletion refresh is pending.
			mIsDeleteRefresh = false;
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
    }
    
    /**
     * Returns the name of the static mode for logging, or an empty string for a number outside the
     * eight modes.
     */
    public static String getModeName() {
    	String currMode = "";
    	try {
	    	switch (mCurrentMode){
	    	case MODE_NORMALROOM:
	    		currMode = "NORMALROOM";
	    		break;
	    	case MODE_EDITROOM:
                currMode = "EDITROOM";
	    		break;
	    	case MODE_ADDTOROOM:
	    		currMode = "ADDTOROOM";
	    		break;
	    	case MODE_NORMALSCENE:
	    		currMode = "NORMALSCENE" ;
	    		break;
	    	case MODE_EDITSCENE:
	    		currMode = "EDITSCENE";
	    		break;
	    	case MODE_ADDTOSCENE:
	    		currMode = "ADDTOSCENE";
	    		break;
	    	case MODE_ADDSENSOR:
	    		currMode = "ADDSENSOR";
	    		break;
	    	case MODE_EDITSENSOR:
	    		currMode = "EDITSENSOR";
	    		break;
	    	}
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
    	return currMode;
    }
    
    /*************************************
	 *		listview adapter			 *
     *************************************/
	private class AllSensorAdapter extends BaseAdapter {
	
		private LayoutInflater mInflater;
	
	    /**
	     * The inflater is kept for getView, which inflates a new row for every call.
	     */
	    public AllSensorAdapter(Context context) {
	    	
	        mInflater = LayoutInflater.from(context);
	    }
	   
	    public int getCount() {
	    	
	        return mSensorList.size();
	    }
	
	    public Object getItem(int position) {
	    	
	        return mSensorList.get(position);
	    }
	
	    /**
	     * Uses the position as the id; the adapter does not declare stable ids, so ids change when
	     * rows are removed.
	     */
	    public long getItemId(int position) {
	        return position;
	    }
	
	    /**
	     * Builds each row from scratch, ignoring convertView, so listeners and widget state from a
	     * previous row are never carried over; the holder is stored as the tag but not reused.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {      
	    	
	    	final MySensor sensor = (MySensor)getItem(position);   
	    	
	    	try {
		        convertView = mInflater.inflate(R.layout.sensor_listview_item, null); 	
		        final ViewHolder holder = new ViewHolder();
		        holder.listbk = (LinearLayout)convertView.findViewById(R.id.listbkLayout);
		        holder.touchbk = (LinearLayout)convertView.findViewById(R.id.touchLayout);
		        holder.icon = (ImageView)convertView.findViewById(R.id.iconImg);    
		        holder.sensorNameText = (TextView)convertView.findViewById(R.id.sensorNameText);
		        holder.sensorNameEdit = (EditText)convertView.findViewById(R.id.sensorNameEdit);
		        holder.sensorCB = (CheckBox)convertView.findViewById(R.id.sensorCB); 
		        holder.alarmSwt  = (Switch)convertView.findViewById(R.id.alarmSwt);  
		        
		        // The name goes into both the read-only text and the edit field, and the mode
		        // branches below choose which one is visible.
		        if (sensor != null) {
		        	holder.sensorNameText.setText(sensor.getName());
		        	holder.sensorNameEdit.setText(sensor.getName());
			    }
		        
		        convertView.setTag(holder);      	
		        // Picks the icon by sensor type; a type not listed here keeps the layout's default
		        // image.
		        switch (sensor.getSensorType()){	        	
			        case MySensor.TYPE_REMOTECTRL:  
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_remote ));    
			        	break;
			        case MySensor.TYPE_PANIC:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_panic ));  
		        		break;
			        case MySensor.TYPE_DOOR:       	
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_door ));  
		        		break;
			        case MySensor.TYPE_PIR:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_pir ));   
		        		break;
			        case MySensor.TYPE_VIBRATE:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_shock ));  
		        		break;
			        case MySensor.TYPE_LEAK:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_water ));  
		        		break;
			        case MySensor.TYPE_SMOKE:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_smoke ));  
		        		break;
			        case MySensor.TYPE_GAS:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_gas ));  
		        		break;
			        case MySensor.TYPE_SIREN:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_siren ));  
		        		break;
			        case MySensor.TYPE_TEMPERATURE:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_temperature ));
		        		break;
			        case MySensor.TYPE_POWERPLUG:
			        	holder.icon.setImageDrawable(getResources().getDrawable( R.drawable.sensor_plug ));
		        		break;
		        }

	        	final CheckBox tempCB = holder.sensorCB;
	        	// Tapping the row toggles the checkbox, which fires the single-selection listener
	        	// below; in MODE_ADDSENSOR it first opens the edit page for that sensor.
	        	holder.touchbk.setOnClickListener(new View.OnClickListener(){
	        		public void onClick(View v){
	        			
	        			if (mCurrentMode == MODE_ADDSENSOR) {
		        			sensorClickListener(sensor);
		        		}
	        			tempCB.setChecked(!tempCB.isChecked());	
	        		}
	        	});
	        	
	        		        	
	        	// The listener is cleared before setChecked so that drawing the saved state does
	        	// not run the selection logic, which would clear the other selections and redraw
	        	// the list again.
	        	holder.sensorCB.setOnCheckedChangeListener(null);
	        	holder.sensorCB.setChecked(sensor.isSelected());
	
	        	holder.sensorCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	    	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){   	
	    	        	Map<Integer, MySensor> sensorMap = DataSession.getInstance().getSensorMap();
	    	        	try {
	    	        		// only one sensor stays selected at a time
	    	        		for (int i = 0; i < mSensorList.size(); i++) {
	    	        			// Clearing every entry first keeps at most one sensor selected;
	    	        			// for example, checking row 3 while row 1 is checked leaves just
	    	        			// row 3 selected.
	    	        			mSensorList.get(i).setIsSelected(false);
	    	        		}  
	    	        		sensor.setIsSelected(isChecked);
	    	        		// Writes the sensor back into the session map under its id so the map
	    	        		// holds the same selection state as the list.
	    	        		sensorMap.put(sensor.getId(), sensor);
	    	        		mAdapter.notifyDataSetChanged();
	    	        	}catch (Exception e){	 
	    	        		Log.d(TAG, e.toString());
	    	        	}						 
					 }
				});
	        	
	        	// View-only modes hide the checkbox with INVISIBLE so the row keeps its width, and
	        	// reset the pending new name to the current name so an earlier unsaved edit is
	        	// discarded.
	        	if (mCurrentMode == MODE_NORMALROOM || mCurrentMode == MODE_ADDSENSOR) {
	        		holder.sensorNameEdit.setVisibility(EditText.GONE);
	        		holder.alarmSwt.setVisibility(Switch.GONE);
	        		holder.sensorNameText.setText(sensor.getName());
	        		holder.sensorNameEdit.setText(sensor.getName());
	        		sensor.setNewSensorName(sensor.getName());
	        		holder.sensorNameText.setVisibility(TextView.VISIBLE);
	        		holder.sensorCB.setVisibility(CheckBox.INVISIBLE);
	        	}
	        	else if (mCurrentMode == MODE_EDITROOM || mCurrentMode == MODE_EDITSENSOR) {
	        		holder.sensorNameText.setVisibility(TextView.GONE);
	        		holder.alarmSwt.setVisibility(Switch.GONE);
	        		holder.sensorNameText.setText(sensor.getName());
	        		holder.sensorNameEdit.setText(sensor.getName());
	        		sensor.setNewSensorName(sensor.getName());
	        		holder.sensorNameEdit.setVisibility(EditText.VISIBLE);
	        		holder.sensorCB.setVisibility(CheckBox.VISIBLE);
	        	} 
	        	else if (mCurrentMode == MODE_ADDTOROOM || mCurrentMode == MODE_ADDTOSCENE || mCurrentMode == MODE_EDITSCENE) {
	        		holder.sensorNameEdit.setVisibility(EditText.GONE);
	        		holder.alarmSwt.setVisibility(Switch.GONE);
	        		holder.sensorNameText.setText(sensor.getName());
	        		holder.sensorNameText.setVisibility(TextView.VISIBLE);
	        		holder.sensorCB.setVisibility(CheckBox.VISIBLE);
	        	} 
	        	else if (mCurrentMode == MODE_NORMALSCENE) {
	        		holder.sensorNameEdit.setVisibility(EditText.GONE);
	        		holder.sensorCB.setVisibility(CheckBox.GONE);
	        		holder.sensorNameText.setText(sensor.getName());
	        		holder.sensorNameText.setVisibility(TextView.VISIBLE);
	        		
	    	        if (mIsNewScene) {
	    	        	 holder.alarmSwt.setChecked(true);
	    	        	 sensor.setIsSceneAffectOn(true);
	    	        } else {
	    	        	 holder.alarmSwt.setChecked(sensor.isSceneAffect());
	    	        }
	    	        holder.alarmSwt.setVisibility(Switch.VISIBLE);
	        	}
	        	
	        	// The listener is attached after setChecked above, so drawing the row does not
	        	// change the sensor; user toggles are written to the sensor and read when the
	        	// scene is saved.
	        	holder.alarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	    	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){   
    	        		sensor.setIsSceneAffectOn(isChecked);
					 }
	        	});
	
	        	final EditText sensorNameEdit = holder.sensorNameEdit;
	        	// The watcher is added after the setText calls above, so it fires on user edits
	        	// and stores each change as the sensor's pending new name.
	        	sensorNameEdit.addTextChangedListener(new TextWatcher(){
	                public void onTextChanged(CharSequence s, int start, int before, int count){ 

	                } 
	                public void beforeTextChanged(CharSequence s, int start, int count, int after){
	                } 
	                public void afterTextChanged(Editable s){
	                	sensor.setNewSensorName(s.toString());
	                } 
	            });
	        	
	        	
	        	// Reaching the last row means the whole list has been drawn after a delete, so the
	        	// refresh flag is cleared.
	        	if (position == mSensorList.size() - 1)
	        		mIsDeleteRefresh = false;
			}catch (Exception e){	 
				Log.d(TAG, e.toString());
			}
	        return convertView;
	    }  
		
		/**
		 * Holds the row's widgets; it is attached to the row view as its tag.
		 */
		public final class ViewHolder{
		    public LinearLayout listbk;
		    public LinearLayout touchbk;
		    public ImageView icon;      
		    public TextView sensorNameText;
		    public EditText sensorNameEdit;
		    public CheckBox sensorCB;
		    public Switch alarmSwt;
		}	 
	}
    
	/*************************************
	 *			onclick listener		 *
	 *************************************/
    private void popNameDialog() {

    	// The dialog and its edit field are final so the click listeners below can read the typed
    	// name.
    	final MyDialog myDialog = new MyDialog(mActivity, R.layout.custom_edittext_dialog);
    	final EditText roomName = (EditText)myDialog.getObject().findViewById(R.id.dialogEdit);    
    	try {
	        /* Dialog's OK and Cancel Click Events */
	        View.OnClickListener ok_click = new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The name is trimmed, so input of only spaces counts as empty and leaves
						// the dialog open without doing anything.
						String name = roomName.getText().toString().trim();
	                	if (!name.equals("")) {      
	                		mTitle.setText(name);
	                		myDialog.getObject().dismiss();
	
	                		// A scene object with just the name is serialized for the add-scene
	                		// request.
	                		MyScene scene = new MyScene();	
	                    	scene.setName(name);
                    	
	                    	if (mIsNewScene) {
	                    		if (mDevice != null) {
	                    			// Clears the scene-list refresh flag so that 1561 replies are
	                    			// ignored.
	                    			RCV_GETSCENELST_RESP_TO_REFRESH = false;
	                    			mDevice.sendIOCtrl(0, 1562, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetAddSceneHeadReq.parseContent(0, scene.getByteData()));
	                    			// The bottom button stays disabled until the 1563 reply
	                    			// arrives and the handler enables it again.
	                    			mBottomBtn.setEnabled(false);
	                    		}
	                    	}
	    				}
					}catch (Exception e){	 
						Log.d(TAG, e.toString());
					}
				}
			};

			View.OnClickListener cancel_click = new View.OnClickListener() {
				public void onClick(View v) {
					try {
	                	myDialog.getObject().dismiss();
	    				// Cancelling the name of a new scene leaves the screen, since a scene
	    				// without a name cannot be set up.
	    				finishActivity();
					}catch (Exception e){	 
						Log.d(TAG, e.toString());
					}
				}
			};

	        myDialog.setPostiveClick(ok_click);
	        myDialog.setNegtiveClick(cancel_click);
	        String msg = getText(R.string.add_smart_room_name).toString();
	        // The dialog text defaults to the room prompt and is switched to the scene prompt for
	        // a new scene.
	        if (mIsNewScene)
	        	msg = getText(R.string.add_scene_name).toString();
	        
	        myDialog.popEditDialog(msg);
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}    		
    }
    
       
    private void popDeleteConfirmDialog() {
		
    	try {
	        final MyDialog myDialog = new MyDialog(mActivity, R.layout.custom_select_dialog);
	
	        View.OnClickListener ok_click = new View.OnClickListener() {
				public void onClick(View v) {
					
					try {
						// Positions are collected first and removed after the loop, so the loop's
						// indices stay valid while it walks the list.
						List<Integer> removeIndexList = new ArrayList<Integer>();
						for (int i = 0; i < mSensorList.size(); i++ ) {
							MySensor sensor = mSensorList.get(i);
		            		if (sensor.isSelected()) {
		            			if (mDevice != null) {
		            				// Sensor deletion sends the delete request for that id and
		            				// drops the sensor from the session map at once, without
		            				// waiting for the 1543 reply.
		            				if (mCurrentMode == MODE_EDITROOM || mCurrentMode == MODE_EDITSENSOR) {
		            					mDevice.sendIOCtrl(0, 1542, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetDelSensorReq.parseContent(0, sensor.getId()));
		            					Map<Integer, MySensor> sensorMap = DataSession.getInstance().getSensorMap();
			                			sensorMap.remove(sensor.getId());
			                			removeIndexList.add(i);	
		            				}
		            				else if (mCurrentMode == MODE_EDITSCENE) {
		            					MyScene scene = getSettingScene();
		            					// In scene edit the sensor is removed from the setting
		            					// scene by its position in mSensorList; no device request
		            					// is sent here.
		            					scene.removeSensor(i);
		            				}
		            				sensor.setIsSelected(false);
		            			}  
		                	}
		        		}
						
						// Removes from the highest position down so earlier removals do not shift
						// later ones; for positions 1 and 3, position 3 goes first and then 1.
						for (int i = removeIndexList.size()-1; i >= 0; i--) {
							mSensorList.remove(removeIndexList.get(i).intValue());
						}
						
						mIsDeleteRefresh = true;
						
				        // After any delete the screen returns to MODE_ADDSENSOR and redraws from
				        // the shortened list.
				        runOnUiThread(new Runnable() {
							public void run() {
								mCurrentMode = MODE_ADDSENSOR;
								initView();	
								mSavingLayout.setVisibility(LinearLayout.GONE);
							}
				        });
						
				        myDialog.getObject().dismiss();
					}catch (Exception e){	 
						Log.d(TAG, e.toString());
					}
				}
			};
			
			View.OnClickListener cancel_click = new View.OnClickListener() {
				public void onClick(View v) {				
	                myDialog.getObject().dismiss();
				}
			};	
	        myDialog.setPostiveClick(ok_click);
	        myDialog.setNegtiveClick(cancel_click);
	        
	        // The dialog is shown just for the three edit modes; in any other mode the listeners
	        // are set but nothing appears.
	        if (mCurrentMode == MODE_EDITROOM || mCurrentMode == MODE_EDITSCENE || mCurrentMode == MODE_EDITSENSOR)
	        	myDialog.popSelectDialog(getText(R.string.delete_room_confirm_msg).toString());
	    	
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}    		
    }
         
    private void onTopRightBtnClick() {
    	
    	try {
	    	switch (mCurrentMode){
	    	case MODE_NORMALROOM:
	    		
	    		// The first press on a view mode switches to its edit mode; the button icon
	    		// changes to OK through initView.
	    		mCurrentMode = MODE_EDITROOM;
	    		initView();
	    		break;
	    	case MODE_EDITROOM:
				// Room renames skip the first three entries of the list; for each later sensor
				// whose pending name differs, the name is set locally and a 1540 edit request is
				// sent.
				for (int i = 0; i < mSensorList.size(); i++ ) {
					if (i < 3)
						continue;
					
					MySensor sensor = mSensorList.get(i);
					String newName = sensor.getNewSensorName();
					if (sensor != null && !newName.equals(sensor.getName())) {
						if (mDevice != null) {	
							sensor.setName(newName);
							mDevice.sendIOCtrl(0, 1540, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, sensor.getByteData()));
						}
					}
				}
    			// Leaves without waiting for the 1541 replies.
    			finishActivity();
	    		break;
	    	case MODE_NORMALSCENE:
	    		mCurrentMode = MODE_EDITSCENE;
	    		initView();
	    		break;
	    	case MODE_EDITSCENE:
	    		mCurrentMode = MODE_NORMALSCENE;
	    		initView();
	    		break;
	    	case MODE_ADDSENSOR:
    			mCurrentMode = MODE_EDITSENSOR;
	    		initView();
	    		break;
	    	case MODE_EDITSENSOR:  
	    		// Clears any earlier edit reply so the polling thread below waits for a reply to
	    		// these requests.
	    		receiveData = null;	    		
				// With no sensors there is nothing to rename, so the screen returns to
				// MODE_ADDSENSOR at once.
				if (mSensorList.size() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							mCurrentMode = MODE_ADDSENSOR;
							initView();	
							mSavingLayout.setVisibility(LinearLayout.GONE);
						}
			        });
					return;
				}
				
	    		for (int i = 0; i < mSensorList.size(); i++ ) {
	    			MySensor sensor = mSensorList.get(i);
					String newName = sensor.getNewSensorName();
					// An empty pending name stops the save with a toast; requests already sent for
					// earlier sensors in the list stay sent.
					if (newName.equals("")) {
						Toast.makeText(this, getText(R.string.tips_char_not_valid).toString(), Toast.LENGTH_SHORT).show();
						return;
					}
					else {
						sensor.setName(newName);
						// Each sensor is sent, whether or not its name changed.
						mDevice.sendIOCtrl(0, 1540, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, sensor.getByteData()));
					}
	    		}
	    		
	    		mSavingLayout.setVisibility(LinearLayout.VISIBLE);
    			// Waits off the main thread for an edit reply, since a blocking wait on the main
    			// thread would stop the UI and the handler that delivers replies.
    			Thread t = new Thread(new Runnable()
				{
					public void run() 
					{
						int count = 0;
						boolean result = false;
						// poll for the edit response once a second, up to 10 times
						while(true)
						{
							try 
							{
								// Each pass sleeps one second, then checks whether receiveData
								// holds a reply whose first little-endian int is 0.
								Thread.sleep(1000);
								if (receiveData != null && receiveData.length > 0) {
									result = Packet.byteArrayToInt_Little(receiveData, 0) == 0;
									if( result ) 
										break;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								// An exception skips the count, so that pass does not use up one
								// of the ten tries.
								continue;
							}
							count++;
							// Ten passes without a zero result give up, roughly ten seconds; a
							// reply with a non-zero result keeps the loop waiting until then.
							if (count == 10) 
								break;
						}
						
						if (result) {								
							// Success returns to MODE_ADDSENSOR on the main thread, because views
							// cannot be changed from this thread.
							runOnUiThread(new Runnable() {
								public void run() {
									mCurrentMode = MODE_ADDSENSOR;
									initView();	
									mSavingLayout.setVisibility(LinearLayout.GONE);
								}
					        });
						}
						else {
							// Failure posts what -2, which shows a timeout toast and leaves the
							// screen.
							Message msg = handler.obtainMessage();
							msg.what = -2;
							handler.sendMessage(msg);
						}
					};
				});      
				t.start();
	    		break;
	    	}
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		} 
    }
    
    private void onBottomBtnClick() {
    	
    	try {
	    	// The intent is used by the MODE_ADDSENSOR branch alone.
	    	Intent intent = new Intent();
	    	switch (mCurrentMode){
	    	case MODE_EDITROOM:	    		
	    		popDeleteConfirmDialog();
	    		break;
	    	case MODE_NORMALSCENE:    		
	        	try {
		    		MyScene sceneNormal = getSettingScene();
		    		Log.d(TAG, "Save Add Scene id: " + sceneNormal.getId() );
		    		// The scene's list is rebuilt from the screen's list in display order,
		    		// carrying each sensor's switch state.
		    		sceneNormal.clearSensorList();

		    		for (int i = 0; i < mSensorList.size(); i++ ) { 	
	    	    		MySensor sensor = mSensorList.get(i);  		
		    			sceneNormal.setSensorToList(sensor);	    			
		    			Log.d(TAG, "Sensor id : " + sceneNormal.getSensorList().get(i).getId() + "\tName : " + sceneNormal.getSensorList().get(i).getName() + "\t Affect : " + sceneNormal.getSensorList().get(i).isSceneAffect());  		
		    		}	        		
		    		if (mDevice != null && sceneNormal != null && mCurrentMode == MODE_NORMALSCENE) {
	                			// send the scene's sensors in batches of MAXSENSOR_NUM_ONCE
	                			int loopCount = (int) Math.ceil(((double)sceneNormal.getSensorList().size()) / MyScene.MAXSENSOR_NUM_ONCE);               			
	                			for (int loopIdex = 0; loopIdex < loopCount; loopIdex++){   
	                				// quotient is the number of batches still left; for 10 sensors
	                				// and batches of 4 it is 2.5, 1.5 and then 0.5, so num is 4, 4
	                				// and finally 10 - 8 = 2.
	                				float quotient = ((float)sceneNormal.getSensorList().size() - MyScene.MAXSENSOR_NUM_ONCE*loopIdex) / MyScene.MAXSENSOR_NUM_ONCE;
	                				int num = MyScene.MAXSENSOR_NUM_ONCE;
	                				// When the rest fits in one batch, num is exactly what
	                				// remains; at quotient 1.0 this equals the batch size.
	                				if(quotient <= 1.0f) 
	                					num = sceneNormal.getSensorList().size() - MyScene.MAXSENSOR_NUM_ONCE*loopIdex;
	                				byte[] sSensorsInByte = getSensorsInByte(num, MyScene.MAXSENSOR_NUM_ONCE*loopIdex, sceneNormal);
	                				// Each request carries the scene id, the total sensor count,
	                				// the start index, the count in this batch and the size of one
	                				// sensor record, so the device can place each batch.
	                				mDevice.sendIOCtrl(0, 1568, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSceneReq.parseContent(0, sceneNormal.getId(), sceneNormal.getSensorList().size(), MyScene.MAXSENSOR_NUM_ONCE*loopIdex, num, MySensor.SENSOR_TOTALSIZE, sSensorsInByte ));
	                			}
		    		}
		    		
		    		// Unregisters before leaving, so the 1569 replies to these requests are not
		    		// handled by this screen.
		    		if (mDevice != null)
						mDevice.unregisterIOTCListener(this);
		    		
		    		finishActivity();
				}catch (Exception e){	 
					Log.d(TAG, "NORMALSCENE : " + e.toString());
				}  
				break;
	    	case MODE_EDITSCENE:
	    		popDeleteConfirmDialog();
	    		break;
	    	case MODE_ADDSENSOR:    		
				intent = intent.setClass(this, MatchSensorActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				mActivity.finish();
	    		break;
	    	case MODE_EDITSENSOR:
	    		popDeleteConfirmDialog();
	    		break;
	    	case MODE_ADDTOROOM: 
	    		// A new room, or a missing current room, gets a new room named after the title
	    		// text, which popNameDialog may have set.
	    		MyRoom room = DataSession.getInstance().getCurrRoom();
	    		if (mIsNewRoom || room == null) {
	    			room = new MyRoom(mTitle.getText().toString());
	    			room.clearSensorList();
	    		}
	    		
	    		boolean _SelectFlag = false;
	    		for (int i = 0; i < mSensorList.size(); i++ ) {
	    			
	    			MySensor sensor = mSensorList.get(i);
	    			if (sensor.isSelected()) { 
	        			room.setSensorToList(sensor.getId());
	        			_SelectFlag = true;
	        		}
	    			// Every selection is cleared whether or not it was added, so the next visit
	    			// starts with nothing checked.
	    			sensor.setIsSelected(false);
	    		}
	    				
	    		// With nothing selected, no request is sent and the screen just closes.
	    		if (!_SelectFlag) {
	    			finishActivity();
	    			return;
	    		}    		
	    		// A new room, or one with a negative id, is added with 1550 and the 1551 reply
	    		// opens it; an existing room is updated with 1552 and the 1553 reply closes the
	    		// screen.
	    		if ((mIsNewRoom || room.getID() < 0) && mDevice != null) {
	    			mDevice.sendIOCtrl(0, 1550, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetAddRoomReq.parseContent(0, room.getByteData()));
	    		}
	    		else {
	    			mDevice.sendIOCtrl(0, 1552, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditRoomReq.parseContent(0, room.getByteData()));				
	    			mEditedRoom = room;
	    		}
	    		break;
	    	case MODE_ADDTOSCENE:   
	    		// Selected sensors are appended to the setting scene, then the screen switches to
	    		// scene view and redraws from that scene's list.
	    		MyScene scene = getSettingScene();
	    		
	    		for (int i = 0; i < mSensorList.size(); i++ ) {
	    			
	    			MySensor sensor = mSensorList.get(i);
	    			
	    			if (sensor.isSelected())
	    				scene.setSensorToList(sensor);
	    			sensor.setIsSelected(false);
	    		}
	    		
	    		mCurrentMode = MODE_NORMALSCENE; 		
	    		refreshSensorList();
	    		initView();
	    		break;
	    	}
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}     
    }
    
    
	/*************************************
	 *     	 basic functions         	 *
	 *************************************/
    private static MyScene getSettingScene() {
    	
    	try {  
	    	int _current = DataSession.getInstance().getSettingCurrSceneId();
	    	if (_current != -1)
	    	{
	    		MyScene scene = DataSession.getInstance().getSettingScene(_current);        	
	    		return scene;
	    	}			
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return null;
    }  
    
    /**
     * Makes the room current, then opens SecurityCenterActivity with the room's position in the
     * session list, found by indexOf, which gives -1 if the room is not there.
     */
    private void intentToSecurityCenter(MyRoom room) {
    	
    	try {
    		// Unregisters first so that replies arriving during the switch go to no handler of
    		// this screen.
    		if (mDevice != null)
    			mDevice.unregisterIOTCListener(this);
    		
	    	DataSession.getInstance().setCurrRoomId(room.getID());
	    	int currRoomIndex = DataSession.getInstance().getRoomList().indexOf(room);
	    	Intent intent = new Intent();
	    	Bundle sendbundle = new Bundle();
			intent.setClass(mActivity, SecurityCenterActivity.class);				
			sendbundle.putInt("curr_room_index", currRoomIndex);							
			intent.putExtras(sendbundle);
			startActivity(intent);   
			mActivity.finish();
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}  
    }
    
    private void intentToSensorEditPage(MySensor sensor) {
    	
    	try {
	    	Intent intent = new Intent();
			Bundle localBundle = new Bundle();
			
	    	// Handles temperature sensors; other types fall through and nothing opens.
	    	switch (sensor.getSensorType()) {
		        case MySensor.TYPE_TEMPERATURE:
					intent = intent.setClass(this, TemperatureSensorEditActivity.class);
		        	MyScene currScene = getSettingScene();			
		        	if (currScene != null) {
		        		// The position is stored so onActivityResult can write the returned bounds
		        		// into this entry; mode 0 is passed, while the row-tap path passes mode 1.
		        		mSensorIndex = mSensorList.indexOf(sensor);
		        		localBundle.putString("scene_name", currScene.getName());
		        		localBundle.putInt("sensor_id", sensor.getId());
		        		localBundle.putInt("mode", 0);
		        		intent.putExtras(localBundle);  	
		   				mActivity.startActivityForResult(intent, 1);
		        	}
					break;		
	    	}	
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
    }
    
    /**
     * Packs sensorNum consecutive sensors of the scene, starting at startIndex, into one buffer of
     * fixed-size records; for 2 sensors starting at 8, records 8 and 9 land at offsets 0 and
     * SENSOR_TOTALSIZE.
     */
    private byte[] getSensorsInByte(int sensorNum, int startIndex, MyScene mScene)
    {
        byte[]  sSensorsInByte = new byte[sensorNum * MySensor.SENSOR_TOTALSIZE];
        int position = 0;
        
    	try {
	        for  (int i = startIndex;  i < startIndex + sensorNum; i++)
	        {
	        	MySensor tempSensor = mScene.getSensorList().get(i);
	            // Copies exactly SENSOR_TOTALSIZE bytes per sensor; a shorter byte array throws,
	            // and the exception leaves the rest of the buffer zero-filled.
	            System.arraycopy(tempSensor.getByteData(), 0, sSensorsInByte, position, MySensor.SENSOR_TOTALSIZE);
	            position += MySensor.SENSOR_TOTALSIZE;
	        }
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
        return sSensorsInByte;
    }
    
	
	/*************************************
	 * 			handle messages			 *
	 *************************************/	
	@Override
	public void onBackPressed() {
	   
		// Back is also caught by onKeyDown, which leaves through finishActivity.
		super.onBackPressed(); 
	}
	
	@Override
    protected void onDestroy() {	 	
        
        super.onDestroy();
		try {
			// Stops device callbacks from reaching a destroyed activity and its handler.
			if (mDevice != null)
				mDevice.unregisterIOTCListener(this);		
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}    
    }
    
	/**
	 * Built during construction on the main thread, so it runs every message there; it is the
	 * single place where device replies change views and session data.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	
            try { 
                Bundle bundle = msg.getData();
        		bundle.getString("requestDevice");
        		// Messages from receiveSessionInfo and receiveChannelInfo carry no data array, so
        		// a case that reads data throws for them and the exception is printed.
        		byte[] data = bundle.getByteArray("data");        		
        		Glog.E("AllSensorActivity", "All Sensor handleMessage what: " + msg.what );
        		int offset = 0;      			
        		
                switch (msg.what) {   
                
                // -3 hides the saving overlay and leaves the screen.
                case -3:
                	mSavingLayout.setVisibility(LinearLayout.GONE);
                	finishActivity();
                	break;
                case -2:
                	Toast.makeText(AllSensorActivity.this, getString(R.string.process_timeout), Toast.LENGTH_LONG).show();                    	
	        		mSavingLayout.setVisibility(LinearLayout.GONE);
			        finishActivity();
                	break;
                case 1551:        		
                	// The reply starts with one int that is skipped; the room record of
                	// MyRoom.getObjectSize bytes follows at offset 4.
                	Packet.byteArrayToInt_Little(data, offset);
        			offset += 4;
        			byte[] roomByte = new byte[MyRoom.getObjectSize()];
        			System.arraycopy(data, offset, roomByte, 0, MyRoom.getObjectSize());
	            	MyRoom newRoom = new MyRoom(roomByte);
					// A negative id means the device did not add the room; then the screen stays
					// open and the failure is logged.
					if (newRoom.getID() >= 0) {		
						DataSession.getInstance().addRoom(newRoom);
						DataSession.getInstance().setCurrRoomId(newRoom.getID());			
						if (mDevice != null)
							mDevice.unregisterIOTCListener(AllSensorActivity.this);
						
						if (DataSession.getInstance().getRoomListSize() >= 1)
							intentToSecurityCenter(newRoom); 
						else
							finishActivity();
					}
					else {
						Glog.E(TAG, "room add fail ");
					}
                    
                    break;
                case 1553:                	
	        		// An int of 0 at the start of the reply counts as success and closes the
	        		// screen; any other value just logs.
	        		int result = Packet.byteArrayToInt_Little(data, offset);    	        	
	                if (result ==  0) {
	                	finishActivity();
	                	Glog.D(TAG, "room edit success ");  
	                }
	                else {
	                	Glog.E(TAG, "room edit fail ");
	                }
	                break;
                case 1563: { 
                	
                	// Drops the first four bytes and parses the rest as a scene; data shorter than
                	// four bytes makes the array size negative and throws.
                	byte[] temp = new byte[data.length-4];
        			System.arraycopy(data, 4, temp, 0, temp.length);       			
        			MyScene myScene = new MyScene(temp);
         			
        			// Re-enables the bottom button disabled by the dialog's OK, whether or not the
        			// scene was accepted.
        			mBottomBtn.setEnabled(true);
                	
                	// A non-negative id is stored and made the setting scene, so later saves and
                	// lookups use it.
                	if (myScene.getId() >= 0) {
						DataSession.getInstance().addScene(myScene);
						DataSession.getInstance().setSettingCurrSceneId(myScene.getId());						
					}

        			Log.d(TAG, "Add  Scene head Id : " + myScene.getId()  + " Current Scebe Id :" + DataSession.getInstance().getSettingCurrSceneId());
				}    
				break;					  						
                case 1541:   
                	
                	Glog.D(TAG, "IOTYPE_USER_SETEDITSENSOR_RESP: " );
                	Log.d(TAG, "IOTYPE_USER_SETEDITSENSOR_RESP");
                	
        			// Logs the result; the rename polling thread reads the same reply from
        			// receiveData, which receiveIOCtrlData sets before posting.
        			result = Packet.byteArrayToInt_Little(data, 0);    	        	
	                if (result ==  0) {	            	
	                	Glog.D(TAG, "sensor edit success ");
	                }
	                else {
	                	Glog.E(TAG, "sensor edit fail ");
	                }              
                	break;
                // -1 re-enables the buttons, shows a load timeout and redraws from whatever
                // sensors the session already holds.
                case -1:
                	mTopRightBtn.setEnabled(true);
    		        mBottomBtn.setEnabled(true);
                	Toast.makeText(AllSensorActivity.this, getString(R.string.load_timeout), Toast.LENGTH_LONG).show();                    	
					refreshSensorList();
                    break;
                case 1537: 
                	
                    mTopRightBtn.setEnabled(true);
    		        mBottomBtn.setEnabled(true);
                    
        			// The first three ints of the header are skipped; the fourth, at offset 12, is
        			// the sensor count, so records start at offset 16.
        			Packet.byteArrayToInt_Little(data, offset);
        			offset += 4;
        			Packet.byteArrayToInt_Little(data, offset);	  
        			offset += 4;
        			Packet.byteArrayToInt_Little(data, offset); 
        			offset += 4;
        			int sensorCount = Packet.byteArrayToInt_Little(data, offset);
        			offset += 4;	
        			
        			// The session's sensors are cleared first, so the map holds exactly the
        			// sensors of this reply.
        			DataSession.getInstance().clearSensor();
        			// Record i is read at 16 + i * MySensor.getObjectSize; a count larger than the
        			// data makes arraycopy throw, leaving the records read so far in the map.
        			for (int i = 0; i < sensorCount; i++ ) {
        				byte[] temp = new byte[MySensor.getObjectSize()];
        				System.arraycopy(data, offset, temp, 0, MySensor.getObjectSize());
        				offset += MySensor.getObjectSize();
        				// Parsed once as a plain sensor to read its type, then again through
        				// MyRoom.getSensorObject, which builds the object stored for that type.
        				MySensor sensor = new MySensor(temp);
        				MySensor mysensor = MyRoom.getSensorObject(sensor.getSensorType(), temp);
        				
        				// Every mode keeps the sensor in the map.
        				DataSession.getInstance().addSensorByKey(mysensor.getId(), mysensor);
	        			
	        			Log.d(TAG, "Recive Sensor id : " + sensor.getId() + "\tName : " + sensor.getName() + "\t Affect : " + sensor.isSceneAffect());   	        	
        			}	
					
					refreshSensorList();
					
					// Waits half a second on the main thread before closing the progress dialog
					// opened in onCreate.
					Thread.sleep(500); 
					ProgressDialogUtil.dismiessProgressDialog(AllSensorActivity.this);
        			break;	
                case 1543:                	
                	result = Packet.byteArrayToInt_Little(data, 0);
 	                if (result ==  0)
 	                	Glog.D(TAG, "sensor delete success ");  
 	                else
 	                	Glog.E(TAG, "sensor delete fail ");                	
                    break; 
                case 1561:					
                	// Ignored unless the refresh flag is set; each packet clears the session's
                	// scenes before adding its own.
                	if (RCV_GETSCENELST_RESP_TO_REFRESH) {
						int totalSceneCount;
	
						Packet.byteArrayToInt_Little(data, offset);     
						offset += 4;
						totalSceneCount = Packet.byteArrayToInt_Little(data, offset);
						offset += 4;
						int startNum =  Packet.byteArrayToInt_Little(data, offset); // startnum
						offset += 4;
						int currNum = Packet.byteArrayToInt_Little(data, offset); // currentnum
						offset += 4;
						int recPkgFinish = 0;       			
						
						// A packet is the last one when startNum + currNum equals the total; for a
						// total of 5, start 3 and count 2 finish the list.
						if ((startNum + currNum) == totalSceneCount){
							recPkgFinish = 1;
						}	
	
						DataSession.getInstance().clearScene();
	
						for(int i=0 ; i < currNum; i++) {
							int sizeOfScene = MyScene.getObjectSize();	    		  
							byte[] temp = new byte[sizeOfScene];
							System.arraycopy(data, offset, temp, 0, sizeOfScene);
							offset += sizeOfScene;
							MyScene scene = new MyScene(temp);
							if (scene != null) {
								DataSession.getInstance().addScene(scene);
							}	    		  
						}
						
						// The list is redrawn after the last packet, so partial scene lists are
						// not shown.
						if(recPkgFinish == 1) 
							refreshSensorList();   
						
                	}
                	
                	break;		
                case 1565:
                	getSettingScene();	
					Packet.byteArrayToInt_Little(data, offset);
		    		offset += 4;
					Packet.byteArrayToInt_Little(data, offset);
					offset += 4; 
					Packet.byteArrayToInt_Little(data, offset);     
					offset += 4;
					// Four header ints, the fourth being the number of sensor records that follow
					// from offset 16.
					int currNum = Packet.byteArrayToInt_Little(data, offset); // currentnum
					offset += 4;
				
					// The setting scene's sensors are replaced by those in this reply.
					DataSession.getInstance().ClearSettingSensorToScene();
					
					for(int i=0 ; i < currNum; i++)    		
					{
							int sizeOfSensor = MySensor.getObjectSize();	    		  
							byte[] temp = new byte[sizeOfSensor];
							System.arraycopy(data, offset, temp, 0, sizeOfSensor);
							offset += sizeOfSensor;
							MySensor sensor = new MySensor(temp); 
							DataSession.getInstance().addSettingSensorToScene(sensor);	
					}
					break;
				case 1569:
					// An int of 0 at the start of the reply is logged as success; either way
					// nothing else changes.
					result = Packet.byteArrayToInt_Little(data, 0);	
					if(result == 0) {
						Log.d(TAG, "SETEDITSCENE success ");
					} else {
						Log.d(TAG, "SETEDITSCENE fail ");
					}
					break;					
                }

            } catch (Exception _e) {
                Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
            }
            
            // Passes the message on to the base class after this class's handling.
            super.handleMessage(msg);  
        } 
    };     

	
	/**************************************
	 * 			callback functions		  *
	 **************************************/  
	public void receiveFrameData(final Camera camera, final int avChannel, Bitmap bmp) {};	
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {}
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount){}
	
	/**
	 * Posts the session result code as the message type, so a code matching a case above, such as
	 * -1, runs that case; the bundle holds just the device id.
	 */
	public void receiveSessionInfo(Camera camera, int resultCode){
		
		try {
	        Bundle bundle = new Bundle();
			// The cast assumes every callback camera is a MyCamera; any other type throws and the
			// message is not posted.
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			
		    Message msMsgbox = handler.obtainMessage();
		    msMsgbox.what=resultCode;
		    msMsgbox.setData(bundle);
		    handler.sendMessage(msMsgbox);    

		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
	}
	
	/**
	 * Same as receiveSessionInfo, with the channel added to the bundle.
	 */
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode){
		
		try {
	        Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			bundle.putInt("sessionChannel" , avChannel);
			
		    Message msMsgbox = handler.obtainMessage();
		    msMsgbox.what= resultCode ;
		    msMsgbox.setData(bundle);
		    handler.sendMessage(msMsgbox);    

		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
	}
	
	
	/**
	 * Runs on the device callback thread, so it only stores and posts the reply; parsing and view
	 * changes happen in the handler on the main thread.
	 */
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,byte[] data) {

		try {
	        StringBuilder sb = new StringBuilder(data.length);
	        for (byte b: data)
	        	sb.append(String.format("%02X ", b));
	        
	        // Stores 1541 replies in the volatile field before posting, so the rename polling
	        // thread can read the result without the handler.
	        if (avIOCtrlMsgType == 1541)
	        	receiveData = data;
	        
	        Bundle bundle = new Bundle();
	        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
	        bundle.putInt("sessionChannel", avChannel);
	        bundle.putByteArray("data", data);
	        
	        Message msMsgbox = handler.obtainMessage();
	        // The message type becomes the handler's what, which selects the case above.
	        msMsgbox.what = avIOCtrlMsgType;
		    msMsgbox.setData(bundle);
		    handler.sendMessage(msMsgbox);  

		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}

	}
	
    /**
     * Unregisters first because the screen is left for an edit page, then picks the page by sensor
     * type, with the general page for any type not listed.
     */
    private void sensorClickListener(MySensor sensor) {
    	
    	try {
			if (mDevice != null)
				mDevice.unregisterIOTCListener(this);		
			
	        int sensorId = sensor.getId();
	
	        switch(sensor.getSensorType()) {
	        case MySensor.TYPE_TEMPERATURE:
	        	intentSensorTemperatureSetting(sensorId);
	        	break;
	        case MySensor.TYPE_POWERPLUG:
	        	intentSensorPowerPlugSetting(sensorId);
	        	break;
	        case MySensor.TYPE_PANIC:
	        	intentSensorPanicSetting(sensorId);
	        	break;
	        default:
	        	intentGeneralSensorEdit(sensorId);
	        }
		}catch (Exception e){	 
			Log.d(TAG, e.toString());
		}
    }
    
    /*************************************
     * 			callbacks to UI			 *
     *************************************/
    private void intentGeneralSensorEdit(int sensorId)
	{
    	try {
			Intent intent = new Intent();
			Bundle localBundle = new Bundle();
	
			intent = intent.setClass(this, GeneralSensorEditActivity.class);
			localBundle.putInt("sensor_id", sensorId);	
			intent.putExtras(localBundle);
			startActivityForResult(intent, 0);
		}catch (Exception _e){	 
			Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
		}
	}
    
    /*************************************
     * 			callbacks to UI			 *
     *************************************/
    private void intentSensorTemperatureSetting(int sensorId)
	{
    	// Mode 1 is passed to the temperature page; the result comes back with request code 1 and
    	// is written to the entry at mSensorIndex.
    	try {
			Intent intent = new Intent();
			Bundle localBundle = new Bundle();
	
			intent = intent.setClass(this, TemperatureSensorEditActivity.class);
			localBundle.putInt("sensor_id", sensorId);	
			localBundle.putInt("mode", 1);	
			intent.putExtras(localBundle);
			startActivityForResult(intent, 1);
		}catch (Exception _e){	 
			Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
		}
	}
    
    

	private void intentSensorPowerPlugSetting(int sensorId)
	{
		// Request code 2 is used, and onActivityResult takes no action for it.
		try {
			Intent intent = new Intent();
			Bundle localBundle = new Bundle();
			
			
			intent = intent.setClass(this, PlugSensorEditActivity.class);
			localBundle.putInt("sensor_id", sensorId);	
			intent.putExtras(localBundle);
			startActivityForResult(intent, 2);
		}catch (Exception _e){	 
			Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
		}
	}
	
	 /*************************************
     *              callbacks to UI      *
     *************************************/
	private void intentSensorSirenSetting(int sensorId) {
		
		try {
			Intent intent = new Intent();					
			intent = intent.setClass(this, SirenSensorEditActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putInt("sensor_id", sensorId);	
			intent.putExtras(bundle);
			// Started without a result, so nothing comes back to this screen.
			startActivity(intent);
		}catch (Exception _e){	 
			Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
		} 
	}
	
	/*************************************
     *              callbacks to UI      *
     *************************************/
	private void intentSensorRemoteSetting(int sensorId) {
		
		try {
			Intent intent = new Intent();					
			intent = intent.setClass(this, RemoteSensorEditActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putInt("sensor_id", sensorId);	
			intent.putExtras(bundle);
			startActivity(intent);
		}catch (Exception _e){	 
			Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
		} 
	}
	
	/*************************************
     *              callbacks to UI      *
     *************************************/
	private void intentSensorPanicSetting(int sensorId) {
		
		try {
			Intent intent = new Intent();					
			intent = intent.setClass(this, PanicSensorEditActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putInt("sensor_id", sensorId);	
			intent.putExtras(bundle);
			startActivity(intent);
		}catch (Exception _e){	 
			Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
		} 
	}
	
	/**
	 * Back leaves through finishActivity; the method returns false without calling the superclass,
	 * so every key is reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
    
		    if ((keyCode == KeyEvent.KEYCODE_BACK))
		    {
		    	try {
			    	finishActivity();
		    	}catch (Exception _e){	 
		    		Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
		    	}
		    }
		return false;
	}  
	
	private void finishActivity() {
		try {
			// Every exit that uses this opens SecurityCenterActivity with an empty bundle and then
			// closes this screen.
			Intent intent = new Intent(mActivity, SecurityCenterActivity.class);				
			Bundle sendbundle = new Bundle();
			intent.putExtras(sendbundle);
			startActivity(intent);
			finish();
		}catch (Exception _e){	 
			Tools.ExceptionMsgPrintOut(_e, new Object() {}.getClass());
		}
	}
   
}
