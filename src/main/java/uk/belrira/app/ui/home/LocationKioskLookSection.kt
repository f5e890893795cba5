/*
 * The "Kiosk" card of a location: screen ratio, the kiosk languages and the kiosk flow assigned
 * to the location with the state the kiosk reports for it. Picking a flow assigns its published
 * revision; picking a revision of the assigned flow assigns that revision.
 */
package uk.belrira.app.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.LocationKioskFlowStatusDTO
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch
import uk.belrira.app.core.ui.StatusColors

@Composable
internal fun LocationKioskLookSection(
    settings: LocationSettingsService,
    editable: Boolean,
) {
    val scope = rememberCoroutineScope()
    val location = settings.location
    val screenRatio = location.screenRatioId ?: LocationSettingsCatalog.defaultScreenRatio
    LocationCardSection(title = "Kiosk") {
        if (editable) {
            LocationMenuPickerRow(
                label = "Zaslon",
                options = LocationSettingsCatalog.screenRatios.map { LocationPickerOption(it.id, it.label) },
                selectedValue = screenRatio,
                enabled = !settings.isPending("screenRatio"),
                onValueSelected = { id ->
                    scope.launch { settings.patch(locationPatch("screenRatioId" to jsonString(id)), "screenRatio") }
                },
            )
        } else {
            LocationValueRow("Zaslon", LocationSettingsCatalog.screenRatioLabel(screenRatio))
        }

        LocationLanguagesRows(settings, editable)

        val status = settings.flowStatus
        val template = status?.template
        if (editable) {
            LocationMenuPickerRow(
                label = "Kiosk flow",
                options = listOf(LocationPickerOption("", "Ni dodeljen")).takeIf { template == null }.orEmpty() +
                    settings.flows.map { LocationPickerOption(it.id, it.name) },
                selectedValue = template?.id.orEmpty(),
                enabled = settings.flowsLoaded && !settings.isPending("flow"),
                onValueSelected = { id ->
                    // Only published flows are listed, so each has a revision to assign.
                    val flow = settings.flows.firstOrNull { it.id == id }
                    val revisionId = flow?.publishedRevisionId
                    if (flow != null && revisionId != null) scope.launch { settings.assignFlow(flow.id, revisionId) }
                },
            )
            val revisions = template?.let { settings.flowRevisions[it.id] }.orEmpty()
            if (template != null && revisions.isNotEmpty()) {
                LocationMenuPickerRow(
                    label = "Revizija",
                    options = revisions.map { LocationPickerOption(it.id, "r${it.revision}") },
                    selectedValue = status.desiredRevision?.id.orEmpty(),
                    enabled = !settings.isPending("flow"),
                    onValueSelected = { revisionId -> scope.launch { settings.assignFlow(template.id, revisionId) } },
                )
            }
        } else {
            LocationValueRow(
                "Kiosk flow",
                template?.let { t -> t.name + (status.desiredRevision?.let { " · r${it.revision}" } ?: "") } ?: "Ni dodeljen",
                template == null,
            )
        }
        if (status != null && template != null) {
            FlowStatusLine(status)
        } else if (!settings.flowsLoaded && settings.isLoading) {
            LocationMutedText("Nalagam …", useHint = true)
        }
    }
}

/** What the kiosk computers report about the assigned revision, coloured by state. */
@Composable
private fun FlowStatusLine(status: LocationKioskFlowStatusDTO) {
    val (text, color) = when (status.summaryStatus) {
        "synced" -> "Kiosk uporablja r${status.appliedRevision ?: status.desiredRevision?.revision}" to StatusColors.green
        "downloaded" -> "Kiosk je revizijo prenesel, uporabi jo ob naslednjem zagonu." to StatusColors.blue
        "pending" -> "Čaka, da kiosk prevzame revizijo." to StatusColors.orange
        "offline" -> "Kiosk še ni poročal o stanju flowa." to StatusColors.gray
        "error", "rejected" -> {
            val message = status.applyStatuses.sortedByDescending { it.reportedAt ?: "" }.firstOrNull()?.errorMessage
            ("Kiosk flowa ni uporabil" + (message?.let { ": $it" } ?: ".")) to StatusColors.red
        }
        else -> "Flow ni dodeljen." to StatusColors.gray
    }
    Text(text, style = MaterialTheme.typography.bodySmall, color = color)
}
