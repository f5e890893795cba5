/*
 * The calendar's button for a new placement, shown only to editors.
 */
package uk.belrira.app.ui.placements

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun PlacementsCalendarFab(editable: Boolean, nav: NavHostController) {
    if (!editable) return
    ExtendedFloatingActionButton(
        onClick = { nav.navigate("placement/new") },
        icon = { Icon(Icons.Default.Add, contentDescription = null) },
        text = { Text("Nova postavitev") },
    )
}
