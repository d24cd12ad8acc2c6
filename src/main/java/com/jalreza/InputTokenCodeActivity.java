/*
 * Collects an SMS verification code and a device number for a phone number passed in by the
 * caller, then asks the server to move the account to that device. Clicks start work on new
 * threads, and each thread reports back by posting messages to the one Handler, which updates the
 * UI on the main thread. The flow is getVeriCode, then checkValid on the confirm button, then
 * changeDevice once the check passes; success closes the screen with result 1. The Handler also
 * runs a 90-second countdown on the send-code button by posting a delayed message to itself.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalreza.Entity.ReturnStatus;
import com.jalreza.global.JalrezaCommon;
import com.jalreza.net.JalrezaException;

/**
 *  输入验证码和个人秘钥Activity
 *
 */
public class InputTokenCodeActivity extends BaseActivity implements View.OnClickListener{
	
    /**
     * Phone number from the launching intent, assigned only in onCreate. It is sent with the code
     * request, the code check and the device change.
     */
    private String mInputPhoneNumber;
    private Button mValidCodeBtn;
    private EditText mTokenEdit;
    private EditText mValidCodeEdit;
    private String mInputTokenCode;
    private String mInputValidCode;
    /**
     * Result of a code request made before this screen opened, taken from the intent. When present
     * it is replayed through the Handler, so the countdown starts without a new request.
     */
    private ReturnStatus status;

    // 验证码倒计时秒数
    private int mTotalTime = 90;
    /**
     * All UI changes from the worker threads come through here, so these message codes are the
     * contract between the threads and the screen: 2 is a code-request result, 4 is a countdown
     * tick and 49 is a device-change result. The shared MainActivity codes are also handled.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
               
                case 2://获取验证码结果
                    ReturnStatus tmpStatus = (ReturnStatus) msg.obj;
                    if (tmpStatus != null) {
                    	// The reset runs for failed requests too, so a later success always counts
                    	// down from the full 90 seconds.
                    	mTotalTime = 90;//当前获取验证码时初始化秒表
                        if (tmpStatus.code == 0) {
                        	JalrezaCommon.showDialog(mContext,mContext.getResources().getString(R.string.ver_code_hint));
                        	 
                     	   mValidCodeBtn.setEnabled(false);
                     	   mValidCodeBtn.setText(mContext.getResources().getString(R.string.Countdown) + mTotalTime+")");
                     	   // Starts the countdown: the first tick arrives one second later, and
                     	   // case 4 keeps scheduling the next one.
                     	   Message msgnew = mHandler.obtainMessage(4);
                     	   mHandler.sendMessageDelayed(msgnew, 1000);
                        }else{
	                        Toast.makeText(mContext, 
	                        		tmpStatus.message, Toast.LENGTH_LONG).show();
                       }

                    } else {
                        // A null status falls back to a fixed string resource, since there is no
                        // server message to show.
                        Toast.makeText(mContext, 
                        		R.string.send_veri_code,Toast.LENGTH_LONG).show();
                    }
                    break;
                case MainActivity.MSG_CHECK_VALID_CODE://验证码校验结果
                	ReturnStatus status = (ReturnStatus)msg.obj;
                	if(status == null){
    					JalrezaCommon.showDialog(mContext, "提交数据失败,请稍后再试...");
    				}else if (status.code != 0) {
    					JalrezaCommon.showDialog(mContext, status.message);
    				} else {
    					// A code that passes the check leads straight into the device change. The
    					// change sends the device number read in checkValid.
    					changeDevice();
    				}
                	break;
                case 4://倒计时
                	// Starting from 90, the ticks show 89 down to 1. The 90th tick reaches 0 and
                	// schedules no further tick. The else branch then replaces the label, restores
                	// 90 and enables the button again, about 90 seconds after the code was sent.
                	mTotalTime--;
                	mValidCodeBtn.setText(mContext.getResources().getString(R.string.Countdown) + mTotalTime+")");
                	if (mTotalTime > 0) {
                		 Message msgnew = mHandler.obtainMessage(4);
                		 mHandler.sendMessageDelayed(msgnew, 1000);
                	}else{
                		mTotalTime = 90;
                		mValidCodeBtn.setText(mContext.getResources().getString(R.string.veri_code));
                		mValidCodeBtn.setEnabled(true);
                	}
                	break;
                case 49://修改设备状态
                    ReturnStatus changeDeviceStatus = (ReturnStatus) msg.obj;
                    if (changeDeviceStatus == null) {
                    	JalrezaCommon.showDialog(mContext, "提交数据失败,请稍后再试...");
                    }else{
                        	if (changeDeviceStatus.code == 0) {
                        		// Other screens listen for this action to return to the login
                        		// page. This screen then closes; result 1 reaches LoginActivity
                        		// (forwarded by ValidTokenActivity), which logs in again.
                        		sendBroadcast(new Intent("com.jalreza.jump.login.page"));
                        		setResult(1);
            					finish();
                        	} else {
                        		JalrezaCommon.showDialog(mContext, changeDeviceStatus.message);
                        	}
                    }
                	break;
                case MainActivity.SHOW_PROGRESS_DIALOG://显示提示框
                    showProgressDialog((String) msg.obj);
                    break;
                case MainActivity.HIDE_PROGRESS_DIALOG://隐藏提示框
                    hideProgressDialog();
                    break;
                case MainActivity.MSG_NETWORK_ERROR://网络错误
                    hideProgressDialog();
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                case MainActivity.MSG_TICE_OUT_EXCEPTION://超时
                	hideProgressDialog();
                	String errorDetail = (String) msg.obj;
                	// An empty detail falls back to the generic timeout string.
                	if (errorDetail == null || errorDetail.equals("")) {
                		errorDetail = mContext.getResources().getString(R.string.timeout);
                	}
                	Toast.makeText(mContext, errorDetail, Toast.LENGTH_LONG).show();
                	break;
             
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_token_code);
        mContext = this;
        status = (ReturnStatus) getIntent().getSerializableExtra("status");
        if(status != null){
        	// This message is handled only after onCreate returns. By then initCompent has found
        	// mValidCodeBtn, which case 2 disables and relabels.
        	JalrezaCommon.sendMsg(mHandler, 2, status);
        }
        mInputPhoneNumber = getIntent().getStringExtra("phone");
        initCompent();
    }

    /**
     * Wires the title bar's left button to close the screen and the right button to submit, then
     * finds the send-code button and both input fields. It must run before any Handler message
     * touches these views.
     */
    private void initCompent() {
        setTitleContent(R.drawable.back, R.drawable.ok_btn, R.string.input_token_code);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mValidCodeBtn = (Button) findViewById(R.id.send_code);
        mValidCodeBtn.setOnClickListener(this);
        mTokenEdit = (EditText)findViewById(R.id.token_valid);
        mValidCodeEdit = (EditText)findViewById(R.id.valid_code);
    }

    /**
     * 获取验证码
     */
    private void getVeriCode() {
        // 判断网络是否可用
        if (!JalrezaCommon.getNetWorkState()) {
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
            return;
        }
        // The phone number comes from the login screen, not from input here. An empty or
        // badly formed number stops here, before any request is sent.
        if (mInputPhoneNumber == null || mInputPhoneNumber.equals("")) {//输入手机号码为空
        	JalrezaCommon.showDialog(mContext, "电话不能为空");
            return;
        }
        if (!JalrezaCommon.isMobileNum(mInputPhoneNumber)) {
        	JalrezaCommon.showDialog(mContext, "手机号码不正确,请重新输入");
            return;
        }
        // A worker thread starts only after all three checks pass. It shows the progress dialog,
        // makes the blocking request with 1 as its last argument, posts the result as message 2
        // and then hides the dialog.
        new Thread() {
            public void run() {
                try {
                	JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG,
                    		mContext.getResources().getString(R.string.get_code));//获取数据提示框
                    ReturnStatus result = JalrezaCommon.getJalrezaInfo().getValidCode(JalrezaCommon.getUserId(mContext), mInputPhoneNumber,1);
                    JalrezaCommon.sendMsg(mHandler, 2, result);
                    mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);//隐藏提示框
                } catch (JalrezaException e) {
                    e.printStackTrace();
                    // The handler case for MSG_TICE_OUT_EXCEPTION hides the progress dialog itself. The status code
                    // is used as a string resource id.
                    JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_TICE_OUT_EXCEPTION,
                    		mContext.getResources().getString(e.getStatusCode()));
                } catch (Exception e) {
                    // Any other failure only closes the progress dialog. No message is shown, and
                    // the send button stays enabled because it was never disabled.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                }
            }
        }.start();
    }

    /**
     * 验证验证码是否正确
     */
    private void checkValid() {
        // Both fields are read on the UI thread before the worker starts. The worker and the later
        // changeDevice therefore use the values as they were at the click.
        mInputValidCode = mValidCodeEdit.getText().toString();
        mInputTokenCode = mTokenEdit.getText().toString();
        // 判断验证码是否为空
        if (mInputValidCode == null || mInputValidCode.equals("")) {
        	JalrezaCommon.showDialog(mContext, "请输入验证码");
            return;
        }
        // The device number is required here even though the check request does not send it; it is
        // kept for changeDevice.
        if(mInputTokenCode == null || mInputTokenCode.equals("")){
        	JalrezaCommon.showDialog(mContext, "请输入你的设备号");
            return;
        }

        // 判断网络是否可用
        if (!JalrezaCommon.getNetWorkState()) {
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
            return;
        }

        // 提交数据
        new Thread() {
            public void run() {
                try {
                    JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "提交数据中,请稍后...");
                    ReturnStatus tmpStatus = JalrezaCommon.getJalrezaInfo().checkValidCode(JalrezaCommon.getUserId(mContext),mInputValidCode,mInputPhoneNumber);
                    // The hide is queued ahead of the result, so the dialog is gone before the
                    // check-result case shows its own dialog or starts changeDevice.
                    mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                    JalrezaCommon.sendMsg(mHandler, MainActivity.MSG_CHECK_VALID_CODE,tmpStatus);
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


    /**
     * 修改设备状态
     */
    private void changeDevice() {
        /*
         * 判断网络是否可用
         */
        if (!JalrezaCommon.getNetWorkState()) {
            // Only the network is checked here. The device number was already checked as non-empty
            // in checkValid, and changeDevice is reached only after a passing check.
            mHandler.sendEmptyMessage(MainActivity.MSG_NETWORK_ERROR);
            return;
        }
        //修改设备状态
        new Thread() {
            public void run() {
                try {
                    JalrezaCommon.sendMsg(mHandler, MainActivity.SHOW_PROGRESS_DIALOG, "提交数据中,请稍后...");
                    ReturnStatus tmpStatus = JalrezaCommon.getJalrezaInfo().changeDevice(
                    		JalrezaCommon.getUserId(mContext),mInputPhoneNumber,mInputTokenCode);
                    mHandler.sendEmptyMessage(MainActivity.HIDE_PROGRESS_DIALOG);
                    // The result goes to case 49, which broadcasts and closes the screen on
                    // success.
                    JalrezaCommon.sendMsg(mHandler, 49,tmpStatus);//修改设备状态是否成功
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

    /**
     * 事件点击处理
     */
    public void onClick(View v) {
        // send_code requests a code and the right button starts the check-then-change chain. The
        // left button closes the screen without setting a result.
        switch (v.getId()) {
        case R.id.send_code://获取验证码
            getVeriCode();
            break;
        case R.id.left_btn:
            finish();
            break;
        case R.id.right_btn:
            checkValid(); // 校验验证码
            break;
        }
    }
}
