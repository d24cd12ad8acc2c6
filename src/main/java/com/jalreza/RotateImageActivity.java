/*
 * Loads the image at "path" and lets the user turn it in 90-degree steps. On confirm it returns a
 * path: the input one when the net turn is zero, otherwise a new JPEG written by
 * FeatureFunction.saveTempBitmap. Each turn replaces mBitmap with a rotated copy, and mDegree
 * tracks the net turn.
 */
package com.jalreza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalreza.global.FeatureFunction;

/**
 * Shows the picked image ("path"), turns it left or right and returns the saved file as "path".
 */
public class RotateImageActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mImageView;
	private Bitmap mBitmap;
	private String mPath;
	/**
	 * Kept in 0..359. Example: a left turn from 0 gives (0-90+360)%360 = 270, and four turns
	 * either way bring it back to 0.
	 */
	private int mDegree = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotate_image);
		mContext = this;
		mPath = getIntent().getStringExtra("path");
		initComponent();
	}

	private void initComponent() {
		setTitleContent(R.drawable.back, R.drawable.ok_btn, R.string.rotate_pic);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		findViewById(R.id.backbtn).setOnClickListener(this);
		findViewById(R.id.imageviewer_imageview_rotateleft).setOnClickListener(this);
		findViewById(R.id.imageviewer_imageview_rotateright).setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.imageview);
		if (mPath != null) {
			mBitmap = BitmapFactory.decodeFile(mPath);
		}
		// A missing file (e.g. a camera shot that was not taken) gives no bitmap.
		if (mBitmap == null) {
			Toast.makeText(mContext, R.string.error_image_null, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mImageView.setImageBitmap(mBitmap);
	}

	private void rotate(int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The current bitmap is rotated each time, so turns add up; the true flag filters the
		// resampled pixels.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		mImageView.setImageBitmap(mBitmap);
		mDegree = (mDegree + degree + 360) % 360;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
		case R.id.backbtn:
			finish();
			break;
		case R.id.imageviewer_imageview_rotateleft:
			rotate(-90);
			break;
		case R.id.imageviewer_imageview_rotateright:
			rotate(90);
			break;
		case R.id.right_btn:
			String path = mPath;
			// An unturned picture keeps its own file.
			if (mDegree != 0) {
				// Example: a right then a left turn leave mDegree 0 and return the input file
				// unsaved. The millis in the name keep repeated saves from overwriting each other.
				path = FeatureFunction.saveTempBitmap(mBitmap, "rotate_" + System.currentTimeMillis() + ".jpg");
			}
			Intent data = new Intent();
			data.putExtra("path", path);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
