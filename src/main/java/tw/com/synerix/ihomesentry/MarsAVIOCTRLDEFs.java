package tw.com.synerix.ihomesentry;

import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builders of the gateway's own IO-control requests (1536 and up) and the records they carry. Every
 * int is little-endian; the first int of a request is the channel, always 0.
 */
public class MarsAVIOCTRLDEFs {

	/** Writes the ints one after another, then the records after them. */
	private static byte[] build(int[] ints, byte[] records) {
		// With null records the request is the ints alone: three ints make 12 bytes.
		int len = (records == null) ? 0 : records.length;
		// Two ints and a 20-byte record make 28 bytes, the record starting at byte 8.
		byte[] result = new byte[ints.length * 4 + len];
		for (int i = 0; i < ints.length; i++)
			System.arraycopy(Packet.intToByteArray_Little(ints[i]), 0, result, i * 4, 4);
		if (len > 0)
			System.arraycopy(records, 0, result, ints.length * 4, len);
		return result;
	}

	/** The bytes before the first 0, as a C string is stored in a fixed field. */
	public static byte[] getAvailableBytes(byte[] data) {
		int len = 0;
		// A field with no 0 is returned whole; one starting with 0 gives an empty array.
		while (len < data.length && data[len] != 0)
			len++;
		byte[] result = new byte[len];
		System.arraycopy(data, 0, result, 0, len);
		return result;
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			// Four zero bytes are the channel 0 alone, the same as build with a single 0.
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlStopAlarmReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** Also asks for the sensor list (1536): both take the channel alone. */
	public static class SMsgAVIoctrlGetRoomLstReq {
		public static byte[] parseContent(int channel) {
			return build(new int[] { channel }, null);
		}
	}

	public static class SMsgAVIoctrlGetSceneLstReq {
		public static byte[] parseContent(int channel) {
			return build(new int[] { channel }, null);
		}
	}

	public static class SMsgAVIoctrlGetIPCamSupportReq {
		public static byte[] parseContent(int channel) {
			return build(new int[] { channel }, null);
		}
	}

	/** Asks the gateway to pair the sensor waiting to join (1538). */
	public static class SMsgAVIoctrlSetAddSensorReq {
		public static byte[] parseContent(int channel) {
			return build(new int[] { channel }, null);
		}
	}

	/** Asks for the recording schedule (1578); the reply (1579) is the channel, a count, then per entry the
	 *  weekday (0 Sunday), the start and the end minute of the day. */
	public static class SMsgAVIoctrlGetRecordScheduleReq {
		public static byte[] parseContent(int channel) {
			return build(new int[] { channel }, null);
		}
	}

	public static class SMsgAVIoctrlGetSensorReq {
		public static byte[] parseContent(int channel, int sensorId) {
			return build(new int[] { channel, sensorId }, null);
		}
	}

	public static class SMsgAVIoctrlGetSceneReq {
		public static byte[] parseContent(int channel, int sceneId) {
			return build(new int[] { channel, sceneId }, null);
		}
	}

	public static class SMsgAVIoctrlGetSensorLogReq {
		public static byte[] parseContent(int channel, int sensorId, int start) {
			return build(new int[] { channel, sensorId, start }, null);
		}
	}

	public static class SMsgAVIoctrlSetDelRoomReq {
		public static byte[] parseContent(int channel, int roomId) {
			return build(new int[] { channel, roomId }, null);
		}
	}

	public static class SMsgAVIoctrlSetDelSceneReq {
		public static byte[] parseContent(int channel, int sceneId) {
			return build(new int[] { channel, sceneId }, null);
		}
	}

	public static class SMsgAVIoctrlSetDelSensorReq {
		public static byte[] parseContent(int channel, int sensorId) {
			return build(new int[] { channel, sensorId }, null);
		}
	}

	public static class SMsgAVIoctrlSetAddRoomReq {
		public static byte[] parseContent(int channel, byte[] room) {
			return build(new int[] { channel }, room);
		}
	}

	public static class SMsgAVIoctrlSetEditRoomReq {
		public static byte[] parseContent(int channel, byte[] room) {
			return build(new int[] { channel }, room);
		}
	}

	/** Copies the whole record, so a room sent through it (1550) arrives whole too. */
	public static class SMsgAVIoctrlSetAddSceneHeadReq {
		public static byte[] parseContent(int channel, byte[] record) {
			return build(new int[] { channel }, record);
		}
	}

	public static class SMsgAVIoctrlSetEditSceneHeadReq {
		public static byte[] parseContent(int channel, byte[] scene) {
			return build(new int[] { channel }, scene);
		}
	}

	public static class SMsgAVIoctrlSetEditSensorReq {
		public static byte[] parseContent(int channel, byte[] sensor) {
			return build(new int[] { channel }, sensor);
		}
	}

	/** One batch of a scene's sensors: count records of recSize bytes. */
	public static class SMsgAVIoctrlSetEditSceneReq {
		public static byte[] parseContent(int channel, int sceneId, int total, int start, int count, int recSize, byte[] records) {
			// Longer records are cut and shorter ones padded with zeros, so the request is always
			// 20 + count * recSize bytes: count 3, recSize 40 gives 140.
			byte[] recs = new byte[count * recSize];
			System.arraycopy(records, 0, recs, 0, Math.min(recs.length, records.length));
			return build(new int[] { channel, sceneId, total, start, count }, recs);
		}
	}

	/** A stream the gateway offers: its index and the AV channel it is sent on. */
	public static class SStreamDef {
		public int index;
		public int channel;

		public SStreamDef(byte[] data, int offset) {
			// Both bytes are read unsigned, 0 to 255; the other two bytes of the 4 are not read.
			index = data[offset] & 0xFF;
			channel = data[offset + 1] & 0xFF;
		}

		public static int getTotalSize() {
			return 4;
		}

		@Override
		public String toString() {
			// Shown 1-based: index 0 is "CH1".
			return "CH" + (index + 1);
		}
	}

	/** A UTC time: uint16 year, then month, day, weekday, hour, minute and second, 8 bytes. */
	public static class STimeDay {
		public int year;
		public int month;
		public int day;
		public int wday;
		public int hour;
		public int minute;
		public int second;

		public STimeDay(byte[] data) {
			// Low byte first: bytes 0x34, 0x12 give 0x1234.
			year = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
			month = data[2] & 0xFF;
			day = data[3] & 0xFF;
			wday = data[4] & 0xFF;
			hour = data[5] & 0xFF;
			minute = data[6] & 0xFF;
			second = data[7] & 0xFF;
		}

		public long getTimeInMillis() {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// clear drops the current time getInstance filled in, milliseconds too, so one record
			// always gives the same millis.
			cal.clear();
			// The record's month is 1-based, Calendar's 0-based; wday is not used, Calendar
			// derives the weekday.
			cal.set(year, month - 1, day, hour, minute, second);
			return cal.getTimeInMillis();
		}

		public String getLocalTime() {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// The text depends on the phone's time zone setting; the record itself stays UTC.
			df.setTimeZone(TimeZone.getDefault());
			return df.format(getTimeInMillis());
		}

		public byte[] toByteArray() {
			// The constructor's layout in reverse; a year above 65535 loses its high bits.
			return new byte[] { (byte) year, (byte) (year >> 8), (byte) month, (byte) day,
					(byte) wday, (byte) hour, (byte) minute, (byte) second };
		}
	}
}
