/*
 * Stores and reads coupon rows in the local "coupons" table through the inherited DatabaseHandler
 * helpers. Each write copies a Coupon's coupon_number, coupon_type and account_number into a
 * ContentValues and passes it to insertDb or updateDB. Each read builds a SelectDBParams, walks
 * the returned Cursor into new Coupon objects and then closes it. The class declares no fields, so
 * every call works only through the inherited helpers.
 */
package za.co.cyvivik.kauai.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import za.co.cyvivik.kauai.classes.DatabaseHandler;
import za.co.cyvivik.kauai.classes.SelectDBParams;
import za.co.cyvivik.kauai.classes.UpdateDBParams;
import za.co.cyvivik.kauai.dataobjects.Coupon;

public class CouponModel extends DatabaseHandler {

    public CouponModel(Context context) {
        super(context);
    }

    /**
     * Inserts one row and returns insertDb's result. A result of -1 is treated as failure but is
     * only logged, so callers must check the returned id themselves.
     */
    public long addCoupon(Coupon _couponToAdd) {
        ContentValues _cv = new ContentValues();
        _cv.put("coupon_number", _couponToAdd.getCoupon_number());
        _cv.put("coupon_type", _couponToAdd.getCoupon_type());
        _cv.put("account_number", _couponToAdd.getAccount_number());
        long _insId = insertDb(_cv, "coupons");
        if (_insId == -1) {
            Log.v("CouponModel::addCoupon", "ERROR IN INSERTING Coupon!. CHECK STACK TRACE");
        } else Log.v("CouponModel::addCoupon", "Coupon ADDED DONE");
        return _insId;
    }

    /**
     * Overwrites all three coupon columns of the row whose _id equals the given id, which is bound
     * as the text argument of "_id = ?". If no row matches, nothing changes and nothing is
     * reported, because updateDB's result is not checked.
     */
    public void editCoupon(Coupon _couponToEdit,long _id)
    {

        ContentValues _cv = new ContentValues();
        _cv.put("coupon_number", _couponToEdit.getCoupon_number());
        _cv.put("coupon_type", _couponToEdit.getCoupon_type());
        _cv.put("account_number", _couponToEdit.getAccount_number());

        String[] arg = new String[]{String.valueOf(_id)};
        UpdateDBParams updateDBParams = new UpdateDBParams();
        updateDBParams.setWhereClause("_id = ?");
        updateDBParams.setWhereArgs(arg);
        updateDB(_cv,"coupons",updateDBParams);



    }

    /**
     * Returns every row as a Coupon, in the order the cursor yields them. An empty table gives an
     * empty list, never null.
     */
    public ArrayList<Coupon> getAllCoupons() {
        ArrayList<Coupon> _coupons = new ArrayList<Coupon>();
        SelectDBParams dbParams = new SelectDBParams();
        String[] sqlSelectColumns = {"*"};

        dbParams.setTable("coupons");
        dbParams.setSqlSelectColumns(sqlSelectColumns);
        Cursor c = selectDB(dbParams);
        Log.e("TABLE_COUPONS Count", String.valueOf(c.getCount()));
        // Both guards skip the do-while when the cursor is empty, so the body never reads from a
        // cursor that is not positioned on a row.
        if (c.getCount() > 0)
            if (c.moveToFirst())
                do {
                    Coupon _coupon = new Coupon();
                    _coupon.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
                    _coupon.setCoupon_number(c.getString(c.getColumnIndexOrThrow("coupon_number")));
                    _coupon.setCoupon_type(c.getString(c.getColumnIndexOrThrow("coupon_type")));
                    _coupon.setAccount_number(c.getString(c.getColumnIndexOrThrow("account_number")));

                    _coupons.add(_coupon);
                } while (c.moveToNext());

        c.close();
        return _coupons;
    }

    /**
     * Uses the same mapping as getAllCoupons but filters on account_number. String.valueOf returns
     * a String argument unchanged, so a null argument becomes the text "null" and matches only
     * rows holding that text.
     */
    public ArrayList<Coupon> getAllCouponsByAccountNumber(String account_number) {
        ArrayList<Coupon> _coupons = new ArrayList<Coupon>();
        SelectDBParams dbParams = new SelectDBParams();
        String[] sqlSelectColumns = {"*"};

        dbParams.setTable("coupons");
        dbParams.setSqlSelectColumns(sqlSelectColumns);

        String[] selectionArg = {String.valueOf(account_number)};

        dbParams.setWhereClause("account_number = ? ");
        dbParams.setSelectionArg(selectionArg);
        Cursor c = selectDB(dbParams);
        Log.e("TABLE_COUPONS Count", String.valueOf(c.getCount()));
        if (c.getCount() > 0)
            if (c.moveToFirst())
                do {
                    Coupon _coupon = new Coupon();
                    _coupon.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
                    _coupon.setCoupon_number(c.getString(c.getColumnIndexOrThrow("coupon_number")));
                    _coupon.setCoupon_type(c.getString(c.getColumnIndexOrThrow("coupon_type")));
                    _coupon.setAccount_number(c.getString(c.getColumnIndexOrThrow("account_number")));

                    _coupons.add(_coupon);
                } while (c.moveToNext());

        c.close();
        return _coupons;
    }

    /**
     * Removes every coupon row, because the always-true "1=1" clause matches all rows. The row
     * count that delete returns is discarded, and the database is closed afterward.
     */
    public void deleteAllCoupons() {
        SQLiteDatabase db = getWritableDatabase();

        db.delete("coupons", "1=1", null);
        db.close();
    }

}
