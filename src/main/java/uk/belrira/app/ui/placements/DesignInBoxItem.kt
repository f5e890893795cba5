/*
 * Places the design and box details of one placement under a titled PlacementSection, as content
 * that a lazy list can use as an item.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun LazyItemScope.DesignInBoxItem(
    placement: PlacementDTO,
) {
    PlacementSection(title = "Design in box") {
        DesignInBoxContent(placement)
    }
}
