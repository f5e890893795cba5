/*
 * Draws the search field bound to the given text, with 16dp horizontal and 8dp vertical padding;
 * every edit goes to onSearchTextChange.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.ui.SearchField

@Composable
internal fun SearchFieldContent(searchText: String, onSearchTextChange: (String) -> Unit) {
    // The shown text comes from searchText, so edits appear only once the caller passes the
    // updated value back in.
    SearchField(
        value = searchText,
        onValueChange = onSearchTextChange,
        placeholder = "Išči lokacijo ali box",
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
