/*
 * Adds or re-keys a device: it checks the UID, password and name the user enters, then opens a
 * session to the device and waits for the device to report back. Device callbacks arrive on
 * library threads and are forwarded as messages to one handler, which tracks connection state,
 * saves the device to the database and preferences, and parses the sensor, room and scene lists
 * into DataSession. A watchdog thread reports failure if no connection comes within three
 * 10-second waits. Once connected, a query thread repeats the list requests until a room list
 * reply arrives. The last room list page decides whether the user moves to the security center,
 * returns to the caller or goes on to create a room.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.datatype.DeviceInfo;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.MyScene;
import com.tutk.datatype.MySensor;
import com.tutk.widget.DatabaseManager;
import com.tutk.widget.KeyboardController;
import com.tutk.widget.SharedPreferencesManager;
import com.tutk.widget.dialog.MyDialog;

public class AddDeviceActivity extends Activity  implements IRegisterIOTCListener
{
	private String TAG = "AddDeviceActivity";
	private Activity mActivity;
	/**
	 * Device of the current attempt; each OK press replaces it and registers this activity as its
	 * listener.
	 */
	private Device mDevice = null;
	private TextView mTitle;
	private RelativeLayout mTouchLayout;
	private LinearLayout mLoadingView;
	private Button mOkBtn;
	private EditText mUIDEdit;
	private EditText mPasswordEdit;
	private EditText mNameEdit;
	/**
	 * Set after the first round of requests so that a repeated CONNECTED message starts no second
	 * query thread.
	 */
	private boolean mHasQuery = false;
	/**
	 * Set by any room list reply; the query thread stops at its next check once this is true.
	 */
	private boolean mHasResponse = false;
	/**
	 * Set by the first CONNECTED message, which ends the watchdog; cleared again when the watchdog
	 * reports failure.
	 */
	private boolean mHasConnected = false;
	private String mUID;
	/**
	 * Chooses the exit after a successful add: true returns a result to the caller, false opens
	 * the security center.
	 */
	public boolean isFromActivity = false;
	/**
	 * Counts the 10-second waits of the connect watchdog; it is reset to 0 when an attempt starts
	 * and once the failure message is sent.
	 */
	private int connectCount = 0;
	/**
	 * The watchdog of the current attempt. A newer attempt or a reported failure replaces it, and a
	 * watchdog that is no longer this one stops.
	 */
	private volatile Thread connectingThread;
	
	DatabaseManager _databaseManager = new DatabaseManager(this);
	/**
	 * In password mode the duplicate UID check is skipped and the stored row is replaced. A wrong
	 * password sets it, so retrying with the same UID is not rejected as a duplicate.
	 */
	private boolean _passwordFlag = false;
	private DeviceInfo dev = null;
	
	//thread for tpns
	private ThreadTPNS threadTPNS;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_device);
		
		try
		{
			mActivity = this;
			mTitle = (TextView)findViewById(R.id.addDevice);
			mTouchLayout = (RelativeLayout)findViewById(R.id.touchLayout);
			mLoadingView = (LinearLayout)findViewById(R.id.loadingLayout);
			mOkBtn = (Button)findViewById(R.id.okBtn);
			mUIDEdit = (EditText)findViewById(R.id.uidEdit);
			mPasswordEdit = (EditText)findViewById(R.id.passwordEdit);
			mNameEdit = (EditText)findViewById(R.id.nameEdit);
			mTouchLayout.setOnClickListener(mTouchClickListener);
			mOkBtn.setOnClickListener(mOkClickListener);
			// Extras are optional; without them the screen adds a new device with empty fields.
			Bundle bundle = this.getIntent().getExtras();
			if(bundle != null)
			{
				isFromActivity = bundle.getBoolean("isFromActivity");
				mUID = bundle.getString("device_uid");
				_passwordFlag = bundle.getBoolean("passwordFlag");
			
				if(_passwordFlag == true)
					mTitle.setText(getString(R.string.txtChangePassword));
				// When opened without the isFromActivity flag, focus goes to the password field
				// rather than the UID field.
				if(isFromActivity != true)
					mPasswordEdit.requestFocus();
			}
			
			// A UID passed in extras prefills the UID field.
			if(mUID != null)
				mUIDEdit.setText(mUID);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Back opens MainActivity and finishes this screen. Returning false without calling super
	 * means the key is never passed on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			try
			{
				Intent intent = new Intent(this,MainActivity.class);
				// MainActivity gets an empty bundle, so it receives no data from this screen.
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				this.startActivity(intent);
				this.finish();
			}
			catch (Exception e)
			{
			}
		}
		return false;
	}
	
	/**
	 * Detaches this screen from the device when it is destroyed, as Back never reaches
	 * onBackPressed here.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mDevice != null)
			mDevice.unregisterIOTCListener(this);
	}
	
	public void onBackPressed() 
	{
		super.onBackPressed();
		try
		{	
			if(mDevice != null)
			{
				mDevice.unregisterIOTCListener(this);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Checks run in order: password characters, duplicate UID (new devices only), then UID length.
	 * The first check that fails shows a message and stops the press. A press that passes tears
	 * down the earlier device, opens a new session, starts the watchdog, shows the progress dialog
	 * and starts the ThreadTPNS thread.
	 */
	private OnClickListener mOkClickListener = new OnClickListener()
	{
		public void onClick(View v) 
		{
			try
			{
				final String nickName = mNameEdit.getText().toString();
				final String uid = mUIDEdit.getText().toString();
				final String password = mPasswordEdit.getText().toString();
				
				// A password rejected by CheckWordValid only shows a toast; nothing is connected.
				if (!AdvancedSettingActivity.CheckWordValid(password))
				{
					Toast.makeText(getApplication(), 
							getText(R.string.tips_char_not_valid).toString(),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(_passwordFlag == false)
				{
					if(DatabaseManager.getDbIdByUID(AddDeviceActivity.this, uid) != -1)
					{
						popupDialog(getText(R.string.tips_warning).toString(),
								getText(R.string.device_already_created).toString());
						return;
					}
				}
				
				// The UID must be at least 20 characters: a 19-character UID is rejected here, and
				// so is an empty one.
				if((uid.length() < 20) || (uid.length() == 0))
				{
					popupDialog(
							getText(R.string.tips_information).toString(),
							getText(R.string.tips_dev_uid_character).toString() );
					return;
				}
				
				// The instance from Device.getInstance is registered, then stopped and
				// disconnected, so a session that is still running does not overlap the new one.
				mDevice = Device.getInstance();
				if(mDevice != null)
					mDevice.registerIOTCListener(AddDeviceActivity.this);
				
				if ( mDevice != null ) 
				{
					mDevice.stop(0);
					mDevice.disconnect();
				}

				tmp_id = (long)Math.random();
				
				mDevice = new Device(nickName, uid, password);
				
				// Both branches build the same device info. Password mode also deletes the stored
				// row first, so the CONNECTED handler finds no row for the UID and adds it again
				// with the new password.
				if(_passwordFlag == true)
				{
					_databaseManager.removeDeviceByUID(uid);
					mDevice.createDeviceInfo( tmp_id, uid, nickName, uid, "admin", password, "", -1 , 0, null);
				}
				else
				{
					mDevice.createDeviceInfo( tmp_id, uid, nickName, uid, "admin", password, "", -1 , 0, null);
				}
				
				mDevice.registerIOTCListener(AddDeviceActivity.this);
				
				// Resetting the flags makes a new attempt start its own query thread and keeps the
				// watchdog from seeing an earlier attempt's success.
				mHasQuery = false;
				mHasResponse = false;
				mHasConnected = false;
				tempUid = uid;
				tempPassword = password;
				
				// The session is opened first, then channel 0 is started with the admin account
				// and the entered password.
				mDevice.connect(tempUid);
				mDevice.start( 0, "admin", tempPassword );
				 
				// give up after three 10-second waits without a connection
				connectCount = 0;
				// Example: if the device connects at 15 s, the watchdog wakes at 20 s, sees
				// mHasConnected and returns. With no connection, the third wake at 30 s posts
				// CONNECT_FAILED.
				connectingThread =new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						try 
						{
							while(true)
							{
								try 
								{
									Thread.sleep(10000);
								} 
								catch (InterruptedException e) 
								{
									// An interrupt only ends the current wait early; that wake
									// still counts toward the three.
									e.printStackTrace();
								}
								// Returning when another thread has replaced this one keeps an
								// earlier attempt's watchdog from counting or failing a newer
								// attempt.
								if(mHasConnected || connectingThread != Thread.currentThread()) return;
								connectCount++;
								if(connectCount==3)
								{
									Message msg = handler.obtainMessage();
									msg.what=CONNECTION_STATE_CONNECT_FAILED;
									handler.sendMessage(msg);
									connectCount=0;
									break;
								}
							}
						} 
						catch (Exception e) 
						{
						}
						
					}
				});
				connectingThread.start();
				
				// The dialog stays up until a disconnect, an unknown device, a wrong password, a
				// timeout, a reported failure or the last room list page dismisses it.
				runOnUiThread(new Runnable() 
				 {
					@Override
					public void run() 
					{
						ProgressDialogUtil.popupProgressDialog(AddDeviceActivity.this, getString(R.string.txtLoadEventList),false);	
					}
				 });
				
				// The interval given to the thread is read from the database for this UID.
				threadTPNS = new ThreadTPNS(AddDeviceActivity.this, uid, _databaseManager.get_interval(AddDeviceActivity.this, uid));
				threadTPNS.start();
			}
			catch (Exception e) 
			{
			}
		}
	};
	
	/**
	 * A tap on the background layout hides the soft keyboard.
	 */
	private OnClickListener mTouchClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			try
			{
				KeyboardController.hideSoftKeyBoard(mActivity, mTouchLayout);
			}
			catch (Exception e) {
			}
		}
	};
	
	/**
	 * Frame callbacks are left empty; this screen uses only the session, channel and IO control
	 * callbacks.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) 
	{
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) 
	{
		
	}
	
	/**
	 * The session result code becomes the message code, so the handler treats it like the
	 * connection state constants below.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) 
	{
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Connection states and IO control message types share the handler's message code space: the
	 * states are small numbers, while list replies use codes such as 1537. Code 8 is posted by the
	 * watchdog.
	 */
	private final static int CONNECTION_STATE_CONNECTING = 1;
	private final static int CONNECTION_STATE_CONNECTED = 2;
	private final static int CONNECTION_STATE_DISCONNECTED = 3;
	private final static int CONNECTION_STATE_TIMEOUT = 6;
	private final static int CONNECTION_STATE_UNKNOWN_DEVICE = 4;		
	private final static int CONNECTION_STATE_WRONG_PASSWORD = 5;	
	private final static int CONNECTION_STATE_CONNECT_FAILED = 8;
	
	/**
	 * Passes the channel result on to the handler, together with the channel number.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) 
	{
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Moves the reply payload and channel onto the handler's thread; the message type selects the
	 * parsing case.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) 
	{
		Bundle bundle = new Bundle();
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
	}
	
	/**
	 * Created with the looper of the thread that constructs the activity, so every case runs on
	 * that thread and can touch views.
	 */
	private Handler handler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
        	try
        	{
	            // Connection state messages carry no payload, so data is null for them; only the
	            // list and support replies read it.
	            byte[] data = msg.getData().getByteArray("data");
	            int offset = 0;
	            byte[] value;
	            
	            switch (msg.what) 
	            {
	            	// Payload layout: 4 bytes of user parameter, then the total, start index and
	            	// count as little-endian ints, then fixed-size sensor records.
	            	case 1537: // sensor list response
	        			Glog.D(TAG, "IOTYPE_USER_GETSENSORLST_RESP");
	        			offset += 4; // skip user parameter
	        			
	        			// byte array convert to int.  because of byte array is little endian.
	        			int sensorTotalCount = Packet.byteArrayToInt_Little(data, offset);
	        			offset+=4;
	        			
	        			int sensorStartIndex = Packet.byteArrayToInt_Little(data, offset);
	        			offset+=4;
	        			
	        			int sensorCount = Packet.byteArrayToInt_Little(data, offset);
	        			offset+=4;
	        			
	        			boolean hasRecSensorDataFinish = false;
	        			// Example: total 25, start 20, count 5 gives 20+5 == 25, so this is the
	        			// last page.
	        			if( sensorStartIndex+sensorCount == sensorTotalCount )
	        			{
	        				hasRecSensorDataFinish = true;
	        			}
	        			// A page that starts at index 0 begins a new list, so old sensors are
	        			// dropped only then.
	        			if( sensorStartIndex == 0 )
	        			{
	        				DataSession.getInstance().clearSensor();
	        			}
	        			// The loop also stops at the end of the payload, so a short payload yields
	        			// only its whole records.
	        			for(int i=0; i<sensorCount && offset + MySensor.getObjectSize() <= data.length; i++)
	        			{
	        				byte[] sensorByte = new byte[MySensor.getObjectSize()];
	        				System.arraycopy(data, offset, sensorByte, 0, MySensor.getObjectSize());
	        				offset += MySensor.getObjectSize();
	        				// A generic MySensor is parsed first to read the type;
	        				// MyRoom.getSensorObject then builds the object for that type, stored
	        				// under its id.
	        				int type = (new MySensor(sensorByte)).getSensorType();
	        				MySensor sensor = MyRoom.getSensorObject(type, sensorByte);
	        				DataSession.getInstance().addSensorByKey(sensor.getId(), sensor);	        				
	        			}
	        			//go to get room list
	        			if( hasRecSensorDataFinish == true && mDevice != null )
	        			{
	        				DataSession.getInstance().clearRoom();
	        				mDevice.sendIOCtrl(0,
	        								   1548,
	        								   MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRoomLstReq.parseContent(0));
	        			}
	        			break;
	        		case 1549: // room list response
	        			Log.d(TAG, "IOTYPE_USER_GETROOMLST_RESP");
	        			
	        			// Any room reply, even a partial page, ends the query thread's repeats.
	        			mHasResponse = true;

	        			offset += 4; // skip user parameter

	        			// byte array convert to int. because of byte array is little endian.
	        			int roomTotalCount = Packet.byteArrayToInt_Little(data, offset);
	        			offset += 4;

	        			int roomStartIndex = Packet.byteArrayToInt_Little(data, offset);
	        			offset += 4;

	        			int roomCount = Packet.byteArrayToInt_Little(data, offset);
	        			offset += 4;
	        			boolean hasRecRoomDataFinish = false;

	        			// Same last-page test as for sensors: start index plus count must equal
	        			// the total.
	        			if (roomStartIndex + roomCount == roomTotalCount) {
	        				hasRecRoomDataFinish = true;
	        			}

	        			if (roomStartIndex == 0) {
	        				DataSession.getInstance().clearRoom();
	        				Log.d(TAG, " roomStartIndex " + roomStartIndex);
	        			} 
	        			for (int i = 0; i < roomCount && offset + MyRoom.getObjectSize() <= data.length; i++) {
	        				byte[] roomByte = new byte[MyRoom.getObjectSize()];
	        				System.arraycopy(data, offset, roomByte, 0, MyRoom.getObjectSize());
	        				offset += MyRoom.getObjectSize();
	        				MyRoom room = new MyRoom(roomByte);
	        				DataSession.getInstance().addRoom(room);
	        			}

	        			// On the last page, stored rooms lead to the security center or back to
	        			// the caller, depending on isFromActivity. An empty room list opens the
	        			// add-to-room flow.
	        			if (hasRecRoomDataFinish == true) {
	        				ProgressDialogUtil.dismiessProgressDialog(AddDeviceActivity.this);
	        				if(DataSession.getInstance().getRoomListSize() > 0){
	        					if(!isFromActivity)
		        					intentSecurityCenterView();
		        				else
		        					quit();
	        				}
							else
								intentAddRoomView();
	        			}
	        			break;
	        		// Only the status text and online flag change; the dialog stays up.
	        		case CONNECTION_STATE_CONNECTING:
	        			Log.d(TAG, "CONNECTION_STATE_CONNECTING");
	        			mDevice.getDeviceInfo().Status = getText(R.string.connstus_connecting).toString();
	        			mDevice.getDeviceInfo().Online = false;
	        			break;
	        		case CONNECTION_STATE_CONNECTED:
	        			synchronized(this)
	        			{
		        			Log.d(TAG, "CONNECTION_STATE_CONNECTED");
		        			
		        			mDevice.getDeviceInfo().Status = getText(R.string.connstus_connected).toString();
		        			mDevice.getDeviceInfo().Online = true;
		        			
		        			// The device is written to the database only if no row holds this UID;
		        			// the new row id goes into the device info.
		        			if( DatabaseManager.getDbIdByUID(AddDeviceActivity.this, mUIDEdit.getText().toString()) == -1 )
		        			{
		        				Log.d(TAG, "add new device into DB!");
		        				long db_id = _databaseManager.addDevice(
		        						mNameEdit.getText().toString(),
		        						mUIDEdit.getText().toString(),
		        						mPasswordEdit.getText().toString(),
		        						-1, 0);
		        				mDevice.getDeviceInfo().DBID=db_id;
		        			}
		        			
		        			// remember the device last added
		        			SharedPreferencesManager sharedManager = SharedPreferencesManager.getInstance();
		        			sharedManager.setDeviceUID(mActivity, mUIDEdit.getText().toString());
		        			sharedManager.setDevicePassWord(mActivity, mPasswordEdit.getText().toString());
		        			sharedManager.setDeviceNickName(mActivity, mNameEdit.getText().toString());
		        			
		        			// The query thread starts at most once per attempt: mHasConnected and
		        			// mHasQuery both block a repeated CONNECTED message.
		        			if(!mHasConnected && mDevice != null && !mHasQuery)
		        			{
			        			new Thread(new Runnable() 
			        			{
									
									@Override
									public void run() 
									{
										// Sends the stream, IP cam support, room and scene
										// requests again every 10 s until a room reply arrives,
										// while the session is up and the screen open. Sensors
										// and scenes are cleared before each round.
										while(!mHasResponse && !isFinishing() && mDevice.isSessionConnected())
										{
					        				//query device information
					        				DataSession.getInstance().clearSensor();
					        				DataSession.getInstance().clearScene();
					        				
						        			mDevice.sendIOCtrl(0,
						        					808,
						        					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());

						        			mDevice.sendIOCtrl(0,
						        					1556,
						        					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetIPCamSupportReq.parseContent(0));
						        			
						        			mDevice.sendIOCtrl(0,
						        					1536,
						        					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRoomLstReq.parseContent(0));
						        			
						        			mDevice.sendIOCtrl(0,
													1560,
													MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSceneLstReq.parseContent(0));
						        			// Set after the first round, so later CONNECTED
						        			// messages in this attempt start no new thread.
						        			mHasQuery=true;
						        			
			        						try {
												Thread.sleep(10000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										Log.d(TAG, "leave request thread");
									}
								}).start();
		        			}
		        			
		        			// Setting this also makes the watchdog return at its next wake.
		        			mHasConnected = true;
		        			Log.d(TAG, "set mHasConnected as true");
	        			}
	        			break;
	        		// Only the dialog and status change here; the watchdog keeps running, and the
	        		// session is not stopped.
	        		case CONNECTION_STATE_DISCONNECTED:
	        			Log.d(TAG, "CONNECTION_STATE_DISCONNECTED");
	        			ProgressDialogUtil.dismiessProgressDialog(AddDeviceActivity.this);
	        			mDevice.getDeviceInfo().Status = getText(R.string.connstus_disconnect).toString();
	        			mDevice.getDeviceInfo().Online = false;
	        			
	        			Toast.makeText(AddDeviceActivity.this, "CONNECTION_STATE_DISCONNECTED", Toast.LENGTH_SHORT);
	        			break;
	        		case CONNECTION_STATE_UNKNOWN_DEVICE:
	        			Log.d(TAG, "CONNECTION_STATE_UNKNOWN_DEVICE");
	        			ProgressDialogUtil.dismiessProgressDialog(AddDeviceActivity.this);
	        			mDevice.getDeviceInfo().Status = getText(R.string.connstus_unknown_device).toString();
	        			mDevice.getDeviceInfo().Online = false;
	        			
	        			break;
	        		// A wrong password removes the stored row, shows a dialog and tears down the
	        		// session. It also turns on password mode, so the next press replaces the row
	        		// instead of failing the duplicate check.
	        		case CONNECTION_STATE_WRONG_PASSWORD:
	        			Log.d(TAG, "CONNECTION_STATE_WRONG_PASSWORD");
	        			ProgressDialogUtil.dismiessProgressDialog(AddDeviceActivity.this);
	        			mDevice.getDeviceInfo().Status = getText(R.string.connstus_wrong_password).toString();
	        			mDevice.getDeviceInfo().Online = false;
	        			_databaseManager.removeDeviceByUID(mDevice.getDeviceInfo().UID);
	        			
	        			Toast.makeText(AddDeviceActivity.this, "CONNECTION_STATE_WRONG_PASSWORD", Toast.LENGTH_SHORT).show();
	        			
	        			popupDialog(getText(R.string.connstus_wrong_password).toString());
	        			// Clearing the field makes the running watchdog return at its next wake
	        			// instead of also posting a failure.
	        			connectingThread = null;
	        			
				        if( mDevice != null )
				        {
				        	mDevice.unregisterIOTCListener(AddDeviceActivity.this);
				            mDevice.stop(0);
				            mDevice.disconnect();
				        }
				        _passwordFlag = true;
	        			break;
	        		// Like a disconnect, but with a dialog, and the watchdog is also stopped; the
	        		// session itself is not stopped.
	        		case CONNECTION_STATE_TIMEOUT:
	        			Log.d(TAG, "CONNECTION_STATE_TIMEOUT");
	        			ProgressDialogUtil.dismiessProgressDialog(AddDeviceActivity.this);
	        			mDevice.getDeviceInfo().Status = getText(R.string.connstus_disconnect).toString();
	        			mDevice.getDeviceInfo().Online = false;
	        			
	        			Toast.makeText(AddDeviceActivity.this, "CONNECTION_STATE_TIMEOUT", Toast.LENGTH_SHORT).show();
	        			
	        			popupDialog(getText(R.string.connection_timeout).toString());
	        			connectingThread = null;
	        			break;
	        		// Same header as the other lists; a reply with start index 0 begins a new
	        		// list, so only then are the old scenes cleared.
	        		case 1561: // scene list response
						int offset2 = 0;
						int skip = 4;

						offset2 += skip;
						int rep = Packet.byteArrayToInt_Little(data, offset2);
						offset2 += skip;
						int index = Packet.byteArrayToInt_Little(data, offset2);
						offset2 += skip;
						int count = Packet.byteArrayToInt_Little(data, offset2);
						offset2 += skip;

						if (index == 0)
							DataSession.getInstance().clearScene();
						// Records are read only while a whole record still fits in the payload.
						for (int j = 0; j < count && offset2 + MyScene.getObjectSize() <= data.length; j++) {
							int readSize = MyScene.getObjectSize();
							byte[] sceneByte = new byte[readSize];

							System.arraycopy(data, offset2, sceneByte, 0, readSize);
							offset2 += readSize;
							MyScene scene = new MyScene(sceneByte);
							if (scene != null)
								DataSession.getInstance().addScene(scene);
						}
						break;
					// Payload: 4 bytes of user parameter, then one little-endian int that is
					// passed to the device as its IP cam support value.
					case 1557: // IP cam support response
						Glog.D(TAG, "IOTYPE_USER_GETIPCAMSUPPORT_RESP");
						offset += 4; // skip user parameter
						value = new byte[4];
						System.arraycopy(data, offset, value, 0, value.length);
						offset += value.length;
						
						int isSupport = Packet.byteArrayToInt_Little(value, 0);
						Glog.D(TAG, "is support IP cam: " + isSupport);
						
						if( mDevice != null )
							mDevice.setIsSupportIPCam(isSupport);
						break;
					// Posted by the watchdog after 30 s without a connection. It removes the
					// stored row, shows a dialog, tears down the session and clears mHasConnected
					// for the next attempt.
					case CONNECTION_STATE_CONNECT_FAILED:
						Log.d(TAG, "CONNECTION_STATE_CONNECT_FAILED");
						mDevice.getDeviceInfo().Status = getText(R.string.connstus_connection_data_failed).toString();
	        			mDevice.getDeviceInfo().Online = false;
	        			ProgressDialogUtil.dismiessProgressDialog(AddDeviceActivity.this);
	        			_databaseManager.removeDeviceByUID(mDevice.getDeviceInfo().UID);
	        			
	        			Toast.makeText(AddDeviceActivity.this, getText(R.string.connstus_connection_failed).toString(), Toast.LENGTH_SHORT).show();
	        			
	        			popupDialog(getText(R.string.connstus_connection_data_failed_2).toString());
	        			
				        if( mDevice != null )
				        {
				        	mDevice.unregisterIOTCListener(AddDeviceActivity.this);
				            mDevice.stop(0);
				            mDevice.disconnect();
				        }
				        mHasConnected=false;
						break;
	            }
        	}
			catch (Exception e) 
			{
			}
            // Runs after every message, including one whose case threw and was ignored.
            super.handleMessage(msg);
        }
    };

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
		
	}
	
	/**
	 * Shows a one-button alert with only a message; its OK button dismisses it.
	 */
	private void popupDialog(String message)
	{
		final MyDialog myDialog = new MyDialog(this,R.layout.custom_alert_dialog);
		try
		{
			OnClickListener ok_click = new OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					myDialog.getObject().dismiss();
				}
			};
			
			myDialog.setPostiveClick(ok_click);
			myDialog.popAlertDialog(message);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Same as the one-argument form, with a title.
	 */
	private void popupDialog(String title,String message)
	{
		final MyDialog myDialog = new MyDialog(this,R.layout.custom_alert_dialog);
		try
		{
			OnClickListener ok_click = new OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					myDialog.getObject().dismiss();
				}
			};
			
			myDialog.setPostiveClick(ok_click);
			myDialog.popAlertDialog(title,message);
		}
		catch(Exception e)
		{
		}
	}
	
	private long tmp_id = 0;
	/**
	 * Copies of the UID and password taken at press time; the connect and start calls use these.
	 */
	private String tempUid;
	private String tempPassword;
	
	/**
	 * Detaches from the device before leaving. The new-task and clear-task flags empty the back
	 * stack, so Back cannot return here.
	 */
	private void intentSecurityCenterView()
	{
		try
		{
			mDevice.unregisterIOTCListener(this);
			Intent intent = new Intent();
			intent = intent.setClass(AddDeviceActivity.this, SecurityCenterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Returns RESULT_OK to the screen that started this one, then detaches and finishes.
	 */
	private void quit()
	{
		try 
		{
			setResult(RESULT_OK);
			if(mDevice != null)
				mDevice.unregisterIOTCListener(this);
			
			finish();
		} 
		catch (Exception e) {
		}
	}

	/**
	 * AllSensorActivity reads its mode from static fields, so they are set before it starts:
	 * add-to-room mode with a new room and no new scene. This screen is not finished and stays
	 * behind it.
	 */
	private void intentAddRoomView()
	{
		try
		{
			mDevice.unregisterIOTCListener(this);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			AllSensorActivity.all_sensor_mode = AllSensorActivity.MODE_ADDTOROOM;
			AllSensorActivity.is_new_room = true;
			AllSensorActivity.is_new_scene = false;
			intent = intent.setClass(this,AllSensorActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		catch (Exception e) {
		}
	}

}
