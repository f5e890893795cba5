/*
 * Builds the alerts page as Compose UI from the app container's shared state: the coordinator's
 * issue summary and rows, the realtime connection flag and the live card's notification setting.
 * AlertsScreen lays them out in a scaffold whose top bar repeats the issue title, then a lazy list
 * with one state card and one issues section. LiveCardRow picks one of three live card messages
 * from the coordinator alone, so it can also be placed on other screens. IconLabel is the shared
 * icon-plus-text row both of them use for status lines, keeping icon and text in one colour.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.alerts.AlertCoordinator
import uk.belrira.app.core.contract.AlertSeverity
import uk.belrira.app.core.ui.ConnectionStatusButton
import uk.belrira.app.core.ui.DashboardCard
import uk.belrira.app.core.ui.BelriraTopBar
import uk.belrira.app.core.ui.SectionHeader
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot
import uk.belrira.app.ui.navigation.ShellTopBarActions

/**
 * Opozorila page. It combines the realtime connection status, the
 * live card state and the shared issue-center list.
 */
@Composable
fun AlertsScreen(onBack: (() -> Unit)? = null) {
    // Every value below is read once at the top of the composition and passed down, so the top bar
    // and the state card always show the same summary, rows and connection flag.
    val container = LocalAppContainer.current
    val coordinator = container.coordinator
    val realtime = container.realtime
    // Reflects the phone's notification setting for the live card and only controls the extra
    // orange warning at the bottom of the state card.
    val notificationsEnabled = container.liveCard.areNotificationsEnabled
    val rows = coordinator.issueRows
    val summary = coordinator.issueSummary
    // Only a CRITICAL summary turns red; every other severity, including a summary with no issues,
    // falls back to orange, though the colour is only drawn when count is above zero.
    val issueColor = if (summary.alertSeverity == AlertSeverity.CRITICAL) {
        StatusColors.red
    } else {
        StatusColors.orange
    }

    Scaffold(
        topBar = {
            BelriraTopBar(
                title = "Opozorila",
                onBack = onBack,
                actions = {
                    if (summary.count > 0) {
                        // The top bar shows the issue title only while there is at least one
                        // issue, so a count of 0 leaves just the connection or shell actions.
                        Text(
                            summary.title,
                            style = MaterialTheme.typography.labelMedium.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                            color = issueColor,
                            modifier = Modifier.padding(end = 4.dp),
                        )
                    }
                    if (onBack != null) {
                        // A non-null onBack means the page was pushed on its own and gets only a
                        // connection button; without it the page sits inside the shell and reuses
                        // the shell's actions in the top bar's row scope.
                        ConnectionStatusButton()
                    } else {
                        ShellTopBarActions()
                    }
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each lazy item has a fixed string key, so the list can tell the empty placeholder
            // and the filled issues card apart when rows switch between empty and non-empty.
            item(key = "state-header") { SectionHeader("Stanje") }
            item(key = "state") {
                DashboardCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The icon, the text and the dot all branch on the same isConnected read,
                        // so they cannot disagree within one composition.
                        Icon(
                            imageVector = if (realtime.isConnected) Icons.Default.Wifi else Icons.Default.WifiOff,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            text = if (realtime.isConnected) "Povezano z oblakom" else "Ni povezave",
                            modifier = Modifier.weight(1f),
                        )
                        StatusDot(
                            color = if (realtime.isConnected) StatusColors.green else StatusColors.orange,
                        )
                    }
                    // The summary block and its divider are skipped entirely when there are no
                    // issues, so a divider only ever separates real content.
                    if (summary.count > 0) {
                        HorizontalDivider()
                        Column(
                            modifier = Modifier.padding(vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                        ) {
                            IconLabel(
                                vector = Icons.Default.Warning,
                                text = summary.title,
                                color = issueColor,
                                bold = true,
                            )
                            // The message is optional; when it is null only the bold title line is
                            // shown.
                            summary.message?.let {
                                Text(
                                    text = it,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                    // This divider is unconditional because the live card row is always drawn,
                    // whatever the issue count.
                    HorizontalDivider()
                    LiveCardRow(
                        coordinator = coordinator,
                        modifier = Modifier.padding(vertical = 8.dp),
                    )
                    // The warning is added only when notifications are off; with them on, the card
                    // ends at the live card row.
                    if (!notificationsEnabled) {
                        HorizontalDivider()
                        IconLabel(
                            vector = Icons.Default.Warning,
                            text = "Obvestila so izklopljena v nastavitvah telefona.",
                            color = StatusColors.orange,
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    }
                }
            }

            item(key = "issues-header") { SectionHeader("Težave") }
            // An empty row list shows a placeholder card instead of an empty DashboardCard;
            // otherwise all rows go into one card rendered by IssueCenterList.
            if (rows.isEmpty()) {
                item(key = "issues-empty") { EmptyCard("Ni težav.") }
            } else {
                item(key = "issues") {
                    DashboardCard {
                        IssueCenterList(rows)
                    }
                }
            }
        }
    }
}

/**
 * Chooses the live card message in a fixed order: an active card wins, then no issues, and any
 * other case is reported as a card that could not be started.
 */
@Composable
internal fun LiveCardRow(coordinator: AlertCoordinator, modifier: Modifier = Modifier) {
    when {
        // Checked first, so an active live card reads as green even if issueCount is 0 at the same
        // moment.
        coordinator.liveCardActive -> IconLabel(
            vector = Icons.Default.Notifications,
            text = "Živa kartica je na zaklenjenem zaslonu",
            color = StatusColors.green,
            modifier = modifier,
        )
        // With no active card and zero issues, having no card is the expected state and is shown
        // in a neutral colour rather than as a warning.
        coordinator.issueCount == 0 -> IconLabel(
            vector = Icons.Default.NotificationsOff,
            text = "Ni opozoril — žive kartice ni",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = modifier,
        )
        else -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Reached only when issues exist but the card is not active, for example issueCount 2
            // with liveCardActive false, which shows this orange line.
            IconLabel(
                vector = Icons.Default.NotificationsOff,
                text = "Žive kartice ni bilo mogoče zagnati",
                color = StatusColors.orange,
            )
            // The coordinator's reason text, when present, is added under the failure line; a null
            // reason leaves just the orange label.
            coordinator.liveCardIssue?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** A card holding only a muted line of text, for an empty section. */
@Composable
private fun EmptyCard(text: String) {
    DashboardCard {
        Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Draws an 18 dp icon next to a small text label, both tinted with the one colour passed in, so
 * callers set the status colour once.
 */
@Composable
private fun IconLabel(
    vector: ImageVector,
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    bold: Boolean = false,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(
            imageVector = vector,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = color,
        )
        // The icon has a null contentDescription, so this text is the only thing screen readers
        // announce; bold picks SemiBold rather than full Bold.
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall.copy(
                fontWeight = if (bold) FontWeight.SemiBold else FontWeight.Normal,
            ),
            color = color,
        )
    }
}
