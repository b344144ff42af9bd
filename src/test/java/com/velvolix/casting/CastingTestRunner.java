package com.velvolix.casting;

import java.io.File;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against stubs/server. The server is started once per JVM and
 * its classes (and gson, which they hand out) are kept out of the Robolectric sandboxes, so every
 * test talks to the same server through StubServer.current().
 */
public class CastingTestRunner extends RobolectricTestRunner {

	static {
		StubServer.start(new File(System.getProperty("stubserver.data", "target/server-data")));
	}

	public CastingTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquirePackage("com.google.gson").build();
	}
}
