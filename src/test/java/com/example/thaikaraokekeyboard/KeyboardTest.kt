/*
 * Drives ThaiKaraokeInputMethodService end to end under Robolectric. setUp starts input on a
 * single-line EditText whose action is Send, puts the service's Compose input view beneath it in a
 * plain Activity, and shows the window. Taps on key labels then reach the field through its real
 * InputConnection. Each test checks the field text, the service's composingText, suggestions and
 * keyboardMode, or the editor action the listener recorded.
 */
package com.example.thaikaraokekeyboard

import android.app.Activity
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.example.thaikaraokekeyboard.ThaiKaraokeInputMethodService.KeyboardMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The keyboard as Android runs it: the service's own input view below an EditText it types into. */
@RunWith(RobolectricTestRunner::class)
class KeyboardTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var host: Activity
    private lateinit var controller: ServiceController<ThaiKaraokeInputMethodService>
    private lateinit var service: ThaiKaraokeInputMethodService
    private lateinit var editText: EditText
    /**
     * -1 means no editor action has arrived yet; the listener overwrites it with the action id.
     */
    private var editorAction = -1

    @Before
    fun setUp() {
        // Gives the host window focus, as a real app window has while the user types.
        host = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        controller = Robolectric.buildService(ThaiKaraokeInputMethodService::class.java).create()
        service = controller.get()
        editText = EditText(host)
        editText.isSingleLine = true
        editText.imeOptions = EditorInfo.IME_ACTION_SEND
        editText.setOnEditorActionListener { _, action, _ -> editorAction = action; true }
        // Input is started before the view is created, so the service already holds the field's
        // connection and EditorInfo when it builds its keys.
        startInput(editText)
        val inputView = service.onCreateInputView()
        assertTrue(inputView is ComposeView)
        host.setContentView(LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            addView(editText)
            addView(inputView)
        })
        // Marks the input window as showing; hidingOrAnotherFieldDropsTheWord pairs this with
        // onWindowHidden.
        service.onWindowShown()
    }

    // Disposes the composition, which would otherwise keep the next test's Compose from idling.
    @After
    fun tearDown() {
        controller.destroy()
    }

    private fun startInput(field: EditText) {
        // A fresh EditorInfo filled in by the field itself, so its imeOptions and line mode reach
        // the service. Going through the InputMethod interface calls the service as the system
        // would.
        val info = EditorInfo()
        (service.onCreateInputMethodInterface() as InputMethod).startInput(field.onCreateInputConnection(info), info)
    }

    /** Taps keys by the labels they show; the keys come after the suggestion bar. */
    private fun tap(vararg labels: String) = labels.forEach { rule.onAllNodesWithText(it).onLast().performClick() }

    private fun text() = editText.text.toString()

    @Test
    fun showsSuggestionBarAndKaraokeLayout() {
        // Karaoke is the starting mode: its bar title, QWERTY letters, Shift, Backspace, the 123
        // and ไทย switches, the Karaoke space, the period and Enter all show.
        rule.onNodeWithText("Thai Karaoke Mode (Type English sound)").assertExists()
        for (label in listOf("q", "p", "a", "l", "z", "m", "⇧", "⌫", "123", "ไทย", "Karaoke", ".", "⏎")) {
            rule.onNodeWithText(label).assertExists()
        }
    }

    @Test
    fun karaokeWordShowsSuggestionsAndCommitsTheTappedOne() {
        // Letters go into the field as a composing word, so the field already reads the Latin
        // spelling.
        tap("s", "a", "w", "a", "t", "d", "e", "e")
        assertEquals("sawatdee", text())
        rule.onNodeWithText("สวัสดีครับ").assertExists()
        tap("สวัสดีครับ")
        assertEquals("สวัสดีครับ", text())

        // The chip commits the Latin text, with a space.
        tap("o", "k")
        // Index 0 is the suggestion bar's chip, since the bar comes before the keys.
        rule.onAllNodesWithText("ok")[0].performClick()
        assertEquals("สวัสดีครับok ", text())
    }

    @Test
    fun spaceCommitsFirstSuggestionAndQuickSpaceCyclesToTheNext() {
        // "Karaoke" is the Space key's label in this mode.
        tap("s", "a", "w", "a", "t", "d", "e", "e", "Karaoke")
        assertEquals("สวัสดี", text())
        tap("Karaoke")
        assertEquals("สวัสดีครับ", text())
        Thread.sleep(450) // the service times the 400 ms by the wall clock
        tap("Karaoke")
        assertEquals("สวัสดีครับ ", text())

        // No suggestion: the word is committed as typed, with a space.
        tap("v", "Karaoke")
        assertEquals("สวัสดีครับ v ", text())
    }

    @Test
    fun backspaceShortensTheWordThenDeletesAndRepeatsWhileHeld() {
        // Backspace first trims the composing word, which the field and composingText both show;
        // once the word is gone, the suggestions are cleared.
        tap("s", "a", "w", "⌫")
        assertEquals("sa", text())
        assertEquals("sa", service.composingText.value)
        tap("⌫", "⌫")
        assertEquals("", text())
        assertEquals(emptyList<String>(), service.suggestions.value)

        // With no composing word, Backspace deletes from the field: 20 letters, and one tap leaves
        // 19.
        editText.setText("abcdefghijklmnopqrst")
        editText.setSelection(editText.length())
        tap("⌫")
        assertEquals("abcdefghijklmnopqrs", text())
        rule.mainClock.autoAdvance = false
        // With the clock held, a one-second press repeats the delete. From 19 characters, 7 to 11
        // more must go, leaving 8 to 12.
        rule.onAllNodesWithText("⌫").onLast().performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(1000)
        rule.onAllNodesWithText("⌫").onLast().performTouchInput { up() }
        assertTrue(text(), text().length in 8..12)
    }

    @Test
    fun enterCommitsTheWordThenPerformsTheEditorAction() {
        // Enter commits "ma", clears composingText, then sends the field's Send action to the
        // listener.
        tap("m", "a", "⏎")
        assertEquals("ma", text())
        assertEquals("", service.composingText.value)
        assertEquals(EditorInfo.IME_ACTION_SEND, editorAction)

        // A multi-line field sets IME_FLAG_NO_ENTER_ACTION: Enter reaches it as a key, not as the action.
        editText.isSingleLine = false
        // Restarted so the service receives the multi-line EditorInfo.
        startInput(editText)
        editText.requestFocus()
        tap("⏎")
        // Runs whatever is queued on the main looper before the listener's value is read.
        shadowOf(Looper.getMainLooper()).idle()
        // A key-driven Enter reaches the listener as IME_NULL instead of Send.
        assertEquals(EditorInfo.IME_NULL, editorAction)
    }

    @Test
    fun modeSwitchCyclesAndRelabelsSpace() {
        // After ไทย switches to Thai, the switch key reads EN, and the single remaining ไทย is the
        // Space key.
        tap("ไทย")
        rule.onNodeWithText("Thai Keyboard").assertExists()
        rule.onAllNodesWithText("ไทย").assertCountEquals(1) // Space
        // Modes cycle Karaoke, Thai, English and back, and each switch key is labelled with the
        // next mode.
        tap("EN")
        rule.onNodeWithText("English").assertExists()
        tap("KARA")
        rule.onNodeWithText("Karaoke").assertExists()
        assertEquals(KeyboardMode.KARAOKE, service.keyboardMode.value)

        // 123 and ?123 move between the number and symbol layouts without changing keyboardMode,
        // and TH/EN returns to that mode's text layout.
        tap("123")
        rule.onNodeWithText("Numbers").assertExists()
        tap("?123")
        rule.onNodeWithText("Symbols").assertExists()
        tap("123", "TH/EN")
        assertEquals(KeyboardMode.KARAOKE, service.keyboardMode.value)
    }

    @Test
    fun eachLayoutCommitsItsOwnCharacters() {
        // Thai and English letters, digits and symbols end with no composing word left, so the
        // field holds all five characters.
        tap("ไทย", "ก", "า", "EN", "q", "123", "7", "?123", "π")
        assertEquals("กาq7π", text())
        assertEquals("", service.composingText.value)

        // A word kept into the number layout is committed before a symbol or a space.
        tap("TH/EN", "k", "a", "123", "+", "TH/EN", "m", "a", "123", "⌫")
        service.handleSpace() // the Space key shows no label in this layout
        // "ka" is committed when + is typed. "ma" is trimmed to "m" by Backspace in the number
        // layout, and handleSpace then commits it with a space.
        assertEquals("กาq7πka+m ", text())
        assertEquals("", service.composingText.value)
    }

    @Test
    fun shiftShowsTheShiftedLayoutForOneKey() {
        // Shift swaps in THAI_SHIFTED_ROWS, where ฉ appears; one key later the plain layout is
        // back and ฉ is gone.
        tap("ไทย", "⇧")
        rule.onNodeWithText("ฉ").assertExists()
        tap("ฉ")
        rule.onNodeWithText("ฉ").assertDoesNotExist()
        // English Shift is one-shot too: Q, then a plain q.
        tap("EN", "⇧", "Q", "q")
        assertEquals("ฉQq", text())
    }

    @Test
    fun hidingOrAnotherFieldDropsTheWord() {
        // Hiding the window throws away the composing word and its suggestions.
        tap("s", "a")
        service.onWindowHidden()
        assertEquals("", service.composingText.value)
        assertEquals(emptyList<String>(), service.suggestions.value)

        service.onWindowShown()
        tap("k", "a")
        // Starting input on another field does the same.
        startInput(EditText(host))
        assertEquals("", service.composingText.value)
        assertEquals(emptyList<String>(), service.suggestions.value)
    }
}
