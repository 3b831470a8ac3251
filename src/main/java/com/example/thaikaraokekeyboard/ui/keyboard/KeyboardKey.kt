/*
 * Draws one keyboard key as a Compose box that shrinks and loses most of its shadow while pressed,
 * and fires onClick when a press begins rather than on release. A remembered press flag drives the
 * scale animation, the shadow elevation and the shadow colour together. In E-Ink mode the scaling,
 * shadow and gradient give way to a flat fill and a black border. A held Backspace key repeats its
 * click from a coroutine until the finger lifts.
 */
package com.example.thaikaraokekeyboard.ui.keyboard

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun KeyboardKey(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    displayText: String = label,
    isFunctional: Boolean = false,
    accentColor: Color? = null,
    isEInkMode: Boolean = false
) {
    // Set in onPress and cleared in the finally block, so it returns to false whether the press
    // ends in a release or a cancellation.
    var isPressed by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.9f else 1.0f,
        label = "KeyScale"
    )
    
    // The repeat loop runs in this composition-bound scope, so it is also cancelled if the key
    // leaves composition while held.
    val coroutineScope = rememberCoroutineScope()
    
    val topGradient = Color(0xFF2A2A2A)
    val bottomGradient = Color(0xFF202020)

    // An accent colour takes precedence over isFunctional and fades to 0.8 alpha at the bottom of
    // the key. The brush is null only in E-Ink mode.
    val brush = when {
        isEInkMode -> null // Solid color for E-Ink
        accentColor != null -> Brush.verticalGradient(listOf(accentColor, accentColor.copy(alpha = 0.8f)))
        isFunctional -> Brush.verticalGradient(listOf(bottomGradient, Color(0xFF151515)))
        else -> Brush.verticalGradient(listOf(topGradient, Color(0xFF222222)))
    }
    
    val shadowColor = if (isPressed) Color.Transparent else Color.Black.copy(alpha = 0.4f)
    val textColor = when {
        isEInkMode -> Color.Black
        accentColor != null -> Color.White
        isFunctional -> Color(0xFFB0B0B0)
        else -> Color(0xFFE0E0E0)
    }

    // Icon mapping for special keys
    val iconText = when(displayText) {
        "Shift" -> "⇧"
        "Backspace" -> "⌫"
        "Enter" -> "⏎"
        "Space" -> ""
        "SymSwitch" -> "?123"
        "NumSwitch" -> "123"
        else -> displayText
    }

    Box(
        modifier = modifier
            .padding(2.dp)
            .scale(if (isEInkMode) 1.0f else scale)
            .then(
                if (isEInkMode) {
                    Modifier.border(1.dp, Color.Black, RoundedCornerShape(6.dp))
                } else {
                    Modifier.shadow(
                        elevation = if (isPressed) 1.dp else 4.dp,
                        shape = RoundedCornerShape(6.dp),
                        ambientColor = shadowColor,
                        spotColor = shadowColor
                    )
                }
            )
            .background(
                if (isEInkMode) {
                    // In E-Ink mode functional keys get a grey fill and the rest white. Otherwise
                    // the fill is transparent, so the gradient drawn next shows.
                    if (isFunctional) Color(0xFFD0D0D0) else Color.White
                } else {
                    Color.Transparent
                },
                RoundedCornerShape(6.dp)
            )
            .run { if (!isEInkMode && brush != null) background(brush, RoundedCornerShape(6.dp)) else this }
            .pointerInput(label, onClick) {
                // pointerInput is keyed on label and onClick, so this detector restarts with the
                // new callback when either changes.
                detectTapGestures(
                    onPress = {
                        isPressed = true
                        onClick()
                        
                        // Backspace repeats while held
                        val repeatJob = if (label == "Backspace") {
                            // The check uses label, not displayText. The first repeat comes 500 ms
                            // after the press, then one every 80 ms. Holding for one second gives
                            // the initial click plus repeats at 500, 580, 660, 740, 820, 900 and
                            // 980 ms, eight calls in all.
                            coroutineScope.launch {
                                delay(500)
                                while (true) {
                                    onClick()
                                    delay(80)
                                }
                            }
                        } else null

                        try {
                            tryAwaitRelease()
                        } finally {
                            // Cancelling here stops the endless loop. Without it, Backspace would
                            // keep deleting after release.
                            repeatJob?.cancel()
                            isPressed = false
                        }
                    }
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // Size depends on label, not the shown icon. "Shift" is longer than 3 characters, so it
        // renders at 13 sp, while a single letter renders at 18 sp.
        Text(
            text = iconText,
            color = textColor,
            fontSize = if (label.length > 3 && label != "Space") 13.sp else 18.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 12.dp)
        )
    }
}
