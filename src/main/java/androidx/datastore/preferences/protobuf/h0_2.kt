package androidx.datastore.preferences.protobuf

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import org.w3c.dom.Node

/** The project's DOM helpers for the MusicXML parser and its hideKeyboard (a project class under this name, not datastore). */
object h0_2 {
    /** The child elements of node, in document order. */
    @JvmStatic
    fun k(node: Node): List<Node> {
        val children = node.childNodes
        return (0 until children.length).map { children.item(it) }.filter { it.nodeType == Node.ELEMENT_NODE }
    }

    /** The child elements of node with that name. */
    @JvmStatic
    fun h(node: Node, name: String): List<Node> = k(node).filter { it.nodeName == name }

    /** The attribute of node with that name, or null. */
    @JvmStatic
    fun b(node: Node, name: String): Node? = node.attributes?.getNamedItem(name)

    /** The first child element of node with that name, or null. */
    @JvmStatic
    fun g(node: Node, name: String): Node? = k(node).firstOrNull { it.nodeName == name }

    /** Hides the soft keyboard that view's window shows. */
    @JvmStatic
    fun n(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
