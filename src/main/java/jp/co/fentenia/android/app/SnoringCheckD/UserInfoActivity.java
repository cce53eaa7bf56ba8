/*
 * Shows an Android screen where the user enters a profile: gender, birth date, height, weight,
 * target sleep time and a storage term counted in days. It shows a BMI computed from height and
 * weight. onCreate binds the views and reads the saved values from SharedPreferences;
 * reloadUserInfo then fills the screen only if a profile was saved before. The picker dialogs
 * write into the birth and sleep fields, and registUserInfo later saves those fields rather than
 * the displayed text. Saving runs checkInput before registUserInfo, and confirming the success
 * dialog finishes the screen with RESULT_OK. As a WebRequestTask.LoginListener, a successful
 * request opens DocomoIFActivity with the response body and finishes this screen.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DecimalFormat;

import jp.co.fentenia.android.app.SnoringCheckD.task.WebRequestTask;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;
import jp.co.fentenia.android.avm.AvmInputException;
import jp.co.fentenia.android.view.NumberPicker;
import jp.co.fentenia.android.view.NumberPickerDialog;
import jp.co.fentenia.util.FormatNumber;

public class UserInfoActivity extends Activity implements WebRequestTask.LoginListener {

	private final int mActivityID = SC4dConstants.ACTIVITY_USERINFO;
	/**
	 * Stays -1 until the OK button of the success dialog in mPostProc sets it to RESULT_OK.
	 */
	private int mResultActivity = -1;
	private Intent mResultIntent = null;
	private CommonActivity mCommonAct;

	private ImageButton mImgBtnTop;
	private ImageButton mImgBtnHelp;
	private ImageButton mImgBtnInfo;
	private ImageButton mImgBtnUser;
	private Button mPrivacy;

    private EditText mDataStoreTerm;

    private Spinner mUserGender;
    private EditText mUserBirthDay;
    private EditText mUserHeight;
    private EditText mUserWeight;
    private TextView mUserBMI;
    private EditText mUserTarget;

    private ImageButton mButtonRegistUserDetails;

    private TextView mDummyFocus;

    //for parameters
	private SharedPreferences mSharedPref = null;
    private boolean mFlgUserpref = false;
	/**
	 * Initial value only; onCreate always overwrites it from preferences, with a default that
	 * depends on the launch mode.
	 */
	private int mStoreTerm = 7;
	/**
	 * Bounds passed to the number picker for the storage term, so the user can pick from 0 to 31
	 * days.
	 */
	private int mTermMin = 0;
	private int mTermMax = 31;
	/**
	 * The birth fields keep the month 1-based, and a year of 0 means no date has been chosen yet.
	 * After reloadUserInfo they hold -1 when nothing was saved.
	 */
	private int mBirthYear;
	private int mBirthMonth;
	private int mBirthDate;
	/**
	 * A mSlpHour of 0 counts as unset, so the time dialog opens at 8:00 and the minutes reset to
	 * 0. This also applies when the user picked a target with 0 hours.
	 */
	private int mSlpHour;
	private int mSlpMin;

	private DatePicker mDatePicker;
	private AlertDialog.Builder mBuilder;

    /**
     * Fields filled by a dialog open it on click and then move focus to the label, so the EditText
     * does not stay focused. Height and weight are typed directly, so clicks on them do nothing
     * here.
     */
    private View.OnClickListener mTextBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View sender) {
    		// Click した TextBox IDを取得
        	int boxId = sender.getId();
    		//ダミーフォーカス設定
    		switch(boxId){
				case R.id.dataStoreTerm:
					showDataStoreTermDialog();
					mDummyFocus.requestFocus();
					break;
    		    case R.id.userGender:
    		    	mDummyFocus.requestFocus();
    		    	break;
				case R.id.userBirthDay:
					showUserBirthDayInputDialog();
					mDummyFocus.requestFocus();
					break;
    		    case R.id.userHeight:
    		    	break;
    		    case R.id.userWeight:
    		    	break;
				case R.id.userTarget:
					showUserTargetSleepTimeDialog();
					mDummyFocus.requestFocus();
					break;
    			default:
    				//タグ部分クリックはフォーカス処理から外す
    				mDummyFocus.requestFocus();
		    		break;
    		}
		}
    };

    /**
     * BMI is refreshed whenever height or weight gains or loses focus, so leaving either field
     * updates the displayed value.
     */
    private View.OnFocusChangeListener mTextBoxFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
    		// Focus の loss/gain させた TextBox IDを取得
        	int boxId = v.getId();
    		switch(boxId){
    		    case R.id.userHeight:
    		    case R.id.userWeight:
    		    	//BMI UIに更新
    		    	mUserBMI.setText(calcBMI(mUserHeight.getText().toString(), mUserWeight.getText().toString()));
		    		break;
    			default:
		    		break;
    		}
		}
    };

    //button event
    /** regist each prefarences */
    private View.OnClickListener mButtonRegistUserDetailsListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		// checkInput throws before registUserInfo runs, so invalid input saves nothing. The
    		// success dialog only appears after the preferences have been committed.
    		MessageManager message = new MessageManager(UserInfoActivity.this);
    		 try {
    			 checkInput();
    			 registUserInfo();
				 //ポストプロセス用
				 AlertDialog.Builder alert = new AlertDialog.Builder(UserInfoActivity.this);
				 alert.setTitle(R.string.userinfoActivity_alert_title);
				 alert.setMessage(R.string.userinfoActivity_userset_msg);
				 alert.setPositiveButton(R.string.alert_ok_button, mPostProc);
				 alert.show();
			 }
			 catch(AvmInputException e){
				// Records the input error with its code. The call in finally then runs on both the
				// error and the success path.
				message.setMessage("入力エラー", e.getMessage(), e.getErrorNo(), MessageManager.VIEW_TEXT);
		 	 }
			 finally{
				// The following handles any abnormal runtime status.
				message.showForAbnormalStatus();
			 }
    	}
    };

    /**
     * onClickListenerSubrogationMethod
     */
    private DialogInterface.OnClickListener mPostProc = new DialogInterface.OnClickListener() {
   		@Override
   		public void onClick(DialogInterface dialog, int which) {
    		// The result carries no extras. A caller only learns that the profile was saved.
    		mResultActivity = RESULT_OK;
    		mResultIntent = new Intent();
    		UserInfoActivity.this.setResult(mResultActivity, mResultIntent);
    		UserInfoActivity.this.finish();
   		}
	};

    /**
     * onCreate
     * **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// The no-title feature must be requested before setContentView, because Android rejects
    	// window features once content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userinfo_activity);

        // Supplies the listeners shared with other screens for the privacy button and the four
        // menu buttons.
        mCommonAct = new CommonActivity(this);


        // プライバシーポリシー
		mPrivacy = (Button)findViewById(R.id.user_privacy);
		mPrivacy.setOnClickListener(mCommonAct.mButtonPrivacyListener);

        mDataStoreTerm = (EditText)findViewById(R.id.dataStoreTerm);
        mDataStoreTerm.setOnClickListener(mTextBoxClickListener);

        //set contens to userGender using string-array
        ArrayAdapter<CharSequence> adapter =
            ArrayAdapter.createFromResource(this, R.array.userinfoActivity_userGender_list, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mUserGender = (Spinner)findViewById(R.id.userGender);
        mUserGender.setAdapter(adapter);

        mUserBirthDay = (EditText)findViewById(R.id.userBirthDay);
        mUserBirthDay.setOnClickListener(mTextBoxClickListener);

        mUserHeight = (EditText)findViewById(R.id.userHeight);
        mUserHeight.setOnFocusChangeListener(mTextBoxFocusListener);
        mUserWeight = (EditText)findViewById(R.id.userWeight);
        mUserWeight.setOnFocusChangeListener(mTextBoxFocusListener);

        mUserBMI = (TextView)findViewById(R.id.userBMI);

        mUserTarget = (EditText)findViewById(R.id.userTarget);
        mUserTarget.setOnClickListener(mTextBoxClickListener);

        mButtonRegistUserDetails  = (ImageButton)findViewById(R.id.buttonRegistUserDetails);
		mButtonRegistUserDetails.setOnClickListener(mButtonRegistUserDetailsListener);

		// The gender label acts as a focus sink. Focusing it at startup keeps every EditText
		// unfocused when the screen opens.
		mDummyFocus  = (TextView)findViewById(R.id.userGenderLabel);
		mDummyFocus.requestFocus();

		mImgBtnTop = (ImageButton) findViewById(R.id.menu_top);
		mImgBtnTop.setOnClickListener(mCommonAct.mButtonMenuTopListener);

		mImgBtnHelp = (ImageButton) findViewById(R.id.menu_help);
		mImgBtnHelp.setOnClickListener(mCommonAct.mButtonMenuHelpListener);

		mImgBtnInfo = (ImageButton) findViewById(R.id.menu_info);
		mImgBtnInfo.setOnClickListener(mCommonAct.mButtonMenuInfoListener);

		mImgBtnUser = (ImageButton) findViewById(R.id.menu_user);
		mImgBtnUser.setOnClickListener(mCommonAct.mButtonMenuUserListener);

		//for parameters
        //Preferences(2)の情報読み出し
        mSharedPref = getSharedPreferences(getString(R.string.preferences_user), Context.MODE_PRIVATE);
        // Set to true only by registUserInfo, which writes every profile key in the same commit. A
        // true flag therefore means the stored values exist.
        mFlgUserpref = mSharedPref.getBoolean(getString(R.string.user_param_enabled), false);

		// Without a saved term, service launch mode starts at 7 days and any other mode at 0. When
		// a profile exists, reloadUserInfo reads the same key again.
		if(getString(R.string.launch_mode).equals(getString(R.string.launch_mode_service))){
			mStoreTerm = mSharedPref.getInt(getString(R.string.user_param_datastore_term), 7);
		}
		else{
			mStoreTerm = mSharedPref.getInt(getString(R.string.user_param_datastore_term), 0);
		}
		mDataStoreTerm.setText(mStoreTerm +"日間");

		//ユーザ設定完了状態である場合
        if(mFlgUserpref){
			//情報再読み込みと画面初期化
	        reloadUserInfo();
	    }
		//ユーザ設定未完了状態である場合
        else{
			//Window初回起動時メッセージ
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.userinfoActivity_alert_title);
			alert.setMessage(R.string.userinfoActivity_alert_msg);
			alert.setPositiveButton(R.string.alert_ok_button, null);
			alert.show();
        }
	}

	private void showUserBirthDayInputDialog(){
		// カスタムレイアウトの生成
		mBuilder = new AlertDialog.Builder(this);

        // If no date is held, the default is written into the fields before the dialog shows.
        // After Cancel the fields therefore hold 1980/1/1 while the text stays empty, and
        // checkInput still rejects the empty text.
        mDatePicker = new DatePicker(this);
        //生年月日設定がなければ1980年1月1日が入力初期値
        if(mBirthYear==0){
        	mBirthYear = 1980;
        	mBirthMonth = 1;
        	mBirthDate = 1;
        }

        //保持している日付をDatePickerの初期値としてセット
        //yearのみ4桁でそのまま、monthは1引いて、dateはそのまま
        mDatePicker.updateDate(mBirthYear, mBirthMonth-1, mBirthDate);
        mBuilder.setView(mDatePicker);
        mBuilder.setTitle("生年月日");

        mBuilder.setPositiveButton("設定",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    //月は1引いて設定され、1を足して表示
                    mBirthYear = mDatePicker.getYear();
                    // Converts back to the 1-based month used everywhere else; December comes back
                    // as 11 and is stored as 12.
                    mBirthMonth = mDatePicker.getMonth() + 1;
                    mBirthDate = mDatePicker.getDayOfMonth();
                    // Written without zero padding, for example "1980/1/1", matching the text that
                    // reloadUserInfo builds.
                    mUserBirthDay.setText(mBirthYear +"/"+ mBirthMonth +"/"+ mBirthDate);
                }
            }
        );

        mBuilder.setNegativeButton("Cancel",null);
        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
	}

	private void showUserTargetSleepTimeDialog(){
		//対象睡眠時間設定がなければ8時間0分が入力初期値
        if(mSlpHour==0){
        	mSlpHour = 8;
        	mSlpMin = 0;
        }

	    // The final argument selects 24-hour mode, so the chosen target hour ranges from 0 to 23.
	    TimePickerDialog tPickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
	            @Override
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            	mSlpHour = hourOfDay;
	            	mSlpMin = minute;
	            	mUserTarget.setText(mSlpHour+"時間"+mSlpMin+"分");
	            }
	        }, mSlpHour, mSlpMin, true);
	    tPickerDialog.show();
	}

	private void showDataStoreTermDialog(){
    	// The picker opens at the current term, limited to mTermMin through mTermMax. Only the
    	// callback changes mStoreTerm, so dismissing the dialog keeps the old value.
    	NumberPickerDialog numPickerDialog =
    		new NumberPickerDialog(
				this,
				new NumberPickerDialog.OnNumberSetListener() {
        		    @Override
        		    public void onNumberSet(NumberPicker view, int current) {
        		    	mStoreTerm = current;
        			    mDataStoreTerm.setText(Integer.toString(mStoreTerm)+"日間");
        		    }
        		},
				mStoreTerm,
				mTermMin,
				mTermMax,
				50,
				getString(R.string.userinfoActivity_dlg_storeterm_title),
				getString(R.string.userinfoActivity_dlg_storeterm_description),
				getString(R.string.userinfoActivity_dlg_storeterm_denomination)
				);
    	numPickerDialog.show();
	}


	private String calcBMI(String strHeight, String strWeight){
		String strBMI="";
		// Returns an empty string when either field is empty or not a number, so the BMI view is
		// cleared rather than showing a stale value.
		if(strHeight!=null && !strHeight.equals("") && strWeight!=null && !strWeight.equals("")){
			try{
				//身長はセンチ単位なので、100で割ってメートルに換算
				double height = Double.parseDouble(strHeight) / 100;
				double weight = Double.parseDouble(strWeight);
				double bmi = weight / (height*height);
				DecimalFormat df = new DecimalFormat();
				// With both minimum and maximum fraction digits set to 1, the result always has
				// exactly one decimal, so 22 shows as "22.0".
				df.applyPattern("0");
				df.setMaximumFractionDigits(1);
				df.setMinimumFractionDigits(1);
				strBMI = df.format(bmi);
			}
			catch(NumberFormatException e){
			}
		}
		return strBMI;
	}


	/**
	 * 入力値の未入力と数値形式をチェックする
	 */
	public void checkInput() throws AvmInputException{
		String message = null;

		// Empty fields are checked in screen order, and only the first empty one is reported.
		// Gender is a spinner and the storage term always has a value, so neither is checked.
		if(mUserBirthDay.getText().toString().equals("")){
			message = getString(R.string.userinfoActivity_msg_inputerr_detail_birthday);
		}
		else if(mUserHeight.getText().toString().equals("")){
			message = getString(R.string.userinfoActivity_msg_inputerr_detail_height);
		}
		else if(mUserWeight.getText().toString().equals("")){
			message = getString(R.string.userinfoActivity_msg_inputerr_detail_weight);
		}
		else if(mUserTarget.getText().toString().equals("")){
			message = getString(R.string.userinfoActivity_msg_inputerr_detail_target);
		}
		if(message != null){
			throw new AvmInputException(AvmInputException.ERROR_TEXTBOX_COMPULSORY_INPUT, message);
		}

		// Only height and weight are checked for numeric form. The birth date and target time come
		// from pickers, and calcBMI needs numbers.
		FormatNumber fn = new FormatNumber();
		if(!fn.IsNumeric(mUserHeight.getText().toString())){
			message = getString(R.string.userinfoActivity_msg_inputerr_format_detail_height);
		}
		else if(!fn.IsNumeric(mUserWeight.getText().toString())){
			message = getString(R.string.userinfoActivity_msg_inputerr_format_detail_weight);
		}
		if(message != null){
			// Format errors use code 1, while missing input uses the compulsory-input constant, so
			// the error number shown tells the two cases apart.
			throw new AvmInputException(1, message);
		}
	}

	/**
	 * 設定情報を保存する
	 */
	private void registUserInfo(){
		// フォーカスが入力欄に残ったままでも、保存する身長と体重からBMIを計算し直す
		mUserBMI.setText(calcBMI(mUserHeight.getText().toString(), mUserWeight.getText().toString()));
		SharedPreferences.Editor edt = mSharedPref.edit();
		edt.putBoolean(getString(R.string.user_param_enabled), true);
		edt.putInt(getString(R.string.user_param_gender), mUserGender.getSelectedItemPosition());
		edt.putInt(getString(R.string.user_param_birth_year), mBirthYear);
		edt.putInt(getString(R.string.user_param_birth_month), mBirthMonth);
		edt.putInt(getString(R.string.user_param_birth_date), mBirthDate);
		edt.putString(getString(R.string.user_param_height), mUserHeight.getText().toString());
		edt.putString(getString(R.string.user_param_weight), mUserWeight.getText().toString());
		// The BMI is stored as the formatted string, for example "22.5". reloadUserInfo does not
		// read it back and recomputes the BMI from the stored height and weight instead.
		edt.putString(getString(R.string.user_param_bmi), mUserBMI.getText().toString());
		edt.putInt(getString(R.string.user_param_expected_hour), mSlpHour);
		edt.putInt(getString(R.string.user_param_expected_min), mSlpMin);
		edt.putInt(getString(R.string.user_param_datastore_term), mStoreTerm);
		// commit writes synchronously, so the success dialog that follows only appears after the
		// data has been written.
		edt.commit();
	}

	/**
	 * 設定情報を再読み込みして画面再構築
	 */
	private void reloadUserInfo(){
        // The default of 7 only applies if the key is missing, which cannot happen once
        // registUserInfo has set the enabled flag.
        mStoreTerm = mSharedPref.getInt(getString(R.string.user_param_datastore_term), 7);
		mDataStoreTerm.setText(mStoreTerm +"日間");

		// The stored value is the spinner position, so it only maps back to the same gender while
		// the order of the array resource stays the same.
		mUserGender.setSelection(mSharedPref.getInt(getString(R.string.user_param_gender), 0));

		// A missing key yields -1, and any -1 among the three parts leaves the birthday text
		// empty.
		mBirthYear = mSharedPref.getInt(getString(R.string.user_param_birth_year), -1);
		mBirthMonth = mSharedPref.getInt(getString(R.string.user_param_birth_month), -1);
		mBirthDate = mSharedPref.getInt(getString(R.string.user_param_birth_date), -1);
		String birth = "";
		if(mBirthYear != -1 && mBirthMonth != -1 && mBirthDate != -1){
			birth = mBirthYear+"/"+mBirthMonth+"/"+mBirthDate;
		}
        mUserBirthDay.setText(birth);

        mUserHeight.setText(mSharedPref.getString(getString(R.string.user_param_height), ""));
        mUserWeight.setText(mSharedPref.getString(getString(R.string.user_param_weight), ""));

        mUserBMI.setText(calcBMI(mUserHeight.getText().toString(), mUserWeight.getText().toString()));

        // Same -1 handling as the birth date; the text is built as hours "時間" and minutes "分",
        // matching onTimeSet.
        mSlpHour = mSharedPref.getInt(getString(R.string.user_param_expected_hour), -1);
        mSlpMin = mSharedPref.getInt(getString(R.string.user_param_expected_min), -1);
		String expectedTime = "";
        if(mSlpHour != -1 && mSlpMin != -1){
        	expectedTime = mSlpHour+"時間"+mSlpMin+"分";
        }
        mUserTarget.setText(expectedTime);
    }

	    /**
     * onStart
     */
    @Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * onRestart
	 */
	@Override
	public void onRestart() {
		super.onRestart();
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * onStop
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
	}

	@Override
	public void requestSuccess(String body) {
		//Intent指定
		Intent intDocomoIF = new Intent(this, DocomoIFActivity.class);
		intDocomoIF.putExtra(this.getString(R.string.extra_showhtml), body);
		startActivityForResult(intDocomoIF, SC4dConstants.ACTIVITY_DOCOMO_IF);
		this.finish();
	}

	@Override
	public void requestError() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the DocomoIF screen are handled. An invalid-user result closes this
		// screen, and every other code is ignored.
		switch (requestCode) {
		// Check the Activity Id was called...
		case SC4dConstants.ACTIVITY_DOCOMO_IF:
			if(resultCode == SC4dConstants.ACTIVITY_RESULT_INVALID_USER){
				this.finish();
			}
			break;
		default:break;
		}
	}

}
