/*
 * Builds one exercise page by reading the exercise's text asset and splitting it at a delimiter
 * line into a question part and an answer part. In file order, runs of text become TextViews and
 * image-tag lines become image views in whichever container is current. The question and answer
 * HTML are also collected into public fields, which ViewActivity.share reads. The root view is
 * tagged with its pager position, and the answer and favourite controls are set from the
 * Exercise's state.
 */
package ru.dorsatra.logic;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ViewFragment extends Fragment {
	
	/**
	 * These hold the HTML of the question and answer parts. insertText fills them, and
	 * openExercise resets them each time the view is created.
	 */
	public StringBuilder text;
	public StringBuilder answer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		int position = getArguments().getInt(Constants.EXTRA_EXERCISE_INDEX);
		AssetManager assets = getActivity().getAssets();
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_view, container, false);
		
		Typeface typeface = FontsLoader.getTypeface(assets, FontsLoader.ROBOTO_REGULAR);
		
		TextView answerTitle = (TextView) rootView.findViewById(R.id.answer_title);
		answerTitle.setTypeface(typeface);
		
		// This has to run before the addListeners calls below so that the inserted images exist
		// and receive click listeners.
		openExercise(rootView, inflater);
		
		// The tag is an Integer equal to the pager position. ViewActivity finds the current page
		// through findViewWithTag(getCurrentItem()), so the two must match.
		rootView.setTag(position);
		Exercise exercise = StaticData.exercises.get(position);
		
		View answer = rootView.findViewById(R.id.answer_container);
		Button toggleAnswer = (Button) rootView.findViewById(R.id.toggle_answer);
		if(exercise.isAnswerVisible) {
			answer.setVisibility(View.VISIBLE);
			toggleAnswer.setText(R.string.btn_hide_answer);
		} else {
			answer.setVisibility(View.GONE);
			toggleAnswer.setText(R.string.btn_answer);
		}
		// Only the favourited case is set here. The not-favourited icon is the one the layout
		// provides.
		if(exercise.isFavorited) {
			ImageButton toggleFavorite = (ImageButton) rootView.findViewById(R.id.favourite);
			toggleFavorite.setImageResource(R.drawable.ic_btn_favorited);
		}
		
		if(getActivity() instanceof ViewActivity) {
			ViewActivity activity = ((ViewActivity) getActivity());
			activity.addListeners((ViewGroup) rootView.findViewById(R.id.text_container));
			activity.addListeners((ViewGroup) rootView.findViewById(R.id.answer_container));
		}
		
		return rootView;
	}
	
	private void openExercise(ViewGroup fragmentView, LayoutInflater inflater) {
	
		text = new StringBuilder();
		answer = new StringBuilder();
	
		BufferedReader reader = null;
		InputStream in;
		
		// An IOException ends the reading, and whatever was already inserted stays on the page.
		try {
			Bundle args = getArguments();
			int exerciseIndex = args.getInt(Constants.EXTRA_EXERCISE_INDEX);

			
			Exercise exercise = StaticData.exercises.get(exerciseIndex);
			
			String categoryDir = args.getString(Constants.EXTRA_CATEGORY_DIR);
			if (categoryDir.equals(" "))
				categoryDir = exercise.directory;
			
			int target = R.id.text_container;
			// The path is built as DATA_DIR + directory + TEXT_DIR + filename.
			String path = new StringBuilder(Constants.DATA_DIR).append(categoryDir).append(Constants.TEXT_DIR).append(exercise.filename).toString();
			in = getActivity().getAssets().open(path);
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
			String line;
			
			// Text lines are buffered and joined with "<br />". The buffer is flushed before each
			// image or delimiter so the order of the file is kept on screen. After the first
			// delimiter, everything goes to the answer container.
			while((line = reader.readLine()) != null) {
				line = line.trim();
				if(line.equals(Constants.ANSWER_DELIMITER)) {
					insertText(target, sb.toString(), fragmentView, inflater);
					sb.setLength(0);
					target = R.id.answer_container;
				} else if (line.startsWith(Constants.IMG_TAG_START) && line.endsWith(Constants.IMG_TAG_END)) {
					insertText(target, sb.toString(), fragmentView, inflater);
					sb.setLength(0);
					
					String imgDir = new StringBuilder(Constants.DATA_DIR).append(categoryDir).append(Constants.IMG_DIR).toString();
					// The image name is the part between the start and end tags, trimmed, and it
					// is resolved under the category's image directory.
					String imgPath = new StringBuilder(imgDir)
						.append(line.substring(Constants.IMG_TAG_START.length(), line.length() - Constants.IMG_TAG_END.length()).trim())
						.toString();
					insertImage(target, imgPath, fragmentView, inflater);
				} else { // regular line of text
					if(sb.length() != 0)
						sb.append("<br />");
					sb.append(line);
				}
			}
			// Flushes the text left after the last delimiter or image.
			insertText(target, sb.toString(), fragmentView, inflater);
			
		} catch (IOException e) {
			
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	/**
	 * If the bitmap fails to load, no view is added. The path is stored as the content description
	 * so that ViewActivity.onClick can open the full image.
	 */
	private void insertImage(int target, String path, ViewGroup fragmentView, LayoutInflater inflater) {
		
		Bitmap bitmap;
		try {
			
			bitmap = Utils.loadBitmap(getActivity().getAssets(), path);
		
			ViewGroup parent = (ViewGroup) fragmentView.findViewById(target);
			CustomImageView imageView = (CustomImageView) inflater.inflate(R.layout.view_image, parent, false);
			imageView.setImageBitmap(bitmap);
			imageView.setContentDescription(path);
			parent.addView(imageView);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}	
	
	private void insertText(int target, String text, ViewGroup fragmentView, LayoutInflater inflater) {
		
		// Empty runs, such as those between back-to-back images or delimiters, add no view and no
		// text.
		if(text.length() != 0) {
			
			switch (target) {
					case R.id.text_container:
						this.text.append(text);
						break;
					case R.id.answer_container:
						this.answer.append(text);
						break;
			}
			
			ViewGroup parent = (ViewGroup) fragmentView.findViewById(target);
			TextView textView = (TextView) inflater.inflate(R.layout.view_text, parent, false);
			textView.setText(Html.fromHtml(text));
			textView.setTypeface(FontsLoader.getTypeface(getActivity().getAssets(), FontsLoader.ROBOTO_LIGHT));
			parent.addView(textView);
		}
	}
	
}
