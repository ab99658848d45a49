/*
 * Stores statistics rows in a SQLite table holding a streaming time, a view count and six reaction
 * counts, and exports the table to a CSV file. The first getInstance call creates one shared
 * helper and prepares the external "csv" directory used by exportCsv. insertRow adds rows, and the
 * update methods change rows found by their streaming time. queryAll and getLatestRow return open
 * cursors, while getAllRows reads every row into StatisticsRow objects.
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
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatsDatabase extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "statistics_fb.db";
    public static final String TABLE_NAME = "facebook_data";
    /**
     * Number of columns after _id, which is how many columns the export writes.
     */
    public static final int COLUMN_COUNT = 8;
    private static final String COLUMN_STREAMING_TIME = "streamingTime";
    private static final String COLUMN_LIVE_VIEWS = "liveViews";
    private static final String COLUMN_REACTIONS_LIKE = "reactions_like";
    private static final String COLUMN_REACTIONS_LOVE = "reactions_love";
    private static final String COLUMN_REACTIONS_HAHA = "reactions_haha";
    private static final String COLUMN_REACTIONS_WOW = "reactions_wow";
    private static final String COLUMN_REACTIONS_SAD = "reactions_sad";
    private static final String COLUMN_REACTIONS_ANGRY = "reactions_angry";
    /**
     * Columns run in the order _id, streamingTime, liveViews, then like, love, haha, wow, sad,
     * angry; insertRow and getAllRows both depend on this order by position.
     */
    private static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(_id integer primary key autoincrement, " + COLUMN_STREAMING_TIME + " integer, " + COLUMN_LIVE_VIEWS + " integer, " + COLUMN_REACTIONS_LIKE + " integer, " + COLUMN_REACTIONS_LOVE + " integer, " + COLUMN_REACTIONS_HAHA + " integer, " + COLUMN_REACTIONS_WOW + " integer, " + COLUMN_REACTIONS_SAD + " integer, " + COLUMN_REACTIONS_ANGRY + " integer);";
    private static StatsDatabase mInstance = null;
    private static Context appContext = null;
    public static String csvDirPath = "";
    public static File csvDir;

    /**
     * Only the first call stores the context, creates the "csv" directory and builds the helper;
     * later calls ignore their version argument.
     */
    public static synchronized StatsDatabase getInstance(Context context, int version) {
        if (mInstance == null) {
            appContext = context;
            csvDir = appContext.getApplicationContext().getExternalFilesDir("csv");

            if (!csvDir.exists()) {
                csvDir.mkdirs();
            }
            csvDirPath = csvDir.getAbsolutePath();
            mInstance = new StatsDatabase(context.getApplicationContext(), version);
        }
        return mInstance;
    }

    public StatsDatabase(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, discarding the stored statistics.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * reactionMap needs at least six entries, read as like, love, haha, wow, sad, angry. For
     * example, (120, 15, {3,1,0,2,0,0}) runs "values(null, 120, 15, 3, 1, 0, 2, 0, 0)". All values
     * are numbers, so they are written directly into the SQL text.
     */
    public void insertRow(long streamingTime, int liveViews, long[] reactionMap) {
        executeWrite("insert into " + TABLE_NAME + " values(null, " + streamingTime + ", " + liveViews + ", " + reactionMap[0] + ", " + reactionMap[1] + ", " + reactionMap[2] + ", " + reactionMap[3]
                +", " + reactionMap[4] + ", " + reactionMap[5] + ");");
    }

    /**
     * The connection is closed after each statement, and the next getWritableDatabase call reopens
     * it.
     */
    private void executeWrite(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Changes every row whose streamingTime equals the given value; if no row matches, nothing is
     * written.
     */
    public void updateLiveViews(long streamingTime, int liveViews) {
        executeUpdate("update " + TABLE_NAME + " SET " + COLUMN_LIVE_VIEWS + "=" + liveViews + " where " + COLUMN_STREAMING_TIME + "=" + streamingTime + ";");
    }

    /**
     * Uses the same row match as updateLiveViews and overwrites all six reaction columns from
     * reactionMap, in insertRow's order.
     */
    public void updateReactions(long streamingTime, long[] reactionMap) {
        executeUpdate("update " + TABLE_NAME + " SET " + COLUMN_REACTIONS_LIKE + "=" + reactionMap[0] + ", " + COLUMN_REACTIONS_LOVE + "=" + reactionMap[1] + ", " + COLUMN_REACTIONS_HAHA + "=" + reactionMap[2] +
                ", " + COLUMN_REACTIONS_WOW + "=" + reactionMap[3] + ", " + COLUMN_REACTIONS_SAD + "=" + reactionMap[4] + ", " + COLUMN_REACTIONS_ANGRY + "=" + reactionMap[5] + " where " + COLUMN_STREAMING_TIME + "=" + streamingTime + ";");
    }

    private void executeUpdate(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    public Cursor queryAll() {
        return rawQuery3("select * from " + TABLE_NAME + ";");
    }

    /**
     * The database stays open because the returned cursor reads from it; the caller closes the
     * cursor.
     */
    private Cursor rawQuery3(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery(sql, null);
    }

    public void execSql(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * The existence check in sqlite_master means a name that is not a table leads to no delete.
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

    public Cursor getLatestRow() {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from " + TABLE_NAME + " order by " + "_id desc limit 1;", null);
    }

    /**
     * Every column is read with getInt by its position. On an empty table the cursor is already
     * past the last row, so an empty list comes back.
     */
    public List<StatisticsRow> getAllRows() {
        Cursor cursor = rawQuery3("select * from " + StatsDatabase.TABLE_NAME + ";");
        List<StatisticsRow> mRows = new ArrayList<>();
        StatisticsRow row;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            row = new StatisticsRow();
            row._id = cursor.getInt(0);
            row.streamingTime = cursor.getInt(1);
            row.liveViewCount = cursor.getInt(2);
            row.likeCount = cursor.getInt(3);
            row.loveCount = cursor.getInt(4);
            row.hahaCount = cursor.getInt(5);
            row.wowCount = cursor.getInt(6);
            row.sadCount = cursor.getInt(7);
            row.angryCount = cursor.getInt(8);

            mRows.add(row);
            cursor.moveToNext();
        }
        cursor.close();
        return mRows;
    }

    /**
     * Writes a header row and the eight columns after _id to
     * "facebook_data_<prefix>_<yyyyMMdd_HHmmss>.csv" using FileWriter's default encoding. It then
     * hands the file to MediaScanner and shows two toasts. Any exception is only logged, and
     * nothing is returned.
     */
    public void exportCsv(String filenamePrefix) {
        CSVWriter csvWriter;

        appContext.getDatabasePath(DATABASE_NAME + ".db");
        StatsDatabase dbHelper = StatsDatabase.getInstance(appContext.getApplicationContext(), DATABASE_VERSION);
        Date curDate = new Date(System.currentTimeMillis());//현재 시간을 가져와 ㅅ어정합니다.
        SimpleDateFormat formatter;

        formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String filename = TABLE_NAME + "_" + filenamePrefix + "_" + formatter.format(curDate) + ".csv";
        File csvFile = new File(csvDir, filename);
        try {
            csvFile.createNewFile();
            csvWriter = new CSVWriter(new FileWriter(csvFile));
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor curCSV = db.rawQuery("select * from " + StatsDatabase.TABLE_NAME, null);

            List<String> columns = new ArrayList<>();

            // skip the _id column
            for (int i = 1; i <= StatsDatabase.COLUMN_COUNT; i++) {
                columns.add(curCSV.getColumnName(i));
            }
            csvWriter.writeNext(columns.toArray(new String[COLUMN_COUNT]));

            while (curCSV.moveToNext()) {
                List<String> data = new ArrayList<>();

                for (int i = 1; i <= StatsDatabase.COLUMN_COUNT; i++) {
                    data.add(curCSV.getString(i));
                }
                csvWriter.writeNext(data.toArray(new String[StatsDatabase.COLUMN_COUNT]));
            }
            // Closing the writer flushes it before MediaScanner reads the file.
            csvWriter.close();
            curCSV.close();

            MediaScanner.create(appContext).scanFile(StatsDatabase.csvDir + "/" + filename);
            Toast.makeText(appContext, appContext.getResources().getString(R.string.export_to_csv), Toast.LENGTH_LONG).show();
            Toast.makeText(appContext, appContext.getResources().getString(R.string.filepath) + ": " + csvFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
        }
    }
}
