/*
 * Builds a StyleItemAdapter with two products parsed by Gson into IapStylesData.Style.Item and
 * wrapped in PurchaseItemData. firstRow creates and binds row 0 under a bare FrameLayout and
 * returns its holder. The layoutType given to the constructor decides which row layout inflates.
 */
package app.iap

import android.widget.FrameLayout
import app.common.CallbackDispatcher
import com.galmefen.piano.keyboard.iap.model.IapStylesData
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The paywall's product list: the first product starts selected, and the rows of the light style
 * (13) and of the default style (fixed height) inflate and show their item's texts.
 */
@RunWith(RobolectricTestRunner::class)
class StyleItemAdapterTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Only productId and mainText are set; Gson leaves every other field of the item unset.
     */
    private fun item(productId: String, mainText: String): PurchaseItemData =
        PurchaseItemData(
            Gson().fromJson("""{"productId":"$productId","mainText":"$mainText"}""", IapStylesData.Style.Item::class.java)
        )

    private fun firstRow(layoutType: Int): StyleViewHolder {
        val adapter = StyleItemAdapter(
            layoutType,
            arrayListOf(item("premium_monthly", "€4.99 a month"), item("premium_yearly", "€49.99 a year")),
            CallbackDispatcher(null, 2)
        )
        // Checked before any binding, so the first product is selected when the adapter is built.
        assertEquals("premium_monthly", adapter.getSelectedProductOrNull())
        // View type 0 is passed; the row layout comes from the layoutType given to the
        // constructor.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0) as StyleViewHolder
        adapter.onBindViewHolder(holder, 0)
        return holder
    }

    @Test
    fun lightStyleRowShowsTheFirstProductSelected() {
        // Style 13 is the light row layout.
        assertEquals("€4.99 a month", firstRow(13).mainText.text.toString())
    }

    @Test
    fun defaultStyleRowInflatesThroughItsPinnedIds() {
        // Style 5 falls to the default, fixed-height row layout.
        assertEquals("€4.99 a month", firstRow(5).mainText.text.toString())
    }
}
