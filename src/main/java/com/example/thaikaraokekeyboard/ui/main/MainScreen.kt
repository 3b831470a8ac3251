/*
 * Shows the keyboard's set-up status, buttons to the system settings and picker, a field for
 * trying the keyboard, a phonetic-to-Thai converter with a copy button, and the dictionary word
 * list. The enabled and selected flags are re-read from InputMethodManager and Settings.Secure on
 * every ON_RESUME. The converter calls KaraokeDictionary.getSuggestions directly on each edit. The
 * word list follows viewModel.uiState, and all other state lives in remember.
 */
package com.example.thaikaraokekeyboard.ui.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.thaikaraokekeyboard.ThaiKaraokeInputMethodService
import com.example.thaikaraokekeyboard.data.KaraokeDictionary

@Composable
fun MainScreen(viewModel: MainScreenViewModel, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Looked up once per composition, not on every recomposition.
    val inputMethodManager = remember { context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
    // The short flattened component name, the same form that InputMethodInfo.id and the
    // DEFAULT_INPUT_METHOD setting hold, so both checks below are plain string compares.
    val imeId = remember { ComponentName(context, ThaiKaraokeInputMethodService::class.java).flattenToShortString() }

    // Both flags start false and are first set when the observer sees ON_RESUME. A lifecycle that
    // is already resumed replays its events to a newly added observer, so this happens right after
    // the first composition.
    var isEnabled by remember { mutableStateOf(false) }
    var isSelected by remember { mutableStateOf(false) }
    // The user enables and picks the keyboard in system screens, so the status is read again each
    // time the app comes back.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                isEnabled = inputMethodManager.enabledInputMethodList.any { it.id == imeId }
                // An unset setting reads as null, which never equals imeId and shows as not
                // selected.
                isSelected = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD) == imeId
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's result, which Compose disposes when lifecycleOwner changes or
        // the screen leaves composition.
        ObserverDisposable(lifecycleOwner, observer)
    }

    // Only holds what is typed, so the keyboard can be tried without leaving the app.
    var tryText by remember { mutableStateOf("") }
    var phoneticText by remember { mutableStateOf("") }
    var thaiText by remember { mutableStateOf("") }
    // Kept as a State object rather than a delegate so that resetCopySuccess can be handed it and
    // change it.
    val copySuccess = remember { mutableStateOf(false) }
    // Keyed on the flag, so each change restarts resetCopySuccess. MainScreenTest expects
    // "Copied!" 500 ms after a click and "Copy" again by 2.5 s.
    LaunchedEffect(copySuccess.value) { resetCopySuccess(copySuccess) }

    // Collected only while the lifecycle is at least STARTED, so collection stops while the app is
    // in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // One scrolling list, so the set-up and the converter stay reachable on small screens.
    Surface(modifier = modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                Text(text = if (isEnabled) "Keyboard is enabled" else "Keyboard is not enabled")
                Text(text = if (isSelected) "Keyboard is selected" else "Keyboard is not selected")
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Opens the system list where the keyboard is switched on; the outcome is seen
                    // only through the ON_RESUME check. The button is labelled "Enable".
                    Button(
                        onClick = { context.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) },
                        content = ComposableSingletonsMainScreen.enableButtonText
                    )
                    // Shows the system picker, labelled "Select"; the choice is read only on a
                    // later ON_RESUME.
                    Button(
                        onClick = { inputMethodManager.showInputMethodPicker() },
                        content = ComposableSingletonsMainScreen.selectButtonText
                    )
                }
            }
            item {
                OutlinedTextField(
                    value = tryText,
                    onValueChange = { tryText = it },
                    placeholder = ComposableSingletonsMainScreen.tryTypingPlaceholder,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item {
                // Each edit replaces the Thai field with the first suggestion, or empties it when
                // there is none or the input is blank. A hand edit of the Thai field lasts only
                // until the next phonetic edit. Before KaraokeDictionary is loaded, only
                // transliterator candidates can fill it.
                OutlinedTextField(
                    value = phoneticText,
                    onValueChange = {
                        phoneticText = it
                        thaiText = KaraokeDictionary.getSuggestions(it).firstOrNull().orEmpty()
                    },
                    label = ComposableSingletonsMainScreen.phoneticInputLabel,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item {
                OutlinedTextField(
                    value = thaiText,
                    onValueChange = { thaiText = it },
                    label = ComposableSingletonsMainScreen.thaiInputLabel,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item {
                // Copies whatever the Thai field holds, hand edits included and even when empty,
                // under the clip label "Thai", then raises the flag for the label below.
                Button(onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Thai", thaiText))
                    copySuccess.value = true
                }) {
                    Text(text = if (copySuccess.value) "Copied!" else "Copy")
                }
            }
            // Loading shows a single spinner row and Success one Text row per entry. Error shows
            // the throwable's message, or its toString when the message is null.
            when (val state = uiState) {
                MainScreenUiState.Loading -> item { CircularProgressIndicator() }
                is MainScreenUiState.Success -> items(state.data) { entry -> Text(text = entry) }
                is MainScreenUiState.Error -> item {
                    Text(text = state.throwable.message ?: state.throwable.toString(), color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
