/*
 * Full-screen image viewer. It reads an "imageurl" extra and hands it to ImageLoader to fill the
 * single ImageView. It hides the toolbar and title bar and closes when the image is tapped.
 */
package com.jalreza;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalreza.global.ImageLoader;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mImageView ;
	private LinearLayout mBottomToolBar;
	private RelativeLayout mTitleLayout;
	private String mImageUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.rotate_image);
		initComponent();
	}
	
	/**
	 * The field is initialized when the activity object is built, so it exists before onCreate
	 * calls initComponent.
	 */
	private ImageLoader mImageLoader = new ImageLoader();
	
	private void initComponent(){
	
		mImageUrl = getIntent().getStringExtra("imageurl");
		mImageView = (ImageView) findViewById(R.id.imageview);
		mImageView.setOnClickListener(this);
		// A null or empty url skips loading, and the view keeps whatever the layout gives it.
		if(mImageUrl !=null && !mImageUrl.equals("")){
			mImageLoader.getBitmap(this, mImageView, null, mImageUrl, 0, false, false);
		}
		// Both bars are hidden so the image fills the screen.
		mBottomToolBar = (LinearLayout)findViewById(R.id.imageviewer_toolbar);
		mBottomToolBar.setVisibility(View.GONE);
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mTitleLayout.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview: // tapping the image closes it
		case R.id.backbtn:
			finish();
			break;
		default:
			break;
		}
	}
}
