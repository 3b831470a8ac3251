/*
 * Checks the suggestion order against the shipped word list: exact words, then words of longer
 * spellings, then transliterations, with no repeats.
 */
package com.example.thaikaraokekeyboard.data

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KaraokeDictionaryTest {
    @Test
    fun suggestionsAreExactWordsThenPrefixedWordsThenTransliterations() {
        KaraokeDictionary.initialize(RuntimeEnvironment.getApplication())
        // A second call must return at once, without reloading or duplicating entries.
        KaraokeDictionary.initialize(RuntimeEnvironment.getApplication())

        val suggestions = KaraokeDictionary.getSuggestions("sawatdee")
        assertEquals(listOf("สวัสดี", "สวัสดีครับ", "สวัสดีค่ะ"), suggestions.take(3))
        assertEquals(suggestions.distinct(), suggestions)
        // สวัสดี is removed because it already stands first as a dictionary word.
        assertTrue(suggestions.drop(3).containsAll(RTGSTransliterator.transliterate("sawatdee") - "สวัสดี"))

        // Several words under one spelling keep the file's order, longer spellings follow, and a
        // transliteration that is also a word is not repeated.
        assertEquals(listOf("ค่ะ", "คะ", "เขา", "ข้าว", "ขะ", "ข", "ค"), KaraokeDictionary.getSuggestions("kha"))
        // No spelling starts with th3, so only the transliterator answers, with the same pair that
        // th3a gives.
        assertEquals(listOf("ฐะ", "ฐ"), KaraokeDictionary.getSuggestions("th3"))
    }
}
