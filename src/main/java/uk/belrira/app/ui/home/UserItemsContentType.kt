/*
 * Maps an index into the user list to the content type the given function assigns that user.
 */
package uk.belrira.app.ui.home

import uk.belrira.app.core.contract.TenantUserDTO

internal class UserItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<TenantUserDTO>,
) : (Int) -> Any? {
    override fun invoke(index: Int) : Any? {
        return contentType(items.get(index))
    }
}
