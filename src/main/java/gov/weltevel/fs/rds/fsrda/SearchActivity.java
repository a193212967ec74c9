/*
 * Runs a text search against the same web service and lists the matches. A search intent, whether
 * it launches the activity or arrives later, becomes a query URL fetched through AsyncRequest.
 * populateResult turns the JSON reply into Item rows, and tapping a row opens
 * ProductDetailActivity. The action bar menu exports the latest results to a spreadsheet file and
 * offers to email it, sends feedback or opens the about screen. globalProducts links the result
 * parsing to the export, so exporting reflects the most recent non-empty search.
 */
package gov.weltevel.fs.rds.fsrda;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends ActionBarActivity {
	public interface OnItemSelectedListener {
		public void onItemSelected(Item item);
	}

	private OnItemSelectedListener listener;

	private ArrayAdapter<Item> adapterItems;
	Bundle extrasSearch = new Bundle();

	ListView listViewSearch;
	/**
	 * The query text is appended last, after the fixed format and row-count parameters.
	 */
	private String apiURL = "http://www.fs.weltevel.gov/rds/archive/webservice/search?format=json&rows=10&query=";
	private JSONArray jsonDataProducts;
	private List<Item> products;
	/**
	 * Holds the rows of the latest non-empty result set; the export menu item reads it.
	 */
	private List<Item> globalProducts;
	private Item dataProduct;
	AsyncRequest mTask;
	String query = null;
	private TextView txtQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		getWindow().getDecorView().setBackgroundColor(Color.rgb(255, 255, 235));

		listViewSearch = (ListView) findViewById(R.id.listViewSearch);

		// make sure "Home" button is present and clickable
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		txtQuery = (TextView) findViewById(R.id.txtQuery);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this search rather than the one that
		// started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Intents with any other action leave the screen unchanged.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
			// The request carries the typed text URL-encoded; the displayed text and the email
			// subject show it with spaces as "+", so "soil carbon" becomes "soil+carbon".
			String searchURL = apiURL+Uri.encode(query);
			query=query.replaceAll(" ", "+");
			txtQuery.setText("You searched for: \"" + query + "\"");
			startURLFetch(searchURL);
		}
	}

	private void startURLFetch(String urlS)
	{
		// Each search replaces mTask, and the activity itself is handed to the request.
		mTask = new AsyncRequest(this);
		mTask.execute(urlS);
	}


	public void populateResult(String response) {
		try {
			final ListView listViewSearch = (ListView) findViewById(R.id.listViewSearch);

			// A fresh list per call means a new search replaces earlier results rather than
			// appending to them.
			ArrayList<Item> products=new ArrayList<Item>();

			JSONObject jsonData;

			jsonData = new JSONObject(response);

			JSONObject responseObj = jsonData.getJSONObject("response");
			JSONArray jsonDataProducts = responseObj.getJSONArray("products");

			//Check if there are any results in the JSONArray before continuing
			if ( jsonDataProducts.length() != 0){

				for(int i = 0; i< jsonDataProducts.length(); i++)
				{
					JSONObject oneObject = jsonDataProducts.getJSONObject(i);
					Item dataProduct = new Item();
					// Any missing key makes getString throw, so the whole response is dropped to
					// the log and nothing is shown.
					dataProduct.setTitle(oneObject.getString("title"));
					dataProduct.setPubId(oneObject.getString("id"));
					dataProduct.setAbstract(oneObject.getString("abstract"));
					dataProduct.setAuthors(oneObject.getString("authors"));
					dataProduct.setOnlink(oneObject.getString("doi"));
					dataProduct.setPubDate(oneObject.getString("publication_year"));
					dataProduct.setCoordinates(oneObject.getString("coordinates"));

					products.add(dataProduct);
				}


				adapterItems = new ArrayAdapter<Item>(this, R.layout.list_item, products);

				globalProducts = products;
				((TextView) findViewById(R.id.tvSearchDefault)).setText("");

				listViewSearch.setAdapter(adapterItems);
				listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterView, View item, int position, long rowId) {
						Item i = adapterItems.getItem(position);

						// putExtra compiles with an Item only if Item is Parcelable or
						// Serializable, so the detail screen receives the row itself.
						Intent iDetail = new Intent (getApplicationContext(), ProductDetailActivity.class);
						iDetail.putExtra("item", i);
						startActivity(iDetail);
					}
				});
			} else {
				final TextView tv = (TextView) findViewById(R.id.tvSearchDefault);
				tv.setText("No Results Found");
				listViewSearch.setAdapter(null);
			}
		}
		catch(Exception e)
		{
			// Parse and lookup failures are logged and swallowed; a null message is logged as an
			// empty string.
			Log.d("ReadRDAJSONTask",(e.getLocalizedMessage()==null)?"":e.getLocalizedMessage());
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.action_bar_search_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Handled ids return true; any other id falls through to the superclass.
		switch ( item.getItemId() )
		{
		//Respond to excel item
		case R.id.excel:
			//Save the array of Data Objects as an Excel file, and offer to email it
			ExcelGenerator objExcel = new ExcelGenerator();
			// The attachment path is rebuilt from the Downloads directory and the same base name,
			// so it points at the generated file only if the generator writes it there.
			objExcel.saveExcelFile(this, "DataProducts.xls", globalProducts);
			//Launch email app after the Excel file has been generated
			String dir = "file://"+ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/"+ "DataProducts" + ".xls";
			Uri uri = Uri.parse(dir);

			// The action is switched to SEND, and setType later clears the mailto data, so the
			// chooser offers mail apps with the file in EXTRA_STREAM.
			Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","recipient@mail.example", null));
			myIntent.setAction(Intent.ACTION_SEND);
			myIntent.putExtra(Intent.EXTRA_SUBJECT, "FS RDA Mobile App - Search Results for \"" + query + "\"");
			myIntent.putExtra(Intent.EXTRA_TEXT, "Search Results Attached");
			myIntent.putExtra(Intent.EXTRA_STREAM, uri);
			myIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(myIntent, "Search Results"));
			return true;

		case R.id.feedback:
			Intent Email = new Intent(Intent.ACTION_SEND);
			Email.setType("text/email");
			Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
			Email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for FS RDA Mobile App");
			Email.putExtra(Intent.EXTRA_TEXT, "");
			// The later setType replaces "text/email", so mail apps are offered.
			Email.setType("message/rfc822");
			startActivity(Intent.createChooser(Email, "Send Feedback:"));
			return true;

		case R.id.about:
			Intent intentAbout = new Intent(this, AboutActivity.class);
			startActivity(intentAbout);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}



	/**
	 * Builds the same SEND pattern as the export, with a subject but no attachment or body.
	 */
	protected Intent createShareIntent() {
		Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","recipient@mail.example", null));
		myIntent.setAction(Intent.ACTION_SEND);
		myIntent.putExtra(Intent.EXTRA_SUBJECT, "RDA Mobile App: Feedback");
		myIntent.setType("message/rfc822");

		return myIntent;
	}
}
