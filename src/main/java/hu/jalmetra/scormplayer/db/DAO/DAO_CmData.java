package hu.jalmetra.scormplayer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import hu.jalmetra.scormplayer.db.DatabaseHandler;
import hu.jalmetra.scormplayer.db.bean.CmData;

import java.util.ArrayList;
import java.util.List;

public class DAO_CmData 
{
	public static final String TAG = "DAO_CmData";
	public static final String TABLE_NAME = "LearningMaterials";
	
	/**
	 * Class representing the LearningMaterials table in the DB
	 */
	public static abstract class Columns implements BaseColumns {
        public static final String LM_TITLE = "lm_title";
        public static final String LM_VERSION = "lm_version";
        public static final String LM_DATE = "lm_date";
        public static final String LM_PATH = "lm_path";
        public static final String LM_OWNER = "lm_owner";
        public static final String LM_SIZE = "lm_size";
        public static final String LM_NET_ID = "lm_net_id";
        public static final String LM_LAST_UPDATE_DATE = "lm_last_update_date";
    }
	
	/**
	 * Selects all SCORM content from the DB
	 * @param	context		the context of the application
	 * @return	List of all SCORM contents
	 */
	public static List<CmData> select(Context context) {
		List<CmData> cmDatas = new ArrayList<CmData>();
		SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = DatabaseHandler.getInstance(context).openDatabase();
            c = db.query(TABLE_NAME, null, null, null, null, null, null);
            if(c != null) {
                while(c.moveToNext()) {
                    CmData data = new CmData(c.getLong(c.getColumnIndex(Columns._ID)),
                    						 c.getString(c.getColumnIndex(Columns.LM_TITLE)),
                    						 c.getString(c.getColumnIndex(Columns.LM_VERSION)),
                    						 c.getLong(c.getColumnIndex(Columns.LM_DATE)),
                    						 c.getString(c.getColumnIndex(Columns.LM_PATH)),
                    						 c.getInt(c.getColumnIndex(Columns.LM_OWNER)),
                    						 c.getFloat(c.getColumnIndex(Columns.LM_SIZE)),
                    						 c.getLong(c.getColumnIndex(Columns.LM_NET_ID)),
                    						 "",
                    						 c.getLong(c.getColumnIndex(Columns.LM_LAST_UPDATE_DATE)));
                    cmDatas.add(data);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception on selecting list of LmData", e);
        } finally {
            if(c != null) {
                c.close();
            }
            if(db != null) {
                DatabaseHandler.getInstance(context).closeDatabase();
            }
        }
		return cmDatas;
	}
	
	/**
	 * Selects the contents of a certain owner type
	 * @param	context		the context of the application
	 * @param	type		the owner type of the learning materials
	 * @return	List of required contents
	 */
	public static List<CmData> selectByType(Context context, int type) {
		List<CmData> cmDatas = new ArrayList<CmData>();
		SQLiteDatabase db = null;
        Cursor c = null;

        try {
        	db = DatabaseHandler.getInstance(context).openDatabase();
        	
            c = db.query(TABLE_NAME, null, Columns.LM_OWNER + " = ?", new String[] {Integer.toString(type)}, null, null, null);
            
            if(c != null) {
                while(c.moveToNext()) {
                    CmData data = new CmData(c.getLong(c.getColumnIndex(Columns._ID)),
                    						 c.getString(c.getColumnIndex(Columns.LM_TITLE)),
                    						 c.getString(c.getColumnIndex(Columns.LM_VERSION)),
                    						 c.getLong(c.getColumnIndex(Columns.LM_DATE)),
                    						 c.getString(c.getColumnIndex(Columns.LM_PATH)),
                    						 c.getInt(c.getColumnIndex(Columns.LM_OWNER)),
                    						 c.getFloat(c.getColumnIndex(Columns.LM_SIZE)),
                    						 c.getLong(c.getColumnIndex(Columns.LM_NET_ID)),
                    						 "",
                    						 c.getLong(c.getColumnIndex(Columns.LM_LAST_UPDATE_DATE)));
                    cmDatas.add(data);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception on selecting list of LmData", e);
        } finally {
            if(c != null) {
                c.close();
            }
            if(db != null) {
                DatabaseHandler.getInstance(context).closeDatabase();
            }
        }
		return cmDatas;
	}
	
	/**
	 * Select content by id
	 * @param	context		the context of the application
	 * @param	id			the unique id of the learning material
	 * @return	the learning material in suitable type and null if not found
	 */
	public static CmData selectById(Context context, long id) {
		CmData cmData = null;
		SQLiteDatabase db = null;
        Cursor c = null;

        try {
        	db = DatabaseHandler.getInstance(context).openDatabase();
        	
            c = db.query(TABLE_NAME, null, Columns._ID + " = ?", new String[] {Long.toString(id)}, null, null, null);

            if(c != null && c.getCount() > 0) {
            	c.moveToFirst();
                cmData = new CmData(c.getLong(c.getColumnIndex(Columns._ID)),
                				     c.getString(c.getColumnIndex(Columns.LM_TITLE)),
                				     c.getString(c.getColumnIndex(Columns.LM_VERSION)),
                				     c.getLong(c.getColumnIndex(Columns.LM_DATE)),
                				     c.getString(c.getColumnIndex(Columns.LM_PATH)),
                				     c.getInt(c.getColumnIndex(Columns.LM_OWNER)),
                				     c.getFloat(c.getColumnIndex(Columns.LM_SIZE)),
                				     c.getLong(c.getColumnIndex(Columns.LM_NET_ID)),
                				     "",
                				     c.getLong(c.getColumnIndex(Columns.LM_LAST_UPDATE_DATE)));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception on selecting a single LmData", e);
        } finally {
            if(c != null) {
                c.close();
            }
            if(db != null) {
                DatabaseHandler.getInstance(context).closeDatabase();
            }
        }
		return cmData;
	}
	
	/**
	 * Inserts a new CmData row to the database.
	 * @param context		The context of the app
	 * @param cmData		The learning material to insert
	 * @return				The id of the new row (or -1 if error)
	 */
	public static long insert(Context context, CmData cmData){
		long rowID = -1;
		ContentValues values = getContentValuesFromLmData(cmData);
		try {
			rowID = DatabaseHandler.getInstance(context).insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.e(TAG, "Exception on replacing LoginData row", e);
		}
		return rowID;
	}

	/**
	 * Updates an existing CmData row
	 * @param context		The context of the app
	 * @param cmData		The learning material with changed datas
	 * @param ID			The id of the row to update
	 * @return	Number of updated rows
	 */
	public static int update(Context context, CmData cmData, long ID) {
		int rowID = -1;
		ContentValues values = getContentValuesFromLmData(cmData);
		try {
			rowID = DatabaseHandler.getInstance(context).update(TABLE_NAME, values, Columns._ID + " = ?", new String[] {Long.toString(ID)});
		} catch (Exception e) {
			Log.e(TAG, "Exception on replacing LoginData row", e);
		}
		return rowID;
	}
	
	/**
	 * Converts a CmData instance to ContentValues
	 * @param cmData	The instance to convert
	 * @return	The ContentValues object with the CmData's datas
	 */
	private static ContentValues getContentValuesFromLmData(CmData cmData) {
		ContentValues values = new ContentValues();
		values.put(Columns.LM_TITLE, cmData.getTitle());
		values.put(Columns.LM_VERSION, cmData.getVersion());
		values.put(Columns.LM_DATE, cmData.getDate());
		values.put(Columns.LM_PATH, cmData.getPath());
		values.put(Columns.LM_OWNER, cmData.getOwner());
		values.put(Columns.LM_SIZE, cmData.getSize());
		values.put(Columns.LM_NET_ID, cmData.getNetId());
		values.put(Columns.LM_LAST_UPDATE_DATE, cmData.getLastUpdateDate());
		return values;
	}
	
	/**
	 * Deletes a learning material row from the DB
	 * @param context	the context of the app
	 * @param id		the id of the learning material to delete
	 */
	public static void delete(Context context, long id) {
		try {
			DatabaseHandler.getInstance(context).delete(TABLE_NAME, Columns._ID + " = ?", new String[] {Long.toString(id)});
		} catch (Exception e) {
			Log.e(TAG, "Error on deleteing the specified row", e);
		}
	}
}
