/*
 * Keeps one metadata row per voice recording (title, date, audio format, memo, location, save
 * target and analysis result) in a single SQLite table, stored in one of two database files chosen
 * when the helper is built. Building it with the temp type drops and recreates the table each
 * time, so that file only holds rows written since; the local type keeps its rows. Each write
 * method opens its own transaction, returns false when the write fails or is refused, and returns
 * true otherwise. The read methods return open cursors, and insert(Cursor) takes a row from such a
 * cursor, so rows can be copied from one instance's file into another's.
 */
package jp.co.fentenia.android.app.SnoringCheckD.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 音声データ保存DB
 * 
 */
public class SqliteVoice extends SQLiteOpenHelper {

	private static final String	LOG_NAME = "SAS\uff7d\uff78\uff98\uff70\uff86\uff9d\uff78\uff9e\uff7b\uff70\uff8b\uff9e\uff7d";
	
	/** DB Name ****/
	private static final String	DB_TEMP_NAME = "sas.avm.temp.voice";
	/**
	 * Only AVM_VOICE_LOCAL_DB selects the local file name; every other type value passed to the
	 * constructor falls through to the temp name.
	 */
	private static final String	DB_LOCAL_NAME = "sas.avm.local.voice";
	
	/** デフォルトDB ****/
	public static final int		AVM_VOICE_LOCAL_DB = 1;
	public static final int		AVM_VOICE_TEMP_DB = 2;
	
	/** 分析結果 ****/
	public static final int		SAS_ANALYSIS_NON_DB = 0;		/** 未分析 ****/
	/**
	 * Values meant for the _analysis_type column, set through insert or updateAnalysis with
	 * UPDATE_ANALYSIS_TYPE; nothing in this class checks that a stored value is one of them.
	 */
	public static final int		SAS_ANALYSIS_GOOD_DB = 1;		/** 良（ENT未達） ****/
	public static final int		SAS_ANALYSIS_ATTENTION_DB = 2;	/** 要注意 ****/
	public static final int		SAS_ANALYSIS_DANGER_DB = 3;		/** 要対策 ****/
	
	/** 分析ステータス ****/
	public static final int		SAS_ANALYSIS_STATE_NON = 0;			/** 未分析 ****/
	/**
	 * Values meant for the _analysis_state column; like the result codes, they are stored as given
	 * without a range check.
	 */
	public static final int		SAS_ANALYSIS_STATE_ANALYZING = 1;	/** 実行中 ****/
	public static final int		SAS_ANALYSIS_STATE_ANALYZED = 2;	/** 分析済み ****/
	
	/** 更新指定　分析データ ****/
	static public final int UPDATE_ANALYSIS_TYPE			= 0;
	/**
	 * Selects which single analysis column updateAnalysis writes; any other value makes
	 * updateAnalysis return false without touching the table.
	 */
	static public final int UPDATE_ANALYSIS_STATE			= 1;
	static public final int UPDATE_ANALYSIS_VALUE			= 2;
	
	/** table name ****/
	private static final String	TABLE_NAME = "SAS_VOICE_TABLE_DEMO";
	private static final String	TABLE_NAME2 = "SAS_VOICE_TABLE";

	/** Key 値 0始まり ****/
	public static final String KEY_UNIQUE_ID = "_id";			// DB別 固有ID
	public static final String KEY_VOICE_ID = "_voice_id";		// 音声ID
	public static final String KEY_NAME = "_name";				// タイトル
	/**
	 * Dates are stored as text, so the DESC ordering in the queries compares strings; it is
	 * chronological only when every date is written in the same fixed-width,
	 * most-significant-first form.
	 */
	public static final String KEY_DATE = "_date";				// 録音日時
	public static final String KEY_LENGTH = "_length";			// 音声の長さ
	public static final String KEY_KIND = "_kind";				// 音声ファイル種別
	public static final String KEY_BIT = "_bit";				// 音声　ビット数
	public static final String KEY_SAMPLES = "_samples";		// 音声　サンプリング数
	public static final String KEY_CHANNEL = "_channel";		// 音声　チャンネル数
	public static final String KEY_MEMO = "_memo";				// メモ
	public static final String KEY_USE_GPS = "_use_gps";		// 位置情報使用
	public static final String KEY_LATITUDE = "_latitude";		// 緯度
	public static final String KEY_LONGITUDE = "_longitude";	// 経度
	public static final String KEY_SAVE_TYPE = "_save_type";	// 保存先
	public static final String KEY_ANALYSIS_TYPE = "_analysis_type";	// 分析結果
	public static final String KEY_ANALYSIS_STATE = "_analysis_state";	// 分析状態
	public static final String KEY_ANALYSIS_VALUE = "_analysis_value";	// 分析値
	public static final String KEY_SAVE_NAME = "_save_name";	// 保存先 ファイル名
	
	// 音声テーブル生成SQL
	private static final String	CREATE_TABLE =
			"CREATE TABLE " + TABLE_NAME
			+ "("
			+ KEY_UNIQUE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_VOICE_ID + " VARCHAR(100) NOT NULL, "
			+ KEY_NAME + " VARCHAR(100) NOT NULL, "
			+ KEY_DATE + " VARCHAR(100) NOT NULL, "
			+ KEY_LENGTH + " INTEGER NOT NULL, "
			+ KEY_KIND + " INTEGER NOT NULL, "
			+ KEY_BIT + " INTEGER NOT NULL, "
			+ KEY_SAMPLES + " INTEGER NOT NULL, "
			+ KEY_CHANNEL + " INTEGER NOT NULL, "
			+ KEY_MEMO + " TEXT, "
			+ KEY_USE_GPS + " INTEGER NOT NULL, "
			+ KEY_LATITUDE + " REAL, "
			+ KEY_LONGITUDE + " REAL, "
			+ KEY_SAVE_TYPE + " INTEGER NOT NULL, "
			+ KEY_ANALYSIS_TYPE + " INTEGER NOT NULL, "
			+ KEY_ANALYSIS_STATE + " INTEGER NOT NULL, "
			+ KEY_ANALYSIS_VALUE + " INTEGER NOT NULL, "
			+ KEY_SAVE_NAME + " TEXT"
			+ ");";
	
	/**
	 * Passed to the helper as the schema version; because onUpgrade is empty, raising it leaves an
	 * existing table unchanged.
	 */
	private static final int	VERSION = 1;

	/** SQLiteDatabase　取得するテーブル ****/
	private int	mType = AVM_VOICE_TEMP_DB;

	/**
	 * コンストラクタ
	 * @param context
	 * @param Type
	 */
	public SqliteVoice(Context context, int Type){

		// DB種別により DB名を変更
		 super(context,(Type == AVM_VOICE_LOCAL_DB ? DB_LOCAL_NAME : DB_TEMP_NAME), null, VERSION);

		// Type判定
		if(Type != AVM_VOICE_LOCAL_DB){
			// 一時データを保存するDBの場合 TableをDrop
			SQLiteDatabase db = getWritableDatabase();
			// The framework calls onCreate only when the database file is first made, so after
			// dropping the table it must be called here by hand to rebuild it. On a brand-new file
			// the table is therefore created, dropped and created again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}else{
			mType = AVM_VOICE_LOCAL_DB;
		}
	}

	/**
	 * SQLiteデータベース生成
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Creating the table inside a transaction means a failed CREATE is rolled back; the error
		// is only logged, so the constructor and the caller carry on without a table.
		db.beginTransaction();
		try{
			db.execSQL(CREATE_TABLE);
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(LOG_NAME,getClass().getName() + ":" + e.getMessage());
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * 現状無し
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * DBに対 INSERT
	 * @param voice_id			音声ID
	 * @param name				タイトル
	 * @param date				録音日時
	 * @param length			音声の長さ
	 * @param kind				音声ファイル種別
	 * @param bit				音声　ビット数
	 * @param samples			音声　サンプリング数
	 * @param channel			音声　チャンネル数
	 * @param memo				メモ
	 * @param usegps			位置情報使用
	 * @param latitude			緯度
	 * @param longitude			経度
	 * @param save_type			保存先
	 * @param analysis_type		分析結果
	 * @param anslysis_state	分析状態
	 * @param anslysis_value	分析値
	 * @param saveName			保存先 ファイル名
	 */
	public boolean insert(String voice_id, String name, String date, long length,
					int kind, int bit, int samples, int channel, String memo,
					int usegps, double latitude, double longitude,
					int save_type, int analysis_type, int anslysis_state, int anslysis_value, String saveName){
		// テーブルでトランザクション開始
		SQLiteDatabase db = getWritableDatabase();
		// Every write follows the same pattern: setTransactionSuccessful is reached only after the
		// statement succeeds, and the finally block always ends the transaction, so an early
		// return commits nothing.
		db.beginTransaction();
		try{
			// パラメータの設定
			ContentValues values = new ContentValues();
			values.put(KEY_VOICE_ID, voice_id);
			values.put(KEY_NAME, name);
			values.put(KEY_DATE, date);
			// The length is a long and goes into an INTEGER column, which SQLite stores as a
			// 64-bit value.
			values.put(KEY_LENGTH, length);
			values.put(KEY_KIND, kind);
			values.put(KEY_BIT, bit);
			values.put(KEY_SAMPLES, samples);
			values.put(KEY_CHANNEL, channel);
			// Memo, latitude, longitude and save name are nullable columns; a null voice_id, name
			// or date breaks a NOT NULL constraint, so db.insert returns -1 and this method
			// returns false.
			values.put(KEY_MEMO, memo);
			values.put(KEY_USE_GPS, usegps);
			values.put(KEY_LATITUDE, latitude);
			values.put(KEY_LONGITUDE, longitude);
			values.put(KEY_SAVE_TYPE, save_type);
			values.put(KEY_ANALYSIS_TYPE, analysis_type);
			values.put(KEY_ANALYSIS_STATE, anslysis_state);
			values.put(KEY_ANALYSIS_VALUE, anslysis_value);
			values.put(KEY_SAVE_NAME, saveName);
			// DBに対し INSERT
			long ret = db.insert(TABLE_NAME, null, values);
			// Returning here skips setTransactionSuccessful, so the finally block rolls the
			// transaction back.
			if(ret < 0) return false;
			// 正常終了
			db.setTransactionSuccessful();
		}catch(IllegalStateException e){
			// Only IllegalStateException is caught and turned into false; any other runtime
			// exception still ends the transaction in finally and then propagates to the caller.
			Log.e(LOG_NAME,getClass().getName() + ":" + e.getMessage());
			return false;
		}finally{
			// 常にトランザクション終了
			db.endTransaction();
		}
		return true;
	}

	/**
	 * DBに対 INSERT CursorのColumnsを取得
	 * @param cur			Cursor
	 */
	public boolean insert(Cursor cur){
		// テーブルでトランザクション開始
		SQLiteDatabase db = getWritableDatabase();
		boolean result = false;
		db.beginTransaction();
		try{
			// パラメータの設定
			ContentValues values = new ContentValues();
			values.put(KEY_VOICE_ID, cur.getString(cur.getColumnIndex(SqliteVoice.KEY_VOICE_ID)));
			values.put(KEY_NAME, cur.getString(cur.getColumnIndex(SqliteVoice.KEY_NAME)));
			values.put(KEY_DATE, cur.getString(cur.getColumnIndex(SqliteVoice.KEY_DATE)));
			values.put(KEY_LENGTH, cur.getLong(cur.getColumnIndex(SqliteVoice.KEY_LENGTH)));
			values.put(KEY_KIND, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_KIND)));
			values.put(KEY_BIT, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_BIT)));
			values.put(KEY_SAMPLES, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_SAMPLES)));
			values.put(KEY_CHANNEL, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_CHANNEL)));
			values.put(KEY_MEMO, cur.getString(cur.getColumnIndex(SqliteVoice.KEY_MEMO)));
			values.put(KEY_USE_GPS, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_USE_GPS)));
			values.put(KEY_LATITUDE, cur.getDouble(cur.getColumnIndex(SqliteVoice.KEY_LATITUDE)));
			values.put(KEY_LONGITUDE, cur.getDouble(cur.getColumnIndex(SqliteVoice.KEY_LONGITUDE)));
			values.put(KEY_SAVE_TYPE, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_SAVE_TYPE)));
			values.put(KEY_ANALYSIS_TYPE, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_ANALYSIS_TYPE)));
			values.put(KEY_ANALYSIS_STATE, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_ANALYSIS_STATE)));
			values.put(KEY_ANALYSIS_VALUE, cur.getInt(cur.getColumnIndex(SqliteVoice.KEY_ANALYSIS_VALUE)));
			values.put(KEY_SAVE_NAME, cur.getString(cur.getColumnIndex(SqliteVoice.KEY_SAVE_NAME)));
			// DBに対し INSERT
			long ret = db.insert(TABLE_NAME, null, values);
			if(ret < 0) return result;
			// 正常終了
			db.setTransactionSuccessful();
		}catch(IllegalStateException e){
			Log.e(LOG_NAME,getClass().getName() + ":" + e.getMessage());
			return result;
		}finally{
			// 常にトランザクション終了
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * update Record
	 * @param voiceid			IN 音声ID
	 * @param name				IN タイトル
	 * @param memo				IN メモ
	 */
	public boolean update(String voiceid, String name, String memo){

		// テーブルでトランザクション開始
		SQLiteDatabase db = getWritableDatabase();
		boolean result = false;
		db.beginTransaction();
		try{
			// パラメータの設定
			ContentValues values = new ContentValues();
			// Both fields are overwritten, so a null name or memo replaces the stored value
			// instead of leaving it as it was.
			values.put(KEY_NAME, name);
			values.put(KEY_MEMO, memo);
			// 指定するKeyID
			String[] whereArgs = new String[] { voiceid };
			// DBに対し update
			long ret = db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", whereArgs);
			// db.update returns a row count; no matching voice id gives 0, which is not below
			// zero, so the method still returns true.
			if(ret < 0) return result;
			// 正常終了
			db.setTransactionSuccessful();
		}catch(IllegalStateException e){
			Log.e(LOG_NAME,getClass().getName() + ":" + e.getMessage());
			return result;
		}finally{
			// 常にトランザクション終了
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * 解析データ 更新
	 * @param voiceid 	音声ID
	 * @param Type		データ種別
	 *	- UPDATE_ANALYSIS_TYPE		解析結果
	 *	- UPDATE_ANALYSIS_STATE		解析状態
	 *	- UPDATE_ANALYSIS_VALUE		解析値
	 * @param data		データ
	 */
	public boolean updateAnalysis(String voiceid, int Type, int data){

		// テーブルでトランザクション開始
		SQLiteDatabase db = getWritableDatabase();
		boolean result = false;
		db.beginTransaction();
		try{
			// パラメータの設定
			ContentValues values = new ContentValues();
			
			// Exactly one analysis column is put into values, so the UPDATE touches only that
			// column and leaves the other two as they were.
			switch(Type){
			case UPDATE_ANALYSIS_TYPE:	/** 分析結果 ****/
				values.put(KEY_ANALYSIS_TYPE, data);
				break;
			case UPDATE_ANALYSIS_STATE: /** 分析状態 ****/
				values.put(KEY_ANALYSIS_STATE, data);
				break;
			case UPDATE_ANALYSIS_VALUE: /** 分析値 ****/
				values.put(KEY_ANALYSIS_VALUE, data);
				break;
			default:
				// This return also skips setTransactionSuccessful; the empty transaction is ended
				// in finally.
				return result;
			}
			// 指定するKeyID
			String[] whereArgs = new String[] { voiceid };
			// DBに対し update
			long ret = db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", whereArgs);
			if(ret < 0) return result;
			// 正常終了
			db.setTransactionSuccessful();
		}catch(IllegalStateException e){
			Log.e(LOG_NAME,getClass().getName() + ":" + e.getMessage());
			return result;
		}finally{
			// 常にトランザクション終了
			db.endTransaction();
		}
		return true;
	}

	/**
	 * DBからRow　削除
	 * @param uniqueID id
	 */
	public boolean delete(int uniqueID){
		// テーブルでトランザクション開始
		SQLiteDatabase db = getWritableDatabase();
		boolean result = false;
		db.beginTransaction();
		try{
			// The id is an int, so appending it straight into the WHERE clause needs no quoting or
			// bound argument.
			String	deleteCond = KEY_UNIQUE_ID + "=" + uniqueID;	// 固有IDによる
			long ret = db.delete(TABLE_NAME,deleteCond,null);
			// The delete count is 0 when no row has that id, and that still counts as success.
			if(ret < 0) return result;
			// 正常終了
			db.setTransactionSuccessful();
		}catch(IllegalStateException e){
			Log.e(LOG_NAME,getClass().getName() + ":" + e.getMessage());
			return result;
		}finally{
			// 常にトランザクション終了
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 指定された音声IDのレコードを削除
	 */
	public boolean delete(String voiceid){
		// テーブルでトランザクション開始
		SQLiteDatabase db = getWritableDatabase();
		boolean result = false;
		db.beginTransaction();
		try{
			String	deleteCond = KEY_VOICE_ID + "=?";	// 音声IDによる
			// For a null voiceid, String.valueOf returns the text "null", so it matches only rows
			// whose voice id is literally that text.
			String[] whereArgs = new String[] { String.valueOf(voiceid) };
			long ret = db.delete(TABLE_NAME,deleteCond,whereArgs);
			if(ret < 0) return result;
			// 正常終了
			db.setTransactionSuccessful();
		}catch(IllegalStateException e){
			Log.e(LOG_NAME,getClass().getName() + ":" + e.getMessage());
			return result;
		}finally{
			// 常にトランザクション終了
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * DBから全てのColumn　取得 (録音日時の降順)
	 * @return Cursor
	 */
	public Cursor getCursor(){
		SQLiteDatabase db = this.getReadableDatabase();
		// フィールド指定
		String sql = " SELECT * FROM " + TABLE_NAME
					+ " ORDER BY " + KEY_DATE + " DESC;";

		// The caller owns the returned cursor and must close it; it holds every column of every
		// row, newest date string first.
		return db.rawQuery(sql, null);
	}

	/**
	 * 文字列と一致するタイトル・メモのCuror取得
	 */
	public Cursor getCursor(String filter){
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = " SELECT * FROM " + TABLE_NAME
					+ " WHERE " + KEY_NAME 	+ " LIKE ";
		// The same filter is bound to both placeholders and wrapped in % on each side, so a row
		// matches when the filter appears anywhere in its name or its memo. For example, "nap"
		// matches the title "Afternoon nap". SQLite's LIKE ignores ASCII case, and any % or _
		// inside the filter acts as a wildcard.
		sql = sql + "'%' || ? || '%' OR " + KEY_MEMO + " LIKE '%' || ? || '%'";
		sql = sql + " ORDER BY " + KEY_DATE + " DESC;";
		// A null filter becomes the text "null" and is searched for as that literal text.
		String value = String.valueOf(filter);

		return db.rawQuery(sql, new String[] { value, value });
	}

	/**
	 * 指定された音声IDのCursor取得
	 * @param voiceid  音声ID
	 */
	public Cursor getCursorByVoiceID(String voiceid){
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = " SELECT * FROM " + TABLE_NAME
					+ " WHERE " + KEY_VOICE_ID + "=?;";
		// There is no ORDER BY, and since voice ids are not unique, the cursor can hold more than
		// one row in an order SQLite chooses.
		return db.rawQuery(sql, new String[] { String.valueOf(voiceid) });
	}
}
