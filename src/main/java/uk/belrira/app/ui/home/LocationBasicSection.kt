/*
 * The "Osnovno" card of a location: linked box, country, photo price, the two contact people, the
 * virtual guide (media pack) and whether a surveillance camera is installed. In edit mode each
 * field saves itself through a location patch as soon as it changes; otherwise the card lists the
 * stored values.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.api.services.Notice
import uk.belrira.app.core.contract.LocationCountryLabels
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.contract.MediaPackDTO
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch

/**
 * Every row reads settings.location directly and nothing is held locally, so what a field shows
 * after a save depends on what the service puts back into location.
 */
@Composable
internal fun LocationBasicSection(
    settings: LocationSettingsService,
    editable: Boolean,
) {
    // Patches run in this composition-bound scope, so a save still running when the card leaves
    // the composition is cancelled with the scope.
    val scope = rememberCoroutineScope()
    val location = settings.location
    LocationCardSection(title = "Osnovno") {
        // Read-only mode lists the stored values and then returns from the card's content lambda,
        // so none of the pickers below are composed.
        if (!editable) {
            // The fallback text appears when boxSerialNumber is null, but the third argument
            // follows boxId. A linked box with no serial number therefore shows the fallback with
            // that flag false.
            LocationValueRow("Box", location.boxSerialNumber ?: "Brez povezanega boxa", location.boxId == null)
            LocationValueRow("Država", LocationCountryLabels.label(location.country))
            // A stored price of 5 shows as "5" followed by the country's price symbol; a missing
            // price shows a dash.
            LocationValueRow(
                "Cena slike",
                location.photoPrice?.let { "$it ${LocationSettingsCatalog.priceSymbol(location.country)}" } ?: "—",
            )
            LocationValueRow("Vodja lokacije", location.locationManagerName ?: "—", location.locationManagerName == null)
            LocationValueRow("Skrbnik", location.caretakerName ?: "—", location.caretakerName == null)
            LocationValueRow("Virtualni vodič", location.mediaPackName ?: "—", location.mediaPackName == null)
            // Only an explicit false shows "Ne"; null shows "Da".
            LocationValueRow("Nadzorna kamera", if (location.hasSurveillanceCamera != false) "Da" else "Ne")
            // This returns from the section's content lambda only, not from LocationBasicSection.
            return@LocationCardSection
        }

        // The empty value stands for "none" in every picker below and is sent as null.
        LocationMenuPickerRow(
            label = "Box",
            options = listOf(LocationPickerOption("", "Brez boxa")) + settings.availableBoxes.map {
                // Each available box is labelled "serial · model" and keyed by its id; choosing
                // the leading empty option unlinks the box.
                LocationPickerOption(it.id, "${it.serialNumber} · ${it.modelName}")
            },
            selectedValue = location.boxId.orEmpty(),
            enabled = !settings.isPending("box"),
            onValueSelected = { id -> scope.launch { patchBoxLink(settings, id.ifEmpty { null }) } },
        )
        // The stored country is trimmed and upper-cased before it is compared with catalog codes,
        // so a stored " si" selects the option whose code is "SI".
        LocationMenuPickerRow(
            label = "Država",
            options = listOf(LocationPickerOption("", "Ni nastavljena")) + LocationSettingsCatalog.countries.map {
                // Each catalog country becomes an option keyed by its code and labelled with its
                // catalog label.
                LocationPickerOption(it.code, it.label)
            },
            selectedValue = location.country.trim().uppercase(),
            enabled = !settings.isPending("country"),
            onValueSelected = { code -> scope.launch { patchCountry(settings, code.ifEmpty { null }) } },
        )
        // An empty field clears the price; anything else must pass the catalog's price rule.
        LocationCommitTextField(
            label = "Cena slike (${LocationSettingsCatalog.priceSymbol(location.country)})",
            value = location.photoPrice.orEmpty(),
            fallbackValue = "",
            keyboardType = KeyboardType.Decimal,
            enabled = !settings.isPending("price"),
            onCommit = { raw ->
                val trimmed = raw.trim()
                val price = if (trimmed.isEmpty()) "" else LocationSettingsCatalog.normalizePhotoPrice(trimmed)
                if (price == null) {
                    // normalizePhotoPrice rejected the input, so only the notice is set; no patch
                    // is sent and the stored price stays as it was.
                    settings.notice = Notice("Cena ni veljavno število.", true)
                } else {
                    // price here is either the empty string for a cleared field or the catalog's
                    // normalized form of the input.
                    scope.launch { patchPrice(settings, price) }
                }
            },
        )
        // Built once and shared by both contact pickers, so the manager and the caretaker are
        // chosen from the same directory list with the same "Brez" option first.
        val people = listOf(LocationPickerOption("", "Brez")) + settings.directory.map { LocationPickerOption(it.id, it.name) }
        // Each contact picker has its own pending key, so saving the manager does not disable the
        // caretaker picker, and the reverse.
        LocationMenuPickerRow(
            label = "Vodja lokacije",
            options = people,
            selectedValue = location.locationManagerUserId.orEmpty(),
            enabled = !settings.isPending("locationManagerUserId"),
            onValueSelected = { id -> scope.launch { patchContactField(settings, "locationManagerUserId", id.ifEmpty { null }) } },
        )
        // Same options as the manager picker; the empty choice is sent as null through
        // patchContactField.
        LocationMenuPickerRow(
            label = "Skrbnik",
            options = people,
            selectedValue = location.caretakerUserId.orEmpty(),
            enabled = !settings.isPending("caretakerUserId"),
            onValueSelected = { id -> scope.launch { patchContactField(settings, "caretakerUserId", id.ifEmpty { null }) } },
        )
        // Packs arrive in parent-then-children order from mediaPackRows, and children get an arrow
        // prefix. The choice is patched inline under the "mediaPack" pending key, with the empty
        // choice sent as a null string value.
        LocationMenuPickerRow(
            label = "Virtualni vodič",
            options = listOf(LocationPickerOption("", "Brez")) + mediaPackRows(settings.mediaPacks).map { row ->
                LocationPickerOption(row.pack.id, if (row.nested) "↳ ${row.pack.name}" else row.pack.name)
            },
            selectedValue = location.mediaPackId.orEmpty(),
            enabled = !settings.isPending("mediaPack"),
            onValueSelected = { id ->
                scope.launch { settings.patch(locationPatch("mediaPackId" to jsonString(id.ifEmpty { null })), "mediaPack") }
            },
        )
        // A missing flag counts as a camera being there, as on the rest of the detail screen.
        LocationSwitchRow(
            title = "Nadzorna kamera (Reolink)",
            checked = location.hasSurveillanceCamera != false,
            enabled = !settings.isPending("surveillance"),
            onCheckedChange = { next -> scope.launch { patchSurveillance(settings, next) } },
        )
    }
}

/**
 * Packs without a known parent first, each followed by its child packs, which are marked nested.
 */
private fun mediaPackRows(packs: List<MediaPackDTO>): List<MediaPackRow> {
    // Parent lookups below check membership in this set.
    val ids = packs.map { it.id }.toSet()
    // A pack whose parent is missing from the list counts as a root. For example, packs A, B with
    // parent A, and D with parent X (not listed) give the rows A, ↳B, D.
    val roots = packs.filter { it.parentId == null || it.parentId !in ids }
    // Each root is followed by the packs whose parentId equals its id, in list order.
    return roots.flatMap { root ->
        listOf(MediaPackRow(root, false)) + packs.filter { it.parentId == root.id }.map { MediaPackRow(it, true) }
    }
}
