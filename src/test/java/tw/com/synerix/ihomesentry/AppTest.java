package tw.com.synerix.ihomesentry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tutk.IOTC.Gateway;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.widget.DatabaseManager;
import com.tutk.widget.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: each test starts as a new process would, with the stand-in gateway as its settings file sets it up,
 * and drives the app's activities through the main looper.
 */
public abstract class AppTest {
	public static final String UID = "SYNXTESTGATEWAY00001";
	public static final String PASSWORD = "888888";

	@Before
	public void newProcess() throws Exception {
		dalvik.system.CloseGuard.setEnabled(false);
		// Static state lives as long as the JVM, not the test, so every singleton the app keeps is
		// reset here, as a new process would find it.
		Gateway.reset();
		// Device keeps its single instance in a private static field. Setting it to null makes the
		// app build a new Device instead of reusing the last test's connection.
		Field device = Device.class.getDeclaredField("instance");
		device.setAccessible(true);
		device.set(null, null);
		DataSession session = DataSession.getInstance();
		session.clearSensor();
		session.clearRoom();
		session.clearScene();
		// With the lists cleared and the ids at -1, no room or scene chosen in an earlier test
		// stays selected.
		session.setCurrRoomId(-1);
		session.setCurrSceneId(-1);
		session.setSettingCurrSceneId(-1);
		// These flags are static, so they outlive the adapter and activity that set them.
		com.tutk.datatype.adapter.MySceneExpListAdapter.deleteSceneIdFlag = false;
		SecurityCenterActivity.mSelectedChannel = 0;
		SecurityCenterActivity.mIsListening = false;
	}

	@After
	public void endProcess() {
		// Disconnect so this test's connection threads cannot deliver callbacks into the next
		// test.
		Device device = Device.getInstance();
		if (device != null)
			device.disconnect();
		System.clearProperty("gateway.settings");
	}

	/** Starts the stand-in gateway from these settings in place of its settings file. */
	public static void useGatewaySettings(String settings) throws java.io.IOException {
		// The uid and password always come first, so callers pass only the sensor and room lines.
		// Call this before the app connects.
		java.io.File file = java.io.File.createTempFile("gateway", ".properties");
		java.nio.file.Files.writeString(file.toPath(), "uid=" + UID + "\npassword=" + PASSWORD + "\n" + settings);
		System.setProperty("gateway.settings", file.getPath());
	}

	/** Lets the main looper and the gateway's threads run for that many milliseconds, in step. */
	public static void run(long millis) throws InterruptedException {
		// Each step advances the main looper's clock by 20 ms and then sleeps 20 real ms, so the
		// gateway's threads keep pace. The step is fixed, so run(30) runs 40 ms and run(0) runs
		// nothing.
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Runs until the condition holds, for at most 10 seconds; true when it held. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 checks of 20 ms each. The check after the loop counts a condition that
		// became true in the last step.
		for (int t = 0; t < 10000; t += 20) {
			if (condition.getAsBoolean())
				return true;
			run(20);
		}
		return condition.getAsBoolean();
	}

	/** Saves a gateway as AddDeviceActivity does once it has connected. */
	public static void saveGateway(Context context, String uid, String password) {
		// SharedPreferencesManager is handed an activity, so a bare one is created just for that.
		Activity activity = Robolectric.setupActivity(Activity.class);
		new DatabaseManager(context).addDevice("Gateway", uid, password, -1, 0);
		SharedPreferencesManager.getInstance().setDeviceUID(activity, uid);
		SharedPreferencesManager.getInstance().setDevicePassWord(activity, password);
		SharedPreferencesManager.getInstance().setDeviceNickName(activity, "Gateway");
	}

	/** Starts the activity the intent names, through its whole start. */
	public static Activity start(Intent intent) throws Exception {
		// The intent must name its component, or getComponent() is null. setup() runs the whole
		// start through resume, and run(100) lets the first callbacks arrive.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		run(100);
		return activity;
	}

	/** Hands the result of the screen that one started back to it, as the system does. */
	public static void returnResult(Activity from, Activity to) {
		// This takes the request off `to`'s list of started-for-result intents, so call it once
		// per result.
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Whether the shared device still hands its callbacks to this listener. */
	public static boolean listens(Object listener) throws Exception {
		// The listener list is private to Camera, so it is read by reflection from the shared
		// Device.
		Field listeners = com.tutk.IOTC.Camera.class.getDeclaredField("mListeners");
		listeners.setAccessible(true);
		return ((java.util.List<?>) listeners.get(Device.getInstance())).contains(listener);
	}

	/** Starts the activity that this one started last, or null. */
	public static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started screen is followed
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** The security center of the saved stand-in gateway, once it shows its sensors. */
	public static Activity startSecurityCenter() throws Exception {
		saveGateway(RuntimeEnvironment.getApplication(), UID, PASSWORD);
		Activity center = startApp();
		android.widget.GridView grid = (android.widget.GridView) center.findViewById(tw.com.synerix.asmilinccam.R.id.Button_GridView);
		// Eight tiles holds only for the default settings file; tests with their own settings go
		// through startApp instead.
		if (!waitFor(() -> grid.getAdapter().getCount() == 8))
			throw new AssertionError("the security center shows no sensors");
		return center;
	}

	/** Taps the sensor tile at that position and starts the page it opens. */
	public static Activity openTile(Activity center, int position) throws Exception {
		android.widget.GridView grid = (android.widget.GridView) center.findViewById(tw.com.synerix.asmilinccam.R.id.Button_GridView);
		// The tile is built from the adapter, not taken from the grid's laid-out children, so the
		// tap does not depend on layout.
		grid.getAdapter().getView(position, null, grid).findViewById(tw.com.synerix.asmilinccam.R.id.sensorBtn).performClick();
		return next(center);
	}

	/** The text a TextView of the activity shows. */
	public static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the log of a sensor page, once the page has its sensor. */
	public static Activity openLog(Activity page) throws Exception {
		if (!waitFor(() -> page.findViewById(tw.com.synerix.asmilinccam.R.id.logBtn).isEnabled()))
			throw new AssertionError("the sensor page has no sensor");
		page.findViewById(tw.com.synerix.asmilinccam.R.id.logBtn).performClick();
		return next(page);
	}

	/** The message of the app's last MyDialog, or null. */
	public static String dialogMessage() {
		// The latest dialog may be one without a dialogMsgText view; the result is then null
		// rather than an exception.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.TextView message = (dialog == null) ? null
				: (android.widget.TextView) dialog.findViewById(tw.com.synerix.asmilinccam.R.id.dialogMsgText);
		return message == null ? null : message.getText().toString();
	}

	/** Presses and releases Back, as the device's key does. */
	public static void pressBack(Activity activity) throws InterruptedException {
		// Activity acts on Back only when the key comes up, so the down event alone would do
		// nothing.
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		run(100);
	}

	/** Starts the manifest's launcher activity, lets the splash delay pass and starts the screen it opens. */
	public static Activity startApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// This must outlast the splash screen's delay, or next() finds no started screen and
		// returns null.
		run(2500);
		return next(splash);
	}
}
