/*
 * Backs a contact list in which each Login row shows a name, an optional avatar, a letter header
 * at the start of each section, a selection layout and an optional remove button. The constructor
 * builds two lookups from the initial list: a per-position selection map, and a selector from each
 * header letter to a row position, which callers read through getSelector. getView binds the
 * current list using those lookups and the remove-button flag. A click on that button reports the
 * row position to the handler given at construction.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreza.Entity.Login;
import com.jalreza.MainActivity;
import com.jalreza.R;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteBookadapter extends BaseAdapter {

	private List<Login> list;
	private Context ctx;
	private ImageLoader mImageLoader;
	/**
	 * This is the live selection state shared with callers through getSelectMap; getView shows a
	 * row's layout only where its entry is Boolean.TRUE, so a missing key and false both hide it.
	 */
	private Map<Integer, Boolean> isSelected;
	/**
	 * Holds the row most recently bound; getView reassigns it on every call, so nothing outside a
	 * single getView call should rely on it.
	 */
	private ViewHolder holder;
	private boolean mIsShowRemoveBtn;
	/**
	 * Header letters whose first rows the constructor looks up into selector.
	 */
	String[] index;
	Map<String, Integer> selector;
	private Handler mHandler;

	public NoteBookadapter(Context context, List<Login> list, String[] index,
			boolean isShowRemoveBtn, Handler handler) {
		ctx = context;
		mImageLoader = new ImageLoader();
		this.list = list;
		mIsShowRemoveBtn = isShowRemoveBtn;
		// Selection state is keyed by position and filled once here, true where selceted is 1.
		// setData does not rebuild it: a position without an entry shows unselected.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
			if (list.get(i).selceted == 1)
				isSelected.put(i, true);
		}
		this.index = index;
		mHandler = handler;
		selector = new HashMap<String, Integer>();
		// selector maps each header letter to a row position: the first row of its section. Row
		// indexes are compared against the lowercased letter.
		for (int index_ = 0; index_ < index.length; index_++) {
			// A row with no index maps the letter to itself and the scan goes on, so a later
			// matching row overwrites it and stops the scan. With no match, the letter keeps the
			// last such row. Example: letters {"A","B"} with row indexes null, "a", "b" give A→1
			// and B→2.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).index == null || list.get(i).index.equals("")) {
					selector.put(index[index_], i);
					continue;
				}
				if (list.get(i).index.equals(index[index_].toLowerCase())) {
					selector.put(index[index_], i);
					break;
				}
			}
		}
	}

	public int getCount() {

		return list.size();

	}

	public Object getItem(int position) {

		return list.get(position);

	}

	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;

	}

	/**
	 * Returns the map itself, so changes the caller makes show on the next getView.
	 */
	public Map<Integer, Boolean> getSelectMap() {
		return isSelected;
	}

	/**
	 * Only swaps the list; selector and index stay as computed for the previous list until
	 * setSelector and setIndex replace them.
	 */
	public void setData(List<Login> adapterList) {
		list = adapterList;
	}

	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A view is reused only when it was built for this same position (mTag); any other
			// view is dropped and a fresh note_item is inflated, so a holder never carries another
			// row's state.
			if (convertView == null
					|| ((ViewHolder) convertView.getTag()).mTag != position) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.note_item, null);
				holder.mHeadrIcon = (RoundImageView) convertView
						.findViewById(R.id.header_icon);
				holder.mHookIcon = (ImageView) convertView
						.findViewById(R.id.iv_phone);
				holder.mNameTextView = (TextView) convertView
						.findViewById(R.id.tv3);
				holder.layout = convertView.findViewById(R.id.layout);
				holder.index = (TextView) convertView
						.findViewById(R.id.tv_index);
				holder.mRemoveBtn = (Button) convertView
						.findViewById(R.id.valid_friends);
				// The button label and visibility are fixed once per inflated view, from
				// mIsShowRemoveBtn.
				holder.mRemoveBtn.setText("移除黑名单");
				if (mIsShowRemoveBtn)
					holder.mRemoveBtn.setVisibility(View.VISIBLE);
				else
					holder.mRemoveBtn.setVisibility(View.GONE);
				holder.mTag = position;
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			Login data = list.get(position);
			// Falls back to userID when Name is null or empty.
			if (data.Name == null || data.Name.equals(""))
				holder.mNameTextView.setText(data.userID);
			else
				holder.mNameTextView.setText(data.Name);
			String currentStr = data.index;
			// Position 0 compares against a single space, so the first row shows its header unless
			// its own index is a space. Later rows show a header only when the previous row's
			// index is non-null and differs from their own.
			String previousStr = (position - 1) >= 0 ? list.get(position - 1).index
					: " ";
			if (previousStr != null && !previousStr.equals(currentStr)) {
				holder.index.setVisibility(View.VISIBLE);
				// An index of "$" shows a fixed label instead of the character.
				if ("$".equals(currentStr))
					holder.index.setText("订阅号");
				else
					holder.index.setText(currentStr);
			} else {
				holder.index.setVisibility(View.GONE);
			}

			if (Boolean.TRUE.equals(isSelected.get(position)))
				holder.layout.setVisibility(View.VISIBLE);
			else
				holder.layout.setVisibility(View.GONE);

			// The avatar is requested only when headImg is non-empty; otherwise the icon stays as
			// inflated.
			if (data.headImg != null && !data.headImg.equals("")) {
				holder.mHeadrIcon.setTag(data.headImg);
				mImageLoader.getBitmap(ctx, holder.mHeadrIcon, null,
						data.headImg, 0, false, false);
			}
			// The listener captures the final position, so the message carries the row index
			// rather than an id.
			holder.mRemoveBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 添加到mhandler
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_REMOVE_BLACK_LIST, position);

				}
			});
		} catch (OutOfMemoryError oome) {
			// On an out-of-memory error a garbage collection is requested, and the row is returned
			// as far as it was bound.
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	public Map<String, Integer> getSelector() {
		return selector;
	}

	public void setSelector(Map<String, Integer> selector) {
		this.selector = selector;
	}

	public String[] getIndex() {
		return index;
	}

	public void setIndex(String[] index) {
		this.index = index;
	}

	class ViewHolder {

		public TextView mNameTextView, index;
		public RoundImageView mHeadrIcon;
		public ImageView mHookIcon;
		public View layout;
		public int mTag;
		public Button mRemoveBtn;

	}
}
