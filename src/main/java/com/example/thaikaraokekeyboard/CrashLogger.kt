/*
 * Installs a process-wide default uncaught-exception handler that appends the time, the thread
 * name and the full stack trace to a file under filesDir. It then passes the same throwable to
 * whichever default handler was in place before, so the platform's own crash handling still runs.
 * Nothing is logged until init has run with a Context.
 */
package com.example.thaikaraokekeyboard

import android.content.Context
import java.io.File
import java.util.Date

/**
 * Writes each uncaught exception to a log file in the app's files folder, then hands it on to the
 * handler that was installed before.
 */
object CrashLogger {
    const val LOG_FILE_NAME = "crash.log"

    private class Handler(
        private val logFile: File,
        private val previous: Thread.UncaughtExceptionHandler?
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            // If the write fails, the error is only printed and swallowed, so the previous handler
            // is still called.
            try {
                logFile.appendText("${Date()} in thread ${thread.name}\n${throwable.stackTraceToString()}\n")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun init(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The service is created again each time the keyboard is bound; one logger is enough.
        if (previous is Handler) return
        Thread.setDefaultUncaughtExceptionHandler(Handler(File(context.filesDir, LOG_FILE_NAME), previous))
    }
}
