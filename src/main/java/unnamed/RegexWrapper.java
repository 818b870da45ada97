/*
 * Wraps a java.util.regex Pattern with helpers for a whole-string match, a match starting at an
 * index, a lazy find-all, and replacement by callback or by replacement string. The three
 * constructors compile either a given pattern or a fixed pattern for div elements styled
 * display:none, with flags fixed or built from a set.
 */
package unnamed;

import java.io.Serializable;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexWrapper implements Serializable
{
    public final Pattern pattern;

    public static MatchSequence findAll(RegexWrapper regex, CharSequence input) {
        if (input.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + input.length());
        }
        FindAllFunction nextMatch = new FindAllFunction(regex, input, (byte) 4);
        MatchToResult mapper = MatchToResult.INSTANCE;
        return new MatchSequence(nextMatch, mapper, (byte) 2);
    }

    public final RegexMatch matchAt(int i, String str) {
        Matcher initialCaptureGroups = this.pattern.matcher(str);
        // Non-anchoring bounds stop ^ and $ from matching at the region edges, and transparent
        // bounds let lookarounds see text before i. lookingAt needs the match to start at i but
        // not to reach the end, e.g. "b" at i = 1 in "abc" matches.
        Matcher matcher = initialCaptureGroups.useAnchoringBounds(false);
        Matcher initialCaptureGroups2 = matcher.useTransparentBounds(true);

        matcher = initialCaptureGroups2.region(i, str.length());
        if (matcher.lookingAt()) {
            return new RegexMatch(matcher, str);
        }
        return null;
    }

    public final RegexMatch matchEntire(String str) {
        Matcher matcher = this.pattern.matcher(str);
        if (!matcher.matches()) {
            return null;
        }
        return new RegexMatch(matcher, str);
    }

    public final boolean matches(CharSequence charSequence) {
        return pattern.matcher(charSequence).matches();
    }

    public final String replaceWith(String str, ValueMapper function) {
        RegexMatch match = DpUnits.find(pattern.matcher(str), 0, str);
        if (match == null) {
            // With no match the input comes back unchanged.
            return str.toString();
        }
        int i = 0;
        int length = str.length();
        StringBuilder sb = new StringBuilder(length);
        do {
            // Copies the text between the previous match and this one, then the callback's text;
            // range().last is inclusive, so copying resumes at last + 1.
            sb.append(str, i, match.range().first);
            sb.append((CharSequence) function.apply(match));
            i = match.range().last + 1;
            match = match.next();

            // Stops once the input is used up; any tail after the last match is appended below.
            if (i >= length) {
                break;
            }
        } while (match != null);

        if (i < length) {
            sb.append(str, i, length);
        }

        return sb.toString();
    }

    public final String replaceAll(String str, String replacement) {
        // The replacement uses Matcher syntax, so "$1" and backslashes are treated specially.
        String replaceAll = this.pattern.matcher(str).replaceAll(replacement);
        return replaceAll;
    }

    @Override
    public final String toString() {
        String regex = this.pattern.toString();
        return regex;
    }

    /**
     * The int argument is ignored; 66 is CASE_INSENSITIVE (2) plus UNICODE_CASE (64).
     */
    public RegexWrapper(String str, int i) {
        // CASE_INSENSITIVE | UNICODE_CASE
        Pattern compile = Pattern.compile(str, 66);
        this.pattern = compile;
    }

    public RegexWrapper(String str) {
        Pattern compile = Pattern.compile(str);
        this.pattern = compile;
    }

    public RegexWrapper(Set set) {
        int i = 0;
        // The flags of all options are ORed together.
        for (RegexFlag option : (Set<RegexFlag>) set) {
            i |= option.value;
        }

        // When CASE_INSENSITIVE (2) is set, UNICODE_CASE (64) is added. The inner text is captured
        // lazily, and without DOTALL among the options, a div whose content spans lines does not
        // match.
        Pattern compile = Pattern.compile("<div\\b[^>]*style\\s*=\\s*[\"'][^\"']*display\\s*:\\s*none[^\"']*[\"'][^>]*>(.*?)</div>", (i & 2) != 0 ? i | 64 : i);
        this.pattern = compile;
    }
}
