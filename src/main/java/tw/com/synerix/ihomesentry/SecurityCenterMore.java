/*
 * Builds a menu screen of five rows (all sensors, siren, remote, settings and device), each a
 * LinearLayout holding a Button. onCreateView inflates the layout, looks up every row and button,
 * and wires touch listeners that copy a row's pressed state onto its button. Each row and its
 * button then share one click listener, so tapping either starts the same activity. The siren and
 * remote listeners first scan the shared DataSession sensor map for a sensor of the matching type
 * and open its edit screen only if one is found; the other three start their activity directly.
 */
package tw.com.synerix.ihomesentry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tutk.datatype.DataSession;
import com.tutk.datatype.MySensor;
import com.tutk.sensorpage.RemoteSensorEditActivity;
import com.tutk.sensorpage.SirenSensorEditActivity;

import java.util.Map;

public class SecurityCenterMore extends Fragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Buttons and row layouts come in pairs by name; all ten are assigned in onCreateView, and the
	 * touch listeners read the buttons later, so they must be set before any touch arrives.
	 */
	private Button mAllSensorBtn;
	private Button mSirenBtn;
	private Button mRemoteBtn;
	private Button mSettingBtn;
	private Button mDeviceBtn;
	private LinearLayout allSensorLayout;
	private LinearLayout sirenLayout;
	private LinearLayout remoteLayout;
	private LinearLayout settingLayout;
	private LinearLayout deviceLayout;

    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    	
    }

	@Override
	public void onDestroy() {
        super.onDestroy();   
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // attachToRoot is false because the fragment framework adds the returned view to the
	    // container itself; passing container still lets the layout's root parameters apply.
	    View view = inflater.inflate(R.layout.security_center_more, container, false);
	    
    	try
    	{
            mAllSensorBtn = (Button) view.findViewById(R.id.allSensorBtn);
            mSirenBtn = (Button) view.findViewById(R.id.sirenBtn);
            mRemoteBtn = (Button) view.findViewById(R.id.remoteBtn);
            mSettingBtn = (Button) view.findViewById(R.id.settingBtn);
            mDeviceBtn = (Button) view.findViewById(R.id.deviceBtn);
            allSensorLayout = (LinearLayout) view.findViewById(R.id.allSensorLayout);
            sirenLayout = (LinearLayout) view.findViewById(R.id.sirenLayout);
            remoteLayout = (LinearLayout) view.findViewById(R.id.remoteLayout);
            settingLayout = (LinearLayout) view.findViewById(R.id.settingLayout);
            deviceLayout = (LinearLayout) view.findViewById(R.id.deviceLayout);
            // Each row layout mirrors its touch state onto its button
            allSensorLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try
                    {
	                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                        mAllSensorBtn.setPressed(true);
	                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
	                    	mAllSensorBtn.setPressed(false);
	                    }                    
                    }
                    catch(Exception e)
                    {
                    	
                    }
                    // Returning false leaves the event unconsumed, so the layout's own touch
                    // handling still runs and its click listener below still fires.
                    return false;
                }
            });             
            sirenLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    	mSirenBtn.setPressed(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    	mSirenBtn.setPressed(false);
                    }
                    return false;
                }
            });      
            remoteLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    	mRemoteBtn.setPressed(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    	mRemoteBtn.setPressed(false);
                    }
                    return false;
                }
            });
            settingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    	mSettingBtn.setPressed(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    	mSettingBtn.setPressed(false);
                    }
                    return false;
                }
            });             
            deviceLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    	mDeviceBtn.setPressed(true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    	mDeviceBtn.setPressed(false);
                    }
                    return false;
                }
            });
            
            // The same listener instance goes on both the row and its button, because a tap on the
            // button is consumed by the button and never reaches the row.
            allSensorLayout.setOnClickListener(all_sensor_mode);
            sirenLayout.setOnClickListener(sirenLayoutLis);            
            remoteLayout.setOnClickListener(remoteLayoutLis);
            settingLayout.setOnClickListener(settingLayoutLis);
            deviceLayout.setOnClickListener(deviceLayoutLis);
            
            mAllSensorBtn.setOnClickListener(all_sensor_mode);
            mSirenBtn.setOnClickListener(sirenLayoutLis);            
            mRemoteBtn.setOnClickListener(remoteLayoutLis);
            mSettingBtn.setOnClickListener(settingLayoutLis);
            mDeviceBtn.setOnClickListener(deviceLayoutLis);    	    
    	}
    	catch(Exception ex)
    	{
    		
    	}
	    return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
	/**
	 * Opens AllSensorActivity in add-sensor mode; the mode is passed through static fields on that
	 * class rather than through intent extras.
	 */
	View.OnClickListener all_sensor_mode = new View.OnClickListener() 
    {			
		@Override
		public void onClick(View v)
		{
			
			try
			{
				Intent locate=new Intent();
				locate=locate.setClass(SecurityCenterMore.this.getActivity(), AllSensorActivity.class);
				Bundle bundle=new Bundle();
				// These static fields are written before startActivity so they already hold
				// add-sensor mode with both new-room and new-scene cleared when the activity is
				// created.
				AllSensorActivity.all_sensor_mode=AllSensorActivity.MODE_ADDSENSOR;
				AllSensorActivity.is_new_room=false;
				AllSensorActivity.is_new_scene=false;
 
				// Blocks the calling UI thread for 50 ms before launching; an InterruptedException
				// here lands in the catch below and the activity is not started.
				Thread.sleep(50);
				// The bundle has no entries, so the extras carry no keys.
				locate.putExtras(bundle);
				startActivity(locate);
			}
			catch(Exception ex)
			{
				
			}
		}
    };
    

    View.OnClickListener sirenLayoutLis = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) 
        {

			// The map comes from the shared DataSession singleton, so it reflects whatever sensors
			// are loaded at the moment of the click.
			Map<Integer,MySensor> sensorMap=DataSession.getInstance().getSensorMap();
			// -1 marks that no matching sensor was found; if the loop finds none, nothing is
			// launched and the tap has no visible effect.
			int sensor_id=-1;
			
	        // Last sensor of type 7 (siren) wins
	        for(MySensor sensor:sensorMap.values())
	        {       
	        	// When several sirens exist, map iteration order decides which one is picked:
	        	// values visited as ids 3 then 9 leave sensor_id at 9.
	        	if(sensor.getSensorType()==MySensor.TYPE_SIREN)
	        	{
	        		sensor_id=sensor.getId();
	        	}
	        }


			if(sensor_id!=-1)
			{
				Intent locate=new Intent();
				locate=locate.setClass(SecurityCenterMore.this.getActivity(), SirenSensorEditActivity.class);
				Bundle bundle=new Bundle();				
				// The id travels under the key "sensor_id", which the edit activity must read with
				// the same key and type.
				bundle.putInt("sensor_id", sensor_id);				
				locate.putExtras(bundle);				
				startActivity(locate);				
			} 
   
        	
        }
    	
    };

    /**
     * Works like the siren listener but matches TYPE_REMOTECTRL and opens
     * RemoteSensorEditActivity.
     */
    View.OnClickListener remoteLayoutLis = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) 
        {

			Map<Integer,MySensor> sensorMap=DataSession.getInstance().getSensorMap();
			int sensor_id=-1;
			
	        // Last sensor of type 1 (remote) wins
	        for(MySensor sensor:sensorMap.values())
	        {       
	        	// As with sirens, the last remote-control sensor visited in map order sets
	        	// sensor_id.
	        	if(sensor.getSensorType()==MySensor.TYPE_REMOTECTRL)
	        	{
	        		sensor_id=sensor.getId();
	        	}
	        }


			if(sensor_id!=-1)
			{
				Intent locate=new Intent();
				locate=locate.setClass(SecurityCenterMore.this.getActivity(), RemoteSensorEditActivity.class);
				Bundle bundle=new Bundle();				
				// Same "sensor_id" key as the siren path, so both edit screens receive the id the
				// same way.
				bundle.putInt("sensor_id", sensor_id);				
				locate.putExtras(bundle);				
				startActivity(locate);				
			} 
   
        	
        }
    	
    };
    
    /**
     * The settings row opens EditDeviceActivity with no extras, so that screen gets no sensor or
     * mode from here.
     */
    View.OnClickListener settingLayoutLis = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) 
        {
			Intent locate=new Intent();
			locate=locate.setClass(SecurityCenterMore.this.getActivity(), EditDeviceActivity.class);
			startActivity(locate);   
        	
        }
    	
    };
    
    /**
     * The device row opens AllGatewayActivity, also without extras or any static setup beforehand.
     */
    View.OnClickListener deviceLayoutLis = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) 
        {
			Intent locate=new Intent();
			locate=locate.setClass(SecurityCenterMore.this.getActivity(), AllGatewayActivity.class);			
			startActivity(locate);   
        	
        }
    	
    };    
    
}
