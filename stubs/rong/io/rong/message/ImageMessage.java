/*
 * Stand-in for the RongCloud IM SDK's ImageMessage (no registry serves the SDK).
 */
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
	private final Uri remoteUri;

	public ImageMessage(Uri remoteUri) {
		this.remoteUri = remoteUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}
}
