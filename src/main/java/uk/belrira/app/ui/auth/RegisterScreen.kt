/*
 * Builds the registration screen by holding every form field as Compose state, working out whether
 * submission is allowed and which location suggestions to show, and loading the location list when
 * the screen enters composition. This function owns all the state and hands each value to
 * registerFormCard together with a setter lambda. The card reads current values and writes changes
 * back through those setters. registerIntro shows the done flag and message, which the card also
 * updates through its callbacks.
 */
package uk.belrira.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.contract.RegisterLocationOption
import uk.belrira.app.core.ui.PLScreen
import uk.belrira.app.core.ui.PrintTheme
import uk.belrira.app.core.ui.PrintVibrantGradientBrush

@Composable
fun RegisterScreen(onBack: () -> Unit) {
    val container = LocalAppContainer.current
    val auth = container.auth
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()

    // Text fields use rememberSaveable, so typed input survives configuration changes. The
    // location list and the dropdown and focus flags use plain remember and start over.
    var first by rememberSaveable { mutableStateOf("") }
    var last by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var street by rememberSaveable { mutableStateOf("") }
    var houseNumber by rememberSaveable { mutableStateOf("") }
    var zipCode by rememberSaveable { mutableStateOf("") }
    var city by rememberSaveable { mutableStateOf("") }
    var country by rememberSaveable { mutableStateOf("") }
    var locationQuery by rememberSaveable { mutableStateOf("") }
    var locationId by rememberSaveable { mutableStateOf<String?>(null) }
    var locations by remember { mutableStateOf(emptyList<RegisterLocationOption>()) }
    var locationsOpen by remember { mutableStateOf(false) }
    var locationFocused by remember { mutableStateOf(false) }
    var done by rememberSaveable { mutableStateOf(false) }
    var message by rememberSaveable { mutableStateOf<String?>(null) }

    // Submission needs trimmed first and last names of at least two characters, a non-empty email
    // and an untrimmed password of at least eight characters. For example, " Al " trims to "Al"
    // and passes, while "A" fails.
    val canSubmit = first.trim().length >= 2 && last.trim().length >= 2 && email.isNotEmpty() && password.length >= 8
    // Trimming and lowercasing make matching case-insensitive, so "lon" matches "London".
    val query = locationQuery.trim().lowercase()
    // At most 8 suggestions, filtered by the typed query when there is one
    val filteredLocations =
        if (query.isEmpty()) locations.take(8)
        else locations.filter { it.name.lowercase().contains(query) }.take(8)

    // Blank optional fields become null. For example, "  " gives null and " Leeds " gives "Leeds".
    // It is passed to the form card as a function reference.
    fun nullIfEmpty(value: String): String? = value.trim().ifEmpty { null }

    // The Unit key runs the load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        locations = auth.loadRegisterLocations()
    }

    PLScreen {
        Scaffold(topBar = { registerTopBar(onBack) }, containerColor = PrintTheme.background) { inner ->
            val scroll = rememberScrollState()
            // Inner padding is applied before the gradient, so the background starts below the top
            // bar. The 24/16 dp padding sits outside verticalScroll, so it stays fixed around the
            // scrolling content.
            Column(
                modifier = Modifier.fillMaxSize().padding(inner)
                    .background(PrintVibrantGradientBrush())
                    .padding(horizontal = 24.dp, vertical = 16.dp)
                    .verticalScroll(scroll),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                registerIntro(done, message)
                // Arguments are positional, so their order must match registerFormCard's
                // parameters. Swapping two String values or two setters would still compile but
                // would wire fields to the wrong state.
                registerFormCard(
                    onBack, auth, scope, first, { first = it }, last, { last = it }, email, { email = it },
                    password, { password = it }, phone, { phone = it },
                    street, { street = it }, houseNumber, { houseNumber = it }, zipCode, { zipCode = it },
                    city, { city = it }, country, { country = it }, locationQuery, locationId,
                    { locationQuery = it }, { locationId = it }, filteredLocations, locationFocused,
                    { locationFocused = it }, locationsOpen, { locationsOpen = it }, done, canSubmit, message,
                    { done = it }, { message = it }, focusManager, ::nullIfEmpty,
                )
            }
        }
    }
}
