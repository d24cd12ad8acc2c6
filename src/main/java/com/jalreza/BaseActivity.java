/*
 * Gives every screen its title bar binding, a single non-cancelable progress dialog, image picking
 * and handling of the message codes shared by the worker threads. Subclasses set mContext, call
 * setTitleContent after setContentView, and pass any code their own handler does not know to
 * mBaseHandler. mBaseHandler shows or hides the dialog and turns network and error codes into
 * toasts. onResume and onStop report the screen's visibility to JalrezaCommon through mContext.
 */
package com.jalreza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.global.JalrezaCommon;

/**
 * Base of the app's screens: title bar, progress dialog, toasts and the shared handler codes.
 * mContext is this activity, or the parent activity for pages hosted in an ActivityGroup.
 */
public class BaseActivity extends Activity {

	/** A signature permission that only this app holds (see the manifest): receivers that take it hear only the app. */
	public static final String RECEIVER_PERMISSION = "com.jalreza.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

	/**
	 * Must be assigned in the subclass's onCreate; it is read by onResume, by the dialog and by
	 * every toast.
	 */
	protected Context mContext;
	protected ImageView mLeftBtn, mRightBtn;
	protected TextView titileTextView;
	private ProgressDialog mProgressDialog;

	/**
	 * SHOW_PROGRESS_DIALOG show progress (obj text), HIDE_PROGRESS_DIALOG hide it, MSG_NETWORK_ERROR network error, MSG_TICE_OUT_EXCEPTION error text (obj).
	 */
	protected Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler is built with the activity on the main thread, so its cases run there
			// even for messages sent from workers; codes it does not list are ignored.
			switch (msg.what) {
			case MainActivity.SHOW_PROGRESS_DIALOG:
				showProgressDialog((String) msg.obj);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				// Both error codes dismiss the dialog first, so a worker that fails partway
				// through does not leave it showing.
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String message = (String) msg.obj;
				// A null or empty error text falls back to the timeout string.
				if (message == null || message.equals("")) {
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		JalrezaCommon.appOnResume(mContext);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JalrezaCommon.appOnStop(mContext);
	}

	/**
	 * Binds the title_layout views; a value of 0 leaves that image or the title as it is.
	 */
	protected void setTitleContent(int left_src_id, int right_src_id, int title_id) {
		// Any layout passed to setContentView must contain left_btn, right_btn and title, or these
		// fields stay null.
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		titileTextView = (TextView) findViewById(R.id.title);
		if (left_src_id != 0) {
			mLeftBtn.setImageResource(left_src_id);
		}
		if (right_src_id != 0) {
			mRightBtn.setImageResource(right_src_id);
		}
		if (title_id != 0) {
			titileTextView.setText(title_id);
		}
	}

	protected void showProgressDialog(String msg) {
		// Dismissing any earlier dialog keeps at most one on screen when two workers overlap.
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		// Because it cannot be cancelled, only a hide or error message removes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/** Lets the user pick an image; imagePath reads the result's data. */
	protected void pickImage(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Select  Picture"), requestCode);
	}

	/** The file of a picked image: the uri's own path, or the media store's for a content uri. */
	protected String imagePath(Uri uri) {
		String path = uri.getPath();
		// A uri with no authority keeps its own path. If the media query returns no row, the uri's
		// path is returned unchanged.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}

	/** Safe from any thread. */
	protected void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
