/*
 * Editor actions in the placement detail top bar: edit opens the editor, the menu sets another
 * status or opens the cancel dialog. Others see no actions.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun RowScope.PlacementDetailTopBarActions(
    editable: Boolean,
    placement: PlacementDTO?,
    service: PlacementsService,
    menuOpen: MutableState<Boolean>,
    nav: NavHostController,
    scope: CoroutineScope,
    cancelReason: MutableState<String>,
    showCancel: MutableState<Boolean>,
) {
    if (!editable || placement == null) return
    IconButton(onClick = { nav.navigate("placement/${placement.id}/edit") }, enabled = !service.isSaving) {
        Icon(Icons.Default.Edit, contentDescription = "Uredi")
    }
    Box {
        IconButton(onClick = { menuOpen.value = true }, enabled = !service.isSaving) {
            Icon(Icons.Default.MoreVert, contentDescription = "Več")
        }
        DropdownMenu(expanded = menuOpen.value, onDismissRequest = { menuOpen.value = false }) {
            // Cancelling has its own endpoint with a reason, so it is not offered as a plain status.
            for (status in PlacementCatalog.statuses.filter { it != "cancelled" }) {
                DropdownMenuItem(
                    text = { Text(PlacementCatalog.status(status)) },
                    trailingIcon = if (status == placement.status) {
                        { Icon(Icons.Default.Check, contentDescription = null) }
                    } else {
                        null
                    },
                    onClick = {
                        menuOpen.value = false
                        if (status != placement.status) scope.launch { service.setStatus(placement, status) }
                    },
                )
            }
            if (placement.status != "cancelled") {
                HorizontalDivider()
                DropdownMenuItem(
                    text = { Text("Odpovej postavitev", color = MaterialTheme.colorScheme.error) },
                    onClick = {
                        menuOpen.value = false
                        cancelReason.value = ""
                        showCancel.value = true
                    },
                )
            }
        }
    }
}
