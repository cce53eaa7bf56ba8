/*
 * Static logging helpers driven by the public mLaunchMode field. Verbose Logcat output runs
 * whenever the mode is not the service value, error output always runs, and file output runs only
 * in the developer mode. Each Logcat tag joins the caller's class simple name with a method name
 * taken from the current stack trace. File output appends timestamped lines to errorlog.txt under
 * a log directory on external storage, creating the directory first. With the default value,
 * verbose logs appear but no file is written, because the value matches neither named mode.
 */
package jp.co.fentenia.android.app.SnoringCheckD.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * 
 * デバッグ・テスト用のログ出力ユーティリティークラス
 *
 */
public class SC4dLogger {
	/**
	 * This field is public and mutable, so any code can switch modes at run time; every check
	 * calls equals on it, so setting it to null makes InfoMethod, InfoLog and the Context form of
	 * printlog throw.
	 */
	public static String mLaunchMode = "default"; // アプリのランチモード
	// デベロッパーモードの場合、下記のログ出力が利く。
	public static String mServiceMode = "service";  // 普通のリリースビルド
	public static String mDevelopperMode = "developper_test"; // 開発ビルド、ログ出力を記録する


	/**
	 * 
	 * @param context 呼び出し元のActivity or Service
	 */
	public static void InfoMethod(Context context) {
		if(!mLaunchMode.equals(mServiceMode)) {
			// The method name comes from index 3 of the current thread's stack trace, so the name
			// shown depends on how many frames sit between that call and the code being named.
			Log.v(context.getClass().getSimpleName() + "."
					+ Thread.currentThread().getStackTrace()[3].getMethodName()
					,"METHOD START");
		}
	}

	public static void InfoLog(Context context, String str) {
		if(!mLaunchMode.equals(mServiceMode)) {
			if(str != null){
				Log.v(context.getClass().getSimpleName() + "."
					+ Thread.currentThread().getStackTrace()[3].getMethodName()
					,str);
			}else{
				// A null message still logs a placeholder line, so the call is never dropped.
				Log.v(context.getClass().getSimpleName() + "."
						+ Thread.currentThread().getStackTrace()[3].getMethodName()
						,"no message!");
			}
		}
	}

	public static void ErrorLog(Context context, String str) {
		if(str != null){
			Log.e(context.getClass().getSimpleName() + "."
				+ Thread.currentThread().getStackTrace()[3].getMethodName()
				,str);
		}else{
			Log.e(context.getClass().getSimpleName() + "."
					+ Thread.currentThread().getStackTrace()[3].getMethodName()
					,"no message!");
		}
	}

	/**
	 * This form is for callers without a Context: the tag is used as given, and a null message is
	 * logged as the text null.
	 */
	public static void ErrorLog(String classname, String str) {
		if(str != null){
			Log.e(classname, str);
		}else{
			Log.e(classname, "null");
		}
	}


	/**
	 * ログファイル出力（開発モードの場合のみ）
	 * @param context
	 * @param msg
	 */
	public static void printlog(Context context, String msg) {
		if(mLaunchMode.equals(mDevelopperMode)) {
			//log用ディレクトリ作成
			StringBuffer sb = new StringBuffer();
			sb.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			sb.append("/" + context.getApplicationContext().getPackageName());
			sb.append("/log");
			File logDir = new File(sb.toString());
			// The result of mkdirs is not checked; if the directory cannot be made, opening the
			// file in put throws and is caught there.
			if (!logDir.isDirectory()) {
				logDir.mkdirs();
			}

			// ログ出力
			StackTraceElement[] ste = new Throwable().getStackTrace();
			String s = ste[1].getMethodName() + "(" + ste[1].getFileName()
					+ ":" + ste[1].getLineNumber() + ") " + msg;

			put(sb.toString(),s);
		}
	}

	/**
	 * ログファイル出力（開発モードの場合のみ）
	 * @param launchMode
	 * @param msg
	 */
	public static void printlog(String launchMode, String msg) {
		// This form takes the mode from the argument instead of mLaunchMode and uses a fixed
		// package directory, so it needs no Context.
		if(launchMode.equals(mDevelopperMode)) {
			//log用ディレクトリ作成
			StringBuffer sb = new StringBuffer();
			sb.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			sb.append("/jp.co.fentenia.android.app.SnoringCheckD");
			sb.append("/log");
			File logDir = new File(sb.toString());
			if (!logDir.isDirectory()) {
				logDir.mkdirs();
			}

			// ログ出力
			StackTraceElement[] ste = new Throwable().getStackTrace();
			String s = ste[1].getMethodName() + "(" + ste[1].getFileName()
					+ ":" + ste[1].getLineNumber() + ") " + msg;

			put(sb.toString(),s);
		}
	}

	/**
	 * 
	 * @param dir directory of the log file for writing in
	 * @param message message string
	 */
	private static void put(String dir, String message){
		// Opens errorlog.txt in append mode so earlier entries stay, writes one UTF-8 line and
		// mirrors it to Logcat under the tag log. Any exception is printed and swallowed, so
		// logging never fails the caller.
		BufferedWriter bw = null;
		try {

	        // 追記モードでファイルを開く
	        FileOutputStream fos = new FileOutputStream(dir+"/errorlog.txt",true); // true:appendを可にする
	        // UTF-8で文字列をファイルに書き込む
	        bw = new BufferedWriter(new OutputStreamWriter(fos,"UTF-8"));

			Date time = new Date();

	        // getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. Fields are not
	        // zero-padded: month index 2, day 5 at 9:07:03 gives "<year>/3/5 9:7:3".
	        bw.append((time.getYear()+1900) + "/" + (time.getMonth()+1)+ "/" + time.getDate() + " " + time.getHours()+ ":" + time.getMinutes() + ":" + time.getSeconds() + "\t" + message+"\n");
	        Log.e("log", (time.getYear()+1900) + "/" + (time.getMonth()+1) + "/" + time.getDate() + " " + time.getHours() + ":" + time.getMinutes() + ":" + time.getSeconds() + "\t" + message);

	    }catch(FileNotFoundException e){
	        e.printStackTrace();

	    }catch(Exception e){
	        e.printStackTrace();
	    }finally{
			// 閉じる
			if (bw != null) try { bw.close(); } catch (Exception e) { e.printStackTrace(); }
	    }
	}
}
