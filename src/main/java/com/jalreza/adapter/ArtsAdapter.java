/*
 * Binds a list of ArtsItem, CharityItem, MyCharitItem or String values to single-line rows with an
 * optional time column. The isShowTime flag, fixed at construction, decides whether the time view
 * is shown and whether the title loses its compound drawables. Only MyCharitItem supplies a time.
 * A String element is shown as the title itself.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.Entity.ArtsItem;
import com.jalreza.Entity.CharityItem;
import com.jalreza.Entity.MyCharitItem;
import com.jalreza.R;
import com.jalreza.global.JalrezaCommon;

import java.util.List;

public class ArtsAdapter<T> extends BaseAdapter {

	public List<T> mData;
	public Context mContext;

	LayoutInflater inflater;
	private boolean isShowTime = false;
	public ArtsAdapter() {
		
	}

	public ArtsAdapter(Context context, List<T> list,boolean isShowTime) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = list;
		this.isShowTime = isShowTime;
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

		ViewHolder viewHoler;
		// A recycled row is kept only when its holder was built for this same position; otherwise
		// a fresh row is inflated.
		if (convertView != null && ((ViewHolder) convertView.getTag()).mTag == position) {
			viewHoler = (ViewHolder) convertView.getTag();
		} else {
			viewHoler = new ViewHolder();
			convertView = inflater.inflate(R.layout.single_item, null);

			viewHoler.mTitleTextView = (TextView) convertView.findViewById(R.id.tv);
			viewHoler.mTimeTextView = (TextView) convertView.findViewById(R.id.time);
			viewHoler.mTag = position;
			convertView.setTag(viewHoler);
		}
		
		// Visibility is set on every bind so that a reused holder always matches the flag.
		if(isShowTime) {
			viewHoler.mTimeTextView.setVisibility(View.VISIBLE);
			viewHoler.mTitleTextView.setCompoundDrawables(null, null, null, null);
		} else {
			viewHoler.mTimeTextView.setVisibility(View.GONE);
		}

		T t = mData.get(position);
		String name = "";
		String desc = "";
		
		if ( t instanceof ArtsItem ) {
			
			ArtsItem item = (ArtsItem) t;
			name = item.title;
		} else if(t instanceof CharityItem ) {
			CharityItem item = (CharityItem) t;
			name = item.title;
		} else if(t instanceof MyCharitItem) {
			MyCharitItem item = (MyCharitItem) t;
			name = item.title;
			// The pattern MM-dd HH:mm:ss gives month, day and time without the year.
			desc = JalrezaCommon.formartTime(item.createTime,"MM-dd HH:mm:ss");
		} else if(t instanceof String) {
			name = (String)t;
		}
		viewHoler.mTitleTextView.setText(name);

		// The time view is written only when a non-empty time was produced. Otherwise it keeps
		// whatever text it already had.
		if (desc != null && !desc.equals("") ) {
			viewHoler.mTimeTextView.setText(desc);
		}

		return convertView;
	}

	static class ViewHolder{
		public TextView mTitleTextView;
		public TextView mTimeTextView;

		public int mTag;
		
		@Override
		public int hashCode() {
			return (mTitleTextView.hashCode()+mTimeTextView.hashCode());
		}
	}

}
