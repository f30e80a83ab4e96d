/*
 * Stand-in for the RongCloud IM SDK's conversation model (no registry serves the SDK).
 */
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE
	}
}
