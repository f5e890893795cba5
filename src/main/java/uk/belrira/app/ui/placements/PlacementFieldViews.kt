/*
 * Renders two Compose views of the placement data held by a PlacementsService: a list of locations
 * grouped into collapsible sections, and a month calendar with a card for the selected day. Both
 * views read the service's lists directly and build filtered, grouped maps inside remember blocks
 * keyed on those lists and the lowercased search text, so the grouping is rebuilt only when an
 * input changes. In the section view each location gets a card whose overflow menu writes a
 * section choice back through saveLocationSection in a coroutine. In the month view, the shown
 * month and the selected day are saveable ISO strings; moving between months resets the selection,
 * and the grid cells and the day card look things up in the same by-day maps.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.ChevronLeft
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.text.Collator
import java.time.LocalDate
import java.time.YearMonth
import java.util.Locale
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.contract.PlacementPlanDTO
import uk.belrira.app.core.contract.PlacementSections
import uk.belrira.app.core.contract.PlacementTeamDayDTO
import uk.belrira.app.core.ui.DashboardCard

/**
 * Weekday labels in Monday-first order; the month grid below counts its leading blanks from
 * Monday, so this order must match that offset.
 */
internal val weekdayShort = listOf("pon", "tor", "sre", "čet", "pet", "sob", "ned")

/**
 * Indexed by monthValue - 1, so January (monthValue 1) reads index 0 and December reads index 11.
 */
internal val monthFull = listOf(
    "Januar", "Februar", "Marec", "April", "Maj", "Junij",
    "Julij", "Avgust", "September", "Oktober", "November", "December",
)

/**
 * Matches after trimming and lowercasing, so " Test-A" and "TESTING" both count; only the section
 * view drops these, and the month view shows them.
 */
private fun isTestLocation(name: String): Boolean = name.trim().lowercase().startsWith("test")

/**
 * Returns the earliest upcoming date for a location across both sources, or null when neither has
 * one; dates are ISO strings, so string order is date order.
 */
private fun firstVisit(service: PlacementsService, locationId: String): String? {
    // Only team days on or after today count; the earliest of them, or null if there are none.
    val teams = service.teamDays
        .filter { it.locationId == locationId && it.day >= service.today }
        .map { it.day }.minOrNull()
    // Only plans of kind "operate" that start today or later count; a plan that began earlier and
    // is still running is ignored.
    val ops = service.plans
        .filter { it.locationId == locationId && it.kind == "operate" && it.from >= service.today }
        .map { it.from }.minOrNull()
    // listOfNotNull drops a missing source, so a team day on the 10th and an operate start on the
    // 7th give the 7th, and two nulls give null.
    return listOfNotNull(teams, ops).minOrNull()
}

/** Vse lokacije razdeljene po sekcijah; sekcije (akordeoni) se zložijo. */
@Composable
fun PlacementLocationSectionsContent(
    service: PlacementsService,
    editable: Boolean,
    searchText: String,
    onOpenLocation: (LocationDTO) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Slovenian collation orders names with č, š and ž by the language's rules instead of by raw
    // code points; it is created once per composition.
    val collator = remember { Collator.getInstance(Locale("sl")) }
    // An empty result means no filtering; every comparison below uses this lowercased form against
    // lowercased fields.
    val search = searchText.trim().lowercase()
    // The set holds the keys of collapsed sections; a section keyed "closed" starts collapsed, and
    // every other section starts expanded.
    var collapsed by rememberSaveable { mutableStateOf(setOf("closed")) }

    // Recomputed only when one of these keys changes; they cover every input the grouping reads,
    // so an edit to plans or team days can reorder the locations.
    val bySection = remember(service.locations, service.locationSections, service.history, service.teamDays, service.plans, search) {
        service.locations
            .filter { !isTestLocation(it.name) }
            .filter { search.isEmpty()
                || it.name.lowercase().contains(search)
                || (it.boxSerialNumber?.lowercase()?.contains(search) == true) }
            .map { Triple(it, service.sectionOf(it.id), firstVisit(service, it.id)) }
            .groupBy { it.second }
            .mapValues { (_, list) ->
                list.sortedWith { a, b ->
                    val (va, vb) = a.third to b.third
                    // Sort order: a location with an upcoming visit comes before one without,
                    // earlier visits come first, and equal or missing visits fall back to collated
                    // names. For example, visits on the 5th, none, and the 3rd sort as the 3rd,
                    // the 5th, then the location with none.
                    when {
                        va != null && vb != null && va != vb -> va.compareTo(vb)
                        va != null && vb == null -> -1
                        va == null && vb != null -> 1
                        else -> collator.compare(a.first.name, b.first.name)
                    }
                }.map { it.first }
            }
    }

    // Item keys must be unique in the list; each location appears in exactly one group, so a
    // repeated key can only come from a location id that occurs twice in service.locations.
    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Only sections listed in PlacementSections.all are drawn, in that order; a location
        // grouped under any other key is never shown.
        for (section in PlacementSections.all) {
            // A section with no matching locations still shows its header, with a count of 0.
            val locations = bySection[section] ?: emptyList()
            // Read once per composition, so the header's click lambda toggles against the state
            // seen when it was drawn; the reassignment of collapsed then triggers a fresh pass.
            val isCollapsed = collapsed.contains(section)
            // The header stays visible while the section is collapsed, so it is always there to
            // expand it again.
            item(key = "head-$section") {
                Row(
                    Modifier.fillMaxWidth()
                        .clickable { collapsed = if (isCollapsed) collapsed - section else collapsed + section }
                        .padding(vertical = 4.dp, horizontal = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A right-pointing arrow marks a collapsed section and a down arrow an
                    // expanded one.
                    Icon(
                        if (isCollapsed) Icons.Rounded.KeyboardArrowRight else Icons.Rounded.KeyboardArrowDown,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        PlacementSections.label(section),
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                        color = PlacementColors.sectionColor(section),
                    )
                    // One location takes the singular word; zero and two or more take the other
                    // form.
                    val more = if (locations.size == 1) "lokacija" else "lokacij"
                    Text("${locations.size} $more", style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // The weighted spacer pushes the hint to the right edge, where it is cut to
                    // one line with an ellipsis.
                    Spacer(Modifier.weight(1f))
                    Text(
                        PlacementSections.hint(section),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Collapsed sections emit no body items at all, not even the empty-state text.
            if (!isCollapsed) {
                // This shows both when a section really has no locations and when the search
                // filtered all of them out.
                if (locations.isEmpty()) {
                    item(key = "empty-$section") {
                        Text(
                            "Ni lokacij.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
                        )
                    }
                }
                // The card's click passes the location back to the caller; the section is part of
                // the key, so the item key changes when a location moves to another section.
                for (dto in locations) {
                    item(key = "loc-$section-${dto.id}") {
                        LocationSectionCard(service, dto, section, editable) { onOpenLocation(dto) }
                    }
                }
            }
        }
    }
}

/**
 * Builds one location's card: its name, a metadata line, its next plans and team days, and, when
 * editable, a menu for overriding its section.
 */
@Composable
internal fun LocationSectionCard(
    service: PlacementsService,
    dto: LocationDTO,
    section: String,
    editable: Boolean,
    onClick: () -> Unit,
) {
    // The scope is tied to this card's composition, so a save still running when the card leaves
    // the composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // A non-null entry means the section was chosen by hand; null means it comes from status,
    // which decides both the meta tag and the menu's check marks.
    val manual = service.locationSections[dto.id]
    val plans = service.upcomingPlans(dto.id)
    // Shows the next two team days from today on, earliest first.
    val teamDays = service.teamDays.filter { it.locationId == dto.id && it.day >= service.today }
        .sortedBy { it.day }.take(2)

    // The end padding is small because the menu button that follows brings its own touch area.
    DashboardCard(contentPadding = PaddingValues(start = 16.dp, top = 10.dp, end = 4.dp, bottom = 10.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // Only this column opens the location; the menu sits beside it, so tapping the menu
            // does not also open the location.
            Column(
                Modifier.weight(1f).clickable(onClick = onClick),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    dto.name,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Blank parts are dropped before joining, so a location with no country, no box
                // and no manual section shows only the no-box label.
                val meta = listOfNotNull(
                    dto.country.takeIf { it.isNotEmpty() }?.let { PlacementCatalog.country(it) },
                    dto.boxSerialNumber?.let { "box $it" } ?: "brez boxa",
                    if (manual != null) "ročno" else null,
                ).joinToString(" · ")
                Text(meta, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)

                // At most two plans are shown, in the order upcomingPlans returns them.
                for (plan in plans.take(2)) {
                    PlanLine(plan)
                }
                for (teamDay in teamDays) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        PlacementTeamChip(teamDay.team, teamDay.task, size = 18.dp)
                        Text(
                            "${PlacementCatalog.teamTask(teamDay.task)} ${PlacementDay.weekdayName(teamDay.day)} ${PlacementDay.format(teamDay.day)}",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The warning is shown only in the "setup" section, and only when the location has
                // neither a plan nor a team day to show.
                if (plans.isEmpty() && teamDays.isEmpty() && section == "setup") {
                    Text("Ni plana ne ekipe", style = MaterialTheme.typography.bodySmall,
                        color = PlacementColors.orange)
                }
            }
            // Choosing a new section starts a save in the card's scope; null means going back to
            // the automatic section.
            if (editable) {
                SectionMenu(section, manual) { newSection ->
                    scope.launch { saveLocationSection(service, dto, newSection) }
                }
            }
        }
    }
}

/**
 * Draws one plan as a small colored bar and a date range; plans of kind "none" get a faded gray
 * bar and a different prefix.
 */
@Composable
private fun PlanLine(dto: PlacementPlanDTO) {
    // Any kind other than "none" gets the operating color and the plain plan prefix.
    val isNone = dto.kind == "none"
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(
            Modifier.size(18.dp, 6.dp)
                .background(
                    if (isNone) PlacementColors.gray.copy(alpha = 0.5f) else PlacementColors.operating,
                    RoundedCornerShape(3.dp),
                )
        )
        // The box suffix is added only when the plan carries a serial number.
        Text(
            (if (isNone) "Ne delamo nič " else "Plan ") +
                PlacementDay.formatRange(dto.from, dto.to) +
                (dto.boxSerialNumber?.let { " · box $it" } ?: ""),
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Offers "automatic" plus every section; current is the section the location is shown in, and
 * manual is the hand-set override, or null.
 */
@Composable
private fun SectionMenu(current: String, manual: String?, onPick: (String?) -> Unit) {
    // Plain remember, so the menu closes whenever this composable leaves the composition.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The trigger button and the menu share this Box, so the menu opens anchored to the
        // button.
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Rounded.MoreVert, contentDescription = null)
        }
        // Every item closes the menu first, and then reports only a real change.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Picking automatic calls onPick(null) only if a manual override exists; its check
            // mark shows when there is none.
            DropdownMenuItem(
                text = { Text("Samodejno (po statusu)") },
                onClick = { expanded = false; if (manual != null) onPick(null) },
                trailingIcon = if (manual == null) ({ Icon(Icons.Rounded.Check, null) }) else null,
            )
            // The divider separates the automatic option from the list of sections.
            HorizontalDivider()
            // A section's check mark shows only under a manual override. Picking the section a
            // location already sits in automatically still calls onPick, which turns that section
            // into a manual choice.
            for (section in PlacementSections.all) {
                DropdownMenuItem(
                    text = { Text(PlacementSections.label(section)) },
                    onClick = { expanded = false; if (section != manual) onPick(section) },
                    trailingIcon = if (section == current && manual != null) ({ Icon(Icons.Rounded.Check, null) }) else null,
                )
            }
        }
    }
}

// Mesecni pogled

/** Koledarski pogled po dnevih z ekipami + delovni dnevi. */
@Composable
fun PlacementMonthContent(
    service: PlacementsService,
    searchText: String,
    onOpenDay: (LocationDTO, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // service.today must be an ISO yyyy-MM-dd string, since it is parsed with the default
    // LocalDate format.
    val today = remember(service.today) { LocalDate.parse(service.today) }
    // Stored as a YearMonth string such as "yyyy-MM" so it survives recreation, and parsed again
    // on every pass.
    var displayed by rememberSaveable { mutableStateOf(YearMonth.from(today).toString()) }
    val month = YearMonth.parse(displayed)
    // Holds an ISO day string, which is compared directly with grid cells and used as a key into
    // the by-day maps.
    var selectedDay by rememberSaveable { mutableStateOf(service.today) }
    val search = searchText.trim().lowercase()

    // Search matches only location names here, not box serials as in the section view.
    val teamsByDay = remember(service.teamDays, search) {
        service.teamDays
            .filter { search.isEmpty() || it.locationName.lowercase().contains(search) }
            .groupBy { it.day }
    }
    // Only "operate" plans appear in the calendar.
    val opPlans = remember(service.plans, search) {
        service.plans.filter {
            it.kind == "operate" && (search.isEmpty() || it.locationName.lowercase().contains(search))
        }
    }
    // Plans are indexed by their first and last ISO day; a plan whose from equals to lands in both
    // maps, so it gets both a start line and an end line.
    val startsByDay = remember(opPlans) { opPlans.groupBy { it.from } }
    // Days between a plan's start and its end are in neither map, so they get no operating marker
    // in the grid.
    val endsByDay = remember(opPlans) { opPlans.groupBy { it.to } }

    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 4.dp, bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The header moves the shown month and also selects that month's first day, which keeps
        // the day card inside the shown month.
        item(key = "month-head") {
            // The "Danes" chip appears only when another month is shown; it goes back to today's
            // month and selects today.
            val nowMonth = YearMonth.from(today)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Stepping back from January moves to December of the previous year, because
                // YearMonth handles the year change.
                IconButton(onClick = {
                    val previous = month.minusMonths(1)
                    displayed = previous.toString(); selectedDay = previous.atDay(1).toString()
                }) { Icon(Icons.Rounded.ChevronLeft, null) }
                // monthValue runs from 1 to 12, hence the minus one.
                Text("${monthFull[month.monthValue - 1]} ${month.year}", style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Hidden for the current month, where the chip would do nothing.
                if (month != nowMonth) {
                    Row(
                        Modifier.clip(CircleShape)
                            .clickable { displayed = nowMonth.toString(); selectedDay = service.today }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Icon(Icons.Rounded.Event, null, modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text("Danes", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
                // Moving forward selects the first day of the next month.
                IconButton(onClick = {
                    val next = month.plusMonths(1)
                    displayed = next.toString(); selectedDay = next.atDay(1).toString()
                }) { Icon(Icons.Rounded.ChevronRight, null) }
            }
        }
        // Builds a Monday-first grid: leading nulls for the days before the first, then one ISO
        // string per day, split into rows of seven.
        item(key = "month-grid") {
            val total = month.lengthOfMonth()
            val first = month.atDay(1)
            // DayOfWeek.value is 1 for Monday and 7 for Sunday, so a month starting on Wednesday
            // gets 2 blanks and one starting on Sunday gets 6.
            val empty = first.dayOfWeek.value - 1
            val cells = (1..total).map { month.atDay(it).toString() }
            // The last row can be short: a 31-day month starting on Sunday has 6 + 31 = 37 cells,
            // giving five full weeks and a final row of 2.
            val weeks = (List(empty) { null as String? } + cells).chunked(7)
            Card(shape = RoundedCornerShape(10.dp), colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
                border = CardDefaults.outlinedCardBorder()) {
                Column(Modifier.padding(horizontal = 4.dp, vertical = 7.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(Modifier.fillMaxWidth()) {
                        for (d in weekdayShort) {
                            Text(d, style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
                        }
                    }
                    // Each row splits its width into seven equal weights, counting blanks and
                    // padding spacers.
                    for (week in weeks) {
                        Row(Modifier.fillMaxWidth()) {
                            for (iso in week) {
                                // The blank spacer uses the same aspect ratio and padding as a
                                // real cell, so rows keep one height.
                                if (iso == null) {
                                    Spacer(Modifier.weight(1f).aspectRatio(0.8f).padding(2.dp))
                                } else {
                                    // The day number is taken from the last two characters of the
                                    // ISO string, so a day string ending in "05" gives 5.
                                    MonthCell(
                                        day = iso.takeLast(2).toInt(), selected = iso == selectedDay,
                                        highlighted = iso == today.toString(),
                                        muted = iso.take(7) != month.toString(),
                                        teams = teamsByDay[iso] ?: emptyList(),
                                        hasOperating = startsByDay.containsKey(iso) || endsByDay.containsKey(iso),
                                        onClick = { selectedDay = iso }, modifier = Modifier.weight(1f),
                                    )
                                }
                            }
                            // Keep the cells of a short last week as wide as the others.
                            repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
                        }
                    }
                }
            }
        }
        // The header follows the selected day, which can be any day the grid offers, not just a
        // day in the current month.
        item(key = "day-head") {
            Text(
                dayHeader(selectedDay, service.today).lowercase(),
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp),
            )
        }
        // Sorted by team and then by location name; the unsorted map entry is what the grid cell
        // shows.
        val teams = (teamsByDay[selectedDay] ?: emptyList()).sortedWith(compareBy({ it.team }, { it.locationName }))
        val starts = startsByDay[selectedDay] ?: emptyList()
        val ends = endsByDay[selectedDay] ?: emptyList()
        // The selected day is part of the key, so picking another day swaps in a new item and does
        // not reuse the old one's state.
        item(key = "day-card-$selectedDay") {
            DashboardCard {
                // The empty text appears only when there are no team days, no plan starts and no
                // plan ends.
                if (teams.isEmpty() && starts.isEmpty() && ends.isEmpty()) {
                    Text("Ta dan ne delujemo.", style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    // A team line opens that team day's location; if the location id is not in
                    // service.locations, tapping does nothing.
                    for (teamDay in teams) {
                        DayLine(
                            icon = { PlacementTeamChip(teamDay.team, teamDay.task, size = 20.dp) },
                            title = teamDay.locationName,
                            subtitle = "Ekipa ${teamDay.team} · ${PlacementCatalog.teamTask(teamDay.task)}",
                        ) {
                            service.locations.firstOrNull { it.id == teamDay.locationId }?.let { onOpenDay(it, teamDay.day) }
                        }
                    }
                    // Starts are listed before ends, both after the team lines.
                    for (plan in starts) PlanEdgeLine(service, plan, "Začetek obratovanja", onOpenDay)
                    for (plan in ends) PlanEdgeLine(service, plan, "Konec obratovanja") { location, _ -> onOpenDay(location, plan.to) }
                }
            }
        }
    }
}

/**
 * Shows one plan's start or end in the day card, with a thinner, slightly faded operating bar as
 * its icon.
 */
@Composable
private fun PlanEdgeLine(
    service: PlacementsService, dto: PlacementPlanDTO, prefix: String,
    onOpenDay: (LocationDTO, String) -> Unit,
) {
    // The prefix says whether this is a start or an end; the full range and the box, if any,
    // follow it.
    val subtitle = "$prefix · ${PlacementDay.formatRange(dto.from, dto.to)}" +
        (dto.boxSerialNumber?.let { " · box $it" } ?: "")
    DayLine(
        icon = {
            Box(
                Modifier.size(14.dp, 4.dp)
                    .background(PlacementColors.operating.copy(alpha = 0.85f), RoundedCornerShape(2.dp))
            )
        },
        title = dto.locationName,
        subtitle = subtitle,
    ) {
        // When no location with the plan's id exists, the tap does nothing.
        service.locations.firstOrNull { it.id == dto.locationId }?.let { onOpenDay(it, dto.from) }
    }
}

/**
 * A clickable row with a fixed 24dp icon slot, so icons of different sizes line up, and a title
 * and subtitle that fill the remaining width.
 */
@Composable
private fun DayLine(icon: @Composable () -> Unit, title: String, subtitle: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The fixed box centres the 20dp chips and the 14dp bars in the same column.
        Box(Modifier.size(24.dp), contentAlignment = Alignment.Center) { icon() }
        Column(Modifier.weight(1f)) {
            // Only the title is cut to one line; the subtitle wraps.
            Text(title, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * A calendar cell: the day number in a circle, up to two team chips, and a bar when a plan starts
 * or ends that day.
 */
@Composable
internal fun MonthCell(
    day: Int, selected: Boolean, highlighted: Boolean,
    muted: Boolean, teams: List<PlacementTeamDayDTO>, hasOperating: Boolean,
    onClick: () -> Unit, modifier: Modifier = Modifier,
) {
    // The tinted background marks today, and the filled circle marks the selection; both can
    // appear on the same cell.
    val cellBg = if (highlighted) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent
    val circleBg = if (selected) Modifier.background(MaterialTheme.colorScheme.primary, CircleShape) else Modifier
    // Text color checks selected first, then muted, so a selected muted day still uses the
    // on-primary color.
    val circleText = when { selected -> MaterialTheme.colorScheme.onPrimary
        muted -> MaterialTheme.colorScheme.onSurfaceVariant; else -> MaterialTheme.colorScheme.onSurface }
    // The outer padding comes before the background and click, so the tinted and clickable area is
    // inset from the cell's edge.
    Column(
        modifier.aspectRatio(0.8f).padding(2.dp).background(cellBg, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick).padding(top = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Box(Modifier.size(24.dp).then(circleBg), contentAlignment = Alignment.Center) {
            Text("$day", style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal), color = circleText)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.CenterVertically) {
            // Chips are sorted by team and limited to two, so five teams show two chips followed
            // by "+3".
            for (t in teams.sortedBy { it.team }.take(2)) PlacementTeamChip(t.team, t.task, size = 14.dp)
            if (teams.size > 2) {
                Text("+${teams.size - 2}", style = MaterialTheme.typography.labelSmall)
            }
        }
        // The bar appears only on days where a plan starts or ends.
        if (hasOperating) {
            Box(Modifier.size(14.dp, 3.dp).background(PlacementColors.operating, RoundedCornerShape(2.dp)))
        }
    }
}
