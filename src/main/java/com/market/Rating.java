/*
 * Shows a dialog with the business icon and a star bar, and when the positive button is pressed,
 * sends the chosen stars to the back end. appApi.set_rate runs on a worker thread; its answer,
 * parsed as a float, is posted back to the main thread and set on the rating bar the caller passed
 * in. The negative button only closes the dialog. Nothing is kept between calls except the
 * activity.
 */
package com.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.paptap.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.myImageLoader;
import ui.objects.RoundedImageView;

/**
 * The rate-it window of the app info page: the user picks stars, the rating goes to the back end,
 * and the page's rating bar shows the new average it answers.
 */
public class Rating
{
	private Activity activity;

	public Rating(Activity pActivity)
	{
		activity = pActivity;
	}

	public void openRatingWindow(final String bizId, String icon, final RatingBar shownRating)
	{
		// Inflated without a parent because the dialog holds the view.
		View formView = activity.getLayoutInflater().inflate(R.layout.rating_window, null);
		final RatingBar stars = (RatingBar) formView.findViewById(R.id.ratingWindowBar);

		RoundedImageView bizIcon = (RoundedImageView) formView.findViewById(R.id.ratingWindowIcon);
		String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", activity), icon), icon);
		bizIcon.setTag(iconURL);
		// A new image loader is created each time the window opens.
		new myImageLoader(activity).DisplayLiveImage(iconURL, activity, bizIcon, 80, 80);

		new AlertDialog.Builder(activity)
				.setView(formView)
				.setPositiveButton(activity.getResources().getString(R.string.menu_label_139), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The star count goes out as text: for example, 3.5 stars are sent as
						// "3.5".
						sendRate(bizId, String.valueOf(stars.getRating()), shownRating);
					}
				})
				.setNegativeButton(activity.getResources().getString(R.string.menu_label_206), null)
				.show();
	}

	private void sendRate(final String bizId, final String rate, final RatingBar shownRating)
	{
		// When offline, the no_internet message is shown and no thread is started.
		if (!appHelpers.isOnline(activity))
		{
			appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
			return;
		}
		// The handler is bound to the main looper because the rating bar may only be changed on
		// the UI thread, not on the worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					// An answer that is not a number makes parseFloat throw. Every exception here
					// is only logged, and the bar keeps its old value.
					final float average = Float.parseFloat(appApi.set_rate(bizId, rate, activity));
					handler.post(new Runnable() {
						public void run() {
							shownRating.setRating(average);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
