/*
 * Backs an emoji grid from a list of drawable names, inflating emoji_item for new cells and
 * reusing recycled ones.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalreza.R;

import java.util.List;

/**
 * Emoji grid: each row is an ImageView showing the drawable named like the item ("emoji_85").
 */
public class EmojiAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mNames;

	public EmojiAdapter(Context context, List<String> names) {
		mContext = context;
		mNames = names;
	}

	@Override
	public int getCount() {
		return mNames.size();
	}

	@Override
	public String getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is cast straight to ImageView, so emoji_item's root must be one. Names
		// resolve at runtime with getIdentifier, and a name with no drawable yields id 0.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.emoji_item, parent, false);
		}
		((ImageView) convertView).setImageResource(mContext.getResources().getIdentifier(getItem(position),
				"drawable", mContext.getPackageName()));
		return convertView;
	}
}
