/*
 * Shows the delete action row with its icon tinted in the theme's error colour. A tap only sets
 * confirmDelete to true and does not delete anything itself.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.DeleteActionContent(
    busy: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>,
) {
    // Disabled while busy is true, so confirmation cannot be requested during a busy action.
    HomeActionRow(
        Icons.Default.Delete,
        "Izbriši uporabnika",
        onClick = { confirmDelete.value = true },
        enabled = !busy.value,
        iconTint = MaterialTheme.colorScheme.error,
    )
}
