/*
 * Renders one month's header in a lazy placements list: a row whose arrows step the shown month
 * back or forward, plus a Today button when the shown month is not the current one. Every action
 * works only by writing the caller's monthKey state, and Today also writes selected.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import java.time.LocalDate
import java.time.YearMonth

import uk.belrira.app.core.api.services.PlacementsService

// Month header of the placements calendar: previous/next month navigation and a jump back to today.
@Composable
internal fun LazyItemScope.PlacementMonthItem(
    month: YearMonth,
    today: LocalDate,
    monthKey: MutableState<String>,
    selected: MutableState<String>,
    service: PlacementsService,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // monthKey holds months as YearMonth.toString text, so anything reading it must parse that
        // year-month form.
        IconButton(onClick = { monthKey.value = month.minusMonths(1L).toString() }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = null)
        }
        // monthValue runs 1 to 12, so monthFull is read at positions 0 to 11. weight(1f) gives the
        // title all space between the arrows, keeping it centred.
        Text(
            text = monthFull[month.monthValue - 1] + " " + month.year,
            modifier = Modifier.weight(1.0f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // plusMonths rolls December into January of the following year, as minusMonths does the
        // other way.
        IconButton(onClick = { monthKey.value = month.plusMonths(1L).toString() }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        }
    }
    // Only offer the jump back when another month is shown
    if (month != YearMonth.from(today)) {
        TextButton(
            onClick = { onTodayClick(today, service, monthKey, selected) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Today")
        }
    }
}

/**
 * Sets monthKey to the month containing date and replaces the selection with service.today in the
 * same click.
 */
private fun onTodayClick(
    date: LocalDate,
    service: PlacementsService,
    monthKey: MutableState<String>,
    selected: MutableState<String>,
) {
    monthKey.value = YearMonth.from(date).toString()
    selected.value = service.today
}
