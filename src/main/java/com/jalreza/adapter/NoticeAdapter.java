/*
 * Lists notifications, titling each row with the sender's stored name followed by either the
 * message content or, when the content is empty, a label picked from the notification type. Each
 * row also shows its time in the pattern yyyy-MM-dd HH:mm. The constructor opens a readable
 * database through DBHelper and wraps it in a UserTable, which getView queries once per bound row
 * to resolve the sender.
 */
package com.jalreza.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalreza.DB.DBHelper;
import com.jalreza.DB.UserTable;
import com.jalreza.Entity.Login;
import com.jalreza.Entity.NotifiyVo;
import com.jalreza.R;
import com.jalreza.global.ImageLoader;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.widget.RoundImageView;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	public Context mContext;
	public List<NotifiyVo> mData;
	UserTable mUserTable;
	private ImageLoader mImageLoader = new ImageLoader();

	LayoutInflater inflater;
	private Handler mHandler;

	/**
	 * Only mImageLoader gets a value here; the list, inflater, handler and user table stay null.
	 */
	public NoticeAdapter() {

	}

	public NoticeAdapter(Context context, List<NotifiyVo> data, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mData = data;
		mHandler = handler;
		SQLiteDatabase db = DBHelper.getInstance(mContext)
				.getReadableDatabase();
		mUserTable = new UserTable(db);
	}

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

	public void setData(List<NotifiyVo> data) {
		mData = data;
	}

	/**
	 * hashCode adds the hashes of the two text views, so both must be non-null.
	 */
	static class ViewHolder {
		public TextView mTitleTextView, mTimeTextView;
		public int mTag;
		public RoundImageView mHeaderImageView;

		@Override
		public int hashCode() {
			return mTitleTextView.hashCode() + mTimeTextView.hashCode();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null
				|| ((ViewHolder) convertView.getTag()).mTag != position) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.single_item, null);
			holder.mTitleTextView = (TextView) convertView
					.findViewById(R.id.tv);
			holder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.time);
			holder.mHeaderImageView = (RoundImageView) convertView
					.findViewById(R.id.header);
			holder.mTimeTextView.setVisibility(View.VISIBLE);
			holder.mTag = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotifiyVo data = mData.get(position);
		// The sender's name, empty when the user is not stored.
		Login user = mUserTable.query(data.getUserId());
		String name = user != null ? user.Name : "";
		// Non-empty content wins over the type label; both forms separate the name from the text
		// with two spaces.
		if (data.getContent() != null && !data.getContent().equals(""))
			holder.mTitleTextView.setText(name + "  "
					+ data.getContent());
		else {
			String content = "";
			// Type codes outside 1 to 8 leave content empty, so the title is the name plus two
			// spaces, and with no stored user it is just two spaces.
			switch (data.getType()) {
			// 1为系统消息2为好友请求3为请求查看资料4为被评论5为别人请求查看你的资料
			// 6被好友删除.7添加好友成功.8请求被拒绝
			case 1:
				content = "系统消息";
				break;
			case 2:
				content = "好友申请";
				break;
			case 3:
				content = "查看资料";
				break;
			case 4:
				content = "被评";
				break;
			case 5:
				content = "申请查看你的资料";
				break;
			case 6:
				content = "被好友删";
				break;
			case 7:
				content = "添加好友成功!";
				break;
			case 8:
				content = "好友请求被拒";
				break;
			}
			holder.mTitleTextView.setText(name + "  " + content);
		}
		holder.mTimeTextView.setText(JalrezaCommon.formartTime(data.getTime(),
				"yyyy-MM-dd HH:mm"));
		return convertView;
	}

}
