/*
 * Shows users as rows of head image, name, sign and distance. The adapter keeps the caller's list
 * and also a snapshot of it. getCount, getItem and getView read only the snapshot, which
 * notifyDataSetChanged refreshes, so the ListView and the adapter agree on the row count while the
 * caller is still filling its list. Each row caches its views in a ViewHolder kept in the row's
 * tag. Head images come through this adapter's own ImageLoader, whose cache getImageBuffer
 * exposes.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.Entity.Login;
import com.jalreza.R;
import com.jalreza.global.ImageLoader;
import com.jalreza.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of users (nearby or interested): head image tagged with its url, name, sign and distance.
 */
public class UserListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list, which is read only when notifyDataSetChanged copies it.
	 */
	private List<Login> mList;
	/**
	 * The snapshot the ListView shows; it is replaced whole and never changed in place.
	 */
	private List<Login> mData;
	private ImageLoader mImageLoader = new ImageLoader();

	public UserListAdapter(Context context, List<Login> list) {
		mContext = context;
		mList = list;
		mData = new ArrayList<Login>(list);
	}

	/** The callers fill their list on a worker thread: the rows shown change only here, on the UI thread. */
	@Override
	public void notifyDataSetChanged() {
		mData = new ArrayList<Login>(mList);
		super.notifyDataSetChanged();
	}

	/**
	 * Hands out the loader's live cache so the screen can recycle the bitmaps. A recycled bitmap
	 * is fetched again on its next bind, because the loader skips recycled entries.
	 */
	public HashMap<String, Bitmap> getImageBuffer() {
		return mImageLoader.getImageBuffer();
	}

	@Override
	public int getCount() {
		return mData.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fans_item, null);
			holder = new ViewHolder();
			holder.mHeaderView = (RoundImageView) convertView.findViewById(R.id.header_icon);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.mSignTextView = (TextView) convertView.findViewById(R.id.content);
			holder.mDistanceTextView = (TextView) convertView.findViewById(R.id.desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Login login = mData.get(position);
		holder.mNameTextView.setText(login.Name);
		// A missing userDetail or sign shows as blank instead of failing.
		holder.mSignTextView.setText(login.userDetail != null && login.userDetail.sign != null ? login.userDetail.sign : "");
		holder.mDistanceTextView.setText(login.distance != null ? login.distance : "");
		holder.mHeaderView.setImageResource(R.drawable.header_icon);
		// The URL tag on the image view, which is separate from the row's holder tag, lets the
		// loader drop a download that finishes after this row has been reused for a user with
		// another URL.
		holder.mHeaderView.setTag(login.headImg);
		if (login.headImg != null && !login.headImg.equals("")) {
			mImageLoader.getBitmap(mContext, holder.mHeaderView, null, login.headImg, 0, false, false);
		}
		return convertView;
	}

	class ViewHolder {
		RoundImageView mHeaderView;
		TextView mNameTextView, mSignTextView, mDistanceTextView;
	}
}
