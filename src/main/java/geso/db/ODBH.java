/*
 * Opens the app's single SQLite file and wraps raw SQL so that failures come back as null or
 * false, with a debug log, instead of an exception. On the first open, onCreate builds the schema
 * from a text asset. Every other method goes through getWritableDatabase(), so statements, queries
 * and transactions all share the helper's one connection. A transaction must run beginTransaction,
 * then optionally commit, then endTransaction, in that order.
 */
package geso.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import geso.info.MainInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The device's offline database; its tables are in assets/schema.sql. The master tables are
 * filled by the sync-down, the U_ tables hold the orders taken on the device.
 *
 * Each helper keeps its own connection; callers open one, use it and close it with DBClose().
 * Reads and writes go through the writable database, so a query inside a transaction sees that
 * transaction's rows (Save reads last_insert_rowid() right after its insert).
 */
public class ODBH extends SQLiteOpenHelper {

	/** The session of the last caller; set before each construction (the file is the same for every login). */
	public static MainInfo info;

	static final String DB_NAME = "pdaichnhan.db";
	static final int DB_VERSION = 1;

	/** The asset holding the CREATE statements, each ending with ";". */
	static final String SCHEMA = "schema.sql";

	private final Context context;

	public ODBH(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/** Creates the tables of assets/schema.sql; lines starting with "--" are comments. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder text = new StringBuilder();
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(context.getAssets().open(SCHEMA), StandardCharsets.UTF_8))) {
			// Only whole comment lines are dropped; a "--" written after code on the same line
			// stays in and is passed to SQLite.
			for (String line; (line = in.readLine()) != null;)
				if (!line.trim().startsWith("--"))
					text.append(line).append('\n');
		} catch (IOException e) {
			// Rethrowing makes the open fail. SQLiteOpenHelper then does not record version 1, so
			// the next open runs onCreate again instead of leaving an empty database.
			throw new SQLException("Cannot read " + SCHEMA, e);
		}
		// Splitting on every ";" means no statement may hold a semicolon inside a literal or a
		// trigger body. Blank pieces, such as the text after the last ";", are skipped.
		for (String sql : text.toString().split(";"))
			if (sql.trim().length() > 0)
				db.execSQL(sql);
	}

	/** There is only version 1. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Runs a query; null when it fails. */
	public Cursor getAllDataFromQuery(String sql) {
		try {
			// The caller owns the returned cursor and must close it.
			return getWritableDatabase().rawQuery(sql, null);
		} catch (Exception e) {
			Log.d("ODBH", "getAllDataFromQuery: " + e.getMessage() + " (" + sql + ")");
			return null;
		}
	}

	/** Runs an INSERT (also INSERT ... SELECT, which may insert no row); false when it fails. */
	public boolean InsertData(String sql) {
		return exec("InsertData", sql);
	}

	/** Inserts one row; the values are bound as parameters. */
	public boolean InsertData(String table, String[] columns, String[] values) {
		try {
			ContentValues cv = new ContentValues();
			// Columns and values are paired by index. If values is shorter than columns, the index
			// error is caught below and false is returned.
			for (int i = 0; i < columns.length; i++)
				cv.put(columns[i], values[i]);
			// insertOrThrow throws on a constraint failure instead of returning -1, so such a
			// failure also ends in the catch and returns false.
			return getWritableDatabase().insertOrThrow(table, null, cv) != -1;
		} catch (Exception e) {
			Log.d("ODBH", "InsertData " + table + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Runs any statement; false when it fails. A plain SELECT is run as a query and counts as
	 * done.
	 */
	public boolean UpdateData(String sql) {
		// A SELECT goes through rawQuery instead of execSQL. moveToFirst makes the cursor actually
		// run the query, so a bad SELECT still fails before true is returned.
		if (sql.trim().toLowerCase().startsWith("select")) {
			Cursor c = getAllDataFromQuery(sql);
			if (c == null)
				return false;
			c.moveToFirst();
			c.close();
			return true;
		}
		return exec("UpdateData", sql);
	}

	public boolean Delete(String sql) {
		return exec("Delete", sql);
	}

	private boolean exec(String tag, String sql) {
		try {
			// The statement's result is not read, so "true" only means SQLite raised no error, not
			// that any row changed.
			getWritableDatabase().execSQL(sql);
			return true;
		} catch (Exception e) {
			Log.d("ODBH", tag + ": " + e.getMessage() + " (" + sql + ")");
			return false;
		}
	}

	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	/** Marks the open transaction successful; endTransaction() then commits it. */
	public void commit() {
		getWritableDatabase().setTransactionSuccessful();
	}

	/** Commits if commit() was called, otherwise rolls back. */
	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public void DBClose() {
		// Closes the helper's database; a later call to any method here reopens it through
		// getWritableDatabase().
		close();
	}
}
