/*
 * Lays out the dashboard's content area and holds the single NavHost for the tab roots, the
 * `module/{name}` screens and every feature graph. All destinations share one controller, so any
 * screen can reach any other route. The search states, module list, session objects and scope come
 * in from DashboardShell and are passed down to the destinations that need them. Because these
 * states live in DashboardShell and not inside a destination, their values outlive each
 * destination's composition.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.AppContainer
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.AuthUser
import uk.belrira.app.core.realtime.RealtimeService
import uk.belrira.app.ui.chat.chatRoutes
import uk.belrira.app.ui.home.homeRoutes
import uk.belrira.app.ui.placements.placementRoutes
import uk.belrira.app.ui.print.printRoutes
import uk.belrira.app.ui.suggestions.suggestionRoutes

/**
 * Hosts the tab routes, module routes and all feature graphs. Only the bottom component of the
 * padding the caller supplies is used.
 */
@Composable
internal fun DashboardShellContent(
    showBottomBar: Boolean,
    nav: NavHostController,
    locationSearch: MutableState<String>,
    printerSearch: MutableState<String>,
    moreModules: List<AppModule>,
    user: AuthUser?,
    auth: AuthService,
    showPublicSite: MutableState<Boolean>,
    scope: CoroutineScope,
    realtime: RealtimeService,
    container: AppContainer,
    padding: PaddingValues,
) {
    // Reserve room for the bottom bar only while it is shown.
    val contentBottom = if (showBottomBar) padding.calculateBottomPadding() else 0.dp
    // Consuming the same bottom amount as insets stops nested screens that apply window insets
    // from adding the bar's space a second time.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(bottom = contentBottom)
                .consumeWindowInsets(PaddingValues(bottom = contentBottom)),
    ) {
        // The start route must match one registered below. "tab/analiza" is registered, so
        // this screen opens first, and `switchTab` always pops back to it.
        NavHost(
            navController = nav,
            startDestination = "tab/analiza",
            enterTransition = { fadeIn(animationSpec = tween(240)) + slideInHorizontally(animationSpec = spring(dampingRatio = 0.88f, stiffness = 520f), initialOffsetX = { it / 9 }) },
            exitTransition = { fadeOut(animationSpec = tween(180)) + slideOutHorizontally(animationSpec = spring(dampingRatio = 0.88f, stiffness = 520f), targetOffsetX = { -it / 12 }) },
            popEnterTransition = { fadeIn(animationSpec = tween(240)) + slideInHorizontally(animationSpec = spring(dampingRatio = 0.88f, stiffness = 520f), initialOffsetX = { -it / 9 }) },
            popExitTransition = { fadeOut(animationSpec = tween(180)) + slideOutHorizontally(animationSpec = spring(dampingRatio = 0.88f, stiffness = 520f), targetOffsetX = { it / 12 }) },
        ) {
            // Tab root destinations.
            composable("tab/lokacije") { LocationsRouteContent(nav, locationSearch) }
            // Each tab root receives only its own search state, so text typed in one tab never
            // leaks into another.
            composable("tab/tiskalniki") { PrintersRouteContent(nav, printerSearch) }
            composable("tab/klepet") { ChatListRouteContent(nav) }
            composable("tab/analiza") { AnalizaRouteContent(nav) }
            composable("tab/vec") {
                // This tab alone receives the auth service, realtime service, container, scope
                // and the public-site flag, passed through unchanged.
                MoreRouteContent(
                    moreModules = moreModules,
                    user = user,
                    auth = auth,
                    nav = nav,
                    showPublicSite = showPublicSite,
                    scope = scope,
                    realtime = realtime,
                    container = container,
                )
            }
            // Secondary module destinations. The route is checked again in ModuleRouteContent
            // because it can arrive from a router request or from a restored back stack.
            composable("module/{name}") { entry -> ModuleRouteContent(nav, entry, user?.role) }
            // Feature graphs.
            homeRoutes(nav)
            // Each feature graph adds its destinations to this same builder. That is what lets
            // tab and module screens navigate into them with the shared controller.
            placementRoutes(nav)
            chatRoutes(nav)
            printRoutes(nav)
            suggestionRoutes(nav)
        }
    }
}
