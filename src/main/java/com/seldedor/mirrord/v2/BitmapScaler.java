/*
 * Decodes an image file at reduced size in two passes: a bounds-only decode reads its dimensions,
 * then a second decode uses a whole-number sample factor so the bitmap comes out near the
 * requested box.
 */
package com.seldedor.mirrord.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapScaler {
	
	public static Bitmap decodeScaledBitmap(Context context, String resource,
			int width, int height) {
	
		// Get the dimensions of the bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(resource, options);
		float outWidth = options.outWidth;
		float outHeight = options.outHeight;
	
		// Determine scale factor
		int scale = 1;
		if (outWidth > width || outHeight > height) {
		    // The shorter side is divided by its target: 4000x3000 into 2000x2000 gives
		    // round(3000/2000) = round(1.5) = 2, while a ratio under 0.5 rounds to 0, which
		    // BitmapFactory treats as 1.
		    if (outWidth > outHeight) {
		    	scale = Math.round(outHeight / height);
		    }else{
		    	scale = Math.round(outWidth / width);
		    }
		}
	
		// Decode the bitmap with inSampleSize set
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		
		return BitmapFactory.decodeFile(resource, options);
	}
	
}
