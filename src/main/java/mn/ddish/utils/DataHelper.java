/*
 * Keeps a local SQLite table, "workers", holding the signed-in worker's id, key, push registration
 * id and timestamp. The constructor opens or creates the database at once, so every other method
 * shares that one writable connection until close is called. Writes either replace a row by
 * worker_id or update every row, and reads take only the first row returned, so the code treats
 * the table as holding one current worker; logout empties it. A schema version change drops and
 * rebuilds the table, losing what was stored.
 */
package mn.ddish.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.HashMap;

public class DataHelper{
	/** global data value */
	private Context context;  
	private static final String DATABASE_NAME = "ddishtv.sqlite";
	private static final int DATABASE_VERSION = 3;
	private SQLiteStatement insertStmt; 
	private SQLiteDatabase db;

	/**	create file in app, data/data/'appname'*/
	public DataHelper(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		// getWritableDatabase runs OpenHelper.onCreate on first use, so the table exists before
		// any method here queries it.
		this.db = openHelper.getWritableDatabase();
	}


	public void updateRegistrationId(String registration_id){
		ContentValues cv=new ContentValues();
		cv.put("registration_id", registration_id);
		// With no where clause every row gets the new registration id; on an empty table nothing
		// changes and no row is added.
		db.update("workers", cv, null, null);
	}
	
	/**
	 * Function to store user details in database.
	 * */
	public void insertWorker(String worker_id, String worker_key, String registration_id, String datetime) {
		ContentValues values = new ContentValues();
		values.put("worker_id", worker_id);
		values.put("worker_key", worker_key);
		values.put("registration_id", registration_id);
		values.put("datetime", datetime);
		
		try{
			// A row with the same worker_id is replaced. A null worker_id throws, since that column
			// is NOT NULL; the exception is ignored and existing rows stay as they were.
			db.insertWithOnConflict("workers", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}catch(Exception e){
		}
	}
	
	/**
	 * Function to delete a worker row by id.
	 * */
	public void deleteWorker(String id) {
		// Matches the autoincrement "id" column, not worker_id.
		db.delete("workers", "id=?", new String[]{id});
	}
	
	public void saveId(String worker_id){
		ContentValues values = new ContentValues();
		values.put("worker_id", worker_id);
		// The query only tests whether any row exists; its columns are not read.
		Cursor cursor = db.query(true, "workers", new String[] {
				"id", "worker_id"}, null
				, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			// Overwrites worker_id on every existing row; otherwise a new row is made with only
			// worker_id set.
			db.update("workers", values, null, null);
		}else{
			try{
				// Failures such as a null worker_id breaking the NOT NULL rule are ignored,
				// leaving the table empty.
				db.insertOrThrow("workers", null, values);
			}catch(Exception e){
			}
		}
		if(cursor!=null && !cursor.isClosed()){
            cursor.close();
        }
	}
	
	/**
	 * Function to get login status
	 * */
	public String checkLogin(){
		// Stays the empty string when the table has no rows, which callers can take as logged out.
		String workerId="";
		Cursor cursor = db.query(true, "workers", new String[] {
				"id", "worker_id"}, null
				, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			workerId = cursor.getString(1);
		}
		if(cursor!=null && !cursor.isClosed()){
            cursor.close();
        }
		// return stored worker id
		return workerId;
	}
	/**
	 * Function to logout user
	 * Reset Database
	 * */
	public void logout(){
		db.delete("workers", null, null);
	}
	
	public HashMap<String, String> selectWorker(){
		// Returned empty when no row exists; keys match the column names.
		HashMap<String, String> user = new HashMap<String, String>();
		Cursor cursor = db.query(true, "workers", new String[] {
				"id", "worker_id", "worker_key", "registration_id", "datetime"}, null
				, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			user.put("id", cursor.getString(0));
			user.put("worker_id", cursor.getString(1));
			user.put("worker_key", cursor.getString(2));
			user.put("registration_id", cursor.getString(3));
			user.put("datetime", cursor.getString(4));
		}
		if(cursor!=null && !cursor.isClosed()){
            cursor.close();
        }
		return user;
	}

	/** close database*/
	public void close() {
		this.db.close();
	}
	/**
	 * create table */
	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE worker_id column is what lets insertWorker's CONFLICT_REPLACE replace an
			// existing worker.
			String sql = "CREATE  TABLE \"workers\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"worker_id\" VARCHAR NOT NULL  UNIQUE , \"worker_key\" VARCHAR, \"registration_id\" VARCHAR, \"datetime\" DATETIME)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Example", "Upgrading database, this will drop tables and recreate.");
			// Runs when the stored version is below DATABASE_VERSION, so raising it discards every
			// saved worker.
			db.execSQL("DROP TABLE IF EXISTS workers");
			onCreate(db);
		}
	} 
}
