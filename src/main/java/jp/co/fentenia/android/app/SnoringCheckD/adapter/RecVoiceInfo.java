/*
 * Extends the voice record with a save file name and turns its millisecond timestamps, timer and
 * analysis codes into display strings, resource IDs and derived file names. The timestamp getters
 * format super.getDate(), getSleepStart() and getSleepEnd() with a new SimpleDateFormat each time,
 * in the default time zone. The string setters parse the same patterns back. setVoiceInfo fills
 * the inherited fields from another record, while the save name is set separately through
 * setSaveName. The analysis constants are the values the adapter compares against
 * getAnalysisState() and getAnalysisLevel().
 */
package jp.co.fentenia.android.app.SnoringCheckD.adapter;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.avm.AvmVoiceInfo;

/**
 * AvmVoiceInfoの拡張クラスです。<br>
 * 録音ファイル用の機能を追加しています。<br>
 * 	<br>
 * getter/setterのメソッドを足したい場合はこのクラスを使用すると良いです。
 *
 */
public class RecVoiceInfo extends AvmVoiceInfo implements Serializable {

	/** シリアルID */
	private static final long serialVersionUID = 371313849638603284L;

	/** 分析状態：分析中 */
	public static final int ANALYSYS_STATE_ANALYZING = 0;
	/** 分析状態：分析終了 */
	public static final int ANALYSYS_STATE_ANALYZED = 1;
	/** 分析状態：分析異常終了 */
	public static final int ANALYSYS_STATE_FAILED = 2;
	/** 分析状態：未分析 */
	public static final int ANALYSYS_STATE_NON = 3;

	/** 分析結果：良い */
	public static final int ANALYSYS_GOOD = 0;
	/** 分析結果：注意 */
	public static final int ANALYSYS_ATTENTION = 1;
	/** 分析結果：危ない */
	public static final int ANALYSYS_DANGER = 2;

	/** 保存ファイル名 */
	private String mSaveName = "";

	/**
	 * 継承元クラスのデータを返します。
	 * @return AvmVoiceInfoの実態
	 */
	public AvmVoiceInfo getVoiceInfo() {
		// Returns this object itself rather than a copy, so changes made through the returned
		// reference also change this record.
		return this;
	}

	/**
	 * 保存された名称を取得します。
	 * @return 保存名
	 */
	public String getSaveName() {
		return mSaveName;
	}

	/**
	 * Wavファイル名を取得します。
	 * @return Wavファイル名
	 */
	public String getWavfileName() {
		// Same value as getSaveName: the saved name is taken to be the wav file name, and the pow
		// and snr names are derived from it.
		return mSaveName;
	}

	/**
	 * Powファイル名を取得します。
	 * @return 音量ファイル名
	 */
	public String getPowfileName() {
		// Swaps the wav extension for pow, so a save name "rec.wav" gives "rec.pow"; an empty save
		// name gives an empty string.
		return mSaveName.replaceAll(".wav", ".pow");
	}

	/**
	 * Snrファイル名を取得します。
	 * @return イビキファイル名
	 */
	public String getSnrfileName() {
		return mSaveName.replaceAll(".wav", ".snr");
	}

	/**
	 * 日付の文字列表現を取得します。
	 * @return 文字列表現の日付
	 */
	public String getDateOfStr() {
		Date tmpDate = new Date(super.getDate());
		// This millisecond pattern is the first one tried by setDate(String), so its output parses
		// back without loss; getListLikeDate in the array class also searches this text.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(tmpDate);
	}

	/**
	 * 日付の文字列表現を取得します。
	 * @return 文字列表現の日付(YYYY-MM-DD HH:mm:ss)
	 */
	public String getDateYMDHMS() {
		Date tmpDate = new Date(super.getDate());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tmpDate);
	}

	/**
	 * 日付の文字列表現を取得します。
	 * @return 文字列表現の日付(YYYY-MM-DD)
	 */
	public String getDateYYYYMMDD() {
		Date tmpDate = new Date(super.getDate());
		return new SimpleDateFormat("yyyy-MM-dd").format(tmpDate);
	}

	/**
	 * 日付の文字列表現を取得します。
	 * @return 文字列表現の日付(MM/DD)
	 */
	public String getDateMMDD() {
		Date tmpDate = new Date(super.getDate());
		return new SimpleDateFormat("MM/dd").format(tmpDate);
	}

	/**
	 * 日付の文字列表現を取得します。
	 * @return 文字列表現の日付(HH:mm)
	 */
	public String getDateHHMM() {
		Date tmpDate = new Date(super.getDate());
		return new SimpleDateFormat("HH:mm").format(tmpDate);
	}

	/**
	 * 日付の文字列表現を取得します。
	 * @return 文字列表現の日付
	 */
	public String getDateMDWinJP() {
		// Calendar is used so month and day can be read as numbers; MONTH is zero-based, hence the
		// +1 below.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(super.getDate());
		// MM月DD日（E）
		SimpleDateFormat weeks = new SimpleDateFormat("EEE", Locale.JAPANESE);
		// Month and day are not zero-padded, so the fifth of March on a Thursday comes out as
		// 3月5日(木), with the weekday taken from the Japanese locale whatever the device locale is.
		return (cal.get(Calendar.MONTH)+1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日(" + weeks.format(cal.getTime()) + ")";
	}

	/**
	 * 就寝時間の文字列表現を取得します。
	 * @return 文字列表現の就寝日時刻
	 */
	public String getSleepStartOfStr() {
		Date tmpDate = new Date(super.getSleepStart());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(tmpDate);
	}

	/**
	 * 就寝時間の文字列表現を"HH:mm"形式で取得します。
	 * @return 文字列表現の就寝時間
	 */
	public String getSleepStartHHMM() {
		Date tmpDate = new Date(super.getSleepStart());
		return new SimpleDateFormat("HH:mm").format(tmpDate);
	}

	/**
	 * 就寝時間の文字列表現を"HH:mm:ss"形式で取得します。
	 * @return 文字列表現の就寝時間
	 */
	public String getSleepStartHHMMSS() {
		Date tmpDate = new Date(super.getSleepStart());
		return new SimpleDateFormat("HH:mm:ss").format(tmpDate);
	}

	/**
	 * 起床日時の文字列表現を取得します。
	 * @return 文字列表現の起床日時
	 */
	public String getSleepEndOfStr() {
		Date tmpDate = new Date(super.getSleepEnd());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(tmpDate);
	}

	/**
	 * 起床時間の文字列表現を"HH:mm"形式で取得します。
	 * @return 文字列表現の起床時間
	 */
	public String getSleepEndHHMM() {
		Date tmpDate = new Date(super.getSleepEnd());
		return new SimpleDateFormat("HH:mm").format(tmpDate);
	}

	/**
	 * 起床時間の文字列表現を"HH:mm:ss"形式で取得します。
	 * @return 文字列表現の起床時間
	 */
	public String getSleepEndHHMMSS() {
		Date tmpDate = new Date(super.getSleepEnd());
		return new SimpleDateFormat("HH:mm:ss").format(tmpDate);
	}

	/**
	 * 録音タイマー時間を秒単位で取得します。
	 * @return 録音タイマー(秒単位)
	 */
	public int getTimerInSec() {
		// The timer is treated as minutes: a timer of 30 gives 1800 seconds.
		return super.getTimer() * 60;
	}

	/**
	 * 録音タイマー時間をミリ秒単位で取得します。
	 * @return 録音タイマー(ミリ秒単位)
	 */
	public int getTimerInMillis() {
		// A timer of 30 gives 1,800,000 ms; the int result stays in range only while the timer is
		// at most 35791 minutes.
		return super.getTimer() * 60 * 1000;
	}

	/**
	 * AnalysisLevelの文字列表現を取得します。
	 * @return 文字列表現のAnalysisLevel
	 */
	public int getStrOfAnalysisLevel() {
		// Returns a string resource ID, not text, so the text must still be looked up in the
		// resources. Any level outside the three constants maps to the "other" string.
		int strLevelId = 0;
		switch (super.getAnalysisLevel()) {
		case ANALYSYS_GOOD:
			// 良い
			strLevelId = R.string.analysis_level_good;
			break;
		case ANALYSYS_ATTENTION:
			// 注意
			strLevelId = R.string.analysis_level_attention;
			break;
		case ANALYSYS_DANGER:
			// 危ない
			strLevelId = R.string.analysis_level_danger;
			break;
		default:
			// その他（異常）
			strLevelId = R.string.analysis_level_other;
			break;
		}
		return strLevelId;
	}

	/**
	 * AnalysisLevelのアイコンを取得します。
	 * @return アイコンのリソースID
	 */
	public int getIconOfAnalysisLevel() {
		// Unlike the string lookups, an unknown level leaves -1 rather than a drawable ID, so
		// callers must check for -1 before using the result.
		int iconId = -1;
		switch (super.getAnalysisLevel()) {
		case ANALYSYS_GOOD:
			// 良い
			iconId = R.drawable.level1;
			break;
		case ANALYSYS_ATTENTION:
			// 注意
			iconId = R.drawable.level2;
			break;
		case ANALYSYS_DANGER:
			// 危ない
			iconId = R.drawable.level3;
			break;
		default:
			// その他（異常）
			break;
		}
		return iconId;
	}

	/**
	 * AnalysisLevelの文字列表現(アドバイス内容)を取得します。
	 * @return 文字列表現のAnalysisLevel
	 */
	public int getSupportOfAnalysisLevel() {
		// Same mapping as getStrOfAnalysisLevel, but to the advice text resources.
		int supportId = 0;
		switch (super.getAnalysisLevel()) {
		case ANALYSYS_GOOD:
			// 良い
			supportId = R.string.analysis_support_good;
			break;
		case ANALYSYS_ATTENTION:
			// 注意
			supportId = R.string.analysis_support_attention;
			break;
		case ANALYSYS_DANGER:
			// 危ない
			supportId = R.string.analysis_support_danger;
			break;
		default:
			// その他（異常）
			supportId = R.string.analysis_support_other;
			break;
		}
		return supportId;
	}

	/**
	 * AvmVoiceInfoオブジェクトをセットします。<br>
	 * 	<br>
	 * 分析結果などのDB情報を追加したAvmVoiceInfoオブジェクトをセットします。<br>
	 * このメソッドを呼び出すと、IDや録音時刻などが変化します。
	 *
	 * @param info
	 */
	public void setVoiceInfo(AvmVoiceInfo info) {
		// Copies the inherited fields one by one from info. mSaveName is not touched, and sleep
		// start, sleep end and timer are not among the copied fields, so they keep their current
		// values.
		super.setVoiceId(info.getVoiceId());
		super.setName(info.getName());
		super.setDate(info.getDate());
		super.setLength(info.getLength());
		super.setKind(info.getKind());
		super.setBit(info.getBit());
		super.setSamples(info.getSamples());
		super.setChannel(info.getChannel());
		super.setMemo(info.getMemo());
		super.setAnalysisLevel(info.getAnalysisLevel());
		super.setAnalysisState(info.getAnalysisState());
		super.setGpsInfo(info.getGpsInfo());
		super.setPasswordInfo(info.getPasswordInfo());
		super.setDividedInfo(info.getDividedInfo());
	}

	/**
	 * 保存名を設定します。
	 *
	 * @param savename 保存名
	 */
	public void setSaveName(String savename) {
		mSaveName = savename;
	}

	/**
	 * 録音日時を設定します。
	 * @param date 録音日時の文字列表現
	 */
	public void setDate(String date) {
		try {
			// The millisecond pattern is tried first because DateFormat.parse(String) need not
			// consume the whole string. Trying the seconds pattern first would accept a value with
			// milliseconds and silently drop them.
			super.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(date).getTime());
		} catch (ParseException e) {
			try {
				super.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime());
			} catch (ParseException e1) {
				// When neither pattern fits, only a log entry is written and the stored date keeps
				// its previous value.
				Log.e(getClass().getName(), "日付フォーマット変換エラー：" + e1.getMessage());
			}
		}

	}

	/**
	 * 就寝時間を設定します。
	 * @param sleep 就寝時間の文字列表現
	 */
	public void setSleepStart(String sleep) {
		try {
			// Same two-step parse as setDate(String), milliseconds first and then seconds; on
			// failure the old sleep start stays.
			super.setSleepStart(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sleep).getTime());
		} catch (ParseException e) {
			try {
				super.setSleepStart(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sleep).getTime());
			} catch (ParseException e1) {
				Log.e(getClass().getName(), "日付フォーマット変換エラー：" + e1.getMessage());
			}
		}
	}

	/**
	 * 起床日時を設定します。
	 * @param wakeup 起床日時の文字列表現
	 */
	public void setSleepEnd(String wakeup) {
		try {
			// Same fallback as setSleepStart; a wake-up string that cannot be parsed leaves the
			// old sleep end unchanged.
			super.setSleepEnd(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(wakeup).getTime());
		} catch (ParseException e) {
			try {
				super.setSleepEnd(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(wakeup).getTime());
			} catch (ParseException e1) {
				Log.e(getClass().getName(), "日付フォーマット変換エラー：" + e1.getMessage());
			}
		}
	}
}
