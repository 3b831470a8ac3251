/*
 * Pins RTGSTransliterator.transliterate's candidate lists for digit-chosen letters, dot tone
 * selectors, lone consonants and marks, and joined syllables. These are plain JVM tests with no
 * Android runtime.
 */
package com.example.thaikaraokekeyboard.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RTGSTransliteratorTest {
    private fun t(input: String) = RTGSTransliterator.transliterate(input)

    @Test
    fun variantDigitsPickOneLetter() {
        // Initials count from 1 in their own table; finals count from 1 into their list.
        assertEquals(listOf("ฐะ", "ฐ"), t("th3a"))
        assertEquals(listOf("ถะ", "ถ"), t("th1a"))
        // The 2 picks the second final, so kat2 ends in ต while kat9 falls back to ด.
        assertEquals(listOf("กัต", "กั่ต", "กั้ต", "กต"), t("kat2"))
        // A final digit past the list keeps the first letter.
        assertEquals(listOf("กัด", "กั่ด", "กั้ด", "กด"), t("kat9"))
    }

    @Test
    fun toneSelectorsFilterOrAddMarks() {
        assertEquals(listOf("ไม่", "ใม่"), t("mai.1"))
        assertEquals(listOf("ไม้", "ใม้"), t("mai.2"))
        // Tone 3 on ka marks both the open form and the bare consonant.
        assertEquals(listOf("ก๊ะ", "ก๊"), t("ka.3"))
        // The mark follows a vowel below the consonant; a closed long ue takes no อ.
        assertEquals(listOf("กุ๊"), t("ku.3"))
        assertEquals("ชื่น", t("chuuen.1").first())
        // Tone 4 keeps high-class words as written and adds the mark to the rest.
        assertEquals(listOf("สะ", "ส", "ศะ", "ศ", "ษะ", "ษ", "ส๋ะ", "ส๋", "ซ๋ะ", "ซ๋", "ศ๋ะ", "ศ๋", "ษ๋ะ", "ษ๋"), t("sa.4"))
        // No candidate with the mark leaves the whole word empty.
        assertEquals(emptyList<String>(), t("ka.1"))
    }

    @Test
    fun loneConsonantsAndTheSilencer() {
        assertEquals(listOf("กะ", "ก"), t("k"))
        // x gives the single form with ์, and q appends ๆ to each candidate.
        assertEquals(listOf("ก์"), t("kx"))
        assertEquals(listOf("กะๆ", "กๆ"), t("kq"))
        // A final followed by a vowel starts the next syllable.
        assertEquals("กินะ", t("kina").first())
        assertEquals(emptyList<String>(), t("v"))
        // Blank or unmatched input gives an empty list, not the input back.
        assertEquals(emptyList<String>(), t(" "))
    }

    @Test
    fun candidatesAreCutToTwentyOnlyWhenSyllablesAreJoined() {
        // A single syllable keeps all 24 candidates, while two joined syllables are cut to 20, all
        // distinct and all starting with ไส.
        assertEquals(24, t("sai").size)
        val joined = t("saisai")
        assertEquals(20, joined.size)
        assertEquals(joined.distinct(), joined)
        assertTrue(joined.all { it.startsWith("ไส") })
    }
}
