/*
 * Drives the camera screen under Robolectric's shadow camera. setUp builds and resumes the
 * activity, which leaves a camera open, and fills a RoboMenu so tests can pick items by title.
 * Tests fake the preview surface becoming ready, then check the preview size, flash mode, callback
 * buffers and autofocus. They also check the chosen layout, the saving of a taken picture, and the
 * release and reopening of the camera across pause and resume.
 */
package com.seldedor.mirrord.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	private ActivityController<CameraPreview> controller;
	private CameraPreview activity;
	private RoboMenu menu;

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so activity.camera is already open and attached
		// when each test begins.
		controller = Robolectric.buildActivity(CameraPreview.class).setup();
		activity = controller.get();
		menu = new RoboMenu(activity);
		// The options panel entry fills the RoboMenu as the app's own menu code does, giving
		// select a menu to search by title.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
	}

	/** What the system does once the preview's surface is there. */
	private void surfaceReady(int width, int height) {
		// Each registered callback gets surfaceCreated before surfaceChanged, the system's order;
		// one test calls this again after changing settings and expects the new values to reach
		// the camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.previewView.cameraView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}

	/**
	 * Calls onOptionsItemSelected directly with the first item whose title matches, and fails the
	 * test when no item does.
	 */
	private void select(String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				activity.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private Camera.Size previewSize() {
		return activity.camera.getParameters().getPreviewSize();
	}

	@Test
	public void cameraScreenStartsThePreviewWithBuffersAndFocusesOnTouch() {
		ShadowCamera camera = shadowOf(activity.camera);
		surfaceReady(640, 480);

		assertTrue(camera.isPreviewing());
		Camera.Size size = previewSize();
		assertTrue(activity.camera.getParameters().getSupportedPreviewSizes().contains(size));
		assertEquals(3, camera.getAddedCallbackBuffers().size());
		// NV21 takes 12 bits a pixel.
		assertEquals(size.width * size.height * 12 / 8, camera.getAddedCallbackBuffers().get(0).length);
		// Frames reach the CameraView, which keeps the latest and hands the one before back.
		camera.invokePreviewCallback(camera.getAddedCallbackBuffers().get(0));
		camera.invokePreviewCallback(camera.getAddedCallbackBuffers().get(1));
		// Trace: three buffers at start; the first frame is kept, the second replaces it and the
		// first is added back, so the shadow's list grows to four.
		assertEquals(4, camera.getAddedCallbackBuffers().size());

		// A touch down anywhere on the camera view is expected to ask the camera for autofocus.
		activity.previewView.cameraView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(camera.hasRequestedAutoFocus());
	}

	@Test
	public void sizeModesAndFlashModeReachTheCamera() {
		surfaceReady(640, 480);
		assertEquals(640, previewSize().width);
		assertEquals("auto", activity.camera.getParameters().getFlashMode());

		// Mode 1 takes the largest size no wider than the surface is high.
		activity.previewView.setSizeMode(1);
		activity.previewView.setFlashMode("on");
		surfaceReady(640, 480);
		// A surface 480 high is the limit here, so the 640-wide size is passed over for 320.
		assertEquals(320, previewSize().width);
		assertEquals("on", activity.camera.getParameters().getFlashMode());

		// A camera without a flash is asked for no flash mode. No size fits a 100x100 surface:
		// the first one listed is taken.
		shadowOf(activity.camera.getParameters()).setSupportedFlashModes();
		surfaceReady(100, 100);
		assertNull(activity.camera.getParameters().getFlashMode());
		assertTrue(shadowOf(activity.camera).isPreviewing());
		assertEquals(activity.camera.getParameters().getSupportedPreviewSizes().get(0), previewSize());
	}

	@Test
	public void chosenLayoutReachesTheCameraView() {
		select("Layout 7");
		assertEquals(7, activity.previewView.getZoom());
	}

	@Test
	public void takenPictureIsSavedAndOpensMirroredWithTheLayout() throws Exception {
		File folder = activity.getDir("mirrord2", Context.MODE_PRIVATE);
		// The layout is chosen before the picture, so the started intent must carry type 12.
		select("Layout 12");

		select("Take Picture");
		// The mirror screen is expected to have been started by the time the menu call returns,
		// with the new file's path.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Mirrored.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra("type", 0));
		File taken = new File(intent.getStringExtra("path"));
		assertEquals(folder, taken.getParentFile());
		assertTrue(taken.getName().endsWith(".jpg"));
		// The new file is announced to the media scanner by its file Uri.
		Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(taken), scan.getData());

		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9};
		// Calling PictureSaver directly with known bytes checks that the file holds exactly them
		// and that a second picture gets a name of its own.
		new PictureSaver(activity).onPictureTaken(jpeg, activity.camera);
		File second = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
		assertNotEquals(taken, second);
		assertArrayEquals(jpeg, Files.readAllBytes(second.toPath()));
	}

	@Test
	public void leavingReleasesTheCameraAndComingBackOpensItAgain() {
		Camera first = activity.camera;
		// Pausing must release the camera; resuming must open a different one and the preview view
		// must hold that new camera.
		controller.pause();
		assertTrue(shadowOf(first).isReleased());

		controller.resume();
		assertTrue(activity.camera != first);
		assertSame(activity.camera, activity.previewView.camera);
	}
}
