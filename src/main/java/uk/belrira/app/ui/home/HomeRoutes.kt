/*
 * Adds a location destination that passes its path id to LocationDetailScreen, with back handled
 * by popping the stack.
 */
package uk.belrira.app.ui.home

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.homeRoutes(nav: NavHostController) {
    composable("location/{locationId}") {
        // Without the argument, nothing is drawn.
        val id = it.arguments?.getString("locationId") ?: return@composable
        LocationDetailScreen(
            id,
            nav,
            { nav.popBackStack() },
            false,
        )
    }
}
