/*
 * Registers the placement screens in the navigation graph: a new-placement editor that can be
 * seeded with a location and day, a per-day view, an edit screen and a detail screen. Each screen
 * gets callbacks built on the shared NavHostController, wrapped in remember(nav) so they keep the
 * same identity across recompositions.
 */
package uk.belrira.app.ui.placements

import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import uk.belrira.app.core.contract.PlacementDTO

/**
 * Both query arguments are optional and default to null, so "placement/new" also matches;
 * "placement/new?locationId=L1" seeds only the location.
 */
internal const val PLACEMENT_ROUTE_NEW = "placement/new?locationId={locationId}&day={day}"

internal fun NavGraphBuilder.placementRoutes(nav: NavHostController) {
    composable(route = PLACEMENT_ROUTE_NEW, arguments = listOf(
        navArgument("locationId") { type = NavType.StringType; nullable = true; defaultValue = null },
        navArgument("day") { type = NavType.StringType; nullable = true; defaultValue = null },
    )) { entry ->
        PlacementEditorScreen(
            placementId = null,
            prefillLocationId = entry.arguments?.getString("locationId"),
            prefillDay = entry.arguments?.getString("day"),
            onClose = remember(nav) { { nav.popBackStack() } },
            onSaved = remember(nav) {
                { saved: PlacementDTO ->
                    nav.navigate("placement/${saved.id}") {
                        // Removing the editor entry inclusively means Back from the new detail
                        // screen skips the filled-in form and returns to whatever opened it.
                        popUpTo(PLACEMENT_ROUTE_NEW) { inclusive = true }
                    }
                }
            },
        )
    }
    composable(route = "placement/day/{locationId}/{day}") { entry ->
        PlacementDayScreen(
            nav = nav,
            locationId = entry.arguments?.getString("locationId").orEmpty(),
            initialDay = entry.arguments?.getString("day").orEmpty(),
            onBack = remember(nav) { { nav.popBackStack() } },
        )
    }
    // Saving here only pops back, so the caller's screen shows the result. Unlike the new route,
    // it opens no detail screen.
    composable(route = "placement/{id}/edit") { entry ->
        PlacementEditorScreen(
            placementId = entry.arguments?.getString("id").orEmpty(),
            prefillLocationId = null,
            prefillDay = null,
            onClose = remember(nav) { { nav.popBackStack() } },
            onSaved = remember(nav) { { _ -> nav.popBackStack() } },
        )
    }
    composable(route = "placement/{id}") { entry ->
        PlacementDetailScreen(
            nav = nav,
            id = entry.arguments?.getString("id").orEmpty(),
            onBack = remember(nav) { { nav.popBackStack() } },
        )
    }
}
