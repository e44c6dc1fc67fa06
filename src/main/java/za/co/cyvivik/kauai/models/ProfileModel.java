/*
 * Maps Profile objects to and from the local "profile" table through the inherited DatabaseHandler
 * insert, update and select helpers. Writes copy nine personal fields from the Profile into
 * ContentValues. Reads select every column for one _id or one account number and copy the values
 * back, including a facebook_connected flag that the write paths never set. Each read closes its
 * Cursor before returning, but the helper's database is not closed here.
 */
package za.co.cyvivik.kauai.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import za.co.cyvivik.kauai.classes.DatabaseHandler;
import za.co.cyvivik.kauai.classes.SelectDBParams;
import za.co.cyvivik.kauai.classes.UpdateDBParams;
import za.co.cyvivik.kauai.dataobjects.Profile;

public class ProfileModel extends DatabaseHandler {

    public ProfileModel(Context context) {
        super(context);
    }

    /**
     * Inserts the nine columns and returns the new id, or -1 on failure; a failure is only logged.
     * Neither _id nor facebook_connected is written.
     */
    public long addProfile(Profile _profileToAdd) {
        ContentValues _cv = new ContentValues();

        _cv.put("account_number", _profileToAdd.getAccount_number());
        _cv.put("first_name", _profileToAdd.getFirst_name());
        _cv.put("last_name", _profileToAdd.getLast_name());
        _cv.put("province", _profileToAdd.getProvince());
        _cv.put("city", _profileToAdd.getCity());
        _cv.put("mobile", _profileToAdd.getMobile());
        _cv.put("email", _profileToAdd.getEmail());
        _cv.put("gender", _profileToAdd.getGender());
        _cv.put("birthday", _profileToAdd.getBirthday());

        long _insId = insertDb(_cv, "profile");
        Log.v("Local Profile ID", String.valueOf(_insId));

        if (_insId == -1) {
            Log.v("ProfileModel::addProfile", "ERROR IN INSERTING Profile!. CHECK STACK TRACE");
        } else
            Log.v("ProfileModel::addProfile", "Profile ADDED DONE");
        return _insId;
    }

    /**
     * Replaces the same nine columns on the row whose _id matches. Because facebook_connected is
     * not included, an existing value in that column survives the update. No result or match count
     * is reported.
     */
    public void updateProfile(Profile _profileToUpdate, long _id) {

        ContentValues _cv = new ContentValues();

        _cv.put("account_number", _profileToUpdate.getAccount_number());
        _cv.put("first_name", _profileToUpdate.getFirst_name());
        _cv.put("last_name", _profileToUpdate.getLast_name());
        _cv.put("province", _profileToUpdate.getProvince());
        _cv.put("city", _profileToUpdate.getCity());
        _cv.put("mobile", _profileToUpdate.getMobile());
        _cv.put("email", _profileToUpdate.getEmail());
        _cv.put("gender", _profileToUpdate.getGender());
        _cv.put("birthday", _profileToUpdate.getBirthday());

        String[] arg = new String[]{String.valueOf(_id)};
        UpdateDBParams updateDBParams = new UpdateDBParams();
        updateDBParams.setWhereClause("_id = ?");
        updateDBParams.setWhereArgs(arg);
        updateDB(_cv, "profile", updateDBParams);


    }

    /**
     * Returns null if no row has this id. The single Profile is refilled on each pass of the loop,
     * so when several rows match, the last row's values win.
     */
    public Profile getProfileById(long _id) {
        SelectDBParams dbParams = new SelectDBParams();
        String[] selectionArg = {String.valueOf(_id)};
        String[] sqlSelectColumns = {"*"};
        String whereClause = "_id= ?";

        dbParams.setSelectionArg(selectionArg);
        dbParams.setSqlSelectColumns(sqlSelectColumns);
        dbParams.setTable("profile");
        dbParams.setWhereClause(whereClause);

        Cursor c = selectDB(dbParams);
        Profile _profile = null;
        if (c.getCount() > 0) {
            _profile = new Profile();
            while (c.moveToNext()) {
                _profile.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
                _profile.setAccount_number(c.getString(c.getColumnIndexOrThrow("account_number")));
                _profile.setBirthday(c.getString(c.getColumnIndexOrThrow("birthday")));
                _profile.setCity(c.getString(c.getColumnIndexOrThrow("city")));
                _profile.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
                // Boolean.parseBoolean gives true only for the text "true" in any letter case. A
                // stored "1", "yes" or a null column all give false.
                _profile.setFacebook_connected(Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow("facebook_connected"))));
                _profile.setFirst_name(c.getString(c.getColumnIndexOrThrow("first_name")));
                _profile.setGender(c.getString(c.getColumnIndexOrThrow("gender")));
                _profile.setLast_name(c.getString(c.getColumnIndexOrThrow("last_name")));
                _profile.setMobile(c.getString(c.getColumnIndexOrThrow("mobile")));
                _profile.setProvince(c.getString(c.getColumnIndexOrThrow("province")));
            }
        }
        c.close();
        return _profile;
    }

    /**
     * Uses the same lookup and mapping as getProfileById but keys on account_number. A null
     * argument becomes the text "null" through String.valueOf, and with duplicate matches the last
     * row again wins.
     */
    public Profile getProfileByAccountNumber(String account_number) {
        SelectDBParams dbParams = new SelectDBParams();
        String[] selectionArg = {String.valueOf(account_number)};
        String[] sqlSelectColumns = {"*"};
        String whereClause = "account_number= ?";

        dbParams.setSelectionArg(selectionArg);
        dbParams.setSqlSelectColumns(sqlSelectColumns);
        dbParams.setTable("profile");
        dbParams.setWhereClause(whereClause);

        Cursor c = selectDB(dbParams);
        Profile _profile = null;
        if (c.getCount() > 0) {
            _profile = new Profile();
            while (c.moveToNext()) {
                _profile.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
                _profile.setAccount_number(c.getString(c.getColumnIndexOrThrow("account_number")));
                _profile.setBirthday(c.getString(c.getColumnIndexOrThrow("birthday")));
                _profile.setCity(c.getString(c.getColumnIndexOrThrow("city")));
                _profile.setEmail(c.getString(c.getColumnIndexOrThrow("email")));
                _profile.setFacebook_connected(Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow("facebook_connected"))));
                _profile.setFirst_name(c.getString(c.getColumnIndexOrThrow("first_name")));
                _profile.setGender(c.getString(c.getColumnIndexOrThrow("gender")));
                _profile.setLast_name(c.getString(c.getColumnIndexOrThrow("last_name")));
                _profile.setMobile(c.getString(c.getColumnIndexOrThrow("mobile")));
                _profile.setProvince(c.getString(c.getColumnIndexOrThrow("province")));

            }
        }
        c.close();
        return _profile;
    }
}
