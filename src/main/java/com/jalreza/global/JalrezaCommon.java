/*
 * Static helpers shared across the Android client: session values (server prefix and name, user
 * ids, location, network state) live in static fields, and each getter falls back to
 * SharedPreferences when its field is empty or still at its sentinel. JalrezaSystem and Login
 * objects are stored with Java serialization plus Base64 text, and every login-based getter
 * decodes the saved Login again on each call, so it sees the latest save. The rest formats and
 * parses times, posts Handler messages, and reacts to foreground and background changes.
 * appOnResume and appOnStop share the isApplicationActive flag: they start or stop SnsService,
 * schedule or cancel the AlarmReceiver broadcast, and show LockActivity.
 */
package com.jalreza.global;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.jalreza.Entity.Login;
import com.jalreza.Entity.JalrezaSystem;
import com.jalreza.lock.LockActivity;
import com.jalreza.net.JalrezaInfo;
import com.jalreza.receiver.AlarmReceiver;
import com.jalreza.service.SnsService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JalrezaCommon {

	public static String mNewAccountName;
	public static String mNewAccountPwd;

	public static Handler mHandler = null;

	public static String mDeviceId;
	public final static String SERVER_SHARED = "server_shared";
	public final static String SERVER_PREFIX = "server_prefix";
	public final static String SERVER_VERSIONCODE = "server_versioncode";
	public final static String VERSION_CODE = "version_code";
	public final static String NORMAL_SIZE = "normal_size";

	public final static String LOGIN_RESULT = "login";
	public static final int PAY_SUCCESS = 11356;
	/**
	 * Interval in seconds passed to SettingNotifyAlarm by appOnResume; the default 10 lies inside
	 * the accepted 1..600 range, so it is used as is.
	 */
	public static int mReMsgTime = 10;

	// 保存登录信息的共享参数
	public final static String LOGIN_SHARED = "login_shared";
	public static final int LOAD_SIZE = 20;// 滚动条加载的消息数目

	/**
	 * Last state recorded by verifyNetwork or setNetWorkState; getNetWorkState only reads it and
	 * never queries the system.
	 */
	private static Boolean mIsNetWorkAvailable = false;

	public static void setNetWorkState(boolean state) {
		mIsNetWorkAvailable = state;
	}

	public static boolean getNetWorkState() {
		return mIsNetWorkAvailable;
	}

	/**
	 * Returns true only when an active network exists and reports connected, and it also stores
	 * that outcome in the cached state. No active network (null info) and a
	 * connecting-but-not-connected network both record false.
	 */
	public static boolean verifyNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		boolean result = false;

		if (null != info) {
			if (info.isConnected()) {
				result = true;
				setNetWorkState(true);
			} else {
				setNetWorkState(false);
			}
		} else {
			setNetWorkState(false);
		}

		return result;
	}

	/**
	 * Created once when the class loads, and the getter hands out this same instance every time,
	 * so callers share and mutate one object.
	 */
	private static JalrezaInfo mJalrezaInfo = new JalrezaInfo();

	public static JalrezaInfo getJalrezaInfo() {
		return mJalrezaInfo;
	}

	private static String mSystemServerPrefix = "";
	private static String mSystemName = "";
	private static String mUid = "0";
	private static String mUserId = "0";
	private static double mCurrentLat = 0;
	private static double mCurrentLng = 0;
	public final static String LOCATION_SHARED = "location_shared";
	public final static String LAT = "lat";
	public final static String LNG = "lng";

	/**
	 * Updates only the in-memory value and does not write LOCATION_SHARED, so after a restart
	 * getCurrentLat falls back to whatever the preferences hold.
	 */
	public static void setCurrentLat(double lat) {
		mCurrentLat = lat;
	}

	public static void setCurrentLng(double lng) {
		mCurrentLng = lng;
	}

	public static double getCurrentLat(Context context) {
		// The cached value is used unless it is zero (not yet set, e.g. after a restart); a zero
		// latitude is re-read from preferences on every call.
		if (mCurrentLat != 0) {
			return mCurrentLat;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				LOCATION_SHARED, Activity.MODE_PRIVATE);
		String lat = preferences.getString(LAT, "0");
		// The value is stored as text; the default "0" parses to 0.0, while a stored non-numeric
		// string makes parseDouble throw NumberFormatException.
		double value = Double.parseDouble(lat);
		return mCurrentLat = value;

	}

	public static double getCurrentLng(Context context) {
		if (mCurrentLng != 0) {
			return mCurrentLng;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				LOCATION_SHARED, Activity.MODE_PRIVATE);
		String lng = preferences.getString(LNG, "0");
		double value = Double.parseDouble(lng);
		return mCurrentLng = value;
	}

	public static void setServer(String server) {
		mSystemServerPrefix = server;
	}

	public static String getServer(Context context) {
		String server = "";
		// The in-memory prefix wins. When it is empty, the persisted JalrezaSystem is used, and ""
		// is returned when neither exists.
		if ((mSystemServerPrefix == null) || (mSystemServerPrefix.equals(""))) {
			JalrezaSystem jalreza = getServerPrefix(context);
			if (jalreza != null) {
				server = jalreza.apiurl;
			}
		} else {
			server = mSystemServerPrefix;
		}
		return server;
	}

	public static void setServerName(String name) {
		mSystemName = name;
	}

	public static String getServerName(Context context) {
		String name = "";
		// Same precedence as getServer, but it returns the persisted system's name field instead
		// of apiurl.
		if ((mSystemName == null) || (mSystemName.equals(""))) {
			JalrezaSystem jalreza = getServerPrefix(context);
			if (jalreza != null) {
				name = jalreza.name;
			}
		} else {
			name = mSystemName;
		}
		return name;
	}

	/**
	 * Font size is kept in the same preferences file as the version code, under its own key;
	 * getNormalSize returns 14 until a value is saved.
	 */
	public static void saveNormalSize(Context context, int value) {
		SharedPreferences sharePreferences = context.getSharedPreferences(
				SERVER_VERSIONCODE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sharePreferences.edit();
		sharedata.putInt(NORMAL_SIZE, value);
		// commit writes synchronously and returns a success flag, which is not checked here.
		sharedata.commit();
	}

	public static int getNormalSize(Context context) {
		SharedPreferences sharePreferences = context.getSharedPreferences(
				SERVER_VERSIONCODE, Activity.MODE_PRIVATE);
		int value = sharePreferences.getInt(NORMAL_SIZE, 14);
		return value;
	}

	public static void saveVersionCode(Context context, String code) {
		SharedPreferences sharePreferences = context.getSharedPreferences(
				SERVER_VERSIONCODE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sharePreferences.edit();
		sharedata.putString(VERSION_CODE, code);
		sharedata.commit();
	}

	public static String getVersionShareVersionCode(Context context) {
		SharedPreferences sharePreferences = context.getSharedPreferences(
				SERVER_VERSIONCODE, Activity.MODE_PRIVATE);
		String version = sharePreferences.getString(VERSION_CODE, "");
		return version;
	}

	/**
	 * The object must be Serializable. The buffer starts at 3000 bytes and grows as needed, and
	 * the Base64 text of the serialized bytes is what getServerPrefix later decodes.
	 */
	public static void saveServerPrefix(Context context, JalrezaSystem system) {
		SharedPreferences sharePreferences = context.getSharedPreferences(
				SERVER_SHARED, Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sharePreferences.edit();

		ByteArrayOutputStream bao = new ByteArrayOutputStream(3000);
		ObjectOutputStream oos;

		try {
			oos = new ObjectOutputStream(bao);
			oos.writeObject(system);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Base64.DEFAULT adds line breaks, and decoding with Base64.DEFAULT accepts them.
		String server = new String(Base64.encode(bao.toByteArray(), Base64.DEFAULT));
		sharedata.putString(SERVER_PREFIX, server);
		sharedata.commit();
	}

	/**
	 * Returns null when nothing has been saved, and also when deserialization fails with an I/O or
	 * class error, after printing the stack trace. Text that is not valid Base64 makes
	 * Base64.decode throw IllegalArgumentException, which is not caught here.
	 */
	public static JalrezaSystem getServerPrefix(Context context) {
		SharedPreferences sharePreferences = context.getSharedPreferences(
				SERVER_SHARED, Activity.MODE_PRIVATE);
		String systemstr = sharePreferences.getString(SERVER_PREFIX, "");

		JalrezaSystem system = null;
		if (systemstr.equals("")) {
			return null;
		}
		byte[] base64Bytes = Base64.decode(systemstr.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			system = (JalrezaSystem) ois.readObject();

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return system;
	}

	/**
	 * Stores the Login in the same serialized and Base64 form as the server prefix, but flushes
	 * and closes the stream before reading the bytes. Base64 output is plain ASCII, so the
	 * ISO-8859-1 conversion here and in getLoginResult round-trips it unchanged.
	 */
	public static void saveLoginResult(Context context, Login login) {
		SharedPreferences sharePreferences = context.getSharedPreferences(
				LOGIN_SHARED, Activity.MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sharePreferences.edit();

		ByteArrayOutputStream bao = new ByteArrayOutputStream(3000);
		ObjectOutputStream oos;

		try {
			oos = new ObjectOutputStream(bao);
			oos.writeObject(login);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String encoded;
		try {
			encoded = new String(Base64.encode(bao.toByteArray(), Base64.DEFAULT), "ISO-8859-1");
			sharedata.putString(LOGIN_RESULT, encoded);
			sharedata.commit();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a fresh Login from preferences on every call, so the getters built on it (password,
	 * time, sound and message flags) each pay one full deserialization. They return their defaults
	 * ("" , 0, false) when nothing is saved or decoding fails.
	 */
	public static Login getLoginResult(Context context) {
		SharedPreferences sharePreferences = context.getSharedPreferences(
				LOGIN_SHARED, Activity.MODE_PRIVATE);
		String login = sharePreferences.getString(LOGIN_RESULT, "");
		Login result = null;
		if (login.equals("")) {
			return null;
		}
		try {
			byte[] base64Bytes = Base64.decode(login.getBytes("ISO-8859-1"), Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);

			ObjectInputStream ois = new ObjectInputStream(bais);
			result = (Login) ois.readObject();
			ois.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getUserPwd(Context context) {
		String pwd = "";
		Login login = JalrezaCommon.getLoginResult(context);
		if (login != null) {
			pwd = login.password;
		}
		return pwd;
	}

	public static void setUid(String uid) {
		mUid = uid;
	}

	/**
	 * "0" is the "not set" marker: a cached id other than "0" is returned, otherwise the saved
	 * Login's userID, or "0" when there is no saved login.
	 */
	public static String getUid(Context context) {
		String uid = "0";
		if (mUid.equals("0")) {
			Login login = getLoginResult(context);
			if (login != null) {
				uid = login.userID;
			}
		} else {
			uid = mUid;
		}
		return uid;
	}

	public static void setUserId(String userid) {
		mUserId = userid;
	}

	/**
	 * Reads the same login.userID fallback as getUid, but caches through its own field mUserId, so
	 * setUid and setUserId do not affect each other.
	 */
	public static String getUserId(Context context) {
		String uid = "0";
		if (mUserId.equals("0")) {
			Login login = getLoginResult(context);
			if (login != null) {
				uid = login.userID;
			}
		} else {
			uid = mUserId;
		}
		return uid;
	}

	public static long getLastFriendLoopTime(Context context) {
		long msgTime = 0;
		Login login = getLoginResult(context);
		if (login != null) {
			msgTime = login.lastFriendLoopTime;
		}
		return msgTime;
	}

	public static boolean getSoundAuth(Context context) {
		boolean isSound = false;
		Login login = getLoginResult(context);
		if (login != null) {
			isSound = login.isOpenSound;
		}
		return isSound;
	}

	public static boolean getCheckFriendsLoopAuth(Context context) {
		boolean isAuth = false;
		Login login = getLoginResult(context);
		if (login != null) {
			isAuth = login.isCheckFriendsLoop;
		}
		return isAuth;
	}

	public static boolean getAcceptMsgAuth(Context context) {
		boolean isAuth = false;
		Login login = getLoginResult(context);
		if (login != null) {
			isAuth = login.isAcceptNewMessage;
		}
		return isAuth;
	}

	public static boolean getAutoAddFriendAuth(Context context) {
		boolean isAuth = false;
		Login login = getLoginResult(context);
		if (login != null) {
			isAuth = login.autoAddFriendAfterReply;
		}
		return isAuth;
	}

	/**
	 * The input is in seconds and is scaled to milliseconds, so 90 becomes 90000 ms. The default
	 * locale and time zone apply, and an invalid pattern makes the SimpleDateFormat constructor
	 * throw IllegalArgumentException.
	 */
	public static String formartTime(long time, String formateType) {
		SimpleDateFormat sdf = new SimpleDateFormat(formateType);
		String formatTime = sdf.format(new Date(time * 1000));
		return formatTime;
	}

	/**
	 * Expects a "yyyy/MM/dd" date only; " 00:00:00" is appended so the full pattern matches,
	 * giving local midnight. The result is in seconds (milliseconds / 1000), and it is 0 when
	 * parsing fails or throws anything else.
	 */
	public static long getTimestamp(String time) {
		long l = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			java.util.Date d = sdf.parse(time + " 00:00:00");
			l = d.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	public static final java.sql.Timestamp string2Time(String dateString)
			throws java.text.ParseException {
		// HH is the hour in 0..23. Non-lenient parsing rejects out-of-range fields instead of
		// rolling them over.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
				Locale.ENGLISH);// 设定格式
		dateFormat.setLenient(false);
		java.util.Date timeDate = dateFormat.parse(dateString);// util类型
		java.sql.Timestamp dateTime = new java.sql.Timestamp(timeDate.getTime());// Timestamp类型,timeDate.getTime()返回一个long型
		return dateTime;
	}

	/**
	 * Non-lenient parsing of "yyyy-MM-dd" rejects a month of 13 or a day of 32 with
	 * ParseException. The result is a java.sql.Date holding local midnight of that day.
	 */
	public static final java.sql.Date string2Date(String dateString)
			throws Exception {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);// 设定格式
		dateFormat.setLenient(false);
		java.util.Date timeDate = dateFormat.parse(dateString);// util类型
		java.sql.Date dateTime = new java.sql.Date(timeDate.getTime());// sql类型
		return dateTime;
	}

	/**
	 * Runs both parsers on fixed samples and prints the results to standard output; any exception
	 * is printed, not thrown.
	 */
	public static void test() {
		try {
			String sToDate = "2005-8-18";
			String sToTimestamp = "2005-8-18 14:21:12.123";
			java.sql.Date date = string2Date(sToDate);
			java.sql.Timestamp time = string2Time(sToTimestamp);
			System.out.println("Date:" + date.toString());
			System.out.println("Timestamp:" + time.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing JalrezaCommon instance.
	 */
	public class GPSInfo {
		public double lng;
		public double lat;
	}

	/*
	 * 判断是否为 11 位手机号码
	 */
	public static boolean isMobileNum(String mobiles) {
		Pattern p = Pattern.compile("^(1(3|5|8)[0-9]{9})$");
		Matcher m = p.matcher(mobiles);
		return m.matches() && (mobiles.length() == 11);
	}

	/*
	 * 发送一条字符串类信息
	 */
	public static void sendMsg(Handler hander, int what, String string) {
		Message hintMsg = new Message();
		hintMsg.what = what;
		hintMsg.obj = string;
		hander.sendMessage(hintMsg);
	}
	
	/*
	 * 发送一条对象类信息
	 */
	public static void sendMsg(Handler hander, int what, Object obj) {
		Message hintMsg = new Message();
		hintMsg.what = what;
		hintMsg.obj = obj;
		hander.sendMessage(hintMsg);
	}

	/*
	 * 发送一条整型类信息
	 */
	public static void sendMsg(Handler hander, int what, int objcetId) {
		Message hintMsg = new Message();
		hintMsg.what = what;
		hintMsg.arg1 = objcetId;
		hander.sendMessage(hintMsg);
	}

	public static final String ENGLISH = "en";
	public static final String CHINESE = "zh";
	public static final String RUSSIAN = "ru";
	public static final String LANGUAGE_SHARED = "language_shared";
	public static final String LANGUAGE_CHOOSED = "language_choosed";

	//保存是否进入第一次打开的引导页的共享变量常量
	public static final String ISSHOWWELCOMEPAGE = "is_show_function_page";
	
	//判断 app 前后台的状态
	public static boolean isApplicationActive=false;

	/**
	 * Acts only on the first call after the app leaves the foreground while marked active, and
	 * clears the flag so later calls do nothing. SnsService is kept running only if accepting new
	 * messages is enabled. The repeating alarm is cancelled when friend-loop checking is off and
	 * left as it is otherwise.
	 */
	public static void appOnStop(Context context) {
		if (!FeatureFunction.isAppOnForeground(context) && isApplicationActive) {//应用程序处于后台
			isApplicationActive = false;
			Log.e("TAG","app 进入后台");
			if (JalrezaCommon.getAcceptMsgAuth(context) ) {
				if (!FeatureFunction.isServiceRunning(context, "SnsService") ){
					Intent serviceIntent = new Intent(context,
							SnsService.class);
					context.startService(serviceIntent);
				}
			} else {
				if (FeatureFunction.isServiceRunning(context, "SnsService")) {
					Intent serviceIntent = new Intent(context,
							SnsService.class);
					context.stopService(serviceIntent);
				}
			}
			
			Log.e("appOnStop-checkFriendsValue", "value: "+JalrezaCommon.getCheckFriendsLoopAuth(context));
			if (!JalrezaCommon.getCheckFriendsLoopAuth(context)) {
				CancelNotifyAlarm(context);
			}
		}
	}

	/**
	 * Acts whenever the flag is false, which includes the first call after launch, because the
	 * field starts false. It applies the same SnsService rule as appOnStop, schedules the alarm
	 * when friend-loop checking is on, and opens LockActivity with the stored password when a
	 * local password flag is set and the password is non-empty.
	 */
	public static void appOnResume(Context context) {
		if (!isApplicationActive) { // 应用程序已经进入后台并被唤醒，进入前台
			Log.e("TAG","app 从后台唤醒，进入前台");
			isApplicationActive = true;
			if (JalrezaCommon.getAcceptMsgAuth(context) ) {
				if (!FeatureFunction.isServiceRunning(context, "SnsService") ){
					Intent serviceIntent = new Intent(context,
							SnsService.class);
					context.startService(serviceIntent);
				}
			} else {
				if (FeatureFunction.isServiceRunning(context, "SnsService")) {
					Intent serviceIntent = new Intent(context,
							SnsService.class);
					context.stopService(serviceIntent);
				}
			}
			
			Log.e("appOnStop-checkFriendsValue", "value: "+JalrezaCommon.getCheckFriendsLoopAuth(context));
			if (JalrezaCommon.getCheckFriendsLoopAuth(context)) {
				SettingNotifyAlarm(context, mReMsgTime);
			}
			SharedPreferences sharePreferences = context.getSharedPreferences(
					"LOCAL_PASSWORD", Activity.MODE_PRIVATE);
			String password = sharePreferences.getString("locacpassword", "");
			boolean haspassword = sharePreferences.getBoolean(
					"haslocalpassword", false);
			if (haspassword && password != null && !password.equals("")) {
				Intent lockIntent = new Intent();
				lockIntent.setClass(context, LockActivity.class);
				lockIntent.putExtra("password", password);
				context.startActivity(lockIntent);
			}
		}
	}

	public static void SettingNotifyAlarm(Context context, int time) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Out-of-range intervals are replaced by 120 seconds: 0 or 601 become 120, while 600 and
		// 10 stay as they are.
		time = (time <= 0 || time > 600) ? 120 : time;

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Calendar is lenient by default, so second 59 + 1 rolls into the next minute; the first
		// broadcast fires about one second from now.
		c.set(Calendar.SECOND, c.get(Calendar.SECOND) + 1);

		Intent receiver = new Intent(context, AlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent, so calling
		// again replaces the earlier repeating alarm instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, receiver,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC alarms use wall-clock time and do not wake the device; the repeat interval is the
		// clamped number of seconds times 1000.
		am.setRepeating(AlarmManager.RTC, c.getTimeInMillis(),
				time * 1000, sender);
	}

	public static void CancelNotifyAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// The intent targets the same receiver with request code 0, so it matches the
		// PendingIntent that SettingNotifyAlarm registered, and cancel removes that alarm.
		Intent receiver = new Intent(context, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, receiver,
				0);
		am.cancel(sender);
	}
	

	/**
	 * Shows a message-only dialog with no buttons. It stays cancelable by default, so the back key
	 * dismisses it.
	 */
	public static void showDialog(final Context ctx,String str){
		new AlertDialog.Builder(ctx).setMessage(str).show();
	}

}
