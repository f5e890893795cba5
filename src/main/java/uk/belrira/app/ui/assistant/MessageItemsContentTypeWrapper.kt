/*
 * Adapts a per-message content-type function to the index-based form a lazy list asks for, by
 * reading the message at that index.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.contract.AssistantMessageDTO

private fun messageItemsContentTypeWrapper(
    contentType: (AssistantMessageDTO) -> Any?,
    items: List<AssistantMessageDTO>,
): (Int) -> Any? = { index: Int -> contentType.invoke(items[index]) }
