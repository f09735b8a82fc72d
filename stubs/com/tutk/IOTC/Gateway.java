/* Stand-in for the home-security gateway device behind the IOTC SDK (the device itself is not rebuilt). It starts
   from a plain settings file, gateway.properties beside this file, or the file that the system property
   "gateway.settings" names, keeps what the app changes for as long as the process runs, and answers the app's
   IO-control requests from that state. Records are kept as the bytes the app sends: sensors 48 bytes, rooms 200,
   scene heads 68, logs 28; every int is little-endian. */
package com.tutk.IOTC;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

public class Gateway {
	static final int SENSOR_SIZE = 48;
	static final int ROOM_SIZE = 200;
	static final int SCENE_SIZE = 68;
	static final int LOG_SIZE = 28;
	static final int LOG_PAGE = 20;
	private static final int TYPE_SIREN = 7;
	private static final int TYPE_TEMPERATURE = 8;

	private static Gateway sGateway;

	private final String mUID;
	private String mPassword;
	private final long mServiceType;
	private final int mStreamCount;
	private final int mIPCamSupport;
	private final int mConnectMillis;
	private final int mStreamStartMillis;
	private final List<byte[]> mSensors = new ArrayList<byte[]>();
	private final List<byte[]> mRooms = new ArrayList<byte[]>();
	private final List<byte[]> mScenes = new ArrayList<byte[]>();
	private final Map<Integer, List<byte[]>> mSceneSensors = new TreeMap<Integer, List<byte[]>>();
	private final List<byte[]> mLogs = new ArrayList<byte[]>();
	private final List<byte[]> mWaitingSensors = new ArrayList<byte[]>();
	private final List<int[]> mSchedule = new ArrayList<int[]>();
	/** The camera's recorded events: 8-byte time, event type, status, 2 reserved. */
	private final List<byte[]> mEvents = new ArrayList<byte[]>();
	private int mSessions;
	private int mCurrentScene;
	private int mVideoMode;
	private int mRecordMode;

	/** The gateway with this UID, loaded from the settings on first use; null for any other UID. */
	public static synchronized Gateway find(String uid) {
		if (sGateway == null)
			sGateway = new Gateway(loadSettings());
		return sGateway.mUID.equals(uid) ? sGateway : null;
	}

	/** Drops the state, so the next connection starts again from the settings file. */
	public static synchronized void reset() {
		sGateway = null;
	}

	private static Properties loadSettings() {
		Properties settings = new Properties();
		String path = System.getProperty("gateway.settings");
		try (InputStream in = (path != null) ? new FileInputStream(path) : Gateway.class.getResourceAsStream("gateway.properties")) {
			settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("gateway settings cannot be read: " + path, e);
		}
		return settings;
	}

	private Gateway(Properties settings) {
		mUID = settings.getProperty("uid").trim();
		mPassword = settings.getProperty("password").trim();
		mServiceType = Long.decode(settings.getProperty("serviceType", "0").trim());
		mStreamCount = Integer.parseInt(settings.getProperty("streams", "1").trim());
		mIPCamSupport = Integer.parseInt(settings.getProperty("ipcam", "1").trim());
		mConnectMillis = Integer.parseInt(settings.getProperty("connectMillis", "0").trim());
		mStreamStartMillis = Integer.parseInt(settings.getProperty("streamStartMillis", "0").trim());
		mCurrentScene = Integer.parseInt(settings.getProperty("currentScene", "0").trim());
		mRecordMode = Integer.parseInt(settings.getProperty("recordMode", "0").trim());
		for (String[] f : numbered(settings, "schedule.").values())
			mSchedule.add(new int[] { Integer.parseInt(f[0]), minutes(f[1]), minutes(f[2]) });
		for (Map.Entry<Integer, String[]> e : numbered(settings, "sensor.").entrySet())
			mSensors.add(sensorRecord(e.getKey(), e.getValue()));
		for (String[] fields : numbered(settings, "pair.").values())
			mWaitingSensors.add(sensorRecord(0, fields));
		for (Map.Entry<Integer, String[]> e : numbered(settings, "room.").entrySet()) {
			byte[] room = new byte[ROOM_SIZE];
			putInt(room, 0, e.getKey());
			putName(room, 4, 64, e.getValue()[0]);
			String[] ids = ids(e.getValue());
			putInt(room, 68, ids.length);
			for (int i = 0; i < ids.length; i++)
				putInt(room, 72 + 4 * i, Integer.parseInt(ids[i]));
			mRooms.add(room);
		}
		for (Map.Entry<Integer, String[]> e : numbered(settings, "scene.").entrySet()) {
			byte[] scene = new byte[SCENE_SIZE];
			putInt(scene, 0, e.getKey());
			putName(scene, 4, 64, e.getValue()[0]);
			mScenes.add(scene);
			List<byte[]> members = new ArrayList<byte[]>();
			for (String id : ids(e.getValue()))
				members.add(find(mSensors, Integer.parseInt(id)).clone());
			mSceneSensors.put(e.getKey(), members);
		}
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (String[] fields : numbered(settings, "event.").values()) {
			byte[] event = new byte[12];
			putTime(event, 0, utcTime(utc, fields[0]));
			event[8] = (byte) Integer.parseInt(fields[1]);
			mEvents.add(event);
		}
		List<String[]> logs = new ArrayList<String[]>(numbered(settings, "log.").values());
		logs.sort((a, b) -> a[1].compareTo(b[1]));
		for (String[] fields : logs) {
			byte[] log = new byte[4 + LOG_SIZE];
			int sensorId = Integer.parseInt(fields[0]);
			putInt(log, 0, sensorId);
			putTime(log, 4, utcTime(utc, fields[1]));
			putInt(log, 12, Integer.decode(fields[2]));
			System.arraycopy(find(mSensors, sensorId), 4, log, 16, 16);
			mLogs.add(log);
		}
	}

	private static Calendar utcTime(SimpleDateFormat utc, String time) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		try {
			cal.setTime(utc.parse(time));
		} catch (Exception e) {
			throw new IllegalStateException("bad time: " + time, e);
		}
		return cal;
	}

	/** Minutes of the day of a time written HH:MM. */
	private static int minutes(String time) {
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/** The entries prefix.N of the settings in the order of N, each split at its commas. */
	private static Map<Integer, String[]> numbered(Properties settings, String prefix) {
		Map<Integer, String[]> result = new TreeMap<Integer, String[]>();
		for (String key : settings.stringPropertyNames()) {
			if (!key.startsWith(prefix))
				continue;
			String[] fields = settings.getProperty(key).split(",");
			for (int i = 0; i < fields.length; i++)
				fields[i] = fields[i].trim();
			result.put(Integer.parseInt(key.substring(prefix.length())), fields);
		}
		return result;
	}

	private static String[] ids(String[] fields) {
		return (fields.length < 2 || fields[1].isEmpty()) ? new String[0] : fields[1].split("\\s+");
	}

	/** name, type, status, push, battery, siren, health, scene affect, then the type's values from byte 28 on. */
	private static byte[] sensorRecord(int id, String[] f) {
		byte[] record = new byte[SENSOR_SIZE];
		putInt(record, 0, id);
		putName(record, 4, 16, f[0]);
		for (int i = 1; i <= 7 && i < f.length; i++)
			record[19 + i] = (byte) Integer.parseInt(f[i]);
		int type = record[20];
		for (int i = 8; i < f.length && i < 13; i++) {
			int pos = 28 + 4 * (i - 8);
			if (pos == 44)
				record[pos] = (byte) Integer.parseInt(f[i]);
			else if (type == TYPE_TEMPERATURE && pos < 40)
				putTemperature(record, pos, Float.parseFloat(f[i]));
			else
				putInt(record, pos, Integer.decode(f[i]));
		}
		return record;
	}

	/** byte 0 the tenths, byte 1 the whole degrees; bit 7 of both set for a negative temperature. */
	private static void putTemperature(byte[] b, int pos, float degrees) {
		float abs = Math.abs(degrees);
		int whole = (int) abs;
		b[pos] = (byte) Math.round((abs - whole) * 10);
		b[pos + 1] = (byte) whole;
		if (degrees < 0) {
			b[pos] |= 0x80;
			b[pos + 1] |= 0x80;
		}
	}

	private static void putTime(byte[] b, int pos, Calendar cal) {
		int year = cal.get(Calendar.YEAR);
		b[pos] = (byte) year;
		b[pos + 1] = (byte) (year >> 8);
		b[pos + 2] = (byte) (cal.get(Calendar.MONTH) + 1);
		b[pos + 3] = (byte) cal.get(Calendar.DAY_OF_MONTH);
		b[pos + 4] = (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1);
		b[pos + 5] = (byte) cal.get(Calendar.HOUR_OF_DAY);
		b[pos + 6] = (byte) cal.get(Calendar.MINUTE);
		b[pos + 7] = (byte) cal.get(Calendar.SECOND);
	}

	private static void putInt(byte[] b, int pos, int value) {
		System.arraycopy(Packet.intToByteArray_Little(value), 0, b, pos, 4);
	}

	private static void putName(byte[] b, int pos, int size, String name) {
		byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, b, pos, Math.min(bytes.length, size - 1));
	}

	/** Orders two 8-byte times: year, month, day, then hour, minute, second. */
	private static int compareTime(byte[] a, int posA, byte[] b, int posB) {
		int c = Integer.compare((a[posA] & 0xFF) | ((a[posA + 1] & 0xFF) << 8), (b[posB] & 0xFF) | ((b[posB + 1] & 0xFF) << 8));
		for (int i = 2; i < 8 && c == 0; i++)
			if (i != 4)
				c = Integer.compare(a[posA + i] & 0xFF, b[posB + i] & 0xFF);
		return c;
	}

	/** The text of a zero-ended field. */
	private static String cString(byte[] b, int pos, int size) {
		int end = pos;
		while (end < pos + size && end < b.length && b[end] != 0)
			end++;
		return new String(b, pos, end - pos, StandardCharsets.UTF_8);
	}

	private static int getInt(byte[] b, int pos) {
		return Packet.byteArrayToInt_Little(b, pos);
	}

	private static byte[] slice(byte[] b, int pos, int size) {
		byte[] result = new byte[size];
		System.arraycopy(b, pos, result, 0, Math.min(size, Math.max(0, b.length - pos)));
		return result;
	}

	/** The record whose first int is id, or null. */
	private static byte[] find(List<byte[]> records, int id) {
		for (byte[] record : records)
			if (getInt(record, 0) == id)
				return record;
		return null;
	}

	private static int nextId(List<byte[]> records) {
		int max = 0;
		for (byte[] record : records)
			max = Math.max(max, getInt(record, 0));
		return max + 1;
	}

	/** Replaces the record with the same id; false when there is none. */
	private static boolean replace(List<byte[]> records, byte[] record) {
		byte[] old = find(records, getInt(record, 0));
		if (old == null)
			return false;
		records.set(records.indexOf(old), record);
		return true;
	}

	private static byte[] concat(int[] ints, List<byte[]> records) {
		int size = ints.length * 4;
		for (byte[] record : records)
			size += record.length;
		byte[] result = new byte[size];
		for (int i = 0; i < ints.length; i++)
			putInt(result, 4 * i, ints[i]);
		int pos = ints.length * 4;
		for (byte[] record : records) {
			System.arraycopy(record, 0, result, pos, record.length);
			pos += record.length;
		}
		return result;
	}

	private static byte[] result(boolean ok) {
		return Packet.intToByteArray_Little(ok ? 0 : -1);
	}

	private static byte[] resultAndRecord(boolean ok, byte[] record) {
		List<byte[]> records = new ArrayList<byte[]>();
		records.add(record);
		return concat(new int[] { ok ? 0 : -1 }, records);
	}

	private static byte[] list(int head, List<byte[]> records) {
		return concat(new int[] { head, records.size(), 0, records.size() }, records);
	}

	public synchronized boolean checkPassword(String password) {
		return mPassword.equals(password);
	}

	/** Counts the sessions connected to the gateway, its online viewers. */
	synchronized void openSession() {
		mSessions++;
	}

	synchronized void closeSession() {
		mSessions--;
	}

	synchronized int getSessionCount() {
		return mSessions;
	}

	/** How long a connection takes to come up, as over a network. */
	int getConnectMillis() {
		return mConnectMillis;
	}

	int getStreamStartMillis() {
		return mStreamStartMillis;
	}

	long getServiceType() {
		return mServiceType;
	}

	/** The reply to one request, or null for a request that gets none. */
	synchronized byte[] handle(int type, byte[] data) {
		switch (type) {
		case 808: {
			byte[] reply = new byte[4 + 4 * mStreamCount];
			putInt(reply, 0, mStreamCount);
			for (int i = 0; i < mStreamCount; i++) {
				reply[4 + 4 * i] = (byte) i;
				reply[5 + 4 * i] = (byte) i;
			}
			return reply;
		}
		case 1536:
			return list(0, mSensors);
		case 1538: {
			if (mWaitingSensors.isEmpty())
				return resultAndRecord(false, new byte[SENSOR_SIZE]);
			byte[] sensor = mWaitingSensors.remove(0);
			putInt(sensor, 0, nextId(mSensors));
			mSensors.add(sensor);
			return resultAndRecord(true, sensor.clone());
		}
		case 1540:
			return result(replace(mSensors, slice(data, 4, SENSOR_SIZE)));
		case 1542: {
			int id = getInt(data, 4);
			boolean found = mSensors.remove(find(mSensors, id));
			for (byte[] room : mRooms)
				removeFromRoom(room, id);
			for (List<byte[]> members : mSceneSensors.values())
				members.remove(find(members, id));
			return result(found);
		}
		case 1548:
			return list(0, mRooms);
		case 1550: {
			byte[] room = slice(data, 4, ROOM_SIZE);
			putInt(room, 0, nextId(mRooms));
			mRooms.add(room);
			return resultAndRecord(true, room.clone());
		}
		case 1552:
			return result(replace(mRooms, slice(data, 4, ROOM_SIZE)));
		case 1554:
			return result(mRooms.remove(find(mRooms, getInt(data, 4))));
		case 1556:
			return concat(new int[] { 0, mIPCamSupport }, new ArrayList<byte[]>());
		case 1558: {
			byte[] sensor = find(mSensors, getInt(data, 4));
			return resultAndRecord(sensor != null, sensor == null ? new byte[SENSOR_SIZE] : sensor.clone());
		}
		case 1560:
			return list(mCurrentScene, mScenes);
		case 1562: {
			byte[] scene = slice(data, 4, SCENE_SIZE);
			int id = nextId(mScenes);
			putInt(scene, 0, id);
			mScenes.add(scene);
			mSceneSensors.put(id, new ArrayList<byte[]>());
			return resultAndRecord(true, scene.clone());
		}
		case 1564: {
			int sceneId = getInt(data, 4);
			List<byte[]> members = mSceneSensors.get(sceneId);
			if (members == null)
				members = new ArrayList<byte[]>();
			return concat(new int[] { 0, sceneId, members.size(), members.size() }, members);
		}
		case 1566:
			return result(replace(mScenes, slice(data, 4, SCENE_SIZE)));
		case 1568: {
			List<byte[]> members = mSceneSensors.get(getInt(data, 4));
			if (members == null)
				return result(false);
			int start = getInt(data, 12);
			int count = getInt(data, 16);
			int recSize = (count == 0) ? SENSOR_SIZE : (data.length - 20) / count;
			if (start == 0)
				members.clear();
			for (int i = 0; i < count; i++)
				members.add(slice(data, 20 + i * recSize, SENSOR_SIZE));
			return result(true);
		}
		case 1570: {
			byte[] scene = find(mScenes, getInt(data, 4));
			if (scene == null)
				return result(false);
			int position = mScenes.indexOf(scene) + 1;
			mScenes.remove(scene);
			mSceneSensors.remove(getInt(scene, 0));
			if (mCurrentScene == position)
				mCurrentScene = 0;
			else if (mCurrentScene > position)
				mCurrentScene--;
			return result(true);
		}
		case 1572:
			return logPage(getInt(data, 4), getInt(data, 8));
		case 1574: {
			byte[] scene = find(mScenes, getInt(data, 4));
			if (scene != null)
				mCurrentScene = mScenes.indexOf(scene) + 1;
			return result(scene != null);
		}
		case 1576:
			for (byte[] sensor : mSensors)
				if (sensor[20] == TYPE_SIREN)
					putInt(sensor, 28, 1);
			return result(true);
		case 1578: {
			byte[] reply = new byte[8 + 12 * mSchedule.size()];
			putInt(reply, 4, mSchedule.size());
			for (int i = 0; i < mSchedule.size(); i++)
				for (int j = 0; j < 3; j++)
					putInt(reply, 8 + 12 * i + 4 * j, mSchedule.get(i)[j]);
			return reply;
		}
		case 0x0332: {
			boolean ok = mPassword.equals(cString(data, 0, 32));
			if (ok)
				mPassword = cString(data, 32, 32);
			return result(ok);
		}
		case 0x0318: {
			// events between the request's start and end times, compared without the weekday
			List<byte[]> found = new ArrayList<byte[]>();
			for (byte[] event : mEvents)
				if (compareTime(event, 0, data, 4) >= 0 && compareTime(event, 0, data, 12) <= 0)
					found.add(event);
			byte[] head = new byte[12];
			putInt(head, 0, getInt(data, 0));
			putInt(head, 4, found.size());
			head[9] = 1;
			head[10] = (byte) found.size();
			found.add(0, head);
			return concat(new int[0], found);
		}
		case 0x031A: {
			// start: the playback channel, next after the live streams, when a recording has that
			// time, else -1; any other command is taken
			int command = getInt(data, 4);
			int channel = -1;
			for (byte[] event : mEvents)
				if (compareTime(event, 0, data, 12) == 0)
					channel = mStreamCount;
			return concat(new int[] { command, command == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START ? channel : 0 },
					new ArrayList<byte[]>());
		}
		case 0x0310:
			mRecordMode = getInt(data, 4);
			return result(true);
		case 0x0312:
			return concat(new int[] { getInt(data, 0), mRecordMode }, new ArrayList<byte[]>());
		case 880:
			mVideoMode = data[4];
			return result(true);
		case 800:
		case 810:
		case 816:
		case 864:
		case 928:
			return result(true);
		default:
			return null;
		}
	}

	private static void removeFromRoom(byte[] room, int sensorId) {
		int count = getInt(room, 68);
		List<Integer> kept = new ArrayList<Integer>();
		for (int i = 0; i < count && i < 32; i++)
			if (getInt(room, 72 + 4 * i) != sensorId)
				kept.add(getInt(room, 72 + 4 * i));
		putInt(room, 68, kept.size());
		for (int i = 0; i < 32; i++)
			putInt(room, 72 + 4 * i, i < kept.size() ? kept.get(i) : 0);
	}

	/** One page of a sensor's log, newest first: LOG_PAGE entries from start. */
	private byte[] logPage(int sensorId, int start) {
		List<byte[]> entries = new ArrayList<byte[]>();
		for (int i = mLogs.size() - 1; i >= 0; i--)
			if (getInt(mLogs.get(i), 0) == sensorId)
				entries.add(slice(mLogs.get(i), 4, LOG_SIZE));
		int from = Math.min(Math.max(start, 0), entries.size());
		List<byte[]> page = entries.subList(from, Math.min(from + LOG_PAGE, entries.size()));
		return concat(new int[] { 0, sensorId, entries.size(), from, page.size() }, page);
	}

	/** The sensor record with this id as the gateway holds it now, or null. */
	public synchronized byte[] getSensor(int id) {
		byte[] sensor = find(mSensors, id);
		return sensor == null ? null : sensor.clone();
	}

	/** The names of the records, in the gateway's order. */
	private static List<String> names(List<byte[]> records) {
		List<String> names = new ArrayList<String>();
		for (byte[] record : records)
			names.add(cString(record, 4, 64));
		return names;
	}

	public synchronized List<String> getSceneNames() {
		return names(mScenes);
	}

	/** Copies of the sensor records a scene holds, or null for no such scene. */
	public synchronized List<byte[]> getSceneSensors(int sceneId) {
		List<byte[]> members = mSceneSensors.get(sceneId);
		if (members == null)
			return null;
		List<byte[]> copies = new ArrayList<byte[]>();
		for (byte[] member : members)
			copies.add(member.clone());
		return copies;
	}

	public synchronized List<String> getRoomNames() {
		return names(mRooms);
	}

	public synchronized int getCurrentScene() {
		return mCurrentScene;
	}

	public synchronized int getRecordMode() {
		return mRecordMode;
	}

	public synchronized int getVideoMode() {
		return mVideoMode;
	}
}
