/*
 * Measures an image so that its width fills what the parent offers and its height follows the
 * drawable's aspect ratio.
 */
package ru.dorsatra.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image in an exercise's text: it spans the column's width and keeps the bitmap's proportions.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// The ratio divides by the intrinsic width, so a missing drawable or a width of zero falls
		// back to default measuring.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a 60 by 60 bitmap in a 300 px column measures 300 by 300; integer division
		// drops any fraction.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
	}
}
