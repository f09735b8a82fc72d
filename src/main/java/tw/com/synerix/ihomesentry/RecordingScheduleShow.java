/*
 * onCreate sends 1578 for channel 0. Each 1579 reply rebuilds the list from its entries, so a
 * later reply replaces the rows rather than adding to them.
 */
package tw.com.synerix.ihomesentry;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tutk.IOTC.Packet;

/**
 * The recording schedule the gateway reports, read-only: one row per weekday span.
 */
public class RecordingScheduleShow extends IOTCReplyActivity {
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_schedule);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.scheduleList)).setAdapter(mAdapter);
		if (mDevice != null)
			mDevice.sendIOCtrl(0, 1578, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRecordScheduleReq.parseContent(0));
	}

	/** Reply 1579: channel, count, then per entry the weekday and the start and end minute. */
	@Override
	protected void onIOCtrlReply(int type, byte[] data) {
		if (type != 1579)
			return;
		String[] weekdays = getResources().getStringArray(R.array.weekdays);
		// The count follows the channel int, at offset 4.
		int count = Packet.byteArrayToInt_Little(data, 4);
		mAdapter.clear();
		for (int i = 0; i < count; i++) {
			// Entries are 12 bytes from offset 8: entry 0 at 8, entry 2 at 32.
			int offset = 8 + 12 * i;
			int start = Packet.byteArrayToInt_Little(data, offset + 4);
			int end = Packet.byteArrayToInt_Little(data, offset + 8);
			// Minutes of the day become hours and minutes: a start of 510 with end 1050 shows
			// 08:30 - 17:30.
			mAdapter.add(String.format("%s %02d:%02d - %02d:%02d", weekdays[Packet.byteArrayToInt_Little(data, offset)],
					start / 60, start % 60, end / 60, end % 60));
		}
	}
}
