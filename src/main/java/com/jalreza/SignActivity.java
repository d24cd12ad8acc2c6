/*
 * Captures a handwritten signature and hands it back as a file path. The right title button calls
 * onSaveClick, which takes the SignatureView bitmap and shrinks it to 30% per side. It writes the
 * result as a PNG named by the current time, then finishes with result code 2 and the path in the
 * "path" extra. The left button finishes without setting a result.
 */
package com.jalreza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.jalreza.widget.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignActivity extends BaseActivity implements View.OnClickListener {

	private SignatureView sigView = null;
	private Bitmap newSigBmp = null;
	private String mPath;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.sign_view);
		mContext = this;
		initCompent();
	}
	
	private void initCompent(){
		setTitleContent(R.drawable.back, R.drawable.ok_btn, R.string.app_name);
		mRightBtn.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		sigView = (SignatureView) findViewById(R.id.signatureView1);
	}

	public void onResetClick(View view) {
		sigView.clearSignature();
	}

	/**
	 * The result is returned with result code 2 and the saved file path in the "path" extra. When
	 * the file cannot be written, a toast says so and the screen stays open.
	 */
	public void onSaveClick(View view) throws IOException {
		Bitmap bitMap = sigView.getSignatureBitmap();
		// The factor 0.3f applies to both axes, so a 1000x500 signature becomes 300x150.
		newSigBmp = scaleToNewBitmap(bitMap,0.3f);
		// The name is a 14-digit timestamp down to the second. Two saves in the same second get
		// the same name, and saveBitmapToPngFile deletes the existing file, so the later save
		// replaces the earlier one.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = df.format(new Date());
		mPath = saveBitmapToPngFile(newSigBmp,fileName);
		if (mPath == null) {
			Toast.makeText(mContext, R.string.error_image_null, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, UserSignActivity.class);
		intent.putExtra("path", mPath);
	    setResult(2,intent);
		finish();
	}
	
	private Bitmap scaleToNewBitmap(Bitmap origin,float scaleRate){
		Matrix matrix = new Matrix();
		matrix.postScale(scaleRate, scaleRate); //长和宽放大缩小的比例
		 // With filter set to true, the shrunken strokes are smoothed.
		 Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
		 return newBitmap;
	}
	
	/**
	 * Writes the bitmap to <external storage>/Sign/<name>.png and returns its path, or null if
	 * writing fails.
	 */
	private String saveBitmapToPngFile(Bitmap b, String name){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String currentPath = path + "/Sign";
		try {
			File sddir = new File(currentPath);
			if (!sddir.exists()) { 
				sddir.mkdirs(); 
			} 
			File file = new File(currentPath+"/"+name+".png");
	        if(file.exists()) file.delete();
	        file.createNewFile();
	        FileOutputStream fos = new FileOutputStream(file);
	        if(fos != null)
	        {
	        	// PNG is lossless, so compress ignores the quality value 50.
	        	b.compress(Bitmap.CompressFormat.PNG, 50, fos);
	            fos.close();
	        }
	        currentPath = currentPath+"/"+name+".png";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return currentPath;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		// There is no break here, so control drops into default, which only breaks. An IOException
		// from onSaveClick is only logged.
		case R.id.right_btn:
			try {
				onSaveClick(v);
			} catch (IOException e) {
				e.printStackTrace();
			}
		default:
			break;
		
		}
	}
}
