/* Stand-in for the ThroughTek IOTC SDK's session information record. */
package com.tutk.IOTC;

public class St_SInfo {
	public byte Mode;
	public byte CorD;
	public int SID;
}
