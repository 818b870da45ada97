/*
 * Serves search suggestions to the system search framework as a read-only content provider. query
 * takes the search text from the first selection argument, or from the path segment after the
 * suggest-query segment. It then either answers a catalog probe with one row describing an exactly
 * named catalog app and whether it is installed, or runs a store search. Search results come from
 * a short-lived in-memory cache keyed by query and source signature, or from a blocking network
 * search. They are filtered by the source switches kept in shared preferences, matched against the
 * query by catalog package, by names and aliases, and by package-name parts, and written as
 * suggestion rows up to the requested limit.
 */
package dev.prinevan.openstore.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import dev.prinevan.openstore.data.catalog.FeaturedCatalog;
import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp;
import dev.prinevan.openstore.data.catalog.FeaturedCatalogKt;
import dev.prinevan.openstore.data.catalog.FeaturedMedia;
import dev.prinevan.openstore.data.catalog.LocalizedCatalogText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.CachedResults;
import unnamed.AppListing;
import unnamed.AppLinks;
import unnamed.LinkedLruCache;
import unnamed.SearchHit;
import unnamed.SearchResult;
import unnamed.SourceSetting;
import unnamed.StoreSearchWorker;
import unnamed.StoreSources;
import unnamed.TokenUtils;

public final class StoreSearchProvider extends ContentProvider {

    /**
     * Column order is fixed: every addRow call in query passes its nine values in this same order,
     * so adding or moving a column means changing each row built there as well.
     */
    public static final String[] SUGGEST_COLUMNS = new String[]{
        "_id",
        "suggest_text_1",
        "suggest_text_2",
        "suggest_icon_1",
        "suggest_result_card_image",
        "suggest_intent_action",
        "suggest_intent_data",
        "suggest_intent_data_id",
        "suggest_intent_extra_data"
    };

    /**
     * Shared between concurrent query calls, which the platform may run on several binder threads,
     * so every get and put below holds this object's monitor. Entries keep the unfiltered search
     * items together with the time they were saved.
     */
    public final LinkedLruCache resultCache = new LinkedLruCache(32, 0.75f, true); // Кэш для ускоренного показа последних результатов.

    /**
     * Decides whether a hit's source is switched on by reading the per-source flag stored under
     * source_<id>_enabled in the store_sources preferences. When no flag was saved, the default
     * comes from the source's setting, and an unknown source id counts as off. Without a context
     * or without a source id the hit is dropped.
     */
    public final boolean isSourceEnabled(final SearchHit item) {
        final Context context = getContext();
        if (context == null) {
            return false;
        }

        final String sourceId = item.entry.sourceId;
        if (sourceId == null) {
            return false;
        }

        final SharedPreferences prefs = context.getSharedPreferences("store_sources", Context.MODE_PRIVATE);
        final String prefKey = "source_" + sourceId + "_enabled";
        final SourceSetting config = StoreSources.findById(sourceId);
        return prefs.getBoolean(prefKey, config != null ? config.enabledByDefault : false);
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        if (context != null) {
            // The shared application context is filled only when nothing set it earlier, so an
            // existing value is kept; the application context is stored, not the provider's own
            // context.
            if (AppContext.context == null) {
                AppContext.context = context.getApplicationContext();
            }
        }
        // Returning true reports a successful start; no other set-up happens here, and all search
        // work is done per query.
        return true;
    }

    @Override
    public Cursor query(final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {
        // Any throwable from the whole query, including checked ones such as JSON errors, is
        // passed on unchanged through rethrow at the end.
        try {
            final MatrixCursor cursor = new MatrixCursor(SUGGEST_COLUMNS);
            // Only the first selection argument is used as the query text; any later arguments are
            // ignored.
            final String query = selectionArgs != null
                ? ArraysKt.firstOrNull(selectionArgs)
                : null;

            final String effectiveQuery;
            final String fromSelection = query != null ? query : "";
            // A non-blank selection argument wins and is trimmed. Otherwise the text comes from
            // the path segment right after the suggest-query segment, so a path ending in
            // search_suggest_query/maps gives maps; with no such segment the query is empty.
            if (!StringsKt.isBlank(fromSelection)) {
                effectiveQuery = StringsKt.trim(fromSelection).toString();
            } else {
                final String extra;
                final List<String> segments = uri.getPathSegments();
                int index = segments.indexOf(SearchManager.SUGGEST_URI_PATH_QUERY);
                if (index >= 0 && index + 1 < segments.size()) {
                    extra = StringsKt.trim(segments.get(index + 1)).toString();
                } else {
                    extra = "";
                }
                effectiveQuery = extra;
            }

            // A blank query yields an empty cursor that still has the suggestion columns, rather
            // than null.
            if (StringsKt.isBlank(effectiveQuery)) {
                return cursor;
            }

            // The limit parameter is clamped to 1..20 and defaults to 10 when it is missing or not
            // a number: limit=50 gives 20, limit=0 gives 1, limit=abc gives 10.
            final String limitParam = uri.getQueryParameter("limit");
            final Integer parsed = limitParam != null ? StringsKt.toIntOrNull(limitParam) : null;
            final int limit = parsed != null
                ? RangesKt.coerceIn(parsed.intValue(), 1, 20)
                : 10;

            // A catalog probe answers from the catalog alone and never runs the store search. It
            // returns no row unless the query names a catalog app exactly and that app lists
            // exactly one package.
            if (Objects.equals(uri.getQueryParameter("catalog_probe"), "true")) {
                final String packageName;
                final Context context = getContext();
                final FeaturedCatalogApp exact;
                final List<String> candidates;
                if (context == null) {
                    return cursor;
                }
                exact = FeaturedCatalog.INSTANCE.findExactByName(context, effectiveQuery);

                if (exact == null) {
                    return cursor;
                }

                candidates = FeaturedCatalogKt.allPackageNames(exact);
                if (candidates.size() != 1) {
                    return cursor;
                }

                packageName = CollectionsKt.first(candidates);
                Object probeResult;
                // getApplicationInfo throws when the package is not installed. The throwable is
                // wrapped as a failed Result so that installed below is false, while a successful
                // lookup leaves an ApplicationInfo that counts as installed.
                try {
                    probeResult = context.getPackageManager().getApplicationInfo(packageName, 0);
                } catch (Throwable error) {
                    probeResult = ResultKt.createFailure(error);
                }

                final boolean installed = !(probeResult instanceof Result.Failure);
                final String catalogId = exact.getId();
                final FeaturedMedia media = exact.getMedia();

                // The probe row has id 0 and an icon only when the media icon URL is non-blank.
                // Its view intent data reopens the store search with the encoded query, and its
                // JSON extra data carries the catalog id (empty when null), the title, the package
                // and its install state.
                cursor.addRow(new Object[]{
                    0L,
                    exact.displayTitle(),
                    "GreenLine JSON",
                    media != null && media.getIconUrl() != null && !StringsKt.isBlank(media.getIconUrl()) ? media.getIconUrl() : null,
                    media != null ? media.getPosterUrl() : null,
                    Intent.ACTION_VIEW,
                    "greenlinestore://search?q=" + Uri.encode(effectiveQuery),
                    null,
                    new JSONObject()
                        .put("greenlineCatalogExact", true)
                        .put("catalogProbe", true)
                        .put("catalogId", catalogId == null ? "" : catalogId)
                        .put("catalogTitle", exact.displayTitle())
                        .put("packageName", packageName)
                        .put("installed", installed)
                        .put("installedPackageName", installed ? packageName : "")
                        .toString()
                });
                return cursor;
            }

            final String cacheKey;
            Iterable<SearchHit> items = null;
            final Context context = getContext();
            // Looked up once here for the first matching stage; it stays null without a context,
            // and that stage is then skipped.
            final FeaturedCatalogApp exactCatalogApp = context != null
                ? FeaturedCatalog.INSTANCE.findExactByName(context, effectiveQuery)
                : null;

            // Without a context there are no preferences to read, so the result list is empty and
            // the cache is neither read nor written.
            if (context == null) {
                items = CollectionsKt.emptyList();
            } else {
                final String sourceSignature = StoreSources.sourceSignature(context);

                final String normalizedQuery = effectiveQuery.toLowerCase(Locale.ROOT);
                // The key pairs the root-lowercased query with the sources that are on.
                // "Foo" and "foo" share an entry, while switching a source on or off gives a new
                // key.
                cacheKey = normalizedQuery + "|" + sourceSignature;

                // Показываем кэш, если есть, чтобы было быстрее.
                synchronized (resultCache) {
                    final CachedResults cached = (CachedResults) resultCache.get(cacheKey);
                    final long cacheTimeout = 5L * 60 * 1000; // Кэш живёт 5 минут.

                    // A fresh entry is served after filtering by the current source switches and
                    // cutting to the first 20. Older entries stay in the cache and are skipped
                    // here, but the error fallback below can still use them because it checks no
                    // age.
                    if (cached != null && (System.currentTimeMillis() - cached.timestamp) < cacheTimeout) {
                        final Collection<SearchHit> cacheResult = new ArrayList<SearchHit>();
                        for (SearchHit o : cached.results) {
                            if (isSourceEnabled(o)) {
                                cacheResult.add(o);
                            }
                        }

                        // Берем ограниченное количество из кэша
                        items = CollectionsKt.take(cacheResult, 20);
                    }
                }

                // items is still null only when no fresh cache entry was found.
                if (items == null) {
                    // Кэша нет, запрашиваем в сети
                    try {
                        // Blocks the calling thread until the search finishes on the IO
                        // dispatcher, because a provider query must return its cursor
                        // synchronously.
                        final SearchResult searchResult = BuildersKt.runBlocking(Dispatchers.getIO(),
                                (scope, continuation) -> new StoreSearchWorker(AppContext.featuredStoreResolver(), effectiveQuery).search(scope, continuation));
                        // Only results marked cacheable and non-empty are stored, and they are
                        // stored before the source filter runs, so a later hit on the same key
                        // filters them afresh. Network results are not cut to 20 here, unlike
                        // results taken from the cache.
                        if (searchResult.cacheable && !searchResult.items.isEmpty()) {
                            synchronized (resultCache) {
                                resultCache.put(cacheKey, new CachedResults(System.currentTimeMillis(), searchResult.items));
                            }
                        }
                        final Collection<SearchHit> networkResult = new ArrayList<SearchHit>();
                        for (SearchHit o : searchResult.items) {
                            if (isSourceEnabled(o)) {
                                networkResult.add(o);
                            }
                        }
                        items = networkResult;
                    } catch (final Exception e) { // При ошибке пробуем взять из кэша как fallback
                        Log.w("GreenLineSearch", "Поиск \"" + effectiveQuery + "\" не выполнен: " + e.getMessage());
                        synchronized (resultCache) {
                            // The fallback takes the entry for this key whatever its age, filtered
                            // and cut to 20 as above; with no entry the suggestion list is empty
                            // rather than an error.
                            final CachedResults fallbackCache = (CachedResults) resultCache.get(cacheKey);
                            Iterable<SearchHit> fallbackItems = null;
                            if (fallbackCache != null) {
                                final Collection<SearchHit> cacheResult = new ArrayList<SearchHit>();
                                for (SearchHit o : fallbackCache.results) {
                                    if (isSourceEnabled(o)) {
                                        cacheResult.add(o);
                                    }
                                }
                                fallbackItems = CollectionsKt.take(cacheResult, 20);
                            }
                            items = fallbackItems != null ? fallbackItems : CollectionsKt.emptyList();
                        }
                    }
                }
            }
            final Iterable<SearchHit> filteredItems;
            final ArrayList<SearchHit> matchedItems = new ArrayList<>();
            // A hit is kept if any of three stages matches. The stages are tried in order, later
            // ones run only when earlier ones fail, and continue itemLoop drops the hit at once.
            // Kept hits stay in their original order.
            itemLoop:
            for (SearchHit item : items) {
                final AppListing entry = item.entry;
                // The hit's package is trimmed and root-lowercased so that the catalog package
                // comparison below ignores case and surrounding spaces.
                final String packageName = StringsKt.trim(entry.packageName).toString().toLowerCase(Locale.ROOT);
                boolean matched = false;

                // 1. Пакет совпадает с пакетом приложения, точно найденного в каталоге.
                if (exactCatalogApp != null) {
                    final List<String> packageNames = FeaturedCatalogKt.allPackageNames(exactCatalogApp);
                    if (packageNames != null && !packageNames.isEmpty()) {
                        for (String value : packageNames) {
                            if (StringsKt.trim(value).toString().toLowerCase(Locale.ROOT).equals(packageName)) {
                                matched = true;
                                break;
                            }
                        }
                    }
                }
                if (!matched) {
                    // The names tried for the hit are the catalog's English title when there is
                    // one, then its lookup names and display title, and last the listing's own
                    // name.
                    final FeaturedCatalogApp packageCatalogApp = context != null
                        ? FeaturedCatalog.INSTANCE.findByPackage(context, entry.packageName)
                        : null;
                    final List<String> aliases = packageCatalogApp != null
                        ? CollectionsKt.plus(packageCatalogApp.lookupNames(), packageCatalogApp.displayTitle())
                        : null;
                    final LocalizedCatalogText catalogTitle = packageCatalogApp != null ? packageCatalogApp.getTitle() : null;
                    final String englishTitle = catalogTitle != null ? catalogTitle.getEn() : null;
                    final Iterable<String> aliasList = packageCatalogApp != null
                        ? CollectionsKt.plus(englishTitle != null ? CollectionsKt.listOf(englishTitle) : CollectionsKt.emptyList(), aliases)
                        : null;
                    final Iterable<String> aliasIterable = aliasList != null ? aliasList : CollectionsKt.emptyList();
                    final String title = entry.name;
                    final String key = entry.packageName;
                    final List<String> queryTokens = TokenUtils.tokenize(effectiveQuery);
                    // If tokenizing the query gives no tokens, the hit is dropped, because neither
                    // the name stage nor the package stage has anything to compare.
                    if (queryTokens.isEmpty()) {
                        continue itemLoop;
                    }

                    // 2. Совпадение запроса с названием или алиасами из каталога.
                    nameLoop:
                    for (String name : CollectionsKt.plus(aliasIterable, CollectionsKt.listOf(title))) {
                        final List<String> itemTokens = TokenUtils.tokenize(name);
                        if (itemTokens.isEmpty()) {
                            continue;
                        }
                        final String joinedItem = String.join("", itemTokens);
                        // A quick pass runs first: if any member of the token set built from the
                        // joined query tokens is in the token set of the joined name, the name
                        // matches without the per-token check.
                        for (String queryToken : TokenUtils.tokenSet(String.join("", queryTokens))) {
                            if (TokenUtils.tokenSet(joinedItem).contains(queryToken)) {
                                matched = true;
                                break nameLoop;
                            }
                        }
                        // Каждый токен запроса должен совпасть хотя бы с одним токеном названия.
                        for (String queryToken : queryTokens) {
                            boolean queryMatched = false;
                            for (String itemToken : itemTokens) {
                                if (TokenUtils.tokensMatch(queryToken, itemToken)) {
                                    queryMatched = true;
                                    break;
                                }
                            }
                            if (!queryMatched) {
                                // One unmatched query token rejects only this name; the loop goes
                                // on with the next name.
                                continue nameLoop;
                            }
                        }
                        // Reached only when every query token matched some token of this name.
                        matched = true;
                        break;
                    }

                    if (!matched) {
                        // 3. Совпадение запроса с частями имени пакета.
                        // Parts of the lowercased package name are split on '.', '_' and '-', so
                        // "org.foo_bar" gives org, foo and bar.
                        final String lowercasedPackage = key.toLowerCase(Locale.ROOT);
                        final char[] delimiters = new char[]{'.', '_', '-'};
                        final Iterable<String> keyParts = StringsKt.split(lowercasedPackage, delimiters, false, 0);
                        final ArrayList<String> packageTokens = new ArrayList<>();
                        for (String token : keyParts) {
                            if (!StringsKt.isBlank(token)) {
                                packageTokens.add(token);
                            }
                        }
                        // A package with no non-blank parts cannot match, so the hit is dropped.
                        if (packageTokens.isEmpty()) {
                            continue itemLoop;
                        }

                        final String joinedQuery = String.join("", queryTokens);
                        // The set lookup against package parts runs only when the joined query has
                        // at least three characters; a two-character query such as ab skips it.
                        if (joinedQuery.length() >= 3) {
                            for (String token : TokenUtils.tokenSet(joinedQuery)) {
                                if (packageTokens.contains(token)) {
                                    matched = true;
                                    break;
                                }
                            }
                        }

                        if (!matched) {
                            // Пропускаем результат, если хоть один токен запроса короче 3 символов или не найден в пакете.
                            for (String q : queryTokens) {
                                if (q.length() < 3) {
                                    continue itemLoop;
                                }
                                boolean tokenMatched = false;
                                for (String p : packageTokens) {
                                    if (TokenUtils.tokensMatch(q, p)) {
                                        tokenMatched = true;
                                        break;
                                    }
                                }
                                // The hit is kept here only when every query token has at least
                                // three characters and matches some package part.
                                if (!tokenMatched) {
                                    continue itemLoop;
                                }
                            }
                        }
                    }
                }
                // Reached only through a successful stage; every rejecting path leaves earlier
                // with continue itemLoop.
                matchedItems.add(item);
            }
            filteredItems = matchedItems;

            int rank = 0;
            // Rows are capped at the parsed limit, and ids count up from 0 in row order, so with a
            // limit of 10 the ids are 0..9.
            for (SearchHit item : CollectionsKt.take(filteredItems, limit)) {
                final AppListing entry = item.entry;
                // The row's intent data is the details link built from the package and source id,
                // so opening a suggestion shows that exact listing.
                final String source = AppLinks.buildDetailsUri(entry.packageName, entry.sourceId).toString();
                final Long id = (long) rank++;
                final String title = entry.name;
                // The source label falls back from the source name to the source id, and then to a
                // fixed placeholder text.
                String sourceName = entry.sourceName;
                if (sourceName == null) {
                    sourceName = entry.sourceId;
                    if (sourceName == null) {
                        sourceName = "Источник не указан";
                    }
                }
                final String versionName = entry.versionName;
                // A non-blank version name is shown as it is. Otherwise a positive version code is
                // shown with a prefix, and a code of 0 or less leaves the version out.
                final String version = versionName != null && !StringsKt.isBlank(versionName)
                ? versionName
                : entry.versionCode > 0L
                    ? "код " + entry.versionCode
                    : null;

                final boolean isNew = item.isFeatured;
                final String top;
                // The new label takes priority. A top item shows the recommended label or the
                // alternative label, and other items show none. New is a featured catalog app; a
                // top item is an app that several stores list, recommended on its primary listing.
                if (isNew){
                    top = "НОВОЕ";
                } else {
                top = item.hasOtherSources ? (item.primaryListing ? "РЕКОМЕНДУЕТСЯ" : "АЛЬТЕРНАТИВА") : null;
                }

                // Null parts are dropped before joining, so a hit with no label, source Main and
                // version 1.2 gives Main • 1.2, with no empty separators.
                final String summary = String.join(" • ", ArraysKt.filterNotNull(new String[]{
                    top,
                    sourceName,
                    version
                }));

                // Extra data stays the plain marker app unless the query names a catalog app
                // exactly and this hit's package is one of that app's packages.
                String extraData = "app";
                if (context != null) {
                    // This is the same exact lookup made before the loop, repeated for each row.
                    FeaturedCatalogApp exactMatch = FeaturedCatalog.INSTANCE.findExactByName(context, effectiveQuery);
                    if (exactMatch != null) {
                        List<String> exactPackages = FeaturedCatalogKt.allPackageNames(exactMatch);
                        if (!exactPackages.isEmpty() && exactPackages.contains(entry.packageName)) {
                            // The candidates are the catalog packages with the hit's package
                            // appended, blanks removed and duplicates dropped while keeping order.
                            // The first installed candidate becomes the installed package, so a
                            // catalog package listed earlier wins over the hit's own.
                            final List<String> allPkgs = CollectionsKt.plus(exactPackages, entry.packageName);
                            final ArrayList<String> nonBlankPkgs = new ArrayList<>();
                            for (String pkg : allPkgs) {
                                if (!StringsKt.isBlank(pkg)) {
                                    nonBlankPkgs.add(pkg);
                                }
                            }
                            String foundPkg = null;
                            for (String pkg : CollectionsKt.distinct(nonBlankPkgs)) {
                                try {
                                    context.getPackageManager().getApplicationInfo(pkg, 0);
                                    foundPkg = pkg;
                                    break;
                                } catch (Throwable e) {
                                    // Пакет не установлен, проверяем следующий.
                                }
                            }
                            // Unlike the probe row, this JSON has no probe flag, and packageName
                            // is always the hit's package, even when a different candidate is the
                            // installed one.
                            JSONObject json = new JSONObject().put("greenlineCatalogExact", true);
                            String catalogId = exactMatch.getId();
                            if (catalogId == null) catalogId = "";
                            extraData = json.put("catalogId", catalogId)
                                    .put("catalogTitle", exactMatch.displayTitle())
                                    .put("packageName", entry.packageName)
                                    .put("installed", foundPkg != null)
                                    .put("installedPackageName", foundPkg != null ? foundPkg : "")
                                    .toString();
                        }
                    }
                }

                // Values follow SUGGEST_COLUMNS order; a blank icon URL is sent as null, and the
                // intent data id column is always null.
                cursor.addRow(new Object[]{
                    id,
                    title,
                    summary,
                    StringsKt.isBlank(entry.iconUrl) ? null : entry.iconUrl,
                    item.bannerUrl,
                    Intent.ACTION_VIEW,
                    source,
                    null,
                    extraData
                });
            }
            return cursor;
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword only lets query end here without a
            // return value.
            throw rethrow(thrown);
        }
    }

    @Override
    public String getType(final Uri uri) {
        // Every URI reports the search suggestion MIME type, which matches the cursor that query
        // returns.
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report zero changed
        // rows, with nothing stored.
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri,
                      final ContentValues values,
                      final String selection,
                      final String[] selectionArgs) {
        return 0;
    }

    // Пробрасывает исключение без обёртки, в том числе проверяемые (JSONException).
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never fails, and the caller sees the original
        // throwable with its stack trace.
        throw (T) thrown;
    }
}
