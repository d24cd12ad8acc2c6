package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jalreza.Entity.MyCharitItem;
import com.jalreza.global.JalrezaCommon;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Recharge and the donation feed against the backend stand-in (billing stays unpaid). */
@RunWith(RobolectricTestRunner.class)
public class ActsPayTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		stub("reset");
		JalrezaCommon.setNetWorkState(true);
	}

	@Test
	public void confirmRechargeAddsPointsOnceTheOrderIsPaid() throws Exception {
		login("10002", "13800000002");
		Activity a = Robolectric.buildActivity(ConfirmRechargeActivity.class,
				new Intent(app(), ConfirmRechargeActivity.class).putExtra("money", 50)).setup().get();
		a.findViewById(R.id.confirm_btn).performClick();
		awaitToast("订单未支付，充值失败");
		pay("13800000002");
		a.findViewById(R.id.confirm_btn).performClick();
		awaitFinish(a);
		assertEquals("50", JalrezaCommon.getJalrezaInfo().getMyScroe("10002").money);
	}

	@Test
	public void juanKuanShowsEveryonesDonations() throws Exception {
		Activity page = hosted(JuanKuanActivity.class);
		app().sendBroadcast(new Intent(JuanKuanActivity.GET_FINISHED_DATA));
		final ListView list = (ListView) page.findViewById(R.id.lv_weibo);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
			}
		});
		MyCharitItem donation = (MyCharitItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
		assertTrue(donation.title.startsWith("王磊在"));
		page.findViewById(R.id.my_cisan).performClick();
		assertEquals(MyCharitableActiviity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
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
