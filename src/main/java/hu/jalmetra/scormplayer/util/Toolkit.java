package hu.jalmetra.scormplayer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.util.Log;

import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.db.bean.LoginData;
import hu.jalmetra.scormplayer.scorm.Item;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;

/**
 * Container object for common helper methods, fields accessible statically 
 * from a whole package, a whole application.
 * 
 *
 */
public class Toolkit {
	
	/**
	 * Name/tag of current class, used in logging.
	 */
	public static final String TAG = "Toolkit";
	
	/**
	 * Constant tag of intent variables.
	 */
	public static final String SIZE = "hu.jalmetra.scormplayer.SIZE";
	
	public static final String PROGRESS = "hu.jalmetra.scormplayer.PROGRESS";
	
	/**
	 * Common authority String for the FileProvider.
	 */
	public static final String FILE_PROVIDER_AUTHORITY = "hu.jalmetra.scormplayer.fileprovider";
	
	/**
	 * Holds one user's login data.
	 */
	public static LoginData loginData = null;
	
	/**
	 * Currently visible activity.
	 */
	public static FragmentActivity currentActivity = null;
	
	/**
	 * Converts {@link InputStream} to {@link String}.
	 * @param inputStream {@link InputStream} to convert.
	 * @return {@link String} from {@link InputStream}.
	 */
	public static String inputStreamToString(InputStream inputStream) {
		return inputStreamToString(inputStream, false);
	}
	
	/**
	 * Converts {@link InputStream} to {@link String}.
	 * @param inputStream {@link InputStream} to convert.
	 * @param newLine whether lines are followed by a newline instead of a space.
	 * @return {@link String} from {@link InputStream}.
	 */
	public static String inputStreamToString(InputStream inputStream, boolean newLine) {
		StringBuilder total = new StringBuilder();
		BufferedReader r = null;
		try {
			// readLine drops each line terminator and the loop adds one separator after every
			// line, including the last: "a\nb" becomes "a b ".
			r = new BufferedReader(new InputStreamReader(inputStream), 1024);
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line + (newLine ? "\n" : " "));
			}
		} catch (IOException ioe) {
			// A read error is only logged; the text read so far is returned, never null.
			Log.d(TAG, "IOException on reading InputStream", ioe);
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception ex) {
					Log.d(TAG, "Exception on closing BufferedReader", ex);
				}
			}
		}
		return total.toString();
	}
	
	/**
	 * Checks whether a specified {@link String} is null or empty in logical sense.
	 * @param input {@link String} to check.
	 * @return Boolean value whether the {@link String} is null or empty.
	 */
	public static boolean isNullOrEmpty(String input) {
		// Only the zero-length string counts as empty; a string of spaces does not.
		return (input == null) || input.equalsIgnoreCase("");
	}

	/**
	 * Recursively deletes folders, works for files as well.
	 * @param inputFile Root {@link File}.
	 * @return Operation result.
	 */
	public static boolean deleteFile(File inputFile) {
		if (inputFile.isDirectory()) {
			File[] tempList = inputFile.listFiles();
			// Children are deleted first because a directory can only be removed once empty; their
			// results are ignored, so the return value reports only the root.
			for (File f : tempList) {
				deleteFile(f);
			}
			return inputFile.delete();
		} else {
			return inputFile.delete();
		}
	}
	
	/**
	 * Measures the size in bytes of a file or folder (recursively).
	 * @param input File or folder to measure.
	 * @return Size in bytes of whole file (including all sub-folders/sub-files).
	 */
	public static long measureSize(File input) {
		long result = 0L;
		if (input.isDirectory()) {
			File[] fileList = input.listFiles();
			// Only file lengths are summed; directories themselves add nothing.
			for (File f : fileList) {
				// Recursive call.
				result += measureSize(f);
			}
		} else {
			result += input.length();
		}
		return result;
	}
	
	/**
	 * Converts bytes to kilobytes.
	 * @param inputBytes Bytes to convert.
	 * @return Kilobytes from bytes.
	 */
	public static float byteToKiloByte(long inputBytes) {
		return ((float)inputBytes) / 1024;
	}
	
	/**
	 * Converts bytes to megabytes.
	 * @param inputBytes Bytes to convert.
	 * @return Megabytes from bytes.
	 */
	public static float byteToMegaByte(long inputBytes) {
		// Binary units: 1048576 bytes give 1.0, and 524288 bytes give 0.5.
		return byteToKiloByte(inputBytes) / 1024;
	}
	
	/**
	 * Cuts off file extension from a specified {@link String} filename.
	 * @param fileName Name of a file.
	 * @return File name without extension, or an empty string if it has none.
	 */
	public static String removeExtension(String fileName) {
		String result = "";
		// Only the last dot counts: "a.b.zip" gives "a.b", ".hidden" gives "", and "readme"
		// without a dot also gives "".
		int pos = fileName.lastIndexOf('.');
		if (pos >= 0) {
			result = fileName.substring(0, pos);
		}
		return result;
	}
	
	/**
	 * Helper method to set the status of an item (finds the item by its ID).
	 * @param itemList Items to be traversed.
	 * @param itemId ID of item to be found.
	 * @param status Status to set.
	 */
	public static void setItemStatusInList(List<Item> itemList, String itemId, int status) {
		for (int i = 0; i < itemList.size(); ++i) {
			// Only the first item with a matching ID is updated; the rest of the list is left
			// unchanged.
			if (itemId.equals(itemList.get(i).getId())) {
				itemList.get(i).setStatus(status);
				break;
			}
		}
	}
	
	/**
	 * One and only Ubuntu font object used globally in the application.
	 */
	private static Typeface ubuntuTypeface = null;
	
	/**
	 * Simply returns one and only Ubuntu font object for use in the application.
	 * @return One and only Ubuntu font object, loaded from assets on first call.
	 */
	public static Typeface getUbuntuTypeface(Context context) {
		// Loaded once and cached for the whole process; the context passed on the first call
		// supplies the assets.
		if (ubuntuTypeface == null) {
			ubuntuTypeface = Typeface.createFromAsset(context.getAssets(), "ubuntu-c-webfont.ttf");
		}
		return ubuntuTypeface;
	}
	
	/**
	 * Generates MD5 hash from {@link String} input.
	 * @param input {@link String} to hash.
	 * @return Hashed input.
	 */
	public static String MD5(String input) {
        try {
             MessageDigest messageDigest = MessageDigest.getInstance("MD5");
             // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
             // encoding.
             byte[] array = messageDigest.digest(input.getBytes());
             StringBuffer sb = new StringBuffer();
             for (int i = 0; i < array.length; ++i) {
            	 // ORing with 0x100 forces three hex digits and substring(1,3) keeps the last two,
            	 // keeping leading zeros: byte 0x0A gives "10a", then "0a". The result is 32
            	 // characters.
            	 sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
             return sb.toString();
        } catch (Exception e) {
             // Errors are logged and null is returned, so callers must handle null.
             Log.e(TAG, "Error on generating MD5 hash", e);
        }
        return null;
	}
	
	/**
	 * Scales {@link Long} number down to {@link Integer} value range.
	 * @param input
	 * @param maxLongValue
	 * @return
	 */
	public static int scaleLong(long input, long maxLongValue) {
		// Maps 0..maxLongValue linearly onto 0..Integer.MAX_VALUE: with maxLongValue 1000, input
		// 500 gives 1073741823. intValue() truncates toward zero and clamps values outside the int
		// range.
		final double maxIntegerDouble = Integer.MAX_VALUE;
        Double result = input * (maxIntegerDouble / maxLongValue);
        return result.intValue();
	}
	
	/**
	 * Converts an {@link Activity} to its casted LoaderCallbacks version.
	 * It does not throw {@link ClassCastException} to the caller.
	 * @param activity
	 * @return
	 */
	public static LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<CmData>>> activityToLoaderCallbacks(Activity activity) {
		try {
			// The generic arguments are not checked at runtime; only an activity that does not
			// implement LoaderCallbacks at all throws here.
			@SuppressWarnings("unchecked")
			LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<CmData>>> callbacks = (LoaderManager.LoaderCallbacks<AsyncTaskLoaderResult<List<CmData>>>) activity;
			return callbacks;
		} catch(ClassCastException cce) {
			// The activity does not implement the callbacks, just pass null.
			Log.e(Toolkit.TAG, "", cce);
			// Callers receive null instead of an exception and must check for it.
			return null;
		}
	}
	
}
