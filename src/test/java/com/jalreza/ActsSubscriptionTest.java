package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.jalreza.Entity.FansInfoItem;
import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.global.JalrezaCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The subscription-account screens against the backend stand-in (10003 owns 10100). */
@RunWith(RobolectricTestRunner.class)
public class ActsSubscriptionTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		stub("reset");
	}

	@Test
	public void createSubscriptionNumCreatesAnAccount() throws Exception {
		login("10002", "13800000002");
		Activity a = Robolectric.buildActivity(CreateSubscriptionNumActivity.class).setup().get();
		a.findViewById(R.id.header_layout).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("head.jpg"))));
		text(a, R.id.title_info, "音乐快报");
		text(a, R.id.func_info, "每周音乐新闻");
		text(a, R.id.company_name, "快报工作室");
		text(a, R.id.company_desc, "个人认证");
		a.findViewById(R.id.right_btn).performClick();
		awaitFinish(a);
		assertEquals(null, sent("com.jalreza.subscription_detail_change").getSerializableExtra("sub_user"));
		SubscriptionNumItem created = JalrezaCommon.getJalrezaInfo().getSubscriptionNum("10002").subscriptionNumItems.get(0);
		assertEquals("音乐快报", created.user.Name);
		assertEquals("快报工作室", created.corporation);
	}

	@Test
	public void createSubscriptionNumEditsAnAccount() throws Exception {
		login("10003", "13800000003");
		SubscriptionNumItem sub = JalrezaCommon.getJalrezaInfo().getSubscriptionNum("10003").subscriptionNumItems.get(0);
		Activity a = Robolectric.buildActivity(CreateSubscriptionNumActivity.class, new Intent(app(),
				CreateSubscriptionNumActivity.class).putExtra("is_edit", true).putExtra("sub_user", sub)).setup().get();
		text(a, R.id.func_info, "新的介绍");
		a.findViewById(R.id.right_btn).performClick();
		awaitFinish(a);
		SubscriptionNumItem changed = (SubscriptionNumItem) sent("com.jalreza.subscription_detail_change").getSerializableExtra("sub_user");
		assertEquals("新的介绍", changed.info);
		assertEquals("新的介绍", JalrezaCommon.getJalrezaInfo().getSubscriptionNum("10003").subscriptionNumItems.get(0).info);
	}

	@Test
	public void addPushMessageSendsTheMessage() throws Exception {
		login("10003", "13800000003");
		Activity a = Robolectric.buildActivity(AddPushMessageActivity.class,
				new Intent(app(), AddPushMessageActivity.class).putExtra("userid", "10100")).setup().get();
		text(a, R.id.in_title, "新展讯");
		text(a, R.id.content_info, "下周开展");
		a.findViewById(R.id.right_btn).performClick();
		awaitFinish(a);
		assertEquals(app().getString(R.string.add_pushmessgae_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fansListsTheFollowers() throws Exception {
		login("10003", "13800000003");
		Activity a = Robolectric.buildActivity(FansActivity.class,
				new Intent(app(), FansActivity.class).putExtra("userid", "10100")).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("张伟", ((FansInfoItem) list.getAdapter().getItem(0)).name);
	}
}
