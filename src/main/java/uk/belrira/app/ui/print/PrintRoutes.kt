/*
 * Registers the print order detail destination and keeps the cached order list in step with
 * updated orders. The cache read and write both use PRINT_ORDERS_CACHE_KEY with the same list
 * serializer.
 */
package uk.belrira.app.ui.print

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.ui.PLScreen

/** The order-detail route. */
fun printOrderRoute(orderId: String): String = "print-order/$orderId"

/**
 * Swaps an order in the cached order list, if the list holds an order with the same id.
 */
fun DataCache.replacePrintOrder(updated: PrintOrder) {
    val key = PRINT_ORDERS_CACHE_KEY
    // Without a cached list there is nothing to update, and an unknown id is never added, so the
    // list only changes in place.
    val list = cached(key, ListSerializer(PrintOrder.serializer()))?.first ?: return
    if (list.none { it.id == updated.id }) return
    // Keeps the list order and replaces every entry with that id.
    store(list.map { if (it.id == updated.id) updated else it }, key, ListSerializer(PrintOrder.serializer()))
}

/** The print destinations. */
fun NavGraphBuilder.printRoutes(nav: NavHostController) {
    composable(
        printOrderRoute("{id}"),
        arguments = listOf(navArgument("id") { type = NavType.StringType })
    ) { entry ->
        val id = entry.arguments?.getString("id") ?: return@composable
        PLScreen {
            PrintOrderDetailScreen(id) { nav.popBackStack() }
        }
    }
}

/** Cache key of the print order list. */
const val PRINT_ORDERS_CACHE_KEY = "print-orders"
