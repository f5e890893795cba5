/*
 * Puts the prepared-by details of one placement under a titled PlacementSection, as content that
 * a lazy list can use as an item.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun LazyItemScope.PreparedByItem(
    placement: PlacementDTO,
    muted: Color,
) {
    PlacementSection(title = "Kdo je zrihtal in deleži") {
        PreparedByContent(placement, muted)
    }
}
