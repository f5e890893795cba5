/*
 * Stand-in for the push notifications manager. Push messages would come through Firebase Cloud
 * Messaging, a Google service that this build does not include, so the app never obtains a device
 * token and never registers one with the backend. The class keeps the call that logout makes;
 * with no token there is nothing to detach, so the call does nothing.
 */
package uk.belrira.app.core.push

class NotificationsManager {

    /** Called on logout. No token is ever registered in this build, so nothing is detached. */
    fun detachFcmToken() = Unit
}
