/*
 * Turns one received messaging-library message into a status-bar notification. show picks the
 * content text from the message's content type, attaches a pending intent that opens MainActivity
 * with the conversation's target ID and user name, and posts the notification under that target ID
 * parsed as an int. cancel parses the same ID, so it removes the notification that show posted for
 * that conversation. Both require a numeric target ID, because Integer.valueOf throws
 * NumberFormatException otherwise.
 */
package com.symerio.txxapp.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.symerio.txxapp.MainActivity;
import com.symerio.txxappA.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * 通知栏工具类
 */
public class NotificationUtil {
	private static final String TAG = "NotificationUtil";
	
    private NotificationManager notificationManager;
    private String OUserName = "";
    
    @SuppressWarnings("deprecation")
	public void show(Context context, Message message,String userName){
    	
    	notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	RemoteViews custom_remoteView = new RemoteViews(context.getPackageName(), R.layout.notice_layout);//自定义的layout文件
    	
    	Notification notification = null;
        MessageContent messageContent = message.getContent();
        
		// Only text messages show their real content; image, voice, rich-content and unknown types
		// show a fixed bracketed label, and all types share the same icons, title and auto-cancel
		// setting.
		if (messageContent instanceof TextMessage) {//文本消息
			TextMessage textMessage = (TextMessage) messageContent;
			Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
			
			notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.logo1)//设置状态栏（顶部）里面显示的图标
    		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1))//设置下拉栏里面显示的大头像
			.setContentTitle(userName)//设置标题
			.setContentText(textMessage.getContent())//设置内容
			.setAutoCancel(true)
			.build();
        } else if (messageContent instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
            
            notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.logo1)
    		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1))
			.setContentTitle(userName)
			.setContentText("[图片]")
			.setAutoCancel(true)
			.build();
        } else if (messageContent instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());

            notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.logo1)
    		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1))
			.setContentTitle(userName)
			.setContentText("[语音]")
			.setAutoCancel(true)
			.build();
        } else if (messageContent instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());

            notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.logo1)
    		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1))
			.setContentTitle(userName)
			.setContentText("[图文消息]")
			.setAutoCancel(true)
			.build();
        } else {//其他消息类型
            Log.d(TAG, "onSent-其他消息，自己来判断处理");
            
            notification = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.logo1)
    		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1))
			.setContentTitle(userName)
			.setContentText("[其他消息]")
			.setAutoCancel(true)
			.build();
        }

        // The extras tell MainActivity which conversation to open and whose name to show; "type"
        // is passed as the string "1", not as an int.
        Intent intent = new Intent(context,MainActivity.class);
        intent.putExtra("type", "1");
        intent.putExtra("TargetId", message.getTargetId());
        intent.putExtra("userName", userName);
        // Using the target ID as request code gives each conversation its own pending intent.
        // FLAG_UPDATE_CURRENT lets a newer message for the same conversation refresh that intent's
        // extras instead of adding another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.valueOf(message.getTargetId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = pendingIntent;
        // Plain assignment replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // With target ID "1024" the notification ID is 1024, so a new message in a conversation
        // replaces that conversation's earlier notification, while other conversations keep
        // theirs.
        notificationManager.notify(Integer.valueOf(message.getTargetId()), notification);//以目标ID作为通知ID，不同会话的通知可同时显示
        
    }
    public void cancel(Context context,String targetId){
    	notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// Uses the same string-to-int conversion as show, so it only matches when given the same
    	// target ID string.
    	notificationManager.cancel(Integer.valueOf(targetId));
    }
	
}
