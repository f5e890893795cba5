/*
 * Supplies the registration top bar, forwarding onBack.
 */
package uk.belrira.app.ui.auth

import androidx.compose.runtime.Composable
import uk.belrira.app.core.ui.BelriraTopBar

// ABOUTME: Composable wrapper for registration top bar.
// ABOUTME: Delegates to shared BelriraTopBar with an empty title.
@Composable
internal fun RegisterTopBarContent(onBack: () -> Unit) {
    BelriraTopBar(
        title = "",
        onBack = onBack,
    )
}
