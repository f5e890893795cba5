/*
 * Binds the register screen to navigation. Its only action, back, pops the current entry and
 * returns to whichever destination navigated here.
 */
package uk.belrira.app.ui.print

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.ui.auth.RegisterScreen

class PublicShellRegisterRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        RegisterScreen(
            onBack = { nav.popBackStack() },
        )
    }
}
