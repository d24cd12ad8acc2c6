package com.jalreza.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.Entity.FansInfoItem;
import com.jalreza.R;
import com.jalreza.global.ImageLoader;
import com.jalreza.widget.RoundImageView;

import java.util.List;

/**
 * Binds FansInfoItem entries to rows that show a round avatar and a name. getView reuses a row's
 * holder only when it was built for the same position. Avatars load through an ImageLoader created
 * together with the adapter. The Handler passed in is only stored.
 */
public class FansAdatpter extends BaseAdapter {

	public List<FansInfoItem> mData;
	public Context mContext;

	LayoutInflater inflater;

	/**
	 * A single loader serves all rows of this adapter. It is created at field initialisation, so
	 * it exists before any bind.
	 */
	private ImageLoader mImageLoader = new ImageLoader();

	@SuppressWarnings("unused")
	private Handler mHandler;

	public FansAdatpter(Context context, List<FansInfoItem> list, Handler mHandler) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = list;
		this.mHandler = mHandler;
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

	/*
	 * 获取相应项的View
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHoler;
		// A recycled row is kept only when its holder's mTag matches this position; otherwise a
		// new row is inflated and tagged.
		if (convertView != null && ((ViewHolder) convertView.getTag()).mTag == position) {
			viewHoler = (ViewHolder) convertView.getTag();

		} else {
			viewHoler = new ViewHolder();
			convertView = inflater.inflate(R.layout.subscriptionnum_item, null);

			viewHoler.mHeaderView = (RoundImageView) convertView.findViewById(R.id.header_icon);
			viewHoler.mNameTextView = (TextView) convertView.findViewById(R.id.name);

			viewHoler.mTag = position;		

			convertView.setTag(viewHoler);
		}

		final FansInfoItem item = mData.get(position);

		// A null or empty head leaves the avatar showing whatever image the view already had.
		if (item.head != null && !item.head.equals("")) {
			mImageLoader.getBitmap(mContext, viewHoler.mHeaderView, null, item.head, 0, false, false);
		}
		viewHoler.mNameTextView.setText(item.name);
		return convertView;
	}
 

	/**
	 * As a non-static inner class, each holder keeps a reference to its adapter. hashCode sums the
	 * two views' hashes.
	 */
	class ViewHolder {
		public RoundImageView mHeaderView;
		public TextView mNameTextView;
		public int mTag;
		
		@Override
		public int hashCode() {
			return (mHeaderView.hashCode()+ mNameTextView.hashCode());
		}
	}

}
