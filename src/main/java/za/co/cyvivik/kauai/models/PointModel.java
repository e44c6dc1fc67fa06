/*
 * Keeps a per-account points record in the local "points" table using the inherited
 * DatabaseHandler calls. Writes copy the smoothie, coffee, kids, protein_smoothie and
 * account_number values from a Points object. Reads select every column by _id or by
 * account_number and fill a single Points object from the Cursor. The id that addPoint returns is
 * the key that updatePoint and getPointByID expect.
 */
package za.co.cyvivik.kauai.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import za.co.cyvivik.kauai.classes.DatabaseHandler;
import za.co.cyvivik.kauai.classes.SelectDBParams;
import za.co.cyvivik.kauai.classes.UpdateDBParams;
import za.co.cyvivik.kauai.dataobjects.Points;

public class PointModel extends DatabaseHandler {

    public PointModel(Context context) {
        super(context);
    }

    /**
     * Inserts a row and returns its id, or -1 on failure. A failure is logged but not thrown.
     */
    public long addPoint(Points _pointsToAdd) {
        ContentValues _cv = new ContentValues();

        _cv.put("smoothie", _pointsToAdd.getSmoothie());
        _cv.put("coffee", _pointsToAdd.getCoffee());
        _cv.put("kids", _pointsToAdd.getKids());
        _cv.put("protein_smoothie", _pointsToAdd.getProtein_smoothie());
        _cv.put("account_number", _pointsToAdd.getAccount_number());

        long _insId = insertDb(_cv, "points");
        Log.v("Local Points ID", String.valueOf(_insId));

        if (_insId == -1) {
            Log.v("PointModel::addPoint", "ERROR IN INSERTING Points!. CHECK STACK TRACE");
        } else Log.v("PointModel::addPoint", "Points ADDED DONE");
        return _insId;
    }

    /**
     * Rewrites all five value columns of the row with the given _id. The success log is written
     * whether or not any row matched, because updateDB's result is not checked.
     */
    public void updatePoint(Points _pointsToUpdate, long _id) {

        ContentValues _cv = new ContentValues();
        _cv.put("smoothie", _pointsToUpdate.getSmoothie());
        _cv.put("coffee", _pointsToUpdate.getCoffee());
        _cv.put("kids", _pointsToUpdate.getKids());
        _cv.put("protein_smoothie", _pointsToUpdate.getProtein_smoothie());
        _cv.put("account_number", _pointsToUpdate.getAccount_number());

        String[] arg = new String[]{String.valueOf(_id)};
        UpdateDBParams updateDBParams = new UpdateDBParams();
        updateDBParams.setWhereClause("_id = ?");
        updateDBParams.setWhereArgs(arg);
        updateDB(_cv, "points", updateDBParams);
        Log.v("PointModel::updatePoint", "Points updated DONE");
    }

    /**
     * Returns null when no row has this _id. Otherwise one Points object is reused across the
     * loop, so if several rows match, each pass overwrites it and the last row's values are
     * returned.
     */
    public Points getPointByID(long _id) {
        SelectDBParams dbParams = new SelectDBParams();
        String[] selectionArg = {String.valueOf(_id)};
        String[] sqlSelectColumns = {"*"};
        String whereClause = "_id= ?";

        dbParams.setSelectionArg(selectionArg);
        dbParams.setSqlSelectColumns(sqlSelectColumns);
        dbParams.setTable("points");
        dbParams.setWhereClause(whereClause);

        Cursor c = selectDB(dbParams);
        Points _point = null;
        if (c.getCount() > 0) {
            _point = new Points();
            // The cursor starts before the first row, so moveToNext both moves onto the first row
            // and ends the loop when the rows run out.
            while (c.moveToNext()) {
                _point.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
                _point.setAccount_number(c.getString(c.getColumnIndexOrThrow("account_number")));
                _point.setCoffee(c.getInt(c.getColumnIndexOrThrow("coffee")));
                _point.setKids(c.getInt(c.getColumnIndexOrThrow("kids")));
                _point.setProtein_smoothie(c.getInt(c.getColumnIndexOrThrow("protein_smoothie")));
                _point.setSmoothie(c.getInt(c.getColumnIndexOrThrow("smoothie")));

            }
        }
        c.close();
        return _point;
    }

    /**
     * Does the same lookup keyed on account_number. If two rows share an account, say ids 3 and 7
     * in cursor order, the returned object holds row 7's values. A null argument becomes the text
     * "null" through String.valueOf.
     */
    public Points getPointByAccountNumber(String account_number) {
        SelectDBParams dbParams = new SelectDBParams();
        String[] selectionArg = {String.valueOf(account_number)};
        String[] sqlSelectColumns = {"*"};
        String whereClause = "account_number= ?";

        dbParams.setSelectionArg(selectionArg);
        dbParams.setSqlSelectColumns(sqlSelectColumns);
        dbParams.setTable("points");
        dbParams.setWhereClause(whereClause);

        Cursor c = selectDB(dbParams);
        Points _point = null;
        if (c.getCount() > 0) {
            _point = new Points();
            while (c.moveToNext()) {
                _point.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
                _point.setAccount_number(c.getString(c.getColumnIndexOrThrow("account_number")));
                _point.setCoffee(c.getInt(c.getColumnIndexOrThrow("coffee")));
                _point.setKids(c.getInt(c.getColumnIndexOrThrow("kids")));
                _point.setProtein_smoothie(c.getInt(c.getColumnIndexOrThrow("protein_smoothie")));
                _point.setSmoothie(c.getInt(c.getColumnIndexOrThrow("smoothie")));

            }
        }
        // The cursor and the helper's database are both closed before returning. getPointByID
        // closes only the cursor.
        c.close();
        close();
        return _point;
    }
}
