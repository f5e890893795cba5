/*
 * Emits a lazy list item made of a 12 dp gap and then a zero-padding dashboard card holding the
 * new-suggestion row, which shares the showComposer state passed in.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.ui.DashboardCard

internal class NewSuggestionItemContent(private val showComposer: MutableState<Boolean>) {
    @Composable
    fun LazyItemScope.Render() {
        // The spacer sits outside the card, separating it from the item above.
        Spacer(Modifier.height(12.dp))
        DashboardCard(contentPadding = PaddingValues(0.dp)) {
            NewSuggestionRowContent(showComposer).run { Render() }
        }
    }
}
