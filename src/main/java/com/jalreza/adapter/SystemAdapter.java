/*
 * Binds each JalrezaSystem entry's name, in white, into a language_item row. Instead of using
 * convertView, it caches one inflated view per position in hashMap and returns that same view
 * whenever the position comes round again.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.Entity.JalrezaSystem;
import com.jalreza.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter showing the name of each JalrezaSystem entry.
 */
public class SystemAdapter extends BaseAdapter {
	/***
	 * 系统设置成员变量
	 ***/
	private Context mContext;
	private List<JalrezaSystem> mData;
	private final LayoutInflater mInflater;
	/**
	 * Entries are never removed, so the map holds one view for every position shown so far, and a
	 * list that shrinks keeps views for positions past its end.
	 */
	HashMap<Integer, View> hashMap;

	/***
	 * 集合元素构造函数
	 ***/
	public SystemAdapter(Context context, List<JalrezaSystem> data) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		hashMap = new HashMap<Integer, View>();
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
		ViewHolder holder = null;
		View view = hashMap.get(position);
		if (view == null) {		
			view = mInflater.inflate(R.layout.language_item, null);
			holder = new ViewHolder();
			holder.mLanguageName= (TextView) view.findViewById(R.id.language_name);	
			view.setTag(holder);
			hashMap.put(position, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Color and text are reset on every call, so a cached view shows the current name of its
		// entry.
		holder.mLanguageName.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.mLanguageName.setText(mData.get(position).name);
		return view;
	}

	static final  class ViewHolder {	
		TextView mLanguageName;

		@Override
		public int hashCode() {		
			return mLanguageName.hashCode();
		}
		
	}

}
