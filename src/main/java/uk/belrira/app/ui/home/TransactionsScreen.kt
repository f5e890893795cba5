/*
 * The transactions module: this month's payment transactions. The screen loads them through
 * TransactionsService.loadCurrentMonth on entry and again whenever RefreshOnRequest fires. Above
 * the list, a card sums them up with TransactionSummary (net amount, sales, copies, refunds and
 * voids); below, one row per transaction shows the location, time, payment method and source, and
 * the amount with its status in the status colour.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.TransactionsService
import uk.belrira.app.core.contract.PaymentTransactionDTO
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.LabeledRow
import uk.belrira.app.core.ui.PaymentLabels
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.TransactionSummary

@Composable
fun TransactionsScreen(onBack: () -> Unit) {
    val container = LocalAppContainer.current
    // With no key, the same service lasts as long as the screen stays in the composition, so its
    // list survives recomposition and refreshes.
    val service = remember { TransactionsService(container.api, container.cache) }
    // The Unit key runs this once on entry; later loads come only from RefreshOnRequest.
    LaunchedEffect(Unit) { service.loadCurrentMonth() }
    RefreshOnRequest { service.loadCurrentMonth() }

    val transactions = service.transactions
    // The totals are recomputed only when the transaction list differs from the one before, not on
    // every recomposition.
    val summary = remember(transactions) { TransactionSummary.compute(transactions) }

    Scaffold(
        topBar = { BelriraTopBar("Transakcije", onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Loading and error replace the list only while it is empty, so a refresh keeps the
            // rows already shown.
            when {
                // The order decides the state shown: loading beats an old error while the list is
                // empty. Once rows exist, neither loading nor an error hides them.
                service.isLoading && transactions.isEmpty() -> item(key = "loading") { LoadingCard() }
                service.errorMessage != null && transactions.isEmpty() -> item(key = "error") {
                    EmptyState(Icons.Default.Warning, "Napaka", service.errorMessage)
                }
                transactions.isEmpty() -> item(key = "empty") {
                    EmptyState(Icons.AutoMirrored.Filled.ReceiptLong, "Ni transakcij", "Ta mesec še ni bilo plačil.")
                }
                else -> {
                    // Fixed item keys let the lazy list keep each item's state across
                    // recompositions.
                    item(key = "summary-header") { SectionHeader("Ta mesec") }
                    item(key = "summary") {
                        DashboardCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
                            val net = DashboardFormatters.money(summary.netAmountCents, summary.currency)
                            // Amounts are summed in summary.currency; when transactions use more
                            // than one currency, the total is flagged with "(več valut)" rather
                            // than split by currency.
                            LabeledRow("Promet", if (summary.mixedCurrency) "$net (več valut)" else net)
                            LabeledRow("Prodaje", DashboardFormatters.number(summary.transactionCount))
                            LabeledRow("Kopije", DashboardFormatters.number(summary.copiesSold))
                            LabeledRow("Vračila", DashboardFormatters.money(summary.refundedCents, summary.currency))
                            LabeledRow("Stornirano", DashboardFormatters.money(summary.voidedCents, summary.currency))
                        }
                    }
                    // The count in the header is the length of the whole list.
                    item(key = "list-header") { SectionHeader("Transakcije (${transactions.size})") }
                    // All transaction rows sit inside this one lazy item, so they are composed
                    // together inside one card rather than one by one as they scroll into view.
                    item(key = "list") {
                        DashboardCard(contentPadding = PaddingValues(0.dp)) {
                            transactions.forEachIndexed { index, transaction ->
                                TransactionRow(transaction)
                                // A divider goes only between rows. Its 16dp start inset lines it
                                // up with the row text.
                                if (index < transactions.lastIndex) {
                                    HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TransactionRow(transaction: PaymentTransactionDTO) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A transaction without a location shows "Brez lokacije".
            Text(
                transaction.locationName ?: "Brez lokacije",
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Date, payment method and source share one line joined by " · " and are cut off with
            // an ellipsis when too long.
            Text(
                listOf(
                    DashboardFormatters.dateTime(transaction.createdAt),
                    PaymentLabels.methodLabel(transaction.paymentMethod),
                    PaymentLabels.sourceLabel(transaction.source),
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // This column has no weight, so it takes the width it needs and the left column gets the
        // rest.
        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A missing currency counts as EUR, as in TransactionSummary.
            Text(
                DashboardFormatters.money(transaction.amountCents, transaction.currency ?: "EUR"),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold).tabular(),
                textAlign = TextAlign.End,
            )
            // PaymentLabels supplies both the status text and its colour.
            Text(
                PaymentLabels.statusLabel(transaction.status),
                style = MaterialTheme.typography.labelSmall,
                color = PaymentLabels.statusColor(transaction.status),
            )
        }
    }
}
