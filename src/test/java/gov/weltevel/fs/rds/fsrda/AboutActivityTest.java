/*
 * Checks the About path from the menu onward. Clicking the about item in SearchActivity must start
 * AboutActivity. That activity, built from the intent that was actually sent, must show the
 * archive's introductory text and paint its window background in one exact opaque colour.
 */
package gov.weltevel.fs.rds.fsrda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void aboutMenuItemOpensTheArchiveText() {
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		assertTrue(shadowOf(search).clickMenuItem(R.id.about));
		Intent started = shadowOf(search).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

		// The activity is built from the captured intent rather than a new one, so it receives
		// whatever extras the menu sent.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		String text = ((TextView) about.findViewById(R.id.tvAbout)).getText().toString();
		assertTrue(text.startsWith("The Forest Service Research Data Archive is your source"));
		assertEquals(0xFFFFFFEB, ((ColorDrawable) about.getWindow().getDecorView().getBackground()).getColor());
	}
}
