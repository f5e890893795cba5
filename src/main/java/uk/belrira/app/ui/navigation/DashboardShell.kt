/*
 * Builds the signed-in dashboard. It takes its services from the app container, starts the
 * services for each user session, refreshes data on resume, handles one-shot tab and module
 * requests from the router, and hosts a NavHost inside a Scaffold. The NavHost has five tab routes
 * and one generic `module/{route}` destination. Tabs change through switchTab, which saves and
 * restores each tab's own back stack. Modules are pushed on top through openModule. A saveable
 * flag can replace the whole dashboard with the public print site.
 */
package uk.belrira.app.ui.navigation

import android.Manifest
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.findStartDestination
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.alerts.LiveCardRefreshWorker
import uk.belrira.app.ui.print.PublicShell

/**
 * The list order sets the bottom bar order. Each route must match a `composable` route in the
 * NavHost and a branch in the `switchTab` mapping inside `actions`.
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
    var locationSearch by rememberSaveable { mutableStateOf("") }
    var printerSearch by rememberSaveable { mutableStateOf("") }
    var showPublicSite by rememberSaveable { mutableStateOf(false) }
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
            assistantVisible = assistantVisible,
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
        onDispose {
            container.salesCard.stop()
        }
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
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The request is cleared before it is acted on. A later request for the same tab then moves
    // the state from null to a value again, which restarts this effect.
    LaunchedEffect(router.requestedTab) {
        router.requestedTab?.let { tab ->
            router.requestedTab = null
            actions.switchTab(tab)
        }
    }

    // Only `predlogi` and `koledar` are handled. The request is cleared first, so any other value
    // is dropped without effect.
    LaunchedEffect(router.requestedModule) {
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
    if (showPublicSite) {
        BackHandler { showPublicSite = false }
        PublicShell(onExit = { showPublicSite = false })
        return
    }

    val backStackEntry by navController.currentBackStackEntryAsState()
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
            NavHost(
                navController = navController,
                startDestination = "tab/vec",
                enterTransition = { fadeIn(animationSpec = tween(240)) + slideInHorizontally(animationSpec = spring(dampingRatio = 0.88f, stiffness = 520f), initialOffsetX = { it / 9 }) },
                exitTransition = { fadeOut(animationSpec = tween(180)) + slideOutHorizontally(animationSpec = spring(dampingRatio = 0.88f, stiffness = 520f), targetOffsetX = { -it / 12 }) },
                popEnterTransition = { fadeIn(animationSpec = tween(240)) + slideInHorizontally(animationSpec = spring(dampingRatio = 0.88f, stiffness = 520f), initialOffsetX = { -it / 9 }) },
                popExitTransition = { fadeOut(animationSpec = tween(180)) + slideOutHorizontally(animationSpec = spring(dampingRatio = 0.88f, stiffness = 520f), targetOffsetX = { it / 12 }) },
                modifier = Modifier
                    .fillMaxSize()
                    .padding(if (showBottomBar) padding else PaddingValues(0.dp)),
            ) {
                // This is the start destination, so `switchTab` always pops back to it. At logout
                // the FCM token is detached before `auth.logout()` runs. `onSwitchTab` reacts only
                // to `tiskalniki`.
                composable("tab/vec") {
                    MoreTabContent(
                        user = user,
                        modules = moreModules,
                        onLogout = {
                            container.notificationsManager.detachFcmToken()
                            auth.logout()
                        },
                        onOpenPrintMarketplace = { showPublicSite = true },
                        onOpenModule = { module -> openModule(navController, module) },
                        onSwitchTab = { tab -> if (tab == "tiskalniki") switchTab(navController, "tab/tiskalniki") },
                    )
                }
                composable("tab/lokacije") { LocationsTabContent(searchQuery = locationSearch, onSearchChange = { locationSearch = it }) }
                composable("tab/tiskalniki") { PrintersTabContent(searchQuery = printerSearch, onSearchChange = { printerSearch = it }) }
                composable("tab/klepet") { ChatContent(modifier = Modifier.fillMaxSize()) }
                composable("tab/analiza") { AnalysisContent() }
                // The route is checked again here because it can arrive from a router request or
                // from a restored back stack. A module that cannot be resolved, or that the role
                // cannot see, shows an empty state instead of its content.
                composable("module/{route}") { entry ->
                    val module = AppModule.fromRoute(entry.arguments?.getString("route"))
                    if (module == null || !module.isVisible(role)) {
                        EmptyState(
                            icon = LucideIcons.Activity,
                            title = "Modul ni dostopen",
                            description = "Ta izbira ni dostopna z vašo vlogo.",
                            modifier = Modifier.padding(16.dp),
                        )
                    } else ModuleContent(
                        module = module,
                        onBack = { navController.popBackStack() },
                        user = user,
                    )
                }
            }
        }
    }
}

/**
 * `launchSingleTop` stops a second copy of a module from stacking when that same module is already
 * on top. Different modules still stack, and `onBack` pops them one at a time.
 */
private fun openModule(navController: NavHostController, module: AppModule) {
    navController.navigate("module/${module.route}") {
        launchSingleTop = true
    }
}

/**
 * This pattern gives each tab its own back stack. For example, open a module from `tab/lokacije`,
 * then switch to `tab/analiza`. The stack is popped to `tab/vec`, saving the Lokacije stack along
 * with its module, and Analiza is pushed. Switching back to Lokacije restores the module screen.
 * `launchSingleTop` avoids a duplicate entry when the selected tab is already current.
 */
private fun switchTab(navController: NavHostController, route: String) {
    navController.navigate(route) {
        popUpTo(navController.graph.findStartDestination().id) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }
}
