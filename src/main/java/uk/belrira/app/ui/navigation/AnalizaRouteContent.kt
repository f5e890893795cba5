/*
 * Renders AnalizaScreen as the body of a navigation destination, handing it only the
 * NavHostController held by the instance and no per-route state.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.ui.home.AnalizaScreen

internal class AnalizaRouteContent(
    private val nav: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        AnalizaScreen(nav = nav)
    }
}
