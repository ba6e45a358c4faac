/*
 * Tests ProverbsDB and DBVersionCheck against the bundled database, which @Before copies before
 * each test, after AppTestCase has dropped the singleton. open() edits the copied file directly
 * with SQLiteDatabase, outside ProverbsDB, to add or remove rows. performCheck() runs a version
 * check, counts its onProceed calls and runs the main looper so that posted results arrive.
 */
package com.tordanor.telugusamethalu.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;


import com.tordanor.materialdesign.util.LibPreferences;
import com.tordanor.telugusamethalu.AppTestCase;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.data.Proverb.SearchCondition;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProverbsDBTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private ProverbsDB db;
	private int proceeded;

	@Before
	public void copyDatabase() throws Exception {
		db = ProverbsDB.getInstance(context);
		// Copying here gives the queries the bundled eight proverbs without going through a
		// version check.
		db.copyDataBase();
	}

	private List<String> ids(List<Proverb> proverbs) {
		List<String> ids = new ArrayList<String>();
		for (Proverb proverb : proverbs) {
			ids.add(proverb.getId());
		}
		return ids;
	}

	private SQLiteDatabase open() {
		// Opens the same file ProverbsDB uses, by its database name, for changes the class under
		// test does not make itself.
		return SQLiteDatabase.openDatabase(context.getDatabasePath("proverbscore").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	private void performCheck() {
		new DBVersionCheck(new DBVersionCheck.Callbacks() {
			@Override
			public void onProceed() {
				proceeded++;
			}
		}).performCheck();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchConditionsMatchTheirPartOfTheText() {
		assertEquals(Arrays.asList("1"), ids(db.filterProverbs(SearchCondition.STARTS_WITH, "అందని")));
		assertEquals(Arrays.asList("5"), ids(db.filterProverbs(SearchCondition.ENDS_WITH, "నునుపు")));
		assertEquals(Arrays.asList("4"), ids(db.filterProverbs(SearchCondition.CONTAINS, "విద్యలు")));
		assertEquals(Arrays.asList("3"), ids(db.filterProverbs(SearchCondition.EXACT_MATCH, "ఇంట గెలిచి రచ్చ గెలువు")));
		assertTrue(db.filterProverbs(SearchCondition.EXACT_MATCH, "ఇంట").isEmpty());
		// An unknown name falls back to EXACT_MATCH, and names match regardless of case.
		assertEquals(SearchCondition.EXACT_MATCH, SearchCondition.forName("unknown"));
		assertEquals(SearchCondition.ENDS_WITH, SearchCondition.forName("ends_with"));
	}

	@Test
	public void searchTextWithAQuoteOrACommaStaysText() {
		SQLiteDatabase sqlite = open();
		ContentValues values = new ContentValues();
		// Only id and ptext are set; the row gives the apostrophe a case to match.
		values.put("id", 9);
		values.put("ptext", "Don't count the chickens");
		sqlite.insert("proverbs", null, values);
		sqlite.close();

		// The apostrophe and the comma have to match as plain characters of the text. The id-list
		// overload applies the same match within ids 2 and 3.
		assertEquals(Arrays.asList("9"), ids(db.filterProverbs(SearchCondition.STARTS_WITH, "Don't")));
		assertEquals(Arrays.asList("2"), ids(db.filterProverbs(SearchCondition.CONTAINS, "ఎరుగదు, నిద్ర")));
		assertEquals(Arrays.asList("2"), ids(db.filterProverbs(Arrays.asList("2", "3"), SearchCondition.CONTAINS,
				"ఎరుగదు, నిద్ర")));
	}

	@Test
	public void aFavouriteAddedTwiceIsKeptOnce() {
		db.addFavoriteProverb("3");
		// The second add of the same id leaves a single stored id.
		db.addFavoriteProverb("3");

		assertEquals(Arrays.asList("3"), db.getFavoriteProverbsIds());
		db.removeFavoriteProverb("3");
		assertTrue(db.getFavoriteProverbs().isEmpty());
	}

	@Test
	public void versionCheckCopiesAgainOnlyWhenTheVersionCodeRises() {
		// The first check copies the database, stores version 1 and records 8 for both counts.
		performCheck();
		assertEquals(1, LibPreferences.instance().getLastAppVersion());
		assertEquals(8, PreferencesUtil.instance().getProverbsCount());
		assertEquals(8, PreferencesUtil.instance().getWidgetProverbsCount());
		SQLiteDatabase sqlite = open();
		// A row is deleted outside ProverbsDB to show whether a later check copies the file again.
		sqlite.delete("proverbs", "id = ?", new String[] {"1"});
		sqlite.close();

		// With the version unchanged there is no copy, so only 7 rows remain.
		performCheck();
		assertEquals(7, db.getProverbsCount());
		// The counts stay as stored until the next copy resets them.
		assertEquals(8, PreferencesUtil.instance().getProverbsCount());
		assertEquals(8, PreferencesUtil.instance().getWidgetProverbsCount());

		// Raising the package's versionCode to 2 makes the next check copy again, restoring 8 rows
		// and storing version 2.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 2;
		performCheck();
		assertEquals(8, db.getProverbsCount());
		assertEquals(2, LibPreferences.instance().getLastAppVersion());
		// onProceed runs after every check, whether or not it copied, so three checks give 3.
		assertEquals(3, proceeded);
	}
}
