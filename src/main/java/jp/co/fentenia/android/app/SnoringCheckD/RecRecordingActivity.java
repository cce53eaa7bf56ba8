/*
 * Runs one recording session as an Activity: the user sets three condition levels and a memo, may
 * set a countdown in minutes, and then records through a bound WaveRecorderService. Service
 * callbacks and Timer ticks arrive on other threads, and each is turned into a Message for
 * mHandler, which does all view updates on the main thread. A single mTimer field holds the
 * countdown Timer and later the 100 ms recording Timer; together with mIsRecording and mIsRecorded
 * it decides what the back key, the TOP button and the stop button do. After a stop, the WAV and
 * power files are uploaded with AnalyzeUploadTask, saved as unanalyzed, or deleted from the upload
 * directory. Saving writes a SQLite row and moves both files to an archive directory. The saved
 * voice ids and wake-up times are returned to the caller with result code 3.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.app.SnoringCheckD.task.AnalyzeUploadTask;
import jp.co.fentenia.android.app.SnoringCheckD.task.WebRequestTask;
import jp.co.fentenia.android.app.SnoringCheckD.userinfo.AnalyzeRequestInfo;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dLogger;
import jp.co.fentenia.android.srv.IWaveRecorderListener;
import jp.co.fentenia.android.srv.IWaveRecorderService;
import jp.co.fentenia.android.srv.WaveRecorderService;
import jp.co.fentenia.android.util.ExternalStrageUtil;
import jp.co.fentenia.android.view.NumberPicker;
import jp.co.fentenia.android.view.NumberPickerDialog;
import jp.co.fentenia.android.wav.WaveFileFormat;
import jp.co.fentenia.android.wav.WaveFileReader;
import jp.co.fentenia.android.xml.AapXmlWriterException;
import jp.co.fentenia.avm.AvmGpsInfo;
import jp.co.fentenia.util.FormatTime;
import jp.co.fentenia.util.HashCode;

/**
 * 録音中画面
 */
public class RecRecordingActivity extends Activity implements AnalyzeUploadTask.UploadListener, WebRequestTask.LoginListener {
    /**
     * Supplies the help, info and user menu click listeners, so onCreate must create it before
     * activityInit wires those buttons.
     */
    private CommonActivity mCommonAct;                  // 共通処理用クラス
    /**
     * Replaced by a new task on every upload() call; this activity is registered as its
     * UploadListener, so uploadSuccess or uploadFaile follows each execute.
     */
    private AnalyzeUploadTask mUpload = null;           // アップロードタスク

    /**
     * Set true by startRecording and false by cancelRecording; while true, the back key and the
     * TOP button ask for confirmation instead of leaving.
     */
    private boolean mIsRecording = false;               // 録音中 true:録音中
    /**
     * Set true only by cancelRecording, so after any stop the back key and the TOP button return
     * the collected results through backToCaller.
     */
    private boolean mIsRecorded = false;                // 録音済 true:録音済

    // ミリ秒。0.1秒単位で更新 (100ミリ秒)
    private long mTimeElapsedMillis = 0;                // 録音経過時間

    /**
     * Period of the recording TimerTask and the step added to mTimeElapsedMillis on each tick;
     * onCreate also derives the level meter's decay step from it.
     */
    private int mTimeIntervalMillis = 100;              // 録音経過時間を更新する間隔

    /**
     * Length of the recorded WAV data in milliseconds, read from the file in createUserInfo and
     * saveExternalStrage; if reading throws, the previous value is kept.
     */
    private long mTotalTimeMillis = 0;                  // 分析する時間(音声のトータル時間)
    /**
     * Last whole second sent to the clock, so MSG_UPDATE_TIME goes out once per second rather than
     * on every 100 ms tick.
     */
    private int mPrevSec = 0;                           // 録音経過時間の内、秒を更新した時のみ更新
    /**
     * Amount the level meter's secondary (peak) bar drops on each MSG_UPDATE_VOICE_LEVEL_BACK;
     * onCreate replaces this initial value with mTimeIntervalMillis * 10.
     */
    private int mVoiceLevelReductionSpeed = 1000;       // 録音のレベルメーターを減速させる変数
    /**
     * Passed unchanged to the service's setNotificationPeriod once the service is bound.
     */
    private int mNotificationPeriod = (30 * 3);         // 録音時のコールバック頻度(1/10sec)

    /**
     * Shared by the countdown phase and the recording phase; a fresh daemon Timer is made for
     * each, and null means neither is running, which onKeyUp uses to detect a pending countdown.
     */
    private Timer mTimer = null;                        // タイマ
    /**
     * Rebuilt by each startRecording; it advances the elapsed time, drives the level meter decay
     * and ends the location request after 20 seconds.
     */
    private TimerTask mTimeUpdateTask = null;           // 録音中タイマーの処理
    /**
     * Rebuilt on each start-button press; it ticks once per second and posts MSG_RECORDING_START
     * when the countdown reaches zero.
     */
    private TimerTask mTimeCountdownTask = null;        // 録音開始タイマの処理

    /**
     * Set in onCreate from the record_max_time string resource; sent to the service as its maximum
     * recording period and shown, in seconds, on the clock when the service stops on its own.
     */
    private long mRecordableTimeLenMillis = 0;          // 録音可能時間(ミリ秒)

    /**
     * Upload directory under external storage; recordings stay here until saveExternalStrage moves
     * them to the archive directory or deleteFileInUpload removes them.
     */
    private String mSoundFileDir = null;                // サウンドファイル保存ディレクトリ（共通）
    /**
     * Starts as mTempSoundFileName and becomes a timestamped .wav name in startRecording, before
     * the service is bound and told the path.
     */
    private String mSoundFileName = null;               // サウンドファイル名
    /**
     * Null until startRecording gives it the same timestamp stem as the sound file with a .pow
     * extension.
     */
    private String mPowerFileName = null;               // Powerファイル名
    private String mTempSoundFileName = "temp";         // 一時音声ファイル名

    /**
     * Reused across recordings: initVoiceInfo sets the audio format once, and updateVoiceInfo
     * overwrites the per-recording fields before each save.
     */
    private RecVoiceInfo mVoiceInfo = new RecVoiceInfo();   // 音声情報
    /**
     * Epoch milliseconds when recording began; file names, the title, the saved date, sleep start
     * and end, and the hashed voice id all derive from it.
     */
    private long mRecStartDate = 0;                     // 録音開始
    private String mFormatType = "LinearPCM";           // 音声フォーマット
    /**
     * Empty until the first save, after which it holds the hash of the recording date string, or
     * "0" when hashing throws.
     */
    private String mVoiceId = "";
    private String mWakeup = null;                      // 起床時刻

    /**
     * Filled in step with mAryWakeup: the upload callbacks and the save-only choice each append
     * one entry to both lists, so matching positions describe the same recording.
     */
    private ArrayList<String> mAryVoiceId = new ArrayList<String>();    // 保存したVoiceIDのセット
    /**
     * Holds a formatted wake-up time, or null when an automatic upload finished, for each entry in
     * mAryVoiceId.
     */
    private ArrayList<String> mAryWakeup = new ArrayList<String>();     // 起床時刻のセット

    /**
     * Minutes chosen in the number picker; the countdown lasts mSetTimer * 60 seconds, so 0 starts
     * recording on the first tick.
     */
    private int mSetTimer = 0;                          // 設定したタイマー(分)
    /**
     * Seconds counted by the countdown task, put back to 0 when the countdown ends or is cancelled
     * so the next countdown starts from zero.
     */
    private int mElapsedCountdown = 0;                  // 経過カウントダウン

    /**
     * Created anew on each start-button press and cancelled by the stop button.
     */
    private Dialog mRecDlg = null;                      // 録音アラートダイアログ

    private SharedPreferences mSharedPref = null;       // ユーザ情報

    /**
     * Request id from uploadSuccess, written into the database row; stays empty when no upload has
     * succeeded.
     */
    private String mAnalysisId = "";                    // 分析ID
    /**
     * Set when the user picks analysis in confirmDataBehavior; the next upload callback then
     * records the current time as the wake-up time instead of null and clears the flag.
     */
    private boolean mRecCancelFlg = false;              // 録音中断フラグ

    // 内部変数
    private IWaveRecorderService m_recorderService = null;  // 録音用サービス

    // GUI項目
    private TextView mTextTimeElapsed = null;               // 録音経過時間表示
    private ImageButton mButtonStartRecording = null;       // 録音ボタン
    private ImageButton mButtonCancelRecording = null;      // 録音停止ボタン
    private Button mButtonAnalyzeRecord = null;             // 解析するボタン
    private ImageButton mBtnTimer = null;                   // 予約起動ボタン
    private Dialog mDlgTimer = null;                        // 予約起動ダイアログ
    private ImageView mImageMic = null;                     // 録音中マイク画像
    private String mTitle = "";                             // 音声ファイルの名前
    private EditText mEditMemo = null;                      // 音声ファイルのメモ
    /**
     * The primary progress shows the latest level from the service, and the secondary progress
     * holds a peak that decays on each recording tick.
     */
    private ProgressBar mProgVoiceLevel = null;             // 録音中のレベルメータ

    /**
     * Each level of each condition group is a pair of views; exactly one of a pair is visible, and
     * the level whose ON view is visible is the one the get...Selected methods report.
     */
    private ImageView mTired_High_OFF = null;               // 負担：高
    private ImageView mTired_High_ON = null;                // 負担：高(選択中)
    private ImageView mTired_Mid_OFF = null;                // 負担：中
    private ImageView mTired_Mid_ON = null;                 // 負担：中(選択中)
    private ImageView mTired_Low_OFF = null;                // 負担：低
    private ImageView mTired_Low_ON= null;                  // 負担：低(選択中)
    private ImageView mTired_Zero_OFF = null;               // 負担：なし
    private ImageView mTired_Zero_ON = null;                // 負担：なし(選択中)

    private ImageView mExercise_High_OFF = null;            // 運動：多
    private ImageView mExercise_High_ON = null;             // 運動：多(選択中)
    private ImageView mExercise_Mid_OFF = null;             // 運動：中
    private ImageView mExercise_Mid_ON = null;              // 運動：中(選択中)
    private ImageView mExercise_Low_OFF = null;             // 運動：少
    private ImageView mExercise_Low_ON= null;               // 運動：少(選択中)
    private ImageView mExercise_Zero_OFF = null;            // 運動：なし
    private ImageView mExercise_Zero_ON = null;             // 運動：なし(選択中)

    private ImageView mAlcohol_High_OFF = null;            // 飲酒：飲酒多
    private ImageView mAlcohol_High_ON = null;             // 飲酒：飲酒多(選択中)
    private ImageView mAlcohol_Mid_OFF = null;             // 飲酒：飲酒中
    private ImageView mAlcohol_Mid_ON = null;              // 飲酒：飲酒中(選択中)
    private ImageView mAlcohol_Low_OFF = null;             // 飲酒：飲酒少
    private ImageView mAlcohol_Low_ON= null;               // 飲酒：飲酒少(選択中)
    private ImageView mAlcohol_Zero_OFF = null;            // 飲酒：飲酒なし
    private ImageView mAlcohol_Zero_ON = null;             // 飲酒：飲酒なし(選択中)

    /**
     * These menu buttons are disabled during the countdown and while recording, and enabled again
     * in the before- and after-recording states.
     */
    private ImageButton mImgBtnTop = null;
    private ImageButton mImgBtnHelp = null;
    private ImageButton mImgBtnInfo = null;
    private ImageButton mImgBtnUser = null;

    /**
     * Reloaded from the "autoanalysis" preference in onStart; when true, a stop that the service
     * reports starts the upload without asking.
     */
    private boolean mIsUploadAuto = true;

    /**
     * Reloaded from the "location" preference in onStart; when false, updateLocation does nothing
     * and no position is stored.
     */
    private boolean mIsUseLocation = false;                 // 位置情報を使用するか
    /**
     * Either the last known fix taken at recording start or the first update received afterwards;
     * updateVoiceInfo and createUserInfo copy it only when non-null.
     */
    private Location mLocation = null;
    /**
     * Non-null only while location updates are requested; it is cleared after the first fix, after
     * 20 seconds of recording, or when recording stops.
     */
    private LocationManager mLocationManager = null;

    private String mUserId = "";                            // ユーザID
    private String mServiceId = "";                         // サービスID

    /**
     * Created while the activity is constructed on the main thread, so the delayed upload runs on
     * the main thread.
     */
    private final Handler mUpdHandler = new Handler();
    /**
     * Posted 500 ms after a stop, either automatically or from the analysis choice in
     * confirmDataBehavior.
     */
    private final Runnable mUploadTask = new Runnable() {
        public void run() {
            upload();
        }
    };

    private final Handler mProgressHandler = new Handler();
    /**
     * Clears both the level bar and its peak bar; confirmCancelRecording posts it 500 ms after a
     * manual stop.
     */
    private final Runnable mInitProgressBar = new Runnable() {
        public void run() {
            mProgVoiceLevel.setProgress(0);
            mProgVoiceLevel.setSecondaryProgress(0);
        }
    };

    /**
     * For MSG_UPDATE_TIME, arg1 carries whole seconds, which are negative during the countdown,
     * and arg2 is ignored by the handler.
     */
    private static final int MSG_UPDATE_TIME = 1;                   // 経過時間更新(レコーダ指定)
    private static final int MSG_STOP_REC = 2;                      // レコーダを止める(レコーダ指定)
    /**
     * arg1 carries the level reported by the service, used directly as the bar's progress.
     */
    private static final int MSG_UPDATE_VOICE_LEVEL = 3;            // レベルメータ更新(レコーダ指定)
    /**
     * Sent on every 100 ms recording tick to grow or decay the peak bar.
     */
    private static final int MSG_UPDATE_VOICE_LEVEL_BACK = 4;       // レベルメータ更新(レコーダ指定)
    private static final int MSG_ENABLE_STOP = 5;                   // 停止可能にする
    /**
     * Sent when no location fix arrives within 20 seconds; the handler deliberately does nothing
     * with it.
     */
    private static final int MSG_LOCATION_ERROR = 6;                // 位置情報の取得エラー発生
    private static final int MSG_RECORDING_ERROR = 7;               // その他のエラー発生
    private static final int MSG_RECORDING_START = 8;               // 録音開始


    /**
     * 録音タイマボタン処理
     */
    private View.OnClickListener mButtonRecTimer = new View.OnClickListener() {
        // Opens a number picker for the countdown; the chosen minutes are applied at once to
        // mSetTimer and to the clock.
        public void onClick(View v) {
            NumberPickerDialog numPickerDialog = new NumberPickerDialog(
                    RecRecordingActivity.this, new NumberPickerDialog.OnNumberSetListener() {
                        @Override
                        public void onNumberSet(NumberPicker view, int current) {
                            mSetTimer = current;

                            // Shows the countdown start as negative seconds, for example 5 minutes
                            // becomes -300.
                            mTextTimeElapsed.setText(FormatTime.secToStringWithMinus(0 - (mSetTimer * 60)));
                        }
                    }, 0, 0, 60, 50, getString(R.string.recording_dlg_timer_title),
                    getString(R.string.recording_dlg_timer_description), getString(R.string.recording_dlg_timer_denomination)
                    );

            numPickerDialog.show();
        }
    };

    /**
     * 録音開始ボタンListener
     */
    private Button.OnClickListener mButtonStartRecordingListener = new Button.OnClickListener() {
        // Switches the screen to the countdown state, shows the recording alert, then starts a
        // one-second daemon Timer whose first tick runs immediately. With mSetTimer at 1, the
        // ticks send -60, -59 and so on down to -1; on the 60th tick mElapsedCountdown reaches 60,
        // so recording starts about 59 seconds after the press. With mSetTimer at 0, the first
        // tick starts recording at once.
        public void onClick(View sender) {
            // 設定項目を表示
            showItemCountTimer();

            // アラートダイアログ表示
            showRecordingAlertDialog();

            mTimeCountdownTask = new TimerTask() {
                public void run() {
                    // Runs on the Timer thread, so the clock is updated through mHandler rather
                    // than directly.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_TIME, (mElapsedCountdown - (mSetTimer * 60)), 0)); // 経過時間
                    mElapsedCountdown++;

                    // 経過秒数からタイマーを停止
                    if((mSetTimer * 60) <= mElapsedCountdown ) {
                        // This cancels the countdown Timer from inside its own task, so no second
                        // start message is sent. It is nulled so that onKeyUp and the cancel
                        // button no longer treat a countdown as pending. This happens before the
                        // start message, so the recording timer that startRecording makes is
                        // not cancelled here.
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }

                        mElapsedCountdown = 0;
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_RECORDING_START));  // 録音開始
                    }
                }
            };

            mTimer = new Timer(true);
            // Fixed-rate scheduling with delay 0 makes the first countdown tick, and the first
            // clock update, happen as soon as the button is pressed.
            mTimer.scheduleAtFixedRate(mTimeCountdownTask, 0, 1000);
        }
    };

    /**
     * 録音停止ボタンListener
     */
    private ImageButton.OnClickListener mButtonCancelRecordingListener =
    new ImageButton.OnClickListener() {
        // Closes the recording alert first; before recording starts, this stops the countdown and
        // restores the setup screen, and during recording it asks for confirmation.
        public void onClick(View sender) {
            closeRecordingAlertDialog();

            // 予約録音のキャンセル
            if(!mIsRecording){
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;

                    // Reset so that a later countdown counts from zero again.
                    mElapsedCountdown = 0;
                }
                // 設定項目を表示
                showItemsBeforeRecording();
            }
            // 録音のキャンセル(確認あり)
            else {
                confirmCancelRecording();
            }
        }
    };

    /**
     * 録音後解析ボタンListener
     */
    private Button.OnClickListener mButtonAnalyzeRecordListener =
            new Button.OnClickListener() {
                // Locks the start button, then offers analysis or save-only for the finished
                // recording.
                public void onClick(View sender) {
                    // 連続で録音できないようにボタンをロック
                    mButtonStartRecording.setClickable(false);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(sender.getContext());
                    dialog.setTitle(getString(R.string.recordingactivity_dlg_analyze_title));
                    dialog.setMessage(getString(R.string.recordingactivity_dlg_analyze_message));

                    // 解析依頼
                    dialog.setPositiveButton(R.string.recordingactivity_dlg_analyze_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Upload results arrive in uploadSuccess or uploadFaile, which save
                            // the recording and return to the caller.
                            upload();
                        }
                    });

                    // 保存のみ
                    dialog.setNegativeButton(R.string.recordingactivity_dlg_analyze_negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the recording as unanalyzed and moves its files to the
                            // archive before the result is returned.
                            saveExternalStrage(SqliteSASVoice.SAS_ANALYSIS_STATE_NON);

                            Intent intent = new Intent();
                            intent.putExtra(getString(R.string.extra_array_voiceid), mAryVoiceId);
                            intent.putExtra(getString(R.string.extra_voiceid), mVoiceId);
                            intent.putExtra(getString(R.string.extra_recended), true);

                            // Uses result code 3 like backToCaller, but without the wake-up time
                            // list and without adding the new id to mAryVoiceId.
                            setResult(3, intent);

                            finish();
                        }
                    });

                    dialog.show();
                }
            };

    /**
     * TOPボタンListener
     */
    private View.OnClickListener mButtonToTop = new View.OnClickListener() {
        // During recording, asks before stopping; after any stop, returns the collected results;
        // otherwise leaves with RESULT_CANCELED and no data.
        public void onClick(View v) {
            if (mIsRecording){
                confirmCancelRecording();
            } else if (mIsRecorded) {
                backToCaller();
            } else {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        }
    };

    /**
     * 体調設定ボタンListener
     */
    private View.OnClickListener mSetConditionListener = new View.OnClickListener() {
        // Both the ON and the OFF view of a level map to the same case, so tapping a level that is
        // already selected keeps it selected. For example, tapping exercise_mid_off makes every
        // exercise OFF view visible and every ON view gone, then swaps the mid pair, after which
        // getExerciseSelected returns CONDITION_MID.
        public void onClick(View v) {
            int btnId = v.getId();

            switch (btnId) {
                case R.id.tired_zero_off:
                case R.id.tired_zero_on:
                    btnTiredAllOff();
                    mTired_Zero_OFF.setVisibility(View.GONE);
                    mTired_Zero_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.tired_low_off:
                case R.id.tired_low_on:
                    btnTiredAllOff();
                    mTired_Low_OFF.setVisibility(View.GONE);
                    mTired_Low_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.tired_mid_off:
                case R.id.tired_mid_on:
                    btnTiredAllOff();
                    mTired_Mid_OFF.setVisibility(View.GONE);
                    mTired_Mid_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.tired_high_off:
                case R.id.tired_high_on:
                    btnTiredAllOff();
                    mTired_High_OFF.setVisibility(View.GONE);
                    mTired_High_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.exercise_zero_off:
                case R.id.exercise_zero_on:
                    btnExerciseAllOff();
                    mExercise_Zero_OFF.setVisibility(View.GONE);
                    mExercise_Zero_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.exercise_low_off:
                case R.id.exercise_low_on:
                    btnExerciseAllOff();
                    mExercise_Low_OFF.setVisibility(View.GONE);
                    mExercise_Low_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.exercise_mid_off:
                case R.id.exercise_mid_on:
                    btnExerciseAllOff();
                    mExercise_Mid_OFF.setVisibility(View.GONE);
                    mExercise_Mid_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.exercise_high_off:
                case R.id.exercise_high_on:
                    btnExerciseAllOff();
                    mExercise_High_OFF.setVisibility(View.GONE);
                    mExercise_High_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.alcohol_zero_off:
                case R.id.alcohol_zero_on:
                    btnAlcoholAllOff();
                    mAlcohol_Zero_OFF.setVisibility(View.GONE);
                    mAlcohol_Zero_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.alcohol_low_off:
                case R.id.alcohol_low_on:
                    btnAlcoholAllOff();
                    mAlcohol_Low_OFF.setVisibility(View.GONE);
                    mAlcohol_Low_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.alcohol_mid_off:
                case R.id.alcohol_mid_on:
                    btnAlcoholAllOff();
                    mAlcohol_Mid_OFF.setVisibility(View.GONE);
                    mAlcohol_Mid_ON.setVisibility(View.VISIBLE);
                    break;

                case R.id.alcohol_high_off:
                case R.id.alcohol_high_on:
                    btnAlcoholAllOff();
                    mAlcohol_High_OFF.setVisibility(View.GONE);
                    mAlcohol_High_ON.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

    /**
     * メモ入力エリアListener
     */
    private View.OnClickListener mImageInputMemoListener = new View.OnClickListener() {
        // Taps on the memo field are handled by the EditText itself; this listener adds nothing.
        public void onClick(View sender)
        {
        }
    };

    /**
     * 録音関連メッセージの処理
     */
    private Handler mHandler = new Handler() {
        // All recorder, timer and location events are handled here on the main thread; any other
        // message type goes to the default dispatch.
        public void dispatchMessage(Message msg) {
            if (msg.what == MSG_UPDATE_TIME) {
                updateTimeElapsed(msg.arg1);
            }
            else if (msg.what == MSG_UPDATE_VOICE_LEVEL) {
                mProgVoiceLevel.setProgress(msg.arg1);
            }
            else if(msg.what == MSG_STOP_REC) {
                SC4dLogger.printlog(RecRecordingActivity.this, "RECORDING_STOP");
                // The service stopped on its own, for example on reaching its maximum period.
                // cancelRecording still stops and unbinds it and sets the flags, and the clock is
                // then set to the maximum length.
                mProgVoiceLevel.setProgress(0);
                cancelRecording();
                showItemsBeforeRecording();
                // Must come after showItemsBeforeRecording, which resets the clock to 0. For
                // example, 28800000 ms would show as 28800 seconds.
                updateTimeElapsed((int)mRecordableTimeLenMillis / 1000);

                // Auto-analysis starts the upload 500 ms after the service reports it stopped, and
                // only when the "autoanalysis" preference is on. Otherwise the user chooses what
                // happens to the files, as after a manual stop.
                if (mIsUploadAuto) mUpdHandler.postDelayed(mUploadTask, 500);
                else confirmDataBehavior();
            }
            else if(msg.what == MSG_UPDATE_VOICE_LEVEL_BACK) {
                // Peak-hold meter: a level above the held peak raises the peak to it; otherwise
                // the peak drops by mVoiceLevelReductionSpeed per tick and stops at 0. With a
                // level of 300 and a peak of 2500 and a step of 1000, the peak goes to 1500, then
                // 500, then 0, since 500 is not above 1000.
                int prog1 = mProgVoiceLevel.getProgress();
                int prog2 = mProgVoiceLevel.getSecondaryProgress();
                if(prog1 > prog2){
                    mProgVoiceLevel.setSecondaryProgress(prog1);
                } else{
                    int newProg = 0;
                    if(prog2 > mVoiceLevelReductionSpeed){
                        newProg = prog2 - mVoiceLevelReductionSpeed;
                    }
                    mProgVoiceLevel.setSecondaryProgress(newProg);
                }
            }
            else if(msg.what == MSG_RECORDING_START) {
                // Reached only when the countdown ends; the recording Timer that startRecording
                // creates replaces the countdown Timer in mTimer.
                SC4dLogger.printlog(RecRecordingActivity.this, "RECORDING_START");
                startRecording();
                showItemsNowRecording();
            }
            else if(msg.what == MSG_ENABLE_STOP) {
                // Enables the stop button one second after showItemsNowRecording disabled it.
                mButtonCancelRecording.setEnabled(true);
            }
            else if(msg.what == MSG_LOCATION_ERROR) {
                // 位置情報の取得エラーは通知しない
            }
            else if(msg.what == MSG_RECORDING_ERROR) {
                // Tears the session down as a stop does, but neither uploads nor asks what to do
                // with the data; it only shows an error message.
                SC4dLogger.printlog(RecRecordingActivity.this, "RECORDING_ERROR");
                mProgVoiceLevel.setProgress(0);
                cancelRecording();
                showItemsBeforeRecording();

                (new AlertDialog.Builder(RecRecordingActivity.this))
                    .setMessage(getString(R.string.recordingactivity_error_recording))
                    .setPositiveButton("OK", null)
                    .create().show();
            }
            else {
                super.dispatchMessage(msg);
            }
        }
    };

    /**
     * WaveRecorderServiceのコネクション
     */
    private ServiceConnection m_connection = new ServiceConnection() {
        // Called asynchronously after bindService in startRecording: the service is prepared with
        // the full WAV and power file paths and this activity's listener, configured with the
        // sample rate, maximum period, notification period and launch mode, then started. A
        // RemoteException is only printed.
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            m_recorderService = IWaveRecorderService.Stub.asInterface(binder);

            // 録音開始
            try {
                m_recorderService.prepare(mSoundFileDir + "/" + mSoundFileName, mSoundFileDir + "/" + mPowerFileName, m_recorderListener);
                m_recorderService.setSamplingFrequency(mVoiceInfo.getSamples());
                m_recorderService.setMaxRecPeriod(mRecordableTimeLenMillis);
                m_recorderService.setNotificationPeriod(mNotificationPeriod);
                m_recorderService.setLaunchMode(SC4dLogger.mLaunchMode);
                m_recorderService.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Detaches this activity's listener from the service when the connection drops.
        public void onServiceDisconnected(ComponentName componentName) {
            try {
                m_recorderService.release(m_recorderListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * サービスからのメッセージを受け取るリスナー
     */
    private IWaveRecorderListener m_recorderListener = new IWaveRecorderListener.Stub() {
        // These callbacks run on binder threads, so each one only posts a Message to mHandler
        // instead of touching views.
        public void recorderStoped() throws RemoteException {
            mHandler.sendEmptyMessage(MSG_STOP_REC);
        }

        public void updateTime(int timeInSec, int voiceLevel) throws RemoteException {
            // voiceLevel goes into arg2, which the MSG_UPDATE_TIME handler does not read.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_TIME,timeInSec,voiceLevel));
        }

        public void updateVoiceLevel(int voiceLevel) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_VOICE_LEVEL,voiceLevel,0));
        }

        public void errorNotification(int error) {
            android.util.Log.e(getResources().getString(R.string.app_name),getClass().getName() + ":errorNotification()");
            // The error code travels as arg1; the handler shows a fixed message whatever its
            // value.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_RECORDING_ERROR, error, 0));
        }
    };

    private LocationListener mLocationListener = new LocationListener() {
        // Keeps the first non-null fix and then unregisters, so at most one update replaces the
        // last known location taken in updateLocation.
        public void onLocationChanged(Location location) {
            if(location != null){
                mLocation = location;
            }
            // Copying the field into a local means a null set elsewhere between the check and the
            // call cannot cause a NullPointerException.
            LocationManager lm = mLocationManager;
            if(lm != null){
                lm.removeUpdates(mLocationListener);
                mLocationManager = null;
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };


    /**
     * 画面生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which activityInit calls later
        // in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // In the "default" launch mode a message is shown whose OK button finishes with result
        // code 4; the rest of onCreate still runs underneath the dialog.
        if (SC4dLogger.mLaunchMode.equals("default")){
            (new AlertDialog.Builder(RecRecordingActivity.this))
            .setMessage(getString(R.string.dlg_msg_recording_killed))
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(4, null);
                    finish();
                }
            })
            .create().show();
        }

        // ユーザID取得
        Intent intent = getIntent();
        // Null when the caller sent no user id; the value is passed on as is to the analysis
        // request and the database row.
        mUserId = intent.getStringExtra(getString(R.string.extra_userid));

        // Created before activityInit, which reads this object's menu listeners.
        mCommonAct = new CommonActivity(this);
        mSharedPref = getSharedPreferences(getString(R.string.preferences_user), Context.MODE_PRIVATE);

        // 録音準備
        activityInit();

        // 録音可能な時間を設定
        setRecordableTimeLen(Long.parseLong(getString(R.string.record_max_time)));

        // 音声情報の初期化
        initVoiceInfo();

        // 録音前画面を表示
        showItemsBeforeRecording();
        // Shows 0 seconds before any countdown or recording; updateRecordableTimeLen currently
        // does nothing.
        updateTimeElapsed(0);
        updateRecordableTimeLen();

        // All new recordings are written under the external storage path, in the app's package
        // directory, in an "upload" subdirectory.
        mSoundFileDir = ExternalStrageUtil.getAbsolutePath() + "/" + getApplicationContext().getPackageName() + "/upload";

        File dir = new File(mSoundFileDir);
        // When the directory is missing and cannot be created, finish() is requested; onCreate
        // still runs the remaining assignments.
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                // 異常終了
                finish();
            }
        }

        // Holds the placeholder name until startRecording assigns the timestamped one.
        mSoundFileName = mTempSoundFileName;

        // With the 100 ms interval, the peak bar drops by 1000 on each tick.
        mVoiceLevelReductionSpeed = (mTimeIntervalMillis * 10);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read in onStart rather than onCreate, so changes made on a settings screen apply when
        // this screen becomes visible again; location defaults to off and automatic analysis to
        // on.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mIsUseLocation = sp.getBoolean("location", false);
        mIsUploadAuto = sp.getBoolean("autoanalysis", true);
    }

    @Override
    public void onStop() {
        // While recording, builds an ongoing-event notification whose tap intent targets this
        // activity with FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top is reused instead
        // of a new one being created.
        super.onStop();

        // 録音通知
        if (mIsRecording) {
            Notification notification = new Notification(R.drawable.icon,
                    getString(R.string.notification_recording_message), System.currentTimeMillis());

            notification.flags = Notification.FLAG_ONGOING_EVENT;

            Intent intent = new Intent(this, RecRecordingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent
            = PendingIntent.getActivity(this, 0, intent, 0);

            notification.setLatestEventInfo(getApplicationContext(),
                    getString(R.string.app_name), getString(R.string.notification_recording_message), contentIntent);
        }
    }

    @Override
    public void onDestroy() {
        // A recording still running is stopped and its service unbound. Then every file still in
        // the upload directory is deleted, which leaves only recordings already moved to the
        // archive.
        super.onDestroy();

        if(mIsRecording){
            mProgVoiceLevel.setProgress(0);
            mProgVoiceLevel.setSecondaryProgress(0);
            cancelRecording();
        }

        deleteFileInUpload();

        // Both lists are released; they are not used again after destruction.
        if(mAryVoiceId != null){
            mAryVoiceId.clear();
            mAryVoiceId = null;
        }
        if(mAryWakeup != null){
            mAryWakeup.clear();
            mAryWakeup = null;
        }
        if(mVoiceInfo != null){
            mVoiceInfo = null;
        }
    }

    private void activityInit() {
        // Inflates the layout and keeps references to every control; all later show... methods and
        // listeners rely on these fields being set here.
        setContentView(R.layout.recording);

        // 録音経過時間表示
        mTextTimeElapsed = (TextView)findViewById(R.id.text_time_elapsed);

        // 録音ボタン
        mButtonStartRecording = (ImageButton)findViewById(R.id.button_start_recording);
        // 停止ボタン
        mButtonCancelRecording = (ImageButton)findViewById(R.id.button_cancel_recording);
        // 解析するボタン
        mButtonAnalyzeRecord = (Button)findViewById(R.id.button_analyze_record);
        // タイマボタン
        mBtnTimer = (ImageButton)findViewById(R.id.rec_timer);

        mBtnTimer.setOnClickListener(mButtonRecTimer);
        mButtonStartRecording.setOnClickListener(mButtonStartRecordingListener);
        mButtonCancelRecording.setOnClickListener(mButtonCancelRecordingListener);
        mButtonAnalyzeRecord.setOnClickListener(mButtonAnalyzeRecordListener);

        // 録音中マイク画像
        mImageMic = (ImageView) findViewById(R.id.image_mic);

        // メモ入力
        mEditMemo = (EditText) findViewById(R.id.edit_memo);
        // The memo can also be edited directly, since showItemsBeforeRecording makes the field
        // focusable and enabled.
        mEditMemo.setOnClickListener(mImageInputMemoListener);

        // ボリュームレベルバー
        mProgVoiceLevel = (ProgressBar) findViewById(R.id.prog_voice_level);

        // 負担
        mTired_High_OFF = (ImageView) findViewById(R.id.tired_high_off);
        mTired_High_ON = (ImageView) findViewById(R.id.tired_high_on);
        mTired_Mid_OFF = (ImageView) findViewById(R.id.tired_mid_off);
        mTired_Mid_ON = (ImageView) findViewById(R.id.tired_mid_on);
        mTired_Low_OFF = (ImageView) findViewById(R.id.tired_low_off);
        mTired_Low_ON = (ImageView) findViewById(R.id.tired_low_on);
        mTired_Zero_OFF = (ImageView) findViewById(R.id.tired_zero_off);
        mTired_Zero_ON = (ImageView) findViewById(R.id.tired_zero_on);

        // 運動
        mExercise_High_OFF = (ImageView) findViewById(R.id.exercise_high_off);
        mExercise_High_ON = (ImageView) findViewById(R.id.exercise_high_on);
        mExercise_Mid_OFF = (ImageView) findViewById(R.id.exercise_mid_off);
        mExercise_Mid_ON = (ImageView) findViewById(R.id.exercise_mid_on);
        mExercise_Low_OFF = (ImageView) findViewById(R.id.exercise_low_off);
        mExercise_Low_ON = (ImageView) findViewById(R.id.exercise_low_on);
        mExercise_Zero_OFF = (ImageView) findViewById(R.id.exercise_zero_off);
        mExercise_Zero_ON = (ImageView) findViewById(R.id.exercise_zero_on);

        // 飲酒
        mAlcohol_High_OFF = (ImageView) findViewById(R.id.alcohol_high_off);
        mAlcohol_High_ON = (ImageView) findViewById(R.id.alcohol_high_on);
        mAlcohol_Mid_OFF = (ImageView) findViewById(R.id.alcohol_mid_off);
        mAlcohol_Mid_ON = (ImageView) findViewById(R.id.alcohol_mid_on);
        mAlcohol_Low_OFF = (ImageView) findViewById(R.id.alcohol_low_off);
        mAlcohol_Low_ON = (ImageView) findViewById(R.id.alcohol_low_on);
        mAlcohol_Zero_OFF = (ImageView) findViewById(R.id.alcohol_zero_off);
        mAlcohol_Zero_ON = (ImageView) findViewById(R.id.alcohol_zero_on);

        // Every ON and OFF view of all three groups shares mSetConditionListener, which decides
        // what to do from the view id.
        mTired_High_OFF.setOnClickListener(mSetConditionListener);
        mTired_High_ON.setOnClickListener(mSetConditionListener);
        mTired_Mid_OFF.setOnClickListener(mSetConditionListener);
        mTired_Mid_ON.setOnClickListener(mSetConditionListener);
        mTired_Low_OFF.setOnClickListener(mSetConditionListener);
        mTired_Low_ON.setOnClickListener(mSetConditionListener);
        mTired_Zero_OFF.setOnClickListener(mSetConditionListener);
        mTired_Zero_ON.setOnClickListener(mSetConditionListener);

        mExercise_High_OFF.setOnClickListener(mSetConditionListener);
        mExercise_High_ON.setOnClickListener(mSetConditionListener);
        mExercise_Mid_OFF.setOnClickListener(mSetConditionListener);
        mExercise_Mid_ON.setOnClickListener(mSetConditionListener);
        mExercise_Low_OFF.setOnClickListener(mSetConditionListener);
        mExercise_Low_ON.setOnClickListener(mSetConditionListener);
        mExercise_Zero_OFF.setOnClickListener(mSetConditionListener);
        mExercise_Zero_ON.setOnClickListener(mSetConditionListener);

        mAlcohol_High_OFF.setOnClickListener(mSetConditionListener);
        mAlcohol_High_ON.setOnClickListener(mSetConditionListener);
        mAlcohol_Mid_OFF.setOnClickListener(mSetConditionListener);
        mAlcohol_Mid_ON.setOnClickListener(mSetConditionListener);
        mAlcohol_Low_OFF.setOnClickListener(mSetConditionListener);
        mAlcohol_Low_ON.setOnClickListener(mSetConditionListener);
        mAlcohol_Zero_OFF.setOnClickListener(mSetConditionListener);
        mAlcohol_Zero_ON.setOnClickListener(mSetConditionListener);

        // メニューボタン
        mImgBtnTop = (ImageButton)findViewById(R.id.menu_top);
        mImgBtnTop.setOnClickListener(mButtonToTop);

        mImgBtnHelp = (ImageButton)findViewById(R.id.menu_help);
        // The help, info and user buttons use listeners owned by mCommonAct rather than by this
        // class.
        mImgBtnHelp.setOnClickListener(mCommonAct.mButtonMenuHelpListener);

        mImgBtnInfo = (ImageButton)findViewById(R.id.menu_info);
        mImgBtnInfo.setOnClickListener(mCommonAct.mButtonMenuInfoListener);

        mImgBtnUser = (ImageButton)findViewById(R.id.menu_user);
        mImgBtnUser.setOnClickListener(mCommonAct.mButtonMenuUserListener);
    }

    /**
     *  録音用のアラートダイアログ表示する。
     */
    private void showRecordingAlertDialog() {
        // 設定
        mRecDlg = new Dialog(this);
        // A new plain Dialog is built on each call, so mRecDlg always refers to the latest one.
        mRecDlg.setTitle(getString(R.string.recording_dlg_recordingalert_title));
        mRecDlg.setContentView(R.layout.view_recording_alert);
        // Shifts the dialog 100 pixels from its default window position by editing its window
        // layout attributes before it is shown.
        mRecDlg.getWindow().getAttributes().y = 100;

        mRecDlg.show();
    }

    /**
     *  録音用のアラートダイアログを閉じる
     */
    private void closeRecordingAlertDialog() {
        // Expects showRecordingAlertDialog to have run first, since mRecDlg starts as null.
        mRecDlg.cancel();
    }

    /**
     * 負担ボタン選択解除
     */
    private void btnTiredAllOff() {
        // Leaves the group with no level selected; each caller then makes the chosen ON view
        // visible.
        mTired_High_OFF.setVisibility(View.VISIBLE);
        mTired_Mid_OFF.setVisibility(View.VISIBLE);
        mTired_Low_OFF.setVisibility(View.VISIBLE);
        mTired_Zero_OFF.setVisibility(View.VISIBLE);

        mTired_High_ON.setVisibility(View.GONE);
        mTired_Mid_ON.setVisibility(View.GONE);
        mTired_Low_ON.setVisibility(View.GONE);
        mTired_Zero_ON.setVisibility(View.GONE);
    }

    /**
     * 負担ボタンEnabled設定
     */
    private void btnTiredSetEnabled(boolean isAble) {
        // Only enables or disables the views; their visibility, and so the current selection,
        // stays as it is.
        mTired_High_OFF.setEnabled(isAble);
        mTired_High_ON.setEnabled(isAble);
        mTired_Mid_OFF.setEnabled(isAble);
        mTired_Mid_ON.setEnabled(isAble);
        mTired_Low_OFF.setEnabled(isAble);
        mTired_Low_ON.setEnabled(isAble);
        mTired_Zero_OFF.setEnabled(isAble);
        mTired_Zero_ON.setEnabled(isAble);
    }

    /**
     * 負担ボタン選択状態取得
     */
    private int getTiredSelected() {
        // Checks from high to zero and returns the first level whose ON view is visible; when none
        // is visible the result is also CONDITION_ZERO, so an untouched group saves the same as
        // choosing "none".
        int slcCode = SqliteSASVoice.CONDITION_ZERO;

        if (mTired_High_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_HIGH;
        } else if (mTired_Mid_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_MID;
        } else if (mTired_Low_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_LOW;
        } else if (mTired_Zero_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_ZERO;
        }

        return slcCode;
    }

    /**
     * 運動ボタン選択解除
     */
    private void btnExerciseAllOff() {
        mExercise_High_OFF.setVisibility(View.VISIBLE);
        mExercise_Mid_OFF.setVisibility(View.VISIBLE);
        mExercise_Low_OFF.setVisibility(View.VISIBLE);
        mExercise_Zero_OFF.setVisibility(View.VISIBLE);

        mExercise_High_ON.setVisibility(View.GONE);
        mExercise_Mid_ON.setVisibility(View.GONE);
        mExercise_Low_ON.setVisibility(View.GONE);
        mExercise_Zero_ON.setVisibility(View.GONE);
    }

    /**
     * 運動ボタンEnabled設定
     */
    private void btnExerciseSetEnabled(boolean isAble) {
        mExercise_High_OFF.setEnabled(isAble);
        mExercise_High_ON.setEnabled(isAble);
        mExercise_Mid_OFF.setEnabled(isAble);
        mExercise_Mid_ON.setEnabled(isAble);
        mExercise_Low_OFF.setEnabled(isAble);
        mExercise_Low_ON.setEnabled(isAble);
        mExercise_Zero_OFF.setEnabled(isAble);
        mExercise_Zero_ON.setEnabled(isAble);
    }

    /**
     * 運動ボタン選択状態取得
     */
    private int getExerciseSelected() {
        // Works like getTiredSelected for the exercise group, with CONDITION_ZERO as the default.
        int slcCode = SqliteSASVoice.CONDITION_ZERO;

        if (mExercise_High_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_HIGH;
        } else if (mExercise_Mid_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_MID;
        } else if (mExercise_Low_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_LOW;
        } else if (mExercise_Zero_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_ZERO;
        }

        return slcCode;
    }

    /**
     * 飲酒ボタン選択解除
     */
    private void btnAlcoholAllOff() {
        mAlcohol_High_OFF.setVisibility(View.VISIBLE);
        mAlcohol_Mid_OFF.setVisibility(View.VISIBLE);
        mAlcohol_Low_OFF.setVisibility(View.VISIBLE);
        mAlcohol_Zero_OFF.setVisibility(View.VISIBLE);

        mAlcohol_High_ON.setVisibility(View.GONE);
        mAlcohol_Mid_ON.setVisibility(View.GONE);
        mAlcohol_Low_ON.setVisibility(View.GONE);
        mAlcohol_Zero_ON.setVisibility(View.GONE);
    }

    /**
     * 飲酒ボタンEnabled設定
     */
    private void btnAlcoholSetEnabled(boolean isAble) {
        mAlcohol_High_OFF.setEnabled(isAble);
        mAlcohol_High_ON.setEnabled(isAble);
        mAlcohol_Mid_OFF.setEnabled(isAble);
        mAlcohol_Mid_ON.setEnabled(isAble);
        mAlcohol_Low_OFF.setEnabled(isAble);
        mAlcohol_Low_ON.setEnabled(isAble);
        mAlcohol_Zero_OFF.setEnabled(isAble);
        mAlcohol_Zero_ON.setEnabled(isAble);
    }

    /**
     * 飲酒ボタン選択状態取得
     */
    private int getAlcoholSelected() {
        // Works like getTiredSelected for the alcohol group, with CONDITION_ZERO as the default.
        int slcCode = SqliteSASVoice.CONDITION_ZERO;

        if (mAlcohol_High_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_HIGH;
        } else if (mAlcohol_Mid_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_MID;
        } else if (mAlcohol_Low_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_LOW;
        } else if (mAlcohol_Zero_ON.getVisibility() == View.VISIBLE) {
            slcCode = SqliteSASVoice.CONDITION_ZERO;
        }

        return slcCode;
    }

    /**
     * アップロード
     */
    private void upload() {
        // The task gets the mVoiceId current at this moment, before this upload's callback saves
        // the row and computes the new id.
        mUpload = new AnalyzeUploadTask(this, mVoiceId);
        mUpload.setListener(this);

        try {
            // Sends the "setPower" command with the user-info XML and the power file path.
            // createUserInfo also refreshes mTotalTimeMillis from the WAV file. If the XML cannot
            // be written, only an alert is shown and no callback follows, so nothing is saved.
            mUpload.execute("setPower", createUserInfo().getUserInfo(), mSoundFileDir + "/" + mPowerFileName);
        } catch (AapXmlWriterException e) {
            // 解析依頼に失敗
            (new AlertDialog.Builder(RecRecordingActivity.this))
                    .setMessage("分析依頼に失敗しました")
                    .setPositiveButton("OK", null)
                    .create().show();
        }
    }

    /**
     * 録音停止エラー時のダイアログ用
     * @param title ダイアログのタイトル
     * @param message 表示メッセージ
     * @param context
     */
    private void alertSaveRecord(int title, int message, Context context){
        // Shows a titled message whose only button dismisses it; the context decides which window
        // hosts it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title)
        .setMessage(message)
        .setPositiveButton("OK",
                new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.dismiss();
            }
        })
        .show();
    }

    /**
     * Copies the current memo into a dialog's own EditText; only the positive button writes the
     * edited text back, and cancelling leaves mEditMemo unchanged.
     */
    private void showMemoInputArea(){
        String strTitle = getString(R.string.recording_edit_memo_title);
        String strEnter = getString(R.string.recording_edit_memo_enter);

        View dialogViews = LayoutInflater.from(this).inflate(R.layout.voice_memo, null);
        final EditText editMemo = (EditText) dialogViews.findViewById(R.id.edit_voice_memo);
        String memo = mEditMemo.getText().toString();
        if (memo != null) {
            editMemo.setText(memo);
        }

        AlertDialog.Builder builder =  new AlertDialog.Builder(this);

        builder.setTitle(strTitle)
        .setCancelable(true)
        .setView(dialogViews)
        .setPositiveButton(strEnter, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                mEditMemo.setText(editMemo.getText().toString());
                return;
            }
        })
        .setNegativeButton(R.string.button_tag_info_cancel, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.cancel();
                return;
            }
        })
        .show();
    }

    /**
     * 録音開始前に表示する項目の設定
     */
    protected void showItemsBeforeRecording() {
        // The setup state: the start button is visible, the clock is reset to 0, and the condition
        // buttons, the memo and the menu are enabled again.
        mImageMic.setImageResource(R.drawable.ic_btn_speak_now);
        mButtonStartRecording.setVisibility(View.VISIBLE);
        mButtonCancelRecording.setVisibility(View.GONE);
        mButtonAnalyzeRecord.setVisibility(View.GONE);
        mBtnTimer.setEnabled(true);

        updateTimeElapsed(0);

        btnTiredSetEnabled(true);
        btnExerciseSetEnabled(true);
        btnAlcoholSetEnabled(true);

        mEditMemo.setFocusable(true);
        mEditMemo.setFocusableInTouchMode(true);
        mEditMemo.setEnabled(true);

        mTextTimeElapsed.setTextColor(getResources().getColor(R.drawable.rectime_elapsed_off));

        // メニューボタン
        mImgBtnTop.setEnabled(true);
        mImgBtnHelp.setEnabled(true);
        mImgBtnInfo.setEnabled(true);
        mImgBtnUser.setEnabled(true);
    }

    /**
     * いま録音している時に表示する項目の設定
     */
    private void showItemsNowRecording() {
        // The recording state: stop is shown but disabled, and every input and menu button is
        // locked.
        mImageMic.setImageResource(R.drawable.ic_btn_speak_now_red);
        mButtonStartRecording.setVisibility(View.GONE);
        mButtonCancelRecording.setVisibility(View.VISIBLE);
        mButtonAnalyzeRecord.setVisibility(View.GONE);
        mBtnTimer.setEnabled(false);
        mButtonCancelRecording.setEnabled(false);

        // The stop button becomes usable one second later through MSG_ENABLE_STOP.
        mHandler.sendEmptyMessageDelayed(MSG_ENABLE_STOP, 1000);

        btnTiredSetEnabled(false);
        btnExerciseSetEnabled(false);
        btnAlcoholSetEnabled(false);

        mEditMemo.setFocusable(false);
        mEditMemo.setFocusableInTouchMode(false);
        mEditMemo.setEnabled(false);

        mTextTimeElapsed.setTextColor(getResources().getColor(R.drawable.rectime_elapsed_on));

        // メニューボタン
        mImgBtnTop.setEnabled(false);
        mImgBtnHelp.setEnabled(false);
        mImgBtnInfo.setEnabled(false);
        mImgBtnUser.setEnabled(false);
    }

    /**
     * 録音完了後に表示する項目の設定
     */
    private void showItemsAfterRecording() {
        // Like the setup state but with the analyze button shown in place of the start button and
        // without resetting the clock.
        mImageMic.setImageResource(R.drawable.ic_btn_speak_now);
        mButtonStartRecording.setVisibility(View.GONE);
        mButtonCancelRecording.setVisibility(View.GONE);
        mButtonAnalyzeRecord.setVisibility(View.VISIBLE);
        mBtnTimer.setEnabled(true);

        btnTiredSetEnabled(true);
        btnExerciseSetEnabled(true);
        btnAlcoholSetEnabled(true);

        mEditMemo.setFocusable(true);
        mEditMemo.setFocusableInTouchMode(true);
        mEditMemo.setEnabled(true);

        mTextTimeElapsed.setTextColor(getResources().getColor(R.drawable.rectime_elapsed_off));

        // メニューボタン
        mImgBtnTop.setEnabled(true);
        mImgBtnHelp.setEnabled(true);
        mImgBtnInfo.setEnabled(true);
        mImgBtnUser.setEnabled(true);
    }

    /**
     * 録音予約時に表示する項目の設定
     */
    private void showItemCountTimer() {
        // The countdown state: only the stop button remains usable, and its enabled state is not
        // changed here.
        mImageMic.setImageResource(R.drawable.ic_btn_speak_now);
        mButtonStartRecording.setVisibility(View.GONE);
        mButtonCancelRecording.setVisibility(View.VISIBLE);
        mButtonAnalyzeRecord.setVisibility(View.GONE);
        mBtnTimer.setEnabled(false);

        btnTiredSetEnabled(false);
        btnExerciseSetEnabled(false);
        btnAlcoholSetEnabled(false);

        mEditMemo.setFocusable(false);
        mEditMemo.setFocusableInTouchMode(false);
        mEditMemo.setEnabled(false);

        mTextTimeElapsed.setTextColor(getResources().getColor(R.drawable.rectime_elapsed_off));

        // メニューボタン
        mImgBtnTop.setEnabled(false);
        mImgBtnHelp.setEnabled(false);
        mImgBtnInfo.setEnabled(false);
        mImgBtnUser.setEnabled(false);
    }


    /**
     * 録音経過時間を表示する。本メソッドはUIスレッドからのみ呼び出すこと。
     */
    private void updateTimeElapsed(int timeElapsedSec) {
        // The WithMinus formatter is used so that countdown values below zero display correctly.
        mTextTimeElapsed.setText(FormatTime.secToStringWithMinus(timeElapsedSec));
    }


    /**
     * 録音可能時間を設定する
     */
    public void setRecordableTimeLen(long recordableTimeLenMillis) {
        // Must be set before recording starts, since onServiceConnected reads it when configuring
        // the service.
        mRecordableTimeLenMillis = recordableTimeLenMillis;
    }


    /**
     * 録音可能時間の表示（処理なし）
     */
    public void updateRecordableTimeLen() {

    }

    @SuppressWarnings("unused")
    private float calcBitRate() {
        // Samples per second times bits per sample, divided by 1000; for example samples 8000 and
        // bit 16 give 128.0.
        return mVoiceInfo.getSamples() * mVoiceInfo.getBit() / 1000.0f;
    }

    /**
     * 録音開始
     */
    private void startRecording() {
        // Replaces the reference to the countdown Timer, which the countdown task has already
        // cancelled, and resets both counters so the clock starts from zero.
        mTimer = new Timer(true);
        mTimeElapsedMillis = 0;
        mPrevSec = 0;

        mTimeUpdateTask = new TimerTask() {
            public void run() {
                // The cast applies before the division, giving whole seconds, for example 2300 ms
                // gives 2.
                int curSec = (int)mTimeElapsedMillis / 1000;
                if(curSec != mPrevSec){
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_TIME,curSec,0));
                    mPrevSec = curSec;
                }

                LocationManager lm = mLocationManager;
                // After more than 20000 ms without a fix, location updates are stopped and the
                // handler is told, though it ignores that message.
                if (lm != null && mTimeElapsedMillis > 20 * 1000) {
                    lm.removeUpdates(mLocationListener);
                    mLocationManager = null;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_LOCATION_ERROR));
                }
                // Sent on every tick, about ten times per second, to drive the peak bar's decay.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_VOICE_LEVEL_BACK));
                // Elapsed time is counted from Timer ticks rather than the wall clock.
                mTimeElapsedMillis += mTimeIntervalMillis;
            }
        };

        // Sets the clock to 0 at once instead of waiting for the first whole second.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_TIME, 0, 0));

        // Both file names and the later title come from this start time at one-second resolution.
        mRecStartDate = System.currentTimeMillis();
        Date date = new Date(mRecStartDate);

        // ファイル名の設定
        mSoundFileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date) + ".wav";
        // The power file shares the WAV file's timestamp stem, so the pair can be matched, and
        // both lie in mSoundFileDir.
        mPowerFileName = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date) + ".pow";

        // サービスを開始
        Intent intent = new Intent(this, WaveRecorderService.class);
        // BIND_AUTO_CREATE creates the service if needed; the actual recording begins later, in
        // onServiceConnected.
        bindService(intent, m_connection, Context.BIND_AUTO_CREATE);

        // タイマー動作開始
        mTimer.scheduleAtFixedRate(mTimeUpdateTask, 0, mTimeIntervalMillis);

        // Set right after binding, so the stop paths see a running recording even before the
        // service connection arrives.
        mIsRecording = true;
        mIsRecorded = false;

        // Starts a location lookup only when the preference is enabled.
        updateLocation();
    }

    /**
     * 録音停止
     */
    private void cancelRecording()
    {
        // Stops the recording Timer, stops and unbinds the service, records the length and title,
        // ends any location request, and flips the state flags. Every stop path (manual,
        // service-reported, error and onDestroy) runs through here.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // サービス停止
        try {
            m_recorderService.stop();
        } catch (RemoteException e) {
            Log.e(getResources().getString(R.string.app_name), e.getMessage(), e);
        }

        unbindService(m_connection);

        // 録音データの長さを設定
        mVoiceInfo.setLength(mTimeElapsedMillis);
        // The title is the same timestamp as the file stem, without an extension.
        Date date = new Date(mRecStartDate);
        mTitle = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date);

        if(mLocationManager != null){
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
        }

        // After this, back and TOP return results instead of asking for confirmation.
        mIsRecording = false;
        mIsRecorded = true;
    }

    /**
     * 録音位置情報を設定
     */
    private void updateLocation(){
        // A fix from a previous recording is discarded first, so an old position is never saved
        // with a new recording.
        mLocation = null;

        if (mIsUseLocation) {
            if (mLocationManager == null) {
                mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            }

            // Tries the last known GPS position first, then the network position only if GPS gave
            // nothing.
            if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && mLocation == null) {
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // Asks for updates from the best enabled provider every 1000 ms or 1 metre;
            // mLocationListener keeps the first fix and then unregisters.
            String provider = mLocationManager.getBestProvider(new Criteria(), true);
            if (provider != null) {
                mLocationManager.requestLocationUpdates(provider, 1000, 1.f, mLocationListener);
            }
        }
    }

    /**
     * 音声情報の初期化
     */
    private void initVoiceInfo(){
        // Sets the fixed audio format once per activity; the sample rate also configures the
        // service in onServiceConnected.
        mVoiceInfo.setDate(0);
        mVoiceInfo.setLength(0);
        mVoiceInfo.setKind(1);
        mVoiceInfo.setBit(WaveFileFormat.SAMPLE_PER_BIT_16);
        mVoiceInfo.setSamples(WaveFileFormat.SAMPLING_FREQ_8000);
        mVoiceInfo.setChannel(WaveFileFormat.CHANNEL_MONO);  // 1:モノラル
        mVoiceInfo.setMemo("");
    }

    /**
     * 音声情報の更新
     * @return RecVoiceInfo
     */
    private RecVoiceInfo updateVoiceInfo() {
        // Fills the per-recording fields from the title, start time, WAV length, the three
        // condition selections and the memo. Both sleep start and sleep end are set to the
        // recording start time.
        mVoiceInfo.setName(mTitle); // タイトル指定
        mVoiceInfo.setDate(mRecStartDate);
        mVoiceInfo.setLength(mTotalTimeMillis);
        mVoiceInfo.setTired(getTiredSelected());
        mVoiceInfo.setExercise(getExerciseSelected());
        mVoiceInfo.setAlcohol(getAlcoholSelected());
        mVoiceInfo.setMemo(mEditMemo.getText().toString());

        // Without a fix, the GPS info already held by mVoiceInfo is left as it was.
        if (mLocation != null) {
            mVoiceInfo.setGpsInfo(new AvmGpsInfo(mLocation.getLatitude(), mLocation.getLongitude()));
        }

        // 寝始め・起床時間の設定（録音開始時刻）
        mVoiceInfo.setSleepStart(mRecStartDate);
        mVoiceInfo.setSleepEnd(mRecStartDate);

        return mVoiceInfo;
    }

    /**
     * 解析用ユーザ情報を作成
     */
    private AnalyzeRequestInfo createUserInfo(){
        // Builds the profile sent with the analysis request from the user preferences, using
        // defaults where a value is missing.
        AnalyzeRequestInfo aui = new AnalyzeRequestInfo();

        // ユーザIDセット
        aui.setUserId(mUserId);

        aui.setGender(mSharedPref.getInt(getString(R.string.user_param_gender), 0));
        aui.setBirthYear(mSharedPref.getInt(getString(R.string.user_param_birth_year), 1970));
        aui.setBirthMonth(mSharedPref.getInt(getString(R.string.user_param_birth_month), 1));
        aui.setBirthDate(mSharedPref.getInt(getString(R.string.user_param_birth_date), 1));
        // Height and weight are stored as strings; a missing one becomes 999, and a value that is
        // not an integer makes parseInt throw NumberFormatException.
        aui.setHeight(Integer.parseInt(mSharedPref.getString(getString(R.string.user_param_height), "999")));
        aui.setWeight(Integer.parseInt(mSharedPref.getString(getString(R.string.user_param_weight), "999")));

        aui.setDate(mRecStartDate);

        // 寝始め・起床時間のセット
        aui.setSleepStart(mRecStartDate);
        aui.setSleepEnd(mRecStartDate);

        // 音声の長さセット
        try {
            // Reads the true data length from the WAV header; if the file cannot be read, the
            // previous mTotalTimeMillis is sent.
            mTotalTimeMillis = new WaveFileReader(mSoundFileDir + "/" + mSoundFileName, false).getDataMsec();
        } catch (Exception ex) {
        }
        aui.setLength(mTotalTimeMillis);

        // 録音位置情報セット
        if (mLocation != null) {
            aui.setLatitude(mLocation.getLatitude());
            aui.setLongitude(mLocation.getLongitude());
        }

        return aui;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back key: confirm during recording, return results after a stop, confirm cancelling a
        // pending countdown, otherwise default handling; the handled cases report the key as
        // consumed.
        boolean ret = true;

        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mIsRecording){
                confirmCancelRecording();
            } else if (mIsRecorded) {
                backToCaller();
            } else if (mTimer != null) {
                confirmCancelReservedRecording();
            } else {
                ret = super.onKeyUp(keyCode, event);
            }
        } else{
            // Keys other than back are logged and passed to the default handling.
            SC4dLogger.InfoLog(this, "onKeyUP is " + keyCode);
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * 何もしない
     */
    @Override
    public void onUserLeaveHint() {
    }

    /**
     * 録音キャンセルの確認をする
     */
    private void confirmCancelRecording(){

        // Ends the recording only on the positive button; the negative button just closes the
        // dialog and recording continues.
        AlertDialog.Builder alert =
                new AlertDialog.Builder(this);

        alert.setTitle(R.string.recordingactivity_dlg_analyze_title);
        alert.setMessage(R.string.recordingactivity_dlg_short_time);

        // 録音終了
        alert.setPositiveButton(R.string.recordingactivity_dlg_analyze_finish, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                // The level bars are cleared half a second later instead of at once.
                mProgressHandler.postDelayed(mInitProgressBar, 500);

                // 録音終了
                cancelRecording();

                // 録音前画面を表示
                showItemsBeforeRecording();

                confirmDataBehavior();
            }
        });

        alert.setNegativeButton(R.string.button_tag_info_cancel, null);

        alert.create().show();
    }

    /**
     * 録音データを解析・保存・削除のどれにするか選択してもらう
     */
    private void confirmDataBehavior() {
        // Offers analyze, save only, or delete for the just-stopped recording; the screen stays
        // open in the setup state, so another recording can follow.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.recordingactivity_dlg_analyze_title);
        alert.setMessage(R.string.recording_dlg_databehavior_message);

        // 解析する
        alert.setPositiveButton(R.string.recording_dlg_databehavior_alzbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                // Uploads after 500 ms, and the flag makes the upload callback record the current
                // time as the wake-up time.
                mUpdHandler.postDelayed(mUploadTask, 500);
                mRecCancelFlg = true;
            }
        });

        // データ保存のみ
        alert.setNeutralButton(R.string.recording_dlg_databehavior_savebtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                saveExternalStrage(SqliteSASVoice.SAS_ANALYSIS_STATE_NON);

                // saveExternalStrage has just set mVoiceId, so the id appended here is this
                // recording's.
                mAryVoiceId.add(mVoiceId);

                // 起床時間セット（現在の時間）
                Date dtWakeup = new Date(System.currentTimeMillis());
                // Wake-up times are formatted like "yyyy-MM-dd HH:mm:ss.SSS", with milliseconds.
                mAryWakeup.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(dtWakeup));
            }
        });

        // データを削除する
        alert.setNegativeButton(R.string.recording_dlg_databehavior_delbtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                // Removes everything in the upload directory, including the just-recorded WAV and
                // power files.
                deleteFileInUpload();
            }
        });

        alert.create().show();
    }

    /**
     * 録音予約のキャンセルの確認をする
     */
    private void confirmCancelReservedRecording(){
        // Shown for the back key while a countdown is pending; the positive button stops the
        // countdown Timer and restores the setup screen.
        AlertDialog.Builder alert =
                new AlertDialog.Builder(this);

        alert.setTitle(R.string.recordingactivity_dlg_analyze_title);
        alert.setMessage(R.string.recordingactivity_dlg_cancel_reserve);

        // 予約タイマーキャンセル
        alert.setPositiveButton(R.string.recordingactivity_dlg_analyze_finish, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;

                    mElapsedCountdown = 0;
                }

                // 録音前画面を表示
                showItemsBeforeRecording();
            }
        });

        alert.setNegativeButton(R.string.button_tag_info_cancel, null);

        alert.create().show();
    }

    /**
     *  アップロード成功コールバック
     *
     * @param status [uploading status]
     * @param reqId   [request ID]
     * @param voiceId [voice ID]
     */
    public void uploadSuccess(int status, String reqId, String voiceId) {
        // Stored before saving, so the database row carries the analysis request id.
        mAnalysisId = reqId;

        // Saves the row as being analyzed and moves the files to the archive; this also sets
        // mVoiceId.
        saveExternalStrage(SqliteSASVoice.SAS_ANALYSIS_STATE_ANALYZING);

        mAryVoiceId.add(mVoiceId);

        // 起床時間セット
        if (mRecCancelFlg) {
            Date dtWakeup = new Date(System.currentTimeMillis());
            mAryWakeup.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(dtWakeup));
        } else {
            // A null entry keeps mAryWakeup the same length as mAryVoiceId when no wake-up time
            // applies.
            mAryWakeup.add(null);
        }

        mRecCancelFlg = false;

        // Returns to the caller right after a successful upload, unlike the save-only choice,
        // which keeps the screen open.
        backToCaller();
    }

    /**
     *  アップロード失敗コールバック
     */
    public void uploadFaile() {
        // A failed upload is still saved, as unanalyzed, and the activity returns to the caller
        // just as after a success.
        saveExternalStrage(SqliteSASVoice.SAS_ANALYSIS_STATE_NON);

        mAryVoiceId.add(mVoiceId);

        // 起床時間セット
        if (mRecCancelFlg) {
            Date dtWakeup = new Date(System.currentTimeMillis());
            mAryWakeup.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(dtWakeup));
        } else {
            mAryWakeup.add(null);
        }

        mRecCancelFlg = false;

        backToCaller();
    }

    /**
     * 録音データの保存
     */
    private void saveExternalStrage(int status) {
        // 音声の長さセット
        try {
            // Saves one recording: refreshes the WAV length, fills mVoiceInfo, derives mVoiceId by
            // hashing the recording date string (falling back to "0"), inserts the database row
            // with the given status, then moves the WAV and power files into the archive
            // directory.
            mTotalTimeMillis = new WaveFileReader(mSoundFileDir + "/" + mSoundFileName, false).getDataMsec();
        } catch (Exception ex) {
        }

        // Reads the condition buttons and memo from the views, so it has to run on the main
        // thread.
        RecVoiceInfo avi = updateVoiceInfo();

        // VoiceIdの生成
        mVoiceId = "0";
        // Any exception from hashing leaves the id at "0".
        try {
            mVoiceId = HashCode.crypt(avi.getDateOfStr());
        } catch (Exception ex) {
        }

        // DB保存
        SqliteSASVoice sqliteVoice = new SqliteSASVoice(this, SqliteSASVoice.AVM_VOICE_LOCAL_DB);

        // The status argument decides whether the row is stored as unanalyzed or as being
        // analyzed.
        sqliteVoice.insert(
                mUserId,                // ユーザID
                mVoiceId,               // 日付から生成したハッシュをVoiceIDとする
                mServiceId,             // サービスID
                avi.getName(),          // ファイル名
                avi.getDateOfStr(),     // 録音日時
                avi.getLength(),        // 録音時間(msec)
                avi.getKind(),          // 音声種別
                avi.getBit(),           // ビット数
                avi.getSamples(),       // サンプリング数
                avi.getChannel(),       // チャンネル数
                avi.getTired(),         // 負担
                avi.getExercise(),      // 運動
                avi.getAlcohol(),       // 飲酒
                avi.getMemo(),          // メモ
                avi.getGpsInfo().IsUsed()?1:0,                  // GPS使用
                avi.getGpsInfo().getLatitude(),                 // 緯度
                avi.getGpsInfo().getLongitude(),                // 経度
                1,
                mAnalysisId,        // 分析ID
                status,    // ステータス（未解析/解析完了（成功・失敗））
                avi.getAnalysisRatio(),
                avi.getAnalysisGap(),
                avi.getAnalysisLevel(),
                avi.getAnalysisSections(),
                avi.getSleepStartOfStr(),
                avi.getSleepEndOfStr(),
                mSoundFileName);        // サウンドファイル名

        sqliteVoice.close();

        // アーカイブフォルダへ移動
        String newDirname = ExternalStrageUtil.getAbsolutePath() + "/" + getApplicationContext().getPackageName() + "/archive";
        // Once moved out of the upload directory, the files are no longer removed by
        // deleteFileInUpload; a file that cannot be read stays where it is.
        File wavfile = new File(mSoundFileDir + "/" + mSoundFileName);
        if (wavfile.canRead()) {
            wavfile.renameTo(new File(newDirname + "/" + mSoundFileName));
        }

        File powfile = new File(mSoundFileDir + "/" + mPowerFileName);
        if (powfile.canRead()) {
            powfile.renameTo(new File(newDirname + "/" + mPowerFileName));
        }
    }

    /**
     * アップロードディレクトリのファイルを削除
     */
    private void deleteFileInUpload() {
        // list() returns null when the directory does not exist or cannot be read, and then
        // nothing is deleted.
        File uploadDir = new File(mSoundFileDir);
        String fileNames[] = uploadDir.list();
        // ディレクトリが読めない場合は何もしない
        if (fileNames == null) {
            return;
        }

        // Deletes every entry in the directory, not only this session's files.
        for (int i = 0; i < fileNames.length; i++) {
            File f = new File(mSoundFileDir + "/" + fileNames[i]);
            f.delete();
        }
    }

    // 結果を返して終了する
    private void backToCaller() {
        // Returns result code 3 with the saved id list, the matching wake-up list, the most recent
        // voice id, and a flag marking that recording ended.
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.extra_array_voiceid), mAryVoiceId);
        intent.putExtra(getString(R.string.extra_wakeup_time), mAryWakeup);
        intent.putExtra(getString(R.string.extra_voiceid), mVoiceId);
        intent.putExtra(getString(R.string.extra_recended), true);

        setResult(3, intent);
        finish();
    }

    @Override
    public void requestSuccess(String html) {
        // Login-request callback: opens another activity for result, passing it the returned HTML
        // to display.
        Intent in = new Intent(getApplicationContext(), DocomoIFActivity.class);

        in.putExtra(getString(R.string.extra_showhtml), html);
        startActivityForResult(in, SC4dConstants.ACTIVITY_DOCOMO_IF);
    }

    /**
     * Login request errors are ignored on this screen.
     */
    @Override
    public void requestError() {
    }
}
