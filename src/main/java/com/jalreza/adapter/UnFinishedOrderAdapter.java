/*
 * Produces one unfinished_order_item row per string in mData, caching each inflated view by
 * position in mViewCache and ignoring convertView. Each bind fills the four prompt labels with a
 * string resource followed by a colon. The value views and the trace button are looked up once and
 * kept in the holder.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalreza.R;

import java.util.HashMap;
import java.util.List;

public class UnFinishedOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mData;
	private final LayoutInflater mInflater;
	/**
	 * Holds one view per position shown; nothing removes entries, so a view built for a position
	 * is returned for it from then on.
	 */
	HashMap<Integer, View> mViewCache;

	/***
	 * 集合元素构造函数
	 ***/
	public UnFinishedOrderAdapter(Context context, List<String> data) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		mViewCache = new HashMap<Integer, View>();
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
		View view = mViewCache.get(position);
		// A cache miss inflates the row and resolves all ten child views once; a hit reaches them
		// through the view's tag.
		if (view == null) {		
			view = mInflater.inflate(R.layout.unfinished_order_item, null);
			holder = new ViewHolder();
			holder.mOrderNoPromptView= (TextView) view.findViewById(R.id.ordernoprompt);	
			holder.mStatusPromptView=(TextView) view.findViewById(R.id.orderstatusprompt);	
			holder.mSystemPromptView= (TextView) view.findViewById(R.id.systemprompt);	
			holder.mTimePromptView= (TextView) view.findViewById(R.id.ordertimeprompt);	
			
			holder.mOrderNoTextView= (TextView) view.findViewById(R.id.orderno);	
			holder.mOrderStatusTextView= (TextView) view.findViewById(R.id.orderstatus);	
			holder.mSystemTextView= (TextView) view.findViewById(R.id.system);	
			holder.mOrderTimeTextView= (TextView) view.findViewById(R.id.ordertime);	
			holder.mPriceTextView= (TextView) view.findViewById(R.id.amount);	
			holder.mTraceBtn= (Button) view.findViewById(R.id.traceBtn);	
			
			view.setTag(holder);
			mViewCache.put(position, view);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The prompt labels are set on every bind, cached views included, so they follow
		// mContext's current string resources.
		holder.mOrderNoPromptView.setText(mContext.getString(R.string.order_number)+":");
		holder.mStatusPromptView.setText(mContext.getString(R.string.order_status)+":");
		holder.mSystemPromptView.setText(mContext.getString(R.string.system)+":");
		holder.mTimePromptView.setText(mContext.getString(R.string.order_time)+":");
		return view;
	}

	static final  class ViewHolder {	
		TextView mOrderNoPromptView;
		TextView mStatusPromptView;
		TextView mSystemPromptView;
		TextView mTimePromptView;
		TextView mOrderNoTextView;
		TextView mOrderStatusTextView;
		TextView mSystemTextView;
		TextView mOrderTimeTextView;
		TextView mPriceTextView;
		Button mTraceBtn;

		/**
		 * Sums the hashes of all ten views, so each must be non-null, which holds only when every
		 * findViewById call found its id.
		 */
		@Override
		public int hashCode() {		
			return 	mOrderNoPromptView.hashCode()+ 
					mStatusPromptView.hashCode()+
					mSystemPromptView.hashCode()+
					mTimePromptView.hashCode()+
					mOrderNoTextView.hashCode()+
					mOrderStatusTextView.hashCode()+
					mSystemTextView.hashCode()+
					mOrderTimeTextView.hashCode()+
					mPriceTextView.hashCode()+
					mTraceBtn.hashCode();
		}
		
	}

}
