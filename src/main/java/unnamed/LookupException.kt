/*
 * The message is always the reason's name, for example "RATE_LIMITED". The wait and the cause are
 * optional.
 */
package unnamed

/** Why a store source could not answer. */
enum class LookupStatus { UNAVAILABLE, PURCHASE_REQUIRED, AUTHENTICATION, RATE_LIMITED, NETWORK }

/** A store source's failure: [reason], and for RATE_LIMITED the seconds to wait. */
class LookupException(
    @JvmField val reason: LookupStatus,
    @JvmField val retryAfterSeconds: Long? = null,
    cause: Throwable? = null,
) : RuntimeException(reason.name, cause) {
    /**
     * For example, LookupException(NETWORK, e) keeps e as its cause and has a null wait.
     */
    constructor(reason: LookupStatus, cause: Throwable?) : this(reason, null, cause)

    /** With a defaults mask: bit 1 set leaves out the seconds, bit 2 the cause. */
    constructor(reason: LookupStatus, retryAfterSeconds: Long?, cause: Throwable?, defaults: Int) :
        this(reason, if (defaults and 2 != 0) null else retryAfterSeconds, if (defaults and 4 != 0) null else cause)
}
