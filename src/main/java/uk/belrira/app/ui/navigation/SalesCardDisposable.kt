/*
 * Lets a DisposableEffect stop the container's sales card when the effect leaves composition or
 * restarts.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import uk.belrira.app.AppContainer

/** Disposable stopping the container's sales card. */
internal class SalesCardDisposable(
    private val container: AppContainer,
) : DisposableEffectResult {
    override fun dispose() { container.salesCard.stop() }
}
