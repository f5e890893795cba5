/*
 * Renders two dropdown entries wired to shared state: both close the menu by clearing showMenu,
 * one then asks the service for a new conversation, and the other raises showConversations so the
 * caller can display the list.
 */
package uk.belrira.app.ui.assistant

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uk.belrira.app.core.api.services.AssistantService

/**
 * Items of the assistant's overflow menu: start a new conversation or show the list of conversations.
 */
internal class ConversationMenuContent(
    private val scope: CoroutineScope,
    private val service: AssistantService,
    private val showConversations: MutableState<Boolean>,
    private val showMenu: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        DropdownMenuItem(
            text = { Text("Nov pogovor") },
            onClick = { startNewConversation(scope, showMenu, service) },
            leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) },
        )
        DropdownMenuItem(
            text = { Text("Pogovori") },
            onClick = {
                showMenu.value = false
                showConversations.value = true
            },
            leadingIcon = { Icon(Icons.Default.Menu, contentDescription = null) },
        )
    }

    private fun startNewConversation(
        scope: CoroutineScope,
        showMenu: MutableState<Boolean>,
        service: AssistantService,
    ) {
        // The menu is closed before the launch, so it disappears at once instead of waiting for
        // the service call to finish.
        showMenu.value = false
        // Launched in the caller's scope because onClick is not a suspending context; the job is
        // neither kept nor awaited, so a failure surfaces only through that scope's handling.
        scope.launch { service.newConversation() }
    }
}
