/*
 * Exercises the mirror screen under Robolectric with native graphics, so pixels can be read back.
 * Each test starts the activity with one extra, the sample flag or a picture path, runs the bitmap
 * loading to the end, then builds the menu. Results are judged by the green pixels of the sample's
 * tree: the on-screen square and the saved files are compared by mirror symmetry or by scaled
 * position. The save, share and exit items are clicked through the menu, and their background work
 * runs before any assertion.
 */
package com.seldedor.mirrord.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirroredTest {

	private Mirrored activity;
	private RoboMenu menu;
	private File folder;

	@Before
	public void setUp() {
		// Paused before any activity exists, so LoadBitmapTask and the save task queue until
		// Background.finish.
		Background.pause();
		folder = RuntimeEnvironment.getApplication().getDir("mirrord2", Context.MODE_PRIVATE);
	}

	private void start(String extra, Object value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mirrored.class);
		if (value instanceof String) {
			intent.putExtra(extra, (String) value);
		} else {
			// Any value that is not a String is cast to Boolean, so only those two kinds of extra
			// are supported.
			intent.putExtra(extra, (Boolean) value);
		}
		activity = Robolectric.buildActivity(Mirrored.class, intent).setup().get();
		Background.finish();
		menu = new RoboMenu(activity);
		// The menu is filled only after the load has run.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
	}

	private MenuItem item(String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private void click(String title) {
		((RoboMenuItem) item(title)).click();
		Background.finish();
	}

	/** The h by h square the surface shows, h being its bitmap's height. */
	private Bitmap onScreen() {
		MirrorSurface surface = activity.mirrorSurface;
		Bitmap screen = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
		surface.draw(new Canvas(screen));
		int h = surface.bitmap.getHeight();
		// Worked example: a surface 320 wide showing a bitmap 150 high puts the square's left edge
		// at (320 - 150) / 2 = 85.
		return Bitmap.createBitmap(screen, (surface.getWidth() - h) / 2, (surface.getHeight() - h) / 2, h, h);
	}

	private static boolean green(int pixel) {
		// A pixel counts as tree when its green exceeds its red by more than 60.
		return Color.green(pixel) > Color.red(pixel) + 60;
	}

	/** Type 0 reflects the square left to right, and the tree shows on both sides. */
	private static void assertMirroredLeftToRight(Bitmap square) {
		int h = square.getWidth();
		int differ = 0;
		int greens = 0;
		// Every third pixel of the left half is compared with its mirror at h - 1 - x; up to five
		// mismatches are allowed, and over 20 green samples show the tree is there at all.
		for (int y = 0; y < h; y += 3) {
			for (int x = 0; x < h / 2; x += 3) {
				boolean left = green(square.getPixel(x, y));
				differ += left == green(square.getPixel(h - 1 - x, y)) ? 0 : 1;
				greens += left ? 1 : 0;
			}
		}
		assertTrue("tree shows", greens > 20);
		assertTrue("sides differ at " + differ + " points", differ <= 5);
	}

	private List<File> saved() {
		List<File> files = new ArrayList<>();
		// Only names starting with mirrord count, the prefix createMediaFile gives, so pictures a
		// test writes, such as big.jpg, are left out.
		for (File file : folder.listFiles()) {
			if (file.getName().startsWith("mirrord")) {
				files.add(file);
			}
		}
		return files;
	}

	@Test
	public void sampleOpensMirrored() {
		start("sample", true);

		assertEquals(200, activity.mirrorSurface.bitmap.getWidth());
		assertMirroredLeftToRight(onScreen());
	}

	@Test
	public void savedPictureOpensFittedToTheDisplayWidth() throws Exception {
		File picture = new File(folder, "big.jpg");
		MainScreenTest.writeJpeg(picture, 1000, 600);
		start("path", picture.getPath());

		// 1000 wide on a 320 display: round(1000 / 320) + 1 = 4.
		assertEquals(4, activity.sampleSize);
		// The decoded width follows the sample size: 1000 / 4 = 250.
		assertEquals(250, activity.mirrorSurface.bitmap.getWidth());
		assertEquals(picture.getPath(), activity.savedPath);
	}

	@Test
	public void eachLayoutItemSetsItsType() {
		start("sample", true);
		List<Integer> types = new ArrayList<>();
		for (int type : Mirrored.LAYOUTS) {
			// Each item is picked in LAYOUTS order and the surface type read back, so a wrong id
			// or title shows as a list mismatch.
			activity.onOptionsItemSelected(item("Layout " + type));
			types.add(activity.mirrorSurface.getType());
		}
		List<Integer> expected = new ArrayList<>();
		for (int type : Mirrored.LAYOUTS) {
			expected.add(type);
		}
		assertEquals(expected, types);
	}

	/** A drag in four equal moves, so the surface gets several scroll callbacks. */
	private static void drag(MirrorSurface surface, float dx, float dy) {
		long time = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int step = 1; step <= 4; step++) {
			surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * step, MotionEvent.ACTION_MOVE, 10 + dx * step / 4, 10 + dy * step / 4, 0));
		}
		surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
	}

	@Test
	public void dragShiftsFuzzWithinTheTypesRange() {
		start("sample", true);
		MirrorSurface surface = activity.mirrorSurface;

		drag(surface, 40, 0);
		assertEquals(40, surface.getFuzz());
		drag(surface, 300, 0);
		// The 200-wide sample gives fuzz a ceiling of 100 in type 0, so a 300-pixel drag stops
		// there.
		assertEquals(100, surface.getFuzz());

		// Type 1 takes vertical drags, up to half the bitmap height.
		surface.setType(1);
		drag(surface, 0, -300);
		// An upward drag cannot take fuzz below 0.
		assertEquals(0, surface.getFuzz());
		drag(surface, 0, 300);
		// 75 is half the sample's 150-pixel height.
		assertEquals(75, surface.getFuzz());

		// Type 6 keeps fuzz between half the width and the width.
		surface.setType(6);
		drag(surface, -300, 0);
		// A long leftward drag stops at the lower bound, half of 200.
		assertEquals(100, surface.getFuzz());
	}

	@Test
	public void surfaceMadeInCodeDrawsAndTakesDrags() {
		start("sample", true);
		Bitmap tree = activity.mirrorSurface.bitmap;
		int h = tree.getHeight();
		// Both code constructors are tried, the context-only one and the one with no attributes
		// and style 0; layout gives each an h by h size without a parent.
		for (MirrorSurface surface : new MirrorSurface[] {new MirrorSurface(activity), new MirrorSurface(activity, null, 0)}) {
			surface.setBitmap(tree.copy(Bitmap.Config.ARGB_8888, false));
			surface.layout(0, 0, h, h);
			Bitmap square = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
			surface.draw(new Canvas(square));
			assertMirroredLeftToRight(square);

			drag(surface, 40, 0);
			assertEquals(40, surface.getFuzz());
		}
	}

	@Test
	public void saveWritesTheMirroredSampleAndAnnouncesIt() {
		start("sample", true);

		click("Save");
		assertTrue(ShadowToast.showedToast("Processing Image"));
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved().size());
		assertEquals(saved().get(0).getPath(), activity.imagePath);
		Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved().get(0)), scan.getData());

		Bitmap picture = BitmapFactory.decodeFile(activity.imagePath);
		// A 300 by 300 picture shows the save draws at the source's height, twice the 150-pixel
		// preview.
		assertEquals(300, picture.getWidth());
		assertEquals(300, picture.getHeight());
		assertMirroredLeftToRight(picture);
	}

	@Test
	public void savedPictureMatchesTheScreenAtSourceScaleForTypeAndFuzz() {
		start("sample", true);
		activity.mirrorSurface.setType(2);
		// Worked example for mirrorBitmap: fuzz 30 in preview pixels becomes 30 * 300 / 150 = 60
		// at source scale.
		activity.mirrorSurface.setFuzz(30);
		Bitmap screen = onScreen();

		click("Save");
		Bitmap picture = BitmapFactory.decodeFile(activity.imagePath);
		int differ = 0;
		for (int y = 0; y < screen.getHeight(); y += 2) {
			for (int x = 0; x < screen.getWidth(); x += 2) {
				// Source scale is twice the screen's, so screen pixel (x, y) is matched with
				// picture pixel (2x + 1, 2y + 1), inside its 2 by 2 block.
				differ += green(screen.getPixel(x, y)) == green(picture.getPixel(2 * x + 1, 2 * y + 1)) ? 0 : 1;
			}
		}
		// Under 100 mismatches out of 75 * 75 = 5625 samples allows for edges that scale
		// differently.
		assertTrue("differ at " + differ + " points", differ < 100);
	}

	@Test
	public void saveWhileOneRunsSaysSaveInProgress() {
		start("sample", true);
		// Set by hand to look like a save already running.
		activity.saveInProgress = true;

		click("Save");
		assertEquals("Save In Progress", ShadowToast.getTextOfLatestToast());
		assertTrue(saved().isEmpty());
		assertNull(activity.imagePath);
	}

	@Test
	public void saveThatCannotMakeItsFileIsNotAnnouncedAndFreesTheNextSave() throws Exception {
		start("sample", true);
		// A plain file where the picture folder should be, so no picture file can be made.
		assertTrue(folder.delete());
		assertTrue(folder.createNewFile());

		click("Save");
		assertNotEquals("Image Saved", ShadowToast.getTextOfLatestToast());
		assertNull(activity.imagePath);
		assertTrue(shadowOf(activity).getBroadcastIntents().isEmpty());

		// With the file gone the folder can be made again, and the second save must succeed, so
		// the failed save must not have left saveInProgress set.
		assertTrue(folder.delete());
		click("Save");
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved().size());
	}

	private Uri sharedFile() {
		// Share is expected to start a chooser wrapping an ACTION_SEND of image/jpeg; the shared
		// Uri is returned for comparison.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void shareSavesFirstWhenNothingIsSavedThenSharesThatFile() {
		start("sample", true);

		// With imagePath still null, share saves first and then shares that file.
		click("Share");
		assertNotNull(activity.imagePath);
		assertEquals(Uri.fromFile(new File(activity.imagePath)), sharedFile());

		click("Share");
		assertEquals(Uri.fromFile(new File(activity.imagePath)), sharedFile());
		// The second share reuses the saved file, so the folder still holds one picture.
		assertEquals(1, saved().size());
	}

	@Test
	public void exitClosesTheScreen() {
		start("sample", true);

		click("Exit");
		// Exit is expected to finish the activity.
		assertTrue(activity.isFinishing());
	}
}
