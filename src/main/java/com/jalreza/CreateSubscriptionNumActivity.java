/*
 * One form both creates a subscription account and edits an existing one. In create mode the
 * header and welcome images are picked through BaseActivity.pickImage and their paths are kept. In
 * edit mode the pickers are never wired, and the title, company and certification fields are
 * locked. submit checks the input, then sends either an edit of the introduction and welcome word
 * or a full creation on a worker thread; on success mHandler broadcasts the change and closes the
 * screen.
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
import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

/**
 * Creates a subscription account, or with "is_edit" edits "sub_user" (introduction and welcome
 * word). Either way "com.jalreza.subscription_detail_change" tells the lists.
 */
public class CreateSubscriptionNumActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The request codes keep the two image picks apart in onActivityResult.
	 */
	private static final int REQUEST_HEADER = 1;
	private static final int REQUEST_WELCOME = 2;

	private boolean mIsEdit;
	/**
	 * The account being edited, from "sub_user". In edit mode it is updated in place after a
	 * successful save and sent in the broadcast.
	 */
	private SubscriptionNumItem mSub;
	private ImageView mHeaderImage;
	private ImageView mWelcomeImage;
	private EditText mTitleEdit;
	private EditText mInfoEdit;
	private EditText mWelcomeEdit;
	private EditText mCompanyEdit;
	private EditText mDescEdit;
	/**
	 * Both paths stay null in edit mode because the picker clicks are never registered there.
	 */
	private String mHeaderPath;
	private String mWelcomePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_subscriptionnum_layout);
		mContext = this;
		mIsEdit = getIntent().getBooleanExtra("is_edit", false);
		mSub = (SubscriptionNumItem) getIntent().getSerializableExtra("sub_user");
		setTitleContent(R.drawable.back, R.drawable.ok_btn, mIsEdit ? R.string.edit : R.string.createnewsubscription);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mHeaderImage = (ImageView) findViewById(R.id.header_image);
		mWelcomeImage = (ImageView) findViewById(R.id.welcome_image);
		mTitleEdit = (EditText) findViewById(R.id.title_info);
		mInfoEdit = (EditText) findViewById(R.id.func_info);
		mWelcomeEdit = (EditText) findViewById(R.id.welcome_word);
		mCompanyEdit = (EditText) findViewById(R.id.company_name);
		mDescEdit = (EditText) findViewById(R.id.company_desc);
		if (mIsEdit && mSub != null) {
			// Only the introduction and the welcome word can be changed.
			if (mSub.user != null) {
				mTitleEdit.setText(mSub.user.Name);
				// The existing header image is loaded for display only; mHeaderPath stays null.
				new ImageLoader().getBitmap(mContext, mHeaderImage, null, mSub.user.headImg, 0, false, false);
			}
			mInfoEdit.setText(mSub.info);
			mWelcomeEdit.setText(mSub.welcomeWord);
			mCompanyEdit.setText(mSub.corporation);
			mDescEdit.setText(mSub.authdespt);
			mTitleEdit.setEnabled(false);
			mCompanyEdit.setEnabled(false);
			mDescEdit.setEnabled(false);
		} else {
			findViewById(R.id.header_layout).setOnClickListener(this);
			mWelcomeImage.setOnClickListener(this);
		}
	}

	private boolean checkInput() {
		int hint = 0;
		// The header picture is required only when creating. The first failing check wins, so only
		// one hint shows at a time; the welcome word and welcome picture are never checked.
		if (!mIsEdit && mHeaderPath == null) {
			hint = R.string.please_add_headerpicture;
		} else if (mTitleEdit.getText().toString().equals("")) {
			hint = R.string.please_input_title;
		} else if (mInfoEdit.getText().toString().equals("")) {
			hint = R.string.please_input_introduce;
		} else if (mCompanyEdit.getText().toString().equals("")) {
			hint = R.string.please_input_company;
		} else if (mDescEdit.getText().toString().equals("")) {
			hint = R.string.please_input_renzhen;
		}
		if (hint != 0) {
			Toast.makeText(mContext, hint, Toast.LENGTH_LONG).show();
		}
		return hint == 0;
	}

	private void submit() {
		// The network check comes before validation, so an offline user sees the network error
		// even when the form is incomplete.
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		if (!checkInput()) {
			return;
		}
		// The field text is read here on the main thread and captured in finals, so the worker
		// never reads the views.
		final String title = mTitleEdit.getText().toString();
		final String info = mInfoEdit.getText().toString();
		final String welcome = mWelcomeEdit.getText().toString();
		final String company = mCompanyEdit.getText().toString();
		final String desc = mDescEdit.getText().toString();
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getString(R.string.adding_Sub));
					ReturnStatus status;
					if (mIsEdit) {
						// An edit sends only the welcome word and the introduction for the
						// account's subUserID; the other fields are not sent.
						status = JalrezaCommon.getJalrezaInfo().editSub(mSub.subUserID, welcome, info, null);
					} else {
						status = JalrezaCommon.getJalrezaInfo().addSubscriptionNum(JalrezaCommon.getUserId(mContext), title,
								mHeaderPath, info, mWelcomePath, welcome, company, desc, null);
					}
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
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
				if (status != null && status.code == 0) {
					Intent intent = new Intent("com.jalreza.subscription_detail_change");
					if (mIsEdit) {
						// The local copy is updated from the fields, so listeners get the edited
						// values without reloading; a creation broadcast carries no extra.
						mSub.info = mInfoEdit.getText().toString();
						mSub.welcomeWord = mWelcomeEdit.getText().toString();
						intent.putExtra("sub_user", mSub);
					}
					sendBroadcast(intent);
					Toast.makeText(mContext, mIsEdit ? R.string.edit_Sub_success : R.string.add_Sub_success, Toast.LENGTH_LONG).show();
					finish();
				} else if (status != null && status.message != null && !status.message.equals("")) {
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, mIsEdit ? R.string.edit_Sub_fail : R.string.add_Sub_fail, Toast.LENGTH_LONG).show();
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
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = imagePath(data.getData());
		// Any other request code is ignored after the path lookup.
		if (requestCode == REQUEST_HEADER) {
			mHeaderPath = path;
			mHeaderImage.setImageBitmap(BitmapFactory.decodeFile(path));
		} else if (requestCode == REQUEST_WELCOME) {
			mWelcomePath = path;
			mWelcomeImage.setImageBitmap(BitmapFactory.decodeFile(path));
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
		case R.id.header_layout:
			pickImage(REQUEST_HEADER);
			break;
		case R.id.welcome_image:
			pickImage(REQUEST_WELCOME);
			break;
		}
	}
}
