/*
 * Wraps the print welcome screen as a navigation destination, passing the store and close callback
 * through and turning login and order requests into navigations.
 */
package uk.belrira.app.ui.print

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.core.print.PrintOrderStore

class PublicShellWelcomeRoute(
    private val store: PrintOrderStore,
    private val onClose: () -> Unit,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // launchSingleTop stops repeated taps from stacking a duplicate destination on top.
        PrintWelcomeScreen(
            store = store,
            onDashboard = onClose,
            onLogin = { nav.navigate("login") { launchSingleTop = true } },
            onOrder = { nav.navigate("order") { launchSingleTop = true } },
        )
    }
}
