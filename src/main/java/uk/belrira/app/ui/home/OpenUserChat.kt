/*
 * Opens a direct conversation with user, and only a non-null id routes to that chat and then calls
 * onDismiss.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.AppContainer
import uk.belrira.app.core.contract.TenantUserDTO

internal suspend fun openUserChat(
    container: AppContainer,
    user: TenantUserDTO,
    onDismiss: () -> Unit,
) {
    val conversationId = container.chat.openDirectConversation(user.id) ?: return
    container.router.openChat(conversationId)
    onDismiss()
}
