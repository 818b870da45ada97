/*
 * Converts HTML fragments into trimmed styled or plain text. Line endings are normalized first,
 * and input with no tag or entity passes through after trimming. Otherwise stripBlockedTags
 * removes comments, hidden elements and blocked tags, and HtmlParser builds the styled text. If
 * parsing throws, a regex fallback turns breaks, list items and block closings into newlines and
 * bullets. The plain-text path also swaps non-breaking spaces and collapses runs of blank lines.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class HtmlSanitizer {
    
    public static final Set allowedTags = CompositionUtils.setOf(new String[]{
            "b", "big", "blockquote", "del", "div", "em",
            "h1", "h2", "h3", "h4", "h5", "h6",
            "i", "li", "ol", "p", "s", "small", "strike",
            "strong", "sub", "sup", "tt", "u", "ul"
    });
    
    /**
     * Each name is removed together with its content when it appears as a pair, and on its own
     * when unpaired; stripBlockedTags applies them in this list order.
     */
    public static final List blockedTags = ListUtils.listOf(new String[]{
            "script", "style", "iframe", "object", "embed",
            "svg", "canvas", "noscript", "img", "video", "audio", "source"
    });
    
    /**
     * Group 1 captures the slash of a closing tag and group 2 the tag name, and [^>]* stops at the
     * first '>'. Example: "< /DIV class=x>" gives "/" and "DIV".
     */
    public static final RegexWrapper tagPattern = new RegexWrapper("(?is)<\\s*(/?)\\s*([a-zA-Z][a-zA-Z0-9]*)\\b[^>]*>");
    
    /**
     * Matches decimal, hex and named entities such as "&#38;", "&#x26;" and "&amp;"; a bare "&"
     * without a closing semicolon does not count.
     */
    public static final RegexWrapper entityPattern = new RegexWrapper("&(?:#[0-9]+|#x[0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]+);");
    
    public static final RegexWrapper commentPattern = new RegexWrapper("(?is)<!--.*?-->");
    
    /**
     * Drops an element and its content when its opening tag has the hidden attribute,
     * aria-hidden=true, or an inline display:none or visibility:hidden style. A matching close tag
     * is required; nested same-name tags end at the first close.
     */
    public static final RegexWrapper hiddenPattern = new RegexWrapper("(?is)<\\s*([a-zA-Z][a-zA-Z0-9]*)\\b(?=(?:\\s+[\\w:.-]+(?:\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s\"'>]+))?)*?\\s+hidden(?![\\w:.-])|[^>]*(?:\\baria-hidden\\s*=\\s*[\"']?true|\\bstyle\\s*=\\s*[\"'][^\"']*(?:display\\s*:\\s*none|visibility\\s*:\\s*hidden)))[^>]*>.*?<\\s*/\\s*\\1\\s*>");
    
    /**
     * Needs at least three newlines separated only by tabs or spaces, so "a\n\n\nb" becomes
     * "a\n\nb" while "a\n\nb" is left as it is.
     */
    public static final RegexWrapper blankLinePattern = new RegexWrapper("\n[\\t ]*\n(?:[\\t ]*\n)+");
    
    public static final String toPlainText(String input) {
        // "\r\n" is replaced before lone '\r' so that one CRLF pair becomes a single newline
        // rather than two.
        String normalized = LongParser.replace(input, "\r\n", "\n", false);
        String normalized2 = normalized.replace('\r', '\n');
        
        // Fast path: with neither a tag nor an entity, parsing is skipped and the text is only
        // trimmed.
        if (!tagPattern.pattern.matcher(normalized2).find() && 
            !entityPattern.pattern.matcher(normalized2).find()) {
            return StringBlanks.trim(normalized2).toString();
        }
        
        // Non-breaking spaces produced by the parsed markup become ordinary spaces in the plain
        // result.
        String text = LongParser.replaceChar(toStyledText(normalized2).text, '\u00a0', ' ');
        return StringBlanks.trim(blankLinePattern.replaceAll(text, "\n\n")).toString();
    }
    
    public static final StyledText toStyledText(String input) {
        String normalized = LongParser.replace(input, "\r\n", "\n", false);
        String normalized2 = normalized.replace('\r', '\n');
        
        if (!tagPattern.pattern.matcher(normalized2).find() && 
            !entityPattern.pattern.matcher(normalized2).find()) {
            return new StyledText(StringBlanks.trim(normalized2).toString());
        }
        
        String appHtml = normalized2;
        
        Object htmlSpanned;
        try {
            int marker = StyledText.initMarker;
            htmlSpanned = HtmlParser.parseHtml(stripBlockedTags(appHtml));
        } catch (Throwable e) {
            htmlSpanned = new FailureResult(e);
        }
        Throwable exceptionOrNull = SuccessResult.exceptionOrNull(htmlSpanned);
        if (exceptionOrNull != null) {
            // Parsing failed: convert the markup to plain text by hand
            String sanitized2 = stripBlockedTags(appHtml);
            
            // Order matters because each step must run before the generic tag strip erases the
            // markup it looks for. Example: "<li>A</li><li>B</li>" becomes "• A\n• B\n".
            String sanitized3 = Pattern.compile("(?is)<\\s*br\\s*>").matcher(sanitized2).replaceAll("\n");
            
            String sanitized4 = Pattern.compile("(?is)<\\s*li\\s*>").matcher(sanitized3).replaceAll("\u2022 ");
            
            String sanitized5 = Pattern.compile("(?is)<\\s*/\\s*(p|div|li|h[1-6])\\s*>").matcher(sanitized4).replaceAll("\n");
            
            // Every remaining tag is deleted; in this fallback, entities stay exactly as written.
            String sanitized6 = tagPattern.replaceAll(sanitized5, "");
            String sanitized7 = blankLinePattern.replaceAll(sanitized6, "\n\n");
            
            htmlSpanned = new StyledText(StringBlanks.trim(sanitized7).toString());
        }
        
        // Both the parsed branch and the fallback leave a StyledText here.
        StyledText result = (StyledText) htmlSpanned;
        
        int start = 0;
        int startBound = result.text.length() - 1;
        
        // Trimming works by index and uses subSequence so that spans are kept. Example: " ab "
        // gives start 1 and end 2, and subSequence(1, 3) yields "ab".
        while (start <= startBound && CharUtils.isWhitespace(result.text.charAt(start))) {
            start++;
        }
        
        // Input made only of whitespace, or empty input, returns an empty StyledText.
        if (start > startBound) {
            return new StyledText("");
        }
        
        int end = result.text.length() - 1;
        
        // This is reached only when a non-whitespace character exists, so end stops at or after
        // start.
        while (end >= 0 && CharUtils.isWhitespace(result.text.charAt(end))) {
            end--;
        }
        
        return result.subSequence(start, end + 1);
    }
    
    public static final String stripBlockedTags(String input) {
        // Comments go first so that tags inside them are never seen by the later patterns.
        String sanitized = commentPattern.replaceAll(input, "");
        String sanitized2 = hiddenPattern.replaceAll(sanitized, "");
        
        String sanitized3 = sanitized2;
        for (Object tag : blockedTags) {
            String tagName = (String) tag;
            
            // The \b after the name stops partial matches, so the "audio" pattern skips
            // "<audiox>". The lazy .*? ends at the first matching close tag.
            Pattern pairedTagPattern = Pattern.compile("(?is)<\\s*" + tagName + "\\b[^>]*>.*?<\\s*/\\s*" + tagName + "\\s*>");
            sanitized3 = pairedTagPattern.matcher(sanitized3).replaceAll("");
            
            // Removes unpaired or self-closing leftovers such as "<img src=a>" or "<embed/>".
            Pattern singleTagPattern = Pattern.compile("(?is)<\\s*" + tagName + "\\b[^>]*/?\\s*>");
            sanitized3 = singleTagPattern.matcher(sanitized3).replaceAll("");
        }
        
        // Each remaining tag match is passed to a MatchTransform, which supplies its replacement
        // text.
        return tagPattern.replaceWith(sanitized3, new MatchTransform((byte) 18));
    }
}
