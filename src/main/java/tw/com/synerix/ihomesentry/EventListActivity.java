/*
 * Sends one list-event request when created and fills two parallel lists from each reply: event
 * times for playback and display strings for the adapter. A tapped row's position indexes both
 * lists. The playback intent reuses this screen's extras with the event's time added as
 * event_time2.
 */
package tw.com.synerix.ihomesentry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera's recorded events for one channel, newest as the gateway lists them; tapping one plays its
 * recording.
 */
public class EventListActivity extends IOTCReplyActivity {
	private static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
	private static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x0319;

	private final List<MarsAVIOCTRLDEFs.STimeDay> mEventTimes = new ArrayList<MarsAVIOCTRLDEFs.STimeDay>();
	private ArrayAdapter<String> mAdapter;
	private TextView mEmptyText;
	private Bundle mExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list);
		mExtras = getIntent().getExtras();
		// The starting intent must carry extras; the same bundle is copied into each playback
		// intent.
		setTitle(mExtras.getString("dev_nickname"));
		mEmptyText = (TextView) findViewById(R.id.eventEmptyText);
		ListView list = (ListView) findViewById(R.id.eventList);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle extras = new Bundle(mExtras);
				extras.putByteArray("event_time2", mEventTimes.get(position).toByteArray());
				Intent intent = new Intent(EventListActivity.this, PlaybackActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		// every event recorded up to now
		if (mDevice != null)
			mDevice.sendIOCtrl(0, IOTYPE_USER_IPCAM_LISTEVENT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseContent(
					mExtras.getInt("camera_channel"), 0, System.currentTimeMillis(), (byte) 0, (byte) 0));
	}

	/** Reply 0x0319: channel, total, index, end flag, count, then 12 bytes an event: time, type, status. */
	@Override
	protected void onIOCtrlReply(int type, byte[] data) {
		if (type != IOTYPE_USER_IPCAM_LISTEVENT_RESP)
			return;
		String[] eventTypes = getResources().getStringArray(R.array.event_types);
		// The count is one signed byte at offset 10, and events start at offset 12. Example: the
		// third event (i = 2) has its time in bytes 36 to 43 and its type at 44.
		int count = data[10];
		for (int i = 0; i < count; i++) {
			int offset = 12 + 12 * i;
			MarsAVIOCTRLDEFs.STimeDay time = new MarsAVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(data, offset, offset + 8));
			int event = data[offset + 8];
			// Both lists grow together and are never cleared, so a further reply appends its
			// events after the earlier ones and positions stay aligned.
			mEventTimes.add(time);
			// An event type outside the string array falls back to the first label.
			mAdapter.add(time.getLocalTime() + "   " + eventTypes[(event >= 0 && event < eventTypes.length) ? event : 0]);
		}
		mEmptyText.setVisibility(mEventTimes.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
