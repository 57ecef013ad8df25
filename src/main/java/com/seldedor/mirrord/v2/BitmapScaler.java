package com.seldedor.mirrord.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapScaler {
	
	public static Bitmap decodeScaledBitmap(Context context, String resource,
			int width, int height) {
	
		float MAX_IMAGE_WIDTH = (float) width;
        float MAX_IMAGE_HEIGHT = (float) height;
		
		// Get the dimensions of the bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(resource, options);
		float outWidth = (float)options.outWidth;
		float outHeight = (float)options.outHeight;
	
		// Determine scale factor
		int scale = 1;
		// The ratio comes from the shorter side. Example: 4000x3000 with a 2000 limit gives
		// round(1.5) = 2. A ratio under 0.5 rounds to 0, which the decoder treats as 1.
		if (outWidth > MAX_IMAGE_WIDTH || outHeight > MAX_IMAGE_HEIGHT) {
		    if (outWidth > outHeight) {
		    	scale = (int)Math.round(outHeight / MAX_IMAGE_HEIGHT);
		    }else{
		    	scale = (int)Math.round(outWidth / MAX_IMAGE_WIDTH);
		    }
		}
	
		// Decode the bitmap with inSampleSize set
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		
		return BitmapFactory.decodeFile(resource, options);
	}
	
}
