/*
 * Checks membership by posting the stored SUID to the web service URL on a background thread
 * behind a spinner dialog. The HTTP status code goes into a WebTaskResult, and the HTML body is
 * kept when the code is 200. onPostExecute keeps the dialog up for at least 500 ms, dismisses it,
 * and hands the result to showForAbnormalStatus. The callback registered on the result reports
 * requestSuccess with the HTML for status 200 and requestError for any other status.
 */
package jp.co.fentenia.android.app.SnoringCheckD.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.android.app.SnoringCheckD.http.WebHttpPost;
import jp.co.fentenia.android.http.AapHttpPostException;
import jp.co.fentenia.android.http.AapHttpResponse;

/**
 * 会員認証用タスククラス
 *
 */
public class WebRequestTask extends AsyncTask<Object, Void, WebTaskResult>
{
	/** プログレスビューが表示される最小期間(ミリ秒) */
	private final static long MIN_PROGRESSVIEW = 500;
	/** 処理開始時刻 */
	private long mTime;
	/** リスナーインタフェース */
	private LoginListener mListener;

	/** コンテキスト */
	private Context mContext = null;
	/** SUID */
	private String mSUID = null;
	/** Statusコード */
	private int mStatus = -1;
	/** HTMLソース */
	private String mHtmlSource = null;
	/** プログレスビューダイアログ */
	private ProgressDialog mProgDialog = null;

	public WebRequestTask(final Context context)
	{
		mContext = context;
	}

	/**
	 * The id is sent as the suid parameter; the one-argument constructor leaves it null, which
	 * sends no parameters at all.
	 */
	public WebRequestTask(final Context context, final String id)
	{
		mContext = context;

		mSUID = id;
	}

	/**
	 * リスナーインタフェース
	 */
	public interface LoginListener
	{
	    /**
	     * Web認証成功
	     *
	     * @param htmlSource HTMLソース
	     */
		void requestSuccess(String htmlSource);

	    /**
	     * Web認証失敗
	     */
		void requestError();
	}

	/**
	 * リスナー設定
	 * @param listener リスナーインタフェース
	 */
	public void setListener(final LoginListener listener)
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
		mProgDialog = new ProgressDialog(mContext);
		mProgDialog.setMessage("会員チェック中･･･");
    	mProgDialog.setCancelable(false);
		mProgDialog.setIndeterminate(false);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgDialog.show();
	}

	/**
	 * 会員チェック処理
	 */
	@Override
	protected WebTaskResult doInBackground(final Object... params)
	{
		final WebTaskResult result = new WebTaskResult(mContext);

		// 結果通知用のリスナー設定
		result.setEventListener(new WebTaskResult.EventListener()
		{
			@Override
			public void onEvent(final int status, final boolean backKey)
			{
				if (mListener != null)
				{
					// Here status is compared with HTTP 200, not with 0 as in the analysis tasks.
					if (status == HttpURLConnection.HTTP_OK)
					{
						// チェック成功通知
						mListener.requestSuccess(mHtmlSource);
					}
					else
					{
						// チェックエラー通知
						mListener.requestError();
					}
				}
			}
		});

		try
		{
			final String url = mContext.getString(R.string.web_service_url);
			String[] param = {"suid=" + mSUID};
			// Concatenation would have produced "suid=null", so a missing id replaces the whole
			// array with null.
			if (mSUID == null) param = null;

			final WebHttpPost client = new WebHttpPost(url, param);

			// 通信開始
			AapHttpResponse res = client.execute();

			// ステータス受け取り
			mStatus = res.getStatusCode();
			// 通信OK
			if (mStatus == HttpURLConnection.HTTP_OK)
			{
				// The body is read only on 200; any other code leaves mHtmlSource null, which is
				// what requestSuccess would receive.
				mHtmlSource = res.getContentInString();
			}
			result.setStatus(mStatus);
		}
		catch (AapHttpPostException e) {
			Log.e(getClass().getName(), "HTTP POSTエラー：" + e.getMessage());
			// The WebTaskResult is filled in using the title and view-type constants from
			// AnalyzeUploadResult.
			result.setMessage(AnalyzeUploadResult.ERROR_HTTP, "", e.getErrorNo(), AnalyzeUploadResult.VIEW_CODE);
		}
		catch (IllegalStateException e)
		{
			// These failures are only printed. If getContentInString throws, setStatus has not yet
			// been called, and the result is returned without the status from this request.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 後処理
	 */
	@Override
	protected void onPostExecute(final WebTaskResult result)
	{
		// The UI thread sleeps for whatever remains of 500 ms, so 450 ms of work adds a 50 ms
		// wait.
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

		result.showForAbnormalStatus();
	}
}
