/*
 * Loads the picture to mirror on a background thread and hands it to the activity's mirror
 * surface. doInBackground decodes a file path, or the bundled drawable when more than one string
 * is passed. It first reads only the bounds, then decodes with a sample size based on the display
 * width. onPostExecute then stores the bitmap on the activity and passes it to mirrorSurface.
 */
package com.seldedor.mirrord.v2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;

class LoadBitmapTask extends AsyncTask{

	final Mirrored activity;
	
	
    LoadBitmapTask(Mirrored activity) {
		super();
		this.activity = activity;
	}
    
    
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw width of image
        final int width = options.outWidth;
        int inSampleSize = 1;
        
        // Only the image width is compared, against reqHeight; the caller passes the display width
        // for both limits.
        if (width > reqHeight) {

            // Adds one to the rounded ratio: a 3000-pixel-wide image on a 1080-pixel display gives
            // round(2.78) + 1 = 4.
            inSampleSize = Math.round((float) width / reqHeight) + 1;

        }

        return inSampleSize;
    }
    
    
    protected Bitmap decodeSampledBitmap(String... params){
    	
        //display width constrains the image width
        Display display = activity.getWindowManager().getDefaultDisplay();
        
        
        int width = display.getWidth();
        
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        options.inJustDecodeBounds = true;
        
        Log.i("A","Params: " + params.length);
        
        //opening image resources
        if(params.length > 1){
        	BitmapFactory.decodeResource(activity.getResources(), R.drawable.tree, options);
        }else{
        	// Needs at least one string; params[0] is the file path.
        	BitmapFactory.decodeFile(params[0], options);
        }
        
        //Display dimensions limit scalability of image
        activity.sampleSize = calculateInSampleSize(options, width, width);

        options.inSampleSize = activity.sampleSize;
        // The same options are reused, so the second decode keeps the sample size and returns
        // pixels instead of bounds only.
        options.inJustDecodeBounds = false;
        
        return params.length > 1 ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.tree, options) : BitmapFactory.decodeFile(params[0], options);
    }
    
    protected void onBitmapLoaded(Bitmap result){
    	
        super.onPostExecute(result);
        
    	// A failed decode gives null, which leaves the previous bitmap in place.
    	if(result != null){
	        activity.previewBitmap = result;
	        activity.mirrorSurface.setBitmap(activity.previewBitmap);
    	}
    	
    }

	@Override
	protected Object doInBackground(Object... params) {
		return decodeSampledBitmap((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result){
		onBitmapLoaded((Bitmap) result);
	}
	
}
