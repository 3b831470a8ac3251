/*
 * Renders the on-screen keyboard for the input method service as Compose UI, driven entirely by
 * four state flows that the service exposes. A status bar on top shows either the composing text
 * with its suggestions or a title for the current mode. Below it, key rows are chosen from the
 * mode and shift state. Each key gets a width weight, a label, an optional accent colour and a
 * click action that calls back into the service. The service then updates its flows, which
 * recomposes this screen, so there is no UI state here beyond what the service holds.
 */
package com.example.thaikaraokekeyboard.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.thaikaraokekeyboard.ThaiKaraokeInputMethodService
import com.example.thaikaraokekeyboard.ThaiKaraokeInputMethodService.KeyboardMode

@Composable
fun KeyboardScreen(
    service: ThaiKaraokeInputMethodService,
    modifier: Modifier = Modifier
) {
    // Each flow emission recomposes the screen, so rows, labels and the Shift highlight follow the
    // service's state without any manual refresh.
    val currentMode by service.keyboardMode.collectAsState()
    val isShifted by service.isShifted.collectAsState()
    val composingText by service.composingText.collectAsState()
    val suggestions by service.suggestions.collectAsState()

    // Keyboard colors
    val keyboardBackground = Color(0xFF121212)
    val keyBorder = Color(0xFF252525)
    val enterBackground = Color(0xFF6200EE)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(keyboardBackground)
            .padding(bottom = 8.dp)
    ) {
        // Suggestions / composing text status bar
        SuggestionsBar(
            mode = currentMode,
            composingText = composingText,
            suggestions = suggestions,
            onSuggestionClick = { service.selectSuggestion(it) }
        )

        Divider(thickness = 1.dp, color = keyBorder)

        Spacer(modifier = Modifier.height(4.dp))

        // Keyboard Layout Rows
        val rows = getLayoutRows(currentMode, isShifted)

        for (row in rows) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 2.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                for (key in row) {
                    // Weights share the row width in proportion. For example, Shift plus seven
                    // letters plus Backspace totals 1.5 + 7 + 1.5 = 10, so Shift gets about 15% of
                    // the row.
                    val weight = when (key) {
                        "Space" -> 5.0f
                        "Enter" -> 1.5f
                        "Backspace" -> 1.5f
                        "Shift" -> 1.5f
                        "ModeSwitch" -> 1.5f
                        "SymSwitch" -> 1.5f
                        "NumSwitch" -> 1.5f
                        else -> 1.0f
                    }

                    // Space is left out, so it is styled like an ordinary key even though it is
                    // the widest.
                    val isSpecialKey = key in listOf("Shift", "Backspace", "Enter", "ModeSwitch", "SymSwitch", "NumSwitch")
                    
                    // Keys with special backgrounds (Enter, and Shift while active)
                    val keyBg = when {
                        key == "Enter" -> enterBackground // Purple
                        // Teal marks Shift only while shift is on; null leaves the background
                        // choice to KeyboardKey.
                        key == "Shift" && isShifted -> Color(0xFF03DAC6) // Active teal
                        else -> null
                    }

                    // Only Space and ModeSwitch are relabelled by mode; every other key shows its
                    // own name.
                    val displayText = if (key == "Space") {
                        // NUMBERS and SYMBOLS fall to the else branch and keep the plain "Space"
                        // label.
                        when (currentMode) {
                            KeyboardMode.KARAOKE -> "Karaoke"
                            KeyboardMode.THAI -> "ไทย"
                            KeyboardMode.ENGLISH -> "English"
                            else -> "Space"
                        }
                    } else if (key == "ModeSwitch") {
                        // The label names the mode a tap switches to, matching the cycle in the
                        // click action below.
                        when (currentMode) {
                            KeyboardMode.KARAOKE -> "ไทย"
                            KeyboardMode.THAI -> "EN"
                            KeyboardMode.ENGLISH -> "KARA"
                            else -> "TH/EN"
                        }
                    } else {
                        key
                    }

                    // Any key that is not one of the named control keys is passed to
                    // handleKeyPress as its layout string, so the strings in KeyboardLayouts
                    // double as the input values.
                    val onClickAction: () -> Unit = {
                        when (key) {
                            "Shift" -> service.toggleShift()
                            "Backspace" -> service.handleBackspace()
                            "Enter" -> service.handleEnter()
                            "Space" -> service.handleSpace()
                            "ModeSwitch" -> {
                                // Cycle: Karaoke -> Thai -> English -> Karaoke
                                val nextMode = when (currentMode) {
                                    // From NUMBERS or SYMBOLS the else branch goes back to
                                    // KARAOKE, not to whichever text mode was used before.
                                    KeyboardMode.KARAOKE -> KeyboardMode.THAI
                                    KeyboardMode.THAI -> KeyboardMode.ENGLISH
                                    KeyboardMode.ENGLISH -> KeyboardMode.KARAOKE
                                    else -> KeyboardMode.KARAOKE
                                }
                                service.changeMode(nextMode)
                            }
                            "SymSwitch" -> service.changeMode(KeyboardMode.SYMBOLS)
                            "NumSwitch" -> service.changeMode(KeyboardMode.NUMBERS)
                            else -> service.handleKeyPress(key)
                        }
                    }

                    // label keeps the raw key name while displayText carries the mode-dependent
                    // relabelling, so the two differ only for Space and ModeSwitch.
                    KeyboardKey(
                        label = key,
                        modifier = Modifier.weight(weight),
                        displayText = displayText,
                        isFunctional = isSpecialKey,
                        accentColor = keyBg,
                        onClick = onClickAction
                    )
                }
            }
        }
    }
}

/**
 * Shows a 48dp scrollable strip. In KARAOKE mode with pending input it shows a chip for the
 * composing text followed by the suggestions. Every other case, including THAI or ENGLISH with
 * composing text, shows a centred mode title.
 */
@Composable
fun SuggestionsBar(
    mode: KeyboardMode,
    composingText: String,
    suggestions: List<String>,
    onSuggestionClick: (String) -> Unit
) {
    // Remembered so the scroll position survives recompositions as suggestions change.
    val scrollState = rememberScrollState()

    val bgColor = Color(0xFF1E1E1E)
    val composingColor = Color(0xFFE0E0E0)
    val suggestionColor = Color(0xFFBB86FC)

    // Padding comes after horizontalScroll, so it pads the scrolled content rather than the
    // visible viewport.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(bgColor)
            .horizontalScroll(scrollState)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (mode == KeyboardMode.KARAOKE && composingText.isNotEmpty()) {
            // Show current composed text
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .clickable { onSuggestionClick(composingText) }
                    .background(Color(0xFF2A2A2A))
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(
                    text = composingText,
                    color = composingColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.width(12.dp))

            // Show suggestions
            if (suggestions.isEmpty()) {
                // Reached only when there is composing text but the suggestion list is empty.
                Text(
                    text = "No matches",
                    color = Color.Gray,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            } else {
                for (suggestion in suggestions) {
                    // clip precedes clickable so the touch feedback is bounded by the rounded
                    // shape.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .clickable { onSuggestionClick(suggestion) }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Text(
                            text = suggestion,
                            color = suggestionColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        } else {
            // Display informative mode title when not typing
            val title = when (mode) {
                // This when has no else, so it compiles only while it covers every KeyboardMode;
                // adding a mode requires a title here and rows in getLayoutRows.
                KeyboardMode.KARAOKE -> "Thai Karaoke Mode (Type English sound)"
                KeyboardMode.THAI -> "Thai Keyboard"
                KeyboardMode.ENGLISH -> "English Keyboard"
                KeyboardMode.NUMBERS -> "Numbers"
                KeyboardMode.SYMBOLS -> "Symbols"
            }
            Text(
                text = title,
                color = Color.Gray,
                fontSize = 13.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * KARAOKE and ENGLISH share the same QWERTY rows, so the difference between them lies in how the
 * service handles the key presses. NUMBERS and SYMBOLS ignore isShifted, so toggling shift there
 * does not change the rows.
 */
private fun getLayoutRows(mode: KeyboardMode, isShifted: Boolean): List<List<String>> =
    when (mode) {
        KeyboardMode.KARAOKE -> if (isShifted) KeyboardLayouts.QWERTY_SHIFTED_ROWS else KeyboardLayouts.QWERTY_ROWS
        KeyboardMode.THAI -> if (isShifted) KeyboardLayouts.THAI_SHIFTED_ROWS else KeyboardLayouts.THAI_ROWS
        KeyboardMode.ENGLISH -> if (isShifted) KeyboardLayouts.QWERTY_SHIFTED_ROWS else KeyboardLayouts.QWERTY_ROWS
        KeyboardMode.NUMBERS -> KeyboardLayouts.NUMBERS_ROWS
        KeyboardMode.SYMBOLS -> KeyboardLayouts.SYMBOLS_ROWS
    }
