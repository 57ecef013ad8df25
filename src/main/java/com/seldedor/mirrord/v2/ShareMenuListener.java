/*
 * Menu-item handler that opens a share chooser once an image has been saved, and otherwise saves
 * first and has the task share afterwards.
 */
package com.seldedor.mirrord.v2;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

class ShareMenuListener implements MenuItem.OnMenuItemClickListener{

	final Mirrored activity;
	
	ShareMenuListener(Mirrored activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if(activity.imagePath != null){
			activity.startActivity(Intent.createChooser(activity.createShareIntent(), "Share To.."));
		}else{
			// The two extra strings only make the array length three, which SaveImageTask reads as
			// share-after-save.
			new SaveImageTask(activity).execute(new String[]{activity.savedPath, "fart", "poop"});
		}
		return true;
	}

}
