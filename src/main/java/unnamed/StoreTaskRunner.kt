/*
 * Bundles three untyped values with a kind code, and run casts them per kind to carry out one
 * small task. The tasks are a bring-into-view rectangle, a certificate list adjustment, a
 * composition call with temporarily swapped state, draining view requests, entry and UI state
 * updates, building request or tab objects, or assembling a page list. A cast that does not fit
 * the chosen kind throws ClassCastException. Kinds 0 to 11 have their own branches, and every
 * other value takes the final page-list branch.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import dev.prinevan.openstore.data.catalog.FeaturedCatalogApp
import dev.prinevan.openstore.data.catalog.FeaturedCatalogFile
import dev.prinevan.openstore.data.catalog.FeaturedRecommendationCache

import java.security.cert.X509Certificate

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StoreTaskRunner(
    val receiver: Any?,
    val value: Any?,
    val input: Any?,
    val kind: Byte,
) : Releasable {
    /**
     * Creates a kind 2 task from the composer, parent and scope.
     */
    constructor(composer: s10, parent: pu, scope: ku2, token: pp1) : this(composer, parent, scope, 2)

    @Suppress("UNCHECKED_CAST")
    override fun run(): Any? {
        return when (kind.toInt()) {
            0 -> {
                val node = receiver as jq
                val rect = jq.A0(node, value as fv1, input as j5)
                // Kind 0 returns null when A0 finds no rectangle.
                if (rect != null) {
                    val contentNode = node.t
                    if (f81.a(contentNode.B, 0L)) {
                        i61.c("Expected BringIntoViewRequester to not be used before parents are placed.")
                    }
                    // flips the sign bits of both packed coordinates
                    rect.h(contentNode.E0(rect, contentNode.B) xor -0x7fffffff80000000L)
                } else {
                    null
                }
            }

            1 -> {
                val pinner = receiver as mu
                var certificates = value as List<*>
                val hostname = input as String
                val cleaner = pinner.b
                // Without a cleaner the incoming list is kept. Either way each element must be an
                // X509Certificate, or the map throws.
                if (cleaner != null) {
                    certificates = cleaner.E(hostname, certificates)
                }
                certificates.map { it as X509Certificate }
            }

            2 -> {
                val composer = receiver as s10
                val parent = value as pu
                val scope = input as ku2
                val state = composer.M
                val previousParent = state.b
                // Kind 2 installs the parent, the scope and a false state.e, clears composer.o and
                // composer.v, then calls composer.G. The nested finally blocks restore every saved
                // value in reverse order, even if that call throws.
                try {
                    state.b = parent
                    val previousScope = composer.G
                    val previousO = composer.o
                    val previousV = composer.v
                    composer.o = null
                    composer.v = null
                    try {
                        composer.G = scope
                        val previousFlag = state.e
                        state.e = false
                        try {
                            composer.G(null, null)
                        } finally {
                            state.e = previousFlag
                        }
                    } finally {
                        composer.G = previousScope
                        composer.o = previousO
                        composer.v = previousV
                    }
                } finally {
                    state.b = previousParent
                }
                Unit
            }

            3 -> {
                val pinner = receiver as mu
                val handshake = value as c01
                val address = input as f3
                // Kind 3 requires pinner.b: a null cleaner throws NullPointerException here. The
                // hostname comes from address.h.d.
                val cleaner = pinner.b!!
                val certificates = handshake.a()
                cleaner.E(address.h.d, certificates)
            }

            4 -> {
                val node = receiver as u40
                val target = value as ze3
                val bounds = input as mq
                val requests = node.x
                // Kind 4 resumes pending requests from the last index down. It stops at an empty
                // vector or at the first request whose rectangle is non-null and fails node.C0.
                while (true) {
                    val vector = requests.a
                    var size = vector.h
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        CoroutineError.noSuchElement("MutableVector is empty.")
                        return null
                    }
                    // The last valid index is size - 1, so with three requests the entry at index
                    // 2 is checked.
                    size--
                    val rect = (vector.f[size] as t40).a.a() as ld2?
                    if (rect != null && !node.C0(rect, node.B)) {
                        break
                    }
                    val current = requests.a
                    (current.l(current.h - 1) as t40).b.resumeWith(Result.success(Unit))
                }
                // node.z is cleared only once node.B0 yields a rectangle that passes node.C0.
                if (node.z) {
                    val rect = node.B0()
                    if (rect != null && node.C0(rect, node.B)) {
                        node.z = false
                    }
                }
                target.e = node.A0(bounds)
                Unit
            }

            5 -> {
                val entry = receiver as KeyedEntry
                val key = value as String?
                val onUpdated = input as Releasable
                entry.key = key
                // Kind 5 resets prepared before updateEntry runs, and calls onUpdated only after
                // the update.
                entry.prepared = false
                entry.updateEntry()
                onUpdated.run()
                Unit
            }

            6 -> {
                val scope = receiver as CoroutineScope
                val expanded = value as MutableState<Boolean>
                val target = input as ExpansionTarget
                expanded.value = !expanded.value
                // Only a change to expanded launches CoroutineTask with kind 5; collapsing
                // launches nothing.
                if (expanded.value) {
                    scope.launch(block = CoroutineTask(target, null, 5) as suspend CoroutineScope.() -> Unit)
                }
                Unit
            }

            7 -> openStorePage(receiver as String?, value as Context, (input as MutableState<DetailsState>).value)

            8 -> (receiver as GooglePlaySource).purchase(value as Ref.BooleanRef, input as ResolvedGooglePlayApp)
            9 -> {
                val context = receiver as Context
                val fileHolder = value as CatalogFileHolder
                val page = input as RecommendationPage
                FeaturedRecommendationCache.saveIncomplete(context, fileHolder.file as FeaturedCatalogFile, page.items, false)
                Unit
            }
            10 -> {
                val handlerState = receiver as MutableState<*>
                val callbackState = value as MutableState<*>
                val countProvider = input as Releasable
                val handler = handlerState.value as RequestHandler
                val callback = callbackState.value as Callback
                // The count from countProvider.run() must be a Number; it is narrowed with toInt.
                FeaturedRequest(handler, callback, (countProvider.run() as Number).toInt())
            }
            11 -> {
                val holder = receiver as Function1Holder
                val tabLoader = value as TabLoader
                val listener = input as TabListener
                val config = holder.value as TabConfig
                // The snapshot pairs the loader's current tab item with the holder's config.
                val snapshot = StateSnapshot(tabLoader.source.current.value as TabItem, config)
                TabFlow(tabLoader, config, listener, snapshot)
            }
            else -> {
                val anchor = receiver as Anchor?
                val clock = value as Clock
                val pageSource = input as PageSource
                // When an anchor is given, the clock moves by the anchor's offset: an anchor at 10
                // with position 4 gives moveBy(6).
                if (anchor != null) {
                    clock.moveBy(clock.positionOf(anchor) - clock.position)
                }
                val pages = Timeline.itemsAt(clock, null, clock.position, null)
                val firstPage = qx.B0(pages) as Page?
                val number: Int? = firstPage?.index
                var result = pageSource.pagesFor(number)
                // The rebuild happens only when a first page index exists and pageSource returned
                // pages. result then becomes qx.o0(result, 1) followed by Page(null, number).
                if (number != null && !result.isEmpty()) {
                    qx.r0(result) as Page
                    val rest = qx.o0(result, 1)
                    result = rest + listOf(Page(null, number))
                }
                // The pageSource pages come before the pages read at the clock position.
                result + pages
            }
        }
    }
}
