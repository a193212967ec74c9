/*
 * Fetches search results from a web service page by page and shows them as a growing list that a
 * host activity reacts to. onCreateView starts the first fetch through AsyncRequest, and
 * populateResult parses each JSON response, appends the rows to one shared list and rebuilds the
 * adapter over it. Once the first page is shown, the fragment becomes the list's scroll listener.
 * When scrolling stops at the bottom, it requests the next page number. Row clicks, and in
 * dual-pane mode the first row, are passed to the host through OnItemSelectedListener.
 */
package gov.weltevel.fs.rds.fsrda;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsListFragment extends Fragment implements AbsListView.OnScrollListener
{

	/**
	 * Returns the list found in populateResult; it stays null until a response has been rendered.
	 */
	public ListView getListView() {
		return lvItems;
	}

	private OnItemSelectedListener listener;
	private ArrayList<NameValuePair> params;
	
	private ArrayAdapter<Item> adapterItems = null;
	private View mMainView = null;
	private AsyncRequest mTask = null;
	private String mResult = null;
	private String apiURL="http://www.fs.weltevel.gov/rds/archive/webservice/search?query=&format=json&rows=10&page=";
	/**
	 * Once a page is rendered this points at the same list object as products, so both names see
	 * every appended row.
	 */
	private ArrayList<Item> globalProducts=new ArrayList<Item>();
	/**
	 * Number of the last page requested; the first fetch leaves the page value blank and counts as
	 * 1, so scrolling asks for 2, 3 and so on.
	 */
	private int currentPage = 1;
	private int tempPage = 0;
	private String apiPageURL = null;
	private ListView listItems = null;
	private int currentFirstVisibleItem = 0;
	private int currentVisibleItemCount = 0;
	private int currentScrollState = 0;
	private int currentTotalItemCount = 0;
	private ListView lvItems = null;
	private String numFound = null;
	/**
	 * Accumulates parsed rows across all pages, which is how each new page extends the list; it is
	 * cleared only when page one is fetched again.
	 */
	private ArrayList<Item> products=new ArrayList<Item>();
	private int position = 0;
	private boolean initialLoad = true;
	
	/**
	 * A load check runs only on a change of scroll state, so a page is requested once when
	 * scrolling settles, not on every onScroll frame.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		this.currentScrollState = scrollState;
		
		this.isScrollCompleted();
	}
	
	/**
	 * Only records the visible window so isScrollCompleted can test it when scrolling stops.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotalItemCount = totalItemCount;
	}
	
	// Loads the next page once the list has been scrolled to the end and stopped
	private void isScrollCompleted() 
	{
	    // Example: first visible 5 plus 5 visible reaches 10 total, and the list is idle, so the
	    // next page loads; a list showing 0 rows, or one still waiting for a page, never triggers.
	    if (this.currentFirstVisibleItem + this.currentVisibleItemCount >= this.currentTotalItemCount  && this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE && !isTaskRunning(mTask)) 
	    {
	    	// With currentPage 1 this fetches page 2, and currentPage then becomes 2.
	    	tempPage = currentPage + 1;
	    	apiPageURL = apiURL + String.valueOf(tempPage);
	    	startURLFetch(apiPageURL);
	    	currentPage++;
	    }
	}

	@Override
	public void onAttach(Activity activity) 
	{
	    super.onAttach(activity);
	    // Attaching to a host that does not implement the callback fails at once with
	    // ClassCastException.
	    if (activity instanceof OnItemSelectedListener) 
	    {
	        this.listener = (OnItemSelectedListener)activity;
	    } 
	    else 
	    {
	        throw new ClassCastException(activity.toString() + " must implement ProductsListFragment.OnItemSelectedListener");
	    }
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mMainView = inflater.inflate(R.layout.fragment_items_list, container, false);
		// setRetainInstance keeps this fragment and its fields when the activity is re-created, so
		// the rows and page count are reset before page one is fetched again.
		products.clear();
		currentPage = 1;
		startURLFetch(apiURL);
		setRetainInstance(true);
		return mMainView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		if(isTaskRunning(mTask))
		{
			
		}
		// Renders a held response again after the activity is re-created.
		if(mResult!=null)populateResult(mResult);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	public void populateResult(String response) 
	{
		
		try 
		{

			//Reference ListView for this fragment
			lvItems = (ListView)getActivity().findViewById(R.id.lvItems);
			
			JSONObject jsonData;

			jsonData = new JSONObject(response);

			JSONObject responseObj = jsonData.getJSONObject("response");
			JSONArray jsonDataProducts = responseObj.getJSONArray("products");

			numFound = responseObj.getString("numFound");


			// getString throws if a key is missing; rows added before that stay in products, but
			// the adapter is not rebuilt for that page.
			for(int i = 0; i< jsonDataProducts.length(); i++)
			{
				JSONObject oneObject = jsonDataProducts.getJSONObject(i);
				Item dataProduct = new Item();
				dataProduct.setTitle(oneObject.getString("title"));
				dataProduct.setPubId(oneObject.getString("id"));
				dataProduct.setAbstract(oneObject.getString("abstract"));
				dataProduct.setAuthors(oneObject.getString("authors"));
				dataProduct.setOnlink(oneObject.getString("doi"));
				dataProduct.setPubDate(oneObject.getString("publication_year"));
				dataProduct.setCoordinates(oneObject.getString("coordinates"));
				
				products.add(dataProduct);
			}

			globalProducts = products;

			// The adapter is rebuilt over the whole accumulated list, and setSelectionFromTop
			// restores the first visible row so the user keeps their place.
			adapterItems = new ArrayAdapter<Item>(getActivity(),R.layout.list_item,products);

			lvItems.setAdapter(adapterItems);
			lvItems.setSelectionFromTop(currentFirstVisibleItem,  0); 

			adapterItems.notifyDataSetChanged();

			lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				public void onItemClick(AdapterView<?> adapterView, View item, int position, long rowId) 
				{
					Item i = adapterItems.getItem(position);
					listener.onItemSelected(i);
				}
			});
			

			this.setDefaultDetail();

			// Attaching the scroll listener only here means paging cannot start before the first
			// page exists.
			lvItems.setOnScrollListener(this);
		}
		catch(Exception e)
		{
			// Failures are logged and swallowed; a null message is logged as an empty string.
			Log.d("ReadRDAJSONTask",(e.getLocalizedMessage()==null)?"":e.getLocalizedMessage());		

		}
		
	}

	
	private void setDefaultDetail()
	{
		// dualPane must be set before the first response renders, because initialLoad is cleared
		// after the first pass either way; an empty page makes getItem(0) throw, which
		// populateResult catches.
		if(initialLoad && dualPane)
		{
			lvItems.performItemClick(mMainView, position, adapterItems.getItemId(0));
			Item defaultDetail = adapterItems.getItem(0);
			
			listener.onItemSelected(defaultDetail);
		}
		
		initialLoad = false;
	}
	
	private boolean isTaskRunning(AsyncRequest task)
	{
		// A null task counts as not running, and any status other than FINISHED counts as running.
		if(task==null)
			return false;
		return task.getStatus()!=AsyncTask.Status.FINISHED;
	}
	
	
	private void startURLFetch(String urlS)
	{
		// Each call replaces mTask, so isTaskRunning sees only the latest request; adapterItems is
		// still null on the first fetch.
		mTask = new AsyncRequest(this,adapterItems);
		mTask.execute(urlS);
	}
	
	// Container Activity must implement this interface
    public interface OnItemSelectedListener 
    {
        public void onItemSelected(Item item);
    }
    
    public void setActivateOnItemClick(boolean activateOnItemClick) 
    {
    }
    
    public boolean dualPane = false;
    
}
