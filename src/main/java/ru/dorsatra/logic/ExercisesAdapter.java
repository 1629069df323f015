/*
 * Renders rows for the exercise list: each non-null Exercise becomes a row with name, an
 * HTML-formatted description, a solved icon and a favorite background, and a null entry becomes a
 * button row. The first and last rows get extra top or bottom padding so the list has margins at
 * its ends. getView inflates a fresh view on every call rather than reusing convertView.
 */
package ru.dorsatra.logic;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ExercisesAdapter extends ArrayAdapter<Exercise> {

    private final Context context;
    private final Typeface regular, light;
    private final int paddingTop, paddingBottom;

    public ExercisesAdapter(Context context, Typeface regular, Typeface light, int paddingTop, int paddingBottom) {
        super(context, R.layout.item_categories);
        this.context = context;
        this.regular = regular;
        this.light = light;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item;
        Exercise exercise = getItem(position);
        if (exercise == null) {
            //кнопка
            item = inflater.inflate(R.layout.item_button, parent, false);
        } else {
            //задание
            item = inflater.inflate(R.layout.item_exercises, parent, false);
        }
        // The first row gets extra top padding and the last row extra bottom padding; with a
        // single row only the top padding is added, because the second check is an else-if.
        if (position == 0) {
            item.setPadding(item.getPaddingLeft(), item.getPaddingTop() + paddingTop, item.getPaddingRight(), item.getPaddingBottom());
        } else if (position == getCount() - 1) {
            item.setPadding(item.getPaddingLeft(), item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBottom() + paddingBottom);
        }
        if (exercise != null) {
            //устанавливаем все значения из списка
            TextView name = (TextView) item.findViewById(R.id.name);
            name.setTypeface(regular);
            name.setText(exercise.name);
            TextView description = (TextView) item.findViewById(R.id.description);
            description.setTypeface(light);
            // The description is parsed as HTML, so tags in the text are rendered rather than
            // shown.
            description.setText(Html.fromHtml(exercise.description));
            // The solved icon and favorite background are only set when true; an unsolved or
            // unfavorited row keeps the layout's defaults.
            if (exercise.isSolved) {
                ((ImageView) item.findViewById(R.id.icon)).setImageResource(R.drawable.solved);
            }
            if (exercise.isFavorited) {
                item.findViewById(R.id.container).setBackgroundResource(R.drawable.bg_favorite);
            }
        }
        return item;
    }
}
