/*
 * Tests DataSource against a Robolectric database, and runs both loader tasks' doInBackground
 * directly on a mocked AssetManager whose asset contents are given inline in each test.
 * openDatabase also puts the source in StaticData before any loader runs, so the flags the loaders
 * read come from the rows saved here. The last two Exercise constructor arguments are the solved
 * and favourited flags.
 */
package ru.dorsatra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import ru.dorsatra.logic.db.DataSource;

/** The database and the loaders that read the puzzles from assets. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AssetManager assets = mock(AssetManager.class);
	private DataSource data;

	@Before
	public void openDatabase() {
		data = new DataSource(context);
		data.open();
		StaticData.dataSource = data;
	}

	private void asset(String path, String content) throws IOException {
		// thenAnswer makes a fresh stream for every open, so the same asset can be read more than
		// once.
		when(assets.open(path)).thenAnswer(call -> stream(content));
	}

	private static InputStream stream(String content) {
		return new ByteArrayInputStream(content.getBytes());
	}

	private static String repeat(char c, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	@Test
	public void savedFlagsAreReadBackAndCounted() {
		Exercise a = new Exercise("a", "", "1.txt", 0, true, true);
		Exercise b = new Exercise("b", "", "2.txt", 1, false, true);
		data.saveExerciseData("math", a);
		data.saveExerciseData("math", b);
		data.saveExerciseData("best", new Exercise("c", "", "1.txt", 0, true, false));
		// Favourites span all categories: a and b are favourited, and only a is also solved. c in
		// best is solved but not favourited.
		assertEquals(2, data.getFavorited());
		assertEquals(1, data.getSolvedFavorited());
		// Solved counts are per directory: math counts a only, and funny has none.
		assertEquals(1, data.getSolved("math"));
		assertEquals(0, data.getSolved("funny"));

		b.isSolved = true;
		b.isFavorited = false;
		// Saving again replaces the row for math and index 1 instead of adding one, so the counts
		// move to 2 solved and 1 favourited.
		data.saveExerciseData("math", b);
		assertEquals(2, data.getSolved("math"));
		assertEquals(1, data.getFavorited());

		// A lookup matches on directory and index; the flags passed in are overwritten with the
		// stored ones.
		Exercise stored = new Exercise("b", "", "2.txt", 1, false, true);
		data.loadExerciseData("math", stored);
		assertTrue(stored.isSolved);
		assertFalse(stored.isFavorited);
		Exercise never = new Exercise("d", "", "3.txt", 2, true, true);
		// A single lookup of an exercise never saved clears both flags.
		data.loadExerciseData("math", never);
		assertFalse(never.isSolved || never.isFavorited);

		// A whole list keeps the flags of exercises that were never saved.
		List<Exercise> list = Arrays.asList(new Exercise("a", "", "1.txt", 0, false, false),
				new Exercise("d", "", "3.txt", 2, true, false));
		data.loadExercisesData("math", list);
		assertTrue(list.get(0).isSolved && list.get(0).isFavorited);
		assertTrue(list.get(1).isSolved);
	}

	@Test
	public void categoriesLoaderSkipsLinesWithoutFourFieldsAndTakesBadLimitAsZero() throws IOException {
		// Line two has no fields and line four has five, so both are skipped. The bad limit makes
		// Два's limit 0.
		asset("data/categories.txt", "Один|первая|one|1\nбез полей\nДва|вторая|two|много\nТри|a|b|3|5\n");
		asset("data/one/exercises.txt", "a|1.txt\n\nb|2.txt\n");
		asset("data/two/exercises.txt", "a|1.txt\n");
		data.saveExerciseData("one", new Exercise("a", "", "1.txt", 0, true, true));
		// Runs on the test thread; the task's delivery of results is not involved.
		List<Category> categories = new CategoriesLoaderTask(null, assets, context.getResources(), context).doInBackground();
		assertEquals(3, categories.size());
		assertEquals(context.getString(R.string.favorited_title), categories.get(0).name);
		// Favourites counts the one saved exercise in one, which is both favourited and solved.
		assertEquals(1, categories.get(0).getAvailable());
		assertEquals(1, categories.get(0).solved);
		assertEquals("one", categories.get(1).directory);
		assertEquals(1, categories.get(1).solved);
		// The limit of 1 caps availability, although the file lists two exercises around a blank
		// line.
		assertEquals(1, categories.get(1).getAvailable());
		assertTrue(categories.get(1).isLimited());
		// With a limit of 0 nothing is available, yet the category still counts as limited.
		assertEquals(0, categories.get(2).getAvailable());
		assertTrue(categories.get(2).isLimited());
	}

	@Test
	public void exercisesLoaderTakesFirstWellFormedLinesWithCutDescriptions() throws IOException {
		asset("data/d/exercises.txt", "Один|1.txt\nплохая строка\nДва|2.txt\nТри|3.txt\nЧетыре|4.txt\n");
		asset("data/d/txt/1.txt", "[IMG]a.png[/IMG]\n  первая  \nвторая\n[ANSWER]\nответ\n");
		asset("data/d/txt/2.txt", repeat('x', 149) + "\n[ANSWER]\nответ\n");
		asset("data/d/txt/3.txt", repeat('y', 200) + "\n");
		// Saved as solved under index 1, so the loader's flag must come from the database.
		data.saveExerciseData("d", new Exercise("Два", "", "2.txt", 1, true, false));
		// The loader reads directory d with a limit of 3, so Четыре, the fourth well-formed line,
		// is left out.
		List<Exercise> exercises = new ExercisesLoaderTask(null, null, "d", 3, assets).doInBackground();
		assertEquals(3, exercises.size());
		assertEquals("Два", exercises.get(1).name);
		// The malformed line is not counted, so Два, the third line of the file, gets index 1.
		assertEquals(1, exercises.get(1).indexInFile);
		assertTrue(exercises.get(1).isSolved);
		// Each text line before [ANSWER] is trimmed and followed by one space, and the image tag
		// line is skipped. The result is cut to 150 characters: 149 x's plus the space make
		// exactly 150, while 200 y's are cut to 150 with no space.
		assertEquals("первая вторая ", exercises.get(0).description);
		assertEquals(repeat('x', 149) + " ", exercises.get(1).description);
		assertEquals(repeat('y', 150), exercises.get(2).description);
	}
}
