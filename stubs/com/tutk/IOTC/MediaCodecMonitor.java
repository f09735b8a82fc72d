/* Stand-in for the ThroughTek IOTC SDK's hardware-decoding monitor. The stand-in device sends bitmaps, which
   MarsMonitor draws, so no monitor of this class is ever made and it reports no video size. */
package com.tutk.IOTC;

public class MediaCodecMonitor {
	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}
}
