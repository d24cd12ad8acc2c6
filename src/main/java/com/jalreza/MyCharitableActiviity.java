/*
 * Shows the user's charity activity list one page at a time, with the current points in a list
 * header. getMyCharityList does the network calls on a worker thread and posts the results to
 * mHandler, so mDataList and the views change only on the main thread. The paging state is the
 * last response kept in mMyCharity: the next page is its currentPage + 1. Once that passes
 * totalPage, no request is made and message 2 removes the footer. A tap on the footer posts
 * SHOW_LOADINGMORE_INDECATOR, which shows the footer's progress bar and fetches the next page.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreza.Entity.MyCharitItem;
import com.jalreza.Entity.MyCharity;
import com.jalreza.Entity.VipPrice;
import com.jalreza.adapter.ArtsAdapter;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

import java.util.ArrayList;
import java.util.List;

public class MyCharitableActiviity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Handler code for the points result; its message object is the VipPrice fetched on the first
	 * load.
	 */
	private static final int MSG_SHOW_MY_SCROE = 83;
	
	private ListView mListView;
	private ArtsAdapter<MyCharitItem> mAdapter;
	private LinearLayout mFootView;		//底部视图
	private LinearLayout mMyChariableHeader;
	private TextView mJenFen;			//我的积分
	/**
	 * The most recent page response. It is null until a page arrives, and its page info decides
	 * the next page number.
	 */
	private MyCharity mMyCharity;
	
	/**
	 * Backing list passed to every ArtsAdapter built here, so a change to it plus
	 * notifyDataSetChanged refreshes the rows.
	 */
	private List<MyCharitItem> mDataList = new ArrayList<MyCharitItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_charitable);
		mContext = this;
		
		initCompent();
		// LIST_LOAD_FIRST is the first load: it fetches the points and page 1 and shows the progress dialog.
		getMyCharityList(MainActivity.LIST_LOAD_FIRST);
	}
	
	private void initCompent() {
		setTitleContent(R.drawable.back, 0, R.string.mycharitable);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.my_charitable_list);
		mListView.setCacheColorHint(0x00000000);
		mListView.setDivider(null);
		
		//头部显示积分
		if(mListView.getHeaderViewsCount() == 0){
			mMyChariableHeader = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.my_charitable_header, null);
			mJenFen = (TextView) mMyChariableHeader.findViewById(R.id.integral);
			mJenFen.setText("当前积分: 0");
			mListView.addHeaderView(mMyChariableHeader, null, false);
		}
		
		mAdapter = new ArtsAdapter<MyCharitItem>(mContext, mDataList, true);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 获取我的志愿活动
	 * @param loadType LIST_LOAD_FIRST 首次加载, LIST_LOAD_MORE 加载更多
	 */
	private void getMyCharityList(int loadType){
		// When offline, only the indicator that matches the load type is reset, then the network
		// toast is shown.
		if(!JalrezaCommon.getNetWorkState()){				//判断是否有网络
			switch (loadType) {
			case MainActivity.LIST_LOAD_FIRST:				//关闭进度框
				mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
				break;
			case MainActivity.LIST_LOAD_MORE:			//恢复更多按钮
				mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
				break;
			}
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		}else {
			new Thread(){
				public void run() {
					// Starts true, so when no page has been loaded yet the request for page 1
					// always goes out.
					boolean isExitsData = true;//是否还有更多数据
					
					VipPrice vipPrice = null;
					List<MyCharitItem> items = new ArrayList<MyCharitItem>();
					
					try {
						// The points are fetched only on the first load, so vipPrice stays null
						// for LIST_LOAD_MORE.
						if(loadType == MainActivity.LIST_LOAD_FIRST){		//获取积分 
							JalrezaCommon.sendMsg(mHandler,MainActivity.SHOW_PROGRESS_DIALOG,mContext.getResources().getString(R.string.add_more_loading));
							
							vipPrice = JalrezaCommon.getJalrezaInfo().getMyScroe(JalrezaCommon.getUserId(mContext));
						}
						// Example: with currentPage 2 and totalPage 3, page 3 is requested. With
						// currentPage 3 and totalPage 3, the next page would be 4, which is more
						// than 3, so no request is made, items stays empty and message 2 follows.
						int currentPage = 1;
						if (mMyCharity != null && mMyCharity.mPageInfo != null) {
							currentPage = mMyCharity.mPageInfo.currentPage + 1;
							if (currentPage > mMyCharity.mPageInfo.totalPage) {
								isExitsData = false;
							} else {
								isExitsData = true;
							}
						}
						if(isExitsData){
							mMyCharity = JalrezaCommon.getJalrezaInfo().getMyCharityList(currentPage,
									JalrezaCommon.getUserId(mContext));
							// The page goes to the main thread: the first load replaces the list,
							// load-more pages are appended.
							if (mMyCharity != null && mMyCharity.charityList != null && mMyCharity.charityList.size() > 0) {
								isExitsData = true;
								items = mMyCharity.charityList;
							} else {
								isExitsData = false;
							}
						}
						// Sent for both load types; hiding an absent dialog is harmless for the
						// load-more path.
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:		//刷新列表并显示积分
							JalrezaCommon.sendMsg(mHandler, 3, items);
							JalrezaCommon.sendMsg(mHandler,MSG_SHOW_MY_SCROE,vipPrice);
							break;
						case MainActivity.LIST_LOAD_MORE:	//恢复更多按钮
							JalrezaCommon.sendMsg(mHandler, MainActivity.HIDE_LOADINGMORE_INDECATOR, items);
							break;
						}
						// Posted after the list message, so the list is rendered first, then the
						// footer is removed and the end-of-data toast appears.
						if(!isExitsData){
							mHandler.sendEmptyMessage(2);
						}
					}catch (JalrezaException e) {
						e.printStackTrace();
						// MSG_TICE_OUT_EXCEPTION hides the dialog; a load-more request also resets the footer.
						mHandler.sendEmptyMessage(loadType == MainActivity.LIST_LOAD_MORE ? MainActivity.HIDE_LOADINGMORE_INDECATOR : MainActivity.HIDE_PROGRESS_DIALOG);
						JalrezaCommon.sendMsg(mHandler,MainActivity.MSG_TICE_OUT_EXCEPTION,mContext.getResources().getString(e.getStatusCode()));
					}catch (Exception e) {
						e.printStackTrace();
						switch (loadType) {
						case MainActivity.LIST_LOAD_FIRST:		//关闭进度框
							mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
							break;
						case MainActivity.LIST_LOAD_MORE:	//恢复更多按钮
							mHandler.sendEmptyMessage(MainActivity.HIDE_LOADINGMORE_INDECATOR);
							break;
						}
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
					}
				}
			}.start();		
		}		
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MainActivity.MSG_LOAD_ERROR:
				String error_Detail = (String)msg.obj;
				if(error_Detail == null || error_Detail.equals("")){				//服务器没有返回错误信息
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
				}				
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String message = (String)msg.obj;
				if(message == null || message.equals("")){
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			case MainActivity.SHOW_PROGRESS_DIALOG:
				String dialogMsg = (String)msg.obj;
				showProgressDialog(dialogMsg);
				break;
				
			case 3:
				mDataList.clear(); // 清空页面, on the main thread
				mDataList.addAll((List<MyCharitItem>)msg.obj);
				updateListView();
				break;
				
			case MainActivity.SHOW_LOADINGMORE_INDECATOR:
				// The message object is the tapped footer. Its progress bar is shown and the next
				// page is requested right away.
				LinearLayout footView = (LinearLayout)msg.obj;
				ProgressBar progressBar = (ProgressBar)footView.findViewById(R.id.hometab_addmore_progressbar);
				progressBar.setVisibility(View.VISIBLE);
				TextView addMoreText = (TextView)footView.findViewById(R.id.hometab_footer_text);
				addMoreText.setText(mContext.getString(R.string.add_more_loading));
				getMyCharityList(MainActivity.LIST_LOAD_MORE);
				break;
			
			// Removing the footer stops further load-more taps once the server has no more pages.
			case 2:
				hideProgressDialog();
				if (mFootView != null) {	
					mListView.removeFooterView(mFootView);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				Toast.makeText(mContext, "没有更多数据了", Toast.LENGTH_LONG).show();
				break;

			// Appends the page a load-more request brought and puts the footer back to its idle
			// "more" text once the request ends.
			case MainActivity.HIDE_LOADINGMORE_INDECATOR:
				// The object is null when the message comes from sendEmptyMessage, on the offline
				// or exception paths. In that case only the footer is reset.
				if (msg.obj != null) {
					mDataList.addAll((List<MyCharitItem>)msg.obj);
				}
				if (mFootView != null) {
	                // 隐藏进度条
	                ProgressBar progressBar2 = (ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar);
	                progressBar2.setVisibility(View.GONE);
	                TextView addMoreText2 = (TextView) mFootView.findViewById(R.id.hometab_footer_text);
	                addMoreText2.setText(R.string.add_more);
	            }
	            if (mAdapter != null) {
	            	mAdapter.notifyDataSetChanged();
	            }
				break;
				
			case MSG_SHOW_MY_SCROE:
				VipPrice vipPrice = (VipPrice)msg.obj;
				// The header changes only on a successful status (code 0); otherwise it keeps its
				// initial zero text.
				if(vipPrice != null && vipPrice.status != null && vipPrice.status.code == 0){
					mJenFen.setText("当前积分: "+ vipPrice.money);
				}
				break;
			}
		};
	};
	
	/**
	 * Builds a new adapter over the same mDataList and attaches it again. It adds the footer only
	 * when the list is non-empty and has no footer yet, so an empty first page never gets a
	 * footer. The footer is added before setAdapter, which older Android versions require for
	 * footers.
	 */
	private void updateListView(){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		if(mDataList != null && mDataList.size() != 0){
			mListView.setVisibility(View.VISIBLE);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			mAdapter = new ArtsAdapter<MyCharitItem>(mContext, mDataList, true);
			if(mListView.getFooterViewsCount() == 0){
				mFootView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
				ProgressBar addMoreProgress = (ProgressBar)mFootView.findViewById(R.id.hometab_addmore_progressbar);
				addMoreProgress.setVisibility(View.GONE);
				mFootView.setOnClickListener(this);		// a tap on the footer loads the next page
				mListView.addFooterView(mFootView);
			}
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			// The right button opens the recharge screen.
			Intent intent = new Intent();
            intent.setClass(mContext, ReChargeActivity.class);
            startActivity(intent);
			break;
		default:
			// The footer has no case id of its own, so it reaches the default branch and is
			// matched by reference.
			if(v == mFootView){
				JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_LOADINGMORE_INDECATOR, mFootView);
			}
			break;
		}
	}

}
