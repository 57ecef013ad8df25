/*
 * Renders the launcher once for viewing rather than checking it. The main activity is set up with
 * background tasks paused, its loaders are run to the end, and the whole window is drawn into a
 * bitmap and written out as a PNG.
 */
package com.seldedor.mirrord.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: the launcher's main screen, once its
 * thumbnails have loaded, drawn into target/start/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenStart {

	@Test
	public void start() throws Exception {
		// Must come before the activity is built, so the thumbnail loader queues on the paused
		// executor that finish then drains.
		Background.pause();
		MainMirroredActivity activity = Robolectric.buildActivity(MainMirroredActivity.class).setup().get();
		Background.finish();

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/start/main-screen.png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen drawn to " + file);
	}
}
