/*
 * Lists the failure kinds a download-link lookup can end in, from rate limits to purchase
 * requirements.
 */
package unnamed

/** Why an app's download links could not be had; the details screen shows one message for each. */
enum class DownloadError {
    RATE_LIMITED,
    UNAVAILABLE,
    INCOMPATIBLE,
    FORCE_INSTALL_FAILED,
    NETWORK,
    AUTHENTICATION,
    PURCHASE_REQUIRED,
}
