package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalreza.global.JalrezaCommon;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Paid registration against the backend stand-in (billing stays unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ActsPayTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		stub("reset");
		JalrezaCommon.setNetWorkState(true);
	}

	@Test
	public void reChargeOkRegistersOnceTheOrderIsPaid() throws Exception {
		final Activity a = Robolectric.buildActivity(ReChargeOkActivity.class,
				new Intent(app(), ReChargeOkActivity.class).putExtra("phone_number", "13500000009")).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.integral)).getText().toString().contains("200");
			}
		});
		a.findViewById(R.id.ok).performClick();
		awaitToast("订单未支付，无法注册");
		pay("13500000009");
		a.findViewById(R.id.ok).performClick();
		awaitFinish(a);
		assertEquals("13500000009", JalrezaCommon.mNewAccountName);
		assertTrue(stub("sms?phone=13500000009").contains("password"));
	}

	/** Plays the payment: marks the phone's order paid at the stand-in. */
	private static void pay(String phone) throws Exception {
		stub("pay?tn=" + new JSONArray(stub("orders?phone=" + phone)).getJSONObject(0).getString("tn"));
	}

	private static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
