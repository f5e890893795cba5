/*
 * Fills the shared top bar with the assistant title, the back action and the trailing actions,
 * passing the menu flags, scope and service straight through to TopBarActions without reading them
 * itself.
 */
package uk.belrira.app.ui.assistant

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.AssistantService
import uk.belrira.app.core.ui.BelriraTopBar

internal class AssistantTopBarContent(
    private val onBack: () -> Unit,
    private val showMenu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val service: AssistantService,
    private val showConversations: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        BelriraTopBar(
            "Pomočnik",
            onBack = onBack,
        ) {
            TopBarActions(showMenu, scope, service, showConversations)()
        }
    }
}
