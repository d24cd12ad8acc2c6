/*
 * Lists the subscription-account sessions from the local database through ChatTabAdapter. A fresh
 * query and a new adapter are made each time the screen resumes.
 */
package com.jalreza;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.SessionTable;
import com.jalreza.Entity.Session;
import com.jalreza.adapter.ChatTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription-account conversations; a row opens its chat.
 */
public class OderListActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_tab);
		mContext = this;
		setTitleContent(R.drawable.back, 0, R.string.subscription);
		mLeftBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
	}

	/** Reloaded on every return, since a chat changes its session. */
	@Override
	protected void onResume() {
		super.onResume();
		// A new SessionTable over the readable database is made on every resume. A null query
		// result becomes an empty list, so the adapter always gets a list.
		List<Session> list = new SessionTable(DBHelper.getInstance(mContext).getReadableDatabase()).queryOrderList();
		if (list == null) {
			list = new ArrayList<Session>();
		}
		// ChatTabAdapter gets the screen width in pixels and the flag true, and it replaces any
		// earlier adapter.
		mListView.setAdapter(new ChatTabAdapter(mContext, list, getResources().getDisplayMetrics().widthPixels, true));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
