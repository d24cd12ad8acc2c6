/*
 * Fills note_item rows with found users, reusing recycled rows and asking ImageLoader for each
 * head image.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.Entity.Login;
import com.jalreza.R;
import com.jalreza.global.ImageLoader;
import com.jalreza.widget.RoundImageView;

import java.util.List;

/**
 * Rows of found users (note_item): head image and name. A null list shows no rows. The flag and
 * the handler (false and null at the only caller) are not used.
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context mContext;
	private List<Login> mData;
	/**
	 * One loader for the adapter, shared by all rows.
	 */
	private ImageLoader mImageLoader = new ImageLoader();

	public SearchResultAdapter(Context context, List<Login> list, boolean isShowRemoveBtn, Handler handler) {
		mContext = context;
		mData = list;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.note_item, null);
			// These parts of note_item are hidden once at inflation, and recycled rows keep them
			// hidden.
			convertView.findViewById(R.id.tv_index).setVisibility(View.GONE);
			convertView.findViewById(R.id.layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.valid_friends).setVisibility(View.GONE);
		}
		RoundImageView header = (RoundImageView) convertView.findViewById(R.id.header_icon);
		// getCount returns 0 for a null list, so this lookup only runs with a list present. An
		// empty Name falls back to userID.
		Login login = mData.get(position);
		((TextView) convertView.findViewById(R.id.tv3)).setText(
				login.Name == null || login.Name.equals("") ? login.userID : login.Name);
		// Every row is first reset to the default icon, so a recycled row does not keep the
		// previous user's head. Users without headImg keep that icon.
		header.setImageResource(R.drawable.header_icon);
		if (login.headImg != null && !login.headImg.equals("")) {
			mImageLoader.getBitmap(mContext, header, null, login.headImg, 0, false, false);
		}
		return convertView;
	}
}
