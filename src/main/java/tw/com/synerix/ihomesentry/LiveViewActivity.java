/*
 * Shows the live video of one camera channel and offers a toolbar of controls over it: audio,
 * snapshots, album, mirror modes, stream quality, environment mode, settings, events and an alarm
 * stop. onCreate takes the Device singleton, registers this activity as its IOTC and camera
 * listener, opens a session if none is connected, then builds the portrait or landscape layout.
 * onResume and onPause attach and detach the MarsMonitor view and start or stop the stream. Device
 * callbacks pack their data into Messages for handler, so view updates run on the thread that owns
 * it. mSelectedChannel and the static SecurityCenterActivity.mIsListening flag are read on many
 * paths: stream and audio calls target the selected channel, and the flag decides whether
 * listening is resumed after a channel change, reconnect or resume.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.St_SInfo;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyRoom;
import com.tutk.widget.DatabaseManager;
import com.tutk.widget.SharedPreferencesManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class LiveViewActivity extends SherlockActivity implements 
	ViewSwitcher.ViewFactory, IRegisterIOTCListener, MonitorClickListener, View.OnTouchListener, CameraListener , View.OnClickListener,  MediaCodecListener{
	
	private static final String TAG = "LiveViewActivity";

    /**
     * Static, so it is shared by every instance; getFileNameWithTime2 stores the last .mp4 name it
     * built here.
     */
    private static String filename ;


    /**
     * The video view found as R.id.softMonitor. initMonitor replaces it on each layout build, so
     * any reference held elsewhere goes stale after a rotation.
     */
    private MarsMonitor monitor = null;
	
	
	private ImageButton btn_speaker;
	

	
	private Context mContext;
	private Device mDevice = null;
	

    /**
     * Set when the handler starts a timeout reconnect and cleared only by a connected status
     * message, so further timeouts do nothing until the device reports connected.
     */
    public boolean mIsConnecting = false;

	private int mMonitorIndex = -1;
    /**
     * AV channel index used by every stream, audio and snapshot call here. It starts from the
     * "select_channel" extra, is changed by the channel dialog and is saved back by quit.
     */
    private int mSelectedChannel = 0;
    private int OriginallyChannelIndex = -1;
    /**
     * Status text shown on the connection label; it starts from the device info Status and is
     * rewritten by the handler's status cases.
     */
    private String mConnStatus = "";
    /**
     * Path of the latest snapshot file; OnSnapshotComplete scans whatever this holds, so it must
     * be set before a snapshot is requested.
     */
    private String mFilePath = "";
    
  	private static final int REQUEST_CODE_ALBUM = 99;
    /**
     * Menu item ids matched in onOptionsItemSelected.
     */
    private static final int OPT_MENU_ITEM_ALBUM = 1;
    private static final int OPT_MENU_ITEM_SNAPSHOT = 2;
    private static final int OPT_MENU_ITEM_AUDIOCTRL = 5;
    private static final int OPT_MENU_ITEM_AUDIO_IN = 6;
    private static final int OPT_MENU_ITEM_AUDIO_OUT = 7;
	
    private TextView mTitleText;
    private TextView txtOnlineNumber;
    private TextView txtResolution;
    private TextView txtPerformance;
    private TextView txtCodec;
    private TextView txtConnectionStatus;
    
    /**
     * Local message code posted after a media scan. It goes through the same handler switch as
     * device status codes and IO control types, so it has to differ from every value handled
     * there.
     */
    private static final int STS_SNAPSHOT_SCANED = 98;

    private ImageButton CH_button;

    private ImageButton button_toolbar_speaker;
    private ImageButton button_toolbar_snapshot;
    private ImageButton button_toolbar_album;
    private ImageButton button_toolbar_mirror;
    private ImageButton button_toolbar_mirror_rl;
    private ImageButton button_toolbar_SET;
    private ImageButton button_toolbar_QVGA;
    private ImageButton button_toolbar_EMODE;
    private ImageButton button_toolbar_event;
    private ImageButton button_toolbar_alarm;


    /**
     * Posted by receiveFrameInfo. resultCode values from receiveChannelInfo and receiveSessionInfo
     * land in the same switch, so a result code equal to this value would take the same branch.
     */
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    
    private HorizontalScrollView toolbarScrollView;
    
    private LinearLayout linPnlCameraInfo;
    private RelativeLayout linSpeaker;
    private LinearLayout linQVGA;
    private RelativeLayout linPnlemode;
    private LinearLayout nullLayout;
    private boolean btoorBarLayoutstatus = true;
    
	/**
	 * Toggled by the mirror button; true after it last sent the upside-down mode.
	 */
	private boolean LevelFlip = false;
	/**
	 * Toggled by the left-right mirror button; true after it last sent the mirror mode.
	 */
	private boolean VerticalFlip = false;
    
    /**
     * Remember which panel is open so setupPortraitView can reopen it after setContentView
     * replaces every view.
     */
    private boolean isOpenLinQVGA = false;
    private boolean isOpenLinEmode = false;

    private Button qvga_button1;
    private Button qvga_button2;
    private Button qvga_button3;
    private Button qvga_button4;
    private Button qvga_button5;


    private Button emode_button1;
    private Button emode_button2;
    private Button emode_button3;
    private Button emode_button4;
    
    private RelativeLayout toorBarLayout;
    
    private TextView txt_title;

    private boolean isShowToolBar = true;


    private MyRoom currentRoom;
    private int mOnlineNm;
    /**
     * Size of the last decoded frame. Zero means no frame has been reported yet; reScaleMonitor
     * and the performance text do nothing while either value is zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Stream statistics copied from receiveFrameInfo for the selected channel only.
     */
    private int mFrameCount;
    private int mIncompleteFrameCount;
    private int mVideoFPS;
    private long mVideoBPS;
   
	private int mMiniVideoHeight;
	private int mMiniVideoWidth;
	/**
	 * Height the portrait monitor was measured at after layout; reScaleMonitor never makes the
	 * view taller than this.
	 */
	private int mMiniMonitorHeight;
    
    private boolean mIsH264 = false;

        private static final int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;

        private BitmapDrawable bg;
        private BitmapDrawable bgSplit;
        /**
         * UID read once in onCreate; used for database updates, the timeout reconnect and the menu
         * snapshot folder.
         */
        private String mDevUID, mDevUUID;
        
        /**
         * True from onCreate or onResume until the first stream-info message, which then restarts
         * the show once and clears it.
         */
        private boolean mIsFirstSetting = true;
        
        

        private Activity mActivity = null;
        
    	
    	
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// Any exception below, including a missing extras bundle, is only logged, and the
    		// layout is then not built.
    		try {

    			mContext = this;
    			mActivity = this;
    	          
                  bg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
                  bgSplit = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped_split_img);
                  // getExtras returns null when the intent has no extras, and getInt then throws
                  // into the outer catch.
                  Bundle bundle = getIntent().getExtras();
                  mSelectedChannel = bundle.getInt("select_channel");
                  mDevice = Device.getInstance();
                  mDevUID = mDevice.getUID();
                  currentRoom = DataSession.getInstance().getCurrRoom();
                  // The device's current status text seeds the connection label before any status
                  // message arrives.
                  mConnStatus = mDevice.getDeviceInfo().Status;
                 
                  if (mDevice != null) {
                	  try {
               			// Registering before connect lets any status callback raised while
               			// connecting reach this activity.
               			mDevice.registerIOTCListener(this);
               			mDevice.SetCameraListener(this);

               			// A session is opened only when none is connected, so coming back to this
               			// screen reuses a live one. The 50 ms sleeps run on the UI thread and
               			// space out connect, start on channel 0 with the "admin" account, and the
               			// 808 and 1556 requests.
               			if (mDevice.isSessionConnected() == false) {
               				mDevice.connect(mDevice.getUID());
               				Thread.sleep(50);
               				mDevice.start(0, "admin", mDevice.getPassword());
               				Thread.sleep(50);
               				mDevice.sendIOCtrl(0, 808, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
               				Thread.sleep(50);
               				mDevice.sendIOCtrl(0, 1556, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetIPCamSupportReq.parseContent(0));
               				Thread.sleep(50);
               			}
             		}catch(Exception e){
            		}
                }
   
                	// The layout is chosen from the current orientation; an undefined orientation
                	// builds neither layout and leaves monitor null.
                	if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
                		Log.i("Robin debug","landscape");
    					setupLandscapeView();
    					               					
    				} else if( this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT){
    					Log.i("Robin debug","portrait");
    					setupPortraitView();
    				
    				}
                	


    		}catch(Exception e){
    			Log.d(TAG, e.toString());
    		}
    	}

    	  /**
    	   * Time of the first tap that opened the current reconnect window.
    	   */
    	  private long _endTime = 0;
	      private long _startTime = 0;
	      /**
	       * 0 means no window is open; 1 means a first tap was recorded in _endTime.
	       */
	      private int  _reConnectLock = 0;	      	      

		// Reconnects only when the status is tapped again more than 10 seconds after the first tap
		private void reConnectCamera(){
	    	  if(mDevice != null){
	    		  try{ 
	    			  // Each tap stores the current time; only the first tap of a window also
	    			  // stores _endTime and sets the lock.
	    			  _startTime = System.currentTimeMillis();
	    			  if(_reConnectLock == 0){
	    				  _endTime = System.currentTimeMillis();
	    				  _reConnectLock = 1;
	    			  }
	    			  Log.d(TAG, "Time : " + (_startTime - _endTime) + "\t _reConnectLock :\u3000" + _reConnectLock);
	    			  // Example: first tap at 0 s opens the window, a tap at 4 s gives 4000, which
	    			  // is not above 10000, so nothing happens; a tap at 12 s gives 12000,
	    			  // reconnects and resets the lock, so the next tap opens a new window.
	    			  if(_reConnectLock==1 && ((_startTime - _endTime) > 10000)){ 
		    			  _reConnectLock = 0;
	    				  Log.d(TAG, "reConnectCamera \t_reConnectLock : " + _reConnectLock);
		    			  
	    				  // The label shows the connecting state before teardown starts, since the
	    				  // calls below block the UI thread.
	    				  txtConnectionStatus.setBackgroundResource(R.drawable.live_offline);
    					  mDevice.getDeviceInfo().Status = getText(R.string.connstus_connecting).toString();
		    	          txtConnectionStatus.setText(" " + mDevice.getDeviceInfo().Status + " ");
		    	          // The session is torn down, then rebuilt against the UID, view account
		    	          // and view password stored in the device info rather than the values
		    	          // used in onCreate.
		    	          mDevice.stop(0);
		    			  mDevice.disconnect();
		    			  mDevice.unregisterIOTCListener(this);
		    			  
	    				  mDevice.stop(0);
	    				  mDevice.disconnect();
	    				  mDevice.registerIOTCListener(this);	 
	    				  mDevice.connect(mDevice.getDeviceInfo().UID);
	    				  mDevice.registerIOTCListener(this);
	    				  String password = mDevice.getDeviceInfo().View_Password;
	    				  Log.d(TAG, "Camera is reConnectCamera : " + "\t UID :\u3000" + mDevice.getDeviceInfo().UID);
	    				  
	    				  mDevice.start(0, mDevice.getDeviceInfo().View_Account, password);
	    				  mDevice.registerIOTCListener(this);
   			   	    	  // Requests 808 and 1556 are sent again on channel 0 after the restart,
   			   	    	  // with the same 50 ms spacing as onCreate.
   			   	    	  mDevice.sendIOCtrl(0, 808, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
   			   	    	  Thread.sleep(50);
     					  mDevice.sendIOCtrl(0, 1556, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetIPCamSupportReq.parseContent(0));
     					  Thread.sleep(50);
		    			
		    				  // The monitor is re-attached to the rebuilt session before the show
		    				  // starts; listening is restored only if the shared flag says audio
		    				  // was on.
		    				  monitor.mEnableDither = mDevice.mEnableDither;
		    	  	          monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
		    	   	    	  mDevice.startShow(mSelectedChannel,  true, true);
		  	      	  		
		    	   	    	  if(SecurityCenterActivity.mIsListening == true){
		    	   	    		  mDevice.startListening(mSelectedChannel, true);
		    	   	    	  }    				  
	    			  }
	    		  }
	    			catch(Exception e){
	    			}
	    		  }
	      }

	    	  	

    	@Override
    	protected void onStart() {
    		super.onStart();
    		
    	}

       @Override
    	    protected void onStop() {
    		    super.onStop();
    		
    	}
    	
   

       

       @Override
       protected void onPause() {
    	     super.onPause();
    	     // Audio and video for the selected channel are stopped and the monitor detached while
    	     // hidden; the session itself stays connected, so onResume can restart the stream
    	     // quickly.
    	     try{
	    	      if(mDevice != null){
	    	      mDevice.stopListening(mSelectedChannel);
	    	 	  mDevice.stopShow(mSelectedChannel);
    	     			}
	    	      if( monitor != null){
	    	    	 monitor.deattachCamera();}
    	   
         }
         catch(Exception e){
        	 Log.d(TAG, e.toString());
         }
       
       }
    



	    @Override
	    protected void onResume() {
	        super.onResume();
	        try{
	        		// The default device UID from shared preferences must match a stored device
	        		// row, or nothing is re-attached on resume.
	        		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
	        		String strDefaultDeviceUID = spm.getDeviceUID(LiveViewActivity.this);
	          
	        		Cursor deviceList = DatabaseManager.getDeviceList(LiveViewActivity.this);
	        		boolean isExist = false;
	
	        		// Linear scan of every row; column 1 holds the UID compared. A null default
	        		// UID matches no row.
	        		while(deviceList.moveToNext()){
	        		String dev_uid = deviceList.getString(1);
	        		if(dev_uid.equals(strDefaultDeviceUID)){
	        			isExist = true;
	        		}               
	        	}
	        	deviceList.close();
  
	        		if (isExist) {
	        			// Reset so the first stream-info message after resume restarts the show
	        			// once.
	        			mIsFirstSetting = true; 

	        			if(mDevice != null){
	        				// Dither setting is copied from the device before attach so the view
	        				// draws the same way as before pause.
	        				monitor.mEnableDither = mDevice.mEnableDither;
	        				monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
	        				mDevice.startShow(mSelectedChannel, true, true);
	        				
	        				// "H" is shown unless MainActivity.mUnavailable was set by
	        				// Unavailable, in which case "S" is shown.
	        				txtCodec.setText("H");
	        	            if(MainActivity.mUnavailable == true){
	        	            	txtCodec.setText("S");
	        	            }
	        	         
	        	            if(SecurityCenterActivity.mIsListening == true)
	        	            {
	        	            	mDevice.startListening(mSelectedChannel, true);
	        	            }
	        	      
	            }       
	        		// Sizes the monitor only if a frame size is already known; otherwise the next
	        		// frame callback does it.
	        		reScaleMonitor();  
	        	 }
	        	
	         }catch(Exception e){
	     		Log.d(TAG, e.toString());
	     	}
	    
	    }
	    
	    @Override
	    public void onRestart(){
	    	super.onRestart();
	    	try{
	    	// After a stop and restart the screen size may differ, so the monitor is sized again
	    	// from the known frame size.
	    	reScaleMonitor();
	    	}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    	
	    }
	    
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        
	        try{
	        
	        // Any orientation other than portrait gets the landscape layout here, unlike onCreate
	        // which tests both values.
	        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
	           	     	setupPortraitView();
	        	} else {
	        	     	setupLandscapeView();
	        	}
	        }catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    
	    }
	    
	    @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			super.onActivityResult(requestCode, resultCode, data);
	}
	    
	    /**
	     * Rebuilds the whole portrait screen; setContentView replaces every view, so every view
	     * field is looked up again, listeners are rewired and open panels are restored from the
	     * flags.
	     */
	    private void setupPortraitView() {
	    	try{
	    	// Keeps the screen on while watching; only this portrait path sets the flag.
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	
	        setContentView(R.layout.live_view_p);

	        
	        // 畫面下方
	        toolbarScrollView = (HorizontalScrollView) findViewById(R.id.ScrollView_toolbar);
	        toolbarScrollView.setHorizontalFadingEdgeEnabled(false);
	        nullLayout = (LinearLayout)findViewById(R.id.null_layout);
	        linPnlCameraInfo = (LinearLayout)findViewById(R.id.pnlCameraInfo);    
	     
	        //toolbar
	        initToolBar();

	        mTitleText = (TextView)findViewById(R.id.titleText); 
	        txtResolution = (TextView)findViewById(R.id.txtResolution);
	        txtOnlineNumber = (TextView)findViewById(R.id.txtOnlineNumber);
	        txtPerformance = (TextView)findViewById(R.id.txtPerformance);
	  
	        txtCodec = (TextView)findViewById(R.id.txtCodec);
	        txtCodec.setText("H");
	      
	        txtConnectionStatus = (TextView)findViewById(R.id.txtConnectionStatus);
	        // Tapping the status label goes through the 10 second reconnect window in
	        // reConnectCamera.
	        txtConnectionStatus.setOnClickListener(new View.OnClickListener(){
	 
	         @Override
	         	public void onClick(View arg0) {
	        	
	    			reConnectCamera();
	         	}
	        	    
	       });
	       
	        if(MainActivity.mUnavailable == true){
         		txtCodec.setText("S");
         	}
	        
	        //CH
	        CH_button = (ImageButton) findViewById(R.id.CH_button);

	        //日文change image
	        if(getLocaleLanguage().equals("ja-JP")){
	        	if(mSelectedChannel == 0){
	        		 CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch1);
	        	 }else if(mSelectedChannel == 1){
	        		 CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch2);
	        	 }
	        	else if(mSelectedChannel == 2){
	        		 CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch3);
	        	 }
	        	else if(mSelectedChannel == 3){
	        		 CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch4);
	        	 }
	        }	
	        
	      
	        setTitle();
  
	        // Audio that was left on reopens the speaker panel and hides the placeholder.
	        if(SecurityCenterActivity.mIsListening == true){
       		    button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_on_switch);
       		 	linSpeaker.setVisibility(View.VISIBLE); 
  				nullLayout.setVisibility(View.GONE);
       	 		
       	 	}
       	 
          	// The new views start hidden, so open panels are restored from the flags.
          	if(isOpenLinQVGA == true){
       		 button_toolbar_QVGA.setBackgroundResource(R.drawable.btn_qvga_enable_switch);
       		 linQVGA.setVisibility(View.VISIBLE);
    		 nullLayout.setVisibility(View.GONE);
       	 
          	}
          	if(isOpenLinEmode == true){
          		 button_toolbar_EMODE.setBackgroundResource(R.drawable.btn_emode_enable_switch);
          		 linPnlemode.setVisibility(View.GONE);
          		 nullLayout.setVisibility(View.GONE);
          	 
             	}

          	// This visibility overrides the one initToolBar set just before, which also needed
          	// more than one supported stream.
          	if (mDevice != null && mDevice.isSessionConnected() && mDevice.getMultiStreamSupported(0)) {
                  CH_button.setVisibility(View.VISIBLE);
              } else {
              	 CH_button.setVisibility(View.GONE);
              }
	        

	        if(txtConnectionStatus != null){
				  txtConnectionStatus.setBackgroundResource(R.drawable.onlinebutton);
	        }
	        txtConnectionStatus.setText(" "+ mConnStatus + " ");
	       
	        // Performance is displayed frames over received frames times 100. Example: 24 of 30
	        // gives 80, Good; 15 of 30 gives 50, Normal. If received is 0, float division gives
	        // Infinity (cast to Integer.MAX_VALUE, Good) or NaN for 0 over 0 (cast to 0, Bad).
	        if((mVideoHeight != 0) && (mVideoWidth != 0)){
         		txtPerformance.setText(getPerformance((int)((float)mDevice.getDispFrmPreSec()/mDevice.getRecvFrmPreSec()*100)));
         		
         	} else{
         		txtPerformance.setText(" -- ");
         	}
        
	        // Tapping the info panel refreshes the status text and shows the online count.
	        linPnlCameraInfo.setOnClickListener(new View.OnClickListener(){

	            @Override
	        	public void onClick(View arg0) {
	            
		showMessage();
	        		
	        	}
	        	    
	       });
	        // Channel picker: the list is built from the device's supported streams and the tapped
	        // row index becomes the new channel number.
	        CH_button.setOnClickListener(new View.OnClickListener() {
	        	@Override
	             public void onClick(View arg0) {
	        		
	        		try {
	        			
		        		final AlertDialog dlg = new AlertDialog.Builder(LiveViewActivity.this).create(); 
		        		final ListView view = new ListView(LiveViewActivity.this);
		        		dlg.setView(view);

		        		dlg.setCanceledOnTouchOutside(true);

		        		Window window = dlg.getWindow();		
		        		// dimAmount 0 leaves the video behind the dialog undimmed.
		        		window.getAttributes().dimAmount = 0.0f;
	        			view.setAdapter(setupChListAdapter(LiveViewActivity.this));
		        		view.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	        				@Override
	        				public void onItemClick(AdapterView<?> arg0,
	        						View arg1, int position, long arg3) {
	        					try{
	        					// Audio and video on the old channel are stopped, with a 50 ms
	        					// pause, before the channel index changes.
	        					monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
		    					mDevice.stopShow(mSelectedChannel);
		                        mDevice.stopListening(mSelectedChannel);
		                        Thread.sleep(50);
		                        System.out.println("OnSpinStreamItemSelected: " + position);
		                        mSelectedChannel = position;
		                        
		                        if(getLocaleLanguage().equals("ja-JP")){
		                        	if(mSelectedChannel == 0){
			                        	 CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch1);
			                        	 mTitleText.setText(getString(R.string.camera) + " " + (mSelectedChannel+1));
			                 		}else if(mSelectedChannel == 1){
			                 			 CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch2);
			                 			 mTitleText.setText(getString(R.string.camera) + " " + (mSelectedChannel+1));
			                 		}
			                 		else if(mSelectedChannel == 2){
			                 			 CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch3);
			                 			 mTitleText.setText(getString(R.string.camera) + " " + (mSelectedChannel+1));
			                 		}
			                 		else if(mSelectedChannel == 3){
			                 			 CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch4);
			                 			 mTitleText.setText(getString(R.string.camera) + " " + (mSelectedChannel+1));
			                 		}
	                        }
		                        setTitle();
		                        monitor.mEnableDither = mDevice.mEnableDither;
		                        // The monitor is attached to the new channel before its show
		                        // starts, then listening is restored if it was on.
		                        monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
		                        mDevice.startShow(mSelectedChannel, true, true);
		                        Thread.sleep(50);
		                        
			                    txtCodec.setText("H");
		      	            	
		      	            	if(MainActivity.mUnavailable == true)
		      	            	{
		      	            		txtCodec.setText("S");
		      	            	}
		      	            
		      	            	if(SecurityCenterActivity.mIsListening == true)
		      	            	{
		      	            		mDevice.startListening(mSelectedChannel, true);	  	            	 
		      	            	} 
		      	            	dlg.dismiss();
	        				}catch(Exception e){
	      	     	            Log.d(TAG, e.toString());
	      	     	        }
	        				}
	        		});
	        		dlg.show();

		      
	        		}catch(Exception e){
	      	     	            Log.d(TAG, e.toString());
	      	     	        }
	        	}
	        	        	     
	        });

	        // Attaches the freshly inflated monitor; it must come after setContentView so
	        // findViewById finds the new view.
	        initMonitor();
	        
	        Display disp = getWindowManager().getDefaultDisplay();
	        Point outsize = new Point();
	        disp.getSize(outsize);
	        
	        int w = outsize.x;
	        
	        // The monitor is stretched to the full display width; its height is fixed once layout
	        // has measured it.
	        final SurfaceView surfaceView = monitor;
	        surfaceView.getLayoutParams().width = w;
	        // Wait until the monitor has been measured, then fix its height
	        handler.post( new Runnable() {
	          	 
	            public void run() {
	            	if( surfaceView.getMeasuredHeight() == 0 ){
						handler.postDelayed(this, 200);						
					}else{    				
						mMiniMonitorHeight = surfaceView.getMeasuredHeight();
						surfaceView.getLayoutParams().height = (surfaceView.getMeasuredHeight());
						
						mMiniVideoHeight = surfaceView.getLayoutParams().height;
						mMiniVideoWidth = surfaceView.getLayoutParams().width;
	    				
	    				surfaceView.setLayoutParams(surfaceView.getLayoutParams());	    				
	    			}
	            }
	        });
	        
	        
	        // Reset so the next frame counts as a size change and triggers reScaleMonitor for the
	        // new layout.
	        mVideoHeight = 0;
	    	}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    }

	    /**
	     * One row per supported stream; the first "CH" in each stream's text is replaced by the
	     * localized channel label and a space.
	     */
	    private ArrayAdapter<String> setupChListAdapter(Activity context) {

	    	String tempstr,chstr;
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
	        // A null stream array makes the loop throw; callers catch and log it, and the dialog
	        // is not shown.
	        MarsAVIOCTRLDEFs.SStreamDef[] streamDefs = mDevice.getSupportedStream();
	        
	        for (MarsAVIOCTRLDEFs.SStreamDef def : streamDefs) {
	        	tempstr= getText(R.string.CH)+" ";
	        	chstr= def.toString();
	        	chstr=chstr.replaceFirst("CH", tempstr.toString());
	            adapter.add(chstr);
	        	
	        }
	        return adapter;
	    }
	    
	    /**
	     * The title is the current scene's name, or empty when no scene is set.
	     */
	    private void setTitle(){
	    	try{
	    		
              	StringBuilder title=new StringBuilder();
              	if(DataSession.getInstance().getCurrScene() != null){
              	title.append(DataSession.getInstance().getCurrScene().getName());
              	}
              
              	mTitleText.setText(title.toString()); 
    		}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	  	
	    }
	    
	    /**
	     * Sizes the monitor to the video's aspect ratio, in portrait only and only while a frame
	     * size is known.
	     */
	    private void reScaleMonitor(){
	    	try{
	    		 if((mVideoHeight != 0) && (mVideoWidth != 0)){
		    		Display disp = getWindowManager().getDefaultDisplay();
			        Point outsize = new Point();
			        disp.getSize(outsize);
			        
			        int w = outsize.x;
			        int h = outsize.y;
	    		
	    		  final SurfaceView surfaceView = monitor;
	              Configuration mConfiguration = getResources().getConfiguration(); 
	              final int ori = mConfiguration.orientation;
	              
	              if (surfaceView != null && ori == Configuration.ORIENTATION_PORTRAIT) {
	            		// Only when the screen is at least as tall as wide. Example: 1280x720
	            		// video on a 1080-wide screen gives 720*1080/1280 = 607; with a cap of 540
	            		// the height becomes 540.
	            		if(h >= w){
	            		
	            		int height_p = (int) (((float) mVideoHeight * w) / (float) mVideoWidth);
	            		
	            		surfaceView.getLayoutParams().width = w;
	            		surfaceView.getLayoutParams().height = height_p;

	            		if(mMiniMonitorHeight < surfaceView.getLayoutParams().height){
	            			surfaceView.getLayoutParams().height = (mMiniMonitorHeight);
	            		}
	             		}
	            		mMiniVideoHeight = surfaceView.getLayoutParams().height;
	            		mMiniVideoWidth = surfaceView.getLayoutParams().width;
	            		
	    				// reScaleMonitor is also reached from frame callbacks, so the layout
	    				// change is posted to the UI thread.
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    						surfaceView.setLayoutParams(surfaceView.getLayoutParams());
	    					}
	    				});
	            	}
	           	}
	    	}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    }
	    
	    /**
	     * Landscape shows only the monitor; no toolbar or status views are bound in this layout.
	     */
	    private void setupLandscapeView() {
	    	try{
	        setContentView(R.layout.live_view_landscape);	        	        
	        initMonitor();
	    	}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    }

		/**
		 * Hides the three option panels, binds the toolbar buttons and routes them to
		 * ToolBarClick, and the environment buttons to EmodeClick.
		 */
		private void initToolBar(){
			try{
		    linQVGA = (LinearLayout)findViewById(R.id.qvga_layout);
		    linQVGA.setVisibility(View.GONE);
		    linSpeaker = (RelativeLayout)findViewById(R.id.speaker_layout);
		    linSpeaker.setVisibility(View.GONE);
		    linPnlemode = (RelativeLayout)findViewById(R.id.emode_layout);
		    linPnlemode.setVisibility(View.GONE);
		        //toolbar
		    toorBarLayout = (RelativeLayout) findViewById(R.id.toorBarLayout);
	        button_toolbar_speaker = (ImageButton) findViewById(R.id.button_speaker);
	        button_toolbar_snapshot = (ImageButton) findViewById(R.id.button_snapshot);
	        button_toolbar_album = (ImageButton) findViewById(R.id.button_album);
	        button_toolbar_mirror = (ImageButton) findViewById(R.id.button_mirror);
	        button_toolbar_mirror_rl = (ImageButton) findViewById(R.id.button_mirror_rl);
	        button_toolbar_SET = (ImageButton) findViewById(R.id.button_SET);
	        button_toolbar_QVGA = (ImageButton) findViewById(R.id.button_QVGA);
	        button_toolbar_event = (ImageButton) findViewById(R.id.button_event);
	        button_toolbar_alarm = (ImageButton) findViewById(R.id.button_alarm);

	        
	        // The quality button starts hidden.
	        button_toolbar_QVGA.setVisibility(View.GONE);
	        
	        qvga_button1 = (Button) findViewById(R.id.qvga_button1);
	        qvga_button2 = (Button) findViewById(R.id.qvga_button2);
	        qvga_button3 = (Button) findViewById(R.id.qvga_button3);
	        qvga_button4 = (Button) findViewById(R.id.qvga_button4);
	        qvga_button5 = (Button) findViewById(R.id.qvga_button5);

	        emode_button1 = (Button) findViewById(R.id.emode_button1);
	        emode_button2 = (Button) findViewById(R.id.emode_button2);
	        emode_button3 = (Button) findViewById(R.id.emode_button3);
	        emode_button4 = (Button) findViewById(R.id.emode_button4);

	        emode_button1.setOnClickListener(EmodeClick);
	        emode_button2.setOnClickListener(EmodeClick);
	        emode_button3.setOnClickListener(EmodeClick);
	        emode_button4.setOnClickListener(EmodeClick);
	        
	        

	        button_toolbar_speaker.setOnClickListener(ToolBarClick);
	        button_toolbar_snapshot.setOnClickListener(ToolBarClick);
	        button_toolbar_album.setOnClickListener(ToolBarClick);
	        button_toolbar_mirror.setOnClickListener(ToolBarClick);
	        button_toolbar_mirror_rl.setOnClickListener(ToolBarClick);
	        button_toolbar_SET.setOnClickListener(ToolBarClick);
	        button_toolbar_QVGA.setOnClickListener(ToolBarClick);
	        button_toolbar_event.setOnClickListener(ToolBarClick);
	        button_toolbar_alarm.setOnClickListener(ToolBarClick);
	              
	        CH_button = (ImageButton) findViewById(R.id.CH_button);
	        // The channel button shows only for a connected session that supports multiple streams
	        // and has more than one stream.
	        if (mDevice != null && mDevice.isSessionConnected() && mDevice.getMultiStreamSupported(0) && mDevice.getSupportedStream().length > 1) {
	        	Log.i("CH","showed--mDevice:"+String.valueOf((mDevice != null))+"--Session:"+String.valueOf(mDevice.isSessionConnected())+"--MultiStream:"+String.valueOf(mDevice.getMultiStreamSupported(0))+"--SupportStream:"+String.valueOf((mDevice.getSupportedStream().length > 1)));
	        	CH_button.setVisibility(View.VISIBLE); 	          
	        } else {
	        	Log.i("CH","not show--mDevice:"+String.valueOf((mDevice != null))+"--Session:"+String.valueOf(mDevice.isSessionConnected())+"--MultiStream:"+String.valueOf(mDevice.getMultiStreamSupported(0))+"--SupportStream"+String.valueOf( mDevice.getSupportedStream().length > 1));
	        	CH_button.setVisibility(View.GONE);
	        }
	        
	        // This picker waits 500 ms after stopping the old channel, sets dither through
	        // enableDither and passes mUnavailable as the last startShow argument.
	        CH_button.setOnClickListener(new View.OnClickListener() {
	        	@Override
	             public void onClick(View arg0) {
	        		try{
	        		final AlertDialog dlg = new AlertDialog.Builder(LiveViewActivity.this).create(); 
	        		final ListView view = new ListView(LiveViewActivity.this);
	        		
	        		dlg.setView(view);

	        		dlg.setCanceledOnTouchOutside(true);

	        		  Window window = dlg.getWindow();		
	  	            window.getAttributes().dimAmount = 0.0f;
	  	            
	        		view.setAdapter(setupChListAdapter(LiveViewActivity.this));
	        		
	        		view.setOnItemClickListener(new AdapterView.OnItemClickListener(){

	        				@Override
	        				public void onItemClick(AdapterView<?> arg0,
	        						View arg1, int position, long arg3) {
	        					monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
		    					mDevice.stopShow(mSelectedChannel);
		                        mDevice.stopListening(mSelectedChannel);
		                        try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
		                        System.out.println("OnSpinStreamItemSelected: " + position);
		                        mSelectedChannel = position;
		                        
		                        monitor.enableDither(mDevice.mEnableDither);
		                        monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
		                        mDevice.startShow(mSelectedChannel, true, MainActivity.mUnavailable);
		                        
			                    txtCodec.setText("H");
			      	            if(MainActivity.mUnavailable == true){
			      	            	txtCodec.setText("S");
			      	            }
			      	            
			                    if (SecurityCenterActivity.mIsListening) {
			        					mDevice.startListening(mSelectedChannel, true);
			        			}
			      	          dlg.dismiss();
	        				}
	        		});
	        		dlg.show();
	        	}catch(Exception e){
	  			Log.d(TAG, e.toString());
		}
	        }});
		}catch(Exception e){
			Log.d(TAG, e.toString());
		}
		}

		/**
		 * Detaches the previous monitor first so the camera stops feeding a view that is no longer
		 * on screen.
		 */
		private void initMonitor(){
			try{
				if (monitor!=null) {
      		      monitor.deattachCamera();
      		   }
				monitor = null;	        

		        monitor= (MarsMonitor) findViewById(R.id.softMonitor);
		        // Zoom is capped at 1.3 times, and queued frames are dropped so nothing from the
		        // previous view or channel is drawn.
		        monitor.setMaxZoom(1.3f);   
		        monitor.cleanFrameQueue();
		        monitor.mEnableDither = mDevice.mEnableDither;
	        	monitor.attachCamera(mDevice, mSelectedChannel,mActivity);
	        
			}catch(Exception e){
				Log.d(TAG, e.toString());
			}
		}

		
		
	    /**
	     * Fills a session info record for the device's session, rewrites the status label from
	     * mConnStatus and reveals the online-number text.
	     */
	    private void showMessage() {
	    	try{
	    	St_SInfo info = new St_SInfo();
    		IOTCAPIs.IOTC_Session_Check(mDevice.getMSID(),info);
    	
    		txtConnectionStatus.setText(" " + mConnStatus + " ");
    	    
    	    txtOnlineNumber.setVisibility(View.VISIBLE);
    	}catch(Exception e){
 			Log.d(TAG, e.toString());
 		}
	    }

	    
	    /**
	     * Resets only views: speaker and quality buttons to their off images, all three panels
	     * hidden and the placeholder shown. The flags are reset separately by inittoolarboolean.
	     */
	    private void inittoolar(){
	    	try{
	    	button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
	    	button_toolbar_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
	    	nullLayout.setVisibility(View.VISIBLE);
	    	linSpeaker.setVisibility(View.GONE);
	    	linQVGA.setVisibility(View.GONE);
	    	linPnlemode.setVisibility(View.GONE);
	    	}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    }
	    /**
	     * Stops audio if it was on and clears the listening and panel flags; the toolbar calls it
	     * before opening another panel or action so only one is active.
	     */
	    private void inittoolarboolean(){
	    	try{
	  			if (SecurityCenterActivity.mIsListening) { 
				mDevice.stopListening(mSelectedChannel);
	  			 }
	  			SecurityCenterActivity.mIsListening = false;
	  			isOpenLinEmode = false;
	  			isOpenLinQVGA = false;
	    	}catch(Exception e){
 			Log.d(TAG, e.toString());
 		}
	    }
	    
	    /**
	     * Format is IMG_yyyyMMdd_HHmmss.jpg. Calendar months are zero-based, hence the +1, and
	     * every field below 10 gets a leading zero. Milliseconds are not part of the name, so two
	     * snapshots in the same second get the same name.
	     */
	    private static String getFileNameWithTime()
	    {
	    	String strReturn = null;
	    	try{
	    	Calendar c = Calendar.getInstance();
	    	int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH) + 1;
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			int mSec = c.get(Calendar.SECOND);

	        StringBuffer sbBuffer = new StringBuffer();
	        sbBuffer.append("IMG_");
	        sbBuffer.append(mYear);
	        if (mMonth < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mMonth);
	        if (mDay < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mDay);
	        sbBuffer.append('_');
	        if (mHour < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mHour);
	        if (mMinute < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mMinute);
	        if (mSec < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mSec);
	        sbBuffer.append(".jpg");
	        strReturn= sbBuffer.toString();
	   	   
	    	}catch(Exception e){
		    			Log.d(TAG, e.toString());
		    		}
		   	 	return strReturn;
	    }

	    /**
	     * Same name pattern as getFileNameWithTime but without the "IMG_" prefix and ending in
	     * ".mp4"; it also stores the name in the static filename field.
	     */
	    private static String getFileNameWithTime2()
	    {
	    	String strReturn = null;
	    	try{
	    	Calendar c = Calendar.getInstance();
	    	int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH) + 1;
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			int mSec = c.get(Calendar.SECOND);

	        StringBuffer sbBuffer = new StringBuffer();
	        sbBuffer.append(mYear);
	        if (mMonth < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mMonth);
	        if (mDay < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mDay);
	        sbBuffer.append('_');
	        if (mHour < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mHour);
	        if (mMinute < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mMinute);
	        if (mSec < 10)
	        	sbBuffer.append('0');
	        sbBuffer.append(mSec);

	        sbBuffer.append(".mp4");
	        filename= sbBuffer.toString();

	        strReturn= sbBuffer.toString();

	        // Video use
	   	   
	    	}catch(Exception e){
		    			Log.d(TAG, e.toString());
		    		}
		   	 	return strReturn;
	    }
	    
	    /**
	     * Maps mode 0, 1 and 2 to the P2P, relay and LAN labels; any other value gets the "none"
	     * label.
	     */
	    private String getSessionMode(int mode){
	    	String strLabel = null;
	    	try{
	    	if(mode == 0){
	    		strLabel = getText(R.string.connmode_p2p).toString();
	    	}else if(mode == 1){
	    		strLabel = getText(R.string.connmode_relay).toString();
	    	}else if (mode == 2){
	    		strLabel = getText(R.string.connmode_lan).toString();
	    	}else{
	    		strLabel = getText(R.string.connmode_none).toString();
	    	}
	    	}catch(Exception e){
  			Log.d(TAG, e.toString());
  		}
	    	return strLabel;
	    }
	    

	    /**
	     * Thresholds on a percentage: below 30 is Bad, 30 to 59 is Normal, 60 and above is Good.
	     * Example: 45 gives Normal.
	     */
	    private String getPerformance(int mode){
	    	String performance = null;
	    	if (mode < 30){
	    		performance = getText(R.string.txtBad).toString();
	    	}else if (mode < 60){
	    		performance = getText(R.string.txtNormal).toString();
	    	}else {
	    		performance = getText(R.string.txtGood).toString();
	    	}
	    	return performance;
	    }
	    
	    private static boolean isSDCardValid()
	    {
	    	// Only a fully mounted card counts; a read-only mount gives false.
	    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    }
	    
	    
	    private void quit() {
	        try{
	    	 DatabaseManager manager = new DatabaseManager(this);
	        // The selected channel is saved for this UID so the next visit opens on the same
	        // channel.
	        manager.updateDeviceChannelByUID(mDevUID, mSelectedChannel);
	        
	       byte[] snapshot = null;
	       if(snapshot != null){
	    	    manager.updateDeviceSnapshotByUID(mDevUID, snapshot); 
	        }

	        if(monitor != null){
	        	monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
	      }
	        if(mDevice != null){
	      		// LastAudioMode records whether listening was on (1) or off (0) when leaving.
	      		if(SecurityCenterActivity.mIsListening == true){
	      			
	      			  mDevice.LastAudioMode = 1;
	      		}else{
	      			
	      			  mDevice.LastAudioMode = 0;
	      		}
	      		// Listener is removed before audio stops so no further callbacks reach this
	      		// finishing activity.
	      		mDevice.unregisterIOTCListener(this);
	      		mDevice.stopListening(mSelectedChannel);
	      	  }
	        // Hands the channel back through a static field on SecurityCenterActivity.
	        SecurityCenterActivity.mSelectedChannel = mSelectedChannel;
	        Log.d(TAG, "This quit return select_channel : " +mSelectedChannel );
	        finish();
	        }catch(Exception e){
     			Log.d(TAG, e.toString());
     		}

	    }

	    /**
	     * Re-encodes as JPEG at quality 5 of 100 and decodes it back, giving a heavily compressed
	     * copy at the same pixel size; on any failure the input bitmap is returned.
	     */
	    private Bitmap compressImage(Bitmap image) {
	    	Bitmap bmp = image;
	    	try{
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        image.compress(Bitmap.CompressFormat.JPEG, 5, baos);
	        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
	        bmp = BitmapFactory.decodeStream(isBm, null, null);
	    	}catch (Exception e){
	    		e.printStackTrace();
	    	}
	    	return bmp;
	    }
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	try{
	    	int itemId = item.getItemId();
	    	if(itemId == OPT_MENU_ITEM_ALBUM){
	    		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + mDevUID);
	            // list returns null when the folder does not exist, so the gallery opens only when
	            // the folder has at least one entry.
	            String [] allFiles = folder.list();

	            if(allFiles != null && allFiles.length > 0 && monitor != null){
	           	 	monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
	           	 	
		            Intent intent = new Intent(this,GridViewGalleryActivity.class);
		            intent.putExtra("snap", mDevUID);
		            intent.putExtra("images_path", folder.getAbsolutePath());
					startActivity(intent);
					
	            }else{
	           	 String strTips = getText(R.string.tips_no_snapshot_found).toString();
	           	 Toast.makeText(this, strTips, Toast.LENGTH_SHORT).show();
	            }
	    	}
	    	else if(itemId == OPT_MENU_ITEM_SNAPSHOT){
	    		if(mDevice != null && mDevice.isChannelConnected(mSelectedChannel)){
	    		if(isSDCardValid()){
   	    			File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
   	    			File file = new File(root.getAbsolutePath() + "/" + mDevUID);
   	            	// mkdir makes only the last path element, so the Snapshot root is made before
   	            	// the per-UID folder.
   	            	if (!root.exists())
   	            	{
   	            		try
   	            		{
   	            			root.mkdir();
   	            		}
   	            		catch (SecurityException se)
   	            		{
   	            			super.onOptionsItemSelected(item);
   	            		}
   	            	}
   	            	
   	            	if(!file.exists()){
   	            		try{
   	            			file.mkdir();
   	            		}catch(SecurityException se){
   	            			super.onOptionsItemSelected(item);
   	            		}
   	            	}
   	            	
   	            	String strFile = file.getAbsoluteFile() + "/" + getFileNameWithTime();
   	            	// Only the target path is prepared in this branch; the name is resolved to the
   	            	// second, so two snapshots in one second share it.
   	            	mFilePath = strFile;
	    		}else{
	    			String strTips = getString(R.string.tips_no_sdcard);
	    			Toast.makeText(this, strTips, Toast.LENGTH_SHORT).show();
	    		}
	    		}
	    	}

	    	else if (itemId == OPT_MENU_ITEM_AUDIOCTRL){
	   		 // Rows are Mute, then Listen if audio-in is supported, then Speak if audio-out is
	   		 // supported.
	   		 ArrayList<String> audio = new ArrayList<String>();
	   		 
	   		 audio.add(getText(R.string.txtMute).toString());
	   		 
	   		 if(mDevice.getAudioInSupported(0)){
	   			// Listen
	   			 audio.add(getText(R.string.txtListen).toString());
			 }
	   		 if(mDevice.getAudioOutSupported(0)){
				// Speaker
				 audio.add(getText(R.string.txtSpeak).toString());
			 }
			 
	   		 final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, audio);
		     final AlertDialog dlg = new AlertDialog.Builder(this).create();
		     dlg.setTitle(null);
		     dlg.setIcon(null);

			 ListView view = new ListView(this);
	         view.setAdapter(adapter);
	         view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	         @Override
	         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	 if(mDevice != null){
	        		 // Clicks are matched by row index, not label: position 1 is whichever label
	        		 // was added second.
	        		 if(position == 1){
	        			 mDevice.startListening(mSelectedChannel, true);
	        			 SecurityCenterActivity.mIsListening = true;
	        		 }else if(position == 2){
	        			 mDevice.stopListening(mSelectedChannel);
	        			 SecurityCenterActivity.mIsListening = false;
	        		 }else if(position == 0){
	        			 mDevice.stopListening(mSelectedChannel);
	        		 }
	        		 dlg.dismiss();
	        		invalidateOptionsMenu();
	        	}
	         }
	         });

		         dlg.setView(view);
		         dlg.setCanceledOnTouchOutside(true);
		         dlg.show();
			}
	    
			else if (itemId == OPT_MENU_ITEM_AUDIO_IN){
	    		if(!SecurityCenterActivity.mIsListening){
	    			mDevice.startListening(mSelectedChannel, true);
	    		}else{
	    			mDevice.stopListening(mSelectedChannel);
	    		}
	    		// Flips the shared listening flag after starting or stopping audio so the menu
	    		// redraws with the new state.
	    		SecurityCenterActivity.mIsListening = !SecurityCenterActivity.mIsListening;
				invalidateOptionsMenu();
			}
			else if (itemId == OPT_MENU_ITEM_AUDIO_OUT){
			
				invalidateOptionsMenu();
			}
	    
	    
	    	}catch(Exception e){
	    			Log.d(TAG, e.toString());
	    		}
	    			   
	        // super's result is returned even for items handled above.
	        return super.onOptionsItemSelected(item);
	    }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	
	        switch (keyCode) {
	            // Back opens SecurityCenterActivity with empty extras, then quit saves the channel
	            // and audio mode; the key event is still passed to super.
	            case KeyEvent.KEYCODE_BACK:
	            	try{

 					Bundle extra = new Bundle();
 					Intent intent = new Intent(this, SecurityCenterActivity.class);
 					intent.putExtras(extra);

 					startActivity(intent);
 					finish();
	            	quit();
	       		   }catch(Exception e){
	           			Log.d(TAG, e.toString());
	           		}
	        }
	        return super.onKeyDown(keyCode, event);
	    }

		@Override
	    public void receiveFrameData(final Camera camera, final int avChannel, Bitmap bmp) {
			try{
			// Only frames from this device's selected channel count; a size change, including the
			// first frame after a reset to 0, stores the size and rescales the monitor.
			if(mDevice == camera && avChannel == mSelectedChannel){
				if(bmp.getWidth() != mVideoWidth ||
					bmp.getHeight() != mVideoHeight){
					if(bmp.getWidth() != mVideoWidth ||
							bmp.getHeight() != mVideoHeight){
							mVideoWidth = bmp.getWidth();
							mVideoHeight = bmp.getHeight();
							reScaleMonitor();
					}
				}
					
			}
			}catch(Exception e){
			}
	    }

	    @Override
	    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	    	try{
	        // Stats are stored in fields and the handler is told to redraw them; the channel put
	        // in the bundle is not used by that branch.
	        if(mDevice == camera && avChannel == mSelectedChannel){
	        	mVideoFPS = frameRate;
	        	mVideoBPS = bitRate;
	        	mOnlineNm = onlineNm;
	        	mFrameCount = frameCount;
	        	mIncompleteFrameCount = incompleteFrameCount;
	        	
	        	Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				
				Message msg = handler.obtainMessage();
				msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
				msg.setData(bundle);
				handler.sendMessage(msg);
	        }
	    	}catch(Exception e){
	    	}
	    }
	    
	    @Override
	    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	        try{
	    	// The channel's result code becomes the message code, so it is handled by the same
	    	// cases as session status codes.
	    	if(mDevice == camera && avChannel == mSelectedChannel){
	    		Bundle bundle = new Bundle();
	        	bundle.putInt("avChannel", avChannel);

	        	Message msg = handler.obtainMessage();
	        	msg.what = resultCode;
	        	msg.setData(bundle);
	        	handler.sendMessage(msg);
	    	}
	           
	    	}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    }
	    
	    @Override
	    public void receiveSessionInfo(Camera camera, int resultCode) {
	    	try{
	    	// No channel filter here: any session status for this device is forwarded with an
	    	// empty bundle.
	    	if(mDevice == camera ){
	    		Bundle bundle = new Bundle();
	    		Message msg = handler.obtainMessage();
	        	msg.what = resultCode;
	        	msg.setData(bundle);
	        	handler.sendMessage(msg);
	    	}
	    	}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    }
	    
	    @Override
	    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	    	try{
	        // Every IO control reply for this device is forwarded with its message type as the
	        // code and the raw payload under "data".
	        if(mDevice == camera){
	        	Bundle bundle = new Bundle();
	        	bundle.putInt("avChannel", avChannel);
	        	bundle.putByteArray("data", data);

	        	Message msg = handler.obtainMessage();
	        	msg.what = avIOCtrlMsgType;
	        	msg.setData(bundle);
	        	handler.sendMessage(msg);
	        }
	        
	    }catch(Exception e){
 			Log.d(TAG, e.toString());
 		}
	    }

	    /**
	     * Created with no Looper argument while the activity is built, so its messages run on the
	     * main thread; the callbacks above use it to reach the views.
	     */
	    private Handler handler = new Handler() {

	        @Override
	        public void handleMessage(Message msg) {
	        	try{
	        	
	            Bundle bundle = msg.getData();
	            // The channel value is read and discarded.
	            bundle.getInt("avChannel");
	            
	            byte [] data = bundle.getByteArray("data");
	            final St_SInfo info = new St_SInfo();

	            // Runs before every message; if it throws, the exception is logged and that
	            // message is dropped.
	            IOTCAPIs.IOTC_Session_Check(mDevice.getMSID(),info);
	            switch (msg.what) {
	            case 8: // connection failed
	            	mConnStatus = getText(R.string.connstus_connection_failed).toString();
	            	if(txtConnectionStatus != null){
	            		txtConnectionStatus.setText(" " + mConnStatus + " ");
	            		txtConnectionStatus.setBackgroundResource(R.drawable.onlinebutton);
	            	}
	            	invalidateOptionsMenu();
	            	break;
	            case 1: // connecting
	            	mConnStatus = getText(R.string.connstus_connecting).toString();
	            	// Status and Online are written into the device's info record, not just this
	            	// screen's label.
	            	mDevice.getDeviceInfo().Status = getText(R.string.connstus_connecting).toString();
	                mDevice.getDeviceInfo().Online = false;
	            	if(txtConnectionStatus != null){
	            		txtConnectionStatus.setText(" " + mConnStatus + " ");
	            		txtConnectionStatus.setBackgroundResource(R.drawable.onlinebutton);
	            	}
	            	break;
	        	case 2: // connected
	            	mDevice.getDeviceInfo().Status = getText(R.string.connstus_connected).toString();
	                mDevice.getDeviceInfo().Online = true;
	            	mConnStatus = getText(R.string.connstus_connected).toString();
	            	if(txtConnectionStatus != null){
	            		txtConnectionStatus.setText(" " + mConnStatus + " ");
	            		txtConnectionStatus.setBackgroundResource(R.drawable.onlinebutton);
		          }
	            	
	            	invalidateOptionsMenu();
	            	// Clearing the flag re-arms the timeout reconnect below.
	            	mIsConnecting = false;
	            	break;
	            case 3: // disconnected
	            	mConnStatus = getText(R.string.connstus_disconnect).toString();
	            	mDevice.getDeviceInfo().Status = getText(R.string.connstus_disconnect).toString();
	                mDevice.getDeviceInfo().Online = false;
	            	if(txtConnectionStatus != null){
	            		txtConnectionStatus.setText(" " + mConnStatus + " ");
	            		txtConnectionStatus.setBackgroundResource(R.drawable.onlinebutton);
	            	}
	            	invalidateOptionsMenu();
	            	break;
	            case 4: // unknown device
	            	mConnStatus = getText(R.string.connstus_unknown_device).toString();
	            	if(txtConnectionStatus != null){
	            		txtConnectionStatus.setText(" " + mConnStatus + " ");
	            		txtConnectionStatus.setBackgroundResource(R.drawable.onlinebutton);
	            	}
	            	invalidateOptionsMenu();
	            	break;
	            // Refreshes resolution, viewer count and performance from the fields
	            // receiveFrameInfo just set.
	            case STS_CHANGE_CHANNEL_STREAMINFO:
	            	if(txtResolution != null)
		            	txtResolution.setText(String.valueOf(mVideoWidth) + "x" + String.valueOf(mVideoHeight));
		        	if(txtOnlineNumber!=null)
		        		txtOnlineNumber.setText(String.valueOf(mOnlineNm));
		        	if((mVideoHeight != 0) && (mVideoWidth != 0) && txtPerformance != null){
		        		txtPerformance.setText(getPerformance((int)((float)mDevice.getDispFrmPreSec()/mDevice.getRecvFrmPreSec()*100)));
		        	}
		        	
					// On the first stream info after create or resume, the monitor is detached,
					// the show stopped, and after 50 ms both restarted once.
					if (mIsFirstSetting) {
		        		mIsFirstSetting = false;
		        		monitor.deattachCamera();
		        		mDevice.stopShow(mSelectedChannel);
		        		try {
							Thread.sleep(50);
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}
		        		monitor.attachCamera(mDevice, mSelectedChannel,mActivity);
		        		mDevice.startShow(mSelectedChannel, true, true);
		        	}
	            	break;
	                          
	            case 6: // connection timed out, reconnect
	            	// Skipped while a reconnect is already running. Otherwise audio, video and AV
	            	// channel 0 are stopped, the session rebuilt with the view account and
	            	// password, the show restarted, and the 808, 816, 810 and 928 requests sent.
	            	if (mDevice != null && (!mIsConnecting) ) {
						mDevice.getDeviceInfo().Status = getText(R.string.connstus_disconnect).toString();
			            mDevice.getDeviceInfo().Online = false;
			            
			            mDevice.stopListening(mSelectedChannel);
						mDevice.stopShow(mSelectedChannel);
						mDevice.stop(0);
						mDevice.disconnect();
	            	
	            		mIsConnecting = true; 
	            		mDevice.connect(mDevUID);
						mDevice.start(0, mDevice.getDeviceInfo().View_Account,mDevice.getDeviceInfo().View_Password);
						
	            		mDevice.startShow(mSelectedChannel, true, MainActivity.mUnavailable);
	            		txtCodec.setText("H");
	        	            if(MainActivity.mUnavailable == true){
	        	            	txtCodec.setText("S");
	        	            }
	            		mDevice.connect(mDevUID);
	            		mDevice.start(0, mDevice.getDeviceInfo().View_Account, mDevice.getDeviceInfo().View_Password);
	            		
	            		mDevice.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
	            		mDevice.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
	            		mDevice.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
	            	    mDevice.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
	            		
	                    if (SecurityCenterActivity.mIsListening) {
	    					mDevice.startListening(mSelectedChannel, true);
	    				}
	            	}
						
	            break;
	            
	            case 5: // wrong password
	            	mConnStatus = getText(R.string.connstus_wrong_password).toString();
	            	if(txtConnectionStatus != null){
	            		txtConnectionStatus.setText(" " + mConnStatus + " ");
	            		txtConnectionStatus.setBackgroundResource(R.drawable.onlinebutton);
	            	}
	            break;
	            // Only redraws the options menu.
	            case 809:
	            	invalidateOptionsMenu();
	            break;
	            // The payload is only logged.
	            case 1577:
	            	Log.d(TAG, "Recive Stop Alarm Data : " + Arrays.toString(data));
	            break;
	            case STS_SNAPSHOT_SCANED:
	            	Toast.makeText(LiveViewActivity.this, getText(R.string.tips_snapshot_ok), Toast.LENGTH_SHORT).show();
	            break;
            default: 
                break;
	            }
	            }catch(Exception e){
	     			Log.d(TAG, e.toString());
	     		}
	        }
	    };

	    @Override
	    public View makeView() {
	        // Views made for a ViewSwitcher are plain TextViews with no setup.
	        TextView t = new TextView(this);
	        return t;
	    }

	    @Override
	    public void OnClick() {
	    }

	    @Override
	    public void onClick(View v) {
	    }

	    /**
	     * Push-to-talk: pressing starts speaking and stops listening; releasing starts listening
	     * whatever the flag said before. Returns false so the touch is not consumed.
	     */
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	try{
	    	switch(event.getAction()){
	    	case MotionEvent.ACTION_DOWN:
	    		if(mDevice != null){
	    			mDevice.startSpeaking(mSelectedChannel);
	                mDevice.stopListening(mSelectedChannel);
	    		}
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		if(mDevice != null){
	    			mDevice.startListening(mSelectedChannel, true);
	    		}
	    		break;
	    	}
	    	}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
	    	return false;
	    }
	    


	    @Override
	    public void OnSnapshotComplete() {
	    	// Scans mFilePath so the new snapshot appears in the media library; the scan callback
	    	// posts STS_SNAPSHOT_SCANED so the toast is shown on the main thread.
	    	MediaScannerConnection.scanFile(this, new String[] { mFilePath.toString() }, new String[]{ "image/*" }, new MediaScannerConnection.OnScanCompletedListener() {

	    		@Override
	    		public void onScanCompleted(String path, Uri uri) {
	    			try{
	    			Log.i("ExternalStorage", "Scanned " + path + ":");
	    			Log.i("ExternalStorage", "-> uri=" + uri);
	    			Message msg = handler.obtainMessage();
        	     	msg.what = STS_SNAPSHOT_SCANED;
        	     	handler.sendMessage(msg);
	    			}catch(Exception e){
     	    			Log.d(TAG, e.toString());
     	    		}
	    		}
	    	 });
	    
	    }
	 
	@SuppressWarnings("deprecation")
	private long getAvailaleSize(){

	    long lreturn= 0;
	    try{
	        File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径

	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();

	           // Free space in whole megabytes. Example: 250000 blocks of 4096 bytes is 1024000000
	           // bytes, /1024 gives 1000000, /1024 gives 976.
	           lreturn= (availableBlocks * blockSize)/1024/1024;

	    }catch(Exception e){
 			Log.d(TAG, e.toString());
 			// Any failure reports 0 MB.
 			lreturn= 0;
 		}

	    return lreturn;
	}
	/**
	 * Restarts the video after a stream quality change: the frame size is cleared, the monitor
	 * detached and the show stopped, then 1 second later the show restarts and the layout for the
	 * current orientation is rebuilt, which re-attaches the monitor.
	 */
	private void InitVideo(){
		try{
		    mVideoWidth = 0;
			mVideoHeight = 0;
           if (monitor!=null) {
      		   monitor.deattachCamera();
      		   }
           Configuration cfg = getResources().getConfiguration();
           if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT){
      		   runOnUiThread(new Runnable() {
             		 public void run() {
             			 try{
             			if(mDevice != null){
             				mDevice.stopShow(mSelectedChannel);
             				handler.postDelayed(new Runnable(){

									@Override
									public void run() {
									mDevice.startShow(mSelectedChannel, true, MainActivity.mUnavailable);
             				    setupPortraitView();
						}
           		 				}, 1000L);
       		 					}
             			 }catch(Exception e){
          	     			Log.d(TAG, e.toString());
          	     		}
             		 }
             	 });
           }
           else if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
    		   runOnUiThread(new Runnable() {
           		 public void run() {
           			try{
           			if(mDevice != null){
           				mDevice.stopShow(mSelectedChannel);
           				handler.postDelayed(new Runnable(){

								@Override
								public void run() {
                                   mDevice.startShow(mSelectedChannel, true, MainActivity.mUnavailable);
									setupLandscapeView();
						}
       		 				}, 1000L);
   		 					}
           			}catch(Exception e){
          	     			Log.d(TAG, e.toString());
          	     		}
           		 }
           	 });   

           }
		}catch(Exception e){
 			Log.d(TAG, e.toString());
 		}			
		}
	
	private View.OnClickListener QVGAClick = new View.OnClickListener() {

			public void onClick(View v) {
				try{
           	 // The panel is closed before the request, whichever button was pressed.
           	 button_toolbar_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
			 isOpenLinQVGA = false;
             linQVGA.setVisibility(View.GONE);
			 nullLayout.setVisibility(View.VISIBLE)	;			
					switch (v.getId()) {
					case R.id.qvga_button1:
						// Each button sends request 800 for the selected channel with one quality
						// constant, then restarts the video so the new stream is shown.
						mDevice.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mSelectedChannel, Device.STREAMCTRL_QVGA_MAX));
						InitVideo();
						break;
					case R.id.qvga_button2:
						mDevice.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mSelectedChannel, Device.STREAMCTRL_QVGA_MAX));
						InitVideo();
						break;
					case R.id.qvga_button3:
						mDevice.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mSelectedChannel, Device.STREAMCTRL_QVGA_HIGH));
						InitVideo();
						break;
					case R.id.qvga_button4:
						mDevice.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mSelectedChannel, Device.STREAMCTRL_QVGA_MEDIUM));
						InitVideo();
						break;
					case R.id.qvga_button5:
						mDevice.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mSelectedChannel, Device.STREAMCTRL_QVGA_MIN));
						InitVideo();
						break;
					default:
						break;
					}
					
			}catch(Exception e){
 			Log.d(TAG, e.toString());
 		}
			}
		};
		
		private View.OnClickListener EmodeClick = new View.OnClickListener() {
			
			public void onClick(View v) {
				try{
					// The panel closes first; each button then sends request 864 for the selected
					// channel with one environment constant, without restarting the video.
					button_toolbar_EMODE.setBackgroundResource(R.drawable.btn_emode_switch);
					isOpenLinEmode = false;
					linPnlemode.setVisibility(View.GONE);
					nullLayout.setVisibility(View.VISIBLE)	;	
					
					switch (v.getId()) {
					case R.id.emode_button1:
						mDevice.sendIOCtrl(0, 864, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(mSelectedChannel, Device.ENVIRONMENTCTRL_INDOOR_50));  
						break;
					case R.id.emode_button2:
						mDevice.sendIOCtrl(0, 864, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(mSelectedChannel, Device.ENVIRONMENTCTRL_INDOOR_60));
						break;
					case R.id.emode_button3:
						mDevice.sendIOCtrl(0, 864, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(mSelectedChannel, Device.ENVIRONMENTCTRL_OUTDOOR));
						break;
					case R.id.emode_button4:
						mDevice.sendIOCtrl(0, 864, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(mSelectedChannel, Device.ENVIRONMENTCTRL_NIGHT));
						break;
					default:
						break;
					}
					
					
				}catch(Exception e){
	     			Log.d(TAG, e.toString());
	     		}
			}


		};	


		private View.OnClickListener ToolBarClick = new View.OnClickListener() {

			public void onClick(View v) {
					
            try {
			switch (v.getId()) {
			case R.id.button_speaker:
				// Turning audio on calls inittoolarboolean first, which also closes the other
				// panels and clears their flags, before the shared flag is set.
				inittoolar();
			    if(SecurityCenterActivity.mIsListening){
				button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_off_switch);
				linSpeaker.setVisibility(View.GONE);
				nullLayout.setVisibility(View.VISIBLE);
				
				mDevice.stopListening(mSelectedChannel);
				SecurityCenterActivity.mIsListening = false;
			    }
			    else
			    {
			    	inittoolarboolean();	
			    	SecurityCenterActivity.mIsListening = true;
			    	mDevice.startListening(mSelectedChannel, true);
			        button_toolbar_speaker.setBackgroundResource(R.drawable.btn_speaker_on_switch);
			        linSpeaker.setVisibility(View.VISIBLE); 
					nullLayout.setVisibility(View.GONE);
			     }
				break; 
			case R.id.button_snapshot:
				// Requires a connected channel; snapshots go to a per-device-name folder under a
				// fixed Snapshot subfolder.
				if(mDevice != null && mDevice.isChannelConnected(mSelectedChannel)){
				if(isSDCardValid()){
   	    			File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/MiLincCam/");
   	    			File file = new File(root.getAbsolutePath() + "/"+mDevice.getName());
   	            	if (!root.exists())
   	            	{
   	            		try
   	            		{
   	            			root.mkdir();
   	            		}
   	            		catch (SecurityException se)
   	            		{
   	            		}
   	            	}
   	            	
   	            	if(!file.exists()){
   	            		try{
   	            			file.mkdir();
   	            		}catch(SecurityException se){
   	            		}
   	            	}
   	            	
   	            	String strFile = file.getAbsoluteFile() + "/" + getFileNameWithTime();
   	            	// Stored before the request because OnSnapshotComplete scans whatever
   	            	// mFilePath holds.
   	            	mFilePath = strFile;
   	  	          	if(mDevice != null){
   	  	  	          mDevice.setSnapshot(getApplication(), mSelectedChannel, strFile);
   	  	          	} 
	    		}else{
	    			String strTips = getString(R.string.tips_no_sdcard);
	    			Toast.makeText(LiveViewActivity.this, strTips, Toast.LENGTH_SHORT).show();
	    		}
				}
			break;
			case R.id.button_album:

		     {
		        try{ 
			        	// The gallery is opened for this device name's folder even when it holds
			        	// no images yet, unlike the menu album path.
			        	File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/MiLincCam/");
          		         if (!root.exists())
                {
             		try
             		{
             			root.mkdir();
             		}
             		catch (SecurityException se)
             		{
             			
             		}
                         }
          		     File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/MiLincCam/" + mDevice.getName());
          		
          		     Intent intent = new Intent(LiveViewActivity.this, GridViewGalleryActivity.class);
                     intent.putExtra("snap", mDevice.getUID());
                     intent.putExtra("images_path", file.getAbsolutePath());
          		     startActivity(intent);
                }catch(Exception e){
                			Log.d(TAG, e.toString());
                }
		        break;
	             }
			case R.id.button_mirror:
				inittoolar();
				// Panels are closed and audio stopped before the mode change.
				inittoolarboolean();
              	
              	// The two mirror buttons keep separate flags but both send request 880, so the
              	// camera holds whichever mode was sent last.
              	if(LevelFlip == true){
              		LevelFlip = false;
              		mDevice.sendIOCtrl(0, 880, 
        		  			AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mSelectedChannel, Device.VIDEOMODE_NORMAL));   
              	}	
              	else{
              		LevelFlip = true;
              		mDevice.sendIOCtrl(0, 880, 
        		  			AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mSelectedChannel, Device.VIDEOMODE_UPSIDEDOWN));   
              	}
			break;
			case R.id.button_mirror_rl:
				inittoolar();
				inittoolarboolean();
              	
              	if(VerticalFlip == true){
              		VerticalFlip = false;
              		mDevice.sendIOCtrl(0, 880, 
        		  			AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mSelectedChannel, Device.VIDEOMODE_NORMAL));   
              	}	
              	else{
              		VerticalFlip = true;
              		mDevice.sendIOCtrl(0, 880, 
        		  			AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(mSelectedChannel, Device.VIDEOMODE_MIRROR));   
              	}
			break;
			case R.id.button_SET:
				inittoolar();
				inittoolarboolean();
				
               	// Settings gets the device's identity, name, status, view credentials and channel
               	// as extras.
               	Bundle extras = new Bundle();
				extras.putString("dev_uid", mDevice.getDeviceInfo().UID);
				extras.putString("dev_uuid", mDevice.getDeviceInfo().UUID);
				extras.putString("dev_nickname", mDevice.getDeviceInfo().NickName);
				extras.putString("conn_status", mDevice.getDeviceInfo().Status);
				extras.putString("view_acc", mDevice.getDeviceInfo().View_Account);
				extras.putString("view_pwd", mDevice.getDeviceInfo().View_Password);
				extras.putInt("camera_channel", mSelectedChannel);
           		Intent intent = new Intent();
           		intent.putExtras(extras);
           		intent.setClass(LiveViewActivity.this, EditDeviceActivity.class);
           		startActivity(intent);
				break;
              
			case R.id.button_QVGA:
				inittoolar();
				// Toggles the quality panel; opening it first stops audio and clears the other
				// flags.
				if(isOpenLinQVGA == true){
				button_toolbar_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
				isOpenLinQVGA = false;
				linQVGA.setVisibility(View.GONE);   
				nullLayout.setVisibility(View.VISIBLE);
								
				}else{
										
				inittoolarboolean();
				button_toolbar_QVGA.setBackgroundResource(R.drawable.btn_qvga_enable_switch);
				isOpenLinQVGA = true;
				linQVGA.setVisibility(View.VISIBLE);  
				nullLayout.setVisibility(View.GONE);
							}
			break; 
					
			case R.id.button_event:
				// Event list gets the same identity and credentials as settings; audio is not
				// stopped here.
				Bundle event = new Bundle();
				event.putString("dev_uuid", mDevice.getDeviceInfo().UUID);
				event.putString("dev_uid", mDevice.getDeviceInfo().UID);
				event.putString("dev_nickname", mDevice.getDeviceInfo().NickName);
				event.putInt("camera_channel", mSelectedChannel);
				event.putString("view_acc", mDevice.getDeviceInfo().View_Account);
				event.putString("view_pwd", mDevice.getDeviceInfo().View_Password);
				Intent eventintent = new Intent(LiveViewActivity.this,EventListActivity.class);
				eventintent.putExtras(event);
				startActivity(eventintent);					
				break;
				
			case R.id.button_alarm:
				// Request 1576 carries no channel; the handler logs any 1577 message payload.
				mDevice.sendIOCtrl(0, 1576,  MarsAVIOCTRLDEFs.SMsgAVIoctrlStopAlarmReq.parseContent());				
				break;
           
			}

            }catch(Exception e){
         			Log.d(TAG, e.toString());
         		}

		}

		};
    
		@Override
		public void receiveFrameDataForMediaCodec(Camera camera,
				int channelIndex, byte[] data, int size, int mFrmCount,
				byte[] header, boolean isIframe, int codecId) {
			try{
			if(monitor!= null){
				// getClass().equals matches the exact class only, so a subclass is skipped. The
				// cast goes through Object because monitor is declared as MarsMonitor.
				if(monitor.getClass().equals(MediaCodecMonitor.class)){
					// The size is read from the monitor, not from the frame data; a change stores
					// it and rescales the view.
					if(mVideoWidth!= ((MediaCodecMonitor)(Object)monitor).getVideoWidth() ||
							   mVideoHeight != ((MediaCodecMonitor)(Object)monitor).getVideoHeight()){
							mVideoWidth = ((MediaCodecMonitor)(Object)monitor).getVideoWidth();
							mVideoHeight = ((MediaCodecMonitor)(Object)monitor).getVideoHeight();
							reScaleMonitor();
						}
				}
			}
			}catch(Exception e){
     			Log.d(TAG, e.toString());
     		}
		}
		
		@Override
	    public void Unavailable() {
			try{
			// Acts only the first time: the static flag is set true, and every later call skips
			// this block.
			if(MainActivity.mUnavailable == false){
				MainActivity.mUnavailable = true;

				if(monitor != null){
		        	monitor.attachCamera(mDevice, mSelectedChannel,mActivity);
		      }
				
		        Configuration cfg = getResources().getConfiguration();
		        // Same restart pattern as InitVideo: stop the show, then after 1 second restart it
		        // with the last argument true and rebuild the layout for the current orientation.
		        if(cfg.orientation == Configuration.ORIENTATION_PORTRAIT){
		        	
		        	runOnUiThread(new Runnable() {
		          		 public void run() {
		          			 if(mDevice != null){
		          				mDevice.stopShow(mSelectedChannel);
		          				handler.postDelayed(new Runnable(){

										@Override
										public void run() {
										mDevice.startShow(mSelectedChannel, true, true);
	          	                 setupPortraitView();
							}
	         		 				}, 1000L);
	     		 					}
		          		 }
		          	 });
		        }
		        else if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
		        	runOnUiThread(new Runnable() {
		         		 public void run() {
		         			 if(mDevice != null){
		         				mDevice.stopShow(mSelectedChannel);
		         				handler.postDelayed(new Runnable(){

										@Override
										public void run() {
                                        mDevice.startShow(mSelectedChannel, true, true);
        		                    setupLandscapeView();
							}
       		 				}, 1000L);
   		 					}
         		 }
         	 }); 
		        }
			}
		}catch(Exception e){
 			Log.d(TAG, e.toString());
 		}
		}

		@Override
		public void monitorIsReady() {
		}

		@Override
		public void zoomSurface(float value) {
		}

		/**
		 * Return Device Locale
		 * 
		 * @return String
		 */
		public String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		// Gives language and country joined by a dash, such as "ja-JP"; with no country set the
		// result ends in a dash and matches neither locale test above.
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
		}
		
}
