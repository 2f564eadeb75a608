package com.zenlanor.muslim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.quran.Bookmark;
import com.zenlanor.muslim.quran.ChapterInfo;
import com.zenlanor.muslim.quran.Sura;
import com.zenlanor.muslim.util.AssetRestorer;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * This class used to work with the database where are stored all data from the
 * Holy Quran
 *
 */
public final class QuranDatabase {
    /**
     * The instance of this class
     */
    private static QuranDatabase instance;
    /**
     * Database object
     */
    static SQLiteDatabase database;
    /**
     * A zero-length array used only as a monitor for getInstance, getChapters and getBookmarks.
     */
    private static final byte[] lock = new byte[0];
    /**
     * The application like as single object
     */
    private Context context;
    /**
     * List of all chapters
     */
    private ArrayList<Sura> chapters = new ArrayList<Sura>();
    /**
     * Handler that performs bookmark inserts and removals on a background thread
     */
    volatile Handler handler;

    /**
     * @return the chapters instance
     */
    public final ArrayList<Sura> getChapters() {
        synchronized (QuranDatabase.lock) {
            // Returns the field itself. It is null if loading the chapters failed.
            return chapters;
        }
    }

    /**
     * Private Constructor for singleton pattern
     */
    private QuranDatabase() {
        // Starts a looper thread for the bookmark handler
        new Thread() {
            @Override
            public final void run() {
                // Prepare handler
                Looper.prepare();

                // Must come after Looper.prepare: a Handler built with no Looper argument binds to
                // the current thread's Looper, so messages run on this thread.
                handler = new QuranHandler(QuranDatabase.this);

                // Process messages
                Looper.loop();
            }
        }.start();

        // The database field is static. A later instance reuses a connection that is already open
        // instead of reopening the file.
        if (database == null) {
            context = MuslimApplication.getInstance();

            String filePath = StorageUtils.ensureTrailingSeparator(context.getFilesDir()
                    .getAbsolutePath()) + "quran_v2.db";

            // An existing file is opened as is. The asset is copied only when the file is missing.
            if (new File(filePath).exists()){
                database = SQLiteDatabase.openOrCreateDatabase(filePath, null);
            } else {
                // Copy database file from 'assets' folder
                if (AssetRestorer.restoreAssetFile("quran_v2.db", StorageUtils.ensureTrailingSeparator(context.getFilesDir()
                        .getAbsolutePath()) + "quran_v2.db")){

                    // Open the database
                    database = SQLiteDatabase.openOrCreateDatabase(filePath, null);
                }
            }
        }

        // Load all chapters if database exists
        if (database != null)
            chapters = loadChapters();
    }

    /**
     * Method to get the reference to this class. If instance doesn't exist -
     * will create new instance, otherwise will return parent instance.
     */
    public static QuranDatabase getInstance() {
        synchronized (QuranDatabase.lock) {
            // Runs under the lock, so the handler thread is started only once.
            if (instance == null)
                instance = new QuranDatabase();

            return instance;
        }
    }

    /**
     * Executes the query
     * @param query - String for SQL query
     */
    public static void execute(String query) {
        // Silently does nothing when no database is open.
        if (database != null)
            database.execSQL(query);
    }

    /**
     * Load all chapters from the database and add to chapters ArrayList
     * @return the ArrayList with all chapters or null on error
     */
    private ArrayList<Sura> loadChapters() {
        ArrayList<Sura> chapters = new ArrayList<Sura>();

        // If the database doesn't open - return the empty list
        if (database == null)
            return chapters;

        // Columns names
        String[] columns = new String[] {
                "sura",
                "ayas_count",
                "type",
                "name_arabic",
                "name_transliteration"
        };

        // Query
        Cursor cursor = null;

        try {
            cursor = database.query("chapters", columns, null, null, null, null, "sura asc");

            // Move to the first row
            cursor.moveToFirst();
            // Fetch chapters
            while ((cursor != null) && (!cursor.isAfterLast())) {
                int id = cursor.getInt(0);
                int versesNumber = cursor.getInt(1);

                // Add all information at list
                Sura sura = new Sura(id, cursor.getString(2), versesNumber,
                        cursor.getString(3), cursor.getString(4), context);
                chapters.add(sura);

                cursor.moveToNext();
            }
        } catch (Exception e) {
            // Unlike the empty-list path above, a query failure yields null, and the constructor
            // stores it in chapters.
            return null;
        } finally {
            // Close cursor
            if (cursor != null)
                cursor.close();
        }

        return chapters;
    }

    /**
     * Load all verses from the table by query based on sura id
     * @return the ArrayList with all verses
     */
    public final ArrayList<ChapterInfo> getVerses(int chapterId) {
        ArrayList<ChapterInfo> verses = new ArrayList<ChapterInfo>();

        if (database != null) {
            // Get from the application preferences the value with current translation
            String translation = QuranPrefs.getInstance(context).getTranslationLanguage();

            // Is table exists?
            boolean isTableExists = QuranDatabase.tableExists(translation);

            // Arabic
            String arabic = QuranPrefs.getInstance(context).getArabicTable();
            // An empty Arabic table name means the Arabic text is left out of every query.
            boolean hasArabic = arabic.equals("") ? false : true;

            // Query to select chapter with Arabic text
            String arabicQuery = "select a.aya aya, a.text arabicContent from " +
                    arabic + " a where sura = " + chapterId;

            // Query to select chapter with Arabic text and translation
            String withTranslationQuery = "select a.aya aya, a.text arabicContent, t.text translationContent from " +
                    arabic + " a, " + translation + " t where a.aya = t.aya and a.sura = t.sura and a.sura = " +
                    chapterId;

            // Query to select chapter without Arabic text and only translation
            String translationQuery = "select a.aya aya, a.text translationContent from " + translation +
                    " a where sura = " + chapterId;

            // Depends from the arabic and translation request return the suitable query
            String query = null;

            // Four cases: Arabic plus translation, Arabic only, translation only, or neither. With
            // neither, the query is empty and verses stays empty.
            if (hasArabic) {
                query = (isTableExists ? withTranslationQuery : arabicQuery);
            } else {
                query = (isTableExists ? translationQuery : "");
            }

            Cursor cursor = null;

            try {
                cursor = database.rawQuery(query, null);

                // Move to the first row
                cursor.moveToFirst();

                // Fetch all verses
                while ((cursor != null) && (!cursor.isAfterLast())) {
                    // Columns are found by their alias, so the same loop reads all three query
                    // shapes.
                    int aya = cursor.getInt(cursor.getColumnIndex("aya"));

                    // Prepare information
                    String arabicVerse = (hasArabic) ?
                            cursor.getString(cursor.getColumnIndex("arabicContent")) : null;
                    String translationVerse = (isTableExists) ?
                            cursor.getString(cursor.getColumnIndex("translationContent")) : null;

                    // Add all information at verses
                    ChapterInfo info = new ChapterInfo(aya, arabicVerse, translationVerse);
                    verses.add(info);

                    cursor.moveToNext();
                }
            } catch (Exception e) {
                Logger.logDebugTag("DB", "Quran Database Error: " + e.getMessage());
            } finally {
                // Close cursor
                if (cursor != null)
                    cursor.close();
            }
        }

        // Errors are only logged, so a failure looks the same as a chapter with no verses.
        return verses;
    }

    /**
     * Load all bookmarks from the database and add to bookmarks ArrayList or in case no one
     * bookmarks still will return the empty ArrayList with size 0
     * @return an ArrayList with bookmarks or null
     */
    public final ArrayList<Bookmark> getBookmarks() {
        synchronized (QuranDatabase.lock) {
            if (database == null)
                return null;

            // Checks if table with bookmarks exists
            if (!tableExists("bookmark"))
                createBookmarkTable();

            // Oldest bookmarks come first, ordered by the add_date default.
            Cursor bookmarksCursor = database.query("bookmark", null, null, null, null,
                    null, "add_date ASC");

            if (bookmarksCursor != null) {
                // Create new list for bookmarks
                ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();

                // The cursor starts before the first row, so moveToNext visits every row,
                // including the first.
                while (bookmarksCursor.moveToNext()) {
                    // Indexes 1 and 2 are sura and aya in the layout from createBookmarkTable,
                    // where _id is column 0.
                    int sura = bookmarksCursor.getInt(1);
                    int aya = bookmarksCursor.getInt(2);
                    bookmarks.add(new Bookmark(sura, aya));
                }

                bookmarksCursor.close();

                return bookmarks;
            } else
                return null;
        }
    }

    /**
     * Check if the table exists in the opened database
     * @param tableName - String with table name
     * @return true - if table exists in database or false in negative case
     */
    static boolean tableExists(String tableName) {
        boolean isTableExists = false;

        // If the database doesn't open - return FALSE
        if (database == null)
            return isTableExists;

        // Query to check if table exists in database
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, new String[] {tableName});
            // DISTINCT limits the count to 0 or 1. Errors are logged and reported as false.
            isTableExists = (cursor.getCount() > 0) ? true : false;
        } catch (Exception e) {
            Logger.logDebugTag("DB", "Quran Database Error: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return isTableExists;
    }

    /**
     * Create "bookmark" table if this table doesn't exist in the database
     */
    final void createBookmarkTable() {
        if (database != null) {
            // Reopens the same file when the shared connection has been closed.
            if (!database.isOpen()) {
                String pathFile = StorageUtils.ensureTrailingSeparator(context.getFilesDir()
                        .getAbsolutePath()) + "quran_v2.db";

                database = SQLiteDatabase.openOrCreateDatabase(pathFile, null);
            }

            if (database.isOpen()) {
                StringBuffer createTableQuery = new StringBuffer();

                // Create bookmark query
                createTableQuery
                        .append("CREATE TABLE IF NOT EXISTS bookmark(")
                        .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                        .append("sura INTEGER,")
                        .append("aya INTEGER,")
                        .append("add_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP")
                        .append(")");

                // Create table in database for bookmarks
                database.execSQL(createTableQuery.toString());
            }
        }
    }

    /**
     * Insert a bookmark row, creating the bookmark table first if it is missing
     * @param sura - number of sura in Quran
     * @param aya  - number of verses in the sura
     * @return the row id of the new bookmark or -1
     */
    final long saveBookmark(Integer sura, Integer aya) {
        if (database == null)
            return -1L;

        if (!tableExists("bookmark"))
            createBookmarkTable();

        ContentValues values = new ContentValues();
        values.put("sura", sura);
        values.put("aya", aya);

        // SQLiteDatabase.insert returns -1 on failure. Runs on the handler thread through an
        // INSERT message.
        return database.insert("bookmark", null, values);
    }

    /**
     * Insert this verse to the database and save this instance of the verse like as bookmark
     * @param sura - the number of Sura
     * @param aya - the number of verses
     */
    public final void insertBookmark(Integer sura, Integer aya) {
        // Wait until the handler thread has created the handler
        while (handler == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        Message message = handler.obtainMessage();

        message.what = QuranHandler.INSERT;
        // sura and aya are unboxed here, so a null argument throws before anything is queued.
        message.arg1 = sura;
        message.arg2 = aya;

        handler.sendMessage(message);
    }

    /**
     * Queue the removal of the bookmark with these parameters from the database
     * @param sura - number of sura in Quran
     * @param aya  - number of verses in the sura
     */
    public final void deleteBookmark(int sura, int aya) {
        // Wait until the handler thread has created the handler
        while (handler == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }

        Message message = handler.obtainMessage();

        // The REMOVE message is handled by removeBookmark.
        message.what = QuranHandler.REMOVE;
        message.arg1 = sura;
        message.arg2 = aya;

        handler.sendMessage(message);
    }

    /**
     * Remove from the bookmarks this verse and return true in case success or false
     * in negative case
     * @param sura - the number of sura where this verse exists
     * @param aya - the number of verse
     * @return true in case success or false in negative case
     */
    public static boolean removeBookmark(int sura, int aya) {
        if (database == null)
            return false;

        String[] args = new String[] {String.valueOf(sura), String.valueOf(aya)};

        try {
            // Delete from table where all arguments are equals to the arguments which we pass
            return (database.delete("bookmark", "sura=? and aya=?", args) == 1);
        } catch (Exception e) {
        }

        return false;
    }
}
