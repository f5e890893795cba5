/*
 * Renders ChatListScreen as the body of a navigation destination, passing along only the
 * NavHostController and no per-route state.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import uk.belrira.app.ui.chat.ChatListScreen

@Composable
internal fun ChatListRouteContent(nav: NavHostController) {
    ChatListScreen(nav = nav)
}
