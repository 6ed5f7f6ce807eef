/*
 * Holds four loosely typed fields whose meaning depends on which constructor built the instance: a
 * connectivity status broadcaster, a billing override callback, a saved navigation entry, a
 * destination lookup table for a graph, or a horizontal drawer drag helper. Each method assumes
 * its matching constructor ran and casts the fields to suit it. Calling a method on an instance
 * built another way throws ClassCastException or NullPointerException. For connectivity,
 * getInstance builds one shared monitor that registers a broadcast receiver, and notifyStatus
 * updates status under the owner lock before telling weakly held listeners. Navigation lookups
 * recurse through child and parent graphs, passing the caller as lastVisited so it is not searched
 * again.
 */
package app.ui2

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.b_2
import android.view.View
import app.billing.BillingClientCore
import app.billing.BillingResults
import app.bundle.Bundles
import app.cache.StatusListener
import app.collection.IntKeyedArray
import app.deeplink.DeepLinkRequest
import app.drawer.DrawerTask
import app.function.ResultConsumer
import app.iteration.IteratorSupplier
import app.navigation.BackStackEntry
import app.navigation.DeepLinkMatch
import app.navigation.Destination
import app.navigation.DestinationGraph
import app.receiver.NetworkReceiver
import app.savedstate.SavedStateReader
import app.sequence.SequenceFactory
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzcs
import com.google.android.gms.internal.play_billing.zzie
import com.galmefen.piano.keyboard.utils.ui.lineardrawerlayout.DrawerLayout
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeoutException
import kotlin.Pair
import kotlin.collections.CollectionsKt
import kotlin.collections.F_2
import kotlin.collections.p_2
import kotlin.math.max
import kotlin.math.min

/** A monitor that provides the current connectivity status to clients. */
class ConnectivityMonitor : zzcs {
    companion object {
        @JvmField
        var instance: ConnectivityMonitor? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ConnectivityMonitor {
            // The instance is created on the first call with that call's context, and later
            // contexts are ignored. The companion lock keeps two threads from each building a
            // monitor and registering two receivers.
            return instance ?: ConnectivityMonitor(context).apply { instance = this }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun notifyStatus(monitor: ConnectivityMonitor, data: Int) {
            // The compare and the write happen under owner's lock, so a repeated value returns
            // early without notifying anyone. owner must be non-null; only the context constructor
            // sets it to a lock object.
            synchronized(monitor.owner!!) {
                val current = monitor.status
                if (current == data) return
                monitor.status = data
            }

            (monitor.listeners as CopyOnWriteArrayList<WeakReference<StatusListener>>).forEach { listener ->
                val statusListener = listener.get()
                // Iteration runs over a snapshot of the CopyOnWriteArrayList, so removing a
                // cleared reference here does not disturb the loop. Listeners are called outside
                // the lock.
                if (statusListener != null) {
                    statusListener.onStatusChanged(data)
                } else {
                    (monitor.listeners as CopyOnWriteArrayList<WeakReference<StatusListener>>).remove(listener)
                }
            }
        }
    }

    /**
     * Depending on the constructor, this is a main-thread Handler, a ResultConsumer, the entry id
     * string or a DestinationGraph.
     */
    @JvmField
    var loggingDelegate: Any? = null

    /**
     * Depending on the constructor, this is the weak listener list, a fallback Runnable, the args
     * Bundle or impl.a() result, the IntKeyedArray of child nodes, or a DrawerTask.
     */
    @JvmField
    val listeners: Any?

    @JvmField
    var owner: Any? = null

    /**
     * Depending on the constructor, this is the connectivity status, the response code passed to
     * logResult, a destination id or a drawer gravity.
     */
    @JvmField
    var status: Int = 0

    constructor(status: Int, owner: String?, loggingDelegate: ArrayList<*>?, listeners: ArrayList<*>?) {
        this.status = status
        this.owner = owner
        this.loggingDelegate = loggingDelegate
        this.listeners = listeners
    }

    /**
     * requireNonNull runs after the other fields are set, so a null client throws
     * NullPointerException before owner is assigned.
     */
    constructor(client: BillingClientCore?, status: Int, consumer: ResultConsumer?, callback: Runnable?) {
        this.status = status
        loggingDelegate = consumer
        listeners = callback
        Objects.requireNonNull(client)
        owner = client
    }

    /**
     * owner gets a fresh empty Bundle, and that same Bundle is then handed to impl.h.b.
     */
    constructor(entry: BackStackEntry, destinationId: Int) {
        loggingDelegate = entry.id
        status = destinationId
        val impl = entry.impl
        listeners = impl.a()
        F_2.c()
        val pairs = arrayOf<Pair<String, Any?>>()
        val bundle = Bundles.bundleOf(*pairs)
        owner = bundle
        impl.h.b(bundle)
    }

    constructor(graph: DestinationGraph) {
        loggingDelegate = graph
        listeners = IntKeyedArray(0)
    }

    /**
     * Restores entry state from a Bundle saved under the nav-entry-state keys. A missing id string
     * ends in NullPointerException, while the destination id and both bundles are read through
     * SavedStateReader.
     */
    constructor(state: Bundle) {
        val string = state.getString("nav-entry-state:id")
        if (string == null) {
            b_2.n("nav-entry-state:id")
            throw NullPointerException()
        }
        loggingDelegate = string
        status = SavedStateReader.getInt(state, "nav-entry-state:destination-id")
        listeners = SavedStateReader.getBundle(state, "nav-entry-state:args")
        owner = SavedStateReader.getBundle(state, "nav-entry-state:saved-state")
    }

    /**
     * A plain Object becomes the lock used by getStatus and notifyStatus, and a NetworkReceiver
     * tied to this monitor is registered for connectivity-change broadcasts on the given context.
     */
    constructor(context: Context) {
        loggingDelegate = Handler(Looper.getMainLooper())
        listeners = CopyOnWriteArrayList<WeakReference<StatusListener>>()
        owner = Any()
        status = 0
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        context.registerReceiver(NetworkReceiver(this, 3), filter)
    }

    constructor(drawer: DrawerLayout?, gravity: Int) {
        owner = drawer
        listeners = DrawerTask(this, 1)
        status = gravity
    }

    /**
     * Returns the current connectivity status.
     */
    fun getStatus(): Int {
        // owner is the same lock notifyStatus writes under, so this read sees its latest value.
        synchronized(owner!!) {
            return status
        }
    }

    /**
     * For a drawer with gravity 3 the left edge is clamped to -childWidth..0, so width 300 and i
     * -500 give -300. Otherwise it is clamped to drawerWidth-childWidth..drawerWidth, so a drawer
     * of 1000 and a child of 300 give 700..1000.
     */
    fun clampViewPositionHorizontal(v: View, i: Int): Int {
        val drawer = owner as DrawerLayout
        return if (drawer.checkDrawerGravity(v, 3)) {
            max(-v.width, min(i, 0))
        } else {
            val width = drawer.width
            max(width - v.width, min(i, width))
        }
    }

    fun dispatchDrawerOffset(child: View, offset: Int) {
        val panelWidth = child.width
        val drawer = owner as DrawerLayout
        // This is the visible fraction of the panel. With gravity 3, width 300 and offset -150
        // give (-150+300)/300 = 0.5. With other gravity, a drawer of 1000 and offset 700 give
        // (1000-700)/300 = 1.
        val childsVisibleProportion = (if (drawer.checkDrawerGravity(child, 3)) {
            (offset + panelWidth)
        } else {
            (drawer.width - offset)
        }).toFloat() / panelWidth
        drawer.setDrawerViewOffset(child, childsVisibleProportion)
        // Only a fraction of exactly 0 hides the panel, so a partly open drawer stays visible.
        child.visibility = if (childsVisibleProportion == 0f) View.INVISIBLE else View.VISIBLE
        drawer.invalidate()
    }

    fun findDestination(i: Int, lastVisited: Destination?, navOptions: Destination?, searchChildren: Boolean): Destination? {
        val nodes = listeners as IntKeyedArray
        // A direct hit counts when no navOptions is given, or when it is that same destination
        // under the same parent. Any other hit is discarded and the search goes on.
        var destination = nodes.get(i) as Destination?
        if (navOptions != null) {
            if (destination == navOptions && destination?.parent == navOptions.parent) {
                return destination
            }
            destination = null
        } else if (destination != null) {
            return destination
        }

        val w = loggingDelegate as DestinationGraph
        if (searchChildren) {
            // look for the id inside nested graphs
            val iterator = SequenceFactory.create(IteratorSupplier(nodes, 7)).iterator()
            do {
                if (!iterator.hasNext()) {
                    destination = null
                    break
                }
                val child = iterator.next() as Destination
                destination = if (child is DestinationGraph && child != lastVisited) {
                    child.impl.findDestination(i, w, navOptions, true)
                } else {
                    null
                }
            } while (destination == null)
        }
        if (destination == null) {
            // fall back to the parent graph
            val parent = w.parent
            // The parent gets this graph as lastVisited, so it skips descending back into it. With
            // no parent, or when the parent is where the search came from, the lookup ends with
            // null.
            if (parent != null && parent != lastVisited) {
                val graphParent = w.parent
                return graphParent!!.impl.findDestination(i, w, navOptions, searchChildren)
            }
            return null
        }
        return destination
    }

    /**
     * Runs when the asynchronous override call fails. It logs 28 with a timeout-specific reason
     * for TimeoutException and a general reason otherwise, then runs the fallback Runnable held in
     * listeners.
     */
    override fun zza(exception: Throwable) {
        val client = owner as BillingClientCore
        if (exception is TimeoutException) {
            client.logResult(
                28,
                BillingResults.OVERRIDE_ERROR,
                zzie.BILLING_OVERRIDE_SERVICE_CALL_TIMEOUT
            )

            zzc.zzo(
                "BillingClientTesting",
                "Asynchronous call to Billing Override Service timed out.",
                exception
            )
        } else {
            client.logResult(
                28,
                BillingResults.OVERRIDE_ERROR,
                zzie.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION
            )

            zzc.zzo(
                "BillingClientTesting",
                "An error occurred while retrieving billing override.",
                exception
            )
        }

        (listeners as Runnable).run()
    }

    /**
     * A positive value is treated as a code set by a license tester. It is logged with status as
     * the code and delivered to the ResultConsumer, skipping the fallback. A zero or negative
     * value runs the fallback Runnable.
     */
    override fun zzb(any: Any?) {
        val billingResult = any as Int
        if (billingResult > 0) {
            val client = owner as BillingClientCore
            val result = BillingResults.create(billingResult, "Billing override value was set by a license tester.")
            client.logResult(
                status,
                result,
                zzie.LICENSE_TESTER_BILLING_OVERRIDE
            )

            (loggingDelegate as ResultConsumer).accept(result)
            return
        }
        (listeners as Runnable).run()
    }

    fun findDeepLinkEntry(
        deepLinkedNode: DeepLinkMatch?,
        navDeepLinkRequest: DeepLinkRequest,
        searchChildren: Boolean,
        lastVisited: Destination
    ): DeepLinkMatch? {
        // Gathers the match of every child node for the request, skipping lastVisited; children
        // that do not match add nothing.
        val deepLinkMatches = ArrayList<DeepLinkMatch>()

        val w = loggingDelegate as DestinationGraph
        for (node in w) {
            val deepLinkMatch = if (node != lastVisited) {
                node.matchDeepLink(navDeepLinkRequest)
            } else null
            if (deepLinkMatch != null) {
                deepLinkMatches.add(deepLinkMatch)
            }
        }
        val bestMatch = CollectionsKt.E(deepLinkMatches) as DeepLinkMatch?
        val searchDistantDescendant = w.parent
        // Three candidates are built: the match passed in, the value picked from the child
        // matches, and the parent's match excluding this graph. The parent's match is tried only
        // when searchChildren is set and the parent is not lastVisited. All three then go through
        // p_2.p and CollectionsKt.E.
        val matches = arrayOf<DeepLinkMatch?>(
            deepLinkedNode,
            bestMatch,
            if (searchDistantDescendant != null && searchChildren && searchDistantDescendant != lastVisited)
                searchDistantDescendant.matchDeepLinkExcluding(navDeepLinkRequest, w)
            else null
        )
        return CollectionsKt.E(p_2.p(matches)) as DeepLinkMatch?
    }
}
