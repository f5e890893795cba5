/*
 * Renders PrintersScreen as the body of a navigation destination, with the printer search text
 * held in a caller-owned MutableState that the screen reads and overwrites on each edit.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.ui.home.PrintersScreen

/**
 * Implementing the destination function type lets an instance be passed straight to the graph
 * builder.
 */
internal class PrintersRouteContent(
    private val nav: NavHostController,
    private val printerSearch: MutableState<String>,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        PrintersScreen(
            nav = nav,
            query = printerSearch.value,
            onQueryChange = { value -> printerSearch.value = value },
        )
    }
}
