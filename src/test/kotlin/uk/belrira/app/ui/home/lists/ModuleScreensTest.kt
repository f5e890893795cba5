package uk.belrira.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import uk.belrira.app.BelriraApplication
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.testing.Accounts
import uk.belrira.app.testing.TestBackend
import uk.belrira.app.testing.waitForText

/**
 * The modules "boxes", "programi" and "transakcije" have routes (ModuleRouteContent) but no button leads to them,
 * so their screens are composed directly with the app's container.
 */
@RunWith(AndroidJUnit4::class)
class ModuleScreensTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val admin = Accounts.admin
    @get:Rule(order = 2) val compose = createComposeRule()

    private fun show(content: @Composable () -> Unit) = compose.setContent {
        CompositionLocalProvider(LocalAppContainer provides ApplicationProvider.getApplicationContext<BelriraApplication>().container, content = content)
    }

    @Test
    fun boxesListsEveryBoxWithItsOnlineState() {
        show { BoxesScreen(onBack = {}) }
        compose.waitForText("1001.7")
        compose.waitForText("1004.9")
        compose.waitForText("Kiosk keep-alive")
        compose.waitForText("Offline")
    }

    @Test
    fun programsGroupOnlineComputersWithManagerAndKiosk() {
        show { ProgramsScreen(onBack = {}) }
        compose.waitForText("BOOTH-LJUBLJANA-BTC")
        compose.waitForText("Manager App")
        compose.waitForText("4.2.1")
        // Beograd's box is offline: neither program is online, so its computer is left out.
        assertTrue(compose.onAllNodesWithText("BOOTH-BEOGRAD-UŠĆE").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun transactionsShowThisMonthWithASummary() {
        val monthStart = LocalDate.now().withDayOfMonth(1).atStartOfDay(ZoneOffset.UTC).toInstant()
        val count = TestBackend.store.transactions.count { !it.createdAt.isBefore(monthStart) }
        show { TransactionsScreen(onBack = {}) }
        compose.waitForText("Ta mesec")
        // Euro and dinar sales this month: the net is shown with a mixed-currency note.
        compose.waitForText("(več valut)", substring = true)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Transakcije ($count)"))
    }
}
