/*
 * Adapts a per-message key function to the index-based form a lazy list asks for, by looking up
 * the message in items.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.contract.AssistantMessageDTO

/**
 * An index outside items throws, so items must match the count given to the lazy list.
 */
private fun messageItemsKeyWrapper(
    key: (AssistantMessageDTO) -> Any?,
    items: List<AssistantMessageDTO>,
): (Int) -> Any? = { index: Int -> key.invoke(items[index]) }
