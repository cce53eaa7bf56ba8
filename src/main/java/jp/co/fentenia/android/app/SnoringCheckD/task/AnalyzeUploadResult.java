package jp.co.fentenia.android.app.SnoringCheckD.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 分析依頼結果確認ダイアログ
 *
 */
public class AnalyzeUploadResult
{
    public static final String ERROR_OUTPUT           = "出力エラー";
    public static final String ERROR_INPUT            = "入力エラー";
    public static final String ERROR_HTTP             = "HTTP通信エラー";
    public static final String ERROR_APP_REQUEST      = "アプリケーション要求エラー";
    public static final String ERROR_APP_RESPONSE     = "アプリケーション応答エラー";
    public static final String ERROR_CONTENT_STREAM   = "コンテンツストリームエラー";
    public static final String ERROR_XML_PARSER       = "XML解析エラー";
    public static final String ERROR_FILE_OUTPUT      = "いびきファイル出力エラー";
    public static final String ERROR_SERVER           = "サーバーエラー";

	/** コード, メッセージの表示 */
	public static final int VIEW_CODE = 0;
	public static final int VIEW_TEXT = 1;
	public static final int VIEW_BOTH = 2;

	/** Context */
	private Context packageContext;

	/** EventListener */
	private EventListener listener = null;

	/** Title */
	private String title = "";
	/** Text message */
	private String text = "";
	/** 表示コード */
	private int status = 0;
	/** 表示メッセージタイプ */
	private int viewType = VIEW_TEXT;

	/**
	 * Dialog Event Listener
	 */
	public interface EventListener
	{
		/**
		 * Event function
		 * @param status MTD status result
		 * @param backKey True : BackKey pushed
		 */
		public void onEvent(int status, boolean backKey);
	}

	/**
	 * Constructor
	 * @param context Package context
	 */
	public AnalyzeUploadResult(Context context)
	{
		packageContext = context;
	}

	public String getTitle()        { return title;    }
	public String getText()         { return text;     }
	public int    getStatus()       { return status;   }
	public int    getViewType()     { return viewType; }

	public void setTitle(String value) { title = value;  }
	public void setText(String value)  { text = value;   }
	public void setStatus(int value)   { status = value; }
	public void setViewType(int value) { viewType = value; }
	/**
	 * Sets every display field at once. A null title is passed through unchanged to the dialog
	 * builder.
	 */
	public void setMessage(String strTitle, String strText, int statusCode, int newViewType)
	{
		title = strTitle;
		text = strText;
		status = statusCode;
		viewType = newViewType;
	}

	/**
	 * Set EventListener
	 * @param eventListener EventListener
	 */
	public void setEventListener(EventListener eventListener)
	{
		listener = eventListener;
	}

	/**
	 * Show confirm dialog
	 */
	public void show()
	{
		// Make dialog
		final AlertDialog.Builder alert = new AlertDialog.Builder(packageContext);
		alert.setTitle(title);
		// An unknown viewType leaves the dialog without a message, showing the title alone.
		switch (viewType)
		{
		case VIEW_CODE:
			alert.setMessage("code : " + status);
			break;
		case VIEW_TEXT:
			alert.setMessage(text);
			break;
		case VIEW_BOTH:
			alert.setMessage(text + "\n\n（code ： " + status + "）");
			break;
		}

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Reports the stored status, not the button, so callers tell success from failure
				// by status alone.
				if (listener != null) listener.onEvent(status, false);
			}
		});
		alert.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Only the key up counts, so a single back press notifies the listener once.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					// BackKeyEvent
					if (listener != null) listener.onEvent(status, true);
				}
				// Returning false lets the default back handling close the dialog.
				return false;
			}
		});

		alert.create().show();
	}

	/**
	 * check error, and show for error.
	 * @return false : no show, true : showed for error status
	 */
	public boolean showForAbnormalStatus()
	{
		boolean result = false;
		// The error dialog defers the listener call until the user dismisses it. On success the
		// listener is called at once with status 0.
		if (status != 0)
		{
			// showing error message
			show();
			result = true;
		}
		else if (listener != null)
		{
			listener.onEvent(status, false);
		}

		return result;
	}
}
