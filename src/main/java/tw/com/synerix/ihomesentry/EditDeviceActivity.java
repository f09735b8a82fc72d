/*
 * Lets the user view and edit one camera's settings. It takes the shared Device instance,
 * registers itself as its IOTC listener, connects, fills the form from the device info, and opens
 * the advanced, recording schedule and recording setting screens. Session and channel callbacks
 * are posted as result codes to a main-thread Handler, which updates the stored Status and Online
 * fields and the reconnect button. quit() combines the advanced screen's reconnect flag with
 * whether OK was pressed to decide whether to cancel, save, or save and force the device offline.
 * Saves go to the device info, the database row and shared preferences together.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.widget.DatabaseManager;
import com.tutk.widget.SharedPreferencesManager;
import com.tutk.widget.dialog.MyDialog;

import java.util.Locale;

public class EditDeviceActivity extends Activity implements
		IRegisterIOTCListener {
	/**
	 * Request code for the advanced settings screen; it is the only code onActivityResult acts on,
	 * so results from the two recording screens are ignored.
	 */
	private static final int REQUEST_CODE_ADVANCED = 0;
	private static final int REQUEST_CODE_RECORDING_SCHEDULE_SHOW = 1;
	private static final int REQUEST_CODE_RECORDING_SETTING = 2;
	
	private Button btnAdvanced, btnCancel, btnOK, btnRecordingSchedule, btnReConnection, btnRecordingSetting;

	private EditText edtNickName, edtUID, edtVersion;
	private LinearLayout linschedule = null;

	private Activity mActivity;
	private Device mDevice;

	/**
	 * Set from the advanced screen's need_reconnect extra; together with whether OK was pressed it
	 * picks one of quit()'s four branches.
	 */
	private boolean mIsModifyAdvancedSettingAndNeedReconnect = false;
	/**
	 * Stays null until the advanced screen reports change_password, then overrides the stored
	 * password in viewPassword().
	 */
	private String mNewPassword = null;

	/**
	 * Builds the form in a fixed order: the device is fetched, listened to and connected before
	 * any view is read, and an exception anywhere in the block finishes the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			mActivity = this;

			setTitle(this.getText(R.string.dialog_EditCamera));

			setContentView(R.layout.edit_device);

			this.getIntent().getExtras();

			// get Device object
			mDevice = Device.getInstance();

			// register IRegisterIOTC listener
			if (mDevice != null)
				mDevice.registerIOTCListener(this);

			// This dereferences mDevice even when the check above found it null; the outer catch
			// then closes the screen, as its views are not set up.
			mDevice.connect(mDevice.getUID());

			// UI objects
			edtUID = (EditText) findViewById(R.id.edtUID);
			edtNickName = (EditText) findViewById(R.id.edtNickName);
			btnOK = (Button) findViewById(R.id.btnOK);
			btnRecordingSchedule = (Button) findViewById(R.id.btnRecordingSchedule);

			btnRecordingSetting = (Button) findViewById(R.id.btnRecordingSetting);

			btnReConnection = (Button) findViewById(R.id.btnReConnection);
			// The button doubles as a status label, starting from whatever Status the shared
			// device info already holds.
			btnReConnection.setText(mDevice.mDeviceInfo.Status);
			btnReConnection.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mDevice != null){
						// Tears the connection down and rebuilds it: the listener is taken off
						// while stopping and disconnecting and put back before connecting, so
						// callbacks from the new session update this screen. Any exception is
						// swallowed, leaving the button text as it was.
						try{
							mDevice.unregisterIOTCListener(EditDeviceActivity.this);
							mDevice.stop(0);
							mDevice.disconnect();
							mDevice.registerIOTCListener(EditDeviceActivity.this);
							mDevice.connect(mDevice.getUID());
							String view_pwd = viewPassword();
							// Channel 0 is restarted with the stored view account and the password, the new one once changed.
							mDevice.start(0,mDevice.getDeviceInfo().View_Account,view_pwd);
							mDevice.registerIOTCListener(EditDeviceActivity.this);
						}
						catch(Exception e){}
					}
				}
			});
			
			// Smaller button text for some locales, matched on the exact language-country string
			// from getLocaleLanguage(); a German-Switzerland locale, for example, yields "de-CH"
			// and keeps the default size.
			if (getLocaleLanguage().equals("de-DE")
					|| getLocaleLanguage().equals("es-ES")
					|| getLocaleLanguage().equals("it-IT")
					|| getLocaleLanguage().equals("ja-JP")) {
				btnRecordingSchedule.setTextSize(12f);
				btnRecordingSetting.setTextSize(12f);
			}

			else if (getLocaleLanguage().equals("fr-FR")) {
				btnRecordingSchedule.setTextSize(10f);
				btnRecordingSetting.setTextSize(10f);
			}

			btnCancel = (Button) findViewById(R.id.btnCancel);
			btnAdvanced = (Button) findViewById(R.id.btnAdvanced);
			// 赋值linearlayout
			linschedule = (LinearLayout) findViewById(R.id.linRecordingSchedule);
			// The recording schedule row is shown only when channel 0 reports the customization
			// flag.
			if (mDevice != null
					&& mDevice.getDeviceMarsCustomization(0) == true) {
				linschedule.setVisibility(View.VISIBLE);
			} else {
				linschedule.setVisibility(View.GONE);
			}

			// Advanced settings need a connected channel 0; this is checked again when the
			// advanced screen returns.
			btnAdvanced.setEnabled(mDevice != null
					&& mDevice.isChannelConnected(0));

			edtUID.setText(mDevice.getUID());
			edtUID.setEnabled(false);

			if (mDevice != null) {
				Log.i("EditDevice debug",
						"mDevice.getDeviceInfo().View_Password ****");
				edtNickName.setText(mDevice.getDeviceInfo().NickName);
			}

			btnOK.setOnClickListener(btnOKOnClickListener);
			btnCancel.setOnClickListener(btnCancelOnClickListener);
			btnAdvanced.setOnClickListener(btnAdvancedOnClickListener);
			btnRecordingSchedule
					.setOnClickListener(btnRecordingScheduleOnClickListener);
			btnRecordingSetting
					.setOnClickListener(btnRecordingSettingOnClickListener);

			edtVersion = (EditText) findViewById(R.id.edtVersion);

			// The app's own versionName, not anything read from the camera, fills the version
			// field; a lookup failure shows the unknown text instead.
			try {
				edtVersion.setText(getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName);
			} catch (Exception e) {
				edtVersion.setText(getString(R.string.unknown));
			}

			edtVersion.setEnabled(false);

			// Keeps the soft keyboard hidden when the screen opens, even though the nickname field
			// is editable.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception e) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate and by the reconnect button.
		if (mDevice != null)
			mDevice.unregisterIOTCListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back runs the same path as Cancel, so an advanced change that needs a reconnect still forces
	 * the device offline; the key event is then passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int id, KeyEvent event) {
		switch (id) {
		case KeyEvent.KEYCODE_BACK:
			quit(false);
			break;
		}

		return super.onKeyDown(id, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The need_reconnect flag and password are updated only on RESULT_OK; any other result
		// keeps the earlier values. In both cases the Advanced button is re-enabled or disabled
		// from the current channel state.
		if (requestCode == REQUEST_CODE_ADVANCED) {
			Bundle bundle = data.getExtras();
			switch (resultCode) {
			case RESULT_OK: 
				mIsModifyAdvancedSettingAndNeedReconnect = bundle
						.getBoolean("need_reconnect");

				if (bundle.getBoolean("change_password"))
					mNewPassword = bundle.getString("new_password");
				break;
			}

			if (mDevice != null) {
				btnAdvanced.setEnabled(mDevice.isChannelConnected(0));
			}
		}
	}

	/** The password handed back by the advanced screen, else the stored one. */
	private String viewPassword() {
		return (mNewPassword != null) ? mNewPassword : mDevice.getDeviceInfo().View_Password;
	}

	/**
	 * Four cases. Cancel without advanced changes returns RESULT_CANCELED. Cancel after such
	 * changes resets the session password to the stored one and marks the device offline. OK
	 * validates the form, saves changed fields and returns RESULT_OK; the advanced flag decides
	 * whether the device is always forced offline, or only when the UID, account or password
	 * changed.
	 */
	private void quit(boolean isPressOK) {
		// Only the OK-with-reconnect branch pops this dialog; its OK button just dismisses it.
		final MyDialog myDialog = new MyDialog(mActivity,
				R.layout.custom_alert_dialog);

		OnClickListener ok_click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.getObject().dismiss();
			}
		};
		// assign ok button listener
		myDialog.setPostiveClick(ok_click);

		if (!isPressOK && !mIsModifyAdvancedSettingAndNeedReconnect) {

			if (mDevice != null)
				mDevice.unregisterIOTCListener(this);

			Intent it = new Intent();
			EditDeviceActivity.this.setResult(RESULT_CANCELED, it);
			finish();
		} else if (!isPressOK && mIsModifyAdvancedSettingAndNeedReconnect) {
			if (mDevice != null) {
				// The stored password is put back on the session, so an unsaved new one is
				// dropped, and Online is cleared before RESULT_OK is returned.
				mDevice.setPassword(mDevice.getDeviceInfo().View_Password);
				mDevice.unregisterIOTCListener(this);
				mDevice.getDeviceInfo().Online = false;
			}

			Intent it = new Intent();
			EditDeviceActivity.this.setResult(RESULT_OK, it);
			finish();
		} else if (isPressOK && mIsModifyAdvancedSettingAndNeedReconnect) {
			String nickname = edtNickName.getText().toString();
			String uid = edtUID.getText().toString();
			String view_acc = mDevice.getDeviceInfo().View_Account;
			String view_pwd = viewPassword();

			// Every failed check shows the same warning text and keeps the screen open; the UID
			// must be exactly 20 characters, so a 19 or 21 character value is refused.
			if (nickname.length() == 0) {
				myDialog.popAlertDialog(this.getText(R.string.tips_warning)
						.toString());
			} else if (uid.length() == 0) {
				myDialog.popAlertDialog(this.getText(R.string.tips_warning)
						.toString());
			} else if (uid.length() != 20) {
				myDialog.popAlertDialog(this.getText(R.string.tips_warning)
						.toString());
			} else if (view_pwd.length() <= 0) {
				myDialog.popAlertDialog(this.getText(R.string.tips_warning)
						.toString());
			} else {
				// The UID and account comparisons ignore case; the nickname and password ones do
				// not, so an edit that only changes their letter case is written as well.
				if (!nickname.equals(mDevice.getDeviceInfo().NickName)
						|| !uid.equalsIgnoreCase(mDevice.getDeviceInfo().UID)
						|| !view_acc.equalsIgnoreCase(mDevice.getDeviceInfo().View_Account)
						|| !view_pwd.equals(mDevice.getDeviceInfo().View_Password)) {
					// Device info is updated first, then the database row found by DBID, then
					// shared preferences, so all three hold the same nickname, UID and password;
					// the two empty string arguments are sent on every update.
					mDevice.getDeviceInfo().NickName = nickname;
					mDevice.getDeviceInfo().UID = uid;
					mDevice.getDeviceInfo().View_Account = view_acc;
					mDevice.getDeviceInfo().View_Password = view_pwd;

					DatabaseManager db = new DatabaseManager(this);
					db.updateDeviceInfoByDBID(mDevice.getDeviceInfo().DBID,
							mDevice.getDeviceInfo().UID, nickname, "", "",
							view_acc, view_pwd,
							mDevice.getDeviceInfo().EventNotification,
							mDevice.getDeviceInfo().ChannelIndex);

					SharedPreferencesManager spf = SharedPreferencesManager
							.getInstance();
					spf.setDeviceUID(mActivity, uid);
					spf.setDevicePassWord(mActivity, view_pwd);
					spf.setDeviceNickName(mActivity, nickname);
				}

				// In this branch the session password is set and Online cleared even when no field
				// changed, whenever the advanced screen returned need_reconnect true.
				if (mDevice != null) {
					mDevice.setPassword(view_pwd);
					mDevice.unregisterIOTCListener(this);
					mDevice.getDeviceInfo().Online = false;
				}

				Toast.makeText(this,
						this.getText(R.string.tips_edit_camera_ok).toString(),
						Toast.LENGTH_SHORT).show();

				Intent it = new Intent();
				EditDeviceActivity.this.setResult(RESULT_OK, it);
				finish();
			}
		} else if (isPressOK && !mIsModifyAdvancedSettingAndNeedReconnect) {
			String nickname = edtNickName.getText().toString();
			String uid = edtUID.getText().toString();
			String view_acc = mDevice.getDeviceInfo().View_Account;
			String view_pwd = viewPassword();

			// Here a UID shorter than 20 characters gets its own message and an empty password a
			// toast; a longer UID passes, unlike the exact-length check in the branch above.
			if (uid.length() < 20) {
				popupDialog(this.getText(R.string.tips_information).toString(),
						this.getText(R.string.tips_dev_uid_character)
								.toString());
			} else if (view_pwd.length() <= 0) {
				Toast.makeText(
						this.getApplication(),
						this.getText(R.string.tips_char_not_valid).toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				// This check must run before the block below, which copies the new values into
				// device info and would make every comparison equal. Only a changed UID, account
				// or password forces the device offline. For example, renaming a camera from Door
				// to Gate skips this block but is still written below.
				if (mDevice != null) {
					if (!uid.equalsIgnoreCase(mDevice.getDeviceInfo().UID)
							|| !view_acc.equalsIgnoreCase(mDevice
									.getDeviceInfo().View_Account)
							|| !view_pwd.equals(mDevice
									.getDeviceInfo().View_Password)) {
						mDevice.setPassword(view_pwd);
						mDevice.unregisterIOTCListener(this);
						mDevice.getDeviceInfo().Online = false;
					}
				}

				if (!nickname.equals(mDevice.getDeviceInfo().NickName)
						|| !uid.equalsIgnoreCase(mDevice.getDeviceInfo().UID)
						|| !view_acc.equalsIgnoreCase(mDevice.getDeviceInfo().View_Account)
						|| !view_pwd.equals(mDevice.getDeviceInfo().View_Password)) {
					mDevice.getDeviceInfo().NickName = nickname;
					mDevice.getDeviceInfo().UID = uid;
					mDevice.getDeviceInfo().View_Account = view_acc;
					mDevice.getDeviceInfo().View_Password = view_pwd;

					DatabaseManager db = new DatabaseManager(this);
					db.updateDeviceInfoByDBID(mDevice.getDeviceInfo().DBID,
							mDevice.getDeviceInfo().UID, nickname, "", "",
							view_acc, view_pwd,
							mDevice.getDeviceInfo().EventNotification,
							mDevice.getDeviceInfo().ChannelIndex);

					SharedPreferencesManager spf = SharedPreferencesManager
							.getInstance();

					spf.setDeviceUID(mActivity, uid);
					spf.setDevicePassWord(mActivity, view_pwd);
					spf.setDeviceNickName(mActivity, nickname);
				}

				Intent it = new Intent();
				EditDeviceActivity.this.setResult(RESULT_OK, it);
				finish();
			}
		}
	}

	/**
	 * Passes the device's UUID and UID; the reply comes back through onActivityResult with
	 * REQUEST_CODE_ADVANCED.
	 */
	private OnClickListener btnAdvancedOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("dev_uuid", mDevice.getDeviceInfo().UUID);
			bundle.putString("dev_uid", mDevice.getDeviceInfo().UID);

			Intent intent = new Intent();
			intent.setClass(EditDeviceActivity.this, AdvancedSettingActivity.class);
			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_CODE_ADVANCED);
		}
	};

	private OnClickListener btnOKOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			quit(true);
		}
	};

	/**
	 * Sends the same two extras as the advanced screen; the result from this screen is not acted
	 * on.
	 */
	private OnClickListener btnRecordingScheduleOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle3 = new Bundle();
			bundle3.putString("dev_uuid", mDevice.getDeviceInfo().UUID);
			bundle3.putString("dev_uid", mDevice.getDeviceInfo().UID);
			Intent intent1 = new Intent();
			intent1.setClass(EditDeviceActivity.this,
					RecordingScheduleShow.class);
			intent1.putExtras(bundle3);
			startActivityForResult(intent1,
					REQUEST_CODE_RECORDING_SCHEDULE_SHOW);
		}
	};

	/**
	 * Opens the recording settings with the same two extras; its result is ignored as well.
	 */
	private OnClickListener btnRecordingSettingOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle4 = new Bundle();
			bundle4.putString("dev_uuid", mDevice.getDeviceInfo().UUID);
			bundle4.putString("dev_uid", mDevice.getDeviceInfo().UID);
			Intent intent2 = new Intent();
			intent2.setClass(EditDeviceActivity.this, RecordingSetting.class);
			intent2.putExtras(bundle4);
			startActivityForResult(intent2, REQUEST_CODE_RECORDING_SETTING);
		}
	};

	private OnClickListener btnCancelOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			quit(false);
		}
	};

	/**
	 * Created as a field on the main thread, so callbacks from any thread reach the views through
	 * it. Each listed result code sets the stored Status text and Online flag and mirrors them on
	 * the reconnect button; codes not listed are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				bundle.getString("requestDevice");
				bundle.getByteArray("data");

				// msg.what carries the connection state code
				switch (msg.what) {
				case 1:
					mDevice.getDeviceInfo().Status = EditDeviceActivity.this
							.getText(R.string.connstus_connecting).toString();
					mDevice.getDeviceInfo().Online = false;
					btnReConnection.setText(R.string.connstus_connecting);
					break;
				// Before the device is marked online, two IO control requests built by
				// MarsAVIOCTRLDEFs are sent on channel 0.
				case 2:
					mDevice.sendIOCtrl(0, 
							808, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq
									.parseContent());
					mDevice.sendIOCtrl(0, 
							1556, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetIPCamSupportReq
									.parseContent(0));
					mDevice.getDeviceInfo().Status = EditDeviceActivity.this
							.getText(R.string.connstus_connected).toString();
					mDevice.getDeviceInfo().Online = true;
					btnReConnection.setText(R.string.connstus_connected);
					break;
				case 3:
					mDevice.getDeviceInfo().Status = EditDeviceActivity.this
							.getText(R.string.connstus_disconnect).toString();
					mDevice.getDeviceInfo().Online = false;
					btnReConnection.setText(R.string.connstus_disconnect);
					break;
				// The stored status reads disconnected while the button shows the timeout text.
				case 6:
					mDevice.getDeviceInfo().Status = EditDeviceActivity.this
							.getText(R.string.connstus_disconnect).toString();
					mDevice.getDeviceInfo().Online = false;
					btnReConnection.setText(R.string.connection_timeout);
					break;
				case 4:
					mDevice.getDeviceInfo().Status = EditDeviceActivity.this
							.getText(R.string.connstus_unknown_device)
							.toString();
					mDevice.getDeviceInfo().Online = false;
					btnReConnection.setText(R.string.connstus_unknown_device);
					break;
				// Besides marking the device offline, this code drops the listener and stops and
				// disconnects channel 0, so this screen stops listening until the reconnect button
				// registers it again.
				case 8:
					mDevice.getDeviceInfo().Status = EditDeviceActivity.this
							.getText(R.string.connstus_connection_failed)
							.toString();
					mDevice.getDeviceInfo().Online = false;
					btnReConnection.setText(R.string.connstus_connection_failed);
					mDevice.unregisterIOTCListener(EditDeviceActivity.this);
					mDevice.stop(0);
					mDevice.disconnect();
					break;
				}
			} catch (Exception e) {
			}

			// Any exception in the switch is swallowed, so super.handleMessage still runs.
			super.handleMessage(msg);
		}
	};

	/**
	 * Asks the IOTC library for a session id: a negative id returns false, while a non-negative id
	 * or an exception returns true.
	 */
	private boolean CheckSessionID(int _prevSID) {
		int _sid = -1;

		for (int i = 0; i < 10 && _sid < 0; i++) {
			try {
				_sid = IOTCAPIs.IOTC_Get_SessionID();

				if (_sid < 0)
					return false;
			} catch (Exception e) {
				return true;
			}
		}

		return true;
	}

	/**
	 * Shows a titled alert whose OK button only dismisses it; failures while building or showing
	 * it are ignored.
	 */
	private void popupDialog(String title, String Msg) {
		final MyDialog myDialog = new MyDialog(this,
				R.layout.custom_alert_dialog);

		try {
			OnClickListener ok_click = new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.getObject().dismiss();
				}
			};
			// assign ok button listener
			myDialog.setPostiveClick(ok_click);
			myDialog.popAlertDialog(title, Msg);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The frame, frame-info, IO-control and media-codec callbacks are required by the listener
	 * interface but have no effect on this screen.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel,
	        long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	/**
	 * Two updates follow. The button first shows the Status already stored, then the posted result
	 * code lets the handler replace Status and the button text. The camera must be a MyCamera,
	 * because its UUID is read through that cast.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// UI objects
				btnReConnection.setText(mDevice.mDeviceInfo.Status);
			}
		});

		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	/**
	 * Channel results go into the same handler and switch as session results, so they update the
	 * status the same way; the channel number is added to the bundle.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", avChannel);

		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,	byte[] data) {
	}
	
	/**
	 * Joins language and country with a hyphen, so a French-France locale gives "fr-FR"; a locale
	 * without a country gives a trailing hyphen, such as "fr-".
	 */
	public String getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		return String.format("%s-%s", locale.getLanguage(),
				locale.getCountry());
	}
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}
}
