/*
 * Shows active locations as a swipeable pager, ordered by today's sales, with a search overlay
 * fading in over it. A load routine fetches the sales summary alongside boxes and locations; the
 * merged rows go through pagerRowsFor, which ranks them and yields the pager pages. One saveable
 * selectedLocationId ties everything together: pickInitialIfNeeded fills it, the settled pager
 * page and search results write it, and effects keyed on it scroll the pager, persist it to
 * SharedPreferences and prefetch thumbnails for the neighbouring pages. Because sales ranking
 * decides the default page, the initial pick waits until the summary request has finished.
 */
package uk.belrira.app.ui.home

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import coil.Coil
import coil.request.ImageRequest
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.AppContainer
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.BoxesService
import uk.belrira.app.core.api.services.LocationsService
import uk.belrira.app.core.api.services.SalesService
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO
import uk.belrira.app.core.contract.LocationSalesSummaryDTO
import uk.belrira.app.core.ui.BoothPhotoLinks
import uk.belrira.app.core.ui.BoothPhotoVariant
import uk.belrira.app.core.ui.ConnectionStatusIcon
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.core.ui.LocationSkeleton
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest

// SharedPreferences file for UI state such as the last opened location.
private const val UI_PREFS = "belrira_ui"

/**
 * Final tiebreak in rankedByToday, so locations with equal sales sort by name under Slovenian
 * collation rules rather than by raw character codes.
 */
private val slovenian = Collator.getInstance(Locale("sl"))

@Composable
fun LocationsHomeScreen(
    nav: NavHostController,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
) {
    val container = LocalAppContainer.current
    val context = LocalContext.current
    // The three services are built once per composition and share the container's api and cache,
    // so the load routine and the search overlay read the same instances.
    val boxesService = remember { BoxesService(container.api, container.cache) }
    val locationsService = remember { LocationsService(container.api, container.cache) }
    val salesService = remember { SalesService(container.api, container.cache) }
    val prefs = remember { context.getSharedPreferences(UI_PREFS, Context.MODE_PRIVATE) }

    // An empty string means nothing is selected yet; rememberSaveable keeps the choice across
    // recreation, and pickInitialIfNeeded stays a no-op once the value is set.
    val selection = rememberSaveable { mutableStateOf("") }
    var selectedLocationId by selection
    // Set even when the summary comes back null, so the initial pick can fall back to unranked
    // order instead of waiting forever.
    val salesLoadedState = remember { mutableStateOf(false) }
    var salesLoaded by salesLoadedState
    var hasCompletedInitialLoad by remember { mutableStateOf(false) }

    val boxes = boxesService.boxes
    val locations = locationsService.locations
    val rows = remember(boxes, locations) { BoxLocationRow.merge(boxes, locations) }
    val summary = salesService.locationSummary
    // Recomputed whenever rows, summary or selection change, because a selected inactive row must
    // be kept in front of the ranked list.
    val pagerRows = remember(rows, summary, selectedLocationId) {
        rows.pagerRowsFor(summary, selectedLocationId)
    }

    fun pickInitialIfNeeded() =
        pickInitialIfNeeded(boxesService, locationsService, prefs, salesService, selection, salesLoadedState)

    // Loads boxes, locations and the sales summary, then picks the initial page.
    val load: suspend () -> Unit = {
        coroutineScope {
            // The summary loads concurrently with boxes and locations, which load one after the
            // other; coroutineScope does not return until this child finishes too.
            launch {
                loadSales(salesService)
                salesLoaded = true
                pickInitialIfNeeded()
            }
            loadBoxes(boxesService)
            loadLocations(locationsService)
            // Set after boxes and locations even if sales are still pending; it gates the empty
            // and error states below.
            hasCompletedInitialLoad = true
            pickInitialIfNeeded()
            // Prefetching for the chosen page only happens if a location could already be picked
            // without sales data, e.g. from the saved id.
            BoxLocationRow.merge(boxesService.boxes, locationsService.locations)
                .firstOrNull { it.id == selectedLocationId }?.location
                ?.let { prefetchRecentPhotos(context, container, it.id) }
        }
    }
    LaunchedEffect(Unit) { load() }
    // Refresh requests rerun the same routine, and a selection that already exists is left
    // unchanged.
    RefreshOnRequest { load() }

    // Pick an initial location once boxes, locations or the summary arrive.
    LaunchedEffect(
        boxesService.boxes.size,
        locationsService.locations.size,
        salesService.locationSummary != null,
    ) {
        // Keyed on list sizes and summary presence, so replacing a list with one of the same
        // length does not retrigger; the load path calls pickInitialIfNeeded directly for that
        // case.
        pickInitialIfNeeded()
    }

    // Persist the active location.
    LaunchedEffect(selectedLocationId) {
        // Skipping the empty value keeps a blank selection from overwriting the saved id.
        if (selectedLocationId.isEmpty()) return@LaunchedEffect
        prefs.edit().putString(LAST_OPENED_KEY, selectedLocationId).apply()
    }

    val pageState = rememberPagerState(pageCount = { pagerRows.size })
    // Lets the long-lived settled-page collector read the latest rows without restarting when
    // pagerRows changes.
    val currentRows by rememberUpdatedState(pagerRows)

    // Follow the settled pager page with the selection.
    LaunchedEffect(pageState) {
        // settledPage updates only after a swipe comes to rest, so the selection, persistence and
        // prefetch do not churn mid-gesture.
        snapshotFlow { pageState.settledPage }.collect { idx ->
            currentRows.getOrNull(idx)?.id?.let { selectedLocationId = it }
        }
    }
    // Scroll the pager when the selection changes elsewhere, e.g. from
    // search. If the id isn't in the current `pagerRows`, the pager stays put.
    LaunchedEffect(selectedLocationId, pagerRows) {
        // When the selection came from a settled swipe, target already equals currentPage, so
        // these two effects do not feed each other.
        val target = pagerRows.indexOfFirst { it.id == selectedLocationId }
        if (target >= 0 && target != pageState.currentPage) {
            // Jumps without animation, so a search pick lands on its page at once.
            pageState.scrollToPage(target)
        }
    }

    // Adjacent-page scout: warm the caches for the ±1 pages so
    // swipes feel instant.
    LaunchedEffect(selectedLocationId, pagerRows) {
        val idx = pagerRows.indexOfFirst { it.id == selectedLocationId }
        if (idx < 0) return@LaunchedEffect
        // Takes the pages right and left of the current one and keeps their location ids; rows
        // without a location are skipped.
        val neighbors = listOf(idx + 1, idx - 1).mapNotNull { pagerRows.getOrNull(it)?.location?.id }
        for (id in neighbors) {
            // Prefetches run one after another; a new selection cancels this effect and stops the
            // remaining ones.
            prefetchRecentPhotos(context, container, id)
        }
    }

    val pagerIndex = pagerRows.indexOfFirst { it.id == selectedLocationId }
    val activeRow = pagerRows.getOrNull(pagerIndex)
    // pagerIndex is -1 when the selection is not among pagerRows, which makes activeRow null and
    // shows the fallback content.
    val hasPagerPage = selectedLocationId.isNotEmpty() && activeRow != null

    Scaffold(
        topBar = {
            BelriraTopBar(
                title = activeRow?.location?.name ?: "Lokacije",
                subtitle = when {
                    !hasPagerPage -> null
                    // Example: the second of five pages gives pagerIndex 1 and the subtitle "2 od
                    // 5 · po zaslužku danes"; a single page shows no counter.
                    pagerRows.size <= 1 -> null
                    else -> "${pagerIndex + 1} od ${pagerRows.size} · po zaslužku danes"
                },
                actions = { ConnectionStatusIcon() },
            )
        },
        bottomBar = {
            Surface(
                modifier = Modifier.imePadding(),
                color = MaterialTheme.colorScheme.background,
            ) {
                SearchFieldContent(
                    searchText = searchText,
                    onSearchTextChange = onSearchTextChange,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            // The boxes error takes precedence when both services report one.
            val errorMessage = boxesService.errorMessage ?: locationsService.errorMessage
            when {
                // Branch order matters: existing rows with no selection yet, e.g. while sales are
                // pending, fall to the skeleton rather than an empty state.
                hasPagerPage -> {
                    // One page composes on each side, and keying by id keeps each page's state
                    // with its location when the ranking reorders.
                    HorizontalPager(
                        state = pageState,
                        modifier = Modifier.fillMaxSize(),
                        beyondViewportPageCount = 1,
                        key = { pagerRows.getOrNull(it)?.id ?: it },
                    ) { pageIndex ->
                        LocationPage(
                            locationId = pagerRows.getOrNull(pageIndex)?.location?.id ?: "",
                            nav = nav,
                        )
                    }
                }
                hasCompletedInitialLoad && (rows.isEmpty() || locations.isEmpty()) && errorMessage != null -> {
                    EmptyState(
                        icon = Icons.Default.LocationOff,
                        title = "Napaka",
                        description = errorMessage,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                hasCompletedInitialLoad && (rows.isEmpty() || locations.isEmpty()) -> {
                    EmptyState(
                        icon = Icons.Default.LocationOff,
                        title = "Ni lokacij",
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                else -> {
                    LocationSkeleton()
                }
            }

            // Live search overlay. Fades in over the page once the user
            // enters a non-empty query.
            AnimatedVisibility(
                visible = searchText.isNotEmpty(),
                enter = fadeIn(animationSpec = tween(150)),
                exit = fadeOut(animationSpec = tween(150)),
            ) {
                // Picking a result sets the selection and clears the query, which hides the
                // overlay; the scroll effect then moves the pager.
                AnimatedSearchContent(
                    searchText = searchText,
                    boxesService = boxesService,
                    locationsService = locationsService,
                    selection = selection,
                    onSearchTextChange = onSearchTextChange,
                )
            }
        }
    }
}

// Picks the saved location, or the today-ranked lead once sales are known.
// A no-op once a selection exists.
internal fun pickInitialIfNeeded(
    boxesService: BoxesService,
    locationsService: LocationsService,
    prefs: SharedPreferences,
    salesService: SalesService,
    selection: MutableState<String>,
    salesLoaded: MutableState<Boolean>,
) {
    var selectedLocationId by selection
    if (selectedLocationId.isNotEmpty()) return
    val allRows = BoxLocationRow.merge(boxesService.boxes, locationsService.locations)
    // Boxes can arrive before the locations; a box row picked then would vanish once they merge.
    if (allRows.isEmpty() || locationsService.locations.isEmpty()) return
    // A saved id only wins if it still matches a merged row, so a deleted location falls
    // through to the ranking.
    val saved = prefs.getString(LAST_OPENED_KEY, "") ?: ""
    if (saved.isNotEmpty() && allRows.any { it.id == saved }) {
        selectedLocationId = saved
        return
    }
    // Before sales are known the selection stays empty; the sales coroutine in load or the
    // effect below calls again later. Example: active A (today 300) and B (today 900) with no
    // saved id picks B; if no row is active, the order is empty and allRows.first() is used.
    if (salesLoaded.value || salesService.locationSummary != null) {
        val order = allRows.pagerRowsFor(salesService.locationSummary, "")
        selectedLocationId = (order.firstOrNull() ?: allRows.first()).id
    }
}

// Active locations ranked by today's sales; a selected row outside that list
// is kept in front.
internal fun List<BoxLocationRow>.pagerRowsFor(
    summary: LocationSalesSummaryDTO?,
    selectedId: String,
): List<BoxLocationRow> {
    val allRows = this
    // Only rows whose location is active become pages. Example: A and B active and C inactive,
    // with C selected, gives [C, ranked A and B]; with no selection or A selected, just the ranked
    // pair.
    val liveRows = allRows.filter { it.location?.isActive == true }
    val ranked = rankedByToday(liveRows, summary)
    val held = allRows.firstOrNull { it.id == selectedId } ?: return ranked
    if (ranked.any { it.id == selectedId }) return ranked
    return listOf(held) + ranked
}

private fun rankedByToday(
    rows: List<BoxLocationRow>,
    summary: LocationSalesSummaryDTO?,
): List<BoxLocationRow> {
    // Without a summary the input order is kept.
    val broadcast = summary ?: return rows
    // First row wins on duplicate location ids.
    val totals = HashMap<String, Pair<Int, Int>>()
    for (s in broadcast.rows) {
        // Each location gets a (today, month) pair, preferring the EUR cents fields and falling
        // back to the net amounts when they are null.
        totals.putIfAbsent(
            s.locationId,
            (s.todayEurCents ?: s.todayNetAmountCents) to
                (s.monthEurCents ?: s.monthNetAmountCents),
        )
    }
    // Locations absent from the summary sort after every listed one.
    val zero = Int.MIN_VALUE to Int.MIN_VALUE
    return rows.sortedWith(Comparator { a, b ->
        val ta = a.location?.id?.let { totals[it] } ?: zero
        val tb = b.location?.id?.let { totals[it] } ?: zero
        // Descending by today, then by month. Example: A (500, 9000) and B (500, 12000) tie on
        // today, so B comes first on month.
        if (ta.first != tb.first) return@Comparator tb.first.compareTo(ta.first)
        if (ta.second != tb.second) return@Comparator tb.second.compareTo(ta.second)
        slovenian.compare(a.location?.name.orEmpty(), b.location?.name.orEmpty())
    })
}

// Warms Coil's caches with a location's recent photo thumbnails so a
// swipe to that page paints instantly.
internal suspend fun prefetchRecentPhotos(
    context: Context,
    container: AppContainer,
    locationId: String,
) {
    // Stays empty if the cache load fails; the error is discarded and nothing is enqueued.
    var photos: List<LocationRecentBoothPhotoDTO> = emptyList()
    runCatching {
        // The key carries the location id and the same limit of 6 that the request sends, so
        // different limits never share an entry.
        container.cache.load(
            "recent-photos:$locationId:6",
            ListSerializer(LocationRecentBoothPhotoDTO.serializer()),
            { photos = it },
        ) {
            container.api.request(
                "GET",
                "locations/$locationId/recent-photos",
                null,
                mapOf("limit" to "6"),
                true,
                ListSerializer(LocationRecentBoothPhotoDTO.serializer()),
            )
        }
    }
    val loader = Coil.imageLoader(context)
    for (photo in photos) {
        val url = BoothPhotoLinks.url(photo, BoothPhotoVariant.THUMBNAIL)
        // Expired links are skipped rather than fetched.
        if (BoothPhotoLinks.isExpired(url)) continue
        // Both Coil caches are keyed by the photo's thumbnail key, not the URL, so a later request
        // with the same key can hit them.
        val cacheKey = BoothPhotoLinks.cacheKey(photo, BoothPhotoVariant.THUMBNAIL)
        val request = ImageRequest.Builder(context)
            .data(url)
            .diskCacheKey(cacheKey)
            .memoryCacheKey(cacheKey)
            .build()
        // Enqueue does not wait, so the function returns before the images finish downloading.
        loader.enqueue(request)
    }
}

/**
 * SharedPreferences key in UI_PREFS that holds the last selected location id, read by
 * pickInitialIfNeeded.
 */
private const val LAST_OPENED_KEY = "locations.lastOpenedId"
