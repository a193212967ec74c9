/*
 * Shows the archive's About screen as one fixed block of descriptive text on a light yellow window
 * background; nothing on it is loaded or changes at run time.
 */
package gov.weltevel.fs.rds.fsrda;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

public class AboutActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// light yellow color
		getWindow().getDecorView().setBackgroundColor(Color.rgb(255, 255, 235));

		// The lookup only works after setContentView has inflated activity_about; called earlier,
		// findViewById would return null and the setText below would throw.
		TextView tvAbout = (TextView) findViewById(R.id.tvAbout);
		tvAbout.setText("The Forest Service Research Data Archive is your source for high quality, citable research data about forest and grassland ecosystems. "
					+ "We publish and preserve research data created by scientists funded by the U.S. Forest Service (including long-term data from experimental forests and ranges), "
					+ "the Aldo Leopold Wilderness Research Institute, and the Joint Fire Science Program. \n"
					+ "\nData sets are documented using the Biological Data Profile metadata standard, with review by the authors and the archive staff. "
					+ "If you have questions, please contact us. We can answer your question, and then update the metadata so others can use the improved product. \n"
					+ "\nNote: Some data sets in our catalog are held by other repositories; we provide links to the last known location of those data sets. ");
	}
}
