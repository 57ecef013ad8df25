/*
 * Saves the mirrored picture as a full-quality JPEG off the UI thread and then reports the
 * outcome. onPreExecute shows a toast. saveImage decodes the source, either a file path scaled
 * down toward 2000x2000 or the bundled drawable. It mirrors the source with the surface's current
 * type and fuzz, writes it to a file supplied by the activity and records that path in imagePath.
 * The activity's saveInProgress flag is shared by every task, so a save started while another runs
 * returns false. On success, showSaveResult triggers a media scan, optional sharing and an ad
 * reload.
 */
package com.seldedor.mirrord.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveImageTask extends AsyncTask{

	final Mirrored activity;
	private boolean shareAfterSave;
	
	SaveImageTask(Mirrored activity){
		super();
		shareAfterSave = false;
		this.activity = activity;
	}
	
	protected Boolean saveImage(String... params){
		
		boolean result = true;
		
		// The busy flag is set here and cleared once the save has ended, written or not.
		if(!activity.saveInProgress){
	    	activity.saveInProgress = true;
			
			String resource = params[0];
			
			Bitmap toStore = null;
	        
	        // Only the length of the extra arguments is read: three strings, as ShareMenuListener
	        // passes, request the share chooser after saving, and SaveMenuListener passes one.
	        if(params.length == 3){
				shareAfterSave = true;
	        }
	        
			if(resource != null){
				toStore = BitmapScaler.decodeScaledBitmap(activity, resource, 2000, 2000);
				
			}else{
				// A null path falls back to the bundled drawable decoded without scaling.
				toStore = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tree);
			}
			
			toStore = activity.mirrorBitmap(toStore, activity.mirrorSurface.getType(), activity.mirrorSurface.getFuzz());
			
			File pictureFile = activity.createImageFile(0);

		    // A null file counts as failure, and the flag is still cleared below.
		    if (pictureFile == null){
		        Log.d("A", "Error creating media file, check storage permissions: ");
		        result = false;
		    }else{
		    
			    try {
			        FileOutputStream fos = new FileOutputStream(pictureFile);
			        
			        // compress returns false when it cannot encode; turning that into an
			        // IOException sends it down the same failure path as write errors.
			        boolean written = toStore.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			        fos.close();
			        if(!written){
			        	throw new IOException("JPEG not written");
			        }
			        
			        // Recycling happens only after the bytes are on disk; imagePath then names the
			        // file for the media scan and for sharing.
			        toStore.recycle();
			        
			        activity.imagePath = pictureFile.getPath();
			        
			        result = true;
			    }catch (FileNotFoundException e) {
			        Log.d("A", "File not found: " + e.getMessage());
			        result = false;
			    }catch (IOException e){
			        Log.d("A", "Error accessing file: " + e.getMessage());
			        result = false;
			    }
		    }
		    
		    activity.saveInProgress = false;
		}else{
			//previous save in progress
			result = false;
		}
	    
		return result;
	}
	
	protected void showSaveResult(Boolean result){
		super.onPostExecute(result);
		
		if(result){
			Toast.makeText(activity, "Image Saved", Toast.LENGTH_LONG).show();
			
			// Asks the media scanner to scan the new file, so galleries list it.
			activity.sendBroadcast(new Intent(
					  Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
					   Uri.fromFile(new File(activity.imagePath))));
			
			if(shareAfterSave){
				// Sharing waits until the file exists, so createShareIntent can use the new
				// imagePath.
				activity.startActivity(Intent.createChooser(activity.createShareIntent(), "Share To.."));
			}
	        
	        // The ad view is looked up by id on each success and reloaded only after a successful
	        // save.
	        AdView adView = (AdView)activity.findViewById(R.id.adView);
	        
	        adView.loadAd(new AdRequest());
		
		}else{
			// False when another save is already running or the file could not be written.
			Toast.makeText(activity, "Save In Progress", Toast.LENGTH_LONG).show();
		}
        
	}

	@Override
	protected Object doInBackground(Object... params) {
		return saveImage((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result){
		showSaveResult((Boolean) result);
	}
	
	@Override
	protected void onPreExecute(){
        
		super.onPreExecute();

        // Runs on the UI thread before the background work starts.
        Toast.makeText(activity, "Processing Image", Toast.LENGTH_LONG).show();
	}
}
