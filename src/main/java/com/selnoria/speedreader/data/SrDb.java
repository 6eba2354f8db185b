/*
 * Defines the SQLite schema for the reader: speed, book, user and appearance tables, with speed
 * and appearance rows tied to a user by user_id and each user pointing at a book by book_id. The
 * Android open helper calls onCreate the first time the database file is opened, which builds the
 * four tables and seeds the book list, and calls onUpgrade when DB_VERSION is raised. The public
 * table and column constants are what DB uses to build its queries, so they must keep matching the
 * DDL strings here.
 */
package com.selnoria.speedreader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SrDb  extends SQLiteOpenHelper {

    private static final String DB_NAME = "speedreader.db";
    /**
     * Raising this number makes the helper run onUpgrade on existing installs, which discards all
     * stored data.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_SPEED = "speed";
    public static final String TABLE_USER = "user";
    public static final String TABLE_BOOK = "book";
    public static final String TABLE_APPEARANCE = "appearance";

    public static final String COL_ID = "_id";
    public static final String COL_SPEED = "wpm";
    public static final String COL_USER = "username";
    public static final String COL_NAME = "name";
    public static final String COL_AUTHOR = "author";
    public static final String COL_TEXTSIZE = "textsize";
    public static final String COL_FONTNAME = "fontname";
    public static final String COL_TEXTCOLOR = "textcolor";

    private static final String CREATE_TABLE_USER =
            "create table user (\n" +
            "  _id integer  primary key autoincrement,\n" +
            "  username text,\n" +
            "  book_id integer,\n" +
            "  foreign key(book_id) references book(_id)\n" +
            ");";

    /**
     * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and insert fills
     * it; time defaults to the insert timestamp.
     */
    private static final String CREATE_TABLE_SPEED =
            "Create table speed (_id integer primary key," +
            "user_id integer ," +
            "wpm double," +
            "time timestamp default CURRENT_TIMESTAMP);";

    private static final String CREATE_TABLE_BOOKS =
            "CREATE TABLE book (\n" +
            "  _id    INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "  name   TEXT,\n" +
            "  author TEXT\n" +
            ");";

    private static final String CREATE_TABLE_APPEARANCE =
            "CREATE TABLE appearance (\n" +
            "  _id       INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
            "  user_id   INTEGER,\n" +
            "  textsize  REAL,\n" +
            "  fontname  TEXT,\n" +
            "  textcolor TEXT,\n" +
            "  FOREIGN KEY (user_id) REFERENCES user (_id)\n" +
            ");";

    public SrDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SPEED);
        db.execSQL(CREATE_TABLE_BOOKS);
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_APPEARANCE);
        // Seeding here means the books exist before any user is added, so the default book_id 1
        // from DB.addUser points at a real row.
        insertBooks(db);
    }

    private void insertBooks(SQLiteDatabase db){
        assert db != null;
        // Each entry is id, name, author; ids are fixed at 1 to 7 instead of being left to
        // AUTOINCREMENT.
        String[][] books = new String[][]{{"1", "The History of the Greeks", "H. A. GUERBER" },
                {"2", "Woman in the Nineteenth Century", "Margaret Fuller Ossoli" },
                {"3", "The Cash Boy", "Horatio Alger Jr." },
                {"4", "The Young Explorer", "Horatio Alger" },
                {"5", "Chasing the Sun", "R.M. Ballantyne"},
                { "6", "Jack and Jill", "Louisa May Alcott"},
                { "7", "The Jungle Book", "Rudyard Kipling"}};
        for (String[] book : books) {
            ContentValues values = new ContentValues();
            // The id is given as a string, and SQLite's INTEGER affinity stores it as an integer
            // in the key column.
            values.put(COL_ID, book[0]);
            values.put(COL_NAME, book[1]);
            values.put(COL_AUTHOR, book[2]);
            db.insert(TABLE_BOOK, null, values);
        }
    }

    /**
     * Recorded speeds, users, books and appearances are discarded, then the schema is rebuilt
     * through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table speed");
        db.execSQL("drop table user");
        db.execSQL("drop table book");
        db.execSQL("drop table appearance");
        onCreate(db);
    }
}
