/*
 * Renders the placements calendar screen: it loads data through a PlacementsService, keeps the
 * mode, filter, search and zoom choices in saveable state, and feeds them into two remembered
 * derivations. filterPlacements narrows the service's placements to the shown date range, the
 * filters and the search text. buildTimelineRows then combines that result with locations, team
 * days and sales history to produce ordered timeline rows. The chip row and statistics appear only
 * in the timeline and list modes; the other modes receive the service and the untrimmed search
 * text directly. Taps navigate by joining placement or location ids and dates into route strings.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.PlacementsService
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementOperating
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.NoticeHost
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.SearchField
import uk.belrira.app.core.ui.SectionSkeleton
import uk.belrira.app.core.ui.rememberSnackbarHostState
import uk.belrira.app.ui.navigation.ShellTopBarActions
import java.text.Collator
import java.util.Locale

/**
 * Koledar postavitev z več načini prikaza. Vrstica filtrov (država, status, sezonskost, razvrstitev)
 * in statistika sta prikazani le v načinih časovnice in seznama; ostali načini uporabljajo samo iskalnik.
 */
@Composable
fun PlacementsCalendarScreen(nav: NavHostController, onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val service = remember(container) { PlacementsServiceHolder.get(container) }
    // When there is no user or no role, the lambda receives null, which matches neither role
    // string, so editing is off. The flag controls the floating action button and editing in the
    // sections and team-days modes.
    val editable = container.auth.user?.role.let { it == "admin" || it == "location_manager" }
    // The collator orders location names by Slovenian rules in buildTimelineRows, so letters such
    // as č and š sort in their alphabet position rather than by code point.
    val collator = remember { Collator.getInstance(Locale("sl")) }

    // Saveable state lets the chosen mode survive recreation of the screen. The screen opens in
    // team-days mode by default.
    var mode by rememberSaveable { mutableStateOf(PlacementsMode.TEAMS) }
    // An empty string means "no country filter". The same rule applies to status below, and the
    // menu's first option writes it back.
    var country by rememberSaveable { mutableStateOf("") }
    var status by rememberSaveable { mutableStateOf("") }
    var seasonality by rememberSaveable { mutableStateOf(PlacementsSeasonality.ALL) }
    var order by rememberSaveable { mutableStateOf(PlacementsOrder.STANDARD) }
    var zoom by rememberSaveable { mutableStateOf(PlacementTimelineZoom.MONTH) }
    var search by rememberSaveable { mutableStateOf("") }

    val snackbar = rememberSnackbarHostState()
    PlacementNotices(service = service, snackbar = snackbar)

    // LaunchedEffect keyed on Unit runs the initial load once, when the screen enters composition,
    // and does not repeat it on recomposition.
    LaunchedEffect(Unit) { service.load() }
    RefreshOnRequest { service.load() }

    // The query is normalised once, so both filters compare it against lowercased text. For
    // example, "  Bled " becomes "bled".
    val trimmedSearch = search.trim().lowercase()
    // Search is left out on purpose, so clearing the chips never touches the text field. The sort
    // order does count, so a non-standard order alone shows the clear chip and the "no match"
    // empty text.
    val hasFilters = country.isNotEmpty() || status.isNotEmpty() ||
        seasonality != PlacementsSeasonality.ALL || order != PlacementsOrder.STANDARD

    val yearRoundLocationIds = service.yearRoundLocationIds

    // The list is recomputed only when one of these keys changes. The sort order is not a key
    // because filtering does not depend on it.
    val filtered = remember(
        service.placements, service.rangeFrom, service.rangeTo, country, status, seasonality,
        trimmedSearch, yearRoundLocationIds,
    ) {
        filterPlacements(service, country, status, seasonality, trimmedSearch, yearRoundLocationIds)
    }

    // The rows are rebuilt whenever locations, team days, history or the sort order change. This
    // happens even while a mode other than the timeline is shown.
    val timelineRows: List<PlacementTimelineRow> = remember(
        filtered, service.locations, service.teamDays, service.history,
        country, status, seasonality, order, trimmedSearch, yearRoundLocationIds,
    ) {
        buildTimelineRows(
            service, filtered, country, status, seasonality, order, trimmedSearch, yearRoundLocationIds, collator,
        )
    }

    /** Samo države, v katerih so lokacije; če takih ni, vse države iz kataloga. */
    val countryOptions = remember(service.locations) {
        // Filtering the catalog list, rather than the location set, keeps the catalog's order.
        // When no location has a country the catalog contains, the menu falls back to every
        // catalog country.
        val inLocations = service.locations.map { it.country }.toSet()
        val filtered = PlacementCatalog.countries.filter { it in inLocations }
        filtered.ifEmpty { PlacementCatalog.countries }
    }

    Scaffold(
        topBar = { BelriraTopBar(title = "Koledar postavitev", onBack = onBack, actions = { ShellTopBarActions() }) },
        snackbarHost = { NoticeHost(snackbar) },
        floatingActionButton = { PlacementsCalendarFab(editable = editable, nav = nav) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                SearchField(value = search, onValueChange = { search = it }, placeholder = "Išči po imenu, kraju, boxu …")

                // The tab index is the enum ordinal. This works because the tabs below are emitted
                // in entries order, so the index of each tab equals the ordinal of its mode.
                ScrollableTabRow(
                    selectedTabIndex = mode.ordinal,
                    containerColor = MaterialTheme.colorScheme.background,
                    edgePadding = 0.dp,
                    divider = {},
                ) {
                    PlacementsMode.entries.forEach { current ->
                        Tab(
                            selected = mode == current,
                            onClick = { mode = current },
                            text = { Text(current.label, style = MaterialTheme.typography.labelLarge) },
                            selectedContentColor = MaterialTheme.colorScheme.primary,
                            unselectedContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                // Filtri in statistika le za časovnico in seznam.
                if (mode == PlacementsMode.TIMELINE || mode == PlacementsMode.LIST) {
                    // A horizontal scroll keeps the four chips and the optional clear chip on one
                    // line on narrow screens instead of clipping them.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The leading "" option restores the unfiltered state. Because current is
                        // "" in that state, the menu places its check mark next to "Vse države".
                        FilterMenuChip(
                            label = if (country.isEmpty()) "Vse države" else PlacementCatalog.country(country),
                            selected = country.isNotEmpty(),
                            options = listOf("" to "Vse države") + countryOptions.map { it to PlacementCatalog.country(it) },
                            current = country,
                            onSelect = { country = it },
                        )
                        FilterMenuChip(
                            label = if (status.isEmpty()) "Vsi statusi" else PlacementCatalog.status(status),
                            selected = status.isNotEmpty(),
                            options = listOf("" to "Vsi statusi") + PlacementCatalog.statuses.map { it to PlacementCatalog.status(it) },
                            current = status,
                            onSelect = { status = it },
                        )
                        // FilterMenuChip works only with strings, so enums pass through their
                        // names. The name is mapped back on selection, and an unknown name leaves
                        // the value unchanged.
                        FilterMenuChip(
                            label = seasonality.label,
                            selected = seasonality != PlacementsSeasonality.ALL,
                            options = PlacementsSeasonality.entries.map { it.name to it.label },
                            current = seasonality.name,
                            onSelect = { value -> PlacementsSeasonality.entries.firstOrNull { it.name == value }?.let { seasonality = it } },
                        )
                        FilterMenuChip(
                            label = order.label,
                            selected = order != PlacementsOrder.STANDARD,
                            options = PlacementsOrder.entries.map { it.name to it.label },
                            current = order.name,
                            onSelect = { value -> PlacementsOrder.entries.firstOrNull { it.name == value }?.let { order = it } },
                        )
                        if (hasFilters) {
                            // Only the four chip values are reset. The search text and the
                            // timeline zoom stay as they are.
                            AssistChip(
                                onClick = {
                                    country = ""; status = ""
                                    seasonality = PlacementsSeasonality.ALL; order = PlacementsOrder.STANDARD
                                },
                                label = { Text("Počisti") },
                                leadingIcon = { Icon(Icons.Default.Clear, contentDescription = null, modifier = Modifier.size(16.dp)) },
                            )
                        }
                    }

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // The statistics count the filtered placements, not the timeline rows, so
                        // locations without placements do not affect the numbers.
                        Text(
                            statsText(filtered),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f),
                        )
                        // Gostota prikaza velja le za časovnico.
                        if (mode == PlacementsMode.TIMELINE) {
                            ZoomMenu(zoom = zoom, onSelect = { zoom = it })
                        }
                    }
                }
            }

            val error = service.errorMessage
            when {
                // The skeleton appears only on a load with nothing cached. During a reload that
                // already has placements or locations, the current content stays on screen.
                service.isLoading && service.placements.isEmpty() && service.locations.isEmpty() -> {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text("Nalagam koledar …", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        SectionSkeleton(8)
                    }
                }
                // An error replaces the content only when no placements are held. With placements
                // present, the branch falls through to the mode content, which shows the existing
                // data.
                error != null && service.placements.isEmpty() -> {
                    EmptyState(Icons.Default.EventBusy, "Koledarja ni mogoče naložiti", error)
                }
                else -> when (mode) {
                    // A row without a location, one made from an unlocated placement, ignores
                    // team-day taps, because the route needs a location id.
                    PlacementsMode.TIMELINE -> PlacementTimelineView(
                        rows = timelineRows,
                        rangeFrom = service.rangeFrom,
                        rangeTo = service.rangeTo,
                        today = service.today,
                        zoom = zoom,
                        onOpenPlacement = { placement -> nav.navigate("placement/" + placement.id) },
                        onOpenDay = { row, date ->
                            row.location?.let { location -> nav.navigate("placement/day/" + location.id + "/" + date) }
                        },
                        modifier = Modifier.weight(1f),
                    )
                    PlacementsMode.LIST -> {
                        // isDefault is true only when there is no search text and every chip is at
                        // its default.
                        val isDefault = trimmedSearch.isEmpty() && !hasFilters
                        PlacementListContent(
                            service = service,
                            placements = filtered,
                            showUpcoming = isDefault,
                            emptyMessage = if (hasFilters || trimmedSearch.isNotEmpty()) {
                                "Nobena postavitev ne ustreza filtrom."
                            } else {
                                "V koledarju še ni postavitev."
                            },
                            onOpen = { dto -> nav.navigate("placement/" + dto.id) },
                            modifier = Modifier.weight(1f),
                        )
                    }
                    // The sections, month and team-days modes receive the raw search string and
                    // apply no chip filters. The chip row is hidden in these modes.
                    PlacementsMode.SECTIONS -> PlacementLocationSectionsContent(
                        service = service,
                        editable = editable,
                        searchText = search,
                        onOpenLocation = { loc -> nav.navigate("placement/day/" + loc.id + "/" + service.today) },
                        modifier = Modifier.weight(1f),
                    )
                    PlacementsMode.MONTH -> PlacementMonthContent(
                        service = service,
                        searchText = search,
                        onOpenDay = { location, date -> nav.navigate("placement/day/" + location.id + "/" + date) },
                        modifier = Modifier.weight(1f),
                    )
                    PlacementsMode.TEAMS -> PlacementTeamDaysContent(
                        service = service,
                        canEdit = editable,
                        searchText = search,
                        onOpenDay = { location, date -> nav.navigate("placement/day/" + location.id + "/" + date) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

/** Povzetek: aktivne postavitve, konflikti boxa in opozorila. */
private fun statsText(placements: List<PlacementDTO>): String {
    // For example, with 5 placements, 3 active, 1 of them active with box conflicts, and 2 with
    // warnings, the result is "3 aktivnih od 5 · 1 s konfliktom boxa · 2 z opozorilom". Conflicts
    // are counted only on active placements, but warnings are counted on all of them.
    val activeRanges = placements.count { it.isActive }
    val conflicts = placements.count { it.conflictList.isNotEmpty() && it.isActive }
    val withWarnings = placements.count { it.warningList.isNotEmpty() }
    var stats = "$activeRanges aktivnih od ${placements.size}"
    if (conflicts > 0) stats += " · $conflicts s konfliktom boxa"
    if (withWarnings > 0) stats += " · $withWarnings z opozorilom"
    return stats
}

/** Filtrski čip s spustnim menijem; `options` so pari (vrednost, prikazno besedilo). */
@Composable
private fun FilterMenuChip(
    label: String,
    selected: Boolean,
    options: List<Pair<String, String>>,
    current: String,
    onSelect: (String) -> Unit,
) {
    // The open flag belongs to each chip instance. Because DropdownMenu sits in the same Box as
    // the chip, the menu drops down from that chip.
    var open by remember { mutableStateOf(false) }
    Box {
        FilterChip(
            selected = selected,
            onClick = { open = true },
            label = { Text(label, maxLines = 1) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null, modifier = Modifier.size(16.dp)) },
        )
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Selecting an item reports its value first and then closes the menu. Dismissing the
            // menu by tapping outside only closes it and leaves the selection unchanged.
            options.forEach { (value, text) ->
                DropdownMenuItem(
                    text = { Text(text) },
                    trailingIcon = if (value == current) {
                        { Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp)) }
                    } else {
                        null
                    },
                    onClick = { onSelect(value); open = false },
                )
            }
        }
    }
}

/** Izbira gostote prikaza časovnice. */
@Composable
private fun ZoomMenu(zoom: PlacementTimelineZoom, onSelect: (PlacementTimelineZoom) -> Unit) {
    // This follows the same pattern as FilterMenuChip but works directly with the zoom enum, so no
    // mapping from names is needed.
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { open = true }) {
            Text(zoom.label, style = MaterialTheme.typography.labelMedium)
            Icon(Icons.Default.ArrowDropDown, contentDescription = "Gostota")
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            PlacementTimelineZoom.entries.forEach { entry ->
                DropdownMenuItem(
                    text = { Text(entry.label) },
                    trailingIcon = if (entry == zoom) {
                        { Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp)) }
                    } else {
                        null
                    },
                    onClick = { onSelect(entry); open = false },
                )
            }
        }
    }
}

/**
 * Sezonskost se presoja po lokaciji. Postavitve brez lokacije veljajo za sezonske.
 */
private fun passesSeasonality(
    seasonality: PlacementsSeasonality,
    yearRoundLocationIds: Set<String>,
    locationId: String?,
): Boolean = when (seasonality) {
    // A missing location id counts as seasonal and is always rejected under YEAR_ROUND. The else
    // branch lets ALL and YEAR_ROUND_LAST through unfiltered, since YEAR_ROUND_LAST only changes
    // ordering in buildTimelineRows.
    PlacementsSeasonality.SEASONAL -> locationId == null || locationId !in yearRoundLocationIds
    PlacementsSeasonality.YEAR_ROUND -> locationId != null && locationId in yearRoundLocationIds
    else -> true
}

/** Postavitve v prikazanem obdobju, zožene s filtri in iskalnim nizom (že v malih črkah). */
private fun filterPlacements(
    service: PlacementsService,
    country: String,
    status: String,
    seasonality: PlacementsSeasonality,
    query: String,
    yearRoundLocationIds: Set<String>,
): List<PlacementDTO> = service.placements.filter { dto ->
    if (dto.setupFrom > service.rangeTo || dto.teardownTo < service.rangeFrom) return@filter false
    // The date check above keeps a placement whose setup-to-teardown span overlaps the shown
    // range, with both ends inclusive. A placement set up exactly on rangeTo is kept; one torn
    // down the day before rangeFrom is dropped.
    if (country.isNotEmpty() && dto.country != country) return@filter false
    if (status.isNotEmpty() && dto.status != status) return@filter false
    if (!passesSeasonality(seasonality, yearRoundLocationIds, dto.locationId)) return@filter false
    // A placement matches if any non-null text field contains the query as a substring. Null
    // fields are dropped by listOfNotNull, so a placement with no city can still match on its
    // name.
    if (query.isNotEmpty()) {
        val haystack = listOfNotNull(
            dto.name, dto.city, dto.arrangedByName, dto.designName, dto.boxSerialNumber, dto.locationName,
        ).map { it.lowercase() }
        if (haystack.none { it.contains(query) }) return@filter false
    }
    // The placement passed the date range and every active filter.
    true
}

/** Vrstice časovnice: najprej lokacije v izbranem vrstnem redu, nato postavitve brez lokacije. */
private fun buildTimelineRows(
    service: PlacementsService,
    placements: List<PlacementDTO>,
    country: String,
    status: String,
    seasonality: PlacementsSeasonality,
    order: PlacementsOrder,
    query: String,
    yearRoundLocationIds: Set<String>,
    collator: Collator,
): List<PlacementTimelineRow> {
    // Placements without a location are left out of this map and become their own rows further
    // down.
    val placementsByLocation = placements.filter { it.locationId != null }.groupBy { it.locationId }
    val teamDaysByLocation = service.teamDays.groupBy { it.locationId }

    // A location stays when its name or box serial contains the query, or when it still has any
    // placement. Placements are already narrowed by the query and filters, so a location without a
    // matching name is kept through one of its matching placements.
    val eligible = service.locations
        .filter { dto ->
            if (country.isNotEmpty() && dto.country != country) return@filter false
            // Seasonality is judged by the location id here, matching how placements are judged by
            // their locationId.
            if (!passesSeasonality(seasonality, yearRoundLocationIds, dto.id)) return@filter false
            // Under status filtering, the next step also drops every location that has no
            // placement left after the status filter.
            if (query.isNotEmpty() &&
                !dto.name.lowercase().contains(query) &&
                dto.boxSerialNumber?.lowercase()?.contains(query) != true &&
                placementsByLocation[dto.id] == null
            ) return@filter false
            true
        }
        .let { list ->
            if (status.isEmpty()) list
            else list.filter { dto -> placementsByLocation[dto.id] != null }
        }

    // Dnevi prodaje po lokaciji za razvrstitev SALES_DAYS.
    val salesDaysByLocation = service.history?.locations
        ?.associate { it.locationId to PlacementOperating.salesDays(it.periods) }
        ?: emptyMap()

    // The rank orders locations by state: those with a box first, then those without a box, then
    // inactive ones. Under YEAR_ROUND_LAST, a year-round location gets 10 added, so an active
    // year-round location with a box ranks 10, after an inactive seasonal one at 2.
    fun rank(loc: LocationDTO): Int {
        val base = when {
            !loc.isActive -> 2                        // deaktivirane na konec
            loc.boxId != null -> 0                    // postavljene prve
            else -> 1                                 // nato brez boxa
        }
        // Pri YEAR_ROUND_LAST gredo celoletne lokacije za vse ostale.
        return if (seasonality == PlacementsSeasonality.YEAR_ROUND_LAST && yearRoundLocationIds.contains(loc.id)) {
            base + 10
        } else {
            base
        }
    }

    // Ties on rank are broken by name through the Slovenian collator, which gives a stable
    // alphabetical order within each group.
    val ordered = eligible.sortedWith { a, b ->
        val ra = rank(a)
        val rb = rank(b)
        // For SALES_DAYS, only the year-round split from the +10 offset is kept, and the box and
        // active ranking is ignored. Within each group, more sales days come first: a location
        // with 30 days comes before one with 12, and equal counts fall back to name.
        if (order == PlacementsOrder.SALES_DAYS) {
            val la = ra >= 10
            val lb = rb >= 10
            if (la != lb) {
                if (la) 1 else -1
            } else {
                // A location missing from the sales history, or every location when history is
                // null, counts as 0 days and sorts last within its group.
                val pa = salesDaysByLocation[a.id] ?: 0
                val pb = salesDaysByLocation[b.id] ?: 0
                if (pa != pb) pb.compareTo(pa) else collator.compare(a.name, b.name)
            }
        } else {
            if (ra != rb) ra.compareTo(rb) else collator.compare(a.name, b.name)
        }
    }

    // Each eligible location gets a row, even when it has no placements or team days. Missing map
    // entries become empty lists.
    val locationRows = ordered.map { loc ->
        PlacementTimelineRow(
            id = loc.id,
            title = loc.name,
            subtitle = loc.boxSerialNumber,
            location = loc,
            placements = placementsByLocation[loc.id].orEmpty(),
            history = service.history(loc.id),
            teamDays = teamDaysByLocation[loc.id].orEmpty(),
            isActive = loc.isActive,
        )
    }

    // Postavitve brez lokacije dobijo vsaka svojo vrstico, urejeno po začetku postavitve.
    val unassignedRows = placements
        .filter { it.locationId == null }
        .sortedBy { it.setupFrom }
        .map { dto ->
            PlacementTimelineRow(
                id = "plan-" + dto.id,
                title = dto.name,
                subtitle = (listOfNotNull(dto.boxSerialNumber, dto.city)).firstOrNull() ?: "načrt",
                location = null,
                placements = listOf(dto),
                history = null,
                teamDays = emptyList(),
                isActive = dto.isActive,
            )
        }

    // Location rows always come before unassigned rows. The unassigned rows come from the already
    // filtered placements, so they follow the same filters and search, but the sort order does not
    // move them.
    return locationRows + unassignedRows
}
