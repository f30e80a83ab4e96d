/*
 * Two static helpers: one reports whether the device's active network is connected, the other
 * returns the text of the first message element in an XML stream.
 */
package com.symerio.txxapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class Util {
	/**
	 * True when the active network is connected.
	 */
	public static boolean networkStatusOK(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check makes an
		// offline device report false instead of throwing.
		return info != null && info.isConnected();
	}

	/**
	 * The text of the message element, or "" when there is none.
	 */
	public static String parseXml(InputStream inStream) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		// The first START_TAG named message wins, so later message elements are never read. For
		// example, <a><message>hi</message></a> gives "hi".
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
				return parser.nextText();
			}
		}
		return "";
	}
}
