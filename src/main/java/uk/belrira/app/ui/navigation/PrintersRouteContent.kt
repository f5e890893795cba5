/*
 * Renders PrintersScreen as the body of a navigation destination, with the printer search text
 * held in a caller-owned MutableState that the screen reads and overwrites on each edit.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import uk.belrira.app.ui.home.PrintersScreen

@Composable
internal fun PrintersRouteContent(
    nav: NavHostController,
    printerSearch: MutableState<String>,
) {
    PrintersScreen(
        nav = nav,
        searchText = printerSearch.value,
        onSearchTextChange = { value -> printerSearch.value = value },
    )
}
