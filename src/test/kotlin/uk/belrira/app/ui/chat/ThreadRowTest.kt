/*
 * Checks how ThreadRow.build turns a message list into date separators and message rows. Each
 * message row is tagged with its position in a group of one sender's messages, and with whether it
 * is the user's own. shape reduces the rows to short strings, so each case is one list comparison.
 * Times are exact offsets in seconds from a fixed start, so the boundary gaps can be tested
 * exactly.
 */
package uk.belrira.app.ui.chat

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uk.belrira.app.core.contract.ChatMessageDTO

@RunWith(RobolectricTestRunner::class)
class ThreadRowTest {
    private val start = Instant.parse("2024-03-01T10:00:00Z")

    /**
     * The id is also the message's body, and the sender is also its display name.
     */
    private fun message(id: String, sender: String, secondsAfterStart: Long, kind: String = "text") = ChatMessageDTO(
        id = id, conversationId = "c", senderId = sender, senderName = sender, kind = kind, body = id,
        createdAt = start.plusSeconds(secondsAfterStart).toString(),
    )

    /** The rows as "sep" or "<id>:<position>". */
    private fun shape(vararg messages: ChatMessageDTO) = ThreadRow.build(messages.toList(), "me").map {
        when (it) {
            is ThreadRow.Separator -> "sep"
            is ThreadRow.Message -> "${it.message.id}:${it.position}"
        }
    }

    @Test
    fun groupsOneSendersMessagesAtMostAMinuteApart() {
        // Messages exactly 60 seconds apart still group as FIRST and LAST, while 61 seconds splits
        // them into two SINGLE rows.
        assertEquals(listOf("sep", "a:FIRST", "b:LAST"), shape(message("a", "ana", 0), message("b", "ana", 60)))
        assertEquals(listOf("sep", "a:SINGLE", "b:SINGLE"), shape(message("a", "ana", 0), message("b", "ana", 61)))
        // Three close messages from ana make FIRST, MIDDLE and LAST, and bor's message that
        // follows stands alone.
        assertEquals(
            listOf("sep", "a:FIRST", "b:MIDDLE", "c:LAST", "d:SINGLE"),
            shape(message("a", "ana", 0), message("b", "ana", 30), message("c", "ana", 50), message("d", "bor", 55)),
        )
        // A system line stands alone even between one sender's messages.
        assertEquals(
            listOf("sep", "a:SINGLE", "s:SINGLE", "b:SINGLE"),
            shape(message("a", "ana", 0), message("s", "ana", 10, kind = "system"), message("b", "ana", 20)),
        )
    }

    @Test
    fun putsADateSeparatorFirstAndAfterGapsOverFifteenMinutes() {
        // A gap of exactly 15 minutes (a at 0, b at 900 s) adds no separator, but 901 seconds (b
        // at 900, c at 1801) does. a and b are SINGLE because their senders differ.
        assertEquals(
            listOf("sep", "a:SINGLE", "b:SINGLE", "sep", "c:SINGLE"),
            shape(message("a", "ana", 0), message("b", "bor", 15 * 60), message("c", "ana", 30 * 60 + 1)),
        )
        // mine is true only for messages whose sender matches the user id passed to build, and the
        // leading separator's id is "sep-" followed by the first message's id.
        val rows = ThreadRow.build(listOf(message("a", "me", 0), message("b", "ana", 5)), "me")
        assertEquals(listOf(true, false), rows.filterIsInstance<ThreadRow.Message>().map { it.mine })
        assertEquals("sep-a", rows.first().id)
    }
}
