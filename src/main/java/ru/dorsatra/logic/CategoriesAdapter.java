/*
 * ArrayAdapter that draws each Category as a row with its name, description and a solved/available
 * counter in the given typefaces. It adds extra top padding to the first row and extra bottom
 * padding to the last, so the list keeps a margin at both ends.
 */
package ru.dorsatra.logic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CategoriesAdapter extends ArrayAdapter<Category> {
  private final Context context;
  private final Typeface regular;
  private final Typeface light;
  /**
   * Extra pixels added on top of the layout's own padding at the list edges.
   */
  private final int paddingTop, paddingBottom;
  
  public CategoriesAdapter(Context context, Typeface regular, Typeface light, int paddingTop, int paddingBottom) {
    super(context, R.layout.item_categories);
    this.context = context;
    this.regular = regular;
    this.light = light;
    this.paddingTop = paddingTop;
    this.paddingBottom = paddingBottom;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // convertView is ignored, so every call inflates a fresh row and the edge padding never
    // carries over to other positions.
    View itemView = inflater.inflate(R.layout.item_categories, parent, false);
    // With a single item, position 0 is also the last, but only the top padding is added because
    // the first branch wins.
    if (position == 0)
    	itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop() + paddingTop, 
    			itemView.getPaddingRight(), itemView.getPaddingBottom());
    else if (position == getCount() - 1)
    	itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), 
    			itemView.getPaddingRight(), itemView.getPaddingBottom() + paddingBottom);

    Category category = getItem(position);
    TextView name = (TextView) itemView.findViewById(R.id.name);
    name.setTypeface(regular);
    name.setText(category.name);
    TextView description = (TextView) itemView.findViewById(R.id.description);
    description.setTypeface(light);
    description.setText(category.description);
    TextView solved = (TextView) itemView.findViewById(R.id.solved);
    solved.setTypeface(light);
    // For example, 3 solved with getAvailable of 10 shows "Решено: 3/10"; getAvailable caps the
    // count by the purchase limit.
    solved.setText(Constants.SOLVED_PREFIX + category.solved + Constants.SOLVED_DELIMITER + category.getAvailable());
    
    return itemView;
  }
  
}
