/* Stand-in for the ThroughTek IOTC SDK's session calls, answered from the in-process cameras. */
package com.tutk.IOTC;

public class IOTCAPIs {
	public static final int IOTC_ER_NoERROR = 0;
	public static final int IOTC_ER_INVALID_SID = -14;

	/** A new session id, as the SDK hands out before a connection. */
	public static int IOTC_Get_SessionID() {
		return Camera.nextSessionId();
	}

	/** Fills the info of a connected session; an unknown or closed one gives IOTC_ER_INVALID_SID. */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		if (!Camera.isSessionOpen(sid))
			return IOTC_ER_INVALID_SID;
		info.SID = sid;
		// Always reports mode 2, which the SDK uses for LAN connections.
		info.Mode = 2;
		return IOTC_ER_NoERROR;
	}
}
