/*
 * Lazy-list item content that builds a PlacementSection titled "Opombe" with a NotesSection for
 * the same placement as its body.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import uk.belrira.app.core.contract.PlacementDTO

internal class NotesItem(private val dto: PlacementDTO) : Function3<LazyItemScope, Composer?, Int,
    Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer?, p3: Int) {
    PlacementSection(title = "Opombe", sectionContent = NotesSection(dto))
  }
}
