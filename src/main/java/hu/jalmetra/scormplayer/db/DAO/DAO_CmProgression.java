package hu.jalmetra.scormplayer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import hu.jalmetra.scormplayer.db.DatabaseHandler;
import hu.jalmetra.scormplayer.db.bean.ItemProgression;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing the CM items' progression datas
 */
public class DAO_CmProgression {
	public static final String TAG = "DAO_CmProgression";
	public static final String TABLE_NAME = "Progression";

	/**
	 * Class representing the Progression table in the DB
	 */
	public static abstract class Columns implements BaseColumns {
        public static final String PRG_LM_ID = "prg_lm_id";
        public static final String PRG_ORG_ID = "prg_org_id";
        public static final String PRG_ITEM_ID = "prg_item_id";
        public static final String PRG_ITEM_STATUS = "prg_item_status";
    }
	
	/**
	 * Selects all item progression data of a learning material
	 * @param context	The context of the application
	 * @param lmId		The unique id of the learning material
	 * @param orgId		The unique id of the selected organization in the learning material
	 * @return	The list of items' status (in this organization of the learning material)
	 */
	public static List<ItemProgression> select(Context context, long lmId, String orgId) {
		Cursor c = null;
		List<ItemProgression> items = new ArrayList<ItemProgression>();
		SQLiteDatabase db = null;

        try 
        {
        	//open connection to the db
            db = DatabaseHandler.getInstance(context).openDatabase();
            c = db.query(TABLE_NAME, null, Columns.PRG_LM_ID + " = ? AND " + Columns.PRG_ORG_ID + " = ?", new String[] { Long.toString(lmId), orgId },null, null, null);
            
            while(c.moveToNext()) {
            	items.add(new ItemProgression(c.getInt(c.getColumnIndex(Columns._ID)),
            								  c.getInt(c.getColumnIndex(Columns.PRG_LM_ID)),
            								  c.getString(c.getColumnIndex(Columns.PRG_ORG_ID)),
            								  c.getString(c.getColumnIndex(Columns.PRG_ITEM_ID)),
            								  c.getInt(c.getColumnIndex(Columns.PRG_ITEM_STATUS))));
            }
        } catch (Exception e){
        	Log.e(TAG, "Error on selecting progression data for a learning material", e);
        }	finally {
        	//close connection to the db
        	if(c != null)
        		c.close();
        	if(db != null)
        		DatabaseHandler.getInstance(context).closeDatabase();
        }
        return items;
	}
	
	/**
	 * Inserts a list of ItemProgressions
	 * @param context	The context of the app
	 * @param items		The list of ItemProgression instances to insert
	 * @return	The ID of the last inserted row
	 */
	public static long insert(Context context, List<ItemProgression> items) {
		long rowID = -1;
		try {
			ContentValues values = null;
			for(ItemProgression i : items){
				values = getContentValues(i);
				rowID = DatabaseHandler.getInstance(context).insert(TABLE_NAME, null, values);
			}		
		} catch (Exception e) {
			Log.e(TAG, "Exception on inserting progression datas", e);
		}
		return rowID;
	}
	
	/**
	 * Converts an ItemProgression instance to ContentValues
	 * @param item	The ItemProgression object to convert
	 * @return	The ContentValue instance with the ItemProgression's datas
	 */
	public static ContentValues getContentValues(ItemProgression item) {
		ContentValues values = new ContentValues();
		values.put(Columns.PRG_LM_ID, item.getLmId());
		values.put(Columns.PRG_ORG_ID, item.getOrgId());
		values.put(Columns.PRG_ITEM_ID, item.getItemId());
		values.put(Columns.PRG_ITEM_STATUS, item.getItemStatus());
		return values;
	}
	
	/**
	 * Updates an existing ItemProgression data
	 * @param context	The context of the app
	 * @param lmId		The (unique) id of the CM item's data
	 * @param orgId		The (unique) id of the CM item's organization
	 * @param itemId	The (unique) id of the CM item
	 * @param status	The new status of the item
	 * @return	The number of changed rows
	 */
	public static int update(Context context, long lmId, String orgId, String itemId, int status) {
		int rowID = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(Columns.PRG_ITEM_STATUS, status);
			rowID = DatabaseHandler.getInstance(context).update(TABLE_NAME, values, Columns.PRG_LM_ID + " = ? AND " + Columns.PRG_ORG_ID + " = ? AND " + Columns.PRG_ITEM_ID + " = ?", new String[] {Long.toString(lmId), orgId, itemId});
		} catch (Exception e) {
			Log.e(TAG, "Exception on updating progression data for an item", e);
		}
		return rowID;
	}
	
	/**
	 * Deletes all the saved progression data of the learning material
	 * @param context	The context of the app
	 * @param lmId		The id of the learning material's progression data
	 */
	public static void delete(Context context, long lmId) {
		try {
			DatabaseHandler.getInstance(context).delete(TABLE_NAME, Columns.PRG_LM_ID + " = ?", new String[] {Long.toString(lmId)});
		} catch (Exception e) {
			Log.e(TAG, "Exception on delteting progression data of a learning material", e);
		}
	}
}
