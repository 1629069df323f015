/*
 * Base of the app's Robolectric tests. A stack of activity controllers models the back stack, and
 * every helper that acts on a screen drains the main looper afterwards, so loader results and
 * posted work are in place before a test asserts. Before each test, the static state that would
 * otherwise leak between tests in one JVM is reset, along with the billing test hooks. A test
 * usually starts with launch or an open helper, follows each started screen with next, and moves
 * with back or rotate.
 */
package ru.dorsatra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

import ru.dorsatra.util.IabHelper;

/**
 * Runs the app as a user does: MainActivity from the launcher entry, every later screen from the
 * intent the one before started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The screens the user has opened, the one in front last. */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	/**
	 * Also called in the middle of a test to simulate a relaunch. It resets only the fields below,
	 * so whatever was saved in preferences or the database stays.
	 */
	@Before
	public void startAsNewProcess() throws Exception {
		// The app keeps its state in static fields; a new process starts with them unset.
		StaticData.categories = null;
		StaticData.categoryDir = "";
		StaticData.categoryName = "";
		StaticData.exercises = null;
		StaticData.comparator = null;
		StaticData.needSort = false;
		// Clears PurchaseHelper's private static instance by reflection, so no helper from an
		// earlier test is reused.
		Field instance = PurchaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		IabHelper.setOwnedForTest();
		IabHelper.setSetupFailingForTest(false);
		// Loader tasks finish in execute(); their results arrive through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Resolves the launcher intent from the manifest, so the activity declared as launcher is
	 * started.
	 */
	protected MainActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) {
		try {
			// The unchecked cast trusts the caller's T; a mismatch only shows up as a
			// ClassCastException where the result is used.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// The screen in front is paused and stopped, as it would be when a new activity covers
			// it.
			if (!screens.isEmpty())
				screens.peek().pause().stop();
			// setup runs the whole path through create, start, postCreate, resume and visible.
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			screens.push(controller);
			// Drains the looper so that results posted during creation reach the screen before it
			// is returned.
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			// A component naming a class missing from the classpath fails the test as an
			// assertion.
			throw new AssertionError(e);
		}
	}

	/** Opens the screen that the last action on from started. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the recorded intent, so each started screen can be
		// followed only once; null means the last action started nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(intent);
	}

	/** The back key: closes the screen in front and returns to the one before. */
	protected Activity back() {
		// Needs at least two screens on the stack; the one behind is restarted and resumed, as
		// Android brings back a stopped activity.
		screens.pop().pause().stop().destroy();
		screens.peek().restart().resume();
		idle();
		return screens.peek().get();
	}

	/** Turns the phone: the screen in front is built again from its saved state. */
	protected Activity rotate() {
		// recreate saves state, destroys the activity and builds a new one, so the instance must
		// be read again from the controller.
		screens.peek().recreate();
		idle();
		return screens.peek().get();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		idle();
	}

	protected void clickRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The row comes from row, a freshly built view, and its position also serves as the item
		// id.
		list.performItemClick(row(activity, position), position, position);
		idle();
	}

	protected CategoriesActivity openCategories() {
		MainActivity main = launch();
		click(main, R.id.btn_start);
		return next(main, CategoriesActivity.class);
	}

	/** Row 0 is favourites, then the categories in file order: best, funny, graphic, math, savvy, trick. */
	protected ExercisesActivity openCategory(int row) {
		CategoriesActivity categories = openCategories();
		clickRow(categories, row);
		return next(categories, ExercisesActivity.class);
	}

	protected ViewActivity openExercise(int row, int exercise) {
		ExercisesActivity exercises = openCategory(row);
		clickRow(exercises, exercise);
		return next(exercises, ViewActivity.class);
	}

	protected static String text(View textView) {
		return ((TextView) textView).getText().toString();
	}

	/** A row of the list on screen, as the list draws it. */
	protected static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// A null convertView makes the adapter build a new row on every call, so the row reflects
		// the adapter's data now.
		return list.getAdapter().getView(position, null, list);
	}

	/** The "Решено: solved/available" line of a category row. */
	protected static String solved(CategoriesActivity categories, int row) {
		return text(row(categories, row).findViewById(R.id.solved));
	}

	/** The names of the exercises a list shows, in its order. */
	protected static String names(ExercisesActivity exercises) {
		ListAdapter adapter = ((ListView) exercises.findViewById(R.id.listview)).getAdapter();
		StringBuilder names = new StringBuilder();
		// Stops at the first null item: the open-access row that ends a limited list carries no
		// exercise.
		for (int i = 0; i < adapter.getCount() && adapter.getItem(i) != null; i++)
			names.append(((Exercise) adapter.getItem(i)).name).append(';');
		return names.toString();
	}

	/** The screen's options menu: the items in the action bar and in its overflow. */
	private static Menu optionsMenu(Activity activity) {
		return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
	}

	protected static MenuItem menuItem(Activity activity, int id) {
		return optionsMenu(activity).findItem(id);
	}

	/** Selects an item of the options menu, as a tap on it does. */
	protected void select(Activity activity, int id) {
		// performIdentifierAction runs the item's action as a tap would; flag 0 asks for no extra
		// behaviour.
		optionsMenu(activity).performIdentifierAction(id, 0);
		idle();
	}

	/** Scrolls a third of the way down; returns the share of the content scrolled. */
	protected static float scrollDown(ScrollView scroll) {
		// scrollTo clamps to the scroll range, so the assert catches content no taller than the
		// viewport.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() / 3);
		assertTrue("content too short to scroll", scroll.getScrollY() > 0);
		return scrolled(scroll);
	}

	/** Scroll positions are kept as shares of the content, whose height may change on rotation. */
	protected static float scrolled(ScrollView scroll) {
		// Example: scrollY 400 over a 1200 px child gives 0.333.
		return (float) scroll.getScrollY() / scroll.getChildAt(0).getHeight();
	}

	/** The page ViewActivity shows now. */
	protected View page(ViewActivity activity) {
		// Pages are tagged with their position, so the current item's index finds its view.
		return activity.getPager().findViewWithTag(activity.getPager().getCurrentItem());
	}
}
