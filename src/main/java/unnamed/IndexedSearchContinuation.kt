/*
 * Walks a singly linked slot storage as a lazy sequence of stored values. Each call to
 * invokeSuspend handles one slot: it reads the value there, decodes the next slot index from the
 * slot's link word, writes the current slot into the cursor, saves its locals into fields, yields
 * the value and returns the suspended marker. A resume reloads those fields and continues from the
 * saved next index. The walk stops when the position is Int.MAX_VALUE, which ends the block with
 * Unit.
 */
package unnamed

/**
 * Restricted suspend block that walks the linked storage of [tree] from its head and yields
 * each stored value, recording the current slot in [targetNode].
 */
class IndexedSearchContinuation(
    @JvmField val tree: LinkedEntries,
    @JvmField val targetNode: IterationCursor,
    completion: Resumable?,
) : RestrictedSuspendBlock(completion), BinaryFunction {

    /**
     * Saved copies of the walk's locals, written just before each yield so that a resume can
     * continue where the previous step stopped; they are null or zero until the first yield.
     */
    @JvmField var currentNode: IterationCursor? = null
    @JvmField var currentTree: LinkedEntries? = null
    @JvmField var offsets: LongArray? = null
    @JvmField var index = 0
    @JvmField var started = false
    @JvmField var receiver: Any? = null

    /**
     * Builds a fresh instance for each run. It keeps the same tree and cursor and stores the yield
     * scope passed as value in receiver; started is false, so the first step reads from the
     * storage head.
     */
    override fun create(value: Any?, completion: Resumable?): Resumable {
        val continuation = IndexedSearchContinuation(tree, targetNode, completion)
        continuation.receiver = value
        return continuation
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        return (create(scope as YieldScope?, completion as Resumable?) as IndexedSearchContinuation).invokeSuspend(UnitValue.INSTANCE)
    }

    /**
     * On the first call the position is the storage head. On later calls it is the saved next
     * index, so each call yields at most one value.
     */
    override fun invokeSuspend(result: Any?): Any? {
        val resumed = this.started
        val position: Int
        val links: LongArray
        val entries: LinkedEntries
        val cursor: IterationCursor
        val scope: YieldScope
        if (resumed) {
            if (!resumed) {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            position = index
            links = offsets!!
            entries = currentTree!!
            cursor = currentNode!!
            scope = receiver as YieldScope
            Helpers.throwOnFailure(result)
        } else {
            Helpers.throwOnFailure(result)
            scope = receiver as YieldScope
            entries = tree
            val storage = entries.storage
            links = storage.links
            position = storage.head
            cursor = targetNode
        }
        // Int.MAX_VALUE marks the end of the chain; an empty storage whose head is already this
        // value returns Unit without yielding anything.
        if (position != Int.MAX_VALUE) {
            // the next slot index is packed into bits 31..61 of the link word
            val next = ((links[position] shr 31) and 0x7fffffffL).toInt()
            cursor.position = position
            val value = entries.storage.values[position]
            this.receiver = scope
            this.currentNode = cursor
            this.currentTree = entries
            this.offsets = links
            // index stores the next slot rather than the current one, so a resume moves forward
            // instead of yielding the same value again.
            this.index = next
            this.started = true
            scope.yieldValue(this, value)
            return SuspendState.COROUTINE_SUSPENDED
        }
        return UnitValue.INSTANCE
    }
}
