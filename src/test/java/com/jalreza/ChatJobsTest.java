/*
 * Robolectric tests cover chat, the session list, notices and subscription messages, with the
 * app's SnsService as user 10001 on one side and a separate Smack connection as user 10002 on the
 * other. online() waits until the app asks for its service, starts it and connects the peer; the
 * peer's listener parses every live message body into the heard queue. say() sends from the peer
 * and heard() takes what the peer received, so tests check both directions. Helpers reach list
 * rows through the adapter and add the header count, and tests point the XMPP port property at
 * port 1 to make sends fail; tearDown puts it back.
 */
package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalreza.DB.DBHelper;
import com.jalreza.DB.MessageTable;
import com.jalreza.DB.NotifyTable;
import com.jalreza.DB.SessionTable;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Card;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MapInfo;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.NotifiyVo;
import com.jalreza.Entity.Session;
import com.jalreza.control.ReaderImpl;
import com.jalreza.emoji.FaceConversionUtil;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaInfo;
import com.jalreza.service.SnsService;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Chat between 张伟 (10001, the app, through SnsService) and 李强 (10002, a plain Smack
 * client), over Prosody; notices and subscription messages pushed by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppTestBase {
	/**
	 * Set by online(); tests that skip online() never touch it.
	 */
	private SnsService service;
	private XMPPTCPConnection peer;
	/**
	 * Filled on Smack's listener thread and drained by the test thread, which is why a thread-safe
	 * blocking queue is used.
	 */
	private final BlockingQueue<MessageInfo> heard = new LinkedBlockingQueue<MessageInfo>();

	@Before
	public void setUp() throws Exception {
		stub("reset");
		signIn("13800000001");
		JalrezaCommon.isApplicationActive = false; // a new process
		// Voice and photo files live under external storage, which is mounted for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Restores the port even when a test that changed it failed before putting it back.
		System.setProperty("jalreza.xmpp.port", XMPP_PORT);
	}

	@Test
	public void sessionsCountTheUnreadUntilTheChatIsOpened() throws Exception {
		MainActivity main = launch();
		online();
		say(3, "在吗");
		say(3, "回话");
		final ListView list = sessions(main);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Two unread messages from the peer must show as the count 2 on the top row.
				return "2".equals(rowText(list, 0, R.id.message_count));
			}
		});
		assertEquals("李强", rowText(list, 0, R.id.username));
		row(list, 0).findViewById(R.id.ll_content).performClick();
		ChatMainActivity chat = start(ChatMainActivity.class);
		assertEquals(2, chat.<ListView>findViewById(R.id.chat_main_list_msg).getCount());
		// Destroying the chat marks the session read, so after idling the count view is hidden and
		// rowText reads null.
		new Instrumentation().callActivityOnDestroy(chat);
		idle();
		assertNull(rowText(list, 0, R.id.message_count));
		View open = swipe(list, 0);
		// A full swipe leaves the row scrolled by exactly the width of its action area.
		assertEquals(open.findViewById(R.id.ll_action).getWidth(), open.getScrollX());
		// Cleared so that sent() can only find the broadcast the delete itself sends.
		shadowOf((Application) app()).clearBroadcastIntents();
		open.findViewById(R.id.del).performClick();
		idle();
		assertNotEquals("李强", rowText(list, 0, R.id.username));
		assertNull(new SessionTable(db()).query("10002"));
		assertNotNull(sent("intent.action.ACTION_UPDATE_SESSION_COUNT"));
	}

	/** A subscription row, ids that end alike, one's own messages and a stale row position. */
	@Test
	public void sessionRowsFollowTheirOwnUser() throws Exception {
		MainActivity main = launch();
		// Type 11 is a subscription row whose content is JSON; ids "2" and "10002" end alike; the
		// last message is the app's own, sent to 10002.
		refresh("10100", "10001", 11, "{\"title\":\"t\",\"content\":\"c\",\"pic\":\"\",\"createTime\":1}");
		refresh("2", "10001", 3, "a");
		refresh("10002", "10001", 3, "b");
		refresh("10001", "10002", 3, "c");
		// Clearing "2" with position 0 must remove only that user's row, even though position 0 no
		// longer holds it.
		app().sendBroadcast(new Intent(ChatsTab.ACTION_CLEAR_SESSION_RECORD).putExtra("delUserId", "2").putExtra("position", 0));
		idle();
		ListView list = sessions(main);
		// Two rows remain, 10002 on top and the subscription under it; the own message joins
		// 10002's row without raising its unread count above 1.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("10002", ((Session) list.getAdapter().getItem(1)).getFromId());
		assertEquals("1", rowText(list, 0, R.id.message_count));
		assertEquals("10100", ((Session) list.getAdapter().getItem(2)).getFromId());
	}

	@Test
	public void chatSendsTextWithEmojiAndShowsWhatComes() throws Exception {
		MainActivity main = launch();
		online();
		say(3, "在吗");
		final ListView list = sessions(main);
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The chat notification's id is the sender id's hashCode, so one sender keeps one
				// notification.
				return "李强".equals(rowText(list, 0, R.id.username)) && shadowOf(nm).getNotification("10002".hashCode()) != null;
			}
		});
		// Cancelled so the second message must post the notification again.
		nm.cancel("10002".hashCode());
		say(3, "在不在");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getNotification("10002".hashCode()) != null;
			}
		});
		row(list, 0).findViewById(R.id.ll_content).performClick();
		final ChatMainActivity chat = start(ChatMainActivity.class);
		// Opening the chat cancels that sender's notification.
		assertNull(shadowOf(nm).getNotification("10002".hashCode()));
		click(chat, R.id.chat_box_expra_btn_experssion);
		AdapterView<?> emoji = chat.findViewById(R.id.emoji_grid);
		emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
		chat.<EditText>findViewById(R.id.chat_box_edit_keyword).append("好的");
		click(chat, R.id.chat_box_btn_send);
		assertEquals("[emoji_85]好的", heard().content);
		say(3, "收到");
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Four rows: the two earlier incoming messages, the one sent and the reply.
				return chat.<ListView>findViewById(R.id.chat_main_list_msg).getCount() == 4;
			}
		});
	}

	@Test
	public void chatSendsAPhotoFromTheGallery() throws Exception {
		// Registers the media provider that the gallery result is resolved through.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ChatMainActivity chat = openChat();
		click(chat, R.id.chat_box_btn_add);
		click(chat, R.id.chat_box_expra_btn_picture);
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The result Uri is the media authority followed by the picture's file path.
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media" + picture("p.jpg"))));
		RotateImageActivity rotate = start(RotateImageActivity.class);
		click(rotate, R.id.right_btn);
		returnResult(rotate, chat);
		MessageInfo m = heard();
		assertEquals(1, m.type);
		// Type 1 carries the uploaded photo's URL as its content, not a local path.
		assertTrue(m.content, m.content.startsWith("http://"));
	}

	@Test
	public void chatSendsVoiceAndPlaysTheVoiceThatComes() throws Exception {
		// Snapshot of live threads, so only download threads started by this test are waited on
		// below.
		final Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		final ChatMainActivity chat = openChat();
		click(chat, R.id.chat_box_btn_info);
		record(chat, false);
		MessageInfo m = heard();
		assertEquals(2, m.type);
		// One second held on the talk button is sent as voiceTime 1.
		assertEquals(1, m.voiceTime);
		// The sender's local copy is deleted, so the same URL sent back by the peer has to be
		// downloaded again.
		final File voice = new File(ReaderImpl.getAudioPath(app()), FeatureFunction.generator(m.content));
		assertTrue(voice.delete());
		say(2, m.content);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return chat.<ListView>findViewById(R.id.chat_main_list_msg).getCount() == 2;
			}
		});
		final View bubble = lastRow(chat).findViewById(R.id.chat_talk_msg_info_msg_voice);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the tagged message of the incoming voice bubble reaches send state
				// 1.
				return ((MessageInfo) bubble.getTag()).getSendState() == 1;
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() { // the download's threads end with it
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getName().startsWith("FinalHttp") && !before.contains(t)) {
						return false;
					}
				}
				return true;
			}
		});
		// Gives the shadow player media info for the file, with a 1000 ms duration and no
		// preparation delay, so playback can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		bubble.performClick();
		// Clicking the bubble must create a player and start it at once.
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void chatSendsMyLocationAndShowsIt() throws Exception {
		locate(at(39.9, 116.4));
		ChatMainActivity chat = openChat();
		click(chat, R.id.chat_box_btn_add);
		click(chat, R.id.chat_box_expra_btn_location);
		final LocationActivity pick = start(LocationActivity.class);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The picker must fill its address line before its confirm button is used.
				return pick.<TextView>findViewById(R.id.addressOne).length() > 0;
			}
		});
		click(pick, R.id.right_btn);
		returnResult(pick, chat);
		MapInfo info = MapInfo.getInfo(heard().content);
		assertEquals("39.9", info.getLat());
		assertEquals("116.4", info.getLon());
		// The sent place carries the fixed location's coordinates and the app's unknown-address
		// text.
		assertEquals(app().getString(R.string.unknown_addr), info.getAddr());
		lastRow(chat).findViewById(R.id.chat_talk_msg_map).performClick();
		// bmapView is a TextView here, and its text must show both coordinates of the tapped
		// message.
		final TextView map = start(LocationActivity.class).findViewById(R.id.bmapView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return map.getText().toString().contains("39.9") && map.getText().toString().contains("116.4");
			}
		});
	}

	/**
	 * Other apps' broadcasts don't reach the chat or its service: they take their actions from the app alone,
	 * below API 33 too, where only senders holding the app's signature permission reach them.
	 */
	@Test
	public void chatReceiversAreNotExported() throws Exception {
		final ChatMainActivity opened = openChat();
		int receivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf((Application) app()).getRegisteredReceivers()) {
			// Counts only receivers declared inside ChatMainActivity; each must be registered not
			// exported.
			if (w.getBroadcastReceiver().getClass().getEnclosingClass() == ChatMainActivity.class) {
				assertTrue((w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
				receivers++;
			}
		}
		assertEquals(2, receivers);
		assertEquals(1, receiversWithAppPermission(SnsService.class));
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
				app().getPackageManager().getPermissionInfo(BaseActivity.RECEIVER_PERMISSION, 0).getProtection());
		ChatMainActivity chat = belowApi33(new Callable<ChatMainActivity>() {
			public ChatMainActivity call() {
				return Robolectric.buildActivity(ChatMainActivity.class, opened.getIntent()).create().get();
			}
		});
		assertEquals(2, receiversWithAppPermission(ChatMainActivity.class));
		// Checked first, so the change after the broadcast is known to come from it.
		assertNotEquals(2, (int) ReflectionHelpers.getField(chat, "mIsFriend"));
		app().sendBroadcast(new Intent(ChatMainActivity.ACTION_CHANGE_RIGHT_MENU).putExtra("is_friend", 2));
		// Delivers the app's own broadcast to the receivers of the chat built below API 33.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, (int) ReflectionHelpers.getField(chat, "mIsFriend"));
	}

	/** The chat's menu removes the friend, then asks again; the server's refusal shows. */
	@Test
	public void chatMenuRemovesAndAddsTheFriend() throws Exception {
		final ChatMainActivity chat = openChat();
		click(chat, R.id.right_btn);
		// Item 0 of the menu removes the friend; the wait reopens the menu until its first entry
		// becomes the add-friend one.
		popupItem(0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				click(chat, R.id.right_btn);
				ListView menu = shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list);
				return "添加好友".equals(menu.getAdapter().getItem(0));
			}
		});
		JalrezaInfo api = JalrezaCommon.getJalrezaInfo();
		// The two users become friends again on the server only, so the app's add request is
		// refused with the already-friends toast.
		assertEquals(0, api.applyFriends("10002", "10001").code);
		assertEquals(0, api.agreeFriends("10001", "10002").code);
		popupItem(0);
		awaitToast("你们已经是好友了");
	}

	@Test
	public void chatSendsACard() throws Exception {
		ChatMainActivity chat = openChat();
		click(chat, R.id.chat_box_btn_add);
		click(chat, R.id.chat_box_expra_btn_card);
		SelectContactActivity select = start(SelectContactActivity.class);
		pick(select, "10002");
		CardDetailActivity card = start(CardDetailActivity.class);
		click(card, R.id.right_btn);
		returnResult(card, select);
		// Confirming the card returns through the selection page, which must then finish.
		assertTrue(select.isFinishing());
		MessageInfo m = heard();
		assertEquals(5, m.type);
		assertEquals("李强", Card.getInfo(m.content).name);
		assertEquals("李强", lastRow(chat).<TextView>findViewById(R.id.card_name).getText().toString());
	}

	@Test
	public void chatSendsABigEmoji() throws Exception {
		ChatMainActivity chat = openChat();
		click(chat, R.id.chat_box_expra_btn_experssion);
		click(chat, R.id.other_bq);
		AdapterView<?> page = (AdapterView<?>) chat.<ViewGroup>findViewById(R.id.vp_contains).getChildAt(0);
		page.performItemClick(null, 0, 0);
		MessageInfo m = heard();
		assertEquals(12, m.type);
		// Type 12 content is the first big emoji's code without its brackets.
		assertEquals(FaceConversionUtil.getInstace().emojiLists.get(0).get(0).getCharacter(), "[" + m.content + "]");
		assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.emoji_icon).getVisibility());
	}

	/** The chat server is out of reach while text, a place, a card and a big emoji are sent. */
	@Test
	public void failedSendsAreResentForEveryType() throws Exception {
		// Port 1 makes every send fail, so each message shows its resend icon at positions 0 to 3.
		System.setProperty("jalreza.xmpp.port", "1");
		final ChatMainActivity chat = openChat();
		text(chat, R.id.chat_box_edit_keyword, "你好");
		click(chat, R.id.chat_box_btn_send);
		awaitResendIcon(chat, 0);
		click(chat, R.id.chat_box_btn_add);
		click(chat, R.id.chat_box_expra_btn_location);
		MapInfo place = new MapInfo();
		place.setLat("39.9");
		place.setLon("116.4");
		place.setAddr("北京");
		// The place goes back to the chat as a result with a MapInfo extra, with no
		// LocationActivity involved.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("mapInfo", place));
		awaitResendIcon(chat, 1);
		// The card comes in as a broadcast rather than through the contact picker.
		app().sendBroadcast(new Intent("intent.action.ACTION_CARD").putExtra("card", new Card("10003", "", "王磊", "")));
		awaitResendIcon(chat, 2);
		click(chat, R.id.chat_box_expra_btn_experssion);
		click(chat, R.id.other_bq);
		((AdapterView<?>) chat.<ViewGroup>findViewById(R.id.vp_contains).getChildAt(0)).performItemClick(null, 0, 0);
		awaitResendIcon(chat, 3);
		System.setProperty("jalreza.xmpp.port", XMPP_PORT);
		// After the port is restored the service's start command is called again, before the
		// resends.
		service.onStartCommand(null, 0, 2);
		for (int i = 0; i < 4; i++) {
			resend(chat, i);
		}
		awaitAllSent();
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			types.add(heard().type);
		}
		// Resends may arrive in any order, so only the set of types is checked.
		assertTrue(types.toString(), types.containsAll(Arrays.asList(3, 4, 5, 12)));
	}

	/** A photo from the camera and a voice whose files the upload does not find at first. */
	@Test
	public void resendAfterAFailedUpload() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		final ChatMainActivity chat = openChat();
		click(chat, R.id.chat_box_btn_add);
		click(chat, R.id.chat_box_expra_btn_camera);
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The file the chat reads its camera shot from, named by its TEMP_FILE_NAME field.
		File shot = new File(Environment.getExternalStorageDirectory() + "/sdcard/JalreZa",
				(String) ReflectionHelpers.getField(chat, "TEMP_FILE_NAME"));
		File aside = picture("shot.jpg");
		assertTrue(aside.renameTo(shot));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		RotateImageActivity rotate = start(RotateImageActivity.class);
		click(rotate, R.id.right_btn);
		// Moving the shot aside after the rotate confirm makes the upload find no file, so the
		// photo send fails.
		assertTrue(shot.renameTo(aside));
		returnResult(rotate, chat);
		awaitResendIcon(chat, 0);
		click(chat, R.id.chat_box_btn_info);
		// Recording into a folder instead of a file makes the voice upload fail as well.
		File voice = record(chat, true);
		awaitResendIcon(chat, 1);
		// Puts the shot back and swaps the folder for a real voice file before both are resent.
		assertTrue(aside.renameTo(shot) && voice.delete() && picture("v.amr").renameTo(voice));
		resend(chat, 0);
		resend(chat, 1);
		awaitAllSent();
		assertTrue(heard().content.startsWith("http://"));
		assertTrue(heard().content.startsWith("http://"));
	}

	@Test
	public void friendRequestsAreAcceptedOrRefused() throws Exception {
		MainActivity main = launch();
		online();
		final Activity profile = profileTab(main);
		JalrezaInfo api = JalrezaCommon.getJalrezaInfo();
		assertEquals(0, api.applyFriends("10003", "10001").code);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return profile.findViewById(R.id.notice_count).getVisibility() == View.VISIBLE;
			}
		});
		click(profile, R.id.notice_layout);
		NoticeActivity notice = start(NoticeActivity.class);
		final ListView list = notice.findViewById(R.id.notice_list);
		// The request row shows the applicant's name followed by the friend-request label.
		assertEquals("王磊  好友申请", rowText(list, position(list, "10003"), R.id.tv));
		answer(list, "10003", 0);
		// Accepting stores the applicant with isMyFriends 3, and the server then reports the two
		// as friends.
		assertEquals(3, new UserTable(db()).query("10003").isMyFriends);
		assertEquals("你们已经是好友了", api.applyFriends("10001", "10003").message);

		assertEquals(0, api.applyFriends("10004", "10001").code);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return position(list, "10004") >= 0;
			}
		});
		answer(list, "10004", 1);
		// Refusing stores 0, and a later agree from the app fails with code 1.
		assertEquals(0, new UserTable(db()).query("10004").isMyFriends);
		assertEquals(1, api.agreeFriends("10001", "10004").code);
	}

	/** A notice names its sender when the sender is stored, and shows no raw id. */
	@Test
	public void noticesNameTheirSender() throws Exception {
		Login known = new Login();
		known.userID = "10002";
		known.Name = "李强";
		new UserTable(db()).insert(known);
		NotifyTable table = new NotifyTable(db());
		// Notice times are stored in seconds, and the row shows them again in the same minute
		// pattern.
		long afternoon = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-06 15:30").getTime() / 1000;
		table.insert(notice(1, "系统维护", "10002", afternoon));
		// Type 2 shows the friend-request label; the unstored sender 20000 gives an empty name in
		// place of its id.
		table.insert(notice(2, "", "20000", 1));
		ListView list = Robolectric.buildActivity(NoticeActivity.class).setup().get().findViewById(R.id.notice_list);
		assertEquals("李强  系统维护", rowText(list, 0, R.id.tv));
		assertEquals("2024-05-06 15:30", rowText(list, 0, R.id.time));
		assertEquals("  好友申请", rowText(list, 1, R.id.tv));
	}

	@Test
	public void subscriptionMessageShowsUnderItsOwnRowAndOpens() throws Exception {
		MainActivity main = launch();
		online();
		say(3, "在吗");
		assertEquals(0, JalrezaCommon.getJalrezaInfo().addPushMessage("10100", "新展讯", "下周开展", "").code);
		final ListView list = sessions(main);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The subscription's name heads the top row's content, above the earlier chat with
				// the peer.
				return "艺术资讯: 下周开展".equals(rowText(list, 0, R.id.content));
			}
		});
		assertEquals("订阅号", rowText(list, 0, R.id.username));
		row(list, 0).findViewById(R.id.ll_content).performClick();
		ListView orders = start(OderListActivity.class).findViewById(R.id.list);
		// The subscription list holds one entry, and opening it shows the pushed title in the
		// chat.
		assertEquals(1, orders.getAdapter().getCount());
		assertEquals("艺术资讯", rowText(orders, 0, R.id.username));
		row(orders, 0).findViewById(R.id.ll_content).performClick();
		ChatMainActivity chat = start(ChatMainActivity.class);
		assertEquals("新展讯", lastRow(chat).<TextView>findViewById(R.id.order_title).getText().toString());
	}

	/** Launches the app, connects it and the peer, and opens a new chat with 李强 from the sessions tab. */
	private ChatMainActivity openChat() throws Exception {
		MainActivity main = launch();
		online();
		// The Chats page's right button opens contact selection for a new chat.
		click(main.getLocalActivityManager().getActivity("Chats"), R.id.right_btn);
		SelectContactActivity select = start(SelectContactActivity.class);
		pick(select, "10002");
		click(select, R.id.ok_btn);
		return start(ChatMainActivity.class);
	}

	/** Taps the contact with this id once the list has loaded. */
	private static void pick(SelectContactActivity select, String userID) throws Exception {
		final ListView list = select.findViewById(R.id.list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for more than two entries before scanning; every entry with a matching id
				// is clicked, since the loop does not stop at the first.
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Login && userID.equals(((Login) item).userID)) {
				list.performItemClick(null, i, 0);
			}
		}
	}

	/** Starts the service the app asked for and connects the peer 李强. */
	private void online() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The app asks for its service on its own; the test starts it only after that
				// request is recorded.
				return shadowOf((Application) app()).peekNextStartedService() != null;
			}
		});
		service = startService();
		peer = peer("10002", new StanzaListener() {
			public void processStanza(Stanza packet) {
				// not what waited offline from earlier tests
				if (DelayInformation.from(packet) == null) {
					heard.add(JSON.parseObject(((Message) packet).getBody(), MessageInfo.class));
				}
			}
		}, MessageWithBodiesFilter.INSTANCE);
	}

	/** 李强 sends the app a message of this type. */
	private void say(int type, String content) throws Exception {
		MessageInfo m = new MessageInfo();
		m.fromId = "10002";
		m.toId = "10001";
		m.type = type;
		m.content = content;
		m.sendTime = System.currentTimeMillis();
		m.voiceTime = 1;
		// Sent as a chat message to the bare JID of 10001 on the peer's domain, with the message
		// as a JSON body.
		peer.sendStanza(peer.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom("10001@" + peer.getXMPPServiceDomain()))
				.ofType(Message.Type.chat).setBody(JSON.toJSONString(m)).build());
		// Sleeping 2 ms makes each message's sendTime differ from the next one's.
		Thread.sleep(2);
	}

	/** What 李强 gets next. */
	private MessageInfo heard() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty();
			}
		});
		// Only the test thread takes from the queue, so poll right after the wait cannot come back
		// empty.
		return heard.poll();
	}

	/**
	 * Holds the talk button for a second and writes the recorder's file (Robolectric's writes none), or
	 * a folder in its place that the upload leaves out.
	 */
	private static File record(ChatMainActivity chat, boolean folder) throws Exception {
		View talk = chat.findViewById(R.id.chat_box_btn_voice);
		// ACTION_DOWN starts recording; the recorder's path is read from its mPath field and
		// filled in before ACTION_UP stops it a second later.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File file = new File((String) ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mReaderImpl"), "mPath"));
		if (folder) {
			assertTrue(file.mkdir());
		} else {
			picture("v.amr").renameTo(file);
		}
		Thread.sleep(1000);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return file;
	}

	/** Waits until every message with 李强 is stored as sent. */
	private static void awaitAllSent() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Every message with 10002 stored up to now must have send state 1.
				for (MessageInfo m : new MessageTable(db()).query("10002", System.currentTimeMillis())) {
					if (m.getSendState() != 1) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static void awaitResendIcon(final ChatMainActivity chat, final int position) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The send-state icon is shown only while a message waits to be resent.
				return row(chat, position).findViewById(R.id.chat_talk_msg_sendsate).getVisibility() == View.VISIBLE;
			}
		});
	}

	private static void resend(ChatMainActivity chat, int position) {
		row(chat, position).findViewById(R.id.chat_talk_msg_sendsate).performClick();
		// Tapping the icon opens a dialog whose ok button starts the resend.
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
	}

	/**
	 * Taps the request of this user, then the menu entry (0 accept, 1 refuse), while a system notice
	 * comes in on top of the list; waits for the answer to be kept.
	 */
	private static void answer(ListView notices, String userId, int entry) throws Exception {
		// Cleared so the wait below sees only the broadcast caused by this answer.
		shadowOf((Application) app()).clearBroadcastIntents();
		notices.performItemClick(null, notices.getHeaderViewsCount() + position(notices, userId), 0);
		// A new system notice and its broadcast arrive while the menu is open, so the list reloads
		// under it and the answer must still apply to the tapped user.
		new NotifyTable(db()).insert(notice(1, "系统维护", "10002", System.currentTimeMillis()));
		app().sendBroadcast(new Intent("com.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE"));
		menuItem(entry);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return sent("com.jalreza.change.right.menu") != null;
			}
		});
	}

	/** The row of this user's notice, or -1. */
	private static int position(ListView notices, String userId) {
		for (int i = notices.getHeaderViewsCount(); i < notices.getAdapter().getCount(); i++) {
			if (userId.equals(((NotifiyVo) notices.getAdapter().getItem(i)).getUserId())) {
				// The returned index leaves out headers, matching row() and rowText(), which add
				// them back.
				return i - notices.getHeaderViewsCount();
			}
		}
		return -1;
	}

	/** Swipes the shown session row leftwards past half its delete action and lifts; the row once the list has redrawn. */
	private static View swipe(ListView list, int position) {
		// The child index is headers plus position minus the first visible position, since only
		// shown rows are children.
		View row = list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
		float action = row.findViewById(R.id.ll_action).getWidth();
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 8% of the action width each; with a width of 200 that is 16 px a step,
			// ending 160 px left, past half.
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - action * 0.08f * i, 20, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 300 - action * 0.8f, 20, 0));
		// A second of idling lets the row settle into its open position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return row;
	}

	/** Sends what the service sends for each message, to the sessions tab. */
	private static void refresh(String from, String to, int type, String content) throws Exception {
		MessageInfo m = new MessageInfo();
		m.fromId = from;
		m.toId = to;
		m.type = type;
		m.content = content;
		m.sendTime = System.currentTimeMillis();
		// Sends the session refresh broadcast that the service sends for each message; idling
		// delivers it.
		app().sendBroadcast(new Intent(ChatsTab.ACTION_REFRESH_SESSION).putExtra("message", m));
		idle();
		Thread.sleep(2);
	}

	private static NotifiyVo notice(int type, String content, String userId, long time) {
		NotifiyVo vo = new NotifiyVo();
		vo.setType(type);
		vo.setContent(content);
		vo.setUserId(userId);
		vo.setTime(time);
		return vo;
	}

	private static ListView sessions(MainActivity main) {
		return main.getLocalActivityManager().getActivity("Chats").findViewById(R.id.chats_list);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no convertView, after the header rows, whether
		// or not it is on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	private static View row(ChatMainActivity chat, int position) {
		return row(chat.<ListView>findViewById(R.id.chat_main_list_msg), position);
	}

	private static View lastRow(ChatMainActivity chat) {
		ListView list = chat.findViewById(R.id.chat_main_list_msg);
		return row(list, list.getCount() - 1);
	}

	/** The text of a view in a row, or null when the row or the view is not shown. */
	private static String rowText(ListView list, int position, int id) {
		// A position past the last row gives null instead of throwing.
		if (list.getAdapter().getCount() <= list.getHeaderViewsCount() + position) {
			return null;
		}
		TextView v = row(list, position).findViewById(id);
		// A hidden view reads as null, which is how a hidden unread count is checked.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	private static SQLiteDatabase db() {
		return DBHelper.getInstance(app()).getWritableDatabase();
	}
}
