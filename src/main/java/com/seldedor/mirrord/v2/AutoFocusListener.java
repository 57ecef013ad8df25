/*
 * Receives autofocus results for a CameraView and ignores them; nothing follows a focus.
 */
package com.seldedor.mirrord.v2;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback{

	final CameraView view;
	
	AutoFocusListener(CameraView view){
		this.view = view;
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

}
