package jp.co.fentenia.android.app.SnoringCheckD.userinfo;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.fentenia.android.xml.AapXmlWriterException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 解析要求のパラメータを管理するクラスです。
 * 各パラメータのセッター、ゲッター、XML文書への出力メソッドを提供します。
 */

public class AnalyzeRequestInfo {
	/**
	 * One serializer and one buffer are created per instance, and getUserInfo writes into them.
	 */
	private XmlSerializer mXmlSrl;
	private ByteArrayOutputStream mOutStrm;

	/** パラメータ用サービスID */
	private String mServiceId;
	/** パラメータ用ユーザーID */
	private String mUserId;
	/** 測定開始日時 */
	private long mDate;
	/** 測定長さ */
	private long mLength;
	/** 緯度 */
	private double mLatitude;
	/** 経度 */
	private double mLongitude;
	/** 睡眠開始日時 */
	private long mSleepStart;
	/** 睡眠終了日時 */
	private long mSleepEnd;
	/** 性別 */
	private int mGender;
	/** 生年 */
	private int mBirthYear;
	/** 生月 */
	private int mBirthMonth;
	/** 生日 */
	private int mBirthDate;
	/** 身長 */
	private int mHeight;
	/** 体重 */
	private int mWeight;

	/** テキストエンコーディング指定 */
	private final String ENCORDING = "UTF-8";

	/**
	 * コンストラクタ
	 */
	public AnalyzeRequestInfo(){
		mXmlSrl = Xml.newSerializer();
		mOutStrm = new ByteArrayOutputStream();

		// 仮の初期値
		String assumeServiceID = "YOUR_SERVICE_ID";
		String assumeUserID = "testuser";
		long assumeDate = 20120224;
		long assumeLength = 10000000;
		double assumeLatitude = 0;
		double assumeLongitude = 0;
		// Sleep start begins equal to the measurement date value.
		long assumeSleepStart = assumeDate;
		long assumeSleepEnd = 0;
		int assumeGender = 9;
		int assumeBirthYear = 1999;
		int assumeBirthMonth = 9;
		int assumeBirthDate = 9;
		int assumeHeight = 199;
		int assumeWeight = 99;

		mServiceId = assumeServiceID;
		mUserId = assumeUserID;
		mDate = assumeDate;
		mLength = assumeLength;
		mLatitude = assumeLatitude;
		mLongitude = assumeLongitude;
		mSleepStart = assumeSleepStart;
		mSleepEnd = assumeSleepEnd;
		mGender = assumeGender;
		mBirthYear = assumeBirthYear;
		mBirthMonth = assumeBirthMonth;
		mBirthDate = assumeBirthDate;
		mHeight = assumeHeight;
		mWeight = assumeWeight;
		
	}
	
	/**
	 * サービスIDを取得する。
	 * @return サービスID
	 */
	public String getServiceId() {
		return mServiceId;
	}
	
	/**
	 * サービスIDを設定する。
	 * @param serviceId サービスID
	 */
	public void setServiceId(String serviceId) {
		this.mServiceId = serviceId;
	}
	
	/**
	 * ユーザーIDを取得する。
	 * @return ユーザーID
	 */
	public String getUserId() {
		return mUserId;
	}
	
	/**
	 * ユーザーIDを設定する。
	 * @param userId ユーザーID
	 */
	public void setUserId(String userId) {
		this.mUserId = userId;
	}
	
	/**
	 * 測定開始日時を取得する。
	 * @return 測定開始日時
	 */
	public long getDate() {
		return mDate;
	}
	
	/**
	 * 測定開始日時を設定する。<br>
	 * ミリ秒で設定する。<br>
	 * 例) yyyy-mm-dd hh:mm:ss.SSS → 測定データの開始時間
	 * @param date 測定開始日時
	 */
	public void setDate(long date) {
		this.mDate = date;
	}
	
	/**
	 * 測定開始日時を設定する。<br>
	 * yyyy-mm-dd hh:mm:ss.SSS形式をミリ秒に変換して設定する。<br>
	 * もしくはyyyy-mm-dd hh:mm:ss形式をミリ秒に変換して設定する。<br>
	 * 例）yyyy-mm-dd hh:mm:ss.SSS → 測定データの開始時間<br>
	 * @param date 測定開始日時
	 */
	public void setDate(String date) {
		try {
			// The pattern with milliseconds is tried first. The shorter pattern would also accept
			// "2012-01-01 10:00:00.500", because parse ignores trailing text, and the .500 would
			// be lost. The string is read in the default time zone.
			Date tmpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(date);
			this.mDate = tmpDate.getTime();
		} catch (ParseException e) {
			// This fallback takes input without milliseconds, such as "2012-01-01 10:00:00". If
			// neither pattern matches, mDate keeps its previous value and only a stack trace is
			// printed.
			try {
				Date tmpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
				this.mDate = tmpDate.getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 測定データの長さを取得する。
	 * @return 測定データの長さ
	 */
	public long getLength() {
		return mLength;
	}
	
	/**
	 * 測定データの長さを設定する。<br>
	 * ミリ秒で設定する。<br>
	 * 例）10時間測定データ→36000000　1時間データ→3600000<br>
	 * @param length 測定データの長さ
	 */
	public void setLength(long length) {
		this.mLength = length;
	}
	
	/**
	 * 測定地点の緯度を取得する。
	 * @return 緯度
	 */
	public double getLatitude() {
		return mLatitude;
	}
	
	/**
	 * 測定地点の緯度を設定する。
	 * @param latitude 緯度
	 */
	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}
	
	/**
	 * 測定地点の経度を取得する。
	 * @return 経度
	 **/
	public double getLongitude() {
		return mLongitude;
	}
	
	/**
	 * 測定地点の経度を設定する。
	 * @param longitude 経度
	 */
	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}
	
	/**
	 * 睡眠開始日時を取得します。
	 * @return 睡眠開始日時
	 */
	public long getSleepStart() {
		return mSleepStart;
	}
	
	/**
	 * 睡眠開始日時を設定します。<br>
	 * ミリ秒で設定する。<br>
	 * 例）yyyy-mm-dd hh:mm:ss.SSS → 測定データの開始時間
	 * @param sleepstart 睡眠開始日時
	 */
	public void setSleepStart(long sleepstart) {
		this.mSleepStart = sleepstart;
	}

	/**
	 * 睡眠開始日時を設定する。<br>
	 * yyyy-mm-dd hh:mm:ss.SSS形式をミリ秒に変換して設定する。<br>
	 * もしくはyyyy-mm-dd hh:mm:ss形式をミリ秒に変換して設定する。<br>
	 * 例）yyyy-mm-dd hh:mm:ss.SSS → 測定データの開始時間<br>
	 * @param sleepstart 睡眠開始日時
	 */
	public void setSleepStart(String sleepstart){
		try {
			// This uses the same two-step parse as setDate(String); when both patterns fail,
			// mSleepStart is left unchanged.
			Date tmpSleepStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sleepstart);
			this.mSleepStart = tmpSleepStart.getTime();
		} catch (ParseException e) {
			try {
				Date tmpSleepStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sleepstart);
				this.mSleepStart = tmpSleepStart.getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 睡眠終了日時を取得します。
	 * @return 睡眠終了日時
	 */
	public long getSleepEnd() {
		return mSleepEnd;
	}
	
	/**
	 * 睡眠終了日時を設定します。<br>
	 * ミリ秒で設定する。<br>
	 * 例）yyyy-mm-dd hh:mm:ss.SSS → 測定データの開始時間<br>
	 * @param sleepend 睡眠終了日時
	 */
	public void setSleepEnd(long sleepend) {
		this.mSleepEnd = sleepend;
	}

	/**
	 * 睡眠終了日時を設定する。<br>
	 * yyyy-mm-dd hh:mm:ss.SSS形式をミリ秒に変換して設定する。<br>
	 * もしくはyyyy-mm-dd hh:mm:ss形式をミリ秒に変換して設定する。<br>
	 * 例）yyyy-mm-dd hh:mm:ss.SSS → 測定データの開始時間<br>
	 * @param sleepend 睡眠終了日時
	 */
	public void setSleepEnd(String sleepend){
		try {
			// This uses the same two-step parse as setDate(String); when both patterns fail,
			// mSleepEnd is left unchanged.
			Date tmpSleepEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sleepend);
			this.mSleepEnd = tmpSleepEnd.getTime();
		} catch (ParseException e) {
			try {
				Date tmpSleepEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sleepend);
				this.mSleepEnd = tmpSleepEnd.getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 性別を取得する。
	 * @return 性別
	 */
	public int getGender() {
		return mGender;
	}
	
	/**
	 * 性別を設定する
	 * @param gender 性別
	 */
	public void setGender(int gender) {
		this.mGender = gender;
	}

	/**
	 * 生年を取得する。
	 * @return 生年
	 */
	public int getBirthYear() {
		return mBirthYear;
	}
	
	/**
	 * 生年を設定する。<br>
	 * 西暦4桁で設定する。<br>
	 * 例）1983<br>
	 * @param year 生年
	 */
	public void setBirthYear(int year) {
		this.mBirthYear = year;
	}

	/**
	 * 生月を取得する。
	 * @return 生月
	 */
	public int getBirthMonth() {
		return mBirthMonth;
	}
	
	/**
	 * 生月を設定する。
	 * 月を1-12月で設定する。
	 * 例）1	For January<br>
	 * @param month 生月
	 */
	public void setBirthMonth(int month) {
		this.mBirthMonth = month;
	}

	/**
	 * 生日を取得する。
	 * @return 生日
	 */
	public int getBirthDate() {
		return mBirthDate;
	}
	
	/**
	 * 生日を設定する。
	 * 日を1-31日で設定する。
	 * 例）1	For First day of the month<br>
	 * @param date 生日
	 */
	public void setBirthDate(int date) {
		this.mBirthDate = date;
	}
	
	/**
	 *
	 * @return 身長
	 */
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * @param height 身長
	 */
	public void setHeight(int height) {
		this.mHeight = height;
	}
	
	/**
	 * @return 体重
	 */
	public int getWeight() {
		return mWeight;
	}
	
	/**
	 * 体重を設定する。<br>
	 * @param weight 体重
	 */
	public void setWeight(int weight) {
		this.mWeight = weight;
	}

	/**
	 * 各パラメータをXML形式で返す。
	 * @return XML形式パラメータ
	 * @throws AapXmlWriterException テキストの構築、セットエラー
	 */
	public String getUserInfo() throws  AapXmlWriterException{

		String userInfo = null;
		
		try {
			mOutStrm.reset();
			mXmlSrl.setOutput(mOutStrm, ENCORDING);
			mXmlSrl.startDocument(ENCORDING, true);
			mXmlSrl.startTag("", "sas");
			mXmlSrl.attribute("", "version", "1.0");
				mXmlSrl.startTag("", "service_id");
				mXmlSrl.text(mServiceId);
				mXmlSrl.endTag("", "service_id");
				mXmlSrl.startTag("", "info");
					mXmlSrl.startTag("", "user_id");
					mXmlSrl.text(mUserId);
					mXmlSrl.endTag("", "user_id");
					mXmlSrl.startTag("", "date");
					// Dates are always written with milliseconds in the default time zone, so a
					// value set from a string comes back in the same format, with .000 if no
					// fraction was given.
					mXmlSrl.text(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(mDate)));	//yyyy-MM-dd HH:mm:ss.SSS
					mXmlSrl.endTag("", "date");
					mXmlSrl.startTag("", "length");
					// Length is sent as raw milliseconds, for example 3600000 for one hour.
					mXmlSrl.text(Long.toString(mLength));			//msで、10時間データ→36000000　1時間→3600000
					mXmlSrl.endTag("", "length");
					mXmlSrl.startTag("", "latitude");
					mXmlSrl.text(Double.toString(mLatitude));
					mXmlSrl.endTag("", "latitude");
					mXmlSrl.startTag("", "longitude");
					mXmlSrl.text(Double.toString(mLongitude));
					mXmlSrl.endTag("", "longitude");
					mXmlSrl.startTag("", "sleepstart");
					// Written in the same format as date; an unset value of 0 is formatted as the
					// epoch in the local time zone.
					mXmlSrl.text(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(mSleepStart)));	//yyyy-MM-dd HH:mm:ss.SSS
					mXmlSrl.endTag("", "sleepstart");
					mXmlSrl.startTag("", "sleepend");
					mXmlSrl.text(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(mSleepEnd)));	//yyyy-MM-dd HH:mm:ss.SSS
					mXmlSrl.endTag("", "sleepend");
					mXmlSrl.startTag("", "gender");
					mXmlSrl.text(Integer.toString(mGender));
					mXmlSrl.endTag("", "gender");
					mXmlSrl.startTag("", "birthyear");
					mXmlSrl.text(Integer.toString(mBirthYear));
					mXmlSrl.endTag("", "birthyear");
					mXmlSrl.startTag("", "birthmonth");
					mXmlSrl.text(Integer.toString(mBirthMonth));
					mXmlSrl.endTag("", "birthmonth");
					mXmlSrl.startTag("", "birthdate");
					mXmlSrl.text(Integer.toString(mBirthDate));
					mXmlSrl.endTag("", "birthdate");
					mXmlSrl.startTag("", "height");
					mXmlSrl.text(Integer.toString(mHeight));
					mXmlSrl.endTag("", "height");
					mXmlSrl.startTag("", "weight");
					mXmlSrl.text(Integer.toString(mWeight));
					mXmlSrl.endTag("", "weight");
				mXmlSrl.endTag("", "info");
			mXmlSrl.endDocument();
			mXmlSrl.flush();
			// The buffer is read only after flush, so all serialized output is included.
			userInfo = mOutStrm.toString();

		} catch (IllegalArgumentException e) {
			// All three serializer failures are rethrown as AapXmlWriterException with only the
			// message, so the original stack trace is dropped.
			throw new AapXmlWriterException(e.getMessage());
		} catch (IllegalStateException e) {
			throw new AapXmlWriterException(e.getMessage());
		} catch (IOException e) {
			throw new AapXmlWriterException(e.getMessage());
		}

		// Reached only on success, so the value returned is never null.
		return userInfo;
	}
}
