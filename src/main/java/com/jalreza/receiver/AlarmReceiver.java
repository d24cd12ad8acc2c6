/*
 * On each alarm broadcast, a background thread waits five seconds. It then asks the server whether
 * the friend loop has news since the stored last time, and posts any result to the shared
 * JalrezaCommon handler for MainActivity to show.
 */
package com.jalreza.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.jalreza.Entity.IsNewData;
import com.jalreza.MainActivity;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.map.BMapApiApp;
import com.jalreza.net.JalrezaException;

//检测好友圈是否有新消息
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The server call blocks, so it runs off the broadcast thread.
		new Thread() {
			public void run() {
				try {
					sleep(5 * 1000);
					Log.e("AlarmReceiver", "insert   ++++");
					if(JalrezaCommon.mHandler==null){
						return;
					}
					if(!JalrezaCommon.getNetWorkState()){
						JalrezaCommon.mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
						return;
					}
					String mUserId = JalrezaCommon.getUserId(BMapApiApp.getInstance());
					long mLastTime = JalrezaCommon.getLastFriendLoopTime(BMapApiApp.getInstance());
					// The query is skipped when no user id is stored or the stored last time is
					// not above zero.
					if(mUserId!=null&&!mUserId.equals("")&&mLastTime>0){
						IsNewData mNewData = JalrezaCommon.getJalrezaInfo().checkFriendsLoopCount(mUserId,mLastTime);
						if(mNewData!=null){
							Message mMsg = JalrezaCommon.mHandler.obtainMessage(MainActivity.SHOW_PROFILE_TIP, mNewData);
							JalrezaCommon.mHandler.sendMessage(mMsg);
						}
						
					}
						
				} catch (JalrezaException e) {
					e.printStackTrace();
					// The exception's status code is used as a string resource id for the message
					// text.
					JalrezaCommon.sendMsg(JalrezaCommon.mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
							BMapApiApp.getInstance().getString(e.getStatusCode()));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
