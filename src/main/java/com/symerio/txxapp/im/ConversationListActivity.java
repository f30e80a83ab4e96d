/*
 * Shows the conversation list screen by setting the conversation_list layout on a
 * FragmentActivity.
 */
package com.symerio.txxapp.im;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.symerio.txxappA.R;

/**
 * 会话列表界面
 */
public class ConversationListActivity extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.conversation_list);
	}
 
}
