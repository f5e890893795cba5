/*
 * The editor's notes field, a multi-line text field bound to the form's notes.
 */
package uk.belrira.app.ui.placements

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PlacementNotes(form: EditorForm) {
    OutlinedTextField(
        value = form.notes,
        onValueChange = { form.notes = it },
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        placeholder = { Text("Opombe") },
        minLines = 3,
        maxLines = 8,
    )
}
