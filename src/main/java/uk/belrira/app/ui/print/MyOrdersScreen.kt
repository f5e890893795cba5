/*
 * Lists the user's print orders and shows one order in detail, with payment, cancellation and
 * staff status changes. The list loads cache-first, hides drafts, and reloads from the network on
 * pull-to-refresh, on every lifecycle resume and on each realtime order-change event. The detail
 * screen starts from the cached list, then fetches the order by id. Every successful action or
 * payment goes through applyOrder, so the screen state and the cached list stay in step. Staff get
 * buttons for whatever statuses printOrderTransitionAllowed permits from the current one;
 * customers can only pay or cancel, and only while the order is RECEIVED.
 */
package uk.belrira.app.ui.print

import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.AppContainer
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.PrintOrder
import uk.belrira.app.core.contract.PrintOrderItem
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.print.StripeCheckout
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PLPrimaryButton
import uk.belrira.app.core.ui.PLScreen
import uk.belrira.app.core.ui.PrintTheme

// Seznam narocil za tisk in podrobnosti posameznega narocila.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyOrdersScreen(nav: NavHostController) {
    val container = LocalAppContainer.current
    // remember keeps one service instance across recompositions, built from the api present at
    // first composition.
    val service = remember { PrintOrdersService(container.api) }
    val cache = container.cache
    val scope = rememberCoroutineScope()
    // Holds the visible list, always without DRAFT orders, and is replaced whole by each load.
    val orders = remember { mutableStateOf<List<PrintOrder>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }

    suspend fun load(forceRefresh: Boolean = false) = loadOrders(service, cache, loading, orders, error, forceRefresh)

    // Realtime: spremembe narocil s streznika.
    LaunchedEffect(Unit) { load() }
    // Kept in its own effect because collect suspends for as long as the screen is composed. Every
    // emission forces a network reload, and leaving the screen cancels the collection.
    LaunchedEffect(Unit) {
        container.realtime.printOrderChanged.collect { load(forceRefresh = true) }
    }

    // Osvezi ob vrnitvi v app.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner so the observer is re-registered if the owner changes. onDispose removes
    // it, so a screen that has left composition stops reacting to resumes. A newly added observer
    // also receives ON_RESUME when the lifecycle is already resumed, so the first display can run
    // both the cache-first load and a forced refresh.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The observer callback is not suspending, so the reload is launched in the
                // composition's scope.
                scope.launch { load(forceRefresh = true) }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    Scaffold(
        topBar = { BelriraTopBar("Moja naročila") },
        containerColor = PrintTheme.background,
    ) { padding ->
        PullToRefreshBox(
            isRefreshing = loading.value,
            onRefresh = { scope.launch { load(forceRefresh = true) } },
            modifier = Modifier.fillMaxSize().padding(padding),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The error row sits above the list and appears even when cached orders are still
                // shown below it.
                error.value?.let { message ->
                    item { Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                }
                // The empty card waits until loading is false, so it does not show while a fetch
                // is still running.
                if (orders.value.isEmpty() && !loading.value) {
                    item {
                        PLCard(Modifier, 18.dp) {
                            Text(
                                "Ni naročil.",
                                color = PrintTheme.inkSoft,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                // Keying by id keeps each row's identity when a refresh reorders the list.
                // LazyColumn does not accept two items with the same key.
                items(orders.value, key = { it.id }) { order ->
                    PLCard(Modifier.clickable { nav.navigate(printOrderRoute(order.id)) }, 18.dp) {
                        PrintOrderRow(order)
                    }
                }
            }
        }
    }
}

// Wraps every fetch in loading so the pull indicator and the empty card follow it. A forced
// refresh skips the cache and overwrites the "print-orders" entry. Both branches drop DRAFT
// orders before they reach state. Any exception becomes a readable message instead of escaping
// the coroutine.
internal suspend fun loadOrders(
    service: PrintOrdersService,
    cache: DataCache,
    loading: MutableState<Boolean>,
    orders: MutableState<List<PrintOrder>>,
    error: MutableState<String?>,
    forceRefresh: Boolean,
) {
    loading.value = true
    try {
        if (forceRefresh) {
            // Osvezitev: vedno iz omrezja.
            val fresh = service.list().filter { it.status != PrintOrderStatus.DRAFT }
            // The stored list is already filtered, and the cache-first branch filters again on
            // read, so drafts never reach the list from either path.
            cache.store(fresh, "print-orders", ListSerializer(PrintOrder.serializer()))
            orders.value = fresh
        } else {
            // Cache-first: najprej predpomnjena narocila, nato osvezitev iz omrezja.
            cache.load("print-orders", ListSerializer(PrintOrder.serializer()),
                publish = { orders.value = it.filter { o -> o.status != PrintOrderStatus.DRAFT } },
                fetch = { service.list().filter { it.status != PrintOrderStatus.DRAFT } },
            )
        }
        // Reached only when neither branch threw, so a successful reload clears an earlier
        // error message.
        error.value = null
    } catch (e: Exception) {
        error.value = ApiClient.message(e)
    } finally {
        loading.value = false
    }
}

/**
 * Summary row for one order: number and status badge, then photo and print counts with the
 * formatted total, then a timestamp.
 */
@Composable
fun PrintOrderRow(order: PrintOrder) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(order.numberLabel, style = PrintTheme.display(17), color = PrintTheme.ink)
            Spacer(Modifier.weight(1f))
            PrintStatusBadge(order.status)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${order.photoCount} slik · ${order.printCount} odtisov",
                style = MaterialTheme.typography.bodyMedium,
                color = PrintTheme.inkSoft,
            )
            Spacer(Modifier.weight(1f))
            Text(
                PrintFormat.money(order.totalCents, order.currency),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                color = PrintTheme.inkSoft,
            )
        }
        // Orders that were never submitted have no submittedAt, so the creation time is shown
        // instead.
        Text(
            DashboardFormatters.dateTime(order.submittedAt ?: order.createdAt),
            style = MaterialTheme.typography.bodySmall,
            color = PrintTheme.muted,
        )
    }
}

/**
 * Detail screen for one order id, drawn from the cached list first and then from the server.
 */
@Composable
fun PrintOrderDetailScreen(
    orderId: String,
    onBack: () -> Unit,
) {
    val container = LocalAppContainer.current
    val service = remember { PrintOrdersService(container.api) }
    val cache = container.cache
    val scope = rememberCoroutineScope()
    // True only when a signed-in user has a role other than "customer". No user or a null role
    // yields null, which compares unequal to true.
    val staff = container.auth.user?.role?.let { it != "customer" } == true

    // Cache-first: najprej narocilo iz predpomnilnika, nato osvezitev iz omrezja.
    val orderState = remember(orderId) {
        // Reads the cached list synchronously and picks the order with this id. A missing cache or
        // a missing id gives null, which shows the spinner until the fetch returns. Keyed on
        // orderId, so opening another order reads the cache again.
        mutableStateOf(cache.cached("print-orders", ListSerializer(PrintOrder.serializer()))?.first?.firstOrNull { it.id == orderId })
    }
    var order by orderState
    var loadError by remember(orderId) { mutableStateOf<String?>(null) }
    // Stevilka posiljke; ob menjavi narocila se napolni s shranjeno vrednostjo.
    var tracking by rememberSaveable { mutableStateOf("") }
    // Shared by pay and every status action, so one running request disables all buttons.
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    // A non-null item opens the full-screen preview dialog at the bottom of this composable.
    val previewState = remember { mutableStateOf<PrintOrderItem?>(null) }
    var preview by previewState

    // A failed fetch is surfaced only when no cached copy exists. With a cached copy the stale
    // data stays on screen and the failure is silent.
    LaunchedEffect(orderId) {
        try {
            val fresh = service.get(orderId)
            order = fresh
            cache.replacePrintOrder(fresh)
        } catch (e: Exception) {
            // loadError is shown only in the null-order branch below, so setting it while a cached
            // order exists would have no effect.
            if (order == null) loadError = ApiClient.message(e)
        }
    }
    // Keyed on the id rather than the whole order, so refetches of the same order do not overwrite
    // tracking text being typed. It seeds the field from the stored number when an order first
    // appears or changes.
    LaunchedEffect(order?.id) { order?.let { tracking = it.trackingNumber.orEmpty() } }

    // order is a delegated var and cannot be smart-cast, so a local copy lets the null check below
    // narrow it to non-null.
    val current = order
    Scaffold(
        topBar = { BelriraTopBar(current?.numberLabel ?: "Naročilo", onBack = onBack) },
        containerColor = PrintTheme.background,
    ) { padding ->
        if (current == null) {
            // A failed fetch with no cached copy shows the message; otherwise the fetch is still
            // pending and a spinner shows.
            if (loadError != null) {
                Box(Modifier.fillMaxSize().padding(padding).padding(24.dp), contentAlignment = Alignment.Center) {
                    Text(loadError.orEmpty(), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
                }
            } else {
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = PrintTheme.brand600)
                }
            }
            // Ends the content lambda early, so the order detail below is never drawn for a null
            // order.
            return@Scaffold
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            PLCard(Modifier, 18.dp) {
                StaffStatusCard(staff, current)
            }
            // Tapping an item stores it in preview, which opens the dialog.
            PLCard(Modifier, 18.dp) { OrderItemsCard(current) { preview = it } }
            PLCard(Modifier, 18.dp) { OrderDetailsCard(current) }
            PLCard(Modifier, 18.dp) {
                // Each row shows a checked icon and the time once its timestamp is set, and a
                // hollow circle before.
                TimelineRow("Oddano", current.submittedAt)
                TimelineRow("Plačano", current.paidAt)
            }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }

            // Staff controls take precedence over customer ones, so a staff user never sees the
            // pay button.
            if (staff) {
                StaffActions(
                    order = current,
                    tracking = tracking,
                    onTracking = { tracking = it },
                    busy = busy,
                    onStatus = { status ->
                        scope.launch {
                            runAction(busyState, cache, orderState, errorState) {
                                // The tracking text is sent only when moving to SHIPPED; every
                                // other transition passes null.
                                service.updateStatus(current.id, status, trackingNumber = if (status == PrintOrderStatus.SHIPPED) tracking else null)
                            }
                        }
                    },
                )
            } else if (current.status == PrintOrderStatus.RECEIVED) {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The pay button appears only while the order is unpaid; the cancel button
                    // below appears either way.
                    if (current.paidAt == null) {
                        PLPrimaryButton(
                            text = if (busy) "…" else "Plačaj ${PrintFormat.money(current.totalCents, current.currency)}",
                            icon = Icons.Filled.CreditCard,
                            enabled = !busy,
                            onClick = { scope.launch { payPrintOrder(service, container, busyState, cache, orderState, errorState, current) } },
                        )
                        Text("Kartica ali Google Pay, varno prek Stripa.", style = MaterialTheme.typography.labelSmall, color = PrintTheme.muted)
                    }
                    // Cancellation goes through runAction like staff changes, so the returned
                    // order replaces the cached one. Customers use the cancel endpoint, not the
                    // staff status change.
                    StatusActionButton(
                        text = if (busy) "…" else "Storniraj naročilo",
                        leadingIcon = null,
                        danger = true,
                        enabled = !busy,
                        onClick = { scope.launch { confirmPrintOrderCancel(service, current, busyState, cache, orderState, errorState) } },
                    )
                    Text("Storno je mogoč, dokler naročilo ni v tisku.", style = MaterialTheme.typography.labelSmall, color = PrintTheme.muted)
                }
            }
        }
    }

    // Placed outside the Scaffold so it overlays the whole screen. Both a dismiss request and the
    // preview's own close callback clear preview.
    preview?.let { item ->
        Dialog(onDismissRequest = { preview = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            PLScreen { PreviewContent(item, previewState) }
        }
    }
}

// Updates the screen and the cached list together, so the list screen's cache-first read shows
// the change before it reloads.
private fun applyOrder(cache: DataCache, orderState: MutableState<PrintOrder?>, updated: PrintOrder) {
    orderState.value = updated
    cache.replacePrintOrder(updated)
}

// Izvede dejanje nad narocilom in prikaze posodobljeno stanje ali napako.
internal suspend fun runAction(
    busy: MutableState<Boolean>,
    cache: DataCache,
    orderState: MutableState<PrintOrder?>,
    error: MutableState<String?>,
    action: suspend () -> PrintOrder,
) {
    busy.value = true
    try {
        // If action throws, neither the order nor the cache changes; only error is set.
        applyOrder(cache, orderState, action())
        error.value = null
    } catch (e: Exception) {
        error.value = ApiClient.message(e)
    } finally {
        busy.value = false
    }
}

// Placilo prek Stripe blagajne, nato ponovno nalozi narocilo s streznika.
internal suspend fun pay(
    service: PrintOrdersService,
    container: AppContainer,
    busy: MutableState<Boolean>,
    cache: DataCache,
    orderState: MutableState<PrintOrder?>,
    error: MutableState<String?>,
    target: PrintOrder,
) {
    busy.value = true
    try {
        // A checkout session is created first, and its url is handed to StripeCheckout for the
        // payment step.
        val session = service.checkout(target.id)
        val outcome = StripeCheckout.pay(container.appContext, session.url, container.router)
        // The order is fetched again whatever the outcome, because payment counts only once
        // the server reports paidAt.
        val updated = service.get(target.id)
        applyOrder(cache, orderState, updated)
        // A cancelled checkout wins. Otherwise an order still without paidAt, say from a
        // webhook not yet processed, shows the processing note. Only a paid order clears the
        // error.
        error.value = when {
            outcome == StripeCheckout.Outcome.CANCELLED -> "Plačilo ni bilo izvedeno."
            updated.paidAt == null -> "Plačilo je v obdelavi; osveži čez trenutek."
            else -> null
        }
    } catch (e: Exception) {
        error.value = ApiClient.message(e)
    } finally {
        busy.value = false
    }
}

/**
 * Staff status panel: one button per permitted next status, with a tracking field when shipping
 * applies.
 */
@Composable
private fun StaffActions(
    order: PrintOrder,
    tracking: String,
    onTracking: (String) -> Unit,
    busy: Boolean,
    onStatus: (PrintOrderStatus) -> Unit,
) {
    // The list order sets the button order. For a SHIPPED order the filter keeps PRINTING and
    // DELIVERED, so those two buttons show in that order.
    val next = listOf(
        PrintOrderStatus.PRINTING,
        PrintOrderStatus.SHIPPED,
        PrintOrderStatus.DELIVERED,
        PrintOrderStatus.CANCELLED,
        PrintOrderStatus.RECEIVED,
    ).filter { printOrderTransitionAllowed(order.status, it) }
    // Every status currently permits at least one move, but a status with none would hide the
    // whole card.
    if (next.isEmpty()) return
    PLCard(Modifier, 18.dp) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Stanje", style = PrintTheme.display(17), color = PrintTheme.ink)
            // The field is shown when the order can move to SHIPPED or is already SHIPPED. Only a
            // SHIPPED transition sends its value.
            if (next.contains(PrintOrderStatus.SHIPPED) || order.status == PrintOrderStatus.SHIPPED) {
                PrintField("Številka pošiljke", tracking, onTracking, capitalization = KeyboardCapitalization.Characters)
            }
            next.forEach { status ->
                StatusActionButton(
                    text = status.label,
                    leadingIcon = statusIcon(status),
                    danger = status == PrintOrderStatus.CANCELLED,
                    enabled = !busy,
                    onClick = { onStatus(status) },
                )
            }
        }
    }
}

// Dovoljeni prehodi stanja narocila.
fun printOrderTransitionAllowed(from: PrintOrderStatus, to: PrintOrderStatus): Boolean {
    if (from == to) return false
    return when (from) {
        PrintOrderStatus.RECEIVED -> to in listOf(PrintOrderStatus.PRINTING, PrintOrderStatus.SHIPPED, PrintOrderStatus.CANCELLED)
        PrintOrderStatus.PRINTING -> to in listOf(PrintOrderStatus.SHIPPED, PrintOrderStatus.CANCELLED, PrintOrderStatus.RECEIVED)
        PrintOrderStatus.SHIPPED -> to in listOf(PrintOrderStatus.DELIVERED, PrintOrderStatus.PRINTING)
        PrintOrderStatus.DELIVERED -> to == PrintOrderStatus.SHIPPED
        PrintOrderStatus.DRAFT -> to == PrintOrderStatus.CANCELLED
        PrintOrderStatus.CANCELLED -> to == PrintOrderStatus.RECEIVED
    }
}

/**
 * Exhaustive like the transition table, so every status has an icon.
 */
private fun statusIcon(status: PrintOrderStatus): ImageVector = when (status) {
    PrintOrderStatus.RECEIVED -> Icons.Filled.Inbox
    PrintOrderStatus.PRINTING -> Icons.Filled.Print
    PrintOrderStatus.SHIPPED -> Icons.Filled.Inventory2
    PrintOrderStatus.DELIVERED -> Icons.Filled.Verified
    PrintOrderStatus.DRAFT -> Icons.Filled.Description
    PrintOrderStatus.CANCELLED -> Icons.Filled.Cancel
}

/**
 * Full-width pill button for status moves. danger switches the content to the error colour, and
 * the disabled state keeps the same hue at half alpha. The border stays the same for both tones.
 */
@Composable
private fun StatusActionButton(
    text: String,
    leadingIcon: ImageVector?,
    danger: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val tone = if (danger) MaterialTheme.colorScheme.error else PrintTheme.ink
    OutlinedButton(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(50),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = tone,
            disabledContentColor = tone.copy(alpha = 0.5f),
        ),
        border = BorderStroke(2.dp, PrintTheme.ink.copy(alpha = 0.2f)),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 14.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Without an icon the text sits alone, with no leading gap.
        leadingIcon?.let {
            Icon(it, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.size(8.dp))
        }
        Text(text, style = PrintTheme.display(16, FontWeight.SemiBold))
    }
}

/**
 * A null time marks the step as pending. detail is rendered only under a present time, so it is
 * ignored while time is null.
 */
@Composable
internal fun TimelineRow(label: String, time: String?, detail: String? = null) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(
            if (time == null) Icons.Filled.RadioButtonUnchecked else Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (time == null) PrintTheme.cream200 else PrintTheme.brand500,
        )
        Text(label, style = MaterialTheme.typography.bodyMedium, color = PrintTheme.ink)
        Spacer(Modifier.weight(1f))
        if (time != null) {
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(1.dp)) {
                Text(DashboardFormatters.dateTime(time), style = MaterialTheme.typography.bodySmall, color = PrintTheme.muted)
                if (detail != null) Text(detail, style = MaterialTheme.typography.labelSmall, color = PrintTheme.muted)
            }
        }
    }
}

/**
 * Number, status badge and creation time of the order; staff also see who placed it.
 */
@Composable
private fun StaffStatusCard(staff: Boolean, order: PrintOrder) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(order.numberLabel, style = PrintTheme.display(20), color = PrintTheme.ink)
            Spacer(Modifier.weight(1f))
            PrintStatusBadge(order.status)
        }
        Text(
            "Ustvarjeno ${DashboardFormatters.dateTime(order.createdAt)}",
            style = MaterialTheme.typography.bodySmall,
            color = PrintTheme.muted,
        )
        if (staff) {
            Text(order.customer.name, style = PrintTheme.display(15, FontWeight.SemiBold), color = PrintTheme.ink)
            Text(
                listOfNotNull(order.customer.email, order.customer.phone).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = PrintTheme.inkSoft,
            )
        }
    }
}

/**
 * The order's photos in position order with their copy counts; a photo the server still holds
 * (url set) opens the preview when tapped.
 */
@Composable
private fun OrderItemsCard(order: PrintOrder, onPreview: (PrintOrderItem) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Slike", style = PrintTheme.display(17), color = PrintTheme.ink)
        order.items.sortedBy { it.position }.forEach { item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = item.url != null) { onPreview(item) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(Icons.Filled.Photo, contentDescription = null, modifier = Modifier.size(18.dp), tint = PrintTheme.brand500)
                Text(
                    item.fileName,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    color = PrintTheme.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                CopiesBadge(item.copies)
            }
        }
    }
}

/**
 * Delivery address and note, the money breakdown and the order's progress with its tracking
 * number.
 */
@Composable
private fun OrderDetailsCard(order: PrintOrder) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Dostava", style = PrintTheme.display(17), color = PrintTheme.ink)
            Text(
                "${order.shipping.name}\n${order.shipping.street} ${order.shipping.houseNumber}\n" +
                    "${order.shipping.zipCode} ${order.shipping.city}",
                style = MaterialTheme.typography.bodyMedium,
                color = PrintTheme.inkSoft,
            )
            order.note?.let {
                Text("Opomba: $it", style = MaterialTheme.typography.bodySmall, color = PrintTheme.muted)
            }
        }
        PrintOrderTotalsContent(order)
        PrintOrderTimelineContent(order)
    }
}

/**
 * Full-screen view of one uploaded photo, downloaded from the item's url and decoded scaled down.
 * The top bar's close action clears [preview].
 */
@Composable
private fun PreviewContent(item: PrintOrderItem, preview: MutableState<PrintOrderItem?>) {
    var bitmap by remember(item.id) { mutableStateOf<Bitmap?>(null) }
    var failure by remember(item.id) { mutableStateOf<String?>(null) }
    LaunchedEffect(item.id) {
        val url = item.url
        if (url == null) {
            failure = "Slika ni na voljo."
            return@LaunchedEffect
        }
        try {
            bitmap = decodeOrderPhoto(withContext(Dispatchers.IO) { URL(url).readBytes() }, 2400)
            if (bitmap == null) failure = "Slike ni mogoče prikazati."
        } catch (e: Exception) {
            failure = "Slike ni mogoče naložiti."
        }
    }
    Scaffold(
        topBar = { PrintOrderPreviewTopBar(item, preview) },
        containerColor = Color.Black,
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            val shown = bitmap
            when {
                shown != null -> Image(
                    bitmap = shown.asImageBitmap(),
                    contentDescription = item.fileName,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
                failure != null -> Text(failure.orEmpty(), color = Color.White, style = MaterialTheme.typography.bodyMedium)
                else -> CircularProgressIndicator(color = PrintTheme.brand400)
            }
        }
    }
}
