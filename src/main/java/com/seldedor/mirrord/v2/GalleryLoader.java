package com.seldedor.mirrord.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Create the thumbnails for the images saved on disk, and make them respond to a click.
*/
class GalleryLoader extends AsyncTask<Void, Void, Void>
{
    final MainMirroredActivity activity;

    /**
     *  Set up an AsyncTask to load thumbnails of Mirrord photos from storage.
     *
     * @param activity
     */
    GalleryLoader(MainMirroredActivity activity)
    {
            this.activity = activity;
    }

    /**
     * For up to four jpg files, starting from the end of the directory listing, make a thumbnail.
     * Once we have a thumbnail, add onclick function which will launch the mirrored activity.
     * Finally add the sample image thumbnail.
     *
     * @param arg
     * @return null
    */
    protected Void loadThumbnails(Void... arg)
    {
        File directory = pictureDirectory(activity);

        if (!directory.exists())
        {
            if (!directory.mkdirs())
            {
                Log.d("mirrord2", "failed to create directory");
                // Returning here also skips adding the sample thumbnail.
                return null;
            }
        }

            /* go through the files, creating a thumbnail and setting an on click listener if
             * the file is a jpg
             */
        int i = directory.list().length - 1;
        // File.list() order is unspecified, so "from the end" does not mean newest. At most four
        // images are taken.
        int counter = 0;
        while (i >= 0 && counter != 4)
        {
            String selectedPath = directory.getAbsolutePath() + "/"
                    + directory.list()[i];
            // Case-sensitive substring match anywhere in the path, so ".JPG" files are skipped.
            if (selectedPath.contains("jpg"))
            {
                counter++;
                // Decoding runs on this background thread; only adding the views is posted to the
                // UI thread.
                Bitmap thumbnail = BitmapScaler.decodeScaledBitmap(activity, selectedPath, 150, 150);
                activity.runOnUiThread(new ThumbnailAdder(this, thumbnail, selectedPath));
            }
            i--;
        }
        // Posted after the thumbnails, so the sample shows last in the row.
        activity.runOnUiThread(new SampleAdder(this));

        return null;
    }

    /**
     * The app's picture folder: Pictures/mirrord2 when there is an sdcard, else a private folder.
     * The thumbnails come from it and saved or taken pictures go into it.
     */
    static File pictureDirectory(Context activity)
    {
        File directory;
        String state = Environment.getExternalStorageState();
        /* check for sdcard */
        if (!state.equals(Environment.MEDIA_REMOVED)
                && !state.equals(Environment.MEDIA_UNMOUNTED))
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mirrord2");
        else
            directory = activity.getDir("mirrord2", Context.MODE_PRIVATE);
        return directory;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return loadThumbnails(params);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Runs on the UI thread before loading; clearing the row stops a reload from duplicating
        // thumbnails.
        LinearLayout rootView = activity.findViewById(R.id.imageSwitcher1);
        rootView.removeAllViews();
    }
}
