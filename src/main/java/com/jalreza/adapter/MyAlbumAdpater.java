/*
 * Binds a list of DayMoving entries, one per day, to rows of myalbum_list_item for a single user's
 * album. Each row shows a day label and, for each album entry of that day, a newly inflated
 * my_album_child_item. That child view holds the entry's text, up to three pictures arranged by
 * count, and a picture count. A row is built once per position and reused only for that same
 * position, while the day's child views are cleared and rebuilt on every bind. Clicks on pictures
 * or text start ShowImageActivity or FriendsLoopDetailActivity, and one ImageLoader loads every
 * picture.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.jalreza.Entity.DayMoving;
import com.jalreza.Entity.MyAlbmItem;
import com.jalreza.FriendsLoopDetailActivity;
import com.jalreza.R;
import com.jalreza.ShowImageActivity;
import com.jalreza.global.FeatureFunction;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;

import java.util.HashMap;
import java.util.List;

public class MyAlbumAdpater extends BaseAdapter {

	private Context mContext;
	private List<DayMoving> mData = null;

	private final LayoutInflater mInflater;

	private ImageLoader mImageLoader;
	
	private int mItemWidth;
	/**
	 * The album owner's ID, compared with JalrezaCommon.getUserId to decide the send-photo button
	 * and the day label.
	 */
	private String mUserID;
	
	private Handler mHandler;
	public MyAlbumAdpater(Context context, List<DayMoving> data,Handler handler,DisplayMetrics metric,String userID) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		int layoutWidth =metric.widthPixels;
		int spliteWdith = FeatureFunction.dip2px(mContext, 70);
		// Reserves 70 dp of the screen width and divides the rest by 3 using integer division.
		mItemWidth = (layoutWidth -spliteWdith)/3;
		mUserID = userID;
		mData = data;
		mImageLoader = new ImageLoader();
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
	 * Replaces only the list reference; the list shows the new data after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(List<DayMoving> list){
		mData = list;
	}
	
	public HashMap<String, Bitmap> getImageBuffer(){
		return mImageLoader.getImageBuffer();
	}
	
	/**
	 * Holds a row's views; mTag is the position the row was inflated for and drives the reuse test
	 * in getView.
	 */
	static final class ViewHolder {
		TextView mUserNameTextView;
		TextView mContentTextView;
		LinearLayout mPicLayout;
		TextView mDayTextView;
		Button mSendPhoto;
		int mTag;
		LinearLayout mMovingLayout;
		
		
		@Override
		public int hashCode() { 
			return mUserNameTextView.hashCode() 
					+mContentTextView.hashCode() 
					+mPicLayout.hashCode() 
					+mDayTextView.hashCode() 
					+mSendPhoto.hashCode()
					+mMovingLayout.hashCode();
		} 
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final DayMoving item = mData.get(position);
		// a row is reused only when it was built for this same position
		if (convertView == null||((ViewHolder)convertView.getTag()).mTag!=position) {
			convertView = mInflater.inflate(R.layout.myalbum_list_item,
					null);
			holder = new ViewHolder();
			holder.mDayTextView = (TextView) convertView
					.findViewById(R.id.title_day);
			holder.mSendPhoto = (Button) convertView
					.findViewById(R.id.send_photo);
			holder.mMovingLayout = (LinearLayout) convertView.findViewById(R.id.moving_layout);
			// The send-photo button appears only on the first row, and only when mUserID equals
			// the ID JalrezaCommon.getUserId returns. It is set once while the row is built, which
			// is enough because a row is reused only for its own position.
			if(position == 0&&mUserID.equals(JalrezaCommon.getUserId(mContext))){
				holder.mSendPhoto.setVisibility(View.VISIBLE);
			}else{
				holder.mSendPhoto.setVisibility(View.GONE);
			}
			holder.mTag = position;
			convertView.setTag(holder);
			
			
		} else {
			holder = (ViewHolder) convertView.getTag();  
		}
		
		// Today's date in the same "yyyy-MM-dd" form as daytime, built from the current time in
		// seconds, so the two strings can be compared directly.
		String todayTime = JalrezaCommon.formartTime(System.currentTimeMillis()/1000, "yyyy-MM-dd");
		// The fixed today label appears only in the owner's own album. Otherwise the label is the
		// text after the first '-', so a year-month-day string shows as month-day; if daytime has
		// no '-', indexOf returns -1 and the whole string is shown.
		if(item.daytime.equals(todayTime)&&mUserID.equals(JalrezaCommon.getUserId(mContext))){
			holder.mDayTextView.setText("今天");
		}else{
			holder.mDayTextView.setText(item.daytime.substring(item.daytime.indexOf("-")+1));
		}
		
		// Clearing before re-adding stops a rebound row from repeating the day's entries.
		if(holder.mMovingLayout!=null&&holder.mMovingLayout.getChildCount()>0){
			holder.mMovingLayout.removeAllViews();
		}
		
		final List<MyAlbmItem> albumList = item.albumList;
		if(albumList!=null&&albumList.size()>0){
			for(int i=0;i<albumList.size();i++){
				final MyAlbmItem myAlbumItem = albumList.get(i);
				// Each album entry inflates its own child view, so no visibility or text carries
				// over from one entry to the next.
				View view = mInflater.inflate(R.layout.my_album_child_item,
						null);
				final LinearLayout imgLayout = (LinearLayout) view.findViewById(R.id.img_layout);
				final ImageView firstView = (ImageView) view.findViewById(R.id.first_img);
				final ImageView secondView = (ImageView) view.findViewById(R.id.second_img);
				final LinearLayout threeLayout = (LinearLayout) view.findViewById(R.id.pic_right);
				final ImageView pic_right_top_img = (ImageView) view.findViewById(R.id.pic_right_top_img);
				final ImageView pic_right_bottom_img = (ImageView) view.findViewById(R.id.pic_right_bottom_img);
				final TextView content = (TextView) view.findViewById(R.id.content);
				final TextView count = (TextView) view.findViewById(R.id.pic_size);
				// Text that is null, empty or the literal string "null" leaves the content view as
				// the layout defines it; the view is newly inflated, so no older text remains.
				if(myAlbumItem.content!=null&&!myAlbumItem.content.equals("")&&!myAlbumItem.content.equals("null")){
					content.setText(myAlbumItem.content);
				}
				content.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Opens the full-text detail only when the laid-out text spans more than
						// three lines.
						if(content.getLineCount()>3){
							Intent intent  = new Intent();
							intent.setClass(mContext, FriendsLoopDetailActivity.class);
							intent.putExtra("content", myAlbumItem.content);
							mContext.startActivity(intent);
						}
					}});
				
				List<String> picList = myAlbumItem.picList;
				if(picList!=null){
					int size = picList.size();
					// The layout follows the picture count. One picture uses the first image
					// alone, and two add the second image. Three use the first image plus the
					// right column's top and bottom images. Zero or more than three hide the whole
					// image area.
					switch (size) {
					case 1:
						threeLayout.setVisibility(View.GONE);
						secondView.setVisibility(View.GONE);
						final String url = picList.get(0);
						if(url!=null&&!url.equals("")){
							firstView.setVisibility(View.VISIBLE);
							firstView.setTag(url);
							firstView.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,ShowImageActivity.class);
									intent.putExtra("imageurl", url);
									mContext.startActivity(intent);
								}});
							mImageLoader.getBitmap(mContext, firstView, null, url, 0, true,false);
							// In the one-picture case the count label is set only when the URL is
							// non-empty, and its visibility is left as the layout defines it.
							count.setText("共1张");
						}else{
							firstView.setVisibility(View.GONE);
						}
						break;
					case 2:
						threeLayout.setVisibility(View.GONE);
						secondView.setVisibility(View.VISIBLE);
						int picSize = 0;
						final String twoFirstUrl = picList.get(0);
						final String twoTwoUrl = picList.get(1);
						if(twoFirstUrl!=null&&!twoFirstUrl.equals("")){
							picSize++;
							firstView.setVisibility(View.VISIBLE);
							firstView.setTag(picList.get(0));
							mImageLoader.getBitmap(mContext, firstView, null, twoFirstUrl, 0, true,false);
							firstView.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,ShowImageActivity.class);
									intent.putExtra("imageurl", twoFirstUrl);
									mContext.startActivity(intent);
								}});
						}else{
							firstView.setVisibility(View.GONE);
						}
						
						if(twoTwoUrl!=null&&!twoTwoUrl.equals("")){
							picSize++;
							secondView.setVisibility(View.VISIBLE);
							secondView.setTag(twoTwoUrl);
							mImageLoader.getBitmap(mContext, secondView, null, twoTwoUrl, 0, true,false);
							secondView.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,ShowImageActivity.class);
									intent.putExtra("imageurl", twoTwoUrl);
									mContext.startActivity(intent);
								}});
						}else{
							secondView.setVisibility(View.GONE);
						}
						// Counts only non-empty URLs: if the second URL is empty, picSize is 1 and
						// the label shows a count of 1; if both are empty the label is hidden.
						if(picSize>0){
							count.setVisibility(View.VISIBLE);
							count.setText("共"+picSize+"张");
						}else{
							count.setVisibility(View.GONE);
						}
						break;
					case 3:
						threeLayout.setVisibility(View.VISIBLE);
						// With three pictures the second image slot stays hidden, and pictures two
						// and three go to the right column instead.
						secondView.setVisibility(View.GONE);
						final String threeFirstUrl = picList.get(0);
						final String threeTwoUrl = picList.get(1);
						final String threeThreeUrl = picList.get(2);
						int threePicSize = 0;
						if(threeFirstUrl!=null&&!threeFirstUrl.equals("")){
							firstView.setVisibility(View.VISIBLE);
							threePicSize++;
							firstView.setTag(threeFirstUrl);
							mImageLoader.getBitmap(mContext, firstView, null, threeFirstUrl, 0, true,false);
							firstView.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,ShowImageActivity.class);
									intent.putExtra("imageurl", threeFirstUrl);
									mContext.startActivity(intent);
								}});
						}else{
							firstView.setVisibility(View.GONE);
						}
						
						if(threeTwoUrl!=null&&!threeTwoUrl.equals("")){
							pic_right_top_img.setVisibility(View.VISIBLE);
							threePicSize++;
							pic_right_top_img.setTag(threeTwoUrl);
							mImageLoader.getBitmap(mContext, pic_right_top_img, null, threeTwoUrl, 0, true,false);
							pic_right_top_img.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,ShowImageActivity.class);
									intent.putExtra("imageurl", threeTwoUrl);
									mContext.startActivity(intent);
								}});
						}else{
							pic_right_top_img.setVisibility(View.GONE);
						}
						
						if(threeThreeUrl!=null&&!threeThreeUrl.equals("")){
							pic_right_bottom_img.setVisibility(View.VISIBLE);
							threePicSize++;
							pic_right_bottom_img.setTag(picList.get(2));
							mImageLoader.getBitmap(mContext, pic_right_bottom_img, null, threeThreeUrl, 0, true,false);
							pic_right_bottom_img.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext,ShowImageActivity.class);
									intent.putExtra("imageurl", threeThreeUrl);
									mContext.startActivity(intent);
								}});
						}else{
							pic_right_bottom_img.setVisibility(View.GONE);
						}
						// Same counting rule as the two-picture case, over three URLs.
						if(threePicSize>0){
							count.setVisibility(View.VISIBLE);
							count.setText("共"+threePicSize+"张");
						}else{
							count.setVisibility(View.GONE);
						}
						break;

					default:
						imgLayout.setVisibility(View.GONE);
						break;
					}
					
				}else{
					// A null picture list hides the image area entirely, the same as an
					// unsupported count.
					imgLayout.setVisibility(View.GONE);
				}
				
				// Entries are appended in the order of the day's album list.
				holder.mMovingLayout.addView(view);
			}
		}
		
		
		return convertView;
	}

}
