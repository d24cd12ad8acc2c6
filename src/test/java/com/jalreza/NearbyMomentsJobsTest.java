/*
 * Drives the nearby-people screens (list, photo wall, map, age filter, who-watches-me) and the
 * moments feed (paging, likes, comments, cover, posting with pictures, detail, new-moment badges)
 * through the real activities. Each test starts from a reset state, a signed-in user and a fixed
 * location fix. The helpers reach the pages embedded in NearyPeopleActiivty through its
 * LocalActivityManager, unwrap the adapter that sits behind list headers, and scroll a list to its
 * end. Most checks poll with await rather than asserting at once, because rows, toasts and tiles
 * appear only after the screens' loads complete.
 */
package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.MovingItem;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.receiver.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Nearby people, who watches/likes me, and moments, from the launcher against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMomentsJobsTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// The order matters: state is reset before signing in, and the location fix is supplied
		// before any screen asks for one.
		stub("reset");
		signIn("13800000001");
		locate(at(39.9042, 116.4074));
	}

	/** The launcher, the "me" tab, then one of its rows. */
	static NearyPeopleActiivty nearby() throws Exception {
		return profile(R.id.neary_layout, NearyPeopleActiivty.class);
	}

	static FriensLoopActivity feed() throws Exception {
		return profile(R.id.friens_loop_layout, FriensLoopActivity.class);
	}

	static ListView peopleList(NearyPeopleActiivty nearby) {
		// The list lives in the embedded page registered under "List", so it is looked up through
		// the host's LocalActivityManager rather than in the host's own views.
		return (ListView) nearby.getLocalActivityManager().getActivity("List").findViewById(R.id.lv_weibo);
	}

	static ListAdapter rows(ListView list) {
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter.
		// Unwrapping it gives counts and item positions without the header. The method returns
		// null before any adapter has been set.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static Intent next() {
		// Pops the next started activity recorded on the application, so each call consumes one
		// intent, and a call with nothing recorded returns null.
		return shadowOf((Application) app()).getNextStartedActivity();
	}

	/** Flings to the end of the list, which then comes to rest there. */
	static void bottom(ListView list) {
		// Twenty scrolls of half the list height each. scrollListBy does not report the idle
		// scroll state, so that state is delivered to the listener directly after the loop.
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(list.getHeight() / 2);
		}
		// The tests expect the next page to load only once the list comes to rest at its end, so
		// the idle state has to be reported after scrolling.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void nearbyListPagesThroughPeopleAroundMe() throws Exception {
		// With 25 extra people on top of the two rows the filter test sees by default, the list
		// holds 27: a first page of 20, then 7 more, after which a further load shows the
		// no-more-data toast.
		stub("crowd?n=25");
		NearyPeopleActiivty nearby = nearby();
		ListView list = peopleList(nearby);
		awaitRows(list, 20);
		// Once the first rows are in, the locating dialog must already be down.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Activity page = nearby.getLocalActivityManager().getActivity("List");
		// Dragging the container down starts a pull-to-refresh. The spinner shows and then hides,
		// and the count stays at 20, so a refresh reloads the first page instead of appending to
		// it.
		drag(page.findViewById(R.id.container), 10, 600);
		final View spinner = page.findViewById(R.id.pull_to_refresh_progress);
		assertTrue(spinner.isShown());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !spinner.isShown();
			}
		});
		assertEquals(20, rows(list).getCount());
		bottom(list);
		awaitRows(list, 27);
		bottom(list);
		awaitToast("没有更多数据了");
		assertEquals(27, rows(list).getCount());
		// Position 1 is used because position 0 is the list header. The started intent must carry
		// the userID of adapter item 0.
		list.performItemClick(null, 1, 0);
		assertEquals(((Login) rows(list).getItem(0)).userID, next().getStringExtra("userID"));
	}

	@Test
	public void nearbyWithoutAFixTakesTheLocatingDialogDown() throws Exception {
		// No fix is supplied, so the screen stays on its locating dialog until its listener is
		// called.
		locate(null);
		NearyPeopleActiivty nearby = nearby();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A null location delivered to the listener is the failure case: the dialog goes down and
		// the location-error toast is shown.
		nearby.mMyListener.onReceiveLocation(null);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app().getString(R.string.location_error), toast());
	}

	@Test
	public void nearbyLeftWhileLocatingTakesTheLocatingDialogDown() throws Exception {
		locate(null);
		NearyPeopleActiivty nearby = nearby();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Destroying the host while it is still locating must take the dialog down with it.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(nearby);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The photo wall's tile with this name, once there. */
	static View tile(final View wall, final String name) throws Exception {
		final ArrayList<View> names = new ArrayList<View>();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// findViewsWithText appends its matches to the list, so the wait ends on the first
				// pass that finds any tile. It searches again on each poll because tiles appear
				// only as pages load.
				wall.findViewsWithText(names, name, View.FIND_VIEWS_WITH_TEXT);
				return names.size() > 0;
			}
		});
		return names.get(0);
	}

	@Test
	public void nearbyPhotoWallShowsNamedPicturesPageByPage() throws Exception {
		stub("crowd?n=25");
		NearyPeopleActiivty nearby = nearby();
		click(nearby, R.id.picture);
		Activity page = nearby.getLocalActivityManager().getActivity("Picture");
		drag(page.findViewById(R.id.container), 10, 600); // pulled before its first page is in
		View wall = page.getWindow().getDecorView();
		View first = tile(wall, "邻居0");
		final ScrollView scroll = (ScrollView) page.findViewById(R.id.waterfall_scroll);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Scrolls far past the end on every poll until the scroll view has actually moved.
				// Reaching the bottom is what brings in the later tiles checked next.
				scroll.scrollTo(0, 100000);
				return scroll.getScrollY() > 0;
			}
		});
		View last = tile(wall, "王磊");
		// The tile from the first page and the tile found after scrolling must both be shown, so
		// the wall keeps earlier pages when it adds new ones.
		assertTrue(first.isShown() && last.isShown());
		((View) last.getParent()).performClick();
		assertEquals("10003", next().getStringExtra("userID"));
	}

	@Test
	public void nearbyMapMarksPeople() throws Exception {
		NearyPeopleActiivty nearby = nearby();
		click(nearby, R.id.map);
		final RelativeLayout markers = (RelativeLayout) nearby.getLocalActivityManager().getActivity("Map")
				.findViewById(R.id.mapview);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The map view is expected to hold exactly two markers, and the first one is
				// checked and tapped next.
				return markers.getChildCount() == 2;
			}
		});
		TextView first = (TextView) markers.getChildAt(0);
		assertEquals("李强", first.getText().toString());
		first.performClick();
		assertEquals("10002", next().getStringExtra("userID"));
	}

	static void filterAges(NearyPeopleActiivty nearby, String from, String to) throws Exception {
		// Opens the filter from the title's right button, types both ages and confirms. The result
		// is then handed back to the nearby host, which is what makes the host apply the filter.
		click(nearby, R.id.right_btn);
		FilterActivity filter = start(FilterActivity.class);
		text(filter, R.id.start_age, from);
		text(filter, R.id.start_end, to);
		click(filter, R.id.right_btn);
		returnResult(filter, nearby);
	}

	@Test
	public void nearbyFilterNarrowsTheListUntilItIsCleared() throws Exception {
		NearyPeopleActiivty nearby = nearby();
		ListView list = peopleList(nearby);
		awaitRows(list, 2);
		filterAges(nearby, "40", "50");
		// The filter change is broadcast as GET_LIST_DATA and restricted to the app's own package.
		assertEquals(app().getPackageName(), sent(ListPeopleActivty.GET_LIST_DATA).getPackage());
		awaitToast("没有更多数据了");
		// Ages 40 to 50 match nobody, so the list empties. Clearing both ages afterwards brings
		// back one row.
		assertEquals(0, rows(list).getCount());
		filterAges(nearby, "", "");
		awaitRows(list, 1);
		assertEquals("王磊", ((Login) rows(list).getItem(0)).Name);
	}

	@Test
	public void interestedPagesThroughWhoWatchesMeAndShowsWhomIWatch() throws Exception {
		// 45 people give pages of 20, 20 and 5. Here each next page is requested by tapping the
		// footer position (20, then 40, then 45) rather than by scrolling, and the tap at 45
		// yields the no-more-data toast.
		stub("crowd?n=45");
		NearyPeopleActiivty nearby = nearby();
		((View) nearby.getLocalActivityManager().getActivity("List").findViewById(R.id.watch_me).getParent()).performClick();
		InterestedActivity a = start(InterestedActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		awaitRows(list, 20);
		list.performItemClick(null, 20, 0);
		awaitRows(list, 40);
		list.performItemClick(null, 40, 0);
		awaitRows(list, 45);
		list.performItemClick(null, 45, 0);
		awaitToast("没有更多数据了");
		// Switching to the whom-I-watch tab replaces the rows with the single watched user, whose
		// row opens user 10100.
		click(a, R.id.me_watch);
		awaitRows(list, 1);
		list.performItemClick(null, 0, 0);
		assertEquals("10100", next().getStringExtra("userID"));
	}

	/** Opens a row's menu and taps its entry (0 like, 1 comment). */
	static void menu(ListView list, int entry) {
		// Child 1 is the first item row after the header. Its function button opens the popup
		// whose entry is then tapped, and the looper is idled so the chosen action runs.
		list.getChildAt(1).findViewById(R.id.function_btn).performClick();
		popupItem(entry);
		idle();
	}

	@Test
	public void feedPagesLikesCommentsAndTakesACover() throws Exception {
		// Twenty extra moments from user 10002 plus the two already there make 22: a first page of
		// 20, then 2 more, and then the no-more-data footer.
		for (int i = 0; i < 20; i++) {
			JalrezaCommon.getJalrezaInfo().sendMoving("10002", "动态" + i, null);
		}
		final FriensLoopActivity a = feed();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		awaitRows(list, 20);
		// The item is captured before acting, so the like and the comment can be checked on the
		// same object the adapter holds.
		final MovingItem item = (MovingItem) rows(list).getItem(0);
		menu(list, 0);
		menu(list, 1);
		text(a, R.id.edit, "真好");
		click(a, R.id.send);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The wait polls the item itself, because the like and the comment fill its lists
				// only after their requests return.
				return item.zanList != null && item.commentList != null;
			}
		});
		assertEquals("10001", item.zanList.get(0).userID);
		assertEquals("真好", item.commentList.get(0).content);
		bottom(list);
		awaitRows(list, 22);
		bottom(list);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.hometab_footer_text)).getText().equals(a.getString(R.string.no_more_data));
			}
		});
		click(a, R.id.img_bg);
		shadowOf(a).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("cover.jpg"))));
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return JalrezaCommon.getJalrezaInfo().getMovingData("10001", 1).frontCover.startsWith("http://");
			}
		});
	}

	@Test
	public void postTextOnlyReachesMyFeedAndMyFriends() throws Exception {
		FriensLoopActivity a = feed();
		ListView list = (ListView) a.findViewById(R.id.listview);
		awaitRows(list, 2);
		// A long click on the post button opens the composer for text only, whereas the picture
		// test below uses a plain click.
		a.findViewById(R.id.right_btn).performLongClick();
		SendMovingActivity send = start(SendMovingActivity.class);
		click(send, R.id.right_btn);
		// Sending with no content is refused with a toast before any request is made.
		assertEquals("请填写你要发布的内容", toast());
		text(send, R.id.content, "今晚看电影");
		click(send, R.id.right_btn);
		awaitFinish(send);
		awaitRows(list, 3);
		assertEquals("今晚看电影", ((MovingItem) rows(list).getItem(0)).content);
		// The post must also reach friend 10002's moments, on page 1.
		assertEquals("今晚看电影", JalrezaCommon.getJalrezaInfo().getMovingData("10002", 1).movingList.get(0).content);
	}

	/** Taps the add icon and picks from the menu: 0 gallery, 1 camera. */
	static Intent choose(SendMovingActivity send, int entry) {
		click(send, R.id.add);
		menuItem(entry);
		return next();
	}

	/** The picture editor opened on a picked picture, confirmed (turned right when asked). */
	static String rotate(SendMovingActivity send, boolean turn) throws Exception {
		RotateImageActivity rotate = start(RotateImageActivity.class);
		if (turn) {
			// Turning right swaps width and height, which is why the caller expects a result 20
			// wide and 40 high.
			click(rotate, R.id.imageviewer_imageview_rotateright);
		}
		click(rotate, R.id.right_btn);
		// The result is handed back to the composer first, and the returned path is the file where
		// the confirmed picture was written.
		returnResult(rotate, send);
		return shadowOf(rotate).getResultIntent().getStringExtra("path");
	}

	@Test
	public void postThreePicturesFromGalleryAndCamera() throws Exception {
		// Mounted external storage and a media provider are both needed, for gallery picks and for
		// the camera's output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		FriensLoopActivity a = feed();
		ListView list = (ListView) a.findViewById(R.id.listview);
		awaitRows(list, 2);
		View top = list.getChildAt(1); // the newest moment's row, with its text
		click(a, R.id.right_btn);
		SendMovingActivity send = start(SendMovingActivity.class);
		// Three pictures in order: from the gallery turned right, from the camera, and from the
		// gallery unturned.
		shadowOf(send).receiveResult(choose(send, 0), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("a.jpg"))));
		Bitmap turned = BitmapFactory.decodeFile(rotate(send, true));
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		shoot(send, "shot.jpg");
		shadowOf(send).receiveResult(choose(send, 0), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("c.jpg"))));
		rotate(send, false);
		final ViewGroup tiles = (ViewGroup) send.findViewById(R.id.pic_layout);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// each oblong picture, once decoded, replaces its tile's square placeholder
				for (int i = 0; i < tiles.getChildCount(); i++) {
					Bitmap b = ((BitmapDrawable) ((ImageView) ((ViewGroup) tiles.getChildAt(i)).getChildAt(0)).getDrawable()).getBitmap();
					if (b.getWidth() == b.getHeight()) {
						return false;
					}
				}
				// The set is complete only when no tile still shows a square bitmap and exactly
				// three tiles exist.
				return tiles.getChildCount() == 3;
			}
		});
		// With three pictures in place, the add icon must be hidden.
		assertFalse(send.findViewById(R.id.add).isShown());
		click(send, R.id.right_btn);
		awaitFinish(send);
		awaitRows(list, 3);
		// The newest moment carries all three pictures.
		assertEquals(3, ((MovingItem) rows(list).getItem(0)).picList.size());
		// the row, reused for the picture-only moment, has no text
		assertEquals("", ((TextView) rows(list).getView(0, top, list).findViewById(R.id.content)).getText().toString());
	}

	/** The camera writes this picture to the file it was given, and the editor confirms it unturned. */
	static void shoot(SendMovingActivity send, String name) throws Exception {
		Intent camera = choose(send, 1);
		// The camera's output URI is read from EXTRA_OUTPUT, and the prepared picture is moved
		// there before the result is delivered with null data, the way a real capture leaves its
		// file.
		assertTrue(picture(name).renameTo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())));
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
		rotate(send, false);
	}

	/** A media store that finds nothing for the picked item. */
	public static class NoMedia extends Media {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns an empty cursor with the requested columns, so the pick resolves to no file
			// and the screen must show the no_found toast.
			return new MatrixCursor(projection);
		}
	}

	@Test
	public void picturesTappedAwayOrNotFoundStayOutOfThePost() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Registered under the authority "gone", which is the one the picked content URI below
		// names.
		Robolectric.setupContentProvider(NoMedia.class, "gone");
		FriensLoopActivity a = feed();
		ListView list = (ListView) a.findViewById(R.id.listview);
		awaitRows(list, 2);
		click(a, R.id.right_btn);
		SendMovingActivity send = start(SendMovingActivity.class);
		shadowOf(send).receiveResult(choose(send, 0), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone/1")));
		assertEquals(app().getString(R.string.no_found), toast());
		ViewGroup tiles = (ViewGroup) send.findViewById(R.id.pic_layout);
		for (String name : new String[] { "a.jpg", "b.jpg" }) {
			shoot(send, name);
			// Half a second and an idle after each shot, so its picture can start loading before
			// the next one is taken.
			Thread.sleep(500);
			idle();
		}
		// Tapping a tile removes it, and the next shot must then get a tag different from the tile
		// that remains.
		tiles.getChildAt(0).performClick();
		shoot(send, "c.jpg");
		assertFalse(tiles.getChildAt(0).getTag().equals(tiles.getChildAt(1).getTag()));
		tiles.getChildAt(1).performClick(); // before its picture is shown
		Thread.sleep(500);
		idle();
		text(send, R.id.content, "一张照片");
		click(send, R.id.right_btn);
		awaitFinish(send);
		awaitRows(list, 3);
		// a and b are shot, one is tapped away, c is shot, and one more is tapped away before it
		// shows, which leaves one picture in the post.
		assertEquals(1, ((MovingItem) rows(list).getItem(0)).picList.size());
	}

	@Test
	public void detailShowsTheWholeTextOfALongMoment() throws Exception {
		// Five lines of text, and the detail screen must show every one of them.
		String text = "第一行\n第二行\n第三行\n第四行\n第五行";
		JalrezaCommon.getJalrezaInfo().sendMoving("10002", text, null);
		FriensLoopActivity a = feed();
		ListView list = (ListView) a.findViewById(R.id.listview);
		awaitRows(list, 3);
		idle();
		// Child 1 is the newest moment's row after the header, and tapping its text opens the
		// detail screen.
		list.getChildAt(1).findViewById(R.id.content).performClick();
		FriendsLoopDetailActivity detail = start(FriendsLoopDetailActivity.class);
		assertEquals(text, ((TextView) detail.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void newMomentsOfFriendsBadgeTheTabsUntilTheFeedIsSeen() throws Exception {
		MainActivity main = launch();
		Activity profile = profileTab(main);
		click(profile, R.id.friens_loop_layout);
		start(FriensLoopActivity.class);
		// Waits over a second before posting, so the new moment is dated after the feed was
		// opened.
		Thread.sleep(1100);
		JalrezaCommon.getJalrezaInfo().sendMoving("10002", "新动态", null);
		// The alarm broadcast starts the check for new moments, after which both the tab badge and
		// the row badge must show.
		app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
		final View tabBadge = main.findViewById(R.id.main_tab_new_message);
		final View rowBadge = profile.findViewById(R.id.contact_count);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return tabBadge.isShown() && rowBadge.isShown();
			}
		});
		click(profile, R.id.friens_loop_layout);
		start(FriensLoopActivity.class);
		idle();
		// Opening the feed again must clear both badges.
		assertFalse(tabBadge.isShown() || rowBadge.isShown());
	}
}
