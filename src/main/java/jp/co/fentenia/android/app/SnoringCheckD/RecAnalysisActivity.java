/*
 * Shows the analysis of one recorded night, described by the RecVoiceInfo passed in the launching
 * intent, and plays back selected parts of its recording. activityInit checks the power and snore
 * files and binds up to three PowerView strips, each covering one hour from the start of the
 * recording. It loads apnea sections from SQLite, sorts them into those strips by start time, and
 * fills the result, time and condition widgets. Tapping a section opens a player dialog and binds
 * WavePlayerService to play that span, while a 100 ms runnable moves the seek bar from the elapsed
 * time the service reports. stopPlaying ends playback and is reached from the stop button, the
 * service callbacks and onDestroy.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.fentenia.android.app.SnoringCheckD.adapter.RecVoiceInfo;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASSection;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.app.SnoringCheckD.task.WebRequestTask;
import jp.co.fentenia.android.app.SnoringCheckD.userinfo.AnalyzeSectionInfo;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dManager;
import jp.co.fentenia.android.srv.IWavePlayerListener;
import jp.co.fentenia.android.srv.IWavePlayerService;
import jp.co.fentenia.android.srv.WavePlayerService;
import jp.co.fentenia.android.view.PowerView;
import jp.co.fentenia.android.view.PowerViewInfo;
import jp.co.fentenia.util.FileManager;

/**
 * 録音結果を解析するアクティビティクラス.
 */
public class RecAnalysisActivity extends Activity implements WebRequestTask.LoginListener
{
    /** パワーデータ表示Viewのオフセット時間 1 : 00～01:00*/
    private static final int POWERVIEW_FST_STRPOINT = 0;
    /** パワーデータ表示Viewのオフセット時間 2 : 01:00～02:00*/
    private static final int POWERVIEW_SND_STRPOINT = 3600000;
    /** パワーデータ表示Viewのオフセット時間 3 : 02:00～03:00*/
    private static final int POWERVIEW_TRD_STRPOINT = 7200000;
    
    // XMLのView紐付け用変数
    /** パワーデータ表示View  */
    private PowerView mPowerView1 = null;
    /** パワーデータ表示View  */
    private PowerView mPowerView2 = null;
    /** パワーデータ表示View  */
    private PowerView mPowerView3 = null;
    
    /** 開始時刻 */
    private TextView mTextBedinTime = null;
    
    /** 終了時刻 */
    private TextView mTextBedoutTime = null;
    
    /** 睡眠時間 */
    private TextView mTextSleepTime = null;
    
    /** いびき率 */
    private TextView mTextSnoringRatio = null;
    
    /** いびき連続回数 */
    private TextView mTextSnoringGap = null;
    
    /** いびき率ヘルプボタン */
    private Button mBtnSnoringRatio = null;
    
    /** いびき連続回数ヘルプボタン */
    private Button mBtnSnoringGap = null;    
    
    /** いびきレベル画像 */
    private ImageView mImageResult = null;
    
    /** いびきレベルメッセージ */
    private TextView mTextResult = null;
    
    /** 疲労感情報0 */
    private ImageView mTextTiredZero = null;
    
    /** 疲労感情報1 */
    private ImageView mTextTiredLow = null;
    
    /** 疲労感情報2 */
    private ImageView mTextTiredMid = null;
    
    /** 疲労感情報3 */
    private ImageView mTextTiredHigh = null;
    
    /** 運動情報0 */
    private ImageView mTextExerciseZero = null;
    
    /** 運動情報1 */
    private ImageView mTextExerciseLow = null;
    
    /** 運動情報2 */
    private ImageView mTextExerciseMid = null;
    
    /** 運動情報3 */
    private ImageView mTextExerciseHigh = null;
    
    /** アルコール情報0 */
    private ImageView mTextAlcoholZero = null;
    
    /** アルコール情報1 */
    private ImageView mTextAlcoholLow = null;
    
    /** アルコール情報2 */
    private ImageView mTextAlcoholMid = null;
    
    /** アルコール情報3 */
    private ImageView mTextAlcoholHigh = null;
    
    /** メモ */
    private TextView mTextMemo = null;
    
    /** 編集ボタン */
    private ImageButton mEditBtn = null;
    
    /** 対処法サンプルボタン */
    private ImageButton mSampleBtn = null;
    
    /** Topボタン */
    private ImageButton mImgBtnTop = null;
    
    /** Helpボタン */
    private ImageButton mImgBtnHelp = null;
    
    /** Infoボタン */
    private ImageButton mImgBtnInfo = null;
    
    /** Userボタン */
    private ImageButton mImgBtnUser = null;
    
    /** 値説明用のダイアログボックス */
    private Dialog mDescDlg = null;
    
    // アクティビティ内データ保持用領域
    
    /** 録音機能との連携用VoiceInfo */
    private RecVoiceInfo mVoiceInfo = null;
    
    /** 共通画面イベントクラス */
    private CommonActivity mCommonAct = null;
    
    /** Analyze無呼吸区間情報 */
    private ArrayList<AnalyzeSectionInfo> mSections = null;
    
    /** パワーデータ表示Viewの0:00～1:00 */
    private ArrayList<PowerViewInfo> mViewList1 = null;
    
    /** パワーデータ表示Viewの1:00～2:00 */
    private ArrayList<PowerViewInfo> mViewList2 = null;
    
    /** パワーデータ表示Viewの2:00～3:00 */
    private ArrayList<PowerViewInfo> mViewList3 = null;
    
    /** 再生用サービス */
    private IWavePlayerService mPlayerService = null;
    
    /** ハンドラ */
    private Handler mHandler = null;
    
    /** 再生開始ポイント */
    private long mPlayPos = 0L;

    /** 再生停止ポイント */
    private long mStopPos = 0L;

    /** 再生速度 */
    private float mSpeedRate = 1.0F;

    /** 増幅率 */
    private float mAmpRate = 4.0F;

    /** 再生中フラグ */
    private boolean mIsPlaying = false;
    
    /** 再生画面ダイアログ */
    private AlertDialog mDlgSubMenu = null;

    /** 停止ボタン */
    private ImageButton mBtnStop = null;
    
    /** 再生位置シークバー */
    private SeekBar mSeekBar = null;
    
    /** 経過時間【ms】 */
    private int mElapsedTime = 0;
    
    /** シークバー進行用ハンドラ */
    private Handler mSeekBarHandler = new Handler();
    
    /** PowerView 中身表示開始開始ポイント */
    private int mPowerViewDrawPoint[] = { POWERVIEW_FST_STRPOINT, POWERVIEW_SND_STRPOINT, POWERVIEW_TRD_STRPOINT };
    
    // イベント処理用変数
    
    /**
     * PowerViewリストイベントリスナ
     */
    private PowerView.PowerViewListener mPowerViewListener = new PowerView.PowerViewListener()
    {
        // Receives a tap on a section of one of the three PowerViews, with startPoint and endPoint
        // in milliseconds from the start of the recording. A readable WAV archive is required;
        // without it only an alert is shown and no service is bound.
        @Override
        public void powerViewInfo(View view, int position, long startPoint, long endPoint)
        {
            
            // The WAV path is resolved on every tap rather than cached, so a file created after
            // the screen opened is found.
            File wavfile = new File(FileManager.
                    getArchiveFileName(view.getContext(),
                            mVoiceInfo.getWavfileName()));
            
            // ファイル存在チェック
            if (!wavfile.canRead())
            {
                // まだ作成されていない場合
                AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                // The titled alert has only an OK button, with no listener, so the user can only
                // dismiss it and nothing is retried.
                alert.setTitle(R.string.dlg_ttl_no_wavefile);
                alert.setMessage(R.string.dlg_msg_no_wavefile);
                alert.setPositiveButton("OK", null);
                alert.show();
            }
            else
            {
                // 再生画面の作成
                View viewPlayDlg = getDialogView(R.layout.player_dlg, startPoint, endPoint);
                
                // View作成
                mBtnStop = (ImageButton)viewPlayDlg.findViewById(R.id.btn_playstop);
                // The stop button and the seek bar are kept in fields because the stop listener,
                // the seek bar runnable and stopPlaying reach them after this method returns.
                mBtnStop.setOnClickListener(mStopClickListener);
                
                mSeekBar = (SeekBar)viewPlayDlg.findViewById(R.id.skb_playtime);
                // The bar's range is the span length, and updateTime makes progress relative to
                // the span start, so both use the same zero. For example, start 3,700,000 and end
                // 3,760,000 give a maximum of 60,000.
                mSeekBar.setMax((int)(endPoint - startPoint));
                // The elapsed time is reset before the dialog appears, so the bar starts at zero
                // and not at the last value of an earlier playback.
                mElapsedTime = 0;
                mSeekBar.setProgress(mElapsedTime);
                
                // 画面作成
                mDlgSubMenu = new AlertDialog.Builder(view.getContext()).create();
                mDlgSubMenu.setView(viewPlayDlg);
                // The dialog is shown before the service is bound, so it is visible while the
                // connection is still pending.
                mDlgSubMenu.show();
                
                // サービス処理
                if (mIsPlaying)
                {
                    // When a playback is already running, this tap only stops it; no new bind is
                    // made for this tap.
                    stopPlaying();
                }
                else
                {
                    // The span must be stored before bindService, because onServiceConnected reads
                    // mPlayPos and mStopPos when the asynchronous connection arrives.
                    mPlayPos = startPoint;
                    mStopPos = endPoint;
                    Intent intent = new Intent(view.getContext(), WavePlayerService.class);
                    // With BIND_AUTO_CREATE the service is created if needed; playback itself
                    // starts only later, in mPlyServiceConnection.onServiceConnected.
                    bindService(intent, mPlyServiceConnection, Context.BIND_AUTO_CREATE);
                    
                    // The flag is set at bind time, before the connection exists. stopPlaying
                    // therefore checks mPlayerService as well and unbinds only once the service is
                    // connected.
                    mIsPlaying = true;
                }
                
                // ハンドラ処理
                mSeekBarHandler.postDelayed(barModifyView, 100);
            }
        }
    };
    
    // ClickListener
    /** Stopクリックリスナ */
    private View.OnClickListener mStopClickListener = new View.OnClickListener()
    {
        // Stops the seek bar updates first, so the runnable no longer writes to a bar whose dialog
        // stopPlaying is about to dismiss.
        @Override
        public void onClick(View v)
        {
            
            // ミリ秒毎の処理を停止
            mSeekBarHandler.removeCallbacks(barModifyView);
            
            // Without a running playback the tap only stops the bar updates and leaves the dialog
            // open.
            if (mIsPlaying)
            {
                stopPlaying();
            }          
        }
    };

    /** Service接続クラス */
    private ServiceConnection mPlyServiceConnection = new ServiceConnection()
    {
        // Runs when the bind started in powerViewInfo completes. It opens the archived WAV with
        // the listener attached, then sets the range, speed and gain, and then starts playback.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            String wavfile = FileManager.getArchiveFileName(getApplicationContext(), mVoiceInfo.getWavfileName());
            // The binder is wrapped as the AIDL interface and kept in a field; stopPlaying and
            // onServiceDisconnected use this field.
            mPlayerService = IWavePlayerService.Stub.asInterface(service);
            try
            {
                // prepare must succeed before seeking or starting. A false result means the file
                // could not be opened, and that is the case the toast reports.
                if (mPlayerService.prepare(wavfile, mPlayerListener))
                {
                    // The start and stop points are passed together, so the service plays only the
                    // tapped span. Its end is reported through reachedEndpoint.
                    mPlayerService.seekMsec2(mPlayPos, mStopPos);
                    // The speed (1.0) and the gain factor (4.0) come from fields that this class
                    // sets only at declaration, so every playback uses these values.
                    mPlayerService.setSpeed(mSpeedRate);
                    mPlayerService.setAmplification(mAmpRate);
                    mPlayerService.start();
                }
                else
                {
                    // The error toast uses the application context, since the callback is not tied
                    // to the dialog's view.
                    Toast.makeText(getApplicationContext(),
                            R.string.analysisactivity_fileopen_error,
                            Toast.LENGTH_LONG).show();

                    // On a failed prepare the service is unbound and both fields are reset, so the
                    // next tap binds again instead of being treated as a stop.
                    unbindService(mPlyServiceConnection);
                    mPlayerService = null;
                    mIsPlaying = false;
                }
            }
            catch (RemoteException e)
            {
                // A remote failure is treated like a failed prepare: the service is unbound, its
                // reference dropped and the playing flag cleared.
                unbindService(mPlyServiceConnection);
                mPlayerService = null;
                mIsPlaying = false;
            }
        }
        
        // Called when the bound service is lost without an unbind. The listener is released and
        // both fields are reset, so the next tap starts a fresh bind.
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            try
            {
                // A release that fails remotely is only printed, so the cleanup below still runs.
                mPlayerService.release(mPlayerListener);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            mPlayerService = null;
            mIsPlaying = false;
        }
    };
    
    /**
     * 再生ステータスの変化を受け取るリスナ
     */
    private IWavePlayerListener mPlayerListener = new IWavePlayerListener.Stub()
    {
		// Service callback for a stop. The seek bar updates end at once, and the stop itself is
		// posted to mHandler, which onCreate creates on the main thread. This way the unbind and
		// the dialog dismissal in stopPlaying run there.
		@Override
		public void playerStoped() throws RemoteException
		{
			
			// Bar表示の停止
			mSeekBarHandler.removeCallbacks(barModifyView);
			
			// The flag is checked here to avoid posting a second stop when playback has already
			// been stopped from this side.
			if (mIsPlaying)
			{
				Runnable runnable = new Runnable()
				{
					
					@Override
					public void run()
					{
						stopPlaying();
					}
				};
				
				mHandler.post(runnable);
			}
		}
        
        // Converts the absolute position reported by the service into progress within the span.
        // For example, 3,712,500 ms with mPlayPos at 3,700,000 stores 12,500, which barModifyView
        // then shows.
        @Override
        public void updateTime(int position) throws RemoteException
        {
            mElapsedTime = position - (int)mPlayPos;
        }
        
        /**
         * 再生リストエンドポイントへ到達
         */
		@Override
		public void reachedEndpoint(int playpos) throws RemoteException
		{
			
			// Bar表示の停止
			mSeekBarHandler.removeCallbacks(barModifyView);
			
			stopPlaying();
		}
    };
    
    /**
     * SeekBar表示変化用のハンドラ処理
     */
    private Runnable barModifyView = new Runnable()
    {
        
        // Copies the latest elapsed time into the bar and schedules itself again after 100 ms. It
        // keeps running until removeCallbacks is called from the stop button, a service callback
        // or onDestroy.
        @Override
        public void run()
        {
            
            mSeekBar.setProgress(mElapsedTime);
            
            // 100ミリ秒後に再実行
            mSeekBarHandler.postDelayed(this, 100);
        }
    };
    
    /** 説明表示ダイアログ */
    private View.OnClickListener mSnoringValueDescription = new View.OnClickListener()
    {
        // Shared listener for the two help buttons. The id of the clicked button selects the
        // description layout and title shown in a new Dialog.
        @Override
        public void onClick(View view)
        {
            // ボタンIDにより表示内容を分離
            int layout = -1;
            String title = "";
            switch (view.getId())
            {
                case R.id.analysis_snoringratio_threshold:
                    // いびき率
                    layout = R.layout.view_snrratio_description;
                    title = getString(R.string.analysis_snoringratio_description);
                    break;
                case R.id.analysis_snoringgap_threshold:
                    // いびき回数
                    layout = R.layout.view_snrgap_description;
                    title = getString(R.string.analysis_snoringgap_description);
                    break;
                default:
                    break;
            }
            
            // ダイアログボックスの作成
            mDescDlg = new Dialog(view.getContext());
            mDescDlg.setTitle(title);
            mDescDlg.setContentView(layout);
            
            // 対処ボタンの初期化
            Button btnDtlOK = (Button) mDescDlg.findViewById(R.id.btn_ok);
            // The OK button comes from the inflated description layout, so each layout used here
            // must contain an element with id btn_ok.
            btnDtlOK.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View view)
                {
                    mDescDlg.cancel();
                }
                
            });
            
            mDescDlg.show();
        }
    };
    
    /** 別画面への遷移イベント */
    private View.OnClickListener mActivityTransListener = new View.OnClickListener()
    {
        // Shared listener for the edit and sample buttons; the clicked view's id decides which
        // screen is started.
        @Override
        public void onClick(View view)
        {
            switch (view.getId())
            {
                case R.id.analysis_edit_btn:
                    // 編集画面の起動
                    Intent intent
                            = new Intent(view.getContext(), RecEditActivity.class);
                    // The current RecVoiceInfo goes to the editor under the same extra key used in
                    // onCreate. The editor is started for a result, so onActivityResult can read
                    // back the edited record.
                    intent.putExtra(getString(R.string.extra_voiceinfo), mVoiceInfo);
                    startActivityForResult(intent, SC4dConstants.ACTIVITY_EDIT);
                    break;

                case R.id.analysis_sample_btn:
                    // 対処サンプル画面の起動
                    Intent menuIntent
                            = new Intent(view.getContext(), AboutMenuActivity.class);
                    // The sample screen gets only a URL string from resources and is started
                    // without a result.
                    menuIntent.putExtra(getString(R.string.extra_menu_url), getString(R.string.about_sample));
                    startActivity(menuIntent);
                    break;
                default:
                    break;
            }
        }
    };
    

    /**
     * コンストラクタ
     */
    public RecAnalysisActivity()
    {
        // Only calls Activity's constructor; all setup happens in onCreate.
        super();
    }

    /**
     * システム関連メソッド
     */
    
    /**
     * 生成処理
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Sets up the window, reads the record and builds the helpers before activityInit, which
        // needs all three.
        super.onCreate(savedInstanceState);
        
        // 標準装飾タイトルの非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been set.
        setContentView(R.layout.analysis_activity);
        
        // 録音情報の取得
        Intent intent = getIntent();
        // The record arrives as a Serializable extra. Every later step reads mVoiceInfo, so the
        // screen needs this extra to be present.
        mVoiceInfo = (RecVoiceInfo)intent.getSerializableExtra(getString(R.string.extra_voiceinfo));
        
        // インスタンス変数の生成
        mCommonAct = new CommonActivity(this);
        // The handler is created here, on the main thread, so the playerStoped callback can post
        // its stop to that thread.
        mHandler = new Handler();
        
        // 初期化処理
        activityInit();
    }
    
    /**
     * 画面初期化処理
     */
    private void activityInit()
    {
        
        // A missing power file is logged and reported in a dialog, but setup continues; only a
        // missing snore file skips the rest of the screen.
        String powfile = FileManager.
                getArchiveFileName(getApplicationContext(),
                        mVoiceInfo.getPowfileName());
        if (!FileManager.fileExists(powfile))
        {
            Log.e(getClass().getName(), "no Power file");
            SC4dManager.showErrorDialog(this,
                    getString(R.string.error_no_powfile));
        }
        
        String snrfile = FileManager.
                getArchiveFileName(getApplicationContext(),
                        mVoiceInfo.getSnrfileName());
        // When the snore file is missing, no PowerView, text value or button on this screen is
        // bound.
        if (!FileManager.fileExists(snrfile))
        {
            Log.e(getClass().getName(), "no Snoring file");
            SC4dManager.showErrorDialog(this,
                    getString(R.string.error_no_snrfile));
        }
        else
        {
            
            // PowerViewのドローポイントの作成
            mPowerViewDrawPoint[0] = mVoiceInfo.getTimerInMillis() + POWERVIEW_FST_STRPOINT;
            // The three draw points are the recording's timer value plus each one-hour offset. For
            // example, a timer of 1,000 gives 1,000, 3,601,000 and 7,201,000.
            mPowerViewDrawPoint[1] = POWERVIEW_SND_STRPOINT + mVoiceInfo.getTimerInMillis();
            mPowerViewDrawPoint[2] = POWERVIEW_TRD_STRPOINT + mVoiceInfo.getTimerInMillis();
            
            // 0:00～1:00のパワーデータの設定
            if (mVoiceInfo.getLength() > 0)
            {
                // A strip is bound only when the recording reaches into its hour. A length of
                // exactly 3,600,000 ms fills the first strip only, because the second needs a
                // length greater than that.
                mPowerView1 = (PowerView)findViewById(R.id.powerView1);
                // Each strip reads the same power file, starting at its own hourly offset from the
                // recording date.
                mPowerView1.setPowerFile(powfile, mVoiceInfo.getDate(), POWERVIEW_FST_STRPOINT);
                mPowerView1.setSnrFile(snrfile);
                mPowerView1.setListener(mPowerViewListener);
            }

            // 1:00～2:00のパワーデータの設定
            if (mVoiceInfo.getLength() > POWERVIEW_SND_STRPOINT)
            {
                mPowerView2 = (PowerView)findViewById(R.id.powerView2);
                mPowerView2.setPowerFile(powfile, mVoiceInfo.getDate(), POWERVIEW_SND_STRPOINT);
                mPowerView2.setSnrFile(snrfile);
                mPowerView2.setListener(mPowerViewListener);
            }

            // 2:00～3:00のパワーデータの設定
            if (mVoiceInfo.getLength() > POWERVIEW_TRD_STRPOINT)
            {
                mPowerView3 = (PowerView)findViewById(R.id.powerView3);
                mPowerView3.setPowerFile(powfile, mVoiceInfo.getDate(), POWERVIEW_TRD_STRPOINT);
                mPowerView3.setSnrFile(snrfile);
                mPowerView3.setListener(mPowerViewListener);                
            }
            
            // 無呼吸区間のデータの設定
            if (mVoiceInfo.getAnalysisSections() > 0)
            {
                // 無呼吸区間を取得
                getApneaSections();
                
                // When the analysis count is positive but the database has no rows, the list is
                // empty and only a verbose log line is written. The following steps then leave the
                // strips without icons.
                if (mSections.size() == 0)
                {
                    Log.v(getClass().getName(), "無呼吸区間なし");
                }

                // 無呼吸区間をViewに設定
                setViewOfApneaSections();
                
                // PowerViewのアイコン更新
                updatePowerView();
            }
            
            // 就寝時間
            mTextBedinTime = (TextView)findViewById(R.id.analysis_bedintime_value);
            mTextBedinTime.setText(mVoiceInfo.getSleepStartHHMMSS());
            
            // 起床時間
            mTextBedoutTime = (TextView)findViewById(R.id.analysis_bedouttime_value);
            mTextBedoutTime.setText(mVoiceInfo.getSleepEndHHMMSS());
            
            // 睡眠時間
            mTextSleepTime = (TextView)findViewById(R.id.analysis_sleeptime_value);
            // The sleep time is the difference between sleep end and sleep start, split into
            // hours, minutes and seconds. It is shown zero-padded, so {7, 5, 3} becomes
            // "07:05:03".
            int[] diff = SC4dManager.diffHourAndMinutesAndSec(mVoiceInfo.getSleepEnd(), mVoiceInfo.getSleepStart());
            mTextSleepTime.setText(String.format("%1$02d:%2$02d:%3$02d", diff[0], diff[1], diff[2]));
            
            // いびき率
            mTextSnoringRatio = (TextView)findViewById(R.id.analysis_snoringratio_value);
            // The ratio is shown with Double.toString, so 12.5 appears as "12.5％" with no fixed
            // number of decimals.
            mTextSnoringRatio.setText(Double.toString(mVoiceInfo.getAnalysisRatio()) + "％");
            mBtnSnoringRatio = (Button)findViewById(R.id.analysis_snoringratio_threshold);
            mBtnSnoringRatio.setOnClickListener(mSnoringValueDescription);
            
            // いびき連続数
            mTextSnoringGap = (TextView)findViewById(R.id.analysis_snoringgap_value);
            // The gap count is shown as an integer followed by the count unit.
            mTextSnoringGap.setText(Integer.toString(mVoiceInfo.getAnalysisGap()) + "回");
            mBtnSnoringGap = (Button)findViewById(R.id.analysis_snoringgap_threshold);
            mBtnSnoringGap.setOnClickListener(mSnoringValueDescription);
            
            // 判定アイコン
            mImageResult = (ImageView)findViewById(R.id.analysis_result_icon);
            // Both the result icon and the message resource come from the analysis level held in
            // the record.
            mImageResult.setImageResource(mVoiceInfo.getIconOfAnalysisLevel());

            // 判定メッセージ
            mTextResult = (TextView)findViewById(R.id.analysis_result_value);
            mTextResult.setText(getString(mVoiceInfo.getSupportOfAnalysisLevel()));
            
            // 疲労感状態表示ImageView
            mTextTiredZero = (ImageView)findViewById(R.id.analysis_tired_zero);
            mTextTiredLow  = (ImageView)findViewById(R.id.analysis_tired_low);
            mTextTiredMid  = (ImageView)findViewById(R.id.analysis_tired_mid);
            mTextTiredHigh = (ImageView)findViewById(R.id.analysis_tired_high);
            
            // 疲労感局所画面を初期化
            clearSelectedColor(1,
                    mTextTiredZero, mTextTiredLow, mTextTiredMid, mTextTiredHigh);
            
            // 疲労の程度を表示
            setSelectedColor(1, mVoiceInfo.getTired(),
                    mTextTiredZero, mTextTiredLow, mTextTiredMid, mTextTiredHigh);
            
            // 運動状態表示ImageView
            mTextExerciseZero = (ImageView)findViewById(R.id.analysis_exercise_zero);
            mTextExerciseLow  = (ImageView)findViewById(R.id.analysis_exercise_low);
            mTextExerciseMid  = (ImageView)findViewById(R.id.analysis_exercise_mid);
            mTextExerciseHigh = (ImageView)findViewById(R.id.analysis_exercise_high);
            
            // 運動局所画面を初期化
            clearSelectedColor(2,
                    mTextExerciseZero, mTextExerciseLow, mTextExerciseMid, mTextExerciseHigh);
            
            // 運動の程度を表示
            setSelectedColor(2, mVoiceInfo.getExercise(),
                    mTextExerciseZero, mTextExerciseLow, mTextExerciseMid, mTextExerciseHigh);
            
            // アルコール表示ImageView
            mTextAlcoholZero = (ImageView)findViewById(R.id.analysis_alcohol_zero);
            mTextAlcoholLow  = (ImageView)findViewById(R.id.analysis_alcohol_low);
            mTextAlcoholMid  = (ImageView)findViewById(R.id.analysis_alcohol_mid);
            mTextAlcoholHigh = (ImageView)findViewById(R.id.analysis_alcohol_high);
            
            // アルコール局所画面を初期化
            clearSelectedColor(2,
                    mTextAlcoholZero, mTextAlcoholLow, mTextAlcoholMid, mTextAlcoholHigh);
            
            // アルコールの程度を表示
            setSelectedColor(2, mVoiceInfo.getAlcohol(),
                    mTextAlcoholZero, mTextAlcoholLow, mTextAlcoholMid, mTextAlcoholHigh);
            
            
            // メモ
            mTextMemo = (TextView)findViewById(R.id.analysis_memo_value);
            // The memo is shown exactly as stored in the record.
            mTextMemo.setText(mVoiceInfo.getMemo());
            
            // 編集ボタン
            mEditBtn = (ImageButton)findViewById(R.id.analysis_edit_btn);
            mEditBtn.setOnClickListener(mActivityTransListener);
            
            // 対処法サンプルボタン
            mSampleBtn = (ImageButton)findViewById(R.id.analysis_sample_btn);
            mSampleBtn.setOnClickListener(mActivityTransListener);
            
            // Topボタン
            mImgBtnTop = (ImageButton)findViewById(R.id.menu_top);
            // The four menu buttons use listeners owned by CommonActivity, so their behavior is
            // defined there and not in this class.
            mImgBtnTop.setOnClickListener(mCommonAct.mButtonMenuTopListener);
            
            // Helpボタン
            mImgBtnHelp = (ImageButton)findViewById(R.id.menu_help);
            mImgBtnHelp.setOnClickListener(mCommonAct.mButtonMenuHelpListener);
            
            // Infoボタン
            mImgBtnInfo = (ImageButton)findViewById(R.id.menu_info);
            mImgBtnInfo.setOnClickListener(mCommonAct.mButtonMenuInfoListener);
            
            // Userボタン
            mImgBtnUser = (ImageButton)findViewById(R.id.menu_user);
            mImgBtnUser.setOnClickListener(mCommonAct.mButtonMenuUserListener);
        }
    }
    
    /**
     * DB内にある無呼吸検知区間を取得する
     */
    private void getApneaSections()
    {
        
        // A new list is created on every call, so rerunning activityInit after an edit does not
        // add the old sections again.
        mSections = new ArrayList<AnalyzeSectionInfo>();
        SqliteSASSection sqliteSection = new SqliteSASSection(this, SqliteSASSection.AVM_SECTION_LOCAL_DB);
        // The rows are those stored under this recording's analysis id; each row gives a start and
        // an end in milliseconds.
        Cursor cursor = sqliteSection.getCursor(mVoiceInfo.getAnalysisId());
        // No rows is treated as a normal outcome: the cursor and database are closed, and
        // mSections stays empty rather than null.
        if (cursor.getCount() < 1)
        {
            // 行が無い場合も准正常終了
            cursor.close();
            sqliteSection.close();
        }
        else
        {
            
            AnalyzeSectionInfo section = null;
            
            cursor.moveToFirst();
            // moveToPosition returns false once i passes the last row, and that ends the loop.
            for (int i = 0 ; cursor.moveToPosition(i) ; i++)
            {
                section = new AnalyzeSectionInfo();
                section.setStart(cursor.getInt(cursor.getColumnIndex("_start")));
                section.setEnd(cursor.getInt(cursor.getColumnIndex("_end")));
                mSections.add(section);
            }
            
            // The cursor is closed before the database in both branches.
            cursor.close();
            sqliteSection.close();
        }
    }
    
    /**
     * 無呼吸検知区間をViewの検知区間へ合わせこむ
     */
    private void setViewOfApneaSections()
    {
        
        // Each strip's list is rebuilt from scratch, and every section is placed into at most one
        // list.
        AnalyzeSectionInfo section = null;
        mViewList1 = new ArrayList<PowerViewInfo>();
        mViewList2 = new ArrayList<PowerViewInfo>();
        mViewList3 = new ArrayList<PowerViewInfo>();
        
        for (int i = 0 ; i < mSections.size() ; i++ )
        {
            section = mSections.get(i);
            int apneaStrPoint = section.getStart();
            int apneaEndPoint = section.getEnd();
            
            /* 無呼吸区間の登録 */
            if (apneaStrPoint >= 0 && apneaStrPoint < POWERVIEW_SND_STRPOINT)
            {
                // 0:00～1:00
                PowerViewInfo info = new PowerViewInfo(R.drawable.icon_2_30, apneaStrPoint, apneaEndPoint);
                mViewList1.add(info);
            }
            else if (apneaStrPoint >= POWERVIEW_SND_STRPOINT && apneaStrPoint < POWERVIEW_TRD_STRPOINT)
            {
                // 1:00～2:00
                PowerViewInfo info = new PowerViewInfo(R.drawable.icon_2_30, apneaStrPoint, apneaEndPoint);
                mViewList2.add(info);
            }
            else if (apneaStrPoint >= POWERVIEW_TRD_STRPOINT && apneaStrPoint < mVoiceInfo.getLength())
            {
                // 2:00～３:00
                PowerViewInfo info = new PowerViewInfo(R.drawable.icon_2_30, apneaStrPoint, apneaEndPoint);
                mViewList3.add(info);
            }
        }
    }
    
    /**
     * PowewView更新
     */
    private void updatePowerView()
    {
        
        // A list is pushed to its strip only when it has entries and the strip was bound.
        // invalidate then makes the view redraw with the section icons.
        if (mViewList1.size() > 0 && mPowerView1 != null)
        {
            mPowerView1.setPowerViewInfoList(mViewList1);
            mPowerView1.invalidate();
        }
        
        if (mViewList2.size() > 0 && mPowerView2 != null)
        {
            mPowerView2.setPowerViewInfoList(mViewList2);
            mPowerView2.invalidate();
        }
        
        if (mViewList3.size() > 0 && mPowerView3 != null)
        {
            mPowerView3.setPowerViewInfoList(mViewList3);
            mPowerView3.invalidate();
        }
    }
    
    
     /**
     * 色クリア用メソッド
     * 各パラメータのリソースIDを取得し、背景に設定する
     * mode 1 => 疲労状態(低、高)
     * それ以外 => アルコール、運動（少、多）
     */
    private void clearSelectedColor(int mode, ImageView zero, ImageView low, ImageView mid, ImageView high)
    {

        // 色のNoneを設定
        if (mode == 1)
        {
            // 疲労感
            zero.setBackgroundResource(R.drawable.condition_nothing_off);
            // Every image gets its "off" background. Only the low and high images depend on the
            // mode; the zero and middle images are the same in both modes.
            low.setBackgroundResource(R.drawable.condition_low_off);
            mid.setBackgroundResource(R.drawable.condition_middle_off);
            high.setBackgroundResource(R.drawable.condition_high_off);
        }
        else
        {
            // 運動、アルコール
            zero.setBackgroundResource(R.drawable.condition_nothing_off);
            low.setBackgroundResource(R.drawable.condition_few_off);
            mid.setBackgroundResource(R.drawable.condition_middle_off);
            high.setBackgroundResource(R.drawable.condition_many_off);
        }
    }
    
    
    /**
     * 各パラメータのリソースIDを取得し、背景に設定する
     * mode 1 => 疲労状態(低、高)
     * それ以外 => アルコール、運動（少、多）
     */
    private void setSelectedColor(int mode, int value,
            ImageView zero, ImageView low, ImageView mid, ImageView high)
    {
        
        // Turns on exactly one of the four images, chosen by the stored condition value. Any value
        // other than the four SqliteSASVoice constants leaves all four off.
        switch(value)
        {
            case SqliteSASVoice.CONDITION_ZERO:
                zero.setBackgroundResource(R.drawable.condition_nothing_on);
                break;
            case SqliteSASVoice.CONDITION_LOW:
                // The low and high levels pick their images by mode, matching the clearing done by
                // clearSelectedColor with the same mode.
                if (mode == 1)
                {
                    // 疲労感
                    low.setBackgroundResource(R.drawable.condition_low_on);
                }
                else
                {
                    // 運動、アルコール
                    low.setBackgroundResource(R.drawable.condition_few_on);
                }
                break;
            case SqliteSASVoice.CONDITION_MID:
                mid.setBackgroundResource(R.drawable.condition_middle_on);
                break;
            case SqliteSASVoice.CONDITION_HIGH:
                if (mode == 1)
                {
                    // 疲労感
                    high.setBackgroundResource(R.drawable.condition_high_on);
                }
                else
                {
                    // 運動、アルコール
                    high.setBackgroundResource(R.drawable.condition_many_on);
                }                
                break;
            default:
                // Nothing.
                break;
        }
    }
    
    /**
     * 開始処理
     */
    @Override
    public void onStart()
    {
        // onStart, onRestart, onResume and onStop only delegate to the framework. Playback
        // therefore keeps running while the screen is in the background, until it is stopped or
        // the activity is destroyed.
        super.onStart();
    }

    /**
     * 再開処理
     */
    @Override
    public void onRestart()
    {
        super.onRestart();
    }
    
    /**
     * 前面遷移処理
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * 背面遷移処理
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * 破棄処理
     */
    @Override
    public void onDestroy()
    {
        // Tears down the playback first and then releases the views and lists built by
        // activityInit.
        super.onDestroy();
        
        // 再生中の区間を止め、サービスの接続を解放
        mSeekBarHandler.removeCallbacks(barModifyView);
        if (mIsPlaying)
        {
            stopPlaying();
        }
        
        // ボイス関連のメモリ解放
        if (mPowerView1 != null)
        {
            // terminate is called on each strip that activityInit bound; a strip that was never
            // bound is still null and is skipped.
            mPowerView1.terminate();
            mPowerView1 = null;
        }
        if (mPowerView2 != null)
        {
            mPowerView2.terminate();
            mPowerView2 = null;
        }
        if (mPowerView3 != null)
        {
            mPowerView3.terminate();
            mPowerView3 = null;
        }
        
        // ローカル領域のメモリ解放
        if (mSections != null)
        {
            // Every list is cleared and its field set to null; the null checks cover a screen
            // whose snore file was missing and so built no lists.
            mSections.clear();
            mSections = null;
        }
        if (mViewList1 != null)
        {
            mViewList1.clear();
            mViewList1 = null;
        }
        if (mViewList2 != null)
        {
            mViewList2.clear();
            mViewList2 = null;
        }
        if (mViewList3 != null)
        {
            mViewList3.clear();
            mViewList3 = null;
        }

        if (mVoiceInfo != null)
        {
            mVoiceInfo = null;
        }
    }
    
    /**
     * 再生用小画面の作成
     * 
     * @param id         テンプレートのレイアウトID
     * @param strPosMillis 開始位置【ミリ秒】
     * @param endPosMillis 終了位置【ミリ秒】
     * @return 作成したView
     */
    private View getDialogView(int id, long strPosMillis, long endPosMillis)
    {
        
        // Inflates the player layout with no parent, and fills the icon, date title and span text,
        // which the layout marks with tags.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View viewDlg = inflater.inflate(id, null);
        
        // アイコンの描画
        ImageView imageView = (ImageView)viewDlg.findViewWithTag("icon");
        // The icon and title come from the recording as a whole, not from the tapped section.
        imageView.setImageResource(mVoiceInfo.getIconOfAnalysisLevel());
        
        // タイトルの描画
        TextView titleView = (TextView)viewDlg.findViewWithTag("title");
        titleView.setText(mVoiceInfo.getDateYYYYMMDD());

        // 文字の表示
        TextView infoView = (TextView)viewDlg.findViewWithTag("apnInfo");
        // 表示時間の作成
        long sectionTime = mVoiceInfo.getDate() + strPosMillis;
        Date tmpDate = new Date(sectionTime);
        
        // Integer division drops partial seconds, and the length is then shown in whole minutes
        // once it reaches 60 s. For example, 95,000 ms gives 95 s and then "1分", 45,000 ms gives
        // "45秒", and 119,000 ms also shows "1分".
        long apnSec = ((endPosMillis - strPosMillis) / 1000);
        int apnLength = 0;
        String apnStr = "秒";
        // A span shorter than one second gives apnSec 0, so the length stays 0 and the unit stays
        // seconds.
        if (apnSec != 0)
        {
            
            int apnMin = (int)apnSec / 60;
            if (apnMin != 0)
            {
                apnLength = apnMin;
                apnStr = "分";
            }
            else
            {
                apnLength = (int)apnSec;
                apnStr = "秒";
            }
        }

        // infoTimeに表示格式に調整した無呼吸区間を設定する。
        infoView.setText(String.format("%s時%s分%s秒から%d%s間",
                new SimpleDateFormat("HH").format(tmpDate),
                new SimpleDateFormat("mm").format(tmpDate),
                new SimpleDateFormat("ss").format(tmpDate),
                apnLength,
                apnStr));
        
        return viewDlg;
    }
    

    /** 
     * 再生停止
     */
	private void stopPlaying()
    {

		// The service is stopped and unbound only when a playback was started and its connection
		// has arrived. A failure of the remote stop is ignored, so the unbind still happens.
		if (mIsPlaying && mPlayerService != null)
		{
			try
			{
				mPlayerService.stop();
			}
			catch (RemoteException e)
			{
				// Nothing.
			}

			unbindService(mPlyServiceConnection);
			// The flag is cleared right after the unbind, so the checks in the stop listener,
			// playerStoped and onDestroy see no running playback.
			mIsPlaying = false;
		}
        
        // 経過時間のリセット
        mElapsedTime = 0;
        
        // 再生画面を閉じる
        mDlgSubMenu.dismiss();
    }
    
    /**
     * 後面遷移時の制御
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        
        // Handles results from the screens started here, separated by request code.
        switch (requestCode)
        {
            case SC4dConstants.ACTIVITY_DOCOMO_IF:
                // ログインからの遷移の場合
                if (resultCode == SC4dConstants.ACTIVITY_RESULT_INVALID_USER)
                {
                    mImgBtnTop.performClick();
                }
                break;
            case SC4dConstants.ACTIVITY_EDIT:
                // 編集画面の遷移
                if (resultCode == Activity.RESULT_OK)
                {
                    // 戻り値が成功時のみ処理する、最新値の取得
                    RecVoiceInfo voiceInfo = (RecVoiceInfo)data.getSerializableExtra(getString(R.string.extra_voiceinfo));
                    mVoiceInfo = voiceInfo;

                    // 画面初期化
                    activityInit();
                }
                break;
            default:
                // Nothing.
                break;
        }
    }

    /**
     * Success callback of WebRequestTask.LoginListener. The returned HTML is passed to the next
     * screen, which is started for a result so its user check is handled in onActivityResult.
     */
    @Override
    public void requestSuccess(String html)
    {
        // 別アクティビティ表示
        Intent intent = new Intent(getApplicationContext(), DocomoIFActivity.class);
        intent.putExtra(getString(R.string.extra_showhtml), html);
        startActivityForResult(intent, SC4dConstants.ACTIVITY_DOCOMO_IF);
    }

    /**
     * A failed request is ignored and the screen stays as it is.
     */
    @Override
    public void requestError()
    {
        // Nothing.
    }   
}
