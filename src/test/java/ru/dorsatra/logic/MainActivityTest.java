package ru.dorsatra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void launchShowsGreetingStartButtonTitleAndMenu() {
		MainActivity main = launch();
		TextView greetings = (TextView) main.findViewById(R.id.greetings);
		assertTrue(greetings.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] links = ((Spanned) greetings.getText()).getSpans(0, greetings.length(), URLSpan.class);
		links[0].onClick(greetings);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(main.getString(R.string.play_link), link.getDataString());

		assertEquals(main.getString(R.string.btn_start), ((TextView) main.findViewById(R.id.btn_start)).getText().toString());
		assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString());
		assertNotNull(main.findViewById(R.id.action_shop));
		assertNotNull(main.findViewById(R.id.action_sound));
		assertNotNull(main.findViewById(R.id.action_about));
		assertTrue(Settings.isSound);
		assertTrue(PurchaseHelper.getInstance(main).isDataLoaded);
	}
}
