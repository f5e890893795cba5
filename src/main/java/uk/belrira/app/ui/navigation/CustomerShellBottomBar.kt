/*
 * Draws a bottom navigation bar from a list of tabs and switches between them with the given
 * NavHostController. The caller supplies the current route: the tab whose route equals it is shown
 * as selected, and any other route hides the bar entirely.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import uk.belrira.app.core.ui.PrintTheme

/**
 * Each triple is read as route, label and icon, and its route is matched against currentRoute by
 * plain string equality.
 */
@Composable
fun CustomerShellBottomBar(
    tabs: List<Triple<String, String, ImageVector>>,
    currentRoute: String?,
    nav: NavHostController
) {
    // The bar is only shown while one of the tab routes is current
    if (tabs.any { it.first == currentRoute }) {
        NavigationBar(containerColor = PrintTheme.cream100) {
            tabs.forEach { (route, label, icon) ->
                NavigationBarItem(
                    selected = currentRoute == route,
                    onClick = {
                        nav.navigate(route) {
                            // Popping back to the graph's start destination keeps the back
                            // stack one tab deep, so switching tabs many times does not pile
                            // up entries, and saveState keeps the popped tab's stack.
                            popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                            // Tapping the tab that is already on top reuses that entry instead
                            // of pushing a second copy.
                            launchSingleTop = true
                            // Brings back the stack that popUpTo saved for the target tab
                            // earlier.
                            restoreState = true
                        }
                    },
                    icon = { Icon(imageVector = icon, contentDescription = null) },
                    label = { Text(text = label) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = PrintTheme.ink,
                        selectedTextColor = PrintTheme.ink,
                        indicatorColor = PrintTheme.brand300,
                        unselectedIconColor = PrintTheme.inkSoft,
                        unselectedTextColor = PrintTheme.inkSoft
                    )
                )
            }
        }
    }
}
