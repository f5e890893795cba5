/*
 * Adapts a per-conversation key function to index-based lookup by reading the conversation at that
 * index from items.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.contract.AssistantConversationDTO

private class ConversationItemsKeyWrapper(
            private val key: (AssistantConversationDTO) -> Any?,
            private val items: List<AssistantConversationDTO>,
        ) : (Int) -> Any? {
            /**
             * An index beyond items throws, so items must stay in step with the count the list was
             * given.
             */
            override fun invoke(index: Int): Any? = key.invoke(items[index])
        }
