package stubs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Stand-in for the TV's process start, under Robolectric: as on Android, the content providers
 * of the manifest (androidx.startup's, which initialises WorkManager) are installed before
 * Application.onCreate. Robolectric leaves them out unless asked. The TV provider's stand-in
 * (TvProvider) and media decoder (TvMedia) are installed once the app has started, and the
 * stores' stand-in servers (StubServers) start with it.
 */
public class TvRunner extends RobolectricTestRunner {
    static {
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
        // Each test is a new process start: androidx.startup, WorkManager and the featured catalog's
        // store forget the previous test's application, whose data is gone, and initialise again
        // for this one.
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        forget(loader, "androidx.startup.AppInitializer", "sInstance");
        forget(loader, "dev.prinevan.openstore.data.catalog.FeaturedCatalog", "store");
        forget(loader, "androidx.work.impl.WorkManagerImpl", "sDefaultInstance");
        forget(loader, "androidx.work.impl.WorkManagerImpl", "sDelegatedInstance");
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // The TV's own TV provider, which Robolectric does not have (TvProvider).
        loader.loadClass("stubs.TvProvider").getMethod("install").invoke(null);
        // The TV's media decoder, behind Robolectric's media player shadow (TvMedia).
        loader.loadClass("stubs.TvMedia").getMethod("install").invoke(null);
        // The F-Droid-style repositories' index key is the stand-in's (FdroidStub).
        loader.loadClass("stubs.FdroidStub").getMethod("trustIndexKey").invoke(null);
        // Whether the app is on screen, as the TV ranks its process (TvProcess).
        loader.loadClass("stubs.TvProcess").getMethod("install").invoke(null);
        // The TV's animator duration scale is off, as on a device that tests run on: an endless
        // animation (a loading indicator) then waits instead of asking for a frame at once, each
        // frame, which would keep the main looper from ever being idle.
        loader.loadClass("stubs.TvDevice").getMethod("animationsOff").invoke(null);
        // Compose's main-thread dispatcher, kept from the previous test in this JVM, starts anew.
        loader.loadClass("stubs.TvDevice").getMethod("composeDispatcherOnThisProcess").invoke(null);
    }

    private static void forget(ClassLoader loader, String className, String fieldName) throws ReflectiveOperationException {
        Field field = loader.loadClass(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
