package com.tordanor.telugusamethalu.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.tordanor.materialdesign.util.LibPreferences;
import com.tordanor.materialdesign.util.LibUtil;
import com.tordanor.telugusamethalu.ProverbsActivity;
import com.tordanor.telugusamethalu.R;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.db.ProverbsDB;
import com.tordanor.telugusamethalu.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;

/**
 * App widget that shows a random proverb with share and read-more actions.
 */

public class RandomProverbWidgetProvider extends AppWidgetProvider {

	public static String ACTION_WIDGET_VIEW = "WidgetView";

	private ProverbsDB db;

	/**
	 * Updates the widget with a random proverb.
	 * 
	 * @param context
	 *            The Context in which this receiver is running.
	 * @param appWidgetManager
	 *            A AppWidgetManager object you can call to update the App
	 *            Widget.
	 * @param appWidgetIds
	 *            The appWidgetIds for which an update is needed.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Any failure is logged and ends this update; it is not rethrown.
		try {
			// Get the layout for the App Widget
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

			ComponentName thisWidget = new ComponentName(context, RandomProverbWidgetProvider.class);

			// The loading view is pushed to the widget before the database work starts.
			showLoading(views, thisWidget, appWidgetManager);

			// Must run before versionCheck, which uses db and the PreferencesUtil instance.
			init(context);
			versionCheck(context);

			Proverb proverb = db.getRandomProverb("WIDGET");
			// With no proverb, text and click intents stay as they were, but the contents view is
			// still shown.
			if (proverb != null) {

				views.setTextViewText(R.id.txtProverb, proverb.getText());
				views.setTextViewText(R.id.txtMeaning, proverb.getMeaning());
				String shareMessage = context.getString(R.string.share_text, context.getString(R.string.app_name),
						proverb.toString());

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				sendIntent.setType("text/plain");

				// Request code 1 keeps the widget's intents apart from the notification's, which use
				// 0; FLAG_UPDATE_CURRENT puts this proverb in the share intent.
				PendingIntent shareIntent = PendingIntent.getActivity(context, 1, Intent.createChooser(sendIntent,
						context.getResources().getString(R.string.context_menu_share_with)), PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.ivShare, shareIntent);

				Intent i = new Intent(context, ProverbsActivity.class);
				i.setAction(ACTION_WIDGET_VIEW);
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same request code
				// and intent.
				PendingIntent proverbIntent = PendingIntent
						.getActivity(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
				views.setOnClickPendingIntent(R.id.txtReadMore, proverbIntent);
			}

			showContents(views, thisWidget, appWidgetManager);
		} catch (Exception e) {
			Log.e("RandomProverb", "onUpdate Error - ", e);
		}
	}

	private void showLoading(RemoteViews views, ComponentName thisWidget, AppWidgetManager appWidgetManager) {
		views.setViewVisibility(R.id.loading_container, View.VISIBLE);
		views.setViewVisibility(R.id.widget_contents, View.GONE);
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(thisWidget, views);
	}

	private void showContents(RemoteViews views, ComponentName thisWidget, AppWidgetManager appWidgetManager) {
		views.setViewVisibility(R.id.loading_container, View.GONE);
		views.setViewVisibility(R.id.widget_contents, View.VISIBLE);
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(thisWidget, views);
	}

	private void init(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton and is initialized only once.
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration imageLoaderConf = ImageLoaderConfiguration.createDefault(context);
			imageLoader.init(imageLoaderConf);
		}

		db = ProverbsDB.getInstance(context);
		PreferencesUtil.init(context);
	}

	/**
	 * Runs only when the installed version code is higher than the stored one, for example 12
	 * against 11.
	 */
	private void versionCheck(Context context) {
		int currentAppVersion = LibUtil.getAppVersionCode(context);
		int lastAppVersion = LibPreferences.instance().getLastAppVersion();
		if (currentAppVersion > lastAppVersion) {
			try {
				db.copyDataBase();
				PreferencesUtil.instance().resetCounts();
				LibPreferences.instance().saveLastAppVersion(currentAppVersion);
			} catch (IOException e) {
				// A failed copy is only logged; the version stays unsaved, so the next update copies
				// again.
				Log.e("RandomProverb", "RandomProverbWidget Error", e);
			}
		}
	}

}
