/*
 * Lazy-list item content for the history block: invoking it builds an untitled PlacementSection
 * whose body is a HistorySection, passing on the placement and the muted tint.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun LazyItemScope.HistoryItem(
    dto: PlacementDTO,
    muted: Color,
) {
    PlacementSection(title = null, content = { HistorySection(dto, muted) })
}
