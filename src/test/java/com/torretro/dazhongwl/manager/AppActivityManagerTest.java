/*
 * Checks the screen stack kept by the AppActivityManager singleton as activities are added in
 * order, then finished from the top, finished by reference, and finished all at once.
 */
package com.torretro.dazhongwl.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torretro.dazhongwl.AppTest;

import org.junit.Test;

/** The app's screen stack. */
public class AppActivityManagerTest extends AppTest {
	/** finishActivity skips screens already finished; finishActivity(a) and finishAllActivity finish theirs. */
	@Test
	public void finishes() {
		AppActivityManager m = AppActivityManager.getAppManager();
		Activity a = open(Activity.class), b = open(Activity.class), c = open(Activity.class);
		m.addActivity(a);
		m.addActivity(b);
		m.addActivity(c);
		c.finish();
		// Because c is already finishing, the no-argument finishActivity is expected to pass over
		// it and finish b, the next one down, while a stays open.
		m.finishActivity();
		assertTrue(b.isFinishing());
		assertFalse(a.isFinishing());
		m.finishActivity(a);
		assertTrue(a.isFinishing());
		Activity d = open(Activity.class), e = open(Activity.class);
		m.addActivity(d);
		m.addActivity(e);
		m.finishAllActivity();
		assertTrue(d.isFinishing() && e.isFinishing());
		// No assertion follows, so this call on the emptied stack only has to return without
		// throwing.
		m.finishActivity();
	}
}
