package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.SessionTable;
import com.jalreza.Entity.MapInfo;
import com.jalreza.Entity.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The screens that need no backend: location, local chat data. */
@RunWith(RobolectricTestRunner.class)
public class ActsDeviceTest extends AppTestBase {

	@Test
	public void locationReturnsWhereIAm() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);
		final Activity a = Robolectric.buildActivity(LocationActivity.class,
				new Intent(app(), LocationActivity.class).putExtra("show", false)).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.addressOne)).length() > 0;
			}
		});
		a.findViewById(R.id.right_btn).performClick();
		MapInfo info = (MapInfo) shadowOf(a).getResultIntent().getSerializableExtra("mapInfo");
		assertEquals("39.9", info.getLat());
		assertEquals("116.4", info.getLon());
		assertEquals(app().getString(R.string.unknown_addr), info.getAddr());
	}

	@Test
	public void locationShowsTheGivenPlace() throws Exception {
		final Activity a = Robolectric.buildActivity(LocationActivity.class, new Intent(app(), LocationActivity.class)
				.putExtra("show", true).putExtra("lat", 31.2).putExtra("lng", 121.5)).setup().get();
		final TextView map = (TextView) a.findViewById(R.id.bmapView);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return map.length() > 0;
			}
		});
		assertTrue(map.getText().toString().contains("31.2") && map.getText().toString().contains("121.5"));
	}

	@Test
	public void oderListShowsOnlySubscriptionConversations() {
		login("10001", "13800000001");
		SessionTable table = new SessionTable(DBHelper.getInstance(app()).getWritableDatabase());
		table.insert(session("20001", 11));
		table.insert(session("10002", 1));
		Activity a = Robolectric.buildActivity(OderListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("20001", ((Session) list.getAdapter().getItem(0)).getFromId());
	}

	private static Session session(String fromId, int type) {
		Session s = new Session();
		s.setFromId(fromId);
		s.setListType(type);
		s.setSendTime(System.currentTimeMillis());
		return s;
	}
}
