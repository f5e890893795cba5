/*
 * Builds the scrollable location detail screen as one LazyColumn of keyed sections, each its own
 * composable fed with the services, data and hoisted state the caller passes in. Sections always
 * appear in a fixed order from top to bottom. The cameras, Wi-Fi, coin and contracts sections are
 * added only when their flag is set. All loading and state ownership stay with the caller; this
 * function only lays out sections and routes values to them.
 */
package uk.belrira.app.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.LocationContractsService
import uk.belrira.app.core.api.services.LocationOverviewService
import uk.belrira.app.core.api.services.LocationPriceHistoryService
import uk.belrira.app.core.api.services.LocationSessionsService
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.api.services.SurveillanceCamerasService
import uk.belrira.app.core.contract.BoxDTO
import uk.belrira.app.core.contract.IssueRowDTO
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationOverviewDTO
import uk.belrira.app.core.contract.LocationRecentBoothPhotoDTO
import uk.belrira.app.core.contract.SurveillanceCameraDTO
import uk.belrira.app.core.ui.TransactionSummary

/**
 * Two LocationDTO values are taken: current feeds the top and price sections, while location feeds
 * only the years section. settings.hasCoinAcceptor is read while the list content is built, so its
 * value at that moment decides whether the coin section exists.
 */
@Composable
internal fun LocationDetailList(
    padding: PaddingValues,
    current: LocationDTO,
    box: BoxDTO?,
    settings: LocationSettingsService,
    issueRows: List<IssueRowDTO>,
    overview: LocationOverviewDTO?,
    monthSummary: TransactionSummary,
    overviewService: LocationOverviewService,
    editable: Boolean,
    photos: List<LocationRecentBoothPhotoDTO>,
    showCameras: Boolean,
    locationCameras: List<SurveillanceCameraDTO>,
    camerasService: SurveillanceCamerasService,
    printerStatus: LocationPrinterStatus?,
    location: LocationDTO,
    isAdmin: Boolean,
    contractsService: LocationContractsService,
    scope: CoroutineScope,
    context: Context,
    priceService: LocationPriceHistoryService,
    sessionsService: LocationSessionsService,
    previewPhotosState: MutableState<List<LocationRecentBoothPhotoDTO>>,
    selectedPhotoIdState: MutableState<String?>,
    selectedSnapshotState: MutableState<String?>,
    priceDaysState: MutableIntState,
    showAllPriceChangesState: MutableState<Boolean>,
    hourlyDaysState: MutableIntState,
) {

    // The outer padding parameter insets the whole list. contentPadding adds 16dp at the sides and
    // 12dp at the top and bottom inside the scroll area. Sections sit 18dp apart.
    LazyColumn(
        Modifier
            .fillMaxSize()
            .padding(padding),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp)
    ) {
        // Every item has a unique string key. This lets LazyColumn keep each section's position
        // and remembered state when a conditional section before it appears or vanishes. A
        // repeated key would make LazyColumn throw.
        item("top") {
            LocationDetailTop(settings, issueRows, overview, monthSummary, overviewService, editable, current, box)
        }
        item("photos") {
            // The preview list and selected photo id live in caller-owned states, so a selection
            // survives this item leaving composition when it scrolls off screen.
            LocationPhotosItem(photos, overviewService, previewPhotosState, selectedPhotoIdState)
        }
        item("shelly") {
            LocationShellyItem(settings, editable)
        }
        item("schedule") {
            LocationScheduleItem(settings, editable)
        }
        if (showCameras) {
            item("cameras") {
                LocationCameraItem(locationCameras, camerasService, selectedSnapshotState)(this)
            }
        }
        item("printers") {
            LocationPrintersItem(settings, editable, printerStatus, overviewService, overview)(this)
        }

        item("basic") {
            LocationBasicItem(settings, editable)(this)
        }

        item("years") {
            LocationYearComparisonItem(location)(this)
        }

        item("kiosk") {
            LocationKioskItem(settings, editable)(this)
        }

        item("camera-settings") {
            LocationCameraSettingsSection(settings, editable)
        }

        item("fiscal") {
            LocationDetailFiscal(settings, editable)
        }

        // The Wi-Fi section gets no editable flag because it is composed only in edit mode.
        if (editable) {
            item("wifi") {
                LocationWifiSection(settings)
            }
        }

        if (settings.hasCoinAcceptor) {
            item("coin") {
                LocationDetailCoin(settings, editable)
            }
        }

        // Contracts are shown to admins only. This is the only section handed the coroutine scope
        // and Context.
        if (isAdmin) {
            item("contracts") {
                LocationDetailContracts(contractsService, scope, context)
            }
        }
        // Day ranges and the show-all toggle are caller-owned int and boolean states, so a chosen
        // range persists when these items are scrolled away.
        item("price") {
            PriceSectionItem(priceService, priceDaysState, showAllPriceChangesState, current)(this)
        }
        item("sessions") {
            SessionsSectionItem(overview, overviewService, sessionsService, hourlyDaysState)(this)
        }
        // This is always the last item, after every optional section.
        item("bottom") {
            LocationDetailBottom()
        }
    }
}

/** Closing space below the last section, so it can scroll clear of the screen edge. */
@Composable
private fun LocationDetailBottom() {
    Spacer(Modifier.height(24.dp))
}
