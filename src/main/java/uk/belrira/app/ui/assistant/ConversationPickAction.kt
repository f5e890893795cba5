/*
 * Binds one conversation to a pick callback, which gives a no-argument action that calls onPick
 * with that same conversation each time it runs.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.contract.AssistantConversationDTO

private fun conversationPickAction(
    onPick: (AssistantConversationDTO) -> Unit,
    conversation: AssistantConversationDTO,
): () -> Unit = {
    onPick(conversation)
}
