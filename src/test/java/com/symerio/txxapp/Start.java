package com.symerio.txxapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.webkit.WebView;

import com.symerio.txxappA.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The start, not a test: runs stubs/server/ShopServer.java on this machine, launches MainActivity
 * as Android would, starts the MessageService it asks for, waits for its first polls and prints the
 * page the WebView loaded and each notification posted. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ShopServer.java").start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			System.out.println("Page: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
			Robolectric.buildService(MessageService.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
			ShadowNotificationManager notifications = shadowOf(
					(NotificationManager) activity.getSystemService(NotificationManager.class));
			TestHost.await(() -> notifications.size() > 0);
			for (Notification notification : notifications.getAllNotifications()) {
				System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " | "
						+ notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		} finally {
			server.destroy();
			server.waitFor();
		}
	}
}
