/*
 * Static registry of store sources, with each source's on/off state read from the private
 * SharedPreferences file "store_sources". Lookups by id go through findById's linear scan of
 * SOURCES. A source's state lives under the key source_<id>_enabled and falls back to its
 * enabledByDefault flag. getEnabledSources and sourceSignature read the same keys with the same
 * defaults, so a signature matches the list getEnabledSources returns under the same preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class StoreSources {

    /**
     * Fixed list of store sources. The order here is the order used by getEnabledSources and
     * sourceSignature. Each id should be unique, because findById returns the first match.
     */
    public static final List<SourceSetting> SOURCES = Arrays.asList(new SourceSetting[]{
            new SourceSetting(-1, "remote-json", "Store", true),

            new SourceSetting(0, "rustore",      "RuStore TV", true),
            new SourceSetting(1, "google_play",  "Google Play TV", true),
            new SourceSetting(2, "aptoide",      "Aptoide TV", true),

            new SourceSetting(3, "github",       "GitHub",  true),
            new SourceSetting(4, "appteka", "Appteka", false),
            new SourceSetting(5, "apkpure", "APKPure", false),
            new SourceSetting(6, "fdroid",  "F-Droid", false),
            new SourceSetting(7, "izzy",    "IzzyOnDroid", false),

            new SourceSetting(8, "videolan", "VideoLAN", true)
    });

    /**
     * Linear scan; a null or unknown id returns null.
     */
    public static SourceSetting findById(String id) {
        Iterator<SourceSetting> iterator = SOURCES.iterator();

        while (iterator.hasNext()) {
            SourceSetting element = iterator.next();
            if (element.id.equals(id)) {
                return element;
            }
        }

        return null;
    }

    public static String getDisplayName(String sourceId) {
        SourceSetting source = findById(sourceId);
        // An unknown id gets a fixed fallback label instead of null.
        return source != null ? source.displayName : "Неизвестный источник";
    }

    /**
     * Which sources are on, as one string ("remote-json=1|rustore=0|…"): results computed under one
     * value belong to that set of sources.
     */
    public static String sourceSignature(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("store_sources", Context.MODE_PRIVATE);
        // With default settings this yields
        // remote-json=1|rustore=1|google_play=1|aptoide=1|github=1|appteka=0|apkpure=0|fdroid=0|izzy=0|videolan=1;
        // the limit -1 means no truncation.
        return CollectionsKt.joinToString(SOURCES, "|", "", "", -1, "", source -> {
            boolean enabled = prefs.getBoolean("source_" + source.id + "_enabled", source.enabledByDefault);
            return source.id + "=" + (enabled ? 1 : 0);
        });
    }

    /**
     * Returns the enabled sources in SOURCES order, or an empty list when every source is off.
     */
    public static ArrayList<SourceSetting> getEnabledSources(Context context) {
        ArrayList<SourceSetting> result = new ArrayList<>();

        Iterator<SourceSetting> iterator = SOURCES.iterator();
        while (iterator.hasNext()) {
            SourceSetting source = iterator.next();
            String id = source.id;
            SourceSetting setting = findById(id);
            // While ids are unique, findById returns this same source, so the default is its own
            // enabledByDefault.
            boolean defaultEnabled = setting != null ? setting.enabledByDefault : false;
            SharedPreferences prefs = context.getSharedPreferences("store_sources", Context.MODE_PRIVATE);

            boolean enabled = prefs.getBoolean(
                    "source_" + id + "_enabled",
                    defaultEnabled
            );
            if (enabled) {
                result.add(source);
            }
        }
        return result;
    }

    /**
     * An unknown id gets Integer.MAX_VALUE, above every listed priority; the listed ones run from
     * -1 to 8.
     */
    public static int getPriority(String sourceId) {
        SourceSetting source = findById(sourceId);
        return source != null ? source.priority : Integer.MAX_VALUE;
    }
}
