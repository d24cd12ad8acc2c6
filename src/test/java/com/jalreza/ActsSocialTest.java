package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreza.Entity.MovingItem;
import com.jalreza.global.JalrezaCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Moments and the nearby map, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActsSocialTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		stub("reset");
		login("10001", "13800000001");
	}

	@Test
	public void friendsLoopShowsMomentsToLikeAndComment() throws Exception {
		final Activity a = Robolectric.buildActivity(FriensLoopActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		assertNotNull(sent(ProfileTab.ACTION_CLEAR_FRIENDSLOOP_NOTIFY));
		assertTrue(JalrezaCommon.getLastFriendLoopTime(app()) > 0);
		final ListAdapter moments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, moments.getCount());
		final MovingItem item = (MovingItem) moments.getItem(0);
		Handler rows = ReflectionHelpers.getField(moments, "mHandler");
		JalrezaCommon.sendMsg(rows, 25, (Object) 0);
		JalrezaCommon.sendMsg(rows, 23, (Object) 0);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return item.zanList != null && a.findViewById(R.id.bottom_menu).isShown();
			}
		});
		text(a, R.id.edit, "真好");
		a.findViewById(R.id.send).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return item.commentList != null;
			}
		});
		assertEquals("10001", item.zanList.get(0).userID);
		assertEquals("真好", item.commentList.get(0).content);
		JalrezaCommon.getJalrezaInfo().sendMoving("10002", "新动态", null);
		app().sendBroadcast(new Intent(FriensLoopActivity.REFRESH_FRIENDS_MOVING));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return moments.getCount() == 3;
			}
		});
	}

	@Test
	public void friendsLoopChangesMyCover() throws Exception {
		Activity a = Robolectric.buildActivity(FriensLoopActivity.class).setup().get();
		a.findViewById(R.id.img_bg).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("cover.jpg"))));
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return JalrezaCommon.getJalrezaInfo().getMovingData("10001", 1).frontCover.startsWith("http://");
			}
		});
	}

	@Test
	public void mapPeopleMarksTheNearbyUsers() throws Exception {
		JalrezaCommon.setCurrentLat(39.9042);
		JalrezaCommon.setCurrentLng(116.4074);
		Activity map = hosted(MapPeopleActivity.class);
		app().sendBroadcast(new Intent(MapPeopleActivity.GET_MAP_DATA));
		final RelativeLayout markers = (RelativeLayout) map.findViewById(R.id.mapview);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return markers.getChildCount() == 2;
			}
		});
		TextView first = (TextView) markers.getChildAt(0);
		assertEquals("李强", first.getText().toString());
		first.performClick();
		Intent profile = shadowOf(map).getNextStartedActivity();
		assertEquals("10002", profile.getStringExtra("userID"));
		assertEquals(1, profile.getIntExtra("type", 0));
	}
}
