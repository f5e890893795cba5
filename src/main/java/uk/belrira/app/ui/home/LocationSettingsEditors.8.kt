/*
 * Lets the user pick a schedule time stored as an "HH:mm"-style string. A chip shows the current
 * value, and clicking it opens a modal dialog whose time picker starts from that string. Whether
 * the dialog is open is local state inside the chip. Both dismissing and confirming clear that
 * state, and confirming also passes the chosen string to the caller.
 */
package uk.belrira.app.ui.home

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.window.Dialog

// Shows the time (or "--:--" when unset) and opens the time picker dialog on click.
@Composable
private fun ScheduleTimeChip(
    title: String,
    time: String,
    enabled: Boolean,
    onConfirm: (String) -> Unit,
) {
    // Kept in remember so the open flag survives recomposition; each chip instance has its own
    // flag.
    var showPicker by remember { mutableStateOf(false) }
    OutlinedButton(
        onClick = { showPicker = true },
        enabled = enabled,
        contentPadding = ButtonDefaults.TextButtonContentPadding,
    ) {
        Text(
            text = if (time.isEmpty()) "--:--" else time,
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    if (showPicker) {
        // Confirming closes the dialog first and then forwards the value, so the dialog closes
        // whatever the caller does with it.
        ScheduleTimeDialog(
            title = title,
            time = time,
            onDismiss = { showPicker = false },
            onConfirm = {
                showPicker = false
                onConfirm(it)
            },
        )
    }
}

// Parses "HH:mm" into the picker's initial hour and minute, clamped to valid ranges.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScheduleTimeDialog(
    title: String,
    time: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // An empty or non-numeric time gives an empty list, so the picker opens at 00:00. A time of
    // "25:70" opens at 23:59 after clamping.
    val parts = time.split(":").mapNotNull { it.toIntOrNull() }
    // is24Hour matches the 0 to 23 hour clamp, so no AM/PM conversion is needed.
    val state = rememberTimePickerState(
        initialHour = parts.getOrNull(0)?.coerceIn(0, 23) ?: 0,
        initialMinute = parts.getOrNull(1)?.coerceIn(0, 59) ?: 0,
        is24Hour = true,
    )
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surface,
        ) {
            ScheduleTimeDialogContent(title, state, onDismiss, onConfirm)
        }
    }
}
