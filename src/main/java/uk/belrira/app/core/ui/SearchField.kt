/*
 * Single-line search input with a search icon and a clear button that shows once text is typed.
 */
package uk.belrira.app.core.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * Stateless search box: the text lives with the caller, who passes it in as value and receives
 * every edit through onValueChange. The field shows only what value says. The caller's modifier is
 * always extended with fillMaxWidth, so the box takes the full width it is offered.
 */
@Composable
fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String = "Išči",
    modifier: Modifier = Modifier,
) {
    // This can be null when no software keyboard controller is available, which is why onSearch
    // below uses a safe call.
    val keyboard = LocalSoftwareKeyboardController.current
    // The IME action is Search, so the keyboard shows a search key. Pressing it only hides the
    // keyboard, because every keystroke has already reached the caller through onValueChange.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(placeholder) },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // Clearing goes through onValueChange with an empty string, like any other edit,
                // so the caller's filtering sees it. The button then disappears, because value is
                // empty on the next composition.
                IconButton(onClick = { onValueChange("") }) {
                    // Only the clear button gets a content description. The leading search icon
                    // has none, because tapping it does nothing.
                    Icon(Icons.Default.Close, contentDescription = "Počisti")
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { keyboard?.hide() }),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = MaterialTheme.colorScheme.surface,
        ),
    )
}
