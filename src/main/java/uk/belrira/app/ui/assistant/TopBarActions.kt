/*
 * Builds the top bar's trailing actions: a connection status button followed by an overflow button
 * with a dropdown menu. The menu's visibility lives in showMenu, which the button sets and which
 * dismissal and the menu items clear; the remaining state and the service pass through to the
 * items.
 */
package uk.belrira.app.ui.assistant

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uk.belrira.app.core.api.services.AssistantService
import uk.belrira.app.core.ui.ConnectionStatusButton

internal class TopBarActions(
    private val showMenu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val service: AssistantService,
    private val showConversations: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        ConnectionStatusButton()
        // The box anchors the dropdown menu to the overflow button.
        Box {
            IconButton(onClick = { showMenu.value = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
            // Reading showMenu.value during composition makes the menu recompose to open or close
            // whenever the flag changes.
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = { showMenu.value = false },
            ) {
                // A fresh ConversationMenuContent is built on each recomposition, which is
                // harmless because it keeps no state of its own.
                ConversationMenuContent(scope, service, showConversations, showMenu)()
            }
        }
    }
}
