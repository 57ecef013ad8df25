package com.seldedor.mirrord.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: a row of thumbnails of the saved pictures and the sample, and a way to the camera.
 * A plain Activity, as its loaders assign findViewById to LinearLayout without a cast, which
 * SherlockActivity's findViewById does not allow; the theme gives it the platform action bar.
 */
public class MainMirroredActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the row each time, so pictures saved meanwhile show up.
		new GalleryLoader(this).execute();
	}

	/** The camera button's click, named in the layout. */
	public void openCamera(View view) {
		startActivity(new Intent(this, CameraPreview.class));
	}

	/**
	 * The path the mirror screen opens for a thumbnail's stored path: a file:// address gives its
	 * path, anything else is taken as a plain path.
	 */
	static String resolveImagePath(Context context, String path) {
		Uri uri = Uri.parse(path);
		return "file".equals(uri.getScheme()) ? uri.getPath() : path;
	}
}
