/*
 * Lets the owner of a subscription account post a message with a required title, optional text and
 * an optional picture. The picture is chosen through BaseActivity.pickImage, and onActivityResult
 * keeps its file path. submit sends everything on a worker thread, and mHandler then closes the
 * screen on success or shows the server's or a generic failure message.
 */
package com.jalreza;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

/**
 * Pushes a message (title, text, optional picture) from the subscription account "userid".
 */
public class AddPushMessageActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_GET_IMAGE = 1;

	/**
	 * The account id from the "userid" extra; it is sent unchanged as the pushing account and is
	 * null if the extra is missing.
	 */
	private String mUserId;
	private EditText mTitleEdit;
	private EditText mContentEdit;
	private ImageView mPicImage;
	/**
	 * Null until a picture is picked, and sent as null when none was picked; a later pick replaces
	 * it.
	 */
	private String mPicPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addpushmessage_layout);
		mContext = this;
		mUserId = getIntent().getStringExtra("userid");
		setTitleContent(R.drawable.back, R.drawable.ok_btn, R.string.add_push_message);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mTitleEdit = (EditText) findViewById(R.id.in_title);
		mContentEdit = (EditText) findViewById(R.id.content_info);
		mPicImage = (ImageView) findViewById(R.id.pic_image);
		findViewById(R.id.pic_layout).setOnClickListener(this);
	}

	private void submit() {
		final String title = mTitleEdit.getText().toString();
		final String content = mContentEdit.getText().toString();
		// Only the title is required; empty text is sent as an empty string.
		if (title.equals("")) {
			Toast.makeText(mContext, R.string.please_input_title, Toast.LENGTH_LONG).show();
			return;
		}
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getString(R.string.adding_push_message));
					ReturnStatus status = JalrezaCommon.getJalrezaInfo().addPushMessage(mUserId, title, content, mPicPath);
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					// Code 22 is this screen's own result code; it is handled in mHandler below
					// and never reaches mBaseHandler.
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
				// Code 0 means success. Otherwise the server's non-empty message is shown in
				// preference to the generic failure text, and the screen stays open so the user
				// can try again.
				if (status != null && status.code == 0) {
					Toast.makeText(mContext, R.string.add_pushmessgae_success, Toast.LENGTH_LONG).show();
					finish();
				} else if (status != null && status.message != null && !status.message.equals("")) {
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.add_pushmessgae_fail, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a uri, keeps the earlier picture.
		if (requestCode == REQUEST_GET_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			mPicPath = imagePath(data.getData());
			mPicImage.setImageBitmap(BitmapFactory.decodeFile(mPicPath));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			submit();
			break;
		case R.id.pic_layout:
			pickImage(REQUEST_GET_IMAGE);
			break;
		}
	}
}
