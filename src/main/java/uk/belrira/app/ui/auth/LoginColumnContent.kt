/*
 * Renders a login form whose email and password fields write directly into caller-owned
 * MutableState holders, so the caller keeps the typed values and decides when the form may submit.
 * Submitting launches AuthService.login in the caller's coroutine scope. The service's
 * errorMessage and isLoading are read during composition to show an error line and the button's
 * busy state.
 */
package uk.belrira.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.ui.PLSticker
import uk.belrira.app.ui.print.PrintField
import uk.belrira.app.ui.print.PrintSubmitButton

/**
 * canSubmit comes from the caller; this function never checks the field values itself before
 * launching login.
 */
@Composable
internal fun LoginColumn(
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    authService: AuthService,
    onRegister: () -> Unit,
    scope: CoroutineScope,
    canSubmit: Boolean
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            PLSticker(text = "Prijava", icon = Icons.Default.Person)
        }
        PrintField(
            label = "E-pošta",
            value = emailState.value,
            onValueChange = { emailState.value = it },
            keyboardType = KeyboardType.Email
        )
        PrintField(
            label = "Geslo",
            value = passwordState.value,
            onValueChange = { passwordState.value = it },
            isPassword = true
        )
        // The error text is composed only while errorMessage is non-null; a null value drops the
        // line entirely rather than leaving an empty gap.
        authService.errorMessage?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth()
            )
        }
        Box(modifier = Modifier.padding(top = 4.dp), contentAlignment = Alignment.TopStart) {
            PrintSubmitButton(
                label = "Prijava",
                enabled = canSubmit,
                busy = authService.isLoading,
                onClick = { scope.launch { authService.login(emailState.value, passwordState.value) } }
            )
        }
        // onRegister is passed through unchanged, leaving the switch to registration to the
        // caller.
        TextButton(onClick = onRegister, modifier = Modifier.fillMaxWidth()) {
            Text("Nimaš računa? Registriraj se", style = MaterialTheme.typography.bodySmall)
        }
    }
}
