package com.jalreza.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jalreza.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Birthday dialog (dialog_editdata_birthday): starts at the date in the text view and writes the
 * chosen one back as yyyy/MM/dd.
 */
public class DatePickerLisenerImpl implements View.OnClickListener {

	private static final String FORMAT = "yyyy/MM/dd";
	private Dialog mDialog;
	private DatePicker mDatePicker;
	private TextView mTextView;

	public DatePickerLisenerImpl(Activity activity, TextView textView) {
		mTextView = textView;
		mDialog = new Dialog(activity);
		mDialog.setTitle("选择生日");
		mDialog.setContentView(R.layout.dialog_editdata_birthday);
		mDatePicker = (DatePicker) mDialog.findViewById(R.id.dialog_editdata_birthday);
		mDialog.findViewById(R.id.dialog_editdata_btn_birthday_ok).setOnClickListener(this);
		mDialog.findViewById(R.id.dialog_editdata_btn_birthday_cancel).setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat(FORMAT).parse(textView.getText().toString()));
		} catch (Exception e) {
			// no date yet: start at today
		}
		mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void show() {
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_editdata_btn_birthday_ok) {
			Calendar c = Calendar.getInstance();
			c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			mTextView.setText(new SimpleDateFormat(FORMAT).format(c.getTime()));
		}
		mDialog.dismiss();
	}
}
