/*
 * Renders the account-deletion control and drives it through three remembered state values. A tap
 * only sets showConfirm, so nothing is deleted until the user confirms. Confirming hides the
 * dialog and runs deletion in a coroutine. A false result copies the service's message into
 * failure and raises showFailure, which shows a second dialog. Success changes no state here.
 */
package uk.belrira.app.ui.auth

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.launch
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.ui.PLSecondaryButton

/**
 * Gumb za izbris računa. Ima potrditven dialog preden
 * pokliče `AuthService.deleteAccount()`; ob neuspehu prikaže napako.
 * [asButton] določa gumb ali `ListItem`.
 */
@Composable
fun DeleteAccountButton(asButton: Boolean) {
    val auth = LocalAppContainer.current.auth
    // This scope is tied to the composable's place in the composition, so an unfinished
    // deleteAccount call is cancelled if this button leaves the screen.
    val scope = rememberCoroutineScope()
    var showConfirm by remember { mutableStateOf(false) }
    var showFailure by remember { mutableStateOf(false) }
    var failure by remember { mutableStateOf("") }

    // Both variants set the same flag and use the same enabled rule, so either one stays disabled
    // while auth reports isLoading.
    if (asButton) {
        PLSecondaryButton(
            text = "Izbriši račun",
            onClick = { showConfirm = true },
            icon = Icons.Default.Delete,
            enabled = !auth.isLoading,
        )
    } else {
        ListItem(
            headlineContent = { Text("Izbriši račun") },
            modifier = Modifier.clickable(
                enabled = !auth.isLoading,
                onClick = { showConfirm = true },
            ),
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        )
    }

    // Dismissing by tapping outside and pressing Prekliči both only clear the flag.
    if (showConfirm) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            title = { Text("Izbriši račun?") },
            text = {
                Text(
                    "Dokončno odstrani račun in osebne podatke iz sistema. " +
                        "Zgodovina, ki si jo uvozil v knjižnico, ostane na tvojem telefonu.",
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showConfirm = false
                        scope.launch {
                            // The call suspends inside the launched coroutine, so the UI stays
                            // responsive and the result is handled only after it returns.
                            val ok = auth.deleteAccount()
                            if (!ok) {
                                // A null errorMessage falls back to a fixed retry prompt, so the
                                // failure dialog always has text to show.
                                failure = auth.errorMessage ?: "Poskusi znova."
                                showFailure = true
                            }
                        }
                    },
                ) { Text("Izbriši") }
            },
            dismissButton = {
                TextButton(onClick = { showConfirm = false }) { Text("Prekliči") }
            },
        )
    }

    // Closing this dialog clears only the flag, and the next failure overwrites the message.
    if (showFailure) {
        AlertDialog(
            onDismissRequest = { showFailure = false },
            title = { Text("Ne morem izbrisati računa") },
            text = { Text(failure) },
            confirmButton = {
                TextButton(onClick = { showFailure = false }) { Text("V redu") }
            },
        )
    }
}
