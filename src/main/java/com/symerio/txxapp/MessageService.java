/*
 * Polls a fixed URL every few seconds and raises a notification for each message text that is not
 * already stored in the local messagetable, then stores it. onStartCommand builds a single
 * reusable notification, opens the database and starts a MessageThread loop. Each tick of that
 * loop starts a worker thread that fetches and parses the XML into the shared serverMessage field,
 * then posts message 0 to handler. The handler runs on the thread that created the service; it
 * checks the text with isValid, then notifies, vibrates and saves. onDestroy clears the loop flag
 * and closes the database, which the handler checks before touching it.
 */
package com.symerio.txxapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class MessageService extends Service{

	private MessageThread messageThread = null;//线程
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * ID for the next notification; it starts at 1000 and goes up by one per message, so earlier
	 * notifications stay in the tray instead of being replaced.
	 */
	private int messageNotificationID=1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	private Vibrator vibrator = null;
	SQLiteDatabase db;
    DatabaseHelper mOpenHelper;
    Cursor cursor;
    String returnValue,serverMessage;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//实例化通知
		messageNotification = new Notification();
		// One notification object is built here and reused for every message; only its event info
		// and pending intent change for each message.
		messageNotification.icon = android.R.drawable.ic_dialog_email;
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		//实例化通知管理器
		messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		mOpenHelper = new DatabaseHelper(this);
		db = mOpenHelper.getWritableDatabase();
		
		// A repeated start replaces the polling thread, so one thread polls and onDestroy stops it.
		if(messageThread!=null){
			messageThread.isRunning = false;
		}
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Poll interval in seconds, kept as a string and parsed on every pass; only
	 * InterruptedException is caught, so a non-numeric value would end the polling thread.
	 */
	String message_time="3";//默认时间3秒
	class MessageThread extends Thread{
		public boolean isRunning = true;
		@Override
		public void run() {
			while(isRunning){
				try {
					// The sleep comes before the fetch, so with "3" the first request goes out 3 ×
					// 1000 = 3000 ms after start. Each fetch runs on its own thread, so a slow
					// reply does not stretch the interval, and fetches can overlap.
					Thread.sleep(Integer.parseInt(message_time)*1000);
					getServerMessage();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void getServerMessage(){
		
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					
					URL urlMessage = new URL("http://messages.example/app/message/message.xml");
					HttpURLConnection connMessage = (HttpURLConnection) urlMessage.openConnection();
					try {
						connMessage.setRequestMethod("GET");
						// Only a 200 reply updates serverMessage. On any other code or exception
						// the field keeps its previous text or null, which the handler then
						// rejects as empty or already stored.
						if(connMessage.getResponseCode()==200){
							InputStream inStream = connMessage.getInputStream();
							serverMessage = Util.parseXml(inStream);
							
						}
					} finally {
						// Closes the stream and its socket, whatever the reply.
						connMessage.disconnect();
					}
				} catch (MalformedURLException e) {
					
					e.printStackTrace();
				} catch (ProtocolException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after every attempt, whether it succeeded or failed; the decision whether
				// there is anything new is left to the handler.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	//送出通知
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Read once, so a fetch that ends meanwhile can't change the text between notifying
				// and saving.
				String serverMessage = MessageService.this.serverMessage;
				// Null, empty and already stored messages produce no notification, nor does any
				// message once the service is stopped and its database closed.
				if(db.isOpen() && serverMessage!=null && !"".equals(serverMessage) && isValid(serverMessage)){
					messageIntent = new Intent(MessageService.this,MessageActivity.class);
					messageIntent.putExtra("message", serverMessage);
					messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// The notification ID as request code gives each message its own pending intent.
					messagePendingIntent = PendingIntent.getActivity(MessageService.this, messageNotificationID, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					// Shows the first three characters and a fixed suffix, e.g. "ABCDE" gives
					// "ABC...点击查看详细信息"; Math.min stops a two-character message from throwing.
					messageNotification.setLatestEventInfo(MessageService.this, "新消息",serverMessage.substring(0, Math.min(3, serverMessage.length()))+"...点击查看详细信息", messagePendingIntent);
					messageNotificationManager.notify(messageNotificationID, messageNotification);
					messageNotificationID = messageNotificationID +1;
					
					vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(1000);
					// Saving after notifying makes the next isValid call for the same text return
					// false, and this is what prevents repeated notifications for an unchanged
					// server message.
					save(serverMessage);
					
				}
			  break;
			}
		}
		
	};
	
	//判断传递过来的String是否已存在
	private boolean isValid(String message){
	   boolean flag = true;
	   // The text is bound as a query argument, so quotes inside it need no escaping; any matching
	   // row marks the message as already seen.
	   cursor = db.rawQuery("select message from messagetable where message = ?",new String[]{message});
	   if (cursor.moveToNext()) {
	       flag = false;
	   }
	   cursor.close();
	   return flag;
	}

	//数据库保存
	private void save(String message){
	    // Every call inserts a new row; the only thing that keeps duplicates out is the isValid
	    // check the handler runs first.
	    db.execSQL("insert into messagetable(message) values (?)", new Object[]{message});
	}
	
	@Override
	public void onDestroy() {
		// Clearing the flag lets the loop exit after its current sleep; the db.isOpen() check in
		// the handler covers fetches that finish after this point.
		messageThread.isRunning = false;
		db.close();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
