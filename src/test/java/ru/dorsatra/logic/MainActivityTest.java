/*
 * Tests the first screen, the about screen and the sound toggle through AppTestBase's user-level
 * helpers. It also checks that main, info and shop keep a proportional scroll position when the
 * phone is turned.
 */
package ru.dorsatra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

public class MainActivityTest extends AppTestBase {

	/** The text's links are live and open the app's page. */
	private static void assertLinksWork(Activity activity, int textId) {
		TextView view = (TextView) activity.findViewById(textId);
		assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
		// Clicks the first link span directly, which starts an ACTION_VIEW intent that the shadow
		// records; the text must hold at least one link.
		URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
		links[0].onClick(view);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(activity.getString(R.string.play_link), link.getDataString());
	}

	@Test
	public void launchShowsGreetingStartButtonTitleAndMenu() {
		MainActivity main = launch();
		assertLinksWork(main, R.id.greetings);
		assertEquals(main.getString(R.string.btn_start), text(main.findViewById(R.id.btn_start)));
		assertEquals(main.getString(R.string.app_name), text(main.findViewById(R.id.action_bar_title)));
		assertEquals(main.getString(R.string.action_shop), menuItem(main, R.id.action_shop).getTitle());
		assertEquals(main.getString(R.string.action_about), menuItem(main, R.id.action_about).getTitle());
		assertEquals(main.getString(R.string.action_sound_1on), menuItem(main, R.id.action_sound).getTitle());
		assertTrue(Settings.isSound);
		// launch drains the looper, so billing data has loaded by the time it returns.
		assertTrue(PurchaseHelper.getInstance(main).isDataLoaded);
	}

	@Test
	public void soundItemTogglesSoundsIconAndTitleAndIsKeptAcrossLaunches() {
		MainActivity main = launch();
		// The pool belongs to StaticData.audio, which exists once MainActivity has been created.
		ShadowSoundPool pool = shadowOf(StaticData.audio.soundPool);
		click(main, R.id.btn_start);
		assertTrue(pool.wasResourcePlayed(R.raw.button));

		select(main, R.id.action_sound);
		assertFalse(Settings.isSound);
		assertEquals(main.getString(R.string.action_sound_muted), menuItem(main, R.id.action_sound).getTitle());
		assertEquals(R.drawable.ic_action_volume_muted, shadowOf(menuItem(main, R.id.action_sound).getIcon()).getCreatedFromResId());
		pool.clearPlayed();
		// With sound muted, the start tap plays nothing.
		click(main, R.id.btn_start);
		assertFalse(pool.wasResourcePlayed(R.raw.button));

		// Setting the static to true without saving and then launching again shows that the muted
		// choice is read back from storage.
		Settings.isSound = true;
		CategoriesActivity categories = openCategories();
		assertFalse(Settings.isSound);
		assertEquals(main.getString(R.string.action_sound_muted), menuItem(categories, R.id.action_sound).getTitle());
		select(categories, R.id.action_sound);
		assertTrue(Settings.isSound);
		assertEquals(main.getString(R.string.action_sound_1on), menuItem(categories, R.id.action_sound).getTitle());
		assertEquals(R.drawable.ic_action_volume_on, shadowOf(menuItem(categories, R.id.action_sound).getIcon()).getCreatedFromResId());
	}

	@Test
	public void aboutItemOpensInfoWithWorkingLinks() {
		MainActivity main = launch();
		select(main, R.id.action_about);
		InfoActivity info = next(main, InfoActivity.class);
		// Only a prefix is compared, because the shown text is built from the string and need not
		// equal it in full.
		assertEquals(info.getString(R.string.info_text).substring(0, 20), text(info.findViewById(R.id.info)).substring(0, 20));
		assertLinksWork(info, R.id.info);
	}

	private Activity assertScrollKeptOnRotation(Activity activity) {
		float share = scrollDown((ScrollView) activity.findViewById(R.id.scroll_view));
		Activity turned = rotate();
		// The tolerance of 0.01 absorbs rounding to whole pixels after the content is laid out
		// again.
		assertEquals(share, scrolled((ScrollView) turned.findViewById(R.id.scroll_view)), 0.01);
		return turned;
	}

	@Test
	@Config(qualifiers = "w320dp-h180dp")
	public void mainInfoAndShopKeepScrollPositionOnRotation() {
		Activity main = assertScrollKeptOnRotation(launch());
		select(main, R.id.action_about);
		assertScrollKeptOnRotation(next(main, InfoActivity.class));
		// back returns to the turned main screen, which main still refers to.
		back();
		select(main, R.id.action_shop);
		assertScrollKeptOnRotation(next(main, ShopActivity.class));
	}
}
