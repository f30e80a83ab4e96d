/*
 * Robolectric tests of MainActivity's IM side. When a shop page finishes loading, the app signs
 * into the IM client from the page's cookies. A chat link fetches the agent's name from the shared
 * test server before it opens a conversation. Messages pushed through RongIMClient become one
 * notification per conversation. The client's state is static, so each test clears it and builds a
 * fresh activity, and agent names come from replies registered once for the class.
 */
package com.symerio.txxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.symerio.txxapp.im.ConversationListActivity;
import com.symerio.txxappA.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ImTest extends TestHost {
	private static final String SHOP = "http://shop.example/app/";
	/**
	 * The values are URL-encoded. The sign-in test expects usertoken decoded to "ab+c=" and
	 * name1031 decoded to the user name, cached under uid1031's value 42.
	 */
	private static final String COOKIES = "usertoken=ab%2Bc%3D; uid1031=42; name1031=%E5%BC%A0%E4%B8%89";
	/**
	 * This is the chat intent URI after Uri.decode, which undoes the query encoding that
	 * startConversation applies to the title.
	 */
	private static final String AGENT_CHAT = "rong://com.symerio.txxappA/conversation/private?targetId=7&title=客服小王";
	private MainActivity activity;
	private WebView webView;
	private WebViewClient client;

	@BeforeClass
	public static void nameTheAgents() {
		// Agent 7's name is URL-encoded, and the app must decode it into AGENT_CHAT's title. Agent
		// 8's empty name drives the nickname-failure path.
		TestHost.replies.put("/app/Index/getname/id/7", "{\"username\":\"%E5%AE%A2%E6%9C%8D%E5%B0%8F%E7%8E%8B\"}");
		TestHost.replies.put("/app/Index/getname/id/8", "{\"username\":\"\"}");
	}

	/** The IM client starts each test signed out, as a fresh app would find it. */
	@Before
	public void launch() {
		// These fields are static and outlive each test. Without this reset, a token left over
		// from an earlier test would count as connected before any sign-in.
		RongIMClient.token = null;
		RongIMClient.receiveMessageListener = null;
		RongIMClient.connectionStatusListener = null;
		RongIMClient.users.clear();
		RongIMClient.conversations.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.webView);
		client = shadowOf(webView).getWebViewClient();
	}

	/** A shop page finishes loading with the given cookies. */
	private void pageFinished(String cookies) {
		// Each cookie is set by its own call. The spaces after each ';' are left in the strings
		// passed to CookieManager.
		for (String cookie : cookies.split(";")) {
			CookieManager.getInstance().setCookie(SHOP, cookie);
		}
		client.onPageFinished(webView, SHOP);
	}

	/** The IM server pushes a message; returns its notification once the sender's name is fetched. */
	private Notification receive(String targetId, MessageContent content) throws InterruptedException {
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) activity.getSystemService(NotificationManager.class));
		int id = Integer.parseInt(targetId);
		// The notification id is the conversation's target id. Waiting for a different object at
		// that id catches a replaced notification, not only the first one.
		Notification before = notifications.getNotification(id);
		RongIMClient.receiveMessage(new Message(targetId, content));
		TestHost.await(() -> notifications.getNotification(id) != before);
		return notifications.getNotification(id);
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void signsInFromTheShopsCookies() {
		pageFinished(COOKIES);
		assertEquals("ab+c=", RongIMClient.token);
		assertEquals("张三", RongIMClient.users.get("42").getName());
		assertEquals("IM连接成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(RongIMClient.receiveMessageListener);
		assertNotNull(RongIMClient.connectionStatusListener);

		// Following the logout link drops the connection at once. Finishing that page must not
		// sign in again, even though the cookies are still set. Only login.html reconnects.
		client.shouldOverrideUrlLoading(webView, SHOP + "logout.html");
		assertNull(RongIM.getInstance().getRongIMClient());
		client.onPageFinished(webView, SHOP + "logout.html");
		assertNull(RongIM.getInstance().getRongIMClient());
		client.shouldOverrideUrlLoading(webView, SHOP + "login.html");
		client.onPageFinished(webView, SHOP + "login.html");
		assertNotNull(RongIM.getInstance().getRongIMClient());
	}

	@Test
	public void noCookieOrAnEmptyTokenGivesNoConnection() {
		// A finish with no cookies, and then one with an empty usertoken, both leave the client
		// unconnected and show no toast at all.
		client.onPageFinished(webView, SHOP);
		pageFinished("usertoken=; uid1031=42");
		assertNull(RongIM.getInstance().getRongIMClient());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chatsWithCustomerService() throws InterruptedException {
		pageFinished(COOKIES);
		// The uerid parameter picks the agent. The app shows a loading dialog while it fetches the
		// agent's name, and then starts the chat.
		client.shouldOverrideUrlLoading(webView, SHOP + "getusertalk.php?uerid=7&name=kf&url=index");
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在加载...", shadowOf(loading).getMessage());
		// The dialog closing marks the end of the name fetch. By then the chat activity must have
		// been started.
		TestHost.await(() -> !loading.isShowing());
		assertEquals(AGENT_CHAT, Uri.decode(shadowOf(activity).getNextStartedActivity().getDataString()));
	}

	@Test
	public void chatNeedsIMAndAKnownAgent() throws InterruptedException {
		client.shouldOverrideUrlLoading(webView, SHOP + "getusertalk.php?uerid=7&name=kf&url=index");
		// Before sign-in the link only gives the not-connected toast. After sign-in, agent 8's
		// empty name gives the nickname-failure toast, and no activity starts.
		TestHost.await(() -> "融云未连接".equals(ShadowToast.getTextOfLatestToast()));
		pageFinished(COOKIES);
		client.shouldOverrideUrlLoading(webView, SHOP + "getusertalk.php?uerid=8&name=kf&url=index");
		TestHost.await(() -> "获取用户昵称失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void notifiesAnIMMessageOncePerConversation() throws InterruptedException {
		boolean[] played = {false};
		// The provider runs only when the app prepares a sound, so played turns true only if a
		// notification sound is loaded. The sound reports a 300 ms duration and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played[0] = true;
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		pageFinished(COOKIES);
		Notification notification = receive("7", new TextMessage("你好"));
		assertTrue(played[0]);
		assertEquals("客服小王", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("你好", text(notification));
		// A second message in conversation 7 replaces its notification rather than adding one,
		// hence the count of 1 below.
		assertEquals("[图片]", text(receive("7", new ImageMessage(Uri.parse("http://shop.example/1.png")))));
		assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(NotificationManager.class))
				.getAllNotifications().size());
	}

	@Test
	public void notificationTextFollowsTheMessageType() throws InterruptedException {
		pageFinished(COOKIES);
		assertEquals("[语音]", text(receive("7", new VoiceMessage(Uri.parse("file:///voice.amr")))));
		assertEquals("[图文消息]", text(receive("7", new RichContentMessage("新品上架"))));
		// An anonymous MessageContent subclass matches none of the known message types, so it gets
		// the fallback text.
		assertEquals("[其他消息]", text(receive("7", new MessageContent() {
		})));
	}

	@Test
	public void notificationOpensTheChat() throws InterruptedException {
		pageFinished(COOKIES);
		// The saved PendingIntent, launched into a new MainActivity, must open the same chat URI
		// that the chat link opens.
		Intent fired = shadowOf(receive("7", new TextMessage("你好")).contentIntent).getSavedIntent();
		ActivityController<MainActivity> chat = Robolectric.buildActivity(MainActivity.class, fired).setup();
		assertEquals(AGENT_CHAT, Uri.decode(shadowOf(chat.get()).getNextStartedActivity().getDataString()));

		// Clearing the started services first proves that restarting the activity starts a service
		// again.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		chat.pause().stop().restart().resume();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void reconnectsWhenDisconnectedButNotWhenKicked() {
		pageFinished(COOKIES);
		// changeStatus clears the token itself. The token being set again after DISCONNECTED shows
		// that the app reconnected; after a kick it stays signed out.
		RongIMClient.changeStatus(ConnectionStatus.DISCONNECTED);
		assertEquals("ab+c=", RongIMClient.token);
		RongIMClient.changeStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
		assertNull(RongIM.getInstance().getRongIMClient());
	}

	@Test
	public void listsTheConversations() {
		// The conversation is put straight into the client's map with no sign-in, because the list
		// reads that map when its view is created.
		RongIMClient.conversations.put("7", "客服小王");
		ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		ListView conversations = list.findViewById(R.id.conversation_list);
		assertEquals("客服小王", conversations.getAdapter().getItem(0));
	}
}
