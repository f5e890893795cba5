/*
 * Shows the closed suggestions section header with the list's count, after a 12dp gap that
 * separates it from the content above.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.AppSuggestionDTO
import uk.belrira.app.core.ui.SectionHeader

internal class ClosedSectionHeader(private val closed: List<AppSuggestionDTO>) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        // The spacer comes before the header, so the 12dp gap sits above it in this item.
        Spacer(Modifier.height(12.dp))
        SectionHeader(
            text = "Zaključeni (${closed.size})",
        )
    }

}
