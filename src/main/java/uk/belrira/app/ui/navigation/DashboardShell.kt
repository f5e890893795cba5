/*
 * Builds the signed-in dashboard. It takes its services from the app container, starts the
 * services for each user session, refreshes data on resume, handles one-shot tab and module
 * requests from the router, and hosts DashboardShellContent (the NavHost with five tab routes, the
 * generic `module/{name}` destination and the feature graphs) inside a Scaffold with the bottom
 * bar. Tabs change through switchTab, which saves and restores each tab's own back stack. Modules
 * are pushed on top through openModule. A saveable flag can replace the whole dashboard with the
 * public print site.
 */
package uk.belrira.app.ui.navigation

import android.Manifest
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import uk.belrira.app.AppContainer
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.alerts.LiveCardRefreshWorker
import uk.belrira.app.core.chat.ChatStore
import uk.belrira.app.ui.print.PublicShell

/**
 * The list order sets the bottom bar order. Each route must match a `composable` route in the
 * NavHost of DashboardShellContent and a branch in the `switchTab` mapping inside `actions`.
 */
private val primaryTabs = listOf(
    PrimaryTab("tab/lokacije", "Lokacije", AppModule.LOKACIJE),
    PrimaryTab("tab/tiskalniki", "Tiskalniki", AppModule.TISKALNIKI),
    PrimaryTab("tab/klepet", "Klepet", AppModule.KLEPET),
    PrimaryTab("tab/analiza", "Analiza", AppModule.ANALIZA),
    PrimaryTab("tab/vec", "Več", AppModule.PREGLED),
)

@Composable
fun DashboardShell() {
    val container = LocalAppContainer.current
    val auth = container.auth
    val realtime = container.realtime
    val chat = container.chat
    val router = container.router
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    val user = auth.user
    val role = user?.role
    val assistantVisible = AppModule.POMOCNIK.isVisible(role)
    // The search queries are kept here rather than in the tab screens. A tab's composable leaves
    // composition when another tab is shown, and `rememberSaveable` also keeps the text across
    // configuration changes.
    val locationSearch = rememberSaveable { mutableStateOf("") }
    val printerSearch = rememberSaveable { mutableStateOf("") }
    val showPublicSite = rememberSaveable { mutableStateOf(false) }
    val moduleRoles = role
    // This is recomputed only when the role changes, so the More tab receives a filtered list that
    // stays stable across recompositions.
    val moreModules = remember(moduleRoles) { AppModule.moreModules.filter { it.isVisible(moduleRoles) } }
    // The key is only `assistantVisible`. The lambdas can capture `navController` safely because
    // `rememberNavController` returns the same instance for the life of this composition. A tab
    // name with no branch in the `when` does nothing.
    val actions = remember(assistantVisible) {
        ShellActions(
            openAssistant = { openModule(navController, AppModule.POMOCNIK) },
            openModule = { openModule(navController, it) },
            switchTab = { tab ->
                when (tab) {
                    "vec" -> switchTab(navController, "tab/vec")
                    "lokacije" -> switchTab(navController, "tab/lokacije")
                    "tiskalniki" -> switchTab(navController, "tab/tiskalniki")
                    "klepet" -> switchTab(navController, "tab/klepet")
                    "analiza" -> switchTab(navController, "tab/analiza")
                }
            },
            showAssistant = assistantVisible,
        )
    }
    // The result callback is empty, so the app does not react to whether notification permission
    // was granted or denied.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    // This reruns whenever the user id changes, including a change to null. The cache and chat are
    // reconfigured with that id, which may be null. Realtime connects only when a tenant id
    // exists. The notification permission is requested only on API 33 and above, because earlier
    // versions have no runtime POST_NOTIFICATIONS permission.
    LaunchedEffect(user?.id) {
        container.cache.configure(user?.id)
        user?.tenantId?.let(realtime::connect)
        container.salesCard.start()
        chat.configure(user?.id)
        chat.loadConversations()
        LiveCardRefreshWorker.schedule(container.appContext)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // The `Unit` key means the sales card is stopped only when the dashboard leaves composition,
    // not when the user changes.
    DisposableEffect(Unit) {
        SalesCardDisposable(container)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The effect is keyed on the tenant id, so the observer captures the current `user`. It is
    // removed and added again when the tenant changes, so an old tenant is never reconnected.
    DisposableEffect(lifecycleOwner, user?.tenantId) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // With no tenant, a resume skips the reconnect and every refresh.
                val tenantId = user?.tenantId ?: return@LifecycleEventObserver
                realtime.reconnectIfNeeded(tenantId)
                container.cache.requestRefresh()
                // The two refreshes are launched separately so that they run concurrently rather
                // than one after the other.
                scope.launch {
                    refreshCards(container)
                }
                scope.launch {
                    refreshConversations(chat)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    val backStackEntry by navController.currentBackStackEntryAsState()
    // The NavHost sets its graph only when the Scaffold content is measured, after these effects
    // first run, so a request waits until the first back stack entry exists.
    val graphReady = backStackEntry != null

    // The request is cleared before it is acted on. A later request for the same tab then moves
    // the state from null to a value again, which restarts this effect.
    LaunchedEffect(router.requestedTab, graphReady) {
        if (!graphReady) return@LaunchedEffect
        router.requestedTab?.let { tab ->
            router.requestedTab = null
            actions.switchTab(tab)
        }
    }

    // Only `predlogi` and `koledar` are handled. The request is cleared first, so any other value
    // is dropped without effect.
    LaunchedEffect(router.requestedModule, graphReady) {
        if (!graphReady) return@LaunchedEffect
        val target = router.requestedModule ?: return@LaunchedEffect
        router.requestedModule = null
        when (target) {
            "predlogi" -> openModule(navController, AppModule.PREDLOGI)
            "koledar" -> if (AppModule.KOLEDAR_POSTAVITEV.isVisible(user?.role))
                openModule(navController, AppModule.KOLEDAR_POSTAVITEV)
        }
    }
    // Returning early means the Scaffold and NavHost are not composed while the public site is
    // showing. Back, or the site's own exit, clears the flag and brings the dashboard back.
    if (showPublicSite.value) {
        BackHandler { showPublicSite.value = false }
        PublicShell(onClose = { showPublicSite.value = false })
        return
    }

    val currentRoute = backStackEntry?.destination?.route
    // Only tab routes show the bar. Module screens match neither the prefix nor any tab, so they
    // get the full screen and zero Scaffold padding.
    val showBottomBar = currentRoute?.startsWith("tab/") == true

    CompositionLocalProvider(LocalShellActions provides actions) {
        Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            bottomBar = {
                AnimatedVisibility(
                    visible = showBottomBar,
                    enter = fadeIn() + expandVertically(),
                    exit = fadeOut() + shrinkVertically(),
                ) {
                    // Bar items already carry full routes and call `switchTab` directly. The short
                    // names such as `vec` go through `actions.switchTab` instead.
                    DashboardBottomBar(
                        tabs = primaryTabs,
                        currentRoute = currentRoute,
                        unreadMessages = chat.unreadCount,
                        onSelect = { tab ->
                            switchTab(navController, tab.route)
                        },
                    )
                }
            },
        ) { padding ->
            DashboardShellContent(
                showBottomBar = showBottomBar,
                nav = navController,
                locationSearch = locationSearch,
                printerSearch = printerSearch,
                moreModules = moreModules,
                user = user,
                auth = auth,
                showPublicSite = showPublicSite,
                scope = scope,
                realtime = realtime,
                container = container,
                padding = padding,
            )
        }
    }
}

/** Refreshes the sales part of the status card; the issues part follows the realtime refresh. */
private suspend fun refreshCards(container: AppContainer) {
    container.salesCard.refresh()
}

/** Reloads the chat list, which also updates the unread badge of the Klepet tab. */
private suspend fun refreshConversations(chat: ChatStore) {
    chat.loadConversations()
}

/**
 * `launchSingleTop` stops a second copy of a module from stacking when that same module is already
 * on top. Different modules still stack, and `onBack` pops them one at a time.
 */
internal fun openModule(navController: NavHostController, module: AppModule) {
    navController.navigate("module/${module.route}") {
        // All modules share the one "module/{name}" destination, so single-top is asked only for the module on top.
        launchSingleTop = navController.currentBackStackEntry?.arguments?.getString("name") == module.route
    }
}

/**
 * This pattern gives each tab its own back stack. For example, open a module from `tab/lokacije`,
 * then switch to `tab/vec`. The stack is popped to the start destination `tab/analiza`, saving the
 * Lokacije stack along with its module, and Več is pushed. Switching back to Lokacije restores the module screen.
 * `launchSingleTop` avoids a duplicate entry when the selected tab is already current.
 */
internal fun switchTab(navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}
