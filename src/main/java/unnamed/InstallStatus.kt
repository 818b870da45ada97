/*
 * Four bare constants carrying no data or behaviour of their own.
 */
package unnamed

/** Where the details screen's install stands. */
enum class InstallStatus {
    INITIAL,
    INSTALLING,
    COMPLETED,
    FAILED,
}
