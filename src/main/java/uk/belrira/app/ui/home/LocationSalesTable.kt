/*
 * Renders a sortable per-location sales table with a header row of clickable sort headers, one row
 * per location holding today, month and year amounts, and a footer of column totals. The sort
 * column and direction live in remembered state inside LocationSalesTable. Header clicks change
 * that state, and sortRows rebuilds the row order only when the summary or either state value
 * changes. SortHeader and AmountCell receive the current key so they can mark the active column,
 * while total sums each amount column over all rows.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.Collator
import java.util.Locale
import uk.belrira.app.core.contract.LocationSalesRowDTO
import uk.belrira.app.core.contract.LocationSalesSummaryDTO
import uk.belrira.app.core.ui.DashboardFormatters
import uk.belrira.app.core.ui.DashboardTheme

/**
 * Shared name comparator using the collation rules of the sl locale, so names are ordered as words
 * rather than by raw character codes.
 */
private val collator: Collator = Collator.getInstance(Locale("sl"))

/**
 * The weights split the width left after spacing: the name column gets 1.5 / (1.5 + 3 × 0.62) ≈
 * 45% and each amount column about 18.5%. Header, body and footer rows use the same weights so
 * their columns line up.
 */
private const val NAME_WEIGHT = 1.5f
private const val AMOUNT_WEIGHT = 0.62f

@Composable
fun LocationSalesTable(summary: LocationSalesSummaryDTO) {
    // Sort state is remembered before the empty check, so it is read on every composition and
    // survives a summary that is briefly empty. The table starts on today's amounts, highest
    // first.
    var sortKey by remember { mutableStateOf(LocationSalesSortKey.TODAY) }
    var descending by remember { mutableStateOf(true) }

    if (summary.rows.isEmpty()) {
        Text("Ni lokacij.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        return
    }

    // Sorting reruns only when the summary, key or direction changes, not on every recomposition.
    val rows = remember(summary, sortKey, descending) { summary.rows.sortRows(sortKey, descending) }
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            SortHeader("Lokacija", LocationSalesSortKey.NAME, sortKey, descending, Modifier.weight(NAME_WEIGHT), alignEnd = false) {
                // Clicking the active column flips the direction. Choosing a new column resets the
                // direction, ascending for names and descending for amounts, so a first click
                // shows names in alphabetical order or the largest sales first.
                if (sortKey == it) descending = !descending else { sortKey = it; descending = it != LocationSalesSortKey.NAME }
            }
            SortHeader("D €", LocationSalesSortKey.TODAY, sortKey, descending, Modifier.weight(AMOUNT_WEIGHT)) {
                if (sortKey == it) descending = !descending else { sortKey = it; descending = true }
            }
            SortHeader("M €", LocationSalesSortKey.MONTH, sortKey, descending, Modifier.weight(AMOUNT_WEIGHT)) {
                if (sortKey == it) descending = !descending else { sortKey = it; descending = true }
            }
            SortHeader("L €", LocationSalesSortKey.YEAR, sortKey, descending, Modifier.weight(AMOUNT_WEIGHT)) {
                if (sortKey == it) descending = !descending else { sortKey = it; descending = true }
            }
        }
        HorizontalDivider()

        rows.forEachIndexed { idx, row ->
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                Row(
                    modifier = Modifier.weight(NAME_WEIGHT),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The rank is the row's position after sorting, so it follows the current
                    // order rather than staying tied to a location.
                    Text(
                        "${idx + 1}.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                        style = MaterialTheme.typography.labelSmall.tabular(),
                        modifier = Modifier.widthIn(min = 22.dp),
                        textAlign = TextAlign.End,
                    )
                    // The flag appears only when the row has a country; otherwise the name sits
                    // right after the rank.
                    row.country?.let { CountryFlag(it, size = 18.dp) }
                    Text(
                        row.locationName,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Only the cell in the active sort column is bold. Under NAME, no amount cell is.
                AmountCell(row.todayEurCents, sortKey == LocationSalesSortKey.TODAY, Modifier.weight(AMOUNT_WEIGHT))
                AmountCell(row.monthEurCents, sortKey == LocationSalesSortKey.MONTH, Modifier.weight(AMOUNT_WEIGHT))
                AmountCell(row.yearEurCents, sortKey == LocationSalesSortKey.YEAR, Modifier.weight(AMOUNT_WEIGHT))
            }
        }
        HorizontalDivider()
        Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Skupaj",
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(NAME_WEIGHT),
            )
            // Footer totals are always bold and count missing amounts as zero, so a column with no
            // values still gets a formatted zero instead of a dash.
            AmountCell(summary.total { it.todayEurCents }, true, Modifier.weight(AMOUNT_WEIGHT))
            AmountCell(summary.total { it.monthEurCents }, true, Modifier.weight(AMOUNT_WEIGHT))
            AmountCell(summary.total { it.yearEurCents }, true, Modifier.weight(AMOUNT_WEIGHT))
        }
    }
}

/**
 * Adds up one amount field across every row, with nulls counted as 0. For example, 300, null and
 * 200 give 500.
 */
private fun LocationSalesSummaryDTO.total(value: (LocationSalesRowDTO) -> Int?): Int =
    rows.sumOf { value(it) ?: 0 }

/**
 * NAME has no amount, so it maps to null. sortRows returns early for NAME and never reaches this
 * branch with it.
 */
private fun LocationSalesSortKey.value(dto: LocationSalesRowDTO): Int? = when (this) {
    LocationSalesSortKey.NAME -> null
    LocationSalesSortKey.TODAY -> dto.todayEurCents
    LocationSalesSortKey.MONTH -> dto.monthEurCents
    LocationSalesSortKey.YEAR -> dto.yearEurCents
}

// Rows without a value go last; equal values fall back to the name order.
private fun List<LocationSalesRowDTO>.sortRows(
    key: LocationSalesSortKey,
    descending: Boolean,
): List<LocationSalesRowDTO> {
    val compareName = Comparator<LocationSalesRowDTO> { a, b -> collator.compare(a.locationName, b.locationName) }
    if (key == LocationSalesSortKey.NAME) {
        // For NAME the whole comparator is reversed, so descending gives the reverse of the
        // collated name order.
        return if (descending) sortedWith(compareName.reversed()) else sortedWith(compareName)
    }
    return sortedWith { a, b ->
        val av = key.value(a)
        val bv = key.value(b)
        // Missing values go last in both directions because these branches sit outside the
        // descending check. Name ties stay ascending even when amounts are descending. Example,
        // today descending with A=500, B=null, C=500, D=900: D, A, C, B.
        when {
            av == null && bv == null -> compareName.compare(a, b)
            av == null -> 1
            bv == null -> -1
            av != bv -> if (descending) bv.compareTo(av) else av.compareTo(bv)
            else -> compareName.compare(a, b)
        }
    }
}

@Composable
private fun SortHeader(
    title: String,
    column: LocationSalesSortKey,
    currentKey: LocationSalesSortKey,
    descending: Boolean,
    modifier: Modifier = Modifier,
    alignEnd: Boolean = true,
    onClick: (LocationSalesSortKey) -> Unit,
) {
    val selected = currentKey == column
    // The whole header cell, title and icon together, is the click target. It reports its own
    // column, which the caller compares with the current key.
    Row(
        modifier = modifier.clickable { onClick(column) },
        horizontalArrangement = if (alignEnd) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            color = if (selected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        // Inactive columns show a neutral up-down mark. The active column shows a down arrow when
        // descending and an up arrow when ascending.
        val icon = when {
            !selected -> Icons.Default.UnfoldMore
            descending -> Icons.Default.KeyboardArrowDown
            else -> Icons.Default.KeyboardArrowUp
        }
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = if (selected) DashboardTheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun AmountCell(value: Int?, selected: Boolean, modifier: Modifier = Modifier) {
    // Missing amounts print a dash, and present ones go through DashboardFormatters.compactWhole.
    // End alignment lines the numbers up on their right edge under the header.
    Text(
        text = value?.let(DashboardFormatters::compactWhole) ?: "—",
        modifier = modifier,
        textAlign = TextAlign.End,
        style = MaterialTheme.typography.bodyMedium.copy(
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        ).tabular(),
        maxLines = 1,
    )
}
