/*
 * Stand-in for the old AdMob banner view, an ad service that no registry serves and that is not
 * rebuilt here. It is a plain view a layout can hold; it asks no server and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
