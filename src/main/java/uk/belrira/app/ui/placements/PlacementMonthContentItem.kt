/*
 * Draws one month as a calendar grid inside a card, with weeks starting on Monday: a row of
 * weekday labels, then one row per week of seven equal-width cells. Each date becomes a string key
 * that is looked up in the team and plan maps and compared with the shared selected state. Tapping
 * a cell writes its key into that state, which recomposes every reader of it.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.PlacementPlanDTO
import uk.belrira.app.core.contract.PlacementTeamDayDTO
import uk.belrira.app.core.ui.DashboardCard
import java.time.LocalDate
import java.time.YearMonth

@Composable
private fun PlacementMonthContentItem(
    month: YearMonth,
    today: LocalDate,
    teamByDay: Map<String, List<PlacementTeamDayDTO>>,
    planStarts: Map<String, List<PlacementPlanDTO>>,
    planEnds: Map<String, List<PlacementPlanDTO>>,
    selected: MutableState<String>,
) {
    DashboardCard(contentPadding = PaddingValues(8.dp)) {
        Row(Modifier.fillMaxWidth()) {
            for (name in weekdayShort) {
                Text(
                    name, Modifier.weight(1f), textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        // Number of empty cells before the 1st, with weeks starting on Monday
        val firstWeekday = month.atDay(1).dayOfWeek.value - 1
        // Rounds up (leading blanks + days) / 7; a 31-day month starting on Sunday has 6 blanks,
        // so (31 + 6 + 6) / 7 = 6 rows.
        val weeks = ((month.lengthOfMonth() + firstWeekday) + 6) / 7
        for (w in 0 until weeks) {
            Row(Modifier.fillMaxWidth()) {
                for (i in 0 until 7) {
                    // Zero-based day index: negative in the leading blanks and past the month
                    // length in the trailing ones, both drawn as spacers.
                    val dayInMonth = w * 7 + i - firstWeekday
                    if (dayInMonth in 0 until month.lengthOfMonth()) {
                        val date = month.atDay(dayInMonth + 1)
                        // ISO yyyy-MM-dd text, the form used to look up the maps and to match the
                        // selected state.
                        val key = date.toString()
                        val isToday = date == today
                        val isSelected = key == selected.value
                        // Columns 5 and 6 are Saturday and Sunday because the grid starts on
                        // Monday.
                        val isWeekend = i >= 5
                        val teamDays = teamByDay[key] ?: emptyList()
                        // Only days where a plan starts or ends are flagged; days between them are
                        // not.
                        val hasPlan = planStarts.containsKey(key) || planEnds.containsKey(key)
                        // Keyed on the state and the date, so each cell keeps the same click
                        // lambda across recompositions.
                        val setSelectedDay = remember(selected, key) {
                            { selected.value = key }
                        }
                        MonthCell(
                            day = dayInMonth + 1,
                            selected = isSelected,
                            highlighted = isToday,
                            muted = isWeekend,
                            teams = teamDays,
                            hasOperating = hasPlan,
                            onClick = setSelectedDay,
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        // Takes the same width share as a day cell, so dates stay under their
                        // weekday label.
                        Spacer(Modifier.weight(1f).aspectRatio(0.8f))
                    }
                }
            }
        }
    }
}
