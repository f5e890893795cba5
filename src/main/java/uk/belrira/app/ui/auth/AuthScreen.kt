/*
 * Public sign-in screen of the print shell. It keeps the typed email and password as saveable
 * state, shows LoginColumn in a card on the print background, and reports a finished login through
 * onLoggedIn once the auth service holds a user.
 */
package uk.belrira.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PrintTheme
import uk.belrira.app.ui.print.PLWordmark

@Composable
fun AuthScreen(onRegister: () -> Unit, onLoggedIn: () -> Unit) {
    val auth = LocalAppContainer.current.auth
    val scope = rememberCoroutineScope()
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    // Same rule as LoginScreen: both fields filled and no auth call running.
    val canSubmit = !auth.isLoading && email.value.isNotEmpty() && password.value.isNotEmpty()

    // login() reports success only by setting the user.
    LaunchedEffect(auth.user) {
        if (auth.user != null) onLoggedIn()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PrintTheme.background)
            .statusBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        PLWordmark(36.dp, 22)
        PLCard(padding = 20.dp) {
            LoginColumn(email, password, auth, onRegister, scope, canSubmit)
        }
    }
}
