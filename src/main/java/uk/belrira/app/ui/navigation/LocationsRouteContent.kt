/*
 * Renders LocationsHomeScreen as the body of a navigation destination, keeping its search text in
 * a MutableState the caller supplies rather than in the screen itself.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import uk.belrira.app.ui.home.LocationsHomeScreen

@Composable
internal fun LocationsRouteContent(
    nav: NavHostController,
    locationSearch: MutableState<String>,
) {
    LocationsHomeScreen(
        nav = nav,
        searchText = locationSearch.value,
        onSearchTextChange = { value -> locationSearch.value = value },
    )
}
