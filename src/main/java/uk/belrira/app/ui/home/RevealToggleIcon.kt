/*
 * Picks the icon for a show/hide toggle from the revealed flag. While the flag is false it shows
 * Visibility, and once it is true it shows VisibilityOff. The content description switches in step
 * with the icon.
 */
package uk.belrira.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RevealToggleIcon(
    revealedDelegate: MutableState<Boolean>,
) {
    Icon(
        if (!revealedDelegate.value) {
            Icons.Default.Visibility
        } else {
            Icons.Default.VisibilityOff
        },
        if (!revealedDelegate.value) "Pokaži" else "Skrij",
    )
}
