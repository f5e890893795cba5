/*
 * Drives the print-order wizard: picked photos start an upload in a coroutine, advance moves the
 * shared step index forward, and StepHeader draws the title sticker and progress bar for the
 * current step. The step index and account fields live in Compose state held by the caller, and
 * these helpers read and write it directly. Leaving the summary step can register a customer
 * before the order is placed, and that runs in the caller's coroutine scope.
 */
package uk.belrira.app.ui.print

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.auth.AuthService
import uk.belrira.app.core.contract.RegisterCustomerRequest
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLSticker
import uk.belrira.app.core.ui.PrintTheme

private fun currentStepIndex(state: MutableIntState): Int = state.intValue

private fun readEmail(state: MutableState<String>): String = state.value

private fun readPassword(state: MutableState<String>): String = state.value

private fun readPhone(state: MutableState<String>): String = state.value

internal fun onPhotosPicked(
    scope: CoroutineScope,
    store: PrintOrderStore,
    uris: List<Uri>,
) {
    // An empty selection, such as a cancelled picker, launches no coroutine and calls uploadPhotos
    // zero times.
    if (uris.isEmpty()) return
    // The upload runs in the caller's scope, so this returns at once and the upload is cancelled
    // with that scope.
    scope.launch { uploadPhotos(store, uris) }
}

/**
 * Advance one step. Leaving [OrderStep.SUMMARY] registers a customer account first when not
 * logged in, and places the order only once that succeeds.
 */
internal fun advance(
    step: OrderStep,
    scope: CoroutineScope,
    stepIndex: androidx.compose.runtime.MutableIntState,
    service: AuthService,
    store: PrintOrderStore,
    accountEmail: MutableState<String>,
    accountPassword: MutableState<String>,
    accountPhone: MutableState<String>,
) {
    when (step) {
        OrderStep.PHOTOS, OrderStep.DETAILS -> {
            // The index is read from state rather than step.ordinal and clamped at the last entry;
            // with lastIndex 2, index 1 goes to 2 and index 2 stays 2.
            setStepIndex(stepIndex, minOf(currentStepIndex(stepIndex) + 1, OrderStep.entries.lastIndex))
        }
        OrderStep.SUMMARY -> scope.launch {
            // The login check runs inside the coroutine, so it is made when the launch executes.
            if (!service.isLoggedIn()) {
                val name = store.address.name.trim()
                val email = readEmail(accountEmail).trim()
                // Email and phone are trimmed but the password is passed exactly as typed, so
                // spaces stay part of it.
                val password = readPassword(accountPassword)
                // A blank or whitespace-only phone becomes null instead of an empty string.
                val phone = readPhone(accountPhone).trim().ifEmpty { null }
                val address = store.address
                val registered = service.registerCustomer(
                    RegisterCustomerRequest(
                        name = name,
                        email = email,
                        password = password,
                        phone = phone,
                        street = address.street,
                        houseNumber = address.houseNumber,
                        zipCode = address.zipCode,
                        city = address.city,
                        country = "SI",
                    ),
                )
                // On failure return to Details without placing the order.
                if (!registered) {
                    setStepIndex(stepIndex, OrderStep.DETAILS.ordinal)
                    return@launch
                }
            }
            // This is reached only when already logged in or after registration returned true.
            store.placeOrder()
        }
    }
}

@Composable
private fun StepHeader(step: OrderStep) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            PLSticker(step.title, rotate = -1.5f)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            for (s in OrderStep.entries) {
                // The current step counts as reached, so every segment up to and including it gets
                // brand400 and later ones cream200.
                val reached = s.ordinal <= step.ordinal
                Box(
                    Modifier.weight(1f).height(5.dp)
                        .background(if (reached) PrintTheme.brand400 else PrintTheme.cream200, RoundedCornerShape(50)),
                )
            }
        }
    }
}
