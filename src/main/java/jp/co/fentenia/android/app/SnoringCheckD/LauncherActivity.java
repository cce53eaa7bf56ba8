/*
 * Entry activity that loads the saved user state, applies launch-mode handling, and then chooses
 * the first screen. With no SUID it starts a login request without an id. If the stored last login
 * fails SC4dManager.checkLastLogin, it starts a request with the SUID. Otherwise, after one second
 * on a worker thread, it opens the top menu, or the user-info screen when the enabled flag is
 * false. HTML from a successful request is shown in DocomoIFActivity; an OK result from there
 * continues to the top menu or to registration, and any other result finishes. Every screen it
 * starts reports back through onActivityResult, where the calendar and list results end the
 * launcher.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import java.util.Calendar;

import jp.co.fentenia.android.app.SnoringCheckD.task.WebRequestTask;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dLogger;
import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dManager;
import jp.co.fentenia.util.FileManager;

/**
 * アプリケーション基点Activity<br>
 *
 * <b>・プログラム日本語名</b><br>
 * LauncherActivity<br>
 *
 * <b>・プログラム</b><br>
 * - 登録情報のチェック<br>
 * - 保存データの削除<br>
 *
 */
public class LauncherActivity extends Activity implements WebRequestTask.LoginListener
{
    /** アクティビティID */
    private final int mActivityID = SC4dConstants.ACTIVITY_LAUNCHER;

    /** Preferences */
    private SharedPreferences mSharedPref = null;

    /** 起動モード */
    private String mLaunchMode = null;

    /** SUID */
    private String mSUID = null;

    /** 最終ログイン */
    private long mLastLogin = 0;

    /** 登録情報フラグ */
    private boolean mFlgUserpref = false;

    /** トップメニュー */
    private int mTopMenu = 0;

    /** ファイル保存期間 (日) */
    private int mDataStoreTerm = 0;

    /** DocomoLoginクラス */
    private WebRequestTask mDocomoLogin = null;

    //===================================================
    // ロジック
    //===================================================

    /**
     * 1秒待ってからトップメニュー遷移を行なう
     */
    private Runnable mToTopMenu = new Runnable()
    {
        public void run ()
        {
            try
            {
                // The pause runs on the new thread, not the UI thread. If interrupted, the trace
                // is printed and the transition happens at once.
                Thread.sleep( 1000 );
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            toTopMenu();
        }
    };

    /**
     * 1秒待ってから登録処理を行なう
     */
    private Runnable mToRegistUserInfo = new Runnable()
    {
        public void run ()
        {
            try
            {
                // Same one-second pause, here before opening the user-info screen.
                Thread.sleep( 1000 );
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            toRegistUserInfo();
        }
    };

    /**
     * 1秒待ってから終了処理を行なう<br>
     */
    private Runnable mCloseApp = new Runnable()
    {
        public void run ()
        {
            try
            {
                Thread.sleep( 1000 );
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            finish();
        }
    };

    /**
     * onCreate<br>
     * Preferencesを読み込み、起動モードと登録状態に応じて遷移する<br>
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // ---------------------------------------------------
        // 初期化
        // ---------------------------------------------------
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        super.onCreate( savedInstanceState );
        setContentView( R.layout.launcher_activity );

        // Preferencesデータロード
        mSharedPref = getSharedPreferences( this.getString( R.string.preferences_user ), Context.MODE_PRIVATE );
        // The null default is what sends a first launch into regMyMenu.
        mSUID = this.mSharedPref.getString( this.getString( R.string.user_param_suid ), null );
        // 0 when no login has been recorded; onCreate passes it to checkLastLogin.
        mLastLogin = this.mSharedPref.getLong( this.getString( R.string.user_param_lastlogin ), 0 );
        // Compared with TOPMENU_TYPE_CALENDAR in toTopMenu; any other value, including the 0
        // default, opens the list.
        mTopMenu = this.mSharedPref.getInt( this.getString( R.string.user_param_topmenu ), 0 );
        // False means user info is not yet registered, which routes the no-network path and the OK
        // result from DocomoIFActivity to UserInfoActivity.
        mFlgUserpref = this.mSharedPref.getBoolean( this.getString( R.string.user_param_enabled ), false );
        // Retention term in days, handed to SC4dManager.checkStoredData in modeProcess.
        mDataStoreTerm = this.mSharedPref.getInt( this.getString( R.string.user_param_datastore_term ), 0 );

        // Main処理
        if ( modeProcess() )
        {
            // modeProcess may already have written and re-read mSUID in the test and demo modes,
            // so this check sees those fixed ids.
            if(mSUID == null)
            {
                // 登録処理を直接実行
                regMyMenu();
            }
            else
            {
                // Only a false result from checkLastLogin triggers a server round trip; otherwise
                // the saved state is used without a request.
                if(!SC4dManager.checkLastLogin( mLastLogin ) )
                {
                    // 会員情報チェック
                    chkMembership();
                }
                else if ( mFlgUserpref )
                {
                    // スレッドを起動しトップメニューに飛ばす
                    (new Thread( mToTopMenu ) ).start();
                }
                else
                {
                    // スレッドを起動し登録処理へ飛ばす
                    (new Thread( mToRegistUserInfo ) ).start();
                }
            }
        }
    }


    /** modeProcess */
    private boolean modeProcess()
    {
        // 起動モード切替とモード別処理
        boolean bResult = false;

        // 保存データのチェック
        SC4dManager.checkStoredData( FileManager.getArchiveDir( this ), mDataStoreTerm );

        // 起動モード取得
        mLaunchMode = this.getString( R.string.launch_mode );
        // The mode is stored in a static field of SC4dLogger, so other logging calls in the
        // process can see it.
        SC4dLogger.mLaunchMode = this.mLaunchMode;
        SC4dLogger.InfoLog( this, mLaunchMode );
        // Both internal test modes share one branch; the first run with no SUID also gets demo
        // data from SC4dManager.setDemoData.
        if ( mLaunchMode.equals( this.getString( R.string.launch_mode_test_internal ) )
            || mLaunchMode.equals( this.getString( R.string.launch_mode_test_developper )) )
        {
            // ---------------------------------------------------
            // 社内動作チェック用処理を行う
            // ---------------------------------------------------
            if ( mSUID == null )
            {
                // 初回はデモデータを作成する
                SC4dManager.setDemoData( this );
            }

            // Preferencesデータセット
            SharedPreferences.Editor e = mSharedPref.edit();

            // A fixed test id and the current time are written, so the routing in onCreate sees a
            // SUID and a last login set to now.
            String sUserId = "test_user";
            e.putString( this.getString( R.string.user_param_suid ), sUserId );
            e.putLong( this.getString( R.string.user_param_lastlogin ), (Calendar.getInstance()).getTimeInMillis() );

            // The commit comes before the re-read below, so the re-read returns the values just
            // written.
            e.commit();

            // Preferencesデータ再取得
            mSUID = this.mSharedPref.getString( this.getString( R.string.user_param_suid ), null );
            mLastLogin = this.mSharedPref.getLong( this.getString( R.string.user_param_lastlogin ), 0 );

            // The test modes always continue into normal routing.
            bResult = true;
        }
        else if ( mLaunchMode.equals( this.getString( R.string.launch_mode_test_googleplay ) ) )
        {
            // ---------------------------------------------------
            // GooglePlay動作チェック用（処理を続行しない）
            // ---------------------------------------------------
            bResult = false;
        }
        else if ( mLaunchMode.equals( this.getString( R.string.launch_mode_demo_kanden ) ) )
        {
            // ---------------------------------------------------
            // デモ用処理を行う
            // ---------------------------------------------------

            //Preferencesデータセット
            SharedPreferences.Editor e = mSharedPref.edit();

            // Demo mode also writes a fixed id and the current time before its trial check.
            String sUserId = "demo_user";
            e.putString( this.getString( R.string.user_param_suid ), sUserId );
            e.putLong( this.getString( R.string.user_param_lastlogin ), (Calendar.getInstance()).getTimeInMillis() );

            e.commit();

            // Preferencesデータ再取得
            mSUID = this.mSharedPref.getString( this.getString( R.string.user_param_suid ), null );
            // mLastLogin now holds the current time, so the check below in effect compares now
            // with the trial limit.
            mLastLogin = this.mSharedPref.getLong( this.getString( R.string.user_param_lastlogin ), 0 );

            // トライアル期間チェック
            if ( mLastLogin < SC4dManager.getKandenTrialPeriod( this.getString( R.string.trial_date ) ) )
            {
                // Routing continues only while the current time is before the value SC4dManager
                // derives from R.string.trial_date.
                bResult = true;
            }
            else
            {
                // onCreate does no routing, so only a non-cancelable alert is shown; its OK button
                // has no listener and just closes the dialog.
                bResult = false;

                (new AlertDialog.Builder( LauncherActivity.this )).setTitle( this.getString( R.string.alert_title_trialerror ) )
                    .setMessage( this.getString( R.string.alert_message_trialerror ) )
                    .setPositiveButton( R.string.alert_ok_button, null )
                    .setCancelable( false )
                    .show();
            }
        }
        else
        {
            // その他モード
            bResult = true;
        }

        // Any mode not matched above returns true and takes the normal routing.
        return bResult;
    }


    /** 登録処理遷移 */
    private void regMyMenu()
    {
        // Logging
        SC4dLogger.InfoMethod( this );

        // No SUID is given. The task runs TASK_LOGIN and reports back through requestSuccess or
        // requestError on this activity.
        mDocomoLogin = new WebRequestTask( this );
        mDocomoLogin.setListener( this );
        mDocomoLogin.execute( SC4dConstants.TASK_LOGIN );
    }


    /** 会員情報チェック遷移 */
    private void chkMembership()
    {
        // Logging
        SC4dLogger.InfoMethod( this );

        // Same login task, this time with the stored SUID.
        mDocomoLogin = new WebRequestTask( this, mSUID );
        mDocomoLogin.setListener( this );
        mDocomoLogin.execute( SC4dConstants.TASK_LOGIN );
    }


    /** カレンダー遷移 */
    private void toCalendar ()
    {
        // Logging
        SC4dLogger.InfoMethod( this );

        // The SUID goes in as the user id extra, and the result returns under ACTIVITY_CALENDAR,
        // which finishes the launcher.
        Intent intent = new Intent( getApplicationContext(), RecCalendarActivity.class );
        intent.putExtra( this.getString( R.string.extra_userid ), mSUID );
        intent.putExtra( this.getString( R.string.extra_rectmpkey ), "" );
        startActivityForResult( intent, SC4dConstants.ACTIVITY_CALENDAR );
    }


    /** リスト遷移 */
    private void toList ()
    {
        // Logging
        SC4dLogger.InfoMethod( this );

        // Same as toCalendar but opens the list screen; its result returns under ACTIVITY_LIST and
        // also finishes the launcher.
        Intent intent = new Intent( getApplicationContext(), RecListActivity.class );
        intent.putExtra( this.getString( R.string.extra_userid ), mSUID );
        intent.putExtra( this.getString( R.string.extra_rectmpkey ), "" );
        startActivityForResult( intent, SC4dConstants.ACTIVITY_LIST );
    }


    /** ユーザ登録情報遷移 */
    private void toRegistUserInfo ()
    {
        // Logging
        SC4dLogger.InfoMethod( this );

        Intent intent = new Intent( getApplicationContext(), UserInfoActivity.class );
        // Its result comes back under ACTIVITY_USERREG.
        startActivityForResult( intent, SC4dConstants.ACTIVITY_USERREG );
    }


    /** トップメニューへの遷移 */
    private void toTopMenu()
    {
        // 以下のいずれかのメニューの表示とする。
        // （1）カレンダー表示
        // （2）リスト表示
        if( mTopMenu == SC4dConstants.TOPMENU_TYPE_CALENDAR )
        {
            toCalendar();
        }
        else
        {
            toList();
        }
    }


    //===================================================
    // ライフサイクル
    //===================================================

    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Logging
        SC4dLogger.InfoMethod( this );

        switch (requestCode)
        {
        case SC4dConstants.ACTIVITY_DOCOMO_IF:

            // Logging
            SC4dLogger.InfoLog( this, "ACTIVITY_DOCOMO_IF: Result Code is " + resultCode );

            // Only RESULT_OK continues. ACTIVITY_RESULT_INVALID_USER from a release, or the 999
            // left by a cancel, ends the launcher.
            if(resultCode == RESULT_OK )
            {
                // PreferencesデータのSUIDとLastloginを再取得
                if( this.mSharedPref != null )
                {
                    // Re-read because DocomoIFActivity has just committed a new SUID and
                    // last-login to the same preferences.
                    mSUID = this.mSharedPref.getString( this.getString( R.string.user_param_suid ), null );
                    mLastLogin = this.mSharedPref.getLong( this.getString( R.string.user_param_lastlogin ), 0 );
                }

                // mFlgUserpref is still the value read in onCreate; it is not re-read here.
                if ( mFlgUserpref )
                {
                    // 登録状態にあるとき
                    toTopMenu();
                }
                else
                {
                    //初期登録
                    toRegistUserInfo();
                }
            }
            else
            {
                // それ以外は終了する
                finish();
            }
            break;
        case SC4dConstants.ACTIVITY_CALENDAR:

            // Logging
            SC4dLogger.InfoLog( this, "ACTIVITY_CALENDAR: Result Code is " + resultCode );

            finish();
            break;
        case SC4dConstants.ACTIVITY_LIST:

            // Logging
            SC4dLogger.InfoLog( this, "ACTIVITY_LIST: Result Code is " + resultCode );

            finish();
            break;
        case SC4dConstants.ACTIVITY_USERREG:

            // Logging
            SC4dLogger.InfoLog( this, "ACTIVITY_USERREG: Result Code is " + resultCode );

            // RESULT_OK and any unlisted code both open the top menu; only ACTIVITY_RESULT_TO_TOP
            // ends the launcher.
            if ( resultCode == RESULT_OK )
            {
                toTopMenu();
            }
            else if ( resultCode == SC4dConstants.ACTIVITY_RESULT_TO_TOP )
            {
                finish();
            }
            else
            {
                toTopMenu();
            }
            break;
        default:
            // Logging
            SC4dLogger.InfoLog( this, "ACTIVITY_OTHER: Result Code is " + resultCode );
            // Unknown request codes are only logged and change nothing.
            break;
        }
    }


    /** onStart */
    @Override
    public void onStart()
    {
        // These lifecycle overrides only call super.
        super.onStart();
    }


    /** onRestart */
    @Override
    public void onRestart()
    {
        super.onRestart();
    }


    /** onResume */
    @Override
    public void onResume()
    {
        super.onResume();
    }


    /** onStop */
    @Override
    public void onStop()
    {
        super.onStop();
    }


    /** onDestroy */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    /** リクエスト成功 */
    @Override
    public void requestSuccess( String html )
    {
        // The HTML from the request is passed under extra_showhtml, the key DocomoIFActivity reads
        // in its onCreate.
        Intent intent = new Intent( getApplicationContext(), DocomoIFActivity.class );
        intent.putExtra( getString( R.string.extra_showhtml ), html );
        startActivityForResult( intent, SC4dConstants.ACTIVITY_DOCOMO_IF );      
    }


    /** リクエストエラー */
    @Override
    public void requestError()
    {

    }
}
