/*
 * Runs the app from launch through adding or choosing a gateway, against the in-process gateway.
 * addDevice fills in the add screen and presses OK without waiting, so each test then waits for a
 * dialog or for DataSession's counts. Saved gateways come from DatabaseManager, and the launch
 * screen depends on what is saved. Replies are also fed straight into a listener, to check that a
 * sensor list split across replies adds up.
 */
package tw.com.synerix.ihomesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.Gateway;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.widget.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.synerix.asmilinccam.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	private static Activity addDevice(String uid, String password) throws Exception {
		Activity main = startApp();
		assertTrue(main instanceof MainActivity);
		main.findViewById(R.id.addGatewayBtn).performClick();
		Activity add = next(main);
		((EditText) add.findViewById(R.id.uidEdit)).setText(uid);
		((EditText) add.findViewById(R.id.passwordEdit)).setText(password);
		((EditText) add.findViewById(R.id.nameEdit)).setText("Home");
		add.findViewById(R.id.okBtn).performClick();
		return add;
	}

	@Test
	public void shortUidShowsTheUidDialog() throws Exception {
		Activity add = addDevice("SHORT", PASSWORD);
		// The dialog is read at once, with no wait, right after OK.
		assertEquals(add.getString(R.string.tips_dev_uid_character), dialogMessage());
	}

	@Test
	public void wrongPasswordShowsItsDialogAndTheRightOneThenConnects() throws Exception {
		Activity add = addDevice(UID, "wrong");
		String expected = add.getString(R.string.connstus_wrong_password);
		// Wrong password is reported after the session connects, so this waits; the same screen
		// then retries with the right one.
		assertTrue(waitFor(() -> expected.equals(dialogMessage())));
		((EditText) add.findViewById(R.id.passwordEdit)).setText(PASSWORD);
		add.findViewById(R.id.okBtn).performClick();
		assertTrue(waitFor(() -> DataSession.getInstance().getRoomListSize() == 2));
	}

	@Test
	public void retryingAnUnknownGatewayWaitsItsFullTimeAgain() throws Exception {
		Activity add = addDevice("SYNXUNKNOWNGATEWAY01", PASSWORD);
		// The retry comes 1 s after the first press. No dialog appears 20 s after the retry, but
		// one appears by 31 s, so the wait restarts on the retry.
		run(1000);
		add.findViewById(R.id.okBtn).performClick();
		run(20000);
		assertNull(dialogMessage());
		run(11000);
		assertEquals(add.getString(R.string.connstus_connection_data_failed_2), dialogMessage());
	}

	@Test
	public void newGatewayLoadsItsListsAndOpensTheSecurityCenter() throws Exception {
		Activity add = addDevice(UID, PASSWORD);
		assertTrue(waitFor(() -> DataSession.getInstance().getRoomListSize() == 2));
		Activity center = next(add);
		assertTrue(center instanceof SecurityCenterActivity);
		// 8 sensors and 5 scenes load before the center opens, and the UID is saved in the
		// database.
		assertEquals(8, DataSession.getInstance().getSensorMapSize());
		assertEquals(5, DataSession.getInstance().getSceneListSize());
		assertTrue(DatabaseManager.getDbIdByUID(add, UID) != -1);
	}

	@Test
	public void gatewayWithoutRoomsOpensTheAddRoomScreen() throws Exception {
		// The gateway is given a single sensor entry and no room entry.
		useGatewaySettings("sensor.1=Door, 0, 1, 1, 90, 0, 0, 1, 0\n");
		Activity add = addDevice(UID, PASSWORD);
		assertTrue(waitFor(() -> DataSession.getInstance().getSensorMapSize() == 1));
		// The extra 500 ms lets the next screen start after the sensor list arrives.
		run(500);
		Activity next = next(add);
		assertTrue(next instanceof AllSensorActivity);
		assertTrue(AllSensorActivity.is_new_room);
	}

	@Test
	public void savedGatewayOpensItsSecurityCenterWithTilesTitleVideoAndMenus() throws Exception {
		saveGateway(RuntimeEnvironment.getApplication(), UID, PASSWORD);
		Activity center = startApp();
		assertTrue(center instanceof SecurityCenterActivity);
		GridView grid = (GridView) center.findViewById(R.id.Button_GridView);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 8));
		TextView firstTile = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.sensorText);
		assertEquals("Front door(Close)", firstTile.getText().toString());
		assertEquals("HomeMode", ((TextView) center.findViewById(R.id.titleText)).getText().toString());
		MarsMonitor monitor = (MarsMonitor) center.findViewById(R.id.softMonitor);
		assertTrue(waitFor(() -> monitor.getLastFrame() != null));

		center.findViewById(R.id.more).performClick();
		View left = center.findViewById(R.id.menu_frame2);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertNotNull(left.findViewById(R.id.allSensorBtn));
		pressBack(center);
		assertEquals(View.GONE, left.getVisibility());

		center.findViewById(R.id.groups).performClick();
		View right = center.findViewById(R.id.menu_frame);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertTrue(((android.widget.ExpandableListView) right.findViewById(R.id.sceneExpList)).getExpandableListAdapter()
				.getChildrenCount(0) >= 2);
		pressBack(center);
		assertEquals(View.GONE, right.getVisibility());

		pressBack(center);
		assertEquals(center.getString(R.string.optExitTitle),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A sensor list reply holding these of the gateway's sensors, from that start index of all 8. */
	private static byte[] sensorListPart(int start, int... ids) {
		// Header: the total of 8 at offset 4, the start index at 8 and the count at 12, followed
		// by one 48-byte record per sensor from offset 16. Four ids give 16 + 4 × 48 = 208 bytes;
		// offsets 0–3 stay zero.
		byte[] reply = new byte[16 + 48 * ids.length];
		System.arraycopy(Packet.intToByteArray_Little(8), 0, reply, 4, 4);
		System.arraycopy(Packet.intToByteArray_Little(start), 0, reply, 8, 4);
		System.arraycopy(Packet.intToByteArray_Little(ids.length), 0, reply, 12, 4);
		for (int i = 0; i < ids.length; i++)
			System.arraycopy(Gateway.find(UID).getSensor(ids[i]), 0, reply, 16 + 48 * i, 48);
		return reply;
	}

	@Test
	public void sensorListInSeveralRepliesKeepsEverySensor() throws Exception {
		IRegisterIOTCListener center = (IRegisterIOTCListener) startSecurityCenter();
		center.receiveIOCtrlData(Device.getInstance(), 0, 1537, sensorListPart(0, 1, 2, 3, 4));
		// The second part starts at index 4; the map must then hold all 8, so a later part adds to
		// the earlier one and does not replace it.
		center.receiveIOCtrlData(Device.getInstance(), 0, 1537, sensorListPart(4, 5, 6, 7, 8));
		run(300);
		assertEquals(8, DataSession.getInstance().getSensorMapSize());
	}

	@Test
	public void savedUidNotInTheListOpensTheGatewayList() throws Exception {
		saveGateway(RuntimeEnvironment.getApplication(), UID, PASSWORD);
		saveGateway(RuntimeEnvironment.getApplication(), "SYNXGONEGATEWAY00001", PASSWORD);
		// The second UID is saved and then removed, leaving only the first in the database.
		new DatabaseManager(RuntimeEnvironment.getApplication()).removeDeviceByUID("SYNXGONEGATEWAY00001");
		Activity list = startApp();
		// The launch lands on the gateway list, not a center, and the list shows the one remaining
		// gateway.
		assertTrue(list instanceof AllGatewayActivity);
		ListView gateways = (ListView) list.findViewById(R.id.gatewayList);
		assertEquals(1, gateways.getAdapter().getCount());
		gateways.performItemClick(null, 0, gateways.getAdapter().getItemId(0));
		Activity center = next(list);
		assertTrue(center instanceof SecurityCenterActivity);
		assertTrue(waitFor(() -> DataSession.getInstance().getSensorMapSize() == 8));
	}

	/**
	 * Reads an AlertDialog's message through Robolectric.
	 */
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(android.app.AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}
}
