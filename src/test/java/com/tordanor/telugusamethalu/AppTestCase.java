/*
 * JUnit runs this setUp before any @Before of a subclass, so their own setup already sees a fresh
 * ProverbsDB, initialised preferences and inline background tasks. start and list give tests a
 * launched ProverbsActivity and its list view.
 */
package com.tordanor.telugusamethalu;

import android.content.Intent;
import android.widget.ListView;

import com.tordanor.telugusamethalu.db.ProverbsDB;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

/**
 * Drops the database singleton, which would keep the context of an earlier test's application,
 * and runs the app's background tasks at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void setUp() throws Exception {
		// The singleton is reached through its private field name, so renaming instance in
		// ProverbsDB breaks every subclass.
		Field instance = ProverbsDB.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PreferencesUtil.init(RuntimeEnvironment.getApplication());
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	protected static ProverbsActivity start(Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so
		// layout has already run when it returns.
		return Robolectric.buildActivity(ProverbsActivity.class, intent).setup().get();
	}

	protected static ListView list(ProverbsActivity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}
}
