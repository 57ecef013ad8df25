package com.seldedor.mirrord.v2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * The preview view, which is not itself the surface view; the surface view is its child.
 */
class Preview extends ViewGroup implements SurfaceHolder.Callback
{
    private final String tag = "Preview";
    CameraView cameraView;
    SurfaceHolder holder;

    Size previewSize;
    List supportedSizes;
    Camera camera;
    Display display;

    private int sizeMode = 0;
    private String flashMode = "auto";
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;


    Preview(Context context)
    {
        super(context);

        cameraView = new CameraView(context);
        addView(cameraView);

        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        holder = cameraView.getHolder();
        // Only this constructor sets the push-buffer surface type.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The camera's preview is started and stopped by these surface callbacks.
        holder.addCallback(this);
    }

    public Preview(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        cameraView = new CameraView(context);
        addView(cameraView);

        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        holder = cameraView.getHolder();
        holder.addCallback(this);
    }


    public Preview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        cameraView = new CameraView(context);
        addView(cameraView);

        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        holder = cameraView.getHolder();
        holder.addCallback(this);
    }

    /**
     * Find the best preview size to pick, for a preview in a view of the given size.
     *
     * @param sizes from params
     * @param w from surfaceChanged
     * @param h from surfaceChanged
     * @return the largest size fitting within w by h, or null if none does
     */
    private Size findBestSize(List sizes, int w, int h)
    {
        Size best = null;
        Iterator i = sizes.iterator();
        Size s;
        while (i.hasNext())
        {
            s = (Size)i.next();
            // Only strictly larger areas replace the best size, so among equal areas the first one
            // listed wins. Example: a 1080x1920 surface rejects 1920x1080 because its width is
            // over 1080.
            if (s.width <= w && s.height <= h)
            {
                if (best == null)
                    best = s;
                else if (s.width * s.height > best.width * best.height)
                    best = s;
            }
        }
        return best;
    }

    /**
     * Alternate criteria for picking a suitable size.  The size is the largest supported size whose
     * width is not larger than the given height.
     *
     * @param sizes from params
     * @param width not used
     * @param height from surfaceChanged
     * @return the chosen size, or null if none fits
     */
    private Size findBestSizeWithinWidth(List sizes, int width, int height)
    {
        Size best = null;
        Iterator i = sizes.iterator();
        Size s;
        while (i.hasNext())
        {
            s = (Size) i.next();
            // Only the size's width is checked, against the surface height. Example: on a
            // 1080x1920 surface, 1920x1080 qualifies.
            if (s.width <= height)
            {
                if (best == null)
                    best = s;
                else if (s.width * s.height > best.width * best.height)
                    best = s;
            }
        }
        return best;
    }

    /**
     * Returns the value reported by the camera view's getOrientation().
     */
    public int getZoom()
    {
        return cameraView.getOrientation();
    }

    /**
     * Passes the given value to the camera view's setOrientation() and returns its result.
     */
    public int getZoomLevel(int zoom)
    {
        return cameraView.setOrientation(zoom);
    }

    /**
     * The CameraView needs to know the Camera object.
     *
     * @param camera
     */
    public void setCamera(Camera camera)
    {
        this.camera = camera;
        cameraView.setCamera(camera);
        // With a null camera the earlier supported sizes are kept.
        if (this.camera != null)
        {
            supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
            requestLayout();
        }
    }

    /**
     * The Preview needs to know what flash mode is set too.
     *
     * @param mode
     */
    public void setFlashMode(String mode)
    {
        this.flashMode = mode;
    }

    /**
     * How to pick the preview size.  With mode 0 we pick the largest preview size for the camera
     * that still fits within the surface.  Otherwise we pick the largest size whose width is not
     * larger than the surface height.
     *
     * @param mode
     */
    public void setSizeMode(int mode)
    {
        this.sizeMode = mode;
    }

    public void attachCamera(Camera camera)
    {
        setCamera(camera);
        try
        {
            camera.setPreviewDisplay(holder);
        }
        catch (IOException e)
        {
            Log.e(tag, "IOException caused by setPreviewDisplay()", e);
        }

        Camera.Parameters parameters = camera.getParameters();
        requestLayout();

        camera.setParameters(parameters);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (changed && getChildCount() > 0)
        {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            // Until a preview size is chosen, the child fills the parent.
            int previewWidth = width;
            int previewHeight = height;
            if (previewSize != null)
            {
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }

            // Center the child SurfaceView within the parent.
            if (width * previewHeight > height * previewWidth)
            {
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0,
                        (width + scaledChildWidth) / 2, height);
            } else
            {
                // Example: a 1080x1920 parent with a 1920x1080 preview gives a child height of
                // 1080*1080/1920 = 607, placed at top 656.
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2,
                        width, (height + scaledChildHeight) / 2);
            }
        }
    }

    // ================= Implementation of SurfaceHolder.Callback ===========

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        surfaceWidth = w;
        surfaceHeight = h;

        cameraView.setWillNotDraw(false);

        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();

            List focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                cameraView.setAutoFocusEnabled(true);
            }

            Size preferredSize;
            if (sizeMode == 0)
                preferredSize = findBestSize(parameters.getSupportedPreviewSizes(), w, h);
            else
                preferredSize = findBestSizeWithinWidth(parameters.getSupportedPreviewSizes(), w, h);
            // When no size fits, the first one listed is taken; onLayout() scales the view to it.
            if (preferredSize == null)
                preferredSize = (Size) parameters.getSupportedPreviewSizes().get(0);

            previewSize = preferredSize;

            // A camera without a flash, or without this mode, lists no such mode and refuses it.
            List flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode))
                parameters.setFlashMode(flashMode);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            List supportedPictures = parameters.getSupportedPictureSizes();
            // Takes whichever supported picture size the camera lists first.
            Camera.Size next = (Camera.Size) supportedPictures.get(0);
            parameters.setPictureSize(next.width, next.height);

            int height = previewSize.height;
            int width = previewSize.width;

            cameraView.setPreviewSize(width, height);

            /* calculate the size of the data buffer (image size times # bits per pixel = total bits,
             * / 8 = bytes */
            int numPixels = width * height;
            double bitsPerPixel = ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat());
            // Example: NV21 uses 12 bits per pixel, so 640x480 needs 307200 * 12 / 8 = 460800
            // bytes.
            int dataBufferSize = (int) (numPixels * (1.0/8) * bitsPerPixel);

            /* Allocate three callback buffers of that size */
            byte[] buf1 = new byte[dataBufferSize];
            byte[] buf2 = new byte[dataBufferSize];
            byte[] buf3 = new byte[dataBufferSize];

            // With buffered preview callbacks, frames that arrive while no buffer is queued are
            // dropped. Three buffers let the camera fill one while others are in use.
            camera.addCallbackBuffer(buf1);
            camera.addCallbackBuffer(buf2);
            camera.addCallbackBuffer(buf3);

            camera.setParameters(parameters);
            try
            {
                camera.startPreview();
            }
            catch (Exception e)
            {
                Log.e(tag, "Could not start preview", e);
                // The field is cleared so later callbacks skip the released camera.
                camera.release();
                camera = null;
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            if (camera != null)
            {
                // The view gets frames through the buffers queued in surfaceChanged().
                camera.setPreviewCallbackWithBuffer(cameraView);
                camera.setPreviewDisplay(this.holder);
            }
        }
        catch (IOException e)
        {
            Log.e(tag, "IOException caused by setPreviewDisplay()", e);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Only stops the preview; the camera is released elsewhere.
        if (camera != null)
            camera.stopPreview();
    }
}
