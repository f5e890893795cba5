/*
 * Holds the Compose-observable state for placements and their supporting data, and wraps the REST
 * calls that read and change it. load() fetches the main list through the cache while the side
 * lists and optional blocks load concurrently in the same scope. Only a failure of the main list
 * is reported; the other failures are swallowed. Writes to placements go through save(), which
 * merges the returned placement into the local list, stores it in the cache, posts a notice and
 * starts a background resync. Team-day labels, location sections and files change locally only
 * after the server accepts the change, and the derived views are recomputed from the current state
 * on every read.
 */
package uk.belrira.app.core.api.services

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import uk.belrira.app.core.api.ApiClient
import uk.belrira.app.core.api.ApiException
import uk.belrira.app.core.api.UploadFile
import uk.belrira.app.core.cache.DataCache
import uk.belrira.app.core.contract.BoxDTO
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.LocationOperatingHistoryDTO
import uk.belrira.app.core.contract.PlacementCatalog
import uk.belrira.app.core.contract.PlacementDTO
import uk.belrira.app.core.contract.PlacementDay
import uk.belrira.app.core.contract.PlacementFileDTO
import uk.belrira.app.core.contract.PlacementFileURLDTO
import uk.belrira.app.core.contract.PlacementInput
import uk.belrira.app.core.contract.PlacementOperating
import uk.belrira.app.core.contract.PlacementOperatingHistoryDTO
import uk.belrira.app.core.contract.PlacementPlanDTO
import uk.belrira.app.core.contract.PlacementRemovedDTO
import uk.belrira.app.core.contract.PlacementSections
import uk.belrira.app.core.contract.PlacementStatusPatch
import uk.belrira.app.core.contract.PlacementTeamDayDTO
import uk.belrira.app.core.contract.PlacementUpcomingDTO
import uk.belrira.app.core.contract.SetPlacementTeamDayInput
import uk.belrira.app.core.contract.UserDirectoryEntryDTO
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.placementCancelBody

/** Postavitve. The placement form needs the locations/boxes/directory lists and the
 *  operating history; these load alongside the main list. */
class PlacementsService(internal val api: ApiClient, private val cache: DataCache) {
    /**
     * Replaced wholesale by the cache load, by save and by refreshAfterWrite, so a Compose reader
     * sees each change as one new list.
     */
    var placements by mutableStateOf<List<PlacementDTO>>(emptyList()); private set
    var upcoming by mutableStateOf<PlacementUpcomingDTO?>(null); private set
    var history by mutableStateOf<PlacementOperatingHistoryDTO?>(null); private set
    var teamDays by mutableStateOf<List<PlacementTeamDayDTO>>(emptyList()); private set
    /** Team-day labels — false once the endpoint answers 404. */
    var teamDaysAvailable by mutableStateOf(true); private set
    var locations by mutableStateOf<List<LocationDTO>>(emptyList()); private set
    var boxes by mutableStateOf<List<BoxDTO>>(emptyList()); private set
    var directory by mutableStateOf<List<UserDirectoryEntryDTO>>(emptyList()); private set
    /** location_id → manual placement section. Absence means the automatic classification
     *  decides. */
    var locationSections by mutableStateOf<Map<String, String>>(emptyMap()); private set
    /** The schedule, loaded for the previous, current and next year and searched locally. */
    var plans by mutableStateOf<List<PlacementPlanDTO>>(emptyList()); private set
    /**
     * True only while load() runs, including the concurrent side and optional loads.
     */
    var isLoading by mutableStateOf(false); private set
    /**
     * Shared by save() and upload(); each sets it on entry and clears it in a finally block.
     */
    var isSaving by mutableStateOf(false); private set
    /**
     * Cleared at the start of load() and set there only when the main placements list fails.
     */
    var errorMessage by mutableStateOf<String?>(null)
    /**
     * The Boolean passed with each Notice is true for failures, where the text comes from
     * ApiClient.message, and false for success messages.
     */
    var notice by mutableStateOf<Notice?>(null)
    /**
     * Fixed when the service is built, so the ranges and the upcomingPlans cutoff keep using this
     * day until a new instance is created.
     */
    val today: String = PlacementDay.today()
    /**
     * Takes the first four characters of today as the year and returns the first day of the
     * previous year; rangeTo returns the last day of the next year. The two bounds together give
     * the three-year window used for plans and team days.
     */
    val rangeFrom: String get() = "${today.take(4).toInt() - 1}-01-01"
    val rangeTo: String get() = "${today.take(4).toInt() + 1}-12-31"
    /**
     * The SupervisorJob keeps a failed background resync from cancelling the others.
     * Dispatchers.Main.immediate makes the resulting state writes happen on the main thread.
     */
    private val main = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Slovenian collation, used to sort the directory and the locations by name.
     */
    private val collator = Collator.getInstance(Locale("sl"))

    /**
     * Loads the placements list (its failure sets errorMessage) and the upcoming block;
     * the side data and the optional blocks are loaded concurrently, so the form's lists
     * and the team-day labels appear without waiting for the main list.
     */
    suspend fun load() {
        isLoading = true; errorMessage = null
        try {
            // coroutineScope makes load() return only after both async children finish, so
            // isLoading covers all of the loading.
            coroutineScope {
                val sideLoad = async { loadSideData() }
                val optionalLoad = async { loadOptional() }
                try {
                    // The callback assigns whatever list the cache delivers, and the trailing
                    // lambda is the network fetch. Its exception is caught here, so the side loads
                    // keep running.
                    cache.load("placements", ListSerializer(PlacementDTO.serializer()),
                        { placements = it }) { api.get("placements") }
                } catch (e: Exception) { errorMessage = e.message }
                // On failure the previous upcoming block stays in place.
                runCatching {
                    api.get<PlacementUpcomingDTO>("placements/upcoming",
                        query = mapOf("days" to "14"))
                }.getOrNull()?.let { upcoming = it }
                // Awaited after the main list, so the main list is not held back by the side data.
                sideLoad.await()
                optionalLoad.await()
            }
        } finally {
            isLoading = false
        }
    }

    /** Location and box lists for the form — best-effort. */
    internal suspend fun loadSideData() {
        // Each list is wrapped separately, so boxes still load when locations fail.
        runCatching {
            cache.load("locations", ListSerializer(LocationDTO.serializer()),
                { locations = it }) { api.get("locations") }
        }
        runCatching {
            cache.load("boxes", ListSerializer(BoxDTO.serializer()),
                { boxes = it }) { api.get("boxes") }
        }
    }

    /**
     * Runs sequentially and is best-effort. Each block keeps its old value when its request fails.
     */
    internal suspend fun loadOptional() {
        runCatching {
            // throughYear is the year after today's. The history returned here feeds
            // yearRoundLocationIds and therefore sectionOf.
            api.get<PlacementOperatingHistoryDTO>("placements/operating-history",
                query = mapOf("throughYear" to "${today.take(4).toInt() + 1}"))
        }.getOrNull()?.let { history = it }
        // Handles its own errors, so the later requests always run.
        reloadTeamDays()
        runCatching {
            api.get<Map<String, String>>("placements/location-sections")
        }.getOrNull()?.let { locationSections = it }
        runCatching {
            api.get<List<PlacementPlanDTO>>(
                "placements/plans",
                query = mapOf("from" to rangeFrom, "to" to rangeTo))
        }.getOrNull()?.let { plans = it }
    }

    /** A location's effective placement section — manual override first, otherwise the
     *  automatic classification. */
    fun sectionOf(locationId: String): String {
        // A non-null manual entry takes precedence inside PlacementSections.resolve.
        val manual = locationSections[locationId]
        val yearRound = locationId in yearRoundLocationIds
        val location = locations.firstOrNull { it.id == locationId }
        // If the location is not loaded, the backdrop flag counts as false.
        return PlacementSections.resolve(manual, yearRound, location?.backdropChangeNeeded == true)
    }

    /** Shrani ročni razdelek (null = samodejno); stanje se drži lokalno. */
    suspend fun setLocationSection(locationId: String, section: String?): Boolean = try {
        // The server is called first, so the local map changes only when the PUT succeeds.
        api.put<JsonElement, JsonElement>("placements/location-sections/$locationId",
            body = buildJsonObject { put("section", jsonString(section)) })
        // A null section removes the key, which makes sectionOf fall back to the automatic
        // classification.
        locationSections = if (section == null) locationSections - locationId
        else locationSections + (locationId to section)
        val name = locations.firstOrNull { it.id == locationId }?.name ?: "Lokacija"
        // sectionOf is called after the map update, so the reset message names the automatic
        // section now in effect.
        notice = Notice(if (section == null) "$name: nazaj na samodejno razvrstitev " +
            "(${PlacementSections.label(sectionOf(locationId)).lowercase()})."
        else "$name je v razdelku »${PlacementSections.label(section)}«.", false)
        true
    } catch (e: Exception) { notice = Notice(ApiClient.message(e), true); false }

    /** Plans at the location that have not ended before today, sorted. */
    fun upcomingPlans(locationId: String): List<PlacementPlanDTO> =
        plans.filter { it.locationId == locationId && it.to >= today }.sortedBy { it.to }

    /**
     * On success it replaces the list and marks the labels available again. A 404 only marks them
     * unavailable and keeps the old list. Any other failure changes nothing.
     */
    suspend fun reloadTeamDays() {
        try {
            teamDays = api.get("placements/team-days",
                query = mapOf("from" to rangeFrom, "to" to rangeTo))
            teamDaysAvailable = true
        } catch (e: ApiException.Server) {
            if (e.code == 404) teamDaysAvailable = false
        } catch (e: Exception) {}
    }

    /** Loaded only once, sorted by name. */
    suspend fun loadDirectoryIfNeeded() {
        // The guard is emptiness, so an empty server answer or a failed request leads to a new
        // fetch on the next call.
        if (directory.isNotEmpty()) return
        runCatching {
            api.get<List<UserDirectoryEntryDTO>>("users/directory")
        }.getOrNull()?.let { r -> directory = r.sortedWith { a, b -> collator.compare(a.name, b.name) } }
    }

    /**
     * A new id is not in the list, so save() appends the result.
     */
    suspend fun create(input: PlacementInput): PlacementDTO? = save("Postavitev je dodana v koledar.") {
        api.post<JsonElement, PlacementDTO>("placements", body = input.toJson(api.json))
    }

    suspend fun update(id: String, input: PlacementInput): PlacementDTO? = save("Postavitev je shranjena.") {
        api.patch<JsonElement, PlacementDTO>("placements/$id", body = input.toJson(api.json))
    }

    /**
     * The success notice combines the placement's name with the lowercased label of the new
     * status.
     */
    suspend fun setStatus(placement: PlacementDTO, status: String): PlacementDTO? =
        save("${placement.name}: ${PlacementCatalog.status(status).lowercase()}.") {
            api.patch<JsonElement, PlacementDTO>("placements/${placement.id}",
                body = api.json.encodeToJsonElement(PlacementStatusPatch(status)))
        }

    /**
     * The reason is sent in the body built by placementCancelBody, and the returned placement
     * replaces the local entry through save().
     */
    suspend fun cancel(placement: PlacementDTO, reason: String): PlacementDTO? =
        save("Postavitev je odpovedana.") {
            api.post<JsonElement, PlacementDTO>("placements/${placement.id}/cancel",
                body = placementCancelBody(reason))
        }

    fun placement(id: String): PlacementDTO? = placements.firstOrNull { it.id == id }
    /**
     * A null id or history that is not loaded both give null.
     */
    fun history(locationId: String?): LocationOperatingHistoryDTO? = locationId?.let { history?.locations?.firstOrNull { l -> l.locationId == it } }
    /**
     * Recomputed on every read. It is empty until history loads, so until then no location counts
     * as year-round.
     */
    val yearRoundLocationIds: Set<String> get() = history?.locations.orEmpty()
        .filter { PlacementOperating.isYearRound(it.periods) }.map { it.locationId }.toSet()
    /**
     * Plain string order of the serial numbers, unlike sortedLocations, which uses the Slovenian
     * collator.
     */
    val sortedBoxes: List<BoxDTO> get() = boxes.sortedWith(PlacementsSpecialBoxComparator())
    val sortedLocations: List<LocationDTO> get() = locations.sortedWith { a, b -> collator.compare(a.name, b.name) }

    /**
     * Shared by create, update, setStatus and cancel. It returns the server's placement or null,
     * and on failure it posts an error notice and leaves the list untouched.
     */
    private suspend fun save(success: String, call: suspend () -> PlacementDTO): PlacementDTO? {
        isSaving = true
        return try {
            val saved = call()
            // An existing entry is replaced in place, so the list order stays the same. An unknown
            // id is appended at the end.
            val i = placements.indexOfFirst { it.id == saved.id }
            placements = if (i >= 0) placements.toMutableList().also { it[i] = saved } else placements + saved
            // Writing the merged list to the cache means a later cache load shows this change
            // before the network answers.
            cache.store(placements, "placements", ListSerializer(PlacementDTO.serializer()))
            notice = Notice(success, false)
            // Resync in the background; the saved entry is already shown.
            main.launch { refreshAfterWrite() }
            saved
        } catch (e: Exception) { notice = Notice(ApiClient.message(e), true); null } finally { isSaving = false }
    }

    /**
     * Failures are ignored, and the locally merged list stays in place.
     */
    internal suspend fun refreshAfterWrite() {
        runCatching {
            api.get<List<PlacementDTO>>("placements")
        }.getOrNull()?.let { placements = it; cache.store(it, "placements", ListSerializer(PlacementDTO.serializer())) }
        runCatching {
            api.get<PlacementUpcomingDTO>("placements/upcoming",
                query = mapOf("days" to "14"))
        }.getOrNull()?.let { upcoming = it }
    }

    // MARK: - Team labels

    /** On success the saved label replaces the same team/day/location entry in the local
     *  list; on failure only an error notice. */
    suspend fun setTeamDay(input: SetPlacementTeamDayInput): Boolean = try {
        // The body is the encoded input, and the server's answer is what goes into the list.
        val saved = api.put<JsonElement, PlacementTeamDayDTO>("placements/team-days",
            body = api.json.encodeToJsonElement(input))
        // An entry with the same team, day and location is dropped before the saved one is
        // appended, so the list never holds two labels for that key.
        teamDays = teamDays.filterNot {
            it.team == saved.team && it.day == saved.day && it.locationId == saved.locationId
        } + saved
        notice = Notice("${saved.locationName}: ${PlacementCatalog.teamTask(saved.task).lowercase()} ${PlacementDay.format(saved.day)} — ekipa ${saved.team}.", false)
        true
    } catch (e: Exception) { notice = Notice(ApiClient.message(e), true); false }

    /** remove: a DELETE without a body, gone from the local list only on success. */
    suspend fun removeTeamDay(day: PlacementTeamDayDTO): Boolean = try {
        // The response is only decoded; reaching the next line means the delete succeeded.
        api.delete<PlacementRemovedDTO>("placements/team-days/${day.id}")
        teamDays = teamDays.filterNot { it.id == day.id }
        notice = Notice("Označba ${PlacementCatalog.teamDayLabel(day).lowercase()} je umaknjena.", false)
        true
    } catch (e: Exception) { notice = Notice(ApiClient.message(e), true); false }

    /** Re-tapping the task the team already has at the location removes that label; any
     *  other task sets it for the day. */
    suspend fun updateTaskTeam(locationId: String, existing: PlacementTeamDayDTO?, task: String, team: String, day: String): Boolean =
        if (existing != null && existing.task == task) removeTeamDay(existing)
        else assignTeam(locationId, day, task, team)

    suspend fun assignTeam(locationId: String, day: String, task: String, team: String): Boolean =
        setTeamDay(SetPlacementTeamDayInput(locationId, day, task, team))

    /** A team day added from the plan list: the task follows the location's section
     *  (postavljamo, pospravljamo, menjamo ozadje), other sections get "service". */
    suspend fun addTeamDay(team: String, day: String, locationId: String): Boolean =
        assignTeam(locationId, day, sectionOf(locationId).takeIf { it in PlacementCatalog.teamTasks } ?: "service", team)

    /** The team labelled at the location on the day, if any. */
    fun teamOn(locationId: String, day: String): String? =
        teamDays.firstOrNull { it.locationId == locationId && it.day == day }?.team

    /** The first label ANOTHER location gave to the same team on the day. */
    fun teamConflict(team: String, day: String, locationId: String): PlacementTeamDayDTO? =
        teamDays.firstOrNull { it.team == team && it.day == day && it.locationId != locationId }

    // MARK: - Files

    suspend fun files(placementId: String): List<PlacementFileDTO> = runCatching {
        // Any failure returns an empty list with no notice, so the caller cannot tell an error
        // from a placement that has no files.
        api.get<List<PlacementFileDTO>>("placements/$placementId/files")
    }.getOrDefault(emptyList())

    /** The file's download URL, fetched by the caller; null with an error notice on failure. */
    suspend fun fileUrl(file: PlacementFileDTO): String? = try {
        // Only the url field of the response is returned.
        api.get<PlacementFileURLDTO>("placements/files/${file.id}/url").url
    } catch (e: Exception) { notice = Notice(ApiClient.message(e), true); null }

    /**
     * Neither the placements nor any file list is updated here; callers call files() again to see
     * the upload.
     */
    suspend fun upload(placementId: String, fileName: String, mimeType: String, bytes: ByteArray): PlacementFileDTO? {
        isSaving = true
        return try {
            // Sends no extra form fields and one part named file that carries the bytes with their
            // MIME type.
            val uploaded = api.uploadTyped(
                "placements/$placementId/files", emptyMap(),
                listOf(UploadFile("file", fileName, mimeType, bytes)), PlacementFileDTO.serializer())
            notice = Notice("Datoteka ${uploaded.fileName} je naložena.", false); uploaded
        } catch (e: Exception) { notice = Notice(ApiClient.message(e), true); null } finally { isSaving = false }
    }

    companion object {
        /**
         * Delegates to ApiClient.message, so callers format errors the same way the notices do.
         */
        fun message(error: Throwable): String = ApiClient.message(error)
    }
}
