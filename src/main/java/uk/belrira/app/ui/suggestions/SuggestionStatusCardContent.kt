/*
 * Shows and changes the status of one suggestion inside a card's column: a read-only dropdown
 * field with the current status label, a shortcut button that marks the suggestion done, and a
 * fixed note below them. The caller owns two MutableState flags. statusMenuOpen drives whether the
 * menu is open, and busy disables the field and the button. Both the menu and the button pass the
 * change to runAction, which gets the caller's scope, the busy flag and a call to
 * service.setStatus for the given id. The shown status comes only from suggestion.status, so it
 * updates when the caller passes a new suggestion.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.AppSuggestionLabels
import uk.belrira.app.core.api.services.AppSuggestionsService
import uk.belrira.app.core.contract.AppSuggestionDTO

/**
 * The ColumnScope receiver means this must be called inside a Column, so the field, button and
 * note stack vertically.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.SuggestionStatusCardContent(
    suggestion: AppSuggestionDTO,
    scope: CoroutineScope,
    service: AppSuggestionsService,
    id: String,
    statusMenuOpen: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // Expansion is both read from and written to statusMenuOpen, so tapping the anchor toggles the
    // caller's flag.
    ExposedDropdownMenuBox(
        expanded = statusMenuOpen.value,
        onExpandedChange = { expanded: Boolean -> statusMenuOpen.value = expanded },
    ) {
        // The empty onValueChange and readOnly make the field a display only. PrimaryNotEditable
        // makes it the anchor that opens the menu when tapped.
        OutlinedTextField(
            value = AppSuggestionLabels.status(suggestion.status),
            onValueChange = {},
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
            enabled = !busy.value,
            readOnly = true,
            label = { Text("Stanje") },
            trailingIcon = trailingIconContent(statusMenuOpen),
        )
        // Dismissing the menu, for example by tapping outside it, only closes it and changes no
        // status.
        ExposedDropdownMenu(
            expanded = statusMenuOpen.value,
            onDismissRequest = { statusMenuOpen.value = false },
        ) {
            // One item is added for each entry of AppSuggestionsService.statuses, in that order.
            for (status in AppSuggestionsService.statuses) {
                DropdownMenuItem(
                    text = statusItemContent(status),
                    onClick = {
                        statusMenuOpen.value = false
                        // Picking the current status only closes the menu.
                        if (status != suggestion.status) {
                            // The menu is already closed here, so it does not stay open while the
                            // status update runs.
                            runAction(
                                scope,
                                busy,
                                {
                                    service.setStatus(
                                        id,
                                        status,
                                    )
                                },
                            )
                        }
                    },
                )
            }
        }
    }

    // This is a shortcut for choosing "done" from the menu. A suggestion with status "open" shows
    // the button, and one already "done" hides it.
    if (suggestion.status != "done") {
        TextButton(
            onClick = {
                runAction(
                    scope,
                    busy,
                    {
                        service.setStatus(
                            id,
                            "done",
                        )
                    },
                )
            },
            modifier = Modifier.padding(top = 4.dp),
            enabled = !busy.value,
            content = { Text("Označi kot narejeno") },
        )
    }
    // This note is the same for every status.
    Text(
        text = "Avtor dobi obvestilo ob vsaki spremembi stanja in ob vsakem odgovoru.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = 8.dp),
        style = MaterialTheme.typography.bodySmall,
    )
}
