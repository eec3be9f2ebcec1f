package hu.jalmetra.scormplayer.async;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import hu.jalmetra.scormplayer.R;
import hu.jalmetra.scormplayer.connection.Connection;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.dialog.ScormDialog;
import hu.jalmetra.scormplayer.dialog.ScormProgressDialog;
import hu.jalmetra.scormplayer.util.Toolkit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Fetches, extracts and records a course material in one background step. The download dialog's
 * maximum is driven by a broadcast and onProgressUpdate is empty; onPostExecute closes the dialogs,
 * and onCancelled, which every failure reaches, also tells the user.
 */
public class GetCmTask extends AsyncTask<Void, Integer, Boolean>{
	
	/* Members */
	public static final String TAG = "GetCmTask" ;
	
	private ScormProgressDialog unzipPd, downloadPd;
	private boolean update;
	private CmData lm = null;
	private Context context;
	private BroadcastReceiver progressReceiver, sizeReceiver;

	public GetCmTask(Context context, CmData lm,  ScormProgressDialog downloadPd, ScormProgressDialog unzipPd, boolean update){
		this.context = context;
		this.lm = lm;
		this.downloadPd = downloadPd;
		this.unzipPd = unzipPd;
		this.update = update;
	}
	
	@Override protected void onPreExecute() {
	}

	@SuppressWarnings("resource")
	@Override protected Boolean doInBackground(Void... params) {
		
		ZipFile zipFile = null;
		ZipInputStream zip = null;
		BufferedOutputStream bos = null;
		byte data[] = new byte[4096];
		int progress = 0;
		File rootFile = null;
		try {
			// Get the file, if the update is true, then fetch the new data from the server
			if(update){
				// The old folder stays until the new one is extracted.
				CmData newLm = Connection.getCourseMaterial(Toolkit.loginData, lm.getNetId(), lm.getDate());
				if(newLm == null){
					cancel(true);
					return false;
				}
				// Only the title and version are taken from the server copy. The id and owner
				// stay those of lm, and the path becomes the new folder's.
				lm.setTitle(newLm.getTitle());
				lm.setVersion(newLm.getVersion());
			}
			sizeReceiver = new BroadcastReceiver(){
					@Override public void onReceive(Context context, Intent intent){
					downloadPd.setMax(intent.getIntExtra(Toolkit.SIZE, 0));
				}
			};
			// Both receivers are registered before the download starts, so size and progress
			// broadcasts sent during it reach the dialogs. A missing extra gives 0.
			context.registerReceiver(sizeReceiver, new IntentFilter(Toolkit.SIZE));
			progressReceiver = new BroadcastReceiver(){
				@Override public void onReceive(Context context, Intent intent){
				publishProgress(intent.getIntExtra(Toolkit.PROGRESS, 0));
			}
			};
			context.registerReceiver(progressReceiver, new IntentFilter(Toolkit.PROGRESS));
			
			// Passing null instead of a Downloader means progress arrives only through the
			// broadcasts above.
			String filePath = Connection.downloadCourseMaterial(context, null, lm.getNetId(), Toolkit.loginData);
			
			// Extracts into files/scorm/ plus the archive name without its extension. For example,
			// course.zip goes to files/scorm/course.
			String outputRoot = context.getFilesDir()+File.separator+"scorm"+File.separator+Toolkit.removeExtension(new File(filePath).getName());
			String canonicalRoot = new File(outputRoot).getCanonicalPath();
					
			// The downloaded archive is deleted in the finally block
			rootFile = new File(filePath);
			// Open the compressed file
			zipFile = new ZipFile(filePath);
			// Get the number of the entries
			int zipEntriesNum = zipFile.size();
			// The maximum is the entry count, but progress also counts parent folders created on
			// the way, so it can go past the maximum.
			this.unzipPd.setMax(zipEntriesNum);
			// Initiate a ZipInputStream
			zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath), 4096));
			// Extract all entries into extract location
			ZipEntry ze;
			while((ze = zip.getNextEntry()) != null) {
				// get the file object
				File tempFile = new File(outputRoot, ze.getName());
				// Reject entries that would be extracted outside of the output folder
				String canonicalTemp = tempFile.getCanonicalPath();
				// Canonical paths resolve ".." segments, so an entry such as "../x" ends up above
				// the root and aborts the extraction. The added separator stops a sibling root
				// like "course2" from passing for "course".
				if(!canonicalTemp.equals(canonicalRoot) && !canonicalTemp.startsWith(canonicalRoot + File.separator)){
					throw new IOException("Zip entry outside of the target folder: " + ze.getName());
				}
				
				if(ze.isDirectory()){
					// Directory
					tempFile.mkdirs();
					// The second value 0 resets the per-file byte progress.
					publishProgress(++progress, 0);
					if(!tempFile.isDirectory()){
						// Check if the file has been created
						String error = context.getString(R.string.error_mkdir, tempFile.getName());
						Log.e(TAG, error);
						// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute.
						cancel(true);
						return false;
					}
				}else{
					// File
					// Check if we have to create the parent folders
					File tempParentFile = tempFile.getParentFile();
					if(tempParentFile != null){
						if(!tempParentFile.exists()){
							tempParentFile.mkdirs();
							publishProgress(++progress, 0);
							if(!tempParentFile.isDirectory()){
								// Check if the file has been created
								String error = context.getString(R.string.error_mkdir, tempParentFile.getName());
								Log.e(TAG, error);
								cancel(true);
								return false;
							}
						}
					}
					// Copy the content of the unzipped file
					publishProgress(++progress, 0);
					// ZipEntry.getSize returns -1 when the stream leaves the size unknown; the archive's
					// central directory has it then. Sizes above Integer.MAX_VALUE are clamped below.
					long fileSize = ze.getSize();
					if(fileSize < 0){
						fileSize = zipFile.getEntry(ze.getName()).getSize();
					}
					unzipPd.setSecondaryMax(Toolkit.scaleLong(fileSize, Integer.MAX_VALUE));
					if(fileSize > Integer.MAX_VALUE){
						unzipPd.setSecondaryMax(Integer.MAX_VALUE);
					}else{
						unzipPd.setSecondaryMax((int) fileSize);
					}
					int readSize = 0;
					bos = new BufferedOutputStream(new FileOutputStream(tempFile), 4096);
					int byteRead;
					while((byteRead = zip.read(data)) != -1) {
						bos.write(data, 0, byteRead);
						// Counts the bytes of the current entry only and restarts at 0 for each
						// file.
						readSize+=byteRead;
						publishProgress(progress, readSize);
					}
					bos.flush();
					bos.close();
				}
			}
			zip.close();
			// On update the old folder goes only now, and lm takes the new one.
			if(update){
				Toolkit.deleteFile(new File(lm.getPath()));
			}
			lm.setPath(outputRoot);
			// Measures the folder at lm.getPath() and stores the size in megabytes.
			float size = Toolkit.byteToMegaByte(Toolkit.measureSize(new File(lm.getPath())));
			lm.setDate(Calendar.getInstance().getTimeInMillis());
			lm.setSize(size);
			if(update){
				DAO_CmData.update(context.getApplicationContext(), lm, lm.getId());
			}else{
				// On first insert an owner value of 3 is stored as 2. Updates keep the owner
				// unchanged.
				if(lm.getOwner() == 3){						
					lm.setOwner(2);
				}
				DAO_CmData.insert(context.getApplicationContext(), lm);
			}
			
			return true;
		}catch(Exception e){
			Log.e(TAG, "Exception on getting the course material", e);
			cancel(true);
			return false;
		}finally{
			// The receivers are released whatever the result.
			if(sizeReceiver != null) context.unregisterReceiver(sizeReceiver);
			if(progressReceiver != null) context.unregisterReceiver(progressReceiver);
			try{
				if(zipFile != null) zipFile.close();
				if(zip != null) zip.close();
				if(bos != null) bos.close();
				// The downloaded archive is deleted whether extraction succeeded or failed. The
				// extracted files are kept.
				if(rootFile != null)Toolkit.deleteFile(rootFile);
			}catch(IOException ioe){
				Log.e(TAG, "IOException on closing the streams", ioe);
				cancel(true);
				// A return inside finally overrides the try's result, so a close failure turns
				// even a success into false.
				return false;
			}
		}
	}
	
	@Override protected void onProgressUpdate(Integer... progress){
	}
	
	@Override protected void onPostExecute(Boolean result) {
		downloadPd.dismiss();
		unzipPd.dismiss();
	}
	
	@Override protected void onCancelled() {
		onPostExecute(false);
		new ScormDialog(context).setTitle(R.string.error)
				.setIcon(R.drawable.dialog_icon_error)
				.setMessage(R.string.dialog_error_download_lm)
				.setPositiveButton("OK", null)
				.show();
	}

}
