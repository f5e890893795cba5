/*
 * Binds the login screen to navigation. Back pops the current entry. Register navigates to
 * "register" with launchSingleTop, so a second tap adds no extra copy.
 */
package uk.belrira.app.ui.print

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.ui.auth.LoginScreen

class PublicShellLoginRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(
            onBack = { nav.popBackStack() },
            onRegister = { nav.navigate("register") { launchSingleTop = true } },
        )
    }
}
