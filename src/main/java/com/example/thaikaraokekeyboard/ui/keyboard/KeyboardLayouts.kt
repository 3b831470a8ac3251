/*
 * Defines every mode's key grid as rows of strings, with shared bottom rows so the switch and
 * space keys stay in place. The Latin and Kedmanee text layouts each have a shifted twin and carry
 * Shift and NumSwitch. The number and symbol layouts switch to each other instead and have a
 * shorter bottom row without NumSwitch or the period.
 */
package com.example.thaikaraokekeyboard.ui.keyboard

/**
 * Key rows for each keyboard mode. A key is the text it types, or one of the names that
 * KeyboardScreen handles: Shift, Backspace, Enter, Space, ModeSwitch, SymSwitch, NumSwitch.
 */
object KeyboardLayouts {
    /**
     * Makes one key per Char, so every typing key is a single character and only named keys are
     * longer. Thai vowel and tone marks each become a key of their own.
     */
    private fun keys(chars: String): List<String> = chars.map { it.toString() }

    private val TEXT_BOTTOM_ROW = listOf("NumSwitch", "ModeSwitch", "Space", ".", "Enter")
    private val STATIC_BOTTOM_ROW = listOf("ModeSwitch", "Space", "Enter")

    val QWERTY_ROWS: List<List<String>> = listOf(
        keys("qwertyuiop"),
        keys("asdfghjkl"),
        listOf("Shift") + keys("zxcvbnm") + "Backspace",
        TEXT_BOTTOM_ROW
    )

    /**
     * Uses that length rule: single characters are uppercased, while names such as Shift and
     * Backspace, and the period, pass through unchanged.
     */
    val QWERTY_SHIFTED_ROWS: List<List<String>> = QWERTY_ROWS.map { row ->
        row.map { key -> if (key.length == 1) key.uppercase() else key }
    }

    // Kedmanee, unshifted: the number row, then the Q, A and Z rows.
    val THAI_ROWS: List<List<String>> = listOf(
        keys("ๅ/-ภถุึคตจขช"),
        keys("ๆไำพะัีรนยบลฃ"),
        keys("ฟหกดเ้่าสวง"),
        listOf("Shift") + keys("ผปแอิืทมใฝ") + "Backspace",
        TEXT_BOTTOM_ROW
    )

    // Kedmanee, shifted: Thai digits, the rarer consonants, and the remaining vowels and marks.
    val THAI_SHIFTED_ROWS: List<List<String>> = listOf(
        keys("+๑๒๓๔ู฿๕๖๗๘๙"),
        keys("๐\"ฎฑธํ๊ณฯญฐ,ฅ"),
        keys("ฤฆฏโฌ็๋ษศซ"),
        listOf("Shift") + keys("()ฉฮฺ์?ฒฬฦ") + "Backspace",
        TEXT_BOTTOM_ROW
    )

    /**
     * This layout is reached from NumSwitch. The Shift slot holds SymSwitch, which leads to
     * SYMBOLS_ROWS, and that layout's NumSwitch leads back.
     */
    val NUMBERS_ROWS: List<List<String>> = listOf(
        keys("1234567890"),
        keys("@#$%&-+()"),
        listOf("SymSwitch") + keys("*\"':;!?,.") + "Backspace",
        STATIC_BOTTOM_ROW
    )

    val SYMBOLS_ROWS: List<List<String>> = listOf(
        keys("~`|•√π÷×¶∆"),
        keys("£€¥^°={}\\"),
        listOf("NumSwitch") + keys("_©®™✓[]<>") + "Backspace",
        STATIC_BOTTOM_ROW
    )
}
