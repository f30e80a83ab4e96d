/*
 * Stand-in for the RongCloud IM SDK (no registry serves it, and its service can't be had).
 * The client's state is kept in memory: the connection, the app's listeners, the cached users
 * and the conversations. receiveMessage and changeStatus play the IM server's side.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RongIMClient {
	/** The token of the open connection; null while not connected. */
	public static String token;
	public static OnReceiveMessageListener receiveMessageListener;
	public static ConnectionStatusListener connectionStatusListener;
	/** Cached users by id. */
	public static final Map<String, UserInfo> users = new HashMap<>();
	/** Titles of the conversations, by target id. */
	public static final Map<String, String> conversations = new LinkedHashMap<>();

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onTokenIncorrect();

		public abstract void onError(ErrorCode errorCode);
	}

	public enum ErrorCode {
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface ConnectionStatusListener {
		void onChanged(ConnectionStatus connectionStatus);

		enum ConnectionStatus {
			DISCONNECTED("Disconnected."), KICKED_OFFLINE_BY_OTHER_CLIENT("Signed in on another client.");

			private final String message;

			ConnectionStatus(String message) {
				this.message = message;
			}

			public String getMessage() {
				return message;
			}
		}
	}

	/** The server hands a message to the app while it is connected, and records its conversation. */
	public static void receiveMessage(Message message) {
		if (token == null || receiveMessageListener == null) {
			return;
		}
		conversations.putIfAbsent(message.getTargetId(), message.getTargetId());
		receiveMessageListener.onReceived(message, 0);
	}

	/** The server drops the connection and tells the app why. */
	public static void changeStatus(ConnectionStatusListener.ConnectionStatus status) {
		token = null;
		if (connectionStatusListener != null) {
			connectionStatusListener.onChanged(status);
		}
	}
}
