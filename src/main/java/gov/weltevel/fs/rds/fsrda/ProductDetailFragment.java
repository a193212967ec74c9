/*
 * Shows one data product's details and lets the user open its location on a map, open its link, or
 * share a summary by email. newInstance puts the Item in the arguments Bundle, and onCreate reads
 * it back. onCreateView then fills the text views and copies the map location, label, link and
 * email body into fields. The click handlers and the share menu read those fields later. Without
 * an item, only a welcome text is shown.
 */
package gov.weltevel.fs.rds.fsrda;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class ProductDetailFragment extends Fragment {
    private ArrayList<Item> items = new ArrayList<Item>();
    private Item item = null;
    private String mapLocation;
    private String locationLabel;
    private String onlineLink;
    private String emailBody;

    public ProductDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // This relies on an arguments Bundle being present, as newInstance always supplies; the
        // item stays null when the key is absent.
        if (getArguments().containsKey("item"))
            item = getArguments().getParcelable("item");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Both branches inflate the same layout; only the views that get filled differ.
        if (item != null) { // item passed in the arguments
            rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
            TextView tvTitle = ((TextView) rootView.findViewById(R.id.tvTitle));
            TextView tvID = ((TextView) rootView.findViewById(R.id.tvID));
            TextView tvPubDate = ((TextView) rootView.findViewById(R.id.tvPubDate));
            TextView tvAuthors = ((TextView) rootView.findViewById(R.id.tvAuthors));
            TextView tvAbstract = ((TextView) rootView.findViewById(R.id.tvAbstract));
            TextView tvLocation = ((TextView) rootView.findViewById(R.id.tvLocation));

            tvTitle.setText(item.getTitle());
            tvID.setText(item.getPubId());
            tvPubDate.setText(item.getPubDate());
            tvAuthors.setText(item.getAuthors());
            tvAbstract.setText(item.getAbstract());
            tvLocation.setText(item.getLocLabel());

            Linkify.addLinks(tvID, Linkify.ALL);
            mapLocation= item.getLocation();
            locationLabel = item.getLocLabel();
            onlineLink= item.getOnLink();
            // The body is assembled from the views' displayed text rather than from the Item, so
            // it captures the text before the hyperlink spans below are applied.
            emailBody = "Title:  " + tvTitle.getText().toString()
                    + "\n \nAuthors:  " + tvAuthors.getText().toString()
                    + "\n \nPublication Year:  " + tvPubDate.getText().toString()
                    + "\n \nID:  " + tvID.getText().toString()
                    + "\n \nLink:  " + onlineLink
                    + "\n \nLocation:  " + tvLocation.getText().toString()
                    + "\n \nAbstract:  " + tvAbstract.getText().toString();

            // Styling is applied after the email body is captured and after the fields are copied,
            // so the spans never reach the shared text.
            makeTextViewHyperlink(tvLocation);
            makeTextViewHyperlink(tvID);
            // android:onClick would look the methods up on the activity, so the taps are joined here.
            tvLocation.setOnClickListener(this::onClickLoc);
            tvID.setOnClickListener(this::onClickLink);

        } else {
            rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
            TextView tv = ((TextView) rootView.findViewById(R.id.tvDefault));
            tv.setText("Welcome to RDA"); // default text
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.action_share_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The share intent is rebuilt each time the menu is prepared, and when no item was given
        // the emailBody field is null.
        MenuItem menuShare = menu.findItem(R.id.menu_item_share);
        // Access the object responsible for
        // putting together the sharing submenu
        ShareActionProvider mActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuShare);
        // Create the share Intent
        mActionProvider.setShareIntent(createShareIntent());
    }

    /**
     * Creates a sharing {@link Intent}.
     *
     * @return The sharing intent.
     */
    protected Intent createShareIntent() {
        // The final intent is an ACTION_SEND with the message/rfc822 type, which tends to steer
        // the chooser towards email apps.
        Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "emailaddress@emailaddress.com", null));
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_SUBJECT, "RDA: Data Product");
        myIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        myIntent.setType("message/rfc822");

        return myIntent;
    }

    /**
     * This is the way to create the fragment with a product: the Item travels as a Parcelable, so
     * only the fields written by Item.writeToParcel survive.
     */
    public static ProductDetailFragment newInstance(Item item) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    public void onClickLoc(View v) {
        // mapLocation must be in the "lat,lng" form made by Item; it is null when the location
        // could not be parsed, and then the tap does nothing.
        if (mapLocation == null)
            return;
        // For mapLocation "44.56,-121.9" this gives lat 44.56 and lng -121.9.
        String[] alatlong = mapLocation.split(",");
        Double lat = Double.parseDouble(alatlong[0]);
        Double lng = Double.parseDouble(alatlong[1]);
        String label = locationLabel;

        // Create a Uri from an intent string. Use the result to create an
        // Intent.
        String builder = "geo:" + lat + "," + lng + "?" + "q=" + Uri.encode(lat + "," + lng + "(" + label + ")") + "&z=" + 6;
        // With those values and the label "Deschutes", the URI is geo:44.56,-121.9?q= followed by
        // the encoded "44.56,-121.9(Deschutes)" and then &z=6. Map apps use the query to place a
        // labelled pin at zoom level 6.
        Uri gmmIntentUri = Uri.parse(builder);
        // Create an Intent from gmmIntentUri. Set the action to
        // ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }

    public void onClickLink(View v) {
        // onlineLink comes from Item.getOnLink, so the tap opens whatever address the product
        // record holds.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(onlineLink));
        startActivity(browserIntent);
    }


    /**
     * This wraps the whole current text in one URLSpan so it is drawn as a link. Its "#" target is
     * only a placeholder, and the actual tap behaviour comes from the click listeners set in
     * onCreateView.
     */
    public static void makeTextViewHyperlink(TextView tv) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(tv.getText());
        ssb.setSpan(new URLSpan("#"), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb, TextView.BufferType.SPANNABLE);
    }
}
