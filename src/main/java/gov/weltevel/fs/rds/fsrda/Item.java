/*
 * Holds one data product's metadata and passes it between screens as a Parcelable. Most setters
 * store values directly, but setAuthors reformats its input and setCoordinates parses a JSON
 * bounding box. From that box it derives a rounded "lat,lng" centre and a place label. Only eight
 * strings are written to a Parcel, read back in the same order.
 */
package gov.weltevel.fs.rds.fsrda;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Item implements Parcelable {

	/**
	 * Android calls this creator to rebuild an Item from a Parcel, for example when one is read
	 * from a fragment's arguments Bundle.
	 */
	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

		@Override
		public Item createFromParcel(Parcel parcel) {
			return new Item(parcel);
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	// instace variables
	private String title = null;
	private String pubId = null; // Internal ID
	private String authors = null; // Authors
	private String pubDate = null; // Publication Date
	private String location = null; // Center of the bounding box as "lat,lng"
	private String onlink = null; // Link of Data
	private String description = null; // Description of Data release (Abstract)
	private String coordinates = null; // Bounding box in the form of JSON Object
	private String south = null;
	private String north = null;
	private String west = null;
	private String east = null;
	/**
	 * These stay 0.0 until setLocation parses a valid bounding box.
	 */
	private double lat = 0.0, lng = 0.0;
	private String locLabel = null;

	public Item() {
	}

	public Item(Parcel parcel) {
		readFromParcel(parcel);
	}

	public String getTitle() {
		return title;
	}

	public String getPubId() {
		return pubId;
	}

	public String getAuthors() {
		return authors;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getAbstract() {
		return description;
	}

	public String getLocation() {
		return location;
	}
	
	public String getLocLabel() {
		return locLabel;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public String getOnLink() {
		return onlink;
	}
	
	/**
	 * Builds a plain-text summary from four fields; a field that was never set appears as the text
	 * "null".
	 */
	public String getEmailBody(){
		return "Title:  " + getTitle() +
				"\n \nAuthors:  " + getAuthors() + 
				"\n \nDate:  " + getPubDate()+
				"\n \nAbstract:  " + getAbstract();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	/**
	 * For example, ["Smith","Doe"] loses its quotes and brackets to become Smith,Doe, and then
	 * "Smith; Doe". A null argument throws before anything is stored.
	 */
	public void setAuthors(String authors) {
		/* remove quotes, brackets, and put ; as separator */
		this.authors = authors.replaceAll("['\"]", "").replaceAll("\\[", "")
				.replaceAll("\\]", "").replaceAll(",", "; ");
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setAbstract(String description) {
		this.description = description;
	}

	/**
	 * Expects a JSON object with string fields south, north, west, east and label. Any missing
	 * field or non-numeric bound is caught and logged, so location keeps its earlier value while
	 * fields set before the failure stay changed.
	 */
	public void setLocation(String location) {
		try {
			JSONObject jsonCoor = new JSONObject(location);
			south = jsonCoor.getString("south");
			north = jsonCoor.getString("north");
			west = jsonCoor.getString("west");
			east = jsonCoor.getString("east");
			locLabel = jsonCoor.getString("label");

			// The centre is the mean of opposite bounds: north 45.123 and south 44.0 give 44.5615,
			// which rounds below to 44.56.
			lat = (Double.parseDouble(north) + Double.parseDouble(south)) / 2;
			lng = (Double.parseDouble(west) + Double.parseDouble(east)) / 2;

			// Multiplying by 100, rounding and dividing keeps two decimal places, for example
			// 4456.15 becomes 4456 and then 44.56.
			lat = (double) Math.round(lat * 100) / 100;
			lng = (double) Math.round(lng * 100) / 100;

			this.location = lat + "," + lng;
		} catch (Exception e) {
			Log.d("DataProductLog", ((e.getLocalizedMessage() == null) ?
					  "" : e.getLocalizedMessage()));
		}
	}
	
	public void setLocLabel(String locLabel) {
		this.locLabel = locLabel;
	}

	/**
	 * The raw JSON is kept as given, and the derived centre, bounds and label are computed from it
	 * at the same time.
	 */
	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
		this.setLocation(coordinates);
	}

	public void setOnlink(String onlink) {
		this.onlink = onlink;
	}

	/*
	 * Used by the list adapter to show this item's name in the list
	 */
	public String toString() {
		return this.getTitle();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order written here must match readFromParcel exactly, because Parcel values are read
	 * back by position. The coordinates, bounds and numeric lat and lng are not written, so after
	 * a round trip only location and locLabel carry the place.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.title);
		out.writeString(this.pubId);
		out.writeString(this.authors);
		out.writeString(this.pubDate);
		out.writeString(this.location);
		out.writeString(this.locLabel);
		out.writeString(this.onlink);
		out.writeString(this.description);
	}

	public void readFromParcel(Parcel in) {
		this.title = in.readString();
		this.pubId = in.readString();
		this.authors = in.readString();
		this.pubDate = in.readString();
		this.location = in.readString();
		this.locLabel = in.readString();
		this.onlink = in.readString();
		this.description = in.readString();
	}

}
