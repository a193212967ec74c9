/*
 * Tests the detail fragment's actions: the share menu item's intent, the map intent a tap on the
 * location starts, the tap that does nothing when the coordinates were unreadable, and, in a
 * sw600dp layout, the link the ID opens from the pane beside the list. The phone tests reach the
 * detail screen through openDetailOfRow, so they depend on row 2 of the first served page being
 * the same product each time.
 */
package gov.weltevel.fs.rds.fsrda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.widget.ListView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailFragmentTest extends ArchiveCase {
	@Test
	public void shareItemSharesTheProductAsAnEmail() throws Exception {
		ProductDetailActivity detail = openDetailOfRow(2);
		// Idles the main looper so that any posted menu setup has run before the options menu is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(
				shadowOf(detail).getOptionsMenu().findItem(R.id.menu_item_share));
		assertNotNull(provider);
		// The provider hands its intent to the library's package-private ActivityChooserModel.
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		Method getIntent = model.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		// get returns the chooser model for the default history file, and its getIntent is the
		// intent last set on the share provider.
		Intent shared = (Intent) getIntent.invoke(get.invoke(null, detail, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));

		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("message/rfc822", shared.getType());
		assertEquals("RDA: Data Product", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		// Each field reads "Name:  value" and fields are separated by a newline, a space and a
		// newline. The Location line carries the label, not the coordinates.
		assertEquals("Title:  Fire severity plots after the Rodeo-Chediski fire"
				+ "\n \nAuthors:  Dogwood;  P; Elm;  R"
				+ "\n \nPublication Year:  2013"
				+ "\n \nID:  RDS-2013-0003"
				+ "\n \nLink:  https://doi.org/10.2737/RDS-2013-0003"
				+ "\n \nLocation:  Apache-Sitgreaves National Forests"
				+ "\n \nAbstract:  Tree mortality and char height recorded on plots burned at low, moderate and high severity.",
				shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tappingTheLocationShowsItOnAMap() throws Exception {
		ProductDetailActivity detail = openDetailOfRow(2);
		detail.findViewById(R.id.tvLocation).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI centres on the rounded box midpoint. It repeats that point as the query,
		// with the comma percent-encoded and the label in brackets, and sets zoom 6.
		assertEquals("geo:34.15,-110.5?q=34.15%2C-110.5(Apache-Sitgreaves%20National%20Forests)&z=6",
				map.getDataString());
	}

	@Test
	public void tappingALocationThatCouldNotBeReadDoesNothing() {
		Item item = new Item();
		item.setTitle("Unmapped plots");
		item.setAuthors("[\"Birch, K\"]");
		// Empty strings on every edge make the location unreadable while the label survives. The
		// item goes straight into the "item" extra, so no service reply is involved.
		item.setCoordinates("{\"south\": \"\", \"north\": \"\", \"west\": \"\", \"east\": \"\", \"label\": \"Somewhere\"}");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("item", item)).setup().get();
		assertEquals("Somewhere", text(detail, R.id.tvLocation));
		detail.findViewById(R.id.tvLocation).performClick();
		// The label is shown, but the click starts no activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tappingTheIdInTheTabletPaneOpensTheOnlineLink() throws Exception {
		ProductsListActivity activity = Robolectric.setupActivity(ProductsListActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvItems);
		waitUntil(() -> list.getCount() == 10);
		list.performItemClick(list.getChildAt(4), 4, list.getItemIdAtPosition(4));
		// The fragment transaction is committed asynchronously, and idling runs it before tvID is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.tvID).performClick();
		// The started activity is recorded on the list activity, because the detail fragment lives
		// inside it.
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://doi.org/10.2737/RDS-2014-0005", link.getDataString());
	}
}
