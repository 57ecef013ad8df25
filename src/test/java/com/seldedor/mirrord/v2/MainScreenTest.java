/*
 * Checks the launcher's thumbnail row against the app-private picture folder. Each test writes any
 * pictures first; start then sets the activity up and runs its loader to the end before the row is
 * read. Thumbnail clicks are judged by the intent they start, and separate tests cover the camera
 * button and the path resolver.
 */
package com.seldedor.mirrord.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ActivityController<MainMirroredActivity> controller;
	private File folder;

	@Before
	public void setUp() {
		Background.pause();
		controller = Robolectric.buildActivity(MainMirroredActivity.class);
		// Got before setup so that pictures a test writes are in place when the loader first runs
		// in onResume.
		folder = controller.get().getDir("mirrord2", Context.MODE_PRIVATE);
	}

	private LinearLayout start() {
		controller.setup();
		Background.finish();
		return controller.get().findViewById(R.id.imageSwitcher1);
	}

	private Intent click(LinearLayout row, int index) {
		row.getChildAt(index).performClick();
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	/**
	 * Writes a blank bitmap of the given size as real JPEG data, not empty bytes, so the file is a
	 * genuine picture.
	 */
	static void writeJpeg(File file, int width, int height) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void withNoPicturesTheRowHoldsTheSampleWhichOpensTheMirrorScreen() {
		LinearLayout row = start();

		assertEquals(1, row.getChildCount());
		Intent intent = click(row, 0);
		assertEquals(Mirrored.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("sample", false));
		assertFalse(intent.hasExtra("path"));
	}

	@Test
	public void rowHoldsFourJpgsOnlyThenTheSampleAndReloadsWithoutDoubles() throws Exception {
		for (int i = 0; i < 5; i++) {
			writeJpeg(new File(folder, "p" + i + ".jpg"), 40, 30);
		}
		// Five jpgs and one png: the row must hold four thumbnails and the sample last, five
		// children in all, with the png left out.
		writeJpeg(new File(folder, "other.png"), 40, 30);
		LinearLayout row = start();

		assertEquals(5, row.getChildCount());
		assertTrue(click(row, 4).getBooleanExtra("sample", false));
		for (int i = 0; i < 4; i++) {
			assertTrue(click(row, i).getStringExtra("path").endsWith(".jpg"));
		}

		// onResume loads again; the count staying at five means the row is refilled, not added to.
		controller.pause().resume();
		Background.finish();
		assertEquals(5, row.getChildCount());
	}

	@Test
	public void thumbnailOpensTheMirrorScreenOnItsFile() throws Exception {
		File picture = new File(folder, "taken.jpg");
		writeJpeg(picture, 40, 30);
		LinearLayout row = start();

		Intent intent = click(row, 0);
		assertEquals("Loading....", ShadowToast.getTextOfLatestToast());
		assertEquals(Mirrored.class.getName(), intent.getComponent().getClassName());
		assertEquals(picture.getAbsolutePath(), intent.getStringExtra("path"));
		// Thumbnails carry the gallery flag, while the sample sends the sample flag and no path.
		assertTrue(intent.getBooleanExtra("gallery", false));
	}

	@Test
	public void cameraButtonOpensTheCameraScreen() {
		start();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The camera button is taken as the second child of the main layout's root view, so this
		// depends on the order of that layout.
		Button camera = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(1);

		camera.performClick();
		assertEquals(CameraPreview.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resolveImagePathTakesPlainPathsAndFileAddresses() {
		Context context = controller.get();
		assertEquals("/pictures/a b.jpg", MainMirroredActivity.resolveImagePath(context, "/pictures/a b.jpg"));
		// Uri.getPath decodes %20, so both forms give the same path with a space.
		assertEquals("/pictures/a b.jpg", MainMirroredActivity.resolveImagePath(context, "file:///pictures/a%20b.jpg"));
	}
}
