/*
 * Builds a dashboard screen that stacks three parts in a scrollable column: an optional user card,
 * a card listing the given modules, and a card of fixed actions for profile, public site and
 * logout. All navigation is passed back to the caller through the lambdas. The screen holds only
 * one piece of state, the logout confirmation flag. Tapping the logout row raises that flag and
 * shows a dialog, and onLogout runs only after the dialog's confirm button is pressed. Every row
 * is drawn by MoreRow, which picks the title colour from the row's tint.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.contract.AuthUser
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.DashboardCard

/**
 * Stateless apart from confirmLogout: the caller owns the module list, the user and
 * logoutDisabled, and each tap is reported through the matching callback. A null user drops the
 * user card, and an empty module list drops the module card, each together with the 16dp spacer
 * that follows it.
 */
@Composable
fun DashboardMoreScreen(
    modules: List<AppModule>,
    user: AuthUser?,
    logoutDisabled: Boolean,
    onSelect: (AppModule) -> Unit,
    onProfile: () -> Unit,
    onPublicSite: () -> Unit,
    onLogout: () -> Unit,
) {
    // Held with remember, so it survives recomposition but not a configuration change such as
    // rotation. Such a change closes an open dialog without logging out.
    var confirmLogout by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            BelriraTopBar(
                title = "Više",
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // User profile card
            user?.let {
                // Zero content padding lets the ListItem's own padding set the inset, and the
                // transparent container lets the card's background show through.
                DashboardCard(contentPadding = PaddingValues(0.dp)) {
                    ListItem(
                        headlineContent = { Text(it.name) },
                        supportingContent = { Text(it.email) },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                    )
                }
                Spacer(Modifier.height(16.dp))
            }

            // Module list
            if (modules.isNotEmpty()) {
                DashboardCard(contentPadding = PaddingValues(0.dp)) {
                    modules.forEach { module ->
                        MoreRow(
                            title = module.title,
                            icon = module.icon,
                            onClick = { onSelect(module) },
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
            }

            // Actions
            DashboardCard(contentPadding = PaddingValues(0.dp)) {
                // These three rows always render, whatever the modules list or user holds.
                MoreRow(
                    title = "Moj profil",
                    icon = Icons.Filled.Person,
                    onClick = onProfile,
                )
                MoreRow(
                    title = "Javna stran",
                    icon = Icons.Filled.Home,
                    onClick = onPublicSite,
                )
                // The tap only opens the confirmation; onLogout is not called here. When
                // logoutDisabled is true the clickable is turned off, so confirmLogout cannot be
                // set from this row.
                MoreRow(
                    title = "Odjava",
                    icon = Icons.AutoMirrored.Filled.ExitToApp,
                    tint = MaterialTheme.colorScheme.error,
                    enabled = !logoutDisabled,
                    onClick = { confirmLogout = true },
                )
            }

            // Footer
            Text(
                text = "Dashboard App · Mobilni pregled",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }

    // Placed outside the Scaffold, so the dialog sits above the whole screen. Confirm clears the
    // flag before calling onLogout. Dismiss and a tap outside only clear it, so the same dialog
    // can open again on the next tap.
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            confirmButton = {
                TextButton(onClick = { confirmLogout = false; onLogout() }) { Text("Odjava") }
            },
            dismissButton = {
                TextButton(onClick = { confirmLogout = false }) { Text("Prekliči") }
            },
            title = { Text("Odjava") },
        )
    }
}

/**
 * Shared by module rows and action rows: tint colours the icon and defaults to the theme's primary
 * colour, and enabled gates the click.
 */
@Composable
private fun MoreRow(
    title: String,
    icon: ImageVector,
    tint: Color = MaterialTheme.colorScheme.primary,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // The title takes the tint only when it equals the error colour by value. The logout row
    // passes error, so its icon and title are both error-coloured, while a module row with the
    // default primary tint gets an onSurface title. The icon has no content description, so the
    // title text is what describes the row.
    ListItem(
        headlineContent = {
            // Only error-tinted rows carry their tint into the title
            Text(
                title,
                color = if (tint == MaterialTheme.colorScheme.error) tint else MaterialTheme.colorScheme.onSurface,
            )
        },
        leadingContent = { Icon(icon, contentDescription = null, tint = tint) },
        modifier = Modifier.clickable(enabled = enabled) { onClick() },
        colors = ListItemDefaults.colors(
            containerColor = Color.Transparent,
        ),
    )
}
