/*
 * Menu-item handler that finishes the Mirrored activity it was built with and reports the click as
 * handled.
 */
package com.seldedor.mirrord.v2;

import com.actionbarsherlock.view.MenuItem;

class ExitMenuListener implements MenuItem.OnMenuItemClickListener{

	final Mirrored activity;
	
	ExitMenuListener(Mirrored activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.finish();
		return true;
	}

}
