package com.jalreza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalreza.R;
import com.jalreza.global.ImageLoader;


/**
 * One image of the waterfall. LoadImage fetches the thumbnail in the background, scales it to
 * the item width and posts message 1 (obj this view, arg2 its height) to the view handler, which
 * places the view; a failed load is posted too, as a square placeholder. recycle frees the
 * bitmap and Reload fetches it again.
 */
public class FlowView extends ImageView {

	private FlowTag mFlowTag;
	private Handler mViewHandler;
	private Bitmap mBitmap;
	private int mRowIndex;
	private int mColumnIndex;

	public FlowView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setRowIndex(int rowIndex) {
		mRowIndex = rowIndex;
	}

	public void setColumnIndex(int columnIndex) {
		mColumnIndex = columnIndex;
	}

	public void setViewHandler(Handler handler) {
		mViewHandler = handler;
	}

	public FlowTag getFlowTag() {
		return mFlowTag;
	}

	public void setFlowTag(FlowTag flowTag) {
		mFlowTag = flowTag;
	}

	public void LoadImage() {
		load(true);
	}

	public void Reload() {
		if (mBitmap == null) {
			load(false);
		}
	}

	public void recycle() {
		setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	private void load(final boolean notify) {
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					Bitmap origin = ImageLoader.load(mFlowTag.getThumbPicUrl());
					if (origin != null) {
						int w = mFlowTag.getItemWidth();
						int h = Math.max(1, origin.getHeight() * w / Math.max(1, origin.getWidth()));
						bitmap = Bitmap.createScaledBitmap(origin, w, h, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				final int height = result != null ? result.getHeight() : mFlowTag.getItemWidth();
				mViewHandler.post(new Runnable() {
					public void run() {
						mBitmap = result;
						if (result != null) {
							setImageBitmap(result);
						} else {
							setImageResource(R.drawable.header_icon);
						}
						setLayoutParams(new RelativeLayout.LayoutParams(mFlowTag.getItemWidth(), height));
						if (notify) {
							Message msg = mViewHandler.obtainMessage(1, FlowView.this);
							msg.arg2 = height;
							mViewHandler.sendMessage(msg);
						}
					}
				});
			}
		}.start();
	}
}
