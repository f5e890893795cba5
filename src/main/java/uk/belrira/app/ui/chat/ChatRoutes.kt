/*
 * Adds the chat thread destination, reading the conversation ID from the route and wiring back
 * navigation.
 */
package uk.belrira.app.ui.chat

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/** Registers the chat thread route. */
fun NavGraphBuilder.chatRoutes(nav: NavHostController) {
    composable("chat/{conversationId}") { backStackEntry ->
        val conversationId = backStackEntry.arguments?.getString("conversationId") ?: return@composable
        // Remembering on nav keeps one stable lambda across recompositions; the trailing Unit
        // discards popBackStack's Boolean result.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        ChatThreadScreen(conversationId, nav, onBack)
    }
}
