/*
 * Picks the empty-list text based on whether a search term is present.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.DashboardEmptyMessage(
    search: MutableState<String>
) {
    // A non-empty search value gives the no-match text quoting it, e.g. "ana" ends with »ana«.;
    // an empty value gives the no-users text.
    return Text(if (search.value.length != 0) "Ni zadetkov za »${search.value}«." else "V bazi ni uporabnikov.", color = MaterialTheme.colorScheme.onSurfaceVariant)
}
