/*
 * Renders AnalizaScreen as the body of a navigation destination, handing it only the
 * NavHostController and no per-route state.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import uk.belrira.app.ui.home.AnalizaScreen

@Composable
internal fun AnalizaRouteContent(nav: NavHostController) {
    AnalizaScreen(nav = nav)
}
