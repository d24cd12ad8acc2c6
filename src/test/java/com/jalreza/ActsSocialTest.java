package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.jalreza.Entity.DayMoving;
import com.jalreza.Entity.SubscriptionNumItem;
import com.jalreza.global.JalrezaCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Album, remark names and adding friends, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActsSocialTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		stub("reset");
		login("10001", "13800000001");
	}

	@Test
	public void myAlbumShowsTheUsersMoments() throws Exception {
		Activity a = Robolectric.buildActivity(MyAlbumActivity.class,
				new Intent(app(), MyAlbumActivity.class).putExtra("toUserID", "10002")).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.myalbum_list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals("今天天气很好", ((DayMoving) list.getAdapter().getItem(0)).albumList.get(0).content);
	}

	@Test
	public void feedBackSetsARemarkName() throws Exception {
		Activity a = Robolectric.buildActivity(FeedBackActivity.class, new Intent(app(), FeedBackActivity.class)
				.putExtra("type", 2).putExtra("blackuid", "10002")).setup().get();
		text(a, R.id.remarkName, "小李");
		a.findViewById(R.id.right_btn).performClick();
		awaitFinish(a);
		assertEquals("小李", sent(ChatsTab.ACTION_CHANGE_SCREEN_NAME).getStringExtra("screen_name"));
		assertEquals("小李", JalrezaCommon.getJalrezaInfo().getUserInfo("10002").mLogin.Name);
	}

	@Test
	public void feedBackSendsAReport() throws Exception {
		Activity a = Robolectric.buildActivity(FeedBackActivity.class, new Intent(app(), FeedBackActivity.class)
				.putExtra("type", 1).putExtra("blackuid", "10002")).setup().get();
		text(a, R.id.content, "发广告");
		a.findViewById(R.id.right_btn).performClick();
		awaitFinish(a);
	}

	@Test
	public void addFriendsFindsContactsThatAreUsers() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity a = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		a.findViewById(R.id.contact_layout).performClick();
		final ListView list = (ListView) a.findViewById(R.id.list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("10002", shadowOf(a).getNextStartedActivity().getStringExtra("userID"));
		list.performItemClick(null, 1, 1);
		assertEquals("smsto:13900000009", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void addFriendsFindsASubscriptionAccount() throws Exception {
		Activity a = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		a.findViewById(R.id.order_num).performClick();
		text(a, R.id.searchcontent, "艺术");
		a.findViewById(R.id.search_btn).performClick();
		final ListView list = (ListView) a.findViewById(R.id.list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("10100", ((SubscriptionNumItem) detail.getSerializableExtra("subscription")).subUserID);
		assertTrue(detail.getBooleanExtra("isPublic", false));
	}

	/** The phone's contacts: a friend (13800000002) and someone not registered. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "李强", "+86 138-0000-0002" });
			c.addRow(new Object[] { "老同学", "139 0000 0009" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
