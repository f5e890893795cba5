/*
 * Lazy-list item content that builds a PlacementSection titled "Opombe" with a NotesSection for
 * the same placement as its body.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import uk.belrira.app.core.contract.PlacementDTO

@Composable
internal fun LazyItemScope.NotesItem(
    dto: PlacementDTO,
) {
    PlacementSection(title = "Opombe", content = { NotesSection(dto) })
}
