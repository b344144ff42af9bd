package com.velvolix.casting;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.velvolix.casting.activity.BaseApplication;
import com.velvolix.casting.config.KBSpreferences;
import com.velvolix.casting.util.CommonUtils;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the job tests: the server's store is back at its seed, and the app's process-wide state
 * (preferences handle, storage folders) belongs to this test's fresh application.
 */
@RunWith(CastingTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class JobTest {

	@Before
	public void freshState() throws Exception {
		store().reset();
		KBSpreferences.destory();
		KBSpreferences.initPreferences(RuntimeEnvironment.getApplication());
		for (String dir : new String[] { BaseApplication.IMAG_PATH, BaseApplication.VOICE_PATH, BaseApplication.FILE_PATH }) {
			new File(dir).mkdirs();
		}
		// a new process: the double-tap guard has seen no tap (the clock starts again each test)
		Field lastTap = CommonUtils.class.getDeclaredField("lastClickTime");
		lastTap.setAccessible(true);
		lastTap.setLong(null, Long.MIN_VALUE / 2);
	}

	protected static Store store() {
		return StubServer.current().store();
	}
}
