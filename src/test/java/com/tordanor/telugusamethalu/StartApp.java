/*
 * Launches ProverbsActivity as the launcher would and prints the title and each row's proverb and
 * meaning to standard output; it asserts nothing.
 */
package com.tordanor.telugusamethalu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: Robolectric launches ProverbsActivity as the launcher does, and
 * this prints what the screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws InterruptedException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ProverbsActivity activity = Robolectric.buildActivity(ProverbsActivity.class, launch).setup().get();
		// Unlike the AppTestCase subclasses, this class keeps the real AsyncTask executor, so the
		// copy runs on another thread. The loop therefore sleeps and runs the main looper up to
		// 500 times, about five seconds, until the adapter has rows.
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The database is copied in the background on the first start.
		for (int i = 0; i < 500 && list.getAdapter().isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(activity.getTitle());
		ListAdapter adapter = list.getAdapter();
		// If the copy has not finished in time, the adapter is still empty and only the title
		// prints.
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			System.out.println("- " + ((TextView) row.findViewById(R.id.text1)).getText());
			System.out.println("  " + ((TextView) row.findViewById(R.id.text2)).getText());
		}
	}
}
