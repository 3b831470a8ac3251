/*
 * The main screen's data load is either loading, holds strings, or failed.
 */
package com.example.thaikaraokekeyboard.ui.main

sealed interface MainScreenUiState {
    object Loading : MainScreenUiState
    data class Success(val data: List<String>) : MainScreenUiState
    data class Error(val throwable: Throwable) : MainScreenUiState
}
