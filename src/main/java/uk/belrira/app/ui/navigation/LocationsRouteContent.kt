/*
 * Renders LocationsHomeScreen as the body of a navigation destination, keeping its search text in
 * a MutableState the caller supplies rather than in the screen itself.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.ui.home.LocationsHomeScreen

internal class LocationsRouteContent(
    private val nav: NavHostController,
    private val locationSearch: MutableState<String>,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        LocationsHomeScreen(
            nav = nav,
            query = locationSearch.value,
            onQueryChange = { value -> locationSearch.value = value },
        )
    }
}
