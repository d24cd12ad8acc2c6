/*
 * Shows the signed-in user's profile summary and a menu of rows that each open another screen.
 * Badges for notices and the friends loop are shown or hidden by broadcasts, through a receiver
 * registered in onCreate and removed in onDestroy, so it keeps listening while the tab is in the
 * background. Every onResume reloads the saved login into mLogin and redraws the avatar, name, age
 * and signature from it, so changes made on other screens show on return.
 */
package com.jalreza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.Login;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.lock.LocalPasswordManagerActivity;
import com.jalreza.widget.RoundImageView;

public class ProfileTab extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mUserLayout;
	private RelativeLayout mNearyPeopleLayout;
	private RelativeLayout mNoticeLayout;
	private RelativeLayout mDriftBottlesLayout;
	private RelativeLayout mContactLayout;
	private RelativeLayout mReChargeLayout;
	private RelativeLayout mSettingLayout;
	private RelativeLayout mCreatePwdLayout;// 锁

	private RelativeLayout mFriendsLoopLayout; // 圈子

	private RelativeLayout mOrderLaout;// 订阅号

	private RoundImageView mHeaderIcon;
	private TextView mNameTextView;
	private TextView mAgeTextView;
	private TextView mSignTextView;
	private TextView mContactCount;
	private TextView mDriftBottlesCount;
	private TextView mNoticeCount;

	/**
	 * Broadcast actions this tab listens for; senders use these strings, and the show-notice
	 * action carries an int extra named count.
	 */
	public static final String ACTION_SHOW_NOTIFY_COUNT = "action_show_notify_count";
	public static final String ACTION_CLEAR_NOTIFY_COUNT = "action_clear_notify_count";
	public static final String ACTION_SHOW_FRIENDSLOOP_NOTIFY = "action_show_friens_loop_notify";
	public static final String ACTION_CLEAR_FRIENDSLOOP_NOTIFY = "action_clear_friens_loop_notify";

	private ImageLoader mImageLoader;
	private Login mLogin;

	/**
	 * Only visibility changes: the notice badge is shown for any nonzero count and hidden for zero
	 * or a missing extra, and the count itself is never written to the view. The friends-loop
	 * actions drive mContactCount.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals(ACTION_SHOW_NOTIFY_COUNT)) {
					int count = intent.getIntExtra("count", 0);
					if (count != 0) {
						mNoticeCount.setVisibility(View.VISIBLE);
					} else {
						mNoticeCount.setVisibility(View.GONE);
					}

				} else if (action.equals(ACTION_CLEAR_NOTIFY_COUNT)) {
					mNoticeCount.setVisibility(View.GONE);

				} else if (action.equals(ACTION_SHOW_FRIENDSLOOP_NOTIFY)) {
					mContactCount.setVisibility(View.VISIBLE);
				} else if (action.equals(ACTION_CLEAR_FRIENDSLOOP_NOTIFY)) {
					mContactCount.setVisibility(View.GONE);
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_tab);
		mContext = this;
		mImageLoader = new ImageLoader();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SHOW_NOTIFY_COUNT);
		filter.addAction(ACTION_CLEAR_NOTIFY_COUNT);
		filter.addAction(ACTION_SHOW_FRIENDSLOOP_NOTIFY);
		filter.addAction(ACTION_CLEAR_FRIENDSLOOP_NOTIFY);
		registerReceiver(mReceiver, filter);

		initCompent();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it Android reports the receiver as
		// leaked when the activity is destroyed.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void initCompent() {
		mUserLayout = (RelativeLayout) findViewById(R.id.user_detail_layout);
		mNearyPeopleLayout = (RelativeLayout) findViewById(R.id.neary_layout);
		mNoticeLayout = (RelativeLayout) findViewById(R.id.notice_layout);
		mDriftBottlesLayout = (RelativeLayout) findViewById(R.id.drift_bottles_layout);
		mContactLayout = (RelativeLayout) findViewById(R.id.contact_layout);
		mReChargeLayout = (RelativeLayout) findViewById(R.id.recharge_layout);
		mSettingLayout = (RelativeLayout) findViewById(R.id.setting_layout);
		mCreatePwdLayout = (RelativeLayout) findViewById(R.id.pwd_layout);
		mFriendsLoopLayout = (RelativeLayout) findViewById(R.id.friens_loop_layout);
		mOrderLaout = (RelativeLayout) findViewById(R.id.order_layout);
		mUserLayout.setOnClickListener(this);
		mNearyPeopleLayout.setOnClickListener(this);
		mNoticeLayout.setOnClickListener(this);
		mDriftBottlesLayout.setOnClickListener(this);
		mContactLayout.setOnClickListener(this);
		mReChargeLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		mCreatePwdLayout.setOnClickListener(this);
		mFriendsLoopLayout.setOnClickListener(this);
		mOrderLaout.setOnClickListener(this);
		mHeaderIcon = (RoundImageView) findViewById(R.id.header_icon);
		mNameTextView = (TextView) findViewById(R.id.name);
		mAgeTextView = (TextView) findViewById(R.id.age);
		mSignTextView = (TextView) findViewById(R.id.sign);
		mContactCount = (TextView) findViewById(R.id.contact_count);
		mDriftBottlesCount = (TextView) findViewById(R.id.drift_bottles_count);
		mNoticeCount = (TextView) findViewById(R.id.notice_count);

	}

	/**
	 * Nothing is drawn when mLogin is null, and the avatar is loaded only for a non-empty headImg;
	 * when no age can be worked out the age text keeps whatever it held.
	 */
	private void setText() {
		if (mLogin != null) {
			if (mLogin.headImg != null && !mLogin.headImg.equals("")) {
				mImageLoader.getBitmap(mContext, mHeaderIcon, null, mLogin.headImg, 0, false, false);
			}
			mNameTextView.setText(mLogin.Name);
			if (mLogin.userDetail != null) {
				if (mLogin.userDetail.birthday != null) {
					String birthday = mLogin.userDetail.birthday;
					if (birthday != null && !birthday.equals("")) {
						String time = null;
						// A birthday of three numbers joined by "/" is taken as year/month/day;
						// any other value must be a number that formartTime can turn into that
						// pattern.
						if (birthday.matches("\\d+/\\d+/\\d+")) {
							time = birthday;
						} else {
							try {
								long longBirthday = Long.parseLong(mLogin.userDetail.birthday);
								time = JalrezaCommon.formartTime(longBirthday, "yyyy/MM/dd");
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						if (time != null && !time.equals("")) {
							// The current time is divided by 1000 to get seconds, the same unit
							// formartTime receives for a numeric birthday. Both dates are then
							// split into year, month and day numbers.
							String eTime = JalrezaCommon.formartTime(System.currentTimeMillis() / 1000, "yyyy/MM/dd");
							String[] stime = time.split("/");
							String[] etime = eTime.split("/");
							int sYear = Integer.parseInt(stime[0]);
							int sMonth = Integer.parseInt(stime[1]);
							int sDay = Integer.parseInt(stime[2]);
							int eYear = Integer.parseInt(etime[0]);
							int eMonth = Integer.parseInt(etime[1]);
							int eDay = Integer.parseInt(etime[2]);
							// Example: a year difference of 30 with a birth month of 8 and a
							// current month of 3 gives 29; within the birth month, a current day
							// before the birth day also subtracts one.
							int age = eYear - sYear;
							// 今年的生日还没到，年龄减一
							if (eMonth < sMonth || (eMonth == sMonth && eDay < sDay)) {
								age--;
							}
							mAgeTextView.setText(age + "");
						}

					}
				}

				// The signature is set whenever userDetail exists, even when the birthday is
				// missing or unreadable.
				mSignTextView.setText(mLogin.userDetail.sign);

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("profileTab-onResume", "onResume");

		mLogin = JalrezaCommon.getLoginResult(mContext);
		setText();

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.contact_layout:
			intent = new Intent();
			intent.setClass(mContext, MyFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.order_layout:
			intent = new Intent();
			intent.setClass(mContext, SubscriptionNumActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_layout:
			intent = new Intent();
			intent.setClass(mContext, SettingTab.class);
			startActivity(intent);
			break;
		case R.id.recharge_layout:
			intent = new Intent();
			intent.setClass(mContext, ReChargeActivity.class);
			startActivity(intent);
			break;
		case R.id.user_detail_layout:
			intent = new Intent();
			intent.setClass(mContext, ProfileDetailActivity.class);
			// mLogin is assigned in onResume, but is null when no login is saved; without a
			// userID ProfileDetailActivity shows the signed-in user's own profile.
			if (mLogin != null) {
				intent.putExtra("userID", mLogin.userID);
			}
			startActivity(intent);
			break;
		case R.id.friens_loop_layout:
			intent = new Intent();
			intent.setClass(mContext, FriensLoopActivity.class);
			startActivity(intent);
			break;
		case R.id.neary_layout:
			intent = new Intent();
			intent.setClass(mContext, NearyPeopleActiivty.class);
			startActivity(intent);
			break;

		case R.id.drift_bottles_layout:
			// This row only shows a toast and opens no screen.
			Toast.makeText(mContext, "还在开发，请稍等...", Toast.LENGTH_LONG).show();
			break;
		case R.id.notice_layout:
			intent = new Intent();
			intent.setClass(mContext, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.pwd_layout:
			intent = new Intent();
			intent.setClass(mContext, LocalPasswordManagerActivity.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}

	}
}
