/*
 * A JUnit runner for the app tests. It widens Robolectric's class-loader exclusions, and before
 * each test it installs the key store provider and starts the shared server before Robolectric
 * sets up the app.
 */
package com.cn.telbetec.denglu;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

import stubs.keystore.AndroidKeyStoreStub;
import stubs.server.StubServer;

/**
 * Runs the app as a device would have it: before AppDengLu1 is created for a test, the key store
 * provider is registered and the server replacement runs, with the code's base URLs pointed at it.
 * Both stay outside Robolectric's class loader, so a test reads the same server that the app uses;
 * the runner and the server class are named one by one, since Robolectric tells its sandboxes
 * apart by the classes kept out (not the packages), and a plain Robolectric test's sandbox must not
 * be reused here.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * Loaded outside the sandbox, this static is one object for the whole JVM, shared by every
     * test and by the app.
     */
    public static final StubServer SERVER = new StubServer();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder starts from Robolectric's own configuration, so its exclusions are kept and
        // these are added to them.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server")
                .doNotAcquirePackage("stubs.keystore")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .doNotAcquireClass(StubServer.class.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Both calls run before super.beforeTest, which sets up the application, so the app starts
        // with the provider registered and the base URLs already pointing at the server.
        AndroidKeyStoreStub.install();
        SERVER.startAndPoint();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
