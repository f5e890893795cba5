/*
 * Provides a singleton function object from any item to Void?, usable where a default per-item
 * lambda is expected.
 */
package uk.belrira.app.ui.home

// Default content type for list items: every item yields null.
object `UsersListScreenKt$UsersListScreen$4$invoke$lambda$12$lambda$11$lambda$10$$inlined$items$default$1` : (Any?) -> Void? {
    /**
     * The item argument is never read, so any value, including null, is accepted.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
