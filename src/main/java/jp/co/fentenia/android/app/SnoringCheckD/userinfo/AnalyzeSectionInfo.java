package jp.co.fentenia.android.app.SnoringCheckD.userinfo;

/**
 * 無呼吸区間の情報クラスです。<br>
 * 開始、終了は録音開始からのミリ秒です。
 */
public class AnalyzeSectionInfo {
	/** 区間開始(ミリ秒) */
	private int mStart = 0;
	/** 区間終了(ミリ秒) */
	private int mEnd = 0;

	/**
	 * 区間開始を取得する。
	 * @return 区間開始(ミリ秒)
	 */
	public int getStart() {
		return mStart;
	}

	/**
	 * 区間開始を設定する。
	 * @param start 区間開始(ミリ秒)
	 */
	public void setStart(int start) {
		// Start and end are stored as given. Nothing here keeps start at or before end, and both
		// default to 0.
		this.mStart = start;
	}

	/**
	 * 区間終了を取得する。
	 * @return 区間終了(ミリ秒)
	 */
	public int getEnd() {
		return mEnd;
	}

	/**
	 * 区間終了を設定する。
	 * @param end 区間終了(ミリ秒)
	 */
	public void setEnd(int end) {
		this.mEnd = end;
	}
}
