/*
 * Keeps a single SQLite table of name and message text pairs and can export it to a CSV file under
 * the app's external "csv" directory. The first getInstance call creates one shared helper and
 * records the context and the export directory that exportCsv later writes into. Each write opens
 * the database, runs one statement and closes it again. The query methods return open cursors,
 * which the caller must close.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.dradalia.camerafi2.R;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatDatabase extends SQLiteOpenHelper {

    /**
     * Absolute path of the export directory; it stays empty until the first getInstance call.
     */
    public static String csvDirPath = "";
    public static File csvDir;
    public static final int DATABASE_VERSION = 1;
    public static final int DATABASE_VERSION_2 = 2;
    public static final String DATABASE_NAME = "chat_fb.db";
    public static final String TABLE_NAME = "facebook_chat";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_MESSAGE = "message";
    /**
     * Each row has an autoincrement _id followed by a required name and a required message, so
     * inserts pass null for _id and SQLite numbers the row.
     */
    private static final String CREATE_TABLE_SQL = "create table " + ChatDatabase.TABLE_NAME + "(_id integer primary key autoincrement, " + ChatDatabase.COLUMN_NAME + " text not null, " + ChatDatabase.COLUMN_MESSAGE + " text not null);";
    private static ChatDatabase mInstance = null;
    private static Context appContext = null;

    /**
     * Only the first call does any work: it stores the context, creates the "csv" directory if
     * absent and builds the helper. The version passed on later calls is ignored, and exportCsv
     * depends on this setup having run.
     */
    public static synchronized ChatDatabase getInstance(Context context, int version) {
        if (mInstance == null) {
            appContext = context;
            csvDir = appContext.getApplicationContext().getExternalFilesDir("csv");

            if (!csvDir.exists()) {
                csvDir.mkdirs();
            }
            csvDirPath = csvDir.getAbsolutePath();
            mInstance = new ChatDatabase(context.getApplicationContext(), version);
        }
        return mInstance;
    }

    public ChatDatabase(Context context, int version) {
        super(context, ChatDatabase.DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ChatDatabase.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored messages do not
        // survive an upgrade.
        db.execSQL("drop table if exists " + ChatDatabase.TABLE_NAME);
        onCreate(db);
    }

    public void insertMessage(String name, String message) {
        // values are bound so quotes in chat text cannot break the statement
        executeWrite("insert into " + ChatDatabase.TABLE_NAME + " values(null, ?, ?);", new Object[]{String.valueOf(name), String.valueOf(message)});
    }

    /**
     * The connection is closed after each statement, and the next getWritableDatabase call on the
     * helper reopens it.
     */
    private void executeWrite(String sql, Object[] bindArgs) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql, bindArgs);
        db.close();
    }

    private void executeUpdate(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    public Cursor queryAll() {
        return rawQuery2("select * from " + ChatDatabase.TABLE_NAME + ";");
    }

    /**
     * The database is left open here because closing it would leave the returned cursor
     * unreadable; the caller closes the cursor.
     */
    private Cursor rawQuery2(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery(sql, null);
    }

    public void execSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Looks the name up in sqlite_master first, so the delete runs only for a table that exists,
     * and a name that is not a table does nothing instead of raising an SQL error.
     */
    public void clearTable(String tableName) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{tableName});
            cursor.moveToFirst();

            if (cursor.getInt(0) > 0) {
                db.execSQL("delete from " + tableName);
            }
            cursor.close();
        }
    }

    /**
     * Joins every row as "_id : view - name" plus a newline; for example, the row (3, "Ann", "hi")
     * gives "3 : view - Ann\n". The message column is left out, and an empty table gives "".
     */
    public String formatRows() {
        SQLiteDatabase db = getReadableDatabase();
        String dbString = "";
        Cursor cursor = db.rawQuery("select * from " + ChatDatabase.TABLE_NAME, null);
        while (cursor.moveToNext()) {
            dbString += cursor.getInt(0) + " : view - " + cursor.getString(1) + "\n";
        }
        cursor.close();
        return dbString;
    }

    /**
     * Returns a cursor over at most one row, the one with the highest _id; the cursor is empty
     * when the table has no rows.
     */
    public Cursor getLatestRow() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from " + ChatDatabase.TABLE_NAME + " order by " + "_id desc limit 1;", null);
    }

    /**
     * Writes a header row, then the name and message of every row, to
     * "facebook_chat_<prefix>_<yyyyMMdd_HHmmss>.csv" in EUC-KR. It then hands the file to
     * MediaScanner and shows two toasts. It returns the absolute path on success and a fixed
     * failure text after any exception.
     */
    public String exportCsv(String filenamePrefix) {
        CSVWriter csvWriter;

        appContext.getDatabasePath(DATABASE_NAME + ".db");
        ChatDatabase dbHelper = ChatDatabase.getInstance(appContext.getApplicationContext(), ChatDatabase.DATABASE_VERSION);
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String filename = ChatDatabase.TABLE_NAME + "_" + filenamePrefix + "_" + formatter.format(curDate) + ".csv";
        File csvFile = new File(csvDir, filename);
        try {
            csvFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(csvFile);
            OutputStreamWriter outWriter = new OutputStreamWriter(fos, "euc-kr");

            csvWriter = new CSVWriter(outWriter);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor curCSV = db.rawQuery("select * from " + ChatDatabase.TABLE_NAME, null);

            List<String> columns = new ArrayList<>();

            // skip the _id column
            for (int i = 1; i <= 2; i++) {
                // Column 0 is _id, so indices 1 and 2 give the header names name and message.
                columns.add(curCSV.getColumnName(i));
            }
            csvWriter.writeNext(columns.toArray(new String[2]));

            while (curCSV.moveToNext()) {
                List<String> data = new ArrayList<>();

                for (int i = 1; i <= 2; i++) {
                    data.add(curCSV.getString(i));
                }
                csvWriter.writeNext(data.toArray(new String[2]));
            }
            // Closing the writer flushes the buffered text to the file before the media scan runs.
            csvWriter.close();
            curCSV.close();

            MediaScanner.create(appContext).scanFile(ChatDatabase.csvDir + "/" + filename);
            Toast.makeText(appContext, appContext.getResources().getString(R.string.export_to_csv), Toast.LENGTH_LONG).show();
            Toast.makeText(appContext, appContext.getResources().getString(R.string.filepath) + ": " + csvFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            return csvFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
            return "Failed to save csv File!";
        }
    }
}
