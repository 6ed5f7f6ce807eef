/*
 * FrameLayout that draws its children into an offscreen layer and, unless the staff is static,
 * masks the strip left of staffOffsetX with a horizontal alpha gradient. onSizeChanged must run
 * before the gradient is drawn, because it sets staffOffsetX from the clef's measured width and
 * builds the gradient. Until then the shader is null.
 */
package app.staff

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.view.View
import android.widget.FrameLayout
import com.galmefen.piano.keyboard.staff.StaffLayout

class FadeEdgeLayout(context: Context?, private val staffLayout: StaffLayout) : FrameLayout(context) {

    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private val fadePaint = Paint(1).apply {
        style = Paint.Style.FILL
        setLayerType(View.LAYER_TYPE_HARDWARE, this)
    }
    private var fadeGradient: LinearGradient? = null

    public override fun dispatchDraw(canvas: Canvas) {
        // The separate layer keeps the DST_IN mask acting only on this view's children and not on
        // what lies beneath.
        val save = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        if (this.staffLayout.isStatic) {
            canvas.restoreToCount(save)
            return
        }
        // Mask the strip under the clef with the horizontal alpha gradient
        this.fadePaint.shader = this.fadeGradient
        canvas.drawRect(0.0f, 0.0f, this.staffLayout.staffOffsetX.toFloat(), height.toFloat(), this.fadePaint)
        canvas.restoreToCount(save)
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.staffLayout.staffOffsetX = this.staffLayout.clefView.measuredWidth.toFloat()
        this.fadeGradient = LinearGradient(
            0.0f,
            0.0f,
            staffLayout.staffOffsetX.toFloat(),
            0.0f,
            intArrayOf(0, 0, 0, -16777216),
            floatArrayOf(0.0f, 0.7f, 0.8f, 0.9f),
            Shader.TileMode.CLAMP
        )
        // DST_IN keeps the drawn children only as opaque as the gradient's alpha at each x.
        this.fadePaint.xfermode = this.clearXfermode
    }
}
