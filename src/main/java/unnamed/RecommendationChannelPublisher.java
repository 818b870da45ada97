package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.greenline.store.R;

import dev.prinevan.openstore.MainActivity;
import dev.prinevan.openstore.data.catalog.CatalogRefreshStoreKt;
import dev.prinevan.openstore.data.catalog.EditorialStoreCardsKt;
import dev.prinevan.openstore.data.catalog.FeaturedCatalog;
import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp;
import dev.prinevan.openstore.data.catalog.FeaturedCatalogFile;
import dev.prinevan.openstore.data.catalog.FeaturedMedia;
import dev.prinevan.openstore.data.catalog.FeaturedPublicationGate;
import dev.prinevan.openstore.data.catalog.FeaturedPublicationGateKt;
import dev.prinevan.openstore.data.catalog.LocalizedCatalogText;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class RecommendationChannelPublisher {
    public final Context context;

    public final FeaturedCatalogFile catalogFile;

    public final Function0<Unit> gate;

    public final ContentResolver resolver;

    public final SharedPreferences prefs;

    public RecommendationChannelPublisher(Context context, FeaturedCatalogFile catalogFile, Function0<Unit> gate) {
        this.context = context;
        this.catalogFile = catalogFile;
        this.gate = gate;
        this.resolver = context.getContentResolver();
        this.prefs = context.getSharedPreferences("launcher_channel", Context.MODE_PRIVATE);
    }

    public static final void publishRecommendations(RecommendationChannelPublisher publisher, Function0<Unit> onPublished,
                                                    List items, long packageGeneration) {
        try {
            String fingerprint = CatalogRefreshStoreKt.catalogFingerprint(publisher.catalogFile);
            FeaturedCatalog catalog = FeaturedCatalog.INSTANCE;
            if (Objects.equals(fingerprint,
                    CatalogRefreshStoreKt.catalogFingerprint(catalog.load(publisher.context)))) {
                onPublished.invoke();
                synchronized (FeaturedPublicationGateKt.getFeaturedPublicationGate()) {
                    // The catalog may have been refreshed while waiting for the gate.
                    if (Objects.equals(CatalogRefreshStoreKt.catalogFingerprint(publisher.catalogFile),
                            CatalogRefreshStoreKt.catalogFingerprint(catalog.load(publisher.context)))
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && publisher.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
                        long channelId;
                        if (items.isEmpty()) {
                            long stored = publisher.prefs.getLong("channel_id", -1L);
                            Long existingChannel = stored;
                            if (stored <= 0L || !publisher.channelExists(stored)) {
                                existingChannel = null;
                            }
                            if (existingChannel == null) {
                                return;
                            }
                            channelId = existingChannel;
                        } else {
                            Long created = publisher.getOrCreateChannelId();
                            if (created == null) {
                                throw new IllegalStateException("Unable to create Northwind Market recommendation channel");
                            }
                            channelId = created;
                        }
                        String signature = publisher.computeSignature(items);
                        if (Objects.equals(publisher.prefs.getString("published_signature_v4", null), signature)
                                && publisher.channelExists(channelId)) {
                            Log.i("NorthwindChannel",
                                    "Launcher recommendations unchanged; provider rewrite skipped");
                        } else {
                            Uri programsUri = TvContract.PreviewPrograms.CONTENT_URI.buildUpon()
                                    .appendQueryParameter("channel", String.valueOf(channelId)).build();
                            LinkedHashMap existing = new LinkedHashMap<>();
                            ArrayList duplicates = new ArrayList<>();
                            Cursor cursor = publisher.resolver
                                    .query(programsUri, new String[]{"_id", "content_id"}, null, null, null);
                            if (cursor == null) {
                                throw new IllegalStateException("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u0442\u044c \u043a\u0430\u0440\u0442\u043e\u0447\u043a\u0438 \u043b\u043e\u043d\u0447\u0435\u0440\u0430");
                            }
                            try {
                                while (cursor.moveToNext()) {
                                    long programId = cursor.getLong(0);
                                    String contentId = cursor.getString(1);
                                    if (contentId == null) {
                                        contentId = "";
                                    }
                                    // Extra programs with an already seen content id are removed later.
                                    if (existing.containsKey(contentId)) {
                                        duplicates.add(Long.valueOf(programId));
                                        continue;
                                    }
                                    existing.put(contentId, programId);
                                }
                            } catch (Throwable thrown) {
                                CloseableKt.closeFinally(cursor, thrown);
                                throw thrown;
                            }
                            cursor.close();

                            HashSet seen = new HashSet<>();
                            ArrayList unique = new ArrayList<>();
                            Iterator iterator = items.iterator();
                            while (iterator.hasNext()) {
                                Object next = iterator.next();
                                if (seen.add(((SearchHit) next).contentId())) {
                                    unique.add(next);
                                }
                            }
                            int size = unique.size();
                            int index = 0;
                            int position = 0;
                            while (position < size) {
                                Object next = unique.get(position);
                                position++;
                                int nextIndex = index + 1;
                                if (index < 0) {
                                    CollectionsKt.throwIndexOverflow();
                                    throw null;
                                }
                                SearchHit item = (SearchHit) next;
                                FeaturedCatalogApp videoEntry = EditorialStoreCardsKt
                                        .editorialVideoEntry(publisher.catalogFile, item.appId);
                                String intentUri;
                                if (videoEntry != null) {
                                    Intent intent = new Intent(publisher.context, MainActivity.class)
                                            .setAction(Intent.ACTION_VIEW);
                                    String id = videoEntry.getId();
                                    Uri videoUri = new Uri.Builder().scheme("greenlinestore").authority("video")
                                            .appendPath(id).build();
                                    intentUri = intent.setData(videoUri).toUri(Intent.URI_INTENT_SCHEME);
                                } else {
                                    String packageName = item.entry.packageName;
                                    String version = item.entry.versionName;
                                    if (AppContext.videolan().details(packageName) != null) {
                                        version = null;
                                    }
                                    intentUri = AppLinks.buildAppLink(packageName, version).toString();
                                }
                                ContentValues values = new ContentValues();
                                values.put("channel_id", Long.valueOf(channelId));
                                values.put("type", Integer.valueOf(TvContract.PreviewPrograms.TYPE_CLIP));
                                String contentId = item.contentId();
                                String versionName = item.entry.versionName;
                                if (versionName == null) {
                                    versionName = "";
                                }
                                values.put("internal_provider_id", contentId + ":" + versionName);
                                values.put("content_id", item.contentId());
                                values.put("title", item.entry.name);
                                values.put("short_description", publisher.buildShortDescription(item));
                                values.put("poster_art_uri", publisher.buildPosterArtUri(item));
                                FeaturedCatalogApp editorialEntry = EditorialStoreCardsKt
                                        .editorialEntryForCard(publisher.catalogFile, item);
                                String previewVideoUrl;
                                FeaturedMedia media;
                                if (editorialEntry == null || (media = editorialEntry.getMedia()) == null
                                        || (previewVideoUrl = media.getPreviewVideoUrl()) == null
                                        || StringsKt.isBlank(previewVideoUrl)) {
                                    previewVideoUrl = null;
                                }
                                if (previewVideoUrl == null) {
                                    values.putNull("preview_video_uri");
                                } else {
                                    values.put("preview_video_uri", previewVideoUrl);
                                }
                                values.put("intent_uri", intentUri.toString());
                                values.put("weight", Integer.valueOf(items.size() - index));
                                Long programId = (Long) existing.remove(item.contentId());
                                ContentResolver resolver = publisher.resolver;
                                if (programId != null) {
                                    if (resolver.update(TvContract.buildPreviewProgramUri(programId.longValue()), values,
                                            null, null) != 1) {
                                        throw new IllegalStateException("Check failed.");
                                    }
                                } else if (resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, values) == null) {
                                    throw new IllegalStateException("Required value was null.");
                                }
                                index = nextIndex;
                            }

                            // Drop duplicates and programs that are no longer recommended.
                            List stale = CollectionsKt.plus(duplicates, existing.values());
                            int staleCount = stale.size();
                            int staleIndex = 0;
                            while (staleIndex < staleCount) {
                                Object next = stale.get(staleIndex);
                                staleIndex++;
                                long programId = ((Number) next).longValue();
                                publisher.resolver.delete(TvContract.buildPreviewProgramUri(programId), null, null);
                            }
                            SharedPreferences.Editor editor = publisher.prefs.edit();
                            editor.putString("published_signature_v4", signature);
                            editor.putLong("package_generation", packageGeneration);
                            editor.apply();
                            Log.i("NorthwindChannel", "Published " + items.size() + " launcher recommendations");
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void publish(List items, Function0<Unit> afterPublish) {
        FeaturedPublicationGate gate = FeaturedPublicationGateKt.getFeaturedPublicationGate();
        Function0<Unit> releasable = this.gate;
        synchronized (gate) {
            releasable.invoke();
            if (this.context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getBoolean("launcher_recommendations_channel", true)) {
                FeaturedPublicationGateKt.getFeaturedPublicationGate().publish(items,
                        recommendations -> recommendations,
                        (recommendations, packageGeneration) -> {
                            publishRecommendations(this, afterPublish, (List) recommendations,
                                    ((Number) packageGeneration).longValue());
                            return Unit.INSTANCE;
                        });
            }
        }
    }

    public final String computeSignature(List items) throws IOException,
            NoSuchAlgorithmException {
        HashSet seen = new HashSet<>();
        ArrayList deduplicated = new ArrayList<>();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (seen.add(((SearchHit) next).contentId())) {
                deduplicated.add(next);
            }
        }
        String raw = CollectionsKt
                .joinToString(deduplicated, "\u0000", "", "", -1, "...", item -> recommendationKey((SearchHit) item));
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] bytes = raw.getBytes(Charsets.UTF_8);
        byte[] digest = sha256.digest(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /** What a program shows of an item: a change in any of it rewrites the channel. */
    private String recommendationKey(SearchHit item) {
        return item.contentId() + "\u0001" + item.entry.versionName + "\u0001" + item.entry.name
                + "\u0001" + buildShortDescription(item) + "\u0001" + buildPosterArtUri(item);
    }

    public final String buildShortDescription(SearchHit item) {
        FeaturedCatalogApp editorialEntry = EditorialStoreCardsKt.editorialEntryForCard(this.catalogFile, item);
        LocalizedCatalogText shortText = editorialEntry != null ? editorialEntry.getShortDescription() : null;
        boolean isRussian = "ru".equals(Locale.getDefault().getLanguage());
        String preferred = isRussian ? shortText != null ? shortText.getRu() : null : shortText != null ?
                shortText.getEn() : null;
        if (preferred != null && !StringsKt.isBlank(preferred)) return preferred;

        AppListing entry = item.entry;
        String category = entry.category;
        if (category != null && !StringsKt.isBlank(category)) {
            return CollectionsKt.joinToString(ArraysKt.filterNotNull(new String[]{entry.developer, category}),
                    " \u00b7 ", "", "", -1, "...", null);
        }
        String developer = entry.developer;
        return developer == null ? "" : developer;
    }

    public final String buildPosterArtUri(SearchHit item) {
        String artUrl = item.bannerUrl;
        FeaturedCatalogApp entry = EditorialStoreCardsKt.editorialEntryForCard(this.catalogFile, item);
        FeaturedMedia media = entry != null ? entry.getMedia() : null;
        String posterUrl = null;
        if (media != null) {
            String card = media.getPosterUrl();
            posterUrl = card != null && !StringsKt.isBlank(card) ? card : null;
            if (posterUrl == null && (posterUrl = media.getIconUrl()) != null && StringsKt.isBlank(posterUrl)) {
                posterUrl = null;
            }
        }
        if (posterUrl != null) return posterUrl;

        AppListing appEntry = item.entry;
        // A custom art url only counts when it differs from the default artwork.
        String custom = artUrl != null && !StringsKt.isBlank(artUrl) ? artUrl : null;
        if (custom != null && custom.equals(appEntry.iconUrl)) custom = null;
        if (custom != null) return custom;

        String bannerUrl = item.fallbackImageUrl;
        if (bannerUrl != null && !StringsKt.isBlank(bannerUrl)) return bannerUrl;

        String iconUrl = appEntry.iconUrl;
        if (iconUrl != null && !StringsKt.isBlank(iconUrl)) return iconUrl;

        if (artUrl != null && !StringsKt.isBlank(artUrl)) return artUrl;
        return appEntry.iconUrl;
    }

    public final boolean channelExists(long channelId) {
        Object result;
        try {
            Cursor cursor = this.resolver
                    .query(TvContract.buildChannelUri(channelId), new String[]{"_id"}, null, null, null);
            boolean exists = false;
            if (cursor != null) {
                boolean found;
                try {
                    found = cursor.moveToFirst();
                } catch (Throwable thrown) {
                    CloseableKt.closeFinally(cursor, thrown);
                    throw thrown;
                }
                cursor.close();
                if (found) {
                    exists = true;
                }
            }
            result = exists;
        } catch (Throwable thrown) {
            result = ResultKt.createFailure(thrown);
        }
        return (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
    }

    public final Long getOrCreateChannelId() {
        long existing = this.prefs.getLong("channel_id", -1L);
        if (existing > 0 && channelExists(existing)) return Long.valueOf(existing);

        Object lookup;
        try {
            Cursor cursor = this.resolver
                    .query(TvContract.Channels.CONTENT_URI, new String[]{"_id", "package_name", "internal_provider_id"}, null, null, null);
            if (cursor == null) {
                lookup = null;
            } else {
                try {
                    List rows = CollectionsKt.createListBuilder();
                    while (cursor.moveToNext()) {
                        long rowId = cursor.getLong(0);
                        String packageName = cursor.getString(1);
                        String providerId = cursor.getString(2);
                        rows.add(new ChannelRow(rowId, packageName == null ? "" : packageName,
                                providerId == null ? "" : providerId));
                    }
                    List snapshot = CollectionsKt.build(rows);
                    String ownPackage = this.context.getPackageName();
                    lookup = ChannelUtils.findChannelId(snapshot, ownPackage);
                } catch (Throwable thrown) {
                    CloseableKt.closeFinally(cursor, thrown);
                    throw thrown;
                }
                cursor.close();
            }
        } catch (Throwable thrown) {
            lookup = ResultKt.createFailure(thrown);
        }

        Long found = (Long) (lookup instanceof Result.Failure ? null : lookup);
        if (found != null) {
            long channelId = found.longValue();
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putLong("channel_id", channelId);
            editor.apply();
            return Long.valueOf(channelId);
        }

        Intent launchIntent = this.context.getPackageManager()
                .getLeanbackLaunchIntentForPackage(this.context.getPackageName());
        Intent fallbackIntent = this.context.getPackageManager()
                .getLaunchIntentForPackage(this.context.getPackageName());
        if (launchIntent == null) {
            launchIntent = fallbackIntent;
        }
        if (launchIntent != null) {
            ContentValues values = new ContentValues();
            values.put("internal_provider_id", "greenline_recommendations");
            values.put("display_name", this.context.getString(R.string.launcher_channel_title));
            values.put("description", this.context.getString(R.string.launcher_channel_description));
            values.put("type", "TYPE_PREVIEW");
            values.put("app_link_intent_uri", launchIntent.toUri(Intent.URI_INTENT_SCHEME));
            Uri uri = this.resolver.insert(TvContract.Channels.CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment == null) {
                return null;
            }
            Long parsed = StringsKt.toLongOrNull(lastPathSegment, 10);
            if (parsed == null) {
                return null;
            }
            long channelId = parsed.longValue();
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putLong("channel_id", channelId);
            editor.apply();

            // Uses the application icon as the channel logo.
            Object logoResult;
            try {
                Drawable drawable = this.context.getPackageManager()
                        .getApplicationIcon(this.context.getApplicationInfo());
                Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, 256, 256);
                drawable.draw(new Canvas(bitmap));
                OutputStream stream = this.resolver
                        .openOutputStream(TvContract.buildChannelLogoUri(channelId));
                if (stream != null) {
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    } catch (Throwable thrown) {
                        CloseableKt.closeFinally(stream, thrown);
                        throw thrown;
                    }
                    stream.close();
                }
                bitmap.recycle();
                logoResult = Unit.INSTANCE;
            } catch (Throwable thrown) {
                logoResult = ResultKt.createFailure(thrown);
            }

            Throwable logoError = logoResult instanceof Result.Failure ? ((Result.Failure) logoResult).exception : null;
            if (logoError != null) {
                Log.w("NorthwindChannel", "Unable to write channel logo", logoError);
            }

            TvContract.requestChannelBrowsable(this.context, channelId);
            Log.i("NorthwindChannel", "Created launcher channel " + channelId);
            return parsed;
        }
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
