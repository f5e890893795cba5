/*
 * Renders the language editor for one location as Compose UI, reading the list from
 * service.location.languages through LocationSettingsCatalog.normalizeLanguages on every
 * recomposition rather than keeping a local copy. From that list it derives the set of selected
 * codes and the catalog languages still unused. Every add, reorder or remove action builds a new
 * ordered list and hands it, with the current list and a composition-bound coroutine scope, to
 * persistLanguages or the move helpers. The only local state is whether the add menu is open, and
 * all editing controls are disabled while the service reports a pending save for the languages
 * field.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.LocationSettingsCatalog

private val shortWeekdayLabels = listOf("Pon", "Tor", "Sre", "Čet", "Pet", "Sob", "Ned")

// Lists the chosen languages with their reorder and remove controls, and offers unused ones in a menu.
@Composable
internal fun LocationLanguagesRows(
    service: LocationSettingsService,
    editable: Boolean
) {
    // This scope is cancelled when the composable leaves the composition, and it is passed to
    // every save helper so that work started from click callbacks has a scope to launch in.
    val coroutineScope = rememberCoroutineScope()
    // Order matters here: each position drives the row number shown and whether the up and down
    // buttons are enabled.
    val selectedLanguages = LocationSettingsCatalog.normalizeLanguages(service.location.languages)
    // A set gives constant-time membership checks in the filter below; with a selection of [sl,
    // en], the catalog entries sl and en are left out of the menu.
    val selectedCodes = selectedLanguages.toSet()
    val availableLanguages = LocationSettingsCatalog.languages.filterNot { selectedCodes.contains(it.code) }
    // One flag covers the whole field, so while it is true every add, move and remove button below
    // is disabled together.
    val savingField = service.isPending("languages")
    // It is remembered so the menu stays open across recompositions caused by service updates, and
    // it is set back to false on dismiss and on every pick.
    val menuExpanded = remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The count reflects the normalized list, so it always matches the number of rows drawn
        // below.
        Text(
            "Jeziki (${selectedLanguages.size})",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium
        )
        // The add control is dropped entirely in read-only mode, or once every catalog language is
        // already chosen, so the menu is never empty.
        if (editable && availableLanguages.isNotEmpty()) {
            // The Box gives the DropdownMenu a parent, so the menu opens next to the button.
            Box(contentAlignment = Alignment.TopStart) {
                TextButton(
                    enabled = !savingField,
                    onClick = { menuExpanded.value = true }
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text("Dodaj")
                }
                DropdownMenu(
                    expanded = menuExpanded.value,
                    onDismissRequest = { menuExpanded.value = false }
                ) {
                    // A picked language is appended at the end; for example, [sl, en] plus de
                    // becomes [sl, en, de], and de shows as row 3. The menu is closed before the
                    // save is requested.
                    availableLanguages.forEach { language ->
                        DropdownMenuItem(
                            text = {
                                Column {
                                    Text(language.label, style = MaterialTheme.typography.bodySmall)
                                    Text(
                                        language.foreignLabel,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                            },
                            onClick = {
                                menuExpanded.value = false
                                persistLanguages(
                                    service = service,
                                    currentLanguages = selectedLanguages,
                                    scope = coroutineScope,
                                    nextLanguages = selectedLanguages + language.code
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    // Rows are numbered from 1, in the stored order of the normalized list.
    selectedLanguages.forEachIndexed { index, code ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(
                "${index + 1}.",
                modifier = Modifier.width(22.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                LocationSettingsCatalog.languageLabel(code),
                style = MaterialTheme.typography.bodyMedium
            )
            // Locale.ROOT keeps the upper-casing independent of the device locale, for instance
            // under a Turkish locale where i would otherwise map to a dotted capital.
            Text(
                code.uppercase(Locale.ROOT),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.labelSmall
            )
            // The weighted spacer pushes the reorder and remove buttons to the right edge of the
            // row.
            Spacer(Modifier.weight(1f))
            if (editable) {
                // The first row cannot move up. With a single language, both arrows are disabled.
                IconButton(
                    enabled = index > 0 && !savingField,
                    onClick = {
                        moveLanguageUp(
                            code = code,
                            currentLanguages = selectedLanguages,
                            service = service,
                            scope = coroutineScope
                        )
                    },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.KeyboardArrowUp,
                        contentDescription = "Premakni ${LocationSettingsCatalog.languageLabel(code)} gor"
                    )
                }
                // The last row cannot move down, because lastIndex is size minus one.
                IconButton(
                    enabled = index < selectedLanguages.lastIndex && !savingField,
                    onClick = {
                        moveLanguageDown(
                            code = code,
                            currentLanguages = selectedLanguages,
                            service = service,
                            scope = coroutineScope
                        )
                    },
                    modifier = Modifier.size(32.dp)
                ) {
                    Icon(
                        Icons.Default.KeyboardArrowDown,
                        contentDescription = "Premakni ${LocationSettingsCatalog.languageLabel(code)} dol"
                    )
                }
                // Removal is offered only while two or more languages remain, so this screen can
                // never save an empty list.
                if (selectedLanguages.size > 1) {
                    // filterNot keeps the order of the remaining entries; for example, removing en
                    // from [sl, en, de] saves [sl, de].
                    IconButton(
                        enabled = !savingField,
                        onClick = {
                            persistLanguages(
                                service = service,
                                currentLanguages = selectedLanguages,
                                scope = coroutineScope,
                                nextLanguages = selectedLanguages.filterNot { it == code }
                            )
                        },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(Icons.Default.Close, contentDescription = "Odstrani")
                    }
                }
            }
        }
    }
}
