/*
 * A rounded pill with the placement status label, tinted with the status colour.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.ui.StatusPill

@Composable
internal fun PlacementStatusBadge(status: String) {
    StatusPill(PlacementCatalog.status(status), PlacementStatusStyle.color(status))
}
