/*
 * Lists rows of the device table through a cursor adapter and turns a tap into a switch of the
 * current gateway. Opening one stores its UID, password and nickname in shared preferences. When
 * there is no device, or the current one has another UID, the old one is stopped and disconnected
 * if present and a new one is created with the saved row id. The security center then starts, and
 * this screen closes.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.tutk.datatype.Device;
import com.tutk.widget.DatabaseManager;
import com.tutk.widget.SharedPreferencesManager;

/**
 * The saved gateways: tapping one opens its security center; the add button adds another through
 * AddDeviceActivity, and the list is read again when that returns RESULT_OK.
 */
public class AllGatewayActivity extends Activity {
	private static final int REQUEST_ADD_GATEWAY = 0;
	private ListView mGatewayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_gateway);
		mGatewayList = (ListView) findViewById(R.id.gatewayList);
		mGatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				// Column indexes follow getDeviceList: 1 is dev_uid, 2 dev_nickname and 4
				// view_pwd.
				openGateway(cursor.getString(1), cursor.getString(2), cursor.getString(4));
			}
		});
		findViewById(R.id.addGatewayBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllGatewayActivity.this, AddDeviceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFromActivity", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_ADD_GATEWAY);
			}
		});
		refreshList();
	}

	private void refreshList() {
		// Each call queries again and sets a new adapter, so a gateway added meanwhile shows up.
		mGatewayList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
				DatabaseManager.getDeviceList(this), new String[] { "dev_nickname", "dev_uid" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_GATEWAY && resultCode == RESULT_OK)
			refreshList();
	}

	/** Makes the gateway the current one, as AddDeviceActivity does, and opens its security center. */
	private void openGateway(String uid, String nickName, String password) {
		SharedPreferencesManager sharedManager = SharedPreferencesManager.getInstance();
		sharedManager.setDeviceUID(this, uid);
		sharedManager.setDevicePassWord(this, password);
		sharedManager.setDeviceNickName(this, nickName);

		Device device = Device.getInstance();
		// The same UID keeps the existing device object and its connection untouched.
		if (device == null || !uid.equals(device.getUID())) {
			if (device != null) {
				device.stop(0);
				device.disconnect();
			}
			device = new Device(nickName, uid, password);
			// getDbIdByUID yields -1 when the UID has no saved row, and that value is passed on as
			// is.
			device.createDeviceInfo(DatabaseManager.getDbIdByUID(this, uid), device.getUUID(), nickName, uid, "admin",
					password, "", -1, 0, null);
		}
		Intent intent = new Intent(this, SecurityCenterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("has_connection", true);
		bundle.putString("dev_uid", uid);
		intent.putExtras(bundle);
		// Clearing the task makes the security center its only activity, so Back there does not
		// return to this list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
