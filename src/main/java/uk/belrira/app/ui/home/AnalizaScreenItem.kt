/*
 * Renders the yearly-sales dashboard card, choosing what to show from SalesService's yearlySummary
 * and yearlyErrorMessage. A summary wins over an error, an error over the loading skeleton. An
 * empty summary gets a no-sales message instead of a table. The error branch offers a retry that
 * launches loadYearly in the injected scope, and the card then shows whatever the service exposes
 * when it next renders.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import uk.belrira.app.core.api.services.SalesService
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.SectionSkeleton

/**
 * The caller supplies the scope, and retry loads are launched in it rather than in a coroutine
 * scope tied to the composition.
 */
@Composable
internal fun LazyItemScope.yearlySection(
    salesService: SalesService,
    scope: CoroutineScope
) {
    DashboardCard(
        content = {
            val yearlySummary = salesService.yearlySummary
            val err = salesService.yearlyErrorMessage
            if (yearlySummary != null) {
                // A non-null summary with no rows means loading succeeded but found no
                // sales, so a message replaces an empty table.
                if (yearlySummary.rows.isEmpty()) {
                    androidx.compose.material3.Text(
                        text = "Še ni prodaj.",
                        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else {
                    YearlySalesTable(dto = yearlySummary)
                }
            } else if (err != null) {
                androidx.compose.foundation.layout.Column(
                    verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(
                        8.dp
                    )
                ) {
                    androidx.compose.material3.Text(
                        text = err,
                        color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant,
                        style = androidx.compose.material3.MaterialTheme.typography.bodySmall
                    )
                    // The caller's scope parameter, captured by the click handler.
                    val coroutineScope = scope
                    androidx.compose.material3.TextButton(
                        onClick = {
                            coroutineScope.launch {
                                // Retry reloads only the yearly summary; master data and
                                // locations are left as they are.
                                salesService.loadYearly()
                            }
                        },
                        content = {
                            androidx.compose.material3.Text(text = "Poskusi znova")
                        }
                    )
                }
            } else {
                // With neither a summary nor an error, the section is treated as still
                // loading and shows three placeholder lines.
                SectionSkeleton(count = 3)
            }
        }
    )
}
