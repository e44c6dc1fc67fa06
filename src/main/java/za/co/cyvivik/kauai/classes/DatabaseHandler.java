/*
 * Wraps one SQLite database, named kauai, opened through SQLiteAssetHelper, with generic helpers
 * that other classes call with a table name and parameter objects. The delete helpers open a
 * writable handle and close it after each call. Update and insert leave the handle open and turn
 * any exception into a -1 return. The select helpers hand back a live Cursor that the caller must
 * read and close.
 */
package za.co.cyvivik.kauai.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseHandler extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "kauai";
	private static final int DATABASE_VERSION = 1;

	protected static final String TABLE_COUPONS = "coupons";
	protected static final String TABLE_PROFILE = "profile";
	protected static final String TABLE_POINTS = "points";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Method is called during an upgrade of the database.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Deletes the rows that match the parameter object's where clause and arguments, then closes
	 * the handle.
	 */
	public void deleteDB(String _TABLE, DeleteDBParams deleteDBParams) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(_TABLE, deleteDBParams.getWhereClause(), deleteDBParams.getWhereArgs());
		db.close();
	}

	public void clearTable(String tableName) {
		SQLiteDatabase db = this.getWritableDatabase();
		// A where clause of 1=1 matches every row, so the table is emptied while its schema stays.
		db.delete(tableName, "1=1", null);
		db.close();
	}

	/**
	 * Returns the number of rows changed, 0 when nothing matched, or -1 when the update threw.
	 */
	protected long updateDB(ContentValues _Cv, String _TABLE, UpdateDBParams updParams) {
		long updateid = -1;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			updateid = db.update(_TABLE, _Cv, updParams.getWhereClause(), updParams.getWhereArgs());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateid;
	}

	/**
	 * Returns the new row ID, or -1 either when SQLite reports a failed insert or when the call
	 * threw.
	 */
	protected long insertDb(ContentValues _Cv, String _TABLE) {
		long insertid = -1;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			insertid = db.insert(_TABLE, null, _Cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return insertid;
	}

	/**
	 * Builds the query from the parameter object, and any null part is left out of the SQL. The
	 * database stays open because the returned cursor reads from it.
	 */
	protected Cursor selectDB(SelectDBParams params) {

		SQLiteDatabase db = this.getWritableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String[] sqlSelect = params.getSqlSelectColumns();
		String selection = params.getWhereClause();
		String[] selectionArg = params.getSelectionArg();
		String groupBy = params.getGroupBy();
		String having = params.getHaving();
		String sortOrder = params.getOrderby();
		String limit = params.getLimit();

		qb.setTables(params.getTable());

		Cursor c = qb.query(db, sqlSelect, selection, selectionArg, groupBy, having, sortOrder, limit);

		return c;
	}

	protected Cursor selectCustomDB(String sql) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The SQL runs as given with no bound arguments, so any values must already be part of the
		// string.
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
}
