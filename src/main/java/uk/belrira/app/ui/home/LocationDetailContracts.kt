/*
 * The contracts card of a location (admins only): the uploaded contract files with their date,
 * size, uploader and note. Tapping one asks the API for a download link and opens it in the
 * browser; the row shows a spinner while the link is being fetched.
 */
package uk.belrira.app.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationContractsService
import uk.belrira.app.core.contract.LocationContractDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.SectionSkeleton

/**
 * Unlike the sibling cards, this one takes its scope and context from the caller. The link fetch
 * runs in that scope, and the browser is started from that context.
 */
@Composable
internal fun LocationDetailContracts(
    contractsService: LocationContractsService,
    scope: CoroutineScope,
    context: Context,
) {
    // contracts is null until a load finishes or after it fails; an empty list means the load
    // succeeded with no files.
    val contracts = contractsService.contracts
    LocationCardSection(title = "Pogodbe") {
        // The error shows above whatever follows, including a list that is already loaded.
        contractsService.errorMessage?.let { LocationMutedText(it, useHint = true) }
        when {
            // The skeleton shows only while the list is null and there is no error; after a failed
            // load only the error text remains.
            contracts == null -> if (contractsService.errorMessage == null) SectionSkeleton(2)
            // With files present, the else branch lists them newest first by createdAt.
            contracts.isEmpty() -> LocationMutedText("Za to lokacijo ni naloženih pogodb.")
            else -> contracts.sortedByDescending { it.createdAt }.forEach { contract ->
                ContractRow(contract, opening = contractsService.openingId == contract.id) {
                    // The link opens as an ACTION_VIEW intent; FLAG_ACTIVITY_NEW_TASK allows
                    // starting it from a context that is not an activity.
                    scope.launch {
                        // A failed link leaves its reason in errorMessage, shown above the list.
                        contractsService.downloadUrl(contract)?.let { url ->
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                    }
                }
            }
        }
    }
}

/**
 * The row stops taking taps while its own link is being fetched, which is when openingId equals
 * its id, so repeated taps during a fetch are ignored.
 */
@Composable
private fun ContractRow(contract: LocationContractDTO, opening: Boolean, onOpen: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !opening, onClick = onOpen)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The spinner takes the icon's place only in the row that is opening.
        if (opening) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Icon(Icons.Default.Description, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
        Column(Modifier.weight(1f)) {
            Text(contract.fileName, style = MaterialTheme.typography.bodyMedium)
            // listOfNotNull skips any missing part. For example, a known date, 12 288 bytes and no
            // uploader give "date · 12 KB".
            Text(
                listOfNotNull(
                    DashboardFormatters.date(contract.createdAt),
                    fileSize(contract.sizeBytes),
                    contract.uploadedByName,
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Blank notes are hidden as well as null ones.
            contract.note?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** "850 B", "12 KB" or "1,4 MB". */
private fun fileSize(bytes: Int): String = when {
    // Below 1024 the raw count is shown, e.g. 850 gives "850 B".
    bytes < 1024 -> "$bytes B"
    // Integer division truncates: 12 288 gives "12 KB" and 2047 gives "1 KB". Larger sizes use
    // Locale.US so that there is a dot to swap for a comma: 1 468 006 bytes / 1 048 576 = 1.4,
    // which becomes "1,4 MB".
    bytes < 1024 * 1024 -> "${bytes / 1024} KB"
    else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0)).replace(".", ",")
}
