package com.jalreza.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.jalreza.R;
import com.jalreza.adapter.ViewPagerAdapter;
import com.jalreza.lock.NinePointLineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The widget rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void stroke(View v, float[]... points) {
		touch(v, MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
		for (int i = 1; i < points.length; i++) {
			touch(v, MotionEvent.ACTION_MOVE, points[i][0], points[i][1]);
		}
		touch(v, MotionEvent.ACTION_UP, points[points.length - 1][0], points[points.length - 1][1]);
	}

	/** A long pull reports 3 (refreshing) on release, a short one falls back to 0; complete gives 0. */
	@Test
	public void pullToRefreshReportsRefreshingOnlyAfterALongPull() {
		MyPullToRefreshListView container = (MyPullToRefreshListView) LayoutInflater.from(mContext)
				.inflate(R.layout.pull_to_refresh_view, null);
		final List<Integer> states = new ArrayList<Integer>();
		container.setOnChangeStateListener(new MyPullToRefreshListView.OnChangeStateListener() {
			public void onChangeState(MyPullToRefreshListView c, int state) {
				states.add(state);
			}
		});
		stroke(container, new float[] { 0, 10 }, new float[] { 0, 40 });
		assertEquals(Arrays.asList(1, 0), states);
		states.clear();
		stroke(container, new float[] { 0, 10 }, new float[] { 0, 40 }, new float[] { 0, 600 });
		assertEquals(Arrays.asList(1, 2, 3), states);
		container.onRefreshComplete();
		assertEquals(0, (int) states.get(3));
	}

	/** setCurrentItem selects a page once; a swipe reports dragging (1) and selects the next page. */
	@Test
	public void viewPagerSelectsPagesBySetCurrentItemAndBySwipe() {
		ViewPager pager = new ViewPager(mContext, null);
		pager.setAdapter(new ViewPagerAdapter(Arrays.asList(new View(mContext), new View(mContext), new View(mContext))));
		final List<String> events = new ArrayList<String>();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				events.add("selected " + position);
			}

			public void onPageScrollStateChanged(int state) {
				events.add("state " + state);
			}
		});
		pager.setCurrentItem(2);
		pager.setCurrentItem(2);
		assertEquals(Arrays.asList("selected 2"), events);
		pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 300, 200);
		stroke(pager, new float[] { 50, 100 }, new float[] { 120, 100 }, new float[] { 250, 100 });
		assertEquals(Arrays.asList("selected 2", "state 1", "state 2", "selected 1"), events);
	}

	/** A stroke over points 1, 2, 3 and 6 of the 3x3 pad gives "1236", once, when it ends. */
	@Test
	public void ninePointLineViewPassesTheStrokeAsDigits() {
		NinePointLineView view = new NinePointLineView(mContext);
		final List<String> passwords = new ArrayList<String>();
		view.setPasswordListener(new NinePointLineView.IPasswordListener() {
			public void vListener(String password) {
				passwords.add(password);
			}
		});
		view.layout(0, 0, 300, 300);
		stroke(view, new float[] { 50, 50 }, new float[] { 150, 50 }, new float[] { 250, 50 }, new float[] { 250, 150 });
		assertEquals(Arrays.asList("1236"), passwords);
	}
}
