/*
 * Drives a real Device against the test Gateway, which is reset before each test. Replies are
 * collected by GatewayReplies. Each test connects and reads the connection codes first. It then
 * sends requests and waits for the reply of type one higher. The sensor and room records in those
 * replies are parsed as the app parses them. The tests check the list layouts, an edit round trip
 * of a temperature sensor, and the codes for a wrong password and an unknown UID.
 */
package com.tutk.datatype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.Gateway;
import com.tutk.IOTC.Packet;
import com.tutk.datatype.sensor.DoorSensor;
import com.tutk.datatype.sensor.GeneralSensor;
import com.tutk.datatype.sensor.PlugSensor;
import com.tutk.datatype.sensor.RemoteSensor;
import com.tutk.datatype.sensor.SirenSensor;
import com.tutk.datatype.sensor.TemperatureSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceProtocolTest {
	private final GatewayReplies mReplies = new GatewayReplies();

	@Before
	public void setUp() {
		// Gateway state is reset, so an edit made in one test cannot change what another reads.
		Gateway.reset();
	}

	/**
	 * Returns without waiting for the connection; callers read the codes from mReplies themselves.
	 */
	private Device connect(String uid, String password) throws InterruptedException {
		Device device = new Device("gateway", uid, password);
		device.registerIOTCListener(mReplies);
		device.connect(uid);
		device.start(0, "admin", password);
		return device;
	}

	private static MySensor sensorAt(byte[] data, int offset) {
		// The generic MySensor reads the type, which then picks the subclass used to parse the
		// same record.
		byte[] record = Arrays.copyOfRange(data, offset, offset + MySensor.getObjectSize());
		return MyRoom.getSensorObject(new MySensor(record).getSensorType(), record);
	}

	@Test
	public void sensorAndRoomListsParseIntoTheirKinds() throws Exception {
		Device device = connect(GatewayReplies.UID, GatewayReplies.PASSWORD);
		// Both connection reports, after any code 1, must be 2 before requests are sent.
		assertEquals(2, mReplies.nextCode());
		assertEquals(2, mReplies.nextCode());

		byte[] data = mReplies.ask(device, 1536, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRoomLstReq.parseContent(0));
		// In the list reply the count sits at offset 12 and must equal the int at 4. Records start
		// at 16, so sensor 1 starts at 16 + MySensor.getObjectSize().
		int count = Packet.byteArrayToInt_Little(data, 12);
		assertEquals(Packet.byteArrayToInt_Little(data, 4), count);
		Map<Integer, MySensor> sensors = new HashMap<Integer, MySensor>();
		for (int i = 0; i < count; i++) {
			MySensor sensor = sensorAt(data, 16 + i * MySensor.getObjectSize());
			sensors.put(sensor.getId(), sensor);
		}
		// Keyed by id, so duplicate ids would leave fewer than 8 entries.
		assertEquals(8, sensors.size());
		assertTrue(sensors.get(1) instanceof DoorSensor);
		assertEquals("Front door", sensors.get(1).getName());
		assertTrue(sensors.get(2) instanceof RemoteSensor);
		assertTrue(sensors.get(3) instanceof GeneralSensor);
		assertEquals(MySensor.TYPE_PIR, sensors.get(3).getSensorType());
		assertFalse(((SirenSensor) sensors.get(4)).getMute());
		assertEquals(MySensor.NONE_BATTERY, sensors.get(4).getBattery());
		TemperatureSensor thermo = (TemperatureSensor) sensors.get(5);
		assertEquals(23.5f, thermo.getCurrTemperature(), 0.01f);
		assertEquals(-5.5f, thermo.getLowBound(), 0.01f);
		assertEquals(TemperatureSensor.ALARMTYPE_HIGH_TEMPERATURE_ON, thermo.getAlarmType());
		PlugSensor plug = (PlugSensor) sensors.get(6);
		assertTrue(plug.isPowerOn());
		assertEquals(40, plug.getWattage());
		assertTrue(plug.hasGalvanometer());

		// 1548 reuses the channel-only request; the room count is at offset 12 and the first room
		// at 16.
		data = mReplies.ask(device, 1548, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetRoomLstReq.parseContent(0));
		assertEquals(2, Packet.byteArrayToInt_Little(data, 12));
		MyRoom room = new MyRoom(Arrays.copyOfRange(data, 16, 16 + MyRoom.getObjectSize()));
		assertEquals("Living room", room.getName());
		// The room's sensor ids keep their stored order.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), room.getSensorIdList());
	}

	@Test
	public void editedTemperatureSensorReadsBackWithItsNewValues() throws Exception {
		Device device = connect(GatewayReplies.UID, GatewayReplies.PASSWORD);
		mReplies.nextCode();
		mReplies.nextCode();
		byte[] data = mReplies.ask(device, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, 5));
		// The single-sensor reply puts the record after the result int, at offset 4.
		TemperatureSensor thermo = (TemperatureSensor) sensorAt(data, 4);
		thermo.setName("Cellar");
		thermo.setIsPushAlarmOn(false);
		thermo.setHighBound(28.5f);
		thermo.setLowBound(-2f);
		thermo.setAlarmType(TemperatureSensor.ALARMTYPE_BOTH_ON);

		data = mReplies.ask(device, 1540, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSensorReq.parseContent(0, thermo.getByteData()));
		// The edit reply's result is 0 on success.
		assertEquals(0, Packet.byteArrayToInt_Little(data, 0));

		data = mReplies.ask(device, 1558, MarsAVIOCTRLDEFs.SMsgAVIoctrlGetSensorReq.parseContent(0, 5));
		assertEquals(0, Packet.byteArrayToInt_Little(data, 0));
		TemperatureSensor read = (TemperatureSensor) sensorAt(data, 4);
		assertEquals("Cellar", read.getName());
		assertFalse(read.isPushAlarmOn());
		assertEquals(28.5f, read.getHighBound(), 0.01f);
		assertEquals(-2f, read.getLowBound(), 0.01f);
		assertEquals(TemperatureSensor.ALARMTYPE_BOTH_ON, read.getAlarmType());
		// Beyond the getters, every byte of the record must survive the edit and the read.
		assertArrayEquals(thermo.getByteData(), read.getByteData());
	}

	@Test
	public void wrongPasswordAndUnknownUidGiveTheirCodes() throws Exception {
		connect(GatewayReplies.UID, "wrong");
		assertEquals(2, mReplies.nextCode());
		// A wrong password gives 2 and then 5.
		assertEquals(5, mReplies.nextCode());

		connect("SYNXUNKNOWNGATEWAY01", GatewayReplies.PASSWORD);
		// An unknown UID gives 4 as its first code other than 1.
		assertEquals(4, mReplies.nextCode());
	}
}
