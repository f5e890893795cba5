/*
 * Renders one camera setting in Compose as one of three editors: a read-only label and value line,
 * a numeric text field, or a dropdown picker. Which one appears depends on whether the property is
 * writable and whether it lists fixed options. The shown value prefers the pending requested id
 * over the camera's reported current value. Edits leave only through onSave, which gets null when
 * the chosen value equals the camera's current value and the new value otherwise. Below the editor
 * it shows either a save error or a pending status, then an optional note.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min
import uk.belrira.app.core.contract.CameraSettingPropertyDTO
import uk.belrira.app.core.ui.StatusColors

@Composable
private fun CameraSettingRow(
    dto: CameraSettingPropertyDTO,
    pendingId: Int?,
    savePending: Boolean,
    saveError: String?,
    applyOnCapture: Boolean,
    onSave: (Int?) -> Unit,
) {
    // The pending id wins, so the editor keeps showing what was requested while the camera still
    // reports the old value; for example, with pending 200 and current 100 the editor shows 200.
    val currentId = pendingId ?: dto.current
    val leadingIcon = cameraPropertyIcon(dto.id)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // Read-only properties show only the label and the camera's currentLabel, and
        // applyOnCapture has no effect here.
        if (!dto.writable) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                leadingIcon?.let { icon ->
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Text(
                    text = dto.label,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    text = dto.currentLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            if (dto.options.isEmpty()) {
                // Parses the typed value and clamps it to the camera's min/max where given.
                val onCommit: (String) -> Unit =
                    remember(dto, onSave) {
                        { value: String ->
                            value.trim().toIntOrNull()?.let { requested ->
                                val maxValue = dto.max ?: requested
                                // When min or max is absent, the requested value is used for that
                                // bound, so it never clamps; for example, with max 3200 and no
                                // min, typing 6400 gives min(3200, max(6400, 6400)) = 3200.
                                val minValue = dto.min ?: requested
                                val clamped = min(maxValue, max(minValue, requested))
                                // Committing the camera's own value sends null instead of the
                                // number. Input that is not an integer is dropped by toIntOrNull
                                // and onSave is never called.
                                onSave(if (clamped == dto.current) null else clamped)
                            }
                        }
                    }
                // Typing is only possible while applyOnCapture is true.
                LocationCommitTextField(
                    label = dto.label,
                    value = currentId.toString(),
                    fallbackValue = dto.current.toString(),
                    keyboardType = KeyboardType.Number,
                    enabled = applyOnCapture,
                    onCommit = onCommit,
                )
            } else {
                val pickerOptions =
                    buildList {
                        // If the camera reports a value that is not among its options, that value
                        // is prepended with currentLabel as its label, so the picker always has an
                        // entry that matches it.
                        if (dto.options.none { it.value == dto.current }) {
                            add(
                                LocationPickerOption(
                                    value = dto.current.toString(),
                                    label = dto.currentLabel,
                                ),
                            )
                        }
                        // A pending value that is neither the current value nor an offered option
                        // gets its own entry, with a suffix added to the number, so the selection
                        // stays visible. The resulting order is: current, pending, then the
                        // camera's options.
                        pendingId?.let { pending ->
                            if (pending != dto.current && dto.options.none { it.value == pending }) {
                                add(
                                    LocationPickerOption(
                                        value = pending.toString(),
                                        label = "$pending (kamera te vrednosti ne ponuja)",
                                    ),
                                )
                            }
                        }
                        dto.options.forEach { option ->
                            add(
                                LocationPickerOption(
                                    value = option.value.toString(),
                                    label = option.label,
                                ),
                            )
                        }
                    }
                LocationMenuPickerRow(
                    label = dto.label,
                    options = pickerOptions,
                    selectedValue = currentId.toString(),
                    enabled = applyOnCapture,
                    onValueSelected = remember(currentId, onSave, dto) {
                        { selected: String ->
                            selected
                                .toIntOrNull()
                                ?.takeIf { it != currentId }
                                ?.let { onSave(if (it == dto.current) null else it) }
                        }
                    },
                    leadingIcon = leadingIcon,
                )
            }
        }

        // An error takes precedence over the pending status. Both messages append the camera's
        // currentLabel, so the value actually in effect stays visible.
        if (saveError != null) {
            Text(
                text = "Kamera ni sprejela: $saveError · ima ${dto.currentLabel}",
                color = StatusColors.red,
                style = MaterialTheme.typography.bodySmall,
            )
        } else if (savePending) {
            Text(
                text = "Pošiljam · kamera ima ${dto.currentLabel}",
                color = StatusColors.orange,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A null or empty note is skipped.
        dto.note?.takeIf { it.isNotEmpty() }?.let { note ->
            Text(
                text = note,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
