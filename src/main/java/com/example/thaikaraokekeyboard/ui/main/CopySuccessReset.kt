package com.example.thaikaraokekeyboard.ui.main

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Clears the "copied" flag two seconds after it was set.
internal suspend fun resetCopySuccess(copySuccess: MutableState<Boolean>) {
    // If the flag is already false, returns at once without waiting.
    if (copySuccess.value) {
        delay(2000L)
        copySuccess.value = false
    }
}
