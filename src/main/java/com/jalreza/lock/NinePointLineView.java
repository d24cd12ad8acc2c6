/*
 * Touch events build an ordered list of touched points. A down clears the list. Every down, move
 * and up adds any point within reach of the finger, and an up reports the list and clears it.
 * onDraw draws lines joining the points in order, a line from the last point to the finger, and
 * the nine circles, lit when touched. Each event ends in invalidate, so the drawing follows the
 * finger.
 */
package com.jalreza.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pad, points numbered 1-9 row by row. When a stroke ends, the points it touched are
 * passed to the listener once, in order, as a digit string such as "1235".
 */
public class NinePointLineView extends View {

	public interface IPasswordListener {
		void onPasswordEntered(String password);
	}

	private IPasswordListener mListener;
	/**
	 * Point indexes 0-8, in touch order, each at most once.
	 */
	private List<Integer> mPoints = new ArrayList<Integer>();
	private float mX, mY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NinePointLineView(Context context) {
		super(context);
		mPaint.setStrokeWidth(8f);
	}

	public void setPasswordListener(IPasswordListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures a square: the width, or the smaller of width and height unless the height is
		// unconstrained.
		int size = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(size, size);
	}

	private float centerX(int point) {
		// The column comes from point % 3 and the row from point / 3: point 5 is column 2, row 1,
		// so x = 2.5 * width / 3.
		return (point % 3 + 0.5f) * getWidth() / 3;
	}

	private float centerY(int point) {
		return (point / 3 + 0.5f) * getHeight() / 3;
	}

	private void hit(float x, float y) {
		// The reach is an eighth of the side: on a 300 px pad r = 37.5 while the centers lie 100
		// px apart, so one touch hits at most one point.
		float r = Math.min(getWidth(), getHeight()) / 8f;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= r * r && !mPoints.contains(i)) {
				mPoints.add(i);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mX = event.getX();
		mY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPoints.clear();
			hit(mX, mY);
			break;
		case MotionEvent.ACTION_MOVE:
			hit(mX, mY);
			break;
		case MotionEvent.ACTION_UP:
			hit(mX, mY);
			if (!mPoints.isEmpty() && mListener != null) {
				StringBuilder password = new StringBuilder();
				for (int p : mPoints) {
					// Points are stored 0-based and reported 1-based.
					password.append(p + 1);
				}
				mListener.onPasswordEntered(password.toString());
			}
			mPoints.clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			mPoints.clear();
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Circles are drawn smaller than the hit reach (a twelfth of the side against an eighth),
		// so a touch slightly outside a circle still selects it.
		float r = Math.min(getWidth(), getHeight()) / 12f;
		mPaint.setColor(Color.rgb(0x4A, 0x90, 0xD9));
		for (int i = 1; i < mPoints.size(); i++) {
			canvas.drawLine(centerX(mPoints.get(i - 1)), centerY(mPoints.get(i - 1)), centerX(mPoints.get(i)),
					centerY(mPoints.get(i)), mPaint);
		}
		if (!mPoints.isEmpty()) {
			int last = mPoints.get(mPoints.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mX, mY, mPaint);
		}
		for (int i = 0; i < 9; i++) {
			mPaint.setColor(mPoints.contains(i) ? Color.rgb(0x4A, 0x90, 0xD9) : Color.LTGRAY);
			canvas.drawCircle(centerX(i), centerY(i), r, mPaint);
		}
	}
}
