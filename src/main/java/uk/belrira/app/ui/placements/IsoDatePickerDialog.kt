/*
 * A Material date picker dialog that takes and returns "YYYY-MM-DD" days. The picker works in UTC
 * midnights, so the conversion uses UTC both ways and no time zone can move the day. Confirming
 * reports the picked day and then dismisses; cancelling only dismisses.
 */
package uk.belrira.app.ui.placements

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import java.time.Instant
import java.time.ZoneOffset
import uk.belrira.app.core.contract.PlacementDay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun IsoDatePickerDialog(
    initial: String,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
) {
    // A malformed initial day opens the picker with nothing selected.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = PlacementDay.date(initial)?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli(),
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    state.selectedDateMillis?.let {
                        onPick(PlacementDay.iso(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()))
                    }
                    onDismiss()
                },
                enabled = state.selectedDateMillis != null,
            ) { Text("Izberi") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Prekliči") } },
    ) {
        DatePicker(state = state)
    }
}
