/*
 * Builds the signed-in customer's main screen: a bottom bar with three tabs that drives the NavHost
 * of CustomerShellContent, plus the contents of the account tab. CustomerShell creates one
 * PrintOrderStore and passes it to the order screen, so data such as loaded pricing survives tab
 * switches. The highlighted tab is worked out from the navigation back stack
 * rather than stored separately, so the bar follows every route change. The account tab reads auth
 * state from the app container, opens external pages with ACTION_VIEW intents and signs out on a
 * coroutine scope tied to the composition.
 */
package uk.belrira.app.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.config.AppConfig
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PLScreen
import uk.belrira.app.core.ui.PLSecondaryButton
import uk.belrira.app.core.ui.PrintTheme
import uk.belrira.app.ui.auth.DeleteAccountButton

// The account tab's links: pages of the public site on the backend's host.
private val PROFILE_TERMS_URL get() = "${AppConfig.getApiBaseUrl()}/pogoji"
private val PROFILE_PRIVACY_URL get() = "${AppConfig.getApiBaseUrl()}/zasebnost"
private val PROFILE_SUPPORT_URL get() = "${AppConfig.getApiBaseUrl()}/podpora"

@Composable
fun CustomerShell(sharedStore: PrintOrderStore? = null) {
    val container = LocalAppContainer.current
    val navController = rememberNavController()
    // remember keeps a single store across recompositions of the shell; without it each
    // recomposition would build a fresh store and lose pricing and orders already loaded.
    val printOrderStore = sharedStore ?: remember { PrintOrderStore(container.appContext, PrintOrdersService(container.api), container.router) }

    // Naloži cenik, če še ni naložen.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once when the shell enters composition, and the null
        // check skips the request when the store already holds pricing.
        if (printOrderStore.pricing == null) printOrderStore.loadPricing()
    }

    // Observing the back stack as state makes the bar recompose after each navigation, so the
    // highlight tracks the current destination.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is null until the NavHost has installed its graph, so on that first pass no tab
    // compares equal and none is selected.
    val currentRoute = backStackEntry?.destination?.route

    // Zavihki: pot, naslov, ikona.
    val tabs = listOf(
        Triple("naroci", "Naroči", Icons.Default.PhotoLibrary),
        Triple("narocila", "Moja naročila", Icons.Default.Inventory2),
        Triple("racun", "Račun", Icons.Default.AccountCircle),
    )

    PLScreen {
        Scaffold(
            // The bar hides itself on routes that are not tabs, such as an order's detail.
            bottomBar = { CustomerShellBottomBar(tabs, currentRoute, navController) },
            containerColor = PrintTheme.background,
        ) { inner ->
            // "naroci" is the start destination, so its ID is the one the bar's popUpTo uses.
            CustomerShellContent(navController, printOrderStore, inner)
        }
    }
}

/** Zavihek računa kupca. */
@Composable
internal fun CustomerAccountScreen() {
    val ctx = LocalContext.current
    val auth = LocalAppContainer.current.auth
    val scope = rememberCoroutineScope()

    // Odpre URL v zunanji aplikaciji; napaka se vrne kot Result namesto izjeme.
    fun open(url: String): Result<Unit> = runCatching {
        // No chooser is wrapped around the intent, so the system sends the URL to the default
        // handler for its scheme.
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    Scaffold(
        topBar = {
            Text("Račun", color = PrintTheme.ink, style = PrintTheme.display(22, FontWeight.Bold), modifier = Modifier.padding(18.dp))
        },
        containerColor = PrintTheme.background,
    ) { inner ->
        Column(
            modifier = Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The card appears only for a non-null user. The name and email lines are each hidden
            // when null or empty, so a user with neither still gets an empty card.
            val user = auth.user
            if (user != null) {
                PLCard(padding = 18.dp) {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        val name = user.name
                        if (!name.isNullOrEmpty()) {
                            Text(name, color = PrintTheme.ink, style = PrintTheme.display(17, FontWeight.SemiBold))
                        }
                        val email = user.email
                        if (!email.isNullOrEmpty()) {
                            Text(email, color = PrintTheme.textMuted, style = PrintTheme.display(13, FontWeight.Normal))
                        }
                    }
                }
            }

            PLCard(padding = 18.dp) {
                // Pravni linki.
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // Each row passes a lambda that calls open with its fixed URL constant when
                    // the row is tapped.
                    AccountLink("Pravila in pogoji", Icons.AutoMirrored.Filled.Article) { open(PROFILE_TERMS_URL) }
                    AccountLink("Politika zasebnosti", Icons.Default.Shield) { open(PROFILE_PRIVACY_URL) }
                    AccountLink("Podpora", Icons.Default.Star) { open(PROFILE_SUPPORT_URL) }
                }
            }

            // Sign-out runs in the composition's scope, so it is cancelled if this screen leaves
            // composition, and runCatching absorbs any exception from it. The button is disabled
            // while auth.isLoading is true, which prevents a second tap during an auth operation
            // already in progress.
            PLSecondaryButton(
                text = "Odjava",
                onClick = {
                    scope.launch { runCatching { auth.logout() } }
                },
                enabled = !auth.isLoading,
                icon = Icons.AutoMirrored.Filled.Logout,
            )

            DeleteAccountButton(true)
        }
    }
}

@Composable
private fun AccountLink(label: String, icon: androidx.compose.ui.graphics.vector.ImageVector, onClick: () -> Unit) {
    // The clickable modifier covers the whole row, so tapping either the icon or the label fires
    // onClick.
    Row(
        modifier = Modifier.clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the label text beside the icon already names the
        // link for accessibility services.
        Icon(icon, null, modifier = Modifier.size(20.dp), tint = PrintTheme.ink)
        Text(label, color = PrintTheme.ink, style = PrintTheme.display(15, FontWeight.SemiBold))
    }
}
