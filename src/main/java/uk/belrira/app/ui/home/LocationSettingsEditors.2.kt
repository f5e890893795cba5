/*
 * Reorders and saves a location's language list, and maps camera setting groups and property ids
 * to Material icons. The up and down helpers swap a language with its neighbour in a copy of the
 * current list. They pass the result to persistLanguages, which refuses an empty list and
 * normalizes the list through LocationSettingsCatalog. It then launches a patch of the "languages"
 * field in the given coroutine scope, but only when the normalized list differs from the current
 * one. The icon lookups are plain string matches with a fallback.
 */
package uk.belrira.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.CenterFocusWeak
import androidx.compose.material.icons.filled.Diamond
import androidx.compose.material.icons.filled.Exposure
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Thermostat
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.api.services.Notice
import uk.belrira.app.core.contract.LocationSettingsCatalog
import uk.belrira.app.core.contract.jsonStrings
import uk.belrira.app.core.contract.locationPatch

private fun readStateFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeStateFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun persistLanguages(
    settings: LocationSettingsService,
    current: List<String>,
    scope: CoroutineScope,
    next: List<String>,
) {
    // An empty list is refused with a notice instead of being sent, so this path never stores an
    // empty language list.
    if (next.isEmpty()) {
        settings.setNotice(Notice("Izberi vsaj en jezik.", true))
        return
    }
    val normalized = LocationSettingsCatalog.normalizeLanguages(next)
    // The normalized list is compared rather than the raw input, so a change that normalization
    // undoes, or a no-op reorder, sends no patch.
    if (normalized == current) return
    scope.launch { settings.patch(locationPatch("languages" to jsonStrings(normalized)), "languages") }
}

private fun moveLanguageUp(
    id: String,
    current: List<String>,
    settings: LocationSettingsService,
    scope: CoroutineScope,
) = moveLanguage(current, settings, scope, id, -1)

private fun moveLanguageDown(
    id: String,
    current: List<String>,
    settings: LocationSettingsService,
    scope: CoroutineScope,
) = moveLanguage(current, settings, scope, id, 1)

/**
 * Works on a copy and swaps the entry with the one delta places away; for example ["en","sl","de"]
 * with "sl" and delta -1 becomes ["sl","en","de"].
 */
private fun moveLanguage(
    current: List<String>,
    settings: LocationSettingsService,
    scope: CoroutineScope,
    id: String,
    delta: Int,
) {
    val next = current.toMutableList()
    val index = next.indexOf(id)
    // An id absent from the list gives index -1 and nothing is saved.
    if (index < 0) return
    val target = index + delta
    // Moving the first entry up gives target -1 and moving the last down gives target size; both
    // are out of range and return without saving.
    if (target !in 0 until next.size) return
    val moved = next[index]
    next[index] = next[target]
    next[target] = moved
    persistLanguages(settings, current, scope, next)
}

/**
 * Any group other than the three listed gets the generic settings icon.
 */
private fun cameraGroupIcon(group: String): ImageVector = when (group) {
    "image" -> Icons.Default.Image
    "focus" -> Icons.Default.CenterFocusStrong
    "exposure" -> Icons.Default.WbSunny
    else -> Icons.Default.Settings
}

/**
 * Ids without a dedicated icon yield null, leaving the caller to choose what to draw.
 */
private fun cameraPropertyIcon(id: String): ImageVector? = when (id) {
    "afMode" -> Icons.Default.CenterFocusStrong
    "driveMode" -> Icons.Default.CameraAlt
    "whiteBalance" -> Icons.Default.Thermostat
    "exposureCompensation" -> Icons.Default.Exposure
    "pictureStyle" -> Icons.Default.Palette
    "evfAfMode" -> Icons.Default.CenterFocusWeak
    "meteringMode" -> Icons.Default.Speed
    "av" -> Icons.Default.Camera
    "tv" -> Icons.Default.Timer
    "isoSpeed" -> Icons.Default.Movie
    "imageQuality" -> Icons.Default.Diamond
    "afMaxAttempts" -> Icons.Default.Repeat
    else -> null
}
