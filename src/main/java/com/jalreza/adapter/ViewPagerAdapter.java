/*
 * Serves pages to the widget ViewPager from a fixed list of views, one view per position, and
 * takes the count from the list.
 */
package com.jalreza.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a widget.ViewPager over a fixed list of views.
 */
public class ViewPagerAdapter {

	private List<View> mViews;

	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	public int getCount() {
		return mViews.size();
	}

	/** Adds the page at position to the pager and returns it. */
	public View instantiateItem(ViewGroup container, int position) {
		// A view that still has a parent makes addView throw IllegalStateException, so a page must
		// be detached before its position is instantiated again.
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}
}
