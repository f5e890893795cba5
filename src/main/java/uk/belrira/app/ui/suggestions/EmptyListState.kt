/*
 * Shows a lightbulb empty-state item for a lazy list when there are no suggestions, with a fixed
 * title and a body that depends on whether the viewer is an admin.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.runtime.Composable
import uk.belrira.app.core.ui.EmptyState

internal class EmptyListState(private val isAdmin: Boolean) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        // isAdmin picks the body text: admins get one message, and every other user gets the other
        // one.
        EmptyState(
            icon = Icons.Default.Lightbulb,
            title = "Še ni predlogov",
            description = if (isAdmin) "Predlogi uporabnikov se pokažejo tu." else "Vrstica »Predlagaj izboljšavo« je na dnu vsakega zavihka.",
        )
    }

}
