/*
 * Parcelable holder for an intent sender, an optional fill-in intent, a request code and flags.
 */
package app.intent

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import app.parcel.ParcelCreator

class PendingIntentRequest(
    @JvmField val intentSender: IntentSender,
    @JvmField val intent: Intent?,
    @JvmField val requestCode: Int,
    @JvmField val flags: Int,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes the sender, intent, request code and then flags; whatever reads the parcel must use
     * the same order, since a Parcel holds no field names.
     */
    override fun writeToParcel(dest: Parcel, parcelFlags: Int) {
        dest.apply {
            writeParcelable(intentSender, parcelFlags)
            writeParcelable(intent, parcelFlags)
            writeInt(requestCode)
            writeInt(flags)
        }
    }

    companion object {
        // Shared creator; 13 selects this type.
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<PendingIntentRequest> =
            ParcelCreator(13) as Parcelable.Creator<PendingIntentRequest>
    }
}
