package gov.weltevel.fs.rds.fsrda;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Phone screen holding the detail fragment of the Item passed in the "item" extra.
 */
public class ProductDetailActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		if (savedInstanceState == null) {
			Item item = getIntent().getParcelableExtra("item");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.flDetailContainer, ProductDetailFragment.newInstance(item)).commit();
		}
	}
}
