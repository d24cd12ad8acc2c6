/*
 * Decides whether the server's app version is newer, and can download the package file and hand it
 * to the system installer; neither method keeps state between calls.
 */
package com.jalreza;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalreza.net.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ClientUpgrade {

	/**
	 * True when the server's version is newer: dotted numbers compared part by part ("1.10" is
	 * newer than "1.9"; a missing part counts as 0).
	 */
	public boolean compareVersion(String localVersion, String serverVersion) {
		String[] local = localVersion.split("\\.");
		String[] server = serverVersion.split("\\.");
		for (int i = 0; i < Math.max(local.length, server.length); i++) {
			int l = part(local, i);
			int s = part(server, i);
			if (l != s) {
				// The first unequal part decides; equal versions such as "2.0" and "2" return
				// false.
				return s > l;
			}
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		// A blank part counts as 0, so "1..2" reads as 1, 0, 2; a part that is not a number makes
		// parseInt throw.
		return i < parts.length && parts[i].trim().length() > 0 ? Integer.parseInt(parts[i].trim()) : 0;
	}

	/**
	 * Runs on a worker thread: downloads the apk at url, then opens the installer on the main
	 * thread (or shows the failure).
	 */
	public void upgradeApp(final Context context, String url) {
		// Tied to the main looper, so the installer and the failure toast reach the UI thread
		// whichever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "sdcard/JalreZa");
			dir.mkdirs();
			File apk = new File(dir, "jalreza.apk");
			InputStream in = new URL(url).openStream();
			FileOutputStream out = new FileOutputStream(apk);
			Utility.copy(in, out);
			out.close();
			in.close();
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed because the context passed in may not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			handler.post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.upgradfail, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
