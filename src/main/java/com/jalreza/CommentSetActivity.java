/*
 * Settings screen that opens the font size page and can delete the logged-in user's messages and
 * sessions from the local database. It deletes only after a confirm dialog, whose ok button is the
 * only path to clearMessages.
 */
package com.jalreza;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.MessageTable;
import com.jalreza.DB.SessionTable;

/**
 * Common settings: the font size, and clearing the logged-in user's chat history.
 */
public class CommentSetActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_view);
		mContext = this;
		setTitleContent(R.drawable.back, 0, R.string.common);
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.font_size_layout).setOnClickListener(this);
		findViewById(R.id.clear_msg).setOnClickListener(this);
	}

	private void clearMessages() {
		// Both tables share one writable database from the application-wide helper; it is left
		// open because DBHelper keeps it open for every caller.
		SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
		new MessageTable(db).deleteLoginUserMsg();
		new SessionTable(db).deleteLoginUserMsg();
		// The chat list reloads and the unread badge is recounted.
		sendBroadcast(new Intent(ChatsTab.ACTION_RESECT_SESSION_RECORD));
		sendBroadcast(new Intent(MainActivity.ACTION_UPDATE_SESSION_COUNT));
		Toast.makeText(mContext, "聊天记录已清空", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.font_size_layout:
			startActivity(new Intent(mContext, SettingSizeActivity.class));
			break;
		case R.id.clear_msg:
			// The negative button passes a null listener, so cancelling just closes the dialog
			// without deleting anything.
			new AlertDialog.Builder(mContext).setMessage(R.string.delete_message_prompt)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearMessages();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}
}
