/*
 * Binds a list of ArtsItem, CharityItem or MyCharitItem objects to rows with a title, a
 * description and a round icon. getView reuses a row's holder only when it was built for the same
 * position. It picks the fields by runtime type and asks the adapter's ImageLoader to load the
 * icon. getImageBuffer exposes that loader's map of bitmaps.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.Entity.ArtsItem;
import com.jalreza.Entity.CharityItem;
import com.jalreza.Entity.MyCharitItem;
import com.jalreza.R;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;

public class ArsAdapter<T> extends BaseAdapter {

	public List<T> mData;
	public Context mContext;

	LayoutInflater inflater;
	private ImageLoader mImageLoader;
	
	
	/**
	 * Sets no fields, so the list, inflater and loader stay null.
	 */
	public ArsAdapter() {
		
	}

	public ArsAdapter(Context context, List<T> list) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = list;
		
		mImageLoader  = new ImageLoader();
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
	
	public HashMap<String, Bitmap> getImageBuffer(){
		
		return mImageLoader.getImageBuffer();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHoler;
		// A recycled row is kept only if its holder's mTag equals this position; otherwise a new
		// row is inflated. Example: a row built for position 3 and offered again for position 7 is
		// discarded and rebuilt.
		if (convertView != null && ((ViewHolder) convertView.getTag()).mTag == position) {
			viewHoler = (ViewHolder) convertView.getTag();
		} else {
			viewHoler = new ViewHolder();
			convertView = inflater.inflate(R.layout.arts_list_item, null);

			viewHoler.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
			viewHoler.mDescTextView = (TextView) convertView.findViewById(R.id.desc);
			viewHoler.mIcon = (RoundImageView) convertView.findViewById(R.id.img_ico);
			viewHoler.mTag = position;
			convertView.setTag(viewHoler);
		}

		T t = mData.get(position);
		String title = "";
		String desc = "";
		String icon = "";
		
		// Only MyCharitItem supplies a description, its createTime formatted with the full date
		// and time. The other two types show an empty description, and any other type leaves title
		// and icon empty as well.
		if ( t instanceof ArtsItem ) {
			
			ArtsItem item = (ArtsItem) t;
			title = item.title;
			desc = "";
			icon = item.pic;
		} else if(t instanceof CharityItem ) {
			CharityItem item = (CharityItem) t;
			title = item.title;
			desc = "";
			icon = item.pic;
		} else if(t instanceof MyCharitItem) {
			MyCharitItem item = (MyCharitItem) t;
			title = item.title;
			desc = JalrezaCommon.formartTime(item.createTime,"yyyy-MM-dd HH:mm:ss");
			icon = item.pic;
		}
		viewHoler.mTitleTextView.setText(title);
		// The description is parsed as HTML, so markup in it is rendered rather than shown as
		// text.
		viewHoler.mDescTextView.setText(Html.fromHtml(desc));
		
		
		// A null or empty pic leaves the icon's visibility and image as they already were.
		// Otherwise the icon is made visible and loaded through the loader.
		if (icon != null && !icon.equals("") ) {
			viewHoler.mIcon.setVisibility(View.VISIBLE);
			mImageLoader.getBitmap(mContext, viewHoler.mIcon, null, icon, 0, true, false);
		}

		return convertView;
	}

	static class ViewHolder{
		public TextView mTitleTextView;
		public TextView mDescTextView;
		public RoundImageView mIcon;

		public int mTag;
		
		@Override
		public int hashCode() {
			return (mTitleTextView.hashCode()+mDescTextView.hashCode()+mIcon.hashCode());
		}
	}

}
