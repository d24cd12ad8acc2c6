/*
 * Collects the old, new and confirmation passwords, checks them on the device, then sends the
 * change to the server on a worker thread. The worker never touches views. It posts messages to
 * mHandler, which runs on the main thread and shows or hides the progress dialog, shows errors as
 * toasts and handles the returned status. checkPwd must fill the input fields before the thread
 * starts, because the thread reads them.
 */
package com.jalreza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;
import com.jalreza.service.SnsService;

/**
 * Screen for changing the password. A successful change clears the saved login and server prefix,
 * stops SnsService and broadcasts a logout: the user logs in with the new password.
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mOldPwdEdit;	
	private EditText mNewPwdEdit;
	private EditText mConfirmPwdEdit;
	
	/**
	 * Filled by checkPwd on the main thread and read later by the worker thread in modifyPwd.
	 */
	private String mInputOldPwd;		//输入的原来的密码
	private String mInputNewPwd;		//输入的新密码
	private String mInputConfirmPwd;	//输入的确认密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_pwd);
		mContext = this;
		
		initCompent();
	}
	
	private void initCompent() {
		setTitleContent(R.drawable.back, R.drawable.ok_btn, R.string.setting_newpassword);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		mOldPwdEdit = (EditText)findViewById(R.id.old_password);
		// Made visible explicitly because checkPwd rejects an empty old password.
		mOldPwdEdit.setVisibility(View.VISIBLE);
		mNewPwdEdit = (EditText)findViewById(R.id.new_password);		
        mConfirmPwdEdit = (EditText)findViewById(R.id.confirm_password);
	}
	
	/**
     * 检查修改密码输入的信息
     */
    private boolean checkPwd() {
        // The checks run in order and only the first failure is reported. For example, an empty
        // old password plus mismatched new passwords shows only the old-password prompt. Inputs
        // are not trimmed, so " a" and "a" count as different.
        boolean isCheck = true;
        String hintMsg = "";

        mInputOldPwd = mOldPwdEdit.getText().toString();
        mInputNewPwd = mNewPwdEdit.getText().toString();
        mInputConfirmPwd = mConfirmPwdEdit.getText().toString();
        
        if (mInputOldPwd == null || mInputOldPwd.equals("")) {
        	isCheck = false;
            hintMsg = "请输入原来的密码";
        } else if (mInputNewPwd == null || mInputNewPwd.equals("")) {
        	isCheck = false;
            hintMsg = "请输入你重置的密码";
        } else if (mInputConfirmPwd == null || mInputConfirmPwd.equals("")) {
        	isCheck = false;
            hintMsg = "请确认你的密码";
        } else if(!mInputNewPwd.equals(mInputConfirmPwd)){
        	isCheck = false;
        	hintMsg = "前后密码不一致,请重新输入";
        }
        if(!isCheck && hintMsg != null && !hintMsg.equals("")){
        	Toast.makeText(mContext, hintMsg, Toast.LENGTH_LONG).show();
        }
        return isCheck;
    }
	
	private void modifyPwd(){		
		// The network check comes first, so an offline user gets the network toast and no
		// validation message.
		if(!JalrezaCommon.getNetWorkState()){				//判断是否有网络
			mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
		} else if(checkPwd()) {		
			new Thread(){
				public void run() {
					ReturnStatus status = null;
					try {
						// An empty string is passed, so the progress dialog opens with no text.
						JalrezaCommon.sendMsg(mHandler,MainActivity.SHOW_PROGRESS_DIALOG,"");
						status = JalrezaCommon.getJalrezaInfo().modifyPwd(JalrezaCommon.getUserId(mContext),mInputOldPwd, mInputNewPwd);
						mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
						// Message 22 carries the ReturnStatus, which may be null. The handler
						// reads a null status as a failed submission.
						JalrezaCommon.sendMsg(mHandler,22,status);	
					}catch (JalrezaException e) {
						e.printStackTrace();
						// The exception's status code is used as a string resource id, and the
						// looked-up text is shown by the timeout case.
						JalrezaCommon.sendMsg(mHandler,MainActivity.MSG_TICE_OUT_EXCEPTION,mContext.getResources().getString(e.getStatusCode()));
					}catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}.start();		
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MainActivity.SHOW_PROGRESS_DIALOG:
				showProgressDialog((String) msg.obj);
				break;
			case MainActivity.HIDE_PROGRESS_DIALOG:
				hideProgressDialog();
				break;
			case MainActivity.MSG_NETWORK_ERROR:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
				break;
			case 22:
				ReturnStatus status = (ReturnStatus)msg.obj;
				// A null status or a non-zero code is a failure; only code 0 goes on to the logout
				// steps.
				if(status == null){
					Toast.makeText(mContext, "提交数据失败!", Toast.LENGTH_LONG).show();
				}else if(status.code != 0){
					Toast.makeText(mContext, status.message, Toast.LENGTH_LONG).show();
				}else{					
					SharedPreferences loginShared = mContext.getSharedPreferences("login_shared",android.content.Context.MODE_PRIVATE);
					SharedPreferences.Editor loginEditor = loginShared.edit();
					loginEditor.remove("login");    // 删除
					// commit writes synchronously, so the saved login is gone before the service
					// stops and the logout broadcast goes out.
					loginEditor.commit();
					JalrezaCommon.setUid("");
					JalrezaCommon.setUserId("");
					JalrezaCommon.setServer("");
                    SharedPreferences serverShared = mContext.getSharedPreferences("server_shared", android.content.Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = serverShared.edit();
                    edit.remove("server_prefix");
                    edit.commit();
                    mContext.stopService(new Intent(mContext, SnsService.class));
                    sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
					finish();
				}
				break;
			case MainActivity.MSG_TICE_OUT_EXCEPTION:
				hideProgressDialog();
				String message = (String)msg.obj;
				// If the exception supplied no text, the generic timeout string is shown instead.
				if(message == null || message.equals("")){
					message = mContext.getResources().getString(R.string.timeout);
				}
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				break;
			case MainActivity.MSG_LOAD_ERROR:
				hideProgressDialog();
				String loadMsg = (String)msg.obj;
				if(loadMsg == null || loadMsg.equals("")){				//服务器没有返回错误信息
					Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, loadMsg, Toast.LENGTH_LONG).show();
				}				
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		// The left button leaves without changing anything; the right button starts the validation
		// and request.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			modifyPwd();
			break;
		}
	}

}
