/*
 * Stand-in for the RongCloud IM SDK's kit (no registry serves it, and its service can't be had):
 * it works on the in-memory client state of io.rong.imlib.RongIMClient.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM instance = new RongIM();

	public static RongIM getInstance() {
		return instance;
	}

	/** An empty token is refused; any other opens the connection. The stand-in knows no user behind a token, so it hands the token back as the user id. */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (token == null || token.isEmpty()) {
			callback.onTokenIncorrect();
			return;
		}
		RongIMClient.token = token;
		callback.onSuccess(token);
	}

	/** Records the conversation and opens the kit's conversation view. */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		RongIMClient.conversations.put(targetId, title);
		Uri uri = Uri.parse("rong://" + context.getPackageName() + "/conversation/" + type.name().toLowerCase())
				.buildUpon().appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public void logout() {
		RongIMClient.token = null;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		RongIMClient.users.put(userInfo.getUserId(), userInfo);
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.receiveMessageListener = listener;
	}

	/** Null while not connected. */
	public RongIMClientWrapper getRongIMClient() {
		return RongIMClient.token == null ? null : new RongIMClientWrapper();
	}
}
