/*
 * Shows the info screen, applying the light font to the info text and the regular font to the
 * action bar title, and making links inside the info text clickable.
 */
package ru.dorsatra.logic;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.widget.TextView;

public class InfoActivity extends ActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        //заполняем поля
        isScrollPositionSaved = true;
        setTypefaces(FontsLoader.ROBOTO_LIGHT, R.id.info);
        setTypefaces(FontsLoader.ROBOTO_REGULAR, R.id.action_bar_title);
        TextView info = (TextView) findViewById(R.id.info);
        // LinkMovementMethod makes links in the text respond to taps.
        info.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.action_bar_title).setSelected(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.info, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }
}
