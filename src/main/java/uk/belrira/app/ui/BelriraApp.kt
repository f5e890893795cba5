/*
 * Hosts the app's root composable and the screen shown when the stored session cannot be restored.
 * BelriraApp reads the shared auth object from LocalAppContainer, starts one restore attempt
 * on first composition, and hands auth to BelriraAppContent inside the theme.
 * SessionUnavailableScreen reads the same auth state to show its error message and to enable or
 * disable its buttons, and it lets the user either retry the restore or discard the stored
 * session.
 */
package uk.belrira.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.api.services.PrintOrdersService
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.config.AppConfig
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.BelriraTheme
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.ui.navigation.CustomerShell
import uk.belrira.app.ui.navigation.DashboardShell
import uk.belrira.app.ui.print.PublicShell

/**
 * Root Composable for the app. Wraps everything in the brand theme and surface.
 *
 * On launch we attempt to restore any stored session, unless there is already a
 * user or an earlier restore attempt has failed.
 */
@Composable
fun BelriraApp() {
    val auth = LocalAppContainer.current.auth

    // Restore the stored session once when the app is first composed.
    LaunchedEffect(Unit) {
        // The guard keeps the effect from starting a restore when a user is already present or
        // when auth records an earlier failed attempt, even if the effect runs again because this
        // composable re-enters composition.
        if (auth.user == null && !auth.restoreFailed) {
            auth.restoreSession()
        }
    }

    BelriraTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.background,
        ) {
            BelriraAppContent(auth)
        }
    }
}

/**
 * Picks the shell for the current auth state: the retry screen when the stored session could not
 * be confirmed, a spinner while a stored session is still being restored, the public print site
 * with no user, the customer shell for role "customer" and the dashboard for every staff role.
 */
@Composable
internal fun BelriraAppContent(auth: AuthService) {
    val user = auth.user
    val container = LocalAppContainer.current
    // One store for the public and the customer shell, so a guest's order stays in view once it signs them in.
    val printOrderStore = remember { PrintOrderStore(container.appContext, PrintOrdersService(container.api), container.router) }
    // Once the retry screen is shown it stays up while its own retry runs (leaving composition would cancel it); the
    // spinner below is for the restore at start only.
    var retryOffered by remember { mutableStateOf(false) }
    if (auth.restoreFailed) retryOffered = true
    when {
        user == null && (auth.restoreFailed || retryOffered && auth.isRestoring) -> SessionUnavailableScreen()
        // A stored token with no user yet means restoreSession is about to run or running.
        user == null && (auth.isRestoring || auth.hasStoredSession) ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        user == null -> PublicShell(sharedStore = printOrderStore)
        user.role == "customer" -> CustomerShell(printOrderStore)
        else -> DashboardShell()
    }
}

@Composable
internal fun SessionUnavailableScreen() {
    val auth = LocalAppContainer.current.auth
    // The scope is tied to this screen's place in composition, so a retry launched here is
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Icons.Default.WifiOff,
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = StatusColors.orange,
        )
        Spacer(Modifier.height(16.dp))
        Text("Strežnik ni dosegljiv", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))
        // A null errorMessage falls back to fixed text, so this line always has something to show.
        Text(
            auth.errorMessage ?: "Povezava s strežnikom ni uspela.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(8.dp))
        // The configured base URL is shown in monospace so the user can see which server was
        // tried.
        Text(AppConfig.getApiBaseUrl(), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace))
        Spacer(Modifier.height(24.dp))
        // The button is disabled while auth.isLoading is true, so repeated taps cannot start
        // another restore during that time.
        Button(
            onClick = { scope.launch { auth.restoreSession() } },
            modifier = Modifier.fillMaxWidth(),
            enabled = !auth.isLoading,
        ) {
            RetryButtonLabel()
        }
        // discardStoredSession is called directly from the click handler rather than launched in
        // the scope, which means it is not a suspending call.
        TextButton(
            onClick = { auth.discardStoredSession() },
            enabled = !auth.isLoading,
        ) {
            DiscardSessionLabel()
        }
    }
}
