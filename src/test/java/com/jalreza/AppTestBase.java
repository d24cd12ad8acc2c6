package com.jalreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreza.Entity.Login;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaInfo;
import com.jalreza.service.SnsService;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONArray;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * Shared steps of the tests: a logged-in user, the app launched as Android launches it, the
 * activities and services it starts (Robolectric only records those), and waiting for the worker threads.
 */
public abstract class AppTestBase {

	/** The intent each activity built by start() was started with, for its result. */
	static final Map<Activity, Intent> STARTED = new HashMap<Activity, Intent>();

	/** What a test starts that would outlive it in this JVM: MainActivity's timers, SnsService's connection, a peer's connection. */
	static final List<Object> RUNNING = new ArrayList<Object>();

	/** The chat server's port, as the build gives it (a test may point the app elsewhere meanwhile). */
	static final String XMPP_PORT = System.getProperty("jalreza.xmpp.port", "5222");

	@After
	public void stopWhatOutlivesTheTest() {
		List<Object> running = new ArrayList<Object>(RUNNING);
		RUNNING.clear();
		STARTED.clear();
		for (Object component : running) {
			if (component instanceof ServiceController) {
				((ServiceController<?>) component).destroy();
			} else if (component instanceof XMPPTCPConnection) {
				((XMPPTCPConnection) component).disconnect();
			} else {
				for (String timer : new String[] {"mTimer", "mLocalTimer"}) {
					Timer t = ReflectionHelpers.getField(component, timer);
					if (t != null) {
						t.cancel();
					}
				}
			}
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in through the backend as LoginActivity does, with the first-run guide already seen. */
	static Login signIn(String phone) throws Exception {
		Login login = JalrezaCommon.getJalrezaInfo().getLogin(phone, "123456").mLogin;
		login.password = "123456";
		JalrezaCommon.saveLoginResult(app(), login);
		JalrezaCommon.setUid(login.userID);
		JalrezaCommon.setUserId(login.userID);
		JalrezaCommon.saveVersionCode(app(), FeatureFunction.getAppVersionName(app()));
		return login;
	}

	/** Drops the saved login as a log out does; the ids in memory stay. */
	static void forgetLogin() {
		app().getSharedPreferences(JalrezaCommon.LOGIN_SHARED, 0).edit().remove(JalrezaCommon.LOGIN_RESULT).commit();
	}

	/** Sends the LAUNCHER intent to MainActivity, as Android does when the icon is tapped. */
	static MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), MainActivity.class.getName());
		ReflectionHelpers.setStaticField(MainActivity.class, "mCurrentTabIndex", 0); // as in a new process
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		RUNNING.add(main);
		return main;
	}

	/** The launcher's tab behind this button. */
	static Activity tab(MainActivity main, int button, String tag) {
		click(main, button);
		return main.getLocalActivityManager().getActivity(tag);
	}

	/** The launcher's 我 tab. */
	static Activity profileTab(MainActivity main) {
		return tab(main, R.id.profile, "ProfileTab");
	}

	/** Runs this as on API 32, where a receiver takes no RECEIVER_NOT_EXPORTED flag. */
	static <T> T belowApi33(Callable<T> call) throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		try {
			return call.call();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/** How many receivers declared in this class are registered to take broadcasts only from holders of the app's permission. */
	static int receiversWithAppPermission(Class<?> owner) {
		int receivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf((Application) app()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver().getClass().getEnclosingClass() == owner
					&& BaseActivity.RECEIVER_PERMISSION.equals(w.broadcastPermission)) {
				receivers++;
			}
		}
		return receivers;
	}

	/** Starts the activity the app asked for last, as Android would; fails when there is none. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Class<T> expected) throws Exception {
		Intent intent = shadowOf((Application) app()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		STARTED.put(activity, intent);
		return activity;
	}

	/** The next activity the app starts, once it has asked for one. */
	static <T extends Activity> T opened(Class<T> screen) throws Exception {
		awaitStarted();
		return start(screen);
	}

	/** ProfileTab's row → the screen it opens. */
	static <T extends Activity> T profile(int row, Class<T> screen) throws Exception {
		click(profileTab(launch()), row);
		return opened(screen);
	}

	/** ProfileTab → settings → the row's screen. */
	static <T extends Activity> T settings(int row, Class<T> screen) throws Exception {
		click(profile(R.id.setting_layout, SettingTab.class), row);
		return opened(screen);
	}

	/** Launcher → 我 → 联系人 → add → AddFriendsActivity. */
	static AddFriendsActivity addFriends() throws Exception {
		click(profile(R.id.contact_layout, MyFriendsActivity.class), R.id.right_btn);
		return opened(AddFriendsActivity.class);
	}

	/** Hands a finished activity's result back to the activity that started it for a result. */
	static void returnResult(Activity finished, Activity requester) {
		shadowOf(requester).receiveResult(STARTED.get(finished), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Creates and starts the service the app asked for last, as Android would. */
	static SnsService startService() {
		Intent intent = shadowOf((Application) app()).getNextStartedService();
		assertNotNull("no service started", intent);
		ServiceController<SnsService> service = Robolectric.buildService(SnsService.class, intent).create().startCommand(0, 1);
		RUNNING.add(service);
		return service.get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the backend stand-in answers to a GET of this path. */
	static String get(String path) throws Exception {
		Scanner in = new Scanner(new URL(JalrezaInfo.SERVER_PREFIX + path).openStream(), "UTF-8");
		String body = in.useDelimiter("\\A").next();
		in.close();
		return body;
	}

	/** Calls a test-only path of the backend stand-in (e.g. "reset", "pay?tn=.."). */
	static String stub(String path) throws Exception {
		return get("stub/" + path);
	}

	/** Marks the phone's (first) order paid at the stand-in. */
	static void pay(String phone) throws Exception {
		stub("pay?tn=" + new JSONArray(stub("orders?phone=" + phone)).getJSONObject(0).getString("tn"));
	}

	/** A chat client of its own, logged in as this user, handing what it receives to the listener; @After disconnects it. */
	static XMPPTCPConnection peer(String user, StanzaListener listener, StanzaFilter filter) throws Exception {
		String host = URI.create(JalrezaInfo.SERVER_PREFIX).getHost();
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost(host)
				.setXmppDomain(host).setPort(Integer.parseInt(XMPP_PORT)).setUsernameAndPassword(user, "123456")
				.setSecurityMode(SecurityMode.disabled).build());
		RUNNING.add(connection);
		connection.addSyncStanzaListener(listener, filter);
		connection.connect().login();
		return connection;
	}

	/** Sends the app's requests to a closed port until restored with the selector returned. */
	static ProxySelector unreachable() {
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		return direct;
	}

	/** The device's last known location (null: none). */
	static void locate(Location here) {
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);
	}

	static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** The last broadcast sent with this action, or null. */
	static Intent sent(String action) {
		Intent found = null;
		// a copy: the service's threads send broadcasts while this reads them
		for (Intent intent : shadowOf((Application) app()).getBroadcastIntents().toArray(new Intent[0])) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	/** A small JPEG in the cache directory. */
	static File picture(String name) throws Exception {
		File file = new File(app().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Drags a finger over the view from y0 to y1 and lifts it. */
	static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y1, 0));
	}

	/** Taps an entry of the latest MMAlert list menu (0 = the first entry, below its title row). */
	static void menuItem(int entry) {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		list.performItemClick(null, list.getHeaderViewsCount() + entry, 0);
	}

	/** Taps an item of the latest MMAlert grid menu. */
	static void gridItem(int item) {
		((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.control)).performItemClick(null, item, item);
	}

	/** Taps an item of the latest popup list. */
	static void popupItem(int item) {
		((ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list))
				.performItemClick(null, item, item);
	}

	/** The latest alert dialog is up and says this. */
	static Callable<Boolean> dialogSays(final String message) {
		return new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		};
	}

	static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void awaitFinish(final Activity a) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
	}

	static void awaitText(final Activity a, final int id, final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/** Until the app has asked for an activity. */
	static void awaitStarted() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((Application) app()).peekNextStartedActivity() != null;
			}
		});
	}

	/** Until the list shows this many rows besides its headers and footers. */
	static void awaitRows(final ListView list, final int rows) throws Exception {
		await(showsRows(list, rows));
	}

	/** The list shows this many rows besides its headers and footers. */
	static Callable<Boolean> showsRows(final ListView list, final int rows) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows + list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		};
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the paused main looper until cond holds, for at most 15 s. */
	static void await(Callable<Boolean> cond) throws Exception {
		awaitOnMain(null, cond);
	}

	/**
	 * As await, one message at a time; before each, the list's adapter has changed only with the list told, as a change
	 * made on the main thread is (a worker's change shows before the message the worker posts after it).
	 */
	static void awaitOnMain(ListView list, Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 300; i++) {
			while (list != null && !shadowOf(Looper.getMainLooper()).isIdle()) {
				assertTrue("adapter changed behind the list", list.getAdapter() == null || list.getAdapter().getCount() == list.getCount());
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/**
	 * The device's media store (Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY)): a picked
	 * content uri's file is its path; the scan of the camera's file:// output answers that file's Uri.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { uri.getPath() });
			return c;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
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
