/*
 * Wraps the status block as lazy-list item content: invoking it builds an untitled
 * PlacementSection whose body is a PlacementStatusSection carrying the same placement, phase and
 * muted colour.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import uk.belrira.app.core.contract.PlacementDTO

internal class PlacementStatusItem(private val dto: PlacementDTO, private val phase: String, private val muted: Color) :
    Function3<LazyItemScope, Composer?, Int, Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer?, p3: Int) {
    PlacementSection(title = null, sectionContent = PlacementStatusSection(dto, phase, muted))
  }
}
