/*
 * Small building blocks of the print screens: the wordmark, the labelled and bare text inputs, the
 * submit button with its busy state, the order status badge and a label/value summary row. They
 * use the PrintTheme colours and type, so the public, order and account screens share one look.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import uk.belrira.app.R
import uk.belrira.app.core.contract.PrintOrderStatus
import uk.belrira.app.core.ui.PLLogo
import uk.belrira.app.core.ui.PLPrimaryButton
import uk.belrira.app.core.ui.PrintTheme

/** Logo mark with the app name beside it; iris paints the name with a light gradient for dark backgrounds. */
@Composable
fun PLWordmark(size: Dp, textSize: Int, iris: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(size / 4)) {
        PLLogo(size)
        val style = PrintTheme.display(textSize)
        Text(
            stringResource(R.string.app_name),
            style = if (iris) style.copy(brush = Brush.linearGradient(listOf(Color.White, PrintTheme.brand300))) else style,
            color = PrintTheme.ink,
        )
    }
}

/** Text input with a small label above it. */
@Composable
fun PrintField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.Sentences,
    placeholder: String? = null,
) {
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, style = PrintTheme.display(12, FontWeight.SemiBold), color = PrintTheme.inkSoft)
        PrintInput(
            value = value,
            onValueChange = onValueChange,
            placeholder = placeholder,
            capitalization = capitalization,
            keyboardType = keyboardType,
            isPassword = isPassword,
        )
    }
}

/** Single-line rounded input without a label; the placeholder names the field. */
@Composable
fun PrintInput(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String? = null,
    modifier: Modifier = Modifier,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.Sentences,
    keyboardType: KeyboardType = KeyboardType.Text,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    isPassword: Boolean = false,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        placeholder = placeholder?.let { { Text(it, color = PrintTheme.muted) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            // Capitalisation applies to plain text only, never to e-mail, numbers or passwords.
            capitalization = if (isPassword || keyboardType != KeyboardType.Text) KeyboardCapitalization.None else capitalization,
            keyboardType = if (isPassword) KeyboardType.Password else keyboardType,
        ),
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = PrintTheme.ink,
            unfocusedTextColor = PrintTheme.ink,
            focusedContainerColor = PrintTheme.card,
            unfocusedContainerColor = PrintTheme.card,
            focusedBorderColor = PrintTheme.brand500,
            unfocusedBorderColor = PrintTheme.ink.copy(alpha = 0.15f),
            cursorColor = PrintTheme.brand600,
        ),
    )
}

/** The brand pill button (PLPrimaryButton) for the main action of a form; busy marks the label as running. */
@Composable
fun PrintSubmitButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
) {
    PLPrimaryButton(text = if (busy) "$label …" else label, onClick = onClick, enabled = enabled, modifier = modifier)
}

/** Pill with the status label in the status colours of PrintFormat. */
@Composable
fun PrintStatusBadge(status: PrintOrderStatus) {
    Text(
        status.label,
        modifier = Modifier
            .background(PrintFormat.statusFill(status), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = PrintFormat.statusColor(status),
        style = PrintTheme.display(12, FontWeight.SemiBold),
    )
}

/** Label on the left, value on the right. */
@Composable
fun PrintSummaryRow(label: String, value: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.bodyMedium, color = PrintTheme.inkSoft)
        Spacer(Modifier.weight(1f))
        Text(value, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold), color = PrintTheme.ink)
    }
}
