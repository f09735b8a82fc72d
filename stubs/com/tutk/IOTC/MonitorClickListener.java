/* Stand-in for the ThroughTek IOTC SDK's monitor click callback. */
package com.tutk.IOTC;

public interface MonitorClickListener {
	void OnClick();
}
