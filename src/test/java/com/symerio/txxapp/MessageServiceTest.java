/*
 * Robolectric tests of MessageService. The service polls message.xml on the shared test server
 * from its own thread. For a new message it posts notification 1000, vibrates and stores the text.
 * start registers the reply and starts the service, and twoPolls waits on the server's request
 * counter. field reads the service's private state by reflection. After each test the service is
 * destroyed and its thread joined, so no poll carries over into the next test.
 */
package com.symerio.txxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerio.txxappA.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest extends TestHost {
	private static final String MESSAGE_XML = "/app/message/message.xml";
	private ServiceController<MessageService> controller;
	private MessageService service;
	private ShadowNotificationManager notifications;

	/** Android's part: the service started as MainActivity asks; returns its first notification. */
	private Notification start(String message) throws InterruptedException {
		// The reply is registered before the service starts, so its first poll already finds the
		// message.
		TestHost.replies.put(MESSAGE_XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message>" + message + "</message>");
		controller = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
		service = controller.get();
		notifications = shadowOf((NotificationManager) service.getSystemService(NotificationManager.class));
		// Polling runs off the main thread. await idles the main looper until a notification shows
		// up.
		TestHost.await(() -> notifications.size() > 0);
		return notifications.getNotification(1000);
	}

	/** Waits for two more polls, so that the first of them has been handled. */
	private static void twoPolls() throws InterruptedException {
		int served = TestHost.requests.get();
		// requests only counts after a reply is written, so one more request could still be
		// mid-handling. A second request means the service has finished the first and polled
		// again.
		TestHost.await(() -> TestHost.requests.get() > served + 1);
	}

	private Object field(String name) throws Exception {
		Field field = MessageService.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(service);
	}

	/** Stopping the service ends its polling, and the app (here the test's JVM) goes on. */
	@After
	public void stopTheService() throws Exception {
		controller.destroy();
		((Thread) field("messageThread")).join();
		// The pause and the idle let work already posted by the last poll run before the next test
		// starts.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notifiesANewServerMessage() throws InterruptedException {
		Notification notification = start("双十二全场五折");
		assertEquals("新消息", notification.extras.getString(Notification.EXTRA_TITLE));
		// The text keeps the first three characters of the message and adds a fixed suffix, so
		// "双十二全场五折" becomes "双十二...点击查看详细信息".
		assertEquals("双十二...点击查看详细信息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1000, shadowOf((Vibrator) service.getSystemService(Vibrator.class)).getMilliseconds());
		Cursor saved = new DatabaseHelper(service).getReadableDatabase().rawQuery("select message from messagetable", null);
		assertTrue(saved.moveToNext());
		assertEquals("双十二全场五折", saved.getString(0));
	}

	@Test
	public void showsAMessageOnceAndIgnoresAnEmptyOne() throws Exception {
		start("双十二全场五折");
		twoPolls();
		// After handling a poll, the service has closed its cursor.
		assertTrue(((Cursor) field("cursor")).isClosed());
		// First an unchanged message and then an empty one are polled; neither adds to the single
		// notification.
		TestHost.replies.put(MESSAGE_XML, "<message></message>");
		twoPolls();
		assertEquals(1, notifications.size());
	}

	@Test
	public void notificationShowsTheWholeMessage() throws InterruptedException {
		PendingIntent first = start("双十二全场五折").contentIntent;
		TestHost.replies.put(MESSAGE_XML, "<message>新品上架</message>");
		TestHost.await(() -> notifications.size() > 1);
		// A later message does not cancel the first notification's PendingIntent, which still
		// opens MessageActivity with the first text.
		assertFalse(shadowOf(first).isCanceled());
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, shadowOf(first).getSavedIntent())
				.setup().get();
		TextView message = activity.findViewById(R.id.message);
		assertEquals("双十二全场五折", message.getText().toString());
		((ViewGroup) message.getParent()).getChildAt(1).performClick();
		assertTrue(activity.isFinishing());
	}
}
