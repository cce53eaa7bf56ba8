package jp.co.fentenia.avm;

import java.io.Serializable;

/**
 * AVMの録音情報クラス
 */
public class AvmVoiceInfo implements Serializable {

	/** シリアルID */
	private static final long serialVersionUID = 5902436219457823106L;

	/** 音声ID */
	private String mVoiceId;
	/** ユーザID */
	private String mUserId;
	/** サービスID */
	private String mServiceId;
	/** 名称 */
	private String mName;
	/** 録音日時(ミリ秒) */
	private long mDate;
	/** 録音時間(ミリ秒) */
	private long mLength;
	/** 音声種別 */
	private int mKind;
	/** ビット数 */
	private int mBit;
	/** サンプリング周波数 */
	private int mSamples;
	/** チャンネル数 */
	private int mChannel;
	/** 負担 */
	private int mTired;
	/** 運動 */
	private int mExercise;
	/** 飲酒 */
	private int mAlcohol;
	/** メモ */
	private String mMemo = "";
	/** 分析ID */
	private String mAnalysisId;
	/** 分析状態 */
	private int mAnalysisState;
	/** 分析結果：いびき割合 */
	private double mAnalysisRatio;
	/** 分析結果：揺らぎ回数 */
	private int mAnalysisGap;
	/** 分析結果：レベル */
	private int mAnalysisLevel;
	/** 分析結果：無呼吸区間数 */
	private int mAnalysisSections;
	/** 就寝日時(ミリ秒) */
	private long mSleepStart;
	/** 起床日時(ミリ秒) */
	private long mSleepEnd;
	/** 録音タイマー(分) */
	private int mTimer;
	/** 位置情報 */
	private AvmGpsInfo mGpsInfo = new AvmGpsInfo();
	/** パスワード情報 */
	private Object mPasswordInfo;
	/** 分割情報 */
	private Object mDividedInfo;

	/**
	 * 音声IDの取得
	 * @return 音声ID
	 */
	public String getVoiceId() {
		return mVoiceId;
	}

	/**
	 * 音声IDの設定
	 * @param voiceId 音声ID
	 */
	public void setVoiceId(String voiceId) {
		// No setter in this class checks its argument. Values and references are stored as given
		// and returned unchanged.
		mVoiceId = voiceId;
	}

	/**
	 * ユーザIDの設定
	 * @param userId ユーザID
	 */
	public void setUserId(String userId) {
		mUserId = userId;
	}

	/**
	 * サービスIDの設定
	 * @param serviceId サービスID
	 */
	public void setServiceId(String serviceId) {
		mServiceId = serviceId;
	}

	/**
	 * 名称の取得
	 * @return 名称
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 名称の設定
	 * @param name 名称
	 */
	public void setName(String name) {
		mName = name;
	}

	/**
	 * 録音日時(ミリ秒)の取得
	 * @return 録音日時(ミリ秒)
	 */
	public long getDate() {
		return mDate;
	}

	/**
	 * 録音日時(ミリ秒)の設定
	 * @param date 録音日時(ミリ秒)
	 */
	public void setDate(long date) {
		// Milliseconds, the same unit as the length and the sleep start and end. The timer alone
		// is in minutes.
		mDate = date;
	}

	/**
	 * 録音時間(ミリ秒)の取得
	 * @return 録音時間(ミリ秒)
	 */
	public long getLength() {
		return mLength;
	}

	/**
	 * 録音時間(ミリ秒)の設定
	 * @param length 録音時間(ミリ秒)
	 */
	public void setLength(long length) {
		mLength = length;
	}

	/**
	 * 音声種別の取得
	 * @return 音声種別
	 */
	public int getKind() {
		return mKind;
	}

	/**
	 * 音声種別の設定
	 * @param kind 音声種別
	 */
	public void setKind(int kind) {
		mKind = kind;
	}

	/**
	 * ビット数の取得
	 * @return ビット数
	 */
	public int getBit() {
		return mBit;
	}

	/**
	 * ビット数の設定
	 * @param bit ビット数
	 */
	public void setBit(int bit) {
		mBit = bit;
	}

	/**
	 * サンプリング周波数の取得
	 * @return サンプリング周波数
	 */
	public int getSamples() {
		return mSamples;
	}

	/**
	 * サンプリング周波数の設定
	 * @param samples サンプリング周波数
	 */
	public void setSamples(int samples) {
		mSamples = samples;
	}

	/**
	 * チャンネル数の取得
	 * @return チャンネル数
	 */
	public int getChannel() {
		return mChannel;
	}

	/**
	 * チャンネル数の設定
	 * @param channel チャンネル数
	 */
	public void setChannel(int channel) {
		mChannel = channel;
	}

	/**
	 * 負担の取得
	 * @return 負担
	 */
	public int getTired() {
		return mTired;
	}

	/**
	 * 負担の設定
	 * @param tired 負担
	 */
	public void setTired(int tired) {
		mTired = tired;
	}

	/**
	 * 運動の取得
	 * @return 運動
	 */
	public int getExercise() {
		return mExercise;
	}

	/**
	 * 運動の設定
	 * @param exercise 運動
	 */
	public void setExercise(int exercise) {
		mExercise = exercise;
	}

	/**
	 * 飲酒の取得
	 * @return 飲酒
	 */
	public int getAlcohol() {
		return mAlcohol;
	}

	/**
	 * 飲酒の設定
	 * @param alcohol 飲酒
	 */
	public void setAlcohol(int alcohol) {
		mAlcohol = alcohol;
	}

	/**
	 * メモの取得
	 * @return メモ
	 */
	public String getMemo() {
		// Starts as the empty string, unlike the other String fields, which stay null until set.
		// setMemo(null) still stores null.
		return mMemo;
	}

	/**
	 * メモの設定
	 * @param memo メモ
	 */
	public void setMemo(String memo) {
		mMemo = memo;
	}

	/**
	 * 分析IDの取得
	 * @return 分析ID
	 */
	public String getAnalysisId() {
		return mAnalysisId;
	}

	/**
	 * 分析IDの設定
	 * @param analysisId 分析ID
	 */
	public void setAnalysisId(String analysisId) {
		mAnalysisId = analysisId;
	}

	/**
	 * 分析状態の取得
	 * @return 分析状態
	 */
	public int getAnalysisState() {
		return mAnalysisState;
	}

	/**
	 * 分析状態の設定
	 * @param analysisState 分析状態
	 */
	public void setAnalysisState(int analysisState) {
		mAnalysisState = analysisState;
	}

	/**
	 * 分析結果：いびき割合の取得
	 * @return 分析結果：いびき割合
	 */
	public double getAnalysisRatio() {
		return mAnalysisRatio;
	}

	/**
	 * 分析結果：いびき割合の設定
	 * @param analysisRatio 分析結果：いびき割合
	 */
	public void setAnalysisRatio(double analysisRatio) {
		// Stored as a double with no range enforced here.
		mAnalysisRatio = analysisRatio;
	}

	/**
	 * 分析結果：揺らぎ回数の取得
	 * @return 分析結果：揺らぎ回数
	 */
	public int getAnalysisGap() {
		return mAnalysisGap;
	}

	/**
	 * 分析結果：揺らぎ回数の設定
	 * @param analysisGap 分析結果：揺らぎ回数
	 */
	public void setAnalysisGap(int analysisGap) {
		mAnalysisGap = analysisGap;
	}

	/**
	 * 分析結果：レベルの取得
	 * @return 分析結果：レベル
	 */
	public int getAnalysisLevel() {
		return mAnalysisLevel;
	}

	/**
	 * 分析結果：レベルの設定
	 * @param analysisLevel 分析結果：レベル
	 */
	public void setAnalysisLevel(int analysisLevel) {
		mAnalysisLevel = analysisLevel;
	}

	/**
	 * 分析結果：無呼吸区間数の取得
	 * @return 分析結果：無呼吸区間数
	 */
	public int getAnalysisSections() {
		return mAnalysisSections;
	}

	/**
	 * 分析結果：無呼吸区間数の設定
	 * @param analysisSections 分析結果：無呼吸区間数
	 */
	public void setAnalysisSections(int analysisSections) {
		mAnalysisSections = analysisSections;
	}

	/**
	 * 就寝日時(ミリ秒)の取得
	 * @return 就寝日時(ミリ秒)
	 */
	public long getSleepStart() {
		return mSleepStart;
	}

	/**
	 * 就寝日時(ミリ秒)の設定
	 * @param sleepStart 就寝日時(ミリ秒)
	 */
	public void setSleepStart(long sleepStart) {
		// Sleep start and end are independent of the recording date and length. Nothing here
		// orders them or ties them together.
		mSleepStart = sleepStart;
	}

	/**
	 * 起床日時(ミリ秒)の取得
	 * @return 起床日時(ミリ秒)
	 */
	public long getSleepEnd() {
		return mSleepEnd;
	}

	/**
	 * 起床日時(ミリ秒)の設定
	 * @param sleepEnd 起床日時(ミリ秒)
	 */
	public void setSleepEnd(long sleepEnd) {
		mSleepEnd = sleepEnd;
	}

	/**
	 * 録音タイマー(分)の取得
	 * @return 録音タイマー(分)
	 */
	public int getTimer() {
		// Minutes, not milliseconds like the other time fields.
		return mTimer;
	}

	/**
	 * 位置情報の取得
	 * @return 位置情報
	 */
	public AvmGpsInfo getGpsInfo() {
		// Never null unless setGpsInfo was given null, since the field starts as a not-used
		// AvmGpsInfo. The held instance is returned, not a copy.
		return mGpsInfo;
	}

	/**
	 * 位置情報の設定
	 * @param gpsInfo 位置情報
	 */
	public void setGpsInfo(AvmGpsInfo gpsInfo) {
		mGpsInfo = gpsInfo;
	}

	/**
	 * パスワード情報の取得
	 * @return パスワード情報
	 */
	public Object getPasswordInfo() {
		return mPasswordInfo;
	}

	/**
	 * パスワード情報の設定
	 * @param passwordInfo パスワード情報
	 */
	public void setPasswordInfo(Object passwordInfo) {
		// Typed as Object while this class is Serializable. Serializing succeeds only if this
		// value is null or itself Serializable.
		mPasswordInfo = passwordInfo;
	}

	/**
	 * 分割情報の取得
	 * @return 分割情報
	 */
	public Object getDividedInfo() {
		return mDividedInfo;
	}

	/**
	 * 分割情報の設定
	 * @param dividedInfo 分割情報
	 */
	public void setDividedInfo(Object dividedInfo) {
		// Follows the same serialization rule as the password info.
		mDividedInfo = dividedInfo;
	}
}
