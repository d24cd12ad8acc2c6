/*
 * Shows an article or charity page in a WebView and lets the user switch to a comment view, where
 * comments are fetched, drawn with avatars and emoji, and posted; on charity pages, special button
 * links start a donation. The "type" extra read in onCreate (0 for article, 1 for charity) decides
 * which item is taken from the intent and which id goes with every comment request. Network calls
 * run on plain background threads that only post messages to mHandler, and the handler does all UI
 * work: progress dialogs, toasts, donation results and rebuilding the comment rows. mComment holds
 * the last fetched page and mCommentList gathers rows across pages, so the worker threads and the
 * handler share both fields.
 */
package com.jalreza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.ArtsItem;
import com.jalreza.Entity.CharityItem;
import com.jalreza.Entity.Comment;
import com.jalreza.Entity.CommentItem;
import com.jalreza.Entity.ReturnStatus;
import com.jalreza.adapter.EmojiAdapter;
import com.jalreza.adapter.EmojiUtil;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class NewArsDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

	/**
	 * URL scheme the page uses for its buttons; shouldOverrideUrlLoading strips it and treats what
	 * is left as a click tag such as "0" or "1".
	 */
	private final String BUTTON_CLICK_PREFIX = "btnclick://";
	private WebView mWebView;
	private RelativeLayout mBottomCommemtLayout;
	private Button mSendBtn;
	private Button mTopArrowBtn;
	private Button mBottomArrowBtn;
	private LinearLayout mCommentLayout;
	private LinearLayout mBqLayout;
	private EmojiAdapter mEmojiAdapter;
	private GridView mEmotionGridView;

	private ImageView mPicBtn;
	private EditText mContentEdit;
	/**
	 * 图文信息
	 */
	private ArtsItem mArsItem;
	/**
	 * 公益信息
	 */
	private CharityItem mCharityItem;
	/**
	 * Last page returned by getCommentList; its page info decides whether another request is made
	 * and which page comes next, so setting it to null forces a fresh fetch of page 1.
	 */
	private Comment mComment;
	/**
	 * Rows drawn by showCommentItem; cleared on first or refresh loads and appended on load-more,
	 * written by worker threads and read by the handler.
	 */
	private List<CommentItem> mCommentList = new ArrayList<CommentItem>();
	private ImageLoader mImageLoader;
	/**
	 * 0 means mArsItem is set, 1 means mCharityItem is set; any other value leaves both null.
	 */
	private int mType;
	/**
	 * Amount prefilled in the custom-amount dialog; the quick-donate tag "0" sends the literal "1"
	 * instead of reading this field.
	 */
	private String mMoney = "1";
	/**
	 * Bound to the thread that creates the activity, so worker threads post messages here instead
	 * of touching views directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Result of juankuan: a null status gives a failure toast, a nonzero code shows the
			// server message, and code 0 shows a success dialog.
			case MainActivity.MSG_JIAN_KUAN_STATE:
				ReturnStatus juanKuanStatus = (ReturnStatus) msg.obj;
				if(juanKuanStatus == null){
					Toast.makeText(mContext, "提交数据失败", Toast.LENGTH_LONG).show();
				}else
					if(juanKuanStatus.code != 0){
						switch (juanKuanStatus.code) {
						// Code 101 gets a dialog whose OK button opens ReChargeActivity with type
						// 1; every other nonzero code only shows the message.
						case 101:
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("消息提示");
							builder.setMessage(juanKuanStatus.message + "是否需要充值?");
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setClass(mContext, ReChargeActivity.class);
									intent.putExtra("type", 1);
									startActivity(intent);
								}
							});
							builder.create().show();
							break;
						default:
							JalrezaCommon.showDialog(mContext, juanKuanStatus.message);
							break;
						}
						
					}else{
						JalrezaCommon.showDialog(mContext, "捐款成功!");
					}
				break;
			// 22 is the what-code sendComment uses for its result; on success the input is cleared
			// and mComment reset, so the last-page check in getCommentList cannot skip reloading
			// page 1.
			case 22:
				ReturnStatus returnStatus = (ReturnStatus) msg.obj;
				if(returnStatus == null){
					Toast.makeText(mContext, "提交数据失败", Toast.LENGTH_LONG).show();
				}else{
					if(returnStatus.code != 0){
						Toast.makeText(mContext, returnStatus.message, Toast.LENGTH_LONG).show();
					}else{
						mContentEdit.setText("");
						mComment = null;
						getCommentList(MainActivity.LIST_LOAD_FIRST);
					}
				}
				break;
			case MainActivity.MSG_LOAD_ERROR:
				hideProgressDialog();
				String error_Detail = (String)msg.obj;
				if(error_Detail == null || error_Detail.equals("")){
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, error_Detail,Toast.LENGTH_LONG).show();
				}
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			// Exception handlers send the text of the exception's status-code resource here; an
			// empty or null message falls back to R.string.timeout.
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String message = (String)msg.obj;
				if(message == null || message.equals("")){
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.SHOW_PROGRESS_DIALOG:
				String messageInfo = (String) msg.obj;
				showProgressDialog(messageInfo);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			// Load-more keeps the existing rows, while MSG_SHOW_LISTVIEW_DATA clears the layout
			// before drawing.
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				showCommentItem(true);
				break;
			case MainActivity.MSG_SHOW_LISTVIEW_DATA:
				showCommentItem(false);
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arts_web_detail);
		mContext = this;
		// Falls back to 0 when the extra is missing, so an intent without "type" is handled as an
		// article.
		mType = getIntent().getIntExtra("type", 0);
		if(mType == 0){
			mArsItem = (ArtsItem) getIntent().getSerializableExtra("arts");
		}else
			if(mType == 1){
				mCharityItem = (CharityItem) getIntent().getSerializableExtra("charity");
			}
		mImageLoader = new ImageLoader();
		initCompent();
	}
	
	/**
	 * Called once from onCreate after the content view is set; binds widgets and listeners, fills
	 * the emoji grid and loads the page URL for the current type.
	 */
	private void initCompent() {
		setTitleContent(R.drawable.back, 0, R.string.detail);
		mLeftBtn.setOnClickListener(this);
		mSendBtn = (Button) findViewById(R.id.send);
		mTopArrowBtn = (Button) findViewById(R.id.top_arrow);
		mBottomArrowBtn = (Button) findViewById(R.id.bottom_arrow);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		mBqLayout = (LinearLayout)findViewById(R.id.bq_layout);
		mSendBtn.setOnClickListener(this);
		mTopArrowBtn.setOnClickListener(this);
		mBottomArrowBtn.setOnClickListener(this);
		mEmojiAdapter = new EmojiAdapter(getBaseContext(), getEmojiList());
		mEmotionGridView = (GridView) findViewById(R.id.emoji_grid);
		mEmotionGridView.setAdapter(mEmojiAdapter);
		mEmotionGridView.setOnItemClickListener(emojiOncListener);
		mPicBtn = (ImageView) findViewById(R.id.pic);
		mPicBtn.setOnClickListener(this);
		mContentEdit = (EditText) findViewById(R.id.edit);
		mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
		mContentEdit.setOnClickListener(sendTextClickListener);
		mWebView = (WebView) findViewById(R.id.webview);
		mBottomCommemtLayout = (RelativeLayout) findViewById(R.id.bottom_menu);
		mWebView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
		// A null or empty newsUrl leaves the WebView blank without any message.
		if(mType == 0){
			if(mArsItem != null){
				String url = mArsItem.newsUrl;
				if(url != null && !url.equals(""))
					mWebView.loadUrl(url); // 调用loadUrl方法为WebView加入链接
			}
		}else if(mType == 1){
			if(mCharityItem != null){
				String url = mCharityItem.newsUrl;
				if(url != null && !url.equals(""))
					 mWebView.loadUrl(url); // 调用loadUrl方法为WebView加入链接
			}
		}
		
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith(BUTTON_CLICK_PREFIX)){
					String clicktag = url.replace(BUTTON_CLICK_PREFIX, "");
					if(clicktag == null||clicktag.length()==0){
						view.loadUrl(url);
					}else{
						if(mType == 1 && mCharityItem != null){
							// A charity with uid 0 is refused with a toast before any dialog
							// opens.
							if(mCharityItem.uid == 0){
								Toast.makeText(mContext, "该数据无效", Toast.LENGTH_LONG).show();
								return false;
							}
							if(clicktag.equals("0")){
								showJuankuanConfirmDialog("1",mCharityItem.uid);
							}else
								if(clicktag.equals("1")){
									hideSoftKeyboard();
									showInputMoneyDialog(mCharityItem.uid);
								}
							return true;
						}
						return true;
					}
				}else{
					// Every other URL is loaded into this same WebView.
					view.loadUrl(url);
				}
				return false;
			}
			
		});
	}
	
	/**
	 * Focusing or tapping the input closes the emoji panel.
	 */
	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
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
	
	private void hideEmojiGridView(){
		mBqLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Pattern EmojiUtil uses to find emoji names in comment text: "emoji_" followed by up to three
	 * digits, for example "emoji_345".
	 */
	public static final String EMOJIREX = "emoji_[\\d]{0,3}";
	private AdapterView.OnItemClickListener emojiOncListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reuses the bitmap already shown in the tapped cell; cells that are not ImageViews
			// holding a BitmapDrawable are ignored.
			if (view instanceof ImageView) {
				// 获得图片资源
				Drawable drawable = ((ImageView) view).getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					String name = mEmojiAdapter.getItem(position);
					
					drawable = new BitmapDrawable(getResources(), bitmap);
					
					int size = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
					// A negative dimension is clamped to 0, and the value becomes the square
					// bounds of the span.
					size = size > 0 ? size : 0;
					
					drawable.setBounds(0, 0, size, size);
					// 用图片显示表情文字
					ImageSpan span = new ImageSpan(drawable); 
					
					// The stored text is "[emoji_N]" with the image span covering all of it, so
					// getText() yields the bracketed name, which is what sendComment posts and
					// EMOJIREX later matches.
					SpannableString spannableString = new SpannableString("[" + name + "]" );
					
					spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					Editable dEditable = mContentEdit.getEditableText();
					// The span is inserted at the cursor position, not appended at the end.
					int index = mContentEdit.getSelectionStart();
					dEditable.insert(index, spannableString);
					
				}
				
			}
		}
	};
	
	/**
	 * Builds the adapter's names in display order; the ranges are not in numeric order, so grid
	 * position n maps to the nth name here, which is what getItem returns in the click listener.
	 * Example: positions 0 to 3 are emoji_85 to emoji_88, and position 4 is emoji_340.
	 */
	private List<String> getEmojiList() {
		List<String> emojiList = new ArrayList<String>();
		String baseName = "emoji_";
			for(int i=85;i<=88;i++){
				emojiList.add(baseName+i);
			}
			for(int i=340;i<=363;i++){
				emojiList.add(baseName+i);
			}
			for(int i=94;i<=101;i++){
				emojiList.add(baseName+i);
			}
			for(int i=115;i<=117;i++){
				emojiList.add(baseName+i);
			}
			for(int i=364;i<=373;i++){
				emojiList.add(baseName+i);
			}
			for(int i=12;i<=17;i++){
				emojiList.add(baseName+i);
			}
			for(int i=0;i<=11;i++){
				emojiList.add(baseName+i);
			}
			for(int i=18;i<=84;i++){
				emojiList.add(baseName+i);
			}
			for(int i=89;i<=93;i++){
				emojiList.add(baseName+i);
			}
			for(int i=101;i<=114;i++){
				emojiList.add(baseName+i);
			}
			for(int i=114;i<=339;i++){
				emojiList.add(baseName+i);
			}
		return emojiList;
	}
	/***
	 * 获取评论列表
	 * @param loadType 加载类型（LIST_LOAD_FIRST、LIST_LOAD_REFERSH：从第一页加载，LIST_LOAD_MORE：加载更多）
	 */
	private void getCommentList(final int loadType) {
		// The network check runs on the caller's thread; when offline, only the error toast is
		// shown and no thread starts.
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG,
								"正在获取数据,请稍后...");
						boolean isExits = true;
						// When the last fetched page is already the final page, no request is
						// made, but the list is still processed and redrawn from the existing
						// mComment.
						if(mComment != null && mComment.mPageInfo.currentPage == mComment.mPageInfo.totalPage)
							isExits = false;
						// Load-more reads pageNext from mComment, so LIST_LOAD_MORE needs an
						// earlier successful load.
						int page = 1;
						if(loadType == MainActivity.LIST_LOAD_FIRST|| loadType == MainActivity.LIST_LOAD_REFERSH)
							page = 1;
						else
							page = mComment.mPageInfo.pageNext;
						if(isExits){
							if (mType == 0) {
								// Articles are keyed by artnews_id and charities by uid, the same
								// ids that sendComment uses.
								mComment = JalrezaCommon.getJalrezaInfo().getCommentList(mArsItem.artnews_id, mType, page);
							}else
								if(mType == 1){
									mComment = JalrezaCommon.getJalrezaInfo().getCommentList(mCharityItem.uid, mType, page);
								}
						}
						// First and refresh loads drop the gathered rows before the new page is
						// added.
						if(loadType == MainActivity.LIST_LOAD_FIRST|| loadType == MainActivity.LIST_LOAD_REFERSH){
							if(mCommentList != null && mCommentList.size() > 0)
								mCommentList.clear();
						}
						if(mComment != null && mComment.commentList != null && mComment.commentList.size() > 0)
							mCommentList.addAll(mComment.commentList);
						// The hide message is queued before the display message, and the handler
						// processes them in that order.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						// 加载带有头像的评论列表
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:
							// 第一次加载时调用
							mHandler.sendEmptyMessage(MainActivity.MSG_SHOW_LISTVIEW_DATA);
							break;
						case MainActivity.LIST_LOAD_MORE:
							// 加载更多调用
							mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
							break;
						}
					} catch (JalrezaException e) {
						e.printStackTrace();
						// getStatusCode() is used as a string resource id, and its text becomes
						// the toast shown by the handler.
						JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
					} catch (Exception e) {
						e.printStackTrace();
						// Any other failure only closes the progress dialog, with no message to
						// the user.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					}
				}
			};
			thread.start();
		}
	}
	/**
	 * Builds one row per comment in mCommentList: a 50dp round avatar beside a speech-bubble
	 * TextView whose emoji names are turned into images. When isLoadMore is false, existing rows
	 * are removed first.
	 */
	private void showCommentItem(boolean isLoadMore) {
		if ((!isLoadMore)
				&& (mCommentLayout != null && mCommentLayout.getChildCount() > 0)) {
			mCommentLayout.removeAllViews();
		}
		// A null mComment or an empty list clears the layout instead.
		if (mComment != null && mCommentList != null && mCommentList.size() > 0) {
			for (int i = 0; i < mCommentList.size(); i++) {
				LinearLayout layout = new LinearLayout(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(5, 5, 5, 5);
				layout.setLayoutParams(param);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				RoundImageView img = new RoundImageView(mContext);
				LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(
						FeatureFunction.dip2px(mContext, 50),
						FeatureFunction.dip2px(mContext, 50));
				img.setLayoutParams(imgLayout);
				img.setScaleType(ImageView.ScaleType.CENTER);
				// 加载用户头像
				if (mCommentList.get(i).userDetail != null) {
					if (mCommentList.get(i).userDetail.head != null
							&& !mCommentList.get(i).userDetail.head.equals("")) {
						mImageLoader.getBitmap(mContext, img, null,
								mCommentList.get(i).userDetail.head, 0,false,false);
					} else {
						img.setImageResource(R.drawable.header_icon);
					}
				}else{
					img.setImageResource(R.drawable.header_icon);//设置为小人，未注册用户
				}
				layout.addView(img);
				TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tvParam.gravity = Gravity.CENTER_VERTICAL;
				tv.setLayoutParams(tvParam);
				tv.setBackgroundResource(R.drawable.talk_tip);
				tv.setTextColor(Color.parseColor("#474747"));
				// The size is given in raw pixels, so the pixel value of the dimension is applied
				// as it is.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext
						.getResources().getDimensionPixelSize(
								R.dimen.setting_item_size));
				tv.setText(EmojiUtil.getExpressionString(mContext, mCommentList.get(i).context, EMOJIREX));
				layout.addView(tv);
				mCommentLayout.addView(layout);
			}
		} else {
			if (mCommentLayout != null && mCommentLayout.getChildCount() > 0) {
				mCommentLayout.removeAllViews();
			}
		}
	}
	
	/**
	 * Reads the input on the UI thread; empty text shows a toast and starts no thread. The post
	 * uses the current user id and the id chosen by type, and the result goes to the handler as
	 * message 22.
	 */
	private void sendComment() {
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else {
			final String content = mContentEdit.getText().toString();
			if(content == null || content.equals("")){
				Toast.makeText(mContext, "请输入内容", Toast.LENGTH_LONG).show();
				return;
			}
			// 内容不为空时发送
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG,
								"正在提交数据,请稍后...");
						int id = 0;
						if(mType == 0){
							id = mArsItem.artnews_id;
						}else if(mType == 1){
							id = mCharityItem.uid;
						}
						ReturnStatus status = JalrezaCommon.getJalrezaInfo().comment(
								JalrezaCommon.getUserId(mContext),
								id, content, mType);
						JalrezaCommon.sendMsg(mHandler, 22, status);
						// The result is queued before the hide message; both run on the main
						// thread in that order.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					} catch (JalrezaException e) {
						e.printStackTrace();
						JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					}
				}
			};
			thread.start();
		}
	
	}
	
	/**
	 * Opens a dialog with an EditText prefilled from mMoney and the cursor at the end. Empty input
	 * shows a toast, and any other text is passed unchanged to juankuan.
	 */
	private void showInputMoneyDialog(final int charityNewsID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mContext.getResources().getString(R.string.please_write_money));
		final EditText etMoney = new EditText(this);
		etMoney.setLayoutParams(new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		etMoney.setText(mMoney);
		etMoney.setSelection(mMoney.length());
		builder.setView(etMoney);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String inputMoney = etMoney.getText()
					.toString();
			if(!TextUtils.isEmpty(inputMoney)){
				juankuan(inputMoney,charityNewsID);
				dialog.dismiss();
			}
			else
				Toast.makeText(NewArsDetailActivity.this, "捐款金额不能为空!", Toast.LENGTH_SHORT).show();
		}
			});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Confirmation step for a fixed amount; the tag "0" path calls it with "1".
	 */
	private void showJuankuanConfirmDialog(final String money, final int charityNewsID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("消息提示");
		builder.setMessage("是否确认捐款?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				juankuan(money, charityNewsID);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Posts the donation on a worker thread, then hides the progress dialog and sends the status
	 * to MSG_JIAN_KUAN_STATE for the handler to show.
	 */
	public void juankuan(final String money,final int charityNewsID){
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else {
		Thread thread = new Thread(){
			
			@Override
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG,
							"正在提交数据,请稍后...");
					ReturnStatus status = JalrezaCommon.getJalrezaInfo().juankuan(JalrezaCommon.getUserId(mContext),
							money, charityNewsID);
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_JIAN_KUAN_STATE, status);
				} catch (JalrezaException e) {
					e.printStackTrace();
					JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION, mContext.getResources().getString(e.getStatusCode()));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				}
			}
		};
		thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			hideSoftKeyboard();
			// Toggles the emoji panel; the keyboard is hidden first so it does not cover the
			// panel.
			if(mBqLayout.getVisibility() == View.GONE){
				mBqLayout.setVisibility(View.VISIBLE);
			}else
				if(mBqLayout.getVisibility() == View.VISIBLE){
					mBqLayout.setVisibility(View.GONE);
				}
			break;
		case R.id.send:
			hideSoftKeyboard();
			sendComment();
			break;
		case R.id.bottom_arrow:
			// Switches to the comment view: hides the WebView and shows the comment list and the
			// input bar.
			mBottomArrowBtn.setVisibility(View.GONE);
			mTopArrowBtn.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.VISIBLE);
			mBottomCommemtLayout.setVisibility(View.VISIBLE);
			// As after a sent comment: a last-page mComment would make getCommentList skip the request.
			mComment = null;
			getCommentList(MainActivity.LIST_LOAD_FIRST);
			break;
		case R.id.top_arrow:
			// Returns to the page; the comment rows stay built but hidden.
			mBottomArrowBtn.setVisibility(View.VISIBLE);
			mTopArrowBtn.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.GONE);
			mBottomCommemtLayout.setVisibility(View.GONE);
			break;
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}
	public void hideSoftKeyboard() {
		// Uses the focused view's window token; when nothing has focus, the call does nothing.
		hideSoftKeyboard(getCurrentFocus());
	}
	
	/**
	 * 隐藏软键盘
	 * @param v
	 */
	public void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On ACTION_DOWN, closes the emoji panel and the keyboard; the event is then passed to the
		// activity's own onTouchEvent, and that result is returned.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mEmotionGridView.getVisibility() == View.VISIBLE || mBqLayout.getVisibility() == View.VISIBLE) {
				hideEmojiGridView();
			}
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
				      InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
