/*
 * The fiscalization card of a location. Which fields it offers depends on the location's country
 * (LocationSettingsCatalog.fiscalFields): the credential always, and the test mode, device id,
 * item id, IOA number and QR text where the country's provider needs them. Each field saves
 * itself when the user finishes editing it.
 */
package uk.belrira.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.contract.jsonBool
import uk.belrira.app.core.contract.jsonString
import uk.belrira.app.core.contract.locationPatch
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusPill

@Composable
internal fun LocationDetailFiscal(
    settings: LocationSettingsService,
    editable: Boolean,
) {
    // Patches run in this composition-bound scope and are cancelled if the card leaves the
    // composition.
    val scope = rememberCoroutineScope()
    val location = settings.location
    // The field set is looked up again on every recomposition from the stored country, so saving a
    // new country in the basic card changes which fields appear here.
    val fields = LocationSettingsCatalog.fiscalFields(location.country)
    // Only an explicit true counts as enabled; null shows "Izklopljena".
    val enabled = location.fiscalEnabled == true
    LocationCardSection(
        title = "Fiskalizacija",
        subtitle = {
            StatusPill(
                text = if (enabled) "Vklopljena" else "Izklopljena",
                color = if (enabled) StatusColors.green else StatusColors.gray,
            )
        },
    ) {
        // The provider name shows in both modes and cannot be edited.
        LocationValueRow("Ponudnik", fields.provider)
        if (!editable) {
            // The credential itself is never shown outside edit mode.
            LocationValueRow(fields.credentialLabel, if (location.fiscalApiKey.isNullOrEmpty()) "—" else "nastavljen")
            // The optional rows follow the same country flags as the editable fields below, so
            // both modes show the same set.
            if (fields.testMode) LocationValueRow("Testni način", if (location.fiscalTestMode == true) "Da" else "Ne")
            if (fields.deviceId) LocationValueRow("ID naprave", location.fiscalDeviceId ?: "—")
            if (fields.itemId) LocationValueRow("ID artikla", location.fiscalItemId ?: "—")
            if (fields.ioaNumber) LocationValueRow("Številka IOP", location.fiscalIoaNumber ?: "—")
            if (fields.qrText) LocationValueRow("Besedilo QR", location.fiscalQrText ?: "—")
            return@LocationCardSection
        }
        // The credential is trimmed and then handed to patchFiscalApiKey together with the field
        // set and the location as they were at composition.
        LocationCommitTextField(
            label = fields.credentialLabel,
            value = location.fiscalApiKey.orEmpty(),
            fallbackValue = "",
            keyboardType = KeyboardType.Text,
            enabled = !settings.isPending("fiscalKey"),
            onCommit = { next -> scope.launch { patchFiscalApiKey(settings, next.trim(), fields, location) } },
        )
        // The placeholder hint shows only while no credential is stored.
        if (location.fiscalApiKey.isNullOrEmpty()) LocationMutedText(fields.credentialPlaceholder, useHint = true)
        if (fields.testMode) {
            // Test mode is patched inline as a JSON boolean under its own pending key.
            LocationSwitchRow(
                title = "Testni način",
                checked = location.fiscalTestMode == true,
                enabled = !settings.isPending("fiscalTest"),
                onCheckedChange = { on ->
                    scope.launch { settings.patch(locationPatch("fiscalTestMode" to jsonBool(on)), "fiscalTest") }
                },
            )
        }
        if (fields.deviceId) {
            // The device id is trimmed and saved through patchFiscalDeviceId rather than the
            // generic FiscalTextField path.
            LocationCommitTextField(
                label = "ID naprave",
                value = location.fiscalDeviceId.orEmpty(),
                fallbackValue = "",
                keyboardType = KeyboardType.Text,
                enabled = !settings.isPending("fiscalDevice"),
                onCommit = { next -> scope.launch { patchFiscalDeviceId(settings, next.trim()) } },
            )
        }
        if (fields.itemId) {
            // It writes the location field "fiscalItemId" and disables itself under the pending
            // key "fiscalItem".
            FiscalTextField(scope, settings, "ID artikla", "fiscalItemId", "fiscalItem", location.fiscalItemId, "")
        }
        // An empty IOA number falls back to the one read from the box serial.
        if (fields.ioaNumber) {
            // The fallback is the IOA number derived from the box serial, or empty when ioaNumber
            // returns null.
            FiscalTextField(
                scope, settings, "Številka IOP", "fiscalIoaNumber", "fiscalIoa", location.fiscalIoaNumber,
                LocationSettingsCatalog.ioaNumber(location.boxSerialNumber).orEmpty(),
            )
        }
        if (fields.qrText) {
            FiscalTextField(scope, settings, "Besedilo QR", "fiscalQrText", "fiscalQr", location.fiscalQrText, "")
        }
    }
}

/** One free-text fiscal field; a blank value is stored as null. */
@Composable
private fun FiscalTextField(
    scope: CoroutineScope,
    settings: LocationSettingsService,
    label: String,
    field: String,
    key: String,
    value: String?,
    fallbackValue: String,
) {
    // A null stored value shows as empty. On commit, trimToNil runs before jsonString wraps the
    // value, and the pending key disables only this field while its patch runs.
    LocationCommitTextField(
        label = label,
        value = value.orEmpty(),
        fallbackValue = fallbackValue,
        keyboardType = KeyboardType.Text,
        enabled = !settings.isPending(key),
        onCommit = { next ->
            scope.launch { settings.patch(locationPatch(field to jsonString(LocationSettingsCatalog.trimToNil(next))), key) }
        },
    )
}
