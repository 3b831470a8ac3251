/*
 * Loads the tab-separated asset once into a map that is never changed after it is published, and
 * answers lookups from it. getEntries flattens the map back into pairs, and getSuggestions merges
 * exact and prefix matches with RTGSTransliterator's candidates. Before loading, both read an
 * empty map.
 */
package com.example.thaikaraokekeyboard.data

import android.content.Context

/**
 * The word list shipped in the app's assets: one entry a line, the karaoke spelling, a tab and the
 * Thai word. A spelling may stand on several lines, for several Thai words, in the order listed.
 */
object KaraokeDictionary {
    const val ASSET_NAME = "karaoke_dictionary.tsv"

    // Spelling to Thai words, in file order; replaced whole, so readers never see a half-loaded map.
    @Volatile
    private var words: Map<String, List<String>>? = null

    fun initialize(context: Context) {
        // The unlocked read skips the lock once the map is loaded, and the second read stops a
        // thread that waited on the lock from loading again. If the asset throws, words stays null
        // and the next call retries.
        if (words != null) return
        synchronized(this) {
            if (words != null) return
            val loaded = LinkedHashMap<String, MutableList<String>>()
            context.assets.open(ASSET_NAME).bufferedReader().useLines { lines ->
                for (line in lines) {
                    val parts = line.split('\t')
                    // Lines without a tab or with a blank spelling are skipped, and extra columns
                    // are ignored. A repeated spelling appends to its list, and a repeated pair is
                    // kept twice.
                    if (parts.size < 2 || parts[0].isBlank()) continue
                    loaded.getOrPut(parts[0].trim()) { mutableListOf() }.add(parts[1].trim())
                }
            }
            words = loaded
        }
    }

    /** Each entry as its karaoke spelling and Thai word, in file order; empty before initialize. */
    fun getEntries(): List<Pair<String, String>> =
        words.orEmpty().flatMap { (karaoke, thaiWords) -> thaiWords.map { karaoke to it } }

    /**
     * The Thai words spelled exactly as the query, then those whose spelling starts with it, then
     * the transliterator's candidates, without repeats.
     */
    fun getSuggestions(query: String): List<String> {
        if (query.isBlank()) return emptyList()
        val known = words.orEmpty()
        val exact = known[query].orEmpty()
        // Scans every spelling on each call; matching is case-sensitive and the query is not
        // trimmed. For "kha", ค่ะ and คะ come first, then words of longer spellings such as เขา,
        // then transliterations like ขะ. distinct keeps each word's first place.
        val prefixed = known.filterKeys { it != query && it.startsWith(query) }.values.flatten()
        return (exact + prefixed + RTGSTransliterator.transliterate(query)).distinct()
    }
}
