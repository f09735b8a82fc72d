/*
 * Robolectric tests of the scene and room menus that the security center's groups button opens,
 * and of the room a gateway gets when it has none. Scene rows are reached through the
 * ExpandableListView's laid-out children, so sceneRow lets the list lay out first and skips its
 * header row. Edits are checked on the gateway through its scene and room names, and on the shared
 * DataSession and preferences that the app keeps in step with it. withoutRooms replaces the
 * gateway's settings before the app starts, and so must run first in a test.
 */
package tw.com.synerix.ihomesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.tutk.IOTC.Gateway;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.MySensor;
import com.tutk.widget.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.synerix.asmilinccam.R;

/**
 * Runs under Robolectric with the session and scene statics reset by the base class.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesAndRoomsTest extends AppTest {

	/** The security center with its scene menu open. */
	private static Activity openScenes() throws Exception {
		Activity center = startSecurityCenter();
		center.findViewById(R.id.groups).performClick();
		// The menu opens over time, so the main looper runs before its rows are read.
		run(300);
		return center;
	}

	/** The row of the scene list at that child position, as laid out. */
	private static View sceneRow(Activity center, int child) throws InterruptedException {
		run(100);
		// The list's first child is its header, holding the edit button, so scene child n is view
		// n + 1.
		return ((ExpandableListView) center.findViewById(R.id.sceneExpList)).getChildAt(child + 1);
	}

	@Test
	public void tappingASceneAppliesItAndTheTitleFollows() throws Exception {
		Activity center = openScenes();
		// Tapping a scene asks to apply it; the gateway then reports scene 3 as current, and after
		// Back the center's title shows the scene.
		assertEquals("Alarm", ((TextView) sceneRow(center, 2).findViewById(R.id.sceneBtn)).getText().toString());
		sceneRow(center, 2).findViewById(R.id.sceneBtn).performClick();
		assertEquals("Apply the scene Alarm?", dialogMessage());
		assertTrue(waitFor(() -> Gateway.find(UID).getCurrentScene() == 3));
		pressBack(center);
		assertEquals("Alarm", ((TextView) center.findViewById(R.id.titleText)).getText().toString());
	}

	@Test
	public void editModeDeletesTheTickedSceneAndRenamesAnother() throws Exception {
		Activity center = openScenes();
		ExpandableListView list = (ExpandableListView) center.findViewById(R.id.sceneExpList);
		// The header's top-right button toggles edit mode; ticked rows show sceneCB.
		list.getChildAt(0).findViewById(R.id.topRightBtn).performClick();
		sceneRow(center, 4).findViewById(R.id.sceneCB).performClick();
		// In edit mode the row at child 5, which otherwise adds a scene, deletes the ticked one,
		// leaving four names.
		sceneRow(center, 5).findViewById(R.id.sceneBtn).performClick();
		assertTrue(waitFor(() -> sceneNames().equals("HomeMode,Disarm,Alarm,Away")));

		((EditText) sceneRow(center, 3).findViewById(R.id.sceneNameEdit)).setText("Holiday");
		// The second tap on the header button leaves edit mode and saves the typed name to the
		// gateway.
		list.getChildAt(0).findViewById(R.id.topRightBtn).performClick();
		assertTrue(waitFor(() -> sceneNames().equals("HomeMode,Disarm,Alarm,Holiday")));

		// A name over the record's 64 bytes keeps its first 63 (21 characters of 3 bytes).
		list.getChildAt(0).findViewById(R.id.topRightBtn).performClick();
		((EditText) sceneRow(center, 3).findViewById(R.id.sceneNameEdit)).setText("\u5ba2".repeat(25));
		list.getChildAt(0).findViewById(R.id.topRightBtn).performClick();
		// Twenty-five three-byte characters are cut to twenty-one, 63 bytes.
		assertTrue(waitFor(() -> sceneNames().equals("HomeMode,Disarm,Alarm," + "\u5ba2".repeat(21))));
	}

	@Test
	public void deletingTheCurrentSceneIsRefused() throws Exception {
		Activity center = openScenes();
		// Applying Away first makes it the current scene.
		sceneRow(center, 3).findViewById(R.id.sceneBtn).performClick();
		ExpandableListView list = (ExpandableListView) center.findViewById(R.id.sceneExpList);
		list.getChildAt(0).findViewById(R.id.topRightBtn).performClick();
		sceneRow(center, 3).findViewById(R.id.sceneCB).performClick();
		sceneRow(center, 5).findViewById(R.id.sceneBtn).performClick();
		// Deleting the current scene is refused with a toast, and Away stays on the gateway.
		assertEquals(center.getString(R.string.scene_delete_err), ShadowToast.getTextOfLatestToast());
		run(300);
		assertTrue(sceneNames().contains("Away"));
	}

	@Test
	public void addRowCreatesANamedSceneWithItsSensors() throws Exception {
		Activity center = openScenes();
		// Outside edit mode the row at child 5 starts AllSensorActivity and shows a name dialog
		// over it.
		sceneRow(center, 5).findViewById(R.id.sceneBtn).performClick();
		Activity all = next(center);
		assertTrue(all instanceof AllSensorActivity);
		Dialog nameDialog = null;
		// Several dialogs may be shown; the name dialog is the one with an edit field.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.findViewById(R.id.dialogEdit) != null)
				nameDialog = shown;
		((EditText) nameDialog.findViewById(R.id.dialogEdit)).setText("Guest");
		nameDialog.findViewById(R.id.dialogOkBtn).performClick();
		// Guest becomes scene 6 and the setting session selects it.
		assertTrue(waitFor(() -> DataSession.getInstance().getSettingCurrSceneId() == 6));
		assertTrue(sceneNames().endsWith(",Guest"));

		ListView sensors = (ListView) all.findViewById(R.id.sensorList);
		assertTrue(waitFor(() -> sensors.getAdapter().getCount() == 8 && sensors.getChildCount() > 0));
		((Switch) sensors.getChildAt(0).findViewById(R.id.alarmSwt)).setChecked(false);
		all.findViewById(R.id.bottomBtn).performClick();
		// Saving stores all eight sensors in the scene; byte 26 of each holds the switch, 0 for
		// off, 1 for on.
		assertTrue(waitFor(() -> Gateway.find(UID).getSceneSensors(6).size() == 8));
		assertEquals(0, Gateway.find(UID).getSceneSensors(6).get(0)[26]);
		assertEquals(1, Gateway.find(UID).getSceneSensors(6).get(1)[26]);
	}

	@Test
	public void setButtonOpensTheScenesSensors() throws Exception {
		Activity center = openScenes();
		// The set button of the Away row opens its sensors with the scene as title; Away holds
		// two, the second named Hall PIR.
		sceneRow(center, 3).findViewById(R.id.setBtn).performClick();
		Activity all = next(center);
		assertTrue(all instanceof AllSensorActivity);
		assertEquals("Away", ((TextView) all.findViewById(R.id.titleText)).getText().toString());
		ListView sensors = (ListView) all.findViewById(R.id.sensorList);
		assertTrue(waitFor(() -> sensors.getAdapter().getCount() == 2));
		assertEquals("Hall PIR", ((MySensor) sensors.getAdapter().getItem(1)).getName());
	}

	@Test
	public void tappingARoomMakesItTheCurrentRoom() throws Exception {
		Activity center = openScenes();
		ExpandableListView rooms = (ExpandableListView) center.findViewById(R.id.roomExpList);
		run(100);
		// Room rows follow the header too, so child 2 is the Kitchen room.
		TextView kitchen = (TextView) rooms.getChildAt(2).findViewById(R.id.roomBtn);
		assertEquals("Kitchen", kitchen.getText().toString());
		kitchen.performClick();
		// A tap sets room 2 in both the session and shared preferences.
		assertEquals(2, DataSession.getInstance().getCurrRoomId());
		assertEquals(2, SharedPreferencesManager.getInstance().getCurrentRoomId(center));
	}

	/** Runs the test with a gateway that has sensors but no room. */
	private static void withoutRooms() throws Exception {
		// Two sensors and no room lines, so the gateway starts without rooms.
		useGatewaySettings("sensor.1=Door, 0, 1, 1, 90, 0, 0, 1, 0\nsensor.2=PIR, 2, 1, 1, 90, 0, 0, 1, 0\n");
	}

	@Test
	public void securityCenterGivesAGatewayWithoutRoomsItsDefaultRoom() throws Exception {
		// withoutRooms runs before startApp so the gateway is built from these settings.
		withoutRooms();
		saveGateway(RuntimeEnvironment.getApplication(), UID, PASSWORD);
		startApp();
		// The center creates one room on the gateway under the expected name.
		assertTrue(waitFor(() -> DataSession.getInstance().getRoomListSize() == 1));
		assertEquals("[iHomeSentry]", Gateway.find(UID).getRoomNames().toString());
	}

	@Test
	public void addToRoomModeStoresANewRoomWithTheTickedSensor() throws Exception {
		withoutRooms();
		// No gateway is saved here, so the app opens its main screen and the gateway is added
		// through the form.
		Activity main = startApp();
		main.findViewById(R.id.addGatewayBtn).performClick();
		Activity add = next(main);
		((EditText) add.findViewById(R.id.uidEdit)).setText(UID);
		((EditText) add.findViewById(R.id.passwordEdit)).setText(PASSWORD);
		add.findViewById(R.id.okBtn).performClick();
		// Adding waits for both sensors to load; the extra run lets AddDeviceActivity start the
		// room's sensor list.
		assertTrue(waitFor(() -> DataSession.getInstance().getSensorMapSize() == 2));
		run(500);
		Activity all = next(add);
		ListView sensors = (ListView) all.findViewById(R.id.sensorList);
		assertTrue(waitFor(() -> sensors.getChildCount() == 2));
		// Only the second sensor is ticked before the bottom button stores the room.
		sensors.getChildAt(1).findViewById(R.id.sensorCB).performClick();
		all.findViewById(R.id.bottomBtn).performClick();
		assertTrue(waitFor(() -> DataSession.getInstance().getRoomListSize() == 1));
		assertEquals(1, Gateway.find(UID).getRoomNames().size());
		// Storing ends in the security center and starts nothing else; the current room then holds
		// only sensor 2.
		assertTrue(next(all) instanceof SecurityCenterActivity);
		assertNull(shadowOf(all).getNextStartedActivity());
		assertEquals(java.util.Arrays.asList(2), DataSession.getInstance().getCurrRoom().getSensorIdList());
	}

	private static String sceneNames() {
		// Scene names in the gateway's order, comma-joined, so tests compare whole lists.
		return String.join(",", Gateway.find(UID).getSceneNames());
	}
}
