package dev.prinevan.openstore;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.greenline.store.R;

import dev.prinevan.openstore.data.catalog.FeaturedPublicationGateKt;

import j$.util.DesugarCollections;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.ActivityContract;
import unnamed.ActivityResultLauncher;
import unnamed.ActivityResultRegistry;
import unnamed.Alignments;
import unnamed.ArraysKt;
import unnamed.AppContent;
import unnamed.AppContext;
import unnamed.ComponentActivity;
import unnamed.ComposeObjects;
import unnamed.ComposeView;
import unnamed.Channel;
import unnamed.ChannelKt;
import unnamed.Check;
import unnamed.Config;
import unnamed.DpUnits;
import unnamed.EdgeToEdge;
import unnamed.EdgeToEdgeApi26;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeBase;
import unnamed.Dispatcher;
import unnamed.EventListener;
import unnamed.HttpClient;
import unnamed.HttpClientBuilder;
import unnamed.ImageLoaderBuilder;
import unnamed.LaunchRecord;
import unnamed.LayoutParamsDefaults;
import unnamed.LifecycleRegistry;
import unnamed.LifecycleState;
import unnamed.ListUtils;
import unnamed.LongParser;
import unnamed.NoopRequest;
import unnamed.Protocol;
import unnamed.Provider;
import unnamed.RegistryObserver;
import unnamed.RequestOptions;
import unnamed.Requirements;
import unnamed.ResourceFlagProvider;
import unnamed.SavedStateViews;
import unnamed.ServiceHelper;
import unnamed.StatusBarStyler;
import unnamed.SystemBarStyle;
import unnamed.ViewModelStoreViews;

/**
 * Single-activity host. The UI is a Compose composition built from {@link AppContent}.
 */
public final class MainActivity extends ComponentActivity {

    /** Intents delivered through {@code onNewIntent}, handed on to the running composition. */
    public final Channel intentDispatcher =
            ChannelKt.Channel(1, 5, null);

    /** Key code of the most recent DOWN that will be relayed to the key-relay app.
     *  Non-null means: send RELAY_KEY on the matching ACTION_UP unless it was cancelled, then clear. */
    public Integer pendingKeyCode;

    /** Key code still held when the activity paused; its matching ACTION_UP is consumed
     *  without being relayed. */
    public Integer pausedKeyCode;

    public static final int NO_KEY = 0;

    /** Result launcher registered in the constructor. */
    public final ActivityResultLauncher activityLauncher;

    /**
     * Registration is only allowed before the lifecycle reaches STARTED. That holds during
     * construction; registering later throws IllegalStateException.
     */
    public MainActivity() {
        super();
        Alignments callback = new Alignments((byte)27);
        ActivityContract contract = new ActivityContract();
        ActivityResultRegistry registry = this.registry;
        // The counter suffix gives each registration its own key in the registry.
        String str = "activity_rq#" + keyCounter.getAndIncrement();
        LinkedHashMap<String, LaunchRecord> map = registry.keyToRecord;
        LifecycleRegistry lifecycleRegistry = this.lifecycle;
        if (lifecycleRegistry.currentState.compareTo(LifecycleState.STARTED) >= 0) {
            StringBuilder sb = new StringBuilder("LifecycleOwner ");
            sb.append(this);
            sb.append(" is attempting to register while current state is ");
            sb.append(lifecycleRegistry.currentState);
            sb.append(". LifecycleOwners must call register before they are STARTED.");
            throw new IllegalStateException(sb.toString().toString());
        }
        registry.reserveKey(str);
        // An existing record for the key is reused, so observers already added to it stay
        // attached.
        LaunchRecord donor = map.get(str);
        if (donor == null) {
            donor = new LaunchRecord(lifecycleRegistry);
        }
        // The observer follows the record's lifecycle and is also kept in the record's observer
        // list.
        RegistryObserver involvedKey = new RegistryObserver(registry, str, contract, callback, (byte) 0);
        donor.lifecycle.addObserver(involvedKey);
        donor.observers.add(involvedKey);
        map.put(str, donor);
        this.activityLauncher = new ActivityResultLauncher(registry, str, callback, (byte) 0);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Keys outside KEY_CODES get normal handling untouched.
        if (!ArraysKt.contains(ListUtils.KEY_CODES, keyCode)) {
            return super.dispatchKeyEvent(event);
        }
        int action = event.getAction();
        // 0 is KeyEvent.ACTION_DOWN and 1 is ACTION_UP. Any other action is passed on.
        if (action == 0) {
            // Only the first DOWN decides. Auto-repeats skip this block and are consumed below if
            // their key is pending.
            if (event.getRepeatCount() == 0) {
                Integer stale = this.pausedKeyCode;
                // A new press of the key held at pause ends the swallow-on-UP state, so this press
                // can be relayed.
                if (stale != null && stale == keyCode) {
                    this.pausedKeyCode = null;
                }
                // One key is relayed at a time. A second relay key pressed meanwhile goes through
                // normal dispatch.
                if (this.pendingKeyCode == null) {
                    // Only take the key over when the relay app can receive it.
                    boolean relayInstalled;
                    try {
                        // Checked on each press, so installing or removing the relay app takes
                        // effect on the next press. Any failure counts as not installed, which
                        // leaves the key to normal handling.
                        relayInstalled = getPackageManager().resolveActivity(
                                new Intent("com.greenline.keys.action.RELAY_KEY")
                                        .setPackage("com.greenline.keys"), 0) != null;
                    } catch (Throwable e) {
                        relayInstalled = false;
                    }
                    if (relayInstalled) {
                        this.pendingKeyCode = keyCode;
                    }
                }
            }
            Integer currentPending = this.pendingKeyCode;
            // DOWN and repeats of the pending key are consumed, so the activity never acts on
            // them.
            if (currentPending != null && currentPending == keyCode) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        if (action != 1) {
            return super.dispatchKeyEvent(event);
        }
        Integer currentPending = this.pendingKeyCode;
        if (currentPending != null && currentPending == keyCode) {
            // Cleared before the relay starts, so a throwing startActivity cannot leave the key
            // stuck as pending.
            this.pendingKeyCode = null;
            // A cancelled UP is consumed but not relayed.
            if (!event.isCanceled()) {
                try {
                    startActivity(
                            new Intent("com.greenline.keys.action.RELAY_KEY")
                                    .setPackage("com.greenline.keys")
                                    .putExtra("com.greenline.keys.extra.KEY_CODE", keyCode)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable e) {
                    // Swallow.
                }
            }
            // The UP is consumed even when relaying failed, so the activity never sees a lone UP
            // for a DOWN it did not get.
            return true;
        }
        // UP of a key that was held when the activity paused: consume it without relaying.
        Integer currentPaused = this.pausedKeyCode;
        if (currentPaused == null || currentPaused != keyCode) {
            return super.dispatchKeyEvent(event);
        }
        this.pausedKeyCode = null;
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ResourceFlagProvider detectDarkMode = new ResourceFlagProvider((byte)15);
        SystemBarStyle lightStyle = new SystemBarStyle(0, 0, detectDarkMode);
        int i = EdgeToEdge.lightScrim;
        int i2 = EdgeToEdge.darkScrim;
        ResourceFlagProvider function1 = new ResourceFlagProvider((byte)15);
        SystemBarStyle darkStyle = new SystemBarStyle(i, i2, function1);
        Window window = getWindow();
        View view = window.getDecorView();
        Resources resources = view.getResources();
        boolean isDark = (Boolean) detectDarkMode.read(resources);
        Resources resources2 = view.getResources();
        boolean isNavigationBarContrastEnforced = (Boolean) function1.read(resources2);
        ComposeObjects edgeToEdge = EdgeToEdge.impl;
        if (edgeToEdge == null) {
            if (Build.VERSION.SDK_INT >= 30) {
                edgeToEdge = new EdgeToEdgeApi30();
            } else if (Build.VERSION.SDK_INT >= 29) {
                edgeToEdge = new EdgeToEdgeApi29();
            } else if (Build.VERSION.SDK_INT >= 28) {
                edgeToEdge = new EdgeToEdgeApi28();
            } else if (Build.VERSION.SDK_INT >= 26) {
                edgeToEdge = new EdgeToEdgeApi26();
            } else if (Build.VERSION.SDK_INT >= 23) {
                edgeToEdge = new StatusBarStyler();
            } else {
                edgeToEdge = new EdgeToEdgeBase();
                EdgeToEdge.impl = edgeToEdge;
            }
        }
        Window window2 = getWindow();
        edgeToEdge.setUp(lightStyle, darkStyle, window2, view, isDark, isNavigationBarContrastEnforced);
        Window window3 = getWindow();
        edgeToEdge.adjustWindow(window3);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String app = ListUtils.routeFromIntent(intent);
        // Without a route in the intent, the app opens on search.
        if (app == null) app = "search";

        // getExternalCacheDir returns null when external storage is unavailable. The internal
        // cache is used then, both for cleanup and for the image loader below.
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getCacheDir();
        }
        // listFiles returns null on an I/O error, and cleanup is then skipped. Only top-level
        // regular files ending in .apk, in any case, are deleted; a failed delete is ignored but
        // still logged.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String nameLower = file.getName();
                    if (LongParser.endsWithIgnoreCase(nameLower, ".apk", true)) {
                        file.delete();
                        System.out.println("CacheCleanerУдален: " + file.getName());
                    }
                }
            }
        }
        // --- Ограничение количества одновременных запросов OkHttp через Dispatcher ---
        Dispatcher dispatcher = new Dispatcher();
        // maxRequests is set under the dispatcher's own lock; it caps concurrent calls at 6.
        synchronized (dispatcher) {
            dispatcher.maxRequests = 6;
        }
        dispatcher.start();
        dispatcher.reset();

        // Starts from the shared client's builder. The dispatcher, protocols and timeouts are
        // replaced below.
        HttpClientBuilder builder = ((HttpClient) AppContext.httpClientLazy.getValue()).newBuilder();
        builder.dispatcher = dispatcher;
        Protocol http11 = Protocol.HTTP_1_1;
        // The list holds only HTTP/1.1, so every check below passes and this client never uses
        // HTTP/2.
        List<Protocol> protocols = ListUtils.listOf(http11);
        ArrayList<Protocol> protocolsCopy = new ArrayList<>(protocols);
        Protocol h2PriorKnowledge = Protocol.H2_PRIOR_KNOWLEDGE;
        // Protocol rules: h2_prior_knowledge or http/1.1 must be present, h2_prior_knowledge must
        // stand alone, http/1.0 is not allowed, and null is not allowed. A broken rule ends
        // onCreate before any content is set.
        if (!protocolsCopy.contains(h2PriorKnowledge) && !protocolsCopy.contains(http11)) {
            Requirements.fail("protocols must contain h2_prior_knowledge or http/1.1: ", protocolsCopy);
            return;
        }
        if (protocolsCopy.contains(h2PriorKnowledge) && protocolsCopy.size() > 1) {
            Requirements.fail("protocols containing h2_prior_knowledge cannot use other protocols: ", protocolsCopy);
            return;
        }
        if (protocolsCopy.contains(Protocol.HTTP_1_0)) {
            Requirements.fail("protocols must not contain http/1.0: ", protocolsCopy);
            return;
        }
        if (protocolsCopy.contains(null)) {
            Check.invalidArgument("protocols must not contain null");
            return;
        }
        // SPDY_3 is dropped, if present, before the list is stored.
        protocolsCopy.remove(Protocol.SPDY_3);
        // Changing protocols invalidates state derived from the previous list.
        if (!protocolsCopy.equals(builder.protocols)) {
            builder.cachedConnectionState = null;
        }
        List<Protocol> unmodifiableProtocols = DesugarCollections.unmodifiableList(protocolsCopy);
        builder.protocols = unmodifiableProtocols;
        builder.connectTimeout(30L);
        builder.readTimeout(5L);
        builder.writeTimeout(10L);
        HttpClient client = new HttpClient(builder);
        ImageLoaderBuilder preConfiguredBuilder = new ImageLoaderBuilder(this);

        // Arg 1: Картинки/UI через OkHttp
        preConfiguredBuilder.networkProvider = new Provider(new NoopRequest(client, (byte)20));

        // Arg 2: каталог кэша
        preConfiguredBuilder.cacheDirProvider = new Provider(new NoopRequest(cacheDir, (byte)21));

        // Arg 3
        preConfiguredBuilder.listenerProvider = new Provider(new EventListener(this, (byte)1));

        RequestOptions copy = RequestOptions.copy(preConfiguredBuilder.defaultOptions, 16383);
        preConfiguredBuilder.defaultOptions = copy;
        preConfiguredBuilder.defaultOptions = RequestOptions.copy(preConfiguredBuilder.defaultOptions, 24575);
        preConfiguredBuilder.defaultOptions = RequestOptions.copy(preConfiguredBuilder.defaultOptions, 28671);


        Alignments.setImageLoader(preConfiguredBuilder.build());
        AppContent content = new AppContent(this, app, (byte) 0);
        Config effect = new Config(859933001, true, content);
        ViewGroup.LayoutParams defaults = LayoutParamsDefaults.DEFAULT;
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        View childAt = ((ViewGroup) rootView).getChildAt(0);
        // On recreation the content view may already hold a ComposeView. Calling setContent on it
        // replaces its composition instead of adding a second view.
        ComposeView composeView = childAt instanceof ComposeView ? (ComposeView) childAt : null;
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(effect);
            return;
        }

// Если вьюхи еще нет (Первый запуск Activity), создаем новую.
        ComposeView view3 = new ComposeView(this);
        view3.setParentCompositionContext(null);
        view3.setContent(effect);

// Восстанавливаем отсутствующие связи view tree
        View decorView = getWindow().getDecorView();
        // Each owner tag is set only when none is found, so owners already attached are kept.
        // ComposeView looks these owners up when it attaches, so they are in place before
        // setContentView.
        if (DpUnits.findViewTreeLifecycleOwner(decorView) == null) {
            decorView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewModelStoreViews.findViewTreeViewModelStoreOwner(decorView) == null) {
            decorView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (SavedStateViews.findViewTreeSavedStateRegistryOwner(decorView) == null) {
            decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }

        setContentView(view3, defaults);

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent so later reads see this intent rather than the launch one.
        setIntent(intent);
        // trySend does not suspend; the running composition receives the intent from this channel.
        this.intentDispatcher.trySend(intent);
    }

    @Override
    public final void onPause() {
        // A key still held at pause is not relayed on its later UP. It moves to pausedKeyCode so
        // that UP is swallowed.
        this.pausedKeyCode = this.pendingKeyCode;
        this.pendingKeyCode = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Installed packages may have changed while the activity was in the background.
        FeaturedPublicationGateKt.getFeaturedPublicationGate().packagesChanged();
        Context applicationContext = getApplicationContext();
        ServiceHelper.refresh(applicationContext);
    }
}
