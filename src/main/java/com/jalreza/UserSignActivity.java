/*
 * Captures a handwritten signature next to a typed name, saves the result as a JPEG and uploads it
 * for the current user. Tapping the name prompt sets mIsSign and opens a full-screen SignatureView
 * dialog. Its OK button copies the strokes into the image view. The title's right button checks
 * the name and flag, renders mSignLayout to a bitmap and starts a worker thread. That thread saves
 * the bitmap with saveImage, uploads the file and posts every outcome to mHandler. mHandler
 * updates the UI and stored login, then moves on to the main page.
 */
package com.jalreza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;
import com.jalreza.net.JalrezaException;
import com.jalreza.widget.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserSignActivity extends BaseActivity implements OnClickListener {
	private ImageView image;
	private TextView mHandName;
	private TextView mTime;
	private ScrollView mScrollView;
	private RelativeLayout mSignLayout;
	private EditText mWriteName;
	/**
	 * The directory ends with a slash, so file names are appended directly; it must match the
	 * folder rebuilt in the scanner URL inside saveImage.
	 */
	private String mSavePathStr = Environment.getExternalStorageDirectory() + "/jalreza/sign/";
	private String mStoreLocation = null;
	Uri mData;
	/**
	 * Set when the signing dialog is opened and cleared by the left button; checkValue refuses to
	 * submit while it is false.
	 */
	private boolean mIsSign = false;
	/**
	 * Written on the main thread before the worker thread starts, which reads it to save the JPEG;
	 * recycled in onDestroy.
	 */
	public Bitmap mMixImg;
	private SignatureView sigView;
	/**
	 * Holds the bitmap taken from the SignatureView on OK; recycled when the signature is cleared
	 * and in onDestroy.
	 */
	private Bitmap newSigBmp = null;
	private String mPath;
	private Dialog mSignDialog;
	/**
	 * Runs on the main thread. Codes: 22 is the upload result, 11117 shows progress, HIDE_PROGRESS_DIALOG hides
	 * it, MSG_NETWORK_ERROR means no network and MSG_TICE_OUT_EXCEPTION is an error whose text is in obj.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 22:
				ReturnStatus status = (ReturnStatus)msg.obj;
				if(status == null){
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG).show();
				}else if(status.code != 0){
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
				}else{
					// An empty or missing hasSign leaves the stored login untouched; otherwise the
					// new value is saved so later reads of the login see it.
					if(status.hasSign != null && !status.hasSign.equals("")){
						Login login = JalrezaCommon.getLoginResult(mContext);
						login.hasSign = status.hasSign;
						JalrezaCommon.saveLoginResult(mContext, login);
					}
					// Only a zero code reaches here, so the main page is opened and this screen
					// closes after a successful upload.
					sendBroadcast(new Intent("com.jalreza.jump.mainpage"));
					finish();
				}
				break;
			case 11117:
				showProgressDialog(mContext.getResources().getString(R.string.upload_sign));
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String message = (String)msg.obj;
				// Errors posted without text, or with empty text, fall back to the generic timeout
				// string.
				if(message == null || message.equals("")){
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_sign);
		mContext = this;
		initCompnet();
		String userId = JalrezaCommon.getUserId(BMapApiApp.getInstance());
		long lastLoopTime = JalrezaCommon.getLastFriendLoopTime(BMapApiApp.getInstance());
		if(userId != null && !userId.equals("")
				&& lastLoopTime <= 0){
		}
	}

	private void initCompnet() {
		setTitleContent(R.drawable.x, R.drawable.next_btn, R.string.app_name);
		mRightBtn.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		// Hidden until a signature is accepted, so the clear action cannot run before a dialog has
		// created sigView.
		mLeftBtn.setVisibility(View.GONE);
		mWriteName = (EditText) findViewById(R.id.write_name);
		mTime = (TextView) findViewById(R.id.date_time);
		mHandName = (TextView) findViewById(R.id.hand_name);
		mHandName.setOnClickListener(this);
		mTime.setText(JalrezaCommon.formartTime(
				System.currentTimeMillis() / 1000, "yyy年MM月dd日"));
		image = (ImageView) findViewById(R.id.sign_img);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mSignLayout = (RelativeLayout) findViewById(R.id.sign_layout);
	}

	/**
	 * Each call inflates a new full-screen dialog and a new SignatureView. The dialog cannot be
	 * cancelled, so it closes only through its OK button.
	 */
	protected void createDialog(Context context) {
				mSignDialog = new Dialog(context, R.style.dialog); // 创建dialog
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View serviceView = inflater.inflate(R.layout.sign_view, null);
				mSignDialog.setContentView(serviceView);
				mSignDialog.show();
				mSignDialog.setCancelable(false);
				Window dialogWindow = mSignDialog.getWindow();
				dialogWindow.setLayout(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT); // 设置对话框的宽高
				sigView = (SignatureView) serviceView
						.findViewById(R.id.signatureView1);
				ImageView rightBtn =  (ImageView) serviceView
						.findViewById(R.id.right_btn);
				rightBtn.setVisibility(View.GONE);
				
				TextView tv = (TextView) serviceView.findViewById(R.id.title);
				tv.setText(mContext.getResources().getString(R.string.app_name));
				ImageView okBtn = (ImageView) serviceView
						.findViewById(R.id.left_btn);
				okBtn.setVisibility(View.VISIBLE);
				okBtn.setImageResource(R.drawable.ok_btn);
				okBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed and dropped before the bitmap is read; sigView
						// remains referenced, so onSaveClick can still read its strokes.
						if (mSignDialog != null) {
							mSignDialog.dismiss();
							mSignDialog = null;
						}
						try {
							onSaveClick();
							// These view changes run only if onSaveClick does not throw. They swap
							// the name prompt for the signature image and show the clear button.
							mHandName.setVisibility(View.GONE);
							image.setVisibility(View.VISIBLE);
							mLeftBtn.setVisibility(View.VISIBLE);
							mLeftBtn.setImageResource(R.drawable.x);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
	}

	public void onResetClick(View view) {
		sigView.clearSignature();
	}

	/**
	 * 保存按钮
	 * 
	 * @throws IOException
	 */
	public void onSaveClick() throws IOException {
		// Replaces the field without recycling the previous bitmap. The image view then shows the
		// new signature and is included when the layout is rendered.
		newSigBmp = sigView.getSignatureBitmap();
		image.setImageBitmap(newSigBmp);
	}

	private Bitmap scaleToNewBitmap(Bitmap origin, float scaleRate) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleRate, scaleRate);
		Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
				origin.getHeight(), matrix, true);
		return newBitmap;
	}

	/**
	 * Writes <external storage>/Sign/<name>.png, replacing any old file, and returns its path, or
	 * null if an exception is thrown.
	 */
	private String saveBitmapToPngFile(Bitmap b, String name) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String currentPath = path + "/Sign";
		try {
			File sddir = new File(currentPath);

			if (!sddir.exists()) {
				sddir.mkdirs();
			}
			File file = new File(currentPath + "/" + name + ".png");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			if (fos != null) {
				// 把位图的压缩信息写入到一个指定的输出流中
				b.compress(CompressFormat.PNG, 50, fos);
				// 关闭输出流
				fos.close();
			}
			currentPath = currentPath + "/" + name + ".png";
			// 获取到Bitmap所对应的路径
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return currentPath;
	}
	/**
	 * Returns true only when the name field is non-empty and a signing dialog was opened. For
	 * example, a typed name after the clear button still fails and shows the toast.
	 */
	private boolean checkValue(){
		boolean isTrue = true;
		String username = mWriteName.getText().toString();
		if(username == null || username.equals("")
				|| !mIsSign){
			isTrue = false;
			Toast.makeText(mContext, "你还没有签名哦!", Toast.LENGTH_LONG).show();
		}
		return isTrue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Resets to the unsigned state: the flag drops, strokes are cleared, the bitmap is
			// recycled and the prompt returns in place of the hidden image.
			mIsSign = false;
			onResetClick(v);
			if (newSigBmp != null) {
				newSigBmp.recycle();
			}
			mHandName.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			mLeftBtn.setVisibility(View.GONE);
			break;
		case R.id.right_btn:
			if(checkValue()){
			
				// Renders the whole sign layout, name, date and signature image, into its drawing
				// cache so it can be uploaded as one picture.
				mSignLayout.setDrawingCacheEnabled(true);
				mSignLayout.buildDrawingCache(true);
				Bitmap bitmap = mSignLayout.getDrawingCache();
				// Taken before the cache is disabled and destroyed on the next lines, so the
				// bitmap used later does not depend on the cache.
				Bitmap bitmapTwo = Bitmap.createBitmap(bitmap);
	
				mSignLayout.setDrawingCacheEnabled(false);
				mSignLayout.destroyDrawingCache();
				if (bitmapTwo != null) {
					mMixImg = bitmapTwo;
		
					if (mMixImg != null) {
						new Thread() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(11117);
								// Must finish before the upload, which reads the sign_layout.jpg
								// file this call writes under mSavePathStr.
								saveImage(mMixImg);
								try {
									if (!JalrezaCommon.getNetWorkState()) {
										mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
									} else {
										ReturnStatus status = JalrezaCommon
												.getJalrezaInfo().uploadSigleFile(
														JalrezaCommon.getUserId(mContext), 
														new File(mSavePathStr + "sign_layout.jpg"));
										// A null status is passed on as is; the handler's case 22
										// turns it into a failure toast.
										JalrezaCommon.sendMsg(mHandler, 22,
												status);
										mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
									}
								} catch (JalrezaException e) {
									e.printStackTrace();
									// The exception's status code is used as a string resource id
									// for the text shown to the user.
									JalrezaCommon.sendMsg(mHandler,
											MainActivity.MSG_TICE_OUT_EXCEPTION, mContext
													.getResources().getString(
															e.getStatusCode()));
								} catch (Exception e) {
									e.printStackTrace();
									// Other failures only hide the progress dialog and show no
									// message.
									mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
								}
							}
						}.start();
		
					} else {
						Log.e("spell_picture", "error");
					}
				} else {
					Log.e("spell_picture", "error");
				}
			}
			 
			break;
		case R.id.hand_name:
			mIsSign = true;
			createDialog(mContext);
			mHandName.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * With storage available, deletes every file in the sign directory, writes the bitmap as
	 * sign_layout.jpg and asks the media scanner to index it. Errors are posted to mHandler as
	 * MSG_TICE_OUT_EXCEPTION.
	 */
	public void saveImage(Bitmap bitmap) {
		if (FeatureFunction.checkSDCard()) {
			// 判断存放图片的目录是否存在
			// 先删除该目录下的所有文件
			File file = new File(mSavePathStr);
			if (!file.exists()) {
				file.mkdirs();
			}
			File[] fileList = file.listFiles();
			// listFiles returns null when the path is not a readable directory; an empty array is
			// used then so the loop simply does nothing.
			for(File f:fileList == null ? new File[0] : fileList){
				f.delete(); 
			}
			
			try {
				String imageName = "sign_layout.jpg";
				
				mStoreLocation = mSavePathStr + imageName;
				storeBitmap(bitmap, mStoreLocation, CompressFormat.JPEG);

				// 将该图片添加到系统图片库中
				String url = "file://"
						+ Environment.getExternalStorageDirectory()
						+ "/jalreza/sign/" + imageName; // 所保存图片的路径
				mData = Uri.parse(url);
				// 通知图库刷新
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
						mData));
			} catch (IOException e) {
				JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, getString(R.string.error_image_null));
				e.printStackTrace();
			}
		} else {
			JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, getString(R.string.not_SD));
		}
	}

	// 依据一个图片文件存储图片
	private void storeBitmap(Bitmap bitmap, String filePath,
			CompressFormat compressFormat) throws IOException {

		// Opening the stream throws FileNotFoundException, an IOException, when the path cannot be
		// written, and that reaches saveImage's catch.
		FileOutputStream fileOutputStream = new FileOutputStream(filePath);

		if (fileOutputStream != null && bitmap != null) {
			// Quality 100 gives the least lossy JPEG; PNG ignores this value.
			bitmap.compress(compressFormat, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// keycode_back意为按下返回键
				Intent intent = new Intent();
				// Broadcasts the exit action and closes this screen; returning true stops the
				// default back handling.
				intent.setAction("exit");
				// 发送广播关闭程序
				sendBroadcast(intent);
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The view's reference is cleared first so it never draws a bitmap that is recycled on the
		// following lines.
		image.setImageBitmap(null);
		if (newSigBmp != null) {
			newSigBmp.recycle();
		}
		if (mMixImg != null) {
			mMixImg.recycle();
		}
		super.onDestroy();
	}

}
