/*
 * Lays out the dashboard's content area and holds the single NavHost for the tab roots, the
 * `module/{name}` screens and every feature graph. All destinations share one controller, so any
 * screen can reach any other route. The search states, module list, session objects and scope come
 * in through the constructor and are passed down to the destinations that need them. Because these
 * states live in this class and not inside a destination, their values outlive each destination's
 * composition.
 */
package uk.belrira.app.ui.navigation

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

/** Hosts the tab routes, module routes and all feature graphs. */
internal class DashboardShellContent(
    private val showBottomBar: Boolean,
    private val nav: NavHostController,
    private val locationSearch: MutableState<String>,
    private val printerSearch: MutableState<String>,
    private val moreModules: List<AppModule>,
    private val user: AuthUser,
    private val auth: AuthService,
    private val showPublicSite: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val realtime: RealtimeService,
    private val container: AppContainer,
) {
    /**
     * Only the bottom component of the padding the caller supplies is used.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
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
            // this screen opens first.
            NavHost(
                navController = nav,
                startDestination = "tab/analiza",
            ) {
                // Tab root destinations.
                composable("tab/lokacije") { LocationsRouteContent(nav, locationSearch) }
                // Each tab root receives only its own search state, so text typed in one tab never
                // leaks into another.
                composable("tab/tiskalniki") { PrintersRouteContent(nav, printerSearch) }
                composable("tab/klepet") { KlepetRouteContent(nav) }
                composable("tab/analiza") { AnalizaRouteContent(nav) }
                composable("tab/vec") {
                    // This tab alone receives the auth service, realtime service, container, scope
                    // and the public-site flag, passed through unchanged.
                    VecRouteContent(
                        modules = moreModules,
                        user = user,
                        auth = auth,
                        nav = nav,
                        showPublicSite = showPublicSite,
                        scope = scope,
                        realtime = realtime,
                        container = container,
                    )
                }
                // Secondary module destinations.
                composable("module/{name}") { entry -> ModuleRouteContent(nav)(this, entry) }
                // Feature graphs.
                homeRoutes(this, nav)
                // Each feature graph adds its destinations to this same builder. That is what lets
                // tab and module screens navigate into them with the shared controller.
                placementRoutes(this, nav)
                chatRoutes(this, nav)
                printRoutes(this, nav)
                suggestionRoutes(this, nav)
            }
        }
    }
}
