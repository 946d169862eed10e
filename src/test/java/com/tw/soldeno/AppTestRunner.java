/*
 * Runs the app's tests under Robolectric with a class loader that leaves PelraTec and the
 * stubs.server package to the outer loader. Only one copy of each is then loaded, and every
 * sandbox shares it.
 */
package com.tw.soldeno;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Keeps PelraTec (whose native library binds once per JVM) and the in-process server stand-in
 * (one listener on port 80) out of Robolectric's sandboxes, so every sandbox shares them.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration, so only these two exclusions change and every
        // other class keeps Robolectric's usual instrumentation.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.tw.pelratec.PelraTec")
                .doNotAcquirePackage("stubs.server")
                .build();
    }
}
