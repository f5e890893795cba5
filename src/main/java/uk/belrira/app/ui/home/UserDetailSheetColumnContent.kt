/*
 * Renders the editable body of a user detail sheet: a name field and role, status and location
 * pickers that write straight into caller-owned MutableState holders, followed by a save action.
 * The caller computes hasChanges and trimmedName from those same states. Saving sends only the
 * fields differing from the loaded user through submitUserUpdate inside runUserDetailSheet.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.RoleLabels
import uk.belrira.app.core.ui.UserStatusLabels

@Composable
fun ColumnScope.UserDetailSheetColumnContent(
    hasChanges: Boolean,
    trimmedName: String,
    scope: CoroutineScope,
    user: TenantUserDTO,
    role: MutableState<String>,
    status: MutableState<String>,
    locationId: MutableState<String>,
    service: UsersService,
    onDismiss: () -> Unit,
    name: MutableState<String>,
    isSelf: Boolean,
    sortedLocations: List<LocationDTO>,
    busy: MutableState<Boolean>,
    messageState: MutableState<String?>
) {
    // These delegated vars read and write the caller's MutableState objects, so every edit made
    // here is visible to the caller that derives hasChanges and trimmedName.
    var nameState by name
    var roleState by role
    var statusState by status
    var locationIdState by locationId
    val isBusy by busy
    var message by messageState

    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        OutlinedTextField(
            value = nameState,
            onValueChange = { nameState = it },
            label = { Text("Ime") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words)
        )
        // Role and status are locked whenever isSelf is true, and each option pairs the raw value
        // with its display label.
        HomeDropdownField(
            label = "Vloga",
            value = RoleLabels.label(roleState),
            options = UsersService.roles.map { role -> role to RoleLabels.label(role) },
            onSelect = { roleState = it },
            enabled = !isSelf
        )
        HomeDropdownField(
            label = "Stanje",
            value = UserStatusLabels.label(statusState),
            options = UsersService.statuses.map { status -> status to UserStatusLabels.label(status) },
            onSelect = { statusState = it },
            enabled = !isSelf
        )
        // An empty id stands for "no location".
        HomeDropdownField(
            label = "Lokacija",
            value = sortedLocations.firstOrNull { it.id == locationIdState }?.name ?: "Brez lokacije",
            options = listOf("" to "Brez lokacije") +
                sortedLocations.map { location -> location.id to location.name },
            onSelect = { locationIdState = it }
        )
    }

    HorizontalDivider()

    // Saving needs a pending change, no running request and a trimmed name of at least two
    // characters, so a name of "A" keeps the button disabled.
    HomeActionRow(
        icon = Icons.Default.Save,
        label = "Shrani spremembe",
        enabled = hasChanges && !isBusy && trimmedName.length >= 2,
        onClick = {
            runUserDetailSheet(scope, busy) {
                // Only the fields that differ from the loaded user are sent; an emptied location
                // clears it. A failed save keeps the sheet open and leaves the message as it was.
                submitUserUpdate(
                    trimmedName, user, service, onDismiss,
                    readRole = { roleState },
                    readStatus = { statusState },
                    readLocationId = { locationIdState },
                    onMessage = { message = it },
                )
            }
        }
    )
}
