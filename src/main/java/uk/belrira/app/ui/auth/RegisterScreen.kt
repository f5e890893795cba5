/*
 * Builds the registration screen by holding every form field as Compose state, working out whether
 * submission is allowed and which location suggestions to show, and loading the location list when
 * the screen enters composition. This function owns all the state and hands each state holder to
 * RegisterScreenContent. The card reads current values and writes changes back through those
 * holders, including the done flag and message it sets after a successful registration.
 */
package uk.belrira.app.ui.auth

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalFocusManager
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.contract.RegisterLocationOption
import uk.belrira.app.core.ui.PLScreen
import uk.belrira.app.core.ui.PrintTheme

@Composable
fun RegisterScreen(onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val auth = container.auth
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()

    // Text fields use rememberSaveable, so typed input survives configuration changes. The
    // location list and the dropdown and focus flags use plain remember and start over.
    val first = rememberSaveable { mutableStateOf("") }
    val last = rememberSaveable { mutableStateOf("") }
    val email = rememberSaveable { mutableStateOf("") }
    val password = rememberSaveable { mutableStateOf("") }
    val phone = rememberSaveable { mutableStateOf("") }
    val street = rememberSaveable { mutableStateOf("") }
    val houseNumber = rememberSaveable { mutableStateOf("") }
    val zipCode = rememberSaveable { mutableStateOf("") }
    val city = rememberSaveable { mutableStateOf("") }
    val country = rememberSaveable { mutableStateOf("") }
    val locationQuery = rememberSaveable { mutableStateOf("") }
    val locationId = rememberSaveable { mutableStateOf<String?>(null) }
    val locations = remember { mutableStateOf(emptyList<RegisterLocationOption>()) }
    val locationsOpen = remember { mutableStateOf(false) }
    val locationFocused = remember { mutableStateOf(false) }
    val done = rememberSaveable { mutableStateOf(false) }
    val message = rememberSaveable { mutableStateOf<String?>(null) }

    // Submission needs trimmed first and last names of at least two characters, a non-empty email
    // and an untrimmed password of at least eight characters. For example, " Al " trims to "Al"
    // and passes, while "A" fails.
    val canSubmit = first.value.trim().length >= 2 && last.value.trim().length >= 2 && email.value.isNotEmpty() && password.value.length >= 8
    // Trimming and lowercasing make matching case-insensitive, so "lon" matches "London".
    val query = locationQuery.value.trim().lowercase()
    // At most 8 suggestions, filtered by the typed query when there is one
    val filteredLocations =
        if (query.isEmpty()) locations.value.take(8)
        else locations.value.filter { it.name.lowercase().contains(query) }.take(8)

    // The Unit key runs the load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        locations.value = auth.loadRegisterLocations()
    }

    PLScreen {
        Scaffold(topBar = { RegisterTopBarContent(onBack) }, containerColor = PrintTheme.background) { inner ->
            RegisterScreenContent(
                padding = inner,
                onBack = onBack,
                auth = auth,
                scope = scope,
                successMessage = message,
                firstName = first,
                lastName = last,
                email = email,
                password = password,
                phone = phone,
                street = street,
                houseNumber = houseNumber,
                zipCode = zipCode,
                city = city,
                country = country,
                locationId = locationId,
                done = done,
                canSubmit = canSubmit,
                locationQuery = locationQuery,
                suggestions = filteredLocations,
                locationFocused = locationFocused,
                locationsOpen = locationsOpen,
                focusManager = focusManager,
            )
        }
    }
}

// Blank optional fields become null. For example, "  " gives null and " Leeds " gives "Leeds".
internal fun String.nullIfEmpty(): String? = trim().ifEmpty { null }
