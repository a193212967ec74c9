/*
 * Unit tests of Item with no web service: how setCoordinates derives a map location and a label
 * from a JSON bounding box, what is left when that JSON is bad, and whether a Parcel round trip
 * keeps every field the detail screen shows.
 */
package gov.weltevel.fs.rds.fsrda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {
	@Test
	public void locationIsTheBoxCentreRoundedToTwoDecimals() {
		Item item = new Item();
		// The centre is ((44.5 + 45) / 2, (-122.333 + -122.0) / 2) = (44.75, -122.1665). Rounded
		// to two decimals this gives "44.75,-122.17": south and north give latitude, west and east
		// give longitude.
		item.setCoordinates("{\"south\":44.5,\"north\":45,\"west\":-122.333,\"east\":-122.0,\"label\":\"Ridge\"}");
		assertEquals("44.75,-122.17", item.getLocation());
		assertEquals("Ridge", item.getLocLabel());
	}

	@Test
	public void badCoordinatesLeaveNoLocation() {
		Item notJson = new Item();
		notJson.setCoordinates("unknown");
		assertNull(notJson.getLocation());
		assertNull(notJson.getLocLabel());

		// A non-numeric edge clears only the location while the label is still read, so the two
		// are derived separately.
		Item notNumbers = new Item();
		notNumbers.setCoordinates("{\"south\":\"n/a\",\"north\":45,\"west\":-122,\"east\":-121,\"label\":\"Ridge\"}");
		assertNull(notNumbers.getLocation());
		assertEquals("Ridge", notNumbers.getLocLabel());
	}

	@Test
	public void parcelCarriesWhatTheDetailScreenShows() {
		Item item = new Item();
		item.setTitle("Title");
		item.setPubId("RDS-1");
		// Authors arrive as a JSON array of "Last, Initial" strings. The copy expects each comma
		// turned into a semicolon and two spaces, and the names joined by "; ".
		item.setAuthors("[\"Smith, J\",\"Doe, A\"]");
		item.setPubDate("2014");
		item.setCoordinates("{\"south\":1,\"north\":2,\"west\":3,\"east\":4,\"label\":\"Here\"}");
		item.setOnlink("https://example.org/RDS-1");
		item.setAbstract("Abstract");

		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Item copy = Item.CREATOR.createFromParcel(parcel);
		assertEquals("Title", copy.getTitle());
		assertEquals("RDS-1", copy.getPubId());
		assertEquals("Smith;  J; Doe;  A", copy.getAuthors());
		assertEquals("2014", copy.getPubDate());
		// The box with edges 1 and 2 and edges 3 and 4 centres at 1.5,3.5.
		assertEquals("1.5,3.5", copy.getLocation());
		assertEquals("Here", copy.getLocLabel());
		assertEquals("https://example.org/RDS-1", copy.getOnLink());
		assertEquals("Abstract", copy.getAbstract());
	}
}
