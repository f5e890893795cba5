/*
 * Builds the scrollable body of a bottom sheet that shows one tenant user and offers approve,
 * edit, password-reset and delete actions. The class keeps every dependency and piece of state as
 * a constructor property. Because it is itself a composable ColumnScope lambda, it can be passed
 * directly wherever sheet content is expected. All cards share busyState and messageState, so an
 * action started in any card turns on the header spinner, and its outcome shows in the message
 * card at the bottom. The approve card appears only while the user's status is pending, and the
 * delete cards are left out when isSelf is true.
 */
package uk.belrira.app.ui.home

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.AppContainer
import uk.belrira.app.core.api.services.UsersService
import uk.belrira.app.core.contract.LocationDTO
import uk.belrira.app.core.contract.PasswordResetLinkDTO
import uk.belrira.app.core.contract.TenantUserDTO
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.SectionHeader

/**
 * hasChanges and trimmedName arrive already computed, so this class only forwards them. The
 * MutableState fields are handed on to the cards; only busyState and messageState are also read
 * here, by the header and the message area.
 */
private class UserDetailSheetContent(
    private val user: TenantUserDTO,
    private val isSelf: Boolean,
    private val service: UsersService,
    private val onDismiss: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val approveRoleState: MutableState<String>,
    private val scope: CoroutineScope,
    private val messageState: MutableState<String?>,
    private val hasChanges: Boolean,
    private val trimmedName: String,
    private val roleState: MutableState<String>,
    private val statusState: MutableState<String>,
    private val locationIdState: MutableState<String>,
    private val nameState: MutableState<String>,
    private val sortedLocations: List<LocationDTO>,
    private val resetLinkState: MutableState<PasswordResetLinkDTO?>,
    private val context: Context,
    private val clipboard: ClipboardManager,
    private val container: AppContainer,
    private val confirmDeleteState: MutableState<Boolean>
) : @Composable (ColumnScope.() -> Unit) {
    /**
     * Invoked with the sheet's ColumnScope, but lays out everything inside its own Column rather
     * than using that scope.
     */
    @Composable
    override fun invoke(sheetScope: ColumnScope) {
        // verticalScroll lets the long form scroll, and imePadding keeps the lower fields above
        // the on-screen keyboard. The 8 dp spacing separates every header, card and footer.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 32.dp)
                .imePadding(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Custom centered header.
            androidx.compose.foundation.layout.Row(
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                // Dismissing only calls onDismiss; closing the sheet is left to whoever supplied
                // that callback.
                TextButton(onClick = onDismiss) { Text("Nazaj") }
                // weight(1f) gives the title all the width that the button and the 64 dp box
                // leave, so it is centred between them.
                androidx.compose.material3.Text(
                    "Uporabnik",
                    style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    modifier = Modifier.weight(1f),
                )
                // The fixed 64 dp slot keeps the title from shifting when the spinner appears or
                // disappears.
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier.width(64.dp),
                    contentAlignment = androidx.compose.ui.Alignment.CenterEnd,
                ) {
                    // Reflects whichever card last set the shared busyState, not just one action.
                    if (busyState.value) {
                        androidx.compose.material3.CircularProgressIndicator(
                            strokeWidth = 2.dp,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                }
            }
            // ---- Info card ----
            SectionHeader(user.name)
            DashboardCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) { UserInfoCard(user) }
            // ---- Approve-pending card ----
            if (user.status == "pending") {
                SectionHeader("Čaka na potrditev")
                // The approve card gets approveRoleState, separate from the roleState used by the
                // edit card, so the role picked for approval does not change the edit form.
                DashboardCard(contentPadding = PaddingValues(0.dp)) { ApproveRoleCard(approveRoleState, scope, service, user, onDismiss, busyState, messageState) }
                SectionFooter(
                    "Uporabnik se je registriral sam; s potrditvijo dobi dostop z izbrano vlogo."
                )
            }
            // ---- Edit card ----
            SectionHeader("Uredi")
            DashboardCard(contentPadding = PaddingValues(0.dp)) {
                // Gets the same busyState and messageState as the other cards, so its saves block
                // and report like the rest.
                EditFieldsCard(hasChanges, trimmedName, scope, user, roleState, statusState, locationIdState, service, onDismiss, nameState, isSelf, sortedLocations, busyState, messageState)
            }
            if (isSelf) {
                SectionFooter("Lastne vloge in stanja ne moreš spremeniti.")
            }
            // ---- Password reset ----
            SectionHeader("Geslo")
            // The password card also gets resetLinkState, context and clipboard, which no other
            // card receives.
            DashboardCard(contentPadding = PaddingValues(0.dp)) { PasswordCard(scope, service, user, busyState, messageState, resetLinkState, context, clipboard) }
            // ---- Danger zone ----
            if (!isSelf) {
                Spacer(Modifier.height(4.dp))
                // The delete card is given the container instead of the service and gets no
                // messageState.
                DashboardCard(contentPadding = PaddingValues(0.dp)) { DeleteUserCard(scope, container, user, onDismiss, busyState) }
                Spacer(Modifier.height(4.dp))
                // confirmDeleteState is passed only to this card and not to DeleteUserCard above
                // it.
                DashboardCard(contentPadding = PaddingValues(0.dp)) { DeleteConfirmCard(busyState, confirmDeleteState) }
                SectionFooter(
                    "Brisanje je trajno; uporabnik izgubi dostop do plošče in aplikacije."
                )
            }
            // ---- Inline messages ----
            messageState.value?.let { DashboardCard { ErrorMessageCard(it) } }
            // Service errors are rendered separately from messageState, so both message cards can
            // be visible at the same time.
            service.actionError?.let { DashboardCard { ActionErrorCard(it) } }
        }
    }
}
