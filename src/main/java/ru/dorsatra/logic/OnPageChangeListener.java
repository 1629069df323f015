package ru.dorsatra.logic;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

/**
 * Keeps the title bar in step with the visible page, plays a flip sound and may offer the rate
 * dialog.
 */
public class OnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private ViewActivity viewActivity;
	
	public OnPageChangeListener(ViewActivity viewActivity) {
		this.viewActivity = viewActivity;
	}
	
	/*
	 * Вызывается при смене номера активной страницы
	 */
	
	@Override
	public void onPageSelected(int position) {
		// Проигрываем звук перелистывания
		StaticData.playFlipSound();
		
		// Получаем указатель на View страниц
		ViewPager pager = viewActivity.getPager();
		
		// A position at or past the end of the exercise list is the trailing "more" page. It gets
		// a fixed title so the list is never indexed out of range.
		if (StaticData.exercises.size() <= pager.getCurrentItem()) {
			// Если номер активной страницы выходит за границы списка, то записываем в заголовок "more"
			((TextView) viewActivity.findViewById(R.id.action_bar_title)).setText(R.string.title_more);
		} else {
			// Если всё в порядке, то получаем текущее упражнение
			Exercise exercise = StaticData.exercises.get(pager.getCurrentItem());
			// Выписываем заголовок текущего упражнения
			TextView title = (TextView) viewActivity.findViewById(R.id.action_bar_title);
			title.setText(exercise.name);
		}
		
		// Обновляем активити, чтобы поменялось меню
		viewActivity.supportInvalidateOptionsMenu();
		
		// Если настало время, предлогаем пользователю оценить программу в Google Play
		if (Settings.rateDelay == 0) {
			// Создаём обработчик нажатий
			RateListener listener = new RateListener(viewActivity);
			// Создаём и конфигурируем диалоговое окно
			AlertDialog.Builder builder = new AlertDialog.Builder(viewActivity);
			// The dialog appears only while Settings.rateDelay is exactly 0. One listener receives
			// all three buttons and the cancel event.
			builder.setMessage(R.string.msg_rate);
			builder.setCancelable(true);
			builder.setOnCancelListener(listener);
			builder.setPositiveButton(R.string.btn_rate, listener);
			builder.setNeutralButton(R.string.btn_later, listener);
			builder.setNegativeButton(R.string.btn_never, listener);
			AlertDialog alert = builder.create();
			// Отображаем диалоговое окно
			alert.show();
		}
	}
}
