package com.normezo.watch.transport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that runs each test in a new app process, that is a sandbox of its own.
 * Robolectric keeps the app's static state from test to test, so the watch link's singletons
 * (WearHttpCompanion, DataCacher, TrafficStasis, the transporters, the stand-in watch) would stay
 * bound to the first test's application. The watch link's native library loads into one sandbox
 * per JVM only, so here IwdsInitializer is instrumented: its loadLibrary and native calls do
 * nothing.
 */
public class NewProcessTestRunner extends RobolectricTestRunner {
    public NewProcessTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "#" + method.getName())
                .addInstrumentedClass("com.solvodor.iwds.IwdsInitializer")
                .build();
    }
}
