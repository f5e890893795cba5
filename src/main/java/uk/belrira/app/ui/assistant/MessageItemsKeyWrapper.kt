/*
 * Adapts a per-message key function to the index-based form a lazy list asks for, by looking up
 * the message in items.
 */
package uk.belrira.app.ui.assistant

import uk.belrira.app.core.contract.AssistantMessageDTO

private class MessageItemsKeyWrapper(
        private val key: (AssistantMessageDTO) -> Any?,
        private val items: List<AssistantMessageDTO>,
    ) : (Int) -> Any? {
        /**
         * An index outside items throws, so items must match the count given to the lazy list.
         */
        override fun invoke(index: Int): Any? = key.invoke(items[index])
    }
