/*
 * Shows an HTML page handed in by the launching activity inside a WebView and waits for that
 * page's script to call back through a bridge object registered under the name "submit". Each
 * completion callback writes its outcome to the user preferences, sets the activity result and
 * finishes. Registration stores the received SUID and a last-login time and returns the SUID in
 * the result intent, release clears the SUID, and the status check refreshes only the time. The
 * cancel callbacks, and the back key once there is no history left, return whatever result is
 * current, which starts as 999 with no intent. A WebViewClient records the hit-test type at every
 * page start, and the back key uses it to decide how far to step back.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;

import jp.co.fentenia.android.app.SnoringCheckD.util.SC4dConstants;

/**
 *  登録、解除のHTML画面表示と戻り値取得<br>
 *
 *  <b>・プログラム日本語名</b><br>
 *  DocomoIFActivity<br>
 */
public class DocomoIFActivity extends Activity
{
    /** アクティビティID */
    private final int mActivityID = SC4dConstants.ACTIVITY_DOCOMO_IF;

    /** 処理結果 */
    private int mResultActivity = 999;

    /** リザルトインテント */
    private Intent mResultIntent = null;

    /** HTMLデータ */
    private String mHtml = null;

    /** Preferencesデータ(クラス変数) */
    private SharedPreferences mSharedPref = null;

    /** WebView */
    private WebView mWebview = null;

    /** WebView.getHitTestResult().getType()の戻り値格納 */
    private int mHitviewType = -1;


    /**
     *  登録完了、解除完了、状態チェック完了、キャンセル用JSメソッド<br>
     * 
     *  <b>・構造</b><br>
     *  　1.処理結果をPreferencesに保存する<br>
     *  　2.処理結果を戻して終了<br>
     */
    private Object mJSListener = new Object()
    {
        /**
         * docomo掲示板登録完了
         * 
         * @param suid 登録されたSUID
         * @return none
         */        
        public void CompleteRegistration( String suid )
        {		    		    	
            // Preferencesへ処理結果を書き込み
            mSharedPref = getSharedPreferences( getString( R.string.preferences_user ), Activity.MODE_PRIVATE );

            // commit() writes synchronously, so the values are on disk before finish();
            // LauncherActivity re-reads suid and lastlogin from this same preferences file when it
            // gets RESULT_OK.
            SharedPreferences.Editor e = mSharedPref.edit();
            e.putString( getString( R.string.user_param_suid ), suid );
            // The last-login time is stored as epoch milliseconds; LauncherActivity passes it to
            // SC4dManager.checkLastLogin on the next launch.
            e.putLong( getString( R.string.user_param_lastlogin ), (Calendar.getInstance()).getTimeInMillis() );
            e.commit();

            // 処理結果フラグを更新し結果を戻す
            mResultActivity = RESULT_OK;
            // The SUID is also returned under extra_suid, so the caller can get it without reading
            // the preferences.
            mResultIntent = new Intent();
            mResultIntent.putExtra( getString( R.string.extra_suid ), suid );           
            setResult( mResultActivity, mResultIntent );
            finish();
        }

        /**
         * docomo掲示板解除完了
         * 
         * @return none
         */
        public void CompleteRelease()
        {
            // Preferencesへ処理結果を書き込み
            mSharedPref = getSharedPreferences( getString( R.string.preferences_user ), Activity.MODE_PRIVATE );
            SharedPreferences.Editor e = mSharedPref.edit();
            // Putting null through the Editor removes the key, so the next launch reads the null
            // default and goes straight into registration.
            e.putString( getString( R.string.user_param_suid ), (String)null );
            e.commit();

            //処理結果フラグを更新し結果を戻す
            mResultActivity = SC4dConstants.ACTIVITY_RESULT_INVALID_USER;
            // No intent is returned, and ACTIVITY_RESULT_INVALID_USER is not RESULT_OK, so
            // LauncherActivity takes its finish branch.
            mResultIntent = null;
            setResult( mResultActivity, mResultIntent );
            finish();
        }

        /**
         * docomo掲示板状態チェック完了
         * 
         * @return none
         */        
        public void CompleteStatusCheck()
        {           
            // Preferencesへ処理結果（lastlogin）を書き込み
            mSharedPref = getSharedPreferences( getString( R.string.preferences_user ), Activity.MODE_PRIVATE );
            SharedPreferences.Editor e = mSharedPref.edit();
            // Only the time changes here; the stored SUID is left as it is.
            e.putLong( getString( R.string.user_param_lastlogin ), (Calendar.getInstance()).getTimeInMillis() );
            e.commit();

            // 処理結果フラグを更新し結果を戻す
            mResultActivity = RESULT_OK;
            mResultIntent = null;           
            setResult( mResultActivity, mResultIntent );
            finish();
        }       

        /**
         * docomo掲示板登録キャンセル
         * 
         * @return none
         */
        public void CancelRegistration()
        {           
            // 現在の処理結果を戻す
            setResult( mResultActivity, mResultIntent );
            // If no completion callback ran before this, the result is still 999 with a null
            // intent, and the launcher treats that as a non-OK result and finishes.
            finish();
        }

        /**
         * docomo掲示板解除キャンセル
         * 
         * @return none
         */
        public void CancelRelease()
        {
            // 現在の処理結果を戻す
            setResult( mResultActivity, mResultIntent );  
            // Behaves the same as a registration cancel: the result left by earlier callbacks is
            // returned unchanged.
            finish();
        }

    };

    //===================================================
    // ライフサイクル
    //===================================================
    /** onCreate */
    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        // ---------------------------------------------------
        // 初期化
        // ---------------------------------------------------
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate( savedInstanceState );

        // The no-title feature is requested before setContentView, because Android only accepts
        // window features before content is added.
        setContentView( R.layout.docomoif_activity );

        Intent intent = getIntent();

        // Intentデータ取得
        mHtml = intent.getStringExtra( getString( R.string.extra_showhtml ) );

        // Webviewを取得
        mWebview = (WebView)this.findViewById( R.id.webview );
        mWebview.setWebViewClient(
            new WebViewClient()
            {
                @Override
                public void onPageStarted ( WebView view, String url, Bitmap favicon ) 
                {
                    // Logs every page URL at verbose level under a tag made of asterisks.
                    Log.v( "***********************", "onPageStarted: url is " + url );
                    
                    // 戻るボタン用種類判定
                    if (view.getHitTestResult() == null) 
                    {
                        // null端末用
                        mHitviewType = WebView.HitTestResult.UNKNOWN_TYPE;
                    }
                    else
                    {
                        // Keeps the type of the element last hit. onKeyUp treats UNKNOWN_TYPE,
                        // which includes the null case above, by stepping two entries back instead
                        // of one.
                        mHitviewType = view.getHitTestResult().getType();
                    }
                }
            }
        );

        // WebViewにHTML設定読込み
        mWebview.loadDataWithBaseURL( "http://service.example/ssc/gw/", mHtml, "text/html", "UTF-8", null );

        // JS有効化
        mWebview.getSettings().setJavaScriptEnabled( true );

        // JSインターフェース設定
        mWebview.addJavascriptInterface( mJSListener, "submit" );
    }

    /** 戻るボタン処理(厳密にはキー全般) */
    @Override
    public boolean onKeyUp ( final int keyCode, KeyEvent event ) 
    {
        // Only the back key is handled here; all other keys go straight to the default handling at
        // the end.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) ) 
        {
            // With an unknown hit type, the WebView goes back two history entries, for example
            // from the third page to the first. If fewer than two entries lie behind, the activity
            // finishes with the current result.
            if ( mHitviewType == WebView.HitTestResult.UNKNOWN_TYPE  )
            {     
                // 履歴を2つ前まで戻る。戻れなければ終了する
                if ( mWebview.canGoBackOrForward( -2 ) )
                {
                    mWebview.goBackOrForward( -2 );
                    return true;
                }
                else
                {
                    setResult( mResultActivity, mResultIntent );   
                    finish();
                }
            }
            else 
            {
                // 履歴を1つ前に戻る。戻れなければ終了する
                if ( mWebview.canGoBack() )
                {
                    // A normal back press moves one page back and consumes the key, so the
                    // activity stays open.
                    mWebview.goBack();
                    return true;
                }
                else
                {
                    setResult( mResultActivity, mResultIntent );   
                    finish();
                }
            }
        }
        // Other keys, and back presses that ended in finish(), fall through to Activity's own key
        // handling.
        return super.onKeyUp( keyCode, event );
    }

    /** onStart */
    @Override
    public void onStart()
    {
        // The lifecycle overrides below only call super and add no behaviour.
        super.onStart();
    }

    /** onRestart */
    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    /** onDestroy */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
