/*
 * Tests the list screen against the paged search of ArchiveWebService: the progress dialog during
 * the first load, paging by scrolling to the end, what recreating the screen does to the pages,
 * the phone and tablet ways of showing a product, and an empty list when the service is down.
 * Pages hold ten rows. waitUntil polls the main looper while replies come in on background
 * threads, and scrollToEnd drives the list's scroll listener by hand.
 */
package gov.weltevel.fs.rds.fsrda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductsListActivityTest extends ArchiveCase {
	@Test
	public void launchShowsLoadingThenTheFirstTenTitles() throws Exception {
		// Holding the background work keeps the request pending, so the dialog can be inspected
		// before any reply exists.
		holdBackgroundWork();
		ProductsListActivity activity = Robolectric.setupActivity(ProductsListActivity.class);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("  Loading Data Products..  ", shadowOf(dialog).getMessage().toString());

		ListView list = (ListView) activity.findViewById(R.id.lvItems);
		releaseBackgroundWork();
		// By the time the first rows are in, the dialog must already be dismissed.
		waitUntil(() -> list.getCount() > 0);
		assertFalse(dialog.isShowing());
		assertEquals(10, list.getCount());
		assertEquals("Soil carbon and nitrogen in thinned ponderosa pine stands", list.getItemAtPosition(0).toString());
		assertEquals("Streamflow and sediment yield of small watersheds", list.getItemAtPosition(9).toString());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPagesUntilNothingNewComes() throws Exception {
		ProductsListActivity activity = Robolectric.setupActivity(ProductsListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvItems);
		waitUntil(() -> list.getCount() == 10);
		// A firstVisible above 0 proves the list really scrolled. The equality check that follows
		// then means appending page two kept the scroll position rather than jumping back to the
		// top.
		int firstVisible = scrollToEnd(list);
		assertTrue(firstVisible > 0);
		waitUntil(() -> list.getCount() == 20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(firstVisible, list.getFirstVisiblePosition());
		scrollToEnd(list);
		// The third page holds a single product, 21 in all. scrollToEnd still finds the listener
		// afterwards, so a short page does not stop paging; only the empty fourth page removes the
		// listener.
		waitUntil(() -> list.getCount() == 21);
		assertEquals("Lichen communities on tree trunks in urban forests", list.getItemAtPosition(20).toString());

		scrollToEnd(list); // page 4 brings nothing new: no further page is asked for
		waitUntil(() -> shadowOf(list).getOnScrollListener() == null);
		assertEquals(21, list.getCount());
	}

	@Test
	public void recreatingTheScreenShowsPageOneOnceAndPagesOnFromThere() throws Exception {
		ActivityController<ProductsListActivity> controller = Robolectric.buildActivity(ProductsListActivity.class).setup();
		ListView before = (ListView) controller.get().findViewById(R.id.lvItems);
		waitUntil(() -> before.getCount() == 10);
		scrollToEnd(before);
		waitUntil(() -> before.getCount() == 20);

		// After recreation the new list starts again at ten rows, and the next scroll brings row
		// 10, the first product of page two. So the page count restarts with the screen, and page
		// one is not shown twice.
		controller.recreate();
		ListView list = (ListView) controller.get().findViewById(R.id.lvItems);
		waitUntil(() -> list.getCount() > 0);
		assertEquals(10, list.getCount());
		scrollToEnd(list);
		waitUntil(() -> list.getCount() > 10);
		assertEquals("Fuel loads in mixed conifer forests", list.getItemAtPosition(10).toString());
	}

	@Test
	public void tappingARowOpensItsDetailScreen() throws Exception {
		ProductDetailActivity detail = openDetailOfRow(2);
		assertEquals("Fire severity plots after the Rodeo-Chediski fire", text(detail, R.id.tvTitle));
		assertEquals("RDS-2013-0003", text(detail, R.id.tvID));
		assertEquals("2013", text(detail, R.id.tvPubDate));
		assertEquals("Dogwood;  P; Elm;  R", text(detail, R.id.tvAuthors));
		assertTrue(text(detail, R.id.tvAbstract).startsWith("Tree mortality and char height"));
		assertEquals("Apache-Sitgreaves National Forests", text(detail, R.id.tvLocation));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void largeScreenShowsTheDetailPaneBesideTheList() throws Exception {
		// While the load is held back, the pane shows the welcome text of the fragment that
		// onCreate adds with a null item.
		holdBackgroundWork();
		ProductsListActivity activity = Robolectric.setupActivity(ProductsListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvItems);
		assertEquals("Welcome to RDA", text(activity, R.id.tvDefault));

		releaseBackgroundWork();
		waitUntil(() -> list.getCount() == 10);
		// Once the first page arrives, the pane shows row 0 with no tap, because dualPane was set
		// on the list fragment before that page rendered.
		assertEquals(list.getItemAtPosition(0).toString(), text(activity, R.id.tvTitle));
		list.performItemClick(list.getChildAt(4), 4, list.getItemIdAtPosition(4));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getItemAtPosition(4).toString(), text(activity, R.id.tvTitle));
		// In dual-pane mode the tap replaces the pane's fragment and starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutTheServiceTheListStaysEmpty() throws Exception {
		// Stopping the class's service makes the request fail. The finally block restarts the
		// service so later tests in the class still find it.
		stopService();
		try {
			ProductsListActivity activity = Robolectric.setupActivity(ProductsListActivity.class);
			ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
			waitUntil(() -> !dialog.isShowing());
			// A failed load must still close the dialog and leave zero rows.
			assertEquals(0, ((ListView) activity.findViewById(R.id.lvItems)).getCount());
		} finally {
			startService();
		}
	}

	/** Scrolls to the last row and lets the list settle; returns the first visible row. */
	private static int scrollToEnd(ListView list) {
		// setSelection jumps to the last row and idling lays it out. The IDLE state is then
		// delivered straight to the list's scroll listener, which is where paging reacts; this
		// throws once the listener has been removed.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		return list.getFirstVisiblePosition();
	}
}
