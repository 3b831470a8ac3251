/*
 * Builds the app's single screen: a MainScreenViewModel backed by the dictionary repository, shown
 * inside the dark app theme.
 */
package com.example.thaikaraokekeyboard

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.thaikaraokekeyboard.data.DictionaryDataRepository
import com.example.thaikaraokekeyboard.theme.ThaiKaraokeKeyboardTheme
import com.example.thaikaraokekeyboard.ui.main.MainScreen
import com.example.thaikaraokekeyboard.ui.main.MainScreenViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The initializer runs only when the ViewModelProvider has no stored instance, so the view
        // model and repository survive configuration changes. Using applicationContext keeps the
        // repository from holding this Activity.
        val factory = viewModelFactory {
            initializer { MainScreenViewModel(DictionaryDataRepository(applicationContext)) }
        }
        val viewModel = ViewModelProvider(this, factory)[MainScreenViewModel::class.java]
        setContent {
            ThaiKaraokeKeyboardTheme {
                MainScreen(viewModel = viewModel)
            }
        }
    }
}
