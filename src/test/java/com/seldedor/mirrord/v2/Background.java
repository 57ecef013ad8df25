package com.seldedor.mirrord.v2;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app's AsyncTasks on Robolectric's paused executor, so a run can let them finish. */
final class Background {

	private static PausedExecutorService executor;

	static void pause() {
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	/** Runs the queued tasks and what they post to the UI thread, until nothing is left. */
	static void finish() {
		do {
			shadowOf(getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}
}
