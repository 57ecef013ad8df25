/*
 * Opens the Mirrored activity from the sample thumbnail, marking the intent as the sample and as
 * coming from the gallery instead of passing a file path.
 */
package com.seldedor.mirrord.v2;

import android.content.Intent;
import android.view.View;

/**
 * Handles someone clicking on the thumbnail for the sample image.
 */
class SampleClickListener implements View.OnClickListener
{
        final SampleAdder adder;

        SampleClickListener(SampleAdder adder)
        {
            this.adder = adder;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(adder.loader.activity, Mirrored.class);
            intent.putExtra("sample", true);
            intent.putExtra("gallery", true);
            adder.loader.activity.startActivity(intent);
        }
}
