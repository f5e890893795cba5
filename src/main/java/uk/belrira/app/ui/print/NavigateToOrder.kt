/*
 * Navigates to the detail route built from the captured order's id when invoked.
 */
package uk.belrira.app.ui.print

import androidx.navigation.NavHostController
import uk.belrira.app.core.contract.PrintOrder

private class NavigateToOrder(
    private val nav: NavHostController,
    private val order: PrintOrder,
) {

    operator fun invoke() {
        nav.navigate(printOrderRoute(order.id))
    }
}
