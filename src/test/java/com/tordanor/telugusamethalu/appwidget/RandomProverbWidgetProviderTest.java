/*
 * Checks RandomProverbWidgetProvider through Robolectric's AppWidgetManager shadow. Creating a
 * widget runs the provider's update, and update() calls onUpdate again directly and returns the
 * proverb now shown. The first test matches the shown proverb against the database and follows the
 * share and read-more clicks. The second shows that successive updates go through all eight
 * proverbs without a repeat, and that the next round shows the same set.
 */
package com.tordanor.telugusamethalu.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tordanor.telugusamethalu.AppTestCase;
import com.tordanor.telugusamethalu.ProverbsActivity;
import com.tordanor.telugusamethalu.R;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.data.Proverb.SearchCondition;
import com.tordanor.telugusamethalu.db.ProverbsDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The shadow is registered for the whole class, so every test here gets the ComponentName form of
 * updateAppWidget.
 */
@Config(shadows = RandomProverbWidgetProviderTest.ShadowProviderUpdates.class)
public class RandomProverbWidgetProviderTest extends AppTestCase {

	/**
	 * A phone's AppWidgetManager updates a provider's widgets by its ComponentName; Robolectric's
	 * shadow lacks that form, so this adds it over the widget ids that the shadow keeps.
	 */
	@Implements(AppWidgetManager.class)
	public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Looks up every widget id the shadow holds for the provider and passes the views to
			// the id-array form.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	private final ShadowAppWidgetManager shadowManager = shadowOf(manager);

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private String update(int widgetId) {
		// getViewFor returns the views as last applied, so the text read here is what this update
		// showed.
		shadowManager.getAppWidgetProviderFor(widgetId).onUpdate(context, manager, new int[] {widgetId});
		return text(shadowManager.getViewFor(widgetId), R.id.txtProverb);
	}

	@Test
	public void widgetShowsARandomProverbWithShareAndReadMore() {
		int widgetId = shadowManager.createWidget(RandomProverbWidgetProvider.class, R.layout.widget_layout);
		View widget = shadowManager.getViewFor(widgetId);

		// After the first update the loading view is hidden and the contents are shown.
		assertEquals(View.GONE, widget.findViewById(R.id.loading_container).getVisibility());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_contents).getVisibility());
		// The shown text is looked up by exact match, which ties the displayed meaning to that
		// proverb's row.
		Proverb proverb = ProverbsDB.getInstance(context)
				.filterProverbs(SearchCondition.EXACT_MATCH, text(widget, R.id.txtProverb)).get(0);
		assertEquals(proverb.getMeaning(), text(widget, R.id.txtMeaning));

		widget.findViewById(R.id.ivShare).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is share_text filled with the app name and the proverb's toString.
		assertEquals(context.getString(R.string.share_text, context.getString(R.string.app_name), proverb.toString()),
				send.getStringExtra(Intent.EXTRA_TEXT));

		widget.findViewById(R.id.txtReadMore).performClick();
		Intent readMore = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Read more opens ProverbsActivity with the widget's own action.
		assertEquals(ProverbsActivity.class.getName(), readMore.getComponent().getClassName());
		assertEquals(RandomProverbWidgetProvider.ACTION_WIDGET_VIEW, readMore.getAction());

		// The next update's share sends the proverb that it shows.
		String next = update(widgetId);
		widget.findViewById(R.id.ivShare).performClick();
		send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(next));
	}

	@Test
	public void updatesShowEveryProverbOnceARound() {
		int widgetId = shadowManager.createWidget(RandomProverbWidgetProvider.class, R.layout.widget_layout);
		Set<String> firstRound = new HashSet<String>();
		// createWidget has already shown one proverb, so seven more updates complete the first
		// round of eight; each add returning true means no repeat so far.
		firstRound.add(text(shadowManager.getViewFor(widgetId), R.id.txtProverb));
		for (int i = 1; i < 8; i++) {
			assertTrue(firstRound.add(update(widgetId)));
		}
		Set<String> secondRound = new HashSet<String>();
		// A second round of eight again has no repeats and covers the same eight proverbs as the
		// first.
		for (int i = 0; i < 8; i++) {
			assertTrue(secondRound.add(update(widgetId)));
		}
		assertEquals(firstRound, secondRound);
	}
}
