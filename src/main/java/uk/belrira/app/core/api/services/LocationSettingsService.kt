/*
 * Holds Compose-observable state for one location's settings screen and sends changes to the admin
 * API through ApiClient. load fetches the location's site first, which may replace location,
 * computer and shellyDevices. It then fetches reference lists in parallel, and last the location's
 * own boxes, whose ids come from the site response. Each action marks a string key in pendingKeys
 * while it runs and reports its outcome through notice; only the site fetch writes errorMessage.
 * Derived properties such as camera, locationPrograms and hasCoinAcceptor are recomputed from
 * current state on every read.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.contract.AssignFlowBody
import uk.belrira.app.core.contract.BoothCameraDTO
import uk.belrira.app.core.contract.BoxDTO
import uk.belrira.app.core.contract.CoinAcceptorDTO
import uk.belrira.app.core.contract.KioskFlowRevisionDTO
import uk.belrira.app.core.contract.KioskFlowTemplateDTO
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationKioskFlowStatusDTO
import uk.belrira.app.core.contract.LocationSiteDTO
import uk.belrira.app.core.contract.LocationWifiNetworkDTO
import uk.belrira.app.core.contract.MediaPackDTO
import uk.belrira.app.core.contract.ProgramInstanceDTO
import uk.belrira.app.core.contract.ShellyDeviceDTO
import uk.belrira.app.core.contract.SiteBindingDTO
import uk.belrira.app.core.contract.UserDirectoryEntryDTO
import uk.belrira.app.core.contract.WifiNetworksBody
import uk.belrira.app.core.contract.jsonString

/**
 * Nastavitve lokacije. Referenčni seznami (zaboji, kamere, programi, flowi, imenik)
 * so neobvezni: napaka pri nalaganju enega ne ustavi cele forme. Napako prikaže le
 * nalaganje `locations/<id>/site`.
 */
class LocationSettingsService(
    internal val api: ApiClient,
    initial: LocationDTO,
) {
    /**
     * Replaced by the site response and by every successful patch, and every request path reads
     * its id from here, so later calls use the server's latest copy.
     */
    var location: LocationDTO by mutableStateOf(initial)
        private set
    var computer by mutableStateOf<SiteBindingDTO?>(null)
        private set
    var shellyDevices: List<ShellyDeviceDTO> by mutableStateOf(emptyList())
        private set
    /**
     * Cache filled by loadBoxes, loadLocationBoxes and the lock and keep-alive responses;
     * physicalBox and computerBox read from it, so they stay null until a box with the matching id
     * is cached.
     */
    var boxesById: Map<String, BoxDTO> by mutableStateOf(emptyMap())
        private set
    var availableBoxes: List<BoxDTO> by mutableStateOf(emptyList())
        private set
    var directory: List<UserDirectoryEntryDTO> by mutableStateOf(emptyList())
        private set
    var mediaPacks: List<MediaPackDTO> by mutableStateOf(emptyList())
        private set
    var cameras: List<BoothCameraDTO> by mutableStateOf(emptyList())
        private set
    var programs: List<ProgramInstanceDTO> by mutableStateOf(emptyList())
        private set
    var flows: List<KioskFlowTemplateDTO> by mutableStateOf(emptyList())
        private set
    /**
     * Keyed by template id; a template whose revision request failed has no entry.
     */
    var flowRevisions: Map<String, List<KioskFlowRevisionDTO>> by mutableStateOf(emptyMap())
        private set
    var flowStatus: LocationKioskFlowStatusDTO? by mutableStateOf(null)
        private set
    /**
     * Set once loadFlows finishes even if every request inside it failed, so it marks that the
     * attempt ended, not that data arrived.
     */
    var flowsLoaded by mutableStateOf(false)
        private set
    /**
     * Null means not fetched yet, which the UI can tell apart from an empty list meaning the
     * location has no saved networks.
     */
    var wifiNetworks: List<LocationWifiNetworkDTO>? by mutableStateOf(null)
        private set
    var coinAcceptors: List<CoinAcceptorDTO> by mutableStateOf(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var siteLoaded by mutableStateOf(false)
        private set
    /**
     * Cleared at the start of load and set only when the site request fails; the setter is public
     * so the UI can dismiss it.
     */
    var errorMessage: String? by mutableStateOf(null)
    /**
     * Each action overwrites it with its own success or failure message, so only the latest
     * outcome is kept.
     */
    var notice: Notice? by mutableStateOf(null)
    /**
     * Keys of actions in flight, such as "lock", "wifi" or "shelly:<id>"; several can be pending
     * at once.
     */
    var pendingKeys: Set<String> by mutableStateOf(emptySet())
        private set

    val locationId get() = location.id

    val physicalBox: BoxDTO?
        get() = location.boxId?.let { boxesById[it] }

    val computerBox: BoxDTO?
        get() = computer?.computerBoxId?.let { boxesById[it] }

    /** Kamera lokacije (neposredno ali prek fizičnega zaboja), ki je bila nazadnje videna. */
    val camera: BoothCameraDTO?
        get() = cameras
            .filter { it.locationId == location.id || (it.physicalBoxId != null && it.physicalBoxId == location.boxId) }
            .maxByOrNull { it.lastSeenAt }

    /** Programi lokacije: neposredno vezani ali na kiosk-zaboju. */
    val locationPrograms: List<ProgramInstanceDTO>
        get() = programs.filter { it.locationId == location.id || (computer?.computerBoxId != null && it.boxId == computer?.computerBoxId) }

    /** Ali ima lokacija žetonarno; brez podatka velja da. */
    val hasCoinAcceptor: Boolean
        get() = computer?.hasCoinAcceptor ?: location.boxHasCoinAcceptor ?: true

    /**
     * First entry of the list fetched for this location; null until loadCoinAcceptors succeeds
     * with a non-empty list.
     */
    val coinAcceptor: CoinAcceptorDTO?
        get() = coinAcceptors.firstOrNull()

    fun isPending(key: String): Boolean = key in pendingKeys

    /**
     * Assigns a new set rather than mutating one, so the state holder sees a write and observers
     * update; removing a key that is absent changes nothing.
     */
    private fun setPending(key: String, on: Boolean) {
        pendingKeys = if (on) pendingKeys + key else pendingKeys - key
    }

    // MARK: - nalaganje

    /** Naloži stanje lokacije; sezname za urejanje naloži le, kadar je `editable`. */
    suspend fun load(editable: Boolean) {
        // Reset in the finally block, so it cannot stay on when a step throws or the coroutine is
        // cancelled.
        isLoading = true
        errorMessage = null
        try {
            // Must run before the parallel block and before loadLocationBoxes, because both read
            // location and computer, which this call may replace. It catches its own failure, so
            // loading continues with the initial location.
            loadSite()
            // Referenčni seznami so neobvezni: napaka enega ne ustavi ostalih.
            coroutineScope {
                // Every launched loader catches its own failure with runCatching, so one failed
                // request does not cancel its siblings inside coroutineScope. The directory and
                // Wi-Fi lists load only when editable, the coin acceptors only when the location
                // has one.
                loadLocationSettings(this@LocationSettingsService, editable)
            }
            // Runs after loadBoxes finishes, so the single-box responses overwrite the bulk-list
            // entries for the same ids.
            loadLocationBoxes()
        } finally {
            isLoading = false
        }
    }

    private suspend fun loadSite() {
        try {
            val response = api.get<LocationSiteDTO>("locations/${location.id}/site")
            // The site response replaces three state fields at once; none of them is written if
            // the request throws.
            location = response.location
            computer = response.computer
            shellyDevices = response.shellyDevices
            siteLoaded = true
        } catch (error: Exception) {
            errorMessage = error.message
        }
    }

    /** Zaboji, ki jih je mogoče izbrati za lokacijo. */
    internal suspend fun loadBoxes() {
        // On failure it returns early, leaving both availableBoxes and boxesById as they were.
        val all = runCatching {
            api.get<List<BoxDTO>>("boxes")
        }.getOrNull() ?: return
        // Zaboji te lokacije in prosti zaboji (brez lokacije); v boxesById gredo vsi.
        availableBoxes = all
            .filter { it.locationId == null || it.locationId == location.id }
            .sortedBy { it.id }
        // Map plus gives the right side precedence, so bulk entries replace cached boxes with the
        // same id. availableBoxes keeps only boxes with no location or with this one; for example,
        // boxes owned by null, this location and another location yield the first two, sorted by
        // id.
        val fallback = all.associate { it.id to it }
        boxesById = boxesById + fallback
    }

    /** Naloži fizični zaboj in kiosk-zaboj lokacije. */
    private suspend fun loadLocationBoxes() {
        // Physical box first, then the kiosk box if different; when both ids are "A", only one
        // request is made.
        val wanted = buildList {
            location.boxId?.let { add(it) }
            computer?.computerBoxId?.let { if (it !in this) add(it) }
        }
        for (id in wanted) {
            // A failed fetch skips that id and the loop goes on with the rest.
            val box = runCatching { api.get<BoxDTO>("boxes/$id") }.getOrNull() ?: continue
            boxesById = boxesById + (id to box)
        }
    }

    /**
     * This and the loaders below keep the previous list when the request fails.
     */
    internal suspend fun loadCameras() {
        runCatching { api.get<List<BoothCameraDTO>>("booth-cameras") }
            .getOrNull()?.let { cameras = it }
    }

    internal suspend fun loadPrograms() {
        runCatching { api.get<List<ProgramInstanceDTO>>("programs") }
            .getOrNull()?.let { programs = it }
    }

    internal suspend fun loadDirectory() {
        runCatching { api.get<List<UserDirectoryEntryDTO>>("users/directory") }
            .getOrNull()?.let { directory = it }
    }

    internal suspend fun loadMediaPacks() {
        runCatching { api.get<List<MediaPackDTO>>("media-packs") }
            .getOrNull()?.let { mediaPacks = it }
    }

    /** Objavljeni flowi, dodelitev lokaciji in revizije posameznega flowa. */
    internal suspend fun loadFlows() {
        // The template list and this location's flow status are requested concurrently.
        coroutineScope {
            val templatesDeferred = async {
                loadKioskFlowTemplates()
            }
            val statusDeferred = async {
                runCatching {
                    api.get<LocationKioskFlowStatusDTO>("locations/${location.id}/kiosk-flow")
                }.getOrNull()
            }
            // A failed template request gives an empty list, so flows becomes empty and no
            // revisions are requested.
            val templates = templatesDeferred.await().orEmpty()
            // Only templates with a published revision are kept, and revisions are fetched only
            // for these.
            flows = templates.filter { it.publishedRevisionId != null }
            flowStatus = statusDeferred.await()
            // One revision request per published flow, run concurrently; a failed one yields null
            // and mapNotNull drops it.
            val revisions = flows.map { template ->
                async { loadKioskFlowRevisions(template) }
            }.mapNotNull { it.await() }
            flowRevisions = revisions.toMap()
        }
        flowsLoaded = true
    }

    /**
     * Started by load through loadLocationSettings when editable; on failure wifiNetworks keeps its
     * previous value, including null.
     */
    suspend fun loadWifi() {
        runCatching {
            api.get<List<LocationWifiNetworkDTO>>("locations/${location.id}/wifi-networks")
        }.getOrNull()?.let { wifiNetworks = it }
    }

    /**
     * The list is filtered on the server by the locationId query parameter; coinCommand calls this
     * again after each command.
     */
    suspend fun loadCoinAcceptors() {
        runCatching {
            api.get<List<CoinAcceptorDTO>>("coin-acceptors", query = mapOf("locationId" to location.id))
        }.getOrNull()?.let { coinAcceptors = it }
    }

    // MARK: - posiljanje

    /** Pošlje delno posodobitev lokacije; ob uspehu vrne true. */
    suspend fun patch(input: JsonObject, key: String, success: String? = null): Boolean {
        // The pending key is chosen by the caller, so different fields can show their own
        // progress.
        setPending(key, true)
        var ok = false
        try {
            val updated = api.patch<JsonObject, LocationDTO>("locations/${location.id}", input)
            // The server's returned location replaces local state, so derived properties and later
            // request paths reflect the change.
            location = updated
            // With success null nothing is shown on success, while failures always set an error
            // notice.
            success?.let { notice = Notice(it, isError = false) }
            ok = true
        } catch (error: Exception) {
            notice = Notice(ApiClient.message(error), isError = true)
        } finally {
            setPending(key, false)
        }
        return ok
    }

    /** Zaklene ali odklene Vending App na fizičnem zaboju lokacije. */
    suspend fun setLock(locked: Boolean) {
        // Without a physical box it returns quietly: nothing is marked pending and no notice is
        // shown.
        val boxId = location.boxId ?: return
        setPending("lock", true)
        try {
            val input = api.json.encodeToJsonElement(LockedBody.serializer(), LockedBody(locked))
            val box: BoxDTO = api.post<JsonElement, BoxDTO>("boxes/$boxId/lock-screen", input)
            // The returned box replaces the cached one, so physicalBox shows the new lock state.
            boxesById = boxesById + (boxId to box)
            notice = Notice(
                when {
                    locked && !box.online -> "Zaklep shranjen — avtomat ga prevzame ob naslednji povezavi."
                    locked -> "Vending App je zaklenjen."
                    !box.online -> "Odklep shranjen — avtomat ga prevzame ob naslednji povezavi."
                    else -> "Vending App je odklenjen."
                },
                isError = false,
            )
        } catch (error: Exception) {
            notice = Notice(ApiClient.message(error), isError = true)
        } finally {
            setPending("lock", false)
        }
    }

    suspend fun setKioskKeepAlive(enabled: Boolean) {
        // Acts on the kiosk computer's box, not on the physical box that setLock uses; without a
        // binding it returns quietly.
        val boxId = computer?.computerBoxId ?: return
        setPending("keepAlive", true)
        try {
            val input = api.json.encodeToJsonElement(EnabledBody.serializer(), EnabledBody(enabled))
            val box: BoxDTO = api.post<JsonElement, BoxDTO>("boxes/$boxId/kiosk-keep-alive", input)
            boxesById = boxesById + (boxId to box)
            notice = Notice(
                if (enabled) "Kiosk vedno vključen je vklopljen." else "Kiosk vedno vključen je izklopljen.",
                isError = false,
            )
        } catch (error: Exception) {
            notice = Notice(ApiClient.message(error), isError = true)
        } finally {
            setPending("keepAlive", false)
        }
    }

    /**
     * The pending key is "flow", so only one flow assignment is tracked at a time.
     */
    suspend fun assignFlow(templateId: String, revisionId: String) {
        setPending("flow", true)
        try {
            val input = api.json.encodeToJsonElement(
                AssignFlowBody.serializer(), AssignFlowBody(templateId, revisionId)
            )
            val status: LocationKioskFlowStatusDTO = api.put<JsonElement, LocationKioskFlowStatusDTO>("locations/${location.id}/kiosk-flow", input)
            // The status from the PUT response replaces flowStatus directly, without a reload.
            flowStatus = status
            notice = Notice("Flow je dodeljen lokaciji. Kiosk se posodobi takoj.", isError = false)
        } catch (error: Exception) {
            notice = Notice(ApiClient.message(error), isError = true)
        } finally {
            setPending("flow", false)
        }
    }

    suspend fun setShellyLabel(device: ShellyDeviceDTO, label: String?) {
        // One key per device, so label edits on different devices are tracked separately.
        val key = "shelly:${device.id}"
        setPending(key, true)
        try {
            val input = buildJsonObject { put("buttonLabel", jsonString(label)) }
            val updated: ShellyDeviceDTO = api.patch<JsonObject, ShellyDeviceDTO>("shelly-devices/${device.id}", input)
            // Only the entry with the matching id is replaced by the server's copy; other devices
            // keep their state.
            shellyDevices = shellyDevices.map { if (it.id == device.id) updated else it }
            notice = Notice("Ime gumba posodobljeno.", isError = false)
        } catch (error: Exception) {
            notice = Notice(ApiClient.message(error), isError = true)
        } finally {
            setPending(key, false)
        }
    }

    suspend fun setShellyRelay(device: ShellyDeviceDTO, on: Boolean) {
        // No request is sent when the device already shows the requested state.
        if (device.relayOn == on) return
        val key = "relay:${device.id}"
        setPending(key, true)
        try {
            val input = api.json.encodeToJsonElement(OnBody.serializer(), OnBody(on))
            // Local state is updated below by copying the device with the requested relayOn value
            // rather than from this response.
            api.post<JsonElement, IdResponse>("shelly-devices/${device.id}/set-relay", input)
            shellyDevices = shellyDevices.map {
                if (it.id == device.id) it.copy(relayOn = on) else it
            }
            notice = Notice(if (on) "Rele prižgan." else "Rele ugasnjen.", isError = false)
        } catch (error: Exception) {
            notice = Notice(ApiClient.message(error), isError = true)
        } finally {
            setPending(key, false)
        }
    }

    /** Zamenja Wi-Fi omrežja lokacije; ob uspehu vrne true. */
    suspend fun replaceWifi(networks: List<LocationWifiNetworkDTO>): Boolean {
        setPending("wifi", true)
        var ok = false
        try {
            val input = api.json.encodeToJsonElement(
                WifiNetworksBody.serializer(), WifiNetworksBody(networks)
            )
            val saved: List<LocationWifiNetworkDTO> = api.put<JsonElement, List<LocationWifiNetworkDTO>>("locations/${location.id}/wifi-networks", input)
            // The saved list from the server replaces local state, so wifiNetworks holds what was
            // actually stored.
            wifiNetworks = saved
            // An empty result picks the deletion message; 1 network picks the singular word, and 3
            // networks picks the other word with the count 3.
            notice = Notice(
                if (saved.isEmpty()) "Wi-Fi omrežja lokacije izbrisana."
                else "Shranjeno ${saved.size} Wi-Fi ${if (saved.size == 1) "omrežje" else "omrežij"}. " +
                    "Avtomat jih prevzame sam.",
                isError = false,
            )
            ok = true
        } catch (error: Exception) {
            notice = Notice(ApiClient.message(error), isError = true)
        } finally {
            setPending("wifi", false)
        }
        return ok
    }

    suspend fun coinCommand(action: String) {
        // Prefers the computer's physical box and falls back to the location's box; with neither,
        // it returns without a notice.
        val boxId = computer?.physicalBoxId ?: location.boxId ?: return
        setPending("coin", true)
        try {
            val input = api.json.encodeToJsonElement(ActionBody.serializer(), ActionBody(action))
            api.post<JsonElement, JsonObject>("boxes/$boxId/coin-acceptor/command", input)
            // Any action other than "fill-start" and "fill-stop" gets the third message.
            notice = Notice(
                when (action) {
                    "fill-start" -> "Polnjenje žetonarne se je začelo."
                    "fill-stop" -> "Polnjenje žetonarne je končano."
                    else -> "Praznjenje cevi je poslano avtomatu."
                },
                isError = false,
            )
            // Reloading inside try keeps "coin" pending until the refresh finishes;
            // loadCoinAcceptors catches its own failure, so a failed reload cannot turn a sent
            // command into an error notice.
            loadCoinAcceptors()
        } catch (error: Exception) {
            notice = Notice(ApiClient.message(error), isError = true)
        } finally {
            setPending("coin", false)
        }
    }

    /**
     * These private bodies encode to single-field JSON objects, for example LockedBody(true)
     * becomes {"locked":true}.
     */
    @Serializable private data class LockedBody(val locked: Boolean)
    @Serializable private data class EnabledBody(val enabled: Boolean)
    @Serializable private data class OnBody(val on: Boolean)
    /**
     * Lets setShellyRelay decode the relay response as a typed object.
     */
    @Serializable private data class IdResponse(val id: String)
    @Serializable private data class ActionBody(val action: String)
}
