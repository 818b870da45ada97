package dev.prinevan.openstore;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import coil.Coil;
import coil.ImageLoader;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;
import coil.request.CachePolicy;

import com.greenline.store.R;

import dev.prinevan.openstore.data.catalog.FeaturedPublicationGateKt;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.channels.ChannelsKt;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import unnamed.AppContent;
import unnamed.AppContext;
import unnamed.IntentRoutes;
import unnamed.LauncherChannelWork;

/**
 * Single-activity host. The UI is a Compose composition built from {@link AppContent}.
 */
public final class MainActivity extends ComponentActivity {

    /** Intents delivered through {@code onNewIntent}, handed on to the running composition. */
    public final Channel<Intent> intentDispatcher =
            ChannelKt.Channel(1, BufferOverflow.DROP_OLDEST, null);

    /** Key code of the most recent DOWN that will be relayed to the key-relay app.
     *  Non-null means: send RELAY_KEY on the matching ACTION_UP unless it was cancelled, then clear. */
    public Integer pendingKeyCode;

    /** Key code still held when the activity paused; its matching ACTION_UP is consumed
     *  without being relayed. */
    public Integer pausedKeyCode;

    public static final int NO_KEY = 0;

    /** Result launcher registered in the constructor. */
    public final ActivityResultLauncher<String> activityLauncher;

    /**
     * Registration is only allowed before the lifecycle reaches STARTED. That holds during
     * construction; registering later throws IllegalStateException.
     */
    public MainActivity() {
        super();
        // The notification-permission answer needs no handling: the app works either way.
        ActivityResultCallback<Boolean> callback = granted -> { };
        ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
        this.activityLauncher = registerForActivityResult(contract, callback);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Keys outside KEY_CODES get normal handling untouched.
        if (!ArraysKt.contains(IntentRoutes.KEY_CODES, keyCode)) {
            return super.dispatchKeyEvent(event);
        }
        int action = event.getAction();
        // Any action other than DOWN and UP is passed on.
        if (action == KeyEvent.ACTION_DOWN) {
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
        if (action != KeyEvent.ACTION_UP) {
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
        // Dark mode follows the system's night setting, for both bars.
        Function1<Resources, Boolean> detectDarkMode = resources ->
                (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        SystemBarStyle lightStyle = SystemBarStyle.Companion.auto(0, 0, detectDarkMode);
        int lightScrim = EdgeToEdge.getDefaultLightScrim();
        int darkScrim = EdgeToEdge.getDefaultDarkScrim();
        SystemBarStyle darkStyle = SystemBarStyle.Companion.auto(lightScrim, darkScrim, detectDarkMode);
        EdgeToEdge.enable(this, lightStyle, darkStyle);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String app = IntentRoutes.routeFromIntent(intent);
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
                    if (StringsKt.endsWith(file.getName(), ".apk", true)) {
                        file.delete();
                        System.out.println("CacheCleanerУдален: " + file.getName());
                    }
                }
            }
        }
        // --- Ограничение количества одновременных запросов OkHttp через Dispatcher ---
        Dispatcher dispatcher = new Dispatcher();
        // Caps concurrent calls at 6.
        dispatcher.setMaxRequests(6);

        // Starts from the shared client's builder. The dispatcher, protocols and timeouts are
        // replaced below.
        OkHttpClient.Builder builder = AppContext.httpClient.getValue().newBuilder();
        builder.dispatcher(dispatcher);
        // The list holds only HTTP/1.1, so this client never uses HTTP/2.
        builder.protocols(List.of(Protocol.HTTP_1_1));
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(5L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        ImageLoader.Builder preConfiguredBuilder = new ImageLoader.Builder(this);

        // Картинки/UI через OkHttp
        preConfiguredBuilder.okHttpClient(() -> client);

        // каталог кэша
        File imageCacheDir = cacheDir;
        preConfiguredBuilder.diskCache(() -> new DiskCache.Builder().directory(imageCacheDir).build());

        preConfiguredBuilder.memoryCache(() -> new MemoryCache.Builder(this).build());

        preConfiguredBuilder.networkCachePolicy(CachePolicy.ENABLED);
        preConfiguredBuilder.diskCachePolicy(CachePolicy.ENABLED);
        preConfiguredBuilder.memoryCachePolicy(CachePolicy.ENABLED);


        Coil.setImageLoader(preConfiguredBuilder.build());
        AppContent content = new AppContent(this, app, (byte) 0);
        ComposableLambda effect = ComposableLambdaKt.composableLambdaInstance(859933001, true, content);
        ViewGroup.LayoutParams defaults = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        View childAt = ((ViewGroup) rootView).getChildAt(0);
        // On recreation the content view may already hold a ComposeView. Calling setContent on it
        // replaces its composition instead of adding a second view.
        ComposeView composeView = childAt instanceof ComposeView ? (ComposeView) childAt : null;
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent((Function2) effect);
            return;
        }

// Если вьюхи еще нет (Первый запуск Activity), создаем новую.
        ComposeView view = new ComposeView(this);
        view.setParentCompositionContext(null);
        view.setContent((Function2) effect);

// Восстанавливаем отсутствующие связи view tree
        View decorView = getWindow().getDecorView();
        // Each owner tag is set only when none is found, so owners already attached are kept.
        // ComposeView looks these owners up when it attaches, so they are in place before
        // setContentView.
        if (ViewTreeLifecycleOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }

        setContentView(view, defaults);

    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent so later reads see this intent rather than the launch one.
        setIntent(intent);
        // The channel drops its oldest intent when full, so this never blocks; the running
        // composition receives the intent from this channel.
        ChannelsKt.trySendBlocking(this.intentDispatcher, intent);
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
        LauncherChannelWork.refresh(getApplicationContext());
    }
}
