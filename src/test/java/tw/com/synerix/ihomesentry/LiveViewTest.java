/*
 * Robolectric tests of the live view reached by tapping the security center's video: the picture
 * and its labels, reconnecting after a session event, the channel picker, the toolbar buttons,
 * snapshots and the album, the event list and its playback. openLiveView pauses the center before
 * starting the live view, as Android does on a switch, then waits until the MarsMonitor holds a
 * frame. Results are checked in the views, in the gateway through Gateway.find(UID), and in the
 * static fields of SecurityCenterActivity that newProcess resets before each test.
 */
package tw.com.synerix.ihomesentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tutk.IOTC.Gateway;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.datatype.Device;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

import tw.com.synerix.asmilinccam.R;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends AppTest {

	/**
	 * Security center opened by openLiveView; reassigned in every test that uses it.
	 */
	private static Activity center;

	/**
	 * LiveViewActivity, opened by tapping the security center's video, with the security center paused first as
	 * Android does, once it shows frames.
	 */
	private static Activity openLiveView() throws Exception {
		center = startSecurityCenter();
		center.findViewById(R.id.softMonitor).performClick();
		// The center must be paused before the live view starts, as it would be on a device.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(center);
		Activity live = next(center);
		assertTrue(live instanceof LiveViewActivity);
		MarsMonitor monitor = (MarsMonitor) live.findViewById(R.id.softMonitor);
		// Only a decoded frame proves the video runs, so the helper returns once one has been
		// drawn.
		assertTrue(waitFor(() -> monitor.getLastFrame() != null));
		return live;
	}

	@Test
	public void liveViewShowsTheVideoAndItsInformationAndBackReturns() throws Exception {
		Activity live = openLiveView();
		// The monitor takes the size of the frame, so 320 by 180 shows in both the label and the
		// view.
		assertTrue(waitFor(() -> "320x180".equals(text(live, R.id.txtResolution))));
		View monitor = live.findViewById(R.id.softMonitor);
		assertEquals(320, monitor.getWidth());
		assertEquals(180, monitor.getHeight());
		assertEquals("1", text(live, R.id.txtOnlineNumber));
		assertEquals("Good", text(live, R.id.txtPerformance));
		assertEquals(" Online ", text(live, R.id.txtConnectionStatus));
		// Back finishes the live view instead of starting another screen.
		pressBack(live);
		assertTrue(live.isFinishing());
	}

	@Test
	public void aConnectionTimeoutReconnectsTheGateway() throws Exception {
		Activity live = openLiveView();
		((IRegisterIOTCListener) live).receiveSessionInfo(Device.getInstance(), 6);
		run(100);
		assertTrue(waitFor(() -> Device.getInstance().isChannelConnected(0)));
	}

	@Test
	public void channelPickerSwitchesToTheOtherStream() throws Exception {
		Activity live = openLiveView();
		live.findViewById(R.id.CH_button).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView channels = (ListView) shadowOf(picker).getView();
		// The picker lists two streams, labelled from CH 1, so position 1 is the second.
		assertEquals(2, channels.getAdapter().getCount());
		assertEquals("CH 2", channels.getAdapter().getItem(1));
		channels.performItemClick(null, 1, 1);
		MarsMonitor monitor = (MarsMonitor) live.findViewById(R.id.softMonitor);
		assertTrue(waitFor(() -> {
			Bitmap frame = monitor.getLastFrame();
			// Either sampled pixel having the colour counts, since the two streams are told apart
			// by it.
			return frame.getPixel(0, 0) == 0xFF8A5C2E || frame.getPixel(160, 0) == 0xFF8A5C2E;
		}));
		pressBack(live);
		// Back records the chosen channel in the static mSelectedChannel, which newProcess resets
		// to 0.
		assertEquals(1, SecurityCenterActivity.mSelectedChannel);
	}

	@Test
	public void toolbarSpeakerMirrorFlipAndAlarm() throws Exception {
		Activity live = openLiveView();
		live.findViewById(R.id.button_speaker).performClick();
		// The speaker button toggles the static listening flag on and off.
		assertTrue(SecurityCenterActivity.mIsListening);
		live.findViewById(R.id.button_speaker).performClick();
		assertTrue(!SecurityCenterActivity.mIsListening);

		live.findViewById(R.id.button_mirror).performClick();
		// The two mirror buttons send video modes 1 and 2.
		assertTrue(waitFor(() -> Gateway.find(UID).getVideoMode() == 1));
		live.findViewById(R.id.button_mirror_rl).performClick();
		assertTrue(waitFor(() -> Gateway.find(UID).getVideoMode() == 2));

		live.findViewById(R.id.button_alarm).performClick();
		// The alarm button sets the little-endian int at byte 28 of sensor 4's record to 1, the
		// same check as the siren page's mute.
		assertTrue(waitFor(() -> Packet.byteArrayToInt_Little(Gateway.find(UID).getSensor(4), 28) == 1));
	}

	@Test
	public void snapshotWritesAJpegThatTheAlbumShows() throws Exception {
		// External storage must be mounted, or the snapshot has nowhere to go.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity live = openLiveView();
		File folder = new File(Environment.getExternalStorageDirectory(), "Snapshot/MiLincCam/Gateway");
		live.findViewById(R.id.button_snapshot).performClick();
		// Exactly one file appears, a JPEG, and its path is handed to the media scanner.
		assertTrue(waitFor(() -> folder.list() != null && folder.list().length == 1));
		assertTrue(folder.listFiles()[0].getName().endsWith(".jpg"));
		assertTrue(waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(folder.listFiles()[0].getPath())));

		live.findViewById(R.id.button_album).performClick();
		Activity album = next(live);
		GridView grid = (GridView) album.findViewById(R.id.galleryGrid);
		// The album lists that one snapshot; tapping it shows the full image.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, album.findViewById(R.id.galleryFullImage).getVisibility());
	}

	@Test
	public void emptyAlbumSaysSo() throws Exception {
		Activity live = openLiveView();
		live.findViewById(R.id.button_album).performClick();
		Activity album = next(live);
		// With nothing saved, the album shows its empty text.
		assertEquals(View.VISIBLE, album.findViewById(R.id.galleryEmptyText).getVisibility());
	}

	@Test
	public void settingsButtonOpensEditDevice() throws Exception {
		Activity live = openLiveView();
		live.findViewById(R.id.button_SET).performClick();
		assertTrue(next(live) instanceof EditDeviceActivity);
	}

	@Test
	public void eventListShowsTheRecordingsAndOneOfThemPlays() throws Exception {
		// UTC fixes the times the event list formats, so the first row's text is the same on every
		// machine.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
		Activity live = openLiveView();
		live.findViewById(R.id.button_event).performClick();
		Activity events = next(live);
		ListView rows = (ListView) events.findViewById(R.id.eventList);
		// The gateway's three recordings fill the list; the second row opens playback, which must
		// draw a frame.
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3));
		assertEquals("2026/12/01 09:15:05   Alarm", rows.getAdapter().getItem(0));
		rows.performItemClick(null, 1, 1);
		Activity playback = next(events);
		MarsMonitor monitor = (MarsMonitor) playback.findViewById(R.id.playbackMonitor);
		assertTrue(waitFor(() -> monitor.getLastFrame() != null));
		playback.onBackPressed();
		assertTrue(playback.isFinishing());
	}

	@Test
	public void playbackOfATimeWithoutRecordingSaysSo() throws Exception {
		// The tile at position 2 opens a sensor page whose log holds one entry without a
		// recording.
		Activity rows = openLog(openTile(startSecurityCenter(), 2));
		ListView list = (ListView) rows.findViewById(R.id.logList);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
		list.performItemClick(null, 0, 0);
		Activity playback = next(rows);
		// Playback of that entry shows a message instead of video.
		assertTrue(waitFor(() -> playback.getString(R.string.no_recording).equals(text(playback, R.id.playbackMessageText))));
	}
}
