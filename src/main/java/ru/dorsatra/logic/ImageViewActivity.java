/*
 * Sets up the title bar, then reads the asset path from the intent and shows the decoded bitmap.
 * An unreadable or undecodable asset leaves the image empty, with the error only printed.
 */
package ru.dorsatra.logic;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Shows one image of an exercise, named by its asset path in the extra Constants.EXTRA_IMAGE_PATH.
 */
public class ImageViewActivity extends ActivityTemplate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		setTypefaces(FontsLoader.ROBOTO_REGULAR, R.id.action_bar_title);
		findViewById(R.id.action_bar_title).setSelected(true);

		String path = getIntent().getCharSequenceExtra(Constants.EXTRA_IMAGE_PATH).toString();
		try {
			((ImageView) findViewById(R.id.image)).setImageBitmap(Utils.loadBitmap(getAssets(), path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The main menu is inflated first, so the base class receives a filled menu.
		super.onCreateOptionsMenu(menu);
		return true;
	}
}
