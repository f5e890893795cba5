/*
 * Adapts a per-message content-type function to the index-based form a lazy list asks for, by
 * reading the message at that index.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.contract.AssistantMessageDTO

private class MessageItemsContentTypeWrapper(
        private val contentType: (AssistantMessageDTO) -> Any?,
        private val items: List<AssistantMessageDTO>,
    ) : (Int) -> Any? {
        override fun invoke(index: Int): Any? = contentType.invoke(items[index])
    }
