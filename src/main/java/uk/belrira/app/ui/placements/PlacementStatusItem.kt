/*
 * Wraps the status block as lazy-list item content: invoking it builds an untitled
 * PlacementSection whose body is a PlacementStatusSection carrying the same placement, phase and
 * muted colour.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun LazyItemScope.PlacementStatusItem(
    dto: PlacementDTO,
    phase: String,
    muted: Color,
) {
    PlacementSection(title = null, content = { PlacementStatusSection(dto, phase, muted) })
}
