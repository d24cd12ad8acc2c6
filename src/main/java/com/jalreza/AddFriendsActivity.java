/*
 * Offers three ways to find people: opening the user search screen, matching the phone's contacts
 * against the server, and searching subscription accounts by name. Network calls run on throwaway
 * threads that report back through mHandler with a message code and an object. mHandler was
 * created on the main thread, so it rebuilds the list there and passes progress and error codes on
 * to BaseActivity's handler. Both kinds of result share one ListView, and mIsSubList records which
 * list is showing so that onItemClick indexes the right one.
 */
package com.jalreza;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.jalreza.Entity.CheckFriends;
import com.jalreza.Entity.CheckFriendsItem;
import com.jalreza.Entity.SubscriptionNum;
import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.adapter.SubScriptionNumAdapter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ways to add friends: search users, find the phone contacts that are users, find a subscription
 * account.
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * These result codes belong to this screen only; every other code mHandler receives comes from
	 * MainActivity and falls through to mBaseHandler.
	 */
	private static final int MSG_SHOW_CONTACTS = 1;
	private static final int MSG_SHOW_SUBS = 2;

	private ListView mListView;
	private EditText mSearchEdit;
	private List<CheckFriendsItem> mContactList = new ArrayList<CheckFriendsItem>();
	/**
	 * Maps a normalized phone number to the contact's display name. It is filled while the
	 * contacts are read and used to label the server's matches; a number held by two contacts
	 * keeps the last name read.
	 */
	private Map<String, String> mContactNames = new HashMap<String, String>();
	private List<SubscriptionNumItem> mSubList = new ArrayList<SubscriptionNumItem>();
	/**
	 * True while the list shows subscription accounts and false while it shows contacts; it
	 * selects which backing list onItemClick reads.
	 */
	private boolean mIsSubList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends);
		mContext = this;
		setTitleContent(R.drawable.back, 0, R.string.add_friend);
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.search_user).setOnClickListener(this);
		findViewById(R.id.contact_layout).setOnClickListener(this);
		findViewById(R.id.order_num).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		mSearchEdit = (EditText) findViewById(R.id.searchcontent);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
	}

	/** Sends the contacts' numbers (comma-separated, digits only, without +86). */
	private void getContactFriends() {
		// The connectivity check runs on the main thread, so an offline tap shows the network
		// error toast without starting a thread.
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				try {
					// The dialog is shown by posting to mHandler because this code runs off the
					// main thread.
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getString(R.string.add_more_loading));
					StringBuilder phones = new StringBuilder();
					Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							// Only digits are kept, and a leading 86 is dropped when the result
							// has 13 digits. A 13-digit string starting with 86 therefore becomes
							// the 11-digit local number, and an 11-digit number stays as it is.
							String phone = cursor.getString(1).replaceAll("[^0-9]", "");
							if (phone.startsWith("86") && phone.length() == 13) {
								phone = phone.substring(2);
							}
							mContactNames.put(phone, cursor.getString(0));
							// Numbers are joined by commas with no spaces; with no contacts the
							// string is empty and is still sent.
							phones.append(phones.length() > 0 ? "," : "").append(phone);
						}
						cursor.close();
					}
					CheckFriends friends = JalrezaCommon.getJalrezaInfo().getContactUserList(phones.toString());
					// The hide message is queued before the result, so the dialog is gone when the
					// list is built.
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					JalrezaCommon.sendMsg(mHandler, MSG_SHOW_CONTACTS, friends);
				} catch (JalrezaException e) {
					e.printStackTrace();
					// The exception's status code is a string resource id, turned into text here
					// for the error toast.
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	private void searchSubscription() {
		final String name = mSearchEdit.getText().toString();
		if (name.equals("")) {
			Toast.makeText(mContext, R.string.please_input_find_sub, Toast.LENGTH_LONG).show();
			return;
		}
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, mContext.getString(R.string.searching_sub));
					SubscriptionNum sub = JalrezaCommon.getJalrezaInfo().searchSubscriptionNumList(JalrezaCommon.getUserId(mContext), name);
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					JalrezaCommon.sendMsg(mHandler, MSG_SHOW_SUBS, sub);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_CONTACTS:
				CheckFriends friends = (CheckFriends) msg.obj;
				// Clearing first means a null result or a null item list leaves an empty list, not
				// the previous results.
				mContactList.clear();
				if (friends != null && friends.checkFriendsList != null) {
					mContactList.addAll(friends.checkFriendsList);
				}
				if (mContactList.size() == 0) {
					Toast.makeText(mContext, "通讯录中没有可添加的好友", Toast.LENGTH_LONG).show();
				}
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (CheckFriendsItem item : mContactList) {
					Map<String, String> row = new HashMap<String, String>();
					// The name is looked up by the phone the server returned, so a server number
					// that differs from the normalized contact number gives a null name.
					row.put("name", mContactNames.get(item.phone));
					row.put("phone", item.phone);
					// Contacts whose type is not 1 get the invite label. Type 1 contacts show as
					// already friends when isfriend is 1 or 3, and as addable otherwise.
					row.put("state", item.type != 1 ? mContext.getString(R.string.invite) : item.isfriend == 1 || item.isfriend == 3 ? "已是好友" : "添加");
					rows.add(row);
				}
				// The flag changes together with the adapter, so positions in onItemClick match
				// the list on screen.
				mIsSubList = false;
				mListView.setAdapter(new SimpleAdapter(mContext, rows, R.layout.invite_view, new String[] { "name", "phone",
						"state" }, new int[] { R.id.user_name, R.id.user_phone, R.id.invite }));
				break;
			case MSG_SHOW_SUBS:
				SubscriptionNum sub = (SubscriptionNum) msg.obj;
				mSubList.clear();
				if (sub != null && sub.subscriptionNumItems != null) {
					mSubList.addAll(sub.subscriptionNumItems);
				}
				if (mSubList.size() == 0) {
					Toast.makeText(mContext, "没有找到相关订阅号", Toast.LENGTH_LONG).show();
				}
				mIsSubList = true;
				mListView.setAdapter(new SubScriptionNumAdapter(mContext, mSubList, null));
				break;
			default:
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// Subscription rows open the account detail with the item itself and isPublic set to true.
		// Contact rows open a profile for type 1 and an SMS invite otherwise.
		if (mIsSubList) {
			intent = new Intent(mContext, SubscriptionNumDetailActivity.class);
			intent.putExtra("subscription", mSubList.get(position));
			intent.putExtra("isPublic", true);
		} else if (mContactList.get(position).type == 1) {
			intent = new Intent(mContext, ProfileDetailActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("userID", mContactList.get(position).userID);
		} else {
			// Not a user yet: invite by SMS.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mContactList.get(position).phone));
			intent.putExtra("sms_body", "我在用" + mContext.getString(R.string.app_name) + ",快来加我吧!");
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.search_user:
			startActivity(new Intent(mContext, SearchFriendsActivity.class));
			break;
		case R.id.contact_layout:
			getContactFriends();
			break;
		case R.id.order_num:
			// This only reveals the search box; the search itself runs from search_btn.
			findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
			break;
		case R.id.search_btn:
			searchSubscription();
			break;
		}
	}
}
