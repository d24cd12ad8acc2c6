/*
 * Drives the profile screens end to end, starting from the launcher: the own profile and its
 * editing pickers, the head icon, first-time setup, and another user's profile (like, add, remove,
 * report, remark, album, chat, blacklist). It also covers user search, phone contacts, the contact
 * picker and the A–Z indexed lists. Each test starts from a reset state, with the default user
 * signed in and external storage mounted. Results are checked both on screen and by reading them
 * back through JalrezaInfo. Helpers wait for a profile to load, swap the app's JalrezaInfo for one
 * whose every request times out, and catch a screen's background reload between posting its rows
 * and showing them.
 */
package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.Entity.DayMoving;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.UserDetail;
import com.jalreza.adapter.NoteBookadapter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.net.JalrezaInfo;
import com.jalreza.net.JalrezaParameters;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Own and other users' profiles, friends, search, contacts and the blacklist, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTestBase {
	/**
	 * Holds the search screen from the last searched() call, so a test can run further searches on
	 * that same screen.
	 */
	private SearchFriendsActivity search;

	@Before
	public void setUp() throws Exception {
		stub("reset");
		signIn("13800000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void ownProfileIsShownThenEditedWithItsPickers() throws Exception {
		final ProfileDetailActivity view = ownProfile();
		assertEquals("张伟", text(view, R.id.name));
		// In view mode the nickname field is disabled, and the right button opens a separate
		// editing copy of the screen.
		assertFalse(view.findViewById(R.id.nickname_edit).isEnabled());
		click(view, R.id.right_btn);
		ProfileDetailActivity edit = loaded(start(ProfileDetailActivity.class));
		text(edit, R.id.nickname_edit, "张大伟");
		// Birthday 1991-05-20 and gay-type menu entry 1, both checked against the saved profile at
		// the end.
		pickers(edit, 1991, 1);
		click(edit, R.id.xz_edit);
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.layout_userinfo)).getChildAt(4).performClick();
		click(edit, R.id.gs_type_layout);
		GongShouActivity gs = start(GongShouActivity.class);
		// Three types are checked and the first is unchecked again, leaving two, which are saved
		// as one comma-joined string in the order they were checked.
		box(gs, "强攻").setChecked(true);
		box(gs, "温柔攻").setChecked(true);
		box(gs, "强攻").setChecked(false);
		box(gs, "弱受").setChecked(true);
		click(gs, R.id.right_btn);
		// The chosen types reach the editor only through the result handed back to it.
		returnResult(gs, edit);
		click(edit, R.id.right_btn);
		awaitFinish(edit);
		// The viewer refreshes only after the editor's result is handed back, so its name is
		// polled rather than read at once.
		returnResult(edit, view);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "张大伟".equals(text(view, R.id.name));
			}
		});
		// The birthday is shown as year/month/day, zero-padded.
		assertEquals("1991/05/20", text(view, R.id.setting_edit));
		UserDetail saved = info().getUserInfo("10001").mLogin.userDetail;
		assertEquals(Arrays.asList("受", "狮子座", "温柔攻,弱受"), Arrays.asList(saved.gaytype, saved.constellation, saved.gayTrendType));
	}

	@Test
	public void profileTabTakesNoSavedLoginAndABirthdayWithATime() throws Exception {
		Login login = JalrezaCommon.getLoginResult(app());
		// With no saved login, the tab must still open the profile, which is then loaded from the
		// server.
		forgetLogin();
		ActivityController<ProfileTab> tab = Robolectric.buildActivity(ProfileTab.class).setup();
		click(tab.get(), R.id.user_detail_layout);
		assertEquals("张伟", text(loaded(start(ProfileDetailActivity.class)), R.id.name));
		// A birthday stored with a time of day must not break the tab when it refreshes.
		login.userDetail.birthday = "1990/05/20 10:00";
		JalrezaCommon.saveLoginResult(app(), login);
		// A pause followed by a resume makes the tab refresh from the newly saved login.
		tab.pause().resume();
		assertEquals("张伟", text(tab.get(), R.id.name));
	}

	@Test
	public void headIconComesFromTheCameraOrTheGallery() throws Exception {
		click(ownProfile(), R.id.right_btn);
		ProfileDetailActivity edit = loaded(start(ProfileDetailActivity.class));
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		click(edit, R.id.new_header_icon);
		menuItem(0);
		// Menu entry 0 starts ACTION_IMAGE_CAPTURE. Its OK result with null data makes the screen
		// start a crop of its own header_icon.jpg file.
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(shadowOf(edit).getNextStartedActivityForResult().intent.getData().getPath().endsWith("header_icon.jpg"));
		click(edit, R.id.new_header_icon);
		menuItem(1);
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("me.jpg"))));
		// The crop hands back a bitmap, and the screen then asks for confirmation before replacing
		// the head.
		cropped(edit);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("你确定要更换头像吗？", shadowOf(confirm).getTitle());
		String old = JalrezaCommon.getLoginResult(app()).headImg;
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitFinish(edit);
		String head = info().getUserInfo("10001").mLogin.headImg;
		// The new head URL must differ from the old one and must be stored both on the server and
		// in the saved login.
		assertNotEquals(old, head);
		assertEquals(head, JalrezaCommon.getLoginResult(app()).headImg);
	}

	@Test
	public void firstTimeProfileSendsTheHeadAtOnceThenSavesTheStarredFields() throws Exception {
		// User 10004 has no profile yet, so launching opens the profile screen in type 3, with no
		// back button.
		signIn("13800000004");
		launch();
		ProfileDetailActivity first = loaded(start(ProfileDetailActivity.class));
		assertEquals(3, first.getIntent().getIntExtra("type", 0));
		assertFalse(first.findViewById(R.id.left_btn).isShown());
		click(first, R.id.new_header_icon);
		menuItem(1);
		shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("me.jpg"))));
		cropped(first);
		// In first-time mode the head is uploaded at once, with no confirm dialog, and the screen
		// stays open afterwards.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return info().getUserInfo("10004").mLogin.headImg.contains("/files/");
			}
		});
		assertFalse(first.isFinishing());
		click(first, R.id.right_btn);
		// Saving while the starred fields are empty is refused with a toast.
		assertEquals("*号内容为必填选项...", toast());
		// Each required field gets "1". Once the birthday and gay-type entry 0 are also set, the
		// save goes through.
		for (int id : new int[] { R.id.height_edit, R.id.weight_edit, R.id.hobby_edit, R.id.emal_edit, R.id.live_edit }) {
			text(first, id, "1");
		}
		pickers(first, 1990, 0);
		click(first, R.id.right_btn);
		awaitFinish(first);
		assertEquals("攻", info().getUserInfo("10004").mLogin.userDetail.gaytype);
	}

	@Test
	public void aStrangersProfileIsLiked() throws Exception {
		ProfileDetailActivity p = searched("王磊");
		// 10003 is not a friend, so the button offers to add.
		assertEquals("添加好友", text(p, R.id.add_friends));
		click(p, R.id.like_me);
		awaitFinish(p);
		// After one like, 10003's favorability reads "1".
		assertEquals("1", info().getUserInfo("10003").mLogin.userDetail.favorability);
	}

	@Test
	public void addFriendReachesTheOtherUserOverXmpp() throws Exception {
		// Collects the bodies of normal-type messages delivered to 10003. The sleep and the clear
		// drop anything that arrived while the listener was connecting.
		final BlockingQueue<String> notices = new LinkedBlockingQueue<String>();
		peer("10003", new StanzaListener() {
			public void processStanza(Stanza packet) {
				notices.add(((Message) packet).getBody());
			}
		}, MessageTypeFilter.NORMAL);
		Thread.sleep(500);
		notices.clear();
		ProfileDetailActivity p = searched("王磊");
		click(p, R.id.add_friends);
		awaitFinish(p);
		// poll waits up to 15 seconds and returns null on timeout, which makes the JSONObject
		// constructor fail the test. The notice must be of type 2 and come from 10001.
		JSONObject notice = new JSONObject(notices.poll(15, TimeUnit.SECONDS));
		assertEquals(2, notice.getInt("type"));
		assertEquals("10001", notice.getString("userId"));
	}

	@Test
	public void aFriendIsRemoved() throws Exception {
		ProfileDetailActivity p = searched("李强");
		// 10002 is already a friend, so the same button removes instead.
		assertEquals("取消好友", text(p, R.id.add_friends));
		click(p, R.id.add_friends);
		awaitFinish(p);
		// The list that getUserList reads with these arguments must be empty after the removal.
		assertEquals(0, info().getUserList(1, false).mUserList.size());
	}

	@Test
	public void aStrangerIsReported() throws Exception {
		click(searched("王磊"), R.id.right_btn);
		FeedBackActivity report = start(FeedBackActivity.class);
		// The same FeedBack screen serves as the report form, titled for reporting.
		assertEquals("举报", text(report, R.id.title));
		text(report, R.id.content, "发广告");
		click(report, R.id.right_btn);
		awaitFinish(report);
	}

	@Test
	public void aFriendGetsARemarkName() throws Exception {
		click(searched("李强"), R.id.right_btn);
		// Grid entry 0 of the friend's menu opens the remark form.
		gridItem(0);
		FeedBackActivity remark = start(FeedBackActivity.class);
		text(remark, R.id.remarkName, "小李");
		click(remark, R.id.right_btn);
		awaitFinish(remark);
		// The new name is broadcast for the chats tab and is also stored on the server.
		assertEquals("小李", sent(ChatsTab.ACTION_CHANGE_SCREEN_NAME).getStringExtra("screen_name"));
		assertEquals("小李", info().getUserInfo("10002").mLogin.Name);
	}

	@Test
	public void aProfileOpensTheAlbumAndTheChat() throws Exception {
		ProfileDetailActivity p = searched("李强");
		click(p, R.id.photo_layout);
		MyAlbumActivity album = start(MyAlbumActivity.class);
		final ListView list = (ListView) album.findViewById(R.id.myalbum_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals("今天天气很好", ((DayMoving) list.getAdapter().getItem(0)).albumList.get(0).content);
		click(p, R.id.send_msg);
		// The chat opens with the friend's Login passed as the "data" extra.
		assertEquals("10002", ((Login) start(ChatMainActivity.class).getIntent().getSerializableExtra("data")).userID);
	}

	@Test
	public void blackListListsRemovesAndReloadsAfterAProfileBlacklists() throws Exception {
		// 10002 is blacklisted directly on the server before the screen opens.
		info().addToBlackList("10001", "10002");
		BlackListActivity black = blackList();
		ListView list = (ListView) black.findViewById(R.id.list);
		awaitRows(list, 1);
		assertEquals("李强", rowText(list, 0));
		// Position 1 is used because position 0 is the search header.
		list.performItemClick(null, 1, 0);
		ProfileDetailActivity p = loaded(start(ProfileDetailActivity.class));
		click(p, R.id.right_btn);
		gridItem(1);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("你确定要将该好友加入黑名单吗？", shadowOf(confirm).getTitle());
		// A second entry is added on the server before confirming, so the reload that follows must
		// show two rows.
		info().addToBlackList("10001", "10003");
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitFinish(p);
		returnResult(p, black);
		// Confirms that the reload has posted its message while the list still shows the one old
		// row, then waits for the two new rows.
		reloadNotShownYet(black, list, 1);
		awaitRows(list, 2);
		// Adapter position 2 is the second row. Its remove button is tried once with every request
		// timing out, then tapped twice for real.
		View remove = list.getAdapter().getView(2, null, list).findViewById(R.id.valid_friends);
		timingOut(remove);
		remove.performClick();
		remove.performClick(); // again before the answer: its row is gone when the second answer comes
		awaitRows(list, 1);
		// Gives the second answer time to arrive. The one remaining row, and the server's list of
		// one, must both be unaffected by it.
		Thread.sleep(300);
		idle();
		assertEquals("李强", rowText(list, 0));
		assertEquals(1, info().getBlackList("10001").mUserList.size());
	}

	@Test
	public void addFriendsSearchOpensTheOneHitOrTheResultList() throws Exception {
		ProfileDetailActivity one = searched("王磊");
		// A single hit opens that user's profile directly, in type 1.
		assertEquals(1, one.getIntent().getIntExtra("type", 0));
		// Renaming 10003 makes the keyword match three users, so the search opens the result list
		// instead of a profile.
		info().modifyUserInfo("10003", "李磊", 631123200, "", "175", "130", "音乐", "受", "a@mail.example", "北京", "", "", "", "", "");
		text(search, R.id.search_content, "李");
		click(search, R.id.right_btn);
		SearchResultActivity result = opened(SearchResultActivity.class);
		ListView list = (ListView) result.findViewById(R.id.result_list);
		assertEquals(3, list.getAdapter().getCount());
		// Item 2 is 10003, which is also opened in type 1.
		list.performItemClick(null, 2, 0);
		Intent profile = shadowOf(result).getNextStartedActivity();
		assertEquals("10003", profile.getStringExtra("userID"));
		assertEquals(1, profile.getIntExtra("type", 0));
		// A search whose request times out must open nothing.
		timingOut(search.findViewById(R.id.right_btn));
		Thread.sleep(300);
		idle();
		assertEquals(null, shadowOf((Application) app()).peekNextStartedActivity());
	}

	@Test
	public void addFriendsFindsContactsThatAreUsers() throws Exception {
		// The contacts provider answers with the two rows defined at the end of this class.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity a = addFriends();
		click(a, R.id.contact_layout);
		final ListView list = (ListView) a.findViewById(R.id.list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		// The registered contact is marked as a friend and opens their profile. The unregistered
		// one gets an SMS intent to their number with its spaces removed.
		assertEquals("已是好友", ((Map<?, ?>) list.getAdapter().getItem(0)).get("state"));
		list.performItemClick(null, 0, 0);
		assertEquals("10002", shadowOf(a).getNextStartedActivity().getStringExtra("userID"));
		list.performItemClick(null, 1, 1);
		assertEquals("smsto:13900000009", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void selectContactPicksFriendsForAChat() throws Exception {
		// 10003 becomes a friend, so the picker lists two friends.
		befriend("10003");
		click(launch().getLocalActivityManager().getActivity("Chats"), R.id.right_btn);
		SelectContactActivity select = start(SelectContactActivity.class);
		final ListView list = (ListView) select.findViewById(R.id.list);
		awaitRows(list, 2);
		LinearLayout thumbs = (LinearLayout) select.findViewById(R.id.photo_layout);
		// Picking item 1 adds a thumbnail. A refresh broadcast after adding 10004 then makes the
		// screen rebuild its list with a new adapter.
		list.performItemClick(null, 1, 0);
		befriend("10004");
		app().sendBroadcast(new Intent(SelectContactActivity.REFRESH_FRIEND_ACTION));
		idle();
		reloadNotShownYet(select, list, 2);
		final Object before = list.getAdapter();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != before;
			}
		});
		list.performItemClick(null, 1, 0);
		// After the rebuild and this pick, one thumbnail is expected. Each tap on a thumbnail
		// below removes one, until none are left.
		assertEquals(1, thumbs.getChildCount());
		list.performItemClick(null, 2, 0);
		thumbs.getChildAt(0).performClick();
		thumbs.getChildAt(0).performClick();
		assertEquals(0, thumbs.getChildCount());
		click(select, R.id.ok_btn);
		// Confirming with nobody picked is refused with a toast.
		assertEquals("请选择联系人", toast());
		list.performItemClick(null, 2, 0);
		click(select, R.id.ok_btn);
		Intent chat = shadowOf(select).getNextStartedActivity();
		assertEquals("10003", ((Login) chat.getSerializableExtra("data")).userID);
		// With one friend picked, the chat opens for 10003 and the picker finishes.
		assertTrue(select.isFinishing());
	}

	@Test
	public void fullScreenImageClosesOnTap() throws Exception {
		click(ownProfile(), R.id.header_icon);
		ShowImageActivity image = start(ShowImageActivity.class);
		click(image, R.id.imageview);
		assertTrue(image.isFinishing());
	}

	/** The rules the profile screen rests on: unknown users, and a constellation stored as "null". */
	@Test
	public void profileLoadRules() throws Exception {
		JalrezaCommon.setNetWorkState(true);
		// An unknown user id makes the load fail, which shows the error dialog.
		Robolectric.buildActivity(ProfileDetailActivity.class,
				new Intent(app(), ProfileDetailActivity.class).putExtra("type", 1).putExtra("userID", "99999")).setup();
		await(dialogSays("获取数据失败!"));
		// A constellation stored as the text "null" must show as empty, leaving the picker's hint
		// in view.
		info().modifyUserInfo("10001", "张伟", 631123200, "", "175", "130", "音乐", "攻", "a@mail.example", "北京", "null", "", "", "", "");
		click(ownProfile(), R.id.right_btn);
		TextView sign = (TextView) loaded(start(ProfileDetailActivity.class)).findViewById(R.id.xz_edit);
		assertEquals("", sign.getText().toString());
		assertEquals("选择星座", sign.getHint().toString());
	}

	/**
	 * The friends list shows accounts, then friends, opens their chats (the footer opens nothing) and reloads
	 * after one, on the UI thread; the A–Z strips: every letter once, and a letter jumps to the first row of
	 * its section.
	 */
	@Test
	public void azIndex() throws Exception {
		befriend("10003");
		// 10003 is befriended and given a remark name, which files it under its own letter.
		info().remarkFriends("10001", "10003", "孙磊");
		MyFriendsActivity friends = profile(R.id.contact_layout, MyFriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.list);
		awaitRows(list, 3);
		// Position 2 is the first friend, after the header and the account row. Friends open their
		// chat with is_order false.
		list.performItemClick(null, 2, 0);
		Intent chat = shadowOf(friends).getNextStartedActivityForResult().intent;
		assertEquals("10002", ((Login) chat.getSerializableExtra("data")).userID);
		assertFalse(chat.getBooleanExtra("is_order", true));
		befriend("10004");
		info().remarkFriends("10001", "10004", "李刚");
		// Result code 2 from the chat makes the list reload, and 10004 was added and remarked in
		// the meantime.
		shadowOf(friends).receiveResult(chat, 2, null); // back from the chat: the list reloads
		reloadNotShownYet(friends, list, 3);
		awaitRows(list, 4);
		// The account comes first, then the friends ordered by section letter.
		assertEquals(Arrays.asList("艺术资讯", "李强", "李刚", "孙磊"),
				Arrays.asList(rowText(list, 0), rowText(list, 1), rowText(list, 2), rowText(list, 3)));
		list.performItemClick(null, 1, 0);
		// The account row opens its chat with is_order true.
		assertTrue(shadowOf(friends).getNextStartedActivityForResult().intent.getBooleanExtra("is_order", false));
		shadowOf((Application) app()).clearNextStartedActivities();
		// Position 5 is the footer, after the header and four rows, and tapping it opens nothing.
		list.performItemClick(null, 5, 0);
		assertEquals(null, shadowOf((Application) app()).peekNextStartedActivity());
		NoteBookadapter adapter = ReflectionHelpers.getField(friends, "adapter");
		// The selector maps each section to its first row: "$" for the account at 0, "L" at 1 for
		// two friends, and "S" at 3.
		assertEquals(Arrays.asList(0, 1, 3), Arrays.asList(adapter.getSelector().get("$"), adapter.getSelector().get("L"),
				adapter.getSelector().get("S")));
		LinearLayout strip = ReflectionHelpers.getField(friends, "layoutIndex");
		friends.onWindowFocusChanged(true);
		// 28 entries on this strip, against 27 on the two other screens below. Those screens get
		// two focus changes, to show their strip is built only once.
		assertEquals(28, strip.getChildCount());
		int h = strip.getChildAt(0).getLayoutParams().height;
		// A touch at height h*20 + h/2 falls in the middle of entry 20, which selects "S" and
		// shows it in the overlay text.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, h * 20 + h / 2, 0));
		assertEquals("S", text(friends, R.id.tv));
		for (Class<? extends Activity> screen : Arrays.asList(BlackListActivity.class, SelectContactActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			a.onWindowFocusChanged(true);
			a.onWindowFocusChanged(true);
			LinearLayout letters = ReflectionHelpers.getField(a, "layoutIndex");
			assertEquals(27, letters.getChildCount());
			// On these strips "S" is entry 19, one earlier than on the friends strip.
			assertEquals("S", ((TextView) letters.getChildAt(19)).getText().toString());
			final ListView rows = (ListView) a.findViewById(R.id.list);
			await(new Callable<Boolean>() {
				public Boolean call() {
					return rows.getFooterViewsCount() > 0;
				}
			});
			rows.performItemClick(null, rows.getCount() - 1, 0); // the footer: nothing happens
		}
	}

	// -- helpers

	static JalrezaInfo info() {
		return JalrezaCommon.getJalrezaInfo();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Launcher → 我 → the header row: the own profile, loaded. */
	static ProfileDetailActivity ownProfile() throws Exception {
		return loaded(profile(R.id.user_detail_layout, ProfileDetailActivity.class));
	}

	/** ... → 查找用户 → keyword → the one hit's profile, loaded. */
	ProfileDetailActivity searched(String keyword) throws Exception {
		click(addFriends(), R.id.search_user);
		// Kept in the field, so later steps can search again on the same screen.
		search = start(SearchFriendsActivity.class);
		text(search, R.id.search_content, keyword);
		click(search, R.id.right_btn);
		return loaded(opened(ProfileDetailActivity.class));
	}

	/** Taps the view while every request of the app times out, until the screen has said so and taken its dialog down. */
	static void timingOut(View tap) throws Exception {
		JalrezaInfo server = info();
		// Swaps the static JalrezaInfo for one whose every request throws the timeout error. The
		// finally block restores the original even if the wait fails, so later steps talk to the
		// server again.
		ReflectionHelpers.setStaticField(JalrezaCommon.class, "mJalrezaInfo", new JalrezaInfo() {
			public String request(String url, JalrezaParameters parameters, String httpMethod) throws JalrezaException {
				throw new JalrezaException(url, R.string.timeout);
			}
		});
		try {
			tap.performClick();
			await(new Callable<Boolean>() {
				public Boolean call() {
					// Done once the timeout toast is the latest one and the progress dialog is
					// down.
					return app().getString(R.string.timeout).equals(toast()) && !ShadowDialog.getLatestDialog().isShowing();
				}
			});
		} finally {
			ReflectionHelpers.setStaticField(JalrezaCommon.class, "mJalrezaInfo", server);
		}
	}

	/** Once the screen's reload has posted its rows (11113), the main thread not having run: the list still shows rows. */
	static void reloadNotShownYet(Activity a, ListView list, int rows) throws Exception {
		Handler handler = ReflectionHelpers.getField(a, "mHandler");
		// Polls the screen's handler every 50 ms, up to 300 times (15 s), for message 11113. If
		// the message never appears, the loop just ends and the count check runs regardless.
		for (int i = 0; i < 300 && !handler.hasMessages(11113); i++) {
			Thread.sleep(50);
		}
		assertEquals(rows + 2, list.getAdapter().getCount()); // with the search header and the footer
	}

	/** Launcher → 我 → 设置 → 隐私 → 黑名单. */
	static BlackListActivity blackList() throws Exception {
		click(settings(R.id.private_layout, PrivateSetActivity.class), R.id.order_num);
		return start(BlackListActivity.class);
	}

	static ProfileDetailActivity loaded(final ProfileDetailActivity p) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty nickname field is the sign that the profile data has arrived.
				return text(p, R.id.nickname_edit).length() > 0;
			}
		});
		return p;
	}

	static String rowText(ListView list, int row) {
		// row + 1 skips the search header, and tv3 holds the name shown on the row.
		return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.tv3)).getText().toString();
	}

	/** Sets the birthday (May 20 of year) and the gay type (menu position) with their pickers. */
	static void pickers(Activity a, int year, int type) {
		click(a, R.id.phone_layout);
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.dialog_editdata_birthday)).updateDate(year, 4, 20);
		date.findViewById(R.id.dialog_editdata_btn_birthday_ok).performClick();
		click(a, R.id.gay_type_layout);
		popupItem(type);
	}

	/** The crop the screen asked for hands back a 180x180 picture. */
	static void cropped(ProfileDetailActivity p) {
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
	}

	static CheckBox box(Activity a, String name) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		// Returns the first view whose text matches, and fails with an exception if there is none.
		return (CheckBox) found.get(0);
	}

	/** 10001 and id become friends, without a notice to 10001 (id takes requests unasked). */
	static void befriend(String id) throws Exception {
		info().privateSetting(id, 1, 1, 1, 0, 1);
		info().applyFriends("10001", id);
	}

	/** The phone's contacts: a mutual friend (13800000002) and someone not registered. */
	public static class Contacts extends Media {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "李强", "+86 138-0000-0002" });
			c.addRow(new Object[] { "老同学", "139 0000 0009" });
			return c;
		}
	}
}
