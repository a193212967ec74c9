package gov.weltevel.fs.rds.fsrda;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;

/**
 * Launcher: hosts the products list and, where the layout has a detail pane (large screens), the
 * selected product's details beside it; on a phone a selected product opens its own screen.
 */
public class ProductsListActivity extends ActionBarActivity implements ProductsListFragment.OnItemSelectedListener {
	private boolean dualPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products_list);
		dualPane = findViewById(R.id.flDetailContainer) != null;
		if (dualPane) {
			// The first page is rendered later, in AsyncRequest.onPostExecute, so this comes first.
			((ProductsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentItemsList)).dualPane = true;
			if (savedInstanceState == null)
				onItemSelected(null);
		}
	}

	@Override
	public void onItemSelected(Item item) {
		if (dualPane) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.flDetailContainer, ProductDetailFragment.newInstance(item)).commit();
		} else {
			Intent iDetail = new Intent(this, ProductDetailActivity.class);
			iDetail.putExtra("item", item);
			startActivity(iDetail);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_products_list, menu);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
		return super.onCreateOptionsMenu(menu);
	}
}
