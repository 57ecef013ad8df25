package com.seldedor.mirrord.v2;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Arrange for the given bitmap to be displayed as a thumbnail image, and the given file path to
 * be used as an onclick target.
 */
class ThumbnailAdder implements Runnable
{
        /** This is just a reference to the Gallery AsyncTask. */
        final GalleryLoader loader;
        private final Bitmap bitmap;
        private final String path;

        ThumbnailAdder(GalleryLoader loader, Bitmap bitmap, String path)
        {
            this.loader = loader;
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        public void run()
        {
            // Runs on the UI thread, posted by GalleryLoader, since views may only be changed
            // there.
            ImageView image = new ImageView(loader.activity);
            image.setImageBitmap(bitmap);
            // Horizontal padding spaces the thumbnails apart in the row.
            image.setPadding(5, 0, 5, 0);
            image.setOnClickListener(new ThumbnailClickListener(this, path));
            LinearLayout rootView = loader.activity.findViewById(R.id.imageSwitcher1);
            rootView.addView(image);
        }
}
