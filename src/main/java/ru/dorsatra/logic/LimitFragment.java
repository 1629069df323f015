/*
 * Inflates the fragment_limit layout and sets fonts on its shop button and message, taking the
 * typefaces from the cache shared with the rest of the app.
 */
package ru.dorsatra.logic;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LimitFragment extends Fragment {

    /**
     * Public fields that onCreateView does not read.
     */
    public StringBuilder text, answer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_limit, container, false);
        //заполняем поля
        AssetManager am = getActivity().getAssets();
        Typeface regular = FontsLoader.getTypeface(am, FontsLoader.ROBOTO_REGULAR);
        Typeface light = FontsLoader.getTypeface(am, FontsLoader.ROBOTO_LIGHT);
        ((TextView) v.findViewById(R.id.btn_shop)).setTypeface(regular);
        ((TextView) v.findViewById(R.id.message)).setTypeface(light);
        return v;
    }
}
