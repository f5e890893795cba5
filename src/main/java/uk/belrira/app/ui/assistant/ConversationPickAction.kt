/*
 * Binds one conversation to a pick callback, which gives a no-argument action that calls onPick
 * with that same conversation each time it runs.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.contract.AssistantConversationDTO

private class ConversationPickAction(
        private val onPick: (AssistantConversationDTO) -> Unit,
        private val conversation: AssistantConversationDTO,
    ) : () -> Unit {
        override fun invoke() {
            onPick(conversation)
        }
    }
