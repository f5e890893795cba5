/*
 * A read-only outlined field that opens a menu of options; picking one reports its value (the
 * first of the pair), while the field shows the text the caller passes in.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/**
 * The open state of the menu lives here, but the selected value belongs to the caller. Options are
 * (value, label) pairs, and the field changes only when the caller passes new display text back in
 * value after onSelect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun HomeDropdownField(
    label: String,
    value: String,
    options: List<Pair<String, String>>,
    onSelect: (String) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // remember keeps the open flag across recompositions, and the menu starts closed.
    var expanded by remember { mutableStateOf(false) }
    // The box and the menu below both combine expanded with enabled, so disabling the field while
    // the menu is open hides the menu at once; onExpandedChange also ignores toggles while the
    // field is disabled.
    ExposedDropdownMenuBox(
        expanded = expanded && enabled,
        onExpandedChange = { if (enabled) expanded = it },
        modifier = modifier,
    ) {
        // onValueChange does nothing because the field is read-only; it only shows value and
        // anchors the menu.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            enabled = enabled,
            singleLine = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled),
        )
        // Dismissing the menu, for example by tapping outside it, closes it without calling
        // onSelect.
        ExposedDropdownMenu(expanded = expanded && enabled, onDismissRequest = { expanded = false }) {
            // Each pair is read as value first and label second. Choosing an item closes the menu
            // before reporting the value.
            options.forEach { (optionValue, optionLabel) ->
                DropdownMenuItem(
                    text = { Text(optionLabel) },
                    onClick = {
                        expanded = false
                        onSelect(optionValue)
                    },
                )
            }
        }
    }
}
