/*
 * Drives the app under Robolectric from launch() through login, the feature guide, the main tabs,
 * the signature screen and logout. The tests check toasts, dialogs, started and stopped services,
 * broadcasts, the saved login and records read back from the backend. The account 13800000001 with
 * password 123456 logs in as user 10001. Backend replies arrive asynchronously, so they are waited
 * for with awaitToast, awaitFinish and await, while local checks read toast() at once.
 */
package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.SessionTable;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.Session;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.service.SnsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** The way into the app from the launcher: routing, log in, first-run guide, signature, log out. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTestBase {

	@Before
	public void reset() throws Exception {
		stub("reset");
	}

	@Test
	public void logInThenTheGuide() throws Exception {
		launch();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.systemlayout);
		assertTrue(shadowOf((Application) app()).getLatestPopupWindow().isShowing());
		click(login, R.id.login_btn);
		// Empty fields are refused before any request is sent: the username is checked first, then
		// the password, each with its own toast.
		assertEquals(app().getString(R.string.please_input_username), toast());
		text(login, R.id.username, "13800000001");
		click(login, R.id.login_btn);
		assertEquals(app().getString(R.string.please_input_password), toast());
		text(login, R.id.password, "654321");
		click(login, R.id.login_btn);
		// The wrong password goes to the backend, and the backend's reply message becomes the
		// toast, so it is awaited rather than read at once.
		awaitToast("密码错误");
		text(login, R.id.password, "123456");
		click(login, R.id.login_btn);
		awaitFinish(login);
		assertEquals("10001", JalrezaCommon.getLoginResult(app()).userID);
		start(FunctionDescActivity.class);
	}

	@Test
	public void guideSwipedToItsEndGoesOn() throws Exception {
		signIn("13800000001");
		// Setting the stored version to empty makes it differ from the app's version, which sends
		// launch() to the guide. Once the guide ends, the stored value equals the version name
		// again.
		JalrezaCommon.saveVersionCode(app(), "");
		launch();
		FunctionDescActivity guide = start(FunctionDescActivity.class);
		View pager = guide.findViewById(R.id.viewpager);
		// There are at most five swipes, and the loop stops as soon as the guide finishes, so any
		// page count up to five passes.
		for (int page = 0; page < 5 && !guide.isFinishing(); page++) {
			swipe(pager);
		}
		assertTrue(guide.isFinishing());
		assertEquals(FeatureFunction.getAppVersionName(app()), JalrezaCommon.getVersionShareVersionCode(app()));
		assertNotNull(sent(MainActivity.ACTION_JUMP_MAINPAGE));
	}

	@Test
	public void mainTabsCheckVersionStartXmppAndSendTheLocation() throws Exception {
		signIn("13800000001");
		stub("version?version=2.0&url=http://127.0.0.1/jalreza.apk");
		Session unread = new Session();
		unread.setFromId("10002");
		unread.setListType(1);
		unread.setUnreadNum(2);
		// Two unread messages from 10002 go into the local database before launch, so the message
		// tab's badge reads 2.
		new SessionTable(DBHelper.getInstance(app()).getWritableDatabase()).insert(unread);
		locate(at(31.2304, 121.4737));
		JalrezaCommon.isApplicationActive = true; // appOnResume starts nothing: SnsService comes from loginXMPP
		MainActivity main = launch();
		assertNull(shadowOf((Application) app()).getNextStartedActivity());
		assertEquals("2", ((TextView) main.findViewById(R.id.main_tab_new_message_count)).getText().toString());
		// Waits until the upgrade dialog is up and the backend's record of 10001 holds the
		// latitude given to locate, which shows the position was uploaded.
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ShadowAlertDialog.getLatestAlertDialog() != null && user("10001").contains("31.2304");
			}
		});
		assertEquals(SnsService.class.getName(),
				shadowOf((Application) app()).getNextStartedService().getComponent().getClassName());
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.softerware_upgrade), shadowOf(upgrade).getTitle().toString());
	}

	@Test
	public void signatureIsUploadedThenTheMainPage() throws Exception {
		UserSignActivity sign = sign();
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()),
				((TextView) sign.findViewById(R.id.date_time)).getText().toString());
		awaitFinish(sign);
		assertEquals("1", JalrezaCommon.getLoginResult(app()).hasSign);
		assertNotNull(sent(MainActivity.ACTION_JUMP_MAINPAGE));
	}

	@Test
	public void signatureWithoutItsFolderTellsSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A plain file takes the name jalreza in external storage, so no folder can be there. The
		// app then shows error_image_null and the failed-submit toast, and the screen stays open.
		new File(Environment.getExternalStorageDirectory(), "jalreza").createNewFile();
		UserSignActivity sign = sign();
		awaitToast("提交数据失败!");
		assertTrue(ShadowToast.showedToast(app().getString(R.string.error_image_null)));
		assertFalse(sign.isFinishing());
	}

	@Test
	public void signPadWithoutItsFolderStaysOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same holds for the pad's Sign folder: right_btn toasts error_image_null at once and
		// the pad stays open.
		new File(Environment.getExternalStorageDirectory(), "Sign").createNewFile();
		SignActivity pad = Robolectric.buildActivity(SignActivity.class).setup().get();
		click(pad, R.id.right_btn);
		assertEquals(app().getString(R.string.error_image_null), toast());
		assertFalse(pad.isFinishing());
	}

	@Test
	public void logOutFromTheSettings() throws Exception {
		signIn("13800000001");
		SettingTab setting = profile(R.id.setting_layout, SettingTab.class);
		click(setting, R.id.log_out);
		// Logging out clears the saved login and stops SnsService. idle() runs pending main-thread
		// work before the login screen is expected.
		assertNull(JalrezaCommon.getLoginResult(app()));
		assertEquals(SnsService.class.getName(),
				shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
		idle();
		start(LoginActivity.class);
	}

	/** From the launcher to an unsigned user's signature screen, signed and sent. */
	private static UserSignActivity sign() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Login login = signIn("13800000001");
		// Clearing hasSign marks the signed-in user as unsigned, which routes launch() to the
		// signature screen. External storage is mounted first so the image can be saved.
		login.hasSign = "";
		JalrezaCommon.saveLoginResult(app(), login);
		launch();
		UserSignActivity sign = start(UserSignActivity.class);
		click(sign, R.id.hand_name);
		Dialog pad = ShadowDialog.getLatestDialog();
		View view = pad.findViewById(R.id.signatureView1);
		// Down, move and up on the pad's view make one stroke from (20,20) through (120,80) to
		// (200,40), so the pad holds a drawing before left_btn is pressed.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 20));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 80));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 200, 40));
		pad.findViewById(R.id.left_btn).performClick();
		text(sign, R.id.write_name, "张伟");
		click(sign, R.id.right_btn);
		return sign;
	}

	private static void swipe(View pager) {
		// A right-to-left drag from x=300 to x=20 at y=200 asks the pager for its next page.
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 200));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 200));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 20, 200));
		pager.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 20, 200));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll(); // the settling that drawing does on a device
	}

	private static MotionEvent event(int action, float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** The backend's record of a user, as another user sees it. */
	private static String user(String id) throws Exception {
		// The lookup is made as user 10002, so the reply is what 10002 sees of the given id.
		return get("user/Index/action?action=findUserByUserID&userID=10002&toUserID=" + id);
	}
}
