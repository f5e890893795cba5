/*
 * Renders the print-order list, reading the orders, loading and error states during composition so
 * any change recomposes it. A placeholder appears only once loading ends with no orders, and each
 * order otherwise becomes a tappable card leading to that order's screen.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PrintTheme

private class MyOrdersScreenContent(
    private val nav: NavHostController,
    private val orders: MutableState<List<PrintOrder>>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>
) {
    @Composable
    fun BoxScope.Content() {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Placeholder item when loading has finished with no orders
            if (orders.value.isEmpty() && !loading.value)
                // The error state goes to the placeholder, and no placeholder is emitted while
                // loading is true or any order exists.
                item {
                    EmptyOrdersItem(error)
                }
            // Keyed by order id so rows keep their state across list changes, and ids must be
            // unique because LazyColumn rejects duplicate keys.
            items(
                items = orders.value,
                key = PrintOrder::id,
            ) { order ->
                PLCard(padding = 0.dp) {
                    // Clip precedes clickable so the ripple follows the rounded corners, and
                    // padding follows it so the padded area is tappable too.
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(PrintTheme.cardRadius))
                            .clickable {
                                // A blank id makes the card ignore taps.
                                if (order.id.isNotBlank())
                                    nav.navigate(printOrderRoute(order.id))
                            }
                            .padding(16.dp)
                    ) {
                        PrintOrderRow(order)
                    }
                }
            }
        }
    }
}
