/*
 * Shows the detail page for one location, first resolving its record from the cached location list
 * or a direct request, then handing it to a content composable that builds and loads a set of
 * per-location services. The content reads state from those services and from the signed-in user's
 * role to decide which cards appear. A single reload function fetches every section in parallel
 * and is reused for the first entry and for refresh requests. Selected photos and camera snapshots
 * open as overlays drawn after the main layout.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.BoothPhotosService
import uk.belrira.app.core.api.services.BoxesService
import uk.belrira.app.core.api.services.LocationContractsService
import uk.belrira.app.core.api.services.LocationOverviewService
import uk.belrira.app.core.api.services.LocationPriceHistoryService
import uk.belrira.app.core.api.services.LocationSessionsService
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.api.services.SurveillanceCamerasService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO
import uk.belrira.app.core.ui.LocationSkeleton
import uk.belrira.app.core.ui.NoticeHost
import uk.belrira.app.core.ui.NoticeSnackbar
import uk.belrira.app.core.ui.PhotoViewerDialog
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.RefreshOnRequest
import uk.belrira.app.core.ui.TransactionSummary
import uk.belrira.app.core.ui.rememberSnackbarHostState

@Composable
fun LocationDetailScreen(locationId: String, nav: NavHostController, onBack: (() -> Unit)?, isWide: Boolean) {
    val deps = LocalAppContainer.current
    val cache = deps.cache
    val api = deps.api
    // Keyed on locationId so switching locations resets the value; it starts from the cached
    // location list when an entry with a matching id exists, otherwise null.
    var loaded by remember(locationId) { mutableStateOf<LocationDTO?>(cache.cached("locations", ListSerializer(LocationDTO.serializer()))?.first?.firstOrNull { it.id == locationId }) }
    // Requests the location only when the cache had no match; runCatching turns any failure into
    // null, which leaves the placeholder from the next lines on screen.
    LaunchedEffect(locationId) { if (loaded == null) loaded = runCatching { api.request("GET", "locations/$locationId", null, emptyMap(), true, LocationDTO.serializer()) }.getOrNull() }
    val dto = loaded
    // While no record is available, wide layouts show a skeleton and narrow ones an empty scaffold
    // with only a top bar; the early return keeps the content composable from running without a
    // location.
    if (dto == null) { if (isWide) LocationSkeleton() else Scaffold(topBar = { BelriraTopBar("Lokacija", onBack = onBack, actions = { }) }) { }; return }
    LocationDetailContent(dto, nav, onBack, isWide)
}

@Composable
private fun LocationDetailContent(dto: LocationDTO, nav: NavHostController, onBack: (() -> Unit)?, isWide: Boolean) {
    val deps = LocalAppContainer.current
    val auth = deps.auth
    val coordinator = deps.coordinator
    val cache = deps.cache
    val api = deps.api
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // A missing user or role becomes an empty string, which matches neither role, so all editing
    // and admin sections stay hidden.
    val role = auth.user?.role.orEmpty()
    val canEdit = role == "admin" || role == "location_manager"
    val isAdmin = role == "admin"
    // Services are remembered per location id, so opening another location builds fresh instances
    // instead of reusing loaded state.
    val settings = remember(dto.id) { LocationSettingsService(api, dto) }
    val overviewSvc = remember(dto.id) { LocationOverviewService(api, cache) }
    val photosSvc = remember(dto.id) { BoothPhotosService(api, cache) }
    val camSvc = remember(dto.id) { SurveillanceCamerasService(api, cache) }
    val sessionsSvc = remember(dto.id) { LocationSessionsService(api, cache) }
    val priceSvc = remember(dto.id) { LocationPriceHistoryService(api, cache) }
    val contractSvc = remember(dto.id) { LocationContractsService(api, cache) }
    val boxesSvc = remember(dto.id) { BoxesService(api, cache) }
    // Held as state objects, because the list hands them to its sections, which write them.
    val selectedPhotoIdState = remember { mutableStateOf<String?>(null) }
    val recentPhotosState = remember { mutableStateOf<List<LocationRecentBoothPhotoDTO>>(emptyList()) }
    val snapshotUrlState = remember { mutableStateOf<String?>(null) }
    val hourlyDaysState = remember { mutableIntStateOf(90) }
    val priceDaysState = remember { mutableIntStateOf(14) }
    val showAllPriceChangesState = remember { mutableStateOf(false) }
    var selectedPhotoId by selectedPhotoIdState
    val recentPhotos by recentPhotosState
    var snapshotUrl by snapshotUrlState
    val hourlyDays by hourlyDaysState
    val priceDays by priceDaysState
    val location = settings.location
    val overview = overviewSvc.overview
    // The dedicated photo list wins once it has entries; until then the photos bundled in the
    // overview are shown, or nothing if the overview is not loaded yet.
    val photos = photosSvc.photos.ifEmpty { overview?.photos ?: emptyList() }
    val summary = TransactionSummary.compute(overview?.transactions ?: emptyList())
    val issues = coordinator.rowsForLocation(dto.id)
    val box = location.boxId?.let { id -> boxesSvc.boxes.firstOrNull { it.id == id } }
    // Only printers belonging to this location are passed in, and just the first built status is
    // kept; with no overview or no printers the tile is skipped.
    val statusModel = LocationPrinterStatus.build(overview?.printers?.filter { it.locationId == dto.id } ?: emptyList(), listOf(location)).firstOrNull()
    // Only an explicit false hides the camera section; a null flag counts as having a camera.
    val hasCam = location.hasSurveillanceCamera != false
    // Newest snapshot first by string comparison of the timestamp; cameras without one become
    // empty strings and sort last.
    val cameras = camSvc.cameras.filter { it.locationId == dto.id }.sortedByDescending { it.lastSnapshotAt.orEmpty() }

    // Loads all sections in parallel; contracts are loaded afterwards for admins only.
    suspend fun reload() {
        // coroutineScope waits for every launched load to finish, so contracts load only after all
        // sections complete; a failure in one child cancels its siblings and propagates out of
        // reload.
        coroutineScope {
            launch { loadLocationOverview(overviewSvc, dto) }; launch { loadLocationPhotos(photosSvc, dto) }; launch { loadLocationSettings(settings, canEdit) }
            launch { camSvc.load() }; launch { sessionsSvc.loadSessions(dto.id) }; launch { sessionsSvc.loadHourly(dto.id, hourlyDays) }
            launch { priceSvc.load(dto.id, priceDays) }; launch { boxesSvc.load() }
        }
        if (isAdmin) contractSvc.load(dto.id)
    }
    // Runs the full reload once per location id; RefreshOnRequest reuses the same function.
    LaunchedEffect(dto.id) { reload() }
    RefreshOnRequest { reload() }
    // These effects are keyed on the selected day ranges, so changing a range in a chart reloads
    // only that series; each also runs once on entry.
    LaunchedEffect(hourlyDays) { sessionsSvc.loadHourly(dto.id, hourlyDays) }
    LaunchedEffect(priceDays) { priceSvc.load(dto.id, priceDays) }

    val snack = rememberSnackbarHostState()
    NoticeSnackbar(settings.notice, snack)
    // Keyed on the notice id, so a new notice restarts the 3-second timer before it is cleared.
    LaunchedEffect(settings.notice?.id) { if (settings.notice != null) { delay(3000); settings.notice = null } }

    // The sections of the list read the services and write the hoisted states above.
    val content: @Composable (PaddingValues) -> Unit = { padding ->
        LocationDetailList(
            padding, location, box, settings, issues, overview, summary, overviewSvc, canEdit, photos,
            canEdit && hasCam, cameras, camSvc, statusModel, dto, isAdmin, contractSvc, scope, ctx, priceSvc,
            sessionsSvc, recentPhotosState, selectedPhotoIdState, snapshotUrlState, priceDaysState,
            showAllPriceChangesState, hourlyDaysState,
        )
    }

    // The wide layout has no top bar and uses zero padding, overlaying the notice host at the
    // bottom centre; the narrow layout puts the location name in the top bar and passes the
    // scaffold padding into the list.
    if (isWide) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) { content(PaddingValues(0.dp)); NoticeHost(snack, Modifier.align(Alignment.BottomCenter)) }
    else Scaffold(topBar = { BelriraTopBar(title = location.name, onBack = onBack, actions = { }) }, snackbarHost = { NoticeHost(snack) }, containerColor = MaterialTheme.colorScheme.background) { content(it) }

    // Drawn after the main layout so the viewer and snapshot dialog appear above it; an empty
    // captured list falls back to the current photos, and each dismiss callback clears its own
    // state.
    selectedPhotoId?.let { id -> PhotoViewerDialog(recentPhotos.ifEmpty { photos }, id, { selectedPhotoId = null }) }
    snapshotUrl?.let { url -> SurveillanceSnapshotSheet(url) { snapshotUrl = null } }
}
