/*
 * Robolectric tests of the gateway settings reached from the security center's More menu: the
 * nickname, reconnecting, the password change, recording mode and schedule, and pairing a new
 * sensor from the all-sensors list. Each test builds the screens through the base class helpers,
 * clicks views and starts whatever a click requested with next. The gateway answers on its own
 * threads, so state that depends on it is polled with waitFor rather than read at once. Assertions
 * look at the screens and also at the gateway object, shared preferences, the device database and
 * the shared Device.
 */
package tw.com.synerix.ihomesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tutk.IOTC.Gateway;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.widget.DatabaseManager;
import com.tutk.widget.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import tw.com.synerix.asmilinccam.R;

/**
 * Runs every test under Robolectric so activities, views, dialogs and toasts work on the JVM,
 * after the base class has reset the shared singletons and statics.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsTest extends AppTest {

	/**
	 * The security center a helper opened, kept so a test can click its buttons after working in a
	 * screen it started; each helper reassigns it, so it never carries over from an earlier test's
	 * center.
	 */
	private static Activity center;

	/** EditDeviceActivity, opened from the More menu's Settings. */
	private static Activity openEditDevice() throws Exception {
		// startSecurityCenter saves the gateway and returns only once the grid shows eight tiles,
		// so the connection is up before the menu is used.
		center = startSecurityCenter();
		center.findViewById(R.id.more).performClick();
		center.findViewById(R.id.settingBtn).performClick();
		// The Settings click is the last start the center requested, so next builds that
		// EditDeviceActivity.
		return next(center);
	}

	@Test
	public void editDeviceSavesANewNicknameThatTheGatewayListShows() throws Exception {
		Activity edit = openEditDevice();
		// The fields come from the saved gateway: the UID and the nickname written by saveGateway,
		// then the version the gateway reports.
		assertEquals(UID, text(edit, R.id.edtUID));
		assertEquals("Gateway", text(edit, R.id.edtNickName));
		assertEquals("1.0", text(edit, R.id.edtVersion));
		((EditText) edit.findViewById(R.id.edtNickName)).setText("Cottage");
		edit.findViewById(R.id.btnOK).performClick();
		// No wait is needed: the OK click itself writes the nickname to shared preferences.
		assertEquals("Cottage", SharedPreferencesManager.getInstance().getDeviceNickName(edit));

		center.findViewById(R.id.deviceBtn).performClick();
		// The devices screen is started from the same center; its list reads the device database,
		// so this also shows that the OK click updated the stored row.
		ListView gateways = (ListView) next(center).findViewById(R.id.gatewayList);
		// Column 2 of this list's cursor holds the nickname.
		assertEquals("Cottage", ((Cursor) gateways.getAdapter().getItem(0)).getString(2));
	}

	@Test
	public void editDeviceWithoutAGatewayClosesItself() throws Exception {
		// newProcess cleared the Device singleton and nothing was saved, so the screen finishes
		// during its own setup.
		assertTrue(Robolectric.setupActivity(EditDeviceActivity.class).isFinishing());
	}

	@Test
	public void reconnectButtonFollowsTheConnectionState() throws Exception {
		Activity edit = openEditDevice();
		Button reconnect = (Button) edit.findViewById(R.id.btnReConnection);
		// The label must first pass through the connecting text and then reach the connected one;
		// each wait gives up after ten seconds.
		reconnect.performClick();
		assertTrue(waitFor(() -> edit.getString(R.string.connstus_connecting).equals(reconnect.getText().toString())));
		assertTrue(waitFor(() -> edit.getString(R.string.connstus_connected).equals(reconnect.getText().toString())));
	}

	@Test
	public void passwordChangeCancelsOrRefusesBadInputThenReconnectsWithTheNewPassword() throws Exception {
		Activity edit = openEditDevice();
		// Advanced is clicked only once it has become enabled, since a click before then would
		// start nothing for next to follow.
		assertTrue(waitFor(() -> edit.findViewById(R.id.btnAdvanced).isEnabled()));
		edit.findViewById(R.id.btnAdvanced).performClick();
		Activity cancelled = next(edit);
		// Cancel finishes the password screen with RESULT_CANCELED; handing that back leaves the
		// edit screen open and the gateway still accepting the old password.
		cancelled.findViewById(R.id.cancelBtn).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		returnResult(cancelled, edit);
		assertFalse(edit.isFinishing());
		assertTrue(Gateway.find(UID).checkPassword(PASSWORD));

		edit.findViewById(R.id.btnAdvanced).performClick();
		Activity advanced = next(edit);
		((EditText) advanced.findViewById(R.id.oldPasswordEdit)).setText(PASSWORD);
		((EditText) advanced.findViewById(R.id.newPasswordEdit)).setText("s\u00e9cret");
		((EditText) advanced.findViewById(R.id.confirmPasswordEdit)).setText("s\u00e9cret");
		// New and confirmation match here, so only the character rule can refuse the accented
		// password.
		advanced.findViewById(R.id.okBtn).performClick();
		assertEquals(advanced.getString(R.string.tips_char_not_valid), ShadowToast.getTextOfLatestToast());
		((EditText) advanced.findViewById(R.id.newPasswordEdit)).setText("secret");
		// Now the new password is plain but the confirmation still carries the accent, so the
		// mismatch toast shows.
		advanced.findViewById(R.id.okBtn).performClick();
		assertEquals(advanced.getString(R.string.tips_new_passwords_do_not_match), ShadowToast.getTextOfLatestToast());

		((EditText) advanced.findViewById(R.id.confirmPasswordEdit)).setText("secret");
		advanced.findViewById(R.id.okBtn).performClick();
		// The accepted change finishes the screen only after the gateway has answered, hence the
		// wait.
		assertTrue(waitFor(() -> advanced.isFinishing()));
		// The result asks the edit screen to reconnect, and the gateway already rejects the old
		// password.
		assertTrue(shadowOf(advanced).getResultIntent().getBooleanExtra("need_reconnect", false));
		assertFalse(Gateway.find(UID).checkPassword(PASSWORD));

		// The result reaches the edit screen before the reconnect, so the reconnection uses the
		// new password and succeeds.
		returnResult(advanced, edit);
		Button reconnect = (Button) edit.findViewById(R.id.btnReConnection);
		reconnect.performClick();
		assertTrue(waitFor(() -> edit.getString(R.string.connstus_connected).equals(reconnect.getText().toString())));
		edit.findViewById(R.id.btnOK).performClick();
		// OK stores the new password in three places: preferences, the database row, whose column
		// 2 holds the password in this query, and the shared Device.
		assertEquals("secret", SharedPreferencesManager.getInstance().getDevicePassWord(edit));
		Cursor row = DatabaseManager.getDeviceByUID(edit, UID);
		assertTrue(row.moveToFirst());
		assertEquals("secret", row.getString(2));
		assertEquals("secret", Device.getInstance().getPassword());
	}

	@Test
	public void recordingSettingShowsAndSetsTheGatewaysMode() throws Exception {
		Activity edit = openEditDevice();
		edit.findViewById(R.id.btnRecordingSetting).performClick();
		Activity recording = next(edit);
		RadioButton alarm = (RadioButton) recording.findViewById(R.id.recordAlarmRadio);
		// The alarm radio is checked only after the gateway's current mode arrives.
		assertTrue(waitFor(alarm::isChecked));
		recording.findViewById(R.id.recordFullTimeRadio).performClick();
		// The full-time radio sends mode 1 to the gateway.
		assertTrue(waitFor(() -> Gateway.find(UID).getRecordMode() == 1));
	}

	@Test
	public void recordingScheduleShowsTheGatewaysSchedule() throws Exception {
		Activity edit = openEditDevice();
		// The schedule row is shown for this gateway before the button is used.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.linRecordingSchedule).getVisibility());
		edit.findViewById(R.id.btnRecordingSchedule).performClick();
		Activity schedule = next(edit);
		ListView rows = (ListView) schedule.findViewById(R.id.scheduleList);
		// Rows arrive from the gateway, three of them, each formatted as day, start and end time.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3));
		assertEquals("Mon 08:00 - 18:00", rows.getAdapter().getItem(0));
		assertEquals("Sat 10:00 - 12:30", rows.getAdapter().getItem(2));
	}

	/** AllSensorActivity in its sensor mode, from the More menu, once it shows the sensors. */
	private static Activity openAllSensors() throws Exception {
		center = startSecurityCenter();
		center.findViewById(R.id.more).performClick();
		center.findViewById(R.id.allSensorBtn).performClick();
		Activity all = next(center);
		// The pairing button becomes enabled once the list has its sensors, so waiting here keeps
		// its click from being lost.
		assertTrue(waitFor(() -> all.findViewById(R.id.bottomBtn).isEnabled()));
		return all;
	}

	@Test
	public void pairingASensorNamesItAndItsTileShows() throws Exception {
		Activity all = openAllSensors();
		all.findViewById(R.id.bottomBtn).performClick();
		Activity match = next(all);
		// The pairing button starts MatchSensorActivity, which itself starts the naming screen
		// once a waiting sensor is found.
		assertTrue(match instanceof MatchSensorActivity);
		assertTrue(waitFor(() -> shadowOf(match).peekNextStartedActivity() != null));
		Activity name = next(match);
		// The gateway gave the new sensor id 9.
		assertEquals("9", text(name, R.id.sensorIDText));
		((EditText) name.findViewById(R.id.sensorNameEdit)).setText("K\u00fcche");
		name.findViewById(R.id.okBtn).performClick();
		// A non-ASCII name is refused with the same toast as a bad password.
		assertEquals(name.getString(R.string.tips_char_not_valid), ShadowToast.getTextOfLatestToast());
		((EditText) name.findViewById(R.id.sensorNameEdit)).setText("Back door");
		name.findViewById(R.id.okBtn).performClick();
		// Naming ends in a new SecurityCenterActivity rather than a return to the old one.
		Activity newCenter = next(name);
		assertTrue(newCenter instanceof SecurityCenterActivity);
		// The session's sensor map grows to nine entries and entry 9 carries the name.
		assertTrue(waitFor(() -> DataSession.getInstance().getSensorMapSize() == 9
				&& "Back door".equals(DataSession.getInstance().getSensorMap().get(9).getName())));
		// In the gateway's record the name starts at byte 4; "Back door" takes 9 UTF-8 bytes.
		assertEquals("Back door", new String(Gateway.find(UID).getSensor(9), 4, 9, StandardCharsets.UTF_8));
	}

	@Test
	public void pairedSensorLeftUnnamedOpensTheSensorsOutsideTheRoomOnly() throws Exception {
		Activity all = openAllSensors();
		all.findViewById(R.id.bottomBtn).performClick();
		Activity match = next(all);
		assertTrue(waitFor(() -> shadowOf(match).peekNextStartedActivity() != null));
		Activity name = next(match);
		// OK with the name left empty goes on without refusing.
		name.findViewById(R.id.okBtn).performClick();
		Activity room = next(name);
		assertTrue(room instanceof AllSensorActivity);
		// The only screen started is the room's sensor list, which shows three sensors.
		assertNull(shadowOf(name).getNextStartedActivity());
		ListView sensors = (ListView) room.findViewById(R.id.sensorList);
		assertTrue(waitFor(() -> sensors.getAdapter().getCount() == 3));

		// Two taps on the top-right button finish the list and start the security center.
		room.findViewById(R.id.topRightBtn).performClick();
		room.findViewById(R.id.topRightBtn).performClick();
		assertTrue(room.isFinishing());
		assertTrue(next(room) instanceof SecurityCenterActivity);
	}

	@Test
	public void pairingWithNoSensorWaitingSaysSo() throws Exception {
		// These settings replace the default gateway with one sensor and one room, leaving no
		// sensor waiting to be paired.
		useGatewaySettings("sensor.1=Door, 0, 1, 1, 90, 0, 0, 1, 0\nroom.1=Hall, 1\n");
		saveGateway(RuntimeEnvironment.getApplication(), UID, PASSWORD);
		Activity center = startApp();
		center.findViewById(R.id.more).performClick();
		center.findViewById(R.id.allSensorBtn).performClick();
		Activity all = next(center);
		assertTrue(waitFor(() -> all.findViewById(R.id.bottomBtn).isEnabled()));
		all.findViewById(R.id.bottomBtn).performClick();
		Activity match = next(all);
		// The match screen reports the empty search in its message text instead of starting the
		// naming screen.
		assertTrue(waitFor(() -> match.getString(R.string.no_sensor_to_pair).equals(text(match, R.id.matchMessageText))));
	}
}
