package stubs;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Stand-in for the TV's process start, under Robolectric: as on Android, the content providers
 * of the manifest (androidx.startup's, which initialises WorkManager) are installed before
 * Application.onCreate. Robolectric leaves them out unless asked. The stores' stand-in servers
 * (StubServers) start with it.
 */
public class TvRunner extends RobolectricTestRunner {
    static {
        // Robolectric's Conscrypt client stalls in the TLS handshake with the JDK's HTTPS server
        // of the stand-ins: the app's connections use the JDK's TLS instead.
        System.setProperty("robolectric.conscryptMode", "OFF");
        // The stores' stand-ins start before anything in this JVM makes a TLS context, so that
        // their test CA is trusted.
        try {
            StubServers.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public TvRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
