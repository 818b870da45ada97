/*
 * Runs one of several coroutine bodies, chosen by a type code, through the create, invoke and
 * invokeSuspend protocol of a two-argument suspend lambda. invoke builds a fresh instance through
 * create, which copies the captured values into it and, for some codes, stores the lambda's first
 * argument as receiver. It then calls invokeSuspend with a unit value. Each body runs its first
 * half until a call returns the suspend marker. On resumption the started flag routes it into the
 * second half, which reads any values the body parked in receiver or first.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.ScrollCaptureSession
import androidx.work.impl.workers.ConstraintTrackingWorker
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

/**
 * Several suspend lambdas merged into one class; [type] selects which body runs.
 */
class UpdateCoroutine : c13, gv0 {
    /**
     * Stays false until a body is about to make its suspending call, and is set just before that
     * call so that a resumption takes the second-half path. Each branch reads it first, so a fresh
     * instance from create is what makes a body start from the top.
     */
    @JvmField
    var started = false

    /**
     * Fixed for each instance and selects the branch in both create and invokeSuspend. The sd2/qm2
     * constructor always sets 7, and any code above 14 runs the final branch.
     */
    @JvmField
    val type: Byte

    /**
     * Holds either the value passed to create or a captured object. Some bodies overwrite it to
     * park state across a suspension: type 7 parks the callback and type 9 the progress object.
     * Types 8 and 12 set it to null before suspending.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * A captured value that type 7 also reuses to park its source across a suspension.
     */
    @JvmField
    var first: Any? = null

    /**
     * Like third, it is set only in a constructor, unlike receiver and first, which bodies may
     * overwrite.
     */
    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    constructor(receiver: Any?, first: Any?, second: Any?, third: Any?, completion: o50?, type: Byte) : super(2, completion) {
        this.type = type
        this.receiver = receiver
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Leaves receiver null; create fills it in afterwards for the codes whose body takes the
     * lambda argument.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: o50?, type: Byte) : super(2, completion) {
        this.type = type
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Used only for code 7. It stores the source in second and the owner in third, and leaves
     * first null until the body parks the source there before suspending.
     */
    constructor(source: sd2, owner: qm2, completion: o50?) : super(2, completion) {
        this.type = 7
        this.second = source
        this.third = owner
    }

    /**
     * Copies the captured values into a new instance bound to completion, so each invocation gets
     * its own started flag. Codes 0, 5, 6, 7, 8, 10 and 12 set receiver to value, the argument the
     * lambda was called with. The other codes ignore value and carry the current receiver over,
     * except code 9, which leaves receiver null.
     */
    override fun create(value: Any?, completion: o50): o50 {
        return when (this.type.toInt()) {
            0 -> UpdateCoroutine(this.first, this.second, this.third, completion, 0).also { it.receiver = value }
            1 -> UpdateCoroutine(this.receiver, this.first, this.second, this.third, completion, 1)
            2 -> UpdateCoroutine(this.receiver, this.first, this.second, this.third, completion, 2)
            3 -> UpdateCoroutine(this.receiver, this.first, this.second, this.third, completion, 3)
            4 -> UpdateCoroutine(this.receiver, this.first, this.second, this.third, completion, 4)
            5 -> UpdateCoroutine(this.first, this.second, this.third, completion, 5).also { it.receiver = value }
            6 -> UpdateCoroutine(this.first, this.second, this.third, completion, 6).also { it.receiver = value }
            7 -> UpdateCoroutine(this.second as sd2, this.third as qm2, completion).also { it.receiver = value }
            8 -> UpdateCoroutine(this.first, this.second, this.third, completion, 8).also { it.receiver = value }
            9 -> UpdateCoroutine(this.first, this.second, this.third, completion, 9)
            10 -> UpdateCoroutine(this.first, this.second, this.third, completion, 10).also { it.receiver = value }
            11 -> UpdateCoroutine(this.receiver, this.first, this.second, this.third, completion, 11)
            12 -> UpdateCoroutine(this.first, this.second, this.third, completion, 12).also { it.receiver = value }
            13 -> UpdateCoroutine(this.receiver, this.first, this.second, this.third, completion, 13)
            14 -> UpdateCoroutine(this.receiver, this.first, this.second, this.third, completion, 14)
            else -> UpdateCoroutine(this.receiver, this.first, this.second, this.third, completion, 15)
        }
    }

    /**
     * p2 is cast to the completion continuation, so any other argument fails the cast.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val coroutine = create(p1, p2 as o50) as UpdateCoroutine
        // For code 0 the body's own return value is discarded, and the caller always gets the
        // suspend marker, even when the body ran to completion.
        if (this.type.toInt() == 0) {
            coroutine.invokeSuspend(ae3.a)
            return d70.COROUTINE_SUSPENDED
        }
        return coroutine.invokeSuspend(ae3.a)
    }

    /**
     * result is the value resumed into the coroutine when started is true, and the unit value
     * passed from invoke otherwise.
     */
    public override fun invokeSuspend(result: Any?): Any? {
        val suspended = d70.COROUTINE_SUSPENDED
        return when (this.type.toInt()) {
            // Runs a ScopedBlock of code 0, built from all four captured values, through oo3.n.
            // Once that finishes, it calls xa0.c() and returns null.
            0 -> {
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                } else {
                    bo1.A(result)
                    val block = ScopedBlock(this.receiver, this.first, this.second, this.third, null, 0)
                    this.started = true
                    if (oo3.n(block, this) === suspended) return suspended
                }
                xa0.c()
                null
            }
            1 -> {
                val target = this.receiver
                val animatable = this.first as qb
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                } else {
                    bo1.A(result)
                    // If d91.l finds that the current value already matches the target, the body
                    // returns unit at once, with no animation and no listener call.
                    if (d91.l(target, animatable.e.value)) return ae3.a
                    val spec = (this.second as cr1).value as cd
                    this.started = true
                    if (qb.a(animatable, target, spec, this) === suspended) return suspended
                }
                // The listener is read from its holder only after the animation ends, so whatever
                // value the holder has at that moment is the one notified with animatable.d().
                val listener = (this.third as cr1).value as cv0?
                if (listener != null) {
                    listener.d(animatable.d())
                }
                ae3.a
            }
            2 -> {
                val outcome: Any?
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                    outcome = result
                } else {
                    bo1.A(result)
                    val capture = this.receiver as d10
                    val session = this.first as ScrollCaptureSession
                    val rt = this.second as Rect
                    // Copies the four edges of the Android Rect into a b81 in the same order:
                    // left, top, right, bottom.
                    val bounds = b81(rt.left, rt.top, rt.right, rt.bottom)
                    this.started = true
                    outcome = capture.a(session, bounds, this)
                    if (outcome === suspended) return suspended
                }
                (this.third as Consumer<Any?>).accept(c4.B(outcome as b81))
                ae3.a
            }
            3 -> {
                val outcome: Any?
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                    outcome = result
                } else {
                    bo1.A(result)
                    val tracker = this.receiver as gg
                    val spec = this.first as xm3
                    this.started = true
                    outcome = z30.a(tracker, spec, this)
                    if (outcome === suspended) return suspended
                }
                (this.second as AtomicInteger).set((outcome as Number).toInt())
                (this.third as xi1).cancel(true)
                ae3.a
            }
            // Delegates to worker.d and returns whatever it returns, including the suspend marker.
            // On resumption, result is passed straight through.
            4 -> {
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                    result
                } else {
                    bo1.A(result)
                    val worker = this.receiver as ConstraintTrackingWorker
                    val delegate = this.first as hj1
                    val tracker = this.second as gg
                    val spec = this.third as xm3
                    this.started = true
                    worker.d(delegate, tracker, spec, this)
                }
            }
            // Sets node.C to true while a ScopedBlock of code 1 runs through node.u with
            // ir1.Default. On a first run, the job is derived from the receiver scope's t(). x.b()
            // runs only when the block completes without suspending or throwing.
            5 -> {
                val node = this.first as u40
                val x = node.x
                val resumed = this.started
                var job: aa1? = null
                if (resumed) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                } else {
                    bo1.A(result)
                    job = qb3.E((this.receiver as c70).t())
                }
                // Only a CancellationException is recorded for x.a. Any other exception leaves
                // this null, so x.a receives null.
                var cancellation: CancellationException? = null
                var pending = false
                try {
                    if (resumed) {
                        bo1.A(result)
                    } else {
                        node.C = true
                        val block = ScopedBlock(this.second, node, this.third, job, null, 1)
                        this.started = true
                        // pending is true only when the call suspends. It stops x.b() and the
                        // finally cleanup from running while the work is still outstanding, and
                        // the resumed run performs them instead.
                        pending = node.u.f(ir1.Default, block, this) === suspended
                    }
                    if (!pending) {
                        x.b()
                    }
                } catch (e: CancellationException) {
                    cancellation = e
                    throw e
                } finally {
                    // cleanup only once the work has ended, not when it merely suspends
                    if (!pending) {
                        node.C = false
                        x.a(cancellation)
                        node.z = false
                    }
                }
                if (pending) return suspended
                ae3.a
            }
            6 -> {
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                } else {
                    bo1.A(result)
                    // Same shape as type 0, but receiver and first swap places when ScopedBlock
                    // code 4 is built, and the body ends with unit.
                    val block = ScopedBlock(this.first, this.receiver, this.second, this.third, null, 4)
                    this.started = true
                    if (oo3.n(block, this) === suspended) return suspended
                }
                ae3.a
            }
            // Loops over source.f and stops once the state is wg0 or tg0. A ug0 state is reported
            // to the callback. The next state is then received from the owner's channel through
            // fr.M and stored back into source.f. When owner.z is null, the state is set to null
            // instead.
            7 -> {
                val source = this.second as sd2
                var callback: cv0
                var holder: sd2 = source
                var outcome: Any? = null
                var resumed: Boolean
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    holder = this.first as sd2
                    callback = this.receiver as cv0
                    bo1.A(result)
                    outcome = result
                    resumed = true
                } else {
                    bo1.A(result)
                    callback = this.receiver as cv0
                    resumed = false
                }
                while (true) {
                    val next: xg0?
                    if (resumed) {
                        // After a resume or an immediate receive, the received value becomes the
                        // next state, and a null is stored as it is.
                        next = outcome as xg0?
                    } else {
                        val state = source.f
                        if (state is wg0 || state is tg0) return ae3.a
                        val pending = if (state is ug0) state else null
                        if (pending != null) {
                            callback.d(pending)
                        }
                        val channel = (this.third as qm2).z
                        if (channel != null) {
                            // Callback and source are parked in fields because the resumed run
                            // rebuilds its locals from those fields before it continues the loop.
                            this.receiver = callback
                            this.first = source
                            this.started = true
                            outcome = fr.M(channel, this)
                            if (outcome === suspended) return suspended
                            holder = source
                            resumed = true
                            continue
                        }
                        holder = source
                        next = null
                    }
                    holder.f = next
                    resumed = false
                }
            }
            8 -> {
                val shared = this.second as fy2
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                } else {
                    bo1.A(result)
                    // Ordinal 0 collects the upstream into shared. Ordinal 1 does nothing. Ordinal
                    // 2 writes the initial value through shared.k. Any other ordinal calls d.c()
                    // and returns null.
                    val ordinal = (this.receiver as ht2).ordinal
                    if (ordinal == 0) {
                        val upstream = this.first as hq0
                        // receiver is cleared before suspending; the resumed path does not read
                        // it.
                        this.receiver = null
                        this.started = true
                        if (upstream.a(shared, this) === suspended) return suspended
                    } else if (ordinal != 1) {
                        if (ordinal != 2) {
                            d.c()
                            return null
                        }
                        val initial = this.third as Float?
                        if ((initial as Any?) === dt2.a) {
                            throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                        }
                        shared.k(null, initial)
                    }
                }
                ae3.a
            }
            9 -> {
                val progress: od2
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    progress = this.receiver as od2
                    bo1.A(result)
                } else {
                    bo1.A(result)
                    // When the flag a of the n82 is false, the body does nothing and returns unit.
                    if (!(this.first as n82).a) return ae3.a
                    progress = od2()
                    val handler = this.second as gv0
                    val channel = (this.third as v81).c as fr
                    // Combines the channel taken from the v81 with a px1 wrapped around a new od2
                    // into one flow, and passes that flow to the handler.
                    val flow = pq0(tu(channel, true), px1(progress, null), 0)
                    // The progress object is parked in receiver because the resumed path reads it
                    // from there.
                    this.receiver = progress
                    this.started = true
                    if (handler.invoke(flow, this) === suspended) return suspended
                }
                // After the handler returns, progress.f must be true; otherwise the body throws
                // the message shown.
                if (!progress.f) throw IllegalStateException("You must collect the progress flow")
                ae3.a
            }
            10 -> {
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                } else {
                    bo1.A(result)
                    // Builds an rb block of code 3 with receiver in third position and runs it
                    // through r80.Z, with rl1.a.k as the first argument.
                    val block = rb(this.first, this.second, this.receiver, this.third, null, 3)
                    this.started = true
                    if (r80.Z(rl1.a.k, block, this) === suspended) return suspended
                }
                ae3.a
            }
            11 -> {
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                    ae3.a
                } else {
                    bo1.A(result)
                    // Starts collecting the eq1's flow into an rc built from first, second and
                    // third. It returns the suspend marker whatever ct2.k returned, and returns
                    // unit when resumed.
                    val flow = (this.receiver as eq1).a
                    val collector = rc(this.first as xr0, this.second as cr1, this.third as cr1)
                    this.started = true
                    ct2.k(flow, collector, this)
                    suspended
                }
            }
            12 -> {
                val cached = this.first as RatingInfo?
                val outcome: Any?
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                    outcome = result
                } else {
                    bo1.A(result)
                    // A cached rating short-circuits only when its source differs from "Emotn" and
                    // its rating lies between 0.1 and 5.0 inclusive. For example, 4.3 from another
                    // source is returned at once. A rating of 0.0, or any rating from that source,
                    // falls through to a fresh lookup.
                    if (cached != null) {
                        val usable = if (!d91.l(cached.source, "Emotn")) {
                            val rating = cached.rating
                            if (0.1F <= rating && rating <= 5.0F) cached else null
                        } else {
                            null
                        }
                        if (usable != null) return usable
                    }
                    val scope = this.receiver as c70
                    val client = this.second as StoreClient
                    val packageName = this.third as String
                    // Adds one deferred request for each store tag present in AppFlavor.stores().
                    // A tag that is missing adds nothing. If no tag matches, the awaited
                    // collection is empty and the body falls through to the cached fallback.
                    val requests = qb3.x()
                    if (nn1.q(AppFlavor.stores(), "rustore")) {
                        requests.add(r80.m(scope, null, StoreClientTask(client, packageName, null, 0), 3))
                    }
                    if (nn1.q(AppFlavor.stores(), "google_play")) {
                        requests.add(r80.m(scope, null, StoreRatingTask(packageName, null, 0), 3))
                    }
                    if (nn1.q(AppFlavor.stores(), "aptoide")) {
                        requests.add(r80.m(scope, null, StoreRatingTask(packageName, null, 1), 3))
                    }
                    if (nn1.q(AppFlavor.stores(), "apkpure")) {
                        requests.add(r80.m(scope, null, StoreRatingTask(packageName, null, 2), 3))
                    }
                    if (nn1.q(AppFlavor.stores(), "appteka")) {
                        requests.add(r80.m(scope, null, StoreRatingTask(packageName, null, 3), 3))
                    }
                    val jobs = qb3.n(requests)
                    // receiver is cleared before suspending; the resumed path does not read the
                    // scope again.
                    this.receiver = null
                    this.started = true
                    outcome = h6.q(jobs, this)
                    if (outcome === suspended) return suspended
                }
                // first answer with a rating in range wins, else the cached one if still valid
                for (candidate in outcome as Iterable<*>) {
                    // Null results are skipped. For example, the results null, 0.0 and 4.1 return
                    // the 4.1 entry.
                    val info = candidate as RatingInfo? ?: continue
                    val rating = info.rating
                    if (0.1F <= rating && rating <= 5.0F) return info
                }
                // A cached entry from the excluded source that has a valid rating is not returned
                // early, but it still serves as the fallback here when no lookup answers in range.
                if (cached != null) {
                    val rating = cached.rating
                    if (0.1F <= rating && rating <= 5.0F) return cached
                }
                null
            }
            13 -> {
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                    result
                } else {
                    bo1.A(result)
                    val client = this.receiver as StoreClient
                    val key = this.first as String
                    val fallback = this.second as String
                    // The fallback string is passed to StoreQueryTask only when key equals third
                    // by d91.l; otherwise null is passed. The body returns whatever oo3.n returns.
                    val matched = if (d91.l(key, this.third)) fallback else null
                    this.started = true
                    oo3.n(StoreQueryTask(key, client, matched, null, 1), this)
                }
            }
            14 -> {
                if (this.started) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    bo1.A(result)
                    result
                } else {
                    bo1.A(result)
                    // Runs ScopedBlock code 10 through oo3.n and returns its result directly,
                    // including the suspend marker.
                    val block = ScopedBlock(this.receiver, this.first, this.second, this.third, null, 10)
                    this.started = true
                    oo3.n(block, this)
                }
            }
            else -> {
                val context = this.third as Context
                val item = this.first as UpdateItem
                val release = this.second as ReleaseInfo
                val source = release.source
                val versionName = release.versionName
                val packageName = release.packageName
                val manager = this.receiver as UpdateManager
                val jobs = manager.jobs
                val status = UpdateStatus.Downloading
                // started is read once here, so the later try block knows whether to resume the
                // fetch or start it.
                val resumed = this.started
                if (resumed) {
                    if (!this.started) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                } else {
                    bo1.A(result)
                    // The body proceeds only if the item is still in Downloading status; otherwise
                    // it returns unit with no change to state.
                    if (!manager.isInStatus(item, status)) return ae3.a
                    Log.i(
                        "GreenLineUpdates",
                        to0.E("Update requested: ", packageName, " -> ", versionName, ", ").append(release.versionCode)
                            .append(" -> ").append(release.latestVersionCode).append(", source=").append(source)
                            .append(", appId=").append(release.appId).toString()
                    )
                    val state = manager.state
                    // A compare-and-set retry loop. It rebuilds the snapshot with packageName
                    // added to downloading through bn1.A and its progress set to 0, and retries
                    // whenever state.i reports that the value changed in the meantime. An empty
                    // progress map becomes a one-entry map. Otherwise a LinkedHashMap copy keeps
                    // the existing entries in order and overwrites the entry for this package.
                    do {
                        val current = state.value
                        val snapshot = current as UpdatesState
                        val downloading = bn1.A(snapshot.downloading, packageName)
                        val progress = snapshot.progress
                        val updated = if (progress.isEmpty()) {
                            Collections.singletonMap(packageName, 0)
                        } else {
                            val copy = LinkedHashMap(progress)
                            copy.put(packageName, 0)
                            copy
                        }
                    } while (!state.i(current, snapshot.copy(downloading = downloading, progress = updated)))
                }
                // failure is reached only through an exception, because every successful path
                // returns from inside the try.
                val failure: Exception = try {
                    val outcome: Any?
                    if (resumed) {
                        bo1.A(result)
                        outcome = result
                    } else {
                        // The file list is fetched by BackgroundTask code 18 through r80.Z, with
                        // t90.h as the first argument.
                        val fetch = BackgroundTask(release, null, 18)
                        this.started = true
                        outcome = r80.Z(t90.h, fetch, this)
                        if (outcome === suspended) return suspended
                    }
                    val files = outcome as List<*>
                    // An empty file list becomes an IOException, so it takes the same failure path
                    // as a fetch error.
                    if (files.isEmpty()) {
                        throw IOException("Source " + source + " returned no APK files for " + versionName)
                    }
                    // Status is checked again after the fetch, because the item may have left
                    // Downloading while the body was suspended; in that case no download starts.
                    if (!manager.isInStatus(item, status)) return ae3.a
                    Log.i("GreenLineUpdates", "Download list for " + packageName + ": " + files.size + " file(s)")
                    val downloader = manager.downloader
                    val fileSource = release.source
                    val onStart = UpdateCallback(manager, item, release, 0)
                    // The job returned by downloader.download is stored in jobs under packageName,
                    // and that entry is removed again on the failure path.
                    jobs.put(
                        packageName,
                        downloader.download(
                            files, fileSource, onStart,
                            ContextUpdateCallback(item, manager, context, release),
                            ContextUpdateCallback(manager, item, release, context),
                            DeferredAction(manager, item, release, context, 10, false),
                            UpdateCallback(manager, item, release, 1)
                        )
                    )
                    return ae3.a
                } catch (e: Exception) {
                    e
                }
                // Failure handling runs only when leaveStatus reports that the item left
                // Downloading. An item that had already moved on gets no log entry, no failure
                // notice, and keeps its jobs entry.
                if (manager.leaveStatus(item, status)) {
                    jobs.remove(packageName)
                    manager.logFailure(context, packageName, failure)
                    manager.notifyFailed(context, item)
                }
                ae3.a
            }
        }
    }
}
