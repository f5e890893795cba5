/*
 * Opens a picked conversation as a suspend extension that passes the conversation straight to
 * AssistantService.open.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.api.services.AssistantService
import uk.belrira.app.core.contract.AssistantConversationDTO

internal suspend fun AssistantService.openConversation(conversation: AssistantConversationDTO) {
    open(conversation)
}
