/*
 * Renders the sign-in form. Two saveable text fields feed the login call on the container's auth
 * object. That call is launched in a composition-scoped coroutine, either from the button or from
 * the keyboard's Done action. The auth object's loading flag blocks submission; the screen only
 * reads it. Back and register navigation are handed to
 * the caller through the two callbacks.
 */
package uk.belrira.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import uk.belrira.app.core.ui.PLPrimaryButton
import uk.belrira.app.core.ui.PLScreen
import uk.belrira.app.core.ui.PLTextField
import uk.belrira.app.core.ui.PMono
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.PrintTheme
import uk.belrira.app.core.ui.TappableText
import uk.belrira.app.LocalAppContainer

@Composable
fun LoginScreen(onBack: () -> Unit, onRegister: () -> Unit) {
    val container = LocalAppContainer.current
    val auth = container.auth
    // This scope is cancelled when the screen leaves composition, so a login launched from here is
    // cancelled if the user navigates away mid-request.
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the typed email and password across configuration changes such as
    // rotation.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Recomputed on every recomposition. For example, email "a@b" with an empty password gives
    // false, and any input gives false while auth.isLoading is true, so a second login cannot
    // start while one is running.
    val canSubmit = !auth.isLoading && email.isNotEmpty() && password.isNotEmpty()
    PLScreen {
        // Inside, padding(inner) comes before imePadding and verticalScroll so the keyboard inset
        // shrinks the scrolling viewport, keeping the fields reachable above the keyboard.
        Scaffold(
            topBar = { BelriraTopBar(title = "", onBack = onBack) },
            containerColor = PrintTheme.background,
        ) { inner ->
            Column(
                modifier = Modifier.fillMaxSize().padding(inner).imePadding().verticalScroll(rememberScrollState()).padding(horizontal = PrintTheme.pagePadding),
                verticalArrangement = Arrangement.spacedBy(PrintTheme.xl2),
            ) {
                Text(text = "client", style = PMono.eyebrow())
                Text(text = "WELCOME\nBACK.", style = PMono.display())
                PLTextField(label = "email", value = email, onValueChange = { email = it }, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Email, imeAction = ImeAction.Next), keyboardActions = KeyboardActions.Default)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The Done action repeats the canSubmit check because keyboard actions are not
                    // gated by the button's enabled flag.
                    PLTextField(label = "password", value = password, onValueChange = { password = it }, modifier = Modifier.fillMaxWidth(), isSecure = true, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done), keyboardActions = KeyboardActions(onDone = {
                        if (canSubmit) scope.launch { auth.login(email, password) }
                    }))
                    // A failed login leaves its message on the auth service.
                    auth.errorMessage?.let { Text(text = it, style = PMono.body(), color = MaterialTheme.colorScheme.error) }
                }
                // onClick itself has no guard; enabled = canSubmit is what stops taps with empty
                // fields or during loading.
                PLPrimaryButton(
                    text = "sign in",
                    onClick = { scope.launch { auth.login(email, password) } },
                    enabled = canSubmit,
                    modifier = Modifier.fillMaxWidth(),
                )
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "new here?", style = PMono.eyebrow(), color = PrintTheme.textSecondary)
                    Spacer(Modifier.height(8.dp))
                    // Tapping only calls onRegister; navigation to registration is left to the
                    // caller.
                    TappableText(onTap = { onRegister() }) {
                        Text(text = "create account", style = PMono.body(), color = PrintTheme.black, textDecoration = TextDecoration.Underline)
                    }
                }
            }
        }
    }
}
