package unnamed

/** An HTTP status that failed a request, the cause of the LookupException RateLimitTracker raises for it. */
class HttpStatusError(@JvmField val statusCode: Int) : RuntimeException("HTTP $statusCode")
