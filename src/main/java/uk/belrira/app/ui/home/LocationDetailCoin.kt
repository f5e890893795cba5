/*
 * The coin acceptor card of a location: the last report (whether filling runs and the content of
 * each coin tube) and, in edit mode, the fill start/stop and empty-tubes commands. Emptying asks
 * for confirmation first; the shared flag opens the dialog and its buttons clear it.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.CoinAcceptorTubeDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusPill

/**
 * The card and the dialog are siblings. The dialog is composed after the card only while
 * confirmEmpty is true, so it stays independent of what the card draws.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LocationDetailCoin(
    settings: LocationSettingsService,
    editable: Boolean,
) {
    val scope = rememberCoroutineScope()
    // remember keeps the flag across recompositions, but an open confirmation is lost when the
    // composable leaves the composition.
    val confirmEmpty = remember { mutableStateOf(false) }
    // A null coinAcceptor means there is no report yet; the subtitle and the tube list both branch
    // on it.
    val acceptor = settings.coinAcceptor
    val currency = settings.location.currency
    // The subtitle lambda is created only when filling is exactly true. A missing acceptor or a
    // null or false filling passes null, so no pill appears.
    LocationCardSection(
        title = "Žetonarna",
        subtitle = if (acceptor?.filling == true) {
            { StatusPill(text = "Polnjenje teče", color = StatusColors.blue) }
        } else {
            null
        },
    ) {
        if (acceptor == null) {
            LocationMutedText("Žetonarna še ni poročala o stanju cevi.")
        } else {
            // snapshotAge can return null, and then no report-age line is shown.
            DashboardFormatters.snapshotAge(acceptor.reportedAt)?.let { LocationMutedText("Poročilo $it", useHint = true) }
            // One row per tube, in the order the report lists them.
            acceptor.tubes.forEach { tube -> CoinTubeRow(tube, currency) }
            // The total appears only when there are tubes. For example, tubes worth 1200 and 800
            // cents pass 2000 cents to money.
            if (acceptor.tubes.isNotEmpty()) {
                LocationValueRow("Skupaj v ceveh", DashboardFormatters.money(acceptor.tubes.sumOf { it.tubeValueCents }, currency))
            }
        }
        // The command buttons appear in edit mode even when no report exists yet.
        if (editable) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // All three commands share one disabled flag from the "coin" pending key, so any
                // coin command in flight blocks the others.
                CoinAcceptorFlowRowContent(
                    scope = scope,
                    service = settings,
                    disabled = settings.isPending("coin"),
                    confirmEmptyDelegate = confirmEmpty,
                    firstLabel = { Text("Začni polnjenje") },
                    secondLabel = { Text("Končaj polnjenje") },
                    emptyLabel = { Text("Izprazni cevi") },
                )
            }
        }
    }
    if (confirmEmpty.value) {
        AlertDialog(
            onDismissRequest = { confirmEmpty.value = false },
            title = { Text("Izprazni cevi?") },
            text = { Text("Avtomat izplača vse kovance iz cevi žetonarne.") },
            confirmButton = { CoinAcceptorTextButton(scope, settings, confirmEmpty) { Text("Izprazni") } },
            dismissButton = { CoinAcceptorCancelButton(confirmEmpty) { Text("Prekliči") } },
        )
    }
}

/**
 * One tube row: the coin value takes the spare width, followed by the coin count (a dash when
 * null) and the tube's total value.
 */
@Composable
private fun CoinTubeRow(tube: CoinAcceptorTubeDTO, currency: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            DashboardFormatters.money(tube.valueCents, currency),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            tube.tubeCount?.let { "$it kov." } ?: "—",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(DashboardFormatters.money(tube.tubeValueCents, currency), style = MaterialTheme.typography.bodyMedium)
    }
}
