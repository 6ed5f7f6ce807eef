/*
 * PurchaseItemData wraps a style item with a mutable isChecked selection flag, and both fields
 * count in equality and hashing.
 */
package app.iap

import com.galmefen.piano.keyboard.iap.model.IapStylesData

class PurchaseItemData(val source: IapStylesData.Style.Item) {

    var isChecked: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseItemData) return false

        if (source != other.source) return false
        if (isChecked != other.isChecked) return false

        return true
    }

    /**
     * Toggling isChecked changes the hash, so don't toggle an instance while it is stored in a
     * hash set or used as a map key.
     */
    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + isChecked.hashCode()
        return result
    }

    override fun toString(): String {
        return "PurchaseItemData(source=$source, isChecked=$isChecked)"
    }
}
