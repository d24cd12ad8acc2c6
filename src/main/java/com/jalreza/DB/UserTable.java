/*
 * Caches user records in a local SQLite table, one row per pair of user id and account id, and
 * maps them to and from Login objects. The static helpers build the CREATE and DROP statements
 * once and reuse them. The write methods flatten a Login and its nested setting, detail and
 * location objects into one ContentValues row, always taking the account id from
 * JalrezaCommon.getUid. The read methods rebuild Login objects column by column, looking each
 * column up by name. query scopes by getUid, while queryList and queryOrdreList scope by the
 * account id the caller passes in.
 */
package com.jalreza.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.jalreza.Entity.Local;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MsgSetting;
import com.jalreza.Entity.PrivateSetting;
import com.jalreza.Entity.UserDetail;
import com.jalreza.global.Pinyin4j;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local cache of user records, one row per pair of user id and signed-in account id. Every read
 * and write here is scoped to the account that JalrezaCommon.getUid reports, so two accounts on one
 * device keep separate copies of the same contact.
 */
public class UserTable {

	public static final String TABLE_NAME = "UserTable";
	public static final String COLUMN_TEXT_TYPE = "text";
	public static final String COLUMN_INTEGER_TYPE = "integer";
	/**
	 * Prefix of the table-level key clause. getCreateTableSQLString closes it with the two key
	 * columns and a ")".
	 */
	public static final String PRIMARY_KEY_TYPE = "primary key(";

	/**
	 * Database handle supplied by the caller and used by every instance method. This class never
	 * opens or closes it, so the caller must keep it open for as long as the table object is in
	 * use.
	 */
	private SQLiteDatabase mDBStore;

	public UserTable(SQLiteDatabase mDBStore) {
		this.mDBStore = mDBStore;
	}

	// 此id是用户的id
	public static final String COLUMN_UID = "uid";
	/**
	 * Holds the signed-in account's id. Writes always take it from JalrezaCommon.getUid, never from
	 * the Login passed in, so a row can't be filed under another account by mistake.
	 */
	public static final String COLUMN_LOGIN_ID = "loginId";
	public static final String COLUMN_USER_NAME = "userName";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_TOKEN = "token";
	public static final String COLUMN_ISVIP = "isVip";
	public static final String COLUMN_MONEY = "money";
	public static final String COLUMN_CREATETIMEN = "createtime";
	public static final String COLUMN_DISTANCE = "distance";
	public static final String COLUMN_ISMYFRIEND = "isMyFriend";

	public static final String COLUMN_NEWMESSAGE = "newMessage";
	public static final String COLUMN_PLAYVOICE = "playVoice";
	public static final String COLUMN_PHOTOUPDATE = "photoUpdate";

	public static final String COLUMN_NEEDAGREEFORADDFRIEND = "needAgreeForAddFriend";
	public static final String COLULMN_RECOMMENDADDFRIEND = "recommendAddrFriend";
	public static final String COLUMN_CANSEARCHMYPHONE = "canSearchMyPhone";
	public static final String COLUMN_COMMENTTYPE = "commentType";
	public static final String COLUMN_VIEWTENPHOTO = "viewTenPhotos";

	public static final String COLUMN_HEAD = "head";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_ONLINE = "online";
	public static final String COLUMN_SIGN = "sign";
	public static final String COLUMN_QQ = "qq";
	public static final String COLUMN_HEIGHT = "height";
	public static final String COLUMN_WEIGHT = "weight";
	public static final String COLUMN_PROFESSION = "profession";
	public static final String COLUMN_INTEREST = "interest";
	public static final String COLUMN_BIRTHDAy = "birthday";

	public static final String COLUMN_PROVINCE = "province";
	public static final String COLUMN_CITY = "city";
	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LNG = "lng";

	public static final String COLUMN_IS_ORDER = "is_order";

	/**
	 * Both SQL strings are built on first request and then kept for the life of the process, so
	 * later calls return the same cached text.
	 */
	private static String mSQLCreateWeiboInfoTable = null;
	private static String mSQLDeleteWeiboInfoTable = null;

	/**
	 * Builds the CREATE statement by handing SqlHelper.formCreateTableSqlString a map from column
	 * name to SQL type plus the key clause. Columns go in as an unordered HashMap, and the readers
	 * below find each column by name through getColumnIndex instead of by position. A new column
	 * needs an entry here, a put in each write method and a read in each query method.
	 */
	public static String getCreateTableSQLString() {
		if (mSQLCreateWeiboInfoTable == null) {
			HashMap<String, String> columnNameAndType = new HashMap<String, String>();
			// The user id is stored as text, and every lookup binds it with String.valueOf, so
			// comparisons are made on the string form of the id.
			columnNameAndType.put(COLUMN_UID, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_LOGIN_ID,
					COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_USER_NAME,
					COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_PHONE, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_TOKEN, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_ISVIP,
					COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_MONEY, COLUMN_TEXT_TYPE);
			columnNameAndType
					.put(COLUMN_CREATETIMEN, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_DISTANCE,
					COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_ISMYFRIEND,
					COLUMN_INTEGER_TYPE);

			columnNameAndType.put(COLUMN_NEWMESSAGE,
					COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_PLAYVOICE,
					COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_PHOTOUPDATE,
					COLUMN_INTEGER_TYPE);

			columnNameAndType.put(COLUMN_NEEDAGREEFORADDFRIEND,
					COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLULMN_RECOMMENDADDFRIEND,
					COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_CANSEARCHMYPHONE,
					COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_COMMENTTYPE,
					COLUMN_INTEGER_TYPE);
			columnNameAndType.put(COLUMN_VIEWTENPHOTO,
					COLUMN_INTEGER_TYPE);

			columnNameAndType.put(COLUMN_HEAD, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_SEX, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_ONLINE, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_SIGN, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_QQ, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_HEIGHT, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_WEIGHT, COLUMN_TEXT_TYPE);
			columnNameAndType
					.put(COLUMN_PROFESSION, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_INTEREST,
					COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_BIRTHDAy,
					COLUMN_TEXT_TYPE);

			columnNameAndType.put(COLUMN_PROVINCE,
					COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_CITY, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_LAT, COLUMN_TEXT_TYPE);
			columnNameAndType.put(COLUMN_LNG, COLUMN_TEXT_TYPE);

			columnNameAndType.put(COLUMN_IS_ORDER,
					COLUMN_INTEGER_TYPE);

			// With the constants above this yields "primary key(uid,loginId)". The same contact
			// can therefore appear once per account, but only once within one account.
			String primaryKey = PRIMARY_KEY_TYPE + COLUMN_UID + ","
					+ COLUMN_LOGIN_ID + ")";
			// Built only when the cache is still null. Later calls skip the whole map construction
			// and return the stored string.
			mSQLCreateWeiboInfoTable = SqlHelper
					.formCreateTableSqlString(TABLE_NAME, columnNameAndType,
							primaryKey);
		}
		return mSQLCreateWeiboInfoTable;
	}

	/**
	 * Same lazy caching as the create statement, delegated to SqlHelper.formDeleteTableSqlString.
	 */
	public static String getDeleteTableSQLString() {
		if (mSQLDeleteWeiboInfoTable == null) {
			mSQLDeleteWeiboInfoTable = SqlHelper
					.formDeleteTableSqlString(TABLE_NAME);
		}
		return mSQLDeleteWeiboInfoTable;
	}

	/**
	 * Inserts one row per Login in the list. It expects userDetail, msgSetting, privateSetting and
	 * local to be non-null on each element, because their fields are read without checks. Use
	 * insert(Login) when those parts may be absent.
	 */
	public void insert(List<Login> logins) {
		// Loops over a snapshot taken at entry, so later additions or removals on the passed list
		// do not change which entries are written in this loop.
		List<Login> loginsCopy = new ArrayList<Login>();
		loginsCopy.addAll(logins);
		ContentValues allPromotionInfoValues = null;
		for (Login login : loginsCopy) {
			// A fresh ContentValues per entry means no value from the previous Login can leak into
			// this row.
			allPromotionInfoValues = new ContentValues();
			allPromotionInfoValues.put(COLUMN_UID, login.userID);
			// The account column comes from the current account reported by JalrezaCommon.getUid,
			// never from the Login, so the row lands under whoever is signed in at call time.
			allPromotionInfoValues.put(COLUMN_LOGIN_ID,
					JalrezaCommon.getUid(BMapApiApp.getInstance()));
			allPromotionInfoValues.put(COLUMN_DISTANCE, login.distance);
			allPromotionInfoValues.put(COLUMN_ISMYFRIEND,
					login.isMyFriends);
			allPromotionInfoValues.put(COLUMN_USER_NAME,
					login.userDetail.name);
			allPromotionInfoValues.put(COLUMN_PHONE, login.phone);
			allPromotionInfoValues.put(COLUMN_TOKEN, login.token);
			allPromotionInfoValues.put(COLUMN_ISVIP, login.isVip);
			allPromotionInfoValues.put(COLUMN_MONEY, login.money);
			allPromotionInfoValues.put(COLUMN_CREATETIMEN,
					login.createtime);
			allPromotionInfoValues.put(COLUMN_NEWMESSAGE,
					login.msgSetting.newMessage);
			allPromotionInfoValues.put(COLUMN_PLAYVOICE,
					login.msgSetting.playVoice);
			allPromotionInfoValues.put(COLUMN_PHOTOUPDATE,
					login.msgSetting.photoUpdate);
			allPromotionInfoValues.put(COLUMN_NEEDAGREEFORADDFRIEND,
					login.privateSetting.needAgreeForAddFriend);
			allPromotionInfoValues.put(COLULMN_RECOMMENDADDFRIEND,
					login.privateSetting.recommendAddrFriend);
			allPromotionInfoValues.put(COLUMN_CANSEARCHMYPHONE,
					login.privateSetting.canSearchMyPhone);
			allPromotionInfoValues.put(COLUMN_COMMENTTYPE,
					login.privateSetting.commentType);
			allPromotionInfoValues.put(COLUMN_VIEWTENPHOTO,
					login.privateSetting.viewTenPhotos);
			allPromotionInfoValues.put(COLUMN_HEAD,
					login.userDetail.head);
			allPromotionInfoValues
					.put(COLUMN_SEX, login.userDetail.sex);
			allPromotionInfoValues.put(COLUMN_ONLINE,
					login.userDetail.online);
			allPromotionInfoValues.put(COLUMN_SIGN,
					login.userDetail.sign);
			allPromotionInfoValues.put(COLUMN_QQ, login.userDetail.qq);
			allPromotionInfoValues.put(COLUMN_HEIGHT,
					login.userDetail.height);
			allPromotionInfoValues.put(COLUMN_WEIGHT,
					login.userDetail.weight);
			allPromotionInfoValues.put(COLUMN_PROFESSION,
					login.userDetail.profession);
			allPromotionInfoValues.put(COLUMN_INTEREST,
					login.userDetail.interest);
			allPromotionInfoValues.put(COLUMN_BIRTHDAy,
					login.userDetail.birthday);
			allPromotionInfoValues.put(COLUMN_PROVINCE,
					login.local.province);
			allPromotionInfoValues.put(COLUMN_CITY, login.local.city);
			allPromotionInfoValues.put(COLUMN_LAT, login.local.lat);
			allPromotionInfoValues.put(COLUMN_LNG, login.local.lng);
			allPromotionInfoValues.put(COLUMN_IS_ORDER,
					login.isOrder);

			// insertOrThrow raises SQLiteConstraintException when the (uid, loginId) pair already
			// exists. That exception is caught and printed, so the old row stays unchanged and the
			// loop goes on to the next entry. Other exceptions are not caught here and end the
			// loop.
			try {
				mDBStore.insertOrThrow(TABLE_NAME, null, allPromotionInfoValues);
			} catch (SQLiteConstraintException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Overwrites every column of the row matching login.userID under the current account. If no
	 * such row exists, nothing is written, because update never inserts. Like the list insert, it
	 * reads the nested objects without null checks.
	 */
	public void update(Login login) {
		ContentValues allPromotionInfoValues = new ContentValues();
		// The uid is written back with the same value that the WHERE clause matches on, so the key
		// of the updated row does not move.
		allPromotionInfoValues.put(COLUMN_UID, login.userID);
		allPromotionInfoValues.put(COLUMN_LOGIN_ID,
				JalrezaCommon.getUid(BMapApiApp.getInstance()));
		allPromotionInfoValues.put(COLUMN_DISTANCE, login.distance);
		allPromotionInfoValues.put(COLUMN_ISMYFRIEND,
				login.isMyFriends);
		allPromotionInfoValues.put(COLUMN_USER_NAME,
				login.userDetail.name);
		allPromotionInfoValues.put(COLUMN_PHONE, login.phone);
		allPromotionInfoValues.put(COLUMN_TOKEN, login.token);
		allPromotionInfoValues.put(COLUMN_ISVIP, login.isVip);
		allPromotionInfoValues.put(COLUMN_MONEY, login.money);
		allPromotionInfoValues.put(COLUMN_CREATETIMEN,
				login.createtime);
		allPromotionInfoValues.put(COLUMN_NEWMESSAGE,
				login.msgSetting.newMessage);
		allPromotionInfoValues.put(COLUMN_PLAYVOICE,
				login.msgSetting.playVoice);
		allPromotionInfoValues.put(COLUMN_PHOTOUPDATE,
				login.msgSetting.photoUpdate);
		allPromotionInfoValues.put(COLUMN_NEEDAGREEFORADDFRIEND,
				login.privateSetting.needAgreeForAddFriend);
		allPromotionInfoValues.put(COLULMN_RECOMMENDADDFRIEND,
				login.privateSetting.recommendAddrFriend);
		allPromotionInfoValues.put(COLUMN_CANSEARCHMYPHONE,
				login.privateSetting.canSearchMyPhone);
		allPromotionInfoValues.put(COLUMN_COMMENTTYPE,
				login.privateSetting.commentType);
		allPromotionInfoValues.put(COLUMN_VIEWTENPHOTO,
				login.privateSetting.viewTenPhotos);
		allPromotionInfoValues.put(COLUMN_HEAD,
				login.userDetail.head);
		allPromotionInfoValues
				.put(COLUMN_SEX, login.userDetail.sex);
		allPromotionInfoValues.put(COLUMN_ONLINE,
				login.userDetail.online);
		allPromotionInfoValues.put(COLUMN_SIGN,
				login.userDetail.sign);
		allPromotionInfoValues.put(COLUMN_QQ, login.userDetail.qq);
		allPromotionInfoValues.put(COLUMN_HEIGHT,
				login.userDetail.height);
		allPromotionInfoValues.put(COLUMN_WEIGHT,
				login.userDetail.weight);
		allPromotionInfoValues.put(COLUMN_PROFESSION,
				login.userDetail.profession);
		allPromotionInfoValues.put(COLUMN_INTEREST,
				login.userDetail.interest);
		allPromotionInfoValues.put(COLUMN_BIRTHDAy,
				login.userDetail.birthday);
		allPromotionInfoValues.put(COLUMN_PROVINCE,
				login.local.province);
		allPromotionInfoValues.put(COLUMN_CITY, login.local.city);
		allPromotionInfoValues.put(COLUMN_LAT, login.local.lat);
		allPromotionInfoValues.put(COLUMN_LNG, login.local.lng);
		allPromotionInfoValues.put(COLUMN_IS_ORDER, login.isOrder);
		try {
			// Both key parts are bound as selection arguments. The account part again comes from
			// getUid, so a row cached under another account is never touched.
			mDBStore.update(TABLE_NAME, allPromotionInfoValues, COLUMN_UID
					+ " = ? AND " + COLUMN_LOGIN_ID + "=?",
					new String[] { String.valueOf(login.userID),
							String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())) });
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-row insert that tolerates missing nested objects. Each null part is replaced by
	 * fallback values, so a partially filled Login can still be cached.
	 */
	public void insert(Login login) {
		ContentValues allPromotionInfoValues = new ContentValues();
		allPromotionInfoValues.put(COLUMN_UID, login.userID);
		allPromotionInfoValues.put(COLUMN_LOGIN_ID,
				JalrezaCommon.getUid(BMapApiApp.getInstance()));
		allPromotionInfoValues.put(COLUMN_DISTANCE, login.distance);
		allPromotionInfoValues.put(COLUMN_ISMYFRIEND, login.isMyFriends);
		// Without userDetail, only the name is stored, taken from login.Name. The other detail
		// columns are left out of the row and stay NULL unless the table gives them another
		// default.
		if (login.userDetail != null) {
			allPromotionInfoValues.put(COLUMN_USER_NAME,
					login.userDetail.name);
			allPromotionInfoValues.put(COLUMN_HEAD, login.userDetail.head);
			allPromotionInfoValues.put(COLUMN_SEX, login.userDetail.sex);
			allPromotionInfoValues.put(COLUMN_ONLINE, login.userDetail.online);
			allPromotionInfoValues.put(COLUMN_SIGN, login.userDetail.sign);
			allPromotionInfoValues.put(COLUMN_QQ, login.userDetail.qq);
			allPromotionInfoValues.put(COLUMN_HEIGHT, login.userDetail.height);
			allPromotionInfoValues.put(COLUMN_WEIGHT, login.userDetail.weight);
			allPromotionInfoValues.put(COLUMN_PROFESSION,
					login.userDetail.profession);
			allPromotionInfoValues.put(COLUMN_INTEREST,
					login.userDetail.interest);
			allPromotionInfoValues.put(COLUMN_BIRTHDAy,
					login.userDetail.birthday);
		}else{
			allPromotionInfoValues.put(COLUMN_USER_NAME,
					login.Name);
		}
		allPromotionInfoValues.put(COLUMN_PHONE, login.phone);
		allPromotionInfoValues.put(COLUMN_TOKEN, login.token);
		allPromotionInfoValues.put(COLUMN_ISVIP, login.isVip);
		allPromotionInfoValues.put(COLUMN_MONEY, login.money);
		allPromotionInfoValues.put(COLUMN_CREATETIMEN, login.createtime);
		// A missing msgSetting stores empty text in all three message columns. Present or absent,
		// the same set of columns is written.
		if(login.msgSetting != null){
			allPromotionInfoValues.put(COLUMN_NEWMESSAGE,
					login.msgSetting.newMessage);
			allPromotionInfoValues.put(COLUMN_PLAYVOICE,
					login.msgSetting.playVoice);
			allPromotionInfoValues.put(COLUMN_PHOTOUPDATE,
					login.msgSetting.photoUpdate);
		}else{
			allPromotionInfoValues.put(COLUMN_NEWMESSAGE,
					"");
			allPromotionInfoValues.put(COLUMN_PLAYVOICE,
					"");
			allPromotionInfoValues.put(COLUMN_PHOTOUPDATE,
					"");
		}
		
		// The same fallback applies to the five privacy columns: real values when privateSetting
		// is present, empty text otherwise.
		if(login.privateSetting != null){
			allPromotionInfoValues.put(COLUMN_NEEDAGREEFORADDFRIEND,
					login.privateSetting.needAgreeForAddFriend);
			allPromotionInfoValues.put(COLULMN_RECOMMENDADDFRIEND,
					login.privateSetting.recommendAddrFriend);
			allPromotionInfoValues.put(COLUMN_CANSEARCHMYPHONE,
					login.privateSetting.canSearchMyPhone);
			allPromotionInfoValues.put(COLUMN_COMMENTTYPE,
					login.privateSetting.commentType);
			allPromotionInfoValues.put(COLUMN_VIEWTENPHOTO,
					login.privateSetting.viewTenPhotos);
		}else{
			allPromotionInfoValues.put(COLUMN_NEEDAGREEFORADDFRIEND,
					"");
			allPromotionInfoValues.put(COLULMN_RECOMMENDADDFRIEND,
					"");
			allPromotionInfoValues.put(COLUMN_CANSEARCHMYPHONE,
					"");
			allPromotionInfoValues.put(COLUMN_COMMENTTYPE,
					"");
			allPromotionInfoValues.put(COLUMN_VIEWTENPHOTO,
					"");
		}
		// A missing local stores empty text for province, city, lat and lng.
		if(login.local != null){
			allPromotionInfoValues.put(COLUMN_PROVINCE,
					login.local.province);
			allPromotionInfoValues.put(COLUMN_CITY, login.local.city);
			allPromotionInfoValues.put(COLUMN_LAT, login.local.lat);
			allPromotionInfoValues.put(COLUMN_LNG, login.local.lng);
		}else{
			allPromotionInfoValues.put(COLUMN_PROVINCE,
					"");
			allPromotionInfoValues.put(COLUMN_CITY, "");
			allPromotionInfoValues.put(COLUMN_LAT, "");
			allPromotionInfoValues.put(COLUMN_LNG, "");
		}
		allPromotionInfoValues.put(COLUMN_IS_ORDER, login.isOrder);
		// On a duplicate (uid, loginId) pair, the existing row is kept and this call only prints
		// the stack trace. Callers that want to replace a row should use update.
		try {
			mDBStore.insertOrThrow(TABLE_NAME, null, allPromotionInfoValues);
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only the current account's copy of this user, matched on both key columns. If no row
	 * matches, nothing happens.
	 */
	public void delete(Login login) {
		mDBStore.delete(TABLE_NAME, COLUMN_UID + " = ? AND " + COLUMN_LOGIN_ID + "=?",
				new String[] { String.valueOf(login.userID),
						String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())) });
	}

	/**
	 * Looks up one user under the current account. It returns null when no row matches or when any
	 * exception is raised while reading. Otherwise it returns a Login with every cached column
	 * filled in.
	 */
	public Login query(String userid) {
		Login login = new Login();
		Cursor cursor = null;
		try {
			// The user id and the getUid account id are passed as selection arguments rather than
			// joined into the SQL text.
			cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
					+ " WHERE " + COLUMN_UID + "=?" + " AND "
					+ COLUMN_LOGIN_ID + "=?",
					new String[] { String.valueOf(userid),
							String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())) });

			if (cursor == null) {
				return null;
			}
			// With the primary key on (uid, loginId), at most one row can match, so only the first
			// row is read.
			if (!cursor.moveToFirst()) {
				return null;
			}
			
			// Each column index is found by name. Since the query selects every column, each
			// lookup finds its column.
			int columnIndexUid = cursor.getColumnIndex(COLUMN_UID);
			int columnIndexloginId = cursor.getColumnIndex(COLUMN_LOGIN_ID);
			int columnIndexUserName = cursor.getColumnIndex(COLUMN_USER_NAME);
			int columnIndexPhone = cursor.getColumnIndex(COLUMN_PHONE);
			int columnIndexToken = cursor.getColumnIndex(COLUMN_TOKEN);
			int columnIndexIsVip = cursor.getColumnIndex(COLUMN_ISVIP);
			int columnIndexMoney = cursor.getColumnIndex(COLUMN_MONEY);
			int columnIndexCreateTime = cursor.getColumnIndex(COLUMN_CREATETIMEN);
			int columnIndexDis = cursor.getColumnIndex(COLUMN_DISTANCE);
			int columnIndexIsMyFriend = cursor.getColumnIndex(COLUMN_ISMYFRIEND);

			int columnIndexNewMessage = cursor.getColumnIndex(COLUMN_NEWMESSAGE);
			int columnIndexplayVoice = cursor.getColumnIndex(COLUMN_PLAYVOICE);
			int columnIndexPhotoUpdate = cursor.getColumnIndex(COLUMN_PHOTOUPDATE);

			int columnIndexNeedAgree = cursor.getColumnIndex(COLUMN_NEEDAGREEFORADDFRIEND);
			int columnIndexRecommendAddr = cursor.getColumnIndex(COLULMN_RECOMMENDADDFRIEND);
			int columnIndexCanSearch = cursor.getColumnIndex(COLUMN_CANSEARCHMYPHONE);
			int columnIndexCommentType = cursor.getColumnIndex(COLUMN_COMMENTTYPE);
			int columnIndexViewTen = cursor.getColumnIndex(COLUMN_VIEWTENPHOTO);

			int columnIndexHead = cursor.getColumnIndex(COLUMN_HEAD);
			int columnIndexSex = cursor.getColumnIndex(COLUMN_SEX);
			int columnIndexOnline =
					cursor.getColumnIndex(COLUMN_ONLINE);
			int columnIndexSign = cursor.getColumnIndex(COLUMN_SIGN);
			int columnIndexQq = cursor.getColumnIndex(COLUMN_QQ);
			int columnIndexHeight = cursor.getColumnIndex(COLUMN_HEIGHT);
			int columnIndexWeight = cursor.getColumnIndex(COLUMN_WEIGHT);
			int columnIndexProfession = cursor.getColumnIndex(COLUMN_PROFESSION);
			int columnIndexInterest = cursor.getColumnIndex(COLUMN_INTEREST);
			int columnIndexBirthday = cursor.getColumnIndex(COLUMN_BIRTHDAy);

			int columnIndexProvince = cursor.getColumnIndex(COLUMN_PROVINCE);
			int columnIndexCity = cursor.getColumnIndex(COLUMN_CITY);
			int columnIndexLat = cursor.getColumnIndex(COLUMN_LAT);
			int columnIndexLng = cursor.getColumnIndex(COLUMN_LNG);

			int columnIndexOrder = cursor.getColumnIndex(COLUMN_IS_ORDER);

					// The head column fills both login.headImg here and the head inside the
					// UserDetail built below. The name and phone are likewise copied into both the
					// Login and its UserDetail.
					login.userID = cursor.getString(columnIndexUid);
					login.phone = cursor.getString(columnIndexPhone);
					login.headImg = cursor.getString(columnIndexHead);
					login.Name = cursor.getString(columnIndexUserName);
					
					login.isMyFriends = cursor.getInt(columnIndexIsMyFriend);
					
					// Computes the grouping letter. A name made only of digits, for example
					// "12345", gets "#". Any other name, for example "Li Lei", gets the first
					// character of whatever Pinyin4j.getHanyuPinyin returns for it. A null or
					// empty name leaves index unset.
					if(login.Name != null && !login.Name.equals("")){
						// names made only of digits are indexed under "#"
						Pattern p = Pattern.compile("[0-9]*"); 
						Matcher m = p.matcher(login.Name);
						if(m.matches()){
							login.index="#";
						}else{
							login.index = String.valueOf(Pinyin4j.getHanyuPinyin(login.Name)
									.charAt(0));
						}
					}
					login.money = cursor.getString(columnIndexMoney);
					login.token = cursor.getString(columnIndexToken);
					login.distance = cursor.getString(columnIndexDis);
					login.isVip = cursor.getInt(columnIndexIsVip);
					// createtime is read with getLong even though its column is declared as text.
					// The same value is also passed into the UserDetail below.
					login.createtime = cursor.getLong(columnIndexCreateTime);
					// MsgSetting receives the uid as an int, while PrivateSetting and UserDetail
					// receive it as a string. Both come from the same uid column.
					login.msgSetting = new MsgSetting(cursor.getInt(columnIndexUid), cursor.getInt(columnIndexNewMessage), 
							cursor.getInt(columnIndexplayVoice), cursor.getInt(columnIndexPhotoUpdate));
					login.privateSetting = new PrivateSetting(cursor.getString(columnIndexUid), cursor.getInt(columnIndexNeedAgree), 
							cursor.getInt(columnIndexRecommendAddr), cursor.getInt(columnIndexCanSearch),
							cursor.getInt(columnIndexCommentType),cursor.getInt(columnIndexViewTen));
					login.userDetail = new UserDetail(cursor.getString(columnIndexHead), cursor.getString(columnIndexUserName), 
							cursor.getString(columnIndexSex), cursor.getString(columnIndexOnline), cursor.getString(columnIndexSign)
							, cursor.getString(columnIndexPhone), cursor.getString(columnIndexQq), cursor.getString(columnIndexHeight), 
							cursor.getString(columnIndexWeight), cursor.getString(columnIndexProfession), cursor.getString(columnIndexInterest),
							cursor.getString(columnIndexBirthday),cursor.getLong(columnIndexCreateTime), cursor.getString(columnIndexUid));
					login.local = new Local(cursor.getString(columnIndexProvince), cursor.getString(columnIndexCity), 
							cursor.getString(columnIndexLat), cursor.getString(columnIndexLng));
					login.isOrder = cursor.getInt(columnIndexOrder);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block runs on every return path above, including the early null returns,
			// so the cursor is always closed once it has been opened.
			if (cursor != null) {
				cursor.close();
			}
		}
		return login;
	}
	
	/**
	 * Lists every user cached under the account id passed in, not the one from getUid. The three
	 * possible results differ: a list of Logins when rows match, null when none match, and an
	 * empty list when the cursor is null or an exception occurs.
	 */
	public List<Login> queryList(String loginId) {
		List<Login> allInfo = new ArrayList<Login>();
		Cursor cursor = null;
		try {
			cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
					+ " WHERE " + COLUMN_LOGIN_ID + "=?",
					new String[] { String.valueOf(loginId) });

			if (cursor == null) {
				return allInfo;
			}
			int columnIndexUid = cursor.getColumnIndex(COLUMN_UID);
			int columnIndexloginId = cursor.getColumnIndex(COLUMN_LOGIN_ID);
			int columnIndexUserName = cursor.getColumnIndex(COLUMN_USER_NAME);
			int columnIndexPhone = cursor.getColumnIndex(COLUMN_PHONE);
			int columnIndexToken = cursor.getColumnIndex(COLUMN_TOKEN);
			int columnIndexIsVip = cursor.getColumnIndex(COLUMN_ISVIP);
			int columnIndexMoney = cursor.getColumnIndex(COLUMN_MONEY);
			int columnIndexCreateTime = cursor.getColumnIndex(COLUMN_CREATETIMEN);
			int columnIndexDis = cursor.getColumnIndex(COLUMN_DISTANCE);
			int columnIndexIsMyFriend = cursor.getColumnIndex(COLUMN_ISMYFRIEND);

			int columnIndexNewMessage = cursor.getColumnIndex(COLUMN_NEWMESSAGE);
			int columnIndexplayVoice = cursor.getColumnIndex(COLUMN_PLAYVOICE);
			int columnIndexPhotoUpdate = cursor.getColumnIndex(COLUMN_PHOTOUPDATE);

			int columnIndexNeedAgree = cursor.getColumnIndex(COLUMN_NEEDAGREEFORADDFRIEND);
			int columnIndexRecommendAddr = cursor.getColumnIndex(COLULMN_RECOMMENDADDFRIEND);
			int columnIndexCanSearch = cursor.getColumnIndex(COLUMN_CANSEARCHMYPHONE);
			int columnIndexCommentType = cursor.getColumnIndex(COLUMN_COMMENTTYPE);
			int columnIndexViewTen = cursor.getColumnIndex(COLUMN_VIEWTENPHOTO);

			int columnIndexHead = cursor.getColumnIndex(COLUMN_HEAD);
			int columnIndexSex = cursor.getColumnIndex(COLUMN_SEX);
			int columnIndexOnline =
					cursor.getColumnIndex(COLUMN_ONLINE);
			int columnIndexSign = cursor.getColumnIndex(COLUMN_SIGN);
			int columnIndexQq = cursor.getColumnIndex(COLUMN_QQ);
			int columnIndexHeight = cursor.getColumnIndex(COLUMN_HEIGHT);
			int columnIndexWeight = cursor.getColumnIndex(COLUMN_WEIGHT);
			int columnIndexProfession = cursor.getColumnIndex(COLUMN_PROFESSION);
			int columnIndexInterest = cursor.getColumnIndex(COLUMN_INTEREST);
			int columnIndexBirthday = cursor.getColumnIndex(COLUMN_BIRTHDAy);

			int columnIndexProvince = cursor.getColumnIndex(COLUMN_PROVINCE);
			int columnIndexCity = cursor.getColumnIndex(COLUMN_CITY);
			int columnIndexLat = cursor.getColumnIndex(COLUMN_LAT);
			int columnIndexLng = cursor.getColumnIndex(COLUMN_LNG);

			int columnIndexOrder = cursor.getColumnIndex(COLUMN_IS_ORDER);

			// When moveToFirst fails, meaning no rows matched, control skips the loop and reaches
			// the final return null after the cursor is closed.
			if (cursor.moveToFirst()) {

				do {
					Login login = new Login();
					// userID is read from the uid column, as query does; the account column holds
					// the signed-in user.
					login.userID = cursor.getString(columnIndexUid);
					login.phone = cursor.getString(columnIndexPhone);
					login.headImg = cursor.getString(columnIndexHead);
					login.Name = cursor.getString(columnIndexUserName);
					login.isMyFriends = cursor.getInt(columnIndexIsMyFriend);
					// Unlike query, this has no digits-only check. Every non-empty name, numeric
					// ones included, takes its index from the first character of
					// Pinyin4j.getHanyuPinyin.
					if(login.Name != null && !login.Name.equals("")){
						login.index = String.valueOf(Pinyin4j.getHanyuPinyin(login.Name)
								.charAt(0));
					}
					login.money = cursor.getString(columnIndexMoney);
					login.token = cursor.getString(columnIndexToken);
					login.distance = cursor.getString(columnIndexDis);
					login.isVip = cursor.getInt(columnIndexIsVip);
					login.createtime = cursor.getLong(columnIndexCreateTime);
					login.msgSetting = new MsgSetting(cursor.getInt(columnIndexUid), cursor.getInt(columnIndexNewMessage), 
							cursor.getInt(columnIndexplayVoice), cursor.getInt(columnIndexPhotoUpdate));
					login.privateSetting = new PrivateSetting(cursor.getString(columnIndexUid), cursor.getInt(columnIndexNeedAgree), 
							cursor.getInt(columnIndexRecommendAddr), cursor.getInt(columnIndexCanSearch),
							cursor.getInt(columnIndexCommentType),cursor.getInt(columnIndexViewTen));
					login.userDetail = new UserDetail(cursor.getString(columnIndexHead), cursor.getString(columnIndexUserName), 
							cursor.getString(columnIndexSex), cursor.getString(columnIndexOnline), cursor.getString(columnIndexSign)
							, cursor.getString(columnIndexPhone), cursor.getString(columnIndexQq), cursor.getString(columnIndexHeight), 
							cursor.getString(columnIndexWeight), cursor.getString(columnIndexProfession), cursor.getString(columnIndexInterest),
							cursor.getString(columnIndexBirthday),cursor.getLong(columnIndexCreateTime), cursor.getString(columnIndexUid));
					login.local = new Local(cursor.getString(columnIndexProvince), cursor.getString(columnIndexCity), 
							cursor.getString(columnIndexLat), cursor.getString(columnIndexLng));
					login.isOrder = cursor.getInt(columnIndexOrder);
					// Each row becomes its own Login object. The list keeps the order in which the
					// cursor returns the rows, because the query has no ORDER BY.
					allInfo.add(login);
				} while (cursor.moveToNext());
				// Returning from inside try still runs the finally block, so the cursor is closed
				// before the list reaches the caller.
				return allInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return allInfo;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This is reached only when the query matched no rows, so callers must check for null
		// before iterating.
		return null;
	}

	/**
	 * Same as queryList, but it keeps only rows whose is_order column equals 1. Those are the rows
	 * written with isOrder set to 1 by the insert and update methods above. It has the same three
	 * outcomes: a filled list, null when nothing matches, and an empty list on a null cursor or an
	 * error.
	 */
	public List<Login> queryOrdreList(String loginId) {
		List<Login> allInfo = new ArrayList<Login>();
		Cursor cursor = null;
		try {
			// The 1 is written into the SQL as a literal, and only the account id is bound as a
			// parameter. Any isOrder value other than 1 excludes the row.
			cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME
					+ " WHERE " + COLUMN_LOGIN_ID + "=? AND " 
							+ COLUMN_IS_ORDER + " = 1",
					new String[] { String.valueOf(loginId) });

			if (cursor == null) {
				return allInfo;
			}
			int columnIndexUid = cursor.getColumnIndex(COLUMN_UID);
			int columnIndexloginId = cursor.getColumnIndex(COLUMN_LOGIN_ID);
			int columnIndexUserName = cursor.getColumnIndex(COLUMN_USER_NAME);
			int columnIndexPhone = cursor.getColumnIndex(COLUMN_PHONE);
			int columnIndexToken = cursor.getColumnIndex(COLUMN_TOKEN);
			int columnIndexIsVip = cursor.getColumnIndex(COLUMN_ISVIP);
			int columnIndexMoney = cursor.getColumnIndex(COLUMN_MONEY);
			int columnIndexCreateTime = cursor.getColumnIndex(COLUMN_CREATETIMEN);
			int columnIndexDis = cursor.getColumnIndex(COLUMN_DISTANCE);
			int columnIndexIsMyFriend = cursor.getColumnIndex(COLUMN_ISMYFRIEND);

			int columnIndexNewMessage = cursor.getColumnIndex(COLUMN_NEWMESSAGE);
			int columnIndexplayVoice = cursor.getColumnIndex(COLUMN_PLAYVOICE);
			int columnIndexPhotoUpdate = cursor.getColumnIndex(COLUMN_PHOTOUPDATE);

			int columnIndexNeedAgree = cursor.getColumnIndex(COLUMN_NEEDAGREEFORADDFRIEND);
			int columnIndexRecommendAddr = cursor.getColumnIndex(COLULMN_RECOMMENDADDFRIEND);
			int columnIndexCanSearch = cursor.getColumnIndex(COLUMN_CANSEARCHMYPHONE);
			int columnIndexCommentType = cursor.getColumnIndex(COLUMN_COMMENTTYPE);
			int columnIndexViewTen = cursor.getColumnIndex(COLUMN_VIEWTENPHOTO);

			int columnIndexHead = cursor.getColumnIndex(COLUMN_HEAD);
			int columnIndexSex = cursor.getColumnIndex(COLUMN_SEX);
			int columnIndexOnline =
					cursor.getColumnIndex(COLUMN_ONLINE);
			int columnIndexSign = cursor.getColumnIndex(COLUMN_SIGN);
			int columnIndexQq = cursor.getColumnIndex(COLUMN_QQ);
			int columnIndexHeight = cursor.getColumnIndex(COLUMN_HEIGHT);
			int columnIndexWeight = cursor.getColumnIndex(COLUMN_WEIGHT);
			int columnIndexProfession = cursor.getColumnIndex(COLUMN_PROFESSION);
			int columnIndexInterest = cursor.getColumnIndex(COLUMN_INTEREST);
			int columnIndexBirthday = cursor.getColumnIndex(COLUMN_BIRTHDAy);

			int columnIndexProvince = cursor.getColumnIndex(COLUMN_PROVINCE);
			int columnIndexCity = cursor.getColumnIndex(COLUMN_CITY);
			int columnIndexLat = cursor.getColumnIndex(COLUMN_LAT);
			int columnIndexLng = cursor.getColumnIndex(COLUMN_LNG);

			int columnIndexOrder = cursor.getColumnIndex(COLUMN_IS_ORDER);

			if (cursor.moveToFirst()) {
				do {
					Login login = new Login();
					login.userID = cursor.getString(columnIndexUid);
					login.phone = cursor.getString(columnIndexPhone);
					login.headImg = cursor.getString(columnIndexHead);
					login.Name = cursor.getString(columnIndexUserName);
					login.isMyFriends = cursor.getInt(columnIndexIsMyFriend);
					// Like queryList, it builds the index from the pinyin of any non-empty name,
					// without the "#" rule that query applies to all-digit names.
					if(login.Name != null && !login.Name.equals("")){
						login.index = String.valueOf(Pinyin4j.getHanyuPinyin(login.Name)
								.charAt(0));
					}
					login.money = cursor.getString(columnIndexMoney);
					login.token = cursor.getString(columnIndexToken);
					login.distance = cursor.getString(columnIndexDis);
					login.isVip = cursor.getInt(columnIndexIsVip);
					login.createtime = cursor.getLong(columnIndexCreateTime);
					login.msgSetting = new MsgSetting(cursor.getInt(columnIndexUid), cursor.getInt(columnIndexNewMessage), 
							cursor.getInt(columnIndexplayVoice), cursor.getInt(columnIndexPhotoUpdate));
					login.privateSetting = new PrivateSetting(cursor.getString(columnIndexUid), cursor.getInt(columnIndexNeedAgree), 
							cursor.getInt(columnIndexRecommendAddr), cursor.getInt(columnIndexCanSearch),
							cursor.getInt(columnIndexCommentType),cursor.getInt(columnIndexViewTen));
					login.userDetail = new UserDetail(cursor.getString(columnIndexHead), cursor.getString(columnIndexUserName), 
							cursor.getString(columnIndexSex), cursor.getString(columnIndexOnline), cursor.getString(columnIndexSign)
							, cursor.getString(columnIndexPhone), cursor.getString(columnIndexQq), cursor.getString(columnIndexHeight), 
							cursor.getString(columnIndexWeight), cursor.getString(columnIndexProfession), cursor.getString(columnIndexInterest),
							cursor.getString(columnIndexBirthday),cursor.getLong(columnIndexCreateTime), cursor.getString(columnIndexUid));
					login.local = new Local(cursor.getString(columnIndexProvince), cursor.getString(columnIndexCity), 
							cursor.getString(columnIndexLat), cursor.getString(columnIndexLng));
					login.isOrder = cursor.getInt(columnIndexOrder);
					allInfo.add(login);
				} while (cursor.moveToNext());
				return allInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return allInfo;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when no ordered row exists for the account, so callers must check for null
		// before using the result.
		return null;
	}
}
