/*
 * Robolectric tests of the screens behind the security center's More menu: the all-sensors list
 * with its edit mode, the siren and remote pages, settings and devices. openFromMore opens the
 * menu, taps one button and starts the screen it requested. gatewayName reads a sensor's name
 * straight from the gateway record, so a test can see that an edit reached the gateway.
 * editSensors waits until the list shows the gateway's seven sensors and its top-right button is
 * enabled, then switches it to edit mode.
 */
package tw.com.synerix.ihomesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.tutk.IOTC.Gateway;
import com.tutk.IOTC.Packet;
import com.tutk.sensorpage.GeneralSensorEditActivity;
import com.tutk.sensorpage.RemoteSensorEditActivity;
import com.tutk.sensorpage.SirenSensorEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import tw.com.synerix.asmilinccam.R;

/**
 * Each test starts from a reset process and a saved, connected gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest extends AppTest {

	/** Opens the More menu and taps one of its buttons; the screen it starts. */
	private static Activity openFromMore(int button) throws Exception {
		Activity center = startSecurityCenter();
		center.findViewById(R.id.more).performClick();
		center.findViewById(button).performClick();
		return next(center);
	}

	private static String gatewayName(int sensorId) {
		// getSensor gives the gateway's raw record; bytes 4 to 19 hold the name.
		byte[] sensor = Gateway.find(UID).getSensor(sensorId);
		// trim drops the padding, since String.trim removes every char up to the space, zero bytes
		// included.
		return new String(sensor, 4, 16, StandardCharsets.UTF_8).trim();
	}

	/** The sensor list in its edit mode, once it shows the gateway's sensors. */
	private static ListView editSensors(Activity all) throws Exception {
		ListView sensors = (ListView) all.findViewById(R.id.sensorList);
		// The top-right button is tapped only once enabled; an earlier tap would leave the list
		// out of edit mode.
		assertTrue(waitFor(() -> sensors.getAdapter().getCount() == 7 && all.findViewById(R.id.topRightBtn).isEnabled()));
		all.findViewById(R.id.topRightBtn).performClick();
		// Lets the list redraw its rows with the edit fields before they are used.
		run(100);
		return sensors;
	}

	@Test
	public void allSensorsListsThemAndARowOpensItsPage() throws Exception {
		Activity all = openFromMore(R.id.allSensorBtn);
		assertTrue(all instanceof AllSensorActivity);
		ListView sensors = (ListView) all.findViewById(R.id.sensorList);
		// Rows are read from the laid-out children, so the wait also needs at least one child.
		assertTrue(waitFor(() -> sensors.getAdapter().getCount() == 7 && sensors.getChildCount() > 0));
		sensors.getChildAt(0).findViewById(R.id.touchLayout).performClick();
		assertTrue(next(all) instanceof GeneralSensorEditActivity);
	}

	@Test
	public void editModeRenamesSensorsAndRefusesAnEmptyName() throws Exception {
		Activity all = openFromMore(R.id.allSensorBtn);
		ListView sensors = editSensors(all);
		((EditText) sensors.getChildAt(0).findViewById(R.id.sensorNameEdit)).setText("");
		// In edit mode the top-right button saves; an empty name is refused with a toast.
		all.findViewById(R.id.topRightBtn).performClick();
		assertEquals(all.getString(R.string.tips_char_not_valid), ShadowToast.getTextOfLatestToast());

		((EditText) sensors.getChildAt(0).findViewById(R.id.sensorNameEdit)).setText("Back door");
		all.findViewById(R.id.topRightBtn).performClick();
		// The rename reaches the first sensor's record on the gateway.
		assertTrue(waitFor(() -> "Back door".equals(gatewayName(1))));
	}

	@Test
	public void editModeDeletesTheTickedSensorAfterConfirmation() throws Exception {
		Activity all = openFromMore(R.id.allSensorBtn);
		ListView sensors = editSensors(all);
		sensors.getChildAt(1).findViewById(R.id.sensorCB).performClick();
		// The bottom button asks first; only the dialog's OK removes sensor 2 from the gateway.
		all.findViewById(R.id.bottomBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(all.getString(R.string.delete_room_confirm_msg), dialogMessage());
		confirm.findViewById(R.id.dialogOkBtn).performClick();
		assertTrue(waitFor(() -> Gateway.find(UID).getSensor(2) == null));
	}

	@Test
	public void sirenPageShowsTheLastTriggerAndMutesTheSirens() throws Exception {
		Activity siren = openFromMore(R.id.sirenBtn);
		assertTrue(siren instanceof SirenSensorEditActivity);
		// The page shows the sensor that last triggered, its status and when.
		assertTrue(waitFor(() -> "Siren".equals(text(siren, R.id.triggeredSensorNameText))));
		assertEquals("Normal", text(siren, R.id.sensorStatusText));
		assertTrue(text(siren, R.id.triggeredDateTimeText).startsWith("2026/12/01"));
		siren.findViewById(R.id.sirenCloseBtn).performClick();
		// Muting writes 1 to the int at byte 28 of sensor 4's record.
		assertTrue(waitFor(() -> Packet.byteArrayToInt_Little(Gateway.find(UID).getSensor(4), 28) == 1));
	}

	@Test
	public void remotePageShowsStatusAndBattery() throws Exception {
		Activity remote = openFromMore(R.id.remoteBtn);
		assertTrue(remote instanceof RemoteSensorEditActivity);
		// The battery figure shows once the gateway has answered.
		assertTrue(waitFor(() -> "80".equals(text(remote, R.id.bateryText))));
		assertEquals("Remote", text(remote, R.id.sensorTitleText));
	}

	@Test
	public void settingsAndDevicesOpenTheirScreens() throws Exception {
		Activity center = startSecurityCenter();
		center.findViewById(R.id.more).performClick();
		center.findViewById(R.id.settingBtn).performClick();
		assertTrue(next(center) instanceof EditDeviceActivity);
		// The same center serves both buttons, as the menu stays usable after the first start.
		center.findViewById(R.id.deviceBtn).performClick();
		assertTrue(next(center) instanceof AllGatewayActivity);
	}
}
