/*
 * Shows the users service's current error message as small text in the theme's error colour.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import uk.belrira.app.core.api.services.UsersService

@Composable
internal fun ColumnScope.DashboardErrorMessage(
    usersService: UsersService
) {
    // A null errorMessage becomes an empty string, so the Text is still composed but shows
    // nothing.
    return Text(usersService.errorMessage ?: "", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
}
