/*
 * Returned from a DisposableEffect to remove the observer from the owner's lifecycle when the
 * effect leaves composition or restarts. This ends event delivery and keeps the lifecycle from
 * holding on to the observer.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Disposable detaching the lifecycle observer. */
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() { lifecycleOwner.lifecycle.removeObserver(observer) }
}
