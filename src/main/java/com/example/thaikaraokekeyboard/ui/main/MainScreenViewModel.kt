/*
 * Turns the repository's flow of string lists into screen state held in viewModelScope. It starts
 * as Loading, wraps each list in Success, and emits Error once if the flow throws, after which the
 * flow stops.
 */
package com.example.thaikaraokekeyboard.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.thaikaraokekeyboard.data.DataRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class MainScreenViewModel(
    dataRepository: DataRepository
) : ViewModel() {
    val uiState: StateFlow<MainScreenUiState> = dataRepository.getData()
        .map<List<String>, MainScreenUiState> { MainScreenUiState.Success(it) }
        .catch { emit(MainScreenUiState.Error(it)) }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = MainScreenUiState.Loading
        )
}
