package com.jalreza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.jalreza.Entity.Login;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Shared steps of the activity tests: a logged-in user and waiting for the worker threads. */
public abstract class ActsTestBase {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs userID in (the saved login the screens read) with the network up. */
	static Login login(String userID, String phone) {
		Login login = new Login();
		login.userID = userID;
		login.phone = phone;
		login.Name = "me";
		JalrezaCommon.saveLoginResult(app(), login);
		JalrezaCommon.setUid(userID);
		JalrezaCommon.setUserId(userID);
		JalrezaCommon.setNetWorkState(true);
		return login;
	}

	/**
	 * Starts a page as an ActivityGroup's child (its mContext is the parent). LocalActivityManager
	 * does not run under Robolectric, so the parent is given before onCreate.
	 */
	static <T extends Activity> T hosted(Class<T> page) {
		ActivityGroup group = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		ActivityController<T> child = Robolectric.buildActivity(page);
		shadowOf(child.get()).setParent(group);
		return child.setup().get();
	}

	/** Calls a test-only path of the backend stand-in (e.g. "reset", "pay?tn=.."). */
	static String stub(String path) throws Exception {
		Scanner in = new Scanner(new URL(JalrezaInfo.SERVER_PREFIX + "stub/" + path).openStream(), "UTF-8");
		String body = in.useDelimiter("\\A").next();
		in.close();
		return body;
	}

	/** The last broadcast sent with this action, or null. */
	static Intent sent(String action) {
		Intent found = null;
		for (Intent intent : shadowOf((Application) app()).getBroadcastIntents()) {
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

	/** Runs the paused main looper until cond holds, for at most 15 s. */
	static void await(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
