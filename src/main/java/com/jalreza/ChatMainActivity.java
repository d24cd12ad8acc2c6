/*
 * Runs a one-to-one chat screen for the contact passed in the launching intent's "data" extra. It
 * loads stored history from the local message table, shows it in a list whose rows pick a left or
 * right layout by sender and fill widgets by message type, and sends text, photo, voice, location,
 * card and big-emoji messages. Each outgoing message is appended to the shared messageInfos list,
 * then handed on by an ACTION_SEND_MESSAGE broadcast. Photos and voice are uploaded on a worker
 * thread first and come back through mHandler, while delivery states and incoming messages arrive
 * through chatReceiver and are matched to list entries by send time. initComponent must finish
 * before any send path runs, because fCustomerVo, adapter and messageInfos are set there.
 */
package com.jalreza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.MessageTable;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Card;
import com.jalreza.Entity.Content;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MapInfo;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.PopItem;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.action.AudioPlayListener;
import com.jalreza.action.AudioRecorderAction;
import com.jalreza.adapter.EmojiAdapter;
import com.jalreza.adapter.EmojiUtil;
import com.jalreza.control.ReaderImpl;
import com.jalreza.emoji.ChatEmoji;
import com.jalreza.emoji.FaceConversionUtil;
import com.jalreza.emoji.FaceRelativeLayout;
import com.jalreza.global.AjaxCallBack;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.global.VoiceTask;
import com.jalreza.net.JalrezaException;
import com.jalreza.net.Utility;
import com.jalreza.service.SnsService;
import com.jalreza.widget.PopWindows;
import com.jalreza.widget.ResizeLayout;
import com.jalreza.widget.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * The activity is its own click, list long-click and list touch listener, so onClick dispatches on
 * the view id and the same long-press delete prompt serves both the list rows and their inner
 * views.
 */
public class ChatMainActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener, View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Handled by mReceiver, which is registered in onCreate before the layout is inflated; carries
	 * an "is_friend" extra that replaces mIsFriend.
	 */
	public static final String ACTION_CHANGE_RIGHT_MENU = "com.jalreza.change.right.menu";
	/**
	 * Handled by mReceiver; only redraws the rows, because bindView reads the text size again on
	 * every bind.
	 */
	public static final String ACTION_CHANGE_SIZE = "com.jalreza.change.fount.size";
	/**
	 * Handler code posted when an upload fails or returns no path; the message arrives with
	 * sendState 0, and arg1 carries the isResend flag.
	 */
	public static final int ADD_VOICE_TO_LIST = 0x115E;
	/**
	 * Value for arg1 of MSG_RESIZE; only a resize reported as SMALLER makes mHandler scroll to the
	 * newest message.
	 */
	private static final int BIGGER = 1;
	private static final int CARD_CODE = 0x0101;
	/**
	 * Sent in onCreate before initComponent registers chatReceiver; a chat screen that is already
	 * open and registered finishes when it gets this broadcast.
	 */
	public static final String DESTORY_ACTION = "com_jalreza_destory_action";
	/**
	 * Matches "emoji_" followed by zero to three digits, such as emoji_85; EmojiUtil uses it to
	 * find emoji tokens in text bodies, and getEmojiList builds names of this form.
	 */
	public static final String EMOJIREX = "emoji_[\\d]{0,3}";
	private static final int MSG_RESIZE = 1234;
	/**
	 * Request code for RotateImageActivity; its result's "path" extra is what sendPhoto uploads.
	 */
	public static final int REQUEST_GET_BITMAP = 0x007C;

	/**
	 * Camera capture request; the photo is written to TEMP_FILE_NAME under the app folder on
	 * external storage.
	 */
	private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;
	/**
	 * Gallery pick request made with ACTION_GET_CONTENT for image types.
	 */
	private static final int REQUEST_GET_URI = 0x0065;
	/**
	 * Request code for LocationActivity in pick mode; its result carries a serialized MapInfo
	 * under "mapInfo".
	 */
	private static final int RESQUEST_CODE = 100;
	public static final int SEND_VOICE_TO_LIST = 0x115D;

	private static final int SMALLER = 2;
	private static final String TAG = "chat_main"; // 定义日志标签
	private BaseAdapter adapter;
	private AudioRecorderAction audioRecorder;
	/**
	 * The contact of this conversation, read from the "data" extra; when it is missing,
	 * initComponent finishes the screen and skips the rest of setup.
	 */
	private Login fCustomerVo;
	private Button mAddBtn;
	private LinearLayout mBqLayout;
	private Button mCameraBtn;
	private Button mCardBtn;
	private View mChatExpraLayout;
	private EditText mContentEdit;
	private EmojiAdapter mEmojiAdapter;
	private LinearLayout mEmojiLayout;
	private Button mEmotionBtn;
	private GridView mEmotionGridView;
	private FaceRelativeLayout mFaceRelativeLayout;
	private Button mFileBtn;
	private Button mGalleryBtn;
	/**
	 * Friend relation code. Values 1 and 3 make the menu offer cancelling the friendship, while 0
	 * and 2 offer adding; both a successful request and broadcasts update it.
	 */
	private int mIsFriend;
	private ListView mListView;
	private Button mLocationBtn;
	private Button mMsgSendBtn;
	private Button mNormalBtn;
	private Button mOtherEmojiBtn;
	private LinearLayout mOtherEmojiLayout;
	private PopWindows mPopWindows;
	/**
	 * Index passed in by the opener and sent back in the clear-session broadcast.
	 */
	private int mPosition;
	private ReaderImpl mReaderImpl;
	private ResizeLayout mRootLayout;
	private ToggleButton mToggleBtn;
	private Button mVoiceSendBtn;
	private AlertDialog messageDialog;
	/**
	 * Conversation shown by MyAdapter, oldest first. Senders, receivers, the scroll loader and the
	 * delete dialogs all change it in place and then notify the adapter.
	 */
	private List<MessageInfo> messageInfos;
	private AudioPlayListener playListener;
	private Login userInfoVo;
	private ProgressDialog waitDialog;
	/**
	 * Set only by the connect-change broadcast and by isOpconnect; "xsauth" is the single code
	 * that sets it to true.
	 */
	private boolean opconnectState = false; // 保存连接状态
	/**
	 * Remote voice URLs whose download is in flight; downVoice skips a URL already listed, so
	 * rebinding the same row doesn't start a second download.
	 */
	private List<String> downVoiceList = new ArrayList<String>(); // 正在下载的列表
	private ImageLoader mImageLoader = new ImageLoader();
	/**
	 * Replaced with a timestamped name before each camera shot; doChoose rebuilds the file path
	 * from it when the camera returns no data.
	 */
	private String TEMP_FILE_NAME = "header.jpg";
	/**
	 * Popup menu entries; entry 0 is the friend toggle, and onClick rewrites its label from
	 * mIsFriend before each show.
	 */
	private List<PopItem> mPopMenuString = new ArrayList<PopItem>();
	private boolean mIsOrder = false;
	/**
	 * Makes the first resize count as SMALLER, so the list scrolls to the newest message once
	 * after the layout first appears.
	 */
	private boolean mIsFirst = true;
	/**
	 * Listens for font-size and friend-state changes sent by other screens.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_CHANGE_SIZE)) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (action.equals(ACTION_CHANGE_RIGHT_MENU)) {
				// Defaults to 0 when the extra is absent, which the menu treats as "not a friend".
				mIsFriend = intent.getIntExtra("is_friend", 0);
				Log.e("ChatMainActivity-mReceiver", "mIsFriend: " + mIsFriend);
			}

		}
	};

	/**
	 * Main-thread hub: worker threads and receivers post results here, and any code it doesn't
	 * handle falls through to mBaseHandler.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// Growing layouts are ignored; on a shrink, such as the keyboard opening, the last
				// row is selected so the newest message stays visible.
				if (msg.arg1 != BIGGER) {
					if (messageInfos != null && messageInfos.size() != 0)
						mListView.setSelection(messageInfos.size() - 1);
				}
				break;

			case MainActivity.MSG_LOAD_ERROR:
				String message = (String) msg.obj;
				if (message != null && !message.equals("")) {
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
				break;

			// Upload succeeded and the message content is now the remote path, so it is handed to
			// sendBroad2Update with the resend flag taken from arg1.
			case SEND_VOICE_TO_LIST:
				MessageInfo messageInfo = (MessageInfo) msg.obj;
				int resend = msg.arg1;
				sendBroad2Update(messageInfo, resend);
				break;

			// Upload failed and sendState is already 0. On a first attempt (arg1 0) the session
			// list is told about the failed message too; in both cases the visible row is updated
			// by send time.
			case ADD_VOICE_TO_LIST:
				MessageInfo message2 = (MessageInfo) msg.obj;
				int isResend = msg.arg1;
				if (isResend == 0) {
					Intent intent = new Intent("action_refresh_session");
					intent.putExtra("message", message2);
					mContext.sendBroadcast(intent);
				}
				modifyMessageState(message2);
				break;

			// Result of applyFriends or cancleFriends, posted from their worker threads.
			case 22: // 添加/取消好友的结果
				ReturnStatus status = (ReturnStatus) msg.obj;
				// A null status means the request returned nothing, so a generic message is shown;
				// otherwise the server's message is shown.
				if (status == null || status.code != 0) {
					Toast.makeText(mContext, status == null ? "提交数据失败..." : status.message, Toast.LENGTH_LONG).show();
				} else { // 取消后为0，申请后等对方同意为2
					// Worked example: cancelling while mIsFriend is 1 leaves 0, and applying while
					// it is 0 leaves 2 (waiting for the other side), so the next menu label
					// follows the new state.
					mIsFriend = (mIsFriend == 1 || mIsFriend == 3) ? 0 : 2;
				}
				break;

			default:
				// Other codes, such as the progress-dialog and network-error codes used by the
				// friend requests, are left to the base activity's handler.
				mBaseHandler.handleMessage(msg);
			}
		}
	};

	/**
	 * Inserts the tapped small emoji into the input as the text "[name]" with an ImageSpan over
	 * it, so the field shows the picture while the sent text keeps the token.
	 */
	private AdapterView.OnItemClickListener emojiOncListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (view instanceof ImageView) {
				Drawable drawable = ((ImageView) view).getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) drawable).getBitmap();
					String name = mEmojiAdapter.getItem(position);
					Drawable mDrawable = new BitmapDrawable(getResources(), b);
					int size = getResources().getDimensionPixelSize(
							R.dimen.pl_emoji);
					// Guards against a negative dimension so the span's bounds are never negative.
					size = size <= 0 ? 0 : size;
					mDrawable.setBounds(0, 0, size, size);
					ImageSpan imageSpan = new ImageSpan(mDrawable);
					// The brackets become part of the message body; receivers find the inner
					// emoji_ token again with EMOJIREX when they render it.
					SpannableString spannableString = new SpannableString("["
							+ name + "]");
					spannableString.setSpan(imageSpan, 0,
							spannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Editable mEditable = mContentEdit.getEditableText();// 以前的内容
					int start = mContentEdit.getSelectionStart();// 获取光标所在位置
					mEditable.insert(start, spannableString);// 光标所在位置插入文字
				}
			}
		}
	};

	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focusing or tapping the input closes the emoji and extras panels so the keyboard
			// doesn't open on top of them.
			if (hasFocus) {
				hideEmojiGridView();
			}
		}

	};

	private View.OnClickListener sendTextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideEmojiGridView();
		}

	};

	/**
	 * Main receiver for connection changes, delivery states, incoming messages, picked cards and
	 * the close-other-chats signal; registered in initComponent and unregistered in onDestroy.
	 */
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sns.service.ACTION_CONNECT_CHANGE".equals(action)) {

				Log.d(TAG, "receiver:" + action);
				// Assumes the connect-change broadcast always has extras; a broadcast without them
				// would throw here.
				String type = intent.getExtras().getString("extra_change");
				Log.d(TAG, "receiver:Exper" + type);
				// "xsauth" marks the connection as up; the other listed codes mark it down, and an
				// unknown code leaves the flag unchanged.
				if ("xsauth".equals(type)) {
					opconnectState = true;
				} else if ("xserauth".equals(type)) {
					opconnectState = false;
					showToast("用户登录信息认证失败!");
				} else if ("xsreauth".equals(type)) {
					opconnectState = false;
				} else if ("xsstart".equals(type)) {
					opconnectState = false;
				} else if ("xsstop".equals(type)) {
					opconnectState = false;
				}
			} else if ("com.jalreza.sns.push.ACTION_SEND_STATE".equals(action)) {
				// The push side reports a sending result; the update runs on mHandler and finds
				// the row by send time in modifyMessageState.
				final MessageInfo messageInfo = (MessageInfo) intent
						.getSerializableExtra("jalreza.extras_messae");
				if (messageInfo != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							modifyMessageState(messageInfo);
						}
					});

				}
			} else if ("com.sns.notify.ACTION_NOTIFY_CHAT_MESSAGE".equals(action)) {

				// Only messages whose sender is the open contact are appended; messages from other
				// contacts are ignored here, and any exception, such as a null sender id, is
				// dropped.
				final MessageInfo msg = (MessageInfo) intent
						.getSerializableExtra("extras_message");
				if (msg != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							try {
								if (msg.getFromId().equals(
										String.valueOf(fCustomerVo.userID))) {
									addMessageInfo(msg);
								}
							} catch (Exception e) {
							}
						}
					});
				}
			} else if ("intent.action.ACTION_CARD".equals(action)) {
				if (intent != null) {
					Bundle mBundle = intent.getExtras();
					if (mBundle != null) {
						Card card = (Card) intent
								.getSerializableExtra("card");
						if (card != null && !card.equals("")) {
							sendCard(card);
						} else {
							Toast.makeText(mContext, "获取用户信息失败!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (action.equals(DESTORY_ACTION)) {
				// Closes this screen when another chat screen opens and sends DESTORY_ACTION.
				finish();
			}
		}

	};

	/**
	 * Binds messageInfos to rows: the right-hand layout for the user's own messages, the left-hand
	 * layout for the contact's.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageInfos.size();
		}

		@Override
		public MessageInfo getItem(int position) {
			return messageInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids can't tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Example: when the sender id equals JalrezaCommon.getUid, type is 0 and the
			// right-hand layout is used; any other sender gives type 1 and the left-hand layout.
			final MessageInfo messageInfo = getItem(position);
			final int type;
			if (messageInfo.getFromId().equals(String.valueOf(JalrezaCommon.getUid(mContext)))) {
				type = 0;
			} else {
				type = 1;
			}

			ViewHolder viewHolder;

			if (convertView == null) {

				if (1 == type) {
					convertView = LayoutInflater.from(getBaseContext())
							.inflate(R.layout.chat_talk_left, null);
				} else {
					convertView = LayoutInflater.from(getBaseContext())
							.inflate(R.layout.chat_talk_right, null);
				}
				viewHolder = ViewHolder.getInstance(convertView);
				viewHolder.flag = type;

			} else {
				// The adapter declares one view type, so the list may hand back a recycled row of
				// the other side; holder.flag shows which layout the view has, and a mismatch
				// inflates a fresh one.
				viewHolder = (ViewHolder) convertView.getTag();

				if (type != viewHolder.flag) {

					if (1 == type) {
						convertView = LayoutInflater.from(getBaseContext())
								.inflate(R.layout.chat_talk_left, null);
					} else {
						convertView = LayoutInflater.from(getBaseContext())
								.inflate(R.layout.chat_talk_right, null);
					}

					viewHolder = ViewHolder.getInstance(convertView);
					viewHolder.flag = type;
				}
			}

			// The holder is stored on the view so the next recycle can read it. The inner views
			// take long presses themselves, so each gets the same delete prompt that
			// onItemLongClick gives the row.
			convertView.setTag(viewHolder);
			// 设置长按监听
			setOnLongClick(viewHolder.imgMsgPhoto, position);
			setOnLongClick(viewHolder.imgMsgVoice, position);
			setOnLongClick(viewHolder.txtMsgMap, position);
			setOnLongClick(viewHolder.cardLayout, position);
			bindView(viewHolder, messageInfo);
			return convertView;
		}

		/**
		 * Sets every widget the type uses and hides the others, because a recycled row may still
		 * show the parts of a different message type.
		 */
		private void bindView(ViewHolder viewHolder, final MessageInfo messageInfo) {
			final Login customerVo;
			// Own messages use the logged-in profile for the avatar and show the send-state icon
			// only for sendState 0; tapping the icon offers a resend.
			if (viewHolder.flag == 0) {
				customerVo = JalrezaCommon.getLoginResult(mContext);
				if (messageInfo.getSendState() == 0) {
					viewHolder.imgSendState.setVisibility(View.VISIBLE);
				} else {
					viewHolder.imgSendState.setVisibility(View.GONE);
				}
				viewHolder.imgSendState
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showResendDialog(messageInfo);
							}
						});
			} else {
				customerVo = fCustomerVo;
			}

			// Copied into finals so the avatar click doesn't depend on the holder's tag, which
			// changes when the row is recycled.
			final boolean isReaderNumber = customerVo.isReaderNumber;
			final String userID = customerVo.userID;

			viewHolder.imgHead.setTag(customerVo);
			viewHolder.imgHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reader-number accounts get no profile screen; extra "type" 1 is added only
					// when the avatar isn't the current user's.
					if (!isReaderNumber) {
						Intent intent = new Intent(mContext,
								ProfileDetailActivity.class);
						if (!JalrezaCommon.getUserId(mContext).equals(userID)) {
							intent.putExtra("type", 1);
						}
						intent.putExtra("isFriends", true);
						intent.putExtra("userID", userID);
						startActivityForResult(intent, 1);
					}
				}
			});
			mImageLoader.getBitmap(mContext, viewHolder.imgHead, null,
					customerVo.userDetail.head, 0, false, true);

			viewHolder.txtTime.setText(FeatureFunction.getTime(messageInfo
					.getSendTime()));

			switch (messageInfo.type) {
			case 1:
				viewHolder.cardLayout.setVisibility(View.GONE);
				viewHolder.chatMsgLayout.setVisibility(View.VISIBLE);
				viewHolder.mEmojiImg.setVisibility(View.GONE);
				viewHolder.txtMsgMap.setVisibility(View.GONE);
				final String content = messageInfo.getContent();
				viewHolder.txtVoiceNum.setVisibility(View.GONE);
				if (!content.startsWith("http://")
						|| 1 != messageInfo.getSendState()) {
					Bitmap bmp = BitmapFactory.decodeFile(content);
					viewHolder.imgMsgPhoto.setImageBitmap(bmp);
					viewHolder.imgMsgPhoto.setVisibility(View.VISIBLE);
					viewHolder.imgMsgPhoto.setTag(content);
					// The progress bar is looked up by id in either layout and may be absent, so
					// every use of it is guarded.
					if (null != viewHolder.wiatProgressBar) {
						viewHolder.imgMsgVoice.setVisibility(View.GONE);
						viewHolder.txtMsg.setVisibility(View.GONE);
						if (2 == messageInfo.getSendState()) {
							viewHolder.wiatProgressBar
									.setVisibility(View.VISIBLE);
						} else {
							viewHolder.wiatProgressBar.setVisibility(View.GONE);
						}
					}

				} else {
					if (null != viewHolder.wiatProgressBar) {
						viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
					}

					viewHolder.imgMsgVoice.setVisibility(View.GONE);
					viewHolder.txtMsg.setVisibility(View.GONE);
					mImageLoader.getBitmap(mContext, viewHolder.imgMsgPhoto,
							viewHolder.wiatProgressBar, content, 0, false,
							false);
					viewHolder.imgMsgPhoto.setVisibility(View.VISIBLE);
					viewHolder.imgMsgPhoto.setTag(content);
					viewHolder.imgMsgPhoto
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,
											ShowImageActivity.class);
									intent.putExtra("imageurl", content);
									mContext.startActivity(intent);
								}
							});
				}
				break;
			case 2:
				viewHolder.cardLayout.setVisibility(View.GONE);
				viewHolder.chatMsgLayout.setVisibility(View.VISIBLE);
				viewHolder.mEmojiImg.setVisibility(View.GONE);
				viewHolder.txtMsgMap.setVisibility(View.GONE);
				// Voice rows: state 2 (uploading) shows only the spinner; other states show the
				// voice icon wired to playListener and the duration.
				if (2 == messageInfo.getSendState()) {
					if (null != viewHolder.wiatProgressBar) {
						viewHolder.imgMsgVoice.setVisibility(View.GONE);
						viewHolder.imgMsgPhoto.setVisibility(View.GONE);
						viewHolder.txtMsg.setVisibility(View.GONE);
						viewHolder.wiatProgressBar.setVisibility(View.VISIBLE);
					}
				} else {
					if (null != viewHolder.wiatProgressBar) {
						viewHolder.wiatProgressBar.setVisibility(View.GONE);
					}

					// sendState 4 starts a download of the remote audio; downVoiceList stops
					// repeated binds from starting more than one download.
					if (4 == messageInfo.getSendState()) {
						downVoice(messageInfo);
					}

					viewHolder.imgMsgPhoto.setVisibility(View.GONE);
					viewHolder.imgMsgVoice.setVisibility(View.VISIBLE);
					viewHolder.txtMsg.setVisibility(View.GONE);
					viewHolder.imgMsgVoice.setTag(messageInfo);
					viewHolder.imgMsgVoice.setOnClickListener(playListener);
					viewHolder.txtVoiceNum.setVisibility(View.VISIBLE);
					// Duration in seconds with a '' suffix, for example a voice time of 7 shows
					// 7''.
					viewHolder.txtVoiceNum.setText(messageInfo.getVoiceTime()
							+ "''");
					// Resets the play animation to its first frame, since a recycled view may
					// still be animating; a drawable that isn't an AnimationDrawable just raises
					// an exception that is ignored.
					try {
						AnimationDrawable drawable = (AnimationDrawable) viewHolder.imgMsgVoice
								.getDrawable();
						drawable.stop();
						drawable.selectDrawable(0);
					} catch (Exception e) {

					}
				}
				break;
			case 3:
				viewHolder.chatMsgLayout.setVisibility(View.VISIBLE);
				viewHolder.mEmojiImg.setVisibility(View.GONE);
				viewHolder.cardLayout.setVisibility(View.GONE);
				viewHolder.txtMsgMap.setVisibility(View.GONE);
				viewHolder.txtVoiceNum.setVisibility(View.GONE);
				viewHolder.mOrderLayout.setVisibility(View.GONE);
				if (null != viewHolder.wiatProgressBar) {
					viewHolder.wiatProgressBar.setVisibility(View.GONE);
				}

				viewHolder.imgMsgVoice.setVisibility(View.GONE);
				viewHolder.imgMsgPhoto.setVisibility(View.GONE);
				viewHolder.txtMsg.setVisibility(View.VISIBLE);
				Log.e("text",
						"text"
								+ EmojiUtil.getExpressionString(
										getBaseContext(),
										messageInfo.getContent(),
										EMOJIREX));

				// Unit 0 is pixels, so the size from JalrezaCommon.getNormalSize is converted from
				// dip first; this is why the font-size broadcast only needs a redraw.
				viewHolder.txtMsg.setTextSize(0, FeatureFunction.dip2px(
						mContext,
						JalrezaCommon.getNormalSize(mContext)));
				// EmojiUtil.getExpressionString turns emoji_ tokens matched by EMOJIREX into
				// images inside the text.
				viewHolder.txtMsg.setText(EmojiUtil.getExpressionString(
						getBaseContext(), messageInfo.getContent(), EMOJIREX));
				break;

			case 4:
				viewHolder.chatMsgLayout.setVisibility(View.VISIBLE);
				viewHolder.mEmojiImg.setVisibility(View.GONE);
				viewHolder.cardLayout.setVisibility(View.GONE);
				viewHolder.txtVoiceNum.setVisibility(View.GONE);
				if (null != viewHolder.wiatProgressBar) {
					viewHolder.wiatProgressBar.setVisibility(View.GONE);
				}
				viewHolder.imgMsgVoice.setVisibility(View.GONE);
				viewHolder.imgMsgPhoto.setVisibility(View.GONE);
				viewHolder.txtMsg.setVisibility(View.GONE);
				viewHolder.txtMsgMap.setVisibility(View.VISIBLE);
				viewHolder.mOrderLayout.setVisibility(View.GONE);
				// Location rows: the content is parsed back into a MapInfo and its address is
				// shown; tapping opens LocationActivity in show mode with the parsed coordinates.
				try {
					final MapInfo mapInfo = MapInfo.getInfo(messageInfo
							.getContent());

					if (mapInfo != null) {
						viewHolder.txtMsgMap.setText(mapInfo.getAddr());
						// When latitude or longitude isn't a number, the address still shows but
						// no new click handler is set.
						try {
							final double lat = Double.parseDouble(mapInfo
									.getLat());
							final double lon = Double
									.parseDouble(mapInfo.getLon());
							viewHolder.txtMsgMap
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													ChatMainActivity.this,
													LocationActivity.class);
											intent.putExtra("show", true);
											intent.putExtra("lat", lat);
											intent.putExtra("lng", lon);
											ChatMainActivity.this.mContext
													.startActivity(intent);
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				viewHolder.txtMsgMap.setTag(messageInfo);
				break;
			case 5:
				viewHolder.chatMsgLayout.setVisibility(View.VISIBLE);
				viewHolder.mEmojiImg.setVisibility(View.GONE);
				viewHolder.cardLayout.setVisibility(View.VISIBLE);
				viewHolder.txtVoiceNum.setVisibility(View.GONE);
				if (null != viewHolder.wiatProgressBar) {
					viewHolder.wiatProgressBar.setVisibility(View.GONE);
				}

				viewHolder.imgMsgVoice.setVisibility(View.GONE);
				viewHolder.imgMsgPhoto.setVisibility(View.GONE);
				viewHolder.txtMsg.setVisibility(View.GONE);
				viewHolder.txtMsgMap.setVisibility(View.GONE);
				viewHolder.mOrderLayout.setVisibility(View.GONE);
				// Card rows: Card.getInfo parses the content written by sendCard; the avatar loads
				// only when a head URL exists, and tapping opens that user's profile with type 1.
				final Card mcCard = Card.getInfo(messageInfo.getContent());
				if (mcCard != null) {
					final String userId = mcCard.userID;
					if (mcCard.head != null && !mcCard.head.equals("")) {
						mImageLoader.getBitmap(mContext, viewHolder.cardHeader,
								null, mcCard.head, 0, false, false);
					}
					viewHolder.cardLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (userId != null && !userId.equals("")) {
										SQLiteDatabase db = DBHelper
												.getInstance(mContext)
												.getReadableDatabase();
										UserTable userTable = new UserTable(db);
										userTable.query(userId);
										Intent intent = new Intent(mContext,
												ProfileDetailActivity.class);
										intent.putExtra("type", 1);
										intent.putExtra("userID", userId);
										startActivity(intent);
									}
								}
							});
					viewHolder.cardName.setText(mcCard.name);
					viewHolder.cardEM.setText(mcCard.sign);
				}
				break;

			// Order rows hide the avatar and the chat bubble and show the order title and picture;
			// without a picture the head_img drawable is used as the background.
			case 11:
				viewHolder.chatMsgLayout.setVisibility(View.GONE);
				viewHolder.mEmojiImg.setVisibility(View.GONE);
				viewHolder.imgHead.setVisibility(View.GONE);
				viewHolder.cardLayout.setVisibility(View.GONE);
				viewHolder.txtVoiceNum.setVisibility(View.GONE);
				if (null != viewHolder.wiatProgressBar) {
					viewHolder.wiatProgressBar.setVisibility(View.GONE);
				}

				viewHolder.imgMsgVoice.setVisibility(View.GONE);
				viewHolder.imgMsgPhoto.setVisibility(View.GONE);
				viewHolder.txtMsg.setVisibility(View.GONE);
				viewHolder.txtMsgMap.setVisibility(View.GONE);
				viewHolder.mOrderLayout.setVisibility(View.VISIBLE);
				Content orderContent = Content.getInfo(messageInfo.getContent());
				viewHolder.mOrderText.setText(orderContent.title);
				if (orderContent.pic != null && !orderContent.pic.equals("")) {
					viewHolder.orderImg.setTag(orderContent.pic);
					mImageLoader.getBitmap(mContext, viewHolder.orderImg, null,
							orderContent.pic, 0, true, false);
				} else {
					viewHolder.orderImg.setBackgroundResource(R.drawable.head_img);
				}
				break;
			// Big-emoji rows: the content is the bare name that sendBigEmoji stored. It is wrapped
			// back in brackets, for example "abc" becomes "[abc]", and compared with every
			// ChatEmoji character across all FaceConversionUtil lists.
			case 12: // 大表情
				viewHolder.chatMsgLayout.setVisibility(View.GONE);
				viewHolder.imgHead.setVisibility(View.VISIBLE);
				viewHolder.cardLayout.setVisibility(View.GONE);
				viewHolder.txtVoiceNum.setVisibility(View.GONE);
				if (null != viewHolder.wiatProgressBar) {
					viewHolder.wiatProgressBar.setVisibility(View.GONE);
				}

				viewHolder.imgMsgVoice.setVisibility(View.GONE);
				viewHolder.imgMsgPhoto.setVisibility(View.GONE);
				viewHolder.txtMsg.setVisibility(View.GONE);
				viewHolder.txtMsgMap.setVisibility(View.GONE);
				viewHolder.mOrderLayout.setVisibility(View.GONE);
				viewHolder.mEmojiImg.setVisibility(View.VISIBLE);
				if (messageInfo.getContent() != null
						&& !messageInfo.getContent().equals("")) {
					String netEmojiName = "["
							+ messageInfo.getContent()
							+ "]";
					List<List<ChatEmoji>> emojis = FaceConversionUtil
							.getInstace().emojiLists;
					List<ChatEmoji> childDefaultEmojis = new ArrayList<ChatEmoji>();
					for (int i = 0; i < emojis.size(); i++) {
						childDefaultEmojis.addAll(emojis.get(i));
					}
					for (int j = 0; j < childDefaultEmojis.size(); j++) {
						ChatEmoji chatEmoji = childDefaultEmojis.get(j);
						// Stops at the first match; when no emoji matches, no image resource is
						// set for this bind.
						if (chatEmoji.getCharacter().equals(netEmojiName)) {
							viewHolder.mEmojiImg.setImageResource(chatEmoji
									.getId());
							break;
						}
					}
				}
				break;
			default:
				break;
			}

		}

		/**
		 * The position is fixed when the row is bound, so the prompt deletes the entry that was at
		 * that index when the row was last drawn.
		 */
		private void setOnLongClick(View v, final int position) {
			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showPromptDialog(mContext, position);
					return true;
				}
			});
		}

		/**
		 * 显示重新发送对话框
		 * 
		 * @param messageInfo
		 */
		private void showResendDialog(final MessageInfo messageInfo) {
			final Dialog dlg = new Dialog(mContext,
					R.style.MMTheme_DataSheet);
			LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.add_block_prompt_dialog, null);
			// An oversized minimum width stretches the sheet across the whole window width.
			layout.setMinimumWidth(10000);
			TextView prompt = (TextView) layout.findViewById(R.id.prmopt);
			prompt.setText(mContext.getString(R.string.whether_to_resend));

			Button agreeBtn = (Button) layout.findViewById(R.id.okbtn);
			Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
			agreeBtn.setText(mContext.getString(R.string.send));
			cancelBtn.setText(mContext.getString(R.string.cancel));
			agreeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					messageInfo.sendState = 2;
					notifyDataSetChanged();
					btnResendAction(messageInfo);
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			Window w = dlg.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.x = 0;
			// With BOTTOM gravity, the large negative y offset keeps the sheet flush with the
			// bottom edge.
			lp.y = -1000;
			lp.gravity = Gravity.BOTTOM;
			dlg.onWindowAttributesChanged(lp);
			dlg.setCanceledOnTouchOutside(true);
			dlg.setCancelable(true);
			dlg.setContentView(layout);
			dlg.show();
		}
	}

	class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sns.service.ACTION_CONNECT_CHANGE".equals(action)) {

				Log.d(TAG, "receiver:" + action);
				String type = intent.getExtras().getString("extra_change");
				Log.d(TAG, "receiver:Exper" + type);
				if ("xsauth".equals(type)) {
					opconnectState = true;
				} else if ("xserauth".equals(type)) {
					opconnectState = false;
					showToast("无法聊天，不妨注销后重试!");
				} else if ("xsreauth".equals(type)) {
					opconnectState = false;
				} else if ("xsstart".equals(type)) {
					opconnectState = false;
				} else if ("xsstop".equals(type)) {
					opconnectState = false;
				}
			} else if ("com.jalreza.sns.push.ACTION_SEND_STATE".equals(action)) {
				Log.d(TAG, "receiver:com.jalreza.sns.push.ACTION_SEND_STATE");
				final MessageInfo messageInfo = (MessageInfo) intent
						.getSerializableExtra("jalreza.extras_messae");
				if (messageInfo != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							int index = messageInfos.indexOf(messageInfo);
							if (index != -1) {
								messageInfos.get(index).setSendState(messageInfo
										.getSendState());
								adapter.notifyDataSetInvalidated();
							}
						}
					});

				}
			}
		}
	}

	/**
	 * Hold-to-talk: pressing opens the recording dialog only when checkSDCard passes, and
	 * releasing calls cancelDg; finished recordings reach sendVoice through the stop(String)
	 * override set in initComponent.
	 */
	class OnVoice implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// 检测SD卡是否存在
				if (FeatureFunction.checkSDCard()) {
					mReaderImpl.showDg();
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				mReaderImpl.cancelDg();
				break;
			}
			}
			// Returning true for ACTION_DOWN keeps the ACTION_UP of the same gesture coming to
			// this listener.
			return true;
		}
	}

	class ShowBitmap implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String content = (String) v.getTag();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(mContext, "URL 为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Holds the views of one row; flag records which layout was inflated (0 right, 1 left) so
	 * getView can tell when a recycled view can't be reused.
	 */
	static class ViewHolder {
		TextView cardEM;
		ImageView mEmojiImg;
		RoundedImageView cardHeader;
		LinearLayout cardLayout;
		TextView cardName;
		RelativeLayout chatMsgLayout;
		int flag = 0;

		ImageView imgHead;
		ImageView imgMsgPhoto;
		ImageView imgMsgVoice;
		ImageView imgSendState;
		TextView txtMsg;
		TextView txtMsgMap;
		TextView txtTime;
		TextView txtVoiceNum;
		ProgressBar wiatProgressBar;
		RelativeLayout mOrderLayout;
		TextView mOrderText;
		ImageView orderImg;

		/**
		 * Looks up every id in the given layout; an id missing from that layout leaves the field
		 * null.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.chatMsgLayout = (RelativeLayout) view
					.findViewById(R.id.chat_talk_msg_info);
			holder.txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
			holder.txtMsg = (TextView) view
					.findViewById(R.id.chat_talk_msg_info_text);
			holder.txtMsgMap = (TextView) view
					.findViewById(R.id.chat_talk_msg_map);
			holder.imgHead = (ImageView) view
					.findViewById(R.id.chat_talk_img_head);
			holder.imgMsgPhoto = (ImageView) view
					.findViewById(R.id.chat_talk_msg_info_msg_photo);
			holder.imgMsgVoice = (ImageView) view
					.findViewById(R.id.chat_talk_msg_info_msg_voice);
			holder.imgSendState = (ImageView) view
					.findViewById(R.id.chat_talk_msg_sendsate);
			holder.wiatProgressBar = (ProgressBar) view
					.findViewById(R.id.chat_talk_msg_progressBar);
			holder.txtVoiceNum = (TextView) view
					.findViewById(R.id.chat_talk_voice_num);
			holder.cardLayout = (LinearLayout) view
					.findViewById(R.id.card_layout);
			holder.cardHeader = (RoundedImageView) view
					.findViewById(R.id.card_header);
			holder.cardName = (TextView) view.findViewById(R.id.card_name);
			holder.cardEM = (TextView) view.findViewById(R.id.card_emal);
			holder.mOrderLayout = (RelativeLayout) view
					.findViewById(R.id.order_layout);
			holder.mOrderText = (TextView) view.findViewById(R.id.order_title);
			holder.orderImg = (ImageView) view.findViewById(R.id.order_img);
			holder.mEmojiImg = (ImageView) view.findViewById(R.id.emoji_icon);
			return holder;
		}
	}

	/**
	 * Appends the two popup entries; initComponent clears the list first, so calling it again
	 * doesn't duplicate them.
	 */
	private void setMenu() {
		mPopMenuString.add(new PopItem(1, "添加好友"));
		mPopMenuString.add(new PopItem(2, "清空聊天"));
	}

	/**
	 * 修改消息状态
	 * 
	 * @param messageInfo
	 */
	private void modifyMessageState(MessageInfo messageInfo) {
		for (int i = 0; i < messageInfos.size(); i++) {
			if (messageInfo.getSendTime() == messageInfos.get(i).getSendTime()) {
				messageInfos.get(i).setSendState(messageInfo.getSendState());
				adapter.notifyDataSetInvalidated();
				break;
			}
		}
	}

	/**
	 * Sends a friend request on a worker thread and posts progress dialogs and the code 22 result
	 * through mHandler; an empty id shows a toast, and no network posts MSG_NETWORK_ERROR without
	 * starting a thread.
	 */
	private void applyFriends(final String userId) {
		if (userId != null && !userId.equals("")) {
			if (!JalrezaCommon.getNetWorkState()) {
				mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			} else {
				new Thread() {
					@Override
					public void run() {
						try {
							JalrezaCommon.sendMsg(mHandler,
									MainActivity.SHOW_PROGRESS_DIALOG, "正在发送请求，请稍后...");
							ReturnStatus status = JalrezaCommon.getJalrezaInfo()
									.applyFriends(JalrezaCommon.getUserId(mContext),userId);
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							JalrezaCommon.sendMsg(mHandler,
									22, status);
						} catch (JalrezaException e) {
							e.printStackTrace();
							JalrezaCommon.sendMsg(mHandler,
									MainActivity.MSG_TICE_OUT_EXCEPTION,
									mContext.getResources().getString(
											e.getStatusCode()));
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						}
					}
				}.start();
			}
		} else {
			Toast.makeText(mContext, "该用户不存在!", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Mirror of applyFriends that calls cancleFriends; its code 22 result sets mIsFriend back to 0
	 * when it succeeds.
	 */
	private void cancleFriends(final String userId) {
		if (userId != null && !userId.equals("")) {
			if (!JalrezaCommon.getNetWorkState()) {
				mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			} else {
				new Thread() {
					@Override
					public void run() {
						try {
							JalrezaCommon.sendMsg(mHandler,
									MainActivity.SHOW_PROGRESS_DIALOG, "正在发送请求，请稍后...");
							ReturnStatus status = JalrezaCommon.getJalrezaInfo()
									.cancleFriends(JalrezaCommon.getUserId(mContext),userId);
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							JalrezaCommon.sendMsg(mHandler,
									22, status);
						} catch (JalrezaException e) {
							e.printStackTrace();
							JalrezaCommon.sendMsg(mHandler,
									MainActivity.MSG_TICE_OUT_EXCEPTION,
									mContext.getResources().getString(
											e.getStatusCode()));
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						}
					}
				}.start();
			}
		} else {
			Toast.makeText(mContext, "该用户不存在!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Names the shot with a new timestamp and points EXTRA_OUTPUT at that file, so the camera
	 * writes the full-size image where doChoose will look for it. The camera is started only when
	 * newFolder reports the folder is usable.
	 */
	private void getImageFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		TEMP_FILE_NAME = getPhotoFileName();

		if (FeatureFunction.newFolder(Environment
				.getExternalStorageDirectory() + "/sdcard/JalreZa/")) {
			File out = new File(Environment.getExternalStorageDirectory()
					+ "/sdcard/JalreZa/", TEMP_FILE_NAME);
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			startActivityForResult(intent, REQUEST_GET_IMAGE_BY_CAMERA);
		}
	}

	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names follow the pattern IMG_yyyyMMdd_HHmmss.jpg to
		// the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void getImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GET_URI);
	}

	/**
	 * 从系统图片库或者相机回调过来后处理所选图片
	 */
	private void doChoose(boolean isGallery, Intent data) {
		if (isGallery) {
			originalImage(data);
		} else {
			if (data != null) {
				originalImage(data);
			} else {
				String path = Environment.getExternalStorageDirectory()
						+ "/sdcard/JalreZa/" + TEMP_FILE_NAME;
				// Only a path whose extension passes FeatureFunction.isPic goes to
				// RotateImageActivity; anything else is dropped without notice.
				String imgEnd = path.substring(path.indexOf("."), path.length());
				if (FeatureFunction.isPic(imgEnd)) {
					Intent intent = new Intent(mContext, RotateImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, REQUEST_GET_BITMAP);
				}
			}
		}
	}

	private void originalImage(Intent data) {
		Uri uri = data.getData();
		// A content Uri with an authority is resolved to a file path through the media DATA
		// column; otherwise the Uri's own path is taken as the file path.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			// 查询选择图片
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (null != cursor) {
				cursor.moveToFirst();
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				Log.d("may", "path=" + path);
				// The extension runs from the last dot, for example ".jpg" from ".../a.b.jpg".
				String imgEnd = path.substring(path.lastIndexOf("."), path.length());
				if (FeatureFunction.isPic(imgEnd)) {
					Intent intent = new Intent(mContext, RotateImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, REQUEST_GET_BITMAP);
				}
			}
		} else {
			Log.d("may", "path=" + uri.getPath());
			String path = uri.getPath();
			String imgEnd = path.substring(path.lastIndexOf("."), path.length());
			if (FeatureFunction.isPic(imgEnd)) {
				Intent intent = new Intent(mContext, RotateImageActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, REQUEST_GET_BITMAP);
			}
		}
	}

	/**
	 * Routes activity results: a picked location becomes a map message, gallery and camera images
	 * pass through RotateImageActivity, and its returned path becomes a photo message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		MapInfo mapInfo;
		String path;
		switch (requestCode) {
		case RESQUEST_CODE:
			if (null != data && Activity.RESULT_OK == resultCode) {
				bundle = data.getExtras();
				if (null != bundle) {
					mapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
					if (mapInfo != null) {
						sendMap(mapInfo);
					} else {
						Toast.makeText(mContext, "获取经纬度错误!", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		case REQUEST_GET_URI:
			if (resultCode == RESULT_OK) {
				doChoose(true, data);
			}
			break;

		case REQUEST_GET_BITMAP:
			// This branch doesn't check resultCode; a non-empty "path" extra alone triggers the
			// send.
			if (data != null) {
				path = data.getStringExtra("path");
				if (path != null && !path.equals("")) {
					sendPhoto(path);
				}
			}

			break;
		case REQUEST_GET_IMAGE_BY_CAMERA: // 拍照
			if (resultCode == RESULT_OK) {
				doChoose(false, data);
			}
			break;
		}
	}

	/**
	 * 初始化消息列表
	 */
	private void initMessageInfos() {
		SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
		UserTable userTable = new UserTable(db);
		Login user = userTable.query(fCustomerVo.userID);

		if (user == null) {
			userTable.insert(fCustomerVo);
		}
		MessageTable messageTable = new MessageTable(db);
		messageInfos = messageTable.query(fCustomerVo.userID,
				System.currentTimeMillis());

		if (null == messageInfos) {
			messageInfos = new ArrayList<MessageInfo>();
		}
		if (null != messageInfos) {
			messageInfos.isEmpty();
		}

	}

	/**
	 * Starts SnsService before every send; when the service is already running, startService just
	 * delivers another start.
	 */
	private void send() {
		startService(new Intent(getBaseContext(), SnsService.class));
	}

	private void sendText() {
		send();
		Log.d(TAG, "sendText()");
		String text = mContentEdit.getText().toString();
		// Text that is empty once trimmed and stripped of \r, \t, \n and \f is not sent and stays
		// in the box; for example "  \n\t " sends nothing.
		if (text != null && !text.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").equals("")) {
			// The box is cleared only when the text will be sent.
			mContentEdit.setText("");
			MessageInfo msg = new MessageInfo();
			msg.setContent(text);
			msg.setFromId(String.valueOf(JalrezaCommon.getLoginResult(mContext).userID));
			msg.setToId(String.valueOf(fCustomerVo.userID));
			msg.type = 3;
			msg.sendTime = System.currentTimeMillis();
			msg.pullTime = System.currentTimeMillis();
			// sendBroad2Save appends the message before broadcasting it, so the row appears right
			// away.
			sendBroad2Save(msg);
		}
	}

	private void sendMap(MapInfo mapInfo) {
		send();
		MessageInfo msg = new MessageInfo();
		// The static MapInfo.getInfo(MapInfo) serializes the location into the body, which
		// bindView parses again with MapInfo.getInfo(String).
		msg.setContent(MapInfo.getInfo(mapInfo));
		msg.setFromId(JalrezaCommon.getUid(mContext));
		msg.setToId(fCustomerVo.userID);
		msg.setType(4);
		msg.setSendTime(System.currentTimeMillis());
		msg.setPullTime(System.currentTimeMillis());
		sendBroad2Save(msg);
	}

	private void sendCard(Card card) {
		send();
		MessageInfo msg = new MessageInfo();
		msg.setContent(Card.getInfo(card));
		msg.setFromId(JalrezaCommon.getUid(mContext));
		msg.setToId(fCustomerVo.userID);
		msg.setType(5);
		msg.setSendTime(System.currentTimeMillis());
		msg.setPullTime(System.currentTimeMillis());
		sendBroad2Save(msg);
	}

	/**
	 * Public so the big-emoji picker can send a name without brackets; the row renderer adds the
	 * brackets back when looking up the image.
	 */
	public void sendBigEmoji(String fileName) {
		send();
		MessageInfo msg = new MessageInfo();
		msg.setFromId(JalrezaCommon.getUid(mContext));
		msg.setType(12);
		msg.setContent(fileName);
		msg.setToId(fCustomerVo.userID);
		msg.setSendTime(System.currentTimeMillis());
		msg.setPullTime(System.currentTimeMillis());
		sendBroad2Save(msg);
	}

	private void sendPhoto(String path) {
		send();
		Log.d(TAG, "sendPhoto()");
		MessageInfo msg = new MessageInfo();
		msg.setContent(path);
		msg.setFromId(JalrezaCommon.getUid(mContext));
		msg.setToId(fCustomerVo.userID);
		msg.setType(1);
		msg.setSendTime(System.currentTimeMillis());
		msg.setPullTime(System.currentTimeMillis());
		// uploadBitmap sets sendState 2 before its thread starts, so the row added next already
		// shows the spinner; without network it does nothing and the row keeps its default state.
		uploadBitmap(msg, path, 0);
		addMessageInfo(msg);
	}

	/**
	 * Stores only the file name as content; resendVoice rebuilds the full path from
	 * ReaderImpl.getAudioPath, so recordings must stay in that folder.
	 */
	private void sendVoice(File filePath) {
		send();
		Log.d(TAG, "sendVoice()");
		if (filePath.exists()) {
			MessageInfo msg = new MessageInfo();
			msg.setContent(filePath.getName());
			msg.setFromId(JalrezaCommon.getUid(mContext));
			msg.setToId(String.valueOf(fCustomerVo.userID));
			msg.type = 2;
			msg.setVoiceTime((int) mReaderImpl.getReaderTime());
			msg.sendTime = System.currentTimeMillis();
			msg.pullTime = System.currentTimeMillis();
			// The row is added before uploadVoice starts; its thread later swaps the content for
			// the remote path and reports through mHandler.
			addMessageInfo(msg);
			uploadVoice(msg, filePath, 0);
		} else {
			showToast(mContext.getResources().getString(R.string.record_failed));
		}
	}

	private void resendVoice(MessageInfo messageInfo) {
		send();
		String url = messageInfo.getContent();

		try {
			if (url.startsWith("http://")) {
				sendBroad2Update(messageInfo, 1);
			} else {
				File file = new File(ReaderImpl
						.getAudioPath(getBaseContext()), url);
				uploadVoice(messageInfo, file, 1);
			}
		} catch (Exception e) {
			Log.d(TAG, "resendVoice:", e);
			showToast(mContext.getResources().getString(R.string.resend_failed));
		}
	}

	/**
	 * 重发图片
	 * 
	 * @param messageInfo
	 */
	private void resendBitmap(MessageInfo messageInfo) {
		send();
		String url = messageInfo.getContent();

		try {
			if (url.startsWith("http://")) {
				sendBroad2Update(messageInfo, 1);
			} else {
				uploadBitmap(messageInfo, url, 1);
			}
		} catch (Exception e) {
			Log.d(TAG, "resendVoice:", e);
			showToast(mContext.getString(R.string.resend_failed));
		}
	}

	/**
	 * Downloads a remote voice file into the audio folder under FeatureFunction.generator(url),
	 * the same name uploadVoice gives its local file after upload, so the player finds both under
	 * one name. The method is synchronized, and the URL is listed in downVoiceList until a
	 * callback removes it.
	 */
	private synchronized void downVoice(final MessageInfo msg) {
		if (FeatureFunction.checkSDCard()) {
			if (msg.getContent() != null
					&& !downVoiceList.contains(msg.getContent())) {
				downVoiceList.add(msg.getContent());
				File voicePath = ReaderImpl.getAudioPath(getBaseContext());
				String tag = FeatureFunction.generator(msg.getContent());
				String tagName = new File(voicePath, tag).getAbsolutePath();
				HttpGet get = new HttpGet(msg.getContent());
				DefaultHttpClient client = Utility.getHttpClient(mContext);
				VoiceTask<File> voiceTask = new VoiceTask<File>(client,
						new SyncBasicHttpContext(new BasicHttpContext()),
						new AjaxCallBack<File>() {

							@Override
							public void onSuccess(File t) {
								super.onSuccess(t);
								downVoiceSuccess(msg);
								downVoiceList.remove(msg.getContent());
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								showToast("下载音频出错" + strMsg);
								downVoiceList.remove(msg.getContent());
							}

						});

				// A separate pool is created for each download; shutting it down right after
				// submitting lets its threads end once the task is done.
				ExecutorService executor = Executors.newFixedThreadPool(5,
						new ThreadFactory() {
							private final AtomicInteger mCount = new AtomicInteger(
									1);

							@Override
							public Thread newThread(Runnable r) {
								Thread thread = new Thread(r, "FinalHttp #"
										+ mCount.getAndIncrement());
								thread.setPriority(Thread.NORM_PRIORITY - 1);
								return thread;
							}
						});

				voiceTask.executeOnExecutor(executor, get, tagName);
				executor.shutdown(); // 任务已提交，下载完后线程退出

			}
		}
	}

	// 下载音频成功更新音频状态
	private void downVoiceSuccess(MessageInfo msg) {
		msg.setSendState(1);
		SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext)
				.getWritableDatabase();
		MessageTable messageTable = new MessageTable(dbDatabase);
		messageTable.update(msg);
	}

	/**
	 * 音频上传
	 * 
	 * @param msg
	 * @param filePath
	 */
	private void uploadVoice(final MessageInfo msg, final File filePath,
			final int isResend) {
		Log.d(TAG, "uploadVoice()");
		if (JalrezaCommon.verifyNetwork(mContext)) {
			msg.setSendState(2);
			new Thread() {
				@Override
				public void run() {
					try {
						String path = JalrezaCommon.getJalrezaInfo().uploadFile(
								filePath.getAbsolutePath(), 3);
						if (path != null && !path.equals("")) {
							msg.setContent(path);
							String voice = FeatureFunction.generator(path);
							// Renames the local recording to the name downVoice would give that
							// URL, so playing the sender's own copy needs no download.
							FeatureFunction.reNameFile(filePath, voice);
							Message message = new Message();
							message.what = SEND_VOICE_TO_LIST;
							message.obj = msg;
							message.arg1 = isResend;
							mHandler.sendMessage(message);
						} else {
							msg.setSendState(0);
							Message message = new Message();
							message.what = ADD_VOICE_TO_LIST;
							message.obj = msg;
							message.arg1 = isResend;
							mHandler.sendMessage(message);
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
						msg.setSendState(0);
						Message message = new Message();
						message.what = ADD_VOICE_TO_LIST;
						message.obj = msg;
						message.arg1 = isResend;
						mHandler.sendMessage(message);
					}
				};
			}.start();
		}
	}

	/**
	 * 图片上传
	 * 
	 * @param msg
	 * @param filePath
	 */
	private void uploadBitmap(final MessageInfo msg, final String filePath,
			final int isResend) {
		// Photo twin of uploadVoice; the content becomes the remote path on success, and the local
		// file is left as it is.
		if (JalrezaCommon.verifyNetwork(mContext)) {
			msg.setSendState(2);
			new Thread() {
				@Override
				public void run() {
					try {
						String path = JalrezaCommon.getJalrezaInfo().uploadFile(
								filePath, 2);
						if (path != null && !path.equals("")) {
							msg.setContent(path);
							Message message = new Message();
							message.what = SEND_VOICE_TO_LIST;
							message.obj = msg;
							message.arg1 = isResend;
							mHandler.sendMessage(message);
						} else {
							msg.setSendState(0);
							Message message = new Message();
							message.what = ADD_VOICE_TO_LIST;
							message.obj = msg;
							message.arg1 = isResend;
							mHandler.sendMessage(message);
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
						msg.setSendState(0);
						Message message = new Message();
						message.what = ADD_VOICE_TO_LIST;
						message.obj = msg;
						message.arg1 = isResend;
						mHandler.sendMessage(message);
					}
				};
			}.start();
		}
	}

	/**
	 * 切换文本、语音输入图标
	 */
	private void togInfoSelect() {
		hideExpra();
		if (mToggleBtn.isChecked()) {
			mContentEdit.setVisibility(View.GONE);
			mMsgSendBtn.setVisibility(View.GONE);
			mVoiceSendBtn.setVisibility(View.VISIBLE);
			hideSoftKeyboard(mToggleBtn);
		} else {
			mContentEdit.setVisibility(View.VISIBLE);
			mMsgSendBtn.setVisibility(View.VISIBLE);
			mVoiceSendBtn.setVisibility(View.GONE);
			hideSoftKeyboard(mToggleBtn);
		}
	}

	/**
	 * Resends by message type. Voice and photo messages may need a fresh upload, while text,
	 * location, card and big-emoji messages are only rebroadcast with isResend 1; any other type
	 * does nothing.
	 */
	private void btnResendAction(MessageInfo messageInfo) {
		if (null != messageDialog && messageDialog.isShowing()) {
			messageDialog.cancel();
		}

		if (null != messageInfo) {
			switch (messageInfo.type) {
			case 2:
				resendVoice(messageInfo);
				break;
			case 3:
				sendBroad2Update(messageInfo, 1);
				break;
			case 1:
				resendBitmap(messageInfo);
				break;
			case 4:
			case 5:
			case 12:
				sendBroad2Update(messageInfo, 1);
				break;
			}
		}
	}

	private void btnEmojiAction() {
		showEmojiGridView();
	}

	private void btnCameraAction() {
		getImageFromCamera();
		hideExpra();
	}

	private void btnPhotoAction() {
		getImageFromGallery();
		hideExpra();
	}

	private void btnLocationAction() {
		Intent intent = new Intent(this, LocationActivity.class);
		intent.putExtra("show", false);
		startActivityForResult(intent, RESQUEST_CODE);
		// The extras panel is open when this button is pressed, so the toggle in btnAddAction
		// closes it.
		btnAddAction();
	}

	private void btnCardAction() {
		Intent mSelectIntent = new Intent();
		mSelectIntent.setClass(mContext, SelectContactActivity.class);
		mSelectIntent.putExtra("type", 1);
		startActivity(mSelectIntent);
		btnAddAction();
	}

	/**
	 * Toggles the extras panel, closing the emoji panel first so only one of them is open at a
	 * time.
	 */
	private void btnAddAction() {
		if (mChatExpraLayout.getVisibility() == View.VISIBLE) {
			hideExpra();
		} else {
			if (mBqLayout.getVisibility() == View.VISIBLE) {
				hideEmojiGridView();
			}
			showExpra();

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		boolean isEvent;
		// Back with either panel open closes the panels and consumes the key, so the screen stays
		// open; otherwise the normal handling runs.
		if (ev.getAction() == KeyEvent.ACTION_DOWN
				&& ev.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& (mChatExpraLayout.getVisibility() == View.VISIBLE || mBqLayout
						.getVisibility() == View.VISIBLE)) {

			hideEmojiGridView();
			isEvent = true;
		} else {
			isEvent = super.dispatchKeyEvent(ev);
		}
		return isEvent;
	}

	/**
	 * Hides the keyboard before showing the panel so the two don't share the screen.
	 */
	private void showExpra() {
		hideSoftKeyboard();
		mChatExpraLayout.setVisibility(View.VISIBLE);
	}

	private void hideExpra() {
		mChatExpraLayout.setVisibility(View.GONE);
	}

	/**
	 * 发送广播信息
	 * 
	 * @param msg
	 * @param isResend
	 */
	private void sendBroad2Update(MessageInfo msg, int isResend) {
		Log.e(TAG, "sendBroad2Update()");
		if (isSend()) {
			msg.setSendState(1);
			Intent intent = new Intent("com.jalreza.sns.push.ACTION_SEND_MESSAGE");
			intent.putExtra("jalreza.extras_messae", msg);
			intent.putExtra("isResend", isResend);
			sendBroadcast(intent);
		} else {
			msg.setSendState(0);
		}
	}

	/**
	 * 同意添加好友
	 * 
	 * @param userID
	 */
	private void agreeFriend(final String userID) {
		if (userID != null && !userID.equals("")) {
			if (JalrezaCommon.verifyNetwork(mContext)) {
				new Thread() {
					@Override
					public void run() {
						try {
							// The request uses fCustomerVo.userID, not the userID argument, which
							// is only checked for being empty.
							ReturnStatus state = JalrezaCommon.getJalrezaInfo().agreeFriends(JalrezaCommon.getUserId(mContext),fCustomerVo.userID);
							if (state != null && state.code == 0) {
								mContext.sendBroadcast(new Intent(
										"refresh_action"));
							} else {
								Message message = new Message();
								message.what = MainActivity.MSG_LOAD_ERROR;
								message.arg1 = 1;
								if (state != null && state.message != null
										&& !state.message.equals("")) {
									message.obj = state.message;
								}
								mHandler.sendMessage(message);
							}
						} catch (JalrezaException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MainActivity.MSG_TICE_OUT_EXCEPTION);
						}
					}
				}.start();
			} else {
				mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			}
		} else {
			Toast.makeText(mContext, "该用户不存在!", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 发送广播信息
	 * 
	 * @param msg
	 */
	private void sendBroad2Save(MessageInfo msg) {
		Log.e(TAG, "sendBroad2Save()");
		addMessageInfo(msg);
		if ((fCustomerVo.isMyFriends == 0 || fCustomerVo.isMyFriends == 2)
				&& JalrezaCommon.getAutoAddFriendAuth(mContext)) { // 默认自动同意加好友
			agreeFriend(fCustomerVo.userID);
		}
		if (isSend()) {
			msg.setSendState(1);
			Intent intent = new Intent("com.jalreza.sns.push.ACTION_SEND_MESSAGE");
			intent.putExtra("jalreza.extras_messae", msg);
			sendBroadcast(intent);
		} else {
			msg.setSendState(0);
		}
	}

	/**
	 * 判断网络是否正常
	 * 
	 * @return
	 */
	private boolean isSend() {
		return true; // 随时保持网络在线
	}

	/**
	 * 判断连接是否正常
	 * 
	 * @return
	 */
	private boolean isOpconnect() {
		return true; // 随时保持连接成功
	}

	/**
	 * 向消息列表添加消息
	 * 
	 * @param info
	 */
	private void addMessageInfo(MessageInfo info) {
		Log.e(TAG, "addMessageInfo");

		if (messageInfos.size() == 0) {
			messageInfos.add(info);
		} else {
			if (!messageInfos.contains(info)) {
				messageInfos.add(info);
			}
		}
		clearNotification();
		adapter.notifyDataSetChanged();

		if (messageInfos != null && messageInfos.size() != 0)
			mListView.setSelection(messageInfos.size() - 1);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mIsOrder = getIntent().getBooleanExtra("is_order", false);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CHANGE_SIZE);
		filter.addAction(ACTION_CHANGE_RIGHT_MENU);
		// On API 33 and later the receiver is registered as not exported; earlier versions guard
		// it with RECEIVER_PERMISSION instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, RECEIVER_PERMISSION, null);
		}
		setContentView(R.layout.chat_main);
		sendBroadcast(new Intent(DESTORY_ACTION));
		initComponent();
	}

	/**
	 * Sets up the title, receivers and views first, then reads the contact from the intent; when
	 * the contact is missing, the screen finishes and the adapter, recorder and menu are never
	 * created.
	 */
	private void initComponent() {
		if (mIsOrder) {
			setTitleContent(R.drawable.back, R.drawable.order_right, 0);
		} else {
			setTitleContent(R.drawable.back, R.drawable.type, 0);
		}
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		opconnectState = isOpconnect();
		registerReceiver();

		mListView = (ListView) findViewById(R.id.chat_main_list_msg);
		mListView.setOnTouchListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Older history loads only when the top row is visible, the list isn't empty and
				// its size is a multiple of 20. For example 40 rows load entries older than row
				// 0's send time, while 35 rows load nothing.
				boolean scrollEnd = messageInfos.size()%20==0?true:false ;
				if (messageInfos.size() != 0
						&& view.getFirstVisiblePosition() == 0
						&& scrollEnd) {
					SQLiteDatabase db = DBHelper.getInstance(mContext)
							.getReadableDatabase();
					MessageTable messageTable = new MessageTable(db);
					List<MessageInfo> mTempList = messageTable.query(
							fCustomerVo.userID, messageInfos.get(0).sendTime);
					if (mTempList != null) {
						// Older rows go to the front, and selecting index mTempList.size() keeps
						// the previously first row in place on screen.
						messageInfos.addAll(0, mTempList);
						adapter.notifyDataSetChanged();
						mListView.setSelection(mTempList.size());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mListView.setOnItemLongClickListener(this);
		// fCustomerVo is not set yet at this point, so this call cancels nothing; the call after
		// the contact is read does the work.
		clearNotification();
		mMsgSendBtn = (Button) findViewById(R.id.chat_box_btn_send);
		mMsgSendBtn.setOnClickListener(this);
		mContentEdit = (EditText) findViewById(R.id.chat_box_edit_keyword);
		mContentEdit.setOnClickListener(this);
		mToggleBtn = (ToggleButton) findViewById(R.id.chat_box_btn_info);
		mToggleBtn.setOnClickListener(this);
		mVoiceSendBtn = (Button) findViewById(R.id.chat_box_btn_voice); // 语音发送
		mVoiceSendBtn.setOnTouchListener(new OnVoice());
		mEmotionBtn = (Button) findViewById(R.id.chat_box_expra_btn_experssion);
		mEmotionBtn.setOnClickListener(this);
		mAddBtn = (Button) findViewById(R.id.chat_box_btn_add);
		mAddBtn.setOnClickListener(this);

		mChatExpraLayout = findViewById(R.id.chat_box_layout_expra);
		mCameraBtn = (Button) findViewById(R.id.chat_box_expra_btn_camera);
		mCameraBtn.setOnClickListener(this);
		mGalleryBtn = (Button) findViewById(R.id.chat_box_expra_btn_picture);
		mGalleryBtn.setOnClickListener(this);
		mFileBtn = (Button) findViewById(R.id.chat_box_expra_btn_file);
		mFileBtn.setOnClickListener(this);
		mLocationBtn = (Button) findViewById(R.id.chat_box_expra_btn_location);
		mLocationBtn.setOnClickListener(this);
		mBqLayout = (LinearLayout) findViewById(R.id.bq_layout);

		// Emoji
		mEmojiLayout = (LinearLayout) findViewById(R.id.biaoqing_menu);
		mEmojiLayout.setVisibility(View.VISIBLE);
		mEmotionGridView = (GridView) findViewById(R.id.emoji_grid);
		mNormalBtn = (Button) findViewById(R.id.normal_bq);
		mOtherEmojiBtn = (Button) findViewById(R.id.other_bq);
		mNormalBtn.setOnClickListener(this);
		mOtherEmojiBtn.setOnClickListener(this);
		mOtherEmojiLayout = (LinearLayout) findViewById(R.id.other_emoji_layout);
		mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		mFaceRelativeLayout
				.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {

					@Override
					public void onCorpusSelected(ChatEmoji emoji) {
						if (emoji != null && !emoji.equals("")) {
							String descName = emoji.getCharacter();
							if (descName != null && !descName.equals("")) {
								// Strips the first and last characters, so "[name]" is sent as
								// "name".
								sendBigEmoji(
										descName.substring(1,
												descName.length() - 1));
							}
						}
					}

					@Override
					public void onCorpusDeleted() {
					}
				});
		// Emoji

		mCardBtn = (Button) findViewById(R.id.chat_box_expra_btn_card);
		mCardBtn.setOnClickListener(this);

		mRootLayout = (ResizeLayout) findViewById(R.id.rootlayout);

		mRootLayout
				.setOnResizeListener(new ResizeLayout.OnResizeListener() {

					@Override
					public void OnResize(int w, int h, int oldw, int oldh) {
						// Example: the keyboard opening drops the height from 1800 to 1100, which
						// is reported as SMALLER and scrolls to the newest row; a growing height
						// after the first resize is BIGGER and is ignored.
						int change = BIGGER;
						if (mIsFirst) {
							change = SMALLER;
							mIsFirst = false;
						}
						if (h < oldh) {
							change = SMALLER;
						}
						Message msg = new Message();
						msg.what = MSG_RESIZE;
						msg.arg1 = change;
						mHandler.sendMessage(msg);
					}
				});

		fCustomerVo = (Login) getIntent()
				.getSerializableExtra("data");
		mIsFriend = getIntent().getIntExtra("is_friend", 0);
		mPosition = getIntent().getIntExtra("position", 0);
		if (fCustomerVo == null) {
			finish();
		} else {
			// A non-zero "is_friend" extra takes priority; 0 falls back to the contact's own
			// isMyFriends.
			if (mIsFriend == 0)
				mIsFriend = fCustomerVo.isMyFriends;
			clearNotification();
			audioRecorder = new AudioRecorderAction(getBaseContext());
			mReaderImpl = new ReaderImpl(this, mHandler, audioRecorder) {

				@Override
				public void stop(String path) {
					// An empty path from the recorder means the recording was too short, so only a
					// toast is shown.
					if (TextUtils.isEmpty(path)) {
						Toast.makeText(mContext, "录制时间太短!", Toast.LENGTH_SHORT).show();
					} else {
						File file = new File(path);
						sendVoice(file);
					}
				}

			};
			playListener = new AudioPlayListener(getBaseContext()) { // 播放监听
				@Override
				public void down(MessageInfo msg) {
					super.down(msg);
					// When the player needs a remote voice file, the same downVoice path that
					// bindView uses for state 4 fetches it.
					downVoice(msg);
				}
			};
			titileTextView.setText(fCustomerVo.Name);
			initMessageInfos();
			mVoiceSendBtn.setOnTouchListener(new OnVoice());
			if (!opconnectState) {
				Toast.makeText(mContext, "正在连接聊天服务器!", Toast.LENGTH_SHORT).show();
			}
			mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
			mContentEdit.setOnClickListener(sendTextClickListener);
			mEmojiAdapter = new EmojiAdapter(getBaseContext(), getEmojiList());
			mEmotionGridView.setAdapter(mEmojiAdapter);
			mEmotionGridView.setOnItemClickListener(emojiOncListener);
			adapter = new MyAdapter();
			mListView.setAdapter(adapter);
			mListView.setSelection(messageInfos.size());
			// Clears the menu before setMenu refills it, so a second setup doesn't double the
			// entries.
			if (mPopMenuString != null && mPopMenuString.size() > 0)
				mPopMenuString.clear();
			if (!mIsOrder) {
				setMenu();
				PopWindows.PopWindowsInterface mInterface = new PopWindows.PopWindowsInterface() {

					@Override
					public void onItemClick(int position, View view) {
						if (fCustomerVo != null
								&& !fCustomerVo.equals("")
								&& fCustomerVo.userID != null
								&& !fCustomerVo.userID
										.equals("")) {
							switch (position) {
							case 1:
								if (fCustomerVo.userID != null) {
									// Relation codes 0 and 2 send a friend request, and 1 and 3
									// cancel the friendship; the code 22 result then updates
									// mIsFriend.
									switch (mIsFriend) {
									case 0:
										applyFriends(fCustomerVo.userID);
										break;
									case 1:
										cancleFriends(fCustomerVo.userID);
										break;
									case 2:
										applyFriends(fCustomerVo.userID);
										break;
									case 3:
										cancleFriends(fCustomerVo.userID);
										break;
									}
								}
								break;

							// Clearing works only with at least one message. It deletes every
							// stored message with this contact, tells the session list which entry
							// to clear (delUserId and position), and closes the screen.
							case 2:
								if (messageInfos != null
										&& messageInfos.size() != 0) {
									SQLiteDatabase db = DBHelper
											.getInstance(mContext)
											.getReadableDatabase();
									MessageTable messageTable = new MessageTable(
											db);
									messageTable.delete(fCustomerVo.userID);
									messageInfos.clear();
									adapter.notifyDataSetChanged();
									Intent intent = new Intent();
									intent.putExtra("delUserId",
											fCustomerVo.userID);
									intent.putExtra("position", mPosition);
									intent.setAction("action_clear_session_record");
									sendBroadcast(new Intent(intent));
									finish();
								}
								break;
							}
						}
					}
				};

				mPopWindows = new PopWindows(mContext, mPopMenuString,
						mRightBtn, mInterface);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered before the contact check in setup, so unregistering both
		// here works even when the screen finished for missing data.
		unregisterReceiver();
		// playListener exists only when a contact was loaded, so this same check guards stopping
		// it; the userID is compared with the literal text "null".
		if (fCustomerVo != null && !fCustomerVo.userID.equals("null")) {

			Intent intent = new Intent("action_reset_session_count");
			intent.putExtra("fromid", fCustomerVo.userID);
			intent.putExtra("is_order", fCustomerVo.isOrder);
			sendBroadcast(intent);

			playListener.stop();
		}
	}

	/**
	 * Filters for connection changes, delivery states, incoming messages, picked cards and
	 * DESTORY_ACTION, with the same API 33 split as mReceiver.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sns.service.ACTION_CONNECT_CHANGE");
		filter.addAction("com.jalreza.sns.push.ACTION_SEND_STATE");
		filter.addAction("com.sns.notify.ACTION_NOTIFY_CHAT_MESSAGE");
		filter.addAction("intent.action.ACTION_CARD");
		filter.addAction(DESTORY_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatReceiver, filter, RECEIVER_PERMISSION, null);
		}
	}

	private void unregisterReceiver() {
		unregisterReceiver(chatReceiver);
		unregisterReceiver(mReceiver);
	}

	/**
	 * The order of these ranges sets the order of the small-emoji grid; every name has the emoji_
	 * plus digits form that EMOJIREX matches.
	 */
	private List<String> getEmojiList() {
		List<String> emojiList = new ArrayList<String>();
		String baseName = "emoji_";
		for (int i = 85; i <= 88; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 340; i <= 363; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 94; i <= 101; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 115; i <= 117; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 364; i <= 373; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 12; i <= 17; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 0; i <= 11; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 18; i <= 84; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 89; i <= 93; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 101; i <= 114; i++) {
			emojiList.add(baseName + i);
		}
		for (int i = 114; i <= 339; i++) {
			emojiList.add(baseName + i);
		}
		return emojiList;
	}

	void clearMessageAction() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return true;
			}

			protected void onPreExecute() {
				super.onPreExecute();
				getWaitDialog().setMessage("清空内容.");
				getWaitDialog().show();
			};

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					getWaitDialog().setMessage("清除成功");
					messageInfos.clear();
					adapter.notifyDataSetChanged();
				} else {
					getWaitDialog().setMessage("清除失败");
				}
				getWaitDialog().dismiss();
			};
		}.execute();
	}

	void delMessageAction(final MessageInfo messageInfo) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return false;
			}

			protected void onPreExecute() {
				super.onPreExecute();
				getWaitDialog().setMessage("删除内容");
				getWaitDialog().show();
			};

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					getWaitDialog().setMessage("删除成功");
					messageInfos.remove(messageInfo);
					adapter.notifyDataSetInvalidated();
				} else {
					getWaitDialog().setMessage("删除失败");
				}
				getWaitDialog().dismiss();
			};
		}.execute();

	}

	/**
	 * Cancels the notification whose id is the contact's userID.hashCode(); it runs when the chat
	 * opens and whenever a message is appended, and does nothing before fCustomerVo is set.
	 */
	void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null && fCustomerVo != null) {
			notificationManager.cancel(fCustomerVo.userID.hashCode());
		}
		Log.e("ChatMainActivity", "clearNotification");
	}

	/**
	 * Caches the login result on first use; when none is stored it shows a toast and ends the
	 * process.
	 */
	public Login getUserInfoVo() {
		if (userInfoVo == null) {
			userInfoVo = JalrezaCommon.getLoginResult(mContext);
			if (userInfoVo == null) {
				Toast.makeText(mContext, "该系统不支持缓存功能", Toast.LENGTH_SHORT).show();
				System.exit(0);
			}
		}
		return userInfoVo;
	}

	/**
	 * Showing the emoji panel forces text mode: unchecking the toggle and calling togInfoSelect
	 * brings the input back and hides the keyboard.
	 */
	private void showEmojiGridView() {
		hideExpra();
		mToggleBtn.setChecked(false);
		togInfoSelect();
		mBqLayout.setVisibility(View.VISIBLE);
	}

	private void hideEmojiGridView() {
		hideExpra();
		mBqLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showPromptDialog(mContext, position);
		return true;
	}

	/**
	 * Deletes the message at pos from the database, then from the list; the database delete must
	 * come first because it needs the MessageInfo that the list removal drops.
	 */
	private void showPromptDialog(Context context, final int pos) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.add_block_prompt_dialog, null);
		layout.setMinimumWidth(10000);
		TextView prompt = (TextView) layout.findViewById(R.id.prmopt);
		prompt.setText(mContext.getString(R.string.delete_message_prompt));

		Button agreeBtn = (Button) layout.findViewById(R.id.okbtn);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		agreeBtn.setText(mContext.getString(R.string.delete_friend));
		cancelBtn.setText(mContext.getString(R.string.cancel));
		agreeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext)
						.getWritableDatabase();
				MessageTable table = new MessageTable(dbDatabase);
				table.delete(messageInfos.get(pos));
				messageInfos.remove(pos);
				adapter.notifyDataSetChanged();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.chat_box_btn_info: // 语音和文字切换
			togInfoSelect();
			break;
		case R.id.chat_box_btn_add: // +号按钮
			btnAddAction();
			break;
		// Tapping send reads the input box; blank text is ignored by sendText.
		case R.id.chat_box_btn_send:
			sendText();
			break;
		case R.id.chat_box_expra_btn_camera:
			btnCameraAction();
			break;
		case R.id.chat_box_expra_btn_picture:
			btnPhotoAction();
			break;
		case R.id.chat_box_expra_btn_location:
			btnLocationAction();
			break;
		case R.id.chat_box_expra_btn_card:
			btnCardAction();
			break;
		case R.id.chat_box_expra_btn_experssion:
			btnEmojiAction();
			break;
		// Switches the emoji panel to the big-emoji pane, whose picks are sent at once through
		// sendBigEmoji.
		case R.id.other_bq: // 大表情
			if (mEmotionGridView.getVisibility() == View.VISIBLE) {
				mEmotionGridView.setVisibility(View.GONE);
			}
			if (mOtherEmojiLayout.getVisibility() == View.GONE) {
				mOtherEmojiLayout.setVisibility(View.VISIBLE);
			}
			break;
		// Switches back to the small-emoji grid, whose picks are inserted into the input instead
		// of being sent.
		case R.id.normal_bq: // 小表情
			if (mEmotionGridView.getVisibility() == View.GONE) {
				mEmotionGridView.setVisibility(View.VISIBLE);
			}
			if (mOtherEmojiLayout.getVisibility() == View.VISIBLE) {
				mOtherEmojiLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			if (fCustomerVo != null && !fCustomerVo.equals("")) {
				if (mIsOrder) {
					new Intent();
				} else {
					// Relabels the friend entry from the current relation code just before the
					// popup opens, since mIsFriend can change after setup through requests and
					// broadcasts.
					switch (mIsFriend) {
					case 0:
						mPopMenuString.get(0).menu_name = "添加好友";
						break;
					case 1:
						mPopMenuString.get(0).menu_name = "取消好友";
						break;
					case 2:
						mPopMenuString.get(0).menu_name = "添加好友";
						break;
					case 3:
						mPopMenuString.get(0).menu_name = "取消好友";
						break;
					}
					mPopWindows.showGroupPopView(mPopMenuString);
				}
			}
			break;
		}
	}

	/*** 隐藏当前的软键盘 */
	public void hideSoftKeyboard() {
		// Without a focused view there is no window token, so the keyboard is left as it is.
		hideSoftKeyboard(getCurrentFocus());
	}

	/***
	 * 
	 * 隐藏软键盘
	 * 
	 * @param view
	 */
	public void hideSoftKeyboard(View view) {
		InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != view) {
			inputMethodMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public ProgressDialog getWaitDialog() {
		return waitDialog;
	}

	/**
	 * A touch on the message list closes any open panel and the keyboard on ACTION_DOWN, then
	 * returns the activity's own touch result.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if (mChatExpraLayout.getVisibility() == View.VISIBLE
					|| mBqLayout.getVisibility() == View.VISIBLE) {
				hideEmojiGridView();
			}
			if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
				InputMethodManager manager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
