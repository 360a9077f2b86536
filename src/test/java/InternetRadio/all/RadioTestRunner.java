/*
 * Robolectric runner for these tests that keeps classes under org.apache.http. out of
 * Robolectric's instrumenting class loader, so they come from the parent loader uninstrumented,
 * while every other setting comes from the default configuration.
 */
package InternetRadio.all;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class RadioTestRunner extends RobolectricTestRunner {
    public RadioTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
