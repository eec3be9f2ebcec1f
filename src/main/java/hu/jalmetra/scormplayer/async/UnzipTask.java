/*
 * Extracts the ZIP archive named by the first argument into a folder under the app's files
 * directory, named with Toolkit.removeExtension applied to the archive's file name. A progress
 * dialog fragment tracks two things: a step count for the entries and the total bytes of the
 * current file. Each entry's canonical path must stay inside that folder. On any failure the
 * partial output is deleted and an error dialog shown. On success the CmData path is set to the
 * new folder and an ImportTask continues with the second dialog; in update mode the old content at
 * the previous CmData path is removed first.
 */
package hu.jalmetra.scormplayer.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialogFragment;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipTask extends AsyncTask<String, Integer, Boolean> {
	public static final String TAG = "UnzipTask";

    /**
     * Shown in onPreExecute, or later from onProgressUpdate if it was not yet added; its secondary
     * progress counts the bytes of the current file.
     */
    ScormProgressDialogFragment unzipPd = null;
	ScormDialog ad = null;
	String error = "";
	/**
	 * Assigned before any extraction so the catch block can delete a partly written folder; on
	 * success it becomes the CmData path.
	 */
	String outputRoot = "";
	
	private Context context;
	private CmData cm;
	boolean update;
	ScormProgressDialogFragment importPd;
	
	/**
	 * Leaves update false, so the content at the CmData's existing path is kept.
	 */
	public UnzipTask(Context context, ScormProgressDialogFragment unzipPd, ScormProgressDialogFragment importPd, CmData cm) {
        this.context = context;
        this.cm = cm;
        this.update = false;
        this.unzipPd = unzipPd;
        this.importPd = importPd;
    }
	
	public UnzipTask(Context context, ScormProgressDialogFragment unzipPd, ScormProgressDialogFragment importPd, CmData cm, boolean update) {
        this.context = context;
        this.cm = cm;
        this.update = update;
        this.unzipPd = unzipPd;
        this.importPd = importPd;
    }
	
	@Override
	protected synchronized void onPreExecute() {
		// With no current activity the dialog is not shown here; onProgressUpdate shows it once an
		// activity is current.
		if (Toolkit.currentActivity != null)
			unzipPd.show(Toolkit.currentActivity.getSupportFragmentManager(), "UnzipTask");
	}
	
	@Override
    protected Boolean doInBackground(String... params) {

		ZipFile zipfile = null;
        ZipInputStream zis = null;
		
		if (params.length > 0) {			
            File fileToDelete = null;
            BufferedOutputStream dest = null;
            byte[] buffer = new byte[4096];
            try {
    			outputRoot = context.getFilesDir() + File.separator + "scorm" + File.separator + Toolkit.removeExtension((new File(params[0])).getName());
    			fileToDelete = new File(params[0]);

        
                zipfile = new ZipFile(params[0]);

                // The maximum is the archive's entry count, but a file whose parent folder has to
                // be created adds an extra step, so progress can pass it: an archive holding only
                // "a/b.txt" has count 1 yet reaches progress 2.
                int count = zipfile.size();
                unzipPd.setMax(count);

                // Entries are read in order from this stream; the ZipFile stays open only for the
                // entry count and for sizes the stream lacks.
                zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(params[0]), 4096));
                String canonicalRoot = new File(outputRoot).getCanonicalPath();
                int progress = 0;
                for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                	File f = new File(outputRoot, entry.getName());
                	String canonicalEntry = f.getCanonicalPath();
                	// Canonical paths reject names like "../x" that resolve outside the root; the
                	// separator suffix keeps a sibling such as ".../course2" from matching root
                	// ".../course".
                	if (!canonicalEntry.equals(canonicalRoot) && !canonicalEntry.startsWith(canonicalRoot + File.separator)) {
                		error = context.getString(R.string.error_unzip);
                		Log.e(TAG, "Zip entry outside of the output directory: " + entry.getName());
                		throw new IOException(error);
                	}
                	
                	if (entry.isDirectory()) {
                    	f.mkdirs();
                    	publishProgress(++progress, 0);
                    	// The result is checked with isDirectory rather than mkdirs' return value,
                    	// which is also false when the folder already exists.
                    	if (!f.isDirectory()) {
        	            	error = context.getString(R.string.error_mkdir, f.getName());
        	            	Log.e(TAG, error);
        	            	throw new Exception(error);
        	            }
                	} else {
	                	File pf = f.getParentFile();
	                	if (pf != null && !pf.exists()) {
	                		pf.mkdirs();
	                		publishProgress(++progress, 0);
	                		if (!pf.isDirectory()) {
		    	            	error = context.getString(R.string.error_mkdir, pf.getName());
		    	            	Log.e(TAG, error);
		    	            	throw new Exception(error);
		    	            }
	                	}
                	
	                    //Write the file to the disk
	                	publishProgress(++progress, 0);
	                    
	                    long fileSize = entry.getSize();
	                    // The stream leaves the size unknown (-1) when it follows the data; the
	                    // archive's central directory has it.
	                    if (fileSize < 0)
	                    	fileSize = zipfile.getEntry(entry.getName()).getSize();
	                    // The dialog takes an int maximum, so larger sizes are capped at
	                    // Integer.MAX_VALUE.
	                    if (fileSize > Integer.MAX_VALUE)
	                    	unzipPd.setSecondaryMax(Integer.MAX_VALUE);
	                    else
	                    	unzipPd.setSecondaryMax((int)fileSize);
	                    
	                    int currentByte;
	                    int current = 0;
	                    // establish buffer for writing file
	                    
	                    FileOutputStream fos = new FileOutputStream(f);
	                    // dest is declared outside the try so the finally block can close a stream
	                    // left open by a failed write.
	                    dest = new BufferedOutputStream(fos, 4096);
	                    while ((currentByte = zis.read(buffer)) != -1) {
	                        dest.write(buffer, 0, currentByte);
	                        current += currentByte;
	                        // Each chunk of up to 4096 bytes publishes the running byte total; the
	                        // step count stays the same while one file is written.
	                        publishProgress(progress, current);
	                    }
	                    dest.flush();
	                    dest.close();
                	}
                }
                zis.close();
                // On an update the old files go only now that the new ones are extracted.
                if (update)
                	Toolkit.deleteFile(new File(cm.getPath()));
                // The finally block still runs, closing the streams and deleting the archive,
                // before true reaches onPostExecute.
                return true;
            } catch (Exception e) {
            	Log.e(TAG, "Exception on unzipping selected file", e);
            	error = e.getMessage();
            	
            	// delete the unzipped files if it exists
            	if (!Toolkit.isNullOrEmpty(outputRoot))
            		Toolkit.deleteFile(new File(outputRoot));
            	
            	return false;
            } finally {
            	try {
            		// close streams properly
		            if (zipfile != null)
		            	zipfile.close();
		            if (zis != null)
		                zis.close();
		            if (dest != null)
		            	dest.close();
            	} catch (IOException ioe)
            	{
            		// A close failure returns false from finally, overriding any earlier result
            		// and skipping the archive deletion; cancel makes onCancelled run instead of
            		// onPostExecute.
            		Log.e(TAG, "IOException on closing the streams", ioe);
            		error = ioe.getMessage();
            		cancel(true);
            		return false;
            	}
            	
            	// delete the file after unzipping if exists
            	if (fileToDelete != null)
            		Toolkit.deleteFile(fileToDelete);
            }
		}
		// Reached only when no archive path was passed.
		return false;
    }
	
	@Override
    protected void onProgressUpdate(Integer... progress) {
		// Applies only two-value updates, which is what every publishProgress call here sends.
		if (progress.length > 1) {
			if (!unzipPd.isAdded() && Toolkit.currentActivity != null)
				unzipPd.show(Toolkit.currentActivity.getSupportFragmentManager(), "UnzipTask");
		    unzipPd.setProgress(progress[0]);
			unzipPd.setSecondaryProgress(progress[1]);
		}
    }
	
	@Override
    protected void onPostExecute(Boolean param) {
        // dismissAllowingStateLoss is used when the fragment is not resumed, since a plain dismiss
        // after the state is saved throws.
        if (unzipPd != null && unzipPd.isAdded())
        	if (unzipPd.isResumed())
        		unzipPd.dismiss();
        	else
        		unzipPd.dismissAllowingStateLoss();
        if (param) {
        	cm.setPath(outputRoot);
        	// cm now points at the extracted folder; the same context and update flag go on to the
        	// import.
        	new ImportTask(context, importPd, update).execute(cm);
        } else {
	    	ad = new ScormDialog(context);
        	ad.setTitle(R.string.error);
            ad.setIcon(R.drawable.dialog_icon_error);
        	// The message is the fixed unzip error whatever the cause.
        	ad.setMessage(R.string.error_unzip);
			ad.setPositiveButton("OK", null);
            ad.show();
        }
    }
	
	@Override
    protected void onCancelled() {
        if (unzipPd != null && unzipPd.isAdded())
        	unzipPd.dismiss();
    }
}
