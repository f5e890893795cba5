/*
 * Shows the label text for a button that reveals closed suggestions, drawn in a RowScope.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.AppSuggestionDTO

internal class ShowClosedButtonLabel(private val closed: List<AppSuggestionDTO>) {

    @Composable
    fun invoke(scope: RowScope) {
        // The count comes from the closed list's size, so two items read "Pokaži zaključene (2)".
        Text("Pokaži zaključene (${closed.size})")
    }

}
