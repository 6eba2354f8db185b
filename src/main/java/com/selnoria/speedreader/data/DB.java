/*
 * Wraps one writable SQLite database, built by SrDb, behind typed reads and writes for users,
 * books, reading speeds and per-user text appearance. getInstance creates the shared object and
 * opens it, so every method below can use db directly; a DB made through the constructor needs
 * open() before any other call. Lookups run a query, move the cursor to the wanted row and pass it
 * to a private mapper that reads columns by position, so each query's column order must match its
 * mapper. Adding a user also writes that user's default appearance row, which the appearance
 * update and read methods depend on.
 */
package com.selnoria.speedreader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DB {

    /**
     * Null until open() runs; every query and update method dereferences it.
     */
    private SQLiteDatabase db;
    /**
     * Shared object handed out by getInstance, created on first request and kept for the life of
     * the process.
     */
    private static DB instance;

    private final SrDb dbHelper;

    private String[] speedColumns = { SrDb.COL_SPEED};
    /**
     * Order matches cursorToUser, which reads _id at index 0, username at 1 and book_id at 2.
     */
    private String[] userColumns = { SrDb.COL_ID, SrDb.COL_USER, "book_id"};
    private String[] bookColumns = {SrDb.COL_ID, SrDb.COL_NAME, SrDb.COL_AUTHOR};
    /**
     * Order matches cursorToAppearance: font name at index 0, text size at index 1.
     */
    private String[] textAppearanceColumns = {SrDb.COL_FONTNAME, SrDb.COL_TEXTSIZE};

    public DB(Context context) {
        this.dbHelper = new SrDb(context);
    }


    public void open() {
        this.db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes only when a connection exists and is still open, so calling it before open() or a
     * second time does nothing.
     */
    public void close() {
        if (this.db != null) {
            if (this.db.isOpen()) {
                this.db.close();
            }

        }
    }

    public Cursor getAllUsers() {
        String selectQuery = "SELECT  " + SrDb.COL_ID + ", " + SrDb.COL_USER + " FROM "
                + SrDb.TABLE_USER;

        return db.rawQuery(selectQuery, null);
    }

    /**
     * Expects an existing id, since the mapper reads the first row straight after moveToFirst; the
     * id is bound as a parameter.
     */
    public User getUserById(Integer id) {
        Cursor cursor= db.rawQuery(
                "select " + SrDb.COL_ID + ", " + SrDb.COL_USER + ", " + "book_id" +
                        " from " + SrDb.TABLE_USER + " where " + SrDb.COL_ID + "=" + "?",
                new String[]{String.valueOf(id)});

        cursor.moveToFirst();
        User user= cursorToUser(cursor);
        cursor.close();
        return user;
    }

    public Cursor getAllBooks() {
        String selectQuery = "SELECT  " + SrDb.COL_ID + ", " + SrDb.COL_NAME + ", " +
                SrDb.COL_AUTHOR + " FROM " + SrDb.TABLE_BOOK;

        return db.rawQuery(selectQuery, null);
    }

    /**
     * Same pattern as getUserById: the id should exist, and the three selected columns feed
     * cursorToBook by position.
     */
    public Book getBookById(Integer id) {
        Cursor cursor = db.rawQuery("select " + SrDb.COL_ID + ", " + SrDb.COL_NAME + ", " +
                SrDb.COL_AUTHOR + " from " + SrDb.TABLE_BOOK +
            " where " + SrDb.COL_ID + " = " + "?", new String[]{id.toString()});
        cursor.moveToFirst();
        Book book = cursorToBook(cursor);
        cursor.close();
        return book;
    }


    /**
     * The query has no ORDER BY, so the last row is the last one SQLite returns for this user;
     * with no rows the default below is returned.
     */
    public int getLastSpeed(Integer userId) {
        Cursor cursor = db.query(SrDb.TABLE_SPEED,
                speedColumns, "user_id"  + "= " + userId, null, null, null, null);

        // Default speed when the user has no recorded speed yet
        Integer speed = 50;
        if (cursor.getCount() != 0) {
            cursor.moveToLast();
            // cursorToSpeed closes the cursor itself, so the close that follows repeats that step.
            speed = cursorToSpeed(cursor);
            cursor.close();
        } else {
            cursor.close();
        }
        return speed;
    }

    /**
     * Returns the stored value read back from the new row, not the argument. Because speed._id is
     * an INTEGER PRIMARY KEY, the rowid returned by insert equals _id, which is what makes the
     * lookup find the row.
     */
    public int addSpeed(int speed, int userId) {
        ContentValues values = new ContentValues();
        values.put(SrDb.COL_SPEED, speed);
        values.put("user_id", userId);

        long insertId = db.insert(SrDb.TABLE_SPEED, null, values);
        Cursor cursor = db.query(SrDb.TABLE_SPEED,
                speedColumns, SrDb.COL_ID + " = " + insertId, null,
                null, null, null);

        cursor.moveToLast();
        Integer savedSpeed = cursorToSpeed(cursor);
        cursor.close();
        return savedSpeed;
    }

    /**
     * Reads column 0 as an int and then closes the cursor, so callers cannot read further rows
     * from it.
     */
    private Integer cursorToSpeed(Cursor cursor) {
        Integer speed = cursor.getInt(0);
        cursor.close();
        return speed;
    }


    /**
     * Every new user starts on book 1 and gets one appearance row with text size 16, colour black
     * and font DroidSans.ttf. The user is inserted and read back first because the appearance row
     * needs the generated id.
     */
    public User addUser(String userName) {
        ContentValues values = new ContentValues();
        values.put(SrDb.COL_USER, userName);
        // Book 1 is the first of the books SrDb seeds when the database is created.
        values.put("book_id", "1");

        long insertId = db.insert(SrDb.TABLE_USER, null, values);
        Cursor cursor = db.query(SrDb.TABLE_USER,
                userColumns, SrDb.COL_ID + " = " + insertId, null, null, null, null);

        cursor.moveToFirst();
        User user = cursorToUser(cursor);
        cursor.close();

        ContentValues valuesForAppearance = new ContentValues();
        valuesForAppearance.put(SrDb.COL_TEXTSIZE, 16);
        valuesForAppearance.put(SrDb.COL_TEXTCOLOR, "black");
        valuesForAppearance.put(SrDb.COL_FONTNAME, "DroidSans.ttf");
        valuesForAppearance.put("user_id", user.getId());

        db.insert(SrDb.TABLE_APPEARANCE, null, valuesForAppearance);

        return user;
    }


    /**
     * Needs a cursor positioned on a row holding _id, username and book_id in that order.
     */
    private User cursorToUser(Cursor cursor) {
        User user = new User();

        user.setId(cursor.getInt(0));
        user.setUsername(cursor.getString(1));
        user.setBookId(cursor.getInt(2));

        return user;
    }

    private Book cursorToBook(Cursor cursor) {
        Book book = new Book();

        book.setId(cursor.getInt(0));
        book.setName(cursor.getString(1));
        book.setAuthor(cursor.getString(2));
        return book;
    }

    /**
     * Removes the user's speed history before the user row itself, both matched by bound id.
     */
    public void deleteUser(Integer userId) {
        db.delete(SrDb.TABLE_SPEED,
                "user_id" + "=?", new String[]{userId.toString()});

        db.delete(SrDb.TABLE_USER,
                SrDb.COL_ID + "=?", new String[]{userId.toString()});
    }


    /**
     * Sets which book the user is reading; an unknown user id updates no rows.
     */
    public void updateUserBook(int userId, int bookId) {

        ContentValues values = new ContentValues();
        values.put("book_id", bookId);

        db.update(SrDb.TABLE_USER, values, SrDb.COL_ID + "=?",
                new String[]{String.valueOf(userId)});
    }

    /**
     * One of two overloads writing textsize; a call with an int argument resolves to the int
     * version at the end of the class instead of this float one.
     */
    public void updateUserTextSize(int userId, float textSize) {
        ContentValues values = new ContentValues();
        values.put(SrDb.COL_TEXTSIZE, textSize);

        db.update(SrDb.TABLE_APPEARANCE, values, "user_id" + "=?",
            new String[]{String.valueOf(userId)});
    }

    public void updateUserTextColor(int userId, String color) {
        ContentValues values = new ContentValues();
        values.put(SrDb.COL_TEXTCOLOR, color);

        db.update(SrDb.TABLE_APPEARANCE, values, "user_id" + "=?",
            new String[]{String.valueOf(userId)});
    }

    public void updateUserFontName(int userId, String fontName) {
        ContentValues values = new ContentValues();
        values.put(SrDb.COL_FONTNAME, fontName);

        db.update(SrDb.TABLE_APPEARANCE, values, "user_id" + "=?",
            new String[]{String.valueOf(userId)});
    }

    /**
     * Creates and opens the shared instance on first call; later calls ignore the passed context
     * and return the same open object.
     */
    public static DB getInstance(Context applicationContext) {
        if (instance != null) {
            return  instance;
        } else {
            instance = new DB(applicationContext);
            instance.open();
            return instance;
        }
    }

    /**
     * Relies on the appearance row that addUser inserts; the user id is joined into the selection
     * text rather than bound.
     */
    public TextAppearance getTextAppearance(int userId) {

        Cursor cursor = db.query(SrDb.TABLE_APPEARANCE,
                textAppearanceColumns, "user_id"  + "= " + userId,
                null, null, null, null);

        cursor.moveToFirst();
        TextAppearance ta = cursorToAppearance(cursor);
        cursor.close();
        return ta;
    }

    private TextAppearance cursorToAppearance(Cursor cursor) {
        TextAppearance appearance = new TextAppearance();
        appearance.setFontname(cursor.getString(0));
        // textsize is stored as REAL but read back here with getInt.
        appearance.setFontsize(cursor.getInt(1));
        return appearance;
    }

    /**
     * Same update as the float overload, chosen when the caller passes an int; the value lands in
     * the REAL textsize column.
     */
    public void updateUserTextSize(int userId, int fontSize) {
        ContentValues values = new ContentValues();
        values.put(SrDb.COL_TEXTSIZE, fontSize);

        db.update(SrDb.TABLE_APPEARANCE, values, "user_id" + "=?",
            new String[]{String.valueOf(userId)});
    }
}
