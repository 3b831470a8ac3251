/*
 * Runs the app under Robolectric with native graphics and saves two screenshots: the main screen,
 * and the keyboard after tapping the labels named in the comma-separated keys system property.
 * Each tap uses the first node with that label, so a label shown both in the suggestion bar and on
 * a key taps the bar. The field's final text is printed to standard output.
 */
package com.example.thaikaraokekeyboard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.LinearLayout
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app under Robolectric, which is its Android host here. Not part of the plain
 * test run (its name is not a test's); the README gives the command, with the keys to click.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for Compose to settle so the screenshot shows a drawn frame.
        rule.waitForIdle()
        save(main, "target/main-screen.png")

        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = Robolectric.buildService(ThaiKaraokeInputMethodService::class.java).create().get()
        val editText = EditText(host)
        val info = EditorInfo()
        (service.onCreateInputMethodInterface() as InputMethod).startInput(editText.onCreateInputConnection(info), info)
        host.setContentView(LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            addView(editText)
            addView(service.onCreateInputView())
        })
        // Marks the input window as showing before any key is tapped.
        service.onWindowShown()

        // Keys by the labels they show; a suggestion's text taps that suggestion.
        for (label in System.getProperty("keys", "").split(',').filter { it.isNotEmpty() }) {
            // A missing or empty keys property taps nothing, and empty items from stray commas are
            // dropped. A label with no matching node makes the index lookup throw.
            rule.onAllNodesWithText(label)[0].performClick()
        }
        rule.waitForIdle()
        println("Text: " + editText.text)
        save(host, "target/keyboard.png")
    }

    private fun save(activity: Activity, path: String) {
        val view = activity.window.decorView
        // Needs the window laid out: a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, whose target folder must already exist.
        // PNG is lossless, so the quality value has no effect.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved $path")
    }
}
