/*
 * Lets the user edit one RecVoiceInfo record: its sleep start and wake-up times, three four-level
 * ratings (tired, exercise, alcohol) and a memo. The record comes in through the launching intent,
 * and activityInit fills every view from it. The two time fields open 24-hour pickers that write
 * into the hour/minute fields, and each rating group swaps ON/OFF image pairs to mark one level.
 * The Done button validates the times with SC4dManager, writes the row through SqliteSASVoice, and
 * returns the changed record as RESULT_OK. The class also implements WebRequestTask.LoginListener;
 * a login success opens DocomoIFActivity, and an invalid-user result from it triggers the top menu
 * button.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.app.SnoringCheckD.task.WebRequestTask;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dManager;

/**
 * Every view reference is filled in activityInit, so nothing here may touch a view before onCreate
 * has run.
 */
public class RecEditActivity extends Activity implements WebRequestTask.LoginListener{
	/**
	 * Request code passed to startActivityForResult in requestSuccess and matched again in
	 * onActivityResult; the two must stay equal.
	 */
	private static final int RES_ACTIVITY_MAIN = 10;
	
	/**
	 * Supplies the shared rating-button helpers and the footer menu listeners; it is built in
	 * onCreate before activityInit uses it.
	 */
	private CommonActivity mCommonAct;
	
	private EditText mEditSleep = null;
	private EditText mEditWakeup = null;
	/**
	 * Each rating level has two stacked buttons, an OFF image and an ON image. The selected level
	 * shows its ON button and hides its OFF one.
	 */
	private ImageButton mIBtnTired_Zero_OFF = null;
	private ImageButton mIBtnTired_Zero_ON = null;
	private ImageButton mIBtnTired_Low_OFF = null;
	private ImageButton mIBtnTired_Low_ON = null;
	private ImageButton mIBtnTired_Mid_OFF = null;
	private ImageButton mIBtnTired_Mid_ON = null;
	private ImageButton mIBtnTired_High_OFF = null;
	private ImageButton mIBtnTired_High_ON = null;
	private ImageButton mIBtnExercise_Zero_OFF = null;
	private ImageButton mIBtnExercise_Zero_ON = null;
	private ImageButton mIBtnExercise_Low_OFF = null;
	private ImageButton mIBtnExercise_Low_ON = null;
	private ImageButton mIBtnExercise_Mid_OFF = null;
	private ImageButton mIBtnExercise_Mid_ON = null;
	private ImageButton mIBtnExercise_High_OFF = null;
	private ImageButton mIBtnExercise_High_ON = null;
	private ImageButton mIBtnAlcohol_Zero_OFF = null;
	private ImageButton mIBtnAlcohol_Zero_ON = null;
	private ImageButton mIBtnAlcohol_Low_OFF = null;
	private ImageButton mIBtnAlcohol_Low_ON = null;
	private ImageButton mIBtnAlcohol_Mid_OFF = null;
	private ImageButton mIBtnAlcohol_Mid_ON = null;
	private ImageButton mIBtnAlcohol_High_OFF = null;
	private ImageButton mIBtnAlcohol_High_ON = null;
	private EditText mEditMemo = null;
	private ImageButton mIBtnFinish = null;
	
	private RecVoiceInfo mVoiceInfo = null;

	/**
	 * Non-editable view that takes focus away from the text boxes on start and after a time picker
	 * opens, so those boxes do not hold focus.
	 */
	private TextView mDummyFocus = null;
	
	private ImageButton mImgBtnTop = null;
	private ImageButton mImgBtnHelp = null;
	private ImageButton mImgBtnInfo = null;
	private ImageButton mImgBtnUser = null;
	
	/**
	 * Times being edited. activityInit fills them from the record, the pickers overwrite them, and
	 * the Done listener reads them instead of parsing the EditText text. -1 means unset.
	 */
	private int mSleepHour = -1;
	private int mSleepMin = -1;
	private int mWakeupHour = -1;
	private int mWakeupMin = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Must run before setContentView, because the platform rejects window features requested
	    // after content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.edit_activity);
	    
	    // Pans the window instead of resizing the layout when the soft keyboard opens, e.g. while
	    // typing in the memo box.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    
	    Intent intent = getIntent();
	    // Precondition: the caller must put a RecVoiceInfo under this key. If it is absent,
	    // mVoiceInfo is null and activityInit throws at the first getter.
	    mVoiceInfo = (RecVoiceInfo)intent.getSerializableExtra(getString(R.string.extra_voiceinfo));
	    // Created before activityInit, which calls its button helpers and reads its menu
	    // listeners.
	    mCommonAct = new CommonActivity(this);
	    
	    activityInit();
	}
	
	//Activity初期化
	private void activityInit(){
		//睡眠開始時刻設定
		mEditSleep = (EditText)findViewById(R.id.edit_value_sleep);
		// Expects the form "H:M". For example, "23:05" splits into ["23","05"], giving hour 23 and
		// minute 5, shown as "23時5分" because the minute is not zero-padded. A string without a
		// colon throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException.
		String[] sphhmm = mVoiceInfo.getSleepStartHHMM().split(":");
		mSleepHour = Integer.parseInt(sphhmm[0]);
		mSleepMin = Integer.parseInt(sphhmm[1]);
		mEditSleep.setText(mSleepHour + "時" + mSleepMin + "分");
		mEditSleep.setOnClickListener(mTextBoxClickListener);
		
		//睡眠終了時刻設定
		mEditWakeup = (EditText)findViewById(R.id.edit_value_wakeup);
		String[] wuhhmm = mVoiceInfo.getSleepEndHHMM().split(":");
		mWakeupHour = Integer.parseInt(wuhhmm[0]);
		mWakeupMin = Integer.parseInt(wuhhmm[1]);
		mEditWakeup.setText(mWakeupHour + "時" + mWakeupMin + "分");
		mEditWakeup.setOnClickListener(mTextBoxClickListener);

		//眠気設定
		mIBtnTired_Zero_OFF = (ImageButton)findViewById(R.id.edit_tired_zero_off);
		mIBtnTired_Low_OFF = (ImageButton)findViewById(R.id.edit_tired_low_off);
		mIBtnTired_Mid_OFF = (ImageButton)findViewById(R.id.edit_tired_mid_off);
		mIBtnTired_High_OFF = (ImageButton)findViewById(R.id.edit_tired_high_off);
		mIBtnTired_Zero_ON = (ImageButton)findViewById(R.id.edit_tired_zero_on);
		mIBtnTired_Low_ON = (ImageButton)findViewById(R.id.edit_tired_low_on);
		mIBtnTired_Mid_ON = (ImageButton)findViewById(R.id.edit_tired_mid_on);
		mIBtnTired_High_ON = (ImageButton)findViewById(R.id.edit_tired_high_on);

		// The group first goes through conditionButtonInit. visibleSavedCondition then uses the
		// stored tired value to show the matching ON button. The same two-step setup repeats for
		// exercise and alcohol.
		mCommonAct.conditionButtonInit(mIBtnTired_Zero_OFF, mIBtnTired_Low_OFF,
				mIBtnTired_Mid_OFF, mIBtnTired_High_OFF, mIBtnTired_Zero_ON,
				mIBtnTired_Low_ON, mIBtnTired_Mid_ON, mIBtnTired_High_ON);
		mCommonAct.visibleSavedCondition(mVoiceInfo.getTired(),
				mIBtnTired_Zero_OFF, mIBtnTired_Low_OFF, mIBtnTired_Mid_OFF,
				mIBtnTired_High_OFF, mIBtnTired_Zero_ON, mIBtnTired_Low_ON,
				mIBtnTired_Mid_ON, mIBtnTired_High_ON);
		
		// All eight buttons share one listener, which tells them apart by view id, so tapping the
		// ON or the OFF image of a level selects that level.
		mIBtnTired_High_OFF.setOnClickListener(mSetConditionListener);
		mIBtnTired_High_ON.setOnClickListener(mSetConditionListener);
		mIBtnTired_Mid_OFF.setOnClickListener(mSetConditionListener);
		mIBtnTired_Mid_ON.setOnClickListener(mSetConditionListener);
		mIBtnTired_Low_OFF.setOnClickListener(mSetConditionListener);
		mIBtnTired_Low_ON.setOnClickListener(mSetConditionListener);
		mIBtnTired_Zero_OFF.setOnClickListener(mSetConditionListener);
		mIBtnTired_Zero_ON.setOnClickListener(mSetConditionListener);

		//運動設定
		mIBtnExercise_Zero_OFF = (ImageButton)findViewById(R.id.edit_exercise_zero_off);
		mIBtnExercise_Low_OFF = (ImageButton)findViewById(R.id.edit_exercise_low_off);
		mIBtnExercise_Mid_OFF = (ImageButton)findViewById(R.id.edit_exercise_mid_off);
		mIBtnExercise_High_OFF = (ImageButton)findViewById(R.id.edit_exercise_high_off);
		mIBtnExercise_Zero_ON = (ImageButton)findViewById(R.id.edit_exercise_zero_on);
		mIBtnExercise_Low_ON = (ImageButton)findViewById(R.id.edit_exercise_low_on);
		mIBtnExercise_Mid_ON = (ImageButton)findViewById(R.id.edit_exercise_mid_on);
		mIBtnExercise_High_ON = (ImageButton)findViewById(R.id.edit_exercise_high_on);
		
		mCommonAct.conditionButtonInit(mIBtnExercise_Zero_OFF, mIBtnExercise_Low_OFF,
				mIBtnExercise_Mid_OFF, mIBtnExercise_High_OFF, mIBtnExercise_Zero_ON,
				mIBtnExercise_Low_ON, mIBtnExercise_Mid_ON, mIBtnExercise_High_ON);
		mCommonAct.visibleSavedCondition(mVoiceInfo.getExercise(),
				mIBtnExercise_Zero_OFF, mIBtnExercise_Low_OFF, mIBtnExercise_Mid_OFF,
				mIBtnExercise_High_OFF, mIBtnExercise_Zero_ON, mIBtnExercise_Low_ON,
				mIBtnExercise_Mid_ON, mIBtnExercise_High_ON);
		
		mIBtnExercise_High_OFF.setOnClickListener(mSetConditionListener);
		mIBtnExercise_High_ON.setOnClickListener(mSetConditionListener);
		mIBtnExercise_Mid_OFF.setOnClickListener(mSetConditionListener);
		mIBtnExercise_Mid_ON.setOnClickListener(mSetConditionListener);
		mIBtnExercise_Low_OFF.setOnClickListener(mSetConditionListener);
		mIBtnExercise_Low_ON.setOnClickListener(mSetConditionListener);
		mIBtnExercise_Zero_OFF.setOnClickListener(mSetConditionListener);
		mIBtnExercise_Zero_ON.setOnClickListener(mSetConditionListener);

		//飲酒設定
		mIBtnAlcohol_Zero_OFF = (ImageButton)findViewById(R.id.edit_alcohol_zero_off);
		mIBtnAlcohol_Low_OFF = (ImageButton)findViewById(R.id.edit_alcohol_low_off);
		mIBtnAlcohol_Mid_OFF = (ImageButton)findViewById(R.id.edit_alcohol_mid_off);
		mIBtnAlcohol_High_OFF = (ImageButton)findViewById(R.id.edit_alcohol_high_off);
		mIBtnAlcohol_Zero_ON = (ImageButton)findViewById(R.id.edit_alcohol_zero_on);
		mIBtnAlcohol_Low_ON = (ImageButton)findViewById(R.id.edit_alcohol_low_on);
		mIBtnAlcohol_Mid_ON = (ImageButton)findViewById(R.id.edit_alcohol_mid_on);
		mIBtnAlcohol_High_ON = (ImageButton)findViewById(R.id.edit_alcohol_high_on);
		
		mCommonAct.conditionButtonInit(mIBtnAlcohol_Zero_OFF, mIBtnAlcohol_Low_OFF,
				mIBtnAlcohol_Mid_OFF, mIBtnAlcohol_High_OFF, mIBtnAlcohol_Zero_ON,
				mIBtnAlcohol_Low_ON, mIBtnAlcohol_Mid_ON, mIBtnAlcohol_High_ON);
		mCommonAct.visibleSavedCondition(mVoiceInfo.getAlcohol(),
				mIBtnAlcohol_Zero_OFF, mIBtnAlcohol_Low_OFF, mIBtnAlcohol_Mid_OFF,
				mIBtnAlcohol_High_OFF, mIBtnAlcohol_Zero_ON, mIBtnAlcohol_Low_ON,
				mIBtnAlcohol_Mid_ON, mIBtnAlcohol_High_ON);
		
		mIBtnAlcohol_High_OFF.setOnClickListener(mSetConditionListener);
		mIBtnAlcohol_High_ON.setOnClickListener(mSetConditionListener);
		mIBtnAlcohol_Mid_OFF.setOnClickListener(mSetConditionListener);
		mIBtnAlcohol_Mid_ON.setOnClickListener(mSetConditionListener);
		mIBtnAlcohol_Low_OFF.setOnClickListener(mSetConditionListener);
		mIBtnAlcohol_Low_ON.setOnClickListener(mSetConditionListener);
		mIBtnAlcohol_Zero_OFF.setOnClickListener(mSetConditionListener);
		mIBtnAlcohol_Zero_ON.setOnClickListener(mSetConditionListener);

		//メモ設定
		mEditMemo = (EditText)findViewById(R.id.edit_value_memo);
		mEditMemo.setText(mVoiceInfo.getMemo());
		mEditMemo.setOnClickListener(mTextBoxClickListener);

		//完了ボタン設定
		mIBtnFinish = (ImageButton)findViewById(R.id.edit_finish);
		mIBtnFinish.setOnClickListener(mBtnEditListener);

		//フォーカス設定
		mDummyFocus = (TextView) findViewById(R.id.edit_sleep);
		// Moves initial focus off the time and memo boxes so none of them starts focused.
		mDummyFocus.requestFocus();
		
		//フッターメニュー設定
		mImgBtnTop = (ImageButton) findViewById(R.id.menu_top);
		// The footer buttons reuse listeners owned by mCommonAct. onActivityResult relies on the
		// top button's listener through performClick.
		mImgBtnTop.setOnClickListener(mCommonAct.mButtonMenuTopListener);
		mImgBtnHelp = (ImageButton) findViewById(R.id.menu_help);
		mImgBtnHelp.setOnClickListener(mCommonAct.mButtonMenuHelpListener);
		mImgBtnInfo = (ImageButton) findViewById(R.id.menu_info);
		mImgBtnInfo.setOnClickListener(mCommonAct.mButtonMenuInfoListener);
		mImgBtnUser = (ImageButton) findViewById(R.id.menu_user);
		mImgBtnUser.setOnClickListener(mCommonAct.mButtonMenuUserListener);
	}//end activityInit()
	
	//各テキストボックスのリスナ
	private View.OnClickListener mTextBoxClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View sender) {
			switch(sender.getId()){
			case R.id.edit_value_sleep:
				// Focus moves to the dummy view right after the picker is shown, so the sleep box
				// does not stay focused while the dialog is up.
				showEditSleepDialog();
				mDummyFocus.requestFocus();
				break;
				
			case R.id.edit_value_wakeup:
				showEditWakeupDialog();
				mDummyFocus.requestFocus();
				break;
				
			// The memo box keeps its focus so the user can type into it normally.
			case R.id.edit_value_memo:
				break;
				
			default:
				mDummyFocus.requestFocus();
				break;
			}//end switch
		}
	};
	
	//各条件ボタンのリスナ
	private View.OnClickListener mSetConditionListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			int btnId = v.getId();
			
			switch(btnId){
			case R.id.edit_tired_zero_off:
			case R.id.edit_tired_zero_on:
				mCommonAct.conditionButtonInit(mIBtnTired_Zero_OFF, mIBtnTired_Low_OFF,
						mIBtnTired_Mid_OFF, mIBtnTired_High_OFF, mIBtnTired_Zero_ON,
						mIBtnTired_Low_ON, mIBtnTired_Mid_ON, mIBtnTired_High_ON);
				mIBtnTired_Zero_OFF.setVisibility(View.GONE);
				mIBtnTired_Zero_ON.setVisibility(View.VISIBLE);
				break;
				
			case R.id.edit_tired_low_off:
			case R.id.edit_tired_low_on:
				mCommonAct.conditionButtonInit(mIBtnTired_Zero_OFF, mIBtnTired_Low_OFF,
						mIBtnTired_Mid_OFF, mIBtnTired_High_OFF, mIBtnTired_Zero_ON,
						mIBtnTired_Low_ON, mIBtnTired_Mid_ON, mIBtnTired_High_ON);
				mIBtnTired_Low_OFF.setVisibility(View.GONE);
				mIBtnTired_Low_ON.setVisibility(View.VISIBLE);
				break;

			case R.id.edit_tired_mid_off:
			case R.id.edit_tired_mid_on:
				mCommonAct.conditionButtonInit(mIBtnTired_Zero_OFF, mIBtnTired_Low_OFF,
						mIBtnTired_Mid_OFF, mIBtnTired_High_OFF, mIBtnTired_Zero_ON,
						mIBtnTired_Low_ON, mIBtnTired_Mid_ON, mIBtnTired_High_ON);
				mIBtnTired_Mid_OFF.setVisibility(View.GONE);
				mIBtnTired_Mid_ON.setVisibility(View.VISIBLE);
				break;

			case R.id.edit_tired_high_off:
			case R.id.edit_tired_high_on:
				mCommonAct.conditionButtonInit(mIBtnTired_Zero_OFF, mIBtnTired_Low_OFF,
						mIBtnTired_Mid_OFF, mIBtnTired_High_OFF, mIBtnTired_Zero_ON,
						mIBtnTired_Low_ON, mIBtnTired_Mid_ON, mIBtnTired_High_ON);
				mIBtnTired_High_OFF.setVisibility(View.GONE);
				mIBtnTired_High_ON.setVisibility(View.VISIBLE);
				break;
				
			case R.id.edit_exercise_zero_off:
			case R.id.edit_exercise_zero_on:
				mCommonAct.conditionButtonInit(mIBtnExercise_Zero_OFF, mIBtnExercise_Low_OFF,
						mIBtnExercise_Mid_OFF, mIBtnExercise_High_OFF, mIBtnExercise_Zero_ON,
						mIBtnExercise_Low_ON, mIBtnExercise_Mid_ON, mIBtnExercise_High_ON);
				mIBtnExercise_Zero_OFF.setVisibility(View.GONE);
				mIBtnExercise_Zero_ON.setVisibility(View.VISIBLE);
				break;

			case R.id.edit_exercise_low_off:
			case R.id.edit_exercise_low_on:
				mCommonAct.conditionButtonInit(mIBtnExercise_Zero_OFF, mIBtnExercise_Low_OFF,
						mIBtnExercise_Mid_OFF, mIBtnExercise_High_OFF, mIBtnExercise_Zero_ON,
						mIBtnExercise_Low_ON, mIBtnExercise_Mid_ON, mIBtnExercise_High_ON);
				mIBtnExercise_Low_OFF.setVisibility(View.GONE);
				mIBtnExercise_Low_ON.setVisibility(View.VISIBLE);
				break;

			case R.id.edit_exercise_mid_off:
			case R.id.edit_exercise_mid_on:
				mCommonAct.conditionButtonInit(mIBtnExercise_Zero_OFF, mIBtnExercise_Low_OFF,
						mIBtnExercise_Mid_OFF, mIBtnExercise_High_OFF, mIBtnExercise_Zero_ON,
						mIBtnExercise_Low_ON, mIBtnExercise_Mid_ON, mIBtnExercise_High_ON);
				mIBtnExercise_Mid_OFF.setVisibility(View.GONE);
				mIBtnExercise_Mid_ON.setVisibility(View.VISIBLE);
				break;
				
			case R.id.edit_exercise_high_off:
			case R.id.edit_exercise_high_on:
				mCommonAct.conditionButtonInit(mIBtnExercise_Zero_OFF, mIBtnExercise_Low_OFF,
						mIBtnExercise_Mid_OFF, mIBtnExercise_High_OFF, mIBtnExercise_Zero_ON,
						mIBtnExercise_Low_ON, mIBtnExercise_Mid_ON, mIBtnExercise_High_ON);
				mIBtnExercise_High_OFF.setVisibility(View.GONE);
				mIBtnExercise_High_ON.setVisibility(View.VISIBLE);
				break;
				
			case R.id.edit_alcohol_zero_off:
			case R.id.edit_alcohol_zero_on:
				mCommonAct.conditionButtonInit(mIBtnAlcohol_Zero_OFF, mIBtnAlcohol_Low_OFF,
						mIBtnAlcohol_Mid_OFF, mIBtnAlcohol_High_OFF, mIBtnAlcohol_Zero_ON,
						mIBtnAlcohol_Low_ON, mIBtnAlcohol_Mid_ON, mIBtnAlcohol_High_ON);
				mIBtnAlcohol_Zero_OFF.setVisibility(View.GONE);
				mIBtnAlcohol_Zero_ON.setVisibility(View.VISIBLE);
				break;
				
			case R.id.edit_alcohol_low_off:
			case R.id.edit_alcohol_low_on:
				mCommonAct.conditionButtonInit(mIBtnAlcohol_Zero_OFF, mIBtnAlcohol_Low_OFF,
						mIBtnAlcohol_Mid_OFF, mIBtnAlcohol_High_OFF, mIBtnAlcohol_Zero_ON,
						mIBtnAlcohol_Low_ON, mIBtnAlcohol_Mid_ON, mIBtnAlcohol_High_ON);
				mIBtnAlcohol_Low_OFF.setVisibility(View.GONE);
				mIBtnAlcohol_Low_ON.setVisibility(View.VISIBLE);
				break;
				
			case R.id.edit_alcohol_mid_off:
			case R.id.edit_alcohol_mid_on:
				mCommonAct.conditionButtonInit(mIBtnAlcohol_Zero_OFF, mIBtnAlcohol_Low_OFF,
						mIBtnAlcohol_Mid_OFF, mIBtnAlcohol_High_OFF, mIBtnAlcohol_Zero_ON,
						mIBtnAlcohol_Low_ON, mIBtnAlcohol_Mid_ON, mIBtnAlcohol_High_ON);
				mIBtnAlcohol_Mid_OFF.setVisibility(View.GONE);
				mIBtnAlcohol_Mid_ON.setVisibility(View.VISIBLE);
				break;

			case R.id.edit_alcohol_high_off:
			case R.id.edit_alcohol_high_on:
				mCommonAct.conditionButtonInit(mIBtnAlcohol_Zero_OFF, mIBtnAlcohol_Low_OFF,
						mIBtnAlcohol_Mid_OFF, mIBtnAlcohol_High_OFF, mIBtnAlcohol_Zero_ON,
						mIBtnAlcohol_Low_ON, mIBtnAlcohol_Mid_ON, mIBtnAlcohol_High_ON);
				mIBtnAlcohol_High_OFF.setVisibility(View.GONE);
				mIBtnAlcohol_High_ON.setVisibility(View.VISIBLE);
				break;

			// Ids not listed here are ignored and change nothing.
			default:
				break;
			}
		}};
	
	//睡眠開始時刻選択ダイアログ
	private void showEditSleepDialog(){
		// If the hour is unset (-1), the picker starts at 8:00, and those values are stored before
		// the user picks anything.
		if(mSleepHour == -1){
			mSleepHour = 8;
			mSleepMin = 0;
		}
		TimePickerDialog timePickerDialog = new TimePickerDialog(
				this,
				new TimePickerDialog.OnTimeSetListener(){
					public void onTimeSet(TimePicker view, int hourOfDay, int minute){
						mSleepHour = hourOfDay;
						mSleepMin = minute;
						mEditSleep.setText(mSleepHour + "時" + mSleepMin + "分");
					}
				},
				mSleepHour,
				mSleepMin,
				true
				);
		timePickerDialog.show();
	}//end showEditSleepDialog()
	
	//睡眠終了時刻選択ダイアログ
	private void showEditWakeupDialog(){
		if(mWakeupHour == -1){
			mWakeupHour = 8;
			mWakeupMin = 0;
		}
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(
				this,
				new TimePickerDialog.OnTimeSetListener(){
					public void onTimeSet(TimePicker view, int hourOfDay, int minute){
						mWakeupHour = hourOfDay;
						mWakeupMin = minute;
						mEditWakeup.setText(mWakeupHour + "時" + mWakeupMin + "分");
					}
				},
				mWakeupHour,
				mWakeupMin,
				true
				);
		timePickerDialog.show();		
	}
	
	//「完了」ボタンのリスナ
	private View.OnClickListener mBtnEditListener = new View.OnClickListener() {
		
		// Builds the new start and end instants from the stored ones. Each keeps its original
		// date, second and millisecond, and only the hour and minute are replaced. For example, a
		// stored start of 23:10:30 edited to 22:45 becomes 22:45:30 on the same day. A changed
		// time never moves to another day, so checkTimeRelation judges the pair with their
		// original dates.
		@Override
		public void onClick(View sender) {
			//変更した値のセット
			Calendar sleepCal = Calendar.getInstance();
			sleepCal.setTimeInMillis(mVoiceInfo.getSleepStart());
			sleepCal.set(Calendar.HOUR_OF_DAY, mSleepHour);
			sleepCal.set(Calendar.MINUTE, mSleepMin);
			Calendar wakeupCal = Calendar.getInstance();
			wakeupCal.setTimeInMillis(mVoiceInfo.getSleepEnd());
			wakeupCal.set(Calendar.HOUR_OF_DAY, mWakeupHour);
			wakeupCal.set(Calendar.MINUTE, mWakeupMin);
			
			//時間関係がおかしい場合
			if(!SC4dManager.checkTimeRelation(sleepCal.getTimeInMillis()
					, wakeupCal.getTimeInMillis())){

				SC4dManager.showErrorDialog(
						RecEditActivity.this
						, getString(R.string.error_timerelation_sleep));

			}else{
				// mVoiceInfo itself is changed here, before the database write, and the same
				// object is returned to the caller below.
				mVoiceInfo.setSleepStart(sleepCal.getTimeInMillis());
				mVoiceInfo.setSleepEnd(wakeupCal.getTimeInMillis());
				mVoiceInfo.setTired(
						mCommonAct.getSelectedCondition(mIBtnTired_Zero_ON, mIBtnTired_Low_ON
								, mIBtnTired_Mid_ON, mIBtnTired_High_ON));
				mVoiceInfo.setExercise(
						mCommonAct.getSelectedCondition(mIBtnExercise_Zero_ON, mIBtnExercise_Low_ON
								, mIBtnExercise_Mid_ON, mIBtnExercise_High_ON));
				mVoiceInfo.setAlcohol(
						mCommonAct.getSelectedCondition(mIBtnAlcohol_Zero_ON, mIBtnAlcohol_Low_ON
								, mIBtnAlcohol_Mid_ON, mIBtnAlcohol_High_ON));
				mVoiceInfo.setMemo(mEditMemo.getText().toString());
				
				//DB更新
				SqliteSASVoice sqliteVoice = new SqliteSASVoice(RecEditActivity.this, SqliteSASVoice.AVM_VOICE_LOCAL_DB);
				sqliteVoice.update(
						mVoiceInfo.getVoiceId()
						,mVoiceInfo.getSleepStartOfStr()
						,mVoiceInfo.getSleepEndOfStr()
						,mVoiceInfo.getTired()
						,mVoiceInfo.getExercise()
						,mVoiceInfo.getAlcohol()
						,mVoiceInfo.getMemo());
				sqliteVoice.close();
				
				//戻り値のセット
				Intent intent = new Intent();
				// The caller gets the updated record under the same extra key it used to pass it
				// in, with RESULT_OK.
				intent.putExtra(getString(R.string.extra_voiceinfo), mVoiceInfo);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}};
		
	//「キャンセル」ボタンのリスナ
	private View.OnClickListener mBtnCancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View sender) {
			//何も保存せずに戻る
			finish();
		}};
	
	//保存結果のアラート表示
	private void alertSaveRecord(int title, int message, Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.show();
	}
	
	//Listenerインターフェース
	@Override
	public void requestSuccess(String html) {
		
		//画面遷移
		Intent intent = 
			new Intent(this, DocomoIFActivity.class);
		intent.putExtra(getString(R.string.extra_showhtml), html);
		startActivityForResult(intent, RES_ACTIVITY_MAIN);
		
	}
		
	/**
	 * Failure callback from WebRequestTask. It does nothing, so the edit screen stays as it is.
	 */
	@Override
	public void requestError() {}
	
	/**
	 * Only results for RES_ACTIVITY_MAIN are handled; other request codes fall through the switch.
	 */
	@Override
	protected void onActivityResult(int activityId, int resCode, Intent data){
		switch(activityId){
		case RES_ACTIVITY_MAIN:
			// When DocomoIFActivity reports an invalid user, a tap on the top menu button is
			// simulated, which runs mCommonAct's top-menu listener as if the user had pressed it.
			if(resCode == SC4dConstants.ACTIVITY_RESULT_INVALID_USER){
				mImgBtnTop.performClick();
			}
			break;
		}
	}//end onActivityResult()
}
