/*
 * Renders the sessions card body in three stacked parts: a summary table from the overview, an
 * hourly chart whose day range lives in hourlyDays, and a list of individual sessions. Each part
 * chooses on its own between its data, its own service's error message, or a loading skeleton, so
 * one failing load does not hide the others. Choosing a new range in the chart writes hourlyDays,
 * which the caller owns, and so recomposes this section.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import uk.belrira.app.core.api.services.LocationOverviewService
import uk.belrira.app.core.api.services.LocationSessionsService
import uk.belrira.app.core.contract.LocationOverviewDTO
import uk.belrira.app.core.ui.SectionSkeleton

/** Seje — povzetek, urni graf in seznam sej. */
internal class SessionsSectionContent(
    private val overview: LocationOverviewDTO?,
    private val overviewService: LocationOverviewService,
    private val sessionsService: LocationSessionsService,
    private val hourlyDays: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        with(scope) {
        // A present summary is shown even if overviewService also reports an error.
        val summary = overview?.sessions
        if (summary != null) {
            SessionsSummaryTable(summary)
        } else if (overviewService.errorMessage != null) {
            LocationMutedText(text = overviewService.errorMessage ?: "", useHint = true)
        } else {
            SectionSkeleton(count = 3)
        }

        Spacer(Modifier.height(10.dp))

        // Hourly data loaded for another day range is not shown.
        val hourly = sessionsService.hourly?.takeIf { it.days == hourlyDays.intValue }
        // The chart receives null while loading or while only data for a previous range is held,
        // and is always given the selected range; errored reflects only the hourly load.
        LocationSessionHoursChart(
            hourly = hourly,
            days = hourlyDays.intValue,
            onSelectDays = { hourlyDays.intValue = it },
            errored = sessionsService.hourlyError != null,
        )

        Spacer(Modifier.height(10.dp))

        val sessions = sessionsService.sessions
        // Branch order matters: an empty list gets its own note, a non-empty list renders even if
        // an error is set, and the error shows only while no list has arrived.
        when {
            sessions != null && sessions.isEmpty() -> {
                LocationMutedText(
                    "Ni shranjenih sej. Ko gost gre skozi kiosk, se seje pojavijo tukaj po uspešnem prenosu iz avtomata.",
                    useHint = true,
                )
            }
            sessions != null -> {
                LocationSessionTableHeader()
                for (session in sessions) {
                    // Sessions that started today get a faint primary-colour rounded background;
                    // other rows use a plain modifier.
                    val rowMod = if (LocationDetailFormat.isToday(session.startedAt)) {
                        Modifier
                            .background(
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.08f),
                                RoundedCornerShape(6.dp),
                            )
                    } else {
                        Modifier
                    }
                    LocationSessionRowView(session = session, modifier = rowMod)
                }
            }
            sessionsService.errorMessage != null -> {
                LocationMutedText(text = sessionsService.errorMessage ?: "", useHint = true)
            }
            else -> {
                SectionSkeleton(count = 4)
            }
        }
        }
    }
}
