/*
 * Turns romanized Thai typed with ASCII letters into a list of candidate Thai-script spellings.
 * transliterate passes the text to segmentSyllables, which splits it into Syllable records by
 * greedy longest matching of onset, vowel and final keys. Each record is then expanded on its own:
 * the consonant tables give candidate letters, and the vowel templates place those letters around
 * Thai vowel signs. A ".1" to ".4" suffix narrows the forms by tone. combineOptions finally joins
 * the syllables' forms in order. The object keeps no mutable state, so calls are independent.
 */
package com.example.thaikaraokekeyboard.data

object RTGSTransliterator {
    /**
     * initial and final keep any 1–9 digit typed right after them as a trailing character, such as
     * "th2". toneDigit is set only from a ".1" to ".4" suffix. vowel is empty only for a bare
     * consonant followed by 'x'.
     */
    data class Syllable(
        val initial: String,
        val vowel: String,
        val final: String,
        val toneDigit: Char? = null
    )

    /**
     * Keys are romanized onsets and values are candidate Thai onsets, in output order. Keys
     * overlap as prefixes ("k", "kh", "khr"), so segmentSyllables sorts them by length and tries
     * the longest first. "q" and "x" stand for the repetition mark and the cancellation sign,
     * which transliterateSyllable emits on their own.
     */
    private val INITIALS = mapOf(
        "khr" to listOf("คร", "ขร"),
        "khl" to listOf("คล", "ขล"),
        "khw" to listOf("คว", "ขว"),
        "phr" to listOf("พร", "ผร", "ภร"),
        "phl" to listOf("พล", "ผล", "ภล"),
        "thr" to listOf("ทร", "ถร", "ธร"),
        "thl" to listOf("ทล", "ถล"),
        "thw" to listOf("ทว", "ถว", "ธว"),
        "chr" to listOf("ชร", "จร"),
        "sr"  to listOf("สร", "ศร"),
        "kh"  to listOf("ข", "ค"),
        "ph"  to listOf("พ", "ผ", "ภ"),
        "th"  to listOf("ท", "ถ", "ธ", "ต"),
        "ch"  to listOf("ช", "จ", "ฉ"),
        "ng"  to listOf("ง"),
        "kr"  to listOf("กร"),
        "kl"  to listOf("กล"),
        "kw"  to listOf("กว"),
        "pr"  to listOf("ปร"),
        "pl"  to listOf("ปล"),
        "tr"  to listOf("ตร"),
        "ngh" to listOf("หง"),
        "mh"  to listOf("หม"),
        "nh"  to listOf("หน"),
        "lh"  to listOf("หล"),
        "yh"  to listOf("หย"),
        "rh"  to listOf("หร"),
        "wh"  to listOf("หว"),
        "k"   to listOf("ก"),
        "t"   to listOf("ต", "ท"),
        "p"   to listOf("ป"),
        "d"   to listOf("ด"),
        "b"   to listOf("บ"),
        "f"   to listOf("ฟ", "ฝ"),
        "m"   to listOf("ม"),
        "n"   to listOf("น", "ณ"),
        "r"   to listOf("ร"),
        "l"   to listOf("ล"),
        "s"   to listOf("ส", "ซ", "ศ", "ษ"),
        "h"   to listOf("ห", "ฮ"),
        "y"   to listOf("ย", "ญ"),
        "j"   to listOf("จ"),
        "w"   to listOf("ว"),
        "z"   to listOf("ซ"),
        "q"   to listOf("ๆ"),
        "x"   to listOf("์")
    )

    /**
     * List order matters: a digit after a final picks the entry at that 1-based position in
     * getFinalOptions. For example "t3" gives ท, while a plain "t" yields all four letters.
     */
    private val FINALS = mapOf(
        "ng" to listOf("ง"),
        "k"  to listOf("ก"),
        "g"  to listOf("ก"),
        "t"  to listOf("ด", "ต", "ท", "ส"),
        "d"  to listOf("ด"),
        "p"  to listOf("บ", "ป", "พ"),
        "b"  to listOf("บ"),
        "n"  to listOf("น", "ร", "ล"),
        "m"  to listOf("ม"),
        "y"  to listOf("ย"),
        "w"  to listOf("ว"),
        "ch" to listOf("ช", "จ", "ศ", "ษ", "ส"),
        "c"  to listOf("จ", "ช", "ศ", "ษ", "ส"),
        "f"  to listOf("ฟ", "ฝ", "พ", "ภ"),
        "s"  to listOf("ส", "ศ", "ษ", "ซ")
    )

    /**
     * Returns an empty list for blank text, or when every character was skipped as unrecognised.
     * For example, "kin" segments to (k, i, n), which expands to กิน, กิ่น, กิ้น and the same
     * three forms with ร and ล as the final.
     */
    fun transliterate(input: String): List<String> {
        if (input.isBlank()) return emptyList()
        val segmented = segmentSyllables(input)
        if (segmented.isEmpty()) return emptyList()
        
        val optionsPerSyllable = segmented.map { transliterateSyllable(it) }
        return combineOptions(optionsPerSyllable)
    }

    private fun segmentSyllables(text: String): List<Syllable> {
        val result = mutableListOf<Syllable>()
        var pos = 0
        val n = text.length

        // sortedByDescending is stable, so keys of equal length keep their declared order. Longer
        // keys always win over their prefixes, which is why "kam" takes the vowel "am" with no
        // final, and not "a" plus a final "m".
        val sortedInitials = INITIALS.keys.sortedByDescending { it.length }
        val sortedFinals = FINALS.keys.sortedByDescending { it.length }
        val sortedVowels = listOf(
            "ueai", "uai", "iao", "uea", "oei", "aeo", "oe", "ia", "ua", "ai", "ao", "ui",
            "oi", "io", "eo", "am", "uue", "aee", "ae", "ee", "oo", "aa", "ii", "uu",
            "a", "i", "u", "e", "o", "ue"
        ).sortedByDescending { it.length }

        while (pos < n) {
            var initial = ""
            
            // 1. Match Initial
            for (c in sortedInitials) {
                if (text.startsWith(c, pos)) {
                    initial = c
                    break
                }
            }
            // Spaces, punctuation and letters that start no onset or vowel (such as 'c', 'g' or a
            // stray digit) are dropped one character at a time. A syllable starting with a vowel
            // keeps an empty initial, which getInitialOptions turns into อ.
            if (initial.isEmpty()) {
                // Without a consonant, a syllable may still start with a vowel.
                val looksLikeVowelOnly = sortedVowels.any { text.startsWith(it, pos) }
                if (!looksLikeVowelOnly) {
                    // Not a known consonant and not a known vowel, skip character.
                    pos++
                    continue
                }
            }
            
            // Only one digit is taken, and it is appended to the key string. getInitialOptions
            // later splits it back off to choose a specific letter.
            pos += initial.length
            var initialDigit: Char? = null
            if (pos < n && text[pos] in '1'..'9') {
                initialDigit = text[pos]
                pos++
            }
            if (initialDigit != null) {
                initial += initialDigit
            }

            // 2. Match Vowel
            var vowel = ""
            for (v in sortedVowels) {
                if (text.startsWith(v, pos)) {
                    vowel = v
                    break
                }
            }
            // A consonant with no vowel after it becomes a syllable with no final and no tone. The
            // 'x' itself is not consumed here. The next pass matches it as its own initial, so
            // "rx" gives ร followed by ์.
            if (vowel.isEmpty()) {
                // A lone consonant gets the inherent "a", unless an 'x' follows
                val vowelBase = if (pos < n && text[pos] == 'x') "" else "a"
                result.add(Syllable(initial, vowelBase, ""))
                continue
            }
            pos += vowel.length

            // 3. Match Final
            var finalC = ""
            // Finals are tried longest first with one-syllable lookahead. A final is rejected when
            // some onset that begins with it matches at this position and is followed, after an
            // optional digit, by a vowel. The scan then moves on to shorter finals. In "kanga",
            // "ng" and then "n" are both rejected, because "ng" + "a" forms the next syllable. In
            // "kanna", the first "n" is kept as the final.
            for (f in sortedFinals) {
                if (text.startsWith(f, pos)) {
                    // The final is the onset of the next syllable if an initial
                    // starting with it (plus an optional digit) is followed by a vowel.
                    var isOnset = false
                    // Only onsets that extend the candidate final are checked, and the loop stops
                    // at the first one that proves it is an onset.
                    for (c in sortedInitials) {
                        if (c.startsWith(f) && text.startsWith(c, pos)) {
                            var potentialNextPos = pos + c.length
                            if (potentialNextPos < n && text[potentialNextPos] in '1'..'9') {
                                potentialNextPos++
                            }
                            if (sortedVowels.any { text.startsWith(it, potentialNextPos) }) {
                                isOnset = true
                            }
                        }
                        if (isOnset) break
                    }
                    
                    if (!isOnset) {
                        finalC = f
                        break
                    }
                }
            }

            // A digit after the final is kept on the final the same way as on the initial, for
            // example "kat3".
            if (finalC != "") {
                pos += finalC.length
                var finalDigit: Char? = null
                if (pos < n && text[pos] in '1'..'9') {
                    finalDigit = text[pos]
                    pos++
                }
                if (finalDigit != null) {
                    finalC += finalDigit
                }
            }

            // A '.' not followed by 1–4 stays in the text. The next pass skips it, and any digit
            // after it, as unrecognised characters.
            var toneDigit: Char? = null
            if (pos < n && text[pos] == '.') {
                if (pos + 1 < n && text[pos + 1] in '1'..'4') {
                    toneDigit = text[pos + 1]
                    pos += 2
                }
            }

            result.add(Syllable(initial, vowel, finalC, toneDigit))
        }
        return result
    }

    /**
     * Every initial candidate is combined with every final candidate through the vowel templates.
     * Duplicates across combinations are removed before tone filtering, and first-seen order is
     * kept.
     */
    private fun transliterateSyllable(s: Syllable): List<String> {
        val initialOptions = getInitialOptions(s.initial)
        val finalOptions = getFinalOptions(s.final)
        
        val options = mutableListOf<String>()
        for (init in initialOptions) {
            // The repetition mark and the cancellation sign ignore the vowel and the final and are
            // emitted bare.
            if (init == "ๆ") {
                options.add("ๆ")
                continue
            }
            if (init == "์") {
                options.add("์")
                continue
            }
            
            if (s.final.isNotEmpty()) {
                for (fin in finalOptions) {
                    val vowelMapped = mapVowelWithFinal(s.vowel, init, fin)
                    options.addAll(vowelMapped)
                }
            } else {
                val vowelMapped = mapVowelNoFinal(s.vowel, init)
                options.addAll(vowelMapped)
            }
        }
        
        val distinctOptions = options.distinct()
        return applyToneFiltering(distinctOptions, s.toneDigit)
    }

    /**
     * Without a digit, this returns every table candidate for the onset, or the key itself if the
     * table lacks it.
     */
    private fun getInitialOptions(initial: String): List<String> {
        if (initial.isEmpty()) return listOf("อ") // vowel-only syllable
        
        val lastChar = initial.last()
        if (lastChar in '1'..'9') {
            val baseCons = initial.substring(0, initial.length - 1)
            // num is the digit's value, 1–9. For example "th3" gives ฐ and "kh4" gives ฆ. Digits
            // with no listed case take the final else branch, so "kh7" gives ข and "t2" gives ต.
            // Onsets not named here, such as "k2", fall back to their full candidate list.
            val num = lastChar - '1' + 1
            return when (baseCons) {
                "ph" -> when (num) { 1 -> listOf("ผ"); 2 -> listOf("ภ"); else -> listOf("พ") }
                "th" -> when (num) { 1 -> listOf("ถ"); 2 -> listOf("ธ"); 3 -> listOf("ฐ"); 4 -> listOf("ฑ"); 5 -> listOf("ฒ"); 6 -> listOf("ต"); else -> listOf("ท") }
                "ch" -> when (num) { 1 -> listOf("ฉ"); 2 -> listOf("จ"); 3 -> listOf("ฌ"); else -> listOf("ช") }
                "kh" -> when (num) { 1 -> listOf("ฃ"); 2 -> listOf("ค"); 3 -> listOf("ฅ"); 4 -> listOf("ฆ"); else -> listOf("ข") }
                "khr" -> if (num == 1) listOf("ขร") else listOf("คร")
                "khl" -> if (num == 1) listOf("ขล") else listOf("คล")
                "khw" -> if (num == 1) listOf("ขว") else listOf("คว")
                "phr" -> when (num) { 1 -> listOf("ผร"); 2 -> listOf("ภร"); else -> listOf("พร") }
                "phl" -> when (num) { 1 -> listOf("ผล"); 2 -> listOf("ภล"); else -> listOf("พล") }
                "thr" -> when (num) { 1 -> listOf("ถร"); 2 -> listOf("ธร"); else -> listOf("ทร") }
                "thl" -> if (num == 1) listOf("ถล") else listOf("ทล")
                "thw" -> when (num) { 1 -> listOf("ถว"); 2 -> listOf("ธว"); else -> listOf("ทว") }
                "chr" -> if (num == 1) listOf("จร") else listOf("ชร")
                "sr" -> if (num == 1) listOf("ศร") else listOf("สร")
                "f" -> if (num == 1) listOf("ฝ") else listOf("ฟ")
                "t" -> if (num == 1) listOf("ฏ") else listOf("ต")
                "d" -> if (num == 1) listOf("ฎ") else listOf("ด")
                "n" -> if (num == 1) listOf("ณ") else listOf("น")
                "l" -> if (num == 1) listOf("ฬ") else listOf("ล")
                "s" -> when (num) { 1 -> listOf("ซ"); 2 -> listOf("ศ"); 3 -> listOf("ษ"); else -> listOf("ส") }
                "h" -> if (num == 1) listOf("ฮ") else listOf("ห")
                "y" -> if (num == 1) listOf("ญ") else listOf("ย")
                else -> INITIALS[baseCons] ?: listOf(baseCons)
            }
        }
        return INITIALS[initial] ?: listOf(initial)
    }

    /**
     * An empty final yields no options. transliterateSyllable then switches to the no-final
     * templates.
     */
    private fun getFinalOptions(final: String): List<String> {
        if (final.isEmpty()) return emptyList()
        val lastChar = final.last()
        if (lastChar in '1'..'9') {
            val baseFinal = final.substring(0, final.length - 1)
            val opts = FINALS[baseFinal] ?: emptyList()
            // This converts the digit to a zero-based index. With "p2", num is 1, so the result is
            // พ's neighbour ป from [บ, ป, พ]. With "p9", the index is out of range and the first
            // entry บ is used.
            val num = lastChar - '1'
            if (num < opts.size) {
                return listOf(opts[num])
            }
            return opts.take(1)
        } else {
            return FINALS[final] ?: emptyList()
        }
    }

    /**
     * Inserts toneMark after the syllable's first consonant. It steps past a leading vowel (เ แ โ
     * ไ ใ), past the second letter of a listed cluster, and past one above- or below-base sign.
     * Examples: "เปา" becomes "เป๊า", "กรา" becomes "กร๊า", "กิน" becomes "กิ๊น", "กุ" becomes "กุ๊".
     */
    private fun applyToneMark(baseWord: String, toneMark: Char): String {
        if (baseWord.isEmpty()) return baseWord
        val chars = baseWord.toCharArray()
        var idx = 0
        // A leading vowel is written before the consonant, so the consonant search starts one
        // character later.
        if (chars[0] in listOf('เ', 'แ', 'โ', 'ไ', 'ใ')) {
            idx = 1
        }
        
        // Match initial consonants including clusters
        val initialClusters = listOf("กร", "กล", "กว", "ขร", "ขล", "ขว", "คร", "คล", "คว", "ตร", "ปร", "ปล", "ปว", "ผล", "ฝร", "พร", "พล", "พว", "ฟล", "หง", "หน", "หม", "หย", "หล", "หร", "หว")
        val remaining = String(chars.copyOfRange(idx, chars.size))
        for (cluster in initialClusters) {
            if (remaining.startsWith(cluster)) {
                // Only one extra character is stepped over, so idx ends on the second letter of a
                // two-letter cluster.
                idx += 1
                break
            }
        }
        
        // A word that is only a leading vowel, or that ends at a cluster's second letter, gets the
        // mark appended at the end.
        if (idx >= chars.size) {
            return baseWord + toneMark
        }
        
        var targetIdx = idx + 1
        // At most one above- or below-base sign is skipped. For "ไก", idx is 1 and the target
        // would be 2, which equals the length, so the mark is appended: "ไก๊".
        if (targetIdx < chars.size && chars[targetIdx] in listOf('ั', 'ิ', 'ี', 'ึ', 'ื', 'ุ', 'ู', '็', '์', 'ํ')) {
            targetIdx += 1
        }
        
        if (targetIdx >= chars.size) {
            return baseWord + toneMark
        }
        
        return String(chars.copyOfRange(0, targetIdx)) + toneMark + String(chars.copyOfRange(targetIdx, chars.size))
    }

    /**
     * With no tone digit, the candidates pass through unchanged.
     */
    private fun applyToneFiltering(results: List<String>, toneDigit: Char?): List<String> {
        if (toneDigit == null) return results
        val toneMai = listOf('\u0e48', '\u0e49', '\u0e4a', '\u0e4b')
        // These are the candidates that carry none of the four tone marks. The templates only ever
        // insert ่ or ้, so a forced ๊ or ๋ can only be added here.
        val withNoTone = results.filter { word -> toneMai.none { m -> word.contains(m) } }
        val withTone1 = results.filter { it.contains('\u0e48') } // ่ 
        val withTone2 = results.filter { it.contains('\u0e49') } // ้
        
        // Tones 1 and 2 keep only candidates whose template already inserted that mark. For
        // "ka.1", the forms กะ and ก have no ่, so the result is empty. combineOptions then
        // returns nothing for the whole input.
        return when (toneDigit) {
            '1' -> withTone1
            '2' -> withTone2
            '3' -> {
                val t3 = withNoTone.map { applyToneMark(it, '\u0e4a') }
                val withT3Existing = results.filter { it.contains('\u0e4a') }
                (withT3Existing + t3).distinct()
            }
            '4' -> {
                val t4 = withNoTone.map { applyToneMark(it, '\u0e4b') }
                // Only the first character is checked. Forms that begin with เ, แ, โ, ไ or ใ are
                // therefore not kept by this filter, though they still receive ๋ through t4.
                val classC = setOf('ข', 'ฉ', 'ถ', 'ผ', 'ฝ', 'ศ', 'ษ', 'ส', 'ห') // class c consonants
                val withoutToneMaiAndClassC = withNoTone.filter { word -> word.isNotEmpty() && word[0] in classC }
                val withT4Existing = results.filter { it.contains('\u0e4b') }
                (withT4Existing + withoutToneMaiAndClassC + t4).distinct()
            }
            else -> results
        }
    }

    /**
     * init is the whole onset, which may be two letters. Prefix vowels go before it, and tone
     * marks go after its last letter. Vowels with no case here, such as "o", join init and fin
     * directly: "kot" gives กด, กต, กท and กส.
     */
    private fun mapVowelWithFinal(vowel: String, init: String, fin: String): List<String> {
        return when (vowel) {
            "a" -> listOf("${init}ั${fin}", "${init}ั่${fin}", "${init}ั้${fin}", "${init}${fin}")
            "aa" -> listOf("${init}า${fin}", "${init}่า${fin}", "${init}้า${fin}")
            "e" -> listOf("เ${init}็${fin}")
            "i" -> listOf("${init}ิ${fin}", "${init}ิ่${fin}", "${init}ิ้${fin}")
            "ii" -> listOf("${init}ี${fin}", "${init}ี่${fin}", "${init}ี้${fin}")
            "u" -> listOf("${init}ุ${fin}", "${init}ุ่${fin}", "${init}ุ้${fin}")
            "uu" -> listOf("${init}ู${fin}", "${init}ู่${fin}", "${init}ู้${fin}")
            "ue" -> listOf("${init}ึ${fin}", "${init}ึ่${fin}", "${init}ึ้${fin}")
            "ua" -> listOf("${init}ว${fin}", "${init}่ว${fin}", "${init}้ว${fin}")
            "ui" -> listOf("${init}ุย${fin}", "${init}ุ่ย${fin}", "${init}ุ้ย${fin}")
            "oe" -> listOf("เ${init}ิ${fin}", "เ${init}ิ่${fin}", "เ${init}ิ้${fin}")
            "ae" -> listOf("แ${init}็${fin}")
            "ao" -> listOf("เ${init}า${fin}", "เ${init}่า${fin}", "เ${init}้า${fin}")
            "ai" -> listOf("ไ${init}${fin}", "ใ${init}${fin}", "ไ${init}่${fin}", "ใ${init}่${fin}", "ไ${init}้${fin}", "ใ${init}้${fin}")
            "am" -> listOf("${init}ำ${fin}", "${init}่ำ${fin}", "${init}้ำ${fin}")
            "ee" -> listOf("เ${init}${fin}", "เ${init}่${fin}", "เ${init}้${fin}")
            "eo" -> listOf("เ${init}็ว${fin}", "เ${init}ว${fin}", "เ${init}่ว${fin}", "เ${init}้ว${fin}")
            "oi" -> listOf("${init}อย${fin}", "${init}่อย${fin}", "${init}้อย${fin}")
            "io" -> listOf("${init}ิว${fin}", "${init}ิ่ว${fin}", "${init}ิ้ว${fin}")
            "ia" -> listOf("เ${init}ีย${fin}", "เ${init}ี่ย${fin}", "เ${init}ี้ย${fin}")
            "oo" -> listOf("โ${init}${fin}", "โ${init}่${fin}", "โ${init}้${fin}", "${init}อ${fin}", "${init}่อ${fin}", "${init}้อ${fin}")
            "aee" -> listOf("แ${init}${fin}", "แ${init}่${fin}", "แ${init}้${fin}")
            "aeo" -> listOf("แ${init}็ว${fin}", "แ${init}ว${fin}", "แ${init}่ว${fin}", "แ${init}้ว${fin}")
            "iao" -> listOf("เ${init}ียว${fin}", "เ${init}ี่ยว${fin}", "เ${init}ี้ยว${fin}")
            "oei" -> listOf("เ${init}ย${fin}", "เ${init}่ย${fin}", "เ${init}้ย${fin}")
            "uai" -> listOf("${init}วย${fin}", "${init}่วย${fin}", "${init}้วย${fin}")
            "uea" -> listOf("เ${init}ือ${fin}", "เ${init}ื่อ${fin}", "เ${init}ื้อ${fin}")
            "uue" -> listOf("${init}ื${fin}", "${init}ื่${fin}", "${init}ื้${fin}")
            "ueai" -> listOf("เ${init}ือย${fin}", "เ${init}ื่อย${fin}", "เ${init}ื้อย${fin}")
            else -> listOf("${init}${fin}")
        }
    }

    /**
     * An empty vowel (a consonant followed by 'x') falls to the else branch and yields the bare
     * onset. For "a", a spelled form with ะ is listed first and the bare consonant second. The
     * vowel-only อ is special-cased to list the bare letter first.
     */
    private fun mapVowelNoFinal(vowel: String, init: String): List<String> {
        return when (vowel) {
            "a" -> {
                if (init == "อ") listOf("อ", "อะ") // special case for single word 'a' -> อ or อะ
                else listOf("${init}ะ", init)
            }
            "aa" -> listOf("${init}า", "${init}่า", "${init}้า")
            "e" -> listOf("เ${init}ะ")
            "i" -> listOf("${init}ิ", "${init}ิ่", "${init}ิ้")
            "ii" -> listOf("${init}ี", "${init}ี่", "${init}ี้")
            "o" -> listOf("โ${init}ะ", "เ${init}าะ")
            "u" -> listOf("${init}ุ", "${init}ุ่", "${init}ุ้")
            "uu" -> listOf("${init}ู", "${init}ู่", "${init}ู้")
            "ue" -> listOf("${init}ึ", "${init}ึ่", "${init}ึ้")
            "ua" -> listOf("${init}ัวะ", "${init}ัว", "${init}ั่ว", "${init}ั้ว")
            "ui" -> listOf("${init}ุย", "${init}ุ่ย", "${init}ุ้ย")
            "oe" -> listOf("เ${init}อะ", "เ${init}อ", "เ${init}่อ", "เ${init}้อ")
            "ae" -> listOf("แ${init}ะ")
            "ao" -> listOf("เ${init}า", "เ${init}่า", "เ${init}้า")
            "ai" -> listOf("ไ${init}", "ใ${init}", "ไ${init}่", "ใ${init}่", "ไ${init}้", "ใ${init}้")
            "am" -> listOf("${init}ำ", "${init}่ำ", "${init}้ำ")
            "ee" -> listOf("เ${init}", "เ${init}่", "เ${init}้")
            "eo" -> listOf("เ${init}ว", "เ${init}่ว", "เ${init}้ว")
            "oi" -> listOf("${init}อย", "${init}่อย", "${init}้อย")
            "io" -> listOf("${init}ิว", "${init}ิ่ว", "${init}ิ้ว")
            "ia" -> listOf("เ${init}ียะ", "เ${init}ีย", "เ${init}ี่ย", "เ${init}ี้ย")
            "oo" -> listOf("โ${init}", "${init}อ", "${init}่อ", "${init}้อ")
            "aee" -> listOf("แ${init}", "แ${init}่", "แ${init}้")
            "aeo" -> listOf("แ${init}ว", "แ${init}่ว", "แ${init}้ว")
            "iao" -> listOf("เ${init}ียว", "เ${init}ี่ยว", "เ${init}ี้ยว")
            "oei" -> listOf("เ${init}ย", "เ${init}่ย", "เ${init}้ย")
            "uai" -> listOf("${init}วย", "${init}่วย", "${init}้วย")
            "uea" -> listOf("เ${init}ือะ", "เ${init}ือ", "เ${init}ื่อ", "เ${init}ื้อ")
            "uue" -> listOf("${init}ือ", "${init}ื่อ", "${init}ื้อ")
            "ueai" -> listOf("เ${init}ือย", "เ${init}ื่อย", "เ${init}ื้อย")
            else -> listOf(init)
        }
    }

    /**
     * This builds the ordered product of all syllables' forms, left to right. Duplicates are
     * removed and the list is cut to the first 20 after each step, so the earliest forms of the
     * leading syllables fill most of the result. If any syllable has no forms, the result is
     * empty.
     */
    private fun combineOptions(optionsList: List<List<String>>): List<String> {
        if (optionsList.isEmpty()) return emptyList()
        // The first syllable's list is never truncated. With a single syllable, all of its forms
        // are returned.
        var results = optionsList[0]
        for (i in 1 until optionsList.size) {
            val nextList = optionsList[i]
            val newResults = mutableListOf<String>()
            for (prefix in results) {
                for (suffix in nextList) {
                    newResults.add(prefix + suffix)
                }
            }
            results = newResults.distinct()
            // For example, two syllables with 9 forms each give 81 joined strings, and only the
            // first 20 are kept before the next syllable is joined.
            if (results.size > 20) {
                results = results.take(20)
            }
        }
        return results
    }
}
