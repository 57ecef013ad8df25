package com.seldedor.mirrord.v2;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements a Camera.PictureCallback, to perform an action after the camera takes a picture.
 * In this case, saving the data to disk and launching the mirror activity, so you can do
 * the mirroring on the saved picture.
 */
class PictureSaver implements Camera.PictureCallback
{
    final CameraPreview preview;
    /**
     * Implements a Camera.PictureCallback, which will be called when the CameraPreview tells the Camera
     * object to take a picture.
     *
     * @param preview
     */
    PictureSaver(CameraPreview preview)
    {
            this.preview = preview;
    }

    /**
     * Write the given data to storage, and launch the Mirrored activity.
     *
     * @param data
     * @param camera
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        // A null result means no file could be made; the picture data is then dropped.
        File pictureFile = CameraPreview.createMediaFile(preview, 0);

        if (pictureFile == null)
        {
            Log.d("A", "Error creating media file, check storage permissions: ");
            return;
        } else
        {
            /* save to disk, and launch the mirrored activity */
            try
            {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                try
                {
                    fos.write(data);
                }
                finally
                {
                    fos.close();
                }
                // Asks the media scanner to scan the new picture so it shows up in media listings.
                preview.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
                Intent intent = new Intent(preview, Mirrored.class);
                intent.putExtra("path", pictureFile.getPath());
                // The current mirror layout goes along as "type", so the mirror activity opens
                // with the same layout.
                intent.putExtra("type", preview.previewView.getZoom());
                preview.startActivity(intent);
            }
            catch (FileNotFoundException e)
            {
                Log.d("A", "File not found: " + e.getMessage());
            }
            catch (IOException e)
            {
                Log.d("A", "Error accessing file: " + e.getMessage());
            }
        }
    }
}
