/*
 * Every answer writes Settings.rateDelay and saves settings at once, so the choice survives a new
 * process. Only the positive button opens the page named by R.string.play_link. The countdown that
 * reaches the dialog is kept elsewhere and reads this value.
 */
package ru.dorsatra.logic;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Answers of the rate dialog. Rate opens the app's page; rate and never end the asking, later and
 * cancel ask again after Constants.RATE_DELAY more solved exercises.
 */
public class RateListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private ViewActivity viewActivity;

	public RateListener(ViewActivity viewActivity) {
		this.viewActivity = viewActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewActivity.getString(R.string.play_link)));
			viewActivity.startActivity(intent);
			Settings.rateDelay = -1;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			// -1 stops the countdown in ViewActivity.toggleAnswer, so the dialog never shows again.
			Settings.rateDelay = -1;
			break;
		// Covers the neutral later button and any other button id: the countdown restarts from the
		// full delay.
		default:
			Settings.rateDelay = Constants.RATE_DELAY;
		}
		Settings.save();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissing without a button counts as later.
		Settings.rateDelay = Constants.RATE_DELAY;
		Settings.save();
	}
}
