/*
 * Shows the header for the open suggestions section, with the list's size in parentheses.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.AppSuggestionDTO
import uk.belrira.app.core.ui.SectionHeader

internal class OpenSectionHeader(private val open: List<AppSuggestionDTO>) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        // The count is read on each composition, so three open items give "Odprti (3)".
        SectionHeader(
            text = "Odprti (${open.size})",
        )
    }

}
