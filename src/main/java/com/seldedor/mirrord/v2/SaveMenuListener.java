/*
 * Menu-item handler that starts a background SaveImageTask for the activity's savedPath; the
 * single-element array means no share follows.
 */
package com.seldedor.mirrord.v2;

import com.actionbarsherlock.view.MenuItem;

class SaveMenuListener implements MenuItem.OnMenuItemClickListener{

	final Mirrored activity;
	
	SaveMenuListener(Mirrored activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		new SaveImageTask(activity).execute(new String[]{activity.savedPath});
		
		return true;
	}
	

}
