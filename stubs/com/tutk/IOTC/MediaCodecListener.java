/* Stand-in for the ThroughTek IOTC SDK's hardware-decoder callbacks. */
package com.tutk.IOTC;

public interface MediaCodecListener {
	void Unavailable();

	void monitorIsReady();

	void zoomSurface(float scale);
}
