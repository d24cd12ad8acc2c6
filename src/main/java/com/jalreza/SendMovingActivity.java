/*
 * Lets the user compose a post of text and pictures and submit it through JalrezaCommon's
 * sendMoving call. Pictures come from the gallery or the camera and pass through
 * RotateImageActivity. That activity returns a file path, which addImageView turns into a square
 * tile. A background thread then decodes the file, and the handler adds the decoded entry to
 * mpicList, which is the upload list. Tapping a tile removes it from both the layout and the list.
 * Sending runs on a worker thread and reports back through mHandler, which shows or hides the
 * progress dialog and closes the screen when the status code is zero.
 */
package com.jalreza;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalreza.Entity.MorePicture;
import com.jalreza.Entity.OutBitmapEntity;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.dialog.MMAlert;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendMovingActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mContentEdit;
	private LinearLayout mPicLayout;
	private ImageView mAddPicIcon;
	private LinearLayout mImageLayout;
	/**
	 * Picture path passed in the launching intent's "path" extra; when set, it becomes the first
	 * tile.
	 */
	private String mFilePath;
	/**
	 * Set by getImageFromCamera and read back when the camera result arrives, because the camera
	 * returns no extras.
	 */
	private String mTempFileName;
	private static final int REQUEST_GET_URI = 101;
	public static final int REQUEST_GET_BITMAP = 102;
	public static final int REQUEST_GET_IMAGE_BY_CAMERA = 103;
	public static final int MSG_SHOW_IMAGE = 35;

	/**
	 * Decoded pictures in the order their decodes arrived; this order decides the upload field
	 * names in sendMoving.
	 */
	private List<OutBitmapEntity> mpicList = new ArrayList<OutBitmapEntity>();
	private String mInputContetn;
	/**
	 * From the "type" extra: 0 shows the picture area, and 1 hides it so only text can be sent.
	 */
	private int mType;
	private DisplayMetrics metric;
	private int mItemWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_moving);
		mContext = this;
		mFilePath = getIntent().getStringExtra("path");
		mType = getIntent().getIntExtra("type", 0);
		metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int spaceWidth = FeatureFunction.dip2px(mContext, 20);
		int width = metric.widthPixels;
		// Three tiles share the width left after 20 dp of spacing. For example, on a 1080-pixel
		// screen where dip2px(20) gives 60, each tile is (1080 - 60) / 3 = 340 pixels square.
		mItemWidth = (width - spaceWidth) / 3;
		Log.e("sendMoving-mItemWidth", "mItemWdith:" + mItemWidth);
		initCompent();
	}

	private void initCompent() {
		// Type 0 titles the screen with R.string.more and type 1 with R.string.send_txt.
		if (mType == 0) {
			this.setTitleContent(R.drawable.back, R.drawable.next_btn,
					R.string.more);
		} else if (mType == 1) {
			this.setTitleContent(R.drawable.back, R.drawable.next_btn,
					R.string.send_txt);
		}
		this.mLeftBtn.setOnClickListener(this);
		this.mRightBtn.setOnClickListener(this);
		this.mContentEdit = (EditText) findViewById(R.id.content);
		this.mAddPicIcon = (ImageView) findViewById(R.id.add);
		this.mAddPicIcon.setOnClickListener(this);
		this.mPicLayout = (LinearLayout) findViewById(R.id.pic_layout);
		this.mImageLayout = (LinearLayout) findViewById(R.id.image_layout);
		if (mType == 1) {
			this.mImageLayout.setVisibility(View.GONE);
		}
		// A null or empty path means the screen starts with no tiles.
		if (mFilePath != null && !mFilePath.equals(""))
			addImageView(mFilePath);
	}

	/**
	 * Adds a square tile for fileName while fewer than four tiles exist. The tile is tagged with
	 * the file name so that a tap can find its entry in mpicList. The placeholder icon stays until
	 * showBitmap's decode reaches the handler.
	 */
	private void addImageView(String fileName) {
		if (mPicLayout != null && mPicLayout.getChildCount() < 4) {
			final LinearLayout layout = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mItemWidth, mItemWidth);
			layout.setLayoutParams(params);
			int margin = FeatureFunction.dip2px(mContext, 5);
			layout.setPadding(margin, margin, margin, margin);
			layout.setTag(fileName);
			final ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.header_icon);
			showBitmap(imageView, fileName);
			// Tapping a picture removes it again
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPicLayout.getChildCount() > 0) {
						mPicLayout.removeView(layout);
						// Entries are matched to the tile by file name through the tile's tag.
						for (int i = 0; i < mpicList.size(); i++) {
							if (mpicList.get(i).fileName.equals(layout.getTag())) {
								mpicList.remove(i);
							}
						}
						// Any removal leaves room again, so the add button comes back.
						mAddPicIcon.setVisibility(View.VISIBLE);
						mPicLayout.invalidate();

					}
				}

			});
			layout.addView(imageView);
			mPicLayout.addView(layout);
			// At three tiles the add button hides, and with it the way to pick more pictures.
			if (mPicLayout.getChildCount() == 3) {
				mAddPicIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Decodes the whole file off the main thread and hands the path, target view and bitmap to
	 * mHandler as MSG_SHOW_IMAGE, so the view is only touched on the main thread. A failed decode
	 * still posts an entity, with a null bitmap.
	 */
	private void showBitmap(final ImageView imageView, final String imageFilePath) {
		new Thread() {
			@Override
			public void run() {
				if (imageFilePath != null) {
					OutBitmapEntity entity = new OutBitmapEntity(imageFilePath,
							imageView, BitmapFactory.decodeFile(imageFilePath));
					JalrezaCommon.sendMsg(mHandler, MSG_SHOW_IMAGE, entity);

				}
			}
		}.start();

	}

	@Override
	protected void onDestroy() {
		// Tiles are dropped and each decoded bitmap is recycled before the list is cleared,
		// releasing their pixel memory when the screen closes.
		if (mPicLayout != null && mPicLayout.getChildCount() > 0) {
			mPicLayout.removeAllViews();
		}
		if (mpicList != null && mpicList.size() > 0) {
			for (int i = 0; i < mpicList.size(); i++) {
				if (mpicList.get(i) != null && mpicList.get(i).bitmap != null) {
					mpicList.get(i).bitmap.recycle();
				}
			}
			mpicList.clear();
		}
		super.onDestroy();
	}

	/**
	 * Accepts the post if it has text or at least one listed picture. Only when both are empty
	 * does it show a toast and return false. It also stores the text in mInputContetn, which the
	 * send thread reads.
	 */
	private boolean checkText() {
		boolean isCheck = true;
		String hinMsg = "";
		mInputContetn = mContentEdit.getText().toString();
		if ((mInputContetn == null || mInputContetn.equals(""))
				&& (mpicList == null || mpicList.size() <= 0)) {
			isCheck = false;
			hinMsg = "请填写你要发布的内容";
		}
		if (!isCheck && hinMsg != null && !hinMsg.equals("")) {
			Toast.makeText(mContext, hinMsg, Toast.LENGTH_LONG).show();
		}
		return isCheck;
	}

	private void sendMoving() {
		// The network is checked first, then the input is validated on the main thread before the
		// upload thread starts. All UI work from that thread goes through mHandler.
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else {
			if (checkText()) {
				new Thread() {

					@Override
					public void run() {
						try {
							JalrezaCommon.sendMsg(mHandler,
									MainActivity.SHOW_PROGRESS_DIALOG,
									"正在提交数据,请稍后...");
							List<MorePicture> picList = null;
							if (mpicList != null && mpicList.size() > 0) {
								picList = new ArrayList<MorePicture>();
								// Upload field names follow list order: the first picture is
								// f_upload, the second f_upload2 and the third f_upload3.
								for (int i = 0; i < mpicList.size(); i++) {
									String key = "f_upload";
									if (i > 0) {
										key += ((i + 1) + "");
									}
									picList.add(new MorePicture(key,
											mpicList.get(i).fileName));
								}
							}
							// picList stays null for a text-only post.
							ReturnStatus status = JalrezaCommon.getJalrezaInfo()
									.sendMoving(
											JalrezaCommon.getUserId(mContext),
											mInputContetn,
											picList);
							// The status goes to case 22 first; HIDE_PROGRESS_DIALOG then closes the progress
							// dialog.
							JalrezaCommon.sendMsg(mHandler, 22, status);
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						} catch (JalrezaException e) {
							e.printStackTrace();
							// The status code is used as a string resource id. This path does not
							// send HIDE_PROGRESS_DIALOG; case MSG_TICE_OUT_EXCEPTION hides the dialog itself.
							JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
									mContext.getResources().getString(
											e.getStatusCode()));
						} catch (Exception e) {
							// Any other failure only closes the dialog and shows nothing to the
							// user.
							e.printStackTrace();
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						}
					}

				}.start();
			}
		}

	}

	/**
	 * Runs on the main thread, which is where the worker threads' results reach the views, the
	 * dialog and mpicList.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MainActivity.MSG_NETWORK_ERROR:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String errorInfo = (String) msg.obj;
				if (errorInfo == null || errorInfo.equals("")) {
					errorInfo = mContext.getResources()
							.getString(R.string.timeout);
				}
				Toast.makeText(mContext, errorInfo, Toast.LENGTH_LONG).show();
				break;
			// A null status means the request failed. A code of zero means the post was accepted:
			// the screen closes and refresh_friends_moving is broadcast. Any other code shows the
			// server's message.
			case 22:
				ReturnStatus returnStatus = (ReturnStatus) msg.obj;
				if (returnStatus == null) {
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG)
							.show();
				} else if (returnStatus.code != 0) {
					Toast.makeText(mContext, returnStatus.message,
							Toast.LENGTH_LONG).show();
				} else {
					finish();
					sendBroadcast(new Intent("refresh_friends_moving"));
				}
				break;
			case MSG_SHOW_IMAGE:
				OutBitmapEntity entity = (OutBitmapEntity) msg.obj;
				// A tile removed before its decode finished is not listed for upload.
				if (entity.imageView.getParent().getParent() == null)
					break;
				if (entity != null && entity.bitmap != null) {
					entity.imageView.setImageBitmap(entity.bitmap);
				}
				// A picture joins mpicList only here, so a post sent before its decode finishes
				// goes out without it.
				mpicList.add(entity);
				break;
			case MainActivity.SHOW_PROGRESS_DIALOG:
				String dialogMsg = (String) msg.obj;
				SendMovingActivity.this.showProgressDialog(dialogMsg);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				SendMovingActivity.this.hideProgressDialog();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			this.finish();
			break;
		case R.id.right_btn:
			sendMoving();
			break;
		case R.id.add:
			// The temporary name is new for each picture: a camera shot written over the file of
			// a picture still listed would replace it in the upload.
			selectImg("new_pic_" + System.currentTimeMillis(), 0);
			break;
		}
	}

	/**
	 * Offers the gallery (index 0) or the camera (index 1) from R.array.camer_item. The temporary
	 * name and the type travel with the request.
	 */
	private void selectImg(final String tempFileName, final int type) {
		MMAlert.showAlert(mContext, "选择照片", mContext.getResources()
				.getStringArray(R.array.camer_item), null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						Log.e("whichButton", "whichButton: " + whichButton);
						switch (whichButton) {
						case 0:
							getImageFromGallery(tempFileName, type);
							break;
						case 1:
							getImageFromCamera(tempFileName, type);
							break;
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_GET_URI:
			if (RESULT_OK == resultCode) {
				// The extras are read from the returned Intent. If the picker does not carry them
				// back, the name is null and the type is 0.
				String tempFileName = data.getStringExtra("tempfilename");
				int type = data.getIntExtra("type", 0);
				doChoose(true, data, tempFileName, type);
			}
			break;
		case REQUEST_GET_BITMAP:
			if (RESULT_OK == resultCode) {
				// RotateImageActivity returns the final file path, and that file becomes a tile.
				String imageFilePath = data.getStringExtra("path");
				Log.e("FriendsLoopActivity-onActivityResult=REQUEST_GET_BITMAP",
						"imagefile: " + imageFilePath);
				addImageView(imageFilePath);
			}
			break;
		case REQUEST_GET_IMAGE_BY_CAMERA:
			if (resultCode == RESULT_OK) {
				// The camera echoes no extras and often no Intent: the name is the one it was given.
				doChoose(false, data, mTempFileName, 0);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageFromCamera(String tempFileName, int type) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra("tempfilename", tempFileName);
		intent.putExtra("type", type);
		// doChoose and originalImage rebuild this same <storage>/sdcard/JalreZa/<name>.jpg path, so all
		// three must stay in step.
		mTempFileName = tempFileName;
		File out = new File(Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/", tempFileName + ".jpg");
		// The folder is created before the camera is asked to write into it.
		out.getParentFile().mkdirs();
		Uri uri = Uri.fromFile(out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, REQUEST_GET_IMAGE_BY_CAMERA);
	}

	/**
	 * The chooser's result comes back as REQUEST_GET_URI.
	 */
	private void getImageFromGallery(String tempFileName, int type) {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("tempfilename", tempFileName);
		intent.putExtra("type", type);
		/* 取得相片后返回本画面 */
		startActivityForResult(Intent.createChooser(intent, "Select  Picture"),
				REQUEST_GET_URI);
	}

	/**
	 * Gallery results always go through originalImage. Camera results do too when an Intent came
	 * back; otherwise the temporary file goes straight to RotateImageActivity. Each branch that
	 * finds a file ends in RotateImageActivity under REQUEST_GET_BITMAP.
	 */
	private void doChoose(boolean isGallery, Intent data, String tempFileName,
			int type) {
		if (isGallery) {
			originalImage(data, tempFileName, type);
		} else {
			if (data != null) {
				originalImage(data, tempFileName, type);
			} else {
				Intent intent = new Intent(mContext, RotateImageActivity.class);
				intent.putExtra("path", Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/" + tempFileName
						+ ".jpg");
				intent.putExtra("type", type);
				startActivityForResult(intent, REQUEST_GET_BITMAP);
			}
		}
	}

	/**
	 * Turns the returned Uri into a file path. A Uri with an authority is looked up in the content
	 * resolver's DATA column; one without is taken as a plain path. When there is no Uri at all,
	 * the camera's temporary file is used.
	 */
	private void originalImage(Intent data, String tempFileName, int type) {
		Uri uri = data.getData();
		if (null != uri) {
			String authority = uri.getAuthority();
			if (!TextUtils.isEmpty(authority)) {
				Cursor cursor = getContentResolver()
						.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
								null, null, null);
				// An empty cursor or one without the DATA column finds no file either.
				if (null == cursor || !cursor.moveToFirst()
						|| cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) < 0) {
					Toast.makeText(mContext, R.string.no_found,
							Toast.LENGTH_SHORT).show();
				} else {
					String imageFilePath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					Log.d("may", "path=" + imageFilePath);
					Intent intent = new Intent(mContext,
							RotateImageActivity.class);
					intent.putExtra("path", imageFilePath);
					intent.putExtra("type", type);
					startActivityForResult(intent, REQUEST_GET_BITMAP);
				}
			} else {
				Log.d("may", "path=" + uri.getPath());
				Intent intent = new Intent(mContext, RotateImageActivity.class);
				intent.putExtra("path", uri.getPath());
				intent.putExtra("type", type);
				startActivityForResult(intent, REQUEST_GET_BITMAP);
			}
		} else {
			Intent intent = new Intent(mContext, RotateImageActivity.class);
			intent.putExtra("path", Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/" + tempFileName + ".jpg");
			intent.putExtra("type", type);
			startActivityForResult(intent, REQUEST_GET_BITMAP);
		}
	}

}
