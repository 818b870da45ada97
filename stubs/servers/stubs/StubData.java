package stubs;

import org.junit.rules.TemporaryFolder;

/** A test's own data folder for the stand-ins: a temporary folder that "stubs.data" points at during the test. */
public final class StubData extends TemporaryFolder {
    @Override
    protected void before() throws Throwable {
        super.before();
        System.setProperty("stubs.data", getRoot().getPath());
    }

    @Override
    protected void after() {
        System.clearProperty("stubs.data");
        super.after();
    }
}
