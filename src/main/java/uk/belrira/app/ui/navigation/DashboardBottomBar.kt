/*
 * Draws the dashboard's bottom bar from the primary tabs. The tab whose route equals the current
 * route is selected, and the Klepet tab carries a badge with the number of unread messages.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun DashboardBottomBar(
    tabs: List<PrimaryTab>,
    currentRoute: String?,
    unreadMessages: Int,
    onSelect: (PrimaryTab) -> Unit,
) {
    NavigationBar {
        tabs.forEach { tab ->
            NavigationBarItem(
                selected = currentRoute == tab.route,
                onClick = { onSelect(tab) },
                icon = {
                    // Only the chat tab counts unread messages; the badge is hidden at zero.
                    if (tab.module == AppModule.KLEPET && unreadMessages > 0) {
                        BadgedBox(badge = { Badge { Text(unreadMessages.toString()) } }) {
                            Icon(tab.module.icon, contentDescription = tab.title)
                        }
                    } else {
                        Icon(tab.module.icon, contentDescription = tab.title)
                    }
                },
                label = { Text(tab.title) },
            )
        }
    }
}
