package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.lock.LocalPasswordManagerActivity;
import com.jalreza.lock.LockActivity;
import com.jalreza.lock.SettingLocalPasswordActivity;
import com.jalreza.net.JalrezaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every screen opened as the app opens it, for a signed-in user, shows its key views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

	private final List<String> mFailures = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		stub("reset");
		signIn("13800000001");
		JalrezaCommon.setNetWorkState(true);
	}

	/** The four tabs in MainActivity, LoveTab's two pages and the nearby screen's three. */
	@Test
	public void tabsAndPagesOpenInTheirHosts() throws Exception {
		MainActivity main = launch();
		check(main, R.id.conversation, R.id.arts, R.id.love, R.id.profile);
		click(main, R.id.arts);
		click(main, R.id.love);
		click(main, R.id.profile);
		ActivityGroup love = (ActivityGroup) page(main, "LoveTab", R.id.viewpager, R.id.unfinished, R.id.finished);
		page(main, "Chats", R.id.chats_list);
		page(main, "ArtsTab", R.id.contact_list, R.id.menu_layout);
		page(love, "Unfinished", R.id.container, R.id.searchcontent);
		page(love, "Finished", R.id.container, R.id.my_cisan);
		click(page(main, "ProfileTab", R.id.header_icon, R.id.name, R.id.neary_layout), R.id.neary_layout);
		ActivityGroup neary = start(NearyPeopleActiivty.class);
		check(neary, R.id.viewpager, R.id.list, R.id.picture, R.id.map);
		page(neary, "List", R.id.container);
		page(neary, "Picture", R.id.container);
		page(neary, "Map", R.id.mapview);
		loaded();
		assertEquals("[]", mFailures.toString());
	}

	/** The screens started on their own: {class, key view ids, extras as the starter puts them}. */
	@Test
	public void screensOpenWithTheirStartersExtras() throws Exception {
		JalrezaInfo info = JalrezaCommon.getJalrezaInfo();
		Login friend = info.getUserInfo("10002").mLogin;
		SubscriptionNumItem sub = info.searchSubscriptionNumList("10001", "艺术").subscriptionNumItems.get(0);
		Login account = null;
		for (Login l : info.getUserList(1, true).mUserList) {
			account = l.isReaderNumber ? l : account;
		}
		String pic = picture("pic.jpg").getPath();
		Object[][] screens = {
				{ LoginActivity.class, ids(R.id.username, R.id.password, R.id.login_btn, R.id.register) },
				{ ForgetPwdActivity.class, ids(R.id.phone_number, R.id.send_code, R.id.new_password) },
				{ ValidTokenActivity.class, ids(R.id.change_token) },
				{ InputTokenCodeActivity.class, ids(R.id.valid_code, R.id.send_code), "status",
						info.getValidCode("10001", "13800000001", 0) },
				{ UserProtocolActivity.class, ids(R.id.webview, R.id.agree) },
				{ UserProtocolActivity.class, ids(R.id.webview), "hide_btn", true },
				{ NewUserActivity.class, ids(R.id.phone_number, R.id.buy_code) },
				{ ReChargeOkActivity.class, ids(R.id.phone_number, R.id.ok), "phone_number", "13900000009" },
				{ FunctionDescActivity.class, ids(R.id.viewpager) },
				{ UserSignActivity.class, ids(R.id.hand_name, R.id.sign_img, R.id.date_time) },
				{ SignActivity.class, ids(R.id.signatureView1) },
				{ ProfileDetailActivity.class, ids(R.id.header_icon, R.id.nickname_edit, R.id.photo_layout),
						"userID", "10001" },
				{ ProfileDetailActivity.class, ids(R.id.header_icon, R.id.send_msg, R.id.add_friends), "type", 1,
						"userID", "10002" },
				{ ProfileDetailActivity.class, ids(R.id.nickname_edit, R.id.gs_type_layout), "type", 2, "userID",
						"10001" },
				{ ProfileDetailActivity.class, ids(R.id.nickname_edit, R.id.setting_edit), "type", 3, "userID",
						"10001" },
				{ GongShouActivity.class, ids(R.id.gong_layout, R.id.shou_layout) },
				{ ShowImageActivity.class, ids(R.id.imageview), "imageurl", friend.headImg },
				{ MyAlbumActivity.class, ids(R.id.myalbum_list), "toUserID", "10002" },
				{ FeedBackActivity.class, ids(R.id.content) },
				{ FeedBackActivity.class, ids(R.id.content), "type", 1, "blackuid", "10002" },
				{ FeedBackActivity.class, ids(R.id.remarkName), "type", 2, "blackuid", "10002" },
				{ ChatMainActivity.class, ids(R.id.chat_main_list_msg, R.id.chat_box_edit_keyword,
						R.id.chat_box_btn_send), "data", friend },
				{ ChatMainActivity.class, ids(R.id.chat_main_list_msg, R.id.chat_box_edit_keyword), "data", account, "is_order",
						true },
				{ LocationActivity.class, ids(R.id.addressOne, R.id.bmapView), "show", false },
				{ LocationActivity.class, ids(R.id.bmapView), "show", true, "lat", 39.9, "lng", 116.4 },
				{ RotateImageActivity.class, ids(R.id.imageview, R.id.imageviewer_imageview_rotateleft,
						R.id.imageviewer_imageview_rotateright), "path", pic },
				{ SelectContactActivity.class, ids(R.id.list, R.id.ok_btn) },
				{ SelectContactActivity.class, ids(R.id.list, R.id.ok_btn), "type", 1 },
				{ CardDetailActivity.class, ids(R.id.card_header, R.id.name), "login", friend },
				{ OderListActivity.class, ids(R.id.list), "position", 0 },
				{ MyFriendsActivity.class, ids(R.id.list, R.id.layout) },
				{ BlackListActivity.class, ids(R.id.list) },
				{ AddFriendsActivity.class, ids(R.id.search_user, R.id.contact_layout, R.id.order_num) },
				{ SearchFriendsActivity.class, ids(R.id.search_content) },
				{ SearchResultActivity.class, ids(R.id.result_list), "user_list",
						new ArrayList<Login>(Arrays.asList(friend)), "searchContent", "李" },
				{ FilterActivity.class, ids(R.id.group, R.id.hobby, R.id.start_age) },
				{ InterestedActivity.class, ids(R.id.group, R.id.list) },
				{ FriensLoopActivity.class, ids(R.id.listview, R.id.img_bg) },
				{ SendMovingActivity.class, ids(R.id.content, R.id.add), "type", 0 },
				{ SendMovingActivity.class, ids(R.id.content), "type", 1 },
				{ NoticeActivity.class, ids(R.id.notice_list) },
				{ FriendsLoopDetailActivity.class, ids(R.id.content), "content", "今天天气很好", "type", 1 },
				{ NewArsDetailActivity.class, ids(R.id.webview, R.id.edit, R.id.send), "arts",
						info.getArtsNews(info.getArtType().artsLst.get(0).uid, 1).artsList.get(0) },
				{ NewArsDetailActivity.class, ids(R.id.webview, R.id.edit), "type", 1, "charity",
						info.getCharityList(1).charityList.get(0) },
				{ ArtsDetailActivity.class, ids(R.id.arts_title, R.id.detail_msg), "type", 1, "charity",
						info.getCharityList(1).charityList.get(0) },
				{ MyCharitableActiviity.class, ids(R.id.integral, R.id.my_charitable_list) },
				{ ReChargeActivity.class, ids(R.id.integral, R.id.money_edit) },
				{ ConfirmRechargeActivity.class, ids(R.id.integral, R.id.confirm_btn), "money", 10 },
				{ SubscriptionNumActivity.class, ids(R.id.listview) },
				{ SubscriptionNumDetailActivity.class, ids(R.id.header_image, R.id.func_info, R.id.recvinfo_btn),
						"subscription", sub, "isPublic", true },
				{ CreateSubscriptionNumActivity.class, ids(R.id.header_image, R.id.title_info, R.id.company_name) },
				{ CreateSubscriptionNumActivity.class, ids(R.id.header_image, R.id.func_info), "sub_user", sub,
						"is_edit", true },
				{ AddPushMessageActivity.class, ids(R.id.in_title, R.id.content_info, R.id.pic_layout), "userid",
						sub.subUserID },
				{ FansActivity.class, ids(R.id.listview), "userid", sub.subUserID },
				{ SettingTab.class, ids(R.id.comment_layout, R.id.about_layout, R.id.log_out) },
				{ CommentSetActivity.class, ids(R.id.font_size_layout, R.id.clear_msg) },
				{ SettingSizeActivity.class, ids(R.id.small_layout, R.id.very_big_img) },
				{ SetNewMsgActivity.class, ids(R.id.tglmsg, R.id.tglSound, R.id.tglloop) },
				{ PrivateSetActivity.class, ids(R.id.tglloop, R.id.tgl_search_me_by_phone) },
				{ ModifyPwdActivity.class, ids(R.id.old_password, R.id.new_password) },
				{ AboutActivity.class, ids(R.id.VersionNumberText, R.id.user_protocol) },
				{ LocalPasswordManagerActivity.class, ids(R.id.switch_btn, R.id.setting_layout) },
				{ SettingLocalPasswordActivity.class, ids(R.id.nine_con, R.id.show_set_info) },
				{ LockActivity.class, ids(R.id.nine_con, R.id.header, R.id.forget_password), "password", "1236" }, };
		for (Object[] s : screens) {
			Intent intent = new Intent(app(), (Class<?>) s[0]);
			for (int i = 2; i < s.length; i += 2) {
				intent.putExtra((String) s[i], (Serializable) s[i + 1]);
			}
			try {
				check(Robolectric.buildActivity((Class<? extends Activity>) s[0], intent).setup().get(), (int[]) s[1]);
			} catch (Throwable t) {
				mFailures.add(((Class<?>) s[0]).getSimpleName() + ": " + t);
			}
		}
		loaded();
		assertEquals("[]", mFailures.toString());
	}

	private static int[] ids(int... ids) {
		return ids;
	}

	/** The data the screens asked for arrives: their handlers run and their lists lay out rows. */
	private void loaded() throws Exception {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			} catch (Throwable t) {
				t.printStackTrace();
				mFailures.add("after loading: " + t);
			}
		}
	}

	/** The page a host runs under this tag, with its views checked. */
	private Activity page(ActivityGroup host, String tag, int... ids) {
		Activity a = host.getLocalActivityManager().getActivity(tag);
		if (a == null) {
			mFailures.add(tag + ": not started");
		} else {
			check(a, ids);
		}
		return a;
	}

	private void check(Activity a, int... ids) {
		idle();
		for (int id : ids) {
			if (a.findViewById(id) == null) {
				mFailures.add(a.getClass().getSimpleName() + ": no " + a.getResources().getResourceEntryName(id));
			}
		}
	}
}
