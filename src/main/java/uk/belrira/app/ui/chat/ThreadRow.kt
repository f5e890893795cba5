/*
 * Turns an ordered list of chat messages into display rows. A date separator goes before the first
 * message and before any message that follows a gap of more than 15 minutes. Each message gets a
 * bubble position from whether its neighbours share its sender within one minute. Messages must
 * already be in display order, since only adjacent pairs are compared.
 */
package uk.belrira.app.ui.chat

import java.time.Instant
import uk.belrira.app.core.contract.ChatMessageDTO

sealed class ThreadRow(val id: String) {
    class Separator(id: String, val text: String) : ThreadRow(id)
    class Message(
        val message: ChatMessageDTO,
        val position: BubblePosition,
        val mine: Boolean,
    ) : ThreadRow(message.id)

    companion object {
        /**
         * Two messages from the same sender group when at most 60 000 ms (one minute) apart, and
         * the boundary is inclusive.
         */
        private const val GROUP_GAP_MILLIS = 60_000L
        private const val SEPARATOR_GAP_MILLIS = 15 * 60_000L

        /** Builds the rendered thread with Messenger-style separators and grouping. */
        fun build(messages: List<ChatMessageDTO>, meUserId: String?): List<ThreadRow> {
            val rows = ArrayList<ThreadRow>(messages.size + 8)
            var previous: ChatMessageDTO? = null
            var previousMillis: Long? = null
            for (index in messages.indices) {
                val message = messages[index]
                // An unreadable createdAt falls back to the current time, so that message counts
                // as sent now in every gap check.
                val messageMillis = ChatTime.date(message.createdAt)?.toEpochMilli() ?: System.currentTimeMillis()
                val next = messages.getOrNull(index + 1)
                val nextMillis = next?.let { ChatTime.date(it.createdAt)?.toEpochMilli() }
                // System messages never group with anything. Example: the same sender at 10:00:00
                // and 10:01:00 joins (exactly 60 000 ms), while 10:01:01 does not.
                val joinPrevious = previous != null &&
                    previousMillis != null &&
                    previous.senderId == message.senderId &&
                    previous.kind != "system" &&
                    message.kind != "system" &&
                    messageMillis - previousMillis <= GROUP_GAP_MILLIS
                val joinNext = next != null &&
                    nextMillis != null &&
                    next.senderId == message.senderId &&
                    next.kind != "system" &&
                    message.kind != "system" &&
                    nextMillis - messageMillis <= GROUP_GAP_MILLIS
                // The first message always gets a separator because previousMillis starts as null.
                if (previousMillis == null || messageMillis - previousMillis > SEPARATOR_GAP_MILLIS) {
                    rows.add(
                        Separator(
                            id = "sep-${message.id}",
                            text = MessengerStyle.separatorText(Instant.ofEpochMilli(messageMillis)),
                        ),
                    )
                }
                val position = when {
                    joinPrevious && joinNext -> BubblePosition.MIDDLE
                    joinPrevious -> BubblePosition.LAST
                    joinNext -> BubblePosition.FIRST
                    else -> BubblePosition.SINGLE
                }
                rows.add(Message(message, position, mine = message.senderId == meUserId))
                previous = message
                previousMillis = messageMillis
            }
            return rows
        }
    }
}
