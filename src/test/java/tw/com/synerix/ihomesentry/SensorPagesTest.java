/*
 * Drives each sensor edit page that the security center opens from its tiles, and checks that
 * edits reach the in-process gateway's sensor bytes. Tile i opens sensor i + 1: tile 0 is the
 * door, 4 the thermometer, 5 the plug and 6 the panic sensor. A test first starts the security
 * center, then opens a tile and waits for the page's first reply before reading views. The tests
 * also check that a malformed reply leaves a page usable, and that every screen drops its gateway
 * listener when the system destroys it.
 */
package tw.com.synerix.ihomesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tutk.IOTC.Gateway;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.datatype.Device;
import com.tutk.datatype.GatewayReplies;
import com.tutk.datatype.MySensorLog;
import com.tutk.datatype.sensor.TemperatureSensor;
import com.tutk.sensorpage.GeneralSensorEditActivity;
import com.tutk.sensorpage.PanicSensorEditActivity;
import com.tutk.sensorpage.PlugSensorEditActivity;
import com.tutk.sensorpage.TemperatureSensorEditActivity;
import com.tutk.widget.CircularSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.synerix.asmilinccam.R;

@RunWith(RobolectricTestRunner.class)
public class SensorPagesTest extends AppTest {

	/** Drags the seek bar's pointer from one progress to another along its arc. */
	private static void drag(CircularSeekBar bar, int from, int to) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] progress = { from, to, to };
		// r is 7/16 of the smaller side, so every touch point falls inside the view around its
		// centre.
		float r = Math.min(bar.getWidth(), bar.getHeight()) * 7 / 16f;
		for (int i = 0; i < 3; i++) {
			// Screen y grows downward, so angles run clockwise. Progress 0 sits at 135°, the lower
			// left, and MAX sits at 405°, which is 45°, the lower right, on a 270° arc.
			double angle = Math.toRadians(135 + 270.0 * progress[i] / CircularSeekBar.MAX);
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], bar.getWidth() / 2f + r * (float) Math.cos(angle),
					bar.getHeight() / 2f + r * (float) Math.sin(angle), 0));
		}
	}

	@Test
	public void doorPageShowsItsSensorAndStoresThePushSwitch() throws Exception {
		Activity center = startSecurityCenter();
		Activity page = openTile(center, 0);
		assertTrue(page instanceof GeneralSensorEditActivity);
		assertTrue(waitFor(() -> "Front door".equals(text(page, R.id.sensorTitleText))));
		assertEquals("Close", text(page, R.id.sensorStatusText));
		assertEquals("90", text(page, R.id.bateryText));
		Switch push = (Switch) page.findViewById(R.id.sensorAlarmSwt);
		assertTrue(push.isChecked());
		push.performClick();
		// Byte 22 of sensor 1's 48-byte record holds the push flag; the click clears it.
		assertTrue(waitFor(() -> Gateway.find(UID).getSensor(1)[22] == 0));
		((Switch) page.findViewById(R.id.sirenAlarmSwt)).performClick();
		assertTrue(waitFor(() -> Gateway.find(UID).getSensor(1)[24] == 1));

		// Reopening the tile after Back must show the cleared flag, not the page's first state.
		page.onBackPressed();
		Activity again = openTile(center, 0);
		assertTrue(waitFor(() -> "Front door".equals(text(again, R.id.sensorTitleText))));
		assertFalse(((Switch) again.findViewById(R.id.sensorAlarmSwt)).isChecked());

		assertTrue(openLog(again) instanceof SensorLogActivity);
	}

	@Test
	public void logPageListsEventsNewestFirstAndARowOpensPlayback() throws Exception {
		// Log rows are formatted in the default zone, so pinning UTC keeps the expected times
		// fixed.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
		Activity log = openLog(openTile(startSecurityCenter(), 0));
		ListView rows = (ListView) log.findViewById(R.id.logList);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3));
		// Row 0 carries the later date, so the adapter holds the newest entry first.
		assertEquals("2026/12/04 07:45   Door/window opened", ((MySensorLog) rows.getAdapter().getItem(0)).getLog());
		assertEquals("2026/12/01 08:01   Door/window closed", ((MySensorLog) rows.getAdapter().getItem(1)).getLog());
		rows.performItemClick(null, 0, 0);
		assertTrue(next(log) instanceof PlaybackActivity);
	}

	@Test
	public void temperaturePageSendsItsBoundsAndAlarmTypeOnBack() throws Exception {
		Activity center = startSecurityCenter();
		Activity page = openTile(center, 4);
		assertTrue(page instanceof TemperatureSensorEditActivity);
		assertTrue(waitFor(() -> "Thermo".equals(text(page, R.id.sensorTitleText))));
		assertEquals("30.0\u2103", text(page, R.id.highTempText));
		assertEquals("-5.5\u2103", text(page, R.id.lowTempText));
		CircularSeekBar bar = (CircularSeekBar) page.findViewById(R.id.circularSeekBar);
		// Dragging the dial from 700 to 750 raises the high bound from 30.0 to 35; the new value
		// is shown without a decimal.
		drag(bar, 700, 750);
		assertEquals("35\u2103", text(page, R.id.highTempText));
		Switch low = (Switch) page.findViewById(R.id.lowTempSwt);
		assertFalse(low.isChecked());
		low.performClick();
		// Opening the log and returning must not reset the edited bound.
		returnResult(openLog(page), page);
		run(300);
		assertEquals("35\u2103", text(page, R.id.highTempText));
		page.onBackPressed();
		// The bounds and the alarm type reach the gateway only on Back: the alarm type as a
		// little-endian int at offset 40, the high bound at byte 33.
		assertTrue(waitFor(() -> Packet.byteArrayToInt_Little(Gateway.find(UID).getSensor(5), 40)
				== TemperatureSensor.ALARMTYPE_BOTH_ON));
		assertEquals(35, Gateway.find(UID).getSensor(5)[33]);
	}

	@Test
	public void plugPageSwitchesThePlugOnTheGateway() throws Exception {
		Activity center = startSecurityCenter();
		Activity page = openTile(center, 5);
		assertTrue(page instanceof PlugSensorEditActivity);
		assertTrue(waitFor(() -> "40".equals(text(page, R.id.plugWattageText))));
		assertEquals("110", text(page, R.id.plugVoltageText));
		assertEquals("3", text(page, R.id.plugCurrentText));
		page.findViewById(R.id.plugPowerBtn).performClick();
		// After one press of the power button, the plug's int at offset 28 becomes 0.
		assertTrue(waitFor(() -> Packet.byteArrayToInt_Little(Gateway.find(UID).getSensor(6), 28) == 0));
	}

	@Test
	public void aShortSensorReplyNeitherCrashesAPageNorReachesTheGateway() throws Exception {
		Activity center = startSecurityCenter();
		GatewayReplies replies = new GatewayReplies();
		Device.getInstance().registerIOTCListener(replies);
		Activity thermo = openTile(center, 4);
		assertTrue(waitFor(() -> "Thermo".equals(text(thermo, R.id.sensorTitleText))));
		((IRegisterIOTCListener) thermo).receiveIOCtrlData(Device.getInstance(), 0, 1559, new byte[4]);
		assertTrue(waitFor(() -> "Unknown".equals(text(thermo, R.id.sensorTitleText))));
		thermo.onBackPressed();
		run(500);
		// The gateway replies with type + 1, so an absent 1541 means no type-1540 request was
		// handled after Back.
		assertFalse(replies.received(1541));

		Activity plug = openTile(center, 5);
		assertTrue(waitFor(() -> "Plug".equals(text(plug, R.id.sensorTitleText))));
		((IRegisterIOTCListener) plug).receiveIOCtrlData(Device.getInstance(), 0, 1559, new byte[4]);
		assertTrue(waitFor(() -> "Unknown".equals(text(plug, R.id.sensorTitleText))));

		// Once the session is down, a short reply must not enable the log button.
		Device.getInstance().disconnect();
		Activity panic = openTile(center, 6);
		((IRegisterIOTCListener) panic).receiveIOCtrlData(Device.getInstance(), 0, 1559, new byte[4]);
		run(100);
		assertFalse(panic.findViewById(R.id.logBtn).isEnabled());
	}

	/** Destroys the screen as the system does, not through Back; it must leave the gateway. */
	private static void destroyLeavesTheGateway(Activity screen) throws Exception {
		assertTrue(listens(screen));
		// This calls onDestroy directly, so only the destroy path, not Back handling, may
		// unregister the screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
		assertFalse(listens(screen));
	}

	@Test
	public void screensLeaveTheGatewayWhenTheSystemDestroysThem() throws Exception {
		Activity center = startSecurityCenter();
		for (int tile : new int[] { 0, 4, 5, 6 })
			destroyLeavesTheGateway(openTile(center, tile));
		destroyLeavesTheGateway(openLog(openTile(center, 0)));
		for (int button : new int[] { R.id.sirenBtn, R.id.remoteBtn, R.id.settingBtn }) {
			// The left menu is reopened before each button, because opening a screen hides it.
			center.findViewById(R.id.more).performClick();
			center.findViewById(button).performClick();
			destroyLeavesTheGateway(next(center));
		}
	}

	@Test
	public void panicPageShowsStatusAndBattery() throws Exception {
		Activity center = startSecurityCenter();
		Activity page = openTile(center, 6);
		assertTrue(page instanceof PanicSensorEditActivity);
		// The battery text is awaited because the title is then read without waiting.
		assertTrue(waitFor(() -> "70".equals(text(page, R.id.bateryText))));
		assertEquals("Panic", text(page, R.id.sensorTitleText));
	}
}
