/* Stand-in for the ThroughTek IOTC SDK's IO-control request builders that the app calls. Every int is
   little-endian; a request starts with the channel. */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {
	/** The channel and one value byte, padded to 8 bytes. */
	static byte[] channelAndValue(int channel, byte value) {
		byte[] result = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
		result[4] = value;
		return result;
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[8];
		}
	}

	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return new byte[268];
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			return channelAndValue(channel, quality);
		}
	}

	public static class SMsgAVIoctrlSetEnvironmentReq {
		public static byte[] parseContent(int channel, byte mode) {
			return channelAndValue(channel, mode);
		}
	}

	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			return channelAndValue(channel, mode);
		}
	}

	/** Changes the device's password: the old one, then the new one, 32 bytes each. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPassword, String newPassword) {
			byte[] result = new byte[64];
			byte[] oldBytes = oldPassword.getBytes();
			byte[] newBytes = newPassword.getBytes();
			System.arraycopy(oldBytes, 0, result, 0, Math.min(oldBytes.length, 31));
			System.arraycopy(newBytes, 0, result, 32, Math.min(newBytes.length, 31));
			return result;
		}
	}

	public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

	public static class SMsgAVIoctrlGetRecordReq {
		public static byte[] parseContent(int channel) {
			return channelAndValue(channel, (byte) 0);
		}
	}

	/** Record types: 0 off, 1 full time, 2 on alarm. */
	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			byte[] result = new byte[12];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(recordType), 0, result, 4, 4);
			return result;
		}
	}

	/** A UTC time as the device writes it: uint16 year, month, day, weekday, hour, minute, second. */
	static byte[] timeDay(long utcMillis) {
		java.util.Calendar cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(utcMillis);
		int year = cal.get(java.util.Calendar.YEAR);
		return new byte[] { (byte) year, (byte) (year >> 8), (byte) (cal.get(java.util.Calendar.MONTH) + 1),
				(byte) cal.get(java.util.Calendar.DAY_OF_MONTH), (byte) (cal.get(java.util.Calendar.DAY_OF_WEEK) - 1),
				(byte) cal.get(java.util.Calendar.HOUR_OF_DAY), (byte) cal.get(java.util.Calendar.MINUTE),
				(byte) cal.get(java.util.Calendar.SECOND) };
	}

	/** Lists the recorded events of a channel between two UTC times: channel, start, end, event, status. */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseContent(int channel, long startUTCTime, long endUTCTime, byte event, byte status) {
			byte[] result = new byte[24];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			System.arraycopy(timeDay(startUTCTime), 0, result, 4, 8);
			System.arraycopy(timeDay(endUTCTime), 0, result, 12, 8);
			result[20] = event;
			result[21] = status;
			return result;
		}
	}

	/** Controls the playback of a recording: channel, command, parameter, the recording's time. */
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param, byte[] time) {
			byte[] result = new byte[24];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(command), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(param), 0, result, 8, 4);
			System.arraycopy(time, 0, result, 12, 8);
			return result;
		}
	}
}
