/*
 * Hosts the shop web app in a WebView and links it to RongIM chat. initView starts MessageService,
 * sets up the WebView and loads the start page; after a page load the cookies are read once per
 * login for the chat token, user id and name, and setImConnect connects with them. Chat links in
 * the page start a background name lookup whose result code reaches chatHandler, which opens the
 * conversation. Incoming messages play a sound and run a similar lookup that ends in noticeHandler
 * showing a notification. A tag stored through DataUtil records where a chat was opened from, and
 * onRestart rebuilds the view only for tag 2.
 */
package com.symerio.txxapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.symerio.txxapp.util.DataUtil;
import com.symerio.txxapp.util.DialogShowUtil;
import com.symerio.txxapp.util.NotificationUtil;
import com.symerio.txxapp.util.SyncHttp;
import com.symerio.txxappA.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class MainActivity extends Activity {
	private Context context;
	private String token = "";
	/**
	 * Gate for reading the login cookies: cleared as soon as one page finish reads them, cleared
	 * on logout URLs and set again on login URLs, so each login connects once.
	 */
	private boolean isConTag = true;
	private String myUserId = "";
	private String myUserName = "";
	private DialogShowUtil dialog;
	private String userName = "";
	/**
	 * Set only by a successful connect and never reset here; chatHandler checks it before opening
	 * a chat.
	 */
	private boolean connectTag = false;
	private NotificationUtil notice;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Answers the WebView file chooser started with this request code; a cancelled pick or a
		// missing intent passes null, and the callback is cleared so it is answered only once.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String type = "";
		String targetId = "";
		String userNames = "";
		if (getIntent() != null) {
			type = getIntent().getStringExtra("type");
			targetId = getIntent().getStringExtra("TargetId");
			userNames = getIntent().getStringExtra("userName");
			System.out.println("获取到的用户名为" + userNames);
		}
		setContentView(R.layout.activity_main);
		initView();
		// Type "1" opens the chat for TargetId at once, clears its notification and stores tag 2,
		// so onRestart reloads the page when the user comes back.
		if (type!=null&&type.equals("1")) {
			notice = new NotificationUtil();
			notice.cancel(context, targetId);
			DataUtil.rememberSerTag(context, 2);
			RongIM.getInstance().startConversation(MainActivity.this,
					Conversation.ConversationType.PRIVATE, targetId, userNames);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onRestart() {
		super.onRestart();
		int serTag = DataUtil.getSerTag(context);
		// Tag 2 marks a chat opened from a notification; tag 1, stored before a chat opened from
		// the page, leaves the loaded page as it is.
		if (serTag == 2) {
			initView();
		}
	}
	private  LinearLayout progressLinear;
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// Without a network nothing is set up, not even the message service, and only a toast
		// appears; on a first call wv stays null, which onKeyDown allows for.
		boolean networkTag = Util.networkStatusOK(this);
		if (networkTag) {
			Intent serviceIntent = new Intent(this, MessageService.class);
			startService(serviceIntent);
			wv = findViewById(R.id.webView);
			progressLinear = findViewById(R.id.progress_linear);
			progressLinear.setVisibility(View.VISIBLE);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings ws = wv.getSettings();
			ws.setAllowFileAccess(true);
			ws.setBuiltInZoomControls(true);
			ws.setAppCacheEnabled(true);
			ws.setDatabaseEnabled(true);
			String dir = this.getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath();
			ws.setGeolocationEnabled(true);
			ws.setGeolocationDatabasePath(dir);
			ws.setDomStorageEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);

			wv.setWebChromeClient(new WebChromeClient() {
				public void onGeolocationPermissionsShowPrompt(String origin,
						GeolocationPermissions.Callback callback) {
					// Grants location to every origin that asks, without keeping the choice, since
					// the retain argument is false.
					callback.invoke(origin, true, false);
					super.onGeolocationPermissionsShowPrompt(origin, callback);
				}

				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {

					// Returning true tells the WebView the alert is handled here, and confirm() on
					// OK lets the page script go on; the dialog cannot be cancelled, so OK is the
					// only way out.
					AlertDialog.Builder b = new AlertDialog.Builder(
							MainActivity.this);
					b.setTitle("提示");
					b.setMessage(message);
					b.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
					b.setCancelable(false);
					b.create();
					b.show();
					return true;
				}

				public void onProgressChanged(WebView view, int newProgress) {
					// The progress bar stays visible until the page reports 100.
					if (newProgress == 100) {
						progressLinear.setVisibility(View.GONE);
					} else {
						progressLinear.setVisibility(View.VISIBLE);
					}
				}

				// All three overloads do the same thing: keep the callback in mUploadMessage and
				// open a chooser for any file type, whose result comes back through
				// onActivityResult.
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					MainActivity.this.startActivityForResult(Intent
							.createChooser(i, "File Chooser"),
							FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback uploadMsg,
						String acceptType) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					MainActivity.this.startActivityForResult(Intent
							.createChooser(i, "File Browser"),
							FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg,
						String acceptType, String capture) {
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					MainActivity.this.startActivityForResult(Intent
							.createChooser(i, "File Chooser"),
							MainActivity.FILECHOOSER_RESULTCODE);
				}
			});
			wv.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					System.out.println("拨号的链接为" + url);
					// The logout and login checks only move isConTag and do not stop the URL from
					// being handled below.
					if (url.contains("logout.html")) {
						System.out.println("用户注销");
						isConTag = false;
						RongIM.getInstance().logout();
					}
					if (url.contains("login.html")) {
						System.out.println("登录页面");
						isConTag = true;
					}

					// Example: tel:12345 gives indexOf("tel") + 4 = 4, so phone is 12345 and the
					// call intent dials tel:12345.
					if (url.startsWith("tel:")) {
						String phone = url.substring(url.indexOf("tel") + 4,
								url.length());
						Intent callIntent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phone));
						startActivity(callIntent);
					} else if (url.contains("getusertalk.php")) {
						// For a link like getusertalk.php?uerid=7&name=a&url=b, userid is the text
						// between uerid= and the first &, here 7, and its display name is fetched
						// through getUserData.
						String userid = url.substring(
								url.indexOf("uerid=") + 6,
								url.indexOf("&"));
						  url.substring(
								url.indexOf("name=") + 5,
								url.indexOf("&url"));
						System.out.println("获取到的客服Id为" + userid);
						getUserData(userid);
					} else {
						// Every other URL loads in this same WebView; returning true marks the URL
						// as handled here.
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					CookieManager cookieManager = CookieManager.getInstance();
					String cookieStr = cookieManager.getCookie(url);
					System.out.println("是否进行融云连接" + isConTag);
					// The cookie must carry usertoken, and isConTag is cleared before parsing so
					// later page loads skip this block.
					if (isConTag && cookieStr != null && cookieStr.contains("usertoken")) {
						isConTag = false;
						// 从 Cookie 中取出融云 token、用户 ID 和用户名
						String[] strings = cookieStr.split(";");
						if (strings != null && strings.length > 0) {
							String tok = "";
							String userId = "";
							String userName = "";
							// Each loop keeps the first cookie segment that contains its key, such
							// as " uid1031=5" after the split on semicolons.
							for (int i = 0; i < strings.length; i++) {
								if (strings[i].contains("usertoken")) {
									tok = strings[i];
									break;
								}
							}
							for (int i = 0; i < strings.length; i++) {
								if (strings[i].contains("uid1031")) {
									userId = strings[i];
									break;
								}
							}
							for (int i = 0; i < strings.length; i++) {
								if (strings[i].contains("name1031")) {
									userName = strings[i];
									break;
								}
							}
							// Each value is the text after the last =, with token and name
							// URL-decoded as UTF-8: usertoken=ab%3D gives token ab=, while the
							// user id is taken undecoded.
							try {
								token = URLDecoder.decode(
										tok.substring(tok.lastIndexOf("=") + 1,
												tok.length()), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							myUserId = userId.substring(
									userId.lastIndexOf("=") + 1,
									userId.length());
							try {
								myUserName = URLDecoder.decode(userName
										.substring(
												userName.lastIndexOf("=") + 1,
												userName.length()), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							System.out.println("获取到的userId====="
									+ myUserId + "====" + myUserName);
							// setImConnect reads token, and its success handler reads myUserId and
							// myUserName, so all three must be set before this call.
							setImConnect();
						}
					}
					super.onPageFinished(view, url);
				}
			});
			wv.loadUrl("http://shop.example/app/");
		} else {
			Toast.makeText(this, "请打开网络！", Toast.LENGTH_SHORT).show();
		}
	}
	private static final int FILECHOOSER_RESULTCODE = 1;
	private ValueCallback<Uri> mUploadMessage;
	WebView wv;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and only asks to quit at the first page; the
		// positive button, labelled cancel, just closes the dialog, and the negative one finishes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (wv != null && wv.canGoBack())
				wv.goBack();
			else {
				new AlertDialog.Builder(this).setTitle("确定退出示例商城？")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("取消", null)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								finish();
							}
						}).show();

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Connects with the stored token; on success it sets connectTag, caches this user's id and
	 * name for chat display, and attaches the message and connection listeners.
	 */
	private void setImConnect() {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				connectTag = true;
				Toast.makeText(MainActivity.this, "IM连接成功", Toast.LENGTH_SHORT).show();
				System.out.println("IM连接成功");
				RongIM.getInstance().refreshUserInfoCache(
						new UserInfo(myUserId, myUserName, null));

				RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
				RongIMClientWrapper mRcClient = RongIM.getInstance().getRongIMClient();
				if (mRcClient != null) {
					RongIMClientWrapper
							.setConnectionStatusListener(new MyConnectionStatusListener());
				}

			}

			@Override
			public void onTokenIncorrect() {

			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				System.out.println("IM连接失败错误码" + errorCode);
			}
		});

	}

	private class MyReceiveMessageListener implements
			RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(io.rong.imlib.model.Message message, int left) {
			// Each incoming message plays the prompt sound, then starts a name lookup for its
			// target id that ends in a notification.
			System.out.println("消息的用户名为" + message.getTargetId());
			playPrompt();
			getSenderData(message);
			return true;
		}

	}

	private class MyConnectionStatusListener implements
			RongIMClient.ConnectionStatusListener {
		@Override
		public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
			if (connectionStatus == null) {
				System.out.println("接收到的状态为空");
				return;
			}
			System.out.println("融云连接状态改变……"+connectionStatus.getMessage());
			if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
				System.out.println("被踢下线了………………");
			}
			// A disconnect triggers a new connect with the same token; being kicked offline is
			// only logged and does not reconnect.
			if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
				setImConnect();
			}

		}
	}
	/**
	 * Plays the tishi.wav asset for about one second, blocking the calling thread while it sleeps,
	 * then stops and releases the player; any failure is only logged.
	 */
	private void playPrompt() {
		try {
			AssetFileDescriptor afd = this.getAssets().openFd("tishi.wav");
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			player.start();// 开始播放
			try {
				Thread.sleep(1000);// 1秒停止
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			player.stop();// 停止播放
			player.release();// 释放资源
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("音频播放异常" + e.toString());
		}
	}

	ProgressDialog pd;
	/**
	 * Built on the UI thread, so its messages run there. It takes the outcome of getUserData: 100
	 * carries {userId, userName} and opens a private chat if connected, while 101 (empty name) and
	 * 102 (request or parse failure) show the same toast. The loading dialog is closed first in
	 * every case.
	 */
	private Handler chatHandler = new Handler() {
		public void handleMessage(Message m) {
			if (dialog != null) {
				dialog.dialogDismiss();
			}
			switch (m.what) {
			case 100:
				String string[] = (String[]) m.obj;
				if (connectTag) {
					DataUtil.rememberSerTag(context, 1);
					RongIM.getInstance().startConversation(MainActivity.this,
							Conversation.ConversationType.PRIVATE, string[0], string[1]);
				} else {
					Toast.makeText(MainActivity.this, "融云未连接", Toast.LENGTH_SHORT).show();
				}
				break;
			case 102:
			case 101:
				Toast.makeText(MainActivity.this, "获取用户昵称失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Shows a loading dialog, fetches the name on a worker thread and posts a result code to
	 * chatHandler, since the UI can only be touched there.
	 */
	private void getUserData(final String userId) {
		dialog = new DialogShowUtil(this, "正在加载...");
		dialog.dialogShow();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				String jsonData;
				try {
					jsonData = SyncHttp.get("http://shop.example/app/Index/getname/id/"
							+ userId, "");
					System.out.println("json==获取到的服务器数据为:"
							+ jsonData);
					// Keeps the last {...} block of the reply, so abc{"username":"x"} becomes
					// {"username":"x"}; a reply without braces makes substring throw, which ends
					// in code 102.
					jsonData = jsonData.substring(jsonData.lastIndexOf("{"),
							jsonData.lastIndexOf("}") + 1);
					String userName = "";
					if (!jsonData.equals("")) {
						JSONObject jsonObject = new JSONObject(jsonData);
						userName = URLDecoder.decode(
								jsonObject.getString("username"), "UTF-8");
					}
					if (userName != null && !userName.equals("")) {
						String[] str = { userId, userName };
						msg.obj = str;
						msg.what = 100;
					} else {
						msg.what = 101;
					}
				} catch (Exception e) {
					System.out.println("数据异常" + e.toString());
					e.printStackTrace();
					msg.what = 102;
				}
				chatHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Same lookup as getUserData, keyed by the message's target id; on success the chat message
	 * travels in obj and the name in the Message's Bundle, for noticeHandler.
	 */
	private void getSenderData(final io.rong.imlib.model.Message message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Each lookup keeps its own name and hands it on with its message.
				String senderName = "";
				String jsonData;
				try {
					jsonData = SyncHttp.get("http://shop.example/app/Index/getname/id/"
							+ message.getTargetId(), "");
					System.out.println("json==获取到的服务器数据为:" + jsonData);
					jsonData = jsonData.substring(jsonData.lastIndexOf("{"),
							jsonData.lastIndexOf("}") + 1);
					if (!jsonData.equals("")) {
						JSONObject jsonObject = new JSONObject(jsonData);
						senderName = URLDecoder.decode(
								jsonObject.getString("username"), "UTF-8");
					}
					if (senderName != null && !senderName.equals("")) {
						msg.obj = message;
						msg.getData().putString("userName", senderName);
						msg.what = 100;
					} else {
						msg.what = 101;
					}
				} catch (Exception e) {
					System.out.println("数据异常" + e.toString());
					e.printStackTrace();
					msg.what = 102;
				}
				noticeHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Shows a notification with the chat message and looked-up name only for code 100; codes 101
	 * and 102 show nothing.
	 */
	private Handler noticeHandler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			case 100:
				io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) m.obj;
				notice = new NotificationUtil();
				notice.show(context, message, m.getData().getString("userName"));
				break;
			case 101:
				break;
			}
		}
	};
}
