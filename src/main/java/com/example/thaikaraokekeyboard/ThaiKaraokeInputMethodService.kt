/*
 * Runs an Android input method whose keyboard is a Compose view, turning key taps into text for
 * the focused editor. The service is its own lifecycle, view model store and saved state owner,
 * and moves its lifecycle forward on creation, window show, window hide and destruction so the
 * Compose view can run. In karaoke mode, letters, digits and dots build a composing buffer shown
 * in the editor, and each change refreshes suggestions from the dictionary. Space commits the
 * first suggestion, and quick repeated spaces swap it for the next one. Mode, shift, buffer and
 * suggestions are exposed as read-only state flows.
 */
package com.example.thaikaraokekeyboard

import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.example.thaikaraokekeyboard.data.KaraokeDictionary
import com.example.thaikaraokekeyboard.theme.ThaiKaraokeKeyboardTheme
import com.example.thaikaraokekeyboard.ui.keyboard.KeyboardScreen
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ThaiKaraokeInputMethodService : InputMethodService(), LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {

    /**
     * Created on first access, which is in onCreate, so the registry starts in INITIALIZED before
     * any event is handled.
     */
    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }
    override val lifecycle: Lifecycle get() = lifecycleRegistry
    
    private val store by lazy { ViewModelStore() }
    override val viewModelStore: ViewModelStore get() = store
    
    private val savedStateRegistryController by lazy { SavedStateRegistryController.create(this) }
    override val savedStateRegistry: SavedStateRegistry 
        get() = savedStateRegistryController.savedStateRegistry

    /**
     * Only KARAOKE builds a composing buffer from fresh input; changeMode treats NUMBERS and
     * SYMBOLS as static modes that keep the buffer.
     */
    enum class KeyboardMode {
        KARAOKE, ENGLISH, THAI, NUMBERS, SYMBOLS
    }

    private val _keyboardMode = MutableStateFlow(KeyboardMode.KARAOKE)
    val keyboardMode: StateFlow<KeyboardMode> = _keyboardMode.asStateFlow()

    private val _isShifted = MutableStateFlow(false)
    val isShifted: StateFlow<Boolean> = _isShifted.asStateFlow()

    private val _composingText = MutableStateFlow("")
    val composingText: StateFlow<String> = _composingText.asStateFlow()

    /**
     * Suggestion-cycle state: the exact text committed by the last space, the list it came from,
     * its index and when it happened. clearCycleState empties it on any other key, so cycling only
     * follows consecutive spaces.
     */
    private var lastCommittedWord: String = ""
    private var lastSuggestionsList: List<String> = emptyList()
    private var lastCommitIndex: Int = 0
    private var lastCommitTime: Long = 0

    private val _suggestions = MutableStateFlow<List<String>>(emptyList())
    val suggestions: StateFlow<List<String>> = _suggestions.asStateFlow()

    override fun onCreate() {
        super.onCreate()
        CrashLogger.init(applicationContext)
        // Attaching needs the lifecycle still in INITIALIZED, so both controller calls must run
        // before ON_CREATE. Restoring from null means no earlier state is brought back.
        savedStateRegistryController.performAttach()
        savedStateRegistryController.performRestore(null)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        
        // Init Dictionary
        KaraokeDictionary.initialize(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Runs after ON_DESTROY so view models are cleared once the Compose view has been
        // disposed.
        store.clear()
    }

    override fun onWindowShown() {
        super.onWindowShown()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // START then RESUME in order, since the registry moves one state at a time. Hiding
        // reverses it back to CREATED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onWindowHidden() {
        super.onWindowHidden()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Drops the buffer and suggestions locally without committing them to the editor.
        resetComposition()
    }

    override fun onStartInput(attribute: EditorInfo?, restarting: Boolean) {
        super.onStartInput(attribute, restarting)
        // A new or restarted editor starts with an empty buffer, so earlier text is never appended
        // to it.
        resetComposition()
    }

    override fun onCreateInputView(): View {
        return ComposeView(this).apply {
            // The composition is disposed when the service's lifecycle reaches DESTROYED.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            
            // Compose looks up these owners in the view tree, so they are set on the view and on
            // the input window's decor view.
            setViewTreeLifecycleOwner(this@ThaiKaraokeInputMethodService)
            setViewTreeViewModelStoreOwner(this@ThaiKaraokeInputMethodService)
            setViewTreeSavedStateRegistryOwner(this@ThaiKaraokeInputMethodService)
            
            // Explicitly setting owners on the decorView
            window?.window?.decorView?.let { decor ->
                decor.setViewTreeLifecycleOwner(this@ThaiKaraokeInputMethodService)
                decor.setViewTreeViewModelStoreOwner(this@ThaiKaraokeInputMethodService)
                decor.setViewTreeSavedStateRegistryOwner(this@ThaiKaraokeInputMethodService)
            }

            setContent {
                ThaiKaraokeKeyboardTheme {
                    KeyboardScreen(service = this@ThaiKaraokeInputMethodService)
                }
            }
        }
    }

    /**
     * With no editor connection the key is dropped and shift stays on; otherwise shift is cleared
     * after the key even if committing throws.
     */
    fun handleKeyPress(text: String) {
        val inputConnection = currentInputConnection ?: return
        try {
            clearCycleState()
            // One character a–z in either case, a digit or a dot counts: "A" and "7" pass, while
            // "ab" or "!" do not.
            val isWord = text.length == 1 && (text[0].lowercaseChar() in 'a'..'z' || text[0] in '0'..'9' || text[0] == '.')

            // PRIORITY RULE: Always append to buffer if it already has text and we are typing a word/number/dot
            if (_composingText.value.isNotEmpty() && isWord) {
                // Applies in every mode. With buffer "sawa" kept into NUMBERS, pressing "5" gives
                // "sawa5".
                val newText = _composingText.value + text
                _composingText.value = newText
                // Replaces the editor's composing region with the whole buffer and puts the cursor
                // after it.
                inputConnection.setComposingText(newText, 1)
                updateSuggestions(newText)
            } else {
                when (keyboardMode.value) {
                    KeyboardMode.KARAOKE -> {
                        if (isWord) {
                            val newText = _composingText.value + text
                            _composingText.value = newText
                            inputConnection.setComposingText(newText, 1)
                            updateSuggestions(newText)
                        } else {
                            // Punctuation ends the word: the buffer is committed first, then the
                            // key's text after it.
                            commitComposition()
                            inputConnection.commitText(text, 1)
                        }
                    }
                    KeyboardMode.ENGLISH, KeyboardMode.THAI, KeyboardMode.NUMBERS, KeyboardMode.SYMBOLS -> {
                        commitComposition()
                        inputConnection.commitText(text, 1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (_isShifted.value) _isShifted.value = false
    }

    fun handleBackspace() {
        val inputConnection = currentInputConnection ?: return
        try {
            clearCycleState()
            if (_composingText.value.isNotEmpty()) {
                // Removes one UTF-16 unit from the buffer.
                val newText = _composingText.value.dropLast(1)
                _composingText.value = newText
                if (newText.isEmpty()) {
                    // Committing empty text replaces the composing region with nothing and ends
                    // composing in the editor.
                    inputConnection.commitText("", 1) 
                    _suggestions.value = emptyList()
                } else {
                    inputConnection.setComposingText(newText, 1)
                    updateSuggestions(newText)
                }
            } else {
                // With nothing composing, deletes one unit before the cursor in the editor.
                inputConnection.deleteSurroundingText(1, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Example with buffer "sawatdee" and suggestions [A, B, C]: the first space commits A and
     * stores index 0. Each later space within 400 ms of the previous one deletes the last
     * committed text and commits B, then C, then (2+1)%3=0 gives A again.
     */
    fun handleSpace() {
        val inputConnection = currentInputConnection ?: return
        val now = System.currentTimeMillis()
        
        try {
            val mode = keyboardMode.value
            if (mode == KeyboardMode.KARAOKE) {
                if (_composingText.value.isNotEmpty()) {
                    val currentSuggestions = _suggestions.value
                    if (currentSuggestions.isNotEmpty()) {
                        val autoSelected = currentSuggestions[0]
                        // Cycle state is written right after, so it is not cleared here. The
                        // returned text includes any added trailing space, which the next cycle
                        // step deletes.
                        lastCommittedWord = selectSuggestion(autoSelected, clearCycle = false)
                        lastSuggestionsList = currentSuggestions
                        lastCommitIndex = 0
                        lastCommitTime = now
                    } else {
                        // With no suggestions, the raw buffer is committed with a space.
                        inputConnection.commitText(_composingText.value + " ", 1)
                        resetComposition()
                        clearCycleState()
                    }
                } else if (lastCommittedWord.isNotEmpty() && (now - lastCommitTime) < 400 && lastSuggestionsList.size > 1) {
                    // Repeated space within the time window cycles through the previous suggestions
                    val nextIndex = (lastCommitIndex + 1) % lastSuggestionsList.size
                    val nextWord = lastSuggestionsList[nextIndex]
                    
                    inputConnection.deleteSurroundingText(lastCommittedWord.length, 0)
                    // Same Latin-only test as selectSuggestion, so lastCommittedWord.length always
                    // covers the trailing space when one was added.
                    val wordToSend = if (nextWord.isNotEmpty() && nextWord.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '\'' || it == '-' }) "$nextWord " else nextWord
                    inputConnection.commitText(wordToSend, 1)
                    lastCommittedWord = wordToSend
                    lastCommitIndex = nextIndex
                    lastCommitTime = now
                } else {
                    inputConnection.commitText(" ", 1)
                    clearCycleState()
                }
            } else {
                commitComposition()
                inputConnection.commitText(" ", 1)
                clearCycleState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun handleEnter() {
        val inputConnection = currentInputConnection ?: return
        try {
            clearCycleState()
            // The buffer is committed before the editor action runs, so the action sees the typed
            // word.
            commitComposition()
            
            val editorInfo = currentInputEditorInfo
            // IME_FLAG_NO_ENTER_ACTION asks for a plain Enter; otherwise the mask keeps only the
            // action bits of imeOptions.
            val action = editorInfo?.imeOptions?.takeIf { it and EditorInfo.IME_FLAG_NO_ENTER_ACTION == 0 }?.and(EditorInfo.IME_MASK_ACTION)
            
            // For example, imeOptions holding IME_ACTION_SEARCH makes a search action. NONE,
            // UNSPECIFIED or the no-enter flag fall back to a raw Enter key.
            if (action != null && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
                inputConnection.performEditorAction(action)
            } else {
                // Down followed by up forms one full key press for the editor.
                inputConnection.sendKeyEvent(
                    android.view.KeyEvent(
                        android.view.KeyEvent.ACTION_DOWN,
                        android.view.KeyEvent.KEYCODE_ENTER
                    )
                )
                inputConnection.sendKeyEvent(
                    android.view.KeyEvent(
                        android.view.KeyEvent.ACTION_UP,
                        android.view.KeyEvent.KEYCODE_ENTER
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the text actually committed, so callers know its length. "hello" becomes "hello ",
     * while Thai text and "" are sent unchanged. With no connection or on failure, it returns the
     * suggestion as given and leaves the buffer in place.
     */
    fun selectSuggestion(suggestion: String, clearCycle: Boolean = true): String {
        val inputConnection = currentInputConnection ?: return suggestion
        try {
            if (clearCycle) clearCycleState()
            // Latin-only words get a trailing space; Thai text is committed as is
            val textToSend = if (suggestion.isNotEmpty() && suggestion.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '\'' || it == '-' }) {
                "$suggestion "
            } else {
                suggestion
            }
            inputConnection.commitText(textToSend, 1)
            resetComposition()
            return textToSend
        } catch (e: Exception) {
            e.printStackTrace()
            return suggestion
        }
    }

    /**
     * An empty lastCommittedWord is enough to make handleSpace's cycle branch fail.
     */
    private fun clearCycleState() {
        lastCommittedWord = ""
        lastSuggestionsList = emptyList()
        lastCommitIndex = 0
        lastCommitTime = 0
    }

    fun toggleShift() {
        // handleKeyPress turns shift off after one key, so it lasts for a single character.
        _isShifted.value = !_isShifted.value
    }

    fun changeMode(mode: KeyboardMode) {
        val wasStaticMode = _keyboardMode.value == KeyboardMode.NUMBERS || _keyboardMode.value == KeyboardMode.SYMBOLS
        val isNowStaticMode = mode == KeyboardMode.NUMBERS || mode == KeyboardMode.SYMBOLS

        // Switching between KARAOKE, ENGLISH and THAI commits the buffer. Going to or from NUMBERS
        // or SYMBOLS keeps it composing, so digits typed there join the word.
        if (!wasStaticMode && !isNowStaticMode) {
            try { commitComposition() } catch (e: Exception) { e.printStackTrace() }
        }
        
        _keyboardMode.value = mode
        // Shift is always reset, even when the mode does not change.
        _isShifted.value = false
    }

    private fun updateSuggestions(query: String) {
        // A failing lookup yields no suggestions, so space commits the raw buffer instead.
        val results = try { KaraokeDictionary.getSuggestions(query) } catch (e: Exception) { emptyList() }
        _suggestions.value = results
    }

    fun commitComposition() {
        val inputConnection = currentInputConnection ?: return
        try {
            // A buffer kept into NUMBERS or SYMBOLS is committed there too.
            if (_composingText.value.isNotEmpty()) {
                // Replaces the composing region with the final text. An empty buffer leaves the
                // editor untouched.
                inputConnection.commitText(_composingText.value, 1)
                resetComposition()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resetComposition() {
        // Only the service's own state is reset; the editor's composing region is not finished
        // here.
        _composingText.value = ""
        _suggestions.value = emptyList()
    }
}
