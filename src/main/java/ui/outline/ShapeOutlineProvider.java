/*
 * Supplies a view outline that follows the shape of a ShapeableImageView. When the view's A field
 * is set, it creates a ShapeDrawable from it on first use and caches it in the view's z field. It
 * then sizes that drawable to the view's e rectangle rounded to whole pixels and lets the drawable
 * fill in the outline. When A is null the outline is left unchanged.
 */
package ui.outline;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import ui.outline.ShapeDrawable;

import com.google.android.material.imageview.ShapeableImageView;

public final class ShapeOutlineProvider extends ViewOutlineProvider {
    public final ShapeableImageView shapeView;
    /**
     * Reused on every call, so no Rect is allocated for each outline request.
     */
    public final Rect bounds = new Rect();

    public ShapeOutlineProvider(ShapeableImageView shapeView) {
        this.shapeView = shapeView;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        if (this.shapeView.A != null) {
            ShapeableImageView shapeAppearanceView = this.shapeView;
            if (shapeAppearanceView.z == null) {
                shapeAppearanceView.z = new ShapeDrawable(this.shapeView.A);
            }
            RectF area = this.shapeView.e;
            area.round(this.bounds);
            this.shapeView.z.setBounds(this.bounds);
            this.shapeView.z.getOutline(outline);
        }
    }
}
