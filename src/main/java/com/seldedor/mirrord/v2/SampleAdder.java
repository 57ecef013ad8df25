package com.seldedor.mirrord.v2;

import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Add a thumbnail for the sample image.
 */
class SampleAdder implements Runnable
{
        /** Just a reference to the GalleryLoader AsyncTask */
        final GalleryLoader loader;

        SampleAdder(GalleryLoader loader)
        {
            this.loader = loader;
        }

        @Override
        public void run()
        {
            // Runs on the UI thread after all thumbnail adders were posted. Unlike them, it adds
            // no padding.
            ImageView image = new ImageView(loader.activity);
            image.setImageResource(R.drawable.tree_small);
            image.setOnClickListener(new SampleClickListener(this));
            LinearLayout rootView = loader.activity.findViewById(R.id.imageSwitcher1);
            rootView.addView(image);
        }
}
