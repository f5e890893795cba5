/*
 * Renders issue rows in Compose, either as location sections or as severity blocks, and provides
 * the pure grouping functions behind both layouts. IssueCenterList chooses the layout. Location
 * mode passes rows through issueLocationSections, which orders locations and counts severities,
 * and IssueLocationSectionView draws each section. Severity mode splits rows into critical and
 * warning lists, groups each list with groupIssueRowsByLocation and draws the groups with
 * IssueLocationGroupView. Both paths end in IssueTitleGroupView, one per distinct title.
 * IssueRowView and IssueGroupMessageLine each keep acknowledge state keyed on the row key and pass
 * it to its acknowledge helper from a composition-scoped coroutine.
 */
package uk.belrira.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import uk.belrira.app.LocalAppContainer
import uk.belrira.app.core.contract.IssueRowDTO
import uk.belrira.app.core.ui.StatusColors
import uk.belrira.app.core.ui.StatusDot

/** Severity tint: red for critical issues, orange for warnings. */
fun issueSeverityColor(critical: Boolean): Color = if (critical) StatusColors.red else StatusColors.orange

/** Severity section header in the severity color: icon + "Napake/Opozorila · n". */
@Composable
fun IssueSeverityHeader(critical: Boolean, count: Int, modifier: Modifier = Modifier) {
    val c = issueSeverityColor(critical)
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(
            if (critical) Icons.Filled.Error else Icons.Filled.Warning,
            null,
            tint = c,
            modifier = Modifier.size(16.dp),
        )
        // Produces, for example, "Napake · 3" for three critical rows; the count is appended as
        // given, so zero is shown as "· 0".
        Text(
            text = "" + (if (critical) "Napake · " else "Opozorila · ") + count,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            color = c,
        )
    }
}

/**
 * Shared issue list body. Empty rows → the caller's [empty] composable.
 *
 * With [byLocation] the issues are grouped under their location name
 * (locations with critical issues first, unlocated rows last); otherwise
 * they are grouped by severity.
 */
@Composable
fun IssueCenterList(
    rows: List<IssueRowDTO>,
    byLocation: Boolean = true,
    empty: @Composable () -> Unit = {},
) {
    // An empty list renders only the caller's slot; with the default slot nothing is drawn at all.
    if (rows.isEmpty()) { empty(); return }
    if (byLocation) {
        // Sections arrive already ordered, with located sections holding criticals first and the
        // unlocated section last, so this loop only adds dividers between them.
        val sections = issueLocationSections(rows)
        sections.forEachIndexed { i, section ->
            // Hairline divider + gap between location blocks.
            if (i > 0) HorizontalDivider(Modifier.padding(vertical = 10.dp))
            IssueLocationSectionView(section)
        }
        return
    }
    // Severity-grouped: "Napake · n" → grouped rows → "Opozorila · m".
    val grouped = listOf<Pair<Boolean, List<IssueRowDTO>>>(true to rows.filter { it.isCritical }, false to rows.filter { !it.isCritical })
    // A severity with no rows gets no header, so warning-only input shows just the "Opozorila"
    // block and no leading spacer.
    val nonEmpty = grouped.filter { it.second.isNotEmpty() }
    nonEmpty.forEachIndexed { i, (critical, list) ->
        if (i > 0) Spacer(Modifier.height(10.dp))
        IssueSeverityHeader(critical, list.size, Modifier.padding(bottom = 2.dp))
        val groups = groupIssueRowsByLocation(list)
        // This branch runs only when byLocation is false, so showLocation is always false here and
        // group footers carry serials only.
        groups.forEachIndexed { i2, g ->
            IssueLocationGroupView(g, showLocation = byLocation)
            // Faint divider between location groups.
            if (i2 < groups.lastIndex) HorizontalDivider(Modifier.padding(vertical = 6.dp))
        }
    }
}

/**
 * Group rows by location. A location can hold many boxes and titles — all
 * collapse into one location group. Rows without a location are keyed by
 * their own row key, so they never merge with each other.
 */
fun groupIssueRowsByLocation(rows: List<IssueRowDTO>): List<IssueLocationGroup> {
    // The prefixes keep the two key spaces apart. Location 7 becomes "location:7", and an
    // unlocated row with key "abc" becomes "row:abc". groupBy keeps first-appearance order for
    // both groups and rows.
    val byLoc = rows.groupBy { if (it.locationId == null) "row:${it.key}" else "location:${it.locationId}" }
    return byLoc.map { (key, locRows) ->
        val sample = locRows.first()
        // A serial is kept only when it is non-blank, is not "—" and differs from the row's own
        // location name. distinct drops repeats, so two rows on the same box add it once.
        val serials = locRows.mapNotNull { it.boxSerial?.takeIf { s -> s.isNotBlank() && s != "—" && s != it.locationName } }.distinct()
        // Titles are grouped in first-appearance order. Each pair holds a title and all its rows,
        // which IssueTitleGroupView later counts.
        IssueLocationGroup(key, sample, serials, locRows.groupBy { it.title }.toList())
    }
}

@Composable
fun IssueLocationGroupView(group: IssueLocationGroup, showLocation: Boolean = true) {
    // Footer line: location name (when shown) and the group's serials, dot-joined.
    val loc = buildList {
        // The name comes from the group's first row only.
        if (showLocation) group.first.locationName?.let { add(it) }
        if (group.serials.isNotEmpty()) add(group.serials.joinToString(", "))
    }.joinToString(" · ")
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each title stays its own group (severity dot + "title · n" + details);
        // message lines carry the serial when the group has several serials.
        group.titles.forEach { (title, titleRows) ->
            IssueTitleGroupView(
                title = title,
                titleRows = titleRows,
                showSerial = group.serials.size > 1,
            )
        }
        // The 20 dp start padding equals the 10 dp status dot plus the 10 dp row spacing in
        // IssueTitleGroupView, so the footer lines up under the title text.
        if (loc.isNotEmpty()) Text(loc, modifier = Modifier.padding(start = 20.dp), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.7f))
    }
}

@Composable
fun IssueTitleGroupView(
    title: String,
    titleRows: List<IssueRowDTO>,
    showSerial: Boolean,
) {
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.padding(top = 5.dp), contentAlignment = Alignment.TopStart) {
            // The dot takes the severity of the title's first row. issueLocationSections orders
            // criticals first, so in location mode a title with any critical row shows red.
            StatusDot(issueSeverityColor(titleRows.first().isCritical), size = 10.dp)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Repeated titles show a count, such as "Sensor offline · 3", while a single row shows
            // the bare title.
            Text(
                if (titleRows.size > 1) {
                    "$title · ${titleRows.size}"
                } else title,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            // Each row adds its own message line, and that line may render nothing at all.
            titleRows.forEach { IssueGroupMessageLine(it, showSerial) }
        }
    }
}

private fun buildSection(g: IssueLocationGroup, name: String): IssueLocationSection {
    // Rows are counted across all titles, so criticalCount plus warningCount always equals the
    // section's row count.
    val rows = g.titles.flatMap { it.second }
    return IssueLocationSection(
        group = g,
        name = name,
        criticalCount = rows.count { it.isCritical },
        warningCount = rows.count { !it.isCritical },
    )
}

/**
 * Reorganize issue rows into location sections: locations with critical
 * issues first (first-appearance order as tiebreak), "Brez lokacije" always last.
 */
fun issueLocationSections(rows: List<IssueRowDTO>): List<IssueLocationSection> {
    // Rows with and without a location take separate paths. Located rows are grouped per location,
    // and all unlocated rows are merged into one trailing section.
    val located = rows.filter { it.locationId != null }
    val orphansRaw = rows.filter { it.locationId == null }
    // Criticals first in both groups.
    val ordered = located.filter { it.isCritical } + located.filter { !it.isCritical }
    // First-appearance order for the tiebreak.
    val appearance = LinkedHashMap<String?, Int>().also { m ->
        located.forEachIndexed { i, r -> m.putIfAbsent(r.locationId, i) }
    }
    // sortedWith is stable. For rows A (loc1, warning), B (loc2, critical) and C (loc1, critical),
    // the order of ordered is B, C, A. Both locations have criticals, and appearance gives loc1
    // index 0 and loc2 index 1, so loc1 is drawn first with C before A.
    val sections = groupIssueRowsByLocation(ordered)
        .map { buildSection(it, it.first.locationName ?: "Lokacija") }
        .sortedWith(compareBy({ if (it.criticalCount > 0) 0 else 1 }, { appearance[it.group.first.locationId] ?: 0 }))
    // The unlocated section is added only when such rows exist. This check also guarantees the
    // first() call below has a row.
    if (orphansRaw.isEmpty()) return sections
    val orphanOrdered = orphansRaw.filter { it.isCritical } + orphansRaw.filter { !it.isCritical }
    // Unlike groupIssueRowsByLocation, this merges every unlocated row into one group with no
    // serials. Its counts line therefore lists no serials, and its message lines never get serial
    // prefixes.
    val orphans = IssueLocationGroup("location:none", orphanOrdered.first(), emptyList(), orphanOrdered.groupBy { it.title }.toList())
    return sections + buildSection(orphans, "Brez lokacije")
}

/** Slovenian count label, plural form chosen by n mod 100: "n napaka/napaki/napake/napak". */
private fun slCount(n: Int, one: String, two: String, few: String, many: String): String =
    "$n " + when (n % 100) { 1 -> one; 2 -> two; 3, 4 -> few; else -> many }

/** Location block: bold name → "n napak · m opozoril" + serials → per-title groups. */
@Composable
fun IssueLocationSectionView(section: IssueLocationSection) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(section.name, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                val style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
                if (section.criticalCount > 0) {
                    // slCount selects the form from n mod 100. For example, 1 gives "1 napaka",
                    // 102 gives "102 napaki", 3 gives "3 napake", and 5 or 11 give "5 napak" and
                    // "11 napak".
                    SeverityCount(true, slCount(section.criticalCount, "napaka", "napaki", "napake", "napak"), style)
                }
                // A severity with zero rows is omitted, so a warning-only location shows just the
                // warning count.
                if (section.warningCount > 0) {
                    SeverityCount(false, slCount(section.warningCount, "opozorilo", "opozorili", "opozorila", "opozoril"), style)
                }
                // All serials of the location shown muted on the counts line.
                if (section.group.serials.isNotEmpty()) {
                    Text(
                        section.group.serials.joinToString(", "),
                        style = style,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        // A serial prefix on each message line appears only when the location has more than one
        // distinct serial. With one serial, the counts line already names it.
        section.group.titles.forEach { (title, titleRows) ->
            IssueTitleGroupView(
                title = title,
                titleRows = titleRows,
                showSerial = section.group.serials.size > 1,
            )
        }
    }
}

@Composable
private fun SeverityCount(critical: Boolean, text: String, style: androidx.compose.ui.text.TextStyle) {
    val c = issueSeverityColor(critical)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // The icon is 14 dp, smaller than the 16 dp header icon, to suit the inline counts line.
        Icon(if (critical) Icons.Filled.Error else Icons.Filled.Warning, null, tint = c, modifier = Modifier.size(14.dp))
        Text(text, style = style, color = c)
    }
}

@Composable
fun IssueRowView(row: IssueRowDTO, showLocation: Boolean = true, modifier: Modifier = Modifier) {
    val container = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    // Keying on row.key gives each row fresh spinner and error state, so the values never carry
    // over to a different row drawn in the same slot.
    val acking = remember(row.key) { mutableStateOf(false) }
    val errorMessage = remember(row.key) { mutableStateOf<String?>(null) }
    val c = issueSeverityColor(row.isCritical)
    // The serial filter matches the one in groupIssueRowsByLocation, and the parts are joined with
    // " · ".
    val subtitle = buildList {
        // showLocation = false leaves the location out of the subtitle.
        if (showLocation) row.locationName?.let { add(it) }
        row.boxSerial?.takeIf { it.isNotBlank() && it != "—" && it != row.locationName }?.let { add(it) }
    }.joinToString(" · ")

    Row(modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.padding(top = 5.dp), contentAlignment = Alignment.TopStart) { StatusDot(c, size = 10.dp) }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(row.title, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
            // A message that is blank or repeats the title is left out.
            row.message.takeIf { it.isNotBlank() && it != row.title }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (subtitle.isNotEmpty()) {
                Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.7f))
            }
            // The error text is shown whenever the state holds a value, independent of the
            // acknowledge button.
            errorMessage.value?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error) }
        }
        // While acking is true, the spinner replaces the button, so no second tap is possible.
        // acknowledgeFromRowView receives both state holders along with the container and the row.
        if (row.canAcknowledge) {
            if (acking.value) {
                CircularProgressIndicator(modifier = Modifier.padding(top = 4.dp).size(18.dp), strokeWidth = 2.dp)
            } else {
                TextButton(
                    onClick = {
                        scope.launch { acknowledgeFromRowView(container, row, acking, errorMessage) }
                    },
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                ) {
                    Text("Potrdi", style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold))
                }
            }
        }
    }
}

/**
 * One message line under a title group: the row's message (prefixed with
 * "serial: " when [showSerial]), any acknowledge error, and the acknowledge
 * action. Renders nothing when there is neither message, action nor error.
 */
@Composable
private fun IssueGroupMessageLine(dto: IssueRowDTO, showSerial: Boolean) {
    val container = LocalAppContainer.current
    val scope = rememberCoroutineScope()
    val acking = remember(dto.key) { mutableStateOf(false) }
    val errorMessage = remember(dto.key) { mutableStateOf<String?>(null) }
    val title = dto.title
    // A message that is blank or equal to the title counts as absent, as it does in IssueRowView.
    val rawMessage = dto.message.takeIf { it.isNotBlank() && it != title }
    val message = rawMessage?.let {
        // With showSerial set and a non-blank serial, a message "Low battery" on serial S1 is
        // shown as "S1: Low battery".
        val serial = dto.boxSerial?.takeIf { showSerial && it.isNotBlank() && it != "—" && it != dto.locationName }
        if (serial != null) "$serial: $it" else it
    }
    // The line is skipped only when there is no message, no action and no error. An error already
    // stored in state keeps the line visible.
    if (message == null && !dto.canAcknowledge && errorMessage.value == null) return
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            message?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            errorMessage.value?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
        if (dto.canAcknowledge) {
            // This is the same spinner-or-button switch as in IssueRowView, with the state keyed
            // on dto.key.
            if (acking.value) {
                CircularProgressIndicator(modifier = Modifier.padding(top = 4.dp).size(18.dp), strokeWidth = 2.dp)
            } else {
                TextButton(
                    onClick = { scope.launch { acknowledgeFromGroupMessage(container, dto, acking, errorMessage) } },
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                ) {
                    Text("Potrdi", style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold))
                }
            }
        }
    }
}
