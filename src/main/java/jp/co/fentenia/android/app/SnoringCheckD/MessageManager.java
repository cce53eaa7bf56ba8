/*
 * Holds a title, text, status code and view type for an alert, then builds and shows an
 * AlertDialog whose message depends on the view type. The result goes to an optional
 * EventListener: show() calls it with keyFlg false when OK is pressed and with true when the back
 * key is released. showForAbnormalStatus() shows the dialog only for a non-zero status; otherwise
 * it calls the listener at once with false, so the caller's next step runs in one place either
 * way. The setters can be called in any order before show(). The click and key handlers read
 * status and listener when they fire, not when the dialog is built.
 */
package jp.co.fentenia.android.app.SnoringCheckD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * メッセージ表示用クラス<br>
 *
 */
public class MessageManager
{
    /** 画面表示種類 【コードのみ】 */
    public static final int VIEW_CODE = 0;

    /** 画面表示種類 【本文のみ】 */
    public static final int VIEW_TEXT = 1;

    /** 画面表示種類 【コードと本文】 */
    public static final int VIEW_BOTH = 2;

    /** サーバーエラー */
    public static final String ERROR_SERVER = "サーバーエラー";

    /** アプリケーション要求エラー */
    public static final String ERROR_APP_REQUEST = "アプリケーション要求エラー";

    /** アプリケーション応答エラー */
    public static final String ERROR_APP_RESPONSE = "アプリケーション応答エラー";

    /** HTTP通信エラー */
    public static final String ERROR_HTTP = "HTTP通信エラー";

    /** 入力エラー */
    public static final String ERROR_INPUT = "入力エラー";

    /** 出力エラー */
    public static final String ERROR_OUTPUT = "出力エラー";

    /** 再生実行エラー */
    public static final String ERROR_PLAY = "再生実行エラー";

    /** 削除実行エラー */
    public static final String ERROR_DELETE = "削除実行エラー";


    /** context */
    private Context packageContext;

    /** リスナー */
    private EventListener listener = null;


    /** タイトル */
    private String title = "";

    /** 本文 */
    private String text = "";

    /** サーバステータスコード */
    private int status = 0;

    /** 画面表示種類 */
    private int viewType = MessageManager.VIEW_TEXT;


    /**
     * コンストラクタ
     *
     * @param context アプリケーションのコンテキスト
     */
    public MessageManager( Context context )
    {
        // show() builds the dialog from this context, so it must be one that can display windows,
        // such as an Activity.
        this.packageContext = context;
    }

    /**
     * タイトルを取得
     *
     * @return タイトル
     */
    public String getTitle()
    {
        return this.title;
    }


    /**
     * 本文を取得
     *
     * @return 本文
     */
    public String getText()
    {
        return this.text;
    }


    /**
     * サーバステータスコード取得
     *
     * @return サーバステータスコード
     */
    public int getStatus()
    {
        return this.status;
    }

    /**
     * 表示種類を取得
     *
     * @return 表示種類
     */
    public int getViewType () 
    {
        return this.viewType;
    }


    /**
     * タイトルを設定
     *
     * @param title タイトル
     */
    public void setTitle( String title )
    {
        this.title = title;
    }


    /**
     * 本文を設定<br>
     *
     * @param text 本文
     */
    public void setText( String text )
    {
        this.text = text;
    }


    /**
     * サーバステータスコード設定
     *
     * @param status リクエストのステータスコード
     */
    public void setStatus( int status )
    {
        this.status = status;
    }

    /**
     * 表示種類を設定<br>
     *
     * @param viewType 表示種類(0:コードのみ、1：本文のみ、2：コードと本文)
     */
    public void setViewType ( int viewType )
    {
        this.viewType = viewType;
    }


    /**
     * アラートメッセージの値を一括設定<br>
     *
     * @param title 件名
     * @param text 本文
     * @param status リクエストのステータスコード
     * @param viewType 表示種類(0:コードのみ、1：本文のみ、2：コードと本文)
     */
    public void setMessage( String title, String text, int status, int viewType )
    {
        // Sets all four values at once without checks; a viewType outside 0 to 2 makes show() set
        // no message, leaving only the title.
        this.title = title;
        this.text = text;
        this.status = status;
        this.viewType = viewType;
    }

    /**
     * EventListenerを設定
     */
    public void setEventListener( EventListener listener )
    {
        this.listener = listener;
    }


    /**
     * AlertDialogのメッセージを表示する
     */
    public void show()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder( packageContext );
        alert.setTitle( this.title );

        // 表示種類によって表示内容を変える
        switch( this.viewType )
        {
        // For example, status 500 gives the message "code : 500".
        case VIEW_CODE:
            alert.setMessage( "code : "+this.status );
            break;

        case VIEW_TEXT:
            alert.setMessage( this.text );
            break;

        case VIEW_BOTH:
            // The text, a blank line, then the code in full-width parentheses; for example, text
            // "Failed" with status 404 gives "Failed", a blank line, and "（code ： 404）".
            alert.setMessage( this.text+"\n\n（code ： "+this.status+"）" );
            break;
        }

        alert.setPositiveButton( "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick ( DialogInterface dialog, int which ) 
            {
                // status and listener are read at click time, so changes made after show() affect
                // what is reported.
                if ( listener !=null ) listener.onEvent( status, false );
            }
        });

        alert.setOnKeyListener( new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey ( DialogInterface dialog, int keyCode, KeyEvent event )
            {
                // Only the key-up of back is reported, so one press notifies the listener once
                // instead of on both down and up.
                if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) 
                {
                    if ( listener !=null ) listener.onEvent( status, true );
                }
                // Returning false leaves the key to the dialog's default handling, which cancels
                // it, since setCancelable is left at its default.
                return false;
            }
        });

        alert.create().show();
    }

    /**
     * ステータスが0以外の場合にAlertDialogのメッセージを表示する
     *
     * @return 表示した場合true
     */
    public boolean showForAbnormalStatus()
    {
        boolean result = false;
        // A status of 0 counts as normal, and no dialog is shown.
        if ( this.status != 0 )
        {
            this.show();
            result = true;
        }
        else
        {
            // The listener is still called with keyFlg false, so the caller goes on as if OK had
            // been pressed.
            if ( listener !=null ) listener.onEvent( this.status, false );
            result = false;
        }
        return result;
    }


    /**
     * <p>AlertDialogメッセージのOKボタン後のイベントリスナー
     *
     */
    public interface EventListener
    {
        /**
         * okボタンが押された際のイベント
         *
         * @param status サーバステータスコード
         * @param keyFlg 戻るキーで呼ばれた場合true
         */
        public void onEvent( int status, boolean keyFlg );
    }


}
