/*
 * Binds chat sessions to swipeable rows that show the sender's name and avatar, a preview of the
 * last message, the send time and an unread count. Each bind reads the user and message tables
 * through the DBHelper database. It then sets three listeners: a touch listener that snaps the
 * row's HorizontalScrollView open or closed, a click on the content that opens a chat or order
 * screen, and a delete button that sends a broadcast. mOpen remembers the session last swiped
 * open, so rebinding resets every other row.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.jalreza.ChatMainActivity;
import com.jalreza.DB.DBHelper;
import com.jalreza.DB.MessageTable;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Content;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.MessageInfo;
import com.jalreza.Entity.Session;
import com.jalreza.Entity.UserDetail;
import com.jalreza.OderListActivity;
import com.jalreza.R;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.widget.RoundImageView;

import java.util.List;

public class ChatTabAdapter extends BaseAdapter{
	private final LayoutInflater mInflater;
	
	private List<Session> mData;
	private Context mContext;
	/**
	 * Width given to each row's content view, so the content alone fills it and the action area
	 * lies beyond it in the scroll view.
	 */
	private int mScreentWidth;
	/**
	 * When true, subscription sessions (list type 11) show the sender's name and open the chat
	 * screen. When false, they show a fixed label and open the order list.
	 */
	private boolean isJump = false;
	private ImageLoader mImageLoader;
	private Session mOpen; // the session whose row was last swiped open
	
	public ChatTabAdapter(Context context, List<Session> data, int screenWidth,boolean isJump){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mData = data;
		mScreentWidth = screenWidth;
		this.isJump = isJump;
		mImageLoader = new ImageLoader();
	}
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled row is kept only when its holder was built for this same position.
		if (convertView != null && ((ViewHolder) convertView.getTag()).mTag == position) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.chats_item, null);

			holder = new ViewHolder();
			holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			holder.action = convertView.findViewById(R.id.ll_action);
			holder.mDelBtn = (Button)convertView.findViewById(R.id.del);
			holder.mDelBtn.setTag(position);
			holder.mUserNameTextView = (TextView) convertView.findViewById(R.id.username);
			holder.mTimeTextView = (TextView) convertView.findViewById(R.id.releasetime);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.content);
			holder.mMessageCount = (TextView) convertView.findViewById(R.id.message_count);
			holder.mHeaderView = (RoundImageView) convertView.findViewById(R.id.header);	
			holder.content = convertView.findViewById(R.id.ll_content);
			// The content width is set only when the row is inflated.
			ViewGroup.LayoutParams lp = holder.content.getLayoutParams();
			lp.width = mScreentWidth;
			holder.mTag = position;
			convertView.setTag(holder);
		}
		final Session session = mData.get(position);

		SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
		
		UserTable userTable = new UserTable(dbDatabase);
		Login user = userTable.query(session.getFromId());
		// This fallback is kept only when no user is stored for the session's fromId; in that case
		// the avatar also keeps whatever image the view had.
		String username = "无名";

		if(user != null) {
			username = user.Name;
			UserDetail userDetail = user.userDetail;
			if(userDetail != null) {
				// The detail's name replaces Name only when Name is null or empty.
				if(username == null || username.equals("")) {
					username = userDetail.name;
				}
				if(userDetail.head != null && !userDetail.head.equals("")) {
					mImageLoader.getBitmap(mContext, holder.mHeaderView, null, user.userDetail.head, 0, false, false);
				} else {
					holder.mHeaderView.setImageResource(R.drawable.header_icon);
				}
			} else {
				holder.mHeaderView.setImageResource(R.drawable.header_icon);
			}
		}
		
		
		// list type 11: subscription session
		if(session.getListType() == 11) {
			if(isJump) {
				holder.mUserNameTextView.setText(username);
			} else {
				holder.mUserNameTextView.setText("订阅号");
			}
		} else {
			holder.mUserNameTextView.setText(username);
		}
		
		// Zero hides the badge and positive counts show it. A negative count leaves the visibility
		// as it was.
		holder.mMessageCount.setText(String.valueOf(session.getUnreadNum()));
		if(session.getUnreadNum() == 0){
			holder.mMessageCount.setVisibility(View.GONE);
		}
		else if (session.getUnreadNum() > 0) {
			holder.mMessageCount.setVisibility(View.VISIBLE);
		}
		holder.mTimeTextView.setText(FeatureFunction.getChatTime(session.getSendTime()));
		MessageTable messageTable = new MessageTable(dbDatabase);
		// Fetches this sender's messages up to the current time. The last element of the list
		// becomes the preview.
		List<MessageInfo> messageList = messageTable.query(session.getFromId(), System.currentTimeMillis());
		if(messageList != null) {
			MessageInfo messageInfo = messageList.get(messageList.size() - 1);
			if(messageInfo != null) {
				// Types 1, 2, 4 and 5 show a fixed bracketed label, 3 is plain text and 11 wraps a
				// Content. Any other type leaves the preview text unchanged.
				switch(messageInfo.getType()){
				case 1:
					holder.mContentTextView.setText("[图片]");
					break;
				case 2:
					holder.mContentTextView.setText("[语音]");
					break;
				case 3:
					// Carets are turned into spaces before the text goes to EmojiUtil with the
					// pattern emoji_ followed by up to three digits.
					String content = messageInfo.content;
					if(messageInfo.content.contains("^")){
						content = messageInfo.content.replace("^", " ");
					}
					holder.mContentTextView.setText(EmojiUtil.getExpressionString(mContext,content,
							"emoji_[\\d]{0,3}"));
					break;
				case 4:
					holder.mContentTextView.setText("[位置]");
					break;
				case 5:
					holder.mContentTextView.setText("[名片]");
					break;
				case 11:
					Content info = Content.getInfo(messageInfo.getContent());
					String content11 = info.content;
					if(info.content.contains("^")){
						content11 = info.content.replace("^", " ");
					}
					// Outside jump mode the sender's name is prefixed, giving "name: text".
					if (isJump) {
						holder.mContentTextView.setText(EmojiUtil.getExpressionString(mContext, content11,
								"emoji_[\\d]{0,3}"));
					}else {
						holder.mContentTextView.setText(username+": "+EmojiUtil.getExpressionString(mContext, content11,
								"emoji_[\\d]{0,3}"));
					}
					break;
				default:
					break;
				}
			}
			
		}
		// On finger lift the row snaps closed if it has scrolled less than half the action width,
		// and fully open otherwise. Example: with a 200-pixel action area, a scroll of 90 closes
		// it, while 120 opens it, records this session in mOpen and rebinds so other rows close.
		// Other touch events return false and are not consumed here.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					ViewHolder vh = (ViewHolder) v.getTag();
					int scrollX = vh.hSView.getScrollX();
					int actionW = vh.action.getWidth();
					if (scrollX < actionW / 2) {
						vh.hSView.smoothScrollTo(0, 0);
					} else {
						vh.hSView.smoothScrollTo(actionW, 0);
						mOpen = session;
						notifyDataSetChanged();
					}
					return true;
				}
				return false;
			}
		});
		holder.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing mOpen and rebinding closes any open row before navigation.
				mOpen = null;
				notifyDataSetChanged();
				SQLiteDatabase dbDatabase = DBHelper.getInstance(mContext).getReadableDatabase();
				
				UserTable userTable = new UserTable(dbDatabase);
				// The user is looked up again at click time, using the position captured at bind
				// time.
				Login user = userTable.query(mData.get(position).getFromId());
				Intent intent=null;
				
				if(session.getListType() == 11) {
					if(isJump) {
						intent = new Intent(mContext, ChatMainActivity.class);
						intent.putExtra("is_order", true);
					} else {
						intent=new Intent(mContext,OderListActivity.class);
					}
				}else {
					intent=new Intent(mContext,ChatMainActivity.class);
				}
				if(intent != null) {
					// The position and the looked-up user travel as extras to whichever screen was
					// chosen.
					intent.putExtra("position", position);
					intent.putExtra("data", user);
					mContext.startActivity(intent);
				}
			}
		});
		// Each bind closes the row by resetting its scroll, except the row just swiped open.
		if(session != mOpen && holder.hSView.getScrollX() != 0) {
			holder.hSView.scrollTo(0, 0);
		}
		holder.mDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter removes nothing itself. It broadcasts the sender id and position
				// under the action name, then rebinds.
				Intent intent = new Intent();
				intent.putExtra("delUserId", session.getFromId());
				intent.putExtra("position", position);
				intent.setAction("action_clear_session_record");
				mContext.sendBroadcast(new Intent(intent));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	final static class ViewHolder{
		public View action;
		public HorizontalScrollView hSView;
		TextView mUserNameTextView;
		TextView mTimeTextView;
		TextView mContentTextView;
		TextView mMessageCount;
		RoundImageView mHeaderView;
		public View content;
		Button mDelBtn;
		int mTag;
		
		@Override
		public int hashCode() {
			return mUserNameTextView.hashCode() + mContentTextView.hashCode() +
					mTimeTextView.hashCode() + mMessageCount.hashCode() + mHeaderView.hashCode() + hSView.hashCode()
					 + content.hashCode() + mDelBtn.hashCode() + action.hashCode();
		}
	}
}
