/*
 * When the effect leaves composition, dispose detaches the observer from the owner's lifecycle, so
 * it stops receiving lifecycle events.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class MyOrdersScreenDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
