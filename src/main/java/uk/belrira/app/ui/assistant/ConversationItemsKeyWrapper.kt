/*
 * Adapts a per-conversation key function to index-based lookup by reading the conversation at that
 * index from items.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.contract.AssistantConversationDTO

/**
 * An index beyond items throws, so items must stay in step with the count the list was given.
 */
private fun conversationItemsKeyWrapper(
    key: (AssistantConversationDTO) -> Any?,
    items: List<AssistantConversationDTO>,
): (Int) -> Any? = { index: Int -> key.invoke(items[index]) }
