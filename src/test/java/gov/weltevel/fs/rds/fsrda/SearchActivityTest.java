/*
 * Tests SearchActivity against ArchiveWebService: a query submitted from the launcher's
 * SearchView, the results list, the detail and Up navigation from it, later searches delivered as
 * new intents, the empty-result text, the spreadsheet export with its send chooser, and the
 * feedback email. A SearchManager shadow supplies the searchable info that SearchView needs to
 * send its query to SearchActivity. The expected titles are fixed by the served product list and
 * its order.
 */
package gov.weltevel.fs.rds.fsrda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchActivityTest.ShadowSearchables.class)
public class SearchActivityTest extends ArchiveCase {
	/** Robolectric's SearchManager knows no searchables: this one reads the android.app.searchable meta-data. */
	@Implements(SearchManager.class)
	public static class ShadowSearchables {
		/**
		 * getActivityMetaData reads the component's android.app.searchable meta-data from the
		 * manifest. Without it, the launcher's SearchView gets no searchable info to send its
		 * query with.
		 */
		@Implementation
		protected SearchableInfo getSearchableInfo(ComponentName component) throws PackageManager.NameNotFoundException {
			Context context = RuntimeEnvironment.getApplication();
			return SearchableInfo.getActivityMetaData(context,
					context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA), 0);
		}
	}

	/**
	 * These are the four products matching both "soil" and "carbon" in the served order; a term
	 * may match in the abstract or the authors, not only the title. The export test reuses them to
	 * check the spreadsheet rows.
	 */
	private static final String[] SOIL_CARBON_TITLES = {
			"Soil carbon and nitrogen in thinned ponderosa pine stands",
			"Soil respiration under elevated temperature",
			"Black carbon in soils after repeated prescribed burning",
			"Root biomass and soil carbon along an elevation gradient" };

	/**
	 * Builds the ACTION_SEARCH intent with the query under SearchManager.QUERY, as SearchView
	 * sends it.
	 */
	private static Intent search(String query) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	private static SearchActivity showResults(Intent search) throws InterruptedException {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		ListView results = (ListView) activity.findViewById(R.id.listViewSearch);
		// Returns once the first reply has filled the list. A search with no matches never passes
		// this wait, so the helper suits only queries that find something.
		waitUntil(() -> results.getCount() > 0);
		return activity;
	}

	@Test
	public void launcherSearchListsTheMatchesOpensOneAndGoesUp() throws Exception {
		ProductsListActivity launcher = Robolectric.setupActivity(ProductsListActivity.class);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(
				shadowOf(launcher).getOptionsMenu().findItem(R.id.action_search));
		// Passing true submits the query at once, which starts the search intent.
		searchView.setQuery("soil carbon", true);
		Intent sent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, sent.getAction());
		assertEquals(SearchActivity.class.getName(), sent.getComponent().getClassName());

		SearchActivity activity = showResults(sent);
		ListView results = (ListView) activity.findViewById(R.id.listViewSearch);
		// The query is shown URL-encoded, so its space appears as "+".
		assertEquals("You searched for: \"soil+carbon\"", text(activity, R.id.txtQuery));
		assertArrayEquals(SOIL_CARBON_TITLES, titles(results));

		results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The tapped row's Item travels in the "item" extra, the same extra ProductDetailActivity
		// reads.
		assertEquals(SOIL_CARBON_TITLES[1], ((Item) detail.getParcelableExtra("item")).getTitle());

		// Up is handled only with the home-as-up arrow shown and a parent named in the manifest;
		// Robolectric does not carry out the navigation itself.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertEquals(ProductsListActivity.class.getName(),
				activity.getSupportParentActivityIntent().getComponent().getClassName());
	}

	@Test
	public void newSearchReplacesTheResultsAndNoMatchSaysSo() throws Exception {
		ActivityController<SearchActivity> controller =
				Robolectric.buildActivity(SearchActivity.class, search("soil carbon")).setup();
		ListView results = (ListView) controller.get().findViewById(R.id.listViewSearch);
		waitUntil(() -> results.getCount() == 4);

		// Each reply installs a new adapter, so a change in adapter identity shows that the next
		// search has landed.
		ListAdapter soilCarbon = results.getAdapter();
		controller.newIntent(search("fire"));
		waitUntil(() -> results.getAdapter() != soilCarbon);
		assertEquals("You searched for: \"fire\"", text(controller.get(), R.id.txtQuery));
		assertArrayEquals(new String[] { "Fire severity plots after the Rodeo-Chediski fire",
				"Fuel loads in mixed conifer forests", "Understory plant diversity in longleaf pine savannas",
				"Post-fire erosion from hillslope plots" }, titles(results));

		// An ampersand is part of the query, not the start of another parameter.
		ListAdapter fire = results.getAdapter();
		// The service splits the raw query on ampersands before decoding, so an ampersand stays
		// inside the query value only if it was encoded. The single match shows that all three
		// whitespace-separated terms, the ampersand included, were searched.
		controller.newIntent(search("sediment & ash"));
		waitUntil(() -> results.getAdapter() != fire);
		assertArrayEquals(new String[] { "Post-fire erosion from hillslope plots" }, titles(results));

		controller.newIntent(search("xylophone"));
		// With no match the list stays empty, so the test waits on the default text instead of the
		// row count.
		waitUntil(() -> text(controller.get(), R.id.tvSearchDefault).equals("No Results Found"));
	}

	@Test
	public void exportWritesTheResultsToASpreadsheetAndOffersToSendIt() throws Exception {
		SearchActivity activity = showResults(search("soil carbon"));
		// The export writes to the public Downloads folder, and the file is read back with Apache
		// POI.
		shadowOf(activity).clickMenuItem(R.id.excel);

		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DataProducts.xls");
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
			Sheet sheet = workbook.getSheet("DataProducts");
			String[] header = { "Title", "Authors", "Date", "Id", "Link", "Location", "Abstract" };
			for (int column = 0; column < header.length; column++)
				assertEquals(header[column], sheet.getRow(0).getCell(column).getStringCellValue());
			// getLastRowNum is zero-based, so a header plus four data rows gives 4.
			assertEquals(SOIL_CARBON_TITLES.length, sheet.getLastRowNum());
			for (int row = 1; row <= SOIL_CARBON_TITLES.length; row++)
				assertEquals(SOIL_CARBON_TITLES[row - 1], sheet.getRow(row).getCell(0).getStringCellValue());
			Row first = sheet.getRow(1);
			// By the header order, column 3 holds the ID and column 5 the location label.
			assertEquals("RDS-2011-0001", first.getCell(3).getStringCellValue());
			assertEquals("Coconino National Forest", first.getCell(5).getStringCellValue());
		}

		// The export ends by starting a chooser, and chosen unwraps the send intent it offers.
		Intent send = chosen(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The subject repeats the query in its URL-encoded form.
		assertEquals("FS RDA Mobile App - Search Results for \"soil+carbon\"", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The attachment is a file URI for the same spreadsheet that was just read.
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void feedbackOffersAnEmailToTheFeedbackAddress() throws Exception {
		SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
		shadowOf(activity).clickMenuItem(R.id.feedback);
		Intent send = chosen(activity);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("message/rfc822", send.getType());
		assertArrayEquals(new String[] { "feedback@app.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback for FS RDA Mobile App", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	private static Intent chosen(SearchActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The assertion above fails first if the next started activity is not a chooser.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static String[] titles(ListView list) {
		// Each item's toString is what gets compared with the expected titles.
		String[] titles = new String[list.getCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = list.getItemAtPosition(i).toString();
		return titles;
	}
}
