/*
 * One screen serves three submits chosen by the "type" extra. Type 0 sends feedback, 1 reports the
 * user "blackuid", and 2 sets a remark name for "blackuid"; type 2 also swaps the content field
 * for the remark field. The right title button calls submit, which reads the visible field,
 * rejects empty text and calls the matching server method on a worker thread. The ReturnStatus
 * comes back to mHandler as message 22. On success a remark change is broadcast so other screens
 * can show the new name, and the screen closes.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

/**
 * "type" 0 sends feedback, 1 reports the user "blackuid", 2 sets a remark name for the friend
 * "blackuid".
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private int mType;
	private String mBlackUid;
	private EditText mContentEdit;
	private EditText mRemarkEdit;
	private String mInputContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		mContext = this;
		// Any value other than 1 or 2, including a missing extra, behaves as feedback in submit.
		mType = getIntent().getIntExtra("type", 0);
		mBlackUid = getIntent().getStringExtra("blackuid");
		setTitleContent(R.drawable.back, R.drawable.ok_btn, mType == 2 ? R.string.alias : R.string.feed_back);
		if (mType == 1) {
			// The report title replaces the feedback title set just above, since setTitleContent
			// only chooses between alias and feedback.
			titileTextView.setText("举报");
		}
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mContentEdit = (EditText) findViewById(R.id.content);
		mRemarkEdit = (EditText) findViewById(R.id.remarkName);
		if (mType == 2) {
			// Only type 2 shows the remark field; types 0 and 1 both write into the content field.
			mContentEdit.setVisibility(View.GONE);
			mRemarkEdit.setVisibility(View.VISIBLE);
		}
	}

	private void submit() {
		// The field is chosen by the same type test as in onCreate; mInputContent is later read by
		// the worker thread and by the success broadcast.
		mInputContent = (mType == 2 ? mRemarkEdit : mContentEdit).getText().toString();
		// Only an exactly empty string is rejected; text made of spaces alone is still submitted.
		if (mInputContent.equals("")) {
			Toast.makeText(mContext, "请输入内容", Toast.LENGTH_LONG).show();
			return;
		}
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在提交数据,请稍后...");
					String userId = JalrezaCommon.getUserId(mContext);
					ReturnStatus status;
					if (mType == 1) {
						// The argument orders differ: juBao takes the text before the target user,
						// while remarkFriends takes the target user before the text.
						status = JalrezaCommon.getJalrezaInfo().juBao(userId, mInputContent, mBlackUid);
					} else if (mType == 2) {
						status = JalrezaCommon.getJalrezaInfo().remarkFriends(userId, mBlackUid, mInputContent);
					} else {
						status = JalrezaCommon.getJalrezaInfo().feedBack(userId, mInputContent);
					}
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					// 22 is this screen's own result code; a null status is passed on too, so the
					// handler can show the failure text.
					JalrezaCommon.sendMsg(mHandler, 22, status);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				ReturnStatus status = (ReturnStatus) msg.obj;
				// A null status means no usable reply was returned.
				if (status == null) {
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG).show();
				} else if (status.code != 0) {
					// A non-zero code shows the server's message and keeps the screen open so the
					// user can edit and resend.
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
				} else {
					if (mType == 2) {
						// Carries the friend's id and the new remark so listeners of
						// ACTION_CHANGE_SCREEN_NAME can rename that friend without reloading.
						Intent intent = new Intent(ChatsTab.ACTION_CHANGE_SCREEN_NAME);
						intent.putExtra("userid", mBlackUid);
						intent.putExtra("screen_name", mInputContent);
						sendBroadcast(intent);
					}
					Toast.makeText(mContext, "提交成功", Toast.LENGTH_LONG).show();
					// The screen closes only after a code of 0.
					finish();
				}
				break;
			default:
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			submit();
			break;
		}
	}
}
