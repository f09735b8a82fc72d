/* Stand-in for the ThroughTek IOTC SDK's snapshot callback. */
package com.tutk.IOTC;

public interface CameraListener {
	void OnSnapshotComplete();
}
