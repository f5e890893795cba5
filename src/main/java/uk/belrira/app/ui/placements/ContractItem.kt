/*
 * Wraps a placement's contract details in a titled PlacementSection, as content that a lazy list
 * can use as an item; the LazyItemScope receiver is not used.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun LazyItemScope.ContractItem(
    placement: PlacementDTO,
    muted: Color,
) {
    PlacementSection(title = "Pogodba") {
        ContractContent(placement, muted)
    }
}
