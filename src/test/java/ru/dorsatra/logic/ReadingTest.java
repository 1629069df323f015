/*
 * Drives ViewActivity as a reader would. It turns pages with the flip sound up to the limit page,
 * and checks how a first answer updates the database, the category counts and a solved-first sort.
 * It also covers favourites, sharing, images, the rate prompt and rotation. Helpers reach page
 * children by index and query the database directly, without going through the screens.
 */
package ru.dorsatra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import ru.dorsatra.logic.db.DataSource;

public class ReadingTest extends AppTestBase {

	private static String title(ViewActivity view) {
		return text(view.findViewById(R.id.action_bar_title));
	}

	private static View child(View page, int containerId, int index) {
		return ((ViewGroup) page.findViewById(containerId)).getChildAt(index);
	}

	/**
	 * The source is opened and closed around the read. Only the directory and index locate the
	 * row, as the empty name and file show.
	 */
	private static boolean isStored(String dir, int indexInFile, boolean favourites) {
		DataSource data = StaticData.dataSource;
		Exercise stored = new Exercise("", "", "", indexInFile, false, false);
		data.open();
		data.loadExerciseData(dir, stored);
		data.close();
		return favourites ? stored.isFavorited : stored.isSolved;
	}

	@Test
	public void pagesTurnWithTitleAndFlipSoundUpToLimitPageThatOpensShop() {
		ViewActivity view = openExercise(1, 0);
		assertEquals("Пять яблок", title(view));
		assertTrue(text(child(page(view), R.id.text_container, 0)).startsWith("В корзине лежат пять яблок"));
		ShadowSoundPool pool = shadowOf(StaticData.audio.soundPool);

		click(view, R.id.action_next);
		assertEquals("Вес", title(view));
		assertTrue(text(child(page(view), R.id.text_container, 0)).startsWith("Отец и сын"));
		boolean flipped = false;
		// The flip sound is one of eight, so playing any of them passes.
		for (int flip : new int[] {R.raw.flip_1, R.raw.flip_2, R.raw.flip_3, R.raw.flip_4,
				R.raw.flip_5, R.raw.flip_6, R.raw.flip_7, R.raw.flip_8})
			flipped |= pool.wasResourcePlayed(flip);
		assertTrue(flipped);

		click(view, R.id.action_next);
		assertEquals(view.getString(R.string.title_more), title(view));
		click(view, R.id.btn_shop);
		next(view, ShopActivity.class);
	}

	@Test
	public void firstShowingOfAnswerMarksSolvedCountsItAndResortsListOnReturn() {
		ExercisesActivity exercises = openCategory(4);
		menuItem(exercises, R.id.action_sort).getSubMenu().performIdentifierAction(R.id.sort_solved_first, 0);
		// Row 2 in the default order is Лестница, the third exercise of math's file.
		clickRow(exercises, 2);
		ViewActivity view = next(exercises, ViewActivity.class);
		View page = page(view);
		View answer = page.findViewById(R.id.answer_container);
		assertEquals(View.GONE, answer.getVisibility());

		page.findViewById(R.id.toggle_answer).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(view.getString(R.string.btn_hide_answer), text(page.findViewById(R.id.toggle_answer)));
		assertTrue(text(child(page, R.id.answer_container, 1)).startsWith("В 4 раза"));
		assertTrue(isStored("math", 2, false));
		assertEquals(1, StaticData.categories.get(4).solved);

		// Hiding and showing the answer again changes neither the count nor the countdown; the
		// countdown dropped by one only on the first showing.
		page.findViewById(R.id.toggle_answer).performClick();
		assertEquals(View.GONE, answer.getVisibility());
		assertEquals(view.getString(R.string.btn_answer), text(page.findViewById(R.id.toggle_answer)));
		page.findViewById(R.id.toggle_answer).performClick();
		assertEquals(1, StaticData.categories.get(4).solved);
		assertEquals(Constants.RATE_DELAY - 1, Settings.rateDelay);

		back();
		// On return, the pending sort puts the solved Лестница first, and only it gets the solved
		// icon.
		assertEquals("Лестница;Сумма;Возраст;", names(exercises));
		assertNotNull(((ImageView) row(exercises, 0).findViewById(R.id.icon)).getDrawable());
		assertNull(((ImageView) row(exercises, 1).findViewById(R.id.icon)).getDrawable());
		// The second back shows the category row counting the solved exercise.
		assertEquals("Решено: 1/3", solved((CategoriesActivity) back(), 4));
	}

	@Test
	public void answerShownFromFavouritesCountsForFavouritesAndItsOwnCategory() {
		// Favouriting math's first exercise and then solving it from the favourites list stores it
		// under math and index 0, so both the favourites row and the math row count it.
		ViewActivity view = openExercise(4, 0);
		page(view).findViewById(R.id.favourite).performClick();
		back();
		CategoriesActivity categories = (CategoriesActivity) back();
		clickRow(categories, 0);
		ExercisesActivity favourites = next(categories, ExercisesActivity.class);
		clickRow(favourites, 0);
		view = next(favourites, ViewActivity.class);
		page(view).findViewById(R.id.toggle_answer).performClick();
		assertTrue(isStored("math", 0, false));
		back();
		back();
		assertEquals("Решено: 1/1", solved(categories, 0));
		assertEquals("Решено: 1/3", solved(categories, 4));
	}

	@Test
	public void favouriteButtonMarksExerciseAndFavouritesRowListsIt() {
		// Row 2 is funny, and its exercise 1 is Вата.
		ViewActivity view = openExercise(2, 1);
		ImageButton favourite = (ImageButton) page(view).findViewById(R.id.favourite);
		favourite.performClick();
		assertEquals(R.drawable.ic_btn_favorited, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		assertTrue(isStored("funny", 1, true));
		ExercisesActivity exercises = (ExercisesActivity) back();
		View container = row(exercises, 1).findViewById(R.id.container);
		// The row of a favourited exercise gets the bg_favorite background.
		assertEquals(R.drawable.bg_favorite, shadowOf(container.getBackground()).getCreatedFromResId());

		CategoriesActivity categories = (CategoriesActivity) back();
		// Favourites now holds one exercise, which is unsolved.
		assertEquals("Решено: 0/1", solved(categories, 0));
		clickRow(categories, 0);
		ExercisesActivity favourites = next(categories, ExercisesActivity.class);
		assertEquals("Вата;", names(favourites));
		clickRow(favourites, 0);
		view = next(favourites, ViewActivity.class);
		assertTrue(text(child(page(view), R.id.text_container, 0)).startsWith("Что тяжелее"));

		// Removing the favourite from within the favourites list empties that list on return and
		// resets its row to 0/0.
		page(view).findViewById(R.id.favourite).performClick();
		assertFalse(isStored("funny", 1, true));
		back();
		assertEquals("", names(favourites));
		assertEquals("Решено: 0/0", solved((CategoriesActivity) back(), 0));
	}

	@Test
	public void shareSendsTextThenAnswerWhenShownAndAppLink() {
		ViewActivity view = openExercise(4, 0);
		String link = view.getString(R.string.play_link);
		page(view).findViewById(R.id.share).performClick();
		Intent share = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// Before the answer is shown, the text ends with an invitation to the app and the link.
		assertEquals("Сумма двух чисел равна 10, а их разность равна 4. Найдите эти числа.\nОтвет в приложении: " + link,
				share.getStringExtra(Intent.EXTRA_TEXT));

		page(view).findViewById(R.id.toggle_answer).performClick();
		page(view).findViewById(R.id.share).performClick();
		// Once the answer is shown, the answer line follows the text and the invitation changes.
		assertEquals("Сумма двух чисел равна 10, а их разность равна 4. Найдите эти числа.\nОтвет: 7 и 3.\nБольше задач в приложении: " + link,
				shadowOf(view).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tappingAnImageOpensItAlone() {
		ViewActivity view = openExercise(3, 0);
		View image = child(page(view), R.id.text_container, 0);
		// The image's content description is its asset path, and the answer also holds an image at
		// child 1.
		assertEquals("data/graphic/img/square.png", image.getContentDescription());
		assertTrue(child(page(view), R.id.answer_container, 1) instanceof CustomImageView);
		image.performClick();
		ImageViewActivity shown = next(view, ImageViewActivity.class);
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The shown bitmap keeps the 60 by 60 size of the asset.
		assertEquals(60, bitmap.getWidth());
		assertEquals(60, bitmap.getHeight());
	}

	/**
	 * The rate prompt comes on turning the page after a solve; the result is null when no dialog
	 * was shown.
	 */
	private AlertDialog solveAndTurnPage(ViewActivity view) {
		page(view).findViewById(R.id.toggle_answer).performClick();
		click(view, R.id.action_next);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int savedRateDelay() {
		// Reads the saved value; 100 is used only when the key is missing.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).getInt("rate delay", 100);
	}

	@Test
	public void rateOpensAppPageAndThePromptNeverReturns() {
		ViewActivity view = openExercise(4, 0);
		// A delay of 1 makes this solve the last one before the prompt.
		Settings.rateDelay = 1;
		AlertDialog dialog = solveAndTurnPage(view);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent rate = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(view.getString(R.string.play_link), rate.getDataString());
		assertEquals(-1, savedRateDelay());

		// After the dialog record is cleared, solving and turning again shows no prompt and the
		// delay stays -1.
		ShadowAlertDialog.reset();
		assertNull(solveAndTurnPage(view));
		assertEquals(-1, Settings.rateDelay);
	}

	@Test
	public void laterAndCancelAskAgainAfterRateDelayAndNeverStopsAsking() {
		ViewActivity view = openExercise(4, 0);
		Settings.rateDelay = 1;
		// The neutral and cancel answers each save the full delay; the third prompt is answered
		// with never.
		solveAndTurnPage(view).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(Constants.RATE_DELAY, savedRateDelay());

		Settings.rateDelay = 1;
		solveAndTurnPage(view).cancel();
		idle();
		assertEquals(Constants.RATE_DELAY, savedRateDelay());

		Settings.rateDelay = 1;
		page(view).findViewById(R.id.toggle_answer).performClick();
		// Setting the pager's item directly, rather than through the next button, also brings the
		// prompt.
		view.getPager().setCurrentItem(1);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(-1, savedRateDelay());
	}

	@Test
	@Config(qualifiers = "w320dp-h180dp")
	public void readingKeepsScrollPositionOnRotation() {
		// The scroll share of the reading page must survive a turn, like the share on the other
		// screens.
		float share = scrollDown((ScrollView) page(openExercise(1, 0)).findViewById(R.id.scroll_view));
		ViewActivity turned = (ViewActivity) rotate();
		assertEquals(share, scrolled((ScrollView) page(turned).findViewById(R.id.scroll_view)), 0.01);
	}
}
