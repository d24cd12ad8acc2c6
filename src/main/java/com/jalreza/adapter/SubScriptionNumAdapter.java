/*
 * Binds a list of SubscriptionNumItem to rows that show the account user's head image and name.
 * Each getView reuses the recycled row if there is one and looks up its two views. It then resets
 * them to the default icon and empty text, fills them from item.user, and asks the adapter's
 * ImageLoader to fetch the head image in the background when the user has a URL.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.R;
import com.jalreza.global.ImageLoader;
import com.jalreza.widget.RoundImageView;

import java.util.List;

/**
 * Rows of subscription accounts (subscriptionnum_item): the account user's head image and name.
 * The handler (null at the only caller) is not used.
 */
public class SubScriptionNumAdapter extends BaseAdapter {

	private Context mContext;
	private List<SubscriptionNumItem> mData;
	private ImageLoader mImageLoader = new ImageLoader();

	public SubScriptionNumAdapter(Context context, List<SubscriptionNumItem> list, Handler handler) {
		mContext = context;
		mData = list;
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
		if (convertView == null) {
			// The row is inflated with no parent, so the root attributes of the layout are not
			// measured against the list, and the ListView gives the row default params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.subscriptionnum_item, null);
		}
		RoundImageView header = (RoundImageView) convertView.findViewById(R.id.header_icon);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		SubscriptionNumItem item = mData.get(position);
		// The row is reset first so that a recycled row never keeps the previous account's picture
		// or name, either while the new image loads or when this item has no user.
		header.setImageResource(R.drawable.header_icon);
		name.setText("");
		if (item.user != null) {
			name.setText(item.user.Name);
			if (item.user.headImg != null && !item.user.headImg.equals("")) {
				mImageLoader.getBitmap(mContext, header, null, item.user.headImg, 0, false, false);
			}
		}
		return convertView;
	}
}
