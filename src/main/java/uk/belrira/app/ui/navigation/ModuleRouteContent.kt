/*
 * Turns the `name` argument of a module route into an AppModule and composes the matching screen.
 * Every screen gets the same back action, which pops the navigation stack. Screens that navigate
 * onward also get the controller.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import uk.belrira.app.core.ui.EmptyState
import uk.belrira.app.ui.assistant.AssistantChatScreen
import uk.belrira.app.ui.chat.ChatListScreen
import uk.belrira.app.ui.home.AlertsScreen
import uk.belrira.app.ui.home.AnalizaScreen
import uk.belrira.app.ui.home.BoxesScreen
import uk.belrira.app.ui.home.LocationsListScreen
import uk.belrira.app.ui.home.PrintersScreen
import uk.belrira.app.ui.home.ProgramsScreen
import uk.belrira.app.ui.home.SurveillanceCamerasScreen
import uk.belrira.app.ui.home.TransactionsScreen
import uk.belrira.app.ui.home.UserProfileScreen
import uk.belrira.app.ui.home.UsersListScreen
import uk.belrira.app.ui.placements.PlacementsCalendarScreen
import uk.belrira.app.ui.print.PrintOrdersStaffScreen
import uk.belrira.app.ui.print.StaffPrintOrderScreen
import uk.belrira.app.ui.suggestions.AppSuggestionsListScreen

/** Renders a secondary [AppModule] detail screen for the `module/{name}` route. */
@Composable
internal fun ModuleRouteContent(
    nav: NavHostController,
    entry: NavBackStackEntry,
    role: String?,
) {
    // If the arguments bundle or the key is missing, the name is empty rather than null, so
    // fromRoute always receives a String.
    val name = entry.arguments?.getString("name").orEmpty()
    val module = AppModule.fromRoute(name)
    // popBackStack returns a Boolean, so the trailing Unit makes this a () -> Unit lambda.
    // Keying remember on nav keeps the lambda's identity stable across recompositions, so the
    // screens do not see a new callback each time.
    val back = remember(nav) { { nav.popBackStack(); Unit } }
    // A module that cannot be resolved, or that the role cannot see, shows an empty state instead
    // of its content.
    if (module == null || !module.isVisible(role)) {
        EmptyState(
            icon = LucideIcons.Activity,
            title = "Modul ni dostopen",
            description = "Ta izbira ni dostopna z vašo vlogo.",
            modifier = Modifier.padding(16.dp),
        )
        return
    }
    // Any module value without a branch falls to else, which pops the stack at once instead of
    // leaving the route showing nothing.
    when (module) {
        // The screens given only back have no forward navigation from here, while those given
        // nav can push further destinations on the same controller.
        AppModule.OBVESTILA -> AlertsScreen(back)
        AppModule.BOXES -> BoxesScreen(back)
        AppModule.LOKACIJE -> LocationsListScreen(nav, back)
        AppModule.PROGRAMI -> ProgramsScreen(back)
        AppModule.TRANSAKCIJE -> TransactionsScreen(back)
        AppModule.ANALIZA -> AnalizaScreen(nav, back)
        AppModule.TISKALNIKI -> PrintersScreen(nav, "", {}, back)
        AppModule.NADZORNE_KAMERE -> SurveillanceCamerasScreen(back)
        AppModule.KOLEDAR_POSTAVITEV -> PlacementsCalendarScreen(nav, back)
        AppModule.KLEPET -> ChatListScreen(nav, back)
        AppModule.NAROCILA_TISKA -> PrintOrdersStaffScreen(nav, back)
        AppModule.NAROCI_TISK -> StaffPrintOrderScreen(nav, back)
        AppModule.UPORABNIKI -> UsersListScreen(back)
        AppModule.PREDLOGI -> AppSuggestionsListScreen(nav, back)
        AppModule.POMOCNIK -> AssistantChatScreen(back)
        AppModule.UPORABNIK -> UserProfileScreen(back)
        else -> back()
    }
}
