/*
 * Shows staff a list of print orders, with status filter chips and rows that open an order's
 * detail route. A local load function fills the orders state in one of two ways: on first display
 * it hands the cache a setter and a fetch call, and on a refresh it fetches directly and writes
 * the result back to the cache. Load runs once on entry, on every refresh request and on every
 * realtime print-order change. The chosen filter is kept as a raw status string in saveable state
 * and mapped back to a status each recomposition. The list, the chip counts and the empty or error
 * text all come from the same orders snapshot.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest

@Composable
fun PrintOrdersStaffScreen(nav: NavHostController, onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val service = remember { PrintOrdersService(container.api) }
    val cache = container.cache
    val orders = remember { mutableStateOf<List<PrintOrder>>(emptyList()) }
    // The filter is kept as a plain string so rememberSaveable can restore it. Null means no
    // filter.
    var filterRaw by rememberSaveable { mutableStateOf<String?>(null) }
    // A saved string that matches no status entry also gives null, so every order is shown.
    val filter = filterRaw?.let { raw -> PrintOrderStatus.entries.firstOrNull { it.rawValue == raw } }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }

    // The loading flag is set on entry and always cleared in finally, even when the call fails.
    // Any exception is turned into a display message rather than being thrown out of the
    // composable's effects.
    suspend fun load(refresh: Boolean) {
        loading.value = true
        try {
            if (!refresh) {
                // The cache gets a setter for the orders state and a lambda that calls the
                // service. Which of these it calls, and when, depends on the cache's own logic.
                cache.load<List<PrintOrder>>("print-orders", ListSerializer(PrintOrder.serializer()), { orders.value = it }, {
                    service.list()
                })
            } else {
                val fetched = service.list()
                // The list is stored before it is assigned, so the cache holds the same list the
                // screen shows.
                cache.store(fetched, "print-orders", ListSerializer(PrintOrder.serializer()))
                orders.value = fetched
            }
            // The error is cleared only after a load succeeds, so a failed refresh leaves its
            // message in place.
            error.value = null
        } catch (e: Exception) {
            error.value = ApiClient.message(e)
        } finally {
            loading.value = false
        }
    }

    // Keyed on Unit, so it runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) { load(refresh = false) }
    RefreshOnRequest { load(refresh = true) }

    // Reload whenever a print order changes in realtime.
    LaunchedEffect(Unit) {
        // Collect waits for each load to finish, so changes that arrive together cause one full
        // refresh after another.
        container.realtime.printOrderChanged.collect { load(refresh = true) }
    }

    val current = orders.value
    // For example, with five orders of which two are PRINTING, choosing PRINTING shows two rows.
    // The chip counts still come from all five.
    val shown = if (filter != null) current.filter { it.status == filter } else current

    Scaffold(
        topBar = { BelriraTopBar(title = "Naročila tiska", onBack = onBack) {} },
        containerColor = MaterialTheme.colorScheme.background,
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The "Vsa" chip counts every order, whatever filter is chosen.
                    StatusChip("Vsa", current.size, filter == null) { filterRaw = null }
                    val chips = listOf(
                        PrintOrderStatus.RECEIVED, PrintOrderStatus.PRINTING,
                        PrintOrderStatus.SHIPPED, PrintOrderStatus.DELIVERED, PrintOrderStatus.CANCELLED,
                    )
                    // The chips appear in this fixed order. Orders with any other status appear
                    // only under "Vsa".
                    for (s in chips) {
                        StatusChip(s.label, current.count { it.status == s }, filter == s) { filterRaw = s.rawValue }
                    }
                }
            }
            // The spinner shows only when there is no data at all. A refresh over cached orders
            // keeps the list on screen.
            if (orders.value.isEmpty() && loading.value) {
                item { LoadingRow() }
            } else if (shown.isEmpty() && !loading.value) {
                // This text also shows when the filter leaves no rows. A stored error takes the
                // place of the empty message.
                item {
                    Text(
                        text = error.value ?: "Ni naročil.",
                        color = if (error.value != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                    )
                }
            }
            if (shown.isNotEmpty()) {
                item {
                    // All rows sit in one card inside a single lazy item, so they are not laid out
                    // lazily one by one.
                    DashboardCard(contentPadding = PaddingValues(0.dp)) {
                        shown.forEachIndexed { i, order ->
                            Row(
                                modifier = Modifier.fillMaxWidth()
                                    .clickable { nav.navigate(printOrderRoute(order.id)) }
                                    .padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                    PrintOrderRow(order = order)
                                    Text(
                                        "${order.customer.name} · ${order.shipping.city}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                Icon(
                                    Icons.Default.ChevronRight, null,
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // Dividers go only between rows, never after the last one.
                            if (i < shown.lastIndex) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(start = 16.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Spinner row shown while the first load has no orders yet.
@Composable
private fun LoadingRow() {
    Box(Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
private fun StatusChip(label: String, count: Int, selected: Boolean, onClick: () -> Unit) {
    // The count is added to the label only when it is above zero. For example, "Vsa" with five
    // orders reads "Vsa 5", while a status with no orders shows its bare label.
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(if (count > 0) "$label $count" else label) },
    )
}
