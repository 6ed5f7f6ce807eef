/*
 * The parts taken out of CallbackDispatcher.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 3-5 of the first commit's CallbackDispatcher.kt
import android.content.Context
import android.util.Xml
import android.view.InflateException

// lines 8-10 of the first commit's CallbackDispatcher.kt
import androidx.navigation.fragment.FragmentNavigator
import callbacks.PairedAction
import com.google.firebase.datastorage.JavaDataStorage

// lines 56-59 of the first commit's CallbackDispatcher.kt
            0 -> {
                (target as CacheStore).hasIoErrors = true
                Unit
            }

// lines 124-136 of the first commit's CallbackDispatcher.kt
                val transitionLoader = y0.e0_2(context)
                val xml = context.resources.getXml(2132148225)
                // The parser is closed in finally on success and failure alike. An IOException
                // message is prefixed with the parser position.
                val transition: y0.d0_2? = try {
                    transitionLoader.b(xml, Xml.asAttributeSet(xml), null)
                } catch (e: XmlPullParserException) {
                    throw InflateException(e.message, e)
                } catch (e: IOException) {
                    throw InflateException(xml.positionDescription + ": " + e.message, e)
                } finally {
                    xml.close()
                }

// lines 202-207 of the first commit's CallbackDispatcher.kt
            9 -> JavaDataStorage.a(target as JavaDataStorage, p1 as Context)
            10 -> `UsageLockScreenFragment$initTimer$1`.onTimerUpdate(target as UsageLockScreenFragment, p1 as Int)
            // Returns a fixed marker when the element is the collection itself, so its toString
            // does not recurse. A null element gives "null".
            11 -> if (p1 === target) "(this Collection)" else p1.toString()
            12 -> androidx.core.view.m_2(1, target as FragmentNavigator, p1)

// lines 213-217 of the first commit's CallbackDispatcher.kt
            14 -> {
                val index = p1 as Int
                val descriptor = target as v6.g_2
                "${descriptor.f[index]}: ${descriptor.g[index].b()}"
            }

// lines 311-320 of the first commit's CallbackDispatcher.kt
            16 -> {
                val builder = p1 as v6.a_2
                builder.b = (target as x6.L_2).b
                Unit
            }
            else -> {
                val index = p1 as Int
                val descriptor = target as x6.O_2
                "${descriptor.e[index]}: ${descriptor.i(index).b()}"
            }
