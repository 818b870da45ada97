/*
 * A JUnit test class, run either by main, which passes the intent URI in the tv.intent property
 * and exits with the run's result, or under TvRunner. session() sets up leanback, network and the
 * installed-packages file, then builds MainActivity. Commands reach it through a daemon reader
 * thread and a queue, so next() keeps the main looper's clock following real time while no line
 * has come. After each screen-changing command, show() prints texts, route and media and writes
 * the screenshot. The public static helpers are also used by other tests.
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.media.tv.TvContract;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.AndroidUiDispatcher;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavHostController;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import dev.prinevan.openstore.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the TV: starts the app under Robolectric as a TV launches it (leanback on), then
 * MainActivity with the intent URI given as the first argument, if any. After each line read from
 * standard input it prints the texts on screen and writes a screenshot to target/screen.png.
 * Input lines: "key DPAD_DOWN" (any KeyEvent.KEYCODE_ name), "click Some text", "type some text"
 * (into the focused field), "search some text" (the TV's own search box: prints the app's
 * suggestions), "open <intent uri>" (the launcher hands the intent to the running activity, as
 * when a program of the channel is picked), "home" (the app's activity stops; "open" brings it
 * back), "wait 24h" (the TV's clock runs on by that time, in h, m or s: the work that WorkManager
 * then has due runs, and the TV tells what the app did), "notifications" (the app's posted
 * notifications), "apps" (the installed packages and their versions), "channel" (prints the
 * launcher channel's programs), "go settings" (opens a route of the app's navigation graph, as a
 * screen's link to it does), "quit". The TV is on a network, so work that waits for one runs.
 */
@RunWith(TvRunner.class)
// WorkManager reads the wall clock (System.currentTimeMillis); instrumented, it reads the TV's
// clock, Robolectric's, which "wait" runs on.
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", instrumentedPackages = "androidx.work")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvDevice {
    public static void main(String[] args) {
        System.setProperty("tv.intent", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(TvDevice.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private ActivityController<MainActivity> controller;
    private boolean home;

    @Test
    public void session() throws Exception {
        leanback();
        online();
        installed(new File(StubServers.data(), "device/installed"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory("android.intent.category.LEANBACK_LAUNCHER");
        String uri = System.getProperty("tv.intent", "");
        if (!uri.isBlank()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A TV has no touch screen: the UI is in focus mode, driven by the remote's keys.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; !(line = next(lines)).trim().equals("quit"); ) {
            String[] command = line.trim().split(" ", 2);
            String argument = command.length > 1 ? command[1] : "";
            Activity activity = controller.get();
            switch (command[0]) {
                case "key":
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + argument.trim());
                    // Keys go to the window in front, as Android sends them to the focused one: a
                    // dialog's, else the activity's.
                    List<View> dialogs = windows();
                    View front = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
                    java.util.function.Predicate<KeyEvent> send = front != null ? front::dispatchKeyEvent : activity::dispatchKeyEvent;
                    boolean handled = send.test(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    send.test(new KeyEvent(KeyEvent.ACTION_UP, code));
                    // An arrow key that no view took while nothing has focus gives the window its
                    // default focus, as Android's view root does.
                    View window = activity.getWindow().getDecorView();
                    if (!handled && code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_RIGHT && window.findFocus() == null) {
                        window.restoreDefaultFocus();
                    }
                    break;
                case "click":
                    // A line sent before its page has come waits for the text, up to 10 s, as the time passes.
                    for (long last = System.nanoTime(), end = last + 10_000_000_000L; last < end && !shows(activity, argument); last = live(last, end)) {
                        Thread.sleep(50);
                    }
                    if (!act(activity, argument, false)) System.out.println("(no clickable \"" + argument + "\")");
                    break;
                case "type":
                    if (!act(activity, argument, true)) System.out.println("(no focused text field)");
                    break;
                case "search":
                    search(argument.trim());
                    continue;
                case "open":
                    controller.newIntent(Intent.parseUri(argument.trim(), Intent.URI_INTENT_SCHEME));
                    if (home) controller.restart().resume();
                    home = false;
                    break;
                case "home":
                    // The remote's Home button: the launcher comes to the front and the app's activity stops.
                    if (!home) controller.pause().stop();
                    home = true;
                    idle();
                    System.out.println("---- home: the launcher is on screen ----");
                    continue;
                case "wait":
                    passTime(Duration.parse("PT" + argument.trim()));
                    continue;
                case "notifications":
                    notifications();
                    continue;
                case "apps":
                    apps();
                    continue;
                case "channel":
                    channel();
                    continue;
                case "go":
                    navController(activity).navigate(argument.trim());
                    break;
                default:
                    System.out.println("? key NAME | click TEXT | type TEXT | search TEXT | open URI | home | wait 24h | notifications | apps | channel | go ROUTE | quit");
            }
            show();
        }
    }

    /**
     * The TV's global search: finds the app's searchable activity and the suggestion authority its
     * searchable configuration names, asks that provider as the system's search does, and prints
     * each row's title, summary and the link it opens.
     */
    public static void search(String text) throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String authority = null;
        for (ResolveInfo found : packages.queryIntentActivities(new Intent(Intent.ACTION_SEARCH), PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = found.activityInfo.loadXmlMetaData(packages, "android.app.searchable");
            while (authority == null && xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
                authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
            }
        }
        Uri uri = Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + Uri.encode(text) + "?limit=10");
        System.out.println("---- search \"" + text + "\" ----");
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (rows.moveToNext()) {
                System.out.println(rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " | "
                        + rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)) + " | "
                        + rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            }
            if (rows.getCount() == 0) System.out.println("(no suggestions)");
        }
    }

    /**
     * The next input line; the TV's main looper keeps turning while it waits, its clock following
     * the time that passes, and the system answers the activities the app starts, as a TV's do.
     */
    private static String next(BlockingQueue<String> lines) throws Exception {
        String line;
        for (long last = System.nanoTime(); (line = lines.poll(50, TimeUnit.MILLISECONDS)) == null; ) last = live(last, Long.MAX_VALUE);
        return line;
    }

    /**
     * The main looper's clock follows the time passed since {@code last} (up to {@code end}), and the
     * system answers the activities the app has started; returns the time now.
     */
    private static long live(long last, long end) throws Exception {
        long now = Math.min(System.nanoTime(), end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
        system();
        return now;
    }

    /**
     * The TV's clock runs on by {@code time} (less than a minute as the time passes, more at once):
     * the main looper runs what comes due meanwhile, WorkManager's scheduler among it, and turns on
     * while the work that WorkManager starts runs. The TV then tells what the app did: the work that
     * ran, the apps it installed or updated, its notifications.
     */
    public static void passTime(Duration time) throws Exception {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Work that runs or is due now ends first, so that the clock does not pass over its next run.
        runDueWork(work);
        List<WorkInfo> waiting = work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get();
        List<String> before = installedVersions();
        // Less than a minute passes as on a TV, while the app's own threads work; more at once.
        if (time.compareTo(Duration.ofMinutes(1)) < 0) {
            for (long end = System.nanoTime() + time.toNanos(), last = System.nanoTime(); last < end; ) {
                Thread.sleep(50);
                last = live(last, end);
            }
        } else shadowOf(Looper.getMainLooper()).idleFor(time);
        runDueWork(work);
        System.out.println("---- " + time.toString().substring(2).toLowerCase() + " later ----");
        for (WorkInfo info : waiting) {
            WorkInfo now = work.getWorkInfoById(info.getId()).get();
            if (now.getState() != info.getState() || now.getNextScheduleTimeMillis() != info.getNextScheduleTimeMillis()) {
                System.out.println("(WorkManager ran " + String.join(", ", now.getTags()) + ")");
            }
        }
        for (String app : installedVersions()) if (!before.contains(app)) System.out.println("(installed " + app + ")");
        notifications();
    }

    /** Turns the main looper while some work runs, or waits past its time (for the network, or for the scheduler's turn). */
    private static void runDueWork(WorkManager work) throws Exception {
        long end = System.currentTimeMillis() + 600_000;
        while (System.currentTimeMillis() < end && work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).get()
                .stream().anyMatch(info -> info.getState() == WorkInfo.State.RUNNING
                        || info.getNextScheduleTimeMillis() <= work.getConfiguration().getClock().currentTimeMillis())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The installed packages with their versions, as "package version-name (version-code)". */
    private static List<String> installedVersions() {
        List<String> versions = new ArrayList<>();
        for (PackageInfo info : RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0)) {
            versions.add(info.packageName + " " + info.versionName + " (" + info.getLongVersionCode() + ")");
        }
        return versions;
    }

    /** The TV's notifications: each one the app has posted, with its title, text and the link it opens. */
    public static void notifications() {
        idle();
        System.out.println("---- notifications ----");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        for (Notification notification : posted) {
            System.out.println(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " | "
                    + (notification.contentIntent == null ? "" : shadowOf(notification.contentIntent).getSavedIntent().getDataString()));
        }
        if (posted.isEmpty()) System.out.println("(no notifications)");
    }

    /** The TV's list of apps: each installed package with its version name and code. */
    public static void apps() {
        idle();
        System.out.println("---- apps ----");
        installedVersions().forEach(System.out::println);
    }

    /** The launcher's row of the app: each program of the TV provider's stand-in, by weight, with the link it opens. */
    public static void channel() {
        idle();
        System.out.println("---- channel ----");
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(TvContract.PreviewPrograms.CONTENT_URI, null, null, null, null)) {
            List<String[]> programs = new ArrayList<>();
            while (rows.moveToNext()) {
                programs.add(new String[]{rows.getString(rows.getColumnIndexOrThrow(TvContract.PreviewPrograms.COLUMN_WEIGHT)),
                        rows.getString(rows.getColumnIndexOrThrow(TvContract.PreviewPrograms.COLUMN_TITLE)) + " | "
                                + rows.getString(rows.getColumnIndexOrThrow(TvContract.PreviewPrograms.COLUMN_INTENT_URI))});
            }
            programs.sort((a, b) -> Long.compare(Long.parseLong(b[0]), Long.parseLong(a[0])));
            programs.forEach(program -> System.out.println(program[1]));
            if (programs.isEmpty()) System.out.println("(no programs)");
        }
    }

    /** The TV's network: a connected, validated default network, told to the app's network callbacks as Android tells them. */
    public static void online() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(connectivity);
        shadow.setNetworkCallbacksEnabled(true);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED,
                NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED, NetworkCapabilities.NET_CAPABILITY_FOREGROUND}) {
            shadowOf(capabilities).addCapability(capability);
        }
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadow.setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * The apps installed on the TV, one a line of [file]: package, version code, version name and
     * label (lines starting with # aside).
     */
    public static void installed(File file) throws Exception {
        if (!file.exists()) return;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String line : java.nio.file.Files.readAllLines(file.toPath())) {
            String[] fields = line.trim().split(" ", 4);
            if (fields.length < 4 || line.startsWith("#")) continue;
            packages.installPackage(installedPackage(fields[0], Long.parseLong(fields[1]), fields[2], fields[3]));
        }
    }

    /** A package as the package manager lists an installed app. */
    public static android.content.pm.PackageInfo installedPackage(String name, long versionCode, String versionName, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.setLongVersionCode(versionCode);
        info.versionName = versionName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** The TV's system feature: leanback, as hasSystemFeature and the available features list it. */
    public static void leanback() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        FeatureInfo feature = new FeatureInfo();
        feature.name = PackageManager.FEATURE_LEANBACK;
        packageManager.addSystemAvailableFeature(feature);
    }

    public static void animationsOff() {
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    /**
     * Compose's main-thread dispatcher is one per JVM, so it outlives a test's process. Robolectric
     * drops the main looper's queue and the choreographer after each test: a dispatch the last test
     * left posted would never run, and the dispatcher, waiting for it, would post nothing again.
     * The new process's dispatcher takes this test's choreographer and posts what it still holds.
     */
    public static void composeDispatcherOnThisProcess() throws ReflectiveOperationException {
        java.lang.reflect.Field delegate = AndroidUiDispatcher.class.getDeclaredField("Main$delegate");
        delegate.setAccessible(true);
        kotlin.Lazy<?> main = (kotlin.Lazy<?>) delegate.get(null);
        if (!main.isInitialized()) return;
        AndroidUiDispatcher dispatcher = (AndroidUiDispatcher) ((kotlin.coroutines.CoroutineContext) main.getValue())
                .get(kotlin.coroutines.ContinuationInterceptor.Key);
        Choreographer choreographer = Choreographer.getInstance();
        field(AndroidUiDispatcher.class, "choreographer").set(dispatcher, choreographer);
        field(dispatcher.getFrameClock().getClass(), "choreographer").set(dispatcher.getFrameClock(), choreographer);
        Object callback = field(AndroidUiDispatcher.class, "dispatchCallback").get(dispatcher);
        boolean trampolined = !((java.util.Collection<?>) field(AndroidUiDispatcher.class, "toRunTrampolined").get(dispatcher)).isEmpty();
        field(AndroidUiDispatcher.class, "scheduledTrampolineDispatch").set(dispatcher, trampolined);
        if (trampolined) ((android.os.Handler) field(AndroidUiDispatcher.class, "handler").get(dispatcher)).post((Runnable) callback);
        boolean onFrame = !((java.util.Collection<?>) field(AndroidUiDispatcher.class, "toRunOnFrame").get(dispatcher)).isEmpty();
        field(AndroidUiDispatcher.class, "scheduledFrameDispatch").set(dispatcher, onFrame);
        if (onFrame) choreographer.postFrameCallback((Choreographer.FrameCallback) callback);
    }

    private static java.lang.reflect.Field field(Class<?> owner, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper half a second on, so that frames and effects run. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static List<SemanticsNode> nodes(Activity activity) {
        List<SemanticsNode> all = new ArrayList<>();
        // A route just navigated to is laid out as the next frame does, so that its texts are read.
        nodesRoot(activity).measureAndLayoutForTest();
        collect(nodesRoot(activity).getSemanticsOwner().getUnmergedRootSemanticsNode(), all);
        // A dialog's window comes after the activity's, with its own Compose root.
        for (View window : windows()) {
            ViewRootForTest dialog = composeRoot(window);
            if (dialog != null && window != activity.getWindow().getDecorView()
                    && ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type
                    != android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                collect(dialog.getSemanticsOwner().getUnmergedRootSemanticsNode(), all);
            }
        }
        return all;
    }

    /** The dialogs' windows on screen, in the order they were added. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> dialogs = new ArrayList<>();
            for (View view : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
                // An activity's own window is TYPE_BASE_APPLICATION; a dialog's is above it.
                if (view.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) view.getLayoutParams()).type
                        != android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    dialogs.add(view);
                }
            }
            return dialogs;
        } catch (ReflectiveOperationException e) {
            return List.of();
        }
    }

    private static ViewRootForTest composeRoot(View view) {
        if (view instanceof ViewRootForTest) return (ViewRootForTest) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ViewRootForTest found = composeRoot(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static ViewRootForTest nodesRoot(Activity activity) {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewRootForTest) ((ViewGroup) content).getChildAt(0);
    }

    private static void collect(SemanticsNode node, List<SemanticsNode> all) {
        all.add(node);
        for (SemanticsNode child : node.getChildren()) collect(child, all);
    }

    private static List<AnnotatedString> texts(SemanticsNode node) {
        List<AnnotatedString> texts = node.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        return texts != null ? texts : List.of();
    }

    /** The texts on screen, in layout order. */
    private static boolean shows(Activity activity, String text) {
        return nodes(activity).stream().anyMatch(node -> texts(node).stream().anyMatch(t -> t.getText().equals(text)));
    }

    public static List<String> texts(Activity activity) {
        idle();
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : nodes(activity)) {
            for (AnnotatedString text : texts(node)) texts.add(text.getText());
        }
        return texts;
    }

    /** Clicks the node showing text, or types text into the focused field; false when none. */
    public static boolean act(Activity activity, String text, boolean type) {
        idle();
        for (SemanticsNode node : nodes(activity)) {
            var config = node.getConfig();
            if (type && Boolean.TRUE.equals(config.getOrElseNullable(SemanticsProperties.INSTANCE.getFocused(), () -> null))
                    && config.contains(SemanticsActions.INSTANCE.getSetText())) {
                config.get(SemanticsActions.INSTANCE.getSetText()).getAction().invoke(new AnnotatedString(text, List.of(), List.of()));
                idle();
                return true;
            }
            if (!type && texts(node).stream().anyMatch(t -> t.getText().equals(text))) {
                for (SemanticsNode target = node; target != null; target = target.getParent()) {
                    if (target.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) {
                        target.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                        idle();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The navigation controller that the composition holds, read from its slot table. */
    public static NavHostController navController(Activity activity) throws ReflectiveOperationException {
        idle();
        View root = (View) nodesRoot(activity);
        Object wrapped = root.getTag(androidx.compose.ui.R.id.wrapped_composition_tag);
        if (wrapped == null) return null;
        Method original = wrapped.getClass().getMethod("getOriginal");
        original.setAccessible(true);
        Object composition = original.invoke(wrapped);
        Object table = composition.getClass().getMethod("getSlotTable$runtime_release").invoke(composition);
        Method slots = table.getClass().getMethod("getSlots");
        slots.setAccessible(true);
        for (Object slot : (Object[]) slots.invoke(table)) {
            if (slot instanceof NavHostController) return (NavHostController) slot;
        }
        return null;
    }

    /** The current route with its arguments filled in, e.g. "search/vlc"; null before the host. */
    public static String route(Activity activity) throws ReflectiveOperationException {
        NavHostController controller = navController(activity);
        NavBackStackEntry entry = controller != null ? controller.getCurrentBackStackEntry() : null;
        if (entry == null || entry.getDestination().getRoute() == null) return null;
        Bundle arguments = entry.getArguments();
        Matcher matcher = Pattern.compile("\\{([^}]*)\\}").matcher(entry.getDestination().getRoute());
        StringBuilder route = new StringBuilder();
        while (matcher.find()) {
            Object value = arguments != null ? arguments.get(matcher.group(1)) : null;
            matcher.appendReplacement(route, Matcher.quoteReplacement(value != null ? value.toString() : ""));
        }
        return matcher.appendTail(route).toString();
    }

    /**
     * What the TV does with the activities the app starts: its setting for installing apps (the
     * user allows it), the system installer (installs the APK it is handed), an app (opens it).
     */
    private static void system() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An intent matching none of the cases below is taken off the queue and dropped without
        // output, where Android would start its activity.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(started.getAction())) {
                // Permission is granted at once with no settings screen, where Android lets the
                // user decide there.
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                System.out.println("(system: installing apps from this app is allowed)");
            } else if ("application/vnd.android.package-archive".equals(started.getType())) {
                // The APK is installed straight away with no confirmation dialog, where Android's
                // package installer first asks the user.
                File apk = File.createTempFile("handed", ".apk");
                try (InputStream in = app.getContentResolver().openInputStream(started.getData())) {
                    Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                System.out.println("(system installer: installed " + TvPackageInstaller.install(apk) + ")");
            } else if (started.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) || started.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                // The app is only named in the output; no activity of it starts, unlike Android,
                // which would open it.
                System.out.println("(system: opened " + (started.getComponent() != null
                        ? started.getComponent().flattenToShortString() : started.getPackage()) + ")");
            }
        }
    }

    private void show() throws Exception {
        idle();
        system();
        System.out.println("---- screen ----");
        if (controller.get().isFinishing()) {
            System.out.println("(the app has closed)");
            return;
        }
        texts(controller.get()).forEach(System.out::println);
        String route = route(controller.get());
        if (route != null) System.out.println("(route: " + route + ")");
        TvMedia.describe().forEach(System.out::println);
        View decor = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // A dialog's window is drawn over the activity's, centred as the TV places it.
        for (View window : windows()) {
            if (window == decor || window.getWidth() == 0) continue;
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: " + file.getPath() + " ----");
    }
}
