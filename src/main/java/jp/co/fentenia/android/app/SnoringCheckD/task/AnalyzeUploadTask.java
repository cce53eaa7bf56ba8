/*
 * Sends an analysis request to the service on a background thread while a non-cancelable spinner
 * dialog is shown. doInBackground posts the method name, the user info and the power data, given
 * as either bytes or a String. It parses the XML reply for a status and, when that status is 0, a
 * request id. All failures are written into an AnalyzeUploadResult. onPostExecute keeps the dialog
 * up for at least 500 ms, dismisses it, and lets the result show an error or report success
 * through the listener with the status, request id and voice id.
 */
package jp.co.fentenia.android.app.SnoringCheckD.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.android.app.SnoringCheckD.http.AnalyzeHttpPost;
import jp.co.fentenia.android.app.SnoringCheckD.xml.SASDemoXmlAnalyzeMtdParser;
import jp.co.fentenia.android.http.AapHttpPostException;
import jp.co.fentenia.android.http.AapHttpResponse;
import jp.co.fentenia.android.http.AapHttpResponseException;
import jp.co.fentenia.android.xml.AapXmlParserException;

/**
 * 分析依頼送信タスククラス
 *
 */
public class AnalyzeUploadTask extends AsyncTask<Object, Void, AnalyzeUploadResult>
{
	/** プログレスビューが表示される最小期間(ミリ秒) */
	private final static long MIN_PROGRESSVIEW = 500;
	/** 処理開始時刻 */
	private long mTime = 0;
	/** リスナーインタフェース */
	private UploadListener mListener = null;

	/** コンテキスト */
	private Context mContext = null;
	/** X_VOICE_ID */
	private String mVoiceId = null;
	/** Statusコード */
	private int mStatus = -1;
	/** RequestId */
	private String mReqId = null;
	/** プログレスビューダイアログ */
	private ProgressDialog mProgDialog = null;
	/** プログレスバー更新用 */
	private Handler mProgHandler = new Handler();


	/**
	 * mVoiceId stays null here and is passed unchanged to uploadSuccess.
	 */
	public AnalyzeUploadTask(final Context context)
	{
		mContext = context;
	}

	public AnalyzeUploadTask(final Context context, final String voiceId)
	{
		mContext = context;

		mVoiceId = voiceId;
	}

	/**
	 * リスナーインタフェース
	 */
	public interface UploadListener
	{
		public static final int ANALYSIS_STATUS_DOING		= 0;
		public static final int ANALYSIS_STATUS_OUTSTANDING	= 3;

	    /**
	     * アップロード完了成功
	     *
	     * @param status ステータス
	     * @param requestId リクエストID
	     * @param voiceId X_VOICE_ID
	     */
		void uploadSuccess(final int status, String requestId, String voiceId);

	    /**
	     * アップロード完了失敗
	     */
		void uploadFaile();
	}

	/**
	 * リスナー設定
	 * @param listener リスナーインタフェース
	 */
	public void setListener(final UploadListener listener)
	{
		mListener = listener;
	}

	/**
	 * 前処理
	 */
	@Override
	protected void onPreExecute()
	{
		// 処理時間測定開始
		mTime = System.currentTimeMillis();
		// The dialog is not cancelable and nothing in this task cancels it, so it stays until
		// onPostExecute dismisses it.
		mProgDialog = new ProgressDialog(mContext);
		mProgDialog.setMessage("分析依頼中･･･");
    	mProgDialog.setCancelable(false);
		mProgDialog.setIndeterminate(false);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgDialog.show();
	}

	/**
	 * 分析依頼送信
	 */
	@Override
	protected AnalyzeUploadResult doInBackground(final Object... params)
	{
		final AnalyzeUploadResult result = new AnalyzeUploadResult(mContext);

		// 結果通知用のリスナー設定
		result.setEventListener(new AnalyzeUploadResult.EventListener()
		{
			@Override
			public void onEvent(final int status, final boolean backKey)
			{
				if (mListener != null)
				{
					// VIEW_CODE is 0, so only a result still at status 0 reaches uploadSuccess;
					// every error code set below leads to uploadFaile.
					if (AnalyzeUploadResult.VIEW_CODE != status)
					{
						// 送信エラー通知
						mListener.uploadFaile();
					}
					else
					{
						// アップロード成功
						mListener.uploadSuccess(mStatus, mReqId, mVoiceId);
					}
				}
			}
		});

		try
		{
			final String url = mContext.getString(R.string.service_url);
			final AnalyzeHttpPost client = new AnalyzeHttpPost(url);

			// params[0] and params[1] must be Strings and params[2] must be present; other shapes
			// throw exceptions that are not caught here.
			String method = (String)params[0];
			String userInfo = (String)params[1];
			Log.v("AnalyzeUploadTask", userInfo);

			AapHttpResponse res = null;

			// The type of the power data picks the execute overload. Any other type, including
			// null, is logged and turned into an AapHttpPostException, so it is reported as an
			// HTTP error.
			if (params[2] instanceof byte[])
			{
				byte[] power = (byte[])params[2];
				res = client.execute(method, userInfo, power);
			}
			else if (params[2] instanceof String)
			{
				String power = (String)params[2];
				res = client.execute(method, userInfo, power);
			}
			else
			{
				Log.e(getClass().getName(), "POWERファイルフォーマットエラー");
				throw new AapHttpPostException();
			}

			// 解析の戻り情報読み込みXmlパーサー生成
			final SASDemoXmlAnalyzeMtdParser psr =
					new SASDemoXmlAnalyzeMtdParser(res);

			// レスポンス結果を解析する
			psr.parse();

			// 解析の結果を受け取る
			mStatus = psr.getStatus();
			// 解析OK
			if (0 == mStatus)
			{
				mReqId = psr.getRequestId();
			}
			else {
				result.setMessage(AnalyzeUploadResult.ERROR_SERVER, "", mStatus, AnalyzeUploadResult.VIEW_CODE);
			}
		}
		catch (AapHttpPostException e) {
			Log.e(getClass().getName(), "HTTP POSTエラー：" + e.getMessage());
			result.setMessage(AnalyzeUploadResult.ERROR_HTTP, "", e.getErrorNo(), AnalyzeUploadResult.VIEW_CODE);
		}
		catch (AapXmlParserException e) {
			Log.e(getClass().getName(), "XML解析エラー：" + e.getMessage());
			result.setMessage(AnalyzeUploadResult.ERROR_XML_PARSER, "", e.getErrorNo(), AnalyzeUploadResult.VIEW_CODE);
		}
		catch (AapHttpResponseException e) {
			Log.e(getClass().getName(), "HTTP RESPONSEエラー：" + e.getMessage());
			// Response errors share the XML parser title; the code shown is the exception's error
			// number.
			result.setMessage(AnalyzeUploadResult.ERROR_XML_PARSER, "", e.getErrorNo(), AnalyzeUploadResult.VIEW_CODE);
		}
		return result;
	}

	/**
	 * 後処理
	 */
	@Override
	protected void onPostExecute(final AnalyzeUploadResult result)
	{
		// The sleep runs on the UI thread: after 200 ms of work it waits 300 ms more.
		final long processTime = System.currentTimeMillis() - mTime;
		if (MIN_PROGRESSVIEW > processTime)
		{
			try
			{
				Thread.sleep(MIN_PROGRESSVIEW - processTime);
			}
			catch (final InterruptedException e) {
				Log.e(getClass().getName(), "タスク進捗エラー：" + e.getMessage());
			}
		}

		mProgDialog.dismiss();

		// For status 0 this calls the listener directly; otherwise the listener runs only after
		// the error dialog is closed.
		result.showForAbnormalStatus();
	}

	/**
	 * プログレスバーの表示を更新
	 */
	private Runnable barModifyView = new Runnable()
	{
		@Override
		public void run()
		{
			mProgDialog.incrementProgressBy(0);
			mProgHandler.postDelayed(this, 100);
		}
	};
}
