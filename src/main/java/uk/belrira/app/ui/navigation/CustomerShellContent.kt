/*
 * Hosts the customer screens in one NavHost that opens on "naroci", with the routes added by
 * printRoutes registered into the same graph and the same controller.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.ui.print.MyOrdersScreen
import uk.belrira.app.ui.print.PrintOrderFlowScreen
import uk.belrira.app.ui.print.printRoutes

@Composable
fun CustomerShellContent(
    nav: NavHostController,
    store: PrintOrderStore,
    padding: PaddingValues,
) {
    // Only the bottom padding is applied, and consumeWindowInsets marks the whole padding as
    // used so screens inside do not add those insets again.
    Box(
        Modifier
            .fillMaxSize()
            .padding(bottom = padding.calculateBottomPadding())
            .consumeWindowInsets(padding)
    ) {
        NavHost(navController = nav, startDestination = "naroci") {
            // The order flow screen is the only destination here that gets the order store.
            composable("naroci") { PrintOrderFlowScreen(store, nav) }
            composable("narocila") { MyOrdersScreen(nav) }
            composable("racun") { CustomerAccountScreen() }
            // printRoutes runs on this NavGraphBuilder, so its destinations join this graph.
            printRoutes(nav)
        }
    }
}
