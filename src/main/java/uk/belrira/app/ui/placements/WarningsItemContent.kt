/*
 * Shows a placement's warnings in a titled PlacementSection, with WarningsSection drawing the body.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.PlacementDTO

@Composable
fun LazyItemScope.WarningsItemContent(p: PlacementDTO) {
    PlacementSection("Opozorila") { WarningsSection(p) }
}
