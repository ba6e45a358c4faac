package com.tordanor.telugusamethalu;

import android.content.Intent;
import android.widget.ListView;

import com.tordanor.telugusamethalu.db.ProverbsDB;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

/**
 * Runs the app's background tasks at once, and drops the database singleton, which would keep
 * the context of an earlier test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void runTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	@After
	public void dropDatabaseSingleton() throws Exception {
		Field instance = ProverbsDB.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected static ProverbsActivity start(Intent intent) {
		return Robolectric.buildActivity(ProverbsActivity.class, intent).setup().get();
	}

	protected static ListView list(ProverbsActivity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}
}
