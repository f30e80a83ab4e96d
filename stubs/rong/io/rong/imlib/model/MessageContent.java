/*
 * Stand-in for the RongCloud IM SDK's message content (no registry serves the SDK).
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
