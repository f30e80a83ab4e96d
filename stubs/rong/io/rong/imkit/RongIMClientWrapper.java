/*
 * Stand-in for the RongCloud IM SDK's client wrapper (no registry serves the SDK).
 */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RongIMClientWrapper {
	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		RongIMClient.connectionStatusListener = listener;
	}
}
