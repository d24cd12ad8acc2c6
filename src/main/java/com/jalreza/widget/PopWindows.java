package com.jalreza.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalreza.Entity.PopItem;
import com.jalreza.R;
import com.jalreza.global.FeatureFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under an anchor view; a tap reports the row's PopItem.id and closes it.
 */
public class PopWindows {

	public interface PopWindowsInterface {
		void onItemClick(int menuId, View view);
	}

	private Context mContext;
	private List<PopItem> mItems;
	private View mAnchor;
	private PopWindowsInterface mInterface;
	private PopupWindow mPopupWindow;
	private ListView mListView;

	public PopWindows(Context context, List<PopItem> items, View anchor, PopWindowsInterface callback) {
		mContext = context;
		mAnchor = anchor;
		mInterface = callback;
		View view = LayoutInflater.from(context).inflate(R.layout.task_detail_popupwindow, null);
		mListView = (ListView) view.findViewById(R.id.lv_popup_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mPopupWindow.dismiss();
				if (mInterface != null) {
					mInterface.onItemClick(mItems.get(position).id, v);
				}
			}
		});
		mPopupWindow = new PopupWindow(view, FeatureFunction.dip2px(context, 140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
	}

	/** Shows the items with their current names under the anchor. */
	public void showGroupPopView(List<PopItem> items) {
		mItems = items;
		List<String> names = new ArrayList<String>();
		for (PopItem item : items) {
			names.add(item.menu_name);
		}
		mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.list_item_popupwindow, R.id.tv_list_item, names));
		mPopupWindow.showAsDropDown(mAnchor);
	}
}
