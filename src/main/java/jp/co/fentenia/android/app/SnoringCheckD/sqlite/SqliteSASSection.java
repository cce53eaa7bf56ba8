/*
 * Stores sections as rows of a string id with integer start and end values in one SQLite table,
 * held in either a persistent local database or a temporary one. The constructor picks the file,
 * and a temp-database instance drops and recreates the table each time it is constructed, so
 * earlier temp rows are lost. Inserts and deletes each run in their own transaction and report
 * success as a boolean. getCursor returns open cursors that the caller must close.
 */
package jp.co.fentenia.android.app.SnoringCheckD.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqliteSASSection extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	private static final String DB_LOCAL_NAME = "avm.local.section";

	private static final String DB_TEMP_NAME = "avm.temp.section";

	private static final String LOG_NAME = "SASｽｸﾘｰﾆﾝｸﾞｻｰﾋﾞｽ";

	private static final String TABLE_NAME = "SECTION_TABLE";

	public static final int AVM_SECTION_LOCAL_DB = 1;

	public static final int AVM_SECTION_TEMP_DB = 2;

	public static final String KEY_UNIQUE_ID = "_id";

	public static final String KEY_SECTION_ID = "_section_id";

	public static final String KEY_SECTION_START = "_start";

	public static final String KEY_SECTION_END = "_end";

	private static final String CREATE_TABLE = "CREATE TABLE "
		+TABLE_NAME+"("
		+KEY_UNIQUE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
		+KEY_SECTION_ID+" VARCHAR(100) NOT NULL, "
		+KEY_SECTION_START+" INTEGER NOT NULL, "
		+KEY_SECTION_END+" INTEGER NOT NULL);";

	/**
	 * Stays AVM_SECTION_TEMP_DB unless the two-argument constructor receives AVM_SECTION_LOCAL_DB.
	 */
	private int mType = AVM_SECTION_TEMP_DB;
	
	/**
	 * Always opens the temp database and empties it by dropping and recreating the table.
	 */
	public SqliteSASSection(Context context) {
		super(context, DB_TEMP_NAME, null, VERSION);
		
		SQLiteDatabase db = getWritableDatabase();
		
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		
		onCreate(db);
	}
	
	public SqliteSASSection(Context context, int type) {
		// Any type other than AVM_SECTION_LOCAL_DB, for example 0 or 2, selects the temp file and
		// gets the same reset.
		super(context, (type==AVM_SECTION_LOCAL_DB)? DB_LOCAL_NAME : DB_TEMP_NAME, null, VERSION);
		
		if(type!=AVM_SECTION_LOCAL_DB){
			SQLiteDatabase db = getWritableDatabase();
			
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
			
			onCreate(db);
		}else{
			mType = AVM_SECTION_LOCAL_DB;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper also calls this when the file is first created. A failing CREATE is
		// only logged, and because setTransactionSuccessful is skipped, endTransaction rolls it
		// back.
		db.beginTransaction();
		
		try{
			db.execSQL(CREATE_TABLE);
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e(LOG_NAME, this.getClass().getName()+":"+ e.getMessage());
		}finally{
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	/**
	 * Copies the section id, start and end from the cursor's current row, so the caller must first
	 * move the cursor onto a row. The _id is not copied, and a new one is assigned.
	 */
	public boolean insert(Cursor temp){
		boolean ret = false;
		
		SQLiteDatabase db = getWritableDatabase();
		
		db.beginTransaction();
		
		try{
			ContentValues values = new ContentValues();
			
			values.put(KEY_SECTION_ID, temp.getString(temp.getColumnIndex(KEY_SECTION_ID)));
			values.put(KEY_SECTION_START, temp.getInt(temp.getColumnIndex(KEY_SECTION_START)));
			values.put(KEY_SECTION_END, temp.getInt(temp.getColumnIndex(KEY_SECTION_END)));
			
			// insert returns -1 on failure. Returning here skips setTransactionSuccessful, so the
			// finally block rolls back and false is reported.
			if(db.insert(TABLE_NAME, null, values)<0){
				
				return ret;
				
			}else{
				db.setTransactionSuccessful();
				
			}			
		}catch(IllegalStateException e){
			Log.e(LOG_NAME, this.getClass().getName()+":"+ e.getMessage());
			
			return ret;
		}finally{
			db.endTransaction();
		}


		ret = true;

		return ret;		
	}
	
	
	public boolean insert(String id, int start, int end){
		boolean ret = false;
		
		SQLiteDatabase db = getWritableDatabase();
		
		db.beginTransaction();
		
		try{
			ContentValues values = new ContentValues();
			
			values.put(KEY_SECTION_ID, id);
			values.put(KEY_SECTION_START, start);
			values.put(KEY_SECTION_END, end);
			
			if(db.insert(TABLE_NAME, null, values)<0){
				return ret;
				
			}else{
				db.setTransactionSuccessful();
				
			}			
		}catch(IllegalStateException e){
			Log.e(LOG_NAME, this.getClass().getName()+":"+ e.getMessage());
			
			return ret;
		}finally{
			db.endTransaction();
		}

		ret = true;

		return ret;
	}
	
	public boolean delete(String sectionid){
		boolean ret = false;
		
		SQLiteDatabase db = getWritableDatabase();
		
		db.beginTransaction();
		
		try{
			
			String sqlstr = "_section_id=?";
			
			String[] tmp = new String[]{sectionid};
			
			// delete returns the number of removed rows, so an id that matches no rows still
			// yields true.
			if(db.delete(TABLE_NAME, sqlstr, tmp) < 0){
				return ret;
			}
			
			db.setTransactionSuccessful();
			
		}catch(IllegalStateException e){
			Log.e(LOG_NAME, this.getClass().getName()+":"+ e.getMessage());
			
			return ret;
		}finally{
			db.endTransaction();
		}

		ret = true;

		return ret;
	}
	
	//全取得.
	public Cursor getCursor(){
		Cursor ret = null;
		
		SQLiteDatabase db = getReadableDatabase(); 
		
		ret = db.query(TABLE_NAME, null, null, null, null, null, null);

		return ret;
	}

	public Cursor getCursor(String sectionid){
		Cursor ret = null;

		SQLiteDatabase db = getReadableDatabase(); 
		
		String sql = " SELECT * FROM "
					+TABLE_NAME
					+" WHERE "
					+KEY_SECTION_ID+"=?;";
		
		ret = db.rawQuery(sql, new String[]{String.valueOf(sectionid)});
		
		return ret;
	}
}
