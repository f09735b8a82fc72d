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
}
