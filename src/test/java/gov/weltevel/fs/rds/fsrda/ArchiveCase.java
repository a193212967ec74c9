package gov.weltevel.fs.rds.fsrda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.ArchiveWebService;

/** Runs the stand-in web service around a test class, and waits for replies on the main looper. */
public abstract class ArchiveCase {
	@BeforeClass
	public static void startService() throws Exception {
		ArchiveWebService.start();
	}

	@AfterClass
	public static void stopService() {
		ArchiveWebService.stop();
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private final List<Runnable> heldBackgroundWork = new ArrayList<>();

	/** From now on, the background work of AsyncTasks waits until releaseBackgroundWork. */
	void holdBackgroundWork() {
		ShadowPausedAsyncTask.overrideExecutor(heldBackgroundWork::add);
	}

	void releaseBackgroundWork() {
		heldBackgroundWork.forEach(Runnable::run);
		heldBackgroundWork.clear();
	}

	/** Launches the app, taps the given row of the list and opens the detail screen it starts. */
	static ProductDetailActivity openDetailOfRow(int row) throws InterruptedException {
		ProductsListActivity activity = Robolectric.setupActivity(ProductsListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvItems);
		waitUntil(() -> list.getCount() == 10);
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ProductDetailActivity.class, started).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
