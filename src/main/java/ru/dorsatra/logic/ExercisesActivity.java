/*
 * Shows the exercise list for one category, or for favorites when the directory is a single space,
 * and keeps it in step with shared state in StaticData. onCreate builds the adapter and picks the
 * category from intent extras or, when those are absent, from the last category stored in
 * StaticData. onResume then waits for PurchaseHelper data before loadExercises runs, either
 * directly or through the DataLoadListener callbacks. loadExercises reuses StaticData.exercises
 * when the directory matches and otherwise starts ExercisesLoaderTask. Sorting from the menu
 * reorders that shared list, and a tap opens ViewActivity with the row index, or opens the shop
 * when the trailing null row is tapped.
 */
package ru.dorsatra.logic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class ExercisesActivity extends ActivityTemplate implements AdapterView.OnItemClickListener,
        PurchaseHelper.DataLoadListener {

    /**
     * Created once in onCreate and refilled by loadExercises, by the sort menu and by
     * ExercisesLoaderTask, which holds it only weakly.
     */
    private ExercisesAdapter adapter;
    /**
     * categoryDir set to a single space stands for the favorites list rather than a real category
     * directory.
     */
    private String categoryName, categoryDir;
    /**
     * False only when the category came from StaticData instead of the intent; loadExercises uses
     * it to decide whether to restore the saved scroll position.
     */
    private boolean wasExtra;

    @Override
    protected void onResume() {
        super.onResume();
        // If purchase data is not ready yet, the list stays empty (showing the progress bar) until
        // onDataLoaded or onDataLoadError calls loadExercises.
        PurchaseHelper ph = PurchaseHelper.getInstance(this);
        if (ph.isDataLoaded) {
            loadExercises(ph.isLoadingError);
        } else {
            ph.setDataLoadListener(this);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        //заполняем поля
        Typeface regular = FontsLoader.getTypeface(this, FontsLoader.ROBOTO_REGULAR);
        Typeface light = FontsLoader.getTypeface(this, FontsLoader.ROBOTO_LIGHT);
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        ListView list = (ListView) findViewById(R.id.listview);
        list.setEmptyView(findViewById(R.id.progress_bar));
        adapter = new ExercisesAdapter(this, regular, light, padding, padding);

        //определяем выбранную тему и массив заданий
        Bundle extras = getIntent().getExtras();
        // Assumed true and cleared only in the fallback branch below.
        wasExtra = true;
        if (extras != null && extras.containsKey(Constants.EXTRA_CATEGORY_NAME)) {
            categoryName = extras.getString(Constants.EXTRA_CATEGORY_NAME);
            if (extras.containsKey(Constants.EXTRA_CATEGORY_DIR)) {
                categoryDir = extras.getString(Constants.EXTRA_CATEGORY_DIR);
            } else {
                // A category name without a directory means favorites, matching the single-space
                // check in loadExercises and in the loader task.
                categoryDir = " ";
            }
        } else {
            // No extras: reopen whatever category StaticData last held, such as when returning to
            // this screen.
            categoryName = StaticData.categoryName;
            categoryDir = StaticData.categoryDir;
            wasExtra = false;
        }
        TextView title = (TextView) findViewById(R.id.action_bar_title);
        title.setTypeface(regular);
        title.setText(categoryName);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.action_bar_title).setSelected(true);
    }

    /**
     * Fills the adapter either from the cached StaticData.exercises or by starting a background
     * load, then re-sorts if StaticData.needSort is set, and finally notifies the adapter and
     * loads the ad.
     */
    private void loadExercises(boolean isError) {
        adapter.clear();
        ListView list = (ListView) findViewById(R.id.listview);
        // Same directory as the cached list, so the exercises already in memory are shown without
        // reading assets again.
        if (categoryDir.equals(StaticData.categoryDir)) {
            //проверяем, открываем ли мы ту же категорию
            List<Exercise> exercises = StaticData.exercises;
            // Favorites: entries no longer favorited are removed from the shared list itself, with
            // len and i stepped back so the shifted item is not skipped; for [A fav, B not, C
            // fav], i=1 removes B, i returns to 0, then 1 again picks up C.
            if (StaticData.categoryDir.equals(" ")) {
                //избранное
                for (int i = 0, len = exercises.size(); i < len; i++) {
                    if (exercises.get(i).isFavorited) {
                        adapter.add(exercises.get(i));
                    } else {
                        exercises.remove(i);
                        len--;
                        i--;
                    }
                }
            } else {
                //указанная категория: проверка в задании на то, что оно избранное, не нужна
                if (Build.VERSION.SDK_INT >= 11) {
                    // addAll exists on ArrayAdapter from API 11; older versions add items one by
                    // one.
                    adapter.addAll(exercises);
                } else {
                    for (int i = 0, len = exercises.size(); i < len; i++) {
                        adapter.add(exercises.get(i));
                    }
                }
                //если категория закрыта, добавляем в конец пустую запись для отображения
                //кнопки "Открыть доступ"
                Category cat = StaticData.categories.get(StaticData.categoryIndex);
                if (cat.isLimited()) {
                    // A null entry is drawn by ExercisesAdapter as a button row, and tapping it
                    // opens the shop.
                    adapter.add(null);
                }
            }
            //если мы перешли не по категории, восстанавливаем положение скроллинга
            if (!wasExtra) {
                // Restores the first visible row and its pixel offset saved in onItemClick, e.g.
                // index 5 with top -20 shows row 5 scrolled 20 px up.
                list.setSelectionFromTop(StaticData.exercisesListIndex, StaticData.exercisesListTop);
            }
            // The list is filled synchronously here, so the progress bar is no longer used as the
            // empty view.
            list.setEmptyView(null);
        } else {
            //загружаем заново
            Category cat = StaticData.categories.get(StaticData.categoryIndex);
            // getAvailable limits how many exercises the task reads, so a limited category loads
            // only its open part.
            new ExercisesLoaderTask(list, adapter, categoryDir, cat.getAvailable(), getAssets()).execute();
            // The task sets StaticData.categoryDir together with StaticData.exercises when it
            // finishes, so a call before then loads again instead of reusing the previous list.
            StaticData.categoryName = categoryName;
        }

        // Re-sorts the reused list with the shared comparator and refills, applying the same
        // favorites filtering and button row as above.
        if (StaticData.needSort && categoryDir.equals(StaticData.categoryDir)) {
            // Cleared before sorting so the re-sort happens once per request.
            StaticData.needSort = false;
            List<Exercise> exercises = StaticData.exercises;
            Collections.sort(exercises, StaticData.comparator);
            adapter.clear();
            if (categoryDir.equals(" ")) {
                for (int i = 0, len = exercises.size(); i < len; i++) {
                    if (exercises.get(i).isFavorited) {
                        adapter.add(exercises.get(i));
                    } else {
                        exercises.remove(i);
                        len--;
                        i--;
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 11) {
                    adapter.addAll(exercises);
                } else {
                    for (int i = 0, len = exercises.size(); i < len; i++) {
                        adapter.add(exercises.get(i));
                    }
                }
                Category cat = StaticData.categories.get(StaticData.categoryIndex);
                if (cat.isLimited()) {
                    adapter.add(null);
                }
            }
        }
        // Runs on both paths; on the background path the adapter is still empty here and is filled
        // later by the task.
        adapter.notifyDataSetChanged();
        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exercises, menu);
        // Uses the saved sorting mode as the submenu index, so the submenu items must be in the
        // same order as the ExercisesComparator mode values 0 to 6.
        SubMenu sub = menu.findItem(R.id.action_sort).getSubMenu();
        sub.getItem(Settings.sortingMode).setChecked(true);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int mode;
        // Maps each sort item to a comparator mode; any other item goes to the parent
        // implementation.
        switch (item.getItemId()) {
        case R.id.sort_default:
            mode = ExercisesComparator.MODE_DEFAULT;
            break;
        case R.id.sort_a_to_z:
            mode = ExercisesComparator.MODE_A_TO_Z;
            break;
        case R.id.sort_z_to_a:
            mode = ExercisesComparator.MODE_Z_TO_A;
            break;
        case R.id.sort_solved_first:
            mode = ExercisesComparator.MODE_SOLVED_FIRST;
            break;
        case R.id.sort_solved_last:
            mode = ExercisesComparator.MODE_SOLVED_LAST;
            break;
        case R.id.sort_favorited_first:
            mode = ExercisesComparator.MODE_FAVORITED_FIRST;
            break;
        case R.id.sort_favorited_last:
            mode = ExercisesComparator.MODE_FAVORITED_LAST;
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        //меняем режим сортировки
        StaticData.playButtonSound();
        item.setChecked(true);
        // Mode is stored in the shared comparator and persisted in Settings, so later loads and
        // the loader task sort the same way.
        StaticData.comparator.setMode(mode);
        Settings.sortingMode = mode;
        Settings.save();
        // Sorts the shared list in place and refills from all of it, appending the button row when
        // the category is limited.
        List<Exercise> exercises = StaticData.exercises;
        Collections.sort(exercises, StaticData.comparator);
        adapter.clear();
        if (Build.VERSION.SDK_INT >= 11) {
            adapter.addAll(exercises);
        } else {
            for (int i = 0, len = exercises.size(); i < len; i++) {
                adapter.add(exercises.get(i));
            }
        }
        Category cat = StaticData.categories.get(StaticData.categoryIndex);
        if (cat.isLimited()) {
            adapter.add(null);
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StaticData.playButtonSound();
        List<Exercise> exercises = StaticData.exercises;
        // Positions below the list size are exercises; the only row past them is the null button
        // row added for limited categories.
        if (exercises.size() > position) {
            //если это задание, сохраняем текущее положение в списке
            ListView list = (ListView) findViewById(R.id.listview);
            // Saves the first visible position and the top offset of its view (0 when the list has
            // no child views) so loadExercises can restore the scroll.
            StaticData.exercisesListIndex = list.getFirstVisiblePosition();
            View v = list.getChildAt(0);
            StaticData.exercisesListTop = (v == null) ? 0 : v.getTop();
            //сбрасываем у всех заданий в списке свойство "показывать ответ"
            for (int i = 0, len = exercises.size(); i < len; i++) {
                exercises.get(i).isAnswerVisible = false;
            }
            //переходим в активность просмотра задания
            Intent intent = new Intent(this, ViewActivity.class);
            // The viewer gets the directory and the tapped position, which indexes into
            // StaticData.exercises.
            intent.putExtra(Constants.EXTRA_CATEGORY_DIR, categoryDir);
            intent.putExtra(Constants.EXTRA_EXERCISE_INDEX, position);
            startActivity(intent);
        } else {
            //если это кнопка, открываем магазин
            goToShop(view);
        }
    }

    public void goToShop(View view) {
        Intent intentShop = new Intent(this, ShopActivity.class);
        startActivity(intentShop);
    }

    @Override
    public void onDataLoaded() {
        // Both callbacks just fill the list; the error flag passed along is not read by
        // loadExercises.
        loadExercises(false);
    }

    @Override
    public void onDataLoadError() {
        loadExercises(true);
    }
}
