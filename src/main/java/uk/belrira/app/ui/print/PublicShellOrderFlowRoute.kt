/*
 * Hosts the print order flow as a navigation destination. The injected store is shared, the same
 * controller goes to the flow as nav, and going back pops this entry.
 */
package uk.belrira.app.ui.print

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.core.print.PrintOrderStore

class PublicShellOrderFlowRoute(
    private val store: PrintOrderStore,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PrintOrderFlowScreen(
            store = store,
            nav = nav,
            onBack = { nav.popBackStack() },
        )
    }
}
