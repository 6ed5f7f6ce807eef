/*
 * The parts taken out of SelectorFunction.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-5 of the first commit's SelectorFunction.kt
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

// lines 15-18 of the first commit's SelectorFunction.kt
import com.galmefen.piano.keyboard.popovers.purchase.IapErrorPopupType
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import m6.M

// lines 32-55 of the first commit's SelectorFunction.kt
        6 -> IapErrorPopupType.b(o as Context)
        7 -> IapErrorPopupType.a(o as Context)
        8 -> IapErrorPopupType.c(o as Context)
        9 -> (o as CoroutineContext.Element) as? m6.s_2
        10 -> (o as CoroutineContext.Element) as? M
        // Unwraps only one ContextWrapper layer. A context that is not a wrapper gives null.
        11 -> ((o as Context) as? ContextWrapper)?.baseContext
        12 -> ((o as Context) as? ContextWrapper)?.baseContext
        13 -> { val anim: n0.c_2 = o as n0.c_2; anim.a = 0; anim.b = 0; Unit }
        14 -> { (o as n0.N_2).a = true; Unit }
        15 -> NavControllerViewModel()
        16 -> ((o as Context) as? ContextWrapper)?.baseContext
        17 -> (o as Context) as? Activity
        18 -> (o as n0.v_2).c
        // Only n0.w_2 destinations produce a value. Every other destination gives null.
        19 -> { val destination: n0.v_2 = o as n0.v_2; if (destination is n0.w_2) destination.i(destination.v.a_3) else null }
        20 -> (o as View).parent as? View
        // The tag may hold the value directly or through a WeakReference. A cleared reference or
        // any other tag yields null.
        21 -> { val tag: Any? = (o as View).getTag(2131362457); if (tag is WeakReference<*>) tag.get() as n0.y_2? else if (tag is n0.y_2) tag else null }
        22 -> { (o as n0.C_2).b = true; Unit }
        23 -> (o as Pair<*, *>).c() as String
        24 -> FragmentNavigator.ClearEntryStateViewModel()
        25 -> Unit

// lines 57-77 of the first commit's SelectorFunction.kt
        27 -> {
            val builder = o as v6.a_2
            // Registers five named entries on the builder, one for each JSON element kind, each
            // backed by its own provider.
            v6.a_2.a(builder, "JsonPrimitive", y6.l_2(LazyProvider(7)))
            v6.a_2.a(builder, "JsonNull", y6.l_2(LazyProvider(8)))
            v6.a_2.a(builder, "JsonLiteral", y6.l_2(LazyProvider(9)))
            v6.a_2.a(builder, "JsonObject", y6.l_2(LazyProvider(10)))
            v6.a_2.a(builder, "JsonArray", y6.l_2(LazyProvider(11)))
            Unit
        }
        else -> {
            // Formats a map entry as key, colon, value. The key goes through the helper, and the
            // value uses its toString.
            val entry = o as Map.Entry<*, *>
            val key = entry.key as String
            val value = entry.value as y6.i
            val builder = StringBuilder()
            kotlinx.serialization.json.internal.v_2.a(key, builder)
            builder.append(':').append(value).toString()
        }
