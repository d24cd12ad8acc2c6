/*
 * Shows the detail page of either an art item (type 0) or a charity item (type 1) passed in the
 * Intent, with its paged comments below and a comment box with an emoji picker. Worker threads
 * fetch comments or submit a new one through JalrezaCommon.getJalrezaInfo(), then post messages to
 * mHandler, which updates the views. mComment and mCommentList are shared state: getCommentList
 * fills them off the UI thread, and showCommentItem turns them into rows of avatar plus text
 * bubble. A successful submit clears the input and reloads from page 1, which also fills the
 * header text.
 */
package com.jalreza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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

/**
 * mType picks which of mArsItem or mCharityItem is read. With any other value both stay null,
 * setText shows nothing, no comment request is made, and a sent comment uses id 0.
 */
public class ArtsDetailActivity extends BaseActivity implements OnClickListener {

	private TextView mArtsTitle;
	private TextView mChildText;
	private TextView mDetailText;
	private LinearLayout mCommentLayout;
	private LinearLayout mJuanKuanLayout;
	private Button mOneMoneyBtn;
	private Button mJuanKuanBtn;
	private Button mBackBtn;
	private Button mSendBtn;
	private ArtsItem mArsItem;
	private CharityItem mCharityItem;
	/**
	 * Last page returned by the server. Its mPageInfo gives the next page and whether more pages
	 * exist. It is null before the first fetch and after a successful send.
	 */
	private Comment mComment;
	/**
	 * Comments from every fetched page in order. The worker thread writes it, and showCommentItem
	 * reads it on the UI thread.
	 */
	private List<CommentItem> mCommentList = new ArrayList<CommentItem>();
	private ImageLoader mImageLoader;
	private int mType;

	private EditText mContentEdit;
	private ImageView mPicBtn;

	private GridView mEmotionGridView;
	private EmojiAdapter mEmojiAdapter;

	/**
	 * Matches "emoji_" followed by zero to three digits, e.g. "emoji_340". This covers every name
	 * getEmojiList builds, the highest being emoji_373.
	 */
	public static final String EMOJIREX = "emoji_[\\d]{0,3}";

	/**
	 * Every background thread reports here, so all view updates happen on the UI thread. MSG_SHOW_LISTVIEW_DATA means
	 * a first load and also fills the header text. HIDE_LOADINGMORE_INDECATOR appends rows.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22:
				ReturnStatus status = (ReturnStatus) msg.obj;
				if (status == null) {
					Toast.makeText(mContext, "提交数据失败", Toast.LENGTH_LONG).show();
				} else {
					// Code 0 counts as success. Any other code shows the server's message and
					// keeps the typed text, so the user can resend.
					if (status.code == 0) {
						mContentEdit.setText("");
						// Dropping mComment lets the reload's last-page check pass. Otherwise,
						// when the stored page equals totalPage, no request is made and the new
						// comment would not appear.
						mComment = null;
						getCommentList(MainActivity.LIST_LOAD_FIRST);
					} else {
						Toast.makeText(mContext, status.message,Toast.LENGTH_LONG).show();
					}
				}
				break;
			case MainActivity.MSG_SHOW_LISTVIEW_DATA:
				setText();
				showCommentItem(false);
				break;
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				showCommentItem(true);
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error,Toast.LENGTH_LONG).show();
				break;
			case MainActivity.SHOW_PROGRESS_DIALOG:
				String dialogMsg = (String) msg.obj;
				showProgressDialog(dialogMsg);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String message = (String) msg.obj;
				// A null or empty detail falls back to the generic timeout string.
				if (message == null || message.equals("")) {
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_LOAD_ERROR:
				hideProgressDialog();
				String error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals("")) {
					Toast.makeText(mContext, R.string.load_error,Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail,Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arts_detail);
		mContext = this;
		// A missing "type" extra defaults to 0, the art item.
		mType = getIntent().getIntExtra("type", 0);
		if (mType == 0) {
			mArsItem = (ArtsItem) getIntent().getSerializableExtra("arts");
		} else if (mType == 1) {
			mCharityItem = (CharityItem) getIntent().getSerializableExtra(
					"charity");
		}

		mImageLoader = new ImageLoader();
		initCompent();
	}

	private void initCompent() {
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mSendBtn = (Button) findViewById(R.id.send);
		mArtsTitle = (TextView) findViewById(R.id.arts_title);
		mChildText = (TextView) findViewById(R.id.child_title);
		mDetailText = (TextView) findViewById(R.id.detail_msg);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		mJuanKuanLayout = (LinearLayout) findViewById(R.id.juankuan_layout);

		if (mType == 0) {
			mJuanKuanLayout.setVisibility(View.GONE);
		} else if (mType == 1) {
			// The donation area is switched on only when isValid is nonzero. Otherwise it keeps
			// the visibility set in the layout.
			if (mCharityItem.isValid != 0) {
				mJuanKuanLayout.setVisibility(View.VISIBLE);
			}
		}

		mOneMoneyBtn = (Button) findViewById(R.id.one_money);
		mJuanKuanBtn = (Button) findViewById(R.id.juan_kuan);

		mOneMoneyBtn.setOnClickListener(this);
		mJuanKuanBtn.setOnClickListener(this);

		mBackBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mEmojiAdapter = new EmojiAdapter(getBaseContext(), getEmojiList());

		mEmotionGridView = (GridView) findViewById(R.id.emoji_grid);
		mEmotionGridView.setAdapter(mEmojiAdapter);
		mEmotionGridView.setOnItemClickListener(emojiOncListener);

		mPicBtn = (ImageView) findViewById(R.id.pic);
		mPicBtn.setOnClickListener(ArtsDetailActivity.this);

		mContentEdit = (EditText) findViewById(R.id.edit);
		mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
		mContentEdit.setOnClickListener(sendTextClickListener);

		// Header text is filled only when this first load posts MSG_SHOW_LISTVIEW_DATA. If there
		// is no network or the load throws, the title and detail stay empty.
		getCommentList(MainActivity.LIST_LOAD_FIRST);
	}

	private void hideEmojiGridView() {
		mEmotionGridView.setVisibility(View.GONE);
	}

	private void getCommentList(final int loadType) {
		
		// Without a network, only the error message is posted. No thread starts and no progress
		// dialog appears.
		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG,
							"正在获取数据,请稍后...");
					int current = 1;
					boolean isExits = true;
					// When the stored page is the last one, e.g. currentPage 3 of totalPage 3, no
					// request is made and mComment keeps that page.
					if (mComment != null
							&& mComment.mPageInfo.currentPage == mComment.mPageInfo.totalPage) {
						isExits = false;
					}

					// LIST_LOAD_FIRST and LIST_LOAD_REFERSH restart from page 1 and clear the list. Any other type continues
					// from pageNext, so it needs a prior non-null mComment.
					if (loadType == MainActivity.LIST_LOAD_FIRST
							|| loadType == MainActivity.LIST_LOAD_REFERSH) {
						current = 1;
					} else {
						current = mComment.mPageInfo.pageNext;
					}

					if (isExits) {
						if (mType == 0) {
							mComment = JalrezaCommon
									.getJalrezaInfo()
									.getCommentList(mArsItem.artnews_id, mType, current);
						} else if (mType == 1) {
							mComment = JalrezaCommon
									.getJalrezaInfo()
									.getCommentList(mCharityItem.uid, mType, current);
						}
					}

					if (loadType == MainActivity.LIST_LOAD_FIRST
							|| loadType == MainActivity.LIST_LOAD_REFERSH) {
						// 清空数据
						if (mCommentList != null && mCommentList.size() > 0) {
							mCommentList.clear();
						}
					}

					// Appends this page's comments. For a first load or refresh, the list was
					// emptied just above.
					if (mComment != null && mComment.commentList != null
							&& mComment.commentList.size() > 0) {
						mCommentList.addAll(mComment.commentList);
					}

					// Hiding the progress dialog is posted before the render message, so the
					// dialog closes before the rows are built. LIST_LOAD_REFERSH reloads the data but posts no
					// render message.
					mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					switch (loadType) {
					case MainActivity.LIST_LOAD_FIRST:
						mHandler.sendEmptyMessage(MainActivity.MSG_SHOW_LISTVIEW_DATA);
						break;
					case MainActivity.LIST_LOAD_MORE:
						mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
						break;
					}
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

	/**
	 * 获取表情名称列表
	 * 
	 * @return [表情名称]
	 */
	private List<String> getEmojiList() {
		// Builds eleven runs of consecutive names. A loop running i from 0 to n adds n+1 names, so
		// the first run adds emoji_85 to emoji_88, and 379 entries are made in all. The grid shows
		// them in this list order, not in numeric order.
		List<String> emojiList = new ArrayList<String>();
		String baseName = "emoji_";
		int idName = 85;
		for (int i = 0; i <= 3; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}
		idName = 340;
		for (int i = 0; i <= 23; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}
		idName = 94;
		for (int i = 0; i <= 7; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}
		idName = 115;
		for (int i = 0; i <= 2; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}
		idName = 364;
		for (int i = 0; i <= 9; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}

		idName = 12;
		for (int i = 0; i <= 5; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}
		idName = 0;
		for (int i = 0; i <= 11; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}
		idName = 18;
		for (int i = 0; i <= 66; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}

		idName = 89;
		for (int i = 0; i <= 4; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}

		idName = 101;
		for (int i = 0; i <= 13; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}

		idName = 114;
		for (int i = 0; i <= 225; i++) {
			emojiList.add(baseName + idName);
			idName++;
		}

		return emojiList;
	}

	/**
	 * Dates use the yyyy-MM-dd pattern. Art content is parsed as HTML, while charity content is
	 * shown as plain text, with start and end times on two lines.
	 */
	private void setText() {
		if (mType == 0) {
			if (mArsItem != null) {
				mArtsTitle.setText(mArsItem.title);
				mChildText.setText("发布时间: " + JalrezaCommon.formartTime(mArsItem.createTiime, "yyyy-MM-dd"));
				mDetailText.setText(Html.fromHtml(mArsItem.content));
			}
		} else if (mType == 1) {
			if (mCharityItem != null) {
				mArtsTitle.setText(mCharityItem.title);
				mChildText.setText("开始时间: " + JalrezaCommon.formartTime(mCharityItem.startTime, "yyyy-MM-dd")
						+ " " + "\r\n结束时间: " + JalrezaCommon.formartTime(mCharityItem.endTime, "yyyy-MM-dd"));
				mDetailText.setText(mCharityItem.content);
			}
		}
	}

	private void showCommentItem(boolean isLoadMore) {

		// A full load removes the old rows first, so the layout shows only the current list.
		if (!isLoadMore) {
			if (mCommentLayout != null && mCommentLayout.getChildCount() > 0) {
				mCommentLayout.removeAllViews();
			}
		}

		if (mComment != null && mCommentList != null
				&& mCommentList.size() > 0) {

			for (int i = 0; i < mCommentList.size(); i++) {

				LinearLayout layout = new LinearLayout(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes raw pixels, while the avatar size below is converted from 50dp
				// with dip2px.
				param.setMargins(5, 5, 5, 5);
				layout.setLayoutParams(param);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				RoundImageView img = new RoundImageView(mContext);
				LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(
						FeatureFunction.dip2px(mContext, 50),
						FeatureFunction.dip2px(mContext, 50));
				img.setLayoutParams(imgLayout);
				img.setScaleType(ScaleType.CENTER);

				// The default header_icon is used when there is no user detail or the head URL is
				// null or empty. Otherwise ImageLoader loads the URL into the view.
				if (mCommentList.get(i).userDetail == null) {

					img.setImageResource(R.drawable.header_icon);
				}else {
					if (mCommentList.get(i).userDetail.head == null
							|| mCommentList.get(i).userDetail.head.equals("")) {
						img.setImageResource(R.drawable.header_icon);
					} else {
						mImageLoader.getBitmap(mContext, img, null,
								mCommentList.get(i).userDetail.head,
								0, false, false);
					}
				}
				
				
				layout.addView(img);

				TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				tvParam.gravity = Gravity.CENTER_VERTICAL;
				tv.setLayoutParams(tvParam);
				tv.setBackgroundResource(R.drawable.talk_tip);
				tv.setTextColor(Color.parseColor("#474747"));
				// Text size comes from R.dimen.pl_emoji, the same dimension used for the bounds of
				// emoji images inserted in the input box.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.pl_emoji));
				// Comment text is passed with EMOJIREX, the same name pattern the picker writes
				// inside brackets, so emoji names stored by sendComment are matched here.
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

	private void sendComment() {

		if (!JalrezaCommon.getNetWorkState()) {
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
			return;
		}

		final String content = mContentEdit.getText().toString();

		// The text sent is the raw edit content, so each picked emoji goes out as its "[emoji_N]"
		// text, not as an image.
		if (content == null || content.equals("")) {
			Toast.makeText(mContext, "请输入内容", Toast.LENGTH_LONG).show();
			return;
		} else {
			new Thread() {
				@Override
				public void run() {
					try {
						JalrezaCommon.sendMsg(mHandler,
								MainActivity.SHOW_PROGRESS_DIALOG, "正在提交数据,请稍后...");
						int id = 0;
						if (mType == 0) {
							id = mArsItem.artnews_id;
						} else if (mType == 1) {
							id = mCharityItem.uid;
						}

						// The server result, possibly null, is posted as message 22 before the
						// dialog is hidden. Handling message 22 may start a reload with its own
						// dialog.
						ReturnStatus status = JalrezaCommon.getJalrezaInfo().comment(JalrezaCommon.getUserId(mContext), id, content, mType);
						JalrezaCommon.sendMsg(mHandler, 22, status);
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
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
	}

	// 发送输入框得到焦点时
	private OnFocusChangeListener sendTextFocusChangeListener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus hides the emoji grid. The click listener below does the same, because
			// tapping a field that is already focused fires no focus change.
			if (hasFocus) {
				hideEmojiGridView();
			}
		}
	};

	// 输入框的点击事件
	private OnClickListener sendTextClickListener = new OnClickListener() {
		public void onClick(View v) {
			hideEmojiGridView();
		}
	};

	//表情的点击事件
	private OnItemClickListener emojiOncListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only grid cells that are ImageViews holding a BitmapDrawable are handled. Other taps
			// are ignored.
			if (view instanceof ImageView) {
				Drawable drawable = ((ImageView) view).getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					String name = mEmojiAdapter.getItem(position);
					Drawable emojiDrawable = new BitmapDrawable(getResources(),
							bitmap);
					// The new drawable is sized to pl_emoji pixels on both sides, and a negative
					// dimension is clamped to 0.
					int size = getResources().getDimensionPixelSize(
							R.dimen.pl_emoji);
					if (size <= 0)
						size = 0;
					emojiDrawable.setBounds(0, 0, size, size);
					ImageSpan span = new ImageSpan(emojiDrawable);
					// The image span covers all of "[name]", e.g. "[emoji_340]", so the box shows
					// the picture while its text keeps the name that is sent.
					SpannableString spannableString = new SpannableString("["
							+ name + "]");
					spannableString.setSpan(span, 0, spannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					Editable editable = mContentEdit.getEditableText();
					int index = mContentEdit.getSelectionStart();
					// The span is inserted at the start of the current selection, that is, at the
					// cursor.
					editable.insert(index, spannableString);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.one_money:
			showOneMoneyDialog();
			break;
		case R.id.pic:
			hideSoftKeyboard();
			// Toggles the grid between GONE and VISIBLE after closing the keyboard. If the grid is
			// INVISIBLE, it is left unchanged.
			if (mEmotionGridView.getVisibility() == View.GONE) {
				mEmotionGridView.setVisibility(View.VISIBLE);
			} else if (mEmotionGridView.getVisibility() == View.VISIBLE) {
				mEmotionGridView.setVisibility(View.GONE);
			}
			break;
		case R.id.send:
			hideSoftKeyboard();
			sendComment();
			break;
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}

	}

	private void showOneMoneyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_dialog_alert);
		builder.setTitle("你确定要捐款吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}

		);
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}

		);
		builder.create().show();
	}

	public void hideSoftKeyboard() {
		// Uses the focused view's window token. When nothing has focus, the overload below does
		// nothing.
		hideSoftKeyboard(getCurrentFocus());
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
