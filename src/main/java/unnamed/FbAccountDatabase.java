/*
 * Stores account rows (name, fid, picture URL, email, integer account type) in a single SQLite
 * table through SQLiteOpenHelper. Each public operation lazily opens the shared writable handle
 * held in database, then inserts, updates, clears or reads rows, and getAccounts turns every row
 * into an FbSQLAccountList. addAccount skips any row whose picture URL is already stored, so the
 * picture URL, not the name or fid, is what keeps entries apart. The schema is at version 1 and
 * onUpgrade does nothing, so raising the version would leave the old table as it is.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradalia.camerafi2.utils.db.FbSQLAccountList;

import java.util.ArrayList;

// FB ACCOUNT
public class FbAccountDatabase extends SQLiteOpenHelper {	
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "fbaccount.db";
	
	private static final String TABLE_NAME = "fb_account";
	private static final String ID_COLUMN = "_id";
	private static final String NAME_COLUMN = "name";
	private static final String FID_COLUMN = "fid";
	private static final String PICTURE_URL_COLUMN =  "picture_url";
	private static final String EMAIL_COLUMN = "email";
	private static final String ACCOUNT_TYPE_COLUMN = "account_type";
	
	/**
	 * Writable handle opened on first use by any operation and then reused; nothing in this class
	 * closes it.
	 */
	private SQLiteDatabase database;

	
	public FbAccountDatabase(Context context, SQLiteDatabase.CursorFactory cursorFactory) {		
		super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is AUTOINCREMENT, so the ids passed to updateAccount come from getAccounts rather
		// than being chosen by callers.
		String coreCommand = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				NAME_COLUMN + " TEXT, " +
				FID_COLUMN + " TEXT, " +
				PICTURE_URL_COLUMN + " TEXT, " +
				EMAIL_COLUMN + " TEXT, " +
				ACCOUNT_TYPE_COLUMN + " INTEGER" + ");";
		db.execSQL(coreCommand);
		
	}

	public boolean addAccount(String name, String fid, String picture_url, String email, int account_type) {
		
		if (database == null)
			database = getWritableDatabase();
		
		// only insert when no account with this picture url exists yet
		String query = "select * from " + TABLE_NAME + " where " + PICTURE_URL_COLUMN + " = ?;";
		Cursor results = database.rawQuery(query, new String[] { String.valueOf(picture_url) });
	
		// moveToFirst is false only when no row matches, so the insert runs once per distinct
		// picture URL and later duplicates are skipped without notice.
		if(!results.moveToFirst()) {
			ContentValues newAccount = new ContentValues();
			
			newAccount.put(NAME_COLUMN, name);
			newAccount.put(FID_COLUMN, fid);
			newAccount.put(PICTURE_URL_COLUMN, picture_url);
			newAccount.put(EMAIL_COLUMN, email);
			newAccount.put(ACCOUNT_TYPE_COLUMN, account_type);
			
			database.insert(TABLE_NAME, null, newAccount);
		}
		results.close();
		// Returns true whether or not a row was inserted, so callers cannot tell a duplicate from
		// a new account.
		return true;
	}
	
	public boolean updateAccount(int id, String name, String fid, String picture_url, String email, int account_type) {
		if (database == null)
			database = getWritableDatabase();
		
		ContentValues updateAccount = new ContentValues();
		updateAccount.put(NAME_COLUMN, name);
		updateAccount.put(FID_COLUMN, fid);
		updateAccount.put(PICTURE_URL_COLUMN, picture_url);
		updateAccount.put(EMAIL_COLUMN, email);
		updateAccount.put(ACCOUNT_TYPE_COLUMN, account_type);
		
		String[] where_args = { Integer.toString(id) };
		
		// Matches by _id only; the result is false when no row has that id, for example after
		// deleteAll.
		int rows = database.update(TABLE_NAME, updateAccount, "_id=?", where_args);
		
		return rows > 0;
	}
	
	public boolean deleteAll() {
		
		if (database == null)
			database = getWritableDatabase();
		
		try {
			// A null where clause deletes every row; AUTOINCREMENT keeps later inserts from
			// reusing the deleted ids.
			database.delete(TABLE_NAME, null, null);
			return true;
		} catch(Exception e){
			// Any failure is printed and reported as false instead of being thrown.
			e.printStackTrace();
		}
	
		return false;
	}
	
	public ArrayList<FbSQLAccountList> getAccounts() {
		if (database == null)
			database = getWritableDatabase();
		
		ArrayList<FbSQLAccountList> result = new ArrayList<FbSQLAccountList>();
		// No selection or ordering is given, so every row is returned in whatever order SQLite
		// produces.
		Cursor  accounts = database.query(TABLE_NAME, new String[] {ID_COLUMN, NAME_COLUMN, FID_COLUMN, PICTURE_URL_COLUMN, EMAIL_COLUMN, ACCOUNT_TYPE_COLUMN},
				null, null, null, null, null, null);
		if(accounts.moveToFirst()) {
			// Column indexes are looked up once before the loop because they are the same for
			// every row.
			int idIndex = accounts.getColumnIndex(ID_COLUMN);
			int nameIndex = accounts.getColumnIndex(NAME_COLUMN);
			int fidIndex = accounts.getColumnIndex(FID_COLUMN);
			int pictureIndex = accounts.getColumnIndex(PICTURE_URL_COLUMN);
			int emailIndex = accounts.getColumnIndex(EMAIL_COLUMN);
			int typeIndex = accounts.getColumnIndex(ACCOUNT_TYPE_COLUMN);
			
			do {
				int id = accounts.getInt(idIndex);
				String name = accounts.getString(nameIndex);
				String fid = accounts.getString(fidIndex);
				String picture = accounts.getString(pictureIndex);
				String email = accounts.getString(emailIndex);
				int type = accounts.getInt(typeIndex);
				
				FbSQLAccountList item = new FbSQLAccountList(id, name, fid, picture, email, type);
				
				result.add(item);
			} while (accounts.moveToNext());
		}
		accounts.close();
		// An empty table yields an empty list, never null.
		return result;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
