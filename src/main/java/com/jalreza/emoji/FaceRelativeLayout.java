/*
 * Builds the big-emoji picker from its inflated children. onFinishInflate turns each
 * FaceConversionUtil page into a four-column grid page of the ViewPager and adds one dot per page
 * under the pager. It then keeps the dots in step with the page shown. A tap on an emoji cell
 * reports that ChatEmoji to the listener, and a tap on the extra last cell reports a delete.
 */
package com.jalreza.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalreza.R;
import com.jalreza.adapter.ViewPagerAdapter;
import com.jalreza.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Big emoji panel (custom_facerelativelayout): one grid page per FaceConversionUtil page, the
 * last cell of each page deletes; dots under the pager mark the page shown.
 */
public class FaceRelativeLayout extends RelativeLayout {

	public interface OnCorpusSelectedListener {
		void onCorpusSelected(ChatEmoji emoji);

		void onCorpusDeleted();
	}

	private OnCorpusSelectedListener mListener;
	private LinearLayout mDots;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain vp_contains and ll_facechoose. onFinishInflate runs after the
		// children are inflated, which is why the lookups happen here and not in the constructor.
		ViewPager pager = (ViewPager) findViewById(R.id.vp_contains);
		mDots = (LinearLayout) findViewById(R.id.ll_facechoose);
		List<View> pages = new ArrayList<View>();
		for (List<ChatEmoji> emojis : FaceConversionUtil.getInstace().emojiLists) {
			pages.add(createPage(emojis));
			ImageView dot = new ImageView(getContext());
			dot.setPadding(4, 0, 4, 0);
			mDots.addView(dot);
		}
		pager.setAdapter(new ViewPagerAdapter(pages));
		// The pager starts on page 0, so the first dot is lit before any page change arrives.
		selectDot(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageSelected(int position) {
				selectDot(position);
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Sets d1 on the dot at position and d2 on every other dot; a position past the last dot
	 * leaves all of them as d2.
	 */
	private void selectDot(int position) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((ImageView) mDots.getChildAt(i)).setImageResource(i == position ? R.drawable.d1 : R.drawable.d2);
		}
	}

	private View createPage(final List<ChatEmoji> emojis) {
		GridView grid = new GridView(getContext());
		grid.setNumColumns(4);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				// One more cell than emojis, for the delete key: a full page of 7 fills two rows
				// of 4, and the last page of 5 shows 6 cells.
				return emojis.size() + 1;
			}

			public Object getItem(int position) {
				return position < emojis.size() ? emojis.get(position) : null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, null);
				}
				((ImageView) convertView.findViewById(R.id.item_iv_face)).setImageResource(
						position < emojis.size() ? emojis.get(position).getId() : R.drawable.face_del_icon);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps made before a listener is set are ignored.
				if (mListener == null) {
					return;
				}
				if (position < emojis.size()) {
					mListener.onCorpusSelected(emojis.get(position));
				} else {
					mListener.onCorpusDeleted();
				}
			}
		});
		return grid;
	}
}
