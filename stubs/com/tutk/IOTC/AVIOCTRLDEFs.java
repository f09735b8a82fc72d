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
}
