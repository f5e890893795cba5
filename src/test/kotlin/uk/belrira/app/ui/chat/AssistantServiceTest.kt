/*
 * Exercises the assistant service directly, without UI, using the app container's API client.
 * After a real send, deltas are applied by hand to check how the service handles them. A delta for
 * another conversation is ignored, a repeated seq is dropped and a same-seq delta can set the
 * active tool. A gap in seq makes the service reload the saved answer.
 */
package uk.belrira.app.core.api.services

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.core.contract.AssistantMessageDeltaPayload
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitFor
import uk.belrira.stubs.str

/** Streamed pieces of an answer are spliced in seq order; a gap or an unknown message reloads from the server. */
@RunWith(AndroidJUnit4::class)
class AssistantServiceTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin

    @Test
    fun deltasFollowTheirSeqAndAGapReloads() {
        val service = AssistantService(ApplicationProvider.getApplicationContext<BelriraApplication>().container.api)
        runBlocking {
            service.newConversation()
            service.send("Kako gre prodaja?")
        }
        // send has set the conversation id, and the answer is the last message, still streaming at
        // seq 0.
        val cid = service.conversationId!!
        val answer = service.messages.last()
        assertEquals("streaming" to 0, answer.status to answer.seq)
        fun delta(seq: Int, text: String, tool: String? = null) = service.applyDelta(AssistantMessageDeltaPayload(cid, answer.id, seq, text, tool))
        fun current() = service.messages.single { it.id == answer.id }

        service.applyDelta(AssistantMessageDeltaPayload("drug-pogovor", answer.id, 1, "Tuje"))
        delta(1, "Proda")
        // The repeat of seq 1 is dropped, so the text stays "Proda", not "ProdaProda".
        delta(1, "Proda")
        delta(2, "ja raste.")
        // An empty delta that only names a tool, at the seq already applied, sets activeTool and
        // leaves the text and the seq unchanged.
        delta(2, "", tool = "prodaja")
        assertEquals("Prodaja raste." to 2, current().text to current().seq)
        assertEquals("prodaja", current().activeTool)

        // seq 4 after 2 skips one: the saved answer is read back instead (once the stand-in has finished it).
        val store = TestBackend.store
        // The wait lets the reload triggered by the gap read a finished answer, not a partial one.
        waitFor(10_000) { synchronized(store) { store.assistantMessages[answer.id]?.str("status") == "done" } }
        // After seq 2, seq 4 skips seq 3, so this text is never spliced in; the reloaded server
        // text replaces it.
        delta(4, " Zadnji kos.")
        waitFor(10_000) { current().status != "streaming" }
        assertEquals("done", current().status)
        assertEquals("Nadomestni strežnik nima pomočnika, zato le ponovi vprašanje: Kako gre prodaja?", current().text)
    }
}
