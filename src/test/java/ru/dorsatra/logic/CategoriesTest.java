/*
 * Covers the categories screen and a category's exercise list against the assets shipped with the
 * app: the row titles and solved lines, the favourites row, a purchase unlocking a category, the
 * open-access row of a limited category, and the sort submenu with its persistence. The expected
 * names and counts come from those assets.
 */
package ru.dorsatra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.dorsatra.util.IabHelper;

public class CategoriesTest extends AppTestBase {

	@Test
	public void categoriesListFavouritesThenEachCategoryAndNoFavouritesToast() {
		CategoriesActivity categories = openCategories();
		assertEquals(categories.getString(R.string.title_categories), text(categories.findViewById(R.id.action_bar_title)));
		assertEquals(7, ((ListView) categories.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals(categories.getString(R.string.favorited_title), text(row(categories, 0).findViewById(R.id.name)));
		// Nothing is favourited at the start of a test, so the favourites row reads 0/0.
		assertEquals("Решено: 0/0", solved(categories, 0));
		assertEquals("Лучшие", text(row(categories, 1).findViewById(R.id.name)));
		assertEquals("Самые интересные задачи из всех категорий", text(row(categories, 1).findViewById(R.id.description)));
		assertEquals("Решено: 0/2", solved(categories, 1));
		assertEquals("Решено: 0/3", solved(categories, 4));

		// Tapping an empty favourites row shows a toast and opens no screen.
		clickRow(categories, 0);
		assertEquals(categories.getString(R.string.toast_no_favourites), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(categories).getNextStartedActivity());
	}

	@Test
	public void purchasedCategoryIsUnlocked() {
		// Owning the graphic SKU unlocks row 3, which then lists all three exercises with no
		// open-access row, while best stays at its own count.
		IabHelper.setOwnedForTest(PurchaseHelper.SKU_GRAPHIC);
		CategoriesActivity categories = openCategories();
		assertEquals("Решено: 0/2", solved(categories, 1));
		assertEquals("Решено: 0/3", solved(categories, 3));
		clickRow(categories, 3);
		assertEquals("Квадрат;Треугольник;Круг;", names(next(categories, ExercisesActivity.class)));
	}

	@Test
	public void limitedCategoryListsItsOpenExercisesThenOpenAccessRowAndIsReusedAgain() {
		ExercisesActivity exercises = openCategory(1);
		assertEquals("Лучшие", text(exercises.findViewById(R.id.action_bar_title)));
		ListView list = (ListView) exercises.findViewById(R.id.listview);
		// Best shows two open exercises plus the open-access row.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Пять яблок;Вес;", names(exercises));
		String description = text(row(exercises, 0).findViewById(R.id.description));
		// The description in a row is cut to 150 characters.
		assertEquals(150, description.length());
		assertTrue(description.startsWith("В корзине лежат пять яблок"));
		assertEquals(exercises.getString(R.string.btn_open_access), text(((ViewGroup) row(exercises, 2)).getChildAt(0)));

		// assertSame shows that the list kept in StaticData is reused, both after returning from
		// the shop and when the category is opened again, rather than being loaded anew.
		Exercise first = (Exercise) list.getAdapter().getItem(0);
		clickRow(exercises, 2);
		next(exercises, ShopActivity.class);
		back();
		assertSame(first, list.getAdapter().getItem(0));
		CategoriesActivity categories = (CategoriesActivity) back();
		clickRow(categories, 1);
		ExercisesActivity again = next(categories, ExercisesActivity.class);
		assertSame(first, ((ListView) again.findViewById(R.id.listview)).getAdapter().getItem(0));

		// After a sort, the limited list still ends with the null open-access row.
		menuItem(again, R.id.action_sort).getSubMenu().performIdentifierAction(R.id.sort_z_to_a, 0);
		ListAdapter rows = ((ListView) again.findViewById(R.id.listview)).getAdapter();
		assertEquals(3, rows.getCount());
		assertNull(rows.getItem(2));
	}

	@Test
	public void categoryOpenedWithASortPendingShowsOnlyItsOwnExercisesAlsoWhenTurnedWhileLoading() {
		// Solving math's first exercise and then buying best through the shop leads back to the
		// categories screen with a sort still pending.
		ViewActivity view = openExercise(4, 0);
		page(view).findViewById(R.id.toggle_answer).performClick();
		select(view, R.id.action_shop);
		ShopActivity shop = next(view, ShopActivity.class);
		IabHelper.setOwnedForTest(PurchaseHelper.SKU_BEST);
		click(shop, R.id.btn_one);
		CategoriesActivity categories = next(shop, CategoriesActivity.class);
		clickRow(categories, 2);
		// Built by hand without idle, so the loader's result is still queued and the list is
		// empty.
		ActivityController<ExercisesActivity> loading = Robolectric.buildActivity(ExercisesActivity.class,
				shadowOf(categories).getNextStartedActivity()).create().start().resume();
		assertEquals(0, ((ListView) loading.get().findViewById(R.id.listview)).getAdapter().getCount());
		// Recreated while the load is still running; after idle the list holds funny's two
		// exercises, with nothing from the math list loaded earlier.
		loading.recreate();
		idle();
		assertEquals("Кошки;Вата;", names(loading.get()));
	}

	@Test
	public void sortSubmenuOrdersListChecksItemAndIsKeptAcrossLaunches() throws Exception {
		ExercisesActivity exercises = openCategory(4);
		assertEquals("Сумма;Возраст;Лестница;", names(exercises));
		Menu sort = menuItem(exercises, R.id.action_sort).getSubMenu();
		// Submenu positions equal the mode constants, so getItem(mode) is the item for that mode.
		assertTrue(sort.getItem(ExercisesComparator.MODE_DEFAULT).isChecked());
		int[] items = {R.id.sort_default, R.id.sort_a_to_z, R.id.sort_z_to_a, R.id.sort_solved_first,
				R.id.sort_solved_last, R.id.sort_favorited_first, R.id.sort_favorited_last};
		for (int mode = 0; mode < items.length; mode++) {
			// Each tap stores the item's position in items as Settings.sortingMode and checks that
			// item.
			sort.performIdentifierAction(items[mode], 0);
			assertEquals(mode, Settings.sortingMode);
			assertTrue(sort.getItem(mode).isChecked());
		}
		sort.performIdentifierAction(R.id.sort_z_to_a, 0);
		assertEquals("Сумма;Лестница;Возраст;", names(exercises));

		// Simulated relaunch: the statics are cleared, but the list opens already sorted Z to A
		// with that item checked.
		startAsNewProcess();
		exercises = openCategory(4);
		assertEquals("Сумма;Лестница;Возраст;", names(exercises));
		assertTrue(menuItem(exercises, R.id.action_sort).getSubMenu().getItem(ExercisesComparator.MODE_Z_TO_A).isChecked());
	}
}
