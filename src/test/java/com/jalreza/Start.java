/*
 * Runs the app headless under Robolectric with native graphics. launch() gives the first activity.
 * A polling loop then performs each activity or service start the app asks for, as read from the
 * shadow application, and stops once 3 s pass with none. The latest shown activity that isn't
 * finishing counts as the screen. print walks its decor view for the visible texts, and the same
 * view is drawn into a bitmap and written out as PNG.
 */
package com.jalreza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalreza.service.SnsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): launches the app as Android does and plays the host's part (starts the activities
 * and the service the app asks for), then prints the screen's texts and saves
 * target/start.png. Not a test: surefire's default includes leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Application app = (Application) app();
		List<Activity> shown = new ArrayList<Activity>();
		shown.add(launch());
		ServiceController<SnsService> service = null;
		// Each round takes at most one activity start and one service start. Any start sets quiet
		// back to 0, so with 100 ms sleeps the loop ends only after 30 quiet rounds in a row.
		for (int quiet = 0; quiet < 30; quiet++) { // until nothing new happens for 3 s
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				shown.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get());
				quiet = 0;
			}
			next = shadowOf(app).getNextStartedService();
			if (next != null) {
				// One SnsService instance is created on the first start and reused, so later
				// starts reach onStartCommand on the same object, as they would on a device.
				service = service == null ? Robolectric.buildService(SnsService.class, next).create() : service;
				service.withIntent(next).startCommand(0, 1);
				quiet = 0;
			}
			Thread.sleep(100);
		}
		Activity top = null;
		// The list is in start order, so the latest-started activity that isn't finishing wins.
		for (Activity a : shown) {
			top = a.isFinishing() ? top : a;
		}
		View screen = top.getWindow().getDecorView();
		System.out.println("== " + top.getClass().getSimpleName());
		print(screen);
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		FileOutputStream out = new FileOutputStream("target/start.png");
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== saved target/start.png");
	}

	/** Prints the shown views' texts (an empty field's hint in brackets), in screen order. */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			if (t.length() > 0) {
				System.out.println(t.getText());
			} else if (t.getHint() != null) {
				System.out.println("[" + t.getHint() + "]");
			}
		}
		// Children are walked by index, depth first, so a parent's text prints before its
		// children's.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
