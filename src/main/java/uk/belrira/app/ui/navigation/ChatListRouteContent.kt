/*
 * Renders ChatListScreen as the body of a navigation destination, passing along only the
 * NavHostController held by the instance and no per-route state.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.ui.chat.ChatListScreen

internal class ChatListRouteContent(
    private val nav: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        ChatListScreen(nav = nav)
    }
}
