/*
 * Splits text into lowercase letter-and-digit tokens and matches query tokens against name tokens
 * by prefix.
 */
package unnamed

import java.util.Locale

/** The words of names and queries, as the search suggestions compare them. */
object TokenUtils {
    /**
     * Any run of characters that are neither Unicode letters nor digits splits the text, so
     * Cyrillic names tokenize too. A leading separator, as in "!vlc", leaves an empty first piece
     * that tokenize filters out.
     */
    private val separators = Regex("[^\\p{L}\\p{N}]+")

    /** The lowercased runs of letters and digits: "VLC for Android!" gives vlc, for, android. */
    @JvmStatic
    fun tokenize(text: String): List<String> =
        text.lowercase(Locale.ROOT).split(separators).filter { it.isNotEmpty() }

    /** The distinct tokens of [text]. */
    @JvmStatic
    fun tokenSet(text: String): Set<String> = tokenize(text).toSet()

    /** A query token matches a name's token that starts with it, as the query is being typed. */
    @JvmStatic
    fun tokensMatch(queryToken: String, token: String): Boolean = token.startsWith(queryToken)
}
