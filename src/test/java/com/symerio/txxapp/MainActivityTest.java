/*
 * Robolectric tests of MainActivity as a browser for the shop: the first load, the progress bar,
 * link handling, the back-key exit dialog, and the WebChromeClient hooks for alerts, geolocation
 * and file picking. Each test builds its own activity through launch. click idles the main looper
 * so that a dialog button's listener has run before the test asserts.
 */
package com.symerio.txxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.symerio.txxappA.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String SHOP = "http://shop.example/app/";
	private MainActivity activity;
	private WebView webView;

	private void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.webView);
	}

	private void pressBack() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** A dialog's button, with the main looper run for its listener. */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browsesTheShop() {
		launch();
		assertEquals(SHOP, shadowOf(webView).getLastLoadedUrl());
		// The shadow WebView records loads but keeps no history, so the test pushes entries itself
		// to give back navigation a page to return to.
		shadowOf(webView).pushEntryToHistory(SHOP);
		// The activity starts MessageService as soon as it loads the shop.
		assertEquals(MessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		View progress = activity.findViewById(R.id.progress_linear);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// Any progress below 100 shows the bar, and 100 hides it.
		chrome.onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		chrome.onProgressChanged(webView, 100);
		assertEquals(View.GONE, progress.getVisibility());

		// Ordinary shop links return true and load in the same WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SHOP + "goods.html"));
		assertEquals(SHOP + "goods.html", shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).pushEntryToHistory(SHOP + "goods.html");
		// With two history entries, back returns to the previous page instead of asking to exit.
		pressBack();
		assertEquals(SHOP, webView.getOriginalUrl());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withoutNetworkOnlyAsksForIt() {
		// With no active network, Util.networkStatusOK is false. The activity then only shows a
		// toast, loads nothing and starts no service, while back still offers the exit dialog.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		launch();
		assertEquals("请打开网络！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		pressBack();
		assertEquals("确定退出示例商城？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void backOnTheFirstPageAsksBeforeLeaving() {
		launch();
		pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出示例商城？", shadowOf(dialog).getTitle());
		// POSITIVE carries the cancel label and keeps the activity running. NEGATIVE carries the
		// confirm label and is the only button that finishes it.
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());

		pressBack();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void telLinkCalls() {
		launch();
		// A tel: URL becomes an ACTION_CALL intent for that number. A shop URL that merely
		// contains "tel", such as hotel.html, still loads in the WebView.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4008001234");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SHOP + "hotel.html");
		assertEquals(SHOP + "hotel.html", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pageAlertShowsADialogThatConfirms() {
		launch();
		boolean[] confirmed = {false};
		// The receiver gets the JsResult when the alert completes, so confirmed records whether
		// the positive button confirmed it.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, SHOP, "库存不足", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("库存不足", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(confirmed[0]);
	}

	@Test
	public void pageGetsTheLocation() {
		launch();
		String[] granted = {null};
		// granted receives the origin only if the client calls back with allow true; it stays null
		// otherwise.
		shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(SHOP,
				(origin, allow, retain) -> granted[0] = allow ? origin : null);
		assertEquals(SHOP, granted[0]);
	}

	@Test
	public void fileChooserHandsThePickBackToThePage() throws Exception {
		launch();
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		// WebChromeClient's public API does not declare this one-argument openFileChooser, so it
		// is looked up on the client's own class.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		Uri[] picked = {null};
		open.invoke(chrome, (ValueCallback<Uri>) uri -> picked[0] = uri);
		// The activity wraps a GET_CONTENT intent for any type in a chooser and starts it for a
		// result.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("*/*", get.getType());
		Uri file = Uri.parse("content://files/1");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, picked[0]);

		// picked still holds the earlier file here. The null assertion below passes only if a
		// cancelled pick with no data calls the callback with null.
		open.invoke(chrome, (ValueCallback<Uri>) uri -> picked[0] = uri);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNull(picked[0]);
	}
}
