/*
 * Checks, under Robolectric, that creating the input method service installs the crash logger and
 * that a second service adds no second writer. It also checks that a crash is written once and
 * then reaches the handler set before. The default handler is process-wide, so the one present
 * when the test class is built is put back after each test.
 */
package com.example.thaikaraokekeyboard

import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashLoggerTest {
    private val original = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restore() = Thread.setDefaultUncaughtExceptionHandler(original)

    @Test
    fun uncaughtExceptionIsLoggedThenHandedOn() {
        var handedOn: Throwable? = null
        // Set before any service exists, so this recorder becomes the logger's previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        val service = Robolectric.buildService(ThaiKaraokeInputMethodService::class.java).create().get()
        // A second service does not log twice.
        Robolectric.buildService(ThaiKaraokeInputMethodService::class.java).create()

        val crash = IllegalStateException("keyboard crashed")
        // Called directly instead of throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        val log = File(service.filesDir, CrashLogger.LOG_FILE_NAME).readText()
        assertTrue(log, log.contains("IllegalStateException: keyboard crashed"))
        // A single occurrence shows that only one writer ran despite two services.
        assertTrue(log.indexOf("keyboard crashed") == log.lastIndexOf("keyboard crashed"))
        assertSame(crash, handedOn)
    }
}
