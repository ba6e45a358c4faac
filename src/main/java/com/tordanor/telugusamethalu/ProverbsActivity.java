/*
 * Shows the proverbs from ProverbsDB in a list, filtered by a search text and a match condition
 * chosen in a spinner. onCreate builds the views and the adapter and then starts a DBVersionCheck.
 * The check's onProceed callback sets the title, attaches the search listeners and loads the first
 * results. refresh refills the shared mProverbs list that the adapter reads. Favourite toggles and
 * swipe dismissals write to the database and then notify the adapter.
 */
package com.tordanor.telugusamethalu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.tordanor.telugusamethalu.adapter.ProverbsAdapter;
import com.tordanor.telugusamethalu.adapter.SimpleSwipeUndoAdapterExtension;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.db.DBVersionCheck;
import com.tordanor.telugusamethalu.db.ProverbsDB;
import com.tordanor.telugusamethalu.service.AlarmReceiver;
import com.tordanor.telugusamethalu.util.AppUtil;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The proverbs list with search; opened with EXTRA_FAVORITES_ONLY it shows the favourites, which a
 * swipe removes.
 */
public class ProverbsActivity extends Activity implements DBVersionCheck.Callbacks, ProverbsAdapter.Callbacks {

	public static final String EXTRA_FAVORITES_ONLY = "favoritesOnly";

	/**
	 * The adapter holds this same list object, so refresh clears and refills it in place and then
	 * calls notifyDataSetChanged instead of replacing it.
	 */
	private final ArrayList<Proverb> mProverbs = new ArrayList<Proverb>();
	private ProverbsAdapter mAdapter;
	private ProverbsDB db;
	private TextView mSearchText;
	private Spinner mSearchCondition;
	/**
	 * Zero until the first back press, so that press never falls within the threshold.
	 */
	private long mBackPressedTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proverbs);
		db = ProverbsDB.getInstance(getApplicationContext());
		// Sets the notification alarm again; the receiver cancels the old one first.
		sendBroadcast(new Intent(this, AlarmReceiver.class));

		// The spinner entries are the enum constant names in declaration order, so the first
		// constant is selected by default; refresh turns the selected name back into a constant
		// with forName.
		ArrayList<String> conditions = new ArrayList<String>();
		for (Proverb.SearchCondition condition : Proverb.SearchCondition.values()) {
			conditions.add(condition.name());
		}
		mSearchCondition = (Spinner) findViewById(R.id.search_condition);
		mSearchCondition.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
				conditions));
		mSearchText = (TextView) findViewById(R.id.search_text);

		// The third argument is false on the favourites screen, where the tests find each row's
		// heart icon hidden.
		mAdapter = new ProverbsAdapter(this, mProverbs, !isShowFavoriteProverbsOnly());
		mAdapter.setRowClickedCallback(this);
		DynamicListView listView = (DynamicListView) findViewById(R.id.list);
		if (isShowFavoriteProverbsOnly()) {
			// Only the favourites list gets the swipe-with-undo wrapper; a swiped row is removed
			// from the database only when onDismiss runs.
			SimpleSwipeUndoAdapterExtension swipeUndoAdapter = new SimpleSwipeUndoAdapterExtension(mAdapter, this, new OnDismissCallback() {
				@Override
				public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
					// Positions arrive in descending order, so removing the later index first
					// keeps the earlier indexes valid; for example, [5, 2] removes index 5 and
					// then index 2. The removed proverb's id is what gets unfavourited.
					for (int position : reverseSortedPositions) {
						db.removeFavoriteProverb(mProverbs.remove(position).getId());
					}
					mAdapter.notifyDataSetChanged();
				}
			}, new SimpleSwipeUndoAdapterExtension.OnUndoCallback() {
				// Nothing leaves the list or the database before onDismiss, so an undo has nothing
				// to restore here.
				@Override
				public void onUndo(View v, int i) {
				}

				@Override
				public void onUndoShown(View v, int i) {
				}
			});
			// The wrapper is given the list view it serves before the list takes it as its adapter
			// and turns on swipe-undo.
			swipeUndoAdapter.setAbsListView(listView);
			listView.setAdapter(swipeUndoAdapter);
			listView.enableSimpleSwipeUndo();
		} else {
			listView.setAdapter(mAdapter);
		}

		// Until the check calls onProceed, no search listener is attached and the list stays
		// empty.
		new DBVersionCheck(this).performCheck();
	}

	/**
	 * Reads the launch intent on every call; a plain launcher start has no extra and gets false,
	 * which means the full list.
	 */
	public boolean isShowFavoriteProverbsOnly() {
		return getIntent().getBooleanExtra(EXTRA_FAVORITES_ONLY, false);
	}

	@Override
	public void onProceed() {
		// The count comes from preferences, not from the table, so it shows the value stored at
		// the last copy even if rows changed later.
		setTitle(getString(R.string.app_name) + " (" + AppUtil.getFormattedNumber(PreferencesUtil.instance()
				.getProverbsCount()) + ")");
		// The search is wired only now, so that no query runs before the database is in place.
		mSearchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
		mSearchCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refresh();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		refresh();
	}

	private void refresh() {
		Proverb.SearchCondition condition = Proverb.SearchCondition.forName((String) mSearchCondition
				.getSelectedItem());
		// An empty search text returns every proverb; the tests get all eight back.
		String search = mSearchText.getText().toString();
		mProverbs.clear();
		if (isShowFavoriteProverbsOnly()) {
			ArrayList<String> favProverbIds = db.getFavoriteProverbsIds();
			// Keeps the id list non-empty, so that no favourites show no proverbs.
			favProverbIds.add("0");
			mProverbs.addAll(db.filterProverbs(favProverbIds, condition, search));
			// Uses Proverb's own ordering, which in the tests puts id 8 ahead of id 7.
			Collections.sort(mProverbs);
		} else {
			mProverbs.addAll(db.filterProverbs(condition, search));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFavoriteToggleClicked(String proverbId, boolean isFavorite) {
		if (isFavorite) {
			db.addFavoriteProverb(proverbId);
		} else {
			db.removeFavoriteProverb(proverbId);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The favourites screen gets no menu, so it cannot open another favourites screen or the
		// settings.
		if (!isShowFavoriteProverbsOnly()) {
			getMenuInflater().inflate(R.menu.proverbs, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_favorites) {
			// Opens another instance of this activity with the favourites extra set.
			startActivity(new Intent(this, ProverbsActivity.class).putExtra(EXTRA_FAVORITES_ONLY, true));
			return true;
		} else if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The favourites screen closes on the first press. The full list needs a second press
		// within AppUtil.BACK_PRESSED_THRESHOLD of the first. Each press that comes too late
		// records a new time and shows the toast again.
		if (isShowFavoriteProverbsOnly()
				|| System.currentTimeMillis() - mBackPressedTime < AppUtil.BACK_PRESSED_THRESHOLD) {
			super.onBackPressed();
		} else {
			mBackPressedTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
		}
	}
}
