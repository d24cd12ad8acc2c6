/*
 * Wraps the server's form-posted "action" endpoints for the app's user, friend, album, charity,
 * subscription and settings features. Each public method builds a JalrezaParameters bundle whose
 * "action" key picks the operation, adds its arguments as text fields or picture parts, and posts
 * it through request to SERVER_PREFIX plus a module path such as "user/Index/action" or
 * "other/Index/action". The reply text is then turned into an entity object, a string list, an int
 * or a path string. Most methods check their required arguments first and return null without any
 * network call when one is missing. Instances hold no fields, so calls share no state through the
 * object; the few shared values come from JalrezaCommon (the current uid and the device id).
 */
package com.jalreza.net;

import android.util.Log;

import com.jalreza.Entity.ArtsList;
import com.jalreza.Entity.ArtsNews;
import com.jalreza.Entity.Charity;
import com.jalreza.Entity.CheckFriends;
import com.jalreza.Entity.Comment;
import com.jalreza.Entity.CommentResult;
import com.jalreza.Entity.FansInfo;
import com.jalreza.Entity.IsNewData;
import com.jalreza.Entity.LoginResult;
import com.jalreza.Entity.MorePicture;
import com.jalreza.Entity.Moving;
import com.jalreza.Entity.MyAlbum;
import com.jalreza.Entity.MyCharity;
import com.jalreza.Entity.Order;
import com.jalreza.Entity.PrivateSetting;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.Entity.SearchUserList;
import com.jalreza.Entity.SubscriptionNum;
import com.jalreza.Entity.UserList;
import com.jalreza.Entity.VipPrice;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 前缀，地址信息
 *
 */

public class JalrezaInfo implements Serializable {
	/**
	 * Every field in the class is static, so a serialized instance carries no request or user
	 * data, only its type.
	 */
	private static final long serialVersionUID = 1651654562644564L;
	public static final String HOSTADDR = "";
	/**
	 * Read once when the class is initialised, from the "jalreza.server" system property or the
	 * built-in default. Every endpoint URL is this value with a relative path appended by plain
	 * concatenation, so a replacement value must end with "/"; otherwise "user/Index/action" would
	 * be glued onto the last path segment.
	 */
	public static final String SERVER_PREFIX = System.getProperty("jalreza.server", "https://www.server.example/");


	/**
	 * 网络操作接口
	 * 
	 * @param url
	 * @param parameters
	 * @return
	 * @throws JalrezaException
	 */
	public String request(String url, JalrezaParameters parameters, String httpMethod) throws JalrezaException {
		// Every endpoint in this class goes through this single call, and each one uses "POST". No
		// method here catches JalrezaException, so transport failures reach the caller. A body that
		// is empty or unusable comes back as null instead, or as 0 or "" for the two methods that
		// return those.
		return Utility.openUrl(url, httpMethod, parameters, null);
	}

	/**
	 * 获取价格和服务范围方法
	 * 
	 * @return
	 * @throws JalrezaException
	 */
	public VipPrice getVipPricew() throws JalrezaException {
		// Takes no arguments and sends only the action. Unlike most later methods the reply is not
		// required to start with "{", so any text other than null, "" or "null" goes to VipPrice;
		// the false flag separates this fee response from the score response that getMyScroe
		// parses with the same type.
		JalrezaParameters bundler = new JalrezaParameters();
		bundler.add("action", "memberFee");
		String url = SERVER_PREFIX + "user/Index/action";
		String reString = request(url, bundler, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null")) {
			return new VipPrice(reString, false);
		} else {
			return null;
		}
	}

	/**
	 * 购买接口
	 *
	 * @param money
	 * @param phone
	 * @param type
	 * @return
	 * @throws JalrezaException
	 */
	public Order getTnNumber(String money, String phone, int type) throws JalrezaException {
		Order order = null;
		JalrezaParameters bundler = new JalrezaParameters();
		// Only money is checked; when it is null or empty no request is made and null is returned.
		// phone is added as given even if null, and type is sent as decimal text, so type 2
		// becomes "2".
		if (money != null && !money.equals("")) {
			bundler.add("action", "purchase");
			bundler.add("phone", phone);
			bundler.add("money", money);
			bundler.add("type", String.valueOf(type));
			// This endpoint is addressed through an index.php query string that names app, mod and
			// do, not through the module/Index/action path form used by the other methods, so
			// changing SERVER_PREFIX affects it the same way but the path must stay in this form.
			String url = SERVER_PREFIX + "index.php?app=pay&mod=Index&do=action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null")) {
				order = new Order(reString);
			}
		}
		return order;
	}

	/**
	 * 获取会员积分
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public VipPrice getMyScroe(String userID) throws JalrezaException {
		VipPrice price = null;
		// Asks the "other" module for the user's score and parses the reply as VipPrice with the
		// flag set to true, the counterpart of the false flag in getVipPricew. A null or empty
		// userID returns null with no request.
		if (userID != null && !userID.equals("")) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("userID", userID);
			bundle.add("action", "score");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null")) {
				price = new VipPrice(reString, true);
			}
		}
		return price;
	}

	/**
	 * 充值接口
	 *
	 * @param userID
	 * @param money
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus recharge(String userID, String money) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		// Only money is required; userID is sent as given, even when null. The raw reply is logged
		// at error level under the tag "reString" before parsing, as in several methods below, and
		// there is no check that it starts with "{".
		if (money != null && !money.equals("")) {
			bundler.add("action", "recharge");
			bundler.add("userID", userID);
			bundler.add("money", money);
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null")) {
				Log.e("reString", reString);
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 上传图片
	 *
	 * @param userID
	 * @param f_upload
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus uploadSigleFile(String userID, File f_upload) throws JalrezaException {
		JalrezaParameters bundle = new JalrezaParameters();
		ReturnStatus status = null;
		// File.length() returns 0 both for an empty file and for one that does not exist, so the
		// length test also keeps missing files from being sent; such calls return null without a
		// request.
		if (userID != null && !userID.equals("") && f_upload != null && !f_upload.equals("") && f_upload.length() > 0) {
			bundle.add("action", "userSign");
			bundle.add("userID", userID);
			List<MorePicture> picList = new ArrayList<MorePicture>();
			// String.valueOf on a File yields its path as given to the File constructor, which
			// becomes the location of the upload part named "f_upload" inside the "pic" group.
			picList.add(new MorePicture("f_upload", String.valueOf(f_upload)));
			if(picList!=null && picList.size()>0){
				bundle.addPicture("pic", picList);
			}
			String url = SERVER_PREFIX + "user/Index/action";
			String reString = request(url, bundle, "POST");
			// Only a reply that starts with "{" is parsed. The catch takes any Exception, so a
			// malformed reply or a failure inside the ReturnStatus constructor leaves status null
			// instead of reaching the caller.
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					if (jsonObj != null && !jsonObj.equals("") && !jsonObj.equals("null")) {
						status = new ReturnStatus(jsonObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 获取用户验证码接口
	 *
	 * @param userID
	 * @param phone
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus getValidCode(String userID, String phone, int type) throws JalrezaException {
		ReturnStatus status = null;
		// Only phone is required, and userID is never sent; the server sees just the phone and the
		// type, for example type 1 sent as "1". The reply is parsed as ReturnStatus without a "{"
		// check.
		if (phone != null && !phone.equals("")) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("action", "getCode");
			bundle.add("phone", phone);
			bundle.add("type", String.valueOf(type));
			String url = SERVER_PREFIX + "user/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null")) {
				Log.e("reString", reString);
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 验证码验证接口
	 *
	 * @param userID
	 * @param code
	 * @param phone
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus checkValidCode(String userID, String code, String phone) throws JalrezaException {
		ReturnStatus status = null;
		// Both phone and code must be non-empty. As in getValidCode, userID is accepted but not
		// added to the request, so the check is keyed on the phone number alone.
		if (phone != null && !phone.equals("") && code != null && !code.equals("")) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("action", "checkCode");
			bundle.add("phone", phone);
			bundle.add("code", code);
			String url = SERVER_PREFIX + "user/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null")) {
				Log.e("reString", reString);
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 修改设备接口
	 *
	 * @param userID
	 * @param phone
	 * @param token
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus changeDevice(String userID, String phone, String token) throws JalrezaException {
		ReturnStatus status = null;
		// All three values are required; any null or empty one returns null without contacting the
		// server. The request goes to the "friend" module even though it updates the device token
		// for the account.
		if (userID != null && !userID.equals("") && phone != null && !phone.equals("") && token != null
				&& !token.equals("")) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("action", "changeDevice");
			bundle.add("userID", userID);
			bundle.add("phone", phone);
			bundle.add("token", token);
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null")) {
				Log.e("reString", reString);
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 密码重置
	 *
	 * @param userID
	 * @param password
	 * @param phone
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus resetPwd(String userID, String password, String phone) throws JalrezaException {
		ReturnStatus status = null;
		// The account is identified by phone, not by userID, which is accepted but never sent.
		// Both password and phone must be non-empty for a request to be made.
		if (password != null && !password.equals("") && phone != null && !phone.equals("")) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("action", "reset");
			bundle.add("password", password);
			bundle.add("phone", phone);
			String url = SERVER_PREFIX + "user/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null")) {
				Log.e("reString", reString);
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 更新用户位置接口
	 *
	 * @param userID
	 * @param lat
	 * @param lng
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus updateLocation(String userID, double lat, double lng) throws JalrezaException {
		ReturnStatus status = null;
		// Zero is used as "no position": a latitude or longitude of exactly 0.0 skips the request
		// and returns null, even though 0.0 is a valid coordinate. Doubles are sent via
		// String.valueOf, so 39.9 becomes "39.9" while a magnitude below 0.001 uses exponent form,
		// for example 0.0001 becomes "1.0E-4".
		if (userID != null && !userID.equals("") && lat != 0 && lng != 0) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("action", "updatePosition");
			bundle.add("userID", userID);
			bundle.add("lat", String.valueOf(lat));
			bundle.add("lng", String.valueOf(lng));
			String url = SERVER_PREFIX + "infor/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null")) {
				Log.e("reString", reString);
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 注册接口
	 *
	 * @param phone
	 * @param money
	 * @param token
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus Register(String phone, String money, String token) throws JalrezaException {
		ReturnStatus status = null;
		// The action is added before the argument check, but when phone, money or token is null or
		// empty nothing is posted and null is returned.
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "reg");
		if (phone != null && !phone.equals("") && money != null && !money.equals("") && token != null
				&& !token.equals("")) {
			bundle.add("phone", phone);
			bundle.add("money", money);
			bundle.add("token", token);
			String url = SERVER_PREFIX + "user/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				// Any exception from parsing or from the ReturnStatus constructor is printed and
				// swallowed, so the caller sees null exactly as for a blank or non-object reply.
				try {
					JSONObject jsonObj = new JSONObject(reString);
					if (jsonObj != null && !jsonObj.equals("") && !jsonObj.equals("null")) {
						status = new ReturnStatus(jsonObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 登录接口
	 *
	 * @param phone
	 * @param password
	 * @return
	 * @throws JalrezaException
	 */
	public LoginResult getLogin(String phone, String password) throws JalrezaException {
		// No arguments are checked, so a null or empty phone or password is sent as it is. The
		// token is read from JalrezaCommon.mDeviceId at call time.
		LoginResult loginResult = null;
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "login");
		bundle.add("phone", phone);
		bundle.add("password", password);
		bundle.add("token", JalrezaCommon.mDeviceId);
		String url = SERVER_PREFIX + "user/Index/action";
		String reString = request(url, bundle, "POST");
		// The reply must start with "{" before it is parsed; LoginResult is built from the whole
		// object with "uid" as the key it is told to use.
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			try {
				JSONObject jsonObj = new JSONObject(reString);
				if (jsonObj != null && !jsonObj.equals("") && !jsonObj.equals("null")) {
					loginResult = new LoginResult(jsonObj, "uid");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returning null here gives the same result as a reply that failed the "{" test,
				// so callers cannot tell a parse failure from an empty reply.
				return null;
			}
		}
		return loginResult;
	}

	/**
	 * 获取用户的最新三张照片接口
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public List<String> getNewThreePic(String userID) throws JalrezaException {
		// Returns null when userID is empty, when the reply is blank or not an object, when "data"
		// is missing or JSON null, or when parsing throws; an empty "data" array instead yields an
		// empty list. The list holds every element the server sends, for example
		// {"data":["a.jpg","b.jpg"]} gives a list of two, and nothing caps it at three.
		List<String> list = new ArrayList<String>();
		if (userID != null && !userID.equals("")) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("action", "photo");
			bundle.add("userID", userID);
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject json = new JSONObject(reString);
					if (json != null && !json.equals("") && !json.equals("null") && !json.isNull("data")) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							list.add(array.getString(i));
						}
					}else{
						return null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
		return list;
	}

	/**
	 * Sends the profile edit to the "infor" module. userID, name, height, weight, interest,
	 * gaytype, email and city must all be non-empty and birthday non-zero, or null is returned
	 * without a request; birthday goes out as decimal text of the long. The remaining six values
	 * are optional and are left out of the request entirely when null or empty, rather than sent
	 * as empty strings. The reply is parsed only if it starts with "{", and a JSONException leaves
	 * the result null.
	 */
	public ReturnStatus modifyUserInfo(String userID, String name, long birthday, String sign, String height,
			String weight, String interest, String gaytype, String email, String city, String constellation,
			String friendRequirements, String loverRequirements, String grilsfriendsRequirements, String gayTrendType)
					throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		if (userID != null && !userID.equals("") && name != null && !name.equals("") && birthday != 0
				&& height != null && !height.equals("") && weight != null && !weight.equals("") && interest != null
				&& !interest.equals("") && gaytype != null && !gaytype.equals("") && email != null && !email.equals("")
				&& city != null && !city.equals("")) {
			bundle.add("action", "edit");
			bundle.add("userID", userID);
			bundle.add("name", name);
			bundle.add("birthday", String.valueOf(birthday));
			bundle.add("height", height);
			bundle.add("weight", weight);
			bundle.add("interest", interest);
			bundle.add("gaytype", gaytype);
			bundle.add("email", email);
			bundle.add("city", city);
			// Each optional field is added only when it has text; omitting a key differs from
			// sending "", so the server keeps whatever it stored for a key that is absent.
			if (constellation != null && !constellation.equals("")) {
				bundle.add("constellation", constellation);
			}
			if (friendRequirements != null && !friendRequirements.equals("")) {
				bundle.add("friendRequirements", friendRequirements);
			}
			if (loverRequirements != null && !loverRequirements.equals("")) {
				bundle.add("loverRequirements", loverRequirements);
			}
			if (grilsfriendsRequirements != null && !grilsfriendsRequirements.equals("")) {
				bundle.add("grilsfriendsRequirements", grilsfriendsRequirements);
			}
			if (gayTrendType != null && !gayTrendType.equals("")) {
				bundle.add("gayTrendType", gayTrendType);
			}
			if (sign != null && !sign.equals("")) {
				bundle.add("sign", sign);
			}
			String url = SERVER_PREFIX + "infor/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 声音上传接口
	 *
	 * @param userID
	 * @param f_upload
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus uploadVo(String userID, File f_upload) throws JalrezaException {
		// The action is added before the check, but no request is made unless userID is non-empty
		// and a File is given. Unlike uploadSigleFile there is no length test, so an empty or
		// missing file still produces a request.
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		bundler.add("action", "tape");
		if (userID != null && !userID.equals("") && f_upload != null && !f_upload.equals("")) {
			bundler.add("userID", userID);
			List<MorePicture> listpic = new ArrayList<MorePicture>();
			// The file's path string is attached as part "f_upload" in the "pic" group; the raw
			// reply, once it starts with "{", goes to the ReturnStatus(String) constructor.
			listpic.add(new MorePicture("f_upload", String.valueOf(f_upload)));
			bundler.addPicture("pic", listpic);
			String url = SERVER_PREFIX + "infor/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 删除声音接口
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus delVoics(String userID) throws JalrezaException {
		// Posts to the "infor" module with the user id; returns null when userID is null or empty,
		// or when the reply is blank, "null" or does not start with "{".
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		bundler.add("action", "tape");
		if (userID != null && !userID.equals("")) {
			bundler.add("action", "tapeDelete");
			bundler.add("userID", userID);
			String url = SERVER_PREFIX + "infor/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 修改用户头像
	 *
	 * @param userID
	 * @param file
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus modifyHeadIcon(String userID, String file) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// file is a path string here, not a File; a null or empty path returns null with no
		// request.
		if (userID != null && !userID.equals("") && file != null && !file.equals("") && file.length() > 0) {
			bundle.add("userID", userID);
			List<MorePicture> listpic = new ArrayList<MorePicture>();
			// The same path is sent twice: as an upload part named "f_upload" in the "pic" group
			// and as a text field with that name.
			listpic.add(new MorePicture("f_upload", file));
			bundle.addPicture("pic", listpic);
			bundle.add("f_upload", file);
			bundle.add("action", "edit_head");
			String url = SERVER_PREFIX + "infor/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 获取用户信息
	 *
	 * @param uid
	 * @return
	 * @throws JalrezaException
	 */
	public LoginResult getUserInfo(String uid) throws JalrezaException {
		// No argument is checked, so an empty uid is still posted. result takes loginResult's
		// value inside the try, so any exception during parsing leaves it null.
		LoginResult result = null;
		LoginResult loginResult = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// userID is the stored current user from JalrezaCommon. toUserID carries the uid argument,
		// which is the profile being looked up.
		bundle.add("action", "findUserByUserID");
		bundle.add("userID", JalrezaCommon.getUserId(BMapApiApp.getInstance()));
		bundle.add("toUserID", uid);
		String url = SERVER_PREFIX + "user/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			try {
				JSONObject jsonObj = new JSONObject(reString);
				if (jsonObj != null && !jsonObj.equals("") && !jsonObj.equals("null")) {
					loginResult = new LoginResult(jsonObj, "uid");
				}
				result = loginResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据用户名找用户列表
	 *
	 * @param page
	 * @param userName
	 * @return
	 * @throws JalrezaException
	 */
	public UserList getUserListByUserName(int page, String userName) throws JalrezaException {
		// userName is sent unchecked, and the page size is fixed at 20, so page n asks for the nth
		// block of 20 matches. The reply goes to UserList with the flag always false, where
		// getUserList passes its caller's flag instead.
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "find_user_byname");
		bundle.add("userName", userName);
		bundle.add("page", String.valueOf(page));
		bundle.add("pageSize", String.valueOf(20));
		String url = SERVER_PREFIX + "friend/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			return new UserList(reString, false);
		} else {
			return null;
		}
	}

	/**
	 * 获得用户好友列表
	 *
	 * @param page
	 * @return
	 * @throws JalrezaException
	 */
	public UserList getUserList(int page, boolean isExitsReaderNumber) throws JalrezaException {
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "get_f_list");
		// The uid sent is the current user's, read from JalrezaCommon through the application
		// instance at call time, and turned into text with String.valueOf.
		bundle.add("uid", String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())));
		bundle.add("page", String.valueOf(page));
		bundle.add("pageSize", String.valueOf(20));
		String url = SERVER_PREFIX + "friend/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			return new UserList(reString, isExitsReaderNumber);
		} else {
			return null;
		}
	}

	/**
	 * 获得通讯录好友列表
	 *
	 * @param phone
	 * @return
	 * @throws JalrezaException
	 */
	public CheckFriends getContactUserList(String phone) throws JalrezaException {
		CheckFriends friends = null;
		// Besides null and empty, any phone text containing the substring "null" is rejected, such
		// as one built by concatenating a null value into a list of numbers. The current uid from
		// JalrezaCommon is sent under the key "userID".
		if (phone != null && !phone.equals("") && !phone.contains("null")) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("action", "telephone");
			bundle.add("phone", phone);
			bundle.add("userID", String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())));
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				friends = new CheckFriends(reString);
			}
		}
		return friends;
	}

	/**
	 * 取消黑名单
	 *
	 * @param uid
	 * @param blackUid
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus cancleBlackList(String uid, String blackUid) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Uses the "user" module with keys "uid" and "blackUid"; addToBlackList uses the "system"
		// module with "userID" and "blackID", so the two sides of the blacklist do not share
		// parameter names.
		if (uid != null && !uid.equals("") && blackUid != null && !blackUid.equals("")) {
			bundle.add("uid", uid);
			bundle.add("blackUid", blackUid);
			bundle.add("action", "cancelBlack");
			String url = SERVER_PREFIX + "user/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 申请好友接口
	 *
	 * @param userID
	 * @param fuid
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus applyFriends(String userID, String fuid) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// The userID argument is sent under the key "uid" and the target under "fuid".
		// agreeFriends and cancleFriends post the same two keys to the same module and differ only
		// in the action value.
		if (userID != null && !userID.equals("") && fuid != null && !fuid.equals("")) {
			bundle.add("uid", userID);
			bundle.add("fuid", fuid);
			bundle.add("action", "to_friend");
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 同意好友接口
	 *
	 * @param userID
	 * @param fuid
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus agreeFriends(String userID, String fuid) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Same keys and module as applyFriends, with action "be_friend"; a JSONException while
		// parsing leaves the result null.
		if (userID != null && !userID.equals("") && fuid != null && !fuid.equals("")) {
			bundle.add("uid", userID);
			bundle.add("fuid", fuid);
			bundle.add("action", "be_friend");
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 添加关注接口
	 *
	 * @param userID
	 * @param subUserID
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus addFocus(String userID, String subUserID) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Both ids must be non-empty. deleteFocus sends the identical pair to the same module, so
		// only the action value decides between following and unfollowing.
		if (userID != null && !userID.equals("") && subUserID != null && !subUserID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("subUserID", subUserID);
			bundle.add("action", "follow");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 取消关注接口
	 *
	 * @param userID
	 * @param subUserID
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus deleteFocus(String userID, String subUserID) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Mirrors addFocus with action "unFollow"; a non-object or blank reply returns null.
		if (userID != null && !userID.equals("") && subUserID != null && !subUserID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("subUserID", subUserID);
			bundle.add("action", "unFollow");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 删除关注的人
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus deleteSub(String userID) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Sends only the user id with action "subscriptionDelete"; there is no second id, so the
		// server decides what is removed from the user alone.
		if (userID != null && !userID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("action", "subscriptionDelete");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 订阅号信息修改
	 *
	 * @param userID
	 * @param welcomeWord
	 * @param info
	 * @param f_upload
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus editSub(String userID, String welcomeWord, String info, String f_upload) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Only userID is required. info is added even when null or empty, while welcomeWord and
		// f_upload are omitted when empty. f_upload is sent as a plain text field here, not
		// attached as a picture part as in the upload methods.
		if (userID != null && !userID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("action", "subscriptionEdit");
			bundle.add("info", info);
			if (welcomeWord != null && !welcomeWord.equals("")) {
				bundle.add("welcomeWord", welcomeWord);
			}
			if (f_upload != null && !f_upload.equals("")) {
				bundle.add("f_upload", f_upload);
			}
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 取消好友
	 *
	 * @param userID
	 * @param fuid
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus cancleFriends(String userID, String fuid) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Same uid/fuid keys as applyFriends and agreeFriends, with action "del_friend".
		if (userID != null && !userID.equals("") && fuid != null && !fuid.equals("")) {
			bundle.add("uid", userID);
			bundle.add("fuid", fuid);
			bundle.add("action", "del_friend");
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 拒绝好友
	 *
	 * @param userID
	 * @param toUid
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus denyFriends(String userID, String toUid) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// The other user goes under the key "toUid", not "fuid" as in the other friend calls.
		if (userID != null && !userID.equals("") && toUid != null && !toUid.equals("")) {
			bundle.add("uid", userID);
			bundle.add("toUid", toUid);
			bundle.add("action", "refuse_f");
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 给好友重新命名
	 *
	 * @param userID
	 * @param fuid
	 * @param markName
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus remarkFriends(String userID, String fuid, String markName) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// All three values are required; markName is sent as given with no length or trimming
		// check.
		if (userID != null && !userID.equals("") && fuid != null && !fuid.equals("") && markName != null
				&& !markName.equals("")) {
			bundle.add("uid", userID);
			bundle.add("fuid", fuid);
			bundle.add("markName", markName);
			bundle.add("action", "friend_mark");
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 获取周边用户列表
	 *
	 * @param userID
	 * @param page
	 * @param lng
	 * @param lat
	 * @param type
	 * @param age
	 * @param height
	 * @param weight
	 * @param gaytype
	 * @return
	 * @throws JalrezaException
	 */
	public SearchUserList getNearyUserList(String userID, int page, double lng, double lat, int type, String age,
			String height, String weight, String gaytype) throws JalrezaException {
		SearchUserList list = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// A latitude or longitude of exactly 0.0 counts as "no position" and returns null without
		// a request. The filters are optional: type is dropped when it is -1, and age, height and
		// weight need more than one character, so "5" is dropped while "18" is sent. The current
		// uid from JalrezaCommon goes along with the userID argument, and pages hold 20 entries.
		if (userID != null && !userID.equals("") && lng != 0 && lat != 0) {
			bundle.add("userID", String.valueOf(userID));
			bundle.add("lng", String.valueOf(lng));
			bundle.add("lat", String.valueOf(lat));
			if (type != -1) {
				bundle.add("type", String.valueOf(type));
			}
			if (age != null && !age.equals("") && age.length() > 1) {
				bundle.add("age", String.valueOf(age));
			}
			if (height != null && !height.equals("") && height.length() > 1) {
				bundle.add("height", String.valueOf(height));
			}
			if (weight != null && !weight.equals("") && weight.length() > 1) {
				bundle.add("weight", String.valueOf(weight));
			}
			if (gaytype != null && !gaytype.equals("")) {
				bundle.add("gaytype", gaytype);
			}
			bundle.add("action", "serch");
			bundle.add("uid", String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())));
			bundle.add("page", String.valueOf(page));
			bundle.add("pageSize", String.valueOf(20));
			String url = SERVER_PREFIX + "infor/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				list = new SearchUserList(reString, false);
			}
		}
		return list;
	}

	/**
	 * 获取艺术类型
	 *
	 * @return
	 * @throws JalrezaException
	 */
	public ArtsList getArtType() throws JalrezaException {
		// This path carries an "index.php/" segment before "other/Index/action", unlike the
		// sibling calls to the same module.
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "artCategory");
		String url = SERVER_PREFIX + "index.php/other/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			return new ArtsList(reString);
		} else {
			return null;
		}
	}

	/**
	 * 获取每个类型的最新
	 *
	 * @param artCategoryID
	 * @return
	 * @throws JalrezaException
	 */
	public ArtsNews getArtsNews(int artCategoryID, int page) throws JalrezaException {
		// -1 marks "no category" and returns null without a request; any other id, including 0, is
		// sent as decimal text.
		ArtsNews news = null;
		JalrezaParameters bundle = new JalrezaParameters();
		if (artCategoryID != -1) {
			bundle.add("action", "artList");
			bundle.add("artCategoryID", String.valueOf(artCategoryID));
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				news = new ArtsNews(reString);
			}
		}
		return news;
	}

	/**
	 * 评论接口
	 *
	 * @param userID
	 * @param newsID
	 * @param context
	 * @param type
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus comment(String userID, int newsID, String context, int type) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// newsID 0 and type -1 are treated as missing, as is an empty userID or context; any of
		// them returns null without a request.
		if (userID != null && !userID.equals("") && newsID != 0 && context != null && !context.equals("")
				&& type != -1) {
			bundle.add("userID", userID);
			bundle.add("newsID", String.valueOf(newsID));
			bundle.add("context", context);
			bundle.add("type", String.valueOf(type));
			bundle.add("action", "comment");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 获取评论列表
	 *
	 * @param newsID
	 * @param type
	 * @param page
	 * @return
	 * @throws JalrezaException
	 */
	public Comment getCommentList(int newsID, int type, int page) throws JalrezaException {
		Comment comment = null;
		JalrezaParameters bundler = new JalrezaParameters();
		bundler.add("action", "commentList");
		// The action is added first, but nothing is posted unless newsID is non-zero and type is
		// not -1.
		if (newsID != 0 && type != -1) {
			bundler.add("newsID", String.valueOf(newsID));
			bundler.add("type", String.valueOf(type));
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				comment = new Comment(reString);
			}
		}
		return comment;
	}

	/**
	 * 获取慈善列表
	 *
	 * @param page
	 * @return
	 * @throws JalrezaException
	 */
	public Charity getCharityList(int page) throws JalrezaException {
		// Takes no filter; the bundle carries only the action, and the reply must start with "{"
		// to become a Charity.
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "charityList");
		String url = SERVER_PREFIX + "other/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			return new Charity(reString);
		} else {
			return null;
		}
	}

	/**
	 * 捐款接口
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus juankuan(String userID, String money, int charityNewsID) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// money is sent as the caller's text with no numeric check; charityNewsID 0 counts as
		// missing.
		if (userID != null && !userID.equals("") && money != null && !money.equals("") && charityNewsID != 0) {
			bundle.add("action", "donation");
			bundle.add("userID", userID);
			bundle.add("money", money);
			bundle.add("charityNewsID", String.valueOf(charityNewsID));
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 获取用户的捐款接口
	 *
	 * @param userID
	 * @param page
	 * @return
	 * @throws JalrezaException
	 */
	public MyCharity getMyCharityList(int page, String userID) throws JalrezaException {
		MyCharity charity = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// A userID of "0" is rejected together with null and empty, so a logged-out id written as
		// "0" never reaches the server.
		if (userID != null && !userID.equals("") && !userID.equals("0")) {
			bundle.add("userID", String.valueOf(userID));
			bundle.add("action", "myDonation");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				charity = new MyCharity(reString);
			}
		}
		return charity;
	}

	/**
	 * 获取公益动态
	 *
	 * @param page
	 * @return
	 * @throws JalrezaException
	 */
	public MyCharity getCharityMovingList(int page) throws JalrezaException {
		// Sends only the action, so the reply is parsed with the same MyCharity type as one user's
		// donations but is not limited to one user.
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "allDonation");
		String url = SERVER_PREFIX + "other/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			return new MyCharity(reString);
		} else {
			return null;
		}
	}

	/**
	 * 定期检查是否有新数据
	 *
	 * @param userID
	 * @param time
	 * @return
	 * @throws JalrezaException
	 */
	public IsNewData checkFriendsLoopCount(String userID, long time) throws JalrezaException {
		// No argument is checked; time is sent as the decimal text of the long in whatever unit
		// the caller uses, and the reply must start with "{" to become IsNewData.
		JalrezaParameters bundler = new JalrezaParameters();
		bundler.add("action", "checkHaveNew");
		bundler.add("userID", userID);
		bundler.add("time", String.valueOf(time));
		String url = SERVER_PREFIX + "other/Index/action";
		String reString = request(url, bundler, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			return new IsNewData(reString);
		} else {
			return null;
		}
	}

	/**
	 * 上传个人背景图片
	 *
	 * @param userID
	 * @param listpic
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus uploadUserBg(String userID, List<MorePicture> listpic) throws JalrezaException {
		// userID is not checked, and the request is sent even with no pictures, in which case the
		// bundle has only the id and the action.
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("userID", userID);
		bundle.add("action", "frontCover");
		if (listpic != null && listpic.size() > 0) {
			bundle.addPicture("pic", listpic);
		}
		String url = SERVER_PREFIX + "other/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			try {
				JSONObject jsonObj = new JSONObject(reString);
				if (jsonObj != null && !jsonObj.equals("") && !jsonObj.equals("null")) {
					status = new ReturnStatus(jsonObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * 发送说说
	 *
	 * @param userID
	 * @param content
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus sendMoving(String userID, String content, List<MorePicture> listpic) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "sendFriendShare");
		// A post needs a user id plus text, pictures or both; for example empty content with two
		// pictures is sent with the pictures only, while empty content and an empty list return
		// null without a request.
		if (userID != null && !userID.equals("") && ((content != null && !content.equals(""))|| (listpic !=null && listpic.size()>0))) {
			bundle.add("userID", userID);
			if (content != null && !content.equals("")) {
				bundle.add("content", String.valueOf(content));
			}
			if(listpic!=null && listpic.size()>0){
				bundle.addPicture("pic", listpic);
			}
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					if (jsonObj != null && !jsonObj.equals("") && !jsonObj.equals("null")) {
						status = new ReturnStatus(jsonObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 获取说说列表
	 *
	 * @param userID
	 * @param page
	 * @return
	 * @throws JalrezaException
	 */
	public Moving getMovingData(String userID, int page) throws JalrezaException {
		// The page size key here is "count" with value 20, not the "pageSize" used by the friend
		// list calls; userID is sent unchecked.
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "friendShare");
		bundle.add("userID", userID);
		bundle.add("page", String.valueOf(page));
		bundle.add("count", String.valueOf(20));
		String url = SERVER_PREFIX + "other/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			return new Moving(reString);
		} else {
			return null;
		}
	}

	/**
	 * 获取用户的动态列表
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public MyAlbum getUserMoving(String userID, String toUserID) throws JalrezaException {
		MyAlbum album = null;
		// toUserID is optional; when it is empty the request carries only the caller's own id.
		if (userID != null && !userID.equals("")) {
			JalrezaParameters bundle = new JalrezaParameters();
			bundle.add("action", "friendPhoto");
			bundle.add("userID", userID);
			if (toUserID != null && !toUserID.equals("")) {
				bundle.add("toUserID", toUserID);
			}
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				album = new MyAlbum(reString);
			}
		}
		return album;
	}

	/**
	 * 赞说说
	 *
	 * @param userID
	 * @param share_id
	 * @return
	 * @throws JalrezaException
	 */

	public CommentResult zanMoving(String userID, int share_id) throws JalrezaException {
		CommentResult result = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// share_id 0 is treated as missing. The reply is parsed as CommentResult, not
		// ReturnStatus, and a parse failure returns null.
		if (userID != null && !userID.equals("") && share_id != 0) {
			bundle.add("userID", userID);
			bundle.add("share_id", String.valueOf(share_id));
			bundle.add("action", "addZan");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					if (jsonObj != null && !jsonObj.equals("") && !jsonObj.equals("null")) {
						result = new CommentResult(jsonObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return result;
	}

	/**
	 * 评论说说
	 *
	 * @param userID
	 * @param share_id
	 * @param toUserID
	 * @param content
	 * @return
	 * @throws JalrezaException
	 */
	public CommentResult commentMoving(String userID, int share_id, String toUserID, String content)
			throws JalrezaException {
		CommentResult result = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Every argument is required, including toUserID; a share_id of 0 or any empty text
		// returns null without a request.
		if (userID != null && !userID.equals("") && share_id != 0 && toUserID != null && !toUserID.equals("")
				&& content != null && !content.equals("")) {
			bundle.add("userID", userID);
			bundle.add("share_id", String.valueOf(share_id));
			bundle.add("toUserID", toUserID);
			bundle.add("content", content);
			bundle.add("action", "addComment");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					if (jsonObj != null && !jsonObj.equals("") && !jsonObj.equals("null")) {
						result = new CommentResult(jsonObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return result;
	}

	/**
	 * 根据搜索条件搜索用户
	 *
	 * @param userID
	 * @param search
	 * @param page
	 * @return
	 * @throws JalrezaException
	 */
	public SearchUserList searchUserByCondition(String userID, String search, int page) throws JalrezaException {
		SearchUserList list = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Both the user id and the search text must be non-empty; results come 20 per page under
		// the key "count".
		if (userID != null && !userID.equals("") && search != null && !search.equals("")) {
			bundle.add("userID", userID);
			bundle.add("search", search);
			bundle.add("action", "searchUser");
			bundle.add("page", String.valueOf(page));
			bundle.add("count", String.valueOf(20));
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				list = new SearchUserList(reString, false);
			}
		}
		return list;
	}

	/**
	 * 获取用户的关注列表
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public SubscriptionNum getSubscriptionNum(String userID) throws JalrezaException {
		SubscriptionNum num = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Fetches the user's own subscription list and parses it with the flag false;
		// searchSubscriptionNumList parses the same type with true.
		if (userID != null && !userID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("action", "subscription");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				num = new SubscriptionNum(reString, false);
			}
		}
		return num;
	}

	/**
	 * 搜索订阅号号列表
	 *
	 * @param userID
	 * @param name
	 * @return
	 * @throws JalrezaException
	 */
	public SubscriptionNum searchSubscriptionNumList(String userID, String name) throws JalrezaException {
		SubscriptionNum num = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Only userID is checked; name is sent as given, even when null. The search goes to the
		// "friend" module, not the "other" module that serves the user's own list.
		if (userID != null && !userID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("action", "search");
			bundle.add("name", name);
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				num = new SubscriptionNum(reString, true);
			}
		}
		return num;
	}

	/**
	 * 检测用户是否可以创建订阅号
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public int checkCreateSubscriptionNumState(String userID) throws JalrezaException {
		// Reads data.iscreate from the reply, so {"data":{"iscreate":1}} gives 1. Every failure
		// returns 0: an empty userID, a blank or non-object reply, a missing "data" object or a
		// non-integer value, so 0 cannot be told apart from a server answer of 0.
		int state = 0;
		JalrezaParameters bundle = new JalrezaParameters();
		if (userID != null && !userID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("action", "isCreateSub");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject json = new JSONObject(reString).getJSONObject("data");
					state = json.getInt("iscreate");
				} catch (Exception e) {
					state = 0;
				}
			}
		}
		return state;
	}

	/**
	 * 创建订阅号
	 *
	 * @param userID
	 * @param titleName
	 * @param headerPic
	 * @param info
	 * @param welcomePic
	 * @param welcomeWord
	 * @param corporation
	 * @param authdespt
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus addSubscriptionNum(String userID, String titleName, String headerPic, String info,
			String welcomePic, String welcomeWord, String corporation, String authdespt, List<MorePicture> picList)
					throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Only userID, corporation and authdespt are required; titleName, headerPic and info are
		// added unchecked.
		if (userID != null && !userID.equals("") && corporation != null && !corporation.equals("") && authdespt != null
				&& !authdespt.equals("")) {
			List<MorePicture> listpic = new ArrayList<MorePicture>();
			bundle.add("userID", userID);
			bundle.add("action", "addSubscriptionNum");
			bundle.add("name", titleName);
			bundle.add("f_upload", headerPic);
			bundle.add("info", info);
			bundle.add("corporation", corporation);
			bundle.add("authdespt", authdespt);
			if (welcomeWord != null && !welcomeWord.equals("")) {
				bundle.add("welcomeWord", welcomeWord);
			}
			// The picture list is built in a fixed order: welcomePic first when given, then
			// headerPic as "f_upload", then the caller's pictures. With a welcome picture and two
			// extra pictures, four parts are sent. welcomePic and headerPic are also sent as text
			// fields of the same names.
			if (welcomePic != null && !welcomePic.equals("")) {
				bundle.add("welcomePic", welcomePic);
				listpic.add(new MorePicture("welcomePic", welcomePic));
			}
			listpic.add(new MorePicture("f_upload", headerPic));
			if(picList!=null && picList.size()>0){
				listpic.addAll(picList);
			}
			bundle.addPicture("pic", listpic);
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 添加公众号推送消息
	 *
	 * @param userID
	 * @param title
	 * @param content
	 * @param pic
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus addPushMessage(String userID, String title, String content, String pic) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Only userID is checked; title is added even when null. The "pic" group is attached only
		// when a picture path is given, so a text-only message has no picture part at all.
		if (userID != null && !userID.equals("")) {
			List<MorePicture> listpic = new ArrayList<MorePicture>();
			bundle.add("userID", userID);
			bundle.add("action", "subscriptionMsg");
			bundle.add("title", title);
			if (content != null && !content.equals("")) {
				bundle.add("content", content);
			}
			if (pic != null && !pic.equals("")) {
				listpic.add(new MorePicture("f_upload", pic));
				bundle.addPicture("pic", listpic);
			}
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 修改推送消息开关
	 *
	 * @param userID
	 * @param subUserID
	 * @param isRecv
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus modifyMessageRecv(String userID, String subUserID, String isRecv) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		// Only userID is checked. isRecv is sent under the key "isGetsubmsg", spelled with a
		// lower-case "s", which differs from the action name "isGetSubmsg".
		if (userID != null && !userID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("action", "isGetSubmsg");
			bundle.add("subUserID", subUserID);
			bundle.add("isGetsubmsg", isRecv);
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 获取粉丝列表
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public FansInfo getFansList(String userID) throws JalrezaException {
		// Returns the subscription's fans parsed as FansInfo with the flag false; an empty userID
		// returns null without a request.
		FansInfo info = null;
		JalrezaParameters bundle = new JalrezaParameters();
		if (userID != null && !userID.equals("")) {
			bundle.add("userID", userID);
			bundle.add("action", "subscriptionFans");
			String url = SERVER_PREFIX + "other/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				info = new FansInfo(reString, false);
			}
		}
		return info;
	}

	/**
	 * 拉用户黑名单
	 *
	 * @param uid
	 * @param blackUid
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus addToBlackList(String uid, String blackUid) throws JalrezaException {
		// The blocking user goes under "userID" and the blocked one under "blackID", posted to the
		// "system" module; see cancleBlackList for the reverse call, which uses other names.
		ReturnStatus status = null;
		JalrezaParameters bundle = new JalrezaParameters();
		if (uid != null && !uid.equals("") && blackUid != null && !blackUid.equals("")) {
			bundle.add("userID", uid);
			bundle.add("blackID", blackUid);
			bundle.add("action", "addBlack");
			String url = SERVER_PREFIX + "system/Index/action";
			String reString = request(url, bundle, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				try {
					JSONObject jsonObj = new JSONObject(reString);
					status = new ReturnStatus(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return status;
	}

	/**
	 * 获取黑名单
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public SearchUserList getBlackList(String userID) throws JalrezaException {
		// The blacklist reply is parsed with SearchUserList, the same type and false flag as the
		// nearby and search results.
		SearchUserList list = null;
		JalrezaParameters bundler = new JalrezaParameters();
		bundler.add("action", "blacklist");
		if (userID != null && !userID.equals("")) {
			bundler.add("userID", userID);
			String url = SERVER_PREFIX + "system/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				list = new SearchUserList(reString, false);
			}
		}
		return list;
	}

	/**
	 * 隐私设置接口
	 *
	 * @param userID
	 * @param viewTenPhotos
	 * @param canSearchMyPhone
	 * @param commentType
	 * @param needAgreeForAddFriend
	 * @param recommendAddrFriend
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus privateSetting(String userID, int viewTenPhotos, int canSearchMyPhone, int commentType,
			int needAgreeForAddFriend, int recommendAddrFriend) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		bundler.add("action", "privateSetting");
		// The action is added before the check, but nothing is posted unless userID is non-empty.
		if (userID != null && !userID.equals("")) {
			bundler.add("userID", userID);
			// The five settings are sent as decimal text unchanged; no range is checked.
			bundler.add("viewTenPhotos", String.valueOf(viewTenPhotos));
			bundler.add("canSearchMyPhone", String.valueOf(canSearchMyPhone));
			bundler.add("commentType", String.valueOf(commentType));
			bundler.add("needAgreeForAddFriend", String.valueOf(needAgreeForAddFriend));
			bundler.add("recommendAddrFriend", String.valueOf(recommendAddrFriend));
			String url = SERVER_PREFIX + "system/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 获取隐私权限接口
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public PrivateSetting getPrivateAuth(String userID) throws JalrezaException {
		// Fetches the settings written by privateSetting from the same "system" module and parses
		// them as PrivateSetting.
		PrivateSetting setting = null;
		if (userID != null && !userID.equals("")) {
			JalrezaParameters bundler = new JalrezaParameters();
			bundler.add("action", "getpset");
			bundler.add("userID", userID);
			String url = SERVER_PREFIX + "system/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				setting = new PrivateSetting(reString);
			}
		}
		return setting;
	}

	/**
	 * 检查版本更新接口
	 *
	 * @param userID
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus checkVersion(String userID) throws JalrezaException {
		// Sends the user id with action "update"; the reply is parsed as a ReturnStatus, not as a
		// dedicated version type.
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		if (userID != null && !userID.equals("")) {
			bundler.add("action", "update");
			bundler.add("userID", userID);
			String url = SERVER_PREFIX + "system/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 反馈接口
	 *
	 * @param userID
	 * @param content
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus feedBack(String userID, String content) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		// Both userID and content must be non-empty; content is sent as given with no length limit
		// in this method.
		if (userID != null && !userID.equals("") && content != null && !content.equals("")) {
			bundler.add("action", "feedback");
			bundler.add("userID", userID);
			bundler.add("content", content);
			String url = SERVER_PREFIX + "system/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 举报接口
	 *
	 * @param userID
	 * @param content
	 * @param jubaoID
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus juBao(String userID, String content, String jubaoID) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		// All three values are required; jubaoID is sent as text together with the reporting user
		// and the content.
		if (userID != null && !userID.equals("") && content != null && !content.equals("") && jubaoID != null
				&& !jubaoID.equals("")) {
			bundler.add("action", "jubao");
			bundler.add("userID", userID);
			bundler.add("content", content);
			bundler.add("jubaoID", jubaoID);
			String url = SERVER_PREFIX + "system/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 修改密码
	 *
	 * @param userID
	 * @param oldpassword
	 * @param newpassword
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus modifyPwd(String userID, String oldpassword, String newpassword) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		// Uses action "change" on the "user" module; favorability uses the same action value on
		// the "friend" module, so the module path is what keeps them apart.
		if (userID != null && !userID.equals("") && oldpassword != null && !oldpassword.equals("") && newpassword != null
				&& !newpassword.equals("")) {
			bundler.add("action", "change");
			bundler.add("userID", userID);
			bundler.add("oldpassword", oldpassword);
			bundler.add("newpassword", newpassword);
			String url = SERVER_PREFIX + "user/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}

	/**
	 * 通用文件上传接口
	 *
	 * @param f_upload
	 * @return
	 * @throws JalrezaException
	 */
	public String uploadFile(String f_upload, int type) throws JalrezaException {
		// Returns "" rather than null on any failure: a blank or non-object reply, a missing
		// "data" or "photoUrl", or a JSON error. The path is not checked, and the current uid from
		// JalrezaCommon is sent along with type.
		String path = "";
		JalrezaParameters bundle = new JalrezaParameters();
		bundle.add("action", "upload");
		List<MorePicture> listpic = new ArrayList<MorePicture>();
		listpic.add(new MorePicture("f_upload", f_upload));
		bundle.addPicture("pic", listpic);
		bundle.add("type", String.valueOf(type));
		bundle.add("uid", String.valueOf(JalrezaCommon.getUid(BMapApiApp.getInstance())));
		String url = SERVER_PREFIX + "file/Index/action";
		String reString = request(url, bundle, "POST");
		if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
			try {
				// Only data.photoUrl is read; for example {"data":{"photoUrl":"p.jpg"}} returns
				// "p.jpg", and a reply with "data" but no "photoUrl" returns "".
				JSONObject json = new JSONObject(reString);
				if (!json.isNull("data")) {
					JSONObject data = json.getJSONObject("data");
					if (!data.isNull("photoUrl")) {
						path = data.getString("photoUrl");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * 点赞接口
	 *
	 * @param userID
	 * @param toUserID
	 * @return
	 * @throws JalrezaException
	 */
	public ReturnStatus favorability(String userID, String toUserID) throws JalrezaException {
		ReturnStatus status = null;
		JalrezaParameters bundler = new JalrezaParameters();
		// Sends the two user ids with action "change" to the "friend" module; either id being null
		// or empty returns null without a request.
		if (userID != null && !userID.equals("") && toUserID != null && !toUserID.equals("")) {
			bundler.add("action", "change");
			bundler.add("userID", userID);
			bundler.add("toUserID", toUserID);
			String url = SERVER_PREFIX + "friend/Index/action";
			String reString = request(url, bundler, "POST");
			if (reString != null && !reString.equals("") && !reString.equals("null") && reString.startsWith("{")) {
				status = new ReturnStatus(reString);
			}
		}
		return status;
	}
}
