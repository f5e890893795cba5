/*
 * Renders the profile screen's account actions inside a lazy list item. It reads only the injected
 * AuthService's loading flag, and it uses the shared confirmLogout state to ask for confirmation
 * instead of logging out directly.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.ui.auth.DeleteAccountButton

/**
 * Account actions at the bottom of the profile list: an "Odjava" row
 * that asks for logout confirmation, and the `DeleteAccountButton`,
 * followed by a footer note about account deletion.
 */
@Composable
internal fun LazyItemScope.UserProfileActions(
    auth: AuthService,
    confirmLogout: MutableState<Boolean>,
) {
    // Declared as a LazyItemScope extension, so it can only be called from within a lazy list
    // item's content.
    // The logout row's icon is drawn in the theme's error colour, and the row is
    // disabled while auth is loading.
    DashboardCard(contentPadding = PaddingValues(0.dp)) {
        // The click only sets the shared flag to true, and whatever observes confirmLogout
        // decides whether logout actually happens.
        HomeActionRow(
            icon = Icons.AutoMirrored.Filled.Logout,
            label = "Odjava",
            onClick = { confirmLogout.value = true },
            enabled = !auth.isLoading,
            iconTint = MaterialTheme.colorScheme.error,
        )
        // The inset divider separates the two action rows inside the same card.
        HorizontalDivider(modifier = Modifier.padding(start = 16.dp))
        DeleteAccountButton(false)
    }
    // The footer sits outside the card, below both actions.
    SectionFooter(
        "Izbris ra\u010duna je nepovraten; osebni podatki se pobri\u0161ejo.",
    )
}
