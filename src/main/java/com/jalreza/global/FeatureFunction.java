/*
 * Stateless static helpers: dp-to-pixel conversion, the app version, file-type and SD-card checks,
 * service and foreground checks, folder creation, MD5 file names, bitmap saving and time display.
 * The time helpers use SimpleDateFormat with the device's default time zone. isNow compares
 * formatted strings to tell whether a time falls today or in this year.
 */
package com.jalreza.global;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jalreza.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeatureFunction {

	public static int dip2px(Context context, float dpValue) {
		// Adds 0.5 before truncating, so the result rounds to the nearest pixel: 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Never null: "" when the package has no version name.
	 */
	public static String getAppVersionName(Context context) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version == null ? "" : version;
	}

	/**
	 * ext is the file's extension with its dot, e.g. ".JPG".
	 */
	public static boolean isPic(String ext) {
		// Lower-cased first, so ".JPG" and ".Png" match; a null ext throws.
		String e = ext.toLowerCase();
		return e.equals(".jpg") || e.equals(".jpeg") || e.equals(".png") || e.equals(".gif") || e.equals(".bmp");
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * name is a simple class name such as "SnsService".
	 */
	public static boolean isServiceRunning(Context context, String name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				String cls = info.service.getClassName();
				// Matches the full class name or its last segment: "SnsService" matches
				// "a.b.SnsService" but not "a.b.MySnsService", because the dot is required.
				if (cls.equals(name) || cls.endsWith("." + name)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// The process name is compared with the package name, so only the app's main
				// process counts.
				if (info.processName.equals(context.getPackageName())
						&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean newFolder(String path) {
		File dir = new File(path);
		dir.mkdirs();
		// Returns true also when the folder already existed, and false when it could not be made.
		return dir.isDirectory();
	}

	/**
	 * The local file name of a downloaded or uploaded file: the MD5 of its URL in hex.
	 */
	public static String generator(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// BigInteger(1, ...) reads the digest as a positive number, and %032x restores any
			// leading zeros, so the name is always 32 hex digits.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Renames the file within its directory.
	 */
	public static boolean reNameFile(File file, String newName) {
		return file.renameTo(new File(file.getParentFile(), newName));
	}

	/**
	 * Writes the bitmap as JPEG into the app's picture folder; returns its path, or null.
	 */
	public static String saveTempBitmap(Bitmap bitmap, String fileName) {
		String dir = Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/";
		if (bitmap == null || !newFolder(dir)) {
			return null;
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Writes at quality 100; an existing file with the same name is overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getRefreshTime() {
		// The prefix means "last updated", followed by month-day and time.
		return "最后更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
	}

	/**
	 * Time of a chat bubble (ms): "HH:mm" today, else with the date.
	 */
	public static String getTime(long time) {
		if (isNow("yyyyMMdd", time)) {
			return new SimpleDateFormat("HH:mm").format(new Date(time));
		}
		return new SimpleDateFormat(isNow("yyyy", time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * Time in the session list (ms): "HH:mm" today, "昨天" yesterday, else the date.
	 */
	public static String getChatTime(long time) {
		if (isNow("yyyyMMdd", time)) {
			return new SimpleDateFormat("HH:mm").format(new Date(time));
		}
		// Adding one day lands on today exactly when the time was yesterday; for example,
		// yesterday 23:00 becomes today 23:00.
		if (isNow("yyyyMMdd", time + 24L * 3600 * 1000)) {
			return "昨天";
		}
		return new SimpleDateFormat(isNow("yyyy", time) ? "MM-dd" : "yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * "刚刚", "N秒前", "N分钟前", "N小时前", "N天前", then the date after 30 days.
	 */
	public static String calculaterReleasedTime(Context context, Date date) {
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		// A date in the future gives negative seconds, so it also reads as just now.
		if (seconds < 10) {
			return context.getString(R.string.just_now);
		}
		int unit;
		long n;
		if (seconds < 60) {
			n = seconds;
			unit = R.string.second;
		} else if (seconds < 3600) {
			n = seconds / 60;
			unit = R.string.minutes;
		} else if (seconds < 86400) {
			n = seconds / 3600;
			unit = R.string.hour;
		} else if (seconds < 30 * 86400) {
			n = seconds / 86400;
			unit = R.string.day;
		} else {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
		return n + context.getString(unit) + context.getString(R.string.before);
	}

	/**
	 * Whether the time (ms) falls in the current day or year, as the pattern tells.
	 */
	private static boolean isNow(String pattern, long time) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		// Both times are formatted with the same pattern, so "yyyyMMdd" matches only the same
		// calendar day and "yyyy" only the same year.
		return f.format(new Date(time)).equals(f.format(new Date()));
	}
}
