/*
 * Registers the suggestion detail destination, passing its id path argument and a back callback
 * that pops the navigation stack.
 */
package uk.belrira.app.ui.suggestions

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.suggestionRoutes(nav: NavHostController) {
    // If the id argument is absent, nothing renders.
    composable("suggestion/{id}") { entry ->
        entry.arguments?.getString("id")?.let { id ->
            val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
            AppSuggestionDetailScreen(id, onBack)
        }
    }
}
