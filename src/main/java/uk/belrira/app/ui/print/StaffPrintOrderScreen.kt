/*
 * Runs the print order flow inside PLScreen, building its own store from the container in
 * LocalAppContainer instead of receiving one.
 */
package uk.belrira.app.ui.print

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLScreen

@Composable
fun StaffPrintOrderScreen(
    nav: NavHostController,
    onBack: () -> Unit,
) {
    val container = LocalAppContainer.current
    // remember keeps one store across recompositions so order state survives redraws. The store is
    // dropped when this screen leaves composition.
    val store = remember {
        PrintOrderStore(
            context = container.appContext,
            service = PrintOrdersService(container.api),
            router = container.router,
        )
    }
    PLScreen {
        PrintOrderFlowScreen(
            store = store,
            nav = nav,
            onBack = onBack,
        )
    }
}
