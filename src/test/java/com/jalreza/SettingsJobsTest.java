/*
 * Drives the subscription-account, settings and gesture-lock screens end to end under Robolectric.
 * Each test signs in as one of three phone numbers and checks what the screens show, and also what
 * the server returns afterwards through JalrezaCommon.getJalrezaInfo(). Screens are reached by
 * clicking through from the profile tab, and each started activity is taken with opened(). The
 * await helpers hold each assert until background work has finished. setUp marks the process as
 * foreground, and leaveAndReturn flips it to cached and back, which is what brings up the lock
 * screen and stops the service; tests that change static fields of JalrezaCommon or SystemNotifiy
 * put them back.
 */
package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.MessageTable;
import com.jalreza.DB.SessionTable;
import com.jalreza.Entity.FansInfoItem;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.PrivateSetting;
import com.jalreza.Entity.Session;
import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.lock.LocalPasswordManagerActivity;
import com.jalreza.lock.LockActivity;
import com.jalreza.lock.SettingLocalPasswordActivity;
import com.jalreza.receiver.SystemNotifiy;
import com.jalreza.service.SnsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Subscription accounts, settings and the gesture lock, from the launcher (10003 owns 10100; 10001, 10002 follow it). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestBase {

	/**
	 * Runs before every test, calling stub("reset") before any screen is opened.
	 */
	@Before
	public void setUp() throws Exception {
		stub("reset");
		JalrezaCommon.isApplicationActive = false; // a fresh process, in front
		// Leaves only this app in the process list, at foreground importance; leaveAndReturn
		// starts from this state.
		foreground(true);
	}

	@Test
	public void myAccountsListsWhatIOwnAndCreatesOnlyWhenAllowed() throws Exception {
		signIn("13800000003");
		SubscriptionNumActivity list = myAccounts(1);
		assertEquals("艺术资讯", ((SubscriptionNumItem) rows(list).getAdapter().getItem(0)).user.Name);
		click(list, R.id.addsub);
		// The owner of one account sees it listed, but tapping add is refused with the
		// can_not_create_sub toast.
		awaitToast(R.string.can_not_create_sub);
	}

	@Test
	public void createSubscriptionNumAsksForTheFieldsAndAddsTheAccount() throws Exception {
		signIn("13800000002");
		SubscriptionNumActivity list = myAccounts(0);
		click(list, R.id.addsub);
		CreateSubscriptionNumActivity c = opened(CreateSubscriptionNumActivity.class);
		// Saving with no header picture is refused first; the title prompt only appears once a
		// picture has been set.
		click(c, R.id.right_btn);
		assertEquals(app().getString(R.string.please_add_headerpicture), toast());
		click(c, R.id.header_layout);
		// The header tap starts a picker; answering that started intent with RESULT_OK and a file
		// URI gives the activity its picture without a real picker.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("head.jpg"))));
		click(c, R.id.right_btn);
		assertEquals(app().getString(R.string.please_input_title), toast());
		text(c, R.id.title_info, "音乐快报");
		text(c, R.id.func_info, "每周音乐新闻");
		text(c, R.id.company_name, "快报工作室");
		text(c, R.id.company_desc, "个人认证");
		click(c, R.id.right_btn);
		// After saving, the creator finishes and the list still open underneath must reload to one
		// row named after the new title.
		awaitFinish(c);
		awaitRows(rows(list), 1);
		assertEquals("音乐快报", ((SubscriptionNumItem) rows(list).getAdapter().getItem(0)).user.Name);
	}

	@Test
	public void ownerEditsTheAccount() throws Exception {
		signIn("13800000003");
		final SubscriptionNumDetailActivity d = first(myAccounts(1));
		// Menu item 1 is edit, which reuses CreateSubscriptionNumActivity.
		menu(d, 1);
		CreateSubscriptionNumActivity e = opened(CreateSubscriptionNumActivity.class);
		text(e, R.id.func_info, "新的介绍");
		click(e, R.id.right_btn);
		awaitFinish(e);
		// The edit is checked in two places: on the detail page on screen, and in the server copy
		// that owner 10003 reads back.
		awaitText(d, R.id.func_info, "新的介绍");
		assertEquals("新的介绍", JalrezaCommon.getJalrezaInfo().getSubscriptionNum("10003").subscriptionNumItems.get(0).info);
	}

	@Test
	public void ownerSeesTheFans() throws Exception {
		signIn("13800000003");
		// Menu item 0 opens FansActivity; the account has two followers, and the first row is
		// checked by name.
		menu(first(myAccounts(1)), 0);
		ListView fans = (ListView) opened(FansActivity.class).findViewById(R.id.listview);
		awaitRows(fans, 2);
		assertEquals("张伟", ((FansInfoItem) fans.getAdapter().getItem(0)).name);
	}

	@Test
	public void ownerDeletesTheAccount() throws Exception {
		signIn("13800000003");
		SubscriptionNumActivity list = myAccounts(1);
		SubscriptionNumDetailActivity d = first(list);
		menu(d, 2);
		// Deleting must both finish the detail page and empty the list behind it, with the
		// delete_sub_success toast.
		awaitOnMain(rows(list), showsRows(rows(list), 0));
		assertTrue(d.isFinishing());
		assertEquals(app().getString(R.string.delete_sub_success), toast());
	}

	@Test
	public void ownerPostsAPushMessageToTheFollowers() throws Exception {
		signIn("13800000003");
		// addpubsh on the owner's detail page opens the push editor; a title and content are
		// filled in before saving.
		click(first(myAccounts(1)), R.id.addpubsh);
		AddPushMessageActivity p = opened(AddPushMessageActivity.class);
		text(p, R.id.in_title, "新展讯");
		text(p, R.id.content_info, "下周开展");
		click(p, R.id.right_btn);
		awaitFinish(p);
		assertEquals(app().getString(R.string.add_pushmessgae_success), toast());
	}

	@Test
	public void followAndUnfollowAPublicAccount() throws Exception {
		signIn("13800000002");
		Button focus = (Button) publicAccount().findViewById(R.id.add_focus);
		// User 10002 starts out following the account, so the button first reads cancel_attention.
		assertEquals(app().getString(R.string.cancel_attention), focus.getText().toString());
		// Each tap flips both the label and the server's isFollow as seen by 10002: 1 → 0 on the
		// first tap, 0 → 1 on the second.
		focus.performClick();
		awaitToast(R.string.cancel_focus_success);
		assertEquals(app().getString(R.string.attention), focus.getText().toString());
		assertEquals(0, seenBy("10002").isFollow);
		focus.performClick();
		awaitToast(R.string.add_focus_success);
		assertEquals(1, seenBy("10002").isFollow);
	}

	/** Showing the state sends nothing; a tap sends only the user's choice, once. */
	@Test
	public void receiveToggleSendsTheUsersChoiceOnce() throws Exception {
		signIn("13800000002");
		ToggleButton recv = (ToggleButton) publicAccount().findViewById(R.id.recvinfo_btn);
		assertTrue(recv.isChecked());
		recv.performClick();
		// The wait ends only when the progress dialog has closed and the server already stores "0"
		// for this user.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !ShadowDialog.getLatestDialog().isShowing() && seenBy("10002").isGetsubmsg.equals("0");
			}
		});
		// The pause and idle() give any late second request time to land; the asserts after it
		// then show that the toggle, dialog and server value did not move again.
		Thread.sleep(500);
		idle();
		assertFalse(recv.isChecked());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0", seenBy("10002").isGetsubmsg);
	}

	/** A change the server did not take puts the toggle back, and sends nothing more. */
	@Test
	public void aFailedReceiveChangeLeavesTheToggleAsItWas() throws Exception {
		signIn("13800000002");
		final ToggleButton recv = (ToggleButton) publicAccount().findViewById(R.id.recvinfo_btn);
		// unreachable() returns the ProxySelector that was in use; the finally block restores it,
		// so later tests reach the server even if the wait fails.
		ProxySelector direct = unreachable();
		try {
			recv.performClick();
			// On failure the toggle must be checked again and the network_error toast shown.
			await(new Callable<Boolean>() {
				public Boolean call() {
					return recv.isChecked() && app().getString(R.string.network_error).equals(toast());
				}
			});
		} finally {
			ProxySelector.setDefault(direct);
		}
		// As in the test above, the pause lets any delayed retry or second dialog appear before
		// the final checks.
		Thread.sleep(500);
		idle();
		assertTrue(recv.isChecked());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newMessageSettingsChangeWhatTheAppDoes() throws Exception {
		signIn("13800000001");
		SetNewMsgActivity set = settings(R.id.new_message_layout, SetNewMsgActivity.class);
		// The service is started and its connection awaited before the sound switch is turned off,
		// so the notification below arrives through the live connection.
		startService();
		awaitConnected();
		click(set, R.id.tglSound);
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means the first notification after the friend request from 10003 is the
		// one this test produced.
		nm.cancelAll();
		JalrezaCommon.getJalrezaInfo().applyFriends("10003", "10001");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() > 0;
			}
		});
		// A zero DEFAULT_SOUND bit in the notification's defaults shows that the sound switch took
		// effect.
		assertEquals(0, shadowOf(nm).getAllNotifications().get(0).defaults & Notification.DEFAULT_SOUND);

		click(set, R.id.tglmsg);
		click(set, R.id.tglloop);
		// The shadow ActivityManager is told that SnsService is running, so leaving and returning
		// after tglmsg and tglloop are switched finds it and stops it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app(), SnsService.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		leaveAndReturn(set);
		// After the return, the next stopped service is SnsService and no alarm is left scheduled.
		assertEquals(SnsService.class.getName(), shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		SystemNotifiy.noticeCount = 0; // the process's unread notices, as other tests expect them
	}

	@Test
	public void privacyLoadsAndSavesOnlyWhatTheUserChanges() throws Exception {
		signIn("13800000001");
		JalrezaCommon.getJalrezaInfo().privateSetting("10001", 0, 0, 1, 0, 0); // changed on another phone
		// Opening the screen loads the setting that was just changed on the server.
		PrivateSetActivity p = settings(R.id.private_layout, PrivateSetActivity.class);
		final ToggleButton needAgree = (ToggleButton) p.findViewById(R.id.tglloop);
		// The needAgree toggle must show the server's 0 once loading is done.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !needAgree.isChecked();
			}
		});
		// After the pause the server still holds 0 for needAgreeForAddFriend and viewTenPhotos, so
		// loading alone wrote nothing back.
		Thread.sleep(500);
		assertEquals(0, privacy().needAgreeForAddFriend);
		assertEquals(0, privacy().viewTenPhotos);

		// Each change is saved on its own: the recommend switch becomes 1, then popup item 2 of
		// the friends-loop chooser sets commentType to 2, while needAgreeForAddFriend stays 0.
		click(p, R.id.tgl_recommend_friend);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return privacy().recommendAddrFriend == 1;
			}
		});
		click(p, R.id.friends_loop_layout);
		popupItem(2);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return privacy().commentType == 2;
			}
		});
		assertEquals(0, privacy().needAgreeForAddFriend);
		idle();
		// The saved login's own copy of the private settings follows the change too.
		assertEquals(1, JalrezaCommon.getLoginResult(app()).privateSetting.recommendAddrFriend);
	}

	@Test
	public void privacyAndMessageSettingsOpenWithoutASavedLogin() throws Exception {
		signIn("13800000001");
		JalrezaCommon.getJalrezaInfo().privateSetting("10001", 0, 0, 1, 1, 0);
		SettingTab s = profile(R.id.setting_layout, SettingTab.class);
		// The login is forgotten after the settings tab is open, so both screens below must load
		// without a saved login, and the sound toggle tap must not throw.
		forgetLogin();
		click(s, R.id.private_layout);
		final ToggleButton needAgree = (ToggleButton) opened(PrivateSetActivity.class).findViewById(R.id.tglloop);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return needAgree.isChecked();
			}
		});
		click(s, R.id.new_message_layout);
		click(opened(SetNewMsgActivity.class), R.id.tglSound);
	}

	@Test
	public void fontSizeChangesTheChatText() throws Exception {
		signIn("13800000001");
		click(settings(R.id.comment_layout, CommentSetActivity.class), R.id.font_size_layout);
		SettingSizeActivity size = opened(SettingSizeActivity.class);
		// A visible middle_img marks the current size as middle; picking very_big then closes the
		// screen.
		assertEquals(View.VISIBLE, size.findViewById(R.id.middle_img).getVisibility());
		click(size, R.id.very_big_layout);
		assertTrue(size.isFinishing());

		// A message from 10002 is written straight into the local table, then a chat with 10002 is
		// built so that its first row uses the new size.
		message("10002", "10001", "字大了");
		Login friend = JalrezaCommon.getJalrezaInfo().getUserInfo("10002").mLogin;
		ListView chat = (ListView) Robolectric.buildActivity(ChatMainActivity.class,
				new Intent(app(), ChatMainActivity.class).putExtra("data", friend)).setup().get().findViewById(R.id.chat_main_list_msg);
		TextView txt = (TextView) chat.getAdapter().getView(0, null, chat).findViewById(R.id.chat_talk_msg_info_text);
		assertEquals("字大了", txt.getText().toString());
		// very_big maps to 18dp of text, compared in pixels through dip2px, with the int cast
		// dropping any fraction.
		assertEquals(FeatureFunction.dip2px(app(), 18), (int) txt.getTextSize());
	}

	@Test
	public void commonSettingsClearMyChatHistory() throws Exception {
		signIn("13800000001");
		SQLiteDatabase db = DBHelper.getInstance(app()).getWritableDatabase();
		// A session row of list type 1 and one message give clear_msg something to remove from
		// both tables.
		Session s = new Session();
		s.setFromId("10002");
		s.setListType(1);
		s.setSendTime(System.currentTimeMillis());
		new SessionTable(db).insert(s);
		message("10002", "10001", "hi");
		click(settings(R.id.comment_layout, CommentSetActivity.class), R.id.clear_msg);
		// Clearing runs only after the confirm dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Afterwards the session query returns null, the message table has no rows, and the
		// ACTION_RESECT_SESSION_RECORD broadcast has gone out.
		assertNull(new SessionTable(db).query());
		assertEquals(0, DatabaseUtils.queryNumEntries(db, MessageTable.TABLE_NAME));
		assertNotNull(sent(ChatsTab.ACTION_RESECT_SESSION_RECORD));
	}

	@Test
	public void feedBackIsSent() throws Exception {
		signIn("13800000001");
		FeedBackActivity f = settings(R.id.feed_back_layout, FeedBackActivity.class);
		// Empty feedback is refused with "请输入内容" before the text is entered and sent.
		click(f, R.id.right_btn);
		assertEquals("请输入内容", toast());
		text(f, R.id.content, "很好用");
		click(f, R.id.right_btn);
		awaitFinish(f);
		assertEquals("提交成功", toast());
	}

	@Test
	public void checkForUpdateDownloadsTheNewerVersion() throws Exception {
		signIn("13800000001");
		SettingTab s = profile(R.id.setting_layout, SettingTab.class);
		click(s, R.id.check_version_layout);
		awaitToast(R.string.nonewversion);
		// Before this the same tap gave the nonewversion toast; with the stub switched to version
		// 2.0 it finds a newer version and offers a dialog.
		stub("version?version=2.0");
		click(s, R.id.check_version_layout);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Item 0 of the dialog starts the download, which ends by opening the file with
		// ACTION_VIEW.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent install = opened();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The first line of the downloaded file is read back from disk and compared with the
		// expected content.
		Scanner apk = new Scanner(new File(install.getData().getPath()), "UTF-8");
		assertEquals("stand-in package", apk.nextLine());
		apk.close();
	}

	@Test
	public void aboutShowsTheVersionAndTheAboutText() throws Exception {
		signIn("13800000001");
		AboutActivity a = settings(R.id.about_layout, AboutActivity.class);
		// The version shown must match FeatureFunction.getAppVersionName.
		assertEquals(FeatureFunction.getAppVersionName(app()), ((TextView) a.findViewById(R.id.VersionNumberText)).getText().toString());
		click(a, R.id.user_protocol);
		// Opened from About, the protocol screen receives hide_btn = true.
		assertTrue(opened(UserProtocolActivity.class).getIntent().getBooleanExtra("hide_btn", false));
	}

	@Test
	public void gestureLockGuardsTheReturnToTheApp() throws Exception {
		signIn("13800000001");
		LocalPasswordManagerActivity m = profile(R.id.pwd_layout, LocalPasswordManagerActivity.class);
		// The lock is switched on before a pattern is set.
		click(m, R.id.switch_btn);
		click(m, R.id.setting_layout);
		SettingLocalPasswordActivity set = opened(SettingLocalPasswordActivity.class);
		// Drawing 1235 once asks for confirmation; 159 then fails with the_localpwd_iserror, and
		// 1235 again saves and closes the screen.
		draw(set, "1235");
		assertEquals(app().getString(R.string.please_input_localpassword_confirm), ((TextView) set.findViewById(R.id.show_set_info)).getText().toString());
		draw(set, "159");
		assertEquals(app().getString(R.string.the_localpwd_iserror), toast());
		draw(set, "1235");
		assertTrue(set.isFinishing());

		// Leaving and returning with the lock on opens LockActivity.
		leaveAndReturn(m);
		LockActivity lock = opened(LockActivity.class);
		// A single wrong point uses one try, and error_tip reports 4 left.
		draw(lock, "7");
		assertEquals("密码错误，还可以再试4次", ((TextView) lock.findViewById(R.id.error_tip)).getText().toString());
		draw(lock, "1235");
		assertTrue(lock.isFinishing());

		leaveAndReturn(m);
		lock = opened(LockActivity.class);
		// Forget password signs the user out: the saved login is cleared, SnsService is stopped
		// and the login screen opens.
		click(lock, R.id.forget_password);
		assertNull(JalrezaCommon.getLoginResult(app()));
		assertEquals(SnsService.class.getName(), shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
	}

	/**
	 * Opens the account list from the profile tab and waits for count rows before returning it.
	 */
	static SubscriptionNumActivity myAccounts(int count) throws Exception {
		SubscriptionNumActivity list = profile(R.id.order_layout, SubscriptionNumActivity.class);
		awaitRows(rows(list), count);
		return list;
	}

	static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.listview);
	}

	/**
	 * Taps row 0 as a position click with no view, and returns the detail page it opens.
	 */
	static SubscriptionNumDetailActivity first(SubscriptionNumActivity list) throws Exception {
		rows(list).performItemClick(null, 0, 0);
		return opened(SubscriptionNumDetailActivity.class);
	}

	/** ProfileTab → friends → add → subscription account "艺术" (an empty search is refused) → its page. */
	static SubscriptionNumDetailActivity publicAccount() throws Exception {
		// The order_num tab is chosen before searching, so the empty search gives the
		// please_input_find_sub toast.
		AddFriendsActivity add = addFriends();
		click(add, R.id.order_num);
		click(add, R.id.search_btn);
		assertEquals(app().getString(R.string.please_input_find_sub), toast());
		text(add, R.id.searchcontent, "艺术");
		click(add, R.id.search_btn);
		ListView found = (ListView) add.findViewById(R.id.list);
		// The search for "艺术" must give one row: account 10100, opened as a public page.
		awaitRows(found, 1);
		found.performItemClick(null, 0, 0);
		SubscriptionNumDetailActivity detail = opened(SubscriptionNumDetailActivity.class);
		assertEquals("10100", ((SubscriptionNumItem) detail.getIntent().getSerializableExtra("subscription")).subUserID);
		assertTrue(detail.getIntent().getBooleanExtra("isPublic", false));
		return detail;
	}

	/** The owner's menu of an account: 0 fans, 1 edit, 2 delete. */
	static void menu(Activity detail, int item) {
		// right_btn opens the owner's grid menu, and the item is picked by index.
		click(detail, R.id.right_btn);
		gridItem(item);
	}

	/**
	 * Looks the account up as userID sees it, so isFollow and isGetsubmsg are that user's values;
	 * it takes the first match for "艺术".
	 */
	static SubscriptionNumItem seenBy(String userID) throws Exception {
		return JalrezaCommon.getJalrezaInfo().searchSubscriptionNumList(userID, "艺术").subscriptionNumItems.get(0);
	}

	/**
	 * Reads the privacy settings of 10001 from the server, not from the screen.
	 */
	static PrivateSetting privacy() throws Exception {
		return JalrezaCommon.getJalrezaInfo().getPrivateAuth("10001");
	}

	static void message(String from, String to, String text) {
		// Builds a message of type 3 from `from` to `to`, with a send time one second before now,
		// and writes it straight into the local MessageTable.
		MessageInfo msg = new MessageInfo(text, 1);
		msg.setFromId(from);
		msg.setToId(to);
		msg.type = 3;
		msg.sendTime = System.currentTimeMillis() - 1000;
		new MessageTable(DBHelper.getInstance(app()).getWritableDatabase()).insert(msg);
	}

	/** The intent of the next activity the app starts, once it has asked for one. */
	static Intent opened() throws Exception {
		// awaitStarted() comes first, so the intent is read only once one exists; each call takes
		// the next intent off Robolectric's queue.
		awaitStarted();
		return shadowOf((Application) app()).getNextStartedActivity();
	}

	static void awaitToast(int text) throws Exception {
		// Resolves the string id, then waits for that toast text.
		awaitToast(app().getString(text));
	}

	static void awaitConnected() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the service's ACTION_CONNECT_CHANGE broadcast with extra_change
				// "xsauth"; any other value keeps the wait going.
				Intent i = sent(SnsService.ACTION_CONNECT_CHANGE);
				return i != null && "xsauth".equals(i.getStringExtra("extra_change"));
			}
		});
	}

	/** Home key from top, then back to the app. */
	static void leaveAndReturn(Activity top) {
		// Order matters: the process is made cached before onStop and foreground again before
		// onResume, so each callback sees the matching process state.
		foreground(false);
		new Instrumentation().callActivityOnStop(top);
		foreground(true);
		new Instrumentation().callActivityOnResume(top);
	}

	static void foreground(boolean front) {
		// Replaces the whole process list with one entry for this app's pid, at foreground or
		// cached importance.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
	}

	/** Draws through the points (1-9, row by row) of the screen's gesture pad. */
	static void draw(Activity a, String points) {
		idle();
		// Touches go to the first child of nine_con, which is treated as a 3×3 grid.
		View pad = ((ViewGroup) a.findViewById(R.id.nine_con)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Sends one event per point plus a final one: DOWN on the first point, MOVE on the rest,
		// and UP on the last point again, since the index is clamped. For "1235", k runs 0 to 4:
		// DOWN on 1, MOVE on 2, 3 and 5, UP on 5.
		for (int k = 0; k <= points.length(); k++) {
			int i = points.charAt(Math.min(k, points.length() - 1)) - '1';
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == points.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Point i maps to the centre of its cell. '5' is i = 4, column 4 % 3 = 1, row 4 / 3 =
			// 1, giving (1.5·w/3, 1.5·h/3), the pad's centre; '7' is i = 6, giving (w/6, 5h/6). An
			// empty string fails at charAt(-1).
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (i % 3 + 0.5f) * pad.getWidth() / 3, (i / 3 + 0.5f) * pad.getHeight() / 3, 0));
		}
	}
}
