package com.jalreza.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalreza.R;

/**
 * Round ImageView with a ring of border_thickness in border_color (chat head images).
 */
public class RoundedImageView extends ImageView {

	private int mBorderThickness;
	private int mBorderColor = Color.WHITE;
	private Path mPath = new Path();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		// styleable indices: border_thickness 0, border_color 1
		mBorderThickness = a.getDimensionPixelSize(0, 0);
		mBorderColor = a.getColor(1, Color.WHITE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable instanceof BitmapDrawable
				&& (((BitmapDrawable) drawable).getBitmap() == null || ((BitmapDrawable) drawable).getBitmap().isRecycled())) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		mPath.reset();
		mPath.addCircle(cx, cy, r - mBorderThickness, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderThickness > 0) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mBorderThickness);
			mPaint.setColor(mBorderColor);
			canvas.drawCircle(cx, cy, r - mBorderThickness / 2f, mPaint);
		}
	}
}
