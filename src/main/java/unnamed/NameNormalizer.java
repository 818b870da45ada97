/*
 * Cleans a display name: trims it, repeatedly strips trademark marks and architecture suffixes
 * from its end until a full pass changes nothing, then collapses runs of whitespace into one
 * space.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class NameNormalizer {
    public static final String normalizeName(String name) {
        List suffixPatterns = SUFFIX_PATTERNS;
        // A null name throws NullPointerException.
        Objects.requireNonNull(name);
        String cleaned = StringsKt.trim(name).toString();
        // Strip trailing suffixes repeatedly until nothing changes
        while (true) {
            Iterator it = suffixPatterns.iterator();
            String current = cleaned;
            while (it.hasNext()) {
                current = StringsKt.trim(((Regex) it.next()).replace(current, "")).toString();
            }
            // Example: "App™ ++ | X86" loses " ++ | X86" to the second pattern on pass one. Only
            // on pass two does "™" sit at the end for the first pattern, giving "App"; pass three
            // changes nothing and stops.
            if (Objects.equals(current, cleaned)) {
                cleaned = current;
                break;
            }
            cleaned = current;
        }
        // Example: "My  App" becomes "My App".
        return Pattern.compile("\\s{2,}").matcher(cleaned).replaceAll(" ");
    }

    /**
     * The first pattern matches ™, ®, ©, "(TM)" with optional inner spaces, or a word-boundary
     * "TM". The second matches "++ |" followed by ARM, ARM7, ARM-7, ARM64, ARM-64, X86 or X86_64.
     * Both are case-sensitive and anchored at the end.
     */
    public static final List SUFFIX_PATTERNS = CollectionsKt.listOf(new Regex[]{
            new Regex("\\s*(?:\u2122|\u00ae|\u00a9|\\(\\s*TM\\s*\\)|\\bTM)\\s*$"),
            new Regex("\\s*\\+\\+\\s*\\|\\s*(?:ARM(?:-?7|-?64)?|ARM64|X86(?:_64)?)\\s*$")
    });
}
