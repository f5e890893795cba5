/*
 * Holds issue rows under one key, with serials and rows grouped per title.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.contract.IssueRowDTO

data class IssueLocationGroup(
    val key: String,
    val first: IssueRowDTO,
    val serials: List<String>,
    val titles: List<Pair<String, List<IssueRowDTO>>>,
)
