package com.seldedor.mirrord.v2;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * When something is clicked, launch the Mirrored activity.
 */
class ThumbnailClickListener implements View.OnClickListener
{
        /** just a reference to the thumbnail adder that created this listener */
        final ThumbnailAdder adder;


        private final String path;

        ThumbnailClickListener(ThumbnailAdder adder, String path)
        {
            this.adder = adder;
            this.path = path;
        }

        @Override
        public void onClick(View v)
        {
            // The toast appears before the activity starts, because loading the full image can
            // take a while.
            Toast.makeText(adder.loader.activity, "Loading....", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(adder.loader.activity, Mirrored.class);
            // The stored path is resolved at click time, not when the thumbnail is made.
            intent.putExtra("path", MainMirroredActivity.resolveImagePath(adder.loader.activity, path));
            // Marks the launch as coming from the gallery.
            intent.putExtra("gallery", true);
            adder.loader.activity.startActivity(intent);
        }
}
