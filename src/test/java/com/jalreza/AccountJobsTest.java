package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalreza.global.JalrezaCommon;
import com.jalreza.service.SnsService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Register (behind billing), forgot password, device change, change password, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		stub("reset");
	}

	@Test
	public void registerIsRefusedUntilTheOrderIsPaidThenTheAccountLogsIn() throws Exception {
		launch();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.register);
		UserProtocolActivity protocol = start(UserProtocolActivity.class);
		click(protocol, R.id.isagree);
		click(protocol, R.id.agree);
		assertEquals("你未选择用户协议!", toast());
		click(protocol, R.id.isagree);
		click(protocol, R.id.agree);
		NewUserActivity newUser = start(NewUserActivity.class);
		click(newUser, R.id.right_btn);
		assertEquals("请输入手机号码!", toast());
		text(newUser, R.id.phone_number, "12345678901");
		click(newUser, R.id.buy_code);
		assertEquals("手机号格式不正确,请输入正确的手机号!", toast());
		text(newUser, R.id.phone_number, "13500000009");
		click(newUser, R.id.right_btn);
		final ReChargeOkActivity pay = start(ReChargeOkActivity.class);
		awaitText(pay, R.id.integral, "会员费: 200元");
		click(pay, R.id.ok);
		awaitToast("订单未支付，无法注册");
		pay("13500000009");
		click(pay, R.id.ok);
		awaitFinish(pay);
		LoginActivity again = start(LoginActivity.class);
		assertEquals("13500000009", ((TextView) again.findViewById(R.id.username)).getText().toString());
		logIn(again, null, sms("13500000009"));
		assertEquals("13500000009", JalrezaCommon.getLoginResult(app()).phone);
	}

	@Test
	public void forgotPasswordResetsItBySmsCode() throws Exception {
		launch();
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.forget_pwd);
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		text(forget, R.id.phone_number, "13800000002");
		final Button send = (Button) forget.findViewById(R.id.send_code);
		click(forget, R.id.send_code);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !send.isEnabled();
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(190));
		assertEquals(app().getString(R.string.veri_code), send.getText().toString());
		text(forget, R.id.valid_code, "1");
		text(forget, R.id.new_password, "654321");
		text(forget, R.id.confirm_password, "654320");
		click(forget, R.id.right_btn);
		assertTrue(dialogSays("前后密码不一致,请重新输入").call());
		text(forget, R.id.confirm_password, "654321");
		click(forget, R.id.right_btn);
		await(dialogSays("验证码错误"));
		text(forget, R.id.valid_code, sms("13800000002"));
		click(forget, R.id.right_btn);
		awaitFinish(forget);
		logIn(login, "13800000002", "654321");
		assertEquals("10002", JalrezaCommon.getLoginResult(app()).userID);
	}

	@Test
	public void anotherDeviceIsBoundBySmsCodeAndLogsInAgain() throws Exception {
		JalrezaCommon.mDeviceId = "dev-A";
		JalrezaCommon.getJalrezaInfo().getLogin("13800000002", "123456");
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev-B");
		launch();
		final LoginActivity login = start(LoginActivity.class);
		text(login, R.id.username, "13800000002");
		text(login, R.id.password, "123456");
		click(login, R.id.login_btn);
		ValidTokenActivity valid = opened(ValidTokenActivity.class);
		click(valid, R.id.change_token);
		awaitFinish(valid);
		InputTokenCodeActivity input = start(InputTokenCodeActivity.class);
		text(input, R.id.valid_code, sms("13800000002"));
		text(input, R.id.token_valid, "dev-B");
		click(input, R.id.right_btn);
		awaitFinish(input);
		// Android forwards InputTokenCodeActivity's result to ValidTokenActivity's requester.
		assertTrue((STARTED.get(input).getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		shadowOf(login).receiveResult(STARTED.get(valid), shadowOf(input).getResultCode(), null);
		awaitFinish(login);
		assertEquals("10002", JalrezaCommon.getLoginResult(app()).userID);
	}

	@Test
	public void changePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
		signIn("13800000002");
		SettingTab setting = profile(R.id.setting_layout, SettingTab.class);
		click(setting, R.id.modify_pwd_layout);
		ModifyPwdActivity modify = start(ModifyPwdActivity.class);
		text(modify, R.id.old_password, "000000");
		text(modify, R.id.new_password, "654321");
		text(modify, R.id.confirm_password, "654321");
		click(modify, R.id.right_btn);
		awaitToast("原密码错误");
		text(modify, R.id.old_password, "123456");
		click(modify, R.id.right_btn);
		awaitFinish(modify);
		assertNull(JalrezaCommon.getLoginResult(app()));
		assertEquals(SnsService.class.getName(),
				shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
		idle();
		logIn(start(LoginActivity.class), "13800000002", "654321");
		assertEquals("10002", JalrezaCommon.getLoginResult(app()).userID);
	}

	/** Types the login (a null phone keeps the pre-filled one), taps login and waits for the screen to close. */
	private static void logIn(LoginActivity login, String phone, String password) throws Exception {
		if (phone != null) {
			text(login, R.id.username, phone);
		}
		text(login, R.id.password, password);
		click(login, R.id.login_btn);
		awaitFinish(login);
	}

	/** The last code or password the stand-in texted to this phone. */
	private static String sms(String phone) throws Exception {
		JSONArray outbox = new JSONArray(stub("sms?phone=" + phone));
		return outbox.getJSONObject(outbox.length() - 1).getString("value");
	}
}
