/*
 * Displays the URL of a password reset link as small body text in the theme's onSurfaceVariant
 * colour, with no click or copy handling attached.
 */
package uk.belrira.app.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import uk.belrira.app.core.contract.PasswordResetLinkDTO

@Composable
internal fun PasswordResetLinkText(link: PasswordResetLinkDTO) {
    Text(
        text = link.url,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
