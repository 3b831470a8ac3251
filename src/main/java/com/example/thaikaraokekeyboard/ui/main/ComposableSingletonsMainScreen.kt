/*
 * Holds the main screen's fixed text slots (input labels, placeholder and button captions) as
 * single shared lambdas, so every use gets the same instance.
 */
package com.example.thaikaraokekeyboard.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsMainScreen {
    @JvmField
    internal val thaiInputLabel: @Composable () -> Unit = { Text(text = "Thai Input (e.g., สวัสดีครับ)") }

    @JvmField
    internal val phoneticInputLabel: @Composable () -> Unit = { Text(text = "Phonetic Input (e.g., sawatdee)") }

    @JvmField
    internal val selectButtonText: @Composable RowScope.() -> Unit = { Text(text = "Select", color = Color.White, fontSize = 12.sp) }

    @JvmField
    internal val enableButtonText: @Composable RowScope.() -> Unit = { Text(text = "Enable", color = Color.White, fontSize = 12.sp) }

    @JvmField
    internal val tryTypingPlaceholder: @Composable () -> Unit = { Text(text = "Try Typing Here...") }
}
