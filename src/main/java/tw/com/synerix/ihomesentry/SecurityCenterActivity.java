/*
 * Runs the security-center screen of the app: a live video monitor for one device channel sits
 * above a grid of sensor tiles, with a sliding menu on each side. In onCreate it takes the shared
 * Device or rebuilds one from notification extras, the device database or shared preferences,
 * registers itself as the device's IOTC listener and, when asked, connects and sends a series of
 * IO control requests. Library callbacks are wrapped into Messages that carry the requesting
 * device's UUID and are posted to one Handler. That handler drops messages for other devices,
 * records connection states in the device info and parses room, sensor and scene lists into the
 * DataSession singleton. DataSession is the state shared with the menu fragments: updateSensorList
 * copies its sensor map into SensorList, which GridAdapter draws. onResume restarts the stream and
 * asks for fresh lists, onPause and onDestroy stop it, and quit tears down the library and kills
 * the process.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.MyScene;
import com.tutk.datatype.MySensor;
import com.tutk.datatype.adapter.MySceneExpListAdapter;
import com.tutk.datatype.listener.UpdateViewListener;
import com.tutk.datatype.sensor.DoorSensor;
import com.tutk.datatype.sensor.PlugSensor;
import com.tutk.datatype.sensor.SirenSensor;
import com.tutk.datatype.sensor.TemperatureSensor;
import com.tutk.sensorpage.GeneralSensorEditActivity;
import com.tutk.sensorpage.PanicSensorEditActivity;
import com.tutk.sensorpage.PlugSensorEditActivity;
import com.tutk.sensorpage.TemperatureSensorEditActivity;
import com.tutk.widget.CurtainCallBack;
import com.tutk.widget.CurtainView;
import com.tutk.widget.DatabaseManager;
import com.tutk.widget.SharedPreferencesManager;
import com.tutk.widget.dialog.MyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SecurityCenterActivity extends SlidingFragmentActivity implements
		android.view.View.OnClickListener, CurtainCallBack, IRegisterIOTCListener,
		UpdateViewListener, MediaCodecListener {
	/**
	 * Selectors for startGCMService: TUTK_GCM_SERVICE sends the c2dm REGISTER intent,
	 * MARS_GCM_SERVICE starts RegistrationIntentService. The one call, from onCreate, passes
	 * TUTK_GCM_SERVICE.
	 */
	private static final int TUTK_GCM_SERVICE = 0;
	private static final int MARS_GCM_SERVICE = 1;

	private String TAG = "SecurityCenterActivity";
	private CurtainView mCurtainView;
	private GridView Button_GridView;
	private ImageButton groups;
	private ImageButton more;
	private ImageButton CH_button = null;
	private AnimationDrawable anim = null;
	private GridAdapter _GridAdapter;
	/**
	 * Video view looked up from R.id.softMonitor in initCameraView and attached there to mDevice
	 * on mSelectedChannel; its layout size is changed by reScaleMonitor when the decoded frame
	 * size changes.
	 */
	private MarsMonitor monitor = null;
	/**
	 * Set to this in onCreate; used as the target of runOnUiThread in updateSensorList and the
	 * handler, as the context for Toasts and dialogs, and as the activity argument of
	 * attachCamera.
	 */
	public static Activity mActivity;
	protected Fragment mSlidFrag;
	private ProgressDialogFragment mLoadingView;
	private ProgressDialog PDLogining;
	private MyRoom mCurrentRoom;
	private TextView title;
	private Device mDevice;

	/**
	 * Backing list of GridAdapter; grid positions index it directly. updateSensorList rebuilds it
	 * from the DataSession sensor map, and sensorDelClickListener removes by index before
	 * rebuilding it.
	 */
	private List<MySensor> SensorList = new ArrayList<MySensor>();
	/**
	 * Channel whose video is shown; static, so its value carries over between instances of this
	 * screen. It changes through the CH_button list dialog and through the "select_channel" extra
	 * in onActivityResult. Every startShow, stopShow and listening call uses it, and
	 * receiveFrameData ignores frames from other channels.
	 */
	public static int mSelectedChannel = 0;
	/**
	 * Delete mode for the grid: while true, getView shows each tile's delete button except on the
	 * TYPE_ADD tile, and a tile tap only redraws. updateSensorList, the back key and a tap on the
	 * add tile set it back to false.
	 */
	private boolean mIsDelSensor = false;
	/**
	 * Set when getDeviceInfo starts a connection and cleared on connect timeout.
	 */
	private boolean mHasQuery = false;
	/**
	 * Set once a room list message or the last sensor-list chunk arrives, cleared on connect and
	 * on timeout.
	 */
	private boolean mHasResponse = false;
	private Bundle mBundle;
	/**
	 * True from the start of a background connect in getDeviceInfo until the handler sees the
	 * connected state.
	 */
	public boolean mIsConnecting = false;

	/**
	 * Static; onResume restarts audio listening on the selected channel only when this is true.
	 */
	public static boolean mIsListening = false;
	/**
	 * True while the main content is in front; onPause, opening either sliding menu and a connect
	 * timeout set it false, and the menu's close listener sets it back. The back key toggles the
	 * menus when it is false and offers the exit dialog when it is true.
	 */
	private boolean isThisPage = false;
	private boolean isFirst = false;
	/**
	 * Private preferences file "CodecSettings"; its "unavailable" boolean is read into
	 * mUnavailable in onCreate and written once by Unavailable().
	 */
	private SharedPreferences mCodecSettings;
	private boolean mUnavailable = false;
	/**
	 * Statistics copied from receiveFrameInfo for the selected channel only.
	 */
	private int mIncompleteFrameCount;
	private int mFrameCount;
	private int mOnlineNm;
	private long mVideoBPS;
	private UpdateViewListener mUpdateViewListener;
	private SecurityCenterSensorGroupEditor mSecurityCenterSensorGroupEditor;

	private int mVideoFPS;
	private int mPrelineNm;
	String uid = "", password = "", nickName = "";
	private boolean mIsOpenAlbum = false;

	/**
	 * Monitor sizes recorded once the surface is measured (initCameraView) or rescaled
	 * (reScaleMonitor); mVideoWidth and mVideoHeight hold the last decoded frame size, and zero in
	 * mVideoHeight makes the next frame trigger a rescale.
	 */
	private int mMiniVideoHeight;
	private int mMiniVideoWidth;
	private int mVideoHeight;
	private int mVideoWidth;
	private int mMiniMonitorHeight;
	/**
	 * Message code posted by receiveFrameInfo; its value differs from every other case label in
	 * the handler's switch, so it cannot be confused with a session state or an IO control type.
	 */
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	/**
	 * Sensor type that marks the "add sensor" tile: the tile gets no delete button and no name
	 * text, and tapping it opens AllSensorActivity.
	 */
	public static final int TYPE_ADD = -1;
	public static final int TYPE_SENSOR_GENERAL = 0;
	public static final int TYPE_SENSOR_TEMPERATURE = 1;
	public static final int TYPE_SENSOR_POWERPLUG = 2;
	/**
	 * Lets the handler's STS_CHANGE_CHANNEL_STREAMINFO case restart the stream only once; onCreate
	 * sets it back to true.
	 */
	private boolean mIsFirstSetting = true;
	public static final boolean SOFTWARE_DECODE = true;
	public static final boolean HARDWARE_DECODE = false;
	private boolean isFromActivity = false;
	private int _deleteSensorIndex = 0;

	/**
	 * --------------------------------onCreate--------------------------------------
	 * onCreate
	 * ------------------------------------------------------------------
	 * 
	 * @Override onCreate
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Keeps the screen on while this window is visible, so the live video is not cut off
			// by the screen timeout.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(R.layout.security_center_activity);

			// Both references point at this instance; mActivity is used afterwards by the database
			// lookups and the callbacks.
			MainActivity.mPreviousActivity = this;
			mActivity = this;
			mIsFirstSetting = true;
			isThisPage = true;
			PDLogining = new ProgressDialog(this);
			mBundle = savedInstanceState;
			// Device.init runs once per process, guarded by the static
			// SplashScreenActivity.iotcinit flag; quit() calls Device.uninit and clears the flag
			// again.
			if (!SplashScreenActivity.iotcinit) {
				SplashScreenActivity.iotcinit = true;
				Device.init();
			}
			// When a shared Device already exists, this activity only registers itself so that
			// session, channel, IO control and frame callbacks reach the handler.
			mDevice = Device.getInstance();

			if (mDevice != null) {
				mDevice.registerIOTCListener(this);
			} else {
				// With no shared Device, credentials come from the "dev_uid" extra of the
				// launching intent (for example a notification), looked up in the device table, or
				// else from the stored device in SharedPreferences.
				String notificationDevUid = null;
				Intent from = getIntent();
				if (from != null) {
					Bundle data = getIntent().getExtras();
					if (data != null) {
						notificationDevUid = data.getString("dev_uid");
					}
				}
				SharedPreferencesManager sharedManager = SharedPreferencesManager.getInstance();
				if (StringUtils.isNotBlank(notificationDevUid)) {
					Cursor cursor = DatabaseManager.getDeviceByUID(mActivity, notificationDevUid);
					// Column 1 of the device cursor is the nickname and column 2 the password;
					// when several rows match, the last one wins, and with no rows the three
					// fields keep their previous values.
					while (cursor.moveToNext()) {
						uid = notificationDevUid;
						password = cursor.getString(2);
						nickName = cursor.getString(1);
					}
					cursor.close();
				} else {
					uid = sharedManager.getDeviceUID(mActivity);
					password = sharedManager.getDevicePassWord(mActivity);
					nickName = sharedManager.getDeviceNickName(mActivity);
				}
				// The new Device is created with the fixed account name "admin" and the database
				// row id of this UID, so later lookups by UID find the same record.
				long db_id = DatabaseManager.getDbIdByUID(this, uid);
				mDevice = new Device(nickName, uid, password);
				mDevice.createDeviceInfo(db_id, mDevice.getUUID(), nickName, uid, "admin",
						password, "", -1, 0, null);
			}

			startGCMService(TUTK_GCM_SERVICE);

			// Current room fallback: DataSession's current room, else the first room in its list,
			// else an empty MyRoom, so code that reads mCurrentRoom afterwards does not start from
			// null here.
			mCurrentRoom = DataSession.getInstance().getCurrRoom();
			if (mCurrentRoom == null) {
				if (DataSession.getInstance().getRoomList().size() > 0) {
					mCurrentRoom = DataSession.getInstance().getRoomList().get(0);
				} else {
					mCurrentRoom = new MyRoom();
				}
			}
			mLoadingView = ProgressDialogFragment.newInstance();

			mCurtainView = (CurtainView) this.findViewById(R.id.mCurtainView);
			mCurtainView.SetCallback(this);

			more = (ImageButton) this.findViewById(R.id.more);
			more.setOnClickListener(this);

			groups = (ImageButton) this.findViewById(R.id.groups);
			groups.setOnClickListener(this);

			title = (TextView) findViewById(R.id.titleText);
			setTitle();

			// The grid is found through the curtain view because it is laid out inside it; the
			// curtain callbacks below hide and show the monitor as the curtain moves.
			Button_GridView = (GridView) mCurtainView.findViewById(R.id.Button_GridView);
			_GridAdapter = new GridAdapter(this);
			Button_GridView.setAdapter(_GridAdapter);
			// Restores whether the video decoder was earlier reported unavailable, so
			// Unavailable() does not repeat its restart after a relaunch.
			mCodecSettings = getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);
			if (mCodecSettings != null) {
				mUnavailable = mCodecSettings.getBoolean("unavailable", false);
			}

			// initListener must run before initSliding, because initSliding commits
			// mSecurityCenterSensorGroupEditor, which initListener creates, into the secondary
			// menu; initCameraView needs mDevice from above.
			initListener();
			initSliding(savedInstanceState);
			initCameraView();

			// The "has_connection" extra decides whether to connect now; getDeviceInfo then
			// connects only if the device is not already marked online.
			boolean hasConnected = false;
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				hasConnected = bundle.getBoolean("has_connection");
			}
			if (hasConnected) {
				getDeviceInfo();
			}

		} catch (Exception e) {
			// Any failure during setup is only logged, so a later step such as the grid or the
			// camera view may be left uninitialised.
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Runs the first connection off the UI thread, and only when the device info says offline. It
	 * connects by UID, starts AV channel 0 with "admin" and the password, and sends IO control
	 * types 808 and 1556 and then the room and scene requests of getDeviceRoomComand, pausing 50
	 * ms between steps. Last it shows the event-list progress dialog on the UI thread; the handler
	 * dismisses it when the room list is complete or the connection fails.
	 */
	private void getDeviceInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!mDevice.getDeviceInfo().Online) {
						mIsConnecting = true;
						mHasQuery = true;
						isFirst = true;
						mDevice.connect(mDevice.getUID());
						Thread.sleep(50);
						mDevice.start(0, "admin", mDevice.getPassword());
						Thread.sleep(50);
						mDevice.sendIOCtrl(0, 808,
								MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
										.parseContent());
						Thread.sleep(50);
						mDevice.sendIOCtrl(0, 1556,
								MarsAVIOCTRLDEFs.SMsgAVIoctrlGetIPCamSupportReq
										.parseContent(0));
						Thread.sleep(50);
						getDeviceRoomComand();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ProgressDialogUtil
										.popupProgressDialog(
												SecurityCenterActivity.this,
												getString(R.string.txtLoadEventList),
												true);
							}
						});
					}
				} catch (Exception e) {
					Log.d(TAG, e.toString());
				}
			}
		}).start();
	}

	/**
	 * Sends the two list requests on channel 0, types 1536 and 1560, with a 50 ms pause after
	 * each; the answers come back through receiveIOCtrlData and are parsed by the handler. Any
	 * exception, including an interrupted sleep, is swallowed.
	 */
	private void getDeviceRoomComand() {
		try {
			mDevice.sendIOCtrl(
					0,
					1536,
					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRoomLstReq
							.parseContent(0));
			Thread.sleep(50);
			mDevice.sendIOCtrl(
					0,
					1560,
					MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSceneLstReq
							.parseContent(0));
			Thread.sleep(50);
		} catch (Exception e) {

		}
	}

	/**
	 * Starts push registration for the chosen service; each branch logs its own failure, and a
	 * value matching neither constant does nothing. The TUTK branch sends the REGISTER action with
	 * a broadcast PendingIntent under "app" so the registration service can identify the calling
	 * package.
	 */
	private void startGCMService(int version) {
		switch (version) {
		case TUTK_GCM_SERVICE:
			try {
				Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
				registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(),
						0));
				registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
				startService(registrationIntent);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			break;
		case MARS_GCM_SERVICE:
			try {
				Intent intent = new Intent(this, RegistrationIntentService.class);
				startService(intent);
				Log.d(TAG, "GCM服務啟動完畢");
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			break;
		}
	}

	/**
	 * Sets the title bar to the current scene's name; when there is no current scene the text is
	 * left unchanged. The local StringBuilder hides the field of the same name, so the TextView is
	 * reached through this.title.
	 */
	private void setTitle() {
		try {
			StringBuilder title = new StringBuilder();
			if (DataSession.getInstance().getCurrScene() != null) {
				title.append(DataSession.getInstance().getCurrScene().getName());
				this.title.setText(title.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Returns "AND_" followed by the installed package's versionName, read from the PackageManager
	 * for this package.
	 */
	private String getAppVersion() {
		PackageInfo info = null;
		PackageManager manager = this.getPackageManager();
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		String version = "AND_" + info.versionName;
		return version;
	}

	/**
	 * --------------------------------onPause--------------------------------------
	 * onPause
	 * ------------------------------------------------------------------
	 * 
	 * @Override onPause
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Leaving the page stops listening and the video stream on the selected channel, and
			// the listener is unregistered last so no device callbacks arrive while paused;
			// onResume reverses each step.
			isThisPage = false;
			if (mDevice != null) {
				mDevice.stopListening(mSelectedChannel);
				mDevice.stopShow(mSelectedChannel);
			}
			// The monitor is attached again to the current channel, as before every stopShow in
			// this class.
			if (monitor != null)
				monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
			if (mDevice != null)
				mDevice.unregisterIOTCListener(this);
		} catch (Exception _e) {
			Log.d(TAG, _e.toString());
		}
	}

	@Override
	protected void onResume() {
		// On return to the screen, the stored device UID is matched against column 1 of every row
		// in the device table; nothing is restarted when it is not found.
		super.onResume();
		try {
			SharedPreferencesManager sharedManager = SharedPreferencesManager.getInstance();
			String devUID = sharedManager.getDeviceUID(this);
			Cursor cursor = DatabaseManager.getDeviceList(this);
			boolean isExist = false;
			while (cursor.moveToNext()) {
				if (cursor.getString(1).equals(devUID))
					isExist = true;
			}
			cursor.close();
			if (isExist) {
				if (devUID == null) {
					Bundle bundle = new Bundle();
					Intent mainIntent = new Intent(this, MainActivity.class);
					bundle.putBoolean("has_connection", false);
					bundle.putBoolean("isFromActivity", false);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
					finish();
				} else {
					// Re-registers for callbacks and restarts video, and audio when mIsListening
					// is set, on the channel that may have been changed by onActivityResult, which
					// runs before onResume.
					mDevice.registerIOTCListener(this);
					mDevice.startShow(mSelectedChannel, true, true);
					if (mIsListening) {
						mDevice.startListening(mSelectedChannel, true);
					}
					// The room is re-read because a menu or another screen may have changed
					// DataSession; if there is still no room, the method returns here and skips
					// the list requests and grid refresh below.
					mCurrentRoom = DataSession.getInstance().getCurrRoom();
					if ((mCurrentRoom == null)
							&& (DataSession.getInstance().getRoomListSize() != 0))
						mCurrentRoom = DataSession.getInstance().getRoomList().get(0);
					if (mCurrentRoom == null)
						return;
					DataSession.getInstance().setCurrRoomId(mCurrentRoom.getID());
					initCameraView();
					setTitle();
				}
				// Asks the device for fresh room and scene lists each time the screen resumes and
				// redraws the grid from what DataSession already holds.
				getDeviceRoomComand();
				updateSensorList(mCurrentRoom);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * --------------------------------onDestroy--------------------------------------
	 * onDestroy
	 * ------------------------------------------------------------------
	 * 
	 * @Override onDestroy
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Teardown order: stop the stream, stop AV channel 0, close the session, then unregister;
		// failures are only logged.
		super.onDestroy();
		try {
			if (mDevice != null) {
				mDevice.stopShow(mSelectedChannel);
				mDevice.stop(0);
				mDevice.disconnect();
				mDevice.unregisterIOTCListener(this);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * --------------------------------initListener--------------------------------------
	 * initListener
	 * ------------------------------------------------------------------
	 */
	private void initListener() {
		// Creates the room-switch listener that the secondary-menu fragment calls. It re-reads the
		// current room (falling back to the first room) and updates the title, but does not
		// rebuild the sensor grid; the room-list handler calls updateSensorList itself right after
		// invoking it.
		try {
			mUpdateViewListener = new UpdateViewListener() {
				@Override
				public void onSwitchRoom() {
					mCurrentRoom = DataSession.getInstance().getCurrRoom();
					if ((mCurrentRoom == null)
							&& (DataSession.getInstance().getRoomList().size() > 0))
						mCurrentRoom = DataSession.getInstance().getRoomList().get(0);
					if (mCurrentRoom != null) {
						setTitle();
					}
				}

				@Override
				public void unregisterCenterIOTCListener() {
				}
			};

			mSecurityCenterSensorGroupEditor = new SecurityCenterSensorGroupEditor();
			mSecurityCenterSensorGroupEditor.setlistener(mUpdateViewListener);

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * ------------------------------------initSliding------------------------------
	 * initSliding
	 * -----------------------------------------------------------------
	 * 
	 * @param savedInstanceState saved state, or null on first creation
	 */
	private void initSliding(Bundle savedInstanceState) {
		// Sets up both sliding menus. On first creation the primary menu fragment
		// SecurityCenterMore is added to menu_frame2; after a recreation the fragment manager has
		// already restored it, so it is only looked up, which avoids stacking a second copy.
		try {
			setBehindContentView(R.layout.menu_frame2);
			if (savedInstanceState == null) {
				FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
				mSlidFrag = new SecurityCenterMore();
				t.replace(R.id.menu_frame2, mSlidFrag);
				t.commit();
			} else {
				mSlidFrag = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame2);
			}

			// LEFT_RIGHT enables both a primary and a secondary menu; TOUCHMODE_NONE stops swipes
			// on the content, so menus open only through the buttons and the back key.
			SlidingMenu sm = getSlidingMenu();
			sm.setFadeDegree(0.35f);
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setMode(SlidingMenu.LEFT_RIGHT);

			// Closing a menu returns focus to the page: isThisPage becomes true again and the
			// title is refreshed in case a scene changed while the menu was open.
			sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					isThisPage = true;
					if (title != null) {
						if (mCurrentRoom != null) {
							setTitle();
						}
					}
				}
			});
			this.getSlidingMenu().setTouchModeAbove(
					SlidingMenu.TOUCHMODE_NONE);
			// The secondary menu hosts the sensor group editor created in initListener; it is
			// replaced on every call, including after a recreation.
			this.getSlidingMenu().setSecondaryMenu(R.layout.menu_frame);
			this.getSlidingMenu().setSecondMenuBehindOffsetRes(R.dimen.slidingmenu_offset_left);
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, mSecurityCenterSensorGroupEditor).commit();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Binds the monitor view to the device. It limits zoom to 1.3, drops queued frames from an
	 * earlier stream, copies the device's dither setting and attaches the device on
	 * mSelectedChannel. Called from onCreate, onResume and the delayed restart in Unavailable().
	 */
	private void initCameraView() {
		try {
			if (monitor != null)
				monitor.attachCamera(mDevice, mSelectedChannel, mActivity);
			monitor = null;
			monitor = (MarsMonitor) findViewById(R.id.softMonitor);
			monitor.setOnClickListener(this);
			monitor.setMaxZoom(1.3f);
			monitor.cleanFrameQueue();
			monitor.mEnableDither = mDevice.mEnableDither;
			monitor.attachCamera(mDevice, mSelectedChannel, mActivity);

			CH_button = (ImageButton) this.findViewById(R.id.CH_button);
			// Only under the ja-JP locale does the channel button get a per-channel image, and
			// only for channels 0 to 3; other locales keep the layout's background.
			if (getLocaleLanguage().equals("ja-JP")) {
				if (mSelectedChannel == 0) {
					CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch1);
				} else if (mSelectedChannel == 1) {
					CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch2);
				} else if (mSelectedChannel == 2) {
					CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch3);
				} else if (mSelectedChannel == 3) {
					CH_button.setBackgroundResource(R.drawable.ipcam_ch_off_ch4);
				}
			}
			setTitle();
			CH_button.setVisibility(View.VISIBLE);
			CH_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The channel dialog lists the device's supported streams; with none reported
					// the tap does nothing.
					MarsAVIOCTRLDEFs.SStreamDef[] chtemp = mDevice.getSupportedStream();
					if (chtemp.length == 0) {
						return;
					}

					final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(
							SecurityCenterActivity.this).create();
					final ListView view = new ListView(SecurityCenterActivity.this);
					dlg.setView(view);
					dlg.setCanceledOnTouchOutside(true);
					Window window = dlg.getWindow();
					window.getAttributes().dimAmount = 0.0f;
					view.setAdapter(setupChListAdapter(SecurityCenterActivity.this));
					view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							try {
								// Switching channels: the old channel's video, audio listening and
								// speaking are stopped, then the tapped list position becomes the
								// new channel index, so list order must match channel numbers. The
								// monitor is reattached and video restarted on the new channel.
								monitor.attachCamera(mDevice, mSelectedChannel,
										mActivity);
								mDevice.stopShow(mSelectedChannel);
								mDevice.stopListening(mSelectedChannel);
								mDevice.stopSpeaking(mSelectedChannel);
								Thread.sleep(50);
								mSelectedChannel = position;
								if (getLocaleLanguage().equals("ja-JP")) {
									if (mSelectedChannel == 0) {
										CH_button
												.setBackgroundResource(R.drawable.ipcam_ch_off_ch1);
									} else if (mSelectedChannel == 1) {
										CH_button
												.setBackgroundResource(R.drawable.ipcam_ch_off_ch2);
									} else if (mSelectedChannel == 2) {
										CH_button
												.setBackgroundResource(R.drawable.ipcam_ch_off_ch3);
									} else if (mSelectedChannel == 3) {
										CH_button
												.setBackgroundResource(R.drawable.ipcam_ch_off_ch4);
									}
								}
								setTitle();
								Thread.sleep(50);
								monitor.mEnableDither = mDevice.mEnableDither;
								monitor.attachCamera(mDevice, mSelectedChannel,
										mActivity);
								mDevice.startShow(mSelectedChannel, true, true);
								dlg.dismiss();
							} catch (Exception e) {
								Log.d(TAG, e.toString());
							}
						}
					});
					dlg.show();
				}
			});

			// The monitor is first stretched to the full screen width; its height is fixed only
			// after layout has measured it.
			final SurfaceView surfaceView = monitor;
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			int width = size.x;
			surfaceView.getLayoutParams().width = width;
			// Wait until the monitor has been measured, then fix its height
			handler.post(new Runnable() {
				public void run() {
					// Polls every 200 ms until the surface has a measured height, then pins that
					// height into its layout params and records it as the mini monitor size, so
					// later rescales start from a real size.
					if (surfaceView.getMeasuredHeight() == 0) {
						handler.postDelayed(this, 200);
					} else {
						mMiniMonitorHeight = surfaceView.getMeasuredHeight();
						surfaceView.getLayoutParams().height = surfaceView.getMeasuredHeight();
						mMiniVideoHeight = surfaceView.getLayoutParams().height;
						mMiniVideoWidth = surfaceView.getLayoutParams().width;
						surfaceView.setLayoutParams(surfaceView.getLayoutParams());
					}
				}
			});
			// Zero makes the next frame size reported to receiveFrameData differ, which forces
			// reScaleMonitor to run once for the new view.
			mVideoHeight = 0;
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Builds one row per supported stream from its toString, with only the first "CH" replaced by
	 * the localized R.string.CH text plus a space; for example a text "CH1" with R.string.CH set
	 * to "Channel" becomes "Channel 1".
	 */
	private ArrayAdapter<String> setupChListAdapter(Activity activity) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1);

		for (MarsAVIOCTRLDEFs.SStreamDef streamDef : mDevice.getSupportedStream()) {
			CharSequence tempstr = getText(R.string.CH) + " ";
			String chstr = streamDef.toString();
			chstr = chstr.replaceFirst("CH", tempstr.toString());
			adapter.add(chstr);
		}
		return adapter;
	}

	/**
	 * Fits the monitor to the video's aspect ratio, only when both video dimensions are known and
	 * the device is in portrait. When the screen is taller than wide, the width becomes the screen
	 * width and the height becomes videoHeight * screenWidth / videoWidth, truncated; for a
	 * 1280x720 video on a 1080-wide screen that is 720 * 1080 / 1280 = 607.5, so 607. The new
	 * layout is applied on the UI thread whatever thread calls this.
	 */
	private void reScaleMonitor() {
		try {
			if ((mVideoHeight != 0) && (mVideoWidth != 0)) {

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				int screenWidth = size.x;
				int screenHeight = size.y;
				final SurfaceView surfaceView = monitor;
				Configuration mConfiguration = this.getResources().getConfiguration();
				// The monitor is rescaled only in portrait.
				if ((surfaceView != null) && (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
					if (screenHeight >= screenWidth) {
						surfaceView.getLayoutParams().width = screenWidth;
						int actualHeight = (int) ((float) (mVideoHeight * screenWidth) / mVideoWidth);
						surfaceView.getLayoutParams().height = actualHeight;

					}
					mMiniVideoHeight = surfaceView.getLayoutParams().height;
					mMiniVideoWidth = surfaceView.getLayoutParams().width;
					runOnUiThread(new Runnable() {
						public void run() {
							surfaceView.setLayoutParams(surfaceView.getLayoutParams());
						}
					});
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * ------------------------------onActivityResult-----------------------------------
	 * onActivityResult
	 * ------------------------------------------------------------------
	 * 
	 * @Override onActivityResult
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every returned intent is read for "select_channel", defaulting to 0, so a result that
		// lacks the key also resets the channel to 0; an intent without extras throws inside the
		// try and is only logged.
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			try {
				Bundle bundle = intent.getExtras();
				mSelectedChannel = bundle.getInt("select_channel", 0);
				Log.d(TAG, "Current Channel :　" + mSelectedChannel);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	/**
	 * ---------------------------------onClick-------------------------------------- onClick :
	 * onClick listener
	 * ------------------------------------------------------------------
	 * 
	 * @Override onClick
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches the view clicks: the "more" button toggles the primary menu, "groups" opens
		// the secondary menu, and a tap on the monitor opens LiveViewActivity for the current
		// channel, whose result is read in onActivityResult. Opening a menu clears isThisPage so
		// the back key closes menus instead of offering to exit.
		try {
			switch (v.getId()) {
			case R.id.more:
				isThisPage = false;
				toggle();// 關閉/打開Menu
				break;

			case R.id.groups:
				isThisPage = false;
				showSecondaryMenu();
				break;

			case R.id.softMonitor:
				Intent liveView = new Intent(this, LiveViewActivity.class);
				liveView.putExtra("select_channel", mSelectedChannel);
				startActivityForResult(liveView, 0);
				break;

			}

		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

	}

	@Override
	public void Move_Down_Finish(int total, int CurrY) {

	}

	@Override
	public void Move_Up_Finish(int total, int CurrY) {
		// Once the curtain has finished moving up the monitor is removed from layout; any movement
		// makes it visible again.
		monitor.setVisibility(View.GONE);
	}

	@Override
	public void Moving(int total, int CurrY) {
		monitor.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts pixels to density-independent units by dividing by the display density; for example
	 * with density 2.0, 100 becomes 50.
	 */
	private float dpFromPx(final float px) {
		return px / this.getResources().getDisplayMetrics().density;
	}

	/**
	 * Refreshes the grid. The room argument is only checked for null: the list holds every sensor
	 * in the DataSession sensor map, in the map's iteration order. The adapter is told to redraw
	 * on the UI thread through mActivity, leaving delete mode at the same time.
	 */
	private void updateSensorList(final MyRoom room) {
		if (room == null)
			return;
		try {
			SensorList.clear();
			Map<Integer, MySensor> sensorMap = DataSession.getInstance().getSensorMap();

			for (MySensor sensor : sensorMap.values()) {
				SensorList.add(sensor);
			}
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_GridAdapter != null) {
						mIsDelSensor = false;
						_GridAdapter.notifyDataSetChanged();
					}
				}
			});
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	/**
	 * --------------------------------sensorClickListener--------------------------------
	 * sensorClickListener
	 * ------------------------------------------------------------------
	 * 
	 * @param position item position
	 */
	private void sensorClickListener(final int position) {
		// Opens the editor that fits the tapped sensor's type. The temperature and power-plug
		// editors are given the sensor id, while the panic and general editors get the position
		// and read the sensor from SensorList themselves; any other type goes to the general
		// editor.
		try {
			final int sensorId = SensorList.get(position).getId();
			int sensorType = SensorList.get(position).getSensorType();
			switch (sensorType) {
			case TYPE_ADD:
				intentSensorAdd();
				break;
			case MySensor.TYPE_TEMPERATURE:
				intentSensorTemperatureSetting(sensorId);
				break;
			case MySensor.TYPE_POWERPLUG:
				intentSensorPowerPlugSetting(sensorId);
				break;
			case MySensor.TYPE_PANIC:
				intentSensorPanicSetting(position);
				break;
			default:
				intentGeneralSensorEdit(position);
			}
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	/**
	 * Removes the sensor at this index from the current room and from SensorList, so the two lists
	 * must be in the same order, then sends the whole edited room as IO control type 1552. The
	 * handler only logs the result code of type 1553, and the grid is then rebuilt from
	 * DataSession.
	 */
	private void sensorDelClickListener(int sensorIndex) {
		try {
			mCurrentRoom.deleteSensorFromList(sensorIndex);
			SensorList.remove(sensorIndex);

			if (mDevice != null) {
				mDevice.sendIOCtrl(
						0,
						1552,
						MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditRoomReq.parseContent(0,
								mCurrentRoom.getByteData()));

				Thread.sleep(50);
			}

			mIsDelSensor = false;
			updateSensorList(mCurrentRoom);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	/**
	 * Maps a status code to localized text; a triggered remote control reads as "sos" instead of
	 * "triggered". A status with no case yields an empty string, and an exception yields null.
	 */
	private String GetSensorStatus(int _type, int _status) {
		String s;
		try {
			s = new String();
			switch (_status) {
			case MySensor.STATUS_UNKNOWN:
				s = this.getResources().getText(R.string.unknown).toString();
				break;
			case MySensor.STATUS_NORMAL:
				s = this.getResources().getText(R.string.normal).toString();
				break;
			case MySensor.STATUS_TRIGGERED:
				if (_type == MySensor.TYPE_REMOTECTRL) {
					s = this.getResources().getText(R.string.sos).toString();
				} else {
					s = this.getResources().getText(R.string.triggered).toString();
				}
				break;
			case MySensor.STATUS_LOWPOWER:
				s = this.getResources().getText(R.string.low_power).toString();
				break;
			case MySensor.STATUS_UNAVAILABLE:
				s = this.getResources().getText(R.string.unavailable).toString();
				break;
			}
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
			s = null;
		}
		return s;
	}

	private void intentGeneralSensorEdit(int position) {

		try {
			int sensorId = SensorList.get(position).getId();
			int sensorType = SensorList.get(position).getSensorType();
			int sensorStatus = SensorList.get(position).getStatus();
			Intent intent = new Intent();
			Bundle localBundle = new Bundle();
			intent = intent.setClass(this, GeneralSensorEditActivity.class);
			localBundle.putInt("sensor_id", sensorId);

			// Door sensors are described by their open or closed state rather than by the status
			// code used for every other type.
			if (sensorType == MySensor.TYPE_DOOR) {
				DoorSensor sensor = (DoorSensor) SensorList.get(position);
				if (!sensor.isOpen())
					localBundle.putString("sensor_status", getResources().getText(R.string.close)
							.toString());
				else
					localBundle.putString("sensor_status", getResources().getText(R.string.open)
							.toString());
			} else {
				localBundle.putString("sensor_status", GetSensorStatus(sensorType, sensorStatus));
			}

			intent.putExtras(localBundle);

			// Request code 0, the same one LiveViewActivity uses, so the result also passes
			// through onActivityResult's channel handling.
			startActivityForResult(intent, 0);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}

	}

	/**
	 * Opens the panic sensor editor with the sensor's id and status text; it is started without
	 * asking for a result.
	 */
	private void intentSensorPanicSetting(final int position) {
		try {
			final int sensorId = SensorList.get(position).getId();
			int sensorType = SensorList.get(position).getSensorType();
			int sensorStatus = SensorList.get(position).getStatus();
			Intent intent = new Intent();
			intent = intent.setClass(this, PanicSensorEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("sensor_id", sensorId);
			bundle.putString("sensor_status", GetSensorStatus(sensorType, sensorStatus));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	private void intentSensorTemperatureSetting(final int sensorId) {
		try {
			Intent intent = new Intent();
			Bundle localBundle = new Bundle();
			intent = intent.setClass(this, TemperatureSensorEditActivity.class);
			localBundle.putInt("sensor_id", sensorId);

			// Fixed mode value 1 for the temperature editor; the editor is started with request
			// code 1.
			localBundle.putInt("mode", 1);

			intent.putExtras(localBundle);

			startActivityForResult(intent, 1);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	private void intentSensorPowerPlugSetting(final int sensorId) {
		try {
			Intent intent = new Intent();
			Bundle localBundle = new Bundle();
			intent = intent.setClass(this, PlugSensorEditActivity.class);
			localBundle.putInt("sensor_id", sensorId);
			intent.putExtras(localBundle);
			// Request code 2; the result, like the others, is only read for "select_channel".
			startActivityForResult(intent, 2);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}

	}

	/**
	 * -------------------------------intentSensorAdd----------------------------------------
	 * intentSensorAdd
	 * ------------------------------------------------------------------
	 * 
	 * @return void
	 */
	private void intentSensorAdd() {
		try {
			Intent intent = new Intent();
			intent = intent.setClass(this, AllSensorActivity.class);
			Bundle bundle = new Bundle();
			// The sensor picker is configured through its static fields, which are set before the
			// launch; the bundle passed along stays empty.
			AllSensorActivity.all_sensor_mode = AllSensorActivity.MODE_ADDTOROOM;
			AllSensorActivity.is_new_room = false;
			AllSensorActivity.is_new_scene = false;
			Thread.sleep(50);
			intent.putExtras(bundle);
			startActivity(intent);

		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType,
			byte[] data) {
		// Called by the camera library off the UI thread. The message type becomes msg.what, and
		// the payload, session channel and requesting device's UUID go into the bundle, so all
		// parsing happens in the handler, which filters by UUID. A camera that is not a MyCamera
		// throws on the cast and is only reported.
		try {
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);

			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	/**
	 * --------------------------------Handler handler----------------------------------- handler
	 * :
	 * ------------------------------------------------------------------
	 * 
	 * @param msg
	 */
	private Handler handler = new Handler() {
		// Number of reconnect attempts made by the timeout retry thread. It is volatile because
		// that thread increments it while the handler reads it; a CONNECTED message with a count
		// above zero means a retry succeeded, and that case restarts the stream.
		private volatile int connectCount = 0;

		// Runs on the thread of the Looper this Handler was created with. Small codes (1 to 8) are
		// session states from receiveSessionInfo and receiveChannelInfo,
		// STS_CHANGE_CHANNEL_STREAMINFO is the stream restart, and larger codes are IO control
		// types. A message without a requesting UUID, or with another device's UUID, is dropped
		// before any state changes.
		public void handleMessage(final Message msg) {
			Bundle bundle;
			try {
				bundle = msg.getData();
				final String requestDevice = bundle.getString("requestDevice");
				final byte[] data = bundle.getByteArray("data");

				if ((requestDevice == null)
						|| (!requestDevice.equalsIgnoreCase(mDevice.getUUID()))) {
					return;
				}
				// Byte offset into the payload; each field is a 4-byte little-endian int read with
				// Packet.byteArrayToInt_Little, so pos advances by 4 after each.
				int pos = 0;
				switch (msg.what) {
				case 1: // connecting
					mDevice.getDeviceInfo().Status = getText(R.string.connstus_connecting)
							.toString();
					mDevice.getDeviceInfo().Online = false;
					break;
				case 2: // connected
					try {
						Log.i(TAG, "CONNECTION_STATE_CONNECTED");
						// Marks the device online and resets the response flag before any retry
						// handling, so the status shows connected even if the restart below fails.
						mDevice.mDeviceInfo.Online = true;
						mHasResponse = false;
						mDevice.getDeviceInfo().Status = getText(R.string.connstus_connected)
								.toString();
						mDevice.getDeviceInfo().Online = true;
						mIsConnecting = false;

						// After a retry reconnect the old stream and the cached rooms and sensors
						// are discarded, AV channel 0 is started again with "admin" and the
						// password, and video restarts on the selected channel.
						if (connectCount > 0) {
							mDevice.stopShow(mSelectedChannel);
							mDevice.stopListening(mSelectedChannel);
							mDevice.stopSpeaking(mSelectedChannel);
							if (DataSession.getInstance() != null) {
								DataSession.getInstance().clearRoom();
								DataSession.getInstance().clearSensor();
							}
							mDevice.start(0, "admin", mDevice.getPassword());
							mDevice.startShow(mSelectedChannel, true, true);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ProgressDialogUtil
											.dismiessProgressDialog(SecurityCenterActivity.this);
								}
							});
						}
						connectCount = 0;
					} catch (Exception _e) {
						Log.d(TAG, _e.toString());
					}
					break;
				case 3: // disconnected
					// Disconnected: the progress dialog is closed, the status set, and a Wi-Fi
					// disconnect toast shown on the UI thread.
					ProgressDialogUtil.dismiessProgressDialog(SecurityCenterActivity.this);
					mDevice.getDeviceInfo().Status = getText(R.string.connstus_disconnect)
							.toString();
					mDevice.getDeviceInfo().Online = false;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity,
									getString(R.string.tips_wifi_disconnect),
									Toast.LENGTH_SHORT).show();
						}
					});
					break;
				case 4: // unknown device
					// An unknown device only updates the status and closes the progress dialog; no
					// retry is started.
					ProgressDialogUtil.dismiessProgressDialog(SecurityCenterActivity.this);
					mDevice.getDeviceInfo().Status = getText(R.string.connstus_unknown_device)
							.toString();
					mDevice.getDeviceInfo().Online = false;
					break;
				case 5: // wrong password
					try {
						ProgressDialogUtil.dismiessProgressDialog(SecurityCenterActivity.this);
						mDevice.getDeviceInfo().Status = getText(R.string.connstus_wrong_password)
								.toString();
						mDevice.getDeviceInfo().Online = false;

						// Wrong password: a dialog whose OK opens AddDeviceActivity with the uid
						// field and passwordFlag true so the password can be re-entered; the
						// session is stopped and closed straight away, and any exception in this
						// case is ignored.
						final MyDialog myDialog_s = new MyDialog(SecurityCenterActivity.this,
								R.layout.custom_alert_dialog);
						android.view.View.OnClickListener ok_click_s = new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog_s.getObject().dismiss();
								Intent intent = new Intent();
								intent = intent.setClass(SecurityCenterActivity.this,
										AddDeviceActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("device_uid", uid);
								bundle.putBoolean("passwordFlag", true);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						};
						myDialog_s.setPostiveClick(ok_click_s);
						String warningMsg_s = getText(R.string.connstus_wrong_password).toString();
						myDialog_s.popAlertDialog(warningMsg_s);
						mDevice.stop(0);
						mDevice.disconnect();
					} catch (Exception _e) {

					}

					break;
				case 8: // connect failed
					mDevice.getDeviceInfo().Status = getText(R.string.connstus_connection_failed)
							.toString();
					mDevice.getDeviceInfo().Online = false;
					ProgressDialogUtil.dismiessProgressDialog(SecurityCenterActivity.this);
					Toast.makeText(mActivity, "CONNECTION_STATE_CONNECT_FAILED", Toast.LENGTH_SHORT).show();
					break;
				// Connect timeout: the status, query flags and cached rooms and sensors are reset,
				// video, listening and speaking are stopped, and the session is closed before the
				// retry thread starts.
				case 6: // connect timeout
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, getString(R.string.load_timeout),
									Toast.LENGTH_LONG).show();
						}
					});

					ProgressDialogUtil.dismiessProgressDialog(SecurityCenterActivity.this);
					mDevice.getDeviceInfo().Status = getText(R.string.connstus_disconnect)
							.toString();
					mDevice.getDeviceInfo().Online = false;
					popupDialog(getText(R.string.connection_timeout).toString());
					mHasQuery = false;
					mHasResponse = false;
					isThisPage = false;
					isFirst = true;
					mDevice.stopShow(mSelectedChannel);
					mDevice.stopListening(mSelectedChannel);
					mDevice.stopSpeaking(mSelectedChannel);
					if (DataSession.getInstance() != null) {
						DataSession.getInstance().clearRoom();
						DataSession.getInstance().clearSensor();
					}
					mDevice.disconnect();
					// Retry the connection every 30 seconds, giving up after three attempts
					new Thread(new Runnable() {
						@Override
						public void run() {
							ProgressDialogUtil.dismiessProgressDialog(SecurityCenterActivity.this);
							// Trace of the loop: attempt 1 runs at once and is followed by a 30 s
							// sleep, attempt 2 runs at about 30 s, and attempt 3 at about 60 s
							// shows the failure dialog and returns at once. That return skips the
							// reset below, so connectCount stays at 3 and a later CONNECTED still
							// triggers the stream restart; if the session connects earlier, the
							// loop ends and the count is cleared. Each connect and start is posted
							// to the UI thread.
							while (!mDevice.isSessionConnected()) {
								connectCount++;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mDevice.connect(mDevice.getUID());
										mDevice.start(0, "admin",
												mDevice.getPassword());
									}
								});
								if (connectCount == 3) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											final MyDialog myDialog_s = new MyDialog(
													SecurityCenterActivity.this,
													R.layout.custom_alert_dialog);
											android.view.View.OnClickListener ok_click_s = new android.view.View.OnClickListener() {
												@Override
												public void onClick(View v) {
													myDialog_s.getObject().dismiss();
												}
											};
											myDialog_s.setPostiveClick(ok_click_s);
											String warningMsg_s = getText(
													R.string.connstus_connection_failed).toString();
											myDialog_s.popAlertDialog(warningMsg_s);
										}
									});
									return;
								} else {
									try {
										Thread.sleep(30000);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							connectCount = 0;
						}
					}).start();
					break;
				case STS_CHANGE_CHANNEL_STREAMINFO:
					// When it is reached, the first stream info after creation restarts the view
					// once: the monitor is reattached, video stopped, then after 50 ms reattached
					// and started again; later messages change nothing until onCreate sets the
					// flag again.
					if (mIsFirstSetting) {
						mIsFirstSetting = false;
						monitor.attachCamera(mDevice, mSelectedChannel,
								mActivity);
						mDevice.stopShow(mSelectedChannel);
						try {
							Thread.sleep(50);
						} catch (Exception e) {
							Log.d(TAG, e.toString());
						}
						monitor.attachCamera(mDevice, mSelectedChannel,
								mActivity);
						mDevice.startShow(mSelectedChannel, true, true);
					}
					break;
				case 1557: // IP camera support response
					// The payload holds two ints; the first is read only to advance pos, and the
					// second, the password-support flag, is stored on the device.
					int ipcamSupportFlag = Packet.byteArrayToInt_Little(data,
							pos);
					pos += 4;
					int ipcamPasswordSupportFlag = Packet.byteArrayToInt_Little(data,
							pos);
					pos += 4;

					if (mDevice != null) {
						mDevice.setIsSupportIPCam(ipcamPasswordSupportFlag);
					}
					break;
				case 1549: // room list response
					// Room-list chunk: a 4-byte field that is skipped, then total count, start
					// index and count in this chunk, then that many fixed-size MyRoom records. The
					// list is complete when start + count equals the total; for example with a
					// total of 5 sent as (0, 3) and then (3, 2), the first chunk clears and adds 3
					// rooms, and the second adds 2 and finishes.
					mHasResponse = true;

					isFirst = false;

					pos += 4;

					int totalRoomCount = Packet.byteArrayToInt_Little(data, pos);
					pos += 4;

					int startRoomIdx = Packet.byteArrayToInt_Little(data, pos);
					pos += 4;

					int roomCount = Packet.byteArrayToInt_Little(data, pos);
					pos += 4;

					boolean hasRecRoomDataFinish = (((startRoomIdx + roomCount) == totalRoomCount) ? true
							: false);

					// Only the chunk starting at index 0 clears the cached rooms, so later chunks
					// append to it.
					if (startRoomIdx == 0) {
						DataSession.getInstance().clearRoom();
					}

					for (int i = 0; i < roomCount; i++) {
						byte[] roomByte = new byte[MyRoom.getObjectSize()];
						System.arraycopy(data, pos, roomByte, 0, MyRoom.getObjectSize());
						pos += MyRoom.getObjectSize();
						MyRoom room = new MyRoom(roomByte);
						DataSession.getInstance().addRoom(room);
					}

					// Once the list is complete, the first room becomes current if none is
					// selected (id -1), and the title, group editor and grid are refreshed. When
					// the device reports no rooms, a MyRoom named after the app is sent to it with
					// type 1550.
					if (hasRecRoomDataFinish) {
						ProgressDialogUtil.dismiessProgressDialog(SecurityCenterActivity.this);
						if (DataSession.getInstance().getRoomListSize() > 0) {
							if (DataSession.getInstance().getCurrRoomId() == -1) {
								if (DataSession.getInstance().getRoomList().size() > 0)
									DataSession.getInstance().setCurrRoomId(
											DataSession.getInstance().getRoomList().get(0).getID());
							}
							mUpdateViewListener.onSwitchRoom();
							mSecurityCenterSensorGroupEditor.refreshGroupEditor();
							updateSensorList(mCurrentRoom);
						} else {
							MyRoom myRoom = new MyRoom();
							myRoom.setName(getString(R.string.app_name));
							mDevice.sendIOCtrl(
									0,
									1550,
									MarsAVIOCTRLDEFs.SMsgAVIoctrlSetAddSceneHeadReq
											.parseContent(0, myRoom.getByteData()));
						}
					}

					// The login progress dialog is closed after every room chunk, not only the
					// last one.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (PDLogining != null)
								PDLogining.dismiss();
						}
					});
					break;
				// This reply triggers a new request of type 1536, the same request that
				// getDeviceRoomComand sends first.
				case 1551:
					mDevice.sendIOCtrl(
							0,
							1536,
							MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRoomLstReq
									.parseContent(0));
					Thread.sleep(50);
					break;
				case 1553: // edit room result
					try {
						// A result code of 0 means success; any other value is only logged, and an
						// exception here, for example from a short payload, is ignored.
						int result_edit_room = Packet.byteArrayToInt_Little(data, pos);
						if (result_edit_room != 0) {
							Log.d(TAG, "set edit room fail ");
						} else
							Log.d(TAG, "set edit room success ");
					} catch (Exception e1) {
					}
					break;
				case 1555: // delete room result
					// A successful delete shows the login progress dialog, which the next
					// room-list message closes.
					int result_delete_room = Packet.byteArrayToInt_Little(data, pos);
					if (result_delete_room != 0) {
						Glog.E(TAG, "set delete room fail ");
					} else {
						Glog.E(TAG, "set delete room success ");
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (PDLogining != null)
									PDLogining.show();
							}
						});

					}
					break;
				// Redraws the grid from the sensors already in DataSession; nothing is parsed from
				// the payload.
				case 1559:
					updateSensorList(mCurrentRoom);
					break;
				case 1567: // edit scene head result
					// These result codes follow the same rule, 0 for success, and are only logged;
					// no state changes.
					int result_edit_scene_head = Packet.byteArrayToInt_Little(data, pos);
					if (result_edit_scene_head != 0) {
						Glog.E(TAG, "set edit sceneHead fail ");
					} else {
						Glog.E(TAG, "set edit sceneHead success ");
					}
					break;
				case 1569: // edit scene result
					int result_edit_scene = Packet.byteArrayToInt_Little(data, pos);
					if (result_edit_scene != 0) {
						Glog.E(TAG, "set edit scene fail ");
					} else
						Glog.E(TAG, "set edit scene success ");
					break;
				case 1571: // delete scene result
					int result_delete_scene = Packet.byteArrayToInt_Little(data, pos);
					if (result_delete_scene != 0) {
						Glog.E(TAG, "set delete scene fail ");
					} else
						Glog.E(TAG, "set delete scene success ");
					break;
				case 1561: // scene list response
					// Scene list: the current scene as a 1-based position, two skipped 4-byte
					// fields, the scene count, then fixed-size MyScene records. The whole list
					// arrives in one message, so the cached scenes are cleared first. With
					// currentSceneID 2, the scene at index 1 becomes current; 0 or less leaves the
					// current scene alone, as does a set MySceneExpListAdapter.deleteSceneIdFlag.
					int currentSceneID = Packet.byteArrayToInt_Little(data, pos);
					pos += 4;
					pos += 4;
					pos += 4;

					int sceneCount = Packet.byteArrayToInt_Little(data, pos);
					pos += 4;

					DataSession.getInstance().clearScene();

					for (int i = 0; i < sceneCount; i++) {
						int sceneSize = MyScene.getObjectSize();
						byte[] sceneByte = new byte[sceneSize];
						System.arraycopy(data, pos, sceneByte, 0, sceneSize);
						pos += sceneSize;

						MyScene scene = new MyScene(sceneByte);
						if ((currentSceneID > 0) && (!MySceneExpListAdapter.deleteSceneIdFlag)) {
							if (i == (currentSceneID - 1)) {
								DataSession.getInstance().setCurrSceneId(scene.getId());
								setTitle();
							}
						}
						if (scene != null)
							DataSession.getInstance().addScene(scene);
					}
					Log.d(TAG, "more and groups click.");
					// The title and group editor are refreshed after the loop, so they show the
					// new list even when no scene was made current.
					setTitle();
					mSecurityCenterSensorGroupEditor.refreshGroupEditor();
					break;
				case 1541: // edit sensor result

					int result_edit_sensor = Packet.byteArrayToInt_Little(data, pos);
					if (result_edit_sensor != 0) {
						Glog.E(TAG, "set edit sensor fail ");
					} else
						Glog.E(TAG, "set edit sensor success ");
					break;

				case 1537: // sensor list response
					// Sensor-list chunk with the same header as the room list: a skipped field,
					// total, start index, count, then count fixed-size MySensor records.
					pos += 4;

					int totalSensorCount = Packet.byteArrayToInt_Little(data, pos);
					pos += 4;
					int startSensorIdx = Packet.byteArrayToInt_Little(data, pos);
					pos += 4;

					int sensorCount = Packet.byteArrayToInt_Little(data, pos);
					pos += 4;

					boolean hasRecSensorDataFinish = (((startSensorIdx + sensorCount) == totalSensorCount) ? true
							: false);

					// A chunk with start index 0 begins a new list, so only then are the old
					// sensors cleared; later chunks add to it.
					if (startSensorIdx == 0)
						DataSession.getInstance().clearSensor();

					for (int i = 0; i < sensorCount; i++) {
						byte[] sensorByte = new byte[MySensor.getObjectSize()];
						System.arraycopy(data, pos, sensorByte, 0, MySensor.getObjectSize());

						pos += MySensor.getObjectSize();

						// Each record is parsed twice: first as a plain MySensor only to read its
						// type, then through MyRoom.getSensorObject into the typed subclass that
						// GridAdapter casts to (DoorSensor, SirenSensor and so on); it is stored
						// under its sensor id.
						int sensorType = (new MySensor(sensorByte)).getSensorType();

						MySensor sensor = MyRoom.getSensorObject(sensorType, sensorByte);
						DataSession.getInstance().addSensorByKey(sensor.getId(), sensor);

					}

					// After the last chunk, a request of type 1548 is sent; the handler's
					// room-list case (1549) then refreshes the rooms and the grid.
					if (hasRecSensorDataFinish) {
						if (mDevice != null) {
							mHasResponse = true;

							mDevice.sendIOCtrl(
									0,
									1548,
									MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRoomLstReq
											.parseContent(0));

						}
					}
					break;

				case 1095: // version check result
					// Version check: 1 asks for an app update, 2 for a device update; 0 and any
					// other value show nothing.
					int checkNewVrsion = Packet.byteArrayToInt_Little(data, pos);

					String warningMsg = null;
					switch (checkNewVrsion) {
					case 0:
						break;
					case 1:
						warningMsg = mActivity.getText(R.string.update_APP).toString();
						break;
					case 2:
						warningMsg = mActivity.getText(R.string.update_device).toString();
						break;
					}

					if (warningMsg != null) {
						final MyDialog myDialog = new MyDialog(mActivity, R.layout.custom_alert_dialog);
						android.view.View.OnClickListener ok_click = new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.getObject().dismiss();
							}
						};
						myDialog.setPostiveClick(ok_click);
						myDialog.popAlertDialog(warningMsg);
					}
					break;

				default:
					break;
				}

			} catch (Exception _e) {
				// Any parsing failure, for example System.arraycopy on a payload shorter than the
				// counts claim, ends the case and is reported with this anonymous class's
				// enclosing method.
				Tools.ExceptionMsgPrintOut(_e, new Object() {
				}.getClass());
			}

			// The early return above leaves before this line, so it runs only for messages that
			// were handled.
			super.handleMessage(msg);
		}
	};

	/**
	 * --------------------------------popupDialog------------------------------------
	 * popupDialog
	 * ------------------------------------------------------------------
	 * 
	 * @param String warningMsg
	 */
	private void popupDialog(String warningMsg) {
		// Shows a one-button alert whose OK only dismisses it; used for the connection-timeout
		// message.
		final MyDialog myDialog = new MyDialog(this, R.layout.custom_alert_dialog);
		try {
			android.view.View.OnClickListener ok_click = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.getObject().dismiss();
				}
			};
			myDialog.setPostiveClick(ok_click);
			myDialog.popAlertDialog(warningMsg);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}

	}

	/**
	 * Room switch as seen by this activity: like the listener built in initListener it re-reads
	 * the current room with the same fallback, but it also rebuilds the sensor grid before
	 * updating the title.
	 */
	@Override
	public void onSwitchRoom() {
		try {
			mCurrentRoom = DataSession.getInstance().getCurrRoom();
			if ((mCurrentRoom == null) && (DataSession.getInstance().getRoomList().size() > 0))
				mCurrentRoom = DataSession.getInstance().getRoomList().get(0);
			if (mCurrentRoom != null) {
				updateSensorList(mCurrentRoom);
				setTitle();
			}
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	@Override
	public void unregisterCenterIOTCListener() {
	}

	/**
	 * --------------------------------onKeyDown--------------------------------------
	 * onKeyDown
	 * ------------------------------------------------------------------
	 * 
	 * @Override onKeyDown
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key order: leave delete mode first, then, when a menu has the focus, call toggle
		// and showSecondaryMenu, otherwise ask before quitting. super.onKeyDown is skipped for
		// back except after an exception, so the default back handling is not started here and the
		// activity is not simply finished.
		boolean status = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				if (mIsDelSensor) {
					mIsDelSensor = false;
					_GridAdapter.notifyDataSetChanged();
					break;
				}
				if (!isThisPage) {
					isThisPage = false;
					toggle();// 關閉/打開Menu
					showSecondaryMenu();
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getText(R.string.optExitTitle));
					builder.setPositiveButton(getText(R.string.optExit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									quit();
								}
							});
					builder.setNegativeButton(getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			} catch (Exception _e) {
				Tools.ExceptionMsgPrintOut(_e, new Object() {
				}.getClass());
				status = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			status = super.onKeyDown(keyCode, event);
			break;
		}

		return status;
	}

	// 在連線成功/失敗時, 會受到通知, 激發此事件
	@Override
	public void receiveSessionInfo(final Camera camera, int resultCode) {
		// Session result codes go straight into msg.what, which is why the handler's cases 1 to 8
		// are connection states; the message carries only the device UUID.
		try {
			Log.d(TAG, "session result code: " + resultCode);
			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	// 在切換頻道成功/失敗時, 會受到通知, 激發此事件
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		// Same routing as receiveSessionInfo, with the session channel added, so a channel result
		// code lands on the matching state case in the handler.
		Log.i(TAG, "receiveChannelInfo");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		try {
			// The camera is compared by reference with mDevice, and only the selected channel
			// counts; a change in bitmap size stores the new size and refits the monitor.
			if ((mDevice == camera) && (sessionChannel == mSelectedChannel)) {
				if ((bmp.getWidth() != mVideoWidth) || (bmp.getHeight() != mVideoHeight)) {
					mVideoWidth = bmp.getWidth();
					mVideoHeight = bmp.getHeight();
					reScaleMonitor();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {
		try {
			// Only the selected channel's statistics are kept; each report also posts
			// STS_CHANGE_CHANNEL_STREAMINFO with the channel in "avChannel".
			if ((mDevice == camera) && (sessionChannel == mSelectedChannel)) {
				mVideoFPS = frameRate;
				mVideoBPS = bitRate;
				mOnlineNm = onlineNm;
				mFrameCount = frameCount;
				mIncompleteFrameCount = incompleteFrameCount;
				Bundle bundle = new Bundle();
				bundle.putInt("avChannel", sessionChannel);
				Message msg = handler.obtainMessage();
				msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf,
			int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		try {
			// Applies only when the monitor's exact class is MediaCodecMonitor; its decoded size
			// replaces the stored one and refits the monitor. The cast goes through Object so the
			// compiler accepts a cast from the MarsMonitor field type.
			if ((monitor != null) && (monitor.getClass().equals(MediaCodecMonitor.class))) {
				if ((mVideoWidth != ((MediaCodecMonitor) (Object) monitor).getVideoWidth())
						|| (mVideoHeight != ((MediaCodecMonitor) (Object) monitor).getVideoHeight())) {
					mVideoWidth = ((MediaCodecMonitor) (Object) monitor).getVideoWidth();
					mVideoHeight = ((MediaCodecMonitor) (Object) monitor).getVideoHeight();
					reScaleMonitor();
				}
			}
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	@Override
	public void Unavailable() {
		try {
			// Runs at most once, even across launches, because the flag is saved to CodecSettings
			// and read back in onCreate. The camera is detached, video stopped on the UI thread,
			// and after 1000 ms video restarts and initCameraView rebinds a fresh monitor.
			if (!mUnavailable) {
				mUnavailable = true;
				if (mCodecSettings != null)
					mCodecSettings.edit().putBoolean("unavailable", mUnavailable).commit();
				if (monitor != null)
					monitor.deattachCamera();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDevice != null) {
							mDevice.stopShow(mSelectedChannel);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mDevice.startShow(mSelectedChannel, true, true);
									initCameraView();
								}
							}, 1000);
						}
					}
				});

			}
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}

	}

	@Override
	public void monitorIsReady() {
	}

	@Override
	public void zoomSurface(float ratio) {
	}

	/**
	 * Returns language and country joined by a hyphen, for example "ja-JP" for Japanese in Japan,
	 * the value initCameraView compares against.
	 */
	public String getLocaleLanguage() {
		Locale l = Locale.getDefault();
		return String.format("%s-%s", l.getLanguage(), l.getCountry());
	}

	/**
	 * Full exit: notifications are cancelled, the activity finished, the stream and session
	 * closed, the library uninitialised and its init flag cleared, then the process is killed so
	 * no static state survives.
	 */
	private void quit() {
		try {
			stopOnGoingNotification();
			finish();
			mDevice.stopShow(mSelectedChannel);
			mDevice.disconnect();
			mDevice.unregisterIOTCListener(this);
			System.out.println("kill process");
			Device.uninit();
			SplashScreenActivity.iotcinit = false;
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	private void stopOnGoingNotification() {
		try {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the untagged notifications with ids 0 and 1 posted by this app.
			manager.cancel(0);
			manager.cancel(1);
		} catch (Exception _e) {
			Tools.ExceptionMsgPrintOut(_e, new Object() {
			}.getClass());
		}
	}

	// ---------------------------------------------------------
	// class GridAdapter
	// ---------------------------------------------------------
	public class GridAdapter extends BaseAdapter {
		private static final String TAG = "GridAdapter";
		private LayoutInflater mInflater;

		private Context mContext;

		public GridAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		/**
		 * 
		 * @return SensorList.size()
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Reads the outer SensorList directly, so the grid shows a change only after
			// notifyDataSetChanged, which updateSensorList calls.
			return SensorList.size();
		}

		/**
		 * 
		 * @param position
		 * @return SensorList.get(position)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return SensorList.get(position);
		}

		/**
		 * 
		 * @return position
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The position doubles as the id; ids are not stable across list rebuilds.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycles rows through ViewHolder. The background is reset on every call because a
			// recycled row may still carry another sensor's alarm animation.
			try {
				final ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.security_grid_item, null);
					holder = new ViewHolder();
					holder.sensorBtn = (ImageButton) convertView.findViewById(R.id.sensorBtn);
					holder.sensorDelBtn = (ImageButton) convertView.findViewById(R.id.sensorDelBtn);
					holder.snesorText = (TextView) convertView.findViewById(R.id.sensorText);
					holder.snesorText.setTextColor(Color.BLACK);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.sensorBtn.setBackgroundResource(R.drawable.room_sensor_btn_switch);


				// The delete button shows only in delete mode, and never on the add tile.
				if (!mIsDelSensor || SensorList.get(position).getSensorType() == TYPE_ADD) {
					holder.sensorDelBtn.setVisibility(View.GONE);
				} else {
					holder.sensorDelBtn.setVisibility(View.VISIBLE);
				}

				holder.sensorBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Outside delete mode a tap opens the sensor's editor; in delete mode a
						// tap on the add tile leaves delete mode and any tap redraws the grid.
						if (!mIsDelSensor) {
							sensorClickListener(position);
						} else {
							if (SensorList.get(position).getSensorType() == TYPE_ADD)
								mIsDelSensor = false;
							_GridAdapter.notifyDataSetChanged();
						}
					}
				});

				holder.snesorText.setVisibility(View.VISIBLE);
				String SensorName = "";
				// First pass by type: sets the icon and a default text. Door tiles read
				// "name(open)" or "name(close)", siren tiles "name(alarm)" or "name(disalarm)",
				// temperature shows the value plus the degree symbol and the plug shows on or off;
				// SensorName is filled only for door, remote, PIR and siren.
				switch (SensorList.get(position).getSensorType()) {
				case TYPE_ADD:
					holder.snesorText.setVisibility(View.GONE);
					holder.sensorBtn.setBackgroundResource(R.drawable.room_addsensor_switch);
					break;

				case MySensor.TYPE_DOOR: {
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_door_open, 0, 0);
					DoorSensor sensor = (DoorSensor) SensorList.get(position);
					SensorName = sensor.getName();
					String SensorStatus = String.format("%s(%s)", SensorName, getResources()
							.getText(R.string.open));
					holder.snesorText.setText(SensorStatus);
					if (!sensor.isOpen()) {
						holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.sensor_door, 0, 0);
						SensorStatus = String.format("%s(%s)", SensorName, getResources().getText(
								R.string.close));
						holder.snesorText.setText(SensorStatus);
					}
					break;
				}
				case MySensor.TYPE_REMOTECTRL:
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_remote, 0, 0);
					SensorName = SensorList.get(position).getName();
					holder.snesorText.setText(getResources().getText(R.string.normal));
					break;
				case MySensor.TYPE_PIR:
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_pir, 0, 0);
					SensorName = SensorList.get(position).getName();
					holder.snesorText.setText(getResources().getText(R.string.normal));
					break;
				case MySensor.TYPE_VIBRATE:
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_shock, 0, 0);
					holder.snesorText.setText(getResources().getText(R.string.normal));
					break;
				case MySensor.TYPE_LEAK:
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_water, 0, 0);
					holder.snesorText.setText(getResources().getText(R.string.normal));
					break;
				case MySensor.TYPE_SMOKE:
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_smoke, 0, 0);
					holder.snesorText.setText(getResources().getText(R.string.normal));
					break;
				case MySensor.TYPE_GAS:
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_gas, 0, 0);
					holder.snesorText.setText(getResources().getText(R.string.normal));
					break;
				case MySensor.TYPE_SIREN: {
					SirenSensor sirenSensor = (SirenSensor) SensorList.get(position);
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_siren, 0, 0);
					SensorName = SensorList.get(position).getName();
					String SensorStatus;
					if (!sirenSensor.isPushAlarmOn()) {
						holder.snesorText.setText(getResources().getText(R.string.disalarm));
						SensorStatus = String.format("%s(%s)", sirenSensor.getName(), getResources()
								.getText(R.string.disalarm));
					} else {
						SensorStatus = String.format("%s(%s)", sirenSensor.getName(), getResources()
								.getText(R.string.alarm));
					}

					holder.snesorText.setText(SensorStatus);
					break;
				}
				case MySensor.TYPE_TEMPERATURE:
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_temperature, 0, 0);
					TemperatureSensor sensorTempratrue = (TemperatureSensor) SensorList
							.get(position);

					holder.snesorText.setText(sensorTempratrue.getCurrTemperature()
							+ getResources().getText(R.string.degree_symbol).toString());
					break;
				case MySensor.TYPE_POWERPLUG:

					PlugSensor plugSensor = (PlugSensor) SensorList.get(position);
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_plug, 0, 0);
					if (plugSensor.isPowerOn())
						holder.snesorText.setText(getResources().getText(R.string.on));
					else
						holder.snesorText.setText(getResources().getText(R.string.off));
					break;
				case MySensor.TYPE_PANIC:
					holder.snesorText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.sensor_panic, 0, 0);
					holder.snesorText.setText(getResources().getText(R.string.normal));
					break;
				}
				MySensor mSensor = SensorList.get(position);
				String message = "";
				Log.d(TAG, "Name : " + mSensor.getName() + "\t Status: " + mSensor.getStatus());
				// Second pass by status builds "name(status)" from SensorName; a triggered remote
				// control reads as "sos".
				switch (mSensor.getStatus()) {
				case MySensor.STATUS_UNKNOWN:
					message = String.format("%s(%s)", SensorName, getResources().getText(
							R.string.unknown));
					break;
				case MySensor.STATUS_NORMAL:
					message = String.format("%s(%s)", SensorName, getResources().getText(
							R.string.normal));
					holder.sensorBtn.setBackgroundResource(R.drawable.room_sensor_btn_switch);
					break;
				case MySensor.STATUS_TRIGGERED:
					if (mSensor.getSensorType() == MySensor.TYPE_REMOTECTRL)
						message = String.format("%s(%s)", SensorName, getResources().getText(
								R.string.sos));
					else
						message = String.format("%s(%s)", SensorName, getResources().getText(
								R.string.triggered));

					// No alarm animation while the current scene is "Disarm"
					if (DataSession.getInstance().getCurrSceneId() == -1 || 
						 DataSession.getInstance().getCurrScene().getName() == null || 
						 !DataSession.getInstance().getCurrScene().getName().equals(this.mContext.getString(R.string.Disarm))) {
						// The alarm background is an AnimationDrawable that must be started
						// explicitly; anim keeps only the last one started.
						holder.sensorBtn.setBackgroundResource(R.drawable.room_sensor_btn_alarm);
						anim = (AnimationDrawable) holder.sensorBtn.getBackground();
						anim.start();
					}
					break;
				case MySensor.STATUS_LOWPOWER:
					message = String.format("%s(%s)", SensorName, getResources().getText(
							R.string.low_power));
					break;
				case MySensor.STATUS_UNAVAILABLE:
					message = String.format("%s(%s)", SensorName, getResources().getText(
							R.string.unavailable));
					break;
				}

				// The status text replaces the first-pass text only for these types; door,
				// temperature, power plug and panic tiles keep their type-specific text.
				switch (mSensor.getSensorType()) {
				case MySensor.TYPE_REMOTECTRL:
				case MySensor.TYPE_PIR:
				case MySensor.TYPE_VIBRATE:
				case MySensor.TYPE_LEAK:
				case MySensor.TYPE_SMOKE:
				case MySensor.TYPE_GAS:
				case MySensor.TYPE_SIREN:
					holder.snesorText.setText(message);
					break;
				default:
					break;
				}

				// Positions 0 to 2 get a top padding of dpFromPx(100) pixels, for example 50 at
				// density 2.0; every other row gets none, which also clears padding left on a
				// recycled view.
				if (position == 0 || position == 1 || position == 2) {
					convertView.setPadding(0, (int) dpFromPx(100), 0, 0);

				} else {
					convertView.setPadding(0, 0, 0, 0);
				}

			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}

			return convertView;
		}

		/**
		 * Holds the three child views of a grid row; it is stored with setTag so recycled rows
		 * skip findViewById.
		 */
		public final class ViewHolder {
			public ImageButton sensorBtn;
			public ImageButton sensorDelBtn;
			public TextView snesorText;
		}

	}

	/**
	 * String-list adapter that inflates a fresh row_layout row on every call, ignoring
	 * convertView, and shows the string in row_layout_title. The context must be an Activity,
	 * because its layout inflater is taken through a cast.
	 */
	public class ListAdaper extends BaseAdapter {
		private final Context context;
		private final List<String> sensorList;

		public ListAdaper(Context context, List<String> sensorList) {
			this.context = context;
			this.sensorList = sensorList;
		}

		@Override
		public int getCount() {
			return this.sensorList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.sensorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			View rowView = inflater.inflate(R.layout.row_layout, parent, false);
			TextView textView;
			try {
				textView = (TextView) rowView.findViewById(R.id.row_layout_title);
				textView.setText(sensorList.get(position));
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			return rowView;
		}

	}

}
