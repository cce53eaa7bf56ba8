/*
 * Keeps recorded voice entries and their analysis results in one SQLite table, held in either a
 * persistent local database or a temporary one that the constructor empties each time it runs.
 * Each write method runs as a transaction on the writable database. It returns false when the
 * insert reports -1, when updateAnalysis gets an unknown selector, or when an
 * IllegalStateException is caught. Otherwise it returns true, including when no row matched.
 * Update and delete methods locate rows by the _voice_id text, except one delete that uses the
 * autoincrement _id. Query methods return open cursors ordered by _date descending, and the caller
 * must close them.
 */
package jp.co.fentenia.android.app.SnoringCheckD.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteSASVoice extends SQLiteOpenHelper
{
	/**
	 * Selector for the constructor: only this value opens the persistent database, and every other
	 * int falls through to the temporary one.
	 */
	public static final int AVM_VOICE_LOCAL_DB = 1;
	public static final int AVM_VOICE_TEMP_DB = 2;
	
	public static final int SAS_ANALYSIS_GOOD_DB = 0;
	public static final int SAS_ANALYSIS_ATTENTION_DB = 1;
	public static final int SAS_ANALYSIS_DANGER_DB = 2;
	
	/**
	 * Values written into _analysis_state; updateAnalysis with UPDATE_ANALYSIS_STATE and
	 * SAS_ANALYSIS_STATE_ANALYZED stores 1 there.
	 */
	public static final int SAS_ANALYSIS_STATE_ANALYZING = 0;
	public static final int SAS_ANALYSIS_STATE_ANALYZED = 1;
	public static final int SAS_ANALYSIS_STATE_FAILED = 2;
	public static final int SAS_ANALYSIS_STATE_NON = 3;
	
	public static final int CONDITION_HIGH = 3;
	public static final int CONDITION_MID = 2;
	public static final int CONDITION_LOW = 1;
	public static final int CONDITION_ZERO = 0;

	/**
	 * Selectors for updateAnalysis, each choosing one target column: 0 writes _analysis_level, 1
	 * writes _analysis_state, and 2 writes _analysis_ratio.
	 */
	public static final int UPDATE_ANALYSIS_TYPE = 0;
	public static final int UPDATE_ANALYSIS_STATE = 1;
	public static final int UPDATE_ANALYSIS_VALUE = 2;
	
	
	/**
	 * Tag passed to Log.e by every catch block in this class.
	 */
	private static final String LOG_NAME = "SAS\uff7d\uff78\uff98\uff70\uff86\uff9d\uff78\uff9e\uff7b\uff70\uff8b\uff9e\uff7d";
	
	/**
	 * Column names double as ContentValues keys and as getColumnIndex lookups, so renaming one
	 * changes both the schema and what insert(Cursor) expects to find.
	 */
	public static final String KEY_UNIQUE_ID = "_id";
	public static final String KEY_USER_ID = "_user_id";
	public static final String KEY_VOICE_ID = "_voice_id";
	public static final String KEY_SERVICE_ID = "_service_id";
	public static final String KEY_NAME = "_name";
	public static final String KEY_DATE = "_date";
	public static final String KEY_LENGTH = "_length";
	public static final String KEY_KIND = "_kind";
	public static final String KEY_BIT = "_bit";
	public static final String KEY_SAMPLES = "_samples";
	public static final String KEY_CHANNEL = "_channel";
	public static final String KEY_TIRED = "_tired";
	public static final String KEY_EXERCISE = "_exercise";
	public static final String KEY_ALCOHOL = "_alcohol";
	public static final String KEY_MEMO = "_memo";
	public static final String KEY_USE_GPS = "_use_gps";
	public static final String KEY_LATITUDE = "_latitude";
	public static final String KEY_LONGITUDE = "_longitude";
	public static final String KEY_SAVE_TYPE = "_save_type";
	public static final String KEY_SLEEP_END = "_sleep_end";
	public static final String KEY_ANALYSIS_ID = "_analysis_id";
	public static final String KEY_ANALYSIS_STATE = "_analysis_state";
	public static final String KEY_ANALYSIS_RATIO = "_analysis_ratio";
	public static final String KEY_ANALYSIS_GAP= "_analysis_gap";
	public static final String KEY_ANALYSIS_LEVEL = "_analysis_level";
	public static final String KEY_ANALYSIS_SECTIONS= "_analysis_sections";
	public static final String KEY_SLEEP_START = "_sleep_start";
	public static final String KEY_SAVE_NAME = "_save_name";


	private static final String DB_LOCAL_NAME = "sas.avm.local.voice";
	private static final String DB_TEMP_NAME = "sas.avm.temp.voice";

	/**
	 * Schema version handed to SQLiteOpenHelper; onUpgrade makes no schema change, so raising this
	 * alone leaves existing tables as they are.
	 */
	private static final int VERSION = 1;

	private static final String TABLE_NAME = "SAS_VOICE_TABLE_DEMO";
	private static final String TABLE_NAME2 = "SAS_VOICE_TABLE";
	/**
	 * Only _service_id, _memo, _latitude, _longitude and _save_name accept null; an insert that
	 * leaves any other column null fails the NOT NULL check. _date and both sleep times are stored
	 * as text, so every ORDER BY and LIKE on them compares characters, not time values.
	 */
	private static final String CREATE_TABLE = 
		"CREATE TABLE " + TABLE_NAME + "(" +
				KEY_UNIQUE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				KEY_USER_ID + " VARCHAR(100) NOT NULL, " +		//ユーザーID
				KEY_VOICE_ID + " VARCHAR(100) NOT NULL, " + 	//音声DBのID
				KEY_SERVICE_ID + " VARCHAR(100) , " +			//サービスのID
				KEY_NAME + " VARCHAR(100) NOT NULL, " +
				KEY_DATE + " VARCHAR(100) NOT NULL, " +
				KEY_LENGTH + " INTEGER NOT NULL, " +			//音声長さ
				KEY_KIND + " INTEGER NOT NULL, " + 
				KEY_BIT + " INTEGER NOT NULL, " +
				KEY_SAMPLES + " INTEGER NOT NULL, " +
				KEY_CHANNEL + " INTEGER NOT NULL, " +			//チャンネル数
				KEY_TIRED + " INTEGER NOT NULL, " +				//整理数値
				KEY_EXERCISE + " INTEGER NOT NULL, " +			//整理数値
				KEY_ALCOHOL + " INTEGER NOT NULL, " +			//整理数値
				KEY_MEMO + " TEXT, " + 							//メモ
				KEY_USE_GPS + " INTEGER NOT NULL, " +
				KEY_LATITUDE + " REAL, " + 	//緯度
				KEY_LONGITUDE + " REAL, " +						//経度
				KEY_SAVE_TYPE + " INTEGER NOT NULL, " + 		//解析種別
				KEY_ANALYSIS_ID + " VARCHAR(100) NOT NULL, " +	//解析ID
				KEY_ANALYSIS_STATE + " INTEGER NOT NULL, " +
				KEY_ANALYSIS_RATIO + " REAL NOT NULL, " +
				KEY_ANALYSIS_GAP + " INTEGER NOT NULL, " +
				KEY_ANALYSIS_LEVEL + " INTEGER NOT NULL, " +
				KEY_ANALYSIS_SECTIONS + " INTEGER NOT NULL, " +
				KEY_SLEEP_START + " VARCHAR(100) NOT NULL, " +
				KEY_SLEEP_END + " VARCHAR(100) NOT NULL, " +
				KEY_SAVE_NAME + " TEXT" +
				");";
	
	/**
	 * Records which database this helper opened; it stays AVM_VOICE_TEMP_DB unless the constructor
	 * saw AVM_VOICE_LOCAL_DB.
	 */
	private int mType = AVM_VOICE_TEMP_DB;
	
	/**
	 * コンストラクタ<br>
	 * DB
	 * @param context
	 * @param type
	 */
	public SqliteSASVoice(Context context, int type)
	{
		// The file name is chosen before anything else runs, so a type of 0 or 3 opens the
		// temporary file just as 2 does.
		super(context, type == AVM_VOICE_LOCAL_DB?DB_LOCAL_NAME:DB_TEMP_NAME, null, VERSION);
		if(type != AVM_VOICE_LOCAL_DB){
			//TEMP DB はアプリで 常に新しく作成する
			SQLiteDatabase dbw = getWritableDatabase();
			dbw.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			// Calling onCreate directly is needed here because the helper only calls it itself
			// when the database file is new.
			onCreate(dbw);
		} else {
			mType = AVM_VOICE_LOCAL_DB;
		}
	}
	
	/**
	 * onCreate()<br>
	 * @param db
	 */
	public void onCreate(SQLiteDatabase db)
	{
		// The CREATE runs in its own transaction; without setTransactionSuccessful, endTransaction
		// rolls it back.
		db.beginTransaction();
		try {
			db.execSQL(CREATE_TABLE);
			db.setTransactionSuccessful();
		}
		catch( Exception e) {
			// The error is logged and not rethrown, so the constructor and helper carry on even if
			// the table could not be created.
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
		}
		finally {
			db.endTransaction();
		}
	}
	
    /**
     * onUpgrade()<br>
     * Called when the database needs to be upgraded. 
     * The implementation should use this method to drop tables, add tables, or do anything else it needs to upgrade to the new schema version. 
     * @param db
     * @param oldVersion
     * @param newVersion
     */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		//DO NOTHING
		return;
	}

	/**
	 * Copies the row the cursor currently points at into a new row, so the cursor must already be
	 * moved onto a row and must expose every column read below. _id is not copied, so the new row
	 * receives a fresh autoincrement id.
	 */
	public boolean insert(Cursor cursor)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Each value is read with the getter that matches its column type; _length is read as
			// a long, and latitude, longitude and ratio are read as doubles.
			values.put(KEY_USER_ID, cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
			values.put(KEY_VOICE_ID, cursor.getString(cursor.getColumnIndex(KEY_VOICE_ID)));
			values.put(KEY_SERVICE_ID, cursor.getString(cursor.getColumnIndex(KEY_SERVICE_ID)));
			values.put(KEY_NAME,  cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			values.put(KEY_DATE,  cursor.getString(cursor.getColumnIndex(KEY_DATE)));
			values.put(KEY_LENGTH, cursor.getLong(cursor.getColumnIndex(KEY_LENGTH)));
			values.put(KEY_KIND, cursor.getInt(cursor.getColumnIndex(KEY_KIND)));
			values.put(KEY_BIT, cursor.getInt(cursor.getColumnIndex(KEY_BIT)));
			values.put(KEY_SAMPLES, cursor.getInt(cursor.getColumnIndex(KEY_SAMPLES)));
			values.put(KEY_CHANNEL, cursor.getInt(cursor.getColumnIndex(KEY_CHANNEL)));
			values.put(KEY_TIRED, cursor.getInt(cursor.getColumnIndex(KEY_TIRED)));
			values.put(KEY_EXERCISE, cursor.getInt(cursor.getColumnIndex(KEY_EXERCISE)));
			values.put(KEY_ALCOHOL, cursor.getInt(cursor.getColumnIndex(KEY_ALCOHOL)));
			values.put(KEY_MEMO, cursor.getString(cursor.getColumnIndex(KEY_MEMO)));
			values.put(KEY_USE_GPS, cursor.getInt(cursor.getColumnIndex(KEY_USE_GPS)));
			values.put(KEY_LATITUDE, cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE)));
			values.put(KEY_LONGITUDE, cursor.getDouble(cursor.getColumnIndex(KEY_LONGITUDE)));
			values.put(KEY_SAVE_TYPE, cursor.getInt(cursor.getColumnIndex(KEY_SAVE_TYPE)));
			values.put(KEY_ANALYSIS_ID, cursor.getString(cursor.getColumnIndex(KEY_ANALYSIS_ID)));
			values.put(KEY_ANALYSIS_STATE, cursor.getInt(cursor.getColumnIndex(KEY_ANALYSIS_STATE)));
			values.put(KEY_ANALYSIS_RATIO, cursor.getDouble(cursor.getColumnIndex(KEY_ANALYSIS_RATIO)));
			values.put(KEY_ANALYSIS_GAP, cursor.getInt(cursor.getColumnIndex(KEY_ANALYSIS_GAP)));
			values.put(KEY_ANALYSIS_LEVEL, cursor.getInt(cursor.getColumnIndex(KEY_ANALYSIS_LEVEL)));
			values.put(KEY_ANALYSIS_SECTIONS, cursor.getInt(cursor.getColumnIndex(KEY_ANALYSIS_SECTIONS)));
			values.put(KEY_SLEEP_START, cursor.getString(cursor.getColumnIndex(KEY_SLEEP_START)));
			values.put(KEY_SLEEP_END, cursor.getString(cursor.getColumnIndex(KEY_SLEEP_END)));
			values.put(KEY_SAVE_NAME, cursor.getString(cursor.getColumnIndex(KEY_SAVE_NAME)));

			// SQLiteDatabase.insert reports failure as -1, for example on a NOT NULL violation.
			// Returning here skips setTransactionSuccessful, so the finally block rolls back.
			if(db.insert(TABLE_NAME, null, values) < 0){ 				return false;
			}
			// Reached only after a successful insert, so the commit happens in endTransaction
			// below.
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			// Only IllegalStateException is caught here; any other runtime exception passes to the
			// caller after the finally block ends the transaction.
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Inserts one row from explicit values. user_id, voice_id, name, date, analysis_id,
	 * sleep_start and sleep_end must be non-null, or insert returns -1 and this method returns
	 * false.
	 */
	public boolean insert(
			String user_id,
			String voice_id,
			String service_id,
			String name,
			String date,
			long length,
			int kind,
			int bit,
			int samples,
			int channel,
			int tired,
			int exercise,
			int alcohol,
			String memo,
			int usegps,
			double latitude,
			double longitude,
			int save_type,
			String analysis_id,
			int analysis_state,
			double analysis_ratio,
			int analysis_gap,
			int analysis_level,
			int analysis_sections,
			String sleep_start,
			String sleep_end,
			String saveName
			)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {

			ContentValues values = new ContentValues();
			values.put(KEY_USER_ID, user_id);
			values.put(KEY_VOICE_ID, voice_id);
			values.put(KEY_SERVICE_ID, service_id);
			values.put(KEY_NAME, name);
			values.put(KEY_DATE, date);
			values.put(KEY_LENGTH, length);
			values.put(KEY_KIND, kind);
			values.put(KEY_BIT, bit);
			values.put(KEY_SAMPLES, samples);
			values.put(KEY_CHANNEL, channel);
			values.put(KEY_TIRED, tired);
			values.put(KEY_EXERCISE, exercise);
			values.put(KEY_ALCOHOL, alcohol);
			values.put(KEY_MEMO, memo);
			values.put(KEY_USE_GPS, usegps);
			values.put(KEY_LATITUDE, latitude);
			values.put(KEY_LONGITUDE, longitude);
			values.put(KEY_SAVE_TYPE, save_type);
			values.put(KEY_ANALYSIS_ID, analysis_id);
			values.put(KEY_ANALYSIS_STATE, analysis_state);
			values.put(KEY_ANALYSIS_RATIO, analysis_ratio);
			values.put(KEY_ANALYSIS_GAP, analysis_gap);
			values.put(KEY_ANALYSIS_LEVEL, analysis_level);
			values.put(KEY_ANALYSIS_SECTIONS, analysis_sections);
			values.put(KEY_SLEEP_START, sleep_start);
			values.put(KEY_SLEEP_END, sleep_end);
			values.put(KEY_SAVE_NAME, saveName);
			// A negative result means SQLite rejected the row; leaving before
			// setTransactionSuccessful makes endTransaction roll back.
			if (db.insert(TABLE_NAME,null,values) < 0 ) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Rewrites the sleep times, the three condition numbers and the memo on every row whose
	 * _voice_id matches, in one transaction.
	 */
	public boolean update(
			String voice_id,
			String sleepstart,
			String sleepend,
			int tired,
			int exercise,
			int alcohol,
			String memo
			)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_SLEEP_START, sleepstart);
			values.put(KEY_SLEEP_END, sleepend);
			values.put(KEY_TIRED, tired);
			values.put(KEY_EXERCISE, exercise);
			values.put(KEY_ALCOHOL, alcohol);
			values.put(KEY_MEMO, memo);

			String args[] = {voice_id};
			// update returns the count of changed rows, which is zero or more, so a voice_id with
			// no row still yields true.
			if (db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", args) < 0 ) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Changes only _sleep_end on the matching rows and leaves _sleep_start untouched.
	 */
	public boolean updateWakeupTime(String voice_id, String sleep_end)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_SLEEP_END, sleep_end);
			String args[] = {voice_id};
			if (db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", args) < 0 ) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * 汎用的に使用せず、DBのデータのタイプに則して使用すること
	 * @param voice_id
	 * @param type
	 * @param data
	 * @return
	 */
	public boolean updateAnalysis(String voice_id, int type, int data)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// An unrecognized type returns false before any update; the finally block still ends
			// the transaction, so nothing is committed.
			if(type == UPDATE_ANALYSIS_TYPE) values.put(KEY_ANALYSIS_LEVEL, data);
			else if(type == UPDATE_ANALYSIS_STATE) values.put(KEY_ANALYSIS_STATE, data);
			else if(type == UPDATE_ANALYSIS_VALUE) values.put(KEY_ANALYSIS_RATIO, data);
			else return false;
			String args[] = {voice_id};
			if (db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", args) < 0 ) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Stores the analysis id and state together in one update, so a reader never sees the new id
	 * with the old state.
	 */
	public boolean updateAnalysisRequest(String voice_id, int state, String id)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_ANALYSIS_ID, id);
			values.put(KEY_ANALYSIS_STATE, state);
			String args[] = {voice_id};
			if (db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", args) < 0 ) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Writes the whole analysis result, including id, state, ratio, gap, level and section count,
	 * in a single update on the matching rows.
	 */
	public boolean updateAnalysisInquiry(String voice_id, String id,
			int state, double ratio, int gap, int level, int sections)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_ANALYSIS_ID, id);
			values.put(KEY_ANALYSIS_STATE, state);
			values.put(KEY_ANALYSIS_RATIO, ratio);
			values.put(KEY_ANALYSIS_GAP, gap);
			values.put(KEY_ANALYSIS_LEVEL, level);
			values.put(KEY_ANALYSIS_SECTIONS, sections);
			String args[] = {voice_id};
			if (db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", args) < 0 ) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Changes only the id and state; ratio, gap, level and sections keep whatever values they
	 * already held.
	 */
	public boolean updateAnalysisInquiryFailure(String voice_id, String id, int state)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_ANALYSIS_ID, id);
			values.put(KEY_ANALYSIS_STATE, state);
			String args[] = {voice_id};
			if (db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", args) < 0 ) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Sets _service_id, the one id column that may be null, on the rows with the given voice_id.
	 */
	public boolean updateServiceId(String voice_id, String service_id)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_SERVICE_ID, service_id);
			String args[] = {voice_id};
			if (db.update(TABLE_NAME, values, KEY_VOICE_ID + "=?", args) < 0 ) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Removes the row with the given autoincrement _id. The int is placed directly into the
	 * clause, which is why no bind arguments are passed.
	 */
	public boolean delete(int uniqueId)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// delete returns the number of rows removed, so a missing id gives 0 and the method
			// still returns true.
			if (db.delete(TABLE_NAME, KEY_UNIQUE_ID  + "=" + uniqueId, null) < 0) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	/**
	 * Removes every row sharing this voice_id. String.valueOf turns a null argument into the text
	 * "null", so a null id matches only rows holding that literal text.
	 */
	public boolean delete(String voice_id)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String args[] = {String.valueOf(voice_id)};
			if (db.delete(TABLE_NAME, KEY_VOICE_ID  + "=?", args) < 0) {
				return false;
			}
			db.setTransactionSuccessful();
		}
		catch (IllegalStateException e) {
			Log.e(LOG_NAME, getClass().getName() + ":" + e.getMessage());
			return false;
		}
		finally {
			db.endTransaction();
		}
		return true;
	}
	
	/**
	 * Returns every row, newest _date first by text order. The cursor stays open and belongs to
	 * the caller.
	 */
	public Cursor getCursor()
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = " SELECT * FROM " + TABLE_NAME + " ORDER BY "
			 + KEY_DATE + " DESC;";
		return db.rawQuery(sql,null);
	}
	
	/**
	 * Matches rows whose name or memo contains filter anywhere. SQLite LIKE ignores ASCII case,
	 * and a % or _ inside filter acts as a wildcard.
	 */
	public Cursor getCursor(String filter)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = " SELECT * FROM " + TABLE_NAME + " WHERE " +
						KEY_NAME + " LIKE ?" + " OR " +
						KEY_MEMO + " LIKE ?" +
						" ORDER BY " + KEY_DATE + " DESC;";
		// The same pattern is bound to both placeholders. A filter of "ab" becomes "%ab%"; an
		// empty filter becomes "%%", which matches any non-null name.
		String pattern = "%" + filter + "%";
		String args[] = {pattern, pattern};
		return db.rawQuery(sql,args);
	}

	/**
	 * Returns the rows for one voice_id with no ORDER BY, so the row order is whatever SQLite
	 * yields.
	 */
	public Cursor getCursorByVoiceID(String voice_id){
		SQLiteDatabase db = getReadableDatabase();
		String sql = " SELECT * FROM " + TABLE_NAME + " WHERE " +
						KEY_VOICE_ID + "=?;";
		String args[] = {String.valueOf(voice_id)};
		return db.rawQuery(sql,args);
	}
	
	/**
	 * Combines an exact voice_id match with a prefix match on _date, ordered newest first.
	 */
	public Cursor getCursorByDate(String voice_id, String filter)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = " SELECT * FROM " + TABLE_NAME + " WHERE " +
						KEY_VOICE_ID + "=? AND "+
						KEY_DATE + " LIKE ?" +
						" ORDER BY " + KEY_DATE + " DESC";
		// Only a trailing % is added, so filter "ab" becomes "ab%" and matches dates that begin
		// with "ab", not dates that merely contain it.
		String args[] = {String.valueOf(voice_id), filter + "%"};
		return db.rawQuery(sql,args);
	}

	/**
	 * Same prefix match on _date as above, without narrowing to one voice_id; an empty filter
	 * yields "%" and returns every row.
	 */
	public Cursor getCursorByDate(String filter)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = " SELECT * FROM " + TABLE_NAME + " WHERE " +
						KEY_DATE + " LIKE ?" +
						" ORDER BY " + KEY_DATE + " DESC";
		String args[] = {filter + "%"};
		return db.rawQuery(sql,args);
	}
	
}
