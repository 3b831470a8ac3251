/*
 * Acts as the cleanup handle for a DisposableEffect. Disposing it removes the given observer from
 * the owner's lifecycle, so no further events reach it.
 */
package com.example.thaikaraokekeyboard.ui.main

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
