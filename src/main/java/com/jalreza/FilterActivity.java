/*
 * Edits a people filter and hands it back to the screen that opened it. onCreate reads up to eight
 * string extras into the mInput* fields. initCompent then binds the views, and setText copies the
 * non-empty values into them. The confirm button pulls the boxes back into the fields with getText
 * and returns them through checkText. The back button just closes, and each clear button empties
 * one range pair. Range values stay text the whole way, with no numeric check.
 */
package com.jalreza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * 设置过滤
 * 
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener{
	private EditText mStartAgeEdit;
	private EditText mEndAgeEdit;//过滤的年龄 	
	private EditText mStartHeighEdit;
	private EditText mEndHeightEdit;//过滤的身高 	
	private EditText mStartWeightEdit;	
	private EditText mEndWeightEdit;//过滤的体重 	
	private EditText mHobbyEdit;//过滤的爱好 	
	private Button mAgeClearBtn; 
	private Button mHeightClearBtn; 
	private Button mWeightClearBtn; 
	private RadioGroup mSexGroup; 
	
	/**
	 * These hold the filter as text. They start from the incoming extras, and getText later
	 * overwrites all of them except mInputGayType with the current box contents.
	 */
	private String mInputGayType;
	private String mInputHobby;
	private String mInputStartAge;
	private String mInputEndAge;
	private String mInputStartHeight;
	private String mInputEndHegith;
	private String mInputStartWeight;
	private String mInputEndWeith;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_people);
		mContext = this;
		mInputGayType = getIntent().getStringExtra("gaytype");
		mInputHobby = getIntent().getStringExtra("hobby");
		mInputStartAge = getIntent().getStringExtra("startAge");
		mInputEndAge = getIntent().getStringExtra("endAge");
		mInputStartHeight = getIntent().getStringExtra("startHeight");
		mInputEndHegith = getIntent().getStringExtra("endHeight");
		mInputStartWeight = getIntent().getStringExtra("startWeight");
		mInputEndWeith = getIntent().getStringExtra("endWeight");
		initCompent();
	}
	

	private void initCompent(){	
		setTitleContent(R.drawable.back, R.drawable.ok_btn, R.string.filter);		
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);		
		mAgeClearBtn = (Button)findViewById(R.id.age_clear);
		mHeightClearBtn = (Button)findViewById(R.id.height_clear);
		mWeightClearBtn = (Button)findViewById(R.id.weigth_clear);
		mAgeClearBtn.setOnClickListener(this);
		mHeightClearBtn.setOnClickListener(this);
		mWeightClearBtn.setOnClickListener(this);
		mSexGroup = (RadioGroup)findViewById(R.id.group);
		// The listener is registered before setText runs, so the check calls made there also pass
		// through it and set mInputGayType. An id outside the three cases leaves the field
		// unchanged.
		mSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.female:
						mInputGayType = "攻";
						break;
					case R.id.male:
						mInputGayType = "受";
						break;
					case R.id.no_sex:
						mInputGayType = "可攻可受";
						break;
				}
			}
		});
		mHobbyEdit= (EditText)findViewById(R.id.hobby);
		mStartAgeEdit = (EditText)findViewById(R.id.start_age);
		mEndAgeEdit = (EditText)findViewById(R.id.start_end);
		mStartHeighEdit = (EditText)findViewById(R.id.height_start);
		mEndHeightEdit = (EditText)findViewById(R.id.height_end);
		mStartWeightEdit = (EditText)findViewById(R.id.weitht_start);
		mEndWeightEdit = (EditText)findViewById(R.id.weigth_end);
		setText();
		
	}
	
	private void setText(){
		// A missing type selects no_sex, and the listener then stores the third label, so
		// checkText sends back a non-null type. A string that matches none of the three labels
		// checks no button and is kept as it came in.
		if(mInputGayType == null){
			mSexGroup.check(R.id.no_sex);
		}else if(mInputGayType.equals("攻")){
			
			mSexGroup.check(R.id.female);
		} else if(mInputGayType.equals("受")){
			mSexGroup.check(R.id.male);
		} else if(mInputGayType.equals("可攻可受")){
			mSexGroup.check(R.id.no_sex);
		}
		
		
		// A null or empty extra leaves the box with whatever the layout gives it.
		if(mInputHobby!= null && !mInputHobby.equals("")){
			mHobbyEdit.setText(mInputHobby);
		}
		
		if(mInputStartAge != null && !mInputStartAge.equals("")){
			mStartAgeEdit.setText(mInputStartAge);
		}
		
		if(mInputEndAge != null && !mInputEndAge.equals("")){
			mEndAgeEdit.setText(mInputEndAge);
		}
		
		if(mInputStartHeight != null && !mInputStartHeight.equals("")){
			mStartHeighEdit.setText(mInputStartHeight);
		}
		
		if(mInputEndHegith != null && !mInputEndHegith.equals("")){
			mEndHeightEdit.setText(mInputEndHegith);
		}
		
		if(mInputStartWeight != null && !mInputStartWeight.equals("")){
			mStartWeightEdit.setText(mInputStartWeight);
		}
		
		if(mInputEndWeith != null && !mInputEndWeith.equals("")){
			mEndWeightEdit.setText(mInputEndWeith);
		}
	}

	private void getText(){

		// Every box is read, even when only one pair is needed, so a clear button also refreshes
		// the other fields.
		mInputHobby = mHobbyEdit.getText().toString();
		mInputStartAge = mStartAgeEdit.getText().toString();
		mInputEndAge = mEndAgeEdit.getText().toString();
		mInputStartHeight = mStartHeighEdit.getText().toString();
		mInputEndHegith = mEndHeightEdit.getText().toString();
		mInputStartWeight = mStartWeightEdit.getText().toString();
		mInputEndWeith = mEndWeightEdit.getText().toString();		
	}
	
	private void checkText(){
		getText();
		//把非空的条件传回调用方
		Intent intent = new Intent();
		// The type is put without a check. The text values are put only when non-empty, so an
		// emptied box reaches the caller as a missing key rather than an empty string.
		intent.putExtra("gaytype",mInputGayType );
		if(mInputHobby!= null && !mInputHobby.equals("")){
			intent.putExtra("hobby", mInputHobby);
		}
		
		if(mInputStartAge != null && !mInputStartAge.equals("")){
			intent.putExtra("startAge", mInputStartAge);
		}
		
		if(mInputEndAge != null && !mInputEndAge.equals("")){
			intent.putExtra("endAge", mInputEndAge);
		}
		
		if(mInputStartHeight != null && !mInputStartHeight.equals("")){
			intent.putExtra("startHeight", mInputStartHeight);
		}
		
		if(mInputEndHegith != null && !mInputEndHegith.equals("")){
			intent.putExtra("endHeight", mInputEndHegith);
		}
		
		if(mInputStartWeight != null && !mInputStartWeight.equals("")){
			intent.putExtra("startWeight", mInputStartWeight);
		}
		
		if(mInputEndWeith != null && !mInputEndWeith.equals("")){
			intent.putExtra("endWeight", mInputEndWeith);
		}
		// Result code 2 carries the filled intent to the caller's onActivityResult once finish
		// runs.
		setResult(2,intent);
		finish();
	
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_btn:
				// Closes without setResult, so no filter data is returned on this path.
				finish();
				break;
			case R.id.right_btn:
				checkText();
				break;
		case R.id.age_clear: //年龄清空
			// getText refreshes the fields first so the emptiness tests see what is on screen now,
			// and only boxes holding text are blanked. The fields keep the old values until the
			// next getText, which checkText calls before returning.
			getText();
			if(mInputStartAge != null && !mInputStartAge.equals("")){
				mStartAgeEdit.setText("");
			}
			if(mInputEndAge != null && !mInputEndAge.equals("")){
				mEndAgeEdit.setText("");
			}
			break;
			case R.id.height_clear: //身高清空
				getText();
				if(mInputStartHeight != null && !mInputStartHeight.equals("")){
					mStartHeighEdit.setText("");
				}
				if(mInputEndHegith != null && !mInputEndHegith.equals("")){
					mEndHeightEdit.setText("");
				}
				break;
			case R.id.weigth_clear: //体重清空
				getText();
				if(mInputStartWeight != null && !mInputStartWeight.equals("")){
					mStartWeightEdit.setText("");
				}
				if(mInputEndWeith != null && !mInputEndWeith.equals("")){
					mEndWeightEdit.setText("");
				}
				break;
		}
	}
}
