/*
 * Static helpers for checking the login month, pruning stored data, computing time differences,
 * showing an error dialog, checking for a user and seeding demo data. The time helpers share the
 * millisecond unit fields and truncate both inputs before subtracting. setDemoData walks parallel
 * template arrays and stamps each entry with the current year and month through replaceDemoDate.
 * It inserts one row per entry into the local voice database and moves the matching audio files
 * from the download directory into the archive directory. getKandenTrialPeriod turns a formatted
 * date string into milliseconds, or 0 on failure.
 */
package jp.co.fentenia.android.app.SnoringCheckD.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.android.app.SnoringCheckD.sqlite.SqliteSASVoice;
import jp.co.fentenia.android.wav.WaveFileFormat;
import jp.co.fentenia.util.FileManager;
import jp.co.fentenia.util.HashCode;

/**
 * 
 * アプリの設定ユーティリティークラス
 *
 */
public class SC4dManager {
	/**
	 * Millisecond lengths of an hour (3,600,000), a minute (60,000) and a second (1,000), used by
	 * the difference helpers.
	 */
	private static long mStdHour = 60 * 60 * 1000;
	private static long mStdMin = 60 * 1000;
	private static long mStdSec = 1000;
    
	
	/**
	 * Parallel templates read together in setDemoData: entry i of each array describes the same
	 * demo recording, and "yyyy-mm" is replaced with the current year and month. All five arrays
	 * must keep the same length, because the loop bound comes from DEMO_FILENAME.
	 */
	private static String[] DEMO_TITLE = {
		"yyyy-mm-01_01-00-00",
		"yyyy-mm-02_02-00-00",
		"yyyy-mm-03_03-00-00",
		"yyyy-mm-04_04-00-00",
		"yyyy-mm-05_05-00-00",
		"yyyy-mm-06_06-00-00",
		"yyyy-mm-07_07-00-00"};
	private static String[] DEMO_MEMO = {
		"sample1",
		"sample2",
		"sample3",
		"sample4",
		"sample5",
		"sample6",
		"sample7"};
	private static String[] DEMO_RECTIME = {
		"yyyy-mm-01 01:00:00.001",
		"yyyy-mm-02 02:00:00.002",
		"yyyy-mm-03 03:00:00.003",
		"yyyy-mm-04 04:00:00.004",
		"yyyy-mm-05 05:00:00.005",
		"yyyy-mm-06 06:00:00.006",
		"yyyy-mm-07 07:00:00.007"};
	private static String[] DEMO_ENDTIME = {
		"yyyy-mm-01 04:00:00.001",
		"yyyy-mm-02 06:00:00.002",
		"yyyy-mm-03 08:00:00.003",
		"yyyy-mm-04 10:00:00.004",
		"yyyy-mm-05 12:00:00.005",
		"yyyy-mm-06 14:00:00.006",
		"yyyy-mm-07 16:00:00.007"};
	private static String[] DEMO_FILENAME = {
		"yyyy-mm-01_01-00-00.wav",
		"yyyy-mm-02_02-00-00.wav",
		"yyyy-mm-03_03-00-00.wav",
		"yyyy-mm-04_04-00-00.wav",
		"yyyy-mm-05_05-00-00.wav",
		"yyyy-mm-06_06-00-00.wav",
		"yyyy-mm-07_07-00-00.wav"};

    
	/**
	 * 現在の日付を基準に、前回ログインした日付が同月内かどうかを判断する。
	 * @param lastLogin 前回ログイン時刻(ミリ秒)
	 * @return 同月内ならtrue、それ以外ならfalse
	 */
	public static boolean checkLastLogin(long lastLogin){
		boolean ret = false;
		
		//前回ログイン時刻からCalendarクラスの作成
		Calendar calLastLogin = Calendar.getInstance();
		// Only year and month are compared, in the default time zone. So 23:59 on a month's last
		// day and 00:00 on the next day count as different months, and a later time in the same
		// month still returns true.
		calLastLogin.setTimeInMillis(lastLogin);
		
		//今現在の時刻からCalendarクラスの作成
		Calendar calToday = Calendar.getInstance();
		
		//前回ログインから現在に同じ月かどうかを判断する
		if((calLastLogin.get(Calendar.YEAR) == calToday.get(Calendar.YEAR))
				&& (calLastLogin.get(Calendar.MONTH) == calToday.get(Calendar.MONTH))){
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 保存期間が過ぎた保存データを削除するための関数
	 * @param dirArchive 保存ファイル用ディレクトリ
	 * @param stdTerm 保存期間(0の場合は何もしない)
	 */
	public static void checkStoredData(String dirArchive, int stdTerm){
		// A term of 0 turns pruning off, and any other value, negative included, is passed to
		// FileManager.dirOptimize. A ParseException from it is printed and ignored, so the caller
		// continues.
		if(stdTerm != 0){
			try {
				FileManager.dirOptimize(dirArchive, stdTerm);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
	}

    /**
     * 2つの日付の相関関係の判定
     * @param bfrTime
     * @param aftTime
     * @return true(2つの日付の相関関係に問題なし)、false(2つの日付の相関関係に誤りあり)
     */
	public static boolean checkTimeRelation(long bfrTime,long aftTime){
		//true(2つの日付の相関関係に問題なし)
		//false(2つの日付の相関関係に誤りあり)
		return (bfrTime<=aftTime)? true:false;
	}
	
    /**
     * 2つの日時の差分を時・分で計算する(分未満は切り捨て)
     * @param date1 後の日時(ミリ秒)
     * @param date2 前の日時(ミリ秒)
     * @return {時, 分}
     */
    public static int[] diffHourAndMinutes(long date1, long date2){
    	/**
    	 * UTC型式(例：1076384713541)などとして表される日時変数を格納しているとする。
    	 * この日時変数はミリ秒単位の精度でちょうど完全な1分単位に揃わないときは、
    	 * 日時の差分計算などの処理の直接処理の前に1分単位に切り捨て補正の処理をするようにしてください。
    	 */
    	if (date1 < date2) {
			// Throws when the later time is earlier; equal times give {0, 0}.
			throw new IllegalArgumentException("引数の相関関係に誤りがあります。");
		}
		// Each time is floored to a whole minute separately, so the result can exceed the raw gap:
		// 60,000 and 59,999 become 60,000 and 0, giving {0, 1} for a 1 ms gap.
		date1 = date1 - (date1 % mStdMin);
		date2 = date2 - (date2 % mStdMin);
		// Example: 7,530,000 minus 0 floors to 7,500,000. Hours are 7,500,000 / 3,600,000 = 2 and
		// minutes are (7,500,000 % 3,600,000) / 60,000 = 5, giving {2, 5}.
		long diffHour = (date1 - date2) / mStdHour;
		long diffMin = ((date1 - date2) % mStdHour) / mStdMin;
		return new int[]{(int)diffHour, (int)diffMin};
    }
    
    /**
     * 2つの日時の差分を時・分・秒で計算する(秒未満は切り捨て)
     * @param date1 後の日時(ミリ秒)
     * @param date2 前の日時(ミリ秒)
     * @return {時, 分, 秒}
     */
    public static int[] diffHourAndMinutesAndSec(long date1, long date2){
    	if (date1 < date2) {
			throw new IllegalArgumentException("引数の相関関係に誤りがあります。");
		}
		// The same flooring is done to whole seconds: 7,530,999 and 0 become 7,530,000 and 0,
		// giving {2, 5, 30}.
		date1 = date1 - (date1 % mStdSec);
		date2 = date2 - (date2 % mStdSec);
		long diffHour = (date1 - date2) / mStdHour;
		long diffMin = ((date1 - date2) % mStdHour) / mStdMin;
		long diffSec = ((date1 - date2) % mStdMin) / mStdSec;;
		return new int[]{(int)diffHour, (int)diffMin, (int)diffSec};
    }

	public static void showErrorDialog(Context context, String message) {
		// The OK button has no listener, so pressing it only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", null).create().show();
	}

	public static boolean isEnabledUser(Context c) {
		boolean ret = false;

		// preferencesからSUIDを読み込む
		SharedPreferences sharedPref = c.getSharedPreferences(c.getString(R.string.preferences_user), Context.MODE_PRIVATE);
		// Both the preference file name and the key come from string resources. A missing key
		// returns null, so any stored SUID, even an empty one, marks the user as enabled.
		String suid = sharedPref.getString(c.getString(R.string.user_param_suid) , null);
		
		if(suid != null){
			ret = true;
		}

		return ret;
	}

	public static void setDemoData(Context context) {		
		Calendar calToday = Calendar.getInstance();

		// Demo audio is read from the download directory and moved into the archive directory,
		// which is created first if it does not exist.
		String downloadDir = FileManager.getDownloadDir(); //デモ音声ファイルの取得元
		String archiveDir = FileManager.getArchiveDir(context); //保存ファイル用ディレクトリ
		File fileArchive = new File(archiveDir);
		if(!fileArchive.exists()){
			fileArchive.mkdirs();
		}

		//ローカルDBにデモ用の音声情報を登録する
		SqliteSASVoice sqliteVoice;
		sqliteVoice = new SqliteSASVoice(context, SqliteSASVoice.AVM_VOICE_LOCAL_DB);
		int num = DEMO_FILENAME.length;
		for(int i=0;i < num;i++){
			// Stays "0" if hashing the record time throws NoSuchAlgorithmException, so the row is
			// still inserted.
			String voiceId = "0";
			// The stamped record time feeds the voice id and is also passed twice into the row.
			String demoRectime = replaceDemoDate(DEMO_RECTIME[i], calToday);
			String demoFilename = replaceDemoDate(DEMO_FILENAME[i], calToday);
			try {
				voiceId = HashCode.crypt(demoRectime);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// The row is inserted before any file is moved, so it exists even when the audio is
			// absent.
			sqliteVoice.insert(
					"DEMO",voiceId,""
					,replaceDemoDate(DEMO_TITLE[i], calToday)
					,demoRectime
					,10800000L
					,1
					,WaveFileFormat.SAMPLE_PER_BIT_16
					,WaveFileFormat.SAMPLING_FREQ_8000,WaveFileFormat.CHANNEL_MONO,0,0,0,"これはデモ用の音声"+DEMO_MEMO[i]+"です",0
					,0.0,0.0,1,"",SqliteSASVoice.SAS_ANALYSIS_STATE_NON,0.0,0
					,3,0,demoRectime,replaceDemoDate(DEMO_ENDTIME[i], calToday),demoFilename);

			//ダウンロード先ディレクトリ(download)から、保存ファイル用ディレクトリ(archive)に移動する 
			File wavfile = new File(downloadDir + "/" + DEMO_FILENAME[i]);
			// The source keeps the undated template name while the target uses the stamped name.
			// Unreadable or absent files are skipped, and the renameTo result is not checked, so a
			// failed move goes unnoticed.
			if (wavfile.canRead()) {
				wavfile.renameTo(new File(archiveDir + "/" + demoFilename));
			}
			// The companion file name comes from FileManager.getPowerFilename, applied to both the
			// template name and the stamped name.
			File powfile = new File(downloadDir + "/" + FileManager.getPowerFilename(DEMO_FILENAME[i]));
			if (powfile.canRead()) {
				powfile.renameTo(new File(archiveDir + "/" + FileManager.getPowerFilename(demoFilename)));
			}
		}
		sqliteVoice.close();
	}

	private static String replaceDemoDate(String date, Calendar today) {
		// The year is printed unpadded and the month is 1-based, padded to two digits. With month
		// index 0, "yyyy-mm-05_05-00-00.wav" becomes "<year>-01-05_05-00-00.wav", and every
		// "yyyy-mm" occurrence is replaced.
		String strReplace = String.format("%1d-%2$02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH)+1);
		return date.replace("yyyy-mm", strReplace);
	}

	/**
	 * kanden設定に記載の日時をミリ秒の数値で返す
	 * @param period yyyy-MM-dd HH:mm:ss.SSS形式
	 * @return 体験期間の終了日時(ミリ秒)、解析できない場合は0
	 */
	public static long getKandenTrialPeriod( String period ){
		long retPeriod = 0L;
		try {
			// Parsing uses the default time zone. DateFormat.parse reads from the start and may
			// ignore trailing text, and text that fails to parse leaves the result at 0.
			Date tmpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(period);
			retPeriod = tmpDate.getTime();
		} catch (ParseException e) {
		}
		return retPeriod;
	}
}
