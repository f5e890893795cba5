/*
 * Provides ShellActions through composition and draws the top-bar action icons from whatever
 * instance is current.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import uk.belrira.app.core.ui.ConnectionStatusButton

/**
 * Without a provider, readers get the no-op defaults, so the assistant button stays hidden.
 */
val LocalShellActions = compositionLocalOf { ShellActions() }

@Composable
fun RowScope.ShellTopBarActions() {
    val actions = LocalShellActions.current
    ConnectionStatusButton()
    // The connection button is always drawn, and the assistant button only when the provided
    // actions enable it.
    if (actions.showAssistant) {
        IconButton(onClick = actions.openAssistant) { Icon(Icons.Default.AutoAwesome, contentDescription = "Pomočnik") }
    }
}
