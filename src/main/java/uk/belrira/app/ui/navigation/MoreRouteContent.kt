/*
 * Renders DashboardMoreScreen as a navigation destination and wires its callbacks: module taps go
 * through openModule, the public site flag is set in caller-owned state, and logout runs as a
 * coroutine. Logout disconnects realtime, cancels the live card refresh work and stops the sales
 * card, then calls auth.logout, all in the caller's scope.
 */
package uk.belrira.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.AppContainer
import uk.belrira.app.core.alerts.LiveCardRefreshWorker
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.AuthUser
import uk.belrira.app.core.realtime.RealtimeService

internal class MoreRouteContent(
    private val moreModules: List<AppModule>,
    private val user: AuthUser,
    private val auth: AuthService,
    private val nav: NavHostController,
    private val showPublicSite: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val realtime: RealtimeService,
    private val container: AppContainer,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        DashboardMoreScreen(
            modules = moreModules,
            user = user,
            isLoggingOut = auth.isLoading,
            onOpenModule = { module -> openModule(nav, module) },
            onOpenAccount = { openModule(nav, AppModule.UPORABNIK) },
            onOpenPublicWebsite = { showPublicSite.value = true },
            onLogout = { launchLogout(scope, realtime, container, auth) },
        )
    }

    // Stops live connections and background refresh before signing out.
    private fun launchLogout(
        scope: CoroutineScope,
        realtime: RealtimeService,
        container: AppContainer,
        auth: AuthService,
    ) {
        // The steps run one after another in this single coroutine, so auth.logout is always the
        // last call.
        scope.launch {
            realtime.disconnect()
            LiveCardRefreshWorker.cancel(container.appContext)
            container.salesCard.stop()
            auth.logout()
        }
    }
}
