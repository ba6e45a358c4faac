/*
 * Drives ProverbsActivity under Robolectric against the bundled database of eight proverbs. It
 * covers the first launch, search, favourite toggles, the favourites screen with swipe and undo,
 * sharing and the double back press. Most checks read rows through row(), which asks the adapter
 * for a fresh view. The swipe test works on the list's laid-out children instead, because touch
 * events go to those.
 */
package com.tordanor.telugusamethalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.tordanor.materialdesign.util.LibPreferences;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.db.ProverbsDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

public class ProverbsActivityTest extends AppTestCase {

	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	/**
	 * A view built from the adapter shows the data as it stands after notifyDataSetChanged,
	 * without waiting for a new layout pass.
	 */
	private static View row(ProverbsActivity activity, int position) {
		ListView list = list(activity);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartCopiesTheDatabaseAndListsEveryProverb() {
		ProverbsActivity activity = start(LAUNCH);

		// Eight rows and a stored last app version of 1 show that the first start copied the
		// database and that the version check reached onProceed.
		assertEquals(8, list(activity).getAdapter().getCount());
		assertEquals("తెలుగు సామెతలు (८)", activity.getTitle().toString());
		View first = row(activity, 0);
		assertEquals("అందని ద్రాక్ష పుల్లన", text(first, R.id.text1));
		assertEquals("Grapes out of reach are sour: what one cannot get, one belittles.", text(first, R.id.text2));
		assertEquals(1, LibPreferences.instance().getLastAppVersion());
	}

	@Test
	public void searchFiltersByTextAndCondition() {
		ProverbsActivity activity = start(LAUNCH);
		TextView search = (TextView) activity.findViewById(R.id.search_text);
		Spinner condition = (Spinner) activity.findViewById(R.id.search_condition);

		// Setting the text fires the TextWatcher, which refreshes at once; the spinner is still on
		// its first entry, STARTS_WITH.
		search.setText("దూరపు");
		assertEquals("STARTS_WITH", condition.getSelectedItem());
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("దూరపు కొండలు నునుపు", text(row(activity, 0), R.id.text1));

		// The idle after the new text lets the spinner's selection listener run, so the row read
		// afterwards was filtered with CONTAINS.
		condition.setSelection(Arrays.asList(Proverb.SearchCondition.values()).indexOf(
				Proverb.SearchCondition.CONTAINS));
		search.setText("గెలి");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ఇంట గెలిచి రచ్చ గెలువు", text(row(activity, 0), R.id.text1));

		// Clearing the search brings back all eight proverbs.
		search.setText("");
		assertEquals(8, list(activity).getAdapter().getCount());
	}

	@Test
	public void heartAddsAndRemovesAFavourite() {
		ProverbsActivity activity = start(LAUNCH);
		ProverbsDB db = ProverbsDB.getInstance(activity);
		View heart = row(activity, 0).findViewById(R.id.icon_favorite);
		assertEquals("♡", ((TextView) heart).getText().toString());

		heart.performClick();
		// Row 0 holds id "1", which the click stores as the only favourite.
		assertEquals(Arrays.asList("1"), db.getFavoriteProverbsIds());
		assertEquals("♥", text(row(activity, 0), R.id.icon_favorite));

		// The second click goes to a freshly built row, so it acts on the row as drawn after the
		// first toggle.
		row(activity, 0).findViewById(R.id.icon_favorite).performClick();
		assertTrue(db.getFavoriteProverbsIds().isEmpty());
		assertEquals("♡", text(row(activity, 0), R.id.icon_favorite));
	}

	@Test
	public void favouritesScreenShowsSortedFavouritesAndASwipeRemovesOne() {
		ProverbsActivity main = start(LAUNCH);
		ProverbsDB db = ProverbsDB.getInstance(main);
		// Favourites are written straight to the database before the favourites screen starts,
		// because its refresh reads them from there.
		db.addFavoriteProverb("7");
		db.addFavoriteProverb("8");
		shadowOf(main).clickMenuItem(R.id.menu_favorites);
		// Clicking the menu item only records the started intent; starting it here builds the
		// favourites screen with the extra set.
		ProverbsActivity favorites = start(shadowOf(main).getNextStartedActivity());

		assertTrue(favorites.isShowFavoriteProverbsOnly());
		assertEquals(2, list(favorites).getAdapter().getCount());
		View first = row(favorites, 0);
		// The sorted order puts id 8 first; the later dismissal of row 0 confirms this by leaving
		// only "7".
		assertEquals("ఏరు దాటాక తెప్ప తగలేసినట్టు", text(first, R.id.text1));
		assertEquals(View.GONE, first.findViewById(R.id.icon_favorite).getVisibility());

		DynamicListView list = (DynamicListView) list(favorites);
		swipeFirstRow(list);
		// After the swipe the row shows its undo state and hides the proverb text.
		assertFalse(list.getChildAt(0).findViewById(R.id.text1).isShown());
		// Undo restores the row and leaves id 8 stored, because nothing leaves the database before
		// onDismiss.
		list.getChildAt(0).findViewById(R.id.undo_button_travel).performClick();
		idle();
		assertTrue(list.getChildAt(0).findViewById(R.id.text1).isShown());
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(db.getFavoriteProverbsIds().contains("8"));

		swipeFirstRow(list);
		// After the second swipe, dismiss(0) completes the removal: onDismiss deletes id 8 and the
		// count drops to one.
		list.dismiss(0);
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("7"), db.getFavoriteProverbsIds());
	}

	private static void idle() {
		// Moves the paused main looper's clock forward two seconds, so anything posted with a
		// delay up to that runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void swipeFirstRow(ListView list) {
		// Presses at x = 10 on the row's vertical middle and moves right in 30-pixel steps. For a
		// 480-pixel list the moves land at 40, 70, …, 460, which is 15 moves. It then lifts at the
		// right edge 400 ms after the press.
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 40; x <= list.getWidth(); x += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
		idle();
	}

	@Test
	public void emptyFavouritesScreenShowsNothing() {
		// With no favourites stored, the favourites screen starts with an empty list.
		ProverbsActivity favorites = start(new Intent().putExtra(ProverbsActivity.EXTRA_FAVORITES_ONLY, true));

		assertEquals(0, list(favorites).getAdapter().getCount());
	}

	@Test
	public void shareOpensAChooserWithTheProverbAndItsMeaning() {
		ProverbsActivity activity = start(LAUNCH);

		// Row 2 is the third proverb; its share icon starts a chooser wrapping a send intent.
		row(activity, 2).findViewById(R.id.icon_share).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("తెలుగు సామెతలు\n\nఇంట గెలిచి రచ్చ గెలువు\n\nMeaning:\nWin at home first, then win in public.",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backTwiceLeaves() {
		ProverbsActivity activity = start(LAUNCH);

		// The first press only shows the toast. The second comes well within the threshold and
		// finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
