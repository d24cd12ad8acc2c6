/*
 * Shows the user list handed over by the search screen and opens a profile for a tapped row.
 * onCreate reads the list from the intent before initCompent builds the adapter over it. A blank
 * header view at the top of the list shifts every row position by one, and onItemClick undoes that
 * shift.
 */
package com.jalreza;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalreza.Entity.Login;
import com.jalreza.adapter.SearchResultAdapter;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	
	private ListView mListView;
	private SearchResultAdapter mAdapter;
	private List<Login> mUserList = new ArrayList<Login>();
	
	private LinearLayout mFootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        mContext = this;
        // Must run before initCompent, since the adapter is built over this list.
        mUserList = (List<Login>)getIntent().getSerializableExtra("user_list");
        initCompent();
	}
	
	private void initCompent() {
		setTitleContent(R.drawable.back, 0,R.string.search_result);
		mLeftBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.result_list);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setDivider(null);
		// Adds a single 49dp blank header, guarded so the list never gets a second one;
		// onItemClick relies on exactly one header.
		if (mListView.getHeaderViewsCount() == 0) {
			View view = new View(mContext);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					FeatureFunction.dip2px(mContext, 49));
			view.setLayoutParams(param);
			mListView.addHeaderView(view);
		}
		mListView.setHeaderDividersEnabled(false);
		mAdapter = new SearchResultAdapter(mContext,mUserList,false,null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 第一项是列表头部占位视图
		int index = position - 1;
		// Position 0, the header, gives index -1 and is rejected; e.g. position 3 opens
		// mUserList.get(2).
		if (index >= 0 && index < mUserList.size()) {
			Intent profileDetailIntent = new Intent();
			profileDetailIntent.setClass(mContext, ProfileDetailActivity.class);
			Login user = mUserList.get(index);
			// type 0 marks the signed-in user's own profile and 1 anyone else's, the same rule as
			// the search screen's single-result case.
			if (user.userID.equals(JalrezaCommon.getUserId(mContext))) {
				profileDetailIntent.putExtra("type", 0);
			} else {
				profileDetailIntent.putExtra("type", 1);
			}
			profileDetailIntent.putExtra("userID", user.userID);
			startActivity(profileDetailIntent);
		}
		
	}

}
