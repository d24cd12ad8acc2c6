/*
 * Shows one user's profile and, depending on the integer "type" extra, either displays it
 * read-only (modes 0 and 1) or lets the signed-in user edit and submit it (modes 2 and 3).
 * onCreate resolves the user id, builds and enables the views for the mode, then a worker thread
 * fetches the profile and photo list and posts them to mHandler, which fills the fields through
 * downVoice and setText and draws the photo strip on the UI thread. Friend, favour, blacklist,
 * profile and header requests also run on plain threads and report under handler code 22, whose
 * branch on mType sets a result, closes or continues the sign-up flow. Header images go from
 * camera or gallery through the system crop activity to a temp file and an upload, while a voice
 * intro is recorded by press-and-hold and downloaded for playback.
 */
package com.jalreza;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.GridViewMenuItem;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.LoginResult;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.PopItem;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.Entity.UserDetail;
import com.jalreza.action.AudioPlayListener;
import com.jalreza.action.AudioRecorderAction;
import com.jalreza.control.ReaderImpl;
import com.jalreza.dialog.MMAlert;
import com.jalreza.global.AjaxCallBack;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.global.VoiceTask;
import com.jalreza.net.JalrezaException;
import com.jalreza.net.Utility;
import com.jalreza.widget.DatePickerLisenerImpl;
import com.jalreza.widget.PopWindows;
import com.jalreza.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class ProfileDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handler code for a finished profile load; obj carries the LoginResult, or is null when
     * loading failed.
     */
    private static final int MSG_SHOW_DATA = 0x111;
    /**
     * Request code for the gallery picker; onActivityResult passes its result to doChoose with
     * isGallery true.
     */
    private static final int REQUEST_GET_URI = 0x65;
    /**
     * Request code for the camera; its result goes to doChoose with isGallery false, which may
     * fall back to the temp file below.
     */
    private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;
    /**
     * Request code for the crop activity; its result extras hold the cropped bitmap under the key
     * "data".
     */
    public static final int REQUEST_GET_BITMAP = 0x7c;  // 裁剪图片
    /**
     * Name of the file the camera writes into under the app's folder; it is deleted once a crop
     * result arrives.
     */
    private static final String TEMP_FILE_NAME = "header_icon.jpg";
    /**
     * Camera folder under the external storage root, worked out once when the class loads.
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    public static final int PHOTO_PICKED_WITH_DATA = 3021;
    public static final int CAMERA_WITH_DATA = 3023;
    /**
     * Request code used when mode 0 opens this activity again in mode 2; its return makes mode 0
     * reload the profile.
     */
    public static final int REFRESH_DATA = 3024;
    /**
     * Broadcast action that mReceiver is registered for in onCreate and unregistered from in
     * onDestroy.
     */
    public static final String USER_INFO_UPDATE = "user_info_update";
    private LinearLayout mYoursLayout, mOtherItemLayout;
    private RelativeLayout mInfoHeader, mGayTypeLayout, mGSTypeLayout, mSettingLayout, mProfilePhotoLayout;
    private LinearLayout mEdithHeader;
    private LinearLayout mBottomMenu, mPhotoLayout;
    private Button mLikeMeBtn, mSendMsgBtn, mAddFriendsBtn;
    private ImageView mSoundBtn;
    private TextView mBirthDayEdit, mCityText, mGayTypeText, mXZEdit;
    private EditText mNickNameEdit, mSignEdit, mHeightEdit, mWeightEdit, mHobbyEdit, mEmailEdit, mFriendsDescEdit,
            mBLVDescEdit, mGMEdit, mLoopAgeEdit;
    private RoundImageView mHeaderIcon, mNewHeaderIcon;
    private TextView mNameTextView, mSignTextView;
    private Bitmap mHeaderIconBitmap;
    private int mNewImgWidth;
    private AudioRecorderAction audioRecorder;
    private ReaderImpl mReaderImpl;
    private AlertDialog mDistance;
    private PopWindows mPopWindows;
    private ImageLoader mImageLoader;
    private AudioPlayListener playListener;
    /**
     * Set right after registerReceiver so that onDestroy only unregisters a receiver that was
     * actually registered.
     */
    private boolean mIsRegisterReceiver = false;
    /**
     * Copied from mLogin in setText. 1 or 3 make add_friends cancel the friendship; 0, 2 or
     * mIsAccount 1 make it send a request. Both stay 0 until data has loaded.
     */
    private int mIsFriends = 0, mIsAccount = 0;
    private int mDownLoadState;
    /**
     * Static, so every instance shares it; each onCreate overwrites it with the current display
     * width in pixels.
     */
    private static int mScrrenWidth;
    /**
     * Screen mode from the "type" extra, 0 when absent: 0 details, 1 another user with the bottom
     * menu, 2 edit, 3 edit without the other section or back button.
     */
    private int mType;
    private String mUserId;
    /**
     * Birthday timestamp that checkText derives from the birthday text; 0 makes checkText reject
     * the submit.
     */
    private long mTime;
    /**
     * Profile being shown, set only when MSG_SHOW_DATA succeeds; null until then, so the click
     * handlers test it before use.
     */
    private Login mLogin;
    /**
     * The same list object is handed to PopWindows, so setMenu clears and refills it in place
     * rather than replacing it.
     */
    private List<PopItem> mPopMenuString = new ArrayList<PopItem>();
    /**
     * Assigned on the load thread before MSG_SHOW_DATA is posted, and read by the handler when
     * that message is handled.
     */
    private List<String> picList = new ArrayList<String>();
    /**
     * Path of the saved cropped header image; modifyHeader uploads it and posts code 35 instead
     * when it is null or empty.
     */
    private String mHeaderPhotoPath;
    private DisplayMetrics mMetric;
    /**
     * Snapshot of the edit fields taken by checkText on the UI thread; read by the modify worker
     * and by the mode 3 branch of code 22.
     */
    private String mInputName, mInputSign, mInputHegith, mInputWeight, mInputHobby, mInputGaytype, mInputEmail, mInputCity,
            mInputLoverRequirements, mInputFriendRequirements, mInputGrilsfriendsRequirements, mInputConstellation,
            mInputBirthday, mInputGayTrendType;
    /**
     * One third of the screen width, used as the item width of the share grid.
     */
    private int mItemWdith;
    /**
     * True after modify and false after modifyHeader, so the mode 3 branch of code 22 can tell a
     * full submit from a header-only upload.
     */
    boolean mIsSubmitAllInfo = false;
    private static final long Mb = 1024l * 1024l;

    /**
     * The screen metrics must be read before initCompent, because initCompent ends by starting the
     * load whose result showImage lays out with mNewImgWidth.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_detail);
        mContext = this;

        mMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetric);
        mScrrenWidth = mMetric.widthPixels;
        // Example: a 1080 px wide screen gives 360 px per share item.
        mItemWdith = mScrrenWidth / 3;
        // Three thumbnails share the width left after 180dp of margin. Example: 1080 px at density
        // 3 leaves 1080 - 540 = 540 px, so each thumbnail is 180 px square.
        mNewImgWidth = (mScrrenWidth - FeatureFunction.dip2px(mContext, 180)) / 3;
        mType = getIntent().getIntExtra("type", 0);
        mUserId = getIntent().getStringExtra("userID");
        // A missing or empty "userID" extra falls back to the signed-in user, so a caller can open
        // its own profile without passing an id.
        if (mUserId == null || mUserId.equals("")) {
            mUserId = JalrezaCommon.getUserId(mContext);
        }
        mImageLoader = new ImageLoader();
        initCompent();
        IntentFilter filter = new IntentFilter();
        filter.addAction(USER_INFO_UPDATE);
        registerReceiver(mReceiver, filter);
        mIsRegisterReceiver = true;
    }

    /**
     * Creates the recorder and player, sets the title bar and views for the mode, builds the type
     * popup, and starts the network load last.
     */
    private void initCompent() {
        audioRecorder = new AudioRecorderAction(getBaseContext());
        // stop receives the recorded file path; an empty path means the recording was too short,
        // otherwise the file is uploaded with sendVoice.
        mReaderImpl = new ReaderImpl(this, mHandler, audioRecorder) {
            @Override
            public void stop(String path) {
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(mContext, "录制时间太短!", Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(path);
                    sendVoice(file);
                }

            }
        };
        // After the default download handling, down also calls downVoice, which runs setText again
        // before fetching the audio.
        playListener = new AudioPlayListener(getBaseContext()) {
            @Override
            public void down(MessageInfo msg) {
                super.down(msg);
                downVoice(msg);
            }
        };
        // Right-hand title icon by mode: modify for 0, ok for 2 and 3, more for 1; in mode 1
        // setText may swap it again once the friend state is known.
        int id = R.drawable.modify;
        if (mType == 2 || mType == 3) { // 2--编辑
            id = R.drawable.ok_btn;
        } else if (mType == 1) {
            id = R.drawable.more;
        }
        setTitleContent(R.drawable.back, id, R.string.eidt_ziliao);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mLikeMeBtn = (Button) findViewById(R.id.like_me);
        mSendMsgBtn = (Button) findViewById(R.id.send_msg);
        mAddFriendsBtn = (Button) findViewById(R.id.add_friends);
        mSoundBtn = (ImageView) findViewById(R.id.sound);
        mSoundBtn.setVisibility(View.GONE);
        // The add-friends label stays empty until setText picks one from the friend state.
        mAddFriendsBtn.setText("");
        mSettingLayout = (RelativeLayout) findViewById(R.id.phone_layout);

        mLikeMeBtn.setOnClickListener(this);
        mSendMsgBtn.setOnClickListener(this);
        mAddFriendsBtn.setOnClickListener(this);

        mHeaderIcon = (RoundImageView) findViewById(R.id.header_icon);
        mNewHeaderIcon = (RoundImageView) findViewById(R.id.new_header_icon);
        mHeaderIcon.setOnClickListener(this);
        mNewHeaderIcon.setOnClickListener(this);

        mNameTextView = (TextView) findViewById(R.id.name);
        mSignTextView = (TextView) findViewById(R.id.sign);
        mInfoHeader = (RelativeLayout) findViewById(R.id.user_detail_layout);
        mEdithHeader = (LinearLayout) findViewById(R.id.edit_detail_layout);
        mBottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        mOtherItemLayout = (LinearLayout) findViewById(R.id.other_detail_layout);
        mPhotoLayout = (LinearLayout) findViewById(R.id.new_photo_layout);
        // The photo strip itself takes no clicks; the album opens from mProfilePhotoLayout, whose
        // listener showImage installs once photos arrive.
        mPhotoLayout.setClickable(false);
        mPhotoLayout.setEnabled(false);
        mYoursLayout = (LinearLayout) findViewById(R.id.yours_gs_type_layout);
        mGayTypeLayout = (RelativeLayout) findViewById(R.id.gay_type_layout);
        mGSTypeLayout = (RelativeLayout) findViewById(R.id.gs_type_layout);
        mProfilePhotoLayout = (RelativeLayout) findViewById(R.id.photo_layout);

        mNickNameEdit = (EditText) findViewById(R.id.nickname_edit);
        mSignEdit = (EditText) findViewById(R.id.sign_edit);
        mHeightEdit = (EditText) findViewById(R.id.height_edit);
        mWeightEdit = (EditText) findViewById(R.id.weight_edit);
        mHobbyEdit = (EditText) findViewById(R.id.hobby_edit);
        mBirthDayEdit = (TextView) findViewById(R.id.setting_edit);
        mGayTypeText = (TextView) findViewById(R.id.gaytype_edit);
        mCityText = (EditText) findViewById(R.id.live_edit);
        mEmailEdit = (EditText) findViewById(R.id.emal_edit);
        mXZEdit = (TextView) findViewById(R.id.xz_edit);

        mFriendsDescEdit = (EditText) findViewById(R.id.friends_desc_edit);
        mBLVDescEdit = (EditText) findViewById(R.id.blv_desc_edit);
        mGMEdit = (EditText) findViewById(R.id.gm_desc_edit);
        mLoopAgeEdit = (EditText) findViewById(R.id.loop_age_edit);

        // Read-only modes disable every editable field. The sound button plays audio through
        // playListener, using the MessageInfo tag set in MSG_SHOW_DATA.
        if (mType == 0 || mType == 1) {
            mSettingLayout.setEnabled(false);
            mNickNameEdit.setEnabled(false);
            mSignEdit.setEnabled(false);
            mHeightEdit.setEnabled(false);
            mWeightEdit.setEnabled(false);
            mHobbyEdit.setEnabled(false);
            mEmailEdit.setEnabled(false);
            mXZEdit.setEnabled(false);
            mFriendsDescEdit.setEnabled(false);
            mBLVDescEdit.setEnabled(false);
            mGMEdit.setEnabled(false);
            mLoopAgeEdit.setEnabled(false);
            mCityText.setEnabled(false);
            mSoundBtn.setOnClickListener(playListener);
            if (mType == 0) { // 详情
                titileTextView.setText("详情资料");
                mInfoHeader.setVisibility(View.VISIBLE);
                mEdithHeader.setVisibility(View.GONE);
                mBottomMenu.setVisibility(View.GONE);
            } else if (mType == 1) {
                titileTextView.setText("");
                mInfoHeader.setVisibility(View.VISIBLE);
                mEdithHeader.setVisibility(View.GONE);
                mBottomMenu.setVisibility(View.VISIBLE);
            }
        } else if (mType == 2 || mType == 3) { // 修改资料
            titileTextView.setText("编辑资料");
            mInfoHeader.setVisibility(View.GONE);
            mEdithHeader.setVisibility(View.VISIBLE);
            mBottomMenu.setVisibility(View.GONE);
            mSoundBtn.setOnTouchListener(new OnVoice());
            mCityText.setOnClickListener(this);

            mGayTypeLayout.setOnClickListener(this);
            mGSTypeLayout.setOnClickListener(this);
            mSettingLayout.setOnClickListener(this);
            mXZEdit.setOnClickListener(this);
            // Mode 3 hides the rest of the profile and the back button; the hardware back key is
            // handled separately in onKeyDown.
            if (mType == 3) {
                mOtherItemLayout.setVisibility(View.GONE);
                mLeftBtn.setVisibility(View.GONE);
            }
        }

        // Must run before PopWindows is built, since the popup keeps the list it is given.
        setMenu();

        PopWindows.PopWindowsInterface mInterface = new PopWindows.PopWindowsInterface() {

            @Override
            public void onItemClick(int menu, View v) {
                // Menu ids are the 1-based PopItem ids, so id 1 maps to index 0. All three valid
                // indexes copy that entry's name into mGayTypeText; indexes of 3 or more and id 0
                // are ignored.
                int index = menu - 1;
                if (index >= 0) {
                    switch (index) {
                        case 0:
                            mGayTypeText.setText(mPopMenuString.get(index).menu_name);
                            break;
                        case 1:
                            mGayTypeText.setText(mPopMenuString.get(index).menu_name);
                            break;
                        case 2:
                            mGayTypeText.setText(mPopMenuString.get(index).menu_name);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        mPopWindows = new PopWindows(mContext, mPopMenuString, mGayTypeText, mInterface);

        getNewThreePic(mUserId);
    }

    /**
     * Clearing first keeps the list at exactly three entries however often it runs.
     */
    private void setMenu() {
        if (mPopMenuString != null && mPopMenuString.size() > 0) {
            mPopMenuString.clear();
        }
        mPopMenuString.add(new PopItem(1, "攻"));
        mPopMenuString.add(new PopItem(2, "受"));
        mPopMenuString.add(new PopItem(3, "可攻可受"));
    }

    /**
     * A null or empty id shows a dialog and fetches nothing; with no network only
     * MSG_NETWORK_ERROR is posted. Otherwise both the profile and the photo list must load before
     * MSG_SHOW_DATA carries the result.
     */
    private void getNewThreePic(final String userId) {
        if (userId != null && !userId.equals("")) {
            if (!JalrezaCommon.getNetWorkState()) {
                mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
            } else {
                new Thread() {
                    public void run() {
                        try {
                            JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在获取数据,请稍后...");
                            // The profile and photo list are fetched one after the other, so an
                            // exception in either leaves picList as it was and sends the failure
                            // path.
                            LoginResult loginResult = JalrezaCommon.getJalrezaInfo().getUserInfo(userId);
                            picList = JalrezaCommon.getJalrezaInfo().getNewThreePic(userId);
                            JalrezaCommon.sendMsg(mHandler, MSG_SHOW_DATA, loginResult);
                            mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                        } catch (JalrezaException e) {
                            e.printStackTrace();
                            // On a JalrezaException an empty MSG_SHOW_DATA follows. Its null obj
                            // makes the handler show the load-failure dialog.
                            JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
                                    mContext.getResources().getString(e.getStatusCode()));
                            mHandler.sendEmptyMessage(MSG_SHOW_DATA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                            // Any other exception hides the progress dialog and posts an empty
                            // MSG_SHOW_DATA, which shows the same load-failure dialog.
                            mHandler.sendEmptyMessage(MSG_SHOW_DATA);
                        }
                    }
                }.start();
            }
        } else {
            JalrezaCommon.showDialog(mContext, "该用户不存在");
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so it binds to the main
     * looper; every handleMessage runs on the UI thread and the worker threads only post to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: SHOW_PROGRESS_DIALOG shows progress with the obj text, HIDE_PROGRESS_DIALOG hides it, MSG_NETWORK_ERROR reports
            // no network, MSG_TICE_OUT_EXCEPTION reports obj text or the timeout string, 22 handles a submit
            // result, and 35 hides progress and shows obj text.
            switch (msg.what) {
                case MainActivity.SHOW_PROGRESS_DIALOG: {
                    String message = (String) msg.obj;
                    showProgressDialog(message);
                }
                    break;
                case MainActivity.HIDE_PROGRESS_DIALOG: {
                    hideProgressDialog();
                }
                    break;
                case MainActivity.MSG_NETWORK_ERROR: {
                    hideProgressDialog();
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                }
                    break;
                case MainActivity.MSG_TICE_OUT_EXCEPTION: {
                    hideProgressDialog();
                    String message = (String) msg.obj;
                    if (message == null || message.equals("")) {
                        message = mContext.getResources().getString(R.string.timeout);
                    }
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

                }
                    break;
                case MSG_SHOW_DATA: {
                    LoginResult result = (LoginResult) msg.obj;
                    // The load counts as failed if the result, its state or its Login is missing;
                    // mLogin then keeps its earlier value.
                    if (result == null || result.mState == null || result.mLogin == null) {
                        JalrezaCommon.showDialog(mContext, "获取数据失败!");
                    } else {
                        mLogin = result.mLogin;
                        // For the signed-in user with a non-empty name, the cached login is
                        // replaced by the fresh one, with the locally stored password copied in
                        // before it is saved.
                        if (mLogin != null && mLogin.userID.equals(JalrezaCommon.getUserId(mContext))) {
                            if (mLogin.Name != null && !mLogin.Name.equals("")) {
                                mLogin.password = JalrezaCommon.getUserPwd(mContext);
                                JalrezaCommon.saveLoginResult(mContext, mLogin);
                            }
                        }
                        // downVoice calls setText, which populates the profile fields, and fetches
                        // the voice intro when there is one. The tag set here is the MessageInfo
                        // that the play listener on mSoundBtn receives.
                        if (mLogin.userDetail.video != null && !mLogin.userDetail.video.equals("")) {
                            mSoundBtn.setTag(new MessageInfo(mLogin.userDetail.video, 1));
                        }
                        downVoice(new MessageInfo(mLogin.userDetail.video, 1));
                        // Runs after setText so the photos are drawn under a filled-in profile;
                        // picList comes from the load thread.
                        showImage(picList);
                    }
                }
                    break;
                // Result of every submit. obj is a LoginResult, a ReturnStatus or null; the null
                // check must come first because null fails both instanceof tests. Each failure
                // path breaks out before the mode handling, so the screen stays open.
                case 22: {
                    Object returnObj = msg.obj;
                    if (returnObj == null || returnObj instanceof LoginResult) {
                        LoginResult loginResult = (LoginResult) returnObj;
                        if (loginResult == null) {
                            Toast.makeText(mContext, "提交数据失败...", Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            // A non-zero code means the server refused; its message is shown and
                            // nothing is saved.
                            if (loginResult.mState.code != 0) { // 操作失败
                                String message = loginResult.mState.message;
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                break;
                            } else {
                                // Before saving, the returned Login gets the stored password and
                                // the locally kept sound, friend-loop, auto-add and accept-message
                                // settings, so the save does not overwrite those preferences.
                                Login login = loginResult.mLogin;
                                login.password = JalrezaCommon.getUserPwd(mContext);
                                login.isOpenSound = JalrezaCommon.getSoundAuth(mContext);
                                login.isCheckFriendsLoop = JalrezaCommon.getCheckFriendsLoopAuth(mContext);
                                login.autoAddFriendAfterReply = JalrezaCommon.getAutoAddFriendAuth(mContext);
                                login.isAcceptNewMessage = JalrezaCommon.getAcceptMsgAuth(mContext);
                                JalrezaCommon.saveLoginResult(mContext, login);
                            }
                        }
                    } else if (returnObj instanceof ReturnStatus) {
                        ReturnStatus returnStatus = (ReturnStatus) returnObj;
                        if (returnStatus == null) {
                            Toast.makeText(mContext, "提交数据失败...", Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            if (returnStatus.code != 0) { // 操作失败
                                String message = returnStatus.message;
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                break;
                            } else {
                                // Only in mode 2 does a returned photo URL replace the cached
                                // header image; an empty URL leaves the cache unchanged.
                                if (mType == 2) {
                                    String photoUrl = returnStatus.photoUrl;
                                    Login login = JalrezaCommon.getLoginResult(mContext);
                                    if (login != null) {
                                        if (photoUrl != null && !photoUrl.equals("")) {
                                            login.headImg = photoUrl;
                                            login.password = JalrezaCommon.getUserPwd(mContext);
                                            JalrezaCommon.saveLoginResult(mContext, login);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // After the result checks above, the mode decides what happens. Mode 2 returns
                    // result 1 to the caller, which asked with REFRESH_DATA and reloads in mode 0.
                    // Mode 3 either continues the sign-up flow or, after a header-only upload,
                    // stays open. Every other mode closes the screen after a friend, favour or
                    // blacklist call, with result 2, on which BlackListActivity reloads.
                    if (mType == 2) {
                        setResult(1);
                        finish();
                        return;
                    } else if (mType == 3) {
                        // A full submit copies the eight required values from the checkText
                        // snapshot into the cached login and saves it; a header-only upload skips
                        // all of this.
                        if (mIsSubmitAllInfo) {
                            Login loginResult = JalrezaCommon.getLoginResult(mContext);
                            if (loginResult != null) {
                                loginResult.Name = mInputName;
                                loginResult.userDetail.birthday = mInputBirthday;
                                loginResult.userDetail.height = mInputHegith;
                                loginResult.userDetail.weight = mInputWeight;
                                loginResult.userDetail.interest = mInputHobby;
                                loginResult.userDetail.gaytype = mInputGaytype;
                                loginResult.userDetail.email = mInputEmail;
                                loginResult.userDetail.city = mInputCity;
                                loginResult.password = JalrezaCommon.getUserPwd(mContext);
                                JalrezaCommon.saveLoginResult(mContext, loginResult);
                            }
                            String appVersion = FeatureFunction.getAppVersionName(mContext);
                            String newVersion = JalrezaCommon.getVersionShareVersionCode(mContext);
                            // When the running version differs from the stored shared version
                            // code, the feature description screen opens first and this one
                            // closes.
                            if (!appVersion.equals(newVersion)) {
                                Intent functionIntent = new Intent();
                                functionIntent.setClass(mContext, FunctionDescActivity.class);
                                startActivity(functionIntent);
                                finish();
                            } else {
                                // loginResult is the cached Login read above; when there is none,
                                // neither branch runs and the screen stays open.
                                if(loginResult != null && !loginResult.equals("")){
                                    String hasSign = loginResult.hasSign;
                                    // A null, empty or literal "null" hasSign opens
                                    // UserSignActivity; any other value sends the jump broadcast
                                    // instead.
                                    if (hasSign != null && !hasSign.equals("") && !hasSign.equals("null")) {
                                        sendBroadcast(new Intent("com.jalreza.jump.mainpage"));
                                    }else{
                                        Intent userSignIntent = new Intent();
                                        userSignIntent.setClass(mContext, UserSignActivity.class);
                                        startActivity(userSignIntent);
                                    }
                                    finish();
                                }

                            }
                        }
                        return;
                    } else {
                        setResult(2);
                        finish();
                    }

                }
                    break;
                // Code 35 comes only from modifyHeader, for a missing image or a missing resource;
                // an empty text just hides the progress dialog.
                case 35: {
                    hideProgressDialog();
                    String message = (String) msg.obj;
                    if (message != null && !message.equals("")) {
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    };

    /**
     * Rebuilds the photo strip from the given URLs. A null list leaves the strip and the album
     * click as they were; an empty list clears the strip and wires the click.
     */
    private void showImage(List<String> list) {
        if (list != null) {
            mPhotoLayout.removeAllViews();
            mProfilePhotoLayout.setOnClickListener(this);
            int count = list.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    LinearLayout subLayout = new LinearLayout(mContext);
                    // Each cell is an mNewImgWidth square with 5dp padding on every side.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mNewImgWidth, mNewImgWidth);
                    subLayout.setLayoutParams(params);
                    int padding = FeatureFunction.dip2px(mContext, 5);
                    subLayout.setPadding(padding, padding, padding, padding);
                    ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT));
                    // This second call replaces the fill-parent params, so the image is the same
                    // mNewImgWidth square as its cell.
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The placeholder stays for empty paths and shows until the loader delivers
                    // the image.
                    imageView.setImageResource(R.drawable.normal_header_icon);
                    String path = list.get(i);
                    if (path != null && !path.equals("")) {
                        mImageLoader.getBitmap(mContext, imageView, null, path, 0, true, false);
                        imageView.setTag(path);
                    }
                    subLayout.addView(imageView);
                    mPhotoLayout.addView(subLayout);
                }
            }
        }
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                action.equals(USER_INFO_UPDATE);
            }
        }
    };

    /**
     * Press-and-hold recording: pressing opens the recorder only when an SD card is present, and
     * lifting the finger calls cancelDg. Returning true consumes ACTION_DOWN, which Android needs
     * before it delivers the matching ACTION_UP.
     */
    class OnVoice implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (FeatureFunction.checkSDCard()) {
                        mReaderImpl.showDg();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mReaderImpl.cancelDg();
                    break;
            }
            return true;
        }
    }

    /**
     * Fills every view from mLogin and does nothing while it is null. It sets the friend-state
     * labels, swaps the mode 1 title icon and loads the header image into both round views. A
     * friend state outside 0 to 3, with mIsAccount not 1, leaves the button labels unchanged.
     */
    private void setText() {
        if (mLogin != null) {
            mIsFriends = mLogin.isMyFriends;
            mIsAccount = mLogin.isAccount;
            mNickNameEdit.setText(mLogin.Name);

            mRightBtn.setVisibility(View.VISIBLE);
            // For states 1 and 3 the mode 1 icon is "more", whose click opens showShareDialog; for
            // the other branch it is the report icon, whose click opens FeedBackActivity.
            if (mIsFriends == 1 || mIsFriends == 3) {
                mAddFriendsBtn.setText("取消好友");
                mLikeMeBtn.setText("好感");
                mSendMsgBtn.setText("会话");
                if (mType == 1) {
                    setTitleContent(R.drawable.back, R.drawable.more, R.string.eidt_ziliao);
                }
            } else if (mIsFriends == 2 || mIsAccount == 1
                    || mIsFriends == 0) {
                mAddFriendsBtn.setText("添加好友");
                mLikeMeBtn.setText("好感");
                mSendMsgBtn.setText("打招呼");
                if (mType == 1) {
                    setTitleContent(R.drawable.back, R.drawable.jb, R.string.eidt_ziliao);
                }
            }

            if (mLogin.headImg != null && !mLogin.headImg.equals("")) {
                mImageLoader.getBitmap(mContext, mHeaderIcon, null, mLogin.headImg, 0, false, false);
                mImageLoader.getBitmap(mContext, mNewHeaderIcon, null, mLogin.headImg, 0, false, false);
            }
            if (mLogin.userDetail != null) {
                UserDetail userDetail = mLogin.userDetail;
                // Title and name come from userDetail.name when details exist, otherwise from the
                // login name.
                titileTextView.setText(mLogin.userDetail.name);
                mNameTextView.setText(mLogin.userDetail.name);
                if (mLogin.userDetail.sex != null && !mLogin.userDetail.sex.equals("")) {
                    if (mLogin.userDetail.sex.equals("0")) {
                    } else if (mLogin.userDetail.sex.equals("1")) {
                    }
                    if (mLogin.userDetail.sex.equals("0")) {
                    } else if (mLogin.userDetail.sex.equals("1")) {
                    }
                }

                mSignEdit.setText(userDetail.sign);
                mHeightEdit.setText(userDetail.height);
                mWeightEdit.setText(userDetail.weight);
                mHobbyEdit.setText(userDetail.interest);
                mXZEdit.setText(userDetail.constellation);
                mGayTypeText.setText(userDetail.gaytype);
                mCityText.setText(userDetail.city);
                mEmailEdit.setText(userDetail.email);
                // In mode 2 an empty or literal "null" constellation replaces the text set above
                // with an empty field and a hint.
                if (mType == 2) {
                    if (userDetail.constellation != null && !userDetail.constellation.equals("")
                            && !userDetail.constellation.equals("null")) {
                        mXZEdit.setText(userDetail.constellation);
                    } else {
                        mXZEdit.setText("");
                        mXZEdit.setHint("选择星座");
                    }
                }
                mFriendsDescEdit.setText(userDetail.friendRequirements);
                mBLVDescEdit.setText(userDetail.loverRequirements);
                mGMEdit.setText(userDetail.grilsfriendsRequirements);
                showYourGsType(userDetail.gayTrendType);
                // Keeping the loaded value means a submit sends the current trend type even if the
                // picker was never opened.
                mInputGayTrendType = userDetail.gayTrendType;

                String strBirthay = mLogin.userDetail.birthday;
                // A birthday with "/" is shown as is, for example "1990/01/02". A purely numeric
                // string is parsed as a long and formatted as yyyy/MM/dd; any other text leaves
                // the field unchanged.
                if (strBirthay != null && !strBirthay.equals("")) {
                    try {
                        if (strBirthay.contains("/")) {
                            mBirthDayEdit.setText(strBirthay);
                        } else {
                            mBirthDayEdit.setText(JalrezaCommon.formartTime(Long.parseLong(strBirthay), "yyyy/MM/dd"));
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                titileTextView.setText(mLogin.Name);
                mNameTextView.setText(mLogin.Name);
            }
        }
    }

    /**
     * Replaces the chips in mYoursLayout with one per comma-separated value. Example: "a,b" gives
     * two chips and "a,b," also gives two, since split drops trailing empties. An empty string
     * gives one empty chip, and null gives none.
     */
    private void showYourGsType(String yourType) {
        if (mYoursLayout != null && mYoursLayout.getChildCount() > 0) {
            mYoursLayout.removeAllViews();
        }
        if (yourType != null) {
            String[] types = null;
            if (yourType.contains(",")) {
                types = yourType.split(",");
            } else {
                types = new String[1];
                types[0] = yourType;
            }
            if (types != null && !types.equals("")) {
                for (int i = 0; i < types.length; i++) {
                    TextView textView = new TextView(mContext);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins and padding here are raw pixels, not dp, while the text size comes
                    // from a dimension resource.
                    lp.setMargins(5, 5, 5, 5);
                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mContext.getResources().getDimensionPixelSize(R.dimen.forteen));
                    textView.setBackgroundColor(Color.parseColor("#95c5e0"));
                    textView.setPadding(3, 3, 3, 3);
                    textView.setLayoutParams(lp);
                    textView.setText(types[i]);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    mYoursLayout.addView(textView);
                }

            }
        }
    }

    /**
     * True only when the login and its details exist and all eight fields are non-empty: name,
     * birthday, height, weight, interest, gay type, email and city.
     */
    private boolean checkValue(Login login) {
        boolean ischeck = true;
        if (login != null && !login.equals("") && login.userDetail != null) {
            UserDetail userDetail = login.userDetail;
            if (login.Name != null && !login.Name.equals("") && userDetail.birthday != null
                    && !userDetail.birthday.equals("") && userDetail.height != null && !userDetail.height.equals("")
                    && userDetail.weight != null && !userDetail.weight.equals("") && userDetail.interest != null
                    && !userDetail.interest.equals("") && userDetail.gaytype != null && !userDetail.gaytype.equals("")
                    && userDetail.email != null && !userDetail.email.equals("") && userDetail.city != null
                    && !userDetail.city.equals("")) {
            } else {
                ischeck = false;
            }
        } else {
            ischeck = false;
        }
        return ischeck;
    }

    /**
     * Copies every edit field into the mInput snapshot and returns false, with a toast, when any
     * of the eight required fields is empty. A birthday that converts to 0 also fails.
     * mInputGayTrendType is not read here; setText and the picker result keep it current.
     */
    private boolean checkText() {
        boolean isCheck = true;
        String tipInfo = "";

        mInputSign = mSignEdit.getText().toString();
        mInputHegith = mHeightEdit.getText().toString();
        mInputWeight = mWeightEdit.getText().toString();
        mInputHobby = mHobbyEdit.getText().toString();
        mInputName = mNickNameEdit.getText().toString();
        mInputBirthday = mBirthDayEdit.getText().toString();
        mInputGaytype = mGayTypeText.getText().toString();
        mInputEmail = mEmailEdit.getText().toString();
        mInputCity = mCityText.getText().toString();
        mInputConstellation = mXZEdit.getText().toString();
        mInputFriendRequirements = mFriendsDescEdit.getText().toString();
        mInputLoverRequirements = mBLVDescEdit.getText().toString();
        mInputGrilsfriendsRequirements = mGMEdit.getText().toString();

        if (mInputName == null || mInputName.equals("") || mInputBirthday == null || mInputBirthday.equals("")
                || mInputHegith == null || mInputHegith.equals("") || mInputWeight == null || mInputWeight.equals("")
                || mInputHobby == null || mInputHobby.equals("") || mInputGaytype == null || mInputGaytype.equals("")
                || mInputEmail == null || mInputEmail.equals("") || mInputCity == null || mInputCity.equals("")) {
            isCheck = false;
            tipInfo = "*号内容为必填选项...";
        }
        if (!isCheck && tipInfo != null && !tipInfo.equals("")) {
            Toast.makeText(mContext, tipInfo, Toast.LENGTH_LONG).show();
        } else {
            // Converted only after the required-field check passes, so mTime is fresh whenever a
            // submit goes out.
            mTime = JalrezaCommon.getTimestamp(mInputBirthday);
            if (mTime == 0) {
                isCheck = false;
                tipInfo = "日期转化错误...";
            }
            if (!isCheck && tipInfo != null && !tipInfo.equals("")) {
                Toast.makeText(mContext, tipInfo, Toast.LENGTH_LONG).show();
            }
        }

        return isCheck;
    }

    /**
     * The flag is set before any check, so even a refused submit leaves the next code 22 result
     * treated as a full submit in mode 3.
     */
    private void modify() {
        mIsSubmitAllInfo = true;
        if (!JalrezaCommon.getNetWorkState()) {
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
        } else {
            // checkText runs on the UI thread, so the snapshot is complete before the worker
            // starts and reads it.
            if (checkText()) {
                new Thread() {
                    public void run() {
                        try {
                            JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在提交数据,请稍后...");
                            ReturnStatus status = JalrezaCommon.getJalrezaInfo().modifyUserInfo(
                                    JalrezaCommon.getUserId(mContext), mInputName, mTime, mInputSign, mInputHegith,
                                    mInputWeight, mInputHobby, mInputGaytype, mInputEmail, mInputCity,
                                    mInputConstellation, mInputFriendRequirements, mInputLoverRequirements,
                                    mInputGrilsfriendsRequirements, mInputGayTrendType);
                            mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                            JalrezaCommon.sendMsg(mHandler, 22, status);
                        } catch (JalrezaException e) {
                            e.printStackTrace();
                            JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
                                    mContext.getResources().getString(e.getStatusCode()));
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Sends a friend request from the signed-in user to mLogin.userID. The click handler checks
     * mLogin first, and a successful code 22 closes the screen with result 2 outside modes 2 and
     * 3.
     */
    private void applyFriends() {
        if (!JalrezaCommon.getNetWorkState()) {
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
        } else {
            new Thread() {
                public void run() {
                    try {
                        JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在发送请求，请稍后...");
                        ReturnStatus status = JalrezaCommon.getJalrezaInfo().applyFriends(JalrezaCommon.getUserId(mContext),
                                mLogin.userID);
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                        JalrezaCommon.sendMsg(mHandler, 22, status);
                    } catch (JalrezaException e) {
                        e.printStackTrace();
                        JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
                                mContext.getResources().getString(e.getStatusCode()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                    }
                }
            }.start();
        }
    }

    /**
     * Same flow as applyFriends, but ends the friendship; chosen when the friend state is 1 or 3.
     */
    private void cancleFriends() {
        if (!JalrezaCommon.getNetWorkState()) {
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
        } else {
            new Thread() {
                public void run() {
                    try {
                        JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在发送请求，请稍后...");
                        ReturnStatus status = JalrezaCommon.getJalrezaInfo().cancleFriends(JalrezaCommon.getUserId(mContext),
                                mLogin.userID);
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                        JalrezaCommon.sendMsg(mHandler, 22, status);
                    } catch (JalrezaException e) {
                        e.printStackTrace();
                        JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
                                mContext.getResources().getString(e.getStatusCode()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                    }
                }
            }.start();
        }
    }

    /**
     * An empty target id only shows a toast. Unlike the other calls, the result is posted before
     * the progress dialog is hidden, so the handler processes code 22 first.
     */
    private void favorability(final String toUserID) {
        if (toUserID != null && !toUserID.equals("")) {
            if (!JalrezaCommon.getNetWorkState()) {
                mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
            } else {
                new Thread() {
                    public void run() {
                        try {
                            JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "提交数据中,请稍后...");
                            ReturnStatus returnStatus = JalrezaCommon.getJalrezaInfo().favorability(
                                    JalrezaCommon.getUserId(mContext), toUserID);
                            JalrezaCommon.sendMsg(mHandler, 22, returnStatus);

                            mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                        } catch (JalrezaException e) {
                            e.printStackTrace();
                            JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
                                    mContext.getResources().getString(e.getStatusCode()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                        }
                    }
                }.start();
            }
        } else {
            Toast.makeText(mContext, "用户不存在!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes every click in the screen by view id. Actions that need the loaded profile check
     * mLogin first, while the pickers write straight into their text views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the full-size header only after the profile has loaded and has a header URL.
            case R.id.header_icon: {
                if (mLogin != null && !mLogin.equals("")) {
                    if (mLogin.headImg != null && !mLogin.headImg.equals("")) {
                        Intent showImgIntent = new Intent(mContext, ShowImageActivity.class);
                        showImgIntent.putExtra("imageurl", mLogin.headImg);
                        mContext.startActivity(showImgIntent);
                    }
                }
            }
                break;
            case R.id.like_me: { // 好感
                if (mLogin != null && mLogin.userID != null && !mLogin.userID.equals("")) {
                    favorability(mLogin.userID);
                } else {
                    Toast.makeText(mContext, "用户不存在!", Toast.LENGTH_LONG).show();
                }
            }
                break;
            // The camera-or-gallery choice starts the chain that ends in onActivityResult with
            // REQUEST_GET_BITMAP.
            case R.id.new_header_icon:
                selectImg();
                break;

            case R.id.phone_layout: {
                // The date picker writes the chosen date into mBirthDayEdit, which checkText later
                // converts to mTime.
                DatePickerLisenerImpl datePicker = new DatePickerLisenerImpl(ProfileDetailActivity.this, mBirthDayEdit);
                datePicker.show();
            }
                break;

            case R.id.gay_type_layout: {
                mPopWindows.showGroupPopView(mPopMenuString);
            }
                break;
            case R.id.photo_layout: {
                Intent profileAlbumIntent = new Intent();
                profileAlbumIntent.setClass(mContext, MyAlbumActivity.class);
                profileAlbumIntent.putExtra("toUserID", mUserId);
                startActivity(profileAlbumIntent);
            }
                break;
            case R.id.xz_edit: {
                getSortType(mContext, mXZEdit, mContext.getResources().getStringArray(R.array.xz_array));
            }
                break;
            case R.id.gs_type_layout: {
                Intent gsTypeintent = new Intent();
                gsTypeintent.setClass(mContext, GongShouActivity.class);
                // Request code 0 is handled in onActivityResult, which accepts only result code 1
                // with a "gsType" extra.
                startActivityForResult(gsTypeintent, 0);
            }
                break;
            case R.id.send_msg: { // 私信

                Intent intent = new Intent(mContext, ChatMainActivity.class);
                intent.putExtra("data", mLogin);
                startActivity(intent);

            }
                break;
            case R.id.add_friends: { // 添加好友 取消好友
                if (mLogin != null && mLogin.userID != null && !mLogin.userID.equals("")) {
                    // The same friend-state test as setText, so the action matches the label shown
                    // on the button.
                    if (mIsFriends == 1 || mIsFriends == 3) {
                        cancleFriends();
                    } else if (mIsFriends == 2 || mIsAccount == 1
                            || mIsFriends == 0) {
                        applyFriends();
                    }
                } else {
                    Toast.makeText(mContext, "用户不存在", Toast.LENGTH_LONG).show();
                }

            }
                break;
            case R.id.left_btn: {
                finish();
            }
                break;
            case R.id.right_btn: {
                // Clicks on the right button are ignored until the profile has loaded.
                if (mLogin != null) {
                    if (mType == 0) { // 详情资料
                        Intent editProfileIntent = new Intent();
                        // Mode 0 opens this activity again in mode 2 for the same user;
                        // REFRESH_DATA makes this screen reload when that one returns.
                        editProfileIntent.setClass(mContext, ProfileDetailActivity.class);
                        editProfileIntent.putExtra("type", 2);
                        editProfileIntent.putExtra("userID", mLogin.userID);
                        startActivityForResult(editProfileIntent, REFRESH_DATA);
                    } else if (mType == 1) {
                        if (mIsFriends == 2 || mIsAccount == 1
                                || mIsFriends == 0) {
                            Intent juBaoIntent = new Intent();
                            juBaoIntent.setClass(mContext, FeedBackActivity.class);
                            juBaoIntent.putExtra("type", 1);
                            juBaoIntent.putExtra("blackuid", mLogin.userID);
                            startActivity(juBaoIntent);
                        } else {
                            showShareDialog();
                        }
                    } else if (mType == 2 || mType == 3) {    // 编辑资料
                        modify();
                    }
                }
            }
            // right_btn has no break of its own and falls through to this one, which only breaks.
            default:
                break;

        }
    }

    /**
     * Runs only from the confirm dialog with type 2; a successful code 22 closes the screen with
     * result 2.
     */
    private void addBlackList() {
        if (!JalrezaCommon.getNetWorkState()) {
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
        } else {
            new Thread() {
                public void run() {
                    try {
                        JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在提交数据,请稍后...");
                        ReturnStatus status = JalrezaCommon.getJalrezaInfo().addToBlackList(JalrezaCommon.getUserId(mContext),
                                mLogin.userID);
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                        JalrezaCommon.sendMsg(mHandler, 22, status);
                    } catch (JalrezaException e) {
                        e.printStackTrace();
                        JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
                                mContext.getResources().getString(e.getStatusCode()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                    }
                }
            }.start();
        }
    }

    /**
     * State 3 builds the menu from two resource arrays read by the same index, so the icon array
     * must have at least as many entries as the label array; any other state gets a single report
     * entry.
     */
    private void showShareDialog() {
        String[] array = null;
        String[] items = null;
        if (mIsFriends == 3) {
            array = mContext.getResources().getStringArray(R.array.resource_menu);
            items = mContext.getResources().getStringArray(R.array.resource);
        } else {
            array = new String[] { "举报" };
            items = new String[] { "del_icon" };
        }
        List<GridViewMenuItem> lstImageItem = new ArrayList<GridViewMenuItem>();
        for (int i = 0; i < array.length; i++) {
            lstImageItem.add(new GridViewMenuItem(1, items[i], array[i]));
        }

        MMAlert.showShareAlert(mContext, "取消", lstImageItem, mItemWdith, new MMAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                Log.e("whichButton", "whichButton: " + whichButton);
                // The chosen position is used as is: 0 is the first entry, 1 asks to confirm
                // blacklisting and 2 opens a report.
                switch (whichButton) {
                    case 0: {
                        Intent remarkNameIntent = new Intent();
                        remarkNameIntent.setClass(mContext, FeedBackActivity.class);
                        // Only state 3 lists the remark here; the single entry of state 1 is "举报".
                        remarkNameIntent.putExtra("type", mIsFriends == 3 ? 2 : 1);
                        remarkNameIntent.putExtra("blackuid", mLogin.userID);
                        startActivity(remarkNameIntent);
                        break;
                    }
                    case 1: {
                        if (mLogin != null && mLogin.userID != null && !mLogin.userID.equals("")) {
                            showModifyHeadDialog("你确定要将该好友加入黑名单吗？", 2);
                        } else {
                            Toast.makeText(mContext, "该用户不存在!", Toast.LENGTH_LONG).show();

                        }
                    }
                        break;
                    case 2: {
                        Intent juBaoIntent = new Intent();
                        juBaoIntent.setClass(mContext, FeedBackActivity.class);
                        juBaoIntent.putExtra("type", 1);
                        juBaoIntent.putExtra("blackuid", mLogin.userID);
                        startActivity(juBaoIntent);
                        break;
                    }
                    default:
                        break;
                }

            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e("message", "message");
            }
        });
    }

    /**
     * Position 0 takes a photo and 1 picks from the gallery; any other position does nothing.
     */
    private void selectImg() {
        MMAlert.showAlert(mContext, "选择照片", mContext.getResources().getStringArray(R.array.selected_img_item), null,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        Log.e("whichButton", "whichButton: " + whichButton);
                        switch (whichButton) {
                            case 0:
                                doTakePhoto();
                                break;
                            case 1: {
                                doPickPhotoFromGallery();
                            }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Dispatches returns from the type picker, gallery, camera, crop and edit screens, each
     * identified by its request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    // Only reached for result code 1, so data is expected to be present here.
                    String gsType = data.getStringExtra("gsType");
                    if (gsType != null && !gsType.equals("")) {
                        mInputGayTrendType = gsType;
                        showYourGsType(gsType);
                    }
                }
                break;
            case REQUEST_GET_URI:
                if (resultCode == RESULT_OK) {
                    doChoose(true, data);
                }
                break;
            case REQUEST_GET_BITMAP:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The view is cleared before the old bitmap is recycled so it never draws
                        // a recycled bitmap.
                        mNewHeaderIcon.setImageBitmap(null);
                        if (mHeaderIconBitmap != null && !mHeaderIconBitmap.isRecycled()) {
                            mHeaderIconBitmap.recycle();
                            mHeaderIconBitmap = null;
                        }
                        mHeaderIconBitmap = extras.getParcelable("data");
                        mNewHeaderIcon.setImageBitmap(mHeaderIconBitmap);
                        File file = new File(Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/" + TEMP_FILE_NAME);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        // The cropped bitmap is saved to a temp file whose path is what
                        // modifyHeader uploads.
                        mHeaderPhotoPath = FeatureFunction.saveTempBitmap(mHeaderIconBitmap, "user_header.jpg");
                        // Mode 3 uploads the new header at once; other modes ask first, and
                        // cancelling only resets the preview.
                        if (mType == 3) {
                            modifyHeader();
                        } else {
                            showModifyHeadDialog("你确定要更换头像吗？", 1);
                        }

                    }
                }
                break;
            case REQUEST_GET_IMAGE_BY_CAMERA:
                if (resultCode == RESULT_OK) {
                    doChoose(false, data);
                }
                break;
            case REFRESH_DATA:
                // Reloads in mode 0 whatever the edit screen returned.
                if (mType == 0) {
                    getNewThreePic(mUserId);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The gallery always returns a data intent. The camera may not, because its output goes to the
     * EXTRA_OUTPUT file, and then the temp file is cropped instead.
     */
    private void doChoose(boolean isGallery, Intent data) {
        if (isGallery) {
            originalImage(data);
        } else { // 从相机中获取
            if (data != null) {
                originalImage(data);
            } else {
                if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/")) {
                    String filePath = Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/" + TEMP_FILE_NAME;
                    // Takes the text from the first "." in the path; for
                    // ".../sdcard/JalreZa/header_icon.jpg" that gives ".jpg".
                    String endWith = filePath.substring(filePath.indexOf("."), filePath.length());
                    if (FeatureFunction.isPic(endWith)) {
                        getCropImageIntent(Uri.fromFile(new File(filePath)));
                    }
                }
            }
        }
    }

    /**
     * A content URI has an authority, so its file path is looked up in the media DATA column only
     * to check the extension, and the original URI is cropped. A file URI's own path is checked
     * directly.
     */
    private void originalImage(Intent data) {
        Uri aUri = data.getData();
        String auth = aUri.getAuthority();
        if (!TextUtils.isEmpty(auth)) {
            Cursor c = getContentResolver().query(aUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (c != null) {
                c.moveToFirst();
                String path = c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                Log.d("may", "path=" + path);
                // Example: "/x/y/photo.png" gives ".png", which FeatureFunction.isPic checks
                // before the crop starts.
                String endWith = path.substring(path.lastIndexOf("."), path.length());
                if (FeatureFunction.isPic(endWith)) {
                    getCropImageIntent(data.getData());
                }
            }
        } else {
            Log.d("may", "path=" + aUri.getPath());
            String path = aUri.getPath();
            String endWith = path.substring(path.lastIndexOf("."), path.length());
            if (FeatureFunction.isPic(endWith)) {
                getCropImageIntent(aUri);
            }
        }
    }

    /**
     * Any image type is accepted here; the extension check comes later in originalImage.
     */
    protected void doPickPhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GET_URI);
    }

    // 拍照获取图片
    protected void doTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera starts only if the app folder exists or can be created; otherwise the tap
        // does nothing.
        if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/")) {
            File out = new File(Environment.getExternalStorageDirectory() + "/sdcard/JalreZa/", TEMP_FILE_NAME);
            Uri uri = Uri.fromFile(out);
            // 获取拍照后未压缩的原图片，并保存在uri路径中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_GET_IMAGE_BY_CAMERA);
        }
    }

    /**
     * 调用系统裁剪图片方法实现
     * 
     */
    public void getCropImageIntent(Uri photoUri) {
        // Asks the system crop activity for a 1:1, 180 by 180 crop returned in the result intent,
        // which keeps the bitmap small enough to travel as an intent extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180); // 输出图片大小
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_GET_BITMAP);
    }

    /**
     * Type 1 confirms a header change and type 2 confirms blacklisting. Cancelling a header change
     * shows the default icon again, but leaves mHeaderPhotoPath set.
     */
    private void showModifyHeadDialog(String msg, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (type == 1) {
                    modifyHeader();
                } else {
                    addBlackList();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (type == 1) {
                    mNewHeaderIcon.setImageResource(R.drawable.header_icon);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Clearing the flag tells the mode 3 branch of code 22 that only the header changed, so the
     * screen stays open.
     */
    private void modifyHeader() {
        mIsSubmitAllInfo = false;
        if (!JalrezaCommon.getNetWorkState()) {
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
        } else {
            new Thread() {
                public void run() {
                    try {
                        if (mHeaderPhotoPath != null && !mHeaderPhotoPath.equals("")) {
                            JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "正在提交数据，请稍后...");
                            ReturnStatus status = JalrezaCommon.getJalrezaInfo().modifyHeadIcon(JalrezaCommon.getUserId(mContext),
                                    mHeaderPhotoPath);
                            mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                            JalrezaCommon.sendMsg(mHandler, 22, status);
                        } else {
                            JalrezaCommon.sendMsg(mHandler, 35, "请选择图片！");
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        JalrezaCommon.sendMsg(mHandler, 35, "文件不存在!");
                    } catch (JalrezaException e) {
                        e.printStackTrace();
                        JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
                                mContext.getResources().getString(e.getStatusCode()));
                    }
                }
            }.start();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In mode 3 the back key sends the "exit" broadcast, closes the screen and consumes the
        // event; other modes keep the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // 判断是否是点了返回键
            if (mType == 3) {
                Intent intent = new Intent();
                intent.setAction("exit");
                sendBroadcast(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Uploads the recording on whatever thread calls it and ignores the result; failures are only
     * logged, and a missing file shows a toast.
     */
    private void sendVoice(File path) {
        Log.d("BaseActivity", "sendVoice()");
        if (path.exists()) {
            try {
                JalrezaCommon.getJalrezaInfo().uploadVo(JalrezaCommon.getUserId(mContext), path);
            } catch (JalrezaException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, "录音失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always refreshes the views through setText first. It downloads audio only for a non-empty
     * URL while an SD card is present, into a file in the audio folder named from the URL. Success
     * adds nothing beyond the base callback, and failure shows a dialog.
     */
    private synchronized void downVoice(MessageInfo msg) {
        setText();
        if (msg == null || msg.getContent() == null || msg.getContent().equals("")) {
        } else {
            if (!FeatureFunction.checkSDCard()) {
            } else {
                File dir = ReaderImpl.getAudioPath(getBaseContext());
                String targetPath = FeatureFunction.generator(msg.getContent());
                targetPath = new File(dir, targetPath).getAbsolutePath();
                HttpGet get = new HttpGet(msg.getContent());
                DefaultHttpClient client = Utility.getHttpClient(mContext);
                VoiceTask<File> voiceTask = new VoiceTask<File>(client, new SyncBasicHttpContext(new BasicHttpContext()),
                        new AjaxCallBack<File>() {

                            @Override
                            public void onSuccess(File t) {
                                super.onSuccess(t);
                            }

                            @Override
                            public void onFailure(Throwable t, String strMsg) {
                                JalrezaCommon.showDialog(mContext, "下载音频出错" + strMsg);
                                super.onFailure(t, strMsg);
                            }
                        });

                // Each call builds a new pool of up to five threads named "FinalHttp #1", "#2" and
                // so on, one step below normal priority. The download runs there, not on the UI
                // thread, and the pool is shut down once the download is handed to it.
                ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "FinalHttp #" + mCount.getAndIncrement());
                        thread.setPriority(Thread.NORM_PRIORITY - 1);
                        return thread;
                    }
                });
                voiceTask.executeOnExecutor(executor, get, targetPath);
                executor.shutdown(); // the task is in; its threads end once the download is done
            }
        }
    }

    /**
     * Builds a one-choice list dialog from items; tapping a row dismisses the dialog and writes
     * that item into editText. A null or empty array, or a layout without the container, shows
     * nothing.
     */
    private void getSortType(Context context, final TextView editText, final String[] items) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View serviceView = inflater.inflate(R.layout.distance, null);
        LinearLayout controlLayout = (LinearLayout) serviceView.findViewById(R.id.layout_userinfo);
        if (controlLayout != null && items != null && items.length > 0) {
            if (controlLayout.getChildCount() > 0) {
                controlLayout.removeAllViews();
            }

            for (int i = 0; i < items.length; i++) {
                View childView = inflater.inflate(R.layout.filter_dialog_item, null);
                TextView titleText = (TextView) childView.findViewById(R.id.distance);
                titleText.setText(items[i]);
                final int index = i;
                childView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // mDistance is kept in a field so the row's listener can reach and dismiss
                        // the dialog created after the listeners.
                        if (mDistance != null) {
                            mDistance.dismiss();
                            mDistance = null;
                        }
                        editText.setText(items[index]);
                    }
                });
                controlLayout.addView(childView);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            mDistance = builder.create();
            // show comes before setContentView because an AlertDialog installs its own layout when
            // first shown, which would replace a content view set earlier.
            mDistance.show();
            mDistance.setContentView(serviceView);

            // The dialog content is fixed at 300dp wide, for example 600 px at density 2.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FeatureFunction.dip2px(context, 300),
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            serviceView.setLayoutParams(layout);
        }
    }

    /**
     * Stops playback and unregisters the receiver, then clears the header view before recycling
     * the cropped bitmap so the view never holds a recycled bitmap.
     */
    @Override
    protected void onDestroy() {
        if (playListener != null) {
            playListener.stop();
        }
        if (mIsRegisterReceiver) {
            unregisterReceiver(mReceiver);
        }
        mNewHeaderIcon.setImageBitmap(null);
        if (mHeaderIconBitmap != null && !mHeaderIconBitmap.isRecycled()) {
            mHeaderIconBitmap.recycle();
            mHeaderIconBitmap = null;
        }
        super.onDestroy();
    }
}
