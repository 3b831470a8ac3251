/*
 * Runs MainActivity under Robolectric and checks the set-up status and buttons, the converter and
 * copy button, the word list, and the error row. The dictionary loads on the IO dispatcher, so the
 * tests that read the list wait for it first. The main clock is paused where the copy label's
 * timing matters.
 */
package com.example.thaikaraokekeyboard.ui.main

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToNode
import com.example.thaikaraokekeyboard.MainActivity
import com.example.thaikaraokekeyboard.ThaiKaraokeInputMethodService
import com.example.thaikaraokekeyboard.data.DataRepository
import kotlinx.coroutines.flow.flow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    // Started after the compose rule, which must be running when setContent is called.
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity by lazy { controller.get() }

    @Before
    fun start() {
        // Touching the lazy property builds the activity only after the rule has started.
        activity
    }

    /**
     * Polls for up to five seconds for the first entry, since the list arrives from a background
     * load.
     */
    private fun waitForWordList() = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText("sawatdee - สวัสดี")).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun setUpOpensSettingsAndRechecksStatusOnResume() {
        rule.onNodeWithText("Keyboard is not enabled").assertExists()
        rule.onNodeWithText("Enable").performClick()
        // Robolectric records started activities instead of launching them, so the Intent can be
        // read back.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        rule.onNodeWithText("Select").performClick()

        val id = ComponentName(activity, ThaiKaraokeInputMethodService::class.java)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Marks the keyboard enabled and selected the way the system would, through the shadow and
        // the secure setting.
        shadowOf(imm).setEnabledInputMethodInfoList(listOf(InputMethodInfo(id.packageName, id.className, "Thai", null)))
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, id.flattenToShortString())
        // The status is still stale, since no ON_RESUME has passed since the change.
        rule.onNodeWithText("Keyboard is not selected").assertExists()
        // Pausing and resuming delivers ON_RESUME, which re-reads both flags.
        controller.pause().resume()
        rule.onNodeWithText("Keyboard is enabled").assertExists()
        rule.onNodeWithText("Keyboard is selected").assertExists()
    }

    @Test
    fun converterFillsThaiAndCopiesIt() {
        rule.onNodeWithText("Try Typing Here...").assertExists()
        waitForWordList()
        rule.onNode(hasSetTextAction() and hasText("Phonetic Input (e.g., sawatdee)")).performTextInput("sawatdee")
        // Typing sawatdee makes the Thai field show its first suggestion.
        rule.onNode(hasSetTextAction() and hasText("สวัสดี")).assertExists()

        // With the clock under the test's control, the label's reset can be timed: "Copied!" at
        // 500 ms, "Copy" again after 2.5 s.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Copy").performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is written during the click, before any frame is drawn.
        assertEquals("สวัสดี", clipboard.primaryClip!!.getItemAt(0).text.toString())
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Copied!").assertExists()
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("Copy").assertExists()
    }

    @Test
    fun wordListShowsDictionaryEntries() {
        waitForWordList()
        // Scrolls the lazy list until the row for thai is composed; the scroll fails if that entry
        // is missing.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("thai - ไทย"))
    }

    @Test
    fun failingRepositoryShowsTheError() {
        val failing = object : DataRepository {
            // A flow that throws when collected, so the screen must show the exception's message.
            override fun getData() = flow<List<String>> { throw IOException("word list unreadable") }
        }
        // A plain ComponentActivity hosts MainScreen directly, so the failing repository is used
        // instead of MainActivity's factory.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        host.setContent { MainScreen(MainScreenViewModel(failing)) }
        rule.onNodeWithText("word list unreadable").assertExists()
    }
}
