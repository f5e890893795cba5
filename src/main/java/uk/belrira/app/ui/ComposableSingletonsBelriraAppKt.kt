/*
 * The two fixed button labels of SessionUnavailableScreen, each a plain composable that captures
 * nothing.
 */
package uk.belrira.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the retry button. */
@Composable
internal fun RetryButtonLabel() {
    Text("Poskusi znova")
}

/** Label of the button that drops the stored session. */
@Composable
internal fun DiscardSessionLabel() {
    Text("Prijava z drugim računom")
}
