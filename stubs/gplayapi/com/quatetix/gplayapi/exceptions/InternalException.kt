package com.quatetix.gplayapi.exceptions

/** Stand-in for gplayapi's failures: the store refused or failed a request. */
open class InternalException(message: String) : Exception(message) {
    /** The app is paid and the account has not bought it. */
    class AppNotPurchased : InternalException("App not purchased")
}
