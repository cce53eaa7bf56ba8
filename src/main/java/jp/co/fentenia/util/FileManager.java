/*
 * Builds absolute paths under external storage for the app's package folder and its archive and
 * upload subfolders, whose names come from string resources, and offers small file helpers.
 * Recording names with .wav are turned into names with other extensions. dirOptimize uses the
 * private extension filter to find archived .wav files and deletes those whose name-encoded
 * timestamp falls before a day-based cutoff. The stream copy helpers move bytes in 2048-byte
 * chunks and leave closing to the caller.
 */
package jp.co.fentenia.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipInputStream;

import jp.co.fentenia.android.app.SnoringCheckD.R;
import jp.co.fentenia.android.util.ExternalStrageUtil;

import org.apache.commons.io.FileUtils;

/**
 * ファイルマネージャクラス
 * ファイルの保存場所など参照するクラス
 */
public class FileManager {

	//ダウンロードディレクトリ
	public static String getDownloadDir(){

		return Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
	}
	
	//アプリケーションディレクトリを返す
	public static String getAppDir(Context context){
		StringBuffer buf = new StringBuffer();
		// Unlike the other path builders, the base here comes from ExternalStrageUtil instead of
		// Environment.getExternalStorageDirectory().
		buf.append(ExternalStrageUtil.getAbsolutePath());
		buf.append("/" + context.getApplicationContext().getPackageName());
		return buf.toString();
	}
	
	//アーカイブディレクトリを返す
	public static String getArchiveDir(Context context){
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		buf.append("/" + context.getApplicationContext().getPackageName());
		// The layout is storage root, then package name, then the folder named by
		// R.string.path_archive; the file-name methods below repeat this prefix, so a layout
		// change must be made in each of them.
		buf.append("/" + context.getString(R.string.path_archive));
		return buf.toString();
	}
	
	//アーカイブファイルフルパスを返す
	public static String getArchiveFileName(Context context,int resId){
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		buf.append("/" + context.getApplicationContext().getPackageName());
		buf.append("/" + context.getString(R.string.path_archive));
		// resId names a string resource holding the file name itself.
		buf.append("/" + context.getString(resId));
		return buf.toString();
	}	
	
	//アーカイブファイルフルパスを返す
	public static String getArchiveFileName(Context context,String name){
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		buf.append("/" + context.getApplicationContext().getPackageName());
		buf.append("/" + context.getString(R.string.path_archive));
		buf.append("/" + name );
		return buf.toString();
	}	
	
	//拡張子を切り替えてアーカイブファイルフルパスを返す
	public static String getArchiveFileName(Context context,String name,String extention){
		// split takes a regular expression, so the dot matches any character; the text before the
		// first match is kept, and a name without a match is used whole. Example: rec.wav with
		// extention pow gives a path ending in /rec.pow.
		String[] filenames = name.split(".wav");
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		buf.append("/" + context.getApplicationContext().getPackageName());
		buf.append("/" + context.getString(R.string.path_archive));
		buf.append("/" + filenames[0] + "." + extention );
		return buf.toString();
	}	
	
	//アップロードディレクトリを返す
	public static String getUploadDir(Context context){
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		buf.append("/" + context.getApplicationContext().getPackageName());
		buf.append("/" + context.getString(R.string.path_upload));
		return buf.toString();
	}
	
	//アップロードファイルフルパスを返す
	public static String getUploadFileName(Context context,int resId){
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		buf.append("/" + context.getApplicationContext().getPackageName());
		buf.append("/" + context.getString(R.string.path_upload));
		buf.append("/" + context.getString(resId));
		return buf.toString();
	}	
	
	//アップロードファイルフルパスを返す
	public static String getUploadFileName(Context context,String name){
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		buf.append("/" + context.getApplicationContext().getPackageName());
		buf.append("/" + context.getString(R.string.path_upload));
		buf.append("/" + name);
		return buf.toString();
	}	
		
	/**
	 * [メソッド名]     外部ストレージの空き容量を取得<br>
	 * [メソッド概要]	     外部ストレージの空き容量(KiB)を<br>
	 * 					返します。<br>
	 * @return 空き容量(KiB)<br>
	 *
	 */
	public static long getFreeSpace() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs stat = new StatFs(path);
		// The cast to long comes before the multiply so block size times block count cannot
		// overflow int; e.g. 4096-byte blocks with 1,000 available give 4,096,000 bytes, which is
		// 4000 KiB after dividing by 1024.
		return (long)stat.getBlockSize() * stat.getAvailableBlocks() / 1024;
	}

	/**
	 * [メソッド名]     端末名を取得メソッド<br>
	 * [メソッド概要]			ManufacturerとProductNameを" "区切りで返します。
	 * @return String
	 */
	public static String getDeviceName(){
		return Build.MANUFACTURER + " " + Build.PRODUCT;
	}
	
	/**
	 * Same regex split as getArchiveFileName: rec.wav becomes rec.pow, and a name with no match
	 * just gets .pow appended.
	 */
	public static String getPowerFilename(String savename) {
		String[] filenames = savename.split(".wav");
		return filenames[0] + ".pow";
	}
		
	/**
	 * [メソッド名]     ファイルコピーメソッド<br>
	 * [メソッド概要]	     入力ストリームを、出力ストリームにコピーする
	 * @param InputStream is コピー元の入力ストリーム
	 * @param FileOutputStraem os コピー先の出力ストリーム
	 * @exception IOException
	 * @return void
	 */
	public static void fileCopy(InputStream is, FileOutputStream os) throws IOException{
		byte[] buf = new byte[2048];
		int len;
		
		// read returns -1 at end of stream, which ends the loop, and only the bytes actually read
		// are written. Neither stream is flushed or closed here, so the caller owns both.
		while((len = is.read(buf)) > 0){
			os.write(buf, 0, len);
		}
		return;
	}
	
	/**
	 * [メソッド名]     ファイルコピーメソッド<br>
	 * [メソッド概要]	     入力ストリームを、出力ストリームにコピーする
	 * @param ZipInputStream zis コピー元の入力ストリーム
	 * @param FileOutputStraem os コピー先の出力ストリーム
	 * @exception IOException
	 * @return void
	 */
	public static void fileCopy(ZipInputStream zis, FileOutputStream os) throws IOException{
		byte[] buf = new byte[2048];
		int len;
		
		// On a ZipInputStream, read returns -1 at the end of the current entry, so this copies one
		// entry; an entry must be selected with getNextEntry before the call.
		while((len = zis.read(buf)) > 0){
			os.write(buf, 0, len);
		}
		return;
	}	

		
	/**
	 * [メソッド名]     ファイル存在チェックメソッド<br>
	 * [メソッド概要]	     ファイルの存在をチェックする
	 * @param String filepath 存在を確認するファイルのパス
	 * @return boolean
	 */
	public static boolean fileExists(String filepath){
		boolean ret = false;
		File file = new File(filepath);
		if(file.exists()) ret = true;
		return ret;
	}
		
	/**
	 * [メソッド名]     ディレクトリ最適化メソッド<br>
	 * [メソッド概要]	     拡張子が".wav"のもののみ日付をファイル名から読み取り、期間値より過去のファイルは全て消去します。<br>
	 * @param String dirname 対象となるディレクトリ名<br>
	 * @param int term 有効期間(日数)<br>
	 * @exception ParseException
	 * @return void
	 */
	public static void dirOptimize(String dirname,int term) throws ParseException{
		//期限最低値の作成
		Calendar limitcal = Calendar.getInstance();
		int date = limitcal.get(Calendar.DATE);
		// Sets midnight term-1 days before today; Calendar is lenient by default, so a day below 1
		// rolls back into the previous month. Example: term 7 gives midnight six days ago, keeping
		// today and the six days before it; term 1 keeps only today.
		limitcal.set(limitcal.get(Calendar.YEAR), limitcal.get(Calendar.MONTH), date - (term-1), 0, 0, 0);
		// set() leaves the millisecond field as it was, so the remainder mod 1000 is removed to
		// land exactly on midnight.
		long min_date = limitcal.getTimeInMillis() - (limitcal.getTimeInMillis() % 1000);

		//ディレクトリの内容を取得する
		File acvdir = new File(dirname);
		
		if(!acvdir.exists()){
			acvdir.mkdirs();
		}
		
		// Only names that end in ".wav" are returned. The directory is created first, so an empty
		// or new folder gives an empty list; a folder that cannot be made or read gives null.
		String[] flist = acvdir.list(getFileExtensionFilter(".wav"));
		if(flist == null) return;

		//取得したリストから一つ一つ処理する
		for(int i = 0 ; i < flist.length ; i++){
			//ファイル名を取得
			String tmpfilename = flist[i];
			
			// The part before the first match is the timestamp text in yyyy-MM-dd_HH-mm-ss form.
			String[] filenames = tmpfilename.split(".wav");
			
			//ファイル名から日時を抽出
			SimpleDateFormat tmpdate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			// A name not starting with that pattern throws ParseException, which ends the pass and
			// leaves later files unchecked. Both this parse and the cutoff use the default time
			// zone.
			Date targetdate = tmpdate.parse(filenames[0]);

			long filename_millis = targetdate.getTime();
			
			//マーカ値を取得
			if(filename_millis < min_date){
				//マーカ値より前であれば削除する
				File del = new File(dirname +"/" + tmpfilename);
				del.delete();
			}
		}
	}
	
	/**
	 * [メソッド名]     拡張子フィルタ取得メソッド<br>
	 * [メソッド概要]	     指定した拡張子で終わるファイル名のみ受け付けるフィルタを返します。<br>
	 * @param String ext 拡張子
	 * @return FilenameFilter
	 */
	private static FilenameFilter getFileExtensionFilter(String ext){
		// Final copy so the anonymous class can capture it.
		final String _Ext = ext;
		FilenameFilter fnf = new FilenameFilter() {
		
			@Override
			public boolean accept(File dir, String filename) {
				boolean ret = false;
				// Case-sensitive suffix test; a directory whose name ends with ext also passes.
				ret = filename.endsWith(_Ext);
				return ret;
			}
		};
		return fnf;
	}
	
	/**
	 * [メソッド名]     ディレクトリ削除メソッド<br>
	 * [メソッド概要]	     ディレクトリ内のファイルを全て削除します<br>
	 * @param dirname 削除対象ディレクトリ名<br>
	 * @exception IOException
	 * @return void
	 */
	public static void deleteDir(String dirname) throws IOException{
		File dir = new File(dirname);
		if(dir.exists()){
			// cleanDirectory empties the folder recursively but keeps the folder itself. A missing
			// folder is skipped, and a failed delete raises IOException.
			FileUtils.cleanDirectory(dir);
		}
	}
}
