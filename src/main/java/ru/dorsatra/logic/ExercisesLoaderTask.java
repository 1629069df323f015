/*
 * Loads a category's exercise list off the main thread and hands it to the list screen.
 * doInBackground builds Exercise objects either from the favorites records in the database,
 * looking each one up in its own category file, or from the first count well-formed lines of the
 * category's exercises file, then takes solved and favorite flags from the database. onPostExecute
 * sorts the result with the shared comparator and, only if the adapter is still alive, stores it
 * in StaticData together with the directory and fills the adapter. The adapter and list are held
 * weakly so the task does not keep a closed screen in memory.
 */
package ru.dorsatra.logic;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**Задача, которая загружает список заданий в фоновом режиме для категории**/
public class ExercisesLoaderTask extends AsyncTask<Void, Void, List<Exercise>> {

    /**
     * Maximum number of exercises read from the category file; unused for favorites.
     */
    private final int count;
    private final String directory;
    private final AssetManager assets;
    private final WeakReference<ExercisesAdapter> adapterReference;
    private final WeakReference<ListView> listReference;

    /**@param directory Директория категории
     * @param exercisesCount Количество заданий в категории. Только первые
     * exercisesCount заданий будут загружены (для закрытых категорий)
     * @param assets AssetManager context'а**/
    public ExercisesLoaderTask(ListView list, ExercisesAdapter adapter, String directory, int exercisesCount, AssetManager assets) {
        adapterReference = new WeakReference<ExercisesAdapter>(adapter);
        listReference = new WeakReference<ListView>(list);
        this.directory = directory;
        this.count = exercisesCount;
        this.assets = assets;
    }

    @Override
    protected List<Exercise> doInBackground(Void... params) {
        List<Exercise> output = new ArrayList<Exercise>();
        // A directory of a single space means favorites, which come from the database across all
        // categories.
        if (directory.equals(" ")) {
            //если это избранное, получаем информацию из базы данных
            StaticData.dataSource.open();
            Cursor cursor = StaticData.dataSource.getFavoritedInfo();
            if (cursor.moveToFirst()) {
                //цикл по всем записям
                do {
                    // Each favorites row holds the category directory, the exercise's line index
                    // in that directory's file, and a nonzero solved flag.
                    String dir = cursor.getString(0);
                    int index = cursor.getInt(1);
                    boolean solved = (cursor.getInt(2) != 0);
                    //загружаем задание с помощью getExercise
                    Exercise e = getExercise(dir, index, solved);
                    // Rows whose exercise cannot be found or read are skipped.
                    if (e != null) {
                        e.directory = dir;
                        output.add(e);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            StaticData.dataSource.close();
        } else {
            //если это обычная тема
            //получаем из файла список с названиями файлов
            BufferedReader reader = null;
            try {
                String path = Constants.DATA_DIR + directory + Constants.EXERCISES_FILE;
                reader = new BufferedReader(new InputStreamReader(assets.open(path)));
                String line;
                int i = 0;
                while (((line = reader.readLine()) != null) && (i < count)) {
                    String[] parts = line.split("\\|");
                    if (parts.length == 2) {
                        String desc = loadDescription(directory, parts[1]);
                        output.add(new Exercise(parts[0], desc, parts[1], i, false, false));
                        i++;
                    }
                }
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            //получаем информацию об избранном и пройденности из базы данных
            StaticData.dataSource.open();
            // Fills in solved and favorite flags for the exercises just built.
            StaticData.dataSource.loadExercisesData(directory, output);
            StaticData.dataSource.close();
        }
        return output;
    }

    /**
     * Reads one exercise by skipping index raw lines of the directory's exercises file, without
     * checking their format, and parsing the next one; returns null when that line is missing,
     * does not have exactly two parts, or an I/O error occurs. The result is always marked
     * favorited.
     */
    private Exercise getExercise(String directory, int index, boolean isSolved) {
        BufferedReader reader = null;
        try {
            String path = Constants.DATA_DIR + directory + Constants.EXERCISES_FILE;
            reader = new BufferedReader(new InputStreamReader(assets.open(path)));
            int i = 0;
            //пропускаем index записей
            while (i < index) {
                reader.readLine();
                i++;
            }
            //в (index + 1)ой читаем название файла
            String line = reader.readLine();
            if (line != null) {
                String[] parts = line.split("\\|");
                if (parts.length == 2) {
                    String desc = loadDescription(directory, parts[1]);
                    return new Exercise(parts[0], desc, parts[1], index, isSolved, true);
                }
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(List<Exercise> result) {
        // The shared comparator is created lazily here with the saved sorting mode if no screen
        // has created it yet.
        if (StaticData.comparator == null) {
            StaticData.comparator = new ExercisesComparator();
            StaticData.comparator.setMode(Settings.sortingMode);
        }
        Collections.sort(result, StaticData.comparator);
        if (adapterReference != null) {
            ExercisesAdapter adapter = adapterReference.get();
            if (adapter != null) {
                // StaticData is only updated while the adapter is still alive, so a result
                // arriving after the screen is gone is dropped and the next loadExercises loads
                // again.
                StaticData.exercises = result;
                StaticData.categoryDir = directory;
                adapter.clear();
                if (Build.VERSION.SDK_INT >= 11) {
                    adapter.addAll(result);
                } else {
                    for (int i = 0, len = result.size(); i < len; i++) {
                        adapter.add(result.get(i));
                    }
                }
                Category cat = StaticData.categories.get(StaticData.categoryIndex);
                if (cat.isLimited()) {
                    // Same null button row as in ExercisesActivity for limited categories.
                    adapter.add(null);
                }
            }
        }
        if (listReference != null) {
            ListView list = listReference.get();
            if (list != null) {
                // Removes the progress bar as the empty view, so an empty result shows an empty
                // list.
                list.setEmptyView(null);
            }
        }
        super.onPostExecute(result);
    }

    /**Загружает первые 150 символов описания задания, пропуская изображения
     * и останавливаясь на тэге ответа**/
    private String loadDescription(String dir, String file) {
        BufferedReader reader = null;
        try {
            String path = Constants.DATA_DIR + dir + Constants.TEXT_DIR + file;
            reader = new BufferedReader(new InputStreamReader(assets.open(path)));
            //преобразуем загруженный текст в String
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                //ищем тэг ответа или тэг изображения
                line = line.trim();
                if (line.equals(Constants.ANSWER_DELIMITER)) {
                    //если дошли до куска с ответом, возвращаем текст к данному моменту
                    return stringBuilder.toString();
                } else if (line.startsWith(Constants.IMG_TAG_START) && line.endsWith(Constants.IMG_TAG_END)) {
                    //если нашли изображение, пропускаем
                    continue;
                }
                stringBuilder.append(line).append(" ");
                //Проверяем, сколько символов уже есть, если ровно 150, возвращаем
                if (stringBuilder.length() == Constants.DESCRIPTION_SIZE) {
                    return stringBuilder.toString();
                } else if (stringBuilder.length() > Constants.DESCRIPTION_SIZE) {
                    //Если 150+, обрезаем до первых 150 и возвращаем
                    return stringBuilder.substring(0, Constants.DESCRIPTION_SIZE);
                }
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            // On a read error the asset path itself becomes the description.
            return Constants.DATA_DIR + dir + Constants.TEXT_DIR + file;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
