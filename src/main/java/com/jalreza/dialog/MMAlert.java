/*
 * Both sheets are full-width and anchored to the bottom, and both close on an outside touch. An
 * item tap dismisses the dialog and then calls back. Only the grid's cancel button, the back key
 * or an outside touch cancels the dialog, and only cancelling reaches the grid's OnCancelListener.
 */
package com.jalreza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.Entity.GridViewMenuItem;
import com.jalreza.R;

import java.util.List;

/**
 * Bottom sheets: a titled menu list (showAlert) and an icon grid (showShareAlert). The callback
 * gets the 0-based index of the tapped entry; the cancel row of showAlert reports items.length.
 */
public class MMAlert {

	/**
	 * Receives the index of the tapped entry; see each show method for the range.
	 */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Applies the sheet theme, then widens the window to the screen and pins it to the bottom.
	 */
	private static Dialog createDialog(Context context, View content) {
		Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		dlg.setContentView(content);
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		// The changed params are written back with setAttributes so the window applies the new
		// width and gravity.
		dlg.getWindow().setAttributes(lp);
		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}

	/**
	 * Inflates a one-line row and sets its popup_text; this is used for the title row and the
	 * cancel row.
	 */
	private static View row(LayoutInflater inflater, int layout, String text) {
		View view = inflater.inflate(layout, null);
		((TextView) view.findViewById(R.id.popup_text)).setText(text);
		return view;
	}

	/** A titled list of items and a cancel row; exit is not used. */
	public static void showAlert(final Context context, String title, final String[] items, String exit,
			final OnAlertSelectId alertDo) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.alert_dialog_menu_layout, null);
		ListView list = (ListView) content.findViewById(R.id.content_list);
		// The header is added with isSelectable false, so the title cannot be tapped. The header
		// and footer are added before setAdapter, which ListView requires on older Android
		// versions.
		list.addHeaderView(row(inflater, R.layout.alert_dialog_menu_list_layout_title, title), null, false);
		list.addFooterView(row(inflater, R.layout.alert_dialog_menu_list_layout_cancel, context.getString(R.string.cancel)));
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.alert_dialog_menu_list_layout, R.id.popup_text, items));
		final Dialog dlg = createDialog(context, content);
		// With one header, positions run as title 0, items 1 to n, and cancel n+1. Subtracting 1
		// gives item indexes 0 to n-1, and n for cancel; for example, with 3 items the cancel row
		// reports 3.
		final int headers = list.getHeaderViewsCount();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dlg.dismiss();
				alertDo.onClick(position - headers);
			}
		});
		dlg.show();
	}

	/** A grid of icon items, each itemWidth wide, with a cancel button when cancel is not empty. */
	public static void showShareAlert(final Context context, String cancel, final List<GridViewMenuItem> items,
			int itemWidth, final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.bottom_gridview_menu, null);
		GridView grid = (GridView) content.findViewById(R.id.control);
		// setColumnWidth takes pixels, so a size in dp has to be converted first.
		grid.setColumnWidth(itemWidth);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.gridview_menu_item, null);
				}
				GridViewMenuItem item = items.get(position);
				((ImageView) convertView.findViewById(R.id.menu_icon)).setImageResource(context.getResources()
						.getIdentifier(item.imageName, "drawable", context.getPackageName()));
				((TextView) convertView.findViewById(R.id.menu_text)).setText(item.menuName);
				return convertView;
			}
		});
		final Dialog dlg = createDialog(context, content);
		// Runs only when the dialog is cancelled (the cancel button, the back key or an outside
		// touch), not after an item tap, which dismisses it.
		dlg.setOnCancelListener(cancelListener);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dlg.dismiss();
				alertDo.onClick(position);
			}
		});
		Button cancelBtn = (Button) content.findViewById(R.id.cancelbtn);
		// A null or empty cancel hides the button; the sheet still closes on an outside touch or
		// the back key.
		if (cancel == null || cancel.equals("")) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setText(cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		}
		dlg.show();
	}
}
