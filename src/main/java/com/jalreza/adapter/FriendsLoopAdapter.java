/*
 * Binds a list of MovingItem posts to rows of friends_loop_item, each showing the poster's name,
 * avatar, text, relative time, a picture grid, a line of zan names and a list of comments. getView
 * inflates a row and a ViewHolder for a position and fills them from the item. On every bind it
 * clears the picture, zan and comment containers and adds their child views again. Clicks start
 * MyAlbumActivity, ShowImageActivity or FriendsLoopDetailActivity, and the row's popup menu sends
 * the row position to the Handler given to the constructor. A single ImageLoader loads avatars and
 * pictures, and getImageBuffer exposes its bitmap map.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreza.Entity.CommentUser;
import com.jalreza.Entity.MovingItem;
import com.jalreza.Entity.PopItem;
import com.jalreza.FriendsLoopDetailActivity;
import com.jalreza.MainActivity;
import com.jalreza.MyAlbumActivity;
import com.jalreza.R;
import com.jalreza.ShowImageActivity;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.widget.PopWindows;
import com.jalreza.widget.RoundImageView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendsLoopAdapter extends BaseAdapter {

	private Context mContext;
	private List<MovingItem> mData = null;

	private final LayoutInflater mInflater;

	private ImageLoader mImageLoader;
	
	/**
	 * Side length in pixels of each square picture cell, computed once in the constructor.
	 */
	private int mItemWidth;
	/**
	 * Popup menu entries shared by every row; ids 1 and 2 are the values switched on in each row's
	 * popup callback.
	 */
	private List<PopItem> mPopMenuString = new ArrayList<PopItem>();
	
	/**
	 * Receives the popup menu messages; what they trigger is up to the handler's owner.
	 */
	private Handler mHandler;
	
	public FriendsLoopAdapter(Context context, List<MovingItem> data,Handler handler,DisplayMetrics metric) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		int layoutWidth =metric.widthPixels;
		int spaceWidth = FeatureFunction.dip2px(mContext, 70);
		// Three cells per line after reserving 70 dp. For example, with widthPixels 1080 and
		// dip2px returning 210, (1080 - 210) / 3 = 290 px per cell; integer division drops any
		// remainder.
		mItemWidth = (layoutWidth -spaceWidth)/3;
		mData = data;
		mImageLoader = new ImageLoader();
		mPopMenuString.add(new PopItem(1,"赞"));
		mPopMenuString.add(new PopItem(2,"评论"));
		mHandler = handler;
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
	
	/**
	 * Replaces only the list reference; as with any BaseAdapter, the list shows the new data after
	 * the caller calls notifyDataSetChanged.
	 */
	public void setData(List<MovingItem> list){
		mData = list;
	}
	
	/**
	 * Gives callers the loader's bitmap map, keyed by string.
	 */
	public HashMap<String, Bitmap> getImageBuffer(){
		return mImageLoader.getImageBuffer();
	}
	
	/**
	 * Caches a row's child views so rebinding skips findViewById; mTag records the position the
	 * row was built for.
	 */
	static final class ViewHolder {
		TextView mUserNameTextView;
		TextView mContentTextView;
		LinearLayout mPicLayout;
		TextView mTimeTextView;
		Button mCommentBtn;
		int mTag;
		PopWindows mPopWindows;
		LinearLayout mZanLayout;
		LinearLayout mCommentLayout;
		RoundImageView mHeaderIcon;
		ImageView mZanIcon;
		
		
		/**
		 * Sums the hash codes of the held views; mTag is not part of the sum.
		 */
		@Override
		public int hashCode() { 
			return mUserNameTextView.hashCode() 
					+mContentTextView.hashCode() 
					+mPicLayout.hashCode() 
					+mTimeTextView.hashCode() 
					+mCommentBtn.hashCode()
					+mPopWindows.hashCode()
					+mZanLayout.hashCode()
					+mCommentLayout.hashCode()
					+mHeaderIcon.hashCode()
					+mZanIcon.hashCode();
		} 
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final MovingItem item = mData.get(position);
		// a row is reused only when it was built for this same position
		if (convertView == null||((ViewHolder)convertView.getTag()).mTag!=position) {
			// Tying a row to one position matters because the popup callback below captures
			// position when the row is built. A row reused for another position would send the old
			// position to the handler.
			convertView = mInflater.inflate(R.layout.friends_loop_item,
					null);
			holder = new ViewHolder();
			holder.mUserNameTextView = (TextView) convertView
					.findViewById(R.id.name);
			
			holder.mContentTextView = (TextView) convertView
					.findViewById(R.id.content);
			
			holder.mPicLayout = (LinearLayout) convertView
					.findViewById(R.id.send_img_layout);
			
			holder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.time);
			
			holder.mCommentBtn = (Button) convertView
					.findViewById(R.id.function_btn);
			
			holder.mZanLayout = (LinearLayout) convertView
					.findViewById(R.id.zan_layout);
			
			holder.mCommentLayout = (LinearLayout) convertView
					.findViewById(R.id.comment_layout);
			
			holder.mHeaderIcon = (RoundImageView) convertView
					.findViewById(R.id.friends_icon);
			
			holder.mZanIcon = (ImageView) convertView
					.findViewById(R.id.zan_icon);
			// The zan icon starts hidden and is shown further down only when the item has at least
			// one zan entry.
			holder.mZanIcon.setVisibility(View.GONE);
			
			PopWindows.PopWindowsInterface popInterface = new PopWindows.PopWindowsInterface() {
				
				@Override
				public void onItemClick(int menuId,
						View view) {
					
					// Menu id 1 sends MSG_COMMINT_ZAN and id 2 sends MSG_SHOW_BOTTOM_COMMENT_MENU,
					// each carrying this row's position; any other id does nothing.
					switch(menuId){
					case 1:
						JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_COMMINT_ZAN, position);
						break;
					case 2:
						JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_SHOW_BOTTOM_COMMENT_MENU, position);
						break;
					}
				}
			};
			// One popup per row, anchored to the function button and filled from the shared menu
			// entries.
			holder.mPopWindows = new PopWindows(mContext, mPopMenuString,holder.mCommentBtn,popInterface);
			
			// Stored in the holder so the reuse test above can compare positions.
			holder.mTag = position;
			convertView.setTag(holder);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();  
		}
		
		holder.mUserNameTextView.setText(item.name);
		
		// Empty text and the literal string "null" show as no text; the row may have held another
		// item's text.
		if(item.content!=null&&!item.content.equals("")&&!item.content.equals("null")){
			holder.mContentTextView.setText(item.content);
		}else{
			holder.mContentTextView.setText("");
		}
		
		// When head is null or empty the avatar is not loaded and keeps whatever the view already
		// shows.
		if (item.head != null && !item.head.equals("")) {
			mImageLoader.getBitmap(mContext, holder.mHeaderIcon, null, item.head, 0, false,false);
			holder.mHeaderIcon.setTag(item.head);
		}
    
		holder.mHeaderIcon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent profileAlbumIntent = new Intent();
				profileAlbumIntent.setClass(mContext, MyAlbumActivity.class);
				profileAlbumIntent.putExtra("toUserID", item.userID);
				mContext.startActivity(profileAlbumIntent);
			}});
		
		// createTime holds seconds; multiplying by the long literal 1000L gives milliseconds as a
		// long before the java.sql.Date is built.
		holder.mTimeTextView.setText(FeatureFunction.calculaterReleasedTime(mContext, new Date(item.createTime*1000L)));
		
		holder.mCommentBtn = (Button) convertView
				.findViewById(R.id.function_btn);
		// An effectively final copy of the holder, so the click listeners below can reach it.
		final ViewHolder holder1 = holder;
		holder.mCommentBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				holder1.mPopWindows.showGroupPopView(mPopMenuString);
			}});
    
		// Clearing first stops a rebound row from stacking a second set of picture cells.
		if(holder.mPicLayout!=null&&holder.mPicLayout.getChildCount()>0){
			holder.mPicLayout.removeAllViews();
		}
		if(item.picList!=null){
			int size = item.picList.size();
			if(size>0){
				final List<String> picList = item.picList;
				for(int i=0;i<size;i++){
					LinearLayout layout = new LinearLayout(mContext);
					// Each picture gets its own square wrapper of mItemWidth with 5 dp padding, so
					// the image sits inset inside the cell.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, mItemWidth);
					layout.setLayoutParams(params);
					int margin = FeatureFunction.dip2px(mContext, 5);
					layout.setPadding(margin, margin, margin, margin);
					
					ImageView imageView = new ImageView(mContext);
			    	LinearLayout.LayoutParams imgParm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			    	imageView.setLayoutParams(imgParm);
			    	imageView.setLayoutParams(params);
			    	imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			    	// The placeholder shows until the loader delivers the bitmap. It stays when
			    	// the URL is null or empty, and such a cell gets no click listener.
			    	imageView.setImageResource(R.drawable.normal_header_icon);
			    	final String url = picList.get(i);
			    	if(url!=null&&!url.equals("")){
			    		mImageLoader.getBitmap(mContext, imageView, null, url , 0, true,false);
			    		imageView.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent  = new Intent(mContext,ShowImageActivity.class);
								intent.putExtra("imageurl", url);
								mContext.startActivity(intent);
							}});
			    		imageView.setTag(url);
			    	}
			    	layout.addView(imageView);
			    	holder.mPicLayout.addView(layout);
				}
			}
		}
		
		holder.mContentTextView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the full-text detail only when the laid-out text spans more than three
				// lines; a click on shorter text does nothing.
				if(holder1.mContentTextView.getLineCount()>3){
					Intent intent  = new Intent();
					intent.setClass(mContext, FriendsLoopDetailActivity.class);
					intent.putExtra("content", item.content);
					mContext.startActivity(intent);
				}
			}});
		
		if(holder.mZanLayout!=null&&holder.mZanLayout.getChildCount()>0){
			holder.mZanLayout.removeAllViews();
		}
		
		if(item.zanList!=null){
			List<CommentUser> zanList = item.zanList;
			if(zanList!=null&&zanList.size()>0){
				holder.mZanIcon.setVisibility(View.VISIBLE);
				final TextView tv = new TextView(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(param);
				String name = "";
				// Joins the names with commas and no trailing comma, so entries named "a" and "b"
				// give "a,b". The userID is appended as a fallback only while the accumulated
				// string is still empty.
				for(int i=0;i<zanList.size();i++){
					name+=zanList.get(i).userID_name;
					if(name==null||name.equals("")){
						name+=zanList.get(i).userID;
					}
					if(i!=zanList.size()-1){
						name+=",";
					}
				}
				if(name!=null&&!name.equals("")){
					tv.setText(name);
				}
				// All names go into one TextView, so the zan line is a single text view rather
				// than one view per user.
				holder.mZanLayout.addView(tv);
			}else{
				holder.mZanIcon.setVisibility(View.GONE);
			}
		}else{
			holder.mZanIcon.setVisibility(View.GONE);	
		}
		
		if(holder.mCommentLayout!=null&&holder.mCommentLayout.getChildCount()>0){
			holder.mCommentLayout.removeAllViews();
		}
		
		// Each comment becomes a horizontal row holding "name:" followed by the comment text, both
		// colored #444444.
		if(item.commentList!=null){
			List<CommentUser> commentList = item.commentList;
			if(commentList!=null&&commentList.size()>0){
				for(int i=0;i<commentList.size();i++){
					LinearLayout layout = new LinearLayout(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(params);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					final TextView tvName = new TextView(mContext);
					LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvName.setLayoutParams(tvParams);
					tvName.setText(commentList.get(i).userID_name+":");
					tvName.setTextColor(Color.parseColor("#444444"));
					layout.addView(tvName);
					final TextView tvContent = new TextView(mContext);
					LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvContent.setLayoutParams(contentParams);
					tvContent.setTextColor(Color.parseColor("#444444"));
					// Passes the comment text together with a pattern matching "emoji_" followed
					// by up to three digits; EmojiUtil builds the displayed text from the two.
					tvContent.setText(EmojiUtil.getExpressionString(mContext,commentList.get(i).content, "emoji_[\\d]{0,3}"));
					layout.addView(tvContent);
					holder.mCommentLayout.addView(layout);
				}
			}
		}
		
		return convertView;
	}

}
