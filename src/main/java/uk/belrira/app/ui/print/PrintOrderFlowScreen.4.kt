/*
 * Builds the details step of a print order as a column of cards. Account credentials are hoisted
 * to the caller as value and callback pairs, while the delivery address and note are read from and
 * written straight back to the PrintOrderStore. Each address edit replaces the whole address with
 * a copy that changes one property, so the other fields keep their values. The account card
 * appears only for callers without an account, and its error text appears only when authError is
 * not null.
 */
package uk.belrira.app.ui.print

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import uk.belrira.app.core.print.PrintOrderStore
import uk.belrira.app.core.ui.PLCard
import uk.belrira.app.core.ui.PrintTheme

// Details step of the print order flow: account fields (only when not signed in),
// the shipping address and the order note.

@Composable
private fun DetailsStep(
    store: PrintOrderStore,
    hasAccount: Boolean,
    authError: String?,
    accountEmail: String,
    onAccountEmail: (String) -> Unit,
    accountPassword: String,
    onAccountPassword: (String) -> Unit,
    accountPhone: String,
    onAccountPhone: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Signed-in users skip this whole card, so the email, password and phone values passed in
        // are neither shown nor edited.
        if (!hasAccount) {
            PLCard(padding = 18.dp) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Vaš račun", color = PrintTheme.ink, style = PrintTheme.display(18))
                    Text(
                        "Račun ustvarimo ob oddaji, da lahko spremljate stanje naročila.",
                        color = PrintTheme.muted, style = MaterialTheme.typography.bodySmall,
                    )
                    PrintField("E-pošta", accountEmail, onAccountEmail, keyboardType = KeyboardType.Email)
                    PrintField("Geslo (vsaj 8 znakov)", accountPassword, onAccountPassword, isPassword = true)
                    PrintField("Telefon (neobvezno)", accountPhone, onAccountPhone, keyboardType = KeyboardType.Phone)
                    // A null authError shows no message; any non-null string, even an empty one,
                    // adds a Text row below the phone field.
                    if (authError != null) {
                        Text(authError, color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        PLCard(padding = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Naslov za dostavo", color = PrintTheme.ink, style = PrintTheme.display(18))
                // Assigning a copy of store.address keeps the street, house number, zip code and
                // city intact when only the name changes.
                PrintField("Ime in priimek", store.address.name, { store.address = store.address.copy(name = it) })
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // weight(1f) gives the street field all the row width left after the fixed 96
                    // dp house number field and the 10 dp gap.
                    PrintField("Ulica", store.address.street, { store.address = store.address.copy(street = it) },
                        modifier = Modifier.weight(1f))
                    PrintField("Hišna št.", store.address.houseNumber,
                        { store.address = store.address.copy(houseNumber = it) },
                        modifier = Modifier.width(96.dp))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Same layout as the row above, reversed: the zip field has a fixed 110 dp
                    // width and the city field takes the remaining space.
                    PrintField("Poštna št.", store.address.zipCode,
                        { store.address = store.address.copy(zipCode = it) },
                        modifier = Modifier.width(110.dp), keyboardType = KeyboardType.Number)
                    PrintField("Kraj", store.address.city,
                        { store.address = store.address.copy(city = it) },
                        modifier = Modifier.weight(1f))
                }
                Text("Pošiljamo v Slovenijo.", color = PrintTheme.muted, style = MaterialTheme.typography.labelSmall)
                // Unlike the address fields, the note is a plain property that is assigned the new
                // text directly, with no copy step.
                PrintField("Opomba (neobvezno)", store.note, { store.note = it })
            }
        }
    }
}
