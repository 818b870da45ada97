package unnamed

/** What went wrong with a store API request. */
enum class ErrorType { INCOMPATIBLE, UNAVAILABLE, REQUEST }

/** A store API failure of one [type]. */
class ApiException(@JvmField val type: ErrorType) : Exception(type.name)
