/*
 * Supplies the registration top bar as a function object, so an instance fits anywhere a
 * no-argument composable lambda is expected, forwarding the stored onBack.
 */
package uk.belrira.app.ui.auth

import androidx.compose.runtime.Composable
import uk.belrira.app.core.ui.BelriraTopBar

// ABOUTME: Composable wrapper for registration top bar.
// ABOUTME: Delegates to shared BelriraTopBar with an empty title.
internal class RegisterTopBarContent(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        BelriraTopBar(
            title = "",
            onBack = onBack,
        )
    }
}
