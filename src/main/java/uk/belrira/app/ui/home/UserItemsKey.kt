/*
 * Maps an index into the user list to the key computed for that user.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.contract.TenantUserDTO

internal class UserItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<TenantUserDTO>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
