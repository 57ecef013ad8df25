/*
 * Shows the live camera preview as a mirrored composition. onPreviewFrame keeps the newest NV21
 * frame and hands the prior buffer back to the camera. On each pass, draw turns that frame into a
 * bitmap and crops it to a square. It then paints chosen parts of it through a bitmap shader under
 * different canvas transforms, picked by the orientation code. draw ends with invalidate, so
 * redraws repeat and show whichever frame arrived last. setCamera must be called before anything
 * is painted, and a touch-down starts autofocus when that is enabled.
 */
package com.seldedor.mirrord.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;

class CameraView extends SurfaceView implements Camera.PreviewCallback {
	
	/**
	 * draw paints nothing while this is null, and onPreviewFrame then keeps frames without
	 * returning old buffers.
	 */
	private Camera camera;
	
	/**
	 * Picks the draw branch: codes 0 through 8 and 11 through 14 each have one, and any other
	 * value paints nothing.
	 */
	private int orientation = 0;    

	int 						previewWidth;
	int 						previewHeight;
	/**
	 * Read from the camera parameters on the first draw that has a camera, then reused without
	 * being read again.
	 */
	private Camera.Size 		previewSize;
	/**
	 * Crop rectangle built once from the first previewSize and reused for every later frame.
	 */
	private Rect 				clipRect;
	/**
	 * Newest frame; this view holds the buffer until the next frame replaces it and it goes back
	 * to the camera.
	 */
	private byte[] 				previewData;
	private Paint 				paint;
	private boolean 			previewReady = true;
	private Path 				path;
	private boolean 			autoFocusEnabled = false;
	private boolean 			inCallback = false;  
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		// keep the latest frame and hand the previous frame's buffer back to the camera
		if(!inCallback){
			inCallback = true;
			
			// Returning the old buffer lets the camera fill it again; on the first frame
			// previewData is null, so there is nothing to return.
			if(this.camera != null && previewData != null){
				this.camera.addCallbackBuffer(previewData);
			}
			previewData = data;
			
			inCallback = false;
		}else{
			if(this.camera != null){
				camera.addCallbackBuffer(data);
			}
		}
		
	}
		
	
	public int getOrientation() {
		return(orientation);
	}

	/**
	 * Always returns 0; the new code takes effect on the next draw.
	 */
	public int setOrientation(int orientation) {
		this.orientation = orientation;
		return(0);
	}	
    
    public CameraView(Context context) {
        super(context);
        
        //smooth edges
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        
        // SurfaceView skips draw by default, so clearing willNotDraw is what lets draw run at all.
        setWillNotDraw(false);
        createPath();
    }
    
    
    
    public void setPreviewSize(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }
    
    public void setCamera(Camera camera){
    	this.camera = camera;
    }
    
    public void setAutoFocusEnabled(boolean enabled){
    	this.autoFocusEnabled = enabled;
    }
    
    
    public void createPath(){
    	path = new Path();
    }
    
    
    
    //draws the current preview frame mirrored according to the orientation mode
    @Override
    public void draw(Canvas canvas){
    	
      	// Until a frame and a camera are both present nothing is painted, but invalidate below
      	// still runs, so the view keeps polling.
      	if(previewData != null && camera != null){
    		
        	//this is NV21, Android's default for prev format preview frames
			
			if(previewSize == null){
				previewSize = camera.getParameters().getPreviewSize();
			}
			
			// Centres the square horizontally and puts it a third of the way down, in integer
			// pixels: a 1080x1920 canvas with a 1280x720 preview gives translate(180, 400).
			canvas.translate((canvas.getWidth() - previewSize.height)/2,(canvas.getHeight() - previewSize.height)/3);
			
	        YuvImage img = new YuvImage(previewData, ImageFormat.NV21, previewSize.width, previewSize.height, null);
        	
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	
        	if(clipRect == null){
        		// A zero side returns before clipRect is cached and also skips the final
        		// invalidate, so no further redraw is requested from here.
        		if(previewSize.height == 0 || previewSize.width == 0){
        			return;
        		}
        		
        		// Landscape frames crop to the left height-by-height square, so 1280x720 gives
        		// Rect(0, 0, 720, 720); portrait frames keep the whole frame.
        		if(previewSize.height <= previewSize.width){
        			clipRect = new Rect(0, 0, previewSize.height, previewSize.height);
        		}else{
        			clipRect = new Rect(0, 0, previewSize.width, previewSize.height);
        		}
        	}
            
        	// Every draw encodes the crop as a quality-25 JPEG and decodes it back; this is how
        	// the NV21 bytes become a Bitmap the shader can sample.
        	img.compressToJpeg(clipRect, 25, baos);
            byte[] jdata = baos.toByteArray();
            
            
            Bitmap imageBitmap = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
	        
	        // Every branch treats height as the side of a square; with a landscape frame the crop
	        // makes width equal height.
	        int height = imageBitmap.getHeight();
	
	        // The shader works in the same local coordinates as the path, so drawing one path
	        // under a new transform copies the same bitmap region to a new place. rotate(90)
	        // followed by translate(0, -height) maps bitmap point (x, y) to screen (height - y,
	        // x), which is a quarter turn clockwise inside [0, height].
	        if(orientation == 0){
	        	path.reset();
		 
		        // The path is the bitmap's lower half, which the quarter turn places on the left
		        // half of the screen square.
		        int half = height/2;
		 
		        path.moveTo(0, half);
		        path.lineTo(0, height);
		        path.lineTo(height, height);
		        path.lineTo(height, half);
		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	canvas.translate(0, -height);
	        	
		        canvas.drawPath(path, paint);
		        
		        // The combined transform maps (x, y) to (y, x), so the second copy fills the right
		        // half as a mirror image, meeting the first copy at the bitmap's middle row.
		        canvas.scale(1, -1);
		        canvas.translate(0, -height);
		        
		        canvas.drawPath(path, paint);
	        
	        }else if(orientation == 6){
	        	
	        	path.reset();
	        	int half = height/2;
		 
	        	// With no moveTo the path starts at (0, 0), so it covers the bitmap's upper half.
	        	path.lineTo(height, 0);
	        	path.lineTo(height, half);
	        	path.lineTo(0, half);
		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	// translate(0, -half) gives (half - y, x): the left half of the screen, with the
	        	// bitmap's top row on the centre line.
	        	canvas.translate(0, -half);
	        	
		        canvas.drawPath(path, paint);
		        
		        // The second copy maps (x, y) to (half + y, x), mirroring the left half onto the
		        // right.
		        canvas.scale(1, -1);
		        canvas.translate(0, 0);
		        
		        canvas.drawPath(path, paint);
	        	
	        }else if(orientation == 13){
	        		        	
	        	path.reset();
	        	int half = height/2;
		 
	        	path.lineTo(height, 0);
	        	path.lineTo(height, half);
	        	path.lineTo(0, half);
		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	canvas.translate(0, -half);
	        	
		        canvas.drawPath(path, paint);
		        
		        // This gives (half + y, height - x), so for an even height the right half is the
		        // left half turned 180 degrees about the centre, not mirrored.
		        canvas.scale(-1, -1);
		        canvas.translate(-height, 0);
		        
		        canvas.drawPath(path, paint);
	        	
	        }else if(orientation == 14){
	        	
	        	// Draws exactly as mode 6; the two branches are identical.
	        	path.reset();
	        	int half = height/2;
		 
	        	path.lineTo(height, 0);
	        	path.lineTo(height, half);
	        	path.lineTo(0, half);
		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	canvas.translate(0, -half);
	        	
		        canvas.drawPath(path, paint);
		        
		        canvas.scale(1, -1);
		        canvas.translate(0, 0);
		        
		        canvas.drawPath(path, paint);
	
	        }else if(orientation == 1){
	        	
	        	path.reset();
		        
		        int half = height/2;
		        
		        // The path is the bitmap's left half, which the quarter turn places on the top
		        // half of the screen square.
		        path.lineTo(0, height);
		        path.lineTo(half, height);
		        path.lineTo(half, 0);
		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	canvas.translate(0, -height);
	        	
		        canvas.drawPath(path, paint);
		        
		        // Maps (x, y) to (height - y, height - x), mirroring the top half onto the bottom.
		        canvas.scale(-1, 1);
		        canvas.translate(-height, 0);
		        
		        canvas.drawPath(path, paint);
		        
	        }else if(orientation == 7){
	        	
	        	path.reset();
	        	
		        int half = height/2;
		        
		        // The path is the bitmap's right half.
		        path.moveTo(half, 0);
		        path.lineTo(half, height);
		        path.lineTo(height, height);
		        path.lineTo(height, 0);

		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	// The extra -half shift gives (height - y, x - half), so this half also lands on
	        	// the top of the screen.
	        	canvas.translate(-half, -height);
	        	
		        canvas.drawPath(path, paint);
		        
		        canvas.scale(-1, 1);
		        // Maps (x, y) to (height - y, 2*height - half - x), so the bottom half is filled
		        // mirrored and the seam is the bitmap's right edge.
		        canvas.translate(-height - height, 0);
		        
		        canvas.drawPath(path, paint);
	        	
	        }else if(orientation == 11){
	        	
	        	path.reset();
	        	
		        int half = height/2;
		        
		        path.moveTo(half, 0);
		        path.lineTo(half, height);
		        path.lineTo(height, height);
		        path.lineTo(height, 0);

		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	// Without the extra shift the right half lands on the bottom of the screen; the
	        	// second copy mirrors it to the top, with the seam at the bitmap's middle column.
	        	canvas.translate(0, -height);
	        	
		        canvas.drawPath(path, paint);
		        
		        canvas.scale(-1, 1);
		        canvas.translate(-height, 0);
		        
		        canvas.drawPath(path, paint);
	        	
	        }else if(orientation == 12){
	        	
	        	path.reset();
	        	
		        int half = height/2;
		        
		        path.moveTo(half, 0);
		        path.lineTo(half, height);
		        path.lineTo(height, height);
		        path.lineTo(height, 0);

		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	canvas.translate(0, -height);
	        	
		        canvas.drawPath(path, paint);
		        
		        // Maps (x, y) to (y, height - x), turning the bottom half 180 degrees onto the
		        // top.
		        canvas.scale(-1, -1);
		        canvas.translate(-height, -height);
		        
		        canvas.drawPath(path, paint);
	 	
	        }else if(orientation == 2){
	        	
	        	path.reset();
		        
		        // The triangle (0,0), (0,height), (height,height) is the bitmap's lower-left half,
		        // and the first copy shows it on the screen's upper-left triangle.
		        path.lineTo(0, height);
		        path.lineTo(height, height);
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	canvas.translate(0, -height);
	        	
		        canvas.drawPath(path, paint);
		        
		        // These transforms map (x, y) to (height - x, y), so a first-copy screen point (X,
		        // Y) reappears at (height - Y, height - X), reflected across the anti-diagonal.
		        canvas.scale(-1, 1);
		        canvas.rotate(90);
		        canvas.drawPath(path, paint);
	        	
	        }else if(orientation == 8){
	        	
	        	path.reset();

		        // The triangle (0,0), (0,height), (height,0) is the bitmap's upper-left half; the
		        // first copy lands where screen y is at most screen x.
		        path.lineTo(0, height);
		        path.lineTo(height, 0);
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	
	        	canvas.rotate(90);
	        	canvas.translate(0, -height);
	        	
		        canvas.drawPath(path, paint);
		        
		        // Reflects across the anti-diagonal onto the lower-right triangle.
		        canvas.scale(1, -1);
		        canvas.rotate(90);
		        canvas.translate(-height, -height);
		        // The combined transform maps (x, y) to (x, height - y), so a first-copy point (X,
		        // Y) reappears at (Y, X).
		        canvas.drawPath(path, paint);
	        	
	        }else if(orientation == 3){
	        	// Uses the same path and transforms as mode 8.
	        	path.reset();
		        
		        path.lineTo(0, height);
		        path.lineTo(height, 0);
		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);

	        	canvas.rotate(90);
	        	canvas.translate(0, -height);
	        	
		        canvas.drawPath(path, paint);
		        
		        canvas.scale(1, -1);
		        canvas.rotate(90);
		        canvas.translate(-height, -height);
		        canvas.drawPath(path, paint);
		        
	        }else if(orientation == 4){
		        
	        	path.reset();
		 
		        // A wedge running from the bitmap's left edge to its centre point.
		        path.lineTo(height/2, height/2);
		        path.lineTo(0, height);
		        
		        path.close();
		        
		        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
		        paint.setShader(bitmapShader);
		        
		        paint.setStyle(Style.FILL);
	        	canvas.rotate(90);	
	        	
	        	// Each save/restore pair starts its copy from the rotate(90) state, so the four
	        	// copies' transforms do not stack.
	        	canvas.save();
	        	
	        	// Copy 1 maps (x, y) to (height - y, x), placing the wedge's base on the top edge.
	        	canvas.translate(0, -height);
	        	canvas.drawPath(path, paint);
	        	
	        	canvas.restore();
		        
	        	canvas.save();

	        	// Copy 2 maps (x, y) to (height - x, y), placing the base on the right edge.
	        	canvas.translate(0, -height);
	        	
	        	canvas.rotate(90);	
		        
	        	canvas.translate(0, 0);
	        	
	        	canvas.scale(1, -1);
	        	canvas.drawPath(path, paint);
	        	
	        	canvas.restore();
	        	canvas.save();
	        	
	        	// Copy 3 maps (x, y) to (y, height - x), placing the base on the bottom edge.
	        	canvas.translate(0, -height);
	        	canvas.rotate(180);
	        	
	        	canvas.translate(-height, -height);
	        	canvas.drawPath(path, paint);
	        	
	        	canvas.restore();
	        	canvas.save();
	        	
	        	// rotate(-90) cancels the outer quarter turn; copy 4 maps (x, y) to (x, height -
	        	// y), placing the base on the left edge, so four wedges meet at the centre.
	        	canvas.rotate(-90);
	        	canvas.translate(0, height);
	        	canvas.scale(1, -1);
	        	canvas.drawPath(path, paint);
		        
	        	canvas.restore();
	        	
	        }else if(orientation == 5){
	        	path.reset();
			 
			        int loc = height/2;
			 
			        // A wedge from the bitmap's right edge; with the same four transforms as mode
			        // 4, its base lands on the bottom, left, top and right edges in turn.
			        path.moveTo(height, 0);
			        path.lineTo(loc, loc);
			        path.lineTo(height, height);

			        
			        path.close();
			        
			        BitmapShader bitmapShader = new BitmapShader(imageBitmap, TileMode.CLAMP, TileMode.CLAMP);
			        paint.setShader(bitmapShader);

			        paint.setStyle(Style.FILL);
			        
		        	canvas.rotate(90);	
		        	
		        	canvas.save();
		        	
		        	canvas.translate(0, -height);
		        	canvas.drawPath(path, paint);
		        	
		        	canvas.restore();
			        
		        	canvas.save();

		        	canvas.translate(0, -height);
		        	
		        	canvas.rotate(90);	
			        
		        	canvas.translate(0, 0);
		        	
		        	canvas.scale(1, -1);
		        	canvas.drawPath(path, paint);
		        	
		        	canvas.restore();
		        	canvas.save();
		        	
		        	canvas.translate(0, -height);
		        	canvas.rotate(180);
		        	
		        	canvas.translate(-height, -height);
		        	canvas.drawPath(path, paint);
		        	
		        	canvas.restore();
		        	canvas.save();
		        	
		        	canvas.rotate(-90);
		        	canvas.translate(0, height);
		        	canvas.scale(1, -1);
		        	canvas.drawPath(path, paint);
			        
		        	canvas.restore();
	        	
	        }
	
        }
      
		// Requests another draw on every pass; this loop is what refreshes the view as new frames
		// arrive.
		invalidate();
    }
   
    
	@Override
	public boolean onTouchEvent (MotionEvent event){
		
		boolean result = false;

		// Returning true on down makes the later events of the same gesture come here.
		if (event.getAction() == MotionEvent.ACTION_DOWN){			
			if(autoFocusEnabled){
				// Needs camera to be set; each touch-down starts a new focus cycle whose result
				// AutoFocusListener ignores.
				camera.autoFocus(new AutoFocusListener(this));
			}
			
			result = true;
		}else{
			try {
				// Any other action pauses the calling thread for 30 ms before the default
				// handling.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			result = super.onTouchEvent(event);
			
		}
		
		return result;
	}
	
}
