/*
 * Entry screen that points Settings at this activity's private preferences and loads them. It then
 * builds the layout and fonts and fills StaticData with the database source and sounds. It also
 * creates the PurchaseHelper singleton, so billing setup and the inventory query start before the
 * shop is opened. The start button plays a click and opens the category list.
 */
package ru.dorsatra.logic;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import ru.dorsatra.logic.db.DataSource;
import ru.dorsatra.util.IabHelper;

public class MainActivity extends ActivityTemplate {
	private IabHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings.load reads through the preferences set here, so this call must come first.
		Settings.setPreferences(getPreferences(MODE_PRIVATE));
		Settings.load();
		setContentView(R.layout.activity_main);
		isScrollPositionSaved = true;
		
		setTypefaces(FontsLoader.ROBOTO_LIGHT, R.id.greetings);
		setTypefaces(FontsLoader.ROBOTO_REGULAR, R.id.action_bar_title, R.id.btn_start);
		
		findViewById(R.id.action_bar_title).setSelected(true);
		
		TextView text = (TextView) findViewById(R.id.greetings);
		// LinkMovementMethod lets links inside the greetings text respond to taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		
		StaticData.dataSource = new DataSource(this);
		StaticData.loadSounds(this);
		PurchaseHelper.getInstance(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	public void startGame(View v) {
		StaticData.playButtonSound();
		
		Intent intent = new Intent(this, CategoriesActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (helper != null) {
			helper.dispose();
			helper = null;
		}
	}
}
