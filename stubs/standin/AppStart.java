/*
 * The start: stands in for the phone that launches the app. It starts the stand-in web service,
 * launches ProductsListActivity under Robolectric, waits for the first page and prints the titles
 * that the list shows. Run by the README's start command (mvn test -Dtest=AppStart).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import gov.weltevel.fs.rds.fsrda.ProductsListActivity;
import gov.weltevel.fs.rds.fsrda.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void launch() throws Exception {
		ArchiveWebService.start();
		try {
			ProductsListActivity activity = Robolectric.setupActivity(ProductsListActivity.class);
			ListView list = (ListView) activity.findViewById(R.id.lvItems);
			for (int i = 0; i < 200 && list.getCount() == 0; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("ProductsListActivity shows " + list.getCount() + " products:");
			for (int i = 0; i < list.getCount(); i++)
				System.out.println("  " + list.getItemAtPosition(i));
		} finally {
			ArchiveWebService.stop();
		}
	}
}
