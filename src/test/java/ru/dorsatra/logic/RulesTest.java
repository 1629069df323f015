/*
 * Tests ExercisesComparator and Category without Android. order() sorts one fixed list of four
 * exercises and returns their indexInFile digits, so each expected string is a whole ordering. The
 * Category tests follow getAvailable and isLimited through addTotal and setUnlocked.
 */
package ru.dorsatra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The plain rules beneath the lists: sorting and a category's counts. */
public class RulesTest {

	private static String order(int mode) {
		// The exercises are listed in reverse index order, so even the default mode must reorder
		// them. The two "Б" entries tie on name, and the solved modes read the fifth argument
		// while the favorited modes read the sixth.
		List<Exercise> list = new ArrayList<>(Arrays.asList(
				new Exercise("В", "", "", 3, true, true),
				new Exercise("Б", "", "", 2, false, false),
				new Exercise("А", "", "", 1, false, true),
				new Exercise("Б", "", "", 0, true, false)));
		ExercisesComparator comparator = new ExercisesComparator();
		comparator.setMode(mode);
		Collections.sort(list, comparator);
		StringBuilder order = new StringBuilder();
		for (Exercise e : list)
			order.append(e.indexInFile);
		return order.toString();
	}

	@Test
	public void eachSortingModeOrdersAndBreaksTiesByPlaceInFile() {
		// Worked example: A_TO_Z gives А(1), then the two Б ties by index, 0 before 2, then В(3),
		// so "1023". Z_TO_A still puts 0 before 2. Mode 7 matches no constant and falls back to
		// index order.
		assertEquals("0123", order(ExercisesComparator.MODE_DEFAULT));
		assertEquals("1023", order(ExercisesComparator.MODE_A_TO_Z));
		assertEquals("3021", order(ExercisesComparator.MODE_Z_TO_A));
		assertEquals("0312", order(ExercisesComparator.MODE_SOLVED_FIRST));
		assertEquals("1203", order(ExercisesComparator.MODE_SOLVED_LAST));
		assertEquals("1302", order(ExercisesComparator.MODE_FAVORITED_FIRST));
		assertEquals("0213", order(ExercisesComparator.MODE_FAVORITED_LAST));
		assertEquals("0123", order(7));
	}

	@Test
	public void limitedCategoryOpensWhenUnlocked() {
		Category limited = new Category("", "", "best", 0, 12, 5);
		assertEquals(5, limited.getAvailable());
		assertTrue(limited.isLimited());
		// While the category is limited, adding to the total leaves 5 available. setUnlocked then
		// gives 12 + 1 = 13.
		limited.addTotal(1);
		assertEquals(5, limited.getAvailable());
		limited.setUnlocked();
		assertEquals(13, limited.getAvailable());
		assertFalse(limited.isLimited());

		// Available is capped by the total: 7 against 3 gives 3.
		assertEquals(3, new Category("", "", "math", 0, 3, 7).getAvailable());
	}

	@Test
	public void favouritesAndOpenCategoriesStayOpenAsTheyChange() {
		// With -1 as the last argument, the count follows every addTotal: 0 + 1 + 1 - 1 = 1.
		Category favourites = new Category("", "", " ", 0, 0, -1);
		favourites.addTotal(1);
		favourites.addTotal(1);
		favourites.addTotal(-1);
		assertEquals(1, favourites.getAvailable());
		assertFalse(favourites.isLimited());

		// When the last two numbers are equal, the category is open: 3 + 2 = 5.
		Category open = new Category("", "", "math", 0, 3, 3);
		open.addTotal(2);
		assertEquals(5, open.getAvailable());
		assertFalse(open.isLimited());
	}
}
