/*
 * Fetches a finished analysis from the service on a background thread behind a spinner dialog,
 * then downloads the snoring data file into the archive directory. doInBackground posts the method
 * and user info and parses the XML status. On status 0 it keeps the parser and makes a second
 * "getSnrData" post, whose body makeSnrFile streams to disk while publishing progress in KiB.
 * Every outcome is recorded in an AnalyzeUploadResult. onPostExecute keeps the dialog up for at
 * least 500 ms, dismisses it, and lets that result either show an error dialog or call back into
 * the listener.
 */
package jp.co.fentenia.android.app.SnoringCheckD.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.android.app.SnoringCheckD.http.AnalyzeHttpPost;
import jp.co.fentenia.android.app.SnoringCheckD.xml.SASDemoXmlResultMtdParser;
import jp.co.fentenia.android.app.SnoringCheckD.xml.SnoringDataAnalyzeMtdParser;
import jp.co.fentenia.android.http.AapHttpPostException;
import jp.co.fentenia.android.http.AapHttpResponse;
import jp.co.fentenia.android.http.AapHttpResponseException;
import jp.co.fentenia.android.xml.AapFileParserException;
import jp.co.fentenia.android.xml.AapXmlParserException;
import jp.co.fentenia.util.FileManager;

/**
 * 分析結果取得タスククラス
 *
 */
public class AnalyzeResultTask extends AsyncTask<Object, Integer, AnalyzeUploadResult>
{
	/** プログレスビューが表示される最小期間(ミリ秒) */
	private final static long MIN_PROGRESSVIEW = 500;
	/** 処理開始時刻 */
	private long mTime = 0;
	/** リスナーインタフェース */
	private InquiryListener mListener = null;

	/** コンテキスト */
	private Context mContext = null;
	/** X_VOICE_ID */
	private String mVoiceId = null;
	/** 分析結果保存名*/
	private String mSaveName = null;
	/** Statusコード */
	private int mStatus = -1;
	/** 分析結果情報 */
	private SASDemoXmlResultMtdParser mResInfo = null;
	/** プログレスビューダイアログ */
	private ProgressDialog mProgDialog = null;
	/** キャンセルチェック */
	private boolean mIsCancel = false;

	/**
	 * With this constructor mVoiceId and mSaveName stay null; makeSnrFile then passes a null save
	 * name to FileManager.getArchiveFileName, and inquirySuccess receives a null voice id.
	 */
	public AnalyzeResultTask(final Context context)
	{
		mContext = context;
	}

	public AnalyzeResultTask(final Context context, final String voiceId, final String saveName)
	{
		mContext = context;

		mVoiceId = voiceId;
		mSaveName = saveName;
	}

	/**
	 * リスナーインタフェース
	 */
	public interface InquiryListener
	{
		/**
	     * 分析結果取得成功
	     */
		void inquirySuccess(final int status, final String voiceId, final SASDemoXmlResultMtdParser resInfo);

		/**
	     * 分析結果取得失敗
	     */
		void inquiryFaile();
	}

	/**
	 * リスナー設定
	 * @param listener リスナーインタフェース
	 */
	public void setListener(final InquiryListener listener)
	{
		// mListener is read only when the result's callback fires, which happens from
		// onPostExecute or later, so it may be set after execute() as long as that is before the
		// task completes.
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
		mProgDialog.setMessage("分析結果を取得しています･･･");
    	mProgDialog.setCancelable(false);
		mProgDialog.setIndeterminate(false);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The listener only sets mIsCancel, which the read loop in makeSnrFile checks between
        // chunks; it neither dismisses the dialog nor cancels the AsyncTask.
        mProgDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				mIsCancel = true;
			}
		});
		mIsCancel = false;
		mProgDialog.show();
	}

	/**
	 * 分析結果取得処理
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
				if (null != mListener)
				{
					// VIEW_CODE is 0, so this is a test for status 0: the result keeps 0 only when
					// every step succeeded, giving inquirySuccess, while any code set through
					// setMessage (for example -1 on cancel or a server status) gives inquiryFaile.
					if (AnalyzeUploadResult.VIEW_CODE != status)
					{
						// 取得エラー通知
						mListener.inquiryFaile();
					}
					else
					{
						// 取得成功
						mListener.inquirySuccess(mStatus, mVoiceId, mResInfo);
					}
				}
			}
		});

		try
		{
			final String url = mContext.getString(R.string.service_url);
			final AnalyzeHttpPost client = new AnalyzeHttpPost(url);

			// params must hold two Strings, the method name and the user info; a shorter array or
			// other types throws an exception that none of the catches below handle.
			String method = (String)params[0];
			String userInfo = (String)params[1];
			Log.v("AnalyzeResultTask", userInfo);

			AapHttpResponse res = null;

			// 解析開始
			res = client.execute(method, userInfo);

			// 解析の戻り情報読み込みXmlパーサー生成
			final SASDemoXmlResultMtdParser psr =
					new SASDemoXmlResultMtdParser(res);

			// レスポンス結果を解析する
			psr.parse();

			// 解析の結果を受け取る
			mStatus = psr.getStatus();

			// 解析OK
			if (0 == mStatus)
			{
				mResInfo = psr;

				// The second request uses a fresh client with the same user info; only its HTTP
				// status is checked, with no XML status.
				final AapHttpResponse fileRes =
						new AnalyzeHttpPost(url).execute("getSnrData", userInfo);

				final int httpStatus = fileRes.getStatusCode();

				// HTTP通信OK
				if (HttpURLConnection.HTTP_OK == httpStatus)
				{
					makeSnrFile(fileRes);

					// キャンセル処理
					if (mIsCancel)
					{
						// The bytes written before the cancel stay in the file. Because the view
						// type is VIEW_CODE, the dialog shows only "code : -1", not this text, and
						// the listener then gets inquiryFaile.
						result.setMessage(null, "分析結果取得はキャンセルされました。", -1, AnalyzeUploadResult.VIEW_CODE);
					}
				}
				else
				{
					// For example, an HTTP 404 becomes code 404 under the content-stream error
					// title.
					result.setMessage(
							AnalyzeUploadResult.ERROR_CONTENT_STREAM,
							"分析結果の取得に失敗しました。",
							httpStatus, AnalyzeUploadResult.VIEW_CODE);
				}
			}
			else
			{
				result.setMessage(AnalyzeUploadResult.ERROR_SERVER, "", mStatus, AnalyzeUploadResult.VIEW_CODE);
			}
		}
		catch (AapHttpPostException e)
		{
			result.setMessage(AnalyzeUploadResult.ERROR_HTTP, "", e.getErrorNo(), AnalyzeUploadResult.VIEW_CODE);
		}
		catch (AapXmlParserException e)
		{
			result.setMessage(AnalyzeUploadResult.ERROR_XML_PARSER, "", e.getErrorNo(), AnalyzeUploadResult.VIEW_CODE);
		}
		catch (AapHttpResponseException e)
		{
			result.setMessage(AnalyzeUploadResult.ERROR_XML_PARSER, "", e.getErrorNo(), AnalyzeUploadResult.VIEW_CODE);
		}
		catch (AapFileParserException e)
		{
			result.setMessage(AnalyzeUploadResult.ERROR_CONTENT_STREAM, "", e.getErrorNo(), AnalyzeUploadResult.VIEW_CODE);
		}
		catch (IOException e)
		{
			// I/O failures carry no error number, so -1 is the code shown.
			result.setMessage(AnalyzeUploadResult.ERROR_FILE_OUTPUT, "", -1, AnalyzeUploadResult.VIEW_CODE);
		}

		return result;
	}

	private void makeSnrFile(final AapHttpResponse res)
		throws AapFileParserException, IOException
	{
		final SnoringDataAnalyzeMtdParser fileParser =
			new SnoringDataAnalyzeMtdParser(res, FileManager.getArchiveDir(mContext));

		final File file = new File(FileManager.getArchiveFileName(mContext, mSaveName, "snr"));
		file.createNewFile();

		final long contentLength = fileParser.getContentLength();

		// The maximum is in KiB to match publishProgress: 163840 bytes gives 160, and content
		// under 1024 bytes gives 0.
		mProgDialog.setMax((int)(contentLength / 1024));

		final FileOutputStream out = new FileOutputStream(file);
		final byte[] buffer = new byte[1024 * 16];
		long totalReaded = 0;

		try
		{
			// Cancel is checked once per 16 KiB chunk; the loop otherwise ends when readContent
			// returns -1.
			while (!mIsCancel)
			{
				int nReaded = fileParser.readContent(buffer);
				if (-1 == nReaded) break;

				out.write(buffer, 0, nReaded);

				totalReaded += nReaded;

				publishProgress((int)(totalReaded / 1024));
			}
		}
		finally
		{
			// Closing in finally releases the file even when a read or write throws; the exception
			// still propagates to doInBackground's catches.
			out.close();
		}
	}

	/**
	 * 後処理
	 */
	@Override
	protected void onPostExecute(final AnalyzeUploadResult result)
	{
		// This runs on the UI thread, so the sleep blocks it: if 120 ms have elapsed it waits 380
		// ms, and at 500 ms or more it does not wait.
		final long processTime = System.currentTimeMillis() - mTime;
		if (MIN_PROGRESSVIEW > processTime)
		{
			try
			{
				Thread.sleep(MIN_PROGRESSVIEW - processTime);
			}
			catch (final InterruptedException e) {}
		}

		mProgDialog.dismiss();

		// The boolean is ignored. Status 0 calls the listener at once; otherwise the listener runs
		// when the error dialog's OK button or back key is used.
		result.showForAbnormalStatus();
	}

	/**
	 * 処理状況表示
	 * @param progress 受信ステータス
	 */
	@Override
	protected void onProgressUpdate(final Integer... progress)
	{
		// progress[0] is the KiB received so far, sent from makeSnrFile.
		mProgDialog.setProgress(progress[0]);
	}
}
