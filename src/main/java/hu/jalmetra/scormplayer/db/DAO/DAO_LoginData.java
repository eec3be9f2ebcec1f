package hu.jalmetra.scormplayer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import hu.jalmetra.scormplayer.db.DatabaseHandler;
import hu.jalmetra.scormplayer.db.bean.LoginData;

public class DAO_LoginData 
{
	public static final String TAG = "DAO_LoginData";
	public static final String TABLE_NAME = "LoginData";
	
	/**
	 * Class representing the LoginData table in the DB
	 */
	public static abstract class Columns implements BaseColumns {
        public static final String LOGIN_USERNAME = "username";
        public static final String LOGIN_PASSWORD = "password";
    }
	
	/**
	 * Selects the Users login data
	 * @param	context		the context of the application
	 * @return	The stored login data, 
	 * 			or null if there is no stored user
	 */
	public static LoginData select(Context context) {
		LoginData data = null;
		SQLiteDatabase db = null;
        Cursor c = null;

        try {
        	db = DatabaseHandler.getInstance(context).openDatabase();
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            if(c != null && c.getCount() > 0) {
            	c.moveToFirst();
            	data = new LoginData(c.getLong(c.getColumnIndex(Columns._ID)),
            			 			 c.getString(c.getColumnIndex(Columns.LOGIN_USERNAME)),
            			 			 c.getString(c.getColumnIndex(Columns.LOGIN_PASSWORD)));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception on selecting LoginData", e);
        } finally {
            if(c != null) {
                c.close();
            }
            if(db != null) {
                DatabaseHandler.getInstance(context).closeDatabase();
            }
        }
		return data;
	}
	
	/**
	 * Replaces the previously stored login data with the new entry
	 * @param context		The context of the app
	 * @param loginData		The login data to store
	 * @return				The id of the new row (or -1 if error)
	 */
	public static long replace(Context context, LoginData loginData) {
		long rowID = -1;
		ContentValues values = getContentValuesFromLoginData(loginData);
		try {
			rowID = DatabaseHandler.getInstance(context).replace(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e(TAG, "Exception on replacing LoginData row", e);
		}
		return rowID;
	}
	
	private static ContentValues getContentValuesFromLoginData(LoginData loginData) {
		ContentValues values = new ContentValues();
		values.put(Columns._ID, loginData.getId());
		values.put(Columns.LOGIN_USERNAME, loginData.getUserName());
		values.put(Columns.LOGIN_PASSWORD, loginData.getPassword());
		return values;
	}
	
	/**
	 * Deletes all the stored login data
	 * @param context		The context of the app
	 */
	public static void delete(Context context) {
		try {
			DatabaseHandler.getInstance(context).delete(TABLE_NAME, null, null);
		} catch (Exception e) {
			Log.e(TAG, "Exception on deleting LoginData row", e);
		}
	}
}
