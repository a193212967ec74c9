package gov.weltevel.fs.rds.fsrda;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/*
 *  Send HTTP Get request asynchronously whenever the UI needs,
 *  after performing HTTP request try to populate the result received
 *  from server into the fragment or activity that started it.
 */
public class AsyncRequest extends AsyncTask<String, Void, String> {
    // Instance variables
    private ProductsListFragment fragmentContainer;
    /**
     * Only one of activityContainer and fragmentContainer is set, depending on which constructor
     * ran; onPostExecute delivers to whichever is set.
     */
    private SearchActivity activityContainer;
    private ArrayAdapter<Item> fragmentAdapter;
    private ProgressDialog progressDialog=null;

    /**
     * Passing a null adapter marks a first-page load; a non-null adapter marks a request for a
     * further page.
     */
    public AsyncRequest(ProductsListFragment f, ArrayAdapter<Item> fa){
        this.fragmentContainer=f;
        this.fragmentAdapter=fa;
        // The dialog is built from the fragment's activity, so the fragment must be attached when
        // this constructor runs.
        progressDialog= new ProgressDialog(f.getActivity());
    }

    public AsyncRequest(SearchActivity a){
        this.activityContainer = a;
        progressDialog = new ProgressDialog(a);
    }

    /*
     *  Send request to the given address
     *  Returns output result in the form of string
     */
    protected String doInBackground(String... uri) {
        // The string comparison uses ==, which here matches because both sides are the same
        // literal.
        String requestType = "GET";  // If we want to pass other then by default it's GET
        String requestURL = uri[0];

        // handle request based on provided requestType
        return (requestType=="GET") ? get(requestURL):null;
    }

    /* Send Get HTTP Request to provided URI address
     * Return the result as a string in the form of JSON
     */
    private String get(String address)
    {
        // Any network failure is logged and yields null, so callers receive null rather than an
        // exception.
        try
        {
            /* Instantiate connection object */
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(address);
            HttpResponse getResponse = httpclient.execute(request);
            return stringifyResponse(getResponse);
        }catch(ClientProtocolException e)    {
            Log.d("getAsynClientProtocolEx",( (e.getLocalizedMessage() == null) ? "" : e.getLocalizedMessage()));
        }catch(IOException e){
            Log.d("getAsyncReqIOException",( (e.getLocalizedMessage() == null) ? "" : e.getLocalizedMessage()));
        }
        return null;
    }

    /*
     * Stringify the response from HTTP GET request to string
     */
    private String stringifyResponse(HttpResponse response){
        try
        {
            // Lines are joined without separators, so line breaks in the response body are lost.
            BufferedReader readerEntity = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer result = new StringBuffer("");
            String line="";
            while((line=readerEntity.readLine())!=null)  //  getting the result line by line
                result.append(line);
            readerEntity.close(); // closing stream after reading finished
            return result.toString();
        }catch(IllegalStateException e){     // wrong capture of stream
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /*
     * Try to populate the result into fragment or activity associated with starter
     */
    protected void onPostExecute(String result)
    {
        // The dialog is dismissed first so it closes even if parsing or population fails below.
        if (progressDialog.isShowing()) // progress dialog shown for user interaction
            progressDialog.dismiss();
        super.onPostExecute(result);
        int overallResult=0;
        try{
            // A null or malformed result leaves overallResult at 0; a first-page load still calls
            // populateResult with that result.
            overallResult=new JSONObject(result).getJSONObject("response").getInt("numFound");
        }catch(Exception e){
            Log.d("AsynctaskJSONParse",( (e.getLocalizedMessage() == null) ? "" : e.getLocalizedMessage()));
        }

        if(this.fragmentContainer != null && this.fragmentContainer.getActivity()!=null){
            if (fragmentAdapter != null) { // only get called in case of additional data or pagination
                // When the adapter already holds numFound items, the scroll listener is removed so
                // no further pages are requested.
                if (fragmentAdapter.getCount() == overallResult) // there is no more data to be shown - point of termination
                    fragmentContainer.getListView().setOnScrollListener(null);
                else
                    fragmentContainer.populateResult(result); // add the next page to the list
            } else
                fragmentContainer.populateResult(result); // init state - first page
            // References are cleared after delivery so this task does not keep the fragment or
            // activity alive.
            fragmentContainer=null;
        }

        if(this.activityContainer!= null){
            activityContainer.populateResult(result);
            activityContainer=null;
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("  Loading Data Products..  ");
        progressDialog.show();
        super.onPreExecute();
    }
}
