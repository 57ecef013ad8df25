package com.seldedor.mirrord.v2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

/**
 * The mirror screen: shows the chosen picture, or the sample, mirrored by the MirrorSurface, and
 * saves or shares the mirrored picture.
 */
public class Mirrored extends SherlockActivity{

	/** The mirror layouts MirrorSurface and CameraView draw, one menu item each. */
	static final int[] LAYOUTS = {0, 1, 2, 3, 5, 6, 7, 11, 12, 13, 14};

	MirrorSurface mirrorSurface;
	Bitmap previewBitmap;
	/** The sample size LoadBitmapTask decoded the preview with. */
	int sampleSize;
	/** Set while a save is in progress. */
	boolean saveInProgress = false;
	/** The source picture; null for the sample. */
	String savedPath;
	/** The last saved picture; null until a save. */
	String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirrored);
		mirrorSurface = (MirrorSurface) findViewById(R.id.mirrorSurface);

		Intent intent = getIntent();
		mirrorSurface.setType(intent.getIntExtra("type", 0));
		savedPath = intent.getStringExtra("path");
		// Two params make LoadBitmapTask decode the sample drawable.
		String[] params = intent.getBooleanExtra("sample", false)
				? new String[]{null, null} : new String[]{savedPath};
		new LoadBitmapTask(this).execute(params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Save").setOnMenuItemClickListener(new SaveMenuListener(this));
		menu.add("Share").setOnMenuItemClickListener(new ShareMenuListener(this));
		menu.add("Exit").setOnMenuItemClickListener(new ExitMenuListener(this));
		addLayoutItems(menu);
		return true;
	}

	/** One item a layout, with the layout's type as its id; the camera screen offers the same. */
	static void addLayoutItems(Menu menu) {
		for(int type : LAYOUTS){
			menu.add(Menu.NONE, type, Menu.NONE, "Layout " + type);
		}
	}

	/** The layout items carry their type as item id. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mirrorSurface.setType(item.getItemId());
		return true;
	}

	Intent createShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		return intent;
	}

	File createImageFile(int type) {
		return CameraPreview.createMediaFile(this, type);
	}

	/**
	 * Draws the h by h square that the surface shows for the type, h being the source's height.
	 * Fuzz is in preview pixels, so it is scaled to the source.
	 */
	Bitmap mirrorBitmap(Bitmap source, int type, int fuzz) {
		int height = source.getHeight();
		if(previewBitmap != null){
			fuzz = fuzz * height / previewBitmap.getHeight();
		}
		Bitmap mirrored = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
		// The save runs off the UI thread, so it draws with its own path and paint.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		MirrorSurface.drawMirror(new Canvas(mirrored), source, type, fuzz, new Path(), paint);
		return mirrored;
	}
}
