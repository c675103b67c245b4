/*
 * Crops a bitmap to its non-transparent area on a background thread, then writes it as a JPEG into
 * a gallery folder and registers the file with the media store, with a progress dialog shown
 * during the work. onPreExecute opens the dialog on the UI thread, doInBackground crops and saves
 * and records the outcome in saved, and onPostExecute closes the dialog and reports that outcome
 * with a toast.
 */
package com.km.photodresschanger.support;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dexati.adclient.a_2;
import com.km.photodresschanger.R;

import java.io.File;
import java.io.FileOutputStream;

public class SaveCollageTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Bitmap bitmap;
	private ProgressDialog2 progressDialog;
	private int width, height;
	/**
	 * Set only by doInBackground; it stays false when the bitmap had a zero dimension or saving
	 * threw, which leads to the failure toast.
	 */
	private boolean saved;
	
	public SaveCollageTask(Activity activity, Bitmap bitmap) {
		this.activity = activity;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.bitmap = bitmap;		
	}
	
	private boolean saveBitmap(Bitmap bitmap) {
		
		boolean saved = true;
		
		File saveDir = getSaveDirectory();
		if (!saveDir.exists())
			saveDir.mkdirs();

		// Appending the current time in milliseconds keeps successive saves from overwriting each
		// other.
		String fileName = activity.getString(R.string.app_name) + System.currentTimeMillis() + ".jpg";

		File file = new File(saveDir, fileName);

		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

	    	// Registering the path and time in the media store lets gallery apps list the file;
	    	// any exception here or while writing makes the method return false.
	    	ContentValues values = new ContentValues();
	    	values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());		
	    	values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
	    	
	    	activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    	activity.getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);
		} catch (Exception e) {
			saved = false;
			Log.v("KM", "Error saving collage", e);
		}
		
		return saved;
	}
	
	private Bitmap cropBitmap(Bitmap original) {		
		
		Bitmap cropped = original;
		
		// Starts with an inverted box (top at height, left at width, bottom and right at 0) so
		// that the first non-transparent pixel sets all four edges.
		int top = original.getHeight();
		int left = original.getWidth();
		int bottom = 0;
		int right = 0;
		
		//Track boundaries
		for (int x=0; x<original.getWidth(); x++) {
			for (int y=0; y<original.getHeight(); y++) {
				if (original.getPixel(x, y) != Color.TRANSPARENT) {
					top = top > y ? y : top;
					bottom = bottom < y ? y : bottom;
					left = left > x ? x : left;
					right = right < x ? x : right;
				}
			}
		}
		
		// If non-transparent pixels span x 10..20 and y 5..7, the crop is 11 by 3 from (10, 5); if
		// none are found, width is 0 - w + 1, not positive, so the original is returned.
		int width = right - left + 1;
		int height = bottom - top + 1;
		
		if (width > 0 && height > 0)
			cropped = Bitmap.createBitmap(original, left, top, width, height);
		
		return cropped;
	}
	
	
	/**
	 * Helper method to get the directory where collages will be saved on the
	 * external storage.
	 * 
	 * @return the save directory
	 */
	public File getSaveDirectory() {

		File saveDir;

		// First try to find the default camera directory
		File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		File cameraDir = new File(baseDir, "Camera");

		// Fallback order: DCIM/Camera, else the DCIM subfolder with the most entries (skipping two
		// named folders), else the public Pictures directory.
		if (cameraDir.exists() && cameraDir.isDirectory()) {
			saveDir = cameraDir;
		}
		else {
			saveDir = null;

			// Not found, so look through the other folders
			File[] children = baseDir.listFiles();

			int maxFiles = 0;

			if (children != null && children.length > 0) {
				// Because the comparison is strict, empty folders are never picked, and on a tie
				// the first listed folder wins.
				for (File child : children) {
					if (child.isDirectory() && child.listFiles().length > maxFiles
							&& !child.getName().equalsIgnoreCase(".thumbnails")
							&& !child.getName().equalsIgnoreCase("Facebook")) {
						maxFiles = child.listFiles().length;
						saveDir = child;
					}
				}
			}

			if (saveDir == null)
				saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}

		return saveDir;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// width and height were read at construction; a zero in either skips the work and leaves
		// saved false.
		if (width != 0 && height != 0) {
			Bitmap cropped = cropBitmap(bitmap);
			saved = saveBitmap(cropped);
			bitmap = cropped;
		}
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog2(activity);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null)
			progressDialog.dismiss();
		
		if (finishListener != null)
			finishListener.onFinished();		
		
		// The saved-on-gallery toast appears only when a_2.b returns false for the application;
		// otherwise a_2.a is called instead.
		if (saved) {
			if(a_2.b(activity.getApplication())){
				a_2.a();
			}else{
				Toast.makeText(activity, R.string.saved_on_gallery, Toast.LENGTH_SHORT).show();
			}
			
		}
		else
			Toast.makeText(activity, R.string.saving_failed, Toast.LENGTH_SHORT).show();
		super.onPostExecute(result);
	}	
	
	public interface OnFinishListener {
		public void onFinished();
	}
	
	private OnFinishListener finishListener;

}
