/*
 * Robolectric tests drive the app from its launched main activity through the arts tab, the
 * charity tab's project and donation pages, the detail page for news and projects, and the
 * recharge flow. Each test starts from the reset backend and a signed-in account. Loads finish off
 * the main thread, so tests poll with await or awaitOnMain on small Callable conditions built by
 * shows, children and failed instead of asserting at once. Lost network is made three ways: the
 * app's own network-state flag, a null active network, or an unreachable proxy selector that a
 * finally block restores.
 */
package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.Entity.ArtsItem;
import com.jalreza.Entity.CharityItem;
import com.jalreza.Entity.MyCharitItem;
import com.jalreza.global.JalrezaCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.concurrent.Callable;

/** Arts news, charity projects and donations, and the recharge, driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ArtsCharityJobsTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// Every test starts from the reset stub and this account; a test that needs another
		// account signs in again on top of it.
		stub("reset");
		signIn("13800000001");
	}

	@Test
	public void artsShowsTheCategoriesAndPagesTheirNews() throws Exception {
		// The first news page of the arts tab arrives asynchronously, so its first row is polled
		// for, not asserted.
		Activity arts = tab(launch(), R.id.arts, "ArtsTab");
		ListView list = (ListView) arts.findViewById(R.id.contact_list);
		await(shows(list, 0, "青年画家作品展"));
		LinearLayout menu = (LinearLayout) arts.findViewById(R.id.menu_layout);
		// The category menu holds exactly two entries, and clicking the second switches the list
		// to that category's news.
		assertEquals(2, menu.getChildCount());
		menu.getChildAt(1).performClick();
		awaitOnMain(list, shows(list, 0, "民乐专场音乐会"));
		// Dragging the list asks for its next page; this category has none, so the only outcome is
		// the no-more-data toast.
		drag(list, 20, 200);
		assertEquals("没有更多数据了", toast());
	}

	@Test
	public void newsShowsItsPageAndTakesACommentWithEmoji() throws Exception {
		Activity arts = tab(launch(), R.id.arts, "ArtsTab");
		ListView list = (ListView) arts.findViewById(R.id.contact_list);
		await(shows(list, 1, "春季画展开幕"));
		// Position 1 is the second news item, and the detail page must load exactly that item's
		// newsUrl.
		list.performItemClick(null, 1, 0);
		Activity a = start(NewArsDetailActivity.class);
		assertEquals(((ArtsItem) list.getItemAtPosition(1)).newsUrl, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		click(a, R.id.bottom_arrow);
		LinearLayout comments = (LinearLayout) a.findViewById(R.id.comment_layout);
		await(children(comments, 1));
		click(a, R.id.edit);
		click(a, R.id.pic);
		GridView grid = (GridView) a.findViewById(R.id.emoji_grid);
		assertTrue(grid.isShown());
		// Idling lets the grid lay out its children, so getChildAt(0) is a real view before it is
		// clicked.
		idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		((EditText) a.findViewById(R.id.edit)).append("好看");
		click(a, R.id.send);
		await(children(comments, 2));
		// The newest comment is inserted at index 0, and its text view is that row's second child;
		// the code of the first emoji comes before the typed text.
		assertEquals("[emoji_85]好看", ((TextView) ((LinearLayout) comments.getChildAt(0)).getChildAt(1)).getText().toString());
		click(a, R.id.top_arrow);
		// A comment posted through the API by another user after the comments were hidden must
		// appear when they are reopened, which takes the count from 2 to 3.
		JalrezaCommon.getJalrezaInfo().comment("10003", ((ArtsItem) list.getItemAtPosition(1)).artnews_id, "同去", 0);
		click(a, R.id.bottom_arrow);
		await(children(comments, 3));
	}

	@Test
	public void projectsShowOnAPullOnceTheNetworkIsBack() throws Exception {
		MainActivity main = launch();
		// This is the app's own flag, not the system network, so creating the page shows the
		// network-error toast instead of loading.
		JalrezaCommon.setNetWorkState(false);
		Activity page = page(main, "Unfinished");
		idle();
		assertEquals(app().getString(R.string.network_error), toast());
		JalrezaCommon.setNetWorkState(true);
		// A long downward drag on the container is the pull that reloads the page once the flag is
		// back on.
		drag(page.findViewById(R.id.container), 10, 600);
		await(shows((ListView) page.findViewById(R.id.lv_weibo), 0, "山区助学计划"));
	}

	@Test
	public void projectsShowOnAPullAfterFailedLoads() throws Exception {
		MainActivity main = launch();
		// unreachable() hands back the previous selector; restoring it in finally keeps a failing
		// wait from leaving later tests offline.
		ProxySelector direct = unreachable();
		Activity page;
		try {
			page = page(main, "Unfinished");
			await(failed());
			// Clearing the toast keeps the second failed() check from passing on the first load's
			// toast.
			ShadowToast.reset();
			drag(page.findViewById(R.id.container), 10, 600);
			await(failed());
		} finally {
			ProxySelector.setDefault(direct);
		}
		drag(page.findViewById(R.id.container), 10, 600);
		await(shows((ListView) page.findViewById(R.id.lv_weibo), 0, "山区助学计划"));
	}

	/** Below API 33 too, the projects page takes its refresh from the app alone. */
	@Test
	public void projectsPageTakesItsRefreshFromTheAppAlone() throws Exception {
		final MainActivity main = launch();
		// The page is built inside belowApi33, and exactly one CiSanActivity receiver must then be
		// registered with the app's permission.
		belowApi33(new Callable<Activity>() {
			public Activity call() {
				return page(main, "Unfinished");
			}
		});
		assertEquals(1, receiversWithAppPermission(CiSanActivity.class));
	}

	@Test
	public void donatingOnAProjectPageOffersARechargeWhenPointsRunOut() throws Exception {
		Activity page = page(launch(), "Unfinished");
		ListView list = (ListView) page.findViewById(R.id.lv_weibo);
		await(shows(list, 0, "山区助学计划"));
		list.performItemClick(null, 0, 0);
		Activity a = start(NewArsDetailActivity.class);
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals(((CharityItem) list.getItemAtPosition(0)).newsUrl, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "btnclick://0"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(dialogSays("捐款成功!"));
		client.shouldOverrideUrlLoading(web, "btnclick://1");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("500");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(dialogSays("积分不足是否需要充值?"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		start(ReChargeActivity.class);
	}

	@Test
	public void donationFeedOpensMyDonationsAndPoints() throws Exception {
		signIn("13800000003");
		Activity feed = page(launch(), "Finished");
		// The finished tab lives on the parent ActivityGroup, so it is clicked there to show the
		// donation feed.
		click(feed.getParent(), R.id.finished);
		await(shows((ListView) feed.findViewById(R.id.lv_weibo), 1, "我在 山区助学计划捐款10.0元"));
		click(feed, R.id.my_cisan);
		// created only, so that no step of its start runs the main looper while its first page loads
		ActivityController<MyCharitableActiviity> c = Robolectric.buildActivity(MyCharitableActiviity.class,
				shadowOf((Application) app()).getNextStartedActivity()).create();
		final Activity my = c.get();
		final ListView mine = (ListView) my.findViewById(R.id.my_charitable_list);
		awaitOnMain(mine, shows(mine, 1, "我在 山区助学计划捐款10.0元"));
		// The remaining lifecycle steps run only after the first page is in.
		c.start().postCreate(null).resume().visible();
		assertEquals("当前积分: 50", ((TextView) my.findViewById(R.id.integral)).getText().toString());
		((View) my.findViewById(R.id.hometab_footer_text).getParent()).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return mine.getFooterViewsCount() == 0;
			}
		});
		assertEquals("没有更多数据了", toast());
	}

	@Test
	public void rechargeAddsPointsOnceTheOrderIsPaid() throws Exception {
		// Points go from 100 to 150 only after the order is paid; the first confirm fails and
		// leaves the confirm page open.
		Activity profile = profileTab(launch());
		click(profile, R.id.recharge_layout);
		Activity re = start(ReChargeActivity.class);
		awaitText(re, R.id.integral, "当前积分: 100");
		click(re, R.id.right_btn);
		assertEquals("请输入你要充值的金额!", toast());
		text(re, R.id.money_edit, "50");
		click(re, R.id.right_btn);
		final Activity confirm = start(ConfirmRechargeActivity.class);
		click(confirm, R.id.confirm_btn);
		awaitToast("订单未支付，充值失败");
		pay("13800000001");
		click(confirm, R.id.confirm_btn);
		awaitFinish(confirm);
		click(profile, R.id.recharge_layout);
		awaitText(start(ReChargeActivity.class), R.id.integral, "当前积分: 150");
	}

	@Test
	public void artsLoadsNothingOffline() throws Exception {
		// With no active network the system, not the app flag, reports offline; the sleep and idle
		// give the failed load time to post its toast.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity arts = tab(launch(), R.id.arts, "ArtsTab");
		Thread.sleep(500);
		idle();
		assertEquals(app().getString(R.string.network_error), toast());
		assertEquals(0, ((LinearLayout) arts.findViewById(R.id.menu_layout)).getChildCount());
	}

	@Test
	public void anUnreachableServerLeavesNoProgressDialogUp() throws Exception {
		MainActivity main = launch();
		// The feed page is created before the proxy changes, so its own load succeeds; after that,
		// both the arts tab and my donations must drop their progress dialog on failure.
		Activity feed = page(main, "Finished");
		ProxySelector direct = unreachable();
		try {
			tab(main, R.id.arts, "ArtsTab");
			await(failed());
			click(feed, R.id.my_cisan);
			start(MyCharitableActiviity.class);
			await(failed());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/** The progress dialog is down and the network error shown. */
	private static Callable<Boolean> failed() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold at the same moment: the latest toast is the network error and the
				// latest dialog is no longer showing.
				return app().getString(R.string.network_error).equals(toast()) && !ShadowDialog.getLatestDialog().isShowing();
			}
		};
	}

	/** A page of the charity tab: "Unfinished" (projects) or "Finished" (the donation feed). */
	private static Activity page(MainActivity main, String tag) {
		// The love tab is an ActivityGroup whose local activities are keyed by these tags.
		return ((ActivityGroup) tab(main, R.id.love, "LoveTab")).getLocalActivityManager().getActivity(tag);
	}

	/** The list's row at position shows this title. */
	private static Callable<Boolean> shows(final ListView list, final int position, final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Returns false while there is no adapter or too few rows, so polling goes on
				// instead of throwing.
				if (list.getAdapter() == null || list.getCount() <= position) {
					return false;
				}
				Object item = list.getItemAtPosition(position);
				// The title comes from whichever of the three item types the row holds; any other
				// type gives null, which never matches.
				return title.equals(item instanceof ArtsItem ? ((ArtsItem) item).title : item instanceof CharityItem
						? ((CharityItem) item).title : item instanceof MyCharitItem ? ((MyCharitItem) item).title : null);
			}
		};
	}

	/**
	 * Polls for an exact child count, so extra rows also fail the check.
	 */
	private static Callable<Boolean> children(final LinearLayout layout, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return layout.getChildCount() == count;
			}
		};
	}
}
