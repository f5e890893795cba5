/*
 * Lazy-list item content for the history block: invoking it builds an untitled PlacementSection
 * whose body is a HistorySection, passing on the placement and the muted tint.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO

internal class HistoryItem(private val dto: PlacementDTO, private val muted: Color) : Function3<LazyItemScope, Composer?,
    Int, Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer?, p3: Int) {
    PlacementSection(title = null, sectionContent = HistorySection(dto, muted))
  }
}
