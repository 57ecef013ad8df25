package com.seldedor.mirrord.v2;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The camera screen: the live camera shown mirrored by Preview's CameraView, and a menu to pick the
 * layout and take a picture.
 */
public class CameraPreview extends SherlockActivity{

	Preview previewView;
	Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		previewView = new Preview(this);
		setContentView(previewView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		previewView.attachCamera(camera);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets go of the camera so other apps, and the next onResume, can open it.
		previewView.setCamera(null);
		camera.release();
		camera = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The picture item's id lies outside the layouts' ids.
		menu.add(Menu.NONE, -1, Menu.NONE, "Take Picture");
		Mirrored.addLayoutItems(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == -1){
			camera.takePicture(null, null, new PictureSaver(this));
		}else{
			previewView.getZoomLevel(item.getItemId());
		}
		return true;
	}

	/**
	 * A new, uniquely named jpg file in the app's picture folder, or null when none can be made.
	 * The type is the media kind; its callers ask for pictures (0), the only kind made.
	 */
	static File createMediaFile(Context context, int type) {
		File directory = GalleryLoader.pictureDirectory(context);
		directory.mkdirs();
		try {
			return File.createTempFile("mirrord", ".jpg", directory);
		} catch (IOException e) {
			Log.d("A", "Error creating media file: " + e.getMessage());
			return null;
		}
	}
}
