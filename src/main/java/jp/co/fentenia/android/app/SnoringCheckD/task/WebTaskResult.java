package jp.co.fentenia.android.app.SnoringCheckD.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.net.HttpURLConnection;

/**
 * WebAPIタスクの結果をアラートダイヤログとして表示するためのクラスです。
 */
public class WebTaskResult {
	/* 通信エラー文字列 */
	/** 入力エラー */
	public static final String ERROR_INPUT = "入力エラー";
	/** 出力エラー */
	public static final String ERROR_OUTPUT = "出力エラー";
	/** HTTP通信エラー */
	public static final String ERROR_HTTP = "HTTP通信エラー";
	/** サーバーエラー */
	public static final String ERROR_SERVER = "サーバーエラー";
	/** アプリケーション要求エラー */
	public static final String ERROR_APP_REQUEST = "アプリケーション要求エラー";
	/** アプリケーション応答エラー */
	public static final String ERROR_APP_RESPONSE = "アプリケーション応答エラー";
	/** XML解析エラー */
	public static final String ERROR_XML_PARSER = "XML解析エラー";
	
	/** 表示タイプ：符号表示 */
	public static final int VIEW_CODE = 0;
	/** 表示タイプ：文字列表示 */
	public static final int VIEW_TEXT = 1;
	/** 表示タイプ：文字列＋符号表示 */
	public static final int VIEW_BOTH = 2;
	
	// 通信結果情報
	private String title = "";
	private String text = "";
	private int status = 0;
	/**
	 * Starts as VIEW_TEXT, so show() displays only the text unless the view type is changed.
	 */
	private int viewType = VIEW_TEXT;
	
	private Context packageContext = null;
	private EventListener listener = null;
	
	/**
	 * WebAPIタスクの結果をアラートダイヤログとして表示するためのクラスのコンストラクタです。
	 * @param context アプリケーションのコンテクスト
	 */
	public WebTaskResult(Context context){
		packageContext = context;
	}
	
	/**
	 * WebAPIタスクの結果に関するタイトル文字列を取得します。
	 * @return タイトル文字列
	 */
	public String getTitle(){
		return title;
	}
	
	/**
	 * WebAPIタスクの結果に関するメッセージ文字列を取得します。
	 * @return メッセージ文字列
	 */
	public String getText(){
		return text;
	}
	
	/**
	 * WebAPIタスクの結果に関するステータス符号を取得します。
	 * @return ステータス符号
	 */
	public int getStatus(){
		return status;
	}
	
	/**
	 * WebAPIタスクの結果に関する表示タイプを取得します。
	 * @return 表示タイプ
	 */
	public int getViewType(){
		return viewType;
	}
	
	/**
	 * WebAPIタスクの結果に関するタイトル文字列を設定します。
	 * @return なし
	 */
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * WebAPIタスクの結果に関するメッセージ文字列を設定します。
	 * @return なし
	 */
	public void setText(String text){
		this.text = text;
	}
	
	/**
	 * WebAPIタスクの結果に関するステータス符号を設定します。
	 * @return なし
	 */
	public void setStatus(int status){
		this.status = status;
	}
	
	/**
	 * WebAPIタスクの結果に関する表示タイプを設定します。
	 * @return なし
	 */
	public void setViewType(int viewType){
		this.viewType = viewType;
	}
	
	/**
	 * WebAPIタスクの結果に関するタイトル文字列,メッセージ文字列,ステータス符号,表示タイプを
	 * 一括で設定します。
	 * @return なし
	 */
	public void setMessage(String title , String text , int status , int viewType){
		this.title = title;
		this.text = text;
		this.status = status;
		this.viewType = viewType;
	}
	
	/**
	 * イベントリスナーを設定します。
	 * @param listener イベントリスナー
	 * @return なし
	 * @see EventListener
	 * @see WebTaskResult.EventListener
	 */
	public void setEventListener(EventListener listener){
		this.listener = listener;
	}
	
	/**
	 * WebAPIタスクの結果をアラートダイヤログとして表示する。
	 * @return なし
	 */
	public void show(){
		// The dialog is built on the stored context, so that context must be able to host a dialog
		// when show() runs.
		AlertDialog.Builder alert = new AlertDialog.Builder(packageContext);
		alert.setTitle(title);
		// Only 0, 1 and 2 set a message; any other viewType leaves a dialog with just the title
		// and the OK button.
		switch (viewType) {
		case VIEW_CODE:
			alert.setMessage("code : " + status);
			break;
		case VIEW_TEXT:
			alert.setMessage(text);
			break;
		case VIEW_BOTH:
			alert.setMessage(text + "\n\n" + "（code ： " + status + "）");
			break;
		default:
			break;
		}
		// OK reports the current status with viaBackKey false, the same call showForAbnormalStatus
		// makes when no dialog is needed.
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener != null){
					listener.onEvent(status, false);
				}
			}
		});
		/* バックキーイベントの検出 */
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key up counts, so one back press reaches the listener once.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if(listener != null){
						listener.onEvent(status, true);
					}
				}
				// Returning false leaves the key to the dialog's default handling, so back still
				// closes it after the listener has run.
				return false;
			}
		});
		alert.create().show();
	}
	
	/**
	 * WebAPIタスクが異常終了した場合のみ、アラートダイヤログとして表示します。
	 * @return true=アラートダイヤログを表示した　false=アラートダイヤログを表示しなかった
	 */
	public boolean showForAbnormalStatus(){
		boolean result = false;
		// Only 200 counts as normal. In that case no dialog is shown, but the listener is still
		// called with viaBackKey false, so callers get one completion path either way.
		if (status != HttpURLConnection.HTTP_OK) {
			show();
			result = true;
		} else {
			if (listener != null) {
				listener.onEvent(status, false);
			}
		}
		return result;
	}

	/**
	 * WebAPIタスクの結果をアラートダイヤログとして表示する際にイベントリスナーとして動作するインターフェイスを定義します。
	 * @see WebTaskResult#setEventListener(jp.co.fentenia.android.app.SnoringCheckD.task.WebTaskResult.EventListener)
	 */
	public interface EventListener {
		/**
		 * WebAPIタスクの結果として表示したアラートダイヤログが閉じられた時に発生するイベントリスナーです。
		 * @param status
		 *            ステータス符号
		 * @param viaBackKey
		 *            バックキーの押下か、否か
		 * @return なし
		 */
		public void onEvent(int status, boolean viaBackKey);
	}
}
