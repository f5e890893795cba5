/*
 * Shows an editable list of up to ten saved Wi-Fi networks for a location, with SSID, password,
 * priority and note for each, and saves it through LocationSettingsService. The service's loaded
 * list is copied into local rows. Edits change only those rows and set a dirty flag. Saving sends
 * the normalized rows and then reloads the same list into the rows. While dirty, a refreshed
 * service list is not copied in, so unsaved edits survive until the user saves or presses undo.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.material3.LocalTextStyle
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.LocationSettingsService
import uk.belrira.app.core.contract.LocationWifiNetworkDTO
import uk.belrira.app.core.ui.StatusColors

/**
 * Builds the section from the service's current state on every recomposition; all editing state
 * lives in remembered locals, so it resets if the composable leaves the composition.
 */
@Composable
fun LocationWifiSection(
    service: LocationSettingsService
) {
    // Save coroutines run in this composition-bound scope, so they are cancelled if the section
    // leaves the screen mid-save.
    val scope = rememberCoroutineScope()
    // A null list means nothing is loaded, and the section then shows only a loading or failure
    // message.
    val networks = service.wifiNetworks
    // Local working copy of the list; nothing reaches the service until Save is pressed.
    var rows by remember { mutableStateOf(emptyList<WifiRow>()) }
    var dirty by remember { mutableStateOf(false) }
    // Gives every row an identity that does not depend on its position, so deleting or adding rows
    // never sends an edit to the wrong row; ids only grow and are never reused.
    var nextId by remember { mutableStateOf(1L) }
    // Drives the disabled state of undo and save while the "wifi" save is pending.
    val isSaving = service.isPending("wifi")

    // Replaces the editable rows with the saved networks and clears the unsaved flag.
    fun reset(saved: List<LocationWifiNetworkDTO>) {
        // Every reset gives fresh ids, so with nextId at 4 and two saved networks the rows get ids
        // 4 and 5 and nextId becomes 6. Passwords start masked.
        rows = saved.map { item ->
            WifiRow(
                id = nextId++,
                ssid = item.ssid,
                password = item.password,
                priority = item.priority,
                note = item.note,
                revealed = false
            )
        }
        dirty = false
    }

    // Applies the change to the row with the given id and marks the list as edited.
    fun update(id: Long, transform: (WifiRow) -> WifiRow) {
        rows = rows.map { current ->
            if (current.id == id) transform(current) else current
        }
        dirty = true
    }

    // Runs again whenever the service publishes a different list, but is skipped while dirty, so a
    // background reload cannot overwrite edits in progress.
    LaunchedEffect(networks) {
        if (networks != null && !dirty) {
            reset(networks)
        }
    }

    // Rows with a blank SSID are ignored here, so a half-filled new row does not block saving.
    // Each remaining problem becomes a message naming the trimmed SSID.
    val passwordProblems = rows.mapNotNull { row ->
        val ssid = row.ssid.trim()
        if (ssid.isEmpty()) return@mapNotNull null
        val problem = LocationWifiNetworkDTO.passwordProblem(row.password) ?: return@mapNotNull null
        "»$ssid«: $problem"
    }
    // Counts only rows with a non-blank SSID, while the add button limits all rows. With nine
    // named rows and one blank row the counter shows 9 / 10, yet adding is already disabled.
    val stored = rows.count { it.ssid.trim().isNotEmpty() }

    LocationCardSection(
        title = "Wi-Fi omreža",
        trailing = {
            Text(
                "$stored / 10",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        },
        footer = "Za router z Wi-Fi dovodom (RB951 namesto SXT LTE). Avtomat preišče zrak, do tri najboljša znana omrežja poveže in izmeri ter obdrži najhitrejše; prednost odloči le pri enakovredni meritvi (1 = najbolj zaželeno). Omrežje mora biti 2,4 GHz z WPA2 geslom, brez prijavne strani."
    ) {
        // Three states: not loaded (loading or failed), loaded but empty, and loaded with rows.
        if (networks == null) {
            LocationMutedText(if (service.isLoading) "Nalagam …" else "Seznama omrežij ni bilo mogoče naložiti.")
        } else {
            if (rows.isEmpty()) {
                LocationMutedText("Ni vpisanih omrežij. Brez njih se router z Wi-Fi dovodom ne more povezati.")
            } else {
                rows.forEachIndexed { index, row ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                    ) {
                        OutlinedTextField(
                            value = row.ssid,
                            onValueChange = { value ->
                                update(row.id) { it.copy(ssid = value) }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("SSID") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text)
                        )
                        OutlinedTextField(
                            value = row.password,
                            onValueChange = { value ->
                                update(row.id) { it.copy(password = value) }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Geslo · 8–63 znakov") },
                            singleLine = true,
                            textStyle = LocalTextStyle.current.copy(fontFamily = FontFamily.Monospace),
                            visualTransformation = if (row.revealed) {
                                VisualTransformation.None
                            } else {
                                PasswordVisualTransformation()
                            },
                            trailingIcon = {
                                PasswordTrailingIcon(revealed = row.revealed) {
                                    // The reveal toggle changes the row directly instead of
                                    // through update, so showing or hiding a password never marks
                                    // the list as edited.
                                    rows = rows.map { current ->
                                        if (current.id == row.id) current.copy(revealed = !current.revealed) else current
                                    }
                                }
                            },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Priority is a plain number per row. It is not renumbered on delete
                            // or add, so two rows can hold the same value.
                            Text("Prednost ${row.priority}", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                            // The up arrow lowers the number by one, never below 1, and is
                            // disabled at 1.
                            IconButton(
                                onClick = {
                                    update(row.id) { it.copy(priority = maxOf(1, it.priority - 1)) }
                                },
                                enabled = row.priority > 1
                            ) { Icon(Icons.Default.ArrowUpward, contentDescription = null) }
                            // The down arrow raises the number by one, never above 99, and is
                            // disabled at 99.
                            IconButton(
                                onClick = {
                                    update(row.id) { it.copy(priority = minOf(99, it.priority + 1)) }
                                },
                                enabled = row.priority < 99
                            ) { Icon(Icons.Default.ArrowDownward, contentDescription = null) }
                            // Deletes by id, not by index, and marks the list dirty even if the
                            // row was blank.
                            TextButton(
                                onClick = {
                                    rows = rows.filterNot { it.id == row.id }
                                    dirty = true
                                },
                                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                            ) { Text("Izbriši") }
                        }
                        OutlinedTextField(
                            value = row.note,
                            onValueChange = { value ->
                                update(row.id) { it.copy(note = value) }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Opomba (neobvezno)") },
                            singleLine = true
                        )
                    }
                    // Dividers go only between rows, never after the last one.
                    if (index != rows.lastIndex) {
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                    }
                }
            }
        }

        // Password problems appear below all rows, and while any exist the save button stays
        // disabled.
        passwordProblems.forEach { problem ->
            Text(problem, style = MaterialTheme.typography.bodySmall, color = StatusColors.orange)
        }

        // The add, undo and save controls appear only once a list has loaded, which also makes
        // networks non-null for the undo below.
        if (networks != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A new row gets priority rows.size + 1, so with three rows it gets 4. Its
                // password is shown in clear text so the user can check what they type.
                OutlinedButton(
                    onClick = {
                        rows = rows + WifiRow(
                            id = nextId,
                            ssid = "",
                            password = "",
                            priority = rows.size + 1,
                            note = "",
                            revealed = true
                        )
                        nextId += 1
                        dirty = true
                    },
                    enabled = rows.size < 10
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Spacer(Modifier.width(4.dp))
                    Text("Dodaj omrežje")
                }

                Spacer(Modifier.weight(1f))

                if (dirty) {
                    // Restores the list last loaded from the service, dropping every local edit
                    // and reveal state.
                    OutlinedButton(onClick = { reset(networks) }, enabled = !isSaving) {
                        Text("Razveljavi")
                    }
                }

                // Rows are converted to DTOs and passed through normalize before sending; the same
                // normalized list is then loaded back into the editor.
                Button(
                    onClick = {
                        val cleaned = LocationWifiNetworkDTO.normalize(
                            rows.map { row ->
                                LocationWifiNetworkDTO(
                                    ssid = row.ssid,
                                    password = row.password,
                                    priority = row.priority,
                                    note = row.note
                                )
                            }
                        )
                        scope.launch {
                            // If this call throws, the reset below is skipped, so the rows stay as
                            // edited and dirty.
                            service.saveWifiNetworks(cleaned)
                            // Reloading from the saved list, not from the service's list, clears
                            // dirty at once. The later service update then arrives while not dirty
                            // and is copied in by the effect above.
                            reset(cleaned)
                        }
                    },
                    enabled = dirty && !isSaving && passwordProblems.isEmpty()
                ) {
                    // The label changes with isSaving, so it shows the pending save started above.
                    PasswordSaveLabel(isSaving)
                }
            }
        }
    }
}
