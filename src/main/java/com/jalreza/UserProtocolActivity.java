/*
 * Shows a bundled HTML page in a WebView: the user agreement by default, or, when the "hide_btn"
 * extra is true, the about page with the agree controls hidden. The checkbox keeps mIsAgree
 * current, and the agree button opens NewUserActivity and closes this screen only while mIsAgree
 * is true.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 用户协议
 * */
public class UserProtocolActivity extends BaseActivity implements
		View.OnClickListener {

	WebView mWebView;
	private Button mAgreenBtn;
	/**
	 * mIsAgree starts true, so the agree button works until the checkbox is unchecked.
	 */
	private boolean mIsHideAgreeBtn, mIsAgree = true;
	private TextView mProtocolText;
	private CheckBox mIsArgeeCheckBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol);
		mIsHideAgreeBtn = getIntent().getBooleanExtra("hide_btn", false);
		mContext = this;
		initCompnet();
	}

	private void initCompnet() {
		setTitleContent(R.drawable.back, 0, R.string.user_protocol);
		mLeftBtn.setOnClickListener(this);
		mAgreenBtn = (Button) this.findViewById(R.id.agree);
		mAgreenBtn.setOnClickListener(this);
		mProtocolText = (TextView) this.findViewById(R.id.protocol_text);
		mWebView = (WebView) this.findViewById(R.id.webview);
		// Bundled pages are decoded as GBK unless they declare another encoding.
		mWebView.getSettings().setDefaultTextEncodingName("GBK");
		mIsArgeeCheckBox = (CheckBox) this.findViewById(R.id.isagree);
		mIsArgeeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only this listener changes mIsAgree; the agree button reads it when tapped.
				mIsAgree = isChecked;

			}});
		if (mIsHideAgreeBtn) {
			mAgreenBtn.setVisibility(View.GONE);
			mIsArgeeCheckBox.setVisibility(View.GONE);
			mProtocolText.setVisibility(View.GONE);
			mWebView.loadUrl("file:///android_asset/about_content.htm");
		} else {
			mWebView.loadUrl("file:///android_asset/user_protocol.htm");
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		case R.id.agree:
			// When false, the screen stays open and only a toast is shown.
			if(mIsAgree){
				Intent intent = new Intent();
				intent.setClass(mContext, NewUserActivity.class);
				startActivity(intent);
				finish();
			}else{
				Toast.makeText(mContext, "你未选择用户协议!", Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

}
